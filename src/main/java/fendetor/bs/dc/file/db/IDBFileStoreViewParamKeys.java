/*
 * Parameter keys that DBFileStoreView.openConnection reads to choose its data source and table.
 */
package fendetor.bs.dc.file.db;

public interface IDBFileStoreViewParamKeys {
	//数据源名称，指定为当前请求数据源的形式为"${currThreadDsname}"
	public final static String DBFS_DSNAME = "dbfile.dsname";
	
	//映射的表名
	public final static String DBFS_TABLENAME = "dbfile.tablename";
	
}
