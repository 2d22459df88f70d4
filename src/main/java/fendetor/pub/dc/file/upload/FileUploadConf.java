/*
 * Serializable holder for one upload configuration: code, name, the class names of the
 * before-upload, after-upload and path converter hooks and of the file store view factory, plus
 * free key/value parameters. The parameter map is created on first use and is reached only through
 * the accessor methods, so callers never hold the internal map.
 */
package fendetor.pub.dc.file.upload;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class FileUploadConf implements Serializable{
	private static final long serialVersionUID = -1697273273028384310L;
	
	private String code = null ;
	private String name = null ;
	
	private String beforeFileUploadClsName = null ;
	private String afterFileUploadClsName = null ;
	private String filePathConverterClsName = null;
	
	private String fileStoreViewFactoryClsName = null ;
	
	private Map<String, String> params = null;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBeforeFileUploadClsName() {
		return beforeFileUploadClsName;
	}

	public void setBeforeFileUploadClsName(String beforeFileUploadClsName) {
		this.beforeFileUploadClsName = beforeFileUploadClsName;
	}

	public String getAfterFileUploadClsName() {
		return afterFileUploadClsName;
	}

	public void setAfterFileUploadClsName(String afterFileUploadClsName) {
		this.afterFileUploadClsName = afterFileUploadClsName;
	}

	public String getFilePathConverterClsName() {
		return filePathConverterClsName;
	}

	public void setFilePathConverterClsName(String filePathConverterClsName) {
		this.filePathConverterClsName = filePathConverterClsName;
	}

	public String getFileStoreViewFactoryClsName() {
		return fileStoreViewFactoryClsName;
	}

	public void setFileStoreViewFactoryClsName(
			String fileStoreViewFactoryClsName) {
		this.fileStoreViewFactoryClsName = fileStoreViewFactoryClsName;
	}

	/**
	 * Creates the map lazily, so every accessor works even when no parameter was ever set.
	 */
	private Map<String, String> getParams() {
		if (this.params == null)
			this.params = new HashMap<String, String>();
		return params;
	}

	/**
	 * @return 获取此文件存储的配置信息
	 */
	public Map<String, String> getAllParams() {
		// Returns a copy: changes to the returned map do not reach this configuration;
		// putParamValue is the way to change it.
		return new HashMap<String, String>(this.getParams());
	}

	/**
	 * 存储一些配置信息
	 * @param key
	 * @param value
	 */
	public void putParamValue(String key, String value) {
		// An existing key is overwritten, and HashMap accepts null values.
		this.getParams().put(key, value);
	}

	/**
	 * @param key
	 * @return 根据 key 获取配置信息中的一个配置
	 */
	public String getParamValue(String key) {
		return this.getParams().get(key);
	}
}
