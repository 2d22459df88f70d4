// Stand-in for the application server's nc.jdbc.framework.crossdb.CrossDBConnection: the host's
// wrapper around a pooled driver connection. This host's JdbcSession hands out the driver's own
// connection, so no such wrapper is ever made here.
package nc.jdbc.framework.crossdb;

import java.sql.Connection;

public abstract class CrossDBConnection implements Connection {

	/** The wrapped driver connection. */
	public abstract Connection getPConnection();
}
