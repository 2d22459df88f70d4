/*
 * Returns the first column of the first row as an int, or 0 when the query returns no rows.
 */
package fendetor.bs.fs.meta;

import java.sql.ResultSet;
import java.sql.SQLException;

import nc.jdbc.framework.processor.ResultSetProcessor;

/**
 * 取 count 查询的结果
 */
public class CountProcessor implements ResultSetProcessor {

	private static final long serialVersionUID = 1L;

	@Override
	public Object handleResultSet(ResultSet rs) throws SQLException {
		return rs.next() ? rs.getInt(1) : 0;
	}
}
