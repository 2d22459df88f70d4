/*
 * Names the two configuration keys that DBFileStoreView reads when opening a connection.
 */
package uap.bs.dc.file.db;

public interface IDBFileStoreViewParamKeys {
	/****
	 * 数据源名称——dbfile.dsname
	 */
	public final static String DBFS_DSNAME = "dbfile.dsname";
	/****
	 * 表名——dbfile.tablename
	 */
	public final static String DBFS_TABLENAME= "dbfile.tablename";
	
}
