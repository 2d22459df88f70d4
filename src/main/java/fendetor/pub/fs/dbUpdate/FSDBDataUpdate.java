/*
 * Adds missing columns and migrates rows in the file-storage tables of the configured data source
 * during a data update. doBeforeUpdateData first syncs legacy config files. It then checks that
 * the data source name is set and registered, and asks each helper for one SQL string, where null
 * or empty means nothing to do. The collected statements run as a single batch. Existence checks
 * go through isColumnExist, each ALTER builder picks its syntax from DBUtil.getDBType, and every
 * query and batch opens and releases its own session through the exec helpers.
 */
package fendetor.pub.fs.dbUpdate;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import nc.bs.framework.core.service.IDataSourceQuery;
import nc.bs.sm.accountmanage.IUpdateAccount;
import nc.jdbc.framework.JdbcSession;
import nc.jdbc.framework.PersistenceManager;
import nc.jdbc.framework.exception.DbException;
import nc.jdbc.framework.processor.ResultSetProcessor;

import fendetor.pub.fs.exception.FileStorageException;
import fendetor.pub.fs.util.FsLogger;
import fendetor.pub.fs.util.FsServiceUtil;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import uap.ae.pub.util.DBUtil;
import uap.ae.pub.util.StringUtil;
import fendetor.pub.fs.console.FileStorageConfig;

/**
 * 文件系统更新数据库
 */
public class FSDBDataUpdate implements IUpdateAccount {
	public FSDBDataUpdate() {
	}

	/**
	 * Column names checked on bap_fs_body; the ALTER builders spell the same names out literally,
	 * so a rename must change both places.
	 */
	private static final String VERSION = "version";
	private static final String CRYPTOFLAG = "cryptoflag";
	private static final String COMPRESSFLAG = "compressflag";
	private static final String SECRETKEY = "secretkey";
	/**
	 * Data source name cached by getDsName after the first lookup.
	 */
	private String dsName;

	@Override
	public void doBeforeUpdateData(String oldVersion, String newVersion) throws Exception {
		// Any exception below, including a failed query or batch, is logged and swallowed, so the
		// surrounding update goes on even when this migration fails.
		try {
			FsLogger.error("uap_fs data update.");
			// 先把旧的fileserver参数（主机、端口、数据源等）同步到UFS.properties
			UFSUpdate.syncConfArgs();
			FsLogger.error("uap_fs db update: version=" + newVersion + "; dataSource=" + getDsName());
			String dsName = getDsName();
			if(StringUtils.isEmpty(dsName)){
				return;
			}
			IDataSourceQuery srv = FsServiceUtil.getDataSourceQuery();
			String[] propDSs = srv.getDataSorceNames();
			if(ArrayUtils.isEmpty(propDSs)){
				return;
			}
			// When the configured name is not among the registered data sources, nothing is run.
			if (!StringUtil.contains(propDSs, dsName, true)) {
				return;
			}
			// Statements run in list order in one batch, so the version ALTER comes before
			// updateFileVersion, whose subquery reads bap_fs_body.version. All existence checks
			// run before the batch executes, so they see the schema as it was before this update.
			// The ext_type rename is always added.
			List<String> sqlList = new ArrayList<>();
			sqlList.add(updateExtPackageName());
			String versionSql = addColumnToBody(dsName);
			if(!StringUtils.isEmpty(versionSql)){
				sqlList.add(versionSql);
			}
			String cryptoSql = addCryptoFlagToBody(dsName);
			if(!StringUtils.isEmpty(cryptoSql)){
				sqlList.add(cryptoSql);
			}
			String compressSql = addCompressFlagToBody(dsName);
			if(!StringUtils.isEmpty(compressSql)){
				sqlList.add(compressSql);
			}
			String secretKeySql = addSecretKeyToBody(dsName);
			if(!StringUtils.isEmpty(secretKeySql)){
				sqlList.add(secretKeySql);
			}
			String updateFileVersion = updateFileVersion();
			if(!StringUtils.isEmpty(updateFileVersion)){
				sqlList.add(updateFileVersion);
			}
			String alterNameField = alterNameColumn();
			if(!StringUtils.isEmpty(alterNameField)){
				sqlList.add(alterNameField);
			}
			List<String> tsDrList = addColumnToExt(dsName);
			if(tsDrList != null && tsDrList.size() > 0){
				sqlList.addAll(tsDrList);
			}
			String[] sqls = sqlList.toArray(new String[0]);
			if(!ArrayUtils.isEmpty(sqls)){
				execUpdateBatch(dsName,sqls);
			}
		} catch (Exception e) {
			FsLogger.error("uap_fs data update error.",e);
		}

	}

