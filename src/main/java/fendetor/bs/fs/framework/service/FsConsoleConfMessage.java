package fendetor.bs.fs.framework.service;

import java.util.Map;

import nc.bs.framework.cluster.itf.AbstractClusterMessage;

/**
 * 同步控制台配置文件消息
 */
public class FsConsoleConfMessage extends AbstractClusterMessage {

	private static final long serialVersionUID = 4190835919243083240L;

	/**
	 * 文件名称
	 */
	private final String confFileName;
	
	/**
	 * 参数和值
	 */
	private final Map<String, String[]> paramMap;
	
	/**
	 * 构造方法
	 * @param confFileName 文件名称
	 * @param paramMap 参数和值map
	 */
	public FsConsoleConfMessage(String confFileName,
			Map<String, String[]> paramMap) {
		super();
		this.confFileName = confFileName;
		// The map is stored as given, not copied. A key whose array has several values is written
		// once per value.
		this.paramMap = paramMap;
	}

	/**
	 * 获取confFileName
	 * @return the confFileName
	 */
	public String getConfFileName() {
		return confFileName;
	}

	/**
	 * 获取paramMap
	 * @return the paramMap
	 */
	public Map<String, String[]> getParamMap() {
		return paramMap;
	}
}
