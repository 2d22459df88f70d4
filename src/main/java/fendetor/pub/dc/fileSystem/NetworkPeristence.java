package fendetor.pub.dc.fileSystem;

import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;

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
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("content-type", "application/x-java-serialized-object");
			// 请求体：Meta数据源、存储数据源、文件VO
			try (ObjectOutputStream oos = new ObjectOutputStream(conn.getOutputStream())) {
				oos.writeObject(dcDsName_Meta);
				oos.writeObject(dcDsName_Store);
				oos.writeObject(fileVO);
			}
			try (InputStream in = conn.getInputStream()) {
				in.transferTo(out);
			}
		} finally {
			conn.disconnect();
		}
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
