// Stand-in for the application server's nc.jdbc.framework.JdbcSession: one real JDBC connection
// (autocommit on) to a data source of DataSourceRegistry. With the SQL translator on, type names
// PostgreSQL lacks are rewritten to PostgreSQL's before the statement runs.
package nc.jdbc.framework;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nc.jdbc.framework.exception.DbException;
import nc.jdbc.framework.processor.ResultSetProcessor;

public class JdbcSession {

	// type name -> PostgreSQL type name, matched as whole words ignoring case
	private static final String[][] PG_TYPES = {
		{ "nvarchar2", "varchar" },
		{ "varchar2", "varchar" },
		{ "nvarchar", "varchar" },
		{ "nchar", "char" },
		{ "number", "numeric" },
		{ "datetime", "timestamp" },
		{ "blob", "bytea" },
		{ "image", "bytea" },
		{ "nclob", "text" },
		{ "clob", "text" },
		{ "ntext", "text" },
	};
	private static final Pattern[] PG_PATTERNS = new Pattern[PG_TYPES.length];
	static {
		for (int i = 0; i < PG_TYPES.length; i++) {
			PG_PATTERNS[i] = Pattern.compile("\\b" + PG_TYPES[i][0] + "\\b", Pattern.CASE_INSENSITIVE);
		}
	}
	private static final Pattern QUOTED = Pattern.compile("'(?:[^']|'')*'");

	private final String dataSource;
	private final Connection connection;
	private final int dbType;
	private boolean translate;
	private Statement batch;
	private int batchSize;

	public JdbcSession(String dataSource) throws DbException {
		this.dataSource = DataSourceRegistry.resolve(dataSource);
		this.dbType = DataSourceRegistry.getDbType(this.dataSource);
		this.connection = DataSourceRegistry.openConnection(this.dataSource);
	}

	public Connection getConnection() {
		return connection;
	}

	public int getDbType() {
		return dbType;
	}

	public void setSQLTranslator(boolean translate) {
		this.translate = translate;
	}

	public Object executeQuery(String sql, ResultSetProcessor processor) throws DbException {
		return executeQuery(sql, null, processor);
	}

	public Object executeQuery(String sql, SQLParameter param, ResultSetProcessor processor) throws DbException {
		String s = translate(sql);
		try (PreparedStatement ps = connection.prepareStatement(s)) {
			bind(ps, param);
			try (ResultSet rs = ps.executeQuery()) {
				return processor.handleResultSet(rs);
			}
		} catch (SQLException e) {
			throw new DbException(e.getMessage() + " [" + dataSource + "] sql: " + s, e);
		}
	}

	public int executeUpdate(String sql, SQLParameter param) throws DbException {
		String s = translate(sql);
		try (PreparedStatement ps = connection.prepareStatement(s)) {
			bind(ps, param);
			return ps.executeUpdate();
		} catch (SQLException e) {
			throw new DbException(e.getMessage() + " [" + dataSource + "] sql: " + s, e);
		}
	}

	public void addBatch(String sql) throws DbException {
		try {
			if (batch == null) {
				batch = connection.createStatement();
				batchSize = 0;
			}
			batch.addBatch(translate(sql));
			batchSize++;
		} catch (SQLException e) {
			throw new DbException(e.getMessage() + " [" + dataSource + "] sql: " + sql, e);
		}
	}

	/** Runs the statements added since the last run, in order; returns how many there were. */
	public int executeBatch() throws DbException {
		if (batch == null) {
			return 0;
		}
		Statement st = batch;
		int count = batchSize;
		batch = null;
		batchSize = 0;
		try {
			st.executeBatch();
			return count;
		} catch (SQLException e) {
			SQLException cause = e.getNextException() != null ? e.getNextException() : e;
			throw new DbException(cause.getMessage() + " [" + dataSource + "]", e);
		} finally {
			close(st);
		}
	}

	public void closeAll() {
		if (batch != null) {
			close(batch);
			batch = null;
		}
		try {
			connection.close();
		} catch (SQLException e) {
			// already unusable
		}
	}

	private static void close(Statement st) {
		try {
			st.close();
		} catch (SQLException e) {
			// nothing left to do
		}
	}

	private static void bind(PreparedStatement ps, SQLParameter param) throws SQLException {
		if (param == null) {
			return;
		}
		for (int i = 0; i < param.getCount(); i++) {
			Object value = param.get(i);
			if (value == null) {
				try {
					ps.setObject(i + 1, null);
				} catch (SQLException e) {
					ps.setNull(i + 1, Types.VARCHAR);
				}
			} else {
				ps.setObject(i + 1, value);
			}
		}
	}

	private String translate(String sql) {
		if (!translate || sql == null || dbType != DataSourceRegistry.POSTGRESQL) {
			return sql;
		}
		// quoted literals stay as they are
		StringBuilder out = new StringBuilder();
		Matcher m = QUOTED.matcher(sql);
		int last = 0;
		while (m.find()) {
			out.append(toPostgres(sql.substring(last, m.start()))).append(m.group());
			last = m.end();
		}
		out.append(toPostgres(sql.substring(last)));
		return out.toString();
	}

	private static String toPostgres(String part) {
		for (int i = 0; i < PG_PATTERNS.length; i++) {
			part = PG_PATTERNS[i].matcher(part).replaceAll(PG_TYPES[i][1]);
		}
		return part;
	}
}
