/*
 * Builds the base addresses of the file storage REST service and opens FTP connections, choosing
 * between the intranet and the external (WLAN) address from settings read through
 * FsPropertyReader. getConnURI does the choice: with WLAN mode off it returns the base host and
 * port; with it on, it works out a client IP (the base host when running in the server, otherwise
 * the invoking client's host). It keeps the base address when that IP is in the same segment or
 * the configured special net, and switches to the WLAN address otherwise. getServiceURL and
 * getRestfulURI append "fs/nccservice/{encoded bucket}/" plus "ufiles" or "files" to that root.
 * connectFTP makes the same network choice to pick an FTP config map, then connects and logs in;
 * the client it returns is handed back to disconnectFTP.
 */
package fendetor.pub.fs.client;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URLEncoder;
import java.util.HashMap;

import nc.bs.framework.common.InvocationInfoProxy;
import nc.bs.framework.common.RuntimeEnv;
import nc.vo.ml.NCLangRes4VoTransl;

import fendetor.pub.fs.domain.basic.IFileStorageConst;
import fendetor.pub.fs.exception.FileStorageException;
import fendetor.pub.fs.prop.service.FsPropertyReader;
import fendetor.pub.fs.util.FsLogger;
import fendetor.pub.fs.util.IpV4Util;

import org.apache.commons.lang3.StringUtils;

import sun.net.ftp.FtpClient;
import sun.net.ftp.FtpProtocolException;

