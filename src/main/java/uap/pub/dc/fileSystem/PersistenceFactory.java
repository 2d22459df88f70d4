/*
 * Maps an integer persistence type to an IPersistence implementation. Type 0 builds a network
 * persistence from the server URL and data source, and type 1 builds a local file persistence from
 * the data source alone.
 */
package uap.pub.dc.fileSystem;

import fendetor.pub.dc.fileSystem.IPersistence;
import fendetor.pub.dc.fileSystem.LocalFilePersistence;
import fendetor.pub.dc.fileSystem.NetworkPeristence;

/**
 * 持久化工厂方法
 * function:创建持久化操作类
 */
public class PersistenceFactory {

	/**
	 * Codes accepted by generatePersistence. FileServer reports LOCALFILEPERSISTENCE.
	 */
	public static final int NETWORKPERSISTENCE = 0;
	public static final int LOCALFILEPERSISTENCE = 1;
	public static final int SHAREFILEPERSISTENCE = 2;
	public static final int DBPERSISTENCE = 3;
	
	/**
	 * 创建持久化操作类
	 * @param persistenceType
	 * @param serverURL
	 * @param dsName
	 * @return
	 */
	public static IPersistence generatePersistence(int persistenceType,String serverURL, String dsName){
		switch (persistenceType) {
		case NETWORKPERSISTENCE:
			return new NetworkPeristence(serverURL,dsName);
		case LOCALFILEPERSISTENCE:
			return new LocalFilePersistence(dsName);
		// Share-file, database and any unrecognised type all yield null.
		case SHAREFILEPERSISTENCE:
			return null;
		case DBPERSISTENCE:
			return null;

		default:
			return null;
		}
	}
	
}
