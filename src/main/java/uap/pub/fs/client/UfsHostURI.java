package uap.pub.fs.client;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URLEncoder;
import java.util.HashMap;

import nc.bs.framework.common.InvocationInfoProxy;
import nc.bs.framework.common.RuntimeEnv;
import nc.vo.ml.NCLangRes4VoTransl;

import org.apache.commons.lang3.StringUtils;

import sun.net.ftp.FtpClient;
import sun.net.ftp.FtpProtocolException;

import fendetor.pub.fs.domain.basic.IFileStorageConst;
import fendetor.pub.fs.exception.FileStorageException;
import fendetor.pub.fs.prop.service.FsPropertyReader;
import fendetor.pub.fs.util.FsLogger;
import fendetor.pub.fs.util.IpV4Util;

/**
 * 处理UFS服务的URI路径
 */
public class UfsHostURI implements IFileStorageConst
{

	/**
	 * Resolves the base URI ending in "/". With the wlan switch off, it always uses the configured
	 * host and port. With it on, it uses the host and port when IpV4Util reports the client on the
	 * UFS host's segment or in a special range, and otherwise the public wlan IP and port. The
	 * scheme in both cases follows "ufs.config.access.https".
	 */
	protected static String getConnURI(String clientIP)
	{
		HashMap<String, String> confMap = FsPropertyReader.getInstance().getRestTransferConfig();
		String ufsHost = confMap.get("ufs.config.base.host");
		String ufsPort = confMap.get("ufs.config.base.port");
		String httpsConn = confMap.get("ufs.config.access.https");
		//公网配置
		HashMap<String, String> wlanConfMap = FsPropertyReader.getInstance().getWlanConfig();
		String isWlanConfig = wlanConfMap.get("ufs.config.wlan.config");
		String wlanIP = wlanConfMap.get("ufs.config.wlan.ip");
		String wlanPort = wlanConfMap.get("ufs.config.wlan.port");
		//指定的掩码，缺省是255.255.255.0
		String intranetMask = wlanConfMap.get("ufs.config.intranet.mask");
		//特殊网段
		String intranetCase = wlanConfMap.get("ufs.config.intranet.case");
		
		if(StringUtils.isEmpty(intranetMask)){
			intranetMask = "255.255.255.0";
		}
		
		String connURI = null;
		// Boolean.valueOf is true only for "true" in any letter case, so a missing key (null),
		// "yes" or "1" all select the internal-only path.
		if(!Boolean.valueOf(isWlanConfig)){
			if (StringUtils.isEmpty(ufsHost) || StringUtils.isEmpty(ufsPort))
			{
				throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1004"));
			}
			if (Boolean.valueOf(httpsConn))
			{
				connURI = "https://" + ufsHost + ":" + ufsPort + "/";
			}
			else
			{
				connURI = "http://" + ufsHost + ":" + ufsPort + "/";
			}
		}else{
			//判断本地访问所在的网段和UFS服务所在网段是否相同，如果不同则返回转换后的公网ip地址
			FsLogger.error("ufs test: ");
			// getRestfulURI passes null, so the client IP is taken from the runtime context
			// instead.
			if(StringUtils.isEmpty(clientIP)){
				FsLogger.error("@1 clientIP=" + clientIP);
				RuntimeEnv runEnv = RuntimeEnv.getInstance();
				FsLogger.error("@UFS isDevelopMode=" + runEnv.isDevelopMode());
				FsLogger.error("@UFS isRunningInBrowser=" + runEnv.isRunningInBrowser());
				FsLogger.error("@UFS isRunningInServer=" + runEnv.isRunningInServer());
				FsLogger.error("@UFS isThreadRunningInServer=" + runEnv.isThreadRunningInServer());
				FsLogger.error("@UFS isRunningInWeblogic=" + RuntimeEnv.isRunningInWeblogic());
				FsLogger.error("@UFS isRunningInWebSphere=" + RuntimeEnv.isRunningInWebSphere());
				
				// In server code the UFS host stands in for the client, so the segment check
				// compares the UFS host with itself.
				if (RuntimeEnv.getInstance().isRunningInServer()){
			            // 服务端代码运行
					clientIP = ufsHost;
					FsLogger.error("@2 running in server: clientIP=" + clientIP);
			        }else {
			               // 客户端代码运行
			        	clientIP = InvocationInfoProxy.getInstance().getClientHost();
			        	FsLogger.error("@3 running in client: clientIP=" + clientIP);
			        }
			}
			// Both checks are computed before branching, and either one being true selects the
			// internal address.
			boolean isSameNet = IpV4Util.checkSameSegment(clientIP,ufsHost,intranetMask);
			boolean isSpecialNet = IpV4Util.isSpecialNet(clientIP, intranetCase);
			if(isSameNet || isSpecialNet){
				FsLogger.error("@UFS isSpecialNet:" + isSpecialNet);
				FsLogger.error("@UFS isSameNet:" + isSameNet);
				// Host and port are checked only after the segment test has already used ufsHost.
				if(StringUtils.isEmpty(ufsHost) || StringUtils.isEmpty(ufsPort)){
					FsLogger.error("ip address and port are not configurated!");
					throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1005"));
				}
				if (Boolean.valueOf(httpsConn))
				{
					connURI = "https://" + ufsHost + ":" + ufsPort + "/";
				}
				else
				{
					connURI = "http://" + ufsHost + ":" + ufsPort + "/";
				}
			}else{
				// Clients outside the internal network need the public IP and port, so an empty
				// value in either one is rejected.
				if(StringUtils.isEmpty(wlanIP) || StringUtils.isEmpty(wlanPort)){
					FsLogger.error("wlan ip address and port are not configurated!");
					throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1004"));
				}
				if(Boolean.valueOf(httpsConn)){				
					connURI = "https://" + wlanIP + ":" + wlanPort + "/";
				}else{
					connURI = "http://" + wlanIP + ":" + wlanPort + "/";
				}
			}
		}

		// Every branch either assigns connURI or throws, so a returned value is never null.
		return connURI;
	}

