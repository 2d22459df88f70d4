/*
 * Download entry point for a server: it streams a file description to an output using separate
 * metadata and storage data source names, and hands out an IPersistence per data source, plus its
 * name, URL, data source, user and group ids.
 */
package fendetor.pub.dc.fileSystem;

import java.io.OutputStream;
import java.io.Serializable;

public interface IServer {

	public abstract void doDownload(Serializable fileVO, OutputStream out,
			String dcDsName_Meta, String dcDsName_Store) throws Exception;

	public abstract IPersistence getPersistence(String dsName);

	public abstract int getPersistenceType();

	public abstract String getServerName();

	public abstract String getTargetServerURL();

	public abstract String getDatasourceName();

	public abstract void setDatasourceName(String dsname);

	public abstract String getUserId();

	public abstract String getGroupId();

	public static final int AT_NCCLIENT = 0;
	public static final int AT_NCSERVER = 1;
	public static final int AT_FILESERVER = 2;

}
