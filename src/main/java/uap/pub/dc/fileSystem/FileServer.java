/*
 * Singleton server for local file storage. It reports no target URL, names itself "FileServer",
 * selects local file persistence, and keeps its data source in the current invocation context
 * instead of a field.
 */
package uap.pub.dc.fileSystem;

import nc.bs.framework.common.InvocationInfoProxy;

import fendetor.pub.dc.fileSystem.AbstractServer;
import fendetor.pub.dc.fileSystem.PersistenceFactory;

/**
 * 文件服务代理
 * 
 */
public class FileServer extends AbstractServer {

	private static FileServer instance;

	private FileServer() {
	}

	public static FileServer getInstance() {
		if (instance == null) {
			synchronized (FileServer.class) {
				if (instance == null) {
					instance = new FileServer();
				}
			}
		}
		return instance;
	}

	@Override
	public String getTargetServerURL() {
		// No remote URL; the persistence type below selects local files.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see uap.pub.dc.fileSystem.AbstractServer#getServerName()
	 */
	@Override
	public String getServerName() {
		return "FileServer";
	}

	@Override
	public String getDatasourceName() {
		// Reads the data source from the same invocation context that setDatasourceName writes to.
		return InvocationInfoProxy.getInstance().getUserDataSource();
	}

	@Override
	public void setDatasourceName(String dsName) {
		InvocationInfoProxy.getInstance().setUserDataSource(dsName);
	}

	@Override
	public int getPersistenceType() {
		return PersistenceFactory.LOCALFILEPERSISTENCE;
	}

}
