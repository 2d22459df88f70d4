// Stand-in for the application server's NativeJdbcExtractorFactory: its extractor unwraps a
// CrossDBConnection and otherwise returns the connection itself (JdbcSession already hands out
// the driver's connection).
package nc.jdbc.framework.crossdb.nativejdbc;

import java.sql.Connection;
import java.sql.SQLException;

import nc.jdbc.framework.crossdb.CrossDBConnection;

public class NativeJdbcExtractorFactory {

	private static final NativeJdbcExtractor EXTRACTOR = new NativeJdbcExtractor() {
		@Override
		public Connection getNativeConnection(Connection con) throws SQLException {
			while (con instanceof CrossDBConnection) {
				con = ((CrossDBConnection) con).getPConnection();
			}
			return con;
		}
	};

	private NativeJdbcExtractorFactory() {
	}

	public static NativeJdbcExtractor createJdbcExtractor() {
		return EXTRACTOR;
	}
}
