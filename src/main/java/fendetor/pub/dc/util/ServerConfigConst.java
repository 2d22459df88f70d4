/*
 * Reads documentcenter-config.properties under the server's install location once, at class
 * initialization, and builds the file server URL from its fileServerIP and fileServerPort entries.
 * A failed load is only logged and leaves properties null, so later lookups throw.
 */
package fendetor.pub.dc.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import nc.bs.framework.common.RuntimeEnv;
import nc.bs.logging.Logger;
import nc.vo.ml.NCLangRes4VoTransl;

public class ServerConfigConst {

	private static final String ncHome = RuntimeEnv.getInstance().getProperty(
			"nc.server.location");

	private static final String path = ncHome
			+ "/ierp/bin/documentcenter-config.properties";
	private static Properties properties;
	/** 文件服务器IP地址属性 */
	public static final String FILESERVERIP = "fileServerIP";
	/** 文件服务器端口属性 */
	public static final String FILESERVERPORT = "fileServerPort";

	// 读取配置文件
	static {
		// Closed both in the try and in finally; the second close only runs cleanup when the first
		// step failed early.
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			properties = new Properties();
			properties.load(in);
			in.close();
		} catch (Exception e) {
			Logger.error(e.getMessage(), e);
		} finally {
			if (in != null) {
				try {
					in.close();
					in = null;
				} catch (IOException e) {
					Logger.error(e.getMessage(), e);
				}
			}
		}
	}

	public static String getFileServerURL() throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append("http");
		sb.append("://");
		sb.append(getString(FILESERVERIP));
		sb.append(":");
		sb.append(getString(FILESERVERPORT));
		sb.append("/");
		return sb.toString();
	}

	public static String getString(String key) throws Exception {
		// A missing key throws an exception whose localized text surrounds the key name, instead
		// of returning null.
		if (properties.get(key) == null) {
			throw new Exception(NCLangRes4VoTransl.getNCLangRes().getStrByID("loginui", "serverConfigConst-0000") + key
					+ NCLangRes4VoTransl.getNCLangRes().getStrByID("loginui", "serverConfigConst-0001"));
		} else
			return (String) properties.get(key);
	}
}
