/*
 * Brings the file-storage tables up to date during a new-install adjust step. It first syncs
 * configuration arguments, then resolves the storage data source name and stops unless that name
 * is registered. Next it builds an ordered list of SQL statements, adding columns only where a
 * probe finds them missing and choosing dialect-specific DDL by the numeric dbType from DBUtil.
 * Finally it runs the whole list as one JDBC batch. The data source name is cached in a field and
 * shared by every helper. Each query and the batch open and release their own PersistenceManager
 * and JdbcSession.
 */
package fendetor.pub.fs.dbUpdate;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import nc.bs.framework.core.service.IDataSourceQuery;
import nc.bs.sm.accountmanage.INewInstallAdjust;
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

/** 封装存储平台新安装数据库调整工作
 */
public class FSDBAdjust implements INewInstallAdjust {
    public FSDBAdjust(){

    }
    /**
     * Entry point called by the install framework. Any exception, including the
     * FileStorageException thrown by the query and batch helpers, is logged inside and never
     * rethrown, so the caller cannot see a failure.
     */
    @Override
    public void adjust(String version) throws Exception {
        try {
            FsLogger.error("uap_fs new install adjust.");
            // 同步配置项
            UFSUpdate.syncConfArgs();
            FsLogger.error("uap_fs db update: version=" + version
                    + "; dataSource=" + this.getDsName());
            // The getDsName call in the log line above has already filled the cache, so this read
            // returns the same value without reloading the configuration.
            String dsName = this.getDsName();
            // 判断数据源是否存在，如果不存在则不执行
            if (StringUtils.isEmpty(dsName)) {
                return;
            }
            IDataSourceQuery srv = FsServiceUtil.getDataSourceQuery();
            // Registered data source names, fetched through the interface's own method name; with
            // none registered there is nothing to adjust.
            String[] propDSs = srv.getDataSorceNames();
            if (ArrayUtils.isEmpty(propDSs)) {
                return;
            }
            if (!StringUtil.contains(propDSs, dsName, true)) {
                return;
            }
            // List order is execution order in the batch. The package rename comes first, then the
            // bap_fs_body column additions, then the fileversion fix, the name widening and
            // finally the ts/dr additions for extension tables.
            List<String> sqlList = new ArrayList<String>();
            String extSql = this.updateExtPackageName();
            // Always added and never empty, so sqlList holds at least one statement once the data
            // source checks pass.
            sqlList.add(extSql);
            
            String versionSql = this.addColumnToBody(dsName);
            if (!StringUtils.isEmpty(versionSql)) {
                sqlList.add(versionSql);
            }
            String cryptoSql = this.addCryptoFlagToBody(dsName);
            if (!StringUtils.isEmpty(cryptoSql)) {
                sqlList.add(cryptoSql);
            }
            String compressSql = this.addCompressFlagToBody(dsName);
            if (!StringUtils.isEmpty(compressSql)) {
                sqlList.add(compressSql);
            }
             
            String secretKeySql = this.addSecretKeyToBody(dsName);
            if (!StringUtils.isEmpty(secretKeySql)) {
                sqlList.add(secretKeySql);
            }
            // Reads bap_fs_body.version. If that column was missing, its ALTER sits earlier in the
            // same batch, so it exists by the time this update runs.
            String updateFileVersion = this.updateFileVersion();
            if (!StringUtils.isEmpty(updateFileVersion)) {
                sqlList.add(updateFileVersion);
            }
            String alterNameField = this.alterNameColumn();
            if (!StringUtils.isEmpty(alterNameField)) {
                sqlList.add(alterNameField);
            }
            // Unlike the other helpers, this one queries bap_fs_header right away, outside the
            // batch, to collect the extension table names.
            List<String> tsDrList = this.addColumnToExt(dsName);
            if (tsDrList != null && tsDrList.size() > 0) {
                sqlList.addAll(tsDrList);
            }
            String[] sqls = sqlList.toArray(new String[0]);
            if(!ArrayUtils.isEmpty(sqls)){
                this.execUpdateBatch(dsName,sqls);
            }
        } catch (Exception e) {
            // Swallowing the error here means a partly built or failed batch leaves the install
            // continuing; check the log to see what failed.
            FsLogger.error("uap_fs new install adjust error.", e);
        }
    }

    /**
     * Loads lazily from FileStorageConfig. Only a non-empty value stays cached, so an empty result
     * is re-read on every call.
     */
    private String getDsName() {
        if (StringUtils.isEmpty(this.dsName)) {
            this.dsName = FileStorageConfig.initConfig().getUFSDsName();
        }
        return this.dsName;
    }


