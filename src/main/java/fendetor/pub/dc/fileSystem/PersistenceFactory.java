/*
 * Maps a persistence type code to a backend: 0 builds a network persistence from the server URL
 * and data source, and 1 builds a local-file persistence from the data source; every other code, 2
 * and 3 included, yields null.
 */
package fendetor.pub.dc.fileSystem;

public class PersistenceFactory {

	public static final int NETWORKPERSISTENCE = 0;// 网络
	public static final int LOCALFILEPERSISTENCE = 1;// 文件服务器
	public static final int SHAREFILEPERSISTENCE = 2;// 共享文件
	public static final int DBPERSISTENCE = 3;// DB存储

	public static IPersistence generatePersistence(int type, String svrUrl,
			String dsName) {
		switch (type) {
		case NETWORKPERSISTENCE:
			return new NetworkPeristence(svrUrl, dsName);
		case LOCALFILEPERSISTENCE:
			return new LocalFilePersistence(dsName);
		case SHAREFILEPERSISTENCE:
			return null;
		case DBPERSISTENCE:
			return null;
		default:
			return null;
		}
	}
}
