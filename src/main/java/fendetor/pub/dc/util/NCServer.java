/*
 * Adapts the NC application server to the document center's server abstraction. User, group and
 * data source come from the per-invocation context. The file server URL comes from the properties
 * file, or from the master endpoint if that fails, and is compared with loopback prefixes and this
 * server's own endpoint to choose local or network persistence. Downloads are forwarded to the
 * looked-up INCFileSystem service, which one instance obtained through getInstance holds.
 */
package fendetor.pub.dc.util;

import java.io.OutputStream;
import java.io.Serializable;

import nc.bs.framework.common.InvocationInfoProxy;
import nc.bs.framework.common.NCLocator;
import nc.bs.framework.core.conf.Configuration;
import nc.bs.framework.server.BusinessAppServer;

import fendetor.pub.dc.fileSystem.AbstractServer;
import fendetor.pub.dc.fileSystem.PersistenceFactory;
import fendetor.pub.dc.itf.INCFileSystem;
import fendetor.pub.dc.vo.FileVersionVO;

public class NCServer extends AbstractServer {

	/**
	 * Looked up once, when the single instance is constructed; every download on this instance
	 * goes through this service.
	 */
	INCFileSystem tool = NCLocator.getInstance().lookup(INCFileSystem.class);

	public static boolean SUPPORTAPPEND = false;

	// 单例
	private static volatile NCServer instance = null;

	private NCServer() {
	}

	/**
	 * Double-checked lazy creation; the field is volatile, so a thread that sees the instance also
	 * sees its looked-up tool.
	 */
	public static NCServer getInstance() {
		if (instance == null) {
			synchronized (NCServer.class) {
				if (instance == null)
					instance = new NCServer();
			}
		}
		return instance;
	}

	@Override
	public void doDownload(Serializable fileVO, OutputStream output,
			String dcDsName_Meta, String dcDsName_Store) throws Exception {
		// A key that is neither a FileVersionVO nor a String, null included, matches no branch, so
		// nothing is written to output and no exception is raised.
		if (fileVO instanceof FileVersionVO)
			tool.doDownload((FileVersionVO) fileVO, output, dcDsName_Meta,
					dcDsName_Store);
		else if (fileVO instanceof String)
			tool.doDownload((String) fileVO, output, dcDsName_Meta,
					dcDsName_Store);
	}

	@Override
	public String getServerName() {
		return "NCServer";
	}

	/** 当前服务器URL */
	public String getServerURL() {
		return getLocalURL();
	}

	/** 默认数据源 */
	@Override
	public String getDatasourceName() {
		return InvocationInfoProxy.getInstance().getUserDataSource();
	}

	/** 用户ID */
	@Override
	public String getUserId() {
		return InvocationInfoProxy.getInstance().getUserId();
	}

	/** 用户集团 */
	@Override
	public String getGroupId() {
		return InvocationInfoProxy.getInstance().getGroupId();
	}

	/** 全局默认存储方式 */
	@Override
	public int getPersistenceType() {
		// 判断文件服务器地址是否是本集群服务器地址
		if (getTargetServerURL().startsWith("http://127.0.0.1")
				|| getTargetServerURL().startsWith("http://localhost")
				|| getTargetServerURL().startsWith(this.getServerURL()))
			return PersistenceFactory.LOCALFILEPERSISTENCE;
		// NETWORKPERSISTENCE means the file server is another host; LOCALFILEPERSISTENCE is returned
		// for loopback addresses or a URL starting with this server's own endpoint.
		return PersistenceFactory.NETWORKPERSISTENCE;
	}

	/** 目标服务器URL */
	@Override
	public String getTargetServerURL() {
		// 先尝试获取本集群文件服务器地址
		String fileServerURL = null;
		try {
			// Throws when fileServerIP or fileServerPort is absent, or when the properties file
			// never loaded; either case routes to the master endpoint instead.
			fileServerURL = ServerConfigConst.getFileServerURL();
		} catch (Exception e) {
			//如果本集群没有设置文件服务器，请求上公文件服务器
			fileServerURL = getMasterServerURL();
		}
		if (!fileServerURL.endsWith("/"))
			return fileServerURL + "/";
		return fileServerURL;
	}

	/** 当前服务器URL */
	protected String getLocalURL() {
		Configuration config = BusinessAppServer.getInstance()
				.getConfiguration();
		String localURL = config.getEndpoint(config.getServerName());
		// Drops one trailing slash so that getPersistenceType can prefix-match the
		// slash-terminated target URL against this value.
		return localURL.endsWith("/") ? localURL.substring(0,
				localURL.length() - 1) : localURL;
	}

	/** 中心服务器URL */
	protected String getMasterServerURL() {
		Configuration config = BusinessAppServer.getInstance()
				.getConfiguration();
		return config.getMasterEndpoint();
	}

	@Override
	public void setDatasourceName(String dsName) {
		InvocationInfoProxy.getInstance().setUserDataSource(dsName);
	}
}