    /**
     * 往bap_fs_body表中添加version字段(当表中不包含此列时,创建此列,默认值为1)
     */
    private String addColumnToBody(String dsName) {
        // Returns null when the column already exists; adjust skips null or empty results, so the
        // ALTER is only queued when needed.
        boolean addVersion = false;
        addVersion = !this.isColumnExist(dsName,"bap_fs_body",FSDBAdjust.VERSION);
        if (!addVersion) {
            return null;
        }
        // 添加字段
        return this.addVersion("bap_fs_body");
    }

    /**
     * 往bap_fs_body表中添加cryptoflag序列化字段(当表中不包含此列时,创建此列,默认值为0)
     */
    private String addCryptoFlagToBody(String dsName) {
        boolean addCryptoFlag = false;
        addCryptoFlag =
            !this.isColumnExist(dsName,"bap_fs_body",FSDBAdjust.CRYPTOFLAG);
        if (!addCryptoFlag) {
            return null;
        }
        // 添加字段
        return this.addCryptoFlag("bap_fs_body");
    }

    /**
     * 往bap_fs_body表中添加compressflag序列化字段(当表中不包含此列时,创建此列,默认值为0)
     */
    private String addCompressFlagToBody(String dsName) {
        boolean addCompressFlag = false;
        addCompressFlag =
            !this.isColumnExist(dsName,"bap_fs_body",FSDBAdjust.COMPRESSFLAG);
        if (!addCompressFlag) {
            return null;
        }
        // 添加字段
        return this.addCompressFlag("bap_fs_body");
    }

    
    /**
     * 往bap_fs_body表中添加secretkey字段(当表中不包含此列时,创建此列)
     */
    private String addSecretKeyToBody(String dsName) {
        boolean addSecretKey = false;
        addSecretKey =
            !this.isColumnExist(dsName,"bap_fs_body",FSDBAdjust.SECRETKEY);
        if (!addSecretKey) {
            return null;
        }
        // 添加字段
        return this.addSecretKey("bap_fs_body");
    }


    /**
     * SQL，添加version字段
     */
    private String addVersion(String tableName) {
        // The generic form uses numeric(10,0). dbType 2 and dbType 0 use SMALLINT, and dbType 0
        // also needs the COLUMN keyword.
        String sql =
            "alter table " + tableName
                    + " add version numeric(10,0) DEFAULT 1";
        String dsName = this.getDsName();
        int dbType = DBUtil.getDBType(dsName);
        if (dbType == 2) {
            sql =
                "alter table " + tableName
                        + " add version SMALLINT DEFAULT 1";
        } else if (dbType == 0) {
            sql =
                "alter table " + tableName
                        + " add COLUMN version SMALLINT DEFAULT 1";
        }
        return sql;
    }
    
    /**
     *文件版本号和文件最大版本号不同步时，以最大版本号为准
     */
    private String updateFileVersion(){
        // Only the case where a header's largest body version is 1 is corrected. For example,
        // header A with fileversion 3 and body versions {1} gets fileversion 1, while bodies {1,2}
        // give a max of 2 and are not touched. Headers with no body rows never match the join.
        return "update bap_fs_header set fileversion=1 where bap_fs_header.guid in " 
        +"(select guid from bap_fs_header, "
        +"(select headid, max(version) maxVersion from bap_fs_body group by headid) temp_version " 
        +"where bap_fs_header.guid=temp_version.headid and temp_version.maxVersion=1 and bap_fs_header.fileversion!=temp_version.maxVersion)";
    }
    
    /**
     * SQL，添加cryptoflag字段
     */
    private String addCryptoFlag(String tableName) {
        // Same dialect split as addVersion, with default 0 instead of 1.
        String sql =
            "alter table " + tableName
                    + " add cryptoflag numeric(10,0) DEFAULT 0";
        String dsName = this.getDsName();
        int dbType = DBUtil.getDBType(dsName);
        if (dbType == 2) {
            sql =
                "alter table " + tableName
                        + " add cryptoflag SMALLINT DEFAULT 0";
        } else if (dbType == 0) {
            sql =
                "alter table " + tableName
                        + " add COLUMN cryptoflag SMALLINT DEFAULT 0";
        }
        return sql;
    }

