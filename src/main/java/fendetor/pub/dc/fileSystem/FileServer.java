/*
 * Singleton IServer that serves downloads from local file storage; it reports the local-file
 * persistence type and keeps its data source name in the InvocationInfoProxy user data source
 * instead of in a field.
 */
package fendetor.pub.dc.fileSystem;

import nc.bs.framework.common.InvocationInfoProxy;

public class FileServer extends AbstractServer {

	private static FileServer instance;

	private FileServer() {

	}

	@Override
	public String getTargetServerURL() {
		return null;
	}

	/**
	 * Creates the instance lazily; the second null check inside the lock stops two threads that
	 * both saw null from each building one.
	 */
	public static FileServer getInstance() {
		if (instance == null)
			synchronized (FileServer.class) {
				if (instance == null) {
					instance = new FileServer();
				}
			}
		return instance;
	}

	@Override
	public String getServerName() {
		return "FileServer";
	}

	@Override
	public String getDatasourceName() {
		return InvocationInfoProxy.getInstance().getUserDataSource();
	}

	@Override
	public void setDatasourceName(String dsname) {
		InvocationInfoProxy.getInstance().setUserDataSource(dsname);
	}

	@Override
	public int getPersistenceType() {
		return PersistenceFactory.LOCALFILEPERSISTENCE;
	}
}
