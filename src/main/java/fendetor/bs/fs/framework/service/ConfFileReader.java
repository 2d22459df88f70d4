/*
 * Parses a key=value text file once, in the constructor, into a map that getStrValue then reads. A
 * missing file leaves the map empty. A read error is logged, not thrown, and keeps whatever was
 * read before it.
 */
package fendetor.bs.fs.framework.service;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import fendetor.pub.fs.util.FileStorageUtil;
import fendetor.pub.fs.util.FsLogger;

/**
 * 读取 ConfFileWriter 所写的配置文件:#开头为注释,每行 key=value
 */
public class ConfFileReader {

	/**
	 * Filled only by the constructor and not changed afterwards.
	 */
	private Map<String, String> values = new HashMap<String, String>();

	public ConfFileReader(String conf_FileName) {
		this(conf_FileName, "UTF-8");
	}

	public ConfFileReader(String conf_FileName, String charset) {
		File file = new File(conf_FileName);
		if (!file.exists()) {
			return;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, charset));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				int idx = line.indexOf('=');
				// Skips blank lines, lines starting with #, and lines without =. The split is at
				// the first =, so a value may itself contain =.
				if (line.length() == 0 || line.charAt(0) == '#' || idx < 0) {
					continue;
				}
				String key = line.substring(0, idx).trim();
				// When a key repeats, the first occurrence wins, e.g. a=1 followed by a=2 keeps 1.
				if (!values.containsKey(key)) {
					values.put(key, line.substring(idx + 1).trim());
				}
			}
		} catch (IOException e) {
			FsLogger.error("read config file error: " + conf_FileName, e);
		} finally {
			FileStorageUtil.closeInputStream(in);
		}
	}

	/**
	 * 配置项的值,不存在时为null
	 */
	public String getStrValue(String key) {
		return values.get(key);
	}
}
