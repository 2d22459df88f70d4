/*
 * Lists the UFS configuration file paths relative to NC home and the property keys read from them.
 * FileStorageConfig implements this interface so its getters use the KEY_ constants unqualified;
 * as interface fields, all are public static final.
 */
package fendetor.pub.fs.console;

public interface IConfiguration {
	 
	// properties file path
	String UFS_CONFIG_FILE = "ierp/sf/ufsconfig/ufs.properties";
	/**
	 * Relative to NC home, joined with the path from FileStorageConfig.getNcHome.
	 */
	String UFS_NET_FILE = "ierp/sf/ufsconfig/ufs_net.properties";
	String PROP_XML = "/ierp/bin/prop.xml";
	String KEY_STORETYPE="ufs.config.base.storetype";
	// 服务地址
	String KEY_HOST = "ufs.config.base.host";
	String KEY_PORT = "ufs.config.base.port";
	// 缓存数据库
	String KEY_DSNAME="ufs.config.base.dsname";
	String KEY_FILEPK="ufs.config.base.filePK";
	// 是否启用 https
	String KEY_ENABLEHTTPS="ufs.config.access.https";
	// 文件服务服务端连接监控阀值
	String KEY_CONN_THRESHOLD = "ufs.config.conn.threshold";
	// 存储路径
	String KEY_DISK_DIRECTORY = "ufs.config.disk.directory";
	// 正式、暂存 文件策略
	String KEY_STOREPOLICY="ufs.config.disk.policy";
	// ftp 地址 用于 客户端连接FTP服务器上传/下载文件
	String KEY_FTP_ADDRESS="ufs.config.ftp.address";
	/**
	 * connectFTP parses this value with Integer.valueOf, so it must be a plain decimal number.
	 */
	String KEY_FTP_PORT="ufs.config.ftp.port";
	String KEY_FTP_USER="ufs.config.ftp.username";
	String KEY_FTP_PASSWORD="ufs.config.ftp.password";
	String KEY_FTP_TRANSMODE="ufs.config.ftp.transmode";
	// 默认桶 暂存文件等等
	String KEY_DEFAULT_DEPLOY="ufs.config.default.deploy";
	String KEY_DEFAULT_HOST="ufs.config.default.address";
	String KEY_DEFAULT_PORT="ufs.config.default.port";
	String KEY_DEFAULT_DIRECTORY="ufs.config.default.directory";
	// 导入导出数据存储目录 
	String KEY_IMEX_DIRECTORY="ufs.config.imex.directory";
	String KEY_LOG_VISIT="ufs.config.log.visit";
	//全网问题/内外网设置
	String KEY_WLAN_CONFIG="ufs.config.wlan.config";
	String KEY_WLAN_IP="ufs.config.wlan.ip";
	String KEY_WLAN_PORT="ufs.config.wlan.port";
	String KEY_INTRANET_MASK="ufs.config.intranet.mask";
	String KEY_INTRANET_CASE="ufs.config.intranet.case";
	
}