/**
 * 
 * UFS Host URL： http(s)://127.0.0.1:9080/fs/nccservice/{bucket}/ufiles
 *
*/
public class UfsHostURI implements IFileStorageConst {
	
	
	/**
	 * 
	 * @return	Host URI: http://127.0.0.1:9080/
	 */
	protected static String getConnURI(String clientIP) {
		// base
		HashMap<String, String> confMap = FsPropertyReader.getInstance().getRestTransferConfig();
		String ufsHost = confMap.get("ufs.config.base.host");
		String ufsPort = confMap.get("ufs.config.base.port");
		String httpsConn = confMap.get("ufs.config.access.https");
		// wlan config
		HashMap<String, String> wlanConfMap = FsPropertyReader.getInstance().getWlanConfig();
		String isWlanConfig = wlanConfMap.get("ufs.config.wlan.config");
		String wlanIP = wlanConfMap.get("ufs.config.wlan.ip");
		String wlanPort = wlanConfMap.get("ufs.config.wlan.port");
		String intranetMask = wlanConfMap.get("ufs.config.intranet.mask");
		String intranetCase = wlanConfMap.get("ufs.config.intranet.case");
		// Without a configured mask, the segment comparison below uses 255.255.255.0.
		if(StringUtils.isEmpty(intranetMask)) {
			intranetMask = "255.255.255.0";
		}
		// 未启用内外网配置：直接使用基础地址
		if(!Boolean.valueOf(isWlanConfig)) {
			if(StringUtils.isEmpty(ufsHost) || StringUtils.isEmpty(ufsPort)) {
				throw new FileStorageException(nc.vo.ml.NCLangRes4VoTransl.getNCLangRes()
						.getStrByID("0302001_0","00302001-1004"));
			}
			String connURI;
			if(Boolean.valueOf(httpsConn)) {
				connURI = "https://" + ufsHost + ":" + ufsPort + "/";
			}else {
				connURI = "http://" + ufsHost + ":" + ufsPort + "/";
			}
			return connURI;
		}else {
			FsLogger.error("ufs test: ");
			String connURI = null;
			// A null or empty clientIP, as passed by getRestfulURI, is resolved here from the
			// runtime environment.
			if(StringUtils.isEmpty(clientIP)) {
				FsLogger.error("@1 clientIP=" + clientIP);
				RuntimeEnv runEnv = RuntimeEnv.getInstance();
				FsLogger.error("@UFS isDevelopMode=" + runEnv.isDevelopMode());
				FsLogger.error("@UFS isRunningInBrowser=" + runEnv.isRunningInBrowser());
				FsLogger.error("@UFS isRunningInServer=" + runEnv.isRunningInServer());
				FsLogger.error("@UFS isThreadRunningInServer=" + runEnv.isThreadRunningInServer());
				FsLogger.error("@UFS isRunningInWeblogic=" + RuntimeEnv.isRunningInWeblogic());
				FsLogger.error("@UFS isRunningInWebSphere=" + RuntimeEnv.isRunningInWebSphere());
				if(RuntimeEnv.getInstance().isRunningInServer()) {
					// In the server the base host is taken as the client, so the segment check
					// compares the base host with itself.
					clientIP = ufsHost;
					FsLogger.error("@2 running in server: clientIP=" + clientIP);
				}else {
					// running in client
					clientIP = InvocationInfoProxy.getInstance().getClientHost();	
					FsLogger.error("@3 running in client: clientIP=" + clientIP);
				}
			}
			// same net segment
			boolean isSameNet = IpV4Util.checkSameSegment(clientIP, ufsHost, intranetMask);
			// specific net segment
			boolean isSpecialNet = IpV4Util.isSpecialNet(clientIP, intranetCase);
			// 检查是内网环境，还是外网环境
			if(isSameNet || isSpecialNet) {
				FsLogger.error("@UFS isSpecialNet:" + isSpecialNet);
				FsLogger.error("@UFS isSameNet:" + isSameNet);
				// Intranet mode still needs the base host and port; a missing value raises
				// FileStorageException.
				if(StringUtils.isEmpty(ufsHost) || StringUtils.isEmpty(ufsPort)) {
					FsLogger.error("ip address and port are not configurated!");
					throw new FileStorageException(nc.vo.ml.NCLangRes4VoTransl.getNCLangRes()
							.getStrByID("0302001_0","00302001-1005"));
				}
				if(Boolean.valueOf(httpsConn)) {
					connURI = "https://" + ufsHost + ":" + ufsPort + "/";
				}else {
					connURI = "http://" + ufsHost + ":" + ufsPort + "/";
				}
			}else {
				if(StringUtils.isEmpty(wlanIP) || StringUtils.isEmpty(wlanPort)) {
					FsLogger.error("wlan ip address and port are not configurated!");
					throw new FileStorageException(nc.vo.ml.NCLangRes4VoTransl.getNCLangRes()
							.getStrByID("0302001_0","00302001-1004"));
				}else {
					if(Boolean.valueOf(httpsConn)) {
						connURI = "https://" + wlanIP + ":" + wlanPort + "/";
					}else {
						connURI = "http://" + wlanIP + ":" + wlanPort + "/";
					}
				}
			}
			return connURI;
		}
	}
	
	
	/**
	 * 
	 * @param bucket
	 * @return	Service URL: http://127.0.0.1:9080/fs/nccservice/{bucket}/ufiles
	 */
	protected static String getServiceURL(String bucket, String clientIP) {
		StringBuilder rootURI = new StringBuilder();
		rootURI.append(getConnURI(clientIP)).append("fs/nccservice").append("/")
			.append(encodeBucket(bucket)).append("/")
			.append("ufiles");
		return rootURI.toString();
	}
	
	/**
	 * 
	 * @param bucket
	 * @return	File URL: http://127.0.0.1:9080/fs/nccservice/{bucket}/files
	 */
	protected static String getRestfulURI(String bucket) {
		StringBuilder restURI = new StringBuilder();
		// Passing null makes getConnURI resolve the client IP itself; the last segment is "files"
		// rather than "ufiles".
		restURI.append(getConnURI(null)).append("fs/nccservice").append("/")
			.append(encodeBucket(bucket)).append("/")
			.append("files");
		return restURI.toString();
	}
	
	/**
	 * A null or empty bucket becomes "default"; URLEncoder then turns spaces into "+" and
	 * non-ASCII characters into %XX UTF-8 bytes, e.g. "my docs" becomes "my+docs".
	 */
	private static String encodeBucket(String bucket) {
		if(StringUtils.isEmpty(bucket)) {
			bucket = "default";
		}
		try {
			bucket = URLEncoder.encode(bucket, "utf-8");
		} catch (UnsupportedEncodingException e) {
			FsLogger.error("deal with chinese bucket error. bucket=" + bucket,e);
			throw new FileStorageException(nc.vo.ml.NCLangRes4VoTransl.getNCLangRes()
					.getStrByID("0302001_0","00302001-1008", null, new String[]{bucket}));
		}
		return bucket;
	}
	
