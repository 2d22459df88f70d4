/*
 * Holds the UFS configuration file paths, relative to NC home, and the property key names.
 * FileStorageConfig and AvailabilityCheck read settings through these constants, and UfsHostURI
 * uses the same key strings as literals.
 */
package uap.pub.fs.console;

public interface IConfiguration
{
	/**
	 * The path is relative and is joined to the result of FileStorageConfig.getNcHome by new
	 * File(parent, child).
	 */
	String UFS_CONFIG_FILE = "ierp/sf/ufsconfig/ufs.properties";
	
	/**
	 * This file is loaded by FileStorageConfig.initNetConfig, separately from ufs.properties.
	 */
	String UFS_NET_FILE = "ierp/sf/ufsconfig/ufs_net.properties";

	String PROP_XML = "/ierp/bin/prop.xml";

	/**
	 * 存储类型
	 */
	String KEY_STORETYPE = "ufs.config.base.storetype";

	/**
	 * UFS的服务地址
	 */
	String KEY_HOST = "ufs.config.base.host";

	/**
	 * UFS的端口
	 */
	String KEY_PORT = "ufs.config.base.port";

	/**
	 * 数据源名称
	 */
	String KEY_DSNAME = "ufs.config.base.dsname";

	String KEY_FILEPK = "ufs.config.base.filePK";

	/**
	 * 访问方式：是否启用https
	 */
	String KEY_ENABLEHTTPS = "ufs.config.access.https";

	/**
	 * 最大连接数阈值
	 */
	String KEY_CONN_THRESHOLD = "ufs.config.conn.threshold";

	/**
	 * 普通存储方式：存储的磁盘目录
	 */
	String KEY_DISK_DIRECTORY = "ufs.config.disk.directory";

	/**
	 * 普通存储方式：存储策略
	 */
	String KEY_STOREPOLICY = "ufs.config.disk.policy";

	/**
	 * FTP协议访问地址
	 */
	String KEY_FTP_ADDRESS = "ufs.config.ftp.address";

	/**
	 * FTP协议访问端口号
	 */
	String KEY_FTP_PORT = "ufs.config.ftp.port";

	/**
	 * FTP服务账号
	 */
	String KEY_FTP_USER = "ufs.config.ftp.username";

	/**
	 * FTP服务密码
	 */
	String KEY_FTP_PASSWORD = "ufs.config.ftp.password";

	/**
	 * FTP服务传输方式
	 */
	String KEY_FTP_TRANSMODE = "ufs.config.ftp.transmode";

	/**
	 * 备服务配置相关
	 */
	String KEY_DEFAULT_DEPLOY = "ufs.config.default.deploy";

	/**
	 * This key and the next two describe the address, port and directory of the backup service
	 * named in the comment above.
	 */
	String KEY_DEFAULT_HOST = "ufs.config.default.address";

	String KEY_DEFAULT_PORT = "ufs.config.default.port";

	String KEY_DEFAULT_DIRECTORY = "ufs.config.default.directory";

	/**
	 * 导入导出目录
	 */
	String KEY_IMEX_DIRECTORY = "ufs.config.imex.directory";

	/**
	 * 访问日志记录
	 */
	String KEY_LOG_VISIT = "ufs.config.log.visit";
	
	/**
	 * 公网配置开关
	*/
	String KEY_WLAN_CONFIG = "ufs.config.wlan.config";
	
	/**
	 * 公网ip（转换后）
	 */
	String KEY_WLAN_IP = "ufs.config.wlan.ip";
	
	/**
	 * 公网端口(转换后)
	 */
	String KEY_WLAN_PORT = "ufs.config.wlan.port";
	
	/**
	 * 指定内网网段的掩码
	 */
	String KEY_INTRANET_MASK = "ufs.config.intranet.mask";
	
	/**
	 * 多个特殊网段，配置内网的特殊网段ip地址都一律使用内网配置
	 */
	String KEY_INTRANET_CASE = "ufs.config.intranet.case";
}
