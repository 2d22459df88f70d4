package fendetor.test;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.stream.Stream;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Starts the web application once per test JVM, in-process on a free port, with NC home set to a
 * copy of nchome/ under target/ whose ufs.properties points the client at that port.
 */
public final class TestWebApp {

	private static Server server;
	private static int port;
	private static Path ncHome;

	private TestWebApp() {
	}

	/** NC home of the tests (a copy of nchome/); set before the web app starts. */
	public static synchronized Path ncHome() throws IOException {
		// The home is copied once per JVM; later calls return the same path without copying again.
		if (ncHome == null) {
			ncHome = Paths.get("target", "nchome-test").toAbsolutePath();
			// An earlier run's copy goes first, since Files.copy without REPLACE_EXISTING fails on
			// existing files.
			deleteTree(ncHome);
			Path src = Paths.get("nchome").toAbsolutePath();
			try (Stream<Path> paths = Files.walk(src)) {
				// Files.walk yields a folder before its contents, so each folder is created before
				// files are copied into it.
				for (Path p : (Iterable<Path>) paths::iterator) {
					Path target = ncHome.resolve(src.relativize(p).toString());
					if (Files.isDirectory(p)) {
						Files.createDirectories(target);
					} else {
						Files.copy(p, target);
					}
				}
			}
			// nc.home is set only after the copy is complete.
			System.setProperty("nc.home", ncHome.toString());
		}
		return ncHome;
	}

	/** Starts the web app if it is not running and returns its port. */
	public static synchronized int start() throws Exception {
		if (server != null) {
			return port;
		}
		ncHome();
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// The port is written into ufs.properties before start, so the client in the tests reaches
		// this server.
		setProperty("ierp/sf/ufsconfig/ufs.properties", "ufs.config.base.port", String.valueOf(port));
		System.setProperty("nc.server.endpoint", "http://127.0.0.1:" + port);
		server = new Server(port);
		WebAppContext context = new WebAppContext();
		context.setContextPath("/");
		context.setResourceBase("src/main/webapp");
		// With parent loader priority, the web app uses the test class path's classes. Static
		// state such as the cached FileStorageConfig is then shared with the tests, and
		// forgetSettings reaches the server too.
		context.setParentLoaderPriority(true);
		context.setConfigurations(new Configuration[] { new org.eclipse.jetty.webapp.WebXmlConfiguration(),
				new org.eclipse.jetty.webapp.MetaInfConfiguration(), new AnnotationConfiguration() });
		context.getMetaData().setWebInfClassesDirs(
				Collections.singletonList(Resource.newResource(new File("target/classes"))));
		server.setHandler(context);
		server.start();
		return port;
	}

	/** http://127.0.0.1:port of the started web app. */
	public static String url() throws Exception {
		return "http://127.0.0.1:" + start();
	}

	/** Replaces the value of an existing key in a settings file under the tests' NC home. */
	public static void setProperty(String file, String key, String value) throws IOException {
		Path path = ncHome().resolve(file);
		String text = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
		// (?m) makes ^ and $ match at each line. quoteReplacement keeps $ and \ in the value
		// literal, as in "${NCHOME}/ufsdata/imex". If the key is missing, the file is written back
		// unchanged.
		text = text.replaceAll("(?m)^" + java.util.regex.Pattern.quote(key) + "=.*$",
				java.util.regex.Matcher.quoteReplacement(key + "=" + value));
		Files.write(path, text.getBytes(StandardCharsets.UTF_8));
	}

	/** Runs an insert, update or delete on the data source design, values bound in order. */
	public static void sql(String sql, Object... values) throws Exception {
		nc.jdbc.framework.JdbcSession session = new nc.jdbc.framework.JdbcSession("design");
		try {
			nc.jdbc.framework.SQLParameter param = new nc.jdbc.framework.SQLParameter();
			for (Object value : values) {
				param.addParam(value);
			}
			session.executeUpdate(sql, param);
		} finally {
			// The session's resources are closed even when the update throws.
			session.closeAll();
		}
	}

	/**
	 * FileStorageConfig keeps the settings files as first read; after a test changes them, this makes
	 * the next read take the files again.
	 */
	public static void forgetSettings() throws Exception {
		for (Class<?> clz : new Class<?>[] { fendetor.pub.fs.console.FileStorageConfig.class,
				uap.pub.fs.console.FileStorageConfig.class }) {
			for (java.lang.reflect.Field field : clz.getDeclaredFields()) {
				// Only fields whose type is the class itself are cleared; set(null, ...) requires
				// them to be static.
				if (field.getType() == clz) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
	}

	private static void deleteTree(Path root) throws IOException {
		if (!Files.exists(root)) {
			return;
		}
		try (Stream<Path> paths = Files.walk(root)) {
			// Deeper paths sort first, so files and subfolders are deleted before their parents.
			paths.sorted((a, b) -> b.getNameCount() - a.getNameCount()).forEach(p -> p.toFile().delete());
		}
	}
}