	/**
	 * 获取ufiles文件系统的根路径，用于文件的增删改查
	 * 
	 * @return url string of ufiles like: http://localhost/fs/service/{bucket}/ufiles
	 */
	protected static String getServiceURL(String bucket, String clientIP)
	{
		return getConnURI(clientIP) + "fs/service" + "/" + encodeBucket(bucket) + "/" + "ufiles";
	}

	/**
	 * 获取ufiles文件管理的rest接口
	 * 
	 * @param bucket
	 *            存储桶名称
	 * @return url string of rest like: http://localhost/fs/service/{bucket}/files
	 */
	protected static String getRestfulURI(String bucket)
	{

		// A null client IP makes wlan mode work out the caller's address from RuntimeEnv or
		// InvocationInfoProxy.
		return getConnURI(null) + "fs/service" + "/" + encodeBucket(bucket) + "/" + "files";
	}

	/**
	 * A null or empty bucket becomes "default". The name is then URL-encoded as UTF-8, so "my
	 * docs" becomes "my+docs" and non-ASCII characters become %XX byte sequences.
	 */
	private static String encodeBucket(String bucket)
	{
		if (StringUtils.isEmpty(bucket))
		{
			bucket = "default";
		}
		try
		{
			// 对路径中的中文进行urlencode，否则无法访问目录
			bucket = URLEncoder.encode(bucket, "utf-8");
		}
		catch (UnsupportedEncodingException e)
		{
			FsLogger.error("deal with chinese bucket error. bucket=" + bucket, e);
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1008", null,
					new String[]
					{ bucket }));
		}
		return bucket;
	}

	public static FtpClient connectFTP()
	{
        //公网配置
  		HashMap<String, String> wlanConfMap = FsPropertyReader.getInstance().getWlanConfig();
  		String isWlanConfig = wlanConfMap.get("ufs.config.wlan.config");
  		//指定的掩码
		String intranetMask = wlanConfMap.get("ufs.config.intranet.mask");
		//特殊网段
		String intranetCase = wlanConfMap.get("ufs.config.intranet.case");
		  
  		HashMap<String, String> confMap = null;
		if(!Boolean.valueOf(isWlanConfig)){
			confMap = FsPropertyReader.getInstance().getFtpTransferConfig();
		}else{
			//判断本地访问所在的网段和UFS服务所在网段是否相同，如果不同则使用公网FTP配置
			HashMap<String, String> baseConfMap = FsPropertyReader.getInstance().getRestTransferConfig();
			String ufsHost = baseConfMap.get("ufs.config.base.host");
			String clientIP = "";
			if (RuntimeEnv.getInstance().isRunningInServer()){
		            // 服务端代码运行
				clientIP = ufsHost;
		        }else {
		               // 客户端代码运行
		        	clientIP = InvocationInfoProxy.getInstance().getClientHost();
		        }
			
			boolean isSameNet = IpV4Util.checkSameSegment(clientIP,ufsHost,intranetMask);
			boolean isSpecialNet = IpV4Util.isSpecialNet(clientIP, intranetCase);
			if(isSameNet || isSpecialNet){
				//内网
				confMap = FsPropertyReader.getInstance().getFtpTransferConfig();
			}else{
				//外网
				confMap = FsPropertyReader.getInstance().getFtpWlanConfig();
			}
		}
		
		String host = confMap.get("ufs.config.ftp.address");
		// Integer.valueOf runs before the try, so a missing or non-numeric port throws
		// NumberFormatException rather than FileStorageException.
		int port = Integer.valueOf(confMap.get("ufs.config.ftp.port"));
		String username = confMap.get("ufs.config.ftp.username");
		String password = confMap.get("ufs.config.ftp.password");
		String transMode = confMap.get("ufs.config.ftp.transmode");

		FtpClient ftpClient = null;
		try
		{
			// The steps must run in this order: create, connect to the socket address, log in,
			// then set the type, since the type command needs a logged-in session.
			SocketAddress addr = new InetSocketAddress(host, port);
			ftpClient = FtpClient.create();
			ftpClient.connect(addr);

			ftpClient.login(username, password.toCharArray());

			// Only "ascii", in any letter case, selects ASCII mode. Any other value, or no value,
			// gives binary mode.
			if (!StringUtils.isEmpty(transMode) && "ascii".equalsIgnoreCase(transMode))
			{
				ftpClient.setAsciiType();
			}
			else
			{
				ftpClient.setBinaryType();
			}
			// The caller owns the open, logged-in client and should release it with disconnectFTP.
			return ftpClient;
		}
		catch (FtpProtocolException e)
		{
			// A protocol failure such as a rejected login closes the partly opened client first.
			// The message shows the user name but masks the password as "******".
			disconnectFTP(ftpClient);
			FsLogger.error("connet FTP server error! please check login user and password.");
			// 不在异常信息中暴露密码
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1031", null,
					new String[]
					{ username, "******" }));

		}
		catch (IOException e)
		{
			// Network or socket failures also close the client. The message carries the host and
			// port so the configuration can be checked.
			disconnectFTP(ftpClient);
			FsLogger.error("connet FTP server error! please check the configuration.", e);
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1032", null,
					new String[]
					{ host, String.valueOf(port) }));
		}
	}

	/**
	 * Does nothing for a null or already disconnected client. If close fails, the IOException is
	 * logged and rethrown as FileStorageException.
	 */
	public static void disconnectFTP(FtpClient ftpClient)
	{
		if (ftpClient != null && ftpClient.isConnected())
		{
			try
			{
				ftpClient.close();
				ftpClient = null;
			}
			catch (IOException e)
			{
				FsLogger.error("disconnect FTP client error:", e);
				throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-1033"));
			}
		}
	}
}
