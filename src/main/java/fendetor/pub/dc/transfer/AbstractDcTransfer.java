/*
 * Sends document-center value objects to a remote file service by HTTP POST, as one
 * Java-serialized map, and reads back one serialized reply object. transferVoList builds that map,
 * while getConnection, getServiceUri, adjustModuleId and getHostURI compose the target URL from
 * the host and port in the REST transfer configuration. In transferVoList, a reply that is an
 * Exception is rethrown, and failures leave as FileStorageException. Subclasses supply
 * transferFile and reuse the close helpers and the connection-error message.
 */
package fendetor.pub.dc.transfer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import nc.bs.logging.Logger;
import nc.vo.ml.NCLangRes4VoTransl;

import fendetor.pub.dc.vo.FileCategoryVO;
import fendetor.pub.dc.vo.FileVersionVO;
import fendetor.pub.dc.vo.NCFileVO;
import fendetor.pub.fs.exception.FileStorageException;
import fendetor.pub.fs.prop.service.FsPropertyReader;
import fendetor.pub.fs.util.FileStorageUtil;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public abstract class AbstractDcTransfer implements IDcTransfer {
	public final static String SERVLET_POST = "POST";

	/**
	 * 根据部署环境传递数据
	 * 
	 * @param fileVoList
	 * @param versionVoList
	 * @param categoryVoList
	 */
	public void transferVoList(NCFileVO[] fileVoList, FileVersionVO[] versionVoList, FileCategoryVO[] categoryVoList) {
		// ArrayUtils.isEmpty treats null and zero-length arrays alike, so nothing is sent only
		// when all three are empty; one non-empty array is enough to send all three.
		if (isEmptyList(fileVoList) && isEmptyList(versionVoList) && isEmptyList(categoryVoList)) {
			return;
		}

		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) getConnection();// 建立连接
			conn.setRequestMethod(SERVLET_POST);// 设置以POST方式提交数据

			// The body must be written and flushed before getInputStream, because that call sends
			// the request and waits for the response.
			oos = new ObjectOutputStream(conn.getOutputStream());// 得到输出流

			Map<String, Object> infoMap = new HashMap<>();
			infoMap.put(ATTRIBUTE_FILE_VO, fileVoList);
			infoMap.put(ATTRIBUTE_VERSION_VO, versionVoList);
			infoMap.put(ATTRIBUTE_CATEGORY_VO, categoryVoList);
			// The "operated" code tells the receiver which kind of request this is; TRANSFER_VO is
			// 0.
			infoMap.put("operated", TRANSFER_VO);
			oos.writeObject(infoMap);// 写入传输信息
			oos.flush();
			ois = new ObjectInputStream(conn.getInputStream());
			// The filter is set before readObject, so only classes it permits are deserialized
			// from the reply.
			ois.setObjectInputFilter(FileStorageUtil.SERIAL_FILTER);
			Object obj = ois.readObject();
			// The server reports its own failure by returning an exception object; throwing it
			// here sends it into the general catch below, which wraps it.
			if (obj instanceof Exception) {
				throw (Exception) obj;
			}
		} catch (ConnectException connEx) {

			// Host and port are read again only to put them into the error message.
			Map<String, String> confMap = FsPropertyReader.getInstance().getRestTransferConfig();
			String host = confMap.get("ufs.config.base.host");
			String port = confMap.get("ufs.config.base.port");

			throw new FileStorageException(DealConnException(connEx, host, port));
		} catch (FileNotFoundException fileNotFoundEx) {
			throw new FileStorageException("deploy error: can't find config file in hotwebs.", fileNotFoundEx);
		} catch (Exception e) {
			Logger.error("transfer dc vo error. " + e.getMessage());
			throw new FileStorageException("transfer dc vo error. ", e);
		} finally {
			// Each helper ignores null, so cleanup also works when setup failed partway.
			closeOutputStream(oos);
			closeInputStream(ois);
			closeConnection(conn);
		}
	}

	protected URLConnection getConnection() throws Exception {
		// 配置servlet地址
		return getConnection(getServiceUri());
	}

	protected String getServiceUri() {
		return getHostURI() + "/" + adjustModuleId(null) + "/" + "files";
	}

	protected String adjustModuleId(String moduleId) {
		String adjustModule;
		// The null check runs first, so toLowerCase never sees null; "null" in any letter case
		// also maps to "default", and other ids are URL-encoded as UTF-8.
		if (StringUtils.isEmpty(moduleId) || "null".equals(moduleId.toLowerCase())) {
			adjustModule = "default";
		} else {
			adjustModule = moduleId;
		}
		try {
			adjustModule = URLEncoder.encode(adjustModule, "utf-8");
		} catch (UnsupportedEncodingException e) {
			Logger.error(e);
			throw new FileStorageException(e.getMessage());
		}
		return adjustModule;
	}

	/**
	 * 建立连接
	 * 
	 * @param strUri
	 *            连接远程地址
	 * @return
	 * @throws Exception
	 */
	protected URLConnection getConnection(String strUri) throws Exception {
		URL url = new URL(strUri);
		URLConnection conn = url.openConnection();
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setRequestProperty("content-type", "application/x-java-serialized-object,charset=utf-8");
		return conn;
	}

	public String getHostURI() {
		Map<String, String> confMap = FsPropertyReader.getInstance().getRestTransferConfig();
		String host = confMap.get("ufs.config.base.host");
		String port = confMap.get("ufs.config.base.port");
		if (StringUtils.isEmpty(host)) {
			Logger.error("plese config ufs server address.");
			throw new FileStorageException(
					nc.vo.ml.NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-0035"));
		}
		// An empty host is an error, but an empty port falls back to 80.
		if (StringUtils.isEmpty(port)) {
			port = "80";
		}
		return "http://" + host + ":" + port + "/fs/dcupdateService";
	}

	protected void closeInputStream(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				Logger.error(e);
			}
		}
	}

	protected void closeOutputStream(OutputStream os) {
		if (os != null) {
			try {
				os.close();
			} catch (IOException e) {
				Logger.error(e);
			}
		}
	}

	protected void closeConnection(HttpURLConnection conn) {
		if (conn != null) {
			conn.disconnect();
		}
	}

	protected String DealConnException(ConnectException connEx, String host, String port) {
		// The localized text has host and port substituted into it, then the original exception
		// message is appended.
		return nc.vo.ml.NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-0034", null,
				new String[] { host, port }) + connEx.getMessage();
	}

	protected boolean isEmptyList(Object[] list) {
		return ArrayUtils.isEmpty(list);
	}
}
