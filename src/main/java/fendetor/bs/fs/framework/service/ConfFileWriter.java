/*
 * Rewrites values in a line-based key=value configuration file. The constructor reads the file
 * once and counts how many active lines use each key. updateConFile then rereads the file, keeps
 * blank and # lines, drops every earlier line of the key and replaces only its last line with one
 * key=value line per given value. The counts stay in keyCountMap and are lowered as duplicates are
 * dropped, so calls on one instance share that state.
 */
package fendetor.bs.fs.framework.service;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import fendetor.pub.fs.util.FsLogger;

public class ConfFileWriter {

	private Map<String, Integer> keyCountMap = new HashMap<String, Integer>();

	private String conf_FileName;
	private String charset = "UTF-8";

	public ConfFileWriter(String conf_FileName){
		this.conf_FileName = conf_FileName;
		this.loadFromFile(conf_FileName);
	}

	public ConfFileWriter(String conf_FileName, String charset){
		this.conf_FileName = conf_FileName;
		this.charset = charset;
		this.loadFromFile(conf_FileName);
	}

	/**
	 * 根据指定的key更新配置文件
	 * @param key 配置项
	 * @param value 更新后的value
	 * @return
	 */
	public boolean updateConFile(String key, String[] value) {
		File file = new File(this.conf_FileName);
		boolean res = false;
		if (file.exists()) {
			Reader fReader = null;
			BufferedReader buffReader = null;
			OutputStream out = null;
			BufferedWriter writer = null;
			try {
				fReader = new InputStreamReader(new FileInputStream(file), charset);
				buffReader = new BufferedReader(fReader);
				String outstr = "";
				String line = "";
				while ((line = buffReader.readLine()) != null) {
					// Lines are trimmed before being copied, so indentation in the file is not
					// kept in the rewritten text.
					line  = line.trim();
					if (line.length() == 0){
						outstr += '\n';
						continue;
					}
					if (line.charAt(0) == '#') { // 如果是注解，则去向outstr中添加注解信息
						outstr += line + '\n';
						continue;
					}
					if (line.split("=", 2)[0].trim().equals(key)) { 
						// Example: lines a=1 and a=2 give a count of 2; for key a and values x, y,
						// the first line lowers it to 1 and is dropped, and the second writes a=x
						// and a=y.
						int count = keyCountMap.get(key);
						if (count != 1){
							keyCountMap.put(key, count - 1);
							continue;
						}
						// keyandvalue[0] is the text before the first =, after trimming the whole
						// line, so any spacing between the key and = is kept.
						String[] keyandvalue = line.split("=");
						if(value != null && value.length != 0){
							for (int i = 0; i < value.length; i++) {
								outstr += keyandvalue[0] + '=' + value[i] + '\n';
							}
						}
						else
							outstr += keyandvalue[0] + '=' + '\n';
						res = true;
					}
					else {
						outstr += line + '\n';
					}
				}
				if (!res) // 如果没有替换
					return false;
				// The file is truncated only here, after the full text is built, so a missing key
				// or a read failure leaves it untouched.
				out = new FileOutputStream(file, false);
				writer = new BufferedWriter(new OutputStreamWriter(out, this.charset));
				writer.write(outstr);
				return true;
			} catch (Exception e) {
				FsLogger.error(e.getMessage(), e);
			}
			finally {
				closeWriter(writer);
				closeReader(buffReader);
			}
		}
		return false;
	}
	
	/**
	 * 读取conf文件信息，存放到map中，方便后续操作
	 * @param conf_filename
	 */
	private void loadFromFile(String conf_filename) {
		Reader fReader = null;
		BufferedReader buffReader = null;
		try {
			fReader = new InputStreamReader(new FileInputStream(conf_filename), this.charset);
			buffReader = new BufferedReader(fReader);
			String line;
			
			while ((line = buffReader.readLine()) != null) {
				line = line.trim();
				// 空行和注释（#），直接略过
				if (line.length() == 0)
					continue;
				if (line.charAt(0) == '#') {
					continue;
				}
				// Lines without = are not counted, and the split limit of 2 keeps a value that
				// itself contains = from adding parts.
				String[] parts = line.split("=",2);
				
				if (parts.length != 2)
					continue;
				String key = parts[0].trim();
				
				Integer obj = keyCountMap.get(key);
				
				if (obj == null){
					obj = 0;
				}
				obj += 1;
				keyCountMap.put(key, obj);
			}

		} catch (Exception e) {
			FsLogger.error(e.getMessage(), e);
		} finally {
			closeReader(buffReader);
		}
	}
	
	private void closeReader(Reader reader){
		if (reader != null)
			try {
				reader.close();
			} catch (IOException e) {
				FsLogger.error(e.getMessage(), e);
			}
	}
	
	private void closeWriter(Writer writer){
		if (writer != null)
			try {
				writer.close();
			} catch (IOException e) {
				FsLogger.error(e.getMessage(), e);
			}
	}

}
