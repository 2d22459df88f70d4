/*
 * Generic metadata persistence on top of JdbcSession. query and update open a session on the
 * configured data source and bind the parameters by position. They close the session in finally
 * and log any failure before rethrowing it as FileStorageException. select, insert, updateVO and
 * delete build their SQL from the class's mapping meta, and rows are mapped back into fields by
 * column label.
 */
package fendetor.bs.fs.meta;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nc.jdbc.framework.JdbcSession;
import nc.jdbc.framework.SQLParameter;
import nc.jdbc.framework.processor.ResultSetProcessor;
import nc.vo.pub.lang.UFDateTime;

import org.apache.commons.lang3.StringUtils;

import fendetor.pub.fs.console.FileStorageConfig;
import fendetor.pub.fs.domain.ext.FileMappingMeta;
import fendetor.pub.fs.exception.FileStorageException;
import fendetor.pub.fs.util.FsDateUtilities;
import fendetor.pub.fs.util.FsLogger;

/**
 * 文件服务元数据的数据库读写:按 @DBTableName/@DBPrimaryKey 注解(FileMappingMeta)读写值对象,
 * 数据源为 ufs.config.base.dsname
 */
public class FileMetaDao {

	private FileMetaDao() {
	}

	/**
	 * 执行查询,值按顺序绑定到?
	 */
	public static Object query(String sql, ResultSetProcessor processor, Object... params) {
		JdbcSession session = null;
		try {
			// A new session is opened for every call and closed in finally, so no connection is
			// held between calls.
			session = new JdbcSession(getDsName());
			return session.executeQuery(sql, toParameter(params), processor);
		} catch (Exception e) {
			FsLogger.error("query file meta data error: " + sql, e);
			// The original exception is kept as the cause; callers only see the unchecked
			// FileStorageException.
			throw new FileStorageException(e.getMessage(), e);
		} finally {
			if (session != null) {
				session.closeAll();
			}
		}
	}

	/**
	 * 执行增删改,返回影响行数
	 */
	public static int update(String sql, Object... params) {
		JdbcSession session = null;
		try {
			session = new JdbcSession(getDsName());
			return session.executeUpdate(sql, toParameter(params));
		} catch (Exception e) {
			FsLogger.error("update file meta data error: " + sql, e);
			throw new FileStorageException(e.getMessage(), e);
		} finally {
			if (session != null) {
				session.closeAll();
			}
		}
	}

	/**
	 * 查询值对象,where 为不含 where 的条件
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> select(final Class<T> voClass, String where, Object... params) {
		FileMappingMeta meta = FileMappingMeta.getMappingMeta(voClass);
		// A null where selects the whole table; any other value, order by clauses included, is
		// appended after "where", e.g. "module=? and path=?".
		String sql = "select * from " + meta.getTableName() + (where == null ? "" : " where " + where);
		return (List<T>) query(sql, new ResultSetProcessor() {
			private static final long serialVersionUID = 1L;

			@Override
			public Object handleResultSet(ResultSet rs) throws SQLException {
				List<T> list = new ArrayList<T>();
				while (rs.next()) {
					// Each row becomes a new instance through toVO, which needs a no-arg
					// constructor that newInstance can call.
					list.add(toVO(voClass, rs));
				}
				return list;
			}
		}, params);
	}

	public static void insert(Object vo) {
		FileMappingMeta meta = FileMappingMeta.getMappingMeta(vo.getClass());
		String[] columns = meta.getColumns();
		StringBuilder marks = new StringBuilder();
		// Adds one placeholder per mapped column, e.g. 3 columns give "?,?,?". The values come
		// from the attributes in the same order, so columns and attributes must line up.
		for (int i = 0; i < columns.length; i++) {
			marks.append(i == 0 ? "?" : ",?");
		}
		update("insert into " + meta.getTableName() + " (" + StringUtils.join(columns, ",") + ") values (" + marks + ")",
				values(vo, meta.getAttributes()));
	}

	/**
	 * 按主键更新全部字段
	 */
	public static void updateVO(Object vo) {
		FileMappingMeta meta = FileMappingMeta.getMappingMeta(vo.getClass());
		String[] columns = meta.getColumns();
		StringBuilder sets = new StringBuilder();
		for (int i = 0; i < columns.length; i++) {
			sets.append(i == 0 ? "" : ",").append(columns[i]).append("=?");
		}
		// The parameters are all column values followed by the key value, matching the set list
		// and then the where placeholder.
		Object[] values = values(vo, meta.getAttributes());
		Object[] params = new Object[values.length + 1];
		System.arraycopy(values, 0, params, 0, values.length);
		// The key value is read from the field named by getPkFieldName, while the where clause
		// uses the primary key column name.
		params[values.length] = values(vo, new String[] { meta.getPkFieldName() })[0];
		update("update " + meta.getTableName() + " set " + sets + " where " + meta.getPrimaryKey() + "=?", params);
	}

