// Stand-in for the application server's nc.jdbc.framework.PersistenceManager: hands out one
// JdbcSession on a named data source and closes it on release().
package nc.jdbc.framework;

import nc.jdbc.framework.exception.DbException;

public class PersistenceManager {

	private final String dataSource;
	private JdbcSession session;

	private PersistenceManager(String dataSource) {
		this.dataSource = dataSource;
	}

	/** null or empty: the thread's or the default data source; an unknown name fails. */
	public static PersistenceManager getInstance(String dataSource) throws DbException {
		return new PersistenceManager(DataSourceRegistry.resolve(dataSource));
	}

	public JdbcSession getJdbcSession() throws DbException {
		if (session == null) {
			session = new JdbcSession(dataSource);
		}
		return session;
	}

	public void release() {
		if (session != null) {
			session.closeAll();
			session = null;
		}
	}
}