	/**
	 * Reads the name from FileStorageConfig and caches it; an empty result is looked up again on
	 * the next call because of the isEmpty check.
	 */
	private String getDsName(){
		if(StringUtils.isEmpty(dsName)){
			dsName = FileStorageConfig.initConfig().getUFSDsName();
		}
		return dsName;
	}
	
	/**
	 * This and the three builders below return null when the column already exists, which the
	 * caller treats as nothing to run; otherwise they delegate to the matching type-specific ALTER
	 * builder.
	 */
	private String addColumnToBody(String dsName) {
		boolean addVersion = false;
		addVersion = !isColumnExist(dsName, "bap_fs_body", VERSION);
		if (!addVersion) {
			return null;
		}
		return addVersion("bap_fs_body");

	}

	private String addCryptoFlagToBody(String dsName) {
		boolean addCryptoFlag = false;
		addCryptoFlag = !isColumnExist(dsName, "bap_fs_body", CRYPTOFLAG);
		if (!addCryptoFlag) {
			return null;
		}
		return addCryptoFlag("bap_fs_body");
	}

	private String addCompressFlagToBody(String dsName) {
		boolean addCompressFlag = false;
		addCompressFlag = !isColumnExist(dsName, "bap_fs_body", COMPRESSFLAG);
		if (!addCompressFlag) {
			return null;
		}
		return addCompressFlag("bap_fs_body");
	}

	private String addSecretKeyToBody(String dsName) {
		boolean addSecretKey = false;
		addSecretKey = !isColumnExist(dsName, "bap_fs_body", SECRETKEY);
		if (!addSecretKey) {
			return null;
		}
		return addSecretKey("bap_fs_body");
	}

	/**
	 * Types 2 and 0 get SMALLINT, with type 0 also needing the COLUMN keyword. Every other type
	 * gets numeric(10,0), and in all cases the new column defaults to 1.
	 */
	private String addVersion(String tableName) {
		String sql = "alter table " + tableName + " add version numeric(10,0) DEFAULT 1";
		String dsName = getDsName();
		int dbType = DBUtil.getDBType(dsName);
		if (dbType == 2) {
			sql = "alter table " + tableName + " add version SMALLINT DEFAULT 1";
		} else if (dbType == 0) {
			sql = "alter table " + tableName + " add COLUMN version SMALLINT DEFAULT 1";
		}
		return sql;
	}

	/**
	 * Sets fileversion to 1 on headers whose highest body version is 1 but whose fileversion
	 * differs. For example, bodies at versions 1 and 1 with fileversion 0 give 1, while a header
	 * with a body at version 2 is left alone.
	 */
	private String updateFileVersion() {
		return "update bap_fs_header set fileversion=1 where bap_fs_header.guid "
				+ "in (select guid from bap_fs_header, (select headid, max(version) maxVersion from bap_fs_body group by headid) temp_version "
				+ "where bap_fs_header.guid=temp_version.headid and temp_version.maxVersion=1 and bap_fs_header.fileversion!=temp_version.maxVersion)";
	}

	/**
	 * Same per-type syntax as addVersion but defaulting to 0; addCompressFlag below follows the
	 * identical pattern.
	 */
	private String addCryptoFlag(String tableName) {
		String sql = "alter table " + tableName + " add cryptoflag numeric(10,0) DEFAULT 0";
		String dsName = getDsName();
		int dbType = DBUtil.getDBType(dsName);
		if (dbType == 2) {
			sql = "alter table " + tableName + " add cryptoflag SMALLINT DEFAULT 0";
		} else if (dbType == 0) {
			sql = "alter table " + tableName + " add COLUMN cryptoflag SMALLINT DEFAULT 0";
		}
		return sql;
	}