	public static void delete(Class<?> voClass, String where, Object... params) {
		update("delete from " + FileMappingMeta.getMappingMeta(voClass).getTableName() + " where " + where, params);
	}

	public static String getDsName() {
		return FileStorageConfig.initConfig().getUFSDsName();
	}

	private static SQLParameter toParameter(Object... params) {
		SQLParameter parameter = new SQLParameter();
		if (params != null) {
			for (Object param : params) {
				// UFDateTime values are bound in their string form; all other values, null
				// included, are passed unchanged.
				parameter.addParam(param instanceof UFDateTime ? param.toString() : param);
			}
		}
		return parameter;
	}

	private static Object[] values(Object vo, String[] attributes) {
		Object[] values = new Object[attributes.length];
		try {
			for (int i = 0; i < attributes.length; i++) {
				// Only fields declared on the runtime class itself are found, so an inherited
				// attribute raises an error that becomes FileStorageException.
				Field field = vo.getClass().getDeclaredField(attributes[i]);
				field.setAccessible(true);
				values[i] = field.get(vo);
			}
		} catch (Exception e) {
			throw new FileStorageException("read value object error.", e);
		}
		return values;
	}

	private static <T> T toVO(Class<T> voClass, ResultSet rs) throws SQLException {
		try {
			// Fields are keyed by lower-cased name and matched to lower-cased column labels, so
			// case does not matter. Columns without a field, and NULL values, are skipped, leaving
			// the field's default.
			T vo = voClass.newInstance();
			Map<String, Field> fields = new HashMap<String, Field>();
			for (Field field : voClass.getDeclaredFields()) {
				fields.put(field.getName().toLowerCase(), field);
			}
			ResultSetMetaData md = rs.getMetaData();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				Field field = fields.get(md.getColumnLabel(i).toLowerCase());
				Object value = rs.getObject(i);
				if (field == null || value == null) {
					continue;
				}
				field.setAccessible(true);
				Class<?> type = field.getType();
				if (type == UFDateTime.class) {
					// Date-time columns are parsed from their trimmed text.
					value = new UFDateTime(FsDateUtilities.getInstance().parse(value.toString().trim()));
				} else if (type == String.class) {
					value = value.toString().trim();
				} else if (type == int.class || type == Integer.class) {
					// Numbers are narrowed to the field's type, e.g. a BigDecimal 5 becomes int 5;
					// other field types receive the value as the driver returned it.
					value = ((Number) value).intValue();
				} else if (type == long.class || type == Long.class) {
					value = ((Number) value).longValue();
				}
				field.set(vo, value);
			}
			return vo;
		} catch (SQLException e) {
			// SQL errors pass through unchanged; reflection errors are wrapped in SQLException to
			// fit the processor's signature.
			throw e;
		} catch (Exception e) {
			throw new SQLException("map row to " + voClass.getName() + " error.", e);
		}
	}
}
