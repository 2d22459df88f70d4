/*
 * Sends cluster messages so that nodes react: syncUfsConf wraps a file name and a key-to-values
 * map for FsClusterMessageListener to apply to the config file, and clearModuleCache sends an
 * empty marker message.
 */
package fendetor.bs.fs.framework.service;

import java.util.Map;

import nc.bs.framework.cluster.impl.ClusterMessageFacade;

/**
 * 文件存储中心集群同步类
 * 
 * 该类主要提供同步方法，被各个节点进行调用，触发集群同步操作
 */
public class FsClusterSync {
	
	/**
	 * 同步UFS配置文件方法
	 * @param conf_fileName 配置文件名称
	 * @param paramMap 参数键值对
	 */
	public static void syncUfsConf(String conf_fileName, Map<String, String[]> paramMap){
		FsConsoleConfMessage message = new FsConsoleConfMessage(conf_fileName, paramMap);
		ClusterMessageFacade.sendMessage(message);
	}
	
	/**
	 * 同步方案模块缓存
	 */
	public static void clearModuleCache(){
		FsModuleCacheMessage message = new FsModuleCacheMessage();
		ClusterMessageFacade.sendMessage(message);
	}
}