	private String addCompressFlag(String tableName) {
		String sql = "alter table " + tableName + " add compressflag numeric(10,0) DEFAULT 0";
		String dsName = getDsName();
		int dbType = DBUtil.getDBType(dsName);
		if (dbType == 2) {
			sql = "alter table " + tableName + " add compressflag SMALLINT DEFAULT 0";
		} else if (dbType == 0) {
			sql = "alter table " + tableName + " add COLUMN compressflag SMALLINT DEFAULT 0";
		}
		return sql;
	}

	private String addSecretKey(String tableName) {
		// Type 2 (SQL Server) uses image, type 0 blob with the COLUMN keyword, the default "blob null".
		String sql = "alter table " + tableName + " add secretkey blob null";
		String dsName = getDsName();
		int dbType = DBUtil.getDBType(dsName);
		if (dbType == 2) {
			sql = "alter table " + tableName + " add secretkey image null";
		} else if (dbType == 0) {
			sql = "alter table " + tableName + " add COLUMN secretkey blob";
		}
		return sql;
	}

	private List<String> addColumnToExt(String dsName) {
		List<String> extTables = new ArrayList<>();
		String sql = "SELECT EXT_TABLENAME FROM bap_fs_header";
		List<String> result = (List<String>) execUpdateQuery(dsName, sql, new ExtTableProcessor());
		for (String row : result) {
			if (StringUtils.isEmpty(row)) {
				continue;
			}
			String[] tables = row.split("@@@");
			if (ArrayUtils.isEmpty(tables)) {
				continue;
			}
			for (String table : tables) {
				String lowerCase = table.toLowerCase();
				if (!extTables.contains(lowerCase)) {
					extTables.add(lowerCase);
				}
			}
		}
		if (extTables.size() == 0) {
			return new ArrayList<>();
		}
		return addTSAndDRColumn(extTables);
	}

	/**
	 * The two checks give four cases: both columns missing gives one combined ALTER, one missing
	 * gives a single-column ALTER, and neither missing gives no statement.
	 */
	private List<String> addTSAndDRColumn(List<String> tableList) {
		String dsname = getDsName();
		boolean addTS = false;
		boolean addDR = false;
		List<String> sqlList = new ArrayList<>();
		for (int i = 0; i < tableList.size(); i++) {
			String addSql = null;
			String tableName = tableList.get(i);
			addTS = !isColumnExist(dsname, tableName, "ts");
			addDR = !isColumnExist(dsname, tableName, "dr");
			if (addTS) {
				if (addDR) {
					addSql = addTSAndDR(tableName);
				} else {
					addSql = addTS(tableName);
				}
			} else {
				if (addDR) {
					addSql = addDR(tableName);
				}
			}
			if(!StringUtils.isEmpty(addSql)){
				sqlList.add(addSql);
			}
		}
		return sqlList;
	}

	/**
	 * The default form wraps both columns in parentheses, type 0 repeats "add COLUMN" and type 7
	 * separates two add clauses with a comma. Types 2, 1 and 7 default ts to the current time as a
	 * 19-character yyyy-mm-dd hh:mi:ss string; the default form and type 0 give ts no default.
	 */
	private String addTSAndDR(String tableName) {
		String sql = "alter table " + tableName + " add  (ts  CHAR(19),dr numeric(10,0) DEFAULT 0)";
		String dsName = getDsName();
		int dbType = DBUtil.getDBType(dsName);
		if (dbType == 2) {
			sql = "alter table " + tableName
					+ " add ts NCHAR(19) COLLATE Chinese_PRC_CI_AS DEFAULT CONVERT(nchar(19),GETDATE(),20),dr SMALLINT DEFAULT 0";
		} else if (dbType == 1) {
			sql = "alter table " + tableName
					+ " add (ts CHAR(19) DEFAULT to_char(sysdate,'yyyy-mm-dd hh24:mi:ss'),dr numeric(10,0) DEFAULT 0)";
		} else if (dbType == 0) {
			sql = "alter table " + tableName + " add COLUMN ts CHAR(19) add COLUMN dr SMALLINT DEFAULT 0";
		} else if (dbType == 7) {
			sql = "alter table " + tableName + " add  ts  CHAR(19) DEFAULT to_char(current_timestamp,'yyyy-mm-dd hh24:mi:ss'),"
					+ "add dr numeric(10,0) DEFAULT 0";
		}
		return sql;
	}