    /**
     * SQL，添加compressflag字段
     */
    private String addCompressFlag(String tableName) {
        String sql =
            "alter table " + tableName
                    + " add compressflag numeric(10,0) DEFAULT 0";
        String dsName = this.getDsName();
        int dbType = DBUtil.getDBType(dsName);
        if (dbType == 2) {
            sql =
                "alter table " + tableName
                        + " add compressflag SMALLINT DEFAULT 0";
        } else if (dbType == 0) {
            sql =
                "alter table " + tableName
                        + " add COLUMN compressflag SMALLINT DEFAULT 0";
        }
        return sql;
    }
    
    /**
     * SQL，添加secretkey字段
     */
    private String addSecretKey(String tableName) {
        // The generic form declares secretkey as a nullable blob with no default; the dbType 0
        // form omits the explicit null.
        String sql =
            "alter table " + tableName
                    + " add secretkey blob null";
        String dsName = this.getDsName();
        int dbType = DBUtil.getDBType(dsName);
        // dbType 2 (SQL Server) uses image, dbType 0 blob with the COLUMN keyword.
        if (dbType == 2) {
            sql =  "alter table " + tableName
                    + " add secretkey image null";
        } else if (dbType == 0) {
            sql =
                "alter table " + tableName
                        + " add COLUMN secretkey blob";
        }
        return sql;
    }
    
    /**
     * 往拓展表中添加ts和dr字段(如果没有此字段,则添加ts字段和dr字段)
     */
    private List<String> addColumnToExt(String dsName) {
        // Collects distinct extension table names in lower case; these names feed both the column
        // probes and the generated ALTER statements.
        List<String> extTables = new ArrayList<String>();
        // 获取所有的扩展表名
        String sql = "SELECT EXT_TABLENAME FROM bap_fs_header";
        // 获取输出
        @SuppressWarnings("unchecked")
        List<String> result =
            (List<String>) this.execUpdateQuery(dsName,sql,
                new ExtTableProcessor());

        // A row can hold several table names joined by "@@@". For example, "T_A@@@t_a@@@T_B"
        // yields t_a and t_b once each; empty or null rows are skipped.
        for (String row : result) {
            if (StringUtils.isEmpty(row)) {
                continue;
            }
            String[] tables = row.split("@@@");
            if (ArrayUtils.isEmpty(tables)) {
                continue;
            }
            for (String table : tables) {
                // Lower-casing makes de-duplication case-insensitive, so "T_A" and "t_a" produce
                // one ALTER rather than two.
                String lowerCase = table.toLowerCase();
                if (!extTables.contains(lowerCase)) {
                    extTables.add(lowerCase);
                }
            }
        }
        // An empty list here means no extension tables; adjust checks the size before adding
        // anything.
        if (extTables.size() == 0) {
            return new ArrayList<String>();
        }
        return this.addTSAndDRColumn(extTables);
    }

    /**
     * Produces at most one statement per table: ts and dr together, ts alone or dr alone. A table
     * that already has both columns contributes nothing.
     */
    private List<String> addTSAndDRColumn(List<String> tableList) {
        String dsname = this.getDsName();
        boolean addTS = false;
        boolean addDR = false;
        List<String> sqlList = new ArrayList<String>();
        String tableName = null;
        String addSql = null;
        for (int i = 0; i < tableList.size(); i++) {
            // Cleared on each pass so a table that needs nothing does not re-add the previous
            // table's statement.
            addSql = null;
            tableName = tableList.get(i);
            addTS = !this.isColumnExist(dsname,tableName,FSDBAdjust.TS);
            addDR = !this.isColumnExist(dsname,tableName,FSDBAdjust.DR);
            if (addTS) {
                if (addDR) {
                    addSql = this.addTSAndDR(tableName);
                }
                else {
                    addSql = this.addTS(tableName);
                }
            }
            else if (addDR) {
                addSql = this.addDR(tableName);
            }
            if (!StringUtils.isEmpty(addSql)) {
                sqlList.add(addSql);
            }
        }

        return sqlList;
    }

