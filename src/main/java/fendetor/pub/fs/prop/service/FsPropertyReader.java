/*
 * Reads storage configuration from wherever the code runs. Each method asks RuntimeEnv whether it
 * is inside the server, reads FileStorageConfig directly if so, and otherwise goes through the
 * IReadPropService obtained from FsServiceUtil. The single instance is created lazily under a
 * lock.
 */
package fendetor.pub.fs.prop.service;

import java.util.HashMap;

import nc.bs.framework.common.RuntimeEnv;

import fendetor.pub.fs.util.FsServiceUtil;

import fendetor.pub.fs.console.FileStorageConfig;

public class FsPropertyReader {
	
	private FsPropertyReader(){};
	
	private static FsPropertyReader instance = null;
	
	/**
	 * Synchronized so concurrent first calls cannot create two instances.
	 */
	public synchronized static FsPropertyReader getInstance(){
		if(instance == null){
			instance = new FsPropertyReader();
		}
		return instance;
	}
	
	public String readConf(String key){
		if(RuntimeEnv.getInstance().isRunningInServer()){
			return FileStorageConfig.initConfig().getString(key);
		}else {
			//不在服务端
			IReadPropService propService = FsServiceUtil.getReadPropService();
			return propService.readConfProp(key);
		}
	}
	
	public HashMap<String,String> getRestTransferConfig(){
		if(RuntimeEnv.getInstance().isRunningInServer()){
			return FileStorageConfig.initConfig().getRestTransferConfig();
		}else {
			//不在服务端
			IReadPropService propService = FsServiceUtil.getReadPropService();
			return propService.getRestTransferConfig();
		}
	}
	
	/**
	 * On the server this reads the FTP transfer settings from the network config, not from the
	 * main config used by getFtpTransferConfig.
	 */
	public HashMap<String,String> getFtpWlanConfig(){
		if(RuntimeEnv.getInstance().isRunningInServer()){
			return FileStorageConfig.initNetConfig().getFtpTransferConfig();
		}else {
			//不在服务端
			IReadPropService propService = FsServiceUtil.getReadPropService();
			return propService.getFtpWlanConfig();
		}
	}
	
	public HashMap<String,String> getFtpTransferConfig(){
		if(RuntimeEnv.getInstance().isRunningInServer()){
			return FileStorageConfig.initConfig().getFtpTransferConfig();
		}else {
			//不在服务端
			IReadPropService propService = FsServiceUtil.getReadPropService();
			return propService.getFtpTransferConfig();
		}
	}
	
	/**
	 * As with getFtpWlanConfig, the server side reads initNetConfig rather than initConfig.
	 */
	public HashMap<String,String> getWlanConfig(){
		if(RuntimeEnv.getInstance().isRunningInServer()){
			return FileStorageConfig.initNetConfig().getWlanConfig();
		}else {
			//不在服务端
			IReadPropService propService = FsServiceUtil.getReadPropService();
			return propService.getWlanConfig();
		}
	}
	
}