	/**
	 * Same per-type ts syntax as addTSAndDR, for a table that already has dr.
	 */
	private String addTS(String tableName) {
		String sql = "alter table " + tableName + " add ts  CHAR(19)";
		String dsName = getDsName();
		int dbType = DBUtil.getDBType(dsName);
		if (dbType == 2) {
			sql = "alter table " + tableName
					+ " add ts NCHAR(19) COLLATE Chinese_PRC_CI_AS DEFAULT CONVERT(nchar(19),GETDATE(),20)";
		}
		// ORACLE可以使用SYSDATE方法（DATE类型时），CURRENT_TIMESTAMP、SYSTIMESTAMP、LOCALTIMESTAMP方法（TIMESTAMP类型时）
		else if (dbType == 1) {
			sql = "alter table " + tableName + " add ts CHAR(19) DEFAULT to_char(sysdate,'yyyy-mm-dd hh24:mi:ss')";
		} else if (dbType == 0) {
			sql = "alter table " + tableName + " add COLUMN ts CHAR(19)";
		} else if (dbType == 7) {
			sql = "alter table " + tableName + " add  ts  CHAR(19) DEFAULT to_char(current_timestamp,'yyyy-mm-dd hh24:mi:ss')";
		}
		return sql;
	}

	private String addDR(String tableName) {
		String sql = "alter table " + tableName + " add dr numeric(10,0) DEFAULT 0";
		String dsName = getDsName();
		int dbType = DBUtil.getDBType(dsName);
		if (dbType == 2) {
			sql = "alter table " + tableName + " add dr SMALLINT DEFAULT 0";
		} else if (dbType == 0) {
			sql = "alter table " + tableName + " add COLUMN dr SMALLINT DEFAULT 0";
		}
		return sql;
	}
	
	/**
	 * The LIKE filter limits the rewrite to rows still on the old package prefix, so running it
	 * again changes nothing.
	 */
	private String updateExtPackageName() {
		return "update bap_fs_header set ext_type=replace(ext_type,'uap.pub.bap.fs.domain.ext','fendetor.pub.fs.domain.ext') where ext_type like 'uap.pub.bap.fs.domain.ext.%'";
	}
	
	/**
	 * Widens bap_fs_header.name to 1000 characters on types 2, 1, 0 and 7; any other type gets
	 * null and the caller adds nothing.
	 */
	private String alterNameColumn(){
		String sql = null;
		String dsName = getDsName();
		int dbType = DBUtil.getDBType(dsName);
		if (dbType == 2) {
			sql = "alter table bap_fs_header alter column name nvarchar(1000)";
		}else if (dbType == 1) {
			sql = "alter table bap_fs_header modify name varchar2(1000)";
		} else if (dbType == 0||dbType == 7) {
			sql = "alter table bap_fs_header alter name set data type varchar(1000)";
		}
		return sql;
	}

	/**
	 * Left empty; all schema and data changes happen in doBeforeUpdateData.
	 */
	@Override
	public void doBeforeUpdateDB(String oldVersion, String newVersion) throws Exception {

	}

	@Override
	public void doAfterUpdateData(String oldVersion, String newVersion) throws Exception {
	}

	/**
	 * Types 2, 1, 7 and 9 ask the catalog, and a failure there propagates as FileStorageException.
	 * Other types run a count on the column and take any exception as "missing"; the count itself
	 * is ignored.
	 */
	private boolean isColumnExist(String dsname, String tableName, String column) {
		boolean isExist = true;
		final int dbType = DBUtil.getDBType(dsname);
		if (dbType == 2 || dbType == 1 || dbType == 7
				|| dbType == 9) {
			return isColumnExist(dsname, tableName, column, dbType);
		}
		// 其他数据库：查询该列失败即视为列不存在
		try {
			String sql = "select count(" + column + ") from " + tableName;
			execUpdateQuery(dsname, sql, new ResultSetProcessor() {
				private static final long serialVersionUID = -3528176693847689283L;

				@Override
				public Object handleResultSet(ResultSet rs) throws SQLException {
					if (rs.next()) {
						return rs.getInt(1);
					}
					return 0;
				}
			});
		} catch (Exception e) {
			FsLogger.error(e.getMessage() + ". Info=column " + column + " doesn't exit.");
			isExist = false;
		}
		return isExist;
	}

