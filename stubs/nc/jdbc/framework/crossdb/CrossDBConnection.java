// Stand-in for the application server's nc.jdbc.framework.crossdb.CrossDBConnection: the host's
// wrapper around a pooled driver connection. This host's JdbcSession hands out the driver's own
// connection, so the type only keeps the wrapped connection for getPConnection().
package nc.jdbc.framework.crossdb;

import java.sql.Connection;

public abstract class CrossDBConnection implements Connection {

	private final Connection pConnection;

	protected CrossDBConnection(Connection pConnection) {
		this.pConnection = pConnection;
	}

	/** The wrapped driver connection. */
	public Connection getPConnection() {
		return pConnection;
	}
}
