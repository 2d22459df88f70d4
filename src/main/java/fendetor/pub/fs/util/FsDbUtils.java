/*
 * Builds where-clause text for file header queries from QueryParams and counts the rows of any
 * query. generateClause emits conditions with ? placeholders and collects their values in the same
 * order. generateClauseSql reuses it and splices each value back in as an SQL literal. getRowCount
 * wraps the given SQL in a count query on a named data source.
 */
package fendetor.pub.fs.util;

import java.util.ArrayList;
import java.util.List;

import nc.jdbc.framework.JdbcSession;
import nc.vo.pub.lang.UFDateTime;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import fendetor.bs.fs.meta.CountProcessor;
import fendetor.pub.fs.domain.basic.QueryParams;
import fendetor.pub.fs.exception.FileStorageException;

/**
 * 文件表头查询条件与记录数
 */
public class FsDbUtils {

	private static final FsDbUtils INSTANCE = new FsDbUtils();

	/**
	 * 由查询条件生成 where 子句(不含 where),无条件时为空串;值以SQL字面量写入,文本值已转义
	 *
	 * @param withTable 列名前是否带表名
	 */
	public static String generateClauseSql(QueryParams params, String table, boolean withTable) {
		List<Object> values = new ArrayList<Object>();
		// Splitting with limit -1 keeps trailing empty pieces, so n placeholders give n+1 parts
		// and part i follows value i-1; e.g. module=? and fileSize>=? with ["m", 10] becomes
		// module='m' and fileSize>=10.
		String[] parts = generateClause(params, table, withTable, values).split("\\?", -1);
		StringBuilder sql = new StringBuilder(parts[0]);
		for (int i = 1; i < parts.length; i++) {
			Object value = values.get(i - 1);
			// Only String values are quoted, and numbers go in through String.valueOf; addCond has
			// already turned UFDateTime into text, so times are quoted too.
			sql.append(value instanceof String ? quote((String) value) : String.valueOf(value)).append(parts[i]);
		}
		return sql.toString();
	}

	/**
	 * 由查询条件生成带?的 where 子句(不含 where),各值依次加入 values;无条件时为空串
	 */
	public static String generateClause(QueryParams params, String table, boolean withTable, List<Object> values) {
		List<String> conds = new ArrayList<String>();
		// A null params yields the empty clause, the same as a params whose fields are all unset.
		if (params == null) {
			return "";
		}
		String p = withTable ? table + "." : "";
		// defaultIfEmpty maps an empty string to null, so addCond skips an empty module, creator
		// or modifier instead of matching an empty column.
		addCond(conds, values, p + "module=?", StringUtils.defaultIfEmpty(params.getModule(), null));
		// Null or empty name and path arrays are skipped, so no empty in () list is produced.
		if (ArrayUtils.isNotEmpty(params.getFileNames())) {
			addIn(conds, values, p + "name", params.getFileNames());
		}
		if (ArrayUtils.isNotEmpty(params.getFilePaths())) {
			addIn(conds, values, p + "path", params.getFilePaths());
		}
		addCond(conds, values, p + "creator=?", StringUtils.defaultIfEmpty(params.getCreator(), null));
		addCond(conds, values, p + "lastModifier=?", StringUtils.defaultIfEmpty(params.getModifier(), null));
		addCond(conds, values, p + "fileSize>=?", params.getMinFileSize());
		addCond(conds, values, p + "fileSize<=?", params.getMaxFileSize());
		addCond(conds, values, p + "createtime>=?", params.getEarliestCreateTime());
		addCond(conds, values, p + "createtime<=?", params.getLastestCreateTime());
		addCond(conds, values, p + "lastModifytime>=?", params.getEarliestModifiedTime());
		addCond(conds, values, p + "lastModifytime<=?", params.getLastestModifiedTime());
		return StringUtils.join(conds, " and ");
	}

	/**
	 * 计数所用的对象
	 */
	public static FsDbUtils getFileStorageService() {
		return INSTANCE;
	}

	/**
	 * 查询语句结果的行数
	 */
	public int getRowCount(String dsName, String sql) {
		JdbcSession session = null;
		try {
			session = new JdbcSession(dsName);
			// The query becomes a derived table aliased fs_count, so any select can be counted
			// without rewriting it; the processor's result is cast to Integer.
			return (Integer) session.executeQuery("select count(1) from (" + sql + ") fs_count", new CountProcessor());
		} catch (Exception e) {
			FsLogger.error("count rows error: " + sql, e);
			throw new FileStorageException(e.getMessage(), e);
		} finally {
			if (session != null) {
				session.closeAll();
			}
		}
	}

	private static void addCond(List<String> conds, List<Object> values, String cond, Object value) {
		// A null value adds neither a condition nor a value, which keeps conds and values aligned.
		if (value != null) {
			conds.add(cond);
			// 时间以文本 yyyy-MM-dd HH:mm:ss 存储
			values.add(value instanceof UFDateTime ? value.toString() : value);
		}
	}

	private static void addIn(List<String> conds, List<Object> values, String column, String[] in) {
		List<String> marks = new ArrayList<String>();
		for (String value : in) {
			// There is one placeholder per element, e.g. ["a","b"] gives name in (?,?) and appends
			// both values.
			marks.add("?");
			values.add(value);
		}
		conds.add(column + " in (" + StringUtils.join(marks, ",") + ")");
	}

	private static String quote(String value) {
		// Doubling a single quote is the SQL string escape, so it's becomes 'it''s'.
		return "'" + value.replace("'", "''") + "'";
	}
}