	/**
	 * Only called for types 2, 1, 7 and 9, so sql is set. Type 1 upper-cases both names, while
	 * types 2, 7 and 9 lowercase the table name and match the column as given. A count of zero
	 * means absent.
	 */
	private boolean isColumnExist(String dsname, String tableName, String column, int dbType) {
		String sql = null;
		if (dbType == 2) {
			sql = "select count(*) from syscolumns where id=object_id('" + tableName.toLowerCase() + "') and name='" + column + "'";
		} else if (dbType == 1) {
			sql = "select count(*) from cols where table_name=upper('" + tableName + "') and column_name=upper('" + column + "')";
		} else if (dbType == 7 || dbType == 9) {
			sql = "select count(*) from pg_attribute where attname='" + column + "' and attrelid=(select oid from pg_class where relname='"
					+ tableName.toLowerCase() + "')";
		}
		Integer count = (Integer) execUpdateQuery(dsname, sql, new ResultSetProcessor() {
			private static final long serialVersionUID = -3528176693847689283L;

			@Override
			public Object handleResultSet(ResultSet rs) throws SQLException {
				if (rs.next()) {
					return rs.getInt(1);
				}
				return 0;
			}
		});
		return count.intValue() != 0;
	}

	/**
	 * Collects column 1 of every row, nulls included; the list is never cleared, so each query
	 * needs a fresh instance.
	 */
	private class ExtTableProcessor implements ResultSetProcessor {
		private static final long serialVersionUID = -4187793798849538783L;
		List<String> result = new ArrayList<>();

		@Override
		public Object handleResultSet(ResultSet rs) throws SQLException {
			while (rs.next()) {
				result.add(rs.getString(1));
			}
			return result;
		}

	}

	/**
	 * Runs with SQL translation on and wraps DbException in FileStorageException; the finally
	 * block releases the session and manager on every path.
	 */
	private Object execUpdateQuery(String dsName, String sql,ResultSetProcessor processor) {
		PersistenceManager persist = null;
		JdbcSession jdbcSession = null;
		try {
			persist = PersistenceManager.getInstance(dsName);
			jdbcSession = persist.getJdbcSession();
			jdbcSession.setSQLTranslator(true);
			return jdbcSession.executeQuery(sql, processor);
		} catch (DbException e) {
			FsLogger.error("query ext domain data error.", e);
			throw new FileStorageException(e.getMessage());
		} finally {
			closeSessionAndPersist(persist, jdbcSession);
		}
	}
	
	/**
	 * All statements go into one JDBC batch; a DbException from any of them surfaces as
	 * FileStorageException.
	 */
	private void execUpdateBatch(String dsName,String[] sqls) {
		if(ArrayUtils.isEmpty(sqls)){
			return;
		}
		PersistenceManager persist = null;
		JdbcSession jdbcSession = null;
		try {
			persist = PersistenceManager.getInstance(dsName);
			jdbcSession = persist.getJdbcSession();
			jdbcSession.setSQLTranslator(true);
			for(String sql: sqls){
				jdbcSession.addBatch(sql);
			}
			jdbcSession.executeBatch();
		} catch (DbException e1) {
			FsLogger.error("update batch sql exception.", e1);
			throw new FileStorageException(e1.getMessage());
		} finally {
			closeSessionAndPersist(persist, jdbcSession);
		}
	}
	
	/**
	 * The null checks cover a failure in getInstance or getJdbcSession before both variables are
	 * assigned.
	 */
	private void closeSessionAndPersist(PersistenceManager persist,JdbcSession jdbcSession){
		if (jdbcSession != null) {
			jdbcSession.closeAll();
		}
		if (persist != null) {
			persist.release();
		}
	}
}
