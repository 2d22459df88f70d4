package fendetor.pub.dc.file.core;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件存储配置信息：对应 documentConfig.xml 中的一个 fileStoreConf 节点
 */
public class FileStoreConf implements Serializable {
	private static final long serialVersionUID = 4318873095518231607L;

	private String code = null;
	private String name = null;

	private String fileStoreViewFactoryClsName = null;

	private Map<String, String> params = null;

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFileStoreViewFactoryClsName() {
		return fileStoreViewFactoryClsName;
	}

	public void setFileStoreViewFactoryClsName(
			String fileStoreViewFactoryClsName) {
		this.fileStoreViewFactoryClsName = fileStoreViewFactoryClsName;
	}

	private Map<String, String> getParams() {
		if (this.params == null)
			this.params = new HashMap<String, String>();
		return params;
	}

	/**
	 * @return 获取此文件存储的配置信息
	 */
	public Map<String, String> getAllParams() {
		// The copy is returned so that callers cannot change the stored parameters.
		return new HashMap<String, String>(this.getParams());
	}

	/**
	 * 存储一些配置信息
	 * @param key
	 * @param value
	 */
	public void putParamValue(String key, String value) {
		this.getParams().put(key, value);
	}
}
