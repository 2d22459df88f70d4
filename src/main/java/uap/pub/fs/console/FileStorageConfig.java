/*
 * Loads UFS property files found under NC home into DataConfiguration wrappers and groups selected
 * keys into maps. Three lazily filled static caches exist: two independent instances of
 * ufs.properties and one of ufs_net.properties. Each static factory is synchronized, builds its
 * instance on first use when the file exists, and otherwise returns null and tries again on the
 * next call. The instance methods return new HashMaps keyed by the same property names that
 * UfsHostURI reads, such as "ufs.config.base.host".
 */
package uap.pub.fs.console;

import java.io.File;
import java.util.HashMap;

import nc.bs.framework.common.RuntimeEnv;

import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.DataConfiguration;
import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.builder.ReloadingFileBasedConfigurationBuilder;
import org.apache.commons.configuration2.builder.fluent.Parameters;
import org.apache.commons.configuration2.ex.ConfigurationException;

import fendetor.pub.fs.exception.FileStorageException;

/**
 * The private constructor means instances come only from the static factories, each wrapping the
 * Configuration its builder produced.
 */
public class FileStorageConfig extends DataConfiguration implements IConfiguration
{
	private static final long serialVersionUID = 5818620695604309201L;

	private static FileStorageConfig ufsconfig = null;

	private static FileStorageConfig ufsConfChanged = null;
	
	private static FileStorageConfig ufsNetConfig = null;

	private FileStorageConfig(Configuration configuration)
	{
		super(configuration);
	}

	/**
	 * Synchronization ensures that concurrent first calls create only one instance. If the file is
	 * missing, the cache stays null and every later call checks the file again.
	 */
	public static synchronized FileStorageConfig initConfig()
	{
		if (ufsconfig == null)
		{
			try
			{
				Parameters params = new Parameters();
				File propertiesFile = new File(getNcHome(), UFS_CONFIG_FILE);
				if(propertiesFile.exists()){
				// 创建一个基于文件的构建器
					ReloadingFileBasedConfigurationBuilder<PropertiesConfiguration> builder =
							new ReloadingFileBasedConfigurationBuilder<PropertiesConfiguration>(PropertiesConfiguration.class).
									configure(params.properties().setFile(propertiesFile).setEncoding("UTF-8"));
					ufsconfig = new FileStorageConfig(builder.getConfiguration());
				}
			}
			catch (Exception e)
			{
				// This factory wraps any exception, while the other two wrap only
				// ConfigurationException and let runtime exceptions pass through unwrapped.
				throw new FileStorageException("load ufs properties file by invariant error." + e.getMessage(), e);
			}
		}

		return ufsconfig;
	}

	// 独立于initConfig缓存的另一份ufs.properties配置实例
	public static synchronized FileStorageConfig initConfigByChanged()
	{
		// This cache is kept apart from ufsconfig, so this instance and the initConfig instance
		// are separate objects read from the same file.
		if (ufsConfChanged == null)
		{
			try
			{
				Parameters params = new Parameters();
				File propertiesFile = new File(getNcHome(), UFS_CONFIG_FILE);
				if(propertiesFile.exists()){
				// 创建一个基于文件的构建器
					ReloadingFileBasedConfigurationBuilder<PropertiesConfiguration> builder =
							new ReloadingFileBasedConfigurationBuilder<PropertiesConfiguration>(PropertiesConfiguration.class).
									configure(params.properties().setFile(propertiesFile).setEncoding("UTF-8"));
	
					ufsConfChanged = new FileStorageConfig(builder.getConfiguration());
				}
			}
			catch (ConfigurationException e)
			{
				throw new FileStorageException("load ufs properties file by changed error." + e.getMessage(), e);
			}
		}
		return ufsConfChanged;
	}
	
	// 根据配置文件ufs_net.properties来实例化
	public static synchronized FileStorageConfig initNetConfig()
	{
		// The same lazy pattern applies, but it reads UFS_NET_FILE instead of UFS_CONFIG_FILE.
		if (ufsNetConfig == null)
		{
			try
			{
				Parameters params = new Parameters();
				File propertiesFile = new File(getNcHome(), UFS_NET_FILE);
				if(propertiesFile.exists()){
				// 创建一个基于文件的构建器
					ReloadingFileBasedConfigurationBuilder<PropertiesConfiguration> builder =
							new ReloadingFileBasedConfigurationBuilder<PropertiesConfiguration>(PropertiesConfiguration.class).
									configure(params.properties().setFile(propertiesFile).setEncoding("UTF-8"));
	
					ufsNetConfig = new FileStorageConfig(builder.getConfiguration());
				}
			}
			catch (ConfigurationException e)
			{
				throw new FileStorageException("load ufs_net properties file by invariant error." + e.getMessage(), e);
			}
		}
		return ufsNetConfig;
	}
	
	/**
	 * Removes one trailing separator so that joining with a relative path stays clean, for example
	 * "/opt/nchome/" becomes "/opt/nchome".
	 */
	public static String getNcHome()
	{
		String ncHome = RuntimeEnv.getInstance().getNCHome();
		if (ncHome.endsWith("/") || ncHome.endsWith("\\"))
		{
			ncHome = ncHome.substring(0, ncHome.length() - 1);
		}
		return ncHome;
	}

	public String getUFSDsName()
	{
		return getString(KEY_DSNAME);
	}

	/**
	 * getString returns null for an absent key, so callers receive null map values rather than
	 * missing entries and must test for empty values themselves.
	 */
	public HashMap<String, String> getRestTransferConfig()
	{
		HashMap<String, String> restConfigMap = new HashMap<String, String>();
		restConfigMap.put(KEY_HOST, getString(KEY_HOST));
		restConfigMap.put(KEY_PORT, getString(KEY_PORT));
		restConfigMap.put(KEY_ENABLEHTTPS, getString(KEY_ENABLEHTTPS));
		return restConfigMap;
	}
	
	public HashMap<String, String> getFtpTransferConfig()
	{
		HashMap<String, String> ftpConfigMap = new HashMap<String, String>();
		ftpConfigMap.put(KEY_FTP_ADDRESS, getString(KEY_FTP_ADDRESS));
		ftpConfigMap.put(KEY_FTP_PORT, getString(KEY_FTP_PORT));
		ftpConfigMap.put(KEY_FTP_USER, getString(KEY_FTP_USER));
		ftpConfigMap.put(KEY_FTP_PASSWORD, getString(KEY_FTP_PASSWORD));
		ftpConfigMap.put(KEY_FTP_TRANSMODE, getString(KEY_FTP_TRANSMODE));
		return ftpConfigMap;
	}
	
	/**
	 * Supplies the wlan switch, public IP and port, intranet mask and special ranges that
	 * UfsHostURI uses to choose between internal and public addresses.
	 */
	public HashMap<String, String> getWlanConfig()
	{
		HashMap<String, String> wlanConfigMap = new HashMap<String, String>();
		wlanConfigMap.put(KEY_WLAN_CONFIG, getString(IConfiguration.KEY_WLAN_CONFIG));
		wlanConfigMap.put(KEY_WLAN_IP, getString(IConfiguration.KEY_WLAN_IP));
		wlanConfigMap.put(KEY_WLAN_PORT, getString(IConfiguration.KEY_WLAN_PORT));
		wlanConfigMap.put(KEY_INTRANET_MASK, getString(IConfiguration.KEY_INTRANET_MASK));
		wlanConfigMap.put(KEY_INTRANET_CASE, getString(IConfiguration.KEY_INTRANET_CASE));
		return wlanConfigMap;
	}
}
