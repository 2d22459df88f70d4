// Stand-in helper for the application server's data sources (no such class in the host): reads
// NCHOME/ierp/bin/datasource.properties
//     datasources=design
//     design.url=jdbc:postgresql://127.0.0.1:5432/ufs
//     design.user=ufs
//     design.password=ufs
// (re-read when the file changes), resolves a data source name and opens plain JDBC
// connections (DriverManager, autocommit on).
package nc.jdbc.framework;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import nc.bs.framework.common.InvocationInfoProxy;
import nc.bs.framework.common.RuntimeEnv;
import nc.jdbc.framework.exception.DbException;

public final class DataSourceRegistry {

	public static final int POSTGRESQL = 7;
	public static final int ORACLE = 1;
	public static final int SQLSERVER = 2;
	public static final int UNKNOWN = -1;

	private static String loadedPath;
	private static long loadedStamp;
	private static Properties props = new Properties();
	private static String[] names = new String[0];

	private DataSourceRegistry() {
	}

	/** The configured names, in file order. */
	public static synchronized String[] getNames() {
		reload();
		return names.clone();
	}

	/** The first configured name, or null when none is configured. */
	public static String getDefaultName() {
		String[] all = getNames();
		return all.length == 0 ? null : all[0];
	}

	/**
	 * The configured name for the given one: null or empty means the thread's user data source,
	 * or else the first configured one. Matching ignores case.
	 */
	public static String resolve(String name) throws DbException {
		if (name == null || name.trim().isEmpty()) {
			name = InvocationInfoProxy.getInstance().getUserDataSource();
		}
		if (name == null || name.trim().isEmpty()) {
			throw new DbException("no data source configured in " + file());
		}
		for (String known : getNames()) {
			if (known.equalsIgnoreCase(name.trim())) {
				return known;
			}
		}
		throw new DbException("unknown data source: " + name);
	}

	/** A new connection, autocommit on, to the given (or default) data source. */
	public static Connection openConnection(String name) throws DbException {
		String ds = resolve(name);
		String url;
		String user;
		String password;
		synchronized (DataSourceRegistry.class) {
			url = props.getProperty(ds + ".url");
			user = props.getProperty(ds + ".user");
			password = props.getProperty(ds + ".password");
		}
		if (url == null || url.trim().isEmpty()) {
			throw new DbException("data source " + ds + " has no " + ds + ".url");
		}
		loadDriver(url.trim());
		try {
			Connection con = DriverManager.getConnection(url.trim(), user, password);
			con.setAutoCommit(true);
			return con;
		} catch (SQLException e) {
			throw new DbException("cannot connect to data source " + ds + ": " + e.getMessage(), e);
		}
	}

	/** The host's database type code from the data source's JDBC URL; 7 is PostgreSQL. */
	public static int getDbType(String name) {
		String url;
		try {
			String ds = resolve(name);
			synchronized (DataSourceRegistry.class) {
				url = props.getProperty(ds + ".url", "");
			}
		} catch (DbException e) {
			return UNKNOWN;
		}
		return dbTypeOfUrl(url);
	}

	static int dbTypeOfUrl(String url) {
		String u = url == null ? "" : url.trim().toLowerCase();
		if (u.startsWith("jdbc:postgresql:")) {
			return POSTGRESQL;
		}
		if (u.startsWith("jdbc:oracle:")) {
			return ORACLE;
		}
		if (u.startsWith("jdbc:sqlserver:")) {
			return SQLSERVER;
		}
		return UNKNOWN;
	}

	// Web applications do not get their drivers registered by DriverManager at JVM start, so
	// load the PostgreSQL driver class through the caller's class loader first.
	private static void loadDriver(String url) {
		if (dbTypeOfUrl(url) != POSTGRESQL) {
			return;
		}
		ClassLoader[] loaders = { Thread.currentThread().getContextClassLoader(), DataSourceRegistry.class.getClassLoader() };
		for (ClassLoader loader : loaders) {
			try {
				Class.forName("org.postgresql.Driver", true, loader);
				return;
			} catch (Throwable e) {
				// try the next loader; DriverManager may still know the driver
			}
		}
	}

	private static File file() {
		String home = RuntimeEnv.getInstance().getNCHome();
		return home == null ? null : new File(home, "ierp/bin/datasource.properties");
	}

	private static void reload() {
		File f = file();
		String path = f == null ? null : f.getAbsolutePath();
		long stamp = f != null && f.isFile() ? f.lastModified() + f.length() : -1L;
		if (path != null && path.equals(loadedPath) && stamp == loadedStamp) {
			return;
		}
		Properties p = new Properties();
		if (stamp != -1L) {
			try (InputStream in = Files.newInputStream(f.toPath())) {
				p.load(in);
			} catch (Exception e) {
				p = new Properties();
			}
		}
		List<String> list = new ArrayList<String>();
		for (String n : p.getProperty("datasources", "").split(",")) {
			if (!n.trim().isEmpty() && !list.contains(n.trim())) {
				list.add(n.trim());
			}
		}
		props = p;
		names = list.toArray(new String[0]);
		loadedPath = path;
		loadedStamp = stamp;
	}
}