    /**
     * 往表中添加ts和dr字段
     */
    private String addTSAndDR(String tableName) {
        // ts is CHAR(19) because 'yyyy-mm-dd hh24:mi:ss' is 10 + 1 + 8 = 19 characters; the dbType
        // 2 default uses CONVERT style 20, which gives the same 19-character layout. Without a
        // matching branch, the Oracle-style parenthesised column list is used.
        String sql =
            "alter table " + tableName
                    + " add  (ts  CHAR(19),dr numeric(10,0) DEFAULT 0)";
        String dsName = this.getDsName();
        int dbType = DBUtil.getDBType(dsName);
        if (dbType == 2) {
            sql =
                "alter table " + tableName
                        + " add ts NCHAR(19) COLLATE Chinese_PRC_CI_AS DEFAULT CONVERT(nchar(19),GETDATE(),20),dr SMALLINT DEFAULT 0";
        } else if (dbType == 1) {
            sql =
                "alter table "
                        + tableName
                        + " add (ts CHAR(19) DEFAULT to_char(sysdate,'yyyy-mm-dd hh24:mi:ss'),dr numeric(10,0) DEFAULT 0)";
        }
        else if (dbType == 0) {
            sql =
                "alter table " + tableName
                        + " add COLUMN ts CHAR(19) add COLUMN dr SMALLINT DEFAULT 0";
        }
        else if (dbType == 7) {
            sql =
                "alter table "	+ tableName + " add  ts  CHAR(19) DEFAULT to_char(current_timestamp,'yyyy-mm-dd hh24:mi:ss'),"
					+ "add dr numeric(10,0) DEFAULT 0";
        }
        return sql;
    }

    private String addTS(String tableName) {
        // The generic form has no default. The dbType 2, 1 and 7 forms fill ts with the current
        // time formatted to 19 characters.
        String sql = "alter table " + tableName + " add ts  CHAR(19)";
        String dsName = this.getDsName();
        int dbType = DBUtil.getDBType(dsName);
        if (dbType == 2) {
            sql =
                "alter table "
                        + tableName
                        + " add ts NCHAR(19) COLLATE Chinese_PRC_CI_AS DEFAULT CONVERT(nchar(19),GETDATE(),20)";
        } else if (dbType == 1) {
            sql =
                "alter table "
                        + tableName
                        + " add ts CHAR(19) DEFAULT to_char(sysdate,'yyyy-mm-dd hh24:mi:ss')";
        }
        else if (dbType == 0) {
            sql = "alter table " + tableName + " add COLUMN ts CHAR(19)";
        }
        else if (dbType == 7) {
            sql =
                "alter table "	+ tableName + " add  ts  CHAR(19) DEFAULT to_char(current_timestamp,'yyyy-mm-dd hh24:mi:ss')";
        }
        return sql;
    }

    private String addDR(String tableName) {
        // dr defaults to 0 in every dialect; only the type and the COLUMN keyword change.
        String sql = "alter table " + tableName + " add dr numeric(10,0) DEFAULT 0";
        String dsName = this.getDsName();
        int dbType = DBUtil.getDBType(dsName);
        if (dbType == 2) {
            sql = "alter table " + tableName + " add dr SMALLINT DEFAULT 0";
        } else if (dbType == 0) {
            sql = "alter table " + tableName + " add COLUMN dr SMALLINT DEFAULT 0";
        }
        return sql;
    }

    /**
     * 更新扩展包名(将旧扩展包名替换为新扩展包名)
     */
    private String updateExtPackageName() {
        // 包名更新
        return "update bap_fs_header set ext_type=replace(ext_type,'uap.pub.bap.fs.domain.ext','fendetor.pub.fs.domain.ext') where ext_type like 'uap.pub.bap.fs.domain.ext.%'";
    }

    /**
     * Widens bap_fs_header.name to 1000 characters on every run, without checking the current
     * width. Other dbTypes get null, which adjust skips.
     */
    private String alterNameColumn() {
        String sql = null;
        String dsName = this.getDsName();
        int dbType = DBUtil.getDBType(dsName);
        if (dbType == 2) {
            sql = "alter table bap_fs_header alter column name nvarchar(1000)";
        }else if(dbType == 1){
        	sql = "alter table bap_fs_header modify name varchar2(1000)";
        }
        else if (dbType == 0 || dbType == 7) {
            sql = "alter table bap_fs_header alter name set data type varchar(1000)";
        }
        return sql;
    }

    /**
     * 判断某表中是否有某列，此方法旨在用于自动升级功能（模拟计数SQL）
     * 
     * @param dsname
     * @param tableName
     * @param column
     * @return
     */
    private boolean isColumnExist(String dsname,String tableName,String column){
        // For dbTypes other than 2, 1, 7 and 9, existence is decided by probing. Any exception
        // from the count query, including a missing table, is taken to mean the column is absent.
        // The count value itself is ignored.
        boolean isExist=true;
        int dbType = DBUtil.getDBType(dsname);
        //其他数据库类型通过查询该列并捕获异常来判断
        if(dbType!=2 &&dbType!=1
                &&dbType!=7
                &&dbType!=9){
            try {
                String sql="select count("+column+") from "+tableName;
                 this.execUpdateQuery(dsname, sql, new ResultSetProcessor() {
                    private static final long serialVersionUID = -3528176693847689283L;

                    public Object handleResultSet(ResultSet rs)
                            throws SQLException {
                        if(rs.next()){
                            return rs.getInt(1);
                        }
                        return 0;
                    }
                });
            } catch (Exception e) {
                FsLogger.error(e.getMessage()+". Info=column "+column+" doesn't exit.");
                isExist=false;
            }
            return isExist;
        }
        //通过系统字典表查询来判断
        return this.isColumnExist(dsname, tableName, column,dbType);
    }
    