	// FTP client
	public static FtpClient connectFTP() {
		HashMap<String, String> confMap;
		HashMap<String, String> wlanConfMap = FsPropertyReader.getInstance().getWlanConfig();
		String isWlanConfig = wlanConfMap.get("ufs.config.wlan.config");
		String intranetMask = wlanConfMap.get("ufs.config.intranet.mask");
		String intranetCase = wlanConfMap.get("ufs.config.intranet.case");
		// wlan status
		if(!Boolean.valueOf(isWlanConfig)) {
			// 未启用内外网配置：直接使用基础FTP配置
			confMap = FsPropertyReader.getInstance().getFtpTransferConfig();
		}else {
			// 内外网模式
			// base info
			HashMap<String, String> baseConfMap = FsPropertyReader.getInstance().getRestTransferConfig();
			String ufsHost = baseConfMap.get("ufs.config.base.host");
			String clientIP;
			if(RuntimeEnv.getInstance().isRunningInServer()) {
				clientIP = ufsHost;
			}else {
				clientIP = InvocationInfoProxy.getInstance().getClientHost();
			}
			// same subnet
			boolean isSameNet = IpV4Util.checkSameSegment(clientIP, ufsHost, intranetMask);
			boolean isSpecialNet = IpV4Util.isSpecialNet(clientIP, intranetCase);
			// 检查是内网环境，还是外网环境
			if(isSameNet || isSpecialNet) {
				confMap = FsPropertyReader.getInstance().getFtpTransferConfig();
			}else {
				confMap = FsPropertyReader.getInstance().getFtpWlanConfig();	
			}
		}
		String host = confMap.get("ufs.config.ftp.address");
		// A missing or non-numeric port makes Integer.valueOf throw NumberFormatException before
		// any connection is attempted.
		int port = Integer.valueOf(confMap.get("ufs.config.ftp.port"));
		String username = confMap.get("ufs.config.ftp.username");
		String password = confMap.get("ufs.config.ftp.password");
		String transMode = confMap.get("ufs.config.ftp.transmode");
		FtpClient ftpClient = null;
		try {
	            // 客户端建立socket连接并登录
				SocketAddress addr = new InetSocketAddress(host, port);
				ftpClient = FtpClient.create();
				ftpClient.connect(addr);
	            ftpClient.login(username, password.toCharArray());
	            // 二进制传输
	            if(StringUtils.isEmpty(transMode) || !"ascii".equalsIgnoreCase(transMode)) {
	            	ftpClient.setBinaryType();
	            }else {
	            	// ascii;
	            	ftpClient.setAsciiType();
	            }
	        } catch (FtpProtocolException e) {
	            // 关闭远程连接
	            disconnectFTP(ftpClient);
	            // A protocol failure, such as a rejected login, closes the partly opened client
	            // first; the message shows the user name with the password masked.
	            FsLogger.error("connet FTP server error! please check login user and password.");
	            throw new FileStorageException(nc.vo.ml.NCLangRes4VoTransl.getNCLangRes()
	            		.getStrByID("0302001_0","00302001-1031", null, new String[] {username, "******"}));
	        } catch (IOException e) {
	            // 关闭远程连接
	            disconnectFTP(ftpClient);
	            // I/O failures, such as an unreachable host, report the host and port that were
	            // tried.
	            FsLogger.error("connet FTP server error! please check the configuration.",e);
	            throw new FileStorageException(nc.vo.ml.NCLangRes4VoTransl.getNCLangRes()
	            		.getStrByID("0302001_0","00302001-1032", null, new String[] {host, String.valueOf(port)})); 
	      }
	      // The caller owns the connected client and releases it through disconnectFTP.
	      return ftpClient;
	}
	
	// close ftp client
	public static void disconnectFTP(FtpClient ftpClient) {
		// Null or unconnected clients are skipped, so the failure paths above can call this even
		// when create or connect never finished.
		if (ftpClient != null && ftpClient.isConnected()) {
            try {
            	ftpClient.close();
            	ftpClient = null;
            } catch (IOException e){
            	FsLogger.error("disconnect FTP client error:",e);
            	// A failing close is logged and rethrown as FileStorageException.
            	throw new FileStorageException(nc.vo.ml.NCLangRes4VoTransl.getNCLangRes()
	            		.getStrByID("0302001_0","00302001-1033"));
            }
       }
	}
	
}
