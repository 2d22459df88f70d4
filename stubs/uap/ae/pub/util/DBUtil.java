// Stand-in for the application server's uap.ae.pub.util.DBUtil: the database type code of a data
// source (7 PostgreSQL, 1 Oracle, 2 SQL Server, from its JDBC URL) and page-limited SQL for
// PostgreSQL.
package uap.ae.pub.util;

import nc.jdbc.framework.DataSourceRegistry;
import nc.jdbc.framework.exception.DbException;

public class DBUtil {

	private DBUtil() {
	}

	public static int getDBType(String dataSource) {
		return DataSourceRegistry.getDbType(dataSource);
	}

	/** Rows fromIndex to toIndex (1-based, inclusive) of the query. */
	public static String genPageSQL(String sql, int dbType, int fromIndex, int toIndex) throws DbException {
		int from = Math.max(fromIndex, 1);
		int count = Math.max(toIndex - from + 1, 0);
		if (dbType != DataSourceRegistry.POSTGRESQL) {
			throw new DbException("no paging SQL for database type " + dbType);
		}
		return "select * from (" + sql + ") pg_page limit " + count + " offset " + (from - 1);
	}
}
