// Stand-in for the application server's nc.jdbc.framework.processor.ResultSetProcessor: turns a
// query's ResultSet into the query's result.
package nc.jdbc.framework.processor;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

public interface ResultSetProcessor extends Serializable {

	Object handleResultSet(ResultSet rs) throws SQLException;
}