    /**
     * 判断某表中是否有某列(通过系统字典表查询)
     * 
     * @param dsname
     * @param tableName
     * @param column
     * @return
     */
    private boolean isColumnExist(String dsname, String tableName,
            String column, int dbType) {
        // dbType 2 lower-cases the table name, dbType 1 upper-cases both names, and dbType 7/9
        // lower-case only the table name, so column names there must already be lower case. The
        // constants in this class are.
        String sql = null;
        if (dbType == 2) {// sqlserver数据库
            sql =
                "select count(*) from syscolumns where id=object_id('"
                        + tableName.toLowerCase() + "') and name='" + column
                        + "'";
        } else if (dbType == 1) { // Oracle 数据库
            sql =
                "select count(*) from cols where table_name=upper('"
                        + tableName + "') and column_name=upper('" + column
                        + "')";
        } else if (dbType == 7 || dbType == 9) {// PostgreSQL类数据库
            sql =
                "select count(*) from pg_attribute where attname='" + column
                        + "' and attrelid="
                        + "(select oid from pg_class where relname='"
                        + tableName.toLowerCase() + "')";
        }
        // 获得执行结果
        Integer count = (Integer) this.execUpdateQuery(dsname,sql,new ResultSetProcessor() {
            private static final long serialVersionUID = -3528176693847689283L;

            public Object handleResultSet(ResultSet rs) throws SQLException {
                if (rs.next()) {
                    return rs.getInt(1);
                }
                return 0;
            }
        });

        // The processor returns 0 when no row comes back, so any positive count means the column
        // exists.
        return count != 0;

    }

    
    private static final String VERSION="version";
    private static final String CRYPTOFLAG="cryptoflag";
    private static final String COMPRESSFLAG="compressflag";
    private static final String SECRETKEY="secretkey";
    /**
     * Cached data source name shared by every helper; filled lazily by getDsName.
     */
    private String dsName;

    private static final String TS="ts";

    private static final String DR="dr";
    /**
     * 执行查询SQL
     * 
     * @param dsName
     * @param sql
     * @param processor
     * @return
     */
    private Object execUpdateQuery(String dsName,String sql,
            ResultSetProcessor processor) {
        // Opens a fresh persistence manager and session per call. A DbException is logged and
        // rethrown as FileStorageException, which the probing isColumnExist overload treats as a
        // missing column. The finally block releases resources on both paths.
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
        }
        finally{
            this.closeSessionAndPersist(persist, jdbcSession);
        }
    }

    /**
     * 释放JdbcSession和持久层对象
     * @param persist
     * @param jdbcSession
     */
    private void closeSessionAndPersist(PersistenceManager persist,
            JdbcSession jdbcSession) {
        // Each check allows for getInstance or getJdbcSession failing before its variable was
        // assigned. The session is closed before the manager is released.
        if (jdbcSession != null) {
            jdbcSession.closeAll();
        }
        if (persist != null) {
            persist.release();
        }
    }
    
    /**
     * All statements are added to one batch and executed together. A DbException is logged and
     * rethrown as FileStorageException, which adjust then catches and logs.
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
            for (String sql : sqls) {
                jdbcSession.addBatch(sql);
            }
            jdbcSession.executeBatch();
        } catch (DbException e1) {
            FsLogger.error("update batch sql exception.", e1);
            throw new FileStorageException(e1.getMessage());
        }
        finally{
            this.closeSessionAndPersist(persist, jdbcSession);
        }
    }
    /**
     * Collects the first column of every row, null values included, into its own list; the caller
     * skips empty entries.
     */
    private class ExtTableProcessor implements ResultSetProcessor {

        private static final long serialVersionUID = -4187793798849538783L;

        /**
         * The list lives in the processor instance, so each query needs a new ExtTableProcessor;
         * reusing one would append rows from earlier runs.
         */
        List<String> result = new ArrayList<String>();

        public Object handleResultSet(ResultSet rs) throws SQLException {
            while (rs.next()) {
                this.result.add(rs.getString(1));
            }
            return this.result;
        }

    }

}
