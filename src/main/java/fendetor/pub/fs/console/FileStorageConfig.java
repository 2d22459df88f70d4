/*
 * Loads the UFS properties files under NC home with commons-configuration2 file builders and wraps
 * each in a DataConfiguration, exposing groups of settings as maps keyed by the IConfiguration
 * constants. Three static instances are kept. ufsconfig (from ufs.properties) and ufsNetConfig
 * (from ufs_net.properties) are built once, on the first call that finds the file;
 * initConfigByChanged rebuilds from ufs.properties on every call. All three factories are
 * synchronized on the class. When a file is missing they return the current field, which is null
 * until a load succeeds, so a later call tries again.
 */
package fendetor.pub.fs.console;

import java.io.File;
import java.util.HashMap;

import nc.bs.framework.common.RuntimeEnv;

import fendetor.pub.fs.exception.FileStorageException;

import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.DataConfiguration;
import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.builder.ReloadingFileBasedConfigurationBuilder;
import org.apache.commons.configuration2.builder.fluent.Parameters;
import org.apache.commons.configuration2.ex.ConfigurationException;

public class FileStorageConfig extends DataConfiguration implements IConfiguration{
	
	private static final long serialVersionUID = 5818620695604309201L;
	
	/**
	 * Set once by initConfig; stays null while ufs.properties is absent.
	 */
	private static FileStorageConfig ufsconfig;
	/**
	 * Replaced on each initConfigByChanged call; if the file is missing, the previous instance, or
	 * null, is returned.
	 */
	private static FileStorageConfig ufsConfChanged;
	/**
	 * Set once by initNetConfig from ufs_net.properties.
	 */
	private static FileStorageConfig ufsNetConfig;
	
	private FileStorageConfig(Configuration configuration) {
		super(configuration);
	}
	
	public static synchronized FileStorageConfig initConfig() {
		if(ufsconfig == null) {
			try {
				Parameters params = new Parameters();
				// With NC home "/opt/nc/", getNcHome gives "/opt/nc" and the file resolves to
				// "/opt/nc/ierp/sf/ufsconfig/ufs.properties".
				File propertiesFile = new File(getNcHome(), IConfiguration.UFS_CONFIG_FILE);
				if(propertiesFile.exists()) {
					ReloadingFileBasedConfigurationBuilder<PropertiesConfiguration> builder =
						    new ReloadingFileBasedConfigurationBuilder<PropertiesConfiguration>(PropertiesConfiguration.class)
						    .configure(
						    		params.properties()
							        .setFile(propertiesFile)
							        .setEncoding("UTF-8"));
					ufsconfig = new FileStorageConfig(builder.getConfiguration());
				}
			}catch (Exception e) {
				throw new FileStorageException("load ufs properties file by invariant error." + e.getMessage(), e);
			}
		}
		return ufsconfig;
	}
	
	/**
	 * There is no null check, so each call re-reads the file and replaces the shared instance.
	 */
	public static synchronized FileStorageConfig initConfigByChanged() {
			try {
				Parameters params = new Parameters();
				File propertiesFile = new File(getNcHome(), IConfiguration.UFS_CONFIG_FILE);
				if(propertiesFile.exists()) {
					ReloadingFileBasedConfigurationBuilder<PropertiesConfiguration> builder =
						    new ReloadingFileBasedConfigurationBuilder<PropertiesConfiguration>(PropertiesConfiguration.class)
						    .configure(
						    		params.properties()
							        .setFile(propertiesFile)
							        .setEncoding("UTF-8"));
					ufsConfChanged = new FileStorageConfig(builder.getConfiguration());
				}
			}catch (ConfigurationException e) {
				throw new FileStorageException("load ufs properties file by changed error." + e.getMessage(), e);
			}
		return ufsConfChanged;
	}
	
	public static synchronized FileStorageConfig initNetConfig() {
		if(ufsNetConfig == null) {
			try {
				Parameters params = new Parameters();
				File propertiesFile = new File(getNcHome(), IConfiguration.UFS_NET_FILE);
				if(propertiesFile.exists()) {
					ReloadingFileBasedConfigurationBuilder<PropertiesConfiguration> builder =
						    new ReloadingFileBasedConfigurationBuilder<PropertiesConfiguration>(PropertiesConfiguration.class)
						    .configure(
						    		params.properties()
							        .setFile(propertiesFile)
							        .setEncoding("UTF-8"));
					ufsNetConfig = new FileStorageConfig(builder.getConfiguration());
				}
			}catch (ConfigurationException e) {
				throw new FileStorageException("load ufs_net properties file by invariant error." + e.getMessage(), e);
			}
		}
		return ufsNetConfig;
	}

	

	
	
	
	/**
	 * One trailing slash or backslash is removed, e.g. "C:\nc\" becomes "C:\nc", before File joins
	 * the relative config paths.
	 */
	public static String getNcHome() {
		String ncHome = RuntimeEnv.getInstance().getNCHome();
		if(ncHome.endsWith("/") || ncHome.endsWith("\\")) {
			ncHome = ncHome.substring(0, ncHome.length()-1);
		}
		return ncHome;
	}
	
	public String getUFSDsName() {
		// getString returns null when the key is absent from the file.
		return getString(KEY_DSNAME);
	}
	
	/**
	 * Map keys are the property names themselves, e.g. "ufs.config.base.host"; absent properties
	 * become null values.
	 */
	public HashMap<String, String> getRestTransferConfig() {
		HashMap<String, String> restConfigMap = new HashMap<String, String>();
		restConfigMap.put(KEY_HOST, getString(KEY_HOST));
		restConfigMap.put(KEY_PORT, getString(KEY_PORT));
		restConfigMap.put(KEY_ENABLEHTTPS, getString(KEY_ENABLEHTTPS));
		return restConfigMap;
	}
	
	/**
	 * The password is returned as stored in the properties file.
	 */
	public HashMap<String, String> getFtpTransferConfig() {
		HashMap<String, String> ftpConfigMap = new HashMap<String, String>();
		ftpConfigMap.put(KEY_FTP_ADDRESS, getString(KEY_FTP_ADDRESS));
		ftpConfigMap.put(KEY_FTP_PORT, getString(KEY_FTP_PORT));
		ftpConfigMap.put(KEY_FTP_USER, getString(KEY_FTP_USER));
		ftpConfigMap.put(KEY_FTP_PASSWORD, getString(KEY_FTP_PASSWORD));
		ftpConfigMap.put(KEY_FTP_TRANSMODE, getString(KEY_FTP_TRANSMODE));
		return ftpConfigMap;
	}
	
	
	/**
	 * Collects the five WLAN and intranet keys.
	 */
	public HashMap<String, String> getWlanConfig(){
		HashMap<String, String> wlanConfigMap = new HashMap<String, String>();
		wlanConfigMap.put(KEY_WLAN_CONFIG, getString(KEY_WLAN_CONFIG));
		wlanConfigMap.put(KEY_WLAN_IP, getString(KEY_WLAN_IP));
		wlanConfigMap.put(KEY_WLAN_PORT, getString(KEY_WLAN_PORT));
		wlanConfigMap.put(KEY_INTRANET_MASK, getString(KEY_INTRANET_MASK));
		wlanConfigMap.put(KEY_INTRANET_CASE, getString(KEY_INTRANET_CASE));
		return wlanConfigMap;
	}
	
	
}
