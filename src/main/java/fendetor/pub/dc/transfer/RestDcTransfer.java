/*
 * Implements the file-upload half of the transfer: it posts a serialized map holding the file and
 * version records with operation code TRANSFER_FILE, streams the file bytes into the same object
 * stream, and reads one reply. Connection setup, reply handling and cleanup follow the same steps
 * as transferVoList in the parent.
 */
package fendetor.pub.dc.transfer;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import nc.bs.logging.Logger;

import fendetor.pub.dc.vo.FileVersionVO;
import fendetor.pub.dc.vo.NCFileVO;
import fendetor.pub.fs.exception.FileStorageException;
import fendetor.pub.fs.prop.service.FsPropertyReader;
import fendetor.pub.fs.util.FileStorageUtil;

public class RestDcTransfer extends AbstractDcTransfer {
	public RestDcTransfer() {
	}

	/**
	 * 传递文件
	 * 
	 * @param ncFileVo
	 * @param versionVo
	 * @param in
	 */
	public void transferFile(NCFileVO ncFileVo, FileVersionVO versionVo, InputStream in) {
		// Both records are required; if either is null nothing is sent and no error is raised,
		// while a null input stream still sends the records alone.
		if (ncFileVo == null || versionVo == null) {
			return;
		}

		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) getConnection();// 建立连接
			conn.setRequestMethod(SERVLET_POST);// 设置以POST方式提交数据

			oos = new ObjectOutputStream(conn.getOutputStream());// 得到输出流

			Map<String, Object> infoMap = new HashMap<String, Object>();
			infoMap.put(ATTRIBUTE_FILE_VO, ncFileVo);
			infoMap.put(ATTRIBUTE_VERSION_VO, versionVo);
			infoMap.put("operated", TRANSFER_FILE);
			oos.writeObject(infoMap);// 取得文件输出流，准备写文件

			// Bytes are copied in 2048-byte chunks into the object stream right after the map; in
			// is never closed here, so the caller keeps ownership of it.
			byte[] buf = new byte[2048];
			int len = -1;
			if (in != null) {
				while ((len = in.read(buf)) != -1) {
					oos.write(buf, 0, len);
				}
			}
			oos.flush();
			oos.flush();
			ois = new ObjectInputStream(conn.getInputStream());
			ois.setObjectInputFilter(FileStorageUtil.SERIAL_FILTER);
			Object obj = ois.readObject();
			// An exception object returned as the reply is thrown here and then wrapped by the
			// general catch below.
			if (obj instanceof Exception) {
				throw (Exception) obj;
			}
		} catch (ConnectException connEx) {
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
			closeOutputStream(oos);
			closeInputStream(ois);
			closeConnection(conn);
		}

	}
}
