/*
 * Stores per-file extension properties in their own tables and keeps the used tables and classes
 * as two joined header fields. save writes the rows but updates those fields only in memory, so
 * the caller must store the header afterwards. query and delete find the tables through those
 * fields. split and SEPARATOR define the joined format that all of them share.
 */
package fendetor.bs.fs.meta;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import nc.jdbc.framework.processor.ResultSetProcessor;

import org.apache.commons.lang3.StringUtils;

import fendetor.pub.fs.domain.basic.FileHeader;
import fendetor.pub.fs.domain.ext.FileStorageExtPackage;

/**
 * 扩展属性的读写:每个扩展类一张 tb_ 表,主键 fld_id 为文件表头的 guid;
 * 表头的 ext_tableName、ext_Type 记录所用的表名和类名,多个以@@@分隔
 */
public class ExtPropDao {

	/**
	 * String.split treats this as a regex, and @ has no special meaning in one, so it matches
	 * literally.
	 */
	private static final String SEPARATOR = "@@@";

	private ExtPropDao() {
	}

	/**
	 * 保存文件的扩展属性(替换同表的原有记录),并把表名、类名记入表头(未写库)
	 */
	public static void save(FileHeader header, FileStorageExtPackage... packages) {
		// A null array does nothing; null elements and packages without a table name are skipped
		// one by one.
		if (packages == null) {
			return;
		}
		Set<String> tables = split(header.getExt_tableName());
		Set<String> types = split(header.getExt_Type());
		for (FileStorageExtPackage pkg : packages) {
			if (pkg == null || StringUtils.isEmpty(pkg.getTableName())) {
				continue;
			}
			String[] columns = pkg.getColumnsName();
			Object[] values = pkg.getColumnsValue();
			// Slot 0 holds the header guid for the key column, then the values follow in column
			// order, e.g. two columns give params [guid, v1, v2] and marks "?,?,?".
			Object[] params = new Object[columns.length + 1];
			params[0] = header.getGuid();
			StringBuilder marks = new StringBuilder("?");
			for (int i = 0; i < columns.length; i++) {
				params[i + 1] = values[i];
				marks.append(",?");
			}
			// Deleting first means a repeated save replaces the row for this guid instead of
			// adding a second one.
			FileMetaDao.update("delete from " + pkg.getTableName() + " where " + pkg.getPrimaryKey() + "=?", header.getGuid());
			FileMetaDao.update("insert into " + pkg.getTableName() + " (" + pkg.getPrimaryKey()
					+ (columns.length == 0 ? "" : "," + StringUtils.join(columns, ",")) + ") values (" + marks + ")", params);
			// The linked sets start from the header's existing entries, so a repeated table or
			// class is kept once, in its first position.
			tables.add(pkg.getTableName());
			types.add(pkg.getExtClassNmae());
		}
		// With no entries, the fields become null rather than an empty string.
		header.setExt_tableName(tables.isEmpty() ? null : StringUtils.join(tables, SEPARATOR));
		header.setExt_Type(types.isEmpty() ? null : StringUtils.join(types, SEPARATOR));
	}

	/**
	 * 文件的扩展属性
	 */
	public static FileStorageExtPackage[] query(FileHeader header) {
		List<FileStorageExtPackage> result = new ArrayList<FileStorageExtPackage>();
		// Tables and class names are paired by position; a table with no class entry at its index
		// gets a null class name.
		String[] tables = split(header.getExt_tableName()).toArray(new String[0]);
		String[] types = split(header.getExt_Type()).toArray(new String[0]);
		for (int i = 0; i < tables.length; i++) {
			final FileStorageExtPackage pkg = new FileStorageExtPackage(i < types.length ? types[i] : null);
			pkg.setTableName(tables[i]);
			Object found = FileMetaDao.query("select * from " + tables[i] + " where " + pkg.getPrimaryKey() + "=?",
					new ResultSetProcessor() {
						private static final long serialVersionUID = 1L;

						@Override
						public Object handleResultSet(ResultSet rs) throws SQLException {
							if (!rs.next()) {
								return null;
							}
							ResultSetMetaData md = rs.getMetaData();
							List<String> columns = new ArrayList<String>();
							List<Object> values = new ArrayList<Object>();
							for (int c = 1; c <= md.getColumnCount(); c++) {
								// Labels are lower-cased so that the fld_ prefix check does not
								// depend on how the database cases names.
								String column = md.getColumnLabel(c).toLowerCase();
								// 只取 fld_ 属性列,主键和 ts、dr 不属于扩展类
								if (!column.startsWith("fld_") || column.equalsIgnoreCase(pkg.getPrimaryKey())) {
									continue;
								}
								columns.add(column);
								values.add(rs.getObject(c));
							}
							pkg.setColumnsName(columns.toArray(new String[0]));
							pkg.setColumnsValue(values.toArray());
							return pkg;
						}
					}, header.getGuid());
			// A table with no row for this guid is left out of the result.
			if (found != null) {
				result.add(pkg);
			}
		}
		return result.toArray(new FileStorageExtPackage[0]);
	}

	public static void delete(FileHeader header) {
		for (String table : split(header.getExt_tableName())) {
			// Removes the row keyed by the header guid from each recorded table; the header's own
			// ext fields are left as they are.
			FileMetaDao.update("delete from " + table + " where fld_id=?", header.getGuid());
		}
	}

	/**
	 * 扩展属性与给定非空值全部相同的文件表头 guid
	 */
	@SuppressWarnings("unchecked")
	public static List<String> queryHeaderIds(FileStorageExtPackage pkg) {
		StringBuilder where = new StringBuilder();
		List<Object> params = new ArrayList<Object>();
		String[] columns = pkg.getColumnsName();
		Object[] values = pkg.getColumnsValue();
		for (int i = 0; columns != null && i < columns.length; i++) {
			// Null values are left out of the condition and so match anything; with no non-null
			// value the where is just 1=1, which returns every key in the table.
			if (values[i] == null) {
				continue;
			}
			where.append(" and ").append(columns[i]).append("=?");
			params.add(values[i]);
		}
		return (List<String>) FileMetaDao.query("select " + pkg.getPrimaryKey() + " from " + pkg.getTableName() + " where 1=1" + where,
				new ResultSetProcessor() {
					private static final long serialVersionUID = 1L;

					@Override
					public Object handleResultSet(ResultSet rs) throws SQLException {
						List<String> ids = new ArrayList<String>();
						while (rs.next()) {
							ids.add(rs.getString(1).trim());
						}
						return ids;
					}
				}, params.toArray());
	}

	private static Set<String> split(String joined) {
		Set<String> parts = new LinkedHashSet<String>();
		if (StringUtils.isNotEmpty(joined)) {
			for (String part : joined.split(SEPARATOR)) {
				parts.add(part);
			}
		}
		return parts;
	}
}
