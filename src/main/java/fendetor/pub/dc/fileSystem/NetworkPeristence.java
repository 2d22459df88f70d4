/*
 * Fetches a file from another server over HTTP: download posts a Java-serialized request to
 * fs/DownloadServlet under the base URL and copies the response body into the caller's stream. The
 * store data source is fixed at construction, while the meta data source comes from setMetaDsName
 * and is sent as null if that was never called.
 */
package fendetor.pub.dc.fileSystem;

import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;

import fendetor.pub.fs.util.FileStorageUtil;

/**
 * 网络持久化：通过 POST 从另一服务器的 DownloadServlet 下载文件
 */
public class NetworkPeristence implements IPersistence {

	private String svrUrl = null;// 目标服务器URL，以"/"结尾
	private String dcDsName_Store = null;
	private String dcDsName_Meta = null;

	public NetworkPeristence(String svrUrl, String dsName) {
		this.svrUrl = svrUrl;
		this.dcDsName_Store = dsName;
	}

	@Override
	public Object download(Serializable fileVO, OutputStream out)
			throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(svrUrl
				+ "fs/DownloadServlet").openConnection();
		ObjectOutputStream oos = null;
		InputStream in = null;
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("content-type", "application/x-java-serialized-object");
			// 请求体：Meta数据源、存储数据源、文件VO
			oos = new ObjectOutputStream(conn.getOutputStream());
			// The receiving side reads these three objects in this order, so the order cannot
			// change.
			oos.writeObject(dcDsName_Meta);
			oos.writeObject(dcDsName_Store);
			oos.writeObject(fileVO);
			oos.flush();
			in = conn.getInputStream();
			byte[] buf = new byte[2048];
			int len = -1;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} finally {
			// Streams and the connection are released even on failure; out stays open for the
			// caller.
			FileStorageUtil.closeOutputStream(oos);
			FileStorageUtil.closeInputStream(in);
			conn.disconnect();
		}
		// The result is always null; the file arrives only through out.
		return null;
	}

	@Override
	public void setMetaDsName(String metaDsName) {
		this.dcDsName_Meta = metaDsName;
	}

	@Override
	public String getMetaDsName() {
		return this.dcDsName_Meta;
	}
}
