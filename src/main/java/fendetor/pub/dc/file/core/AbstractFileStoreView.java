/*
 * Base for file store views that keeps the construction parameters, the parameters passed to
 * openConnection, an opened flag and a data source name. ensureOpened lets subclasses reject calls
 * made before openConnection, and closeConnection drops the connection parameters and clears the
 * flag.
 */
package fendetor.pub.dc.file.core;

import java.util.Map;

public abstract class AbstractFileStoreView implements IFileStoreView {

	/**
	 * 创建IFileStoreView实现对象时提供的参数
	 */
	private Map<String, String> params = null;
	
	private Map<String, String> connectParams = null;

	/**
	 * 是否已打开处于可操作状态
	 */
	private boolean isOpened = false;

	private String dsName_Store ;
	
	public AbstractFileStoreView(Map<String, String> params) {
		this.params = params ;
	}


	/**
	 * 获取生成当前 IFileStoreView 实现对象时提供的名称为 key 的参数值
	 */
	public String getParamValue(String key) {
		// Connection parameters win over construction parameters for the same key; after
		// closeConnection only construction parameters are consulted.
		if (this.connectParams != null && this.connectParams.containsKey(key))
			return this.connectParams.get(key);
		if (this.params != null)
			return this.params.get(key);
		return null;
	}

	@Override
	public void closeConnection() throws Exception {
		this.connectParams = null;
		this.isOpened = false;
	}

	@Override
	public void openConnection(Map<String, String> params) throws Exception {
		// Only records the parameters and marks the view opened; no connection is made at this
		// level.
		this.connectParams = params;
		this.isOpened = true;
	}
	
	/**
	 * @return 当前实现是否已打开
	 */
	public boolean isOpened(){
		return this.isOpened;
	}
	
	/**
	 * 确保当前实现已打开，若未打开抛出异常
	 * @throws Exception
	 */
	public void ensureOpened() throws Exception{
		if(!this.isOpened())
			throw new Exception("isn't opened,pls openConnection first.");
	}


	@Override
	public void setUserDataSource(String dsName) {
		this.dsName_Store = dsName;
	}


	@Override
	public String getUserDataSource() {
		return this.dsName_Store;
	}

}
