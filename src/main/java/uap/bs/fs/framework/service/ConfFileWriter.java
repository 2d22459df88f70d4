/*
 * Rewrites the values of one key in a key=value configuration file, read and written in the given
 * charset (UTF-8 by default). The constructor counts how many non-comment lines carry each trimmed
 * key. updateConFile then rebuilds the file text: it keeps blank lines, lines starting with '#'
 * and other keys' lines (trimmed), drops all but the last line for the key, and replaces that one
 * with a line per new value. The file is rewritten only when the key was found.
 */
package uap.bs.fs.framework.service;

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

/**
 * 配置文件类
 *
 *
 */
public class ConfFileWriter {

	/**
	 * Holds the occurrences per key from loading. updateConFile decrements it while skipping
	 * duplicates and keeps the result, so after one update a repeated key counts as 1.
	 */
	private Map<String,Integer> keyCountMap = new HashMap<String,Integer>();

	private String conf_FileName;
	
	private String charset = "UTF-8";

	public ConfFileWriter(String conf_FileName) {
		this.conf_FileName = conf_FileName;
		this.loadFromFile(conf_FileName);
	}
	
	public ConfFileWriter(String conf_FileName,String charset) {
		this.conf_FileName = conf_FileName;
		this.charset = charset;
		this.loadFromFile(conf_FileName);
	}

	/**
	 * 更新
	 * 
	 * @param key
	 * @param value
	 */
	public boolean updateConFile(String key,String[] value){
		File file = new File(conf_FileName);
		boolean res = false;
		String[] keyandvalue;
		Reader fReader = null;
		BufferedReader buffReader = null;
		OutputStream out = null;
		BufferedWriter writer = null;
		if (file.exists()) {
			try {
				fReader = new InputStreamReader(new FileInputStream(file),
						charset);
				buffReader = new BufferedReader(fReader);
				int count;
				String outstr = "";
				String line = "";
				while ((line = buffReader.readLine()) != null) {
					line = line.trim();
					if(line.length() == 0){
						outstr = outstr + "\n";
						continue;
					}
					if (line.charAt(0) == '#') {
						outstr = outstr + line + "\n";
						continue;
					}
					if (line.split("=", 2)[0].trim().equals(key)) {
						// Example: key "a" on two lines has count 2, so the first line drops it to
						// 1 and is skipped, and the second is rewritten.
						count = keyCountMap.get(key);
						// 重复的键只在最后一次出现处写入
						if (count != 1) {
							count--;
							keyCountMap.put(key, count);
							continue;
						}else{
							// keyandvalue[0] is the text before the first '=' as written, so "a =
							// 1" with values {"x","y"} becomes "a =x" and "a =y", and no values
							// gives "a =".
							keyandvalue = line.split("=");
							if (value == null || value.length == 0) {
								outstr = outstr + keyandvalue[0] + "=" + "\n";
							} else {
								for (int i = 0; i < value.length; i++) {
									outstr = outstr + keyandvalue[0] + "="
											+ value[i] + "\n";
								}
							}
							res = true;
							continue;
						}
					}
					outstr = outstr + line + "\n";
				}
				if(!res){
					return false;
				}
				// false truncates the file before the rebuilt text is written.
				out = new FileOutputStream(file, false);
				writer = new BufferedWriter(new OutputStreamWriter(out,charset));
				writer.write(outstr);
				return true;
			} catch (Exception e) {
				FsLogger.error(e.getMessage(),e);
			} finally {
				// Closing the writer flushes its buffer, and only then does the text reach the
				// file.
				this.closeWriter(writer);
				this.closeReader(buffReader);
			}
		}
		
		return false;
	}



	/**
	 * 从文件中加载配置信息
	 * 
	 * @param conf_filename
	 *            配置文件名
	 */
	private void loadFromFile(String conf_filename) {
		Reader fReader = null;
		BufferedReader buffReader = null;
		try {
			fReader = new InputStreamReader(new FileInputStream(conf_filename), charset);
			buffReader = new BufferedReader(fReader);
			String line;
			String[] parts;
			while ((line = buffReader.readLine()) != null) {
				line = line.trim();
				if( line.length() == 0){
					continue;
				}
				if (line.charAt(0) == '#')
					continue;
				parts = line.split("=", 2);
				// Lines without '=' are not counted.
				if (parts.length != 2)
					continue;
				String key = parts[0].trim();
				Integer obj = keyCountMap.get(key);
				if (obj == null) {
					obj = 0;
				}
				obj++;
				keyCountMap.put(key, obj);
			}
		} catch (Exception e) {
			FsLogger.error(e.getMessage(),e);
		} finally {
			this.closeReader(buffReader);
		}
	}

	private void closeReader(Reader reader){
		if(reader != null){
			try {
				reader.close();
			} catch (IOException e) {
				FsLogger.error(e.getMessage(),e);
			}
		}
	}
	
	private void closeWriter(Writer writer){
		if(writer != null){
			try {
				writer.close();
			} catch (IOException e) {
				FsLogger.error(e.getMessage(),e);
			}
		}
	}
}
