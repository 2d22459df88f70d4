// Stand-in for the application server's nc.bs.dao.BaseDAO: reads value objects from the table
// their SuperVO names, over a JdbcSession, mapping each column onto the setter (or field) of the
// same name, ignoring case.
package nc.bs.dao;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import nc.jdbc.framework.JdbcSession;
import nc.jdbc.framework.SQLParameter;
import nc.jdbc.framework.exception.DbException;
import nc.jdbc.framework.processor.ResultSetProcessor;
import nc.vo.pub.SuperVO;
import nc.vo.pub.lang.UFDateTime;

public class BaseDAO {

	private final String dataSource;

	/** On the thread's or the default data source. */
	public BaseDAO() {
		this(null);
	}

	public BaseDAO(String dataSource) {
		this.dataSource = dataSource;
	}

	/** Every row of the value object's table, as an ArrayList. */
	@SuppressWarnings("rawtypes")
	public Collection retrieveAll(Class voClass) throws DAOException {
		return retrieve(voClass, null, null);
	}

	/** The rows matching the condition (a WHERE clause without the word "where"), as an ArrayList. */
	@SuppressWarnings("rawtypes")
	public Collection retrieveByClause(Class voClass, String condition) throws DAOException {
		return retrieve(voClass, condition, null);
	}

	/** The same, with the condition's "?" placeholders bound to the parameters. */
	@SuppressWarnings("rawtypes")
	public Collection retrieveByClause(Class voClass, String condition, SQLParameter parameters) throws DAOException {
		return retrieve(voClass, condition, parameters);
	}

	private ArrayList<Object> retrieve(final Class<?> voClass, String condition, SQLParameter parameters)
			throws DAOException {
		String table;
		try {
			table = ((SuperVO) voClass.getDeclaredConstructor().newInstance()).getTableName();
		} catch (Exception e) {
			throw new DAOException("cannot create " + voClass + ": " + e, e);
		}
		if (table == null || table.trim().isEmpty()) {
			throw new DAOException(voClass.getName() + " names no table");
		}
		String sql = "select * from " + table.trim();
		if (condition != null && !condition.trim().isEmpty()) {
			sql += " where " + condition;
		}
		final Map<String, Method> setters = new HashMap<String, Method>();
		for (Method m : voClass.getMethods()) {
			if (m.getName().length() > 3 && m.getName().startsWith("set") && m.getParameterCount() == 1) {
				setters.putIfAbsent(m.getName().substring(3).toLowerCase(), m);
			}
		}
		final Map<String, Field> fields = new HashMap<String, Field>();
		for (Class<?> c = voClass; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (!java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
					fields.putIfAbsent(f.getName().toLowerCase(), f);
				}
			}
		}
		JdbcSession session = null;
		try {
			session = new JdbcSession(dataSource);
			@SuppressWarnings("unchecked")
			ArrayList<Object> rows = (ArrayList<Object>) session.executeQuery(sql, parameters, new ResultSetProcessor() {
				private static final long serialVersionUID = 1L;

				@Override
				public Object handleResultSet(ResultSet rs) throws SQLException {
					ArrayList<Object> list = new ArrayList<Object>();
					ResultSetMetaData md = rs.getMetaData();
					while (rs.next()) {
						try {
							Object vo = voClass.getDeclaredConstructor().newInstance();
							for (int i = 1; i <= md.getColumnCount(); i++) {
								String column = md.getColumnLabel(i).toLowerCase();
								Object value = rs.getObject(i);
								Method setter = setters.get(column);
								if (setter != null) {
									Class<?> type = setter.getParameterTypes()[0];
									Object converted = convert(value, type);
									if (converted != null || !type.isPrimitive()) {
										setter.invoke(vo, converted);
									}
									continue;
								}
								Field field = fields.get(column);
								if (field != null) {
									Object converted = convert(value, field.getType());
									if (converted != null || !field.getType().isPrimitive()) {
										field.setAccessible(true);
										field.set(vo, converted);
									}
								}
							}
							list.add(vo);
						} catch (SQLException e) {
							throw e;
						} catch (Exception e) {
							throw new SQLException("cannot fill " + voClass.getName() + ": " + e, e);
						}
					}
					return list;
				}
			});
			return rows;
		} catch (DbException e) {
			throw new DAOException(e.getMessage(), e);
		} finally {
			if (session != null) {
				session.closeAll();
			}
		}
	}

	private static Object convert(Object value, Class<?> type) throws ParseException {
		if (value == null) {
			return null;
		}
		if (type == String.class) {
			return value.toString();
		}
		if (type == Integer.class || type == int.class) {
			return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
		}
		if (type == Long.class || type == long.class) {
			return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
		}
		if (type == Boolean.class || type == boolean.class) {
			if (value instanceof Boolean) {
				return value;
			}
			String s = value.toString().trim();
			return "Y".equalsIgnoreCase(s) || "true".equalsIgnoreCase(s) || "1".equals(s);
		}
		if (type == UFDateTime.class) {
			if (value instanceof java.util.Date) {
				return new UFDateTime((java.util.Date) value);
			}
			String s = value.toString().trim();
			if (s.isEmpty()) {
				return null;
			}
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			format.setLenient(false);
			return new UFDateTime(format.parse(s));
		}
		if (type.isInstance(value)) {
			return value;
		}
		throw new IllegalArgumentException("cannot convert " + value.getClass().getName() + " to " + type.getName());
	}
}
