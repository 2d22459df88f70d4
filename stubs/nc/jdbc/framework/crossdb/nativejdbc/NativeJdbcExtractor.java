// Stand-in for the application server's native JDBC extractor: gets the driver's own connection
// out of a wrapped one.
package nc.jdbc.framework.crossdb.nativejdbc;

import java.sql.Connection;
import java.sql.SQLException;

public interface NativeJdbcExtractor {

	Connection getNativeConnection(Connection con) throws SQLException;
}
