/*
 * Copies settings from legacy file-server properties files under the NC home into ufs.properties.
 * syncConfArgs reads up to three legacy files into one map of ufs.config.* keys, and a later file
 * overwrites entries from an earlier one. It then writes the map only when ufs.properties still
 * has an empty or default host. The UTF-16 6.3 file is read only when fileserver.properties is
 * missing. When disk.properties is present, its directory overrides the one taken from the 6.3
 * file.
 */
package fendetor.pub.fs.dbUpdate;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import fendetor.bs.fs.framework.service.ConfFileReader;
import fendetor.bs.fs.framework.service.ConfFileWriter;
import fendetor.pub.fs.util.FsLogger;

import org.apache.commons.lang3.StringUtils;

import fendetor.pub.fs.console.FileStorageConfig;

/**
 * 把旧版文件服务配置（fileserver、disk、ftp）同步到 ufs.properties
 */
public class UFSUpdate {
	/**
	 * Paths appended to the NC home directory from FileStorageConfig.
	 */
	private static String fileServerProp = "/ierp/sf/fileserverconfig/fileserver.properties";
	private static String diskProp = "/ierp/sf/fileserverconfig/disk.properties";
	private static String ftpProp = "/ierp/sf/fileserverconfig/ftp.properties";
	// 6.3
	private static String fileserver_63 = "/ierp/sf/fileserver.properties";
	protected static void syncConfArgs(){
		//fileserverproperties
		String[] fileServerPropKeys = new String[]{"host","port","dsname","storeType","displayByName","needCompress","override","checksecurity","enableHttpsConnection"};
		//disk
		String[] diskPropKeys = new String[]{"filePath","defaultFileRepo","storeStrategy","strategyType"};
		//ftpproperties
		String[] ftpPropKeys = new String[]{"user","password","address","port","transmode"};
		Map<String, String> confArgs = new HashMap<>();
		// 1.获取 fileserverproperties 信息
		String ncHome = FileStorageConfig.getNcHome();
		String oldConfigFile = ncHome+fileServerProp;
		if(new File(oldConfigFile).exists()){
			FsLogger.error("syncConfArgs. configFile="+oldConfigFile);
			ConfFileReader reader =  new ConfFileReader(oldConfigFile);
			confArgs.put("ufs.config.base.host", reader.getStrValue(fileServerPropKeys[0]));
			confArgs.put("ufs.config.base.port", reader.getStrValue(fileServerPropKeys[1]));
			confArgs.put("ufs.config.base.dsname", reader.getStrValue(fileServerPropKeys[2]));
			String storeType = reader.getStrValue(fileServerPropKeys[3]);
			// Store type "2" maps to ftp; "0" and any other value, null included, map to disk, so
			// "1" becomes disk.
			if("0".equalsIgnoreCase(storeType)){
				confArgs.put("ufs.config.base.storetype", "disk");
			}else if("2".equalsIgnoreCase(storeType)){
				confArgs.put("ufs.config.base.storetype", "ftp");
			}else{
				confArgs.put("ufs.config.base.storetype", "disk");
			}
			confArgs.put("ufs.config.base.filePK", reader.getStrValue(fileServerPropKeys[4]));
			
			//添加支持HTTPS的配置属性
			confArgs.put("ufs.config.access.https", reader.getStrValue(fileServerPropKeys[8]));
		}else{
		// 获取6.3的配置文件信息
			oldConfigFile = ncHome+fileserver_63;
			if(new File(oldConfigFile).exists()){
				FsLogger.error("syncConfArgs. configFile="+oldConfigFile);
				// The disk path comes from the same file here, and the store type is always disk.
				ConfFileReader reader =  new ConfFileReader(oldConfigFile,"UTF-16");
				confArgs.put("ufs.config.base.host", reader.getStrValue(fileServerPropKeys[0]));
				confArgs.put("ufs.config.base.port", reader.getStrValue(fileServerPropKeys[1]));
				confArgs.put("ufs.config.base.dsname", reader.getStrValue(fileServerPropKeys[2]));
				confArgs.put("ufs.config.base.storetype", "disk");
				confArgs.put("ufs.config.base.filePK", reader.getStrValue(fileServerPropKeys[4]));
				String  storePath= reader.getStrValue(diskPropKeys[0]);
				//去除字符串中的空，\反斜杠改为/正斜杠
				storePath = storePath.replaceAll("\\\\","/").replaceAll("//","/").replaceAll("/:", ":");
				confArgs.put("ufs.config.disk.directory", storePath.trim());
			}
		}
		// 2.获取 disk 信息
		oldConfigFile = ncHome+diskProp;
		if(new File(oldConfigFile).exists()){
			FsLogger.error("syncConfArgs. configFile="+oldConfigFile);
			ConfFileReader reader =  new ConfFileReader(oldConfigFile);
			String  storePath= reader.getStrValue(diskPropKeys[0]);
			//去除字符串中的空，\反斜杠改为/正斜杠
			storePath = storePath.replaceAll("\\\\","/").replaceAll("//","/").replaceAll("/:", ":");
			confArgs.put("ufs.config.disk.directory", storePath.trim());
			// Only "custom", in any case, consults strategyType: it gives bydate when strategyType
			// contains "ByDate" in that exact case. Every other strategy gives bymodule.
			String storeStrategy = reader.getStrValue(diskPropKeys[2]);
			//custom --> 自定义存储，随后再判断是按照模块还是按照时间 (1)bydate  (2) bymodule
			//其他 ---> bymodule
			if("custom".equalsIgnoreCase(storeStrategy)){
				String strategyType = reader.getStrValue(diskPropKeys[3]);
				if(strategyType.contains("ByDate")){
					confArgs.put("ufs.config.disk.policy", "bydate");
				}else{
					confArgs.put("ufs.config.disk.policy", "bymodule");
				}
			}else{
				confArgs.put("ufs.config.disk.policy", "bymodule");
			}
		}
		// 3. 获取 Ftp信息
		oldConfigFile = ncHome+ftpProp;
		if(new File(oldConfigFile).exists()){
			FsLogger.error("syncConfArgs. configFile="+oldConfigFile);
			ConfFileReader reader =  new ConfFileReader(oldConfigFile);
			confArgs.put("ufs.config.ftp.username", reader.getStrValue(ftpPropKeys[0]));
			confArgs.put("ufs.config.ftp.password", reader.getStrValue(ftpPropKeys[1]));
			confArgs.put("ufs.config.ftp.address", reader.getStrValue(ftpPropKeys[2]));
			confArgs.put("ufs.config.ftp.port", reader.getStrValue(ftpPropKeys[3]));
			// The transfer mode is stored lowercased.
			confArgs.put("ufs.config.ftp.transmode", reader.getStrValue(ftpPropKeys[4]).toLowerCase());
		}
		// 4.更新UFS.properties
		String ufsConfigFile = FileStorageConfig.getNcHome()+"/"+"ierp/sf/ufsconfig/ufs.properties";
		ConfFileWriter writer = new ConfFileWriter(ufsConfigFile);
		//默认如果主机未做变更，则认为使用的是默认配置，那么执行更新
		ConfFileReader readDefaultHost = new ConfFileReader(ufsConfigFile);
		String ufsDefaultHost = readDefaultHost.getStrValue("ufs.config.base.host");
		if(StringUtils.isEmpty(ufsDefaultHost)||"127.0.0.1".equals(ufsDefaultHost)){
			Iterator<Map.Entry<String, String>> iter = confArgs.entrySet().iterator();
			Map.Entry<String,String> entry = null;
			while(iter.hasNext()){
				entry = iter.next();
				// Empty values are skipped so they never blank out an existing setting; the
				// remaining keys are written one call each, in the map's unspecified iteration
				// order.
				if(StringUtils.isNotEmpty(entry.getValue())){
					// 密码不写入日志
					String logValue = "ufs.config.ftp.password".equals(entry.getKey()) ? "******" : entry.getValue();
					FsLogger.error(entry.getKey()+" = "+logValue);
					writer.updateConFile(entry.getKey(), new String[]{entry.getValue()});
				}
			}
		}
	}

}
