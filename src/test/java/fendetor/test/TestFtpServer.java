package fendetor.test;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Comparator;
import java.util.stream.Stream;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * Starts an Apache FtpServer once per test JVM, in-process on a free port, with the user ufs
 * (password ufs, write permission) whose home folder is target/ftp-home (emptied at start).
 */
public final class TestFtpServer {

	public static final String USER = "ufs";
	public static final String PASSWORD = "ufs";

	private static FtpServer server;
	private static int port;

	private TestFtpServer() {
	}

	/** Starts the FTP server if it is not running and returns its port. */
	public static synchronized int start() throws Exception {
		// Later calls reuse the running server and port, so the home folder is emptied only once
		// per JVM.
		if (server != null) {
			return port;
		}
		Path home = home();
		if (Files.exists(home)) {
			try (Stream<Path> paths = Files.walk(home)) {
				// Reverse order deletes children before their parents, so each folder is empty
				// when it is deleted. Delete failures are ignored.
				paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
		Files.createDirectories(home);
		// Binding port 0 picks a free port; the socket is closed so the FTP listener can bind that
		// port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setPort(port);
		factory.addListener("default", listener.createListener());
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		user.setName(USER);
		user.setPassword(PASSWORD);
		user.setHomeDirectory(home.toString());
		// Without WritePermission the user could only read, and uploads would be refused.
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		users.save(user);
		factory.setUserManager(users);
		server = factory.createServer();
		server.start();
		return port;
	}

	/** Home folder of the user ufs: what the FTP paths /a/b name is home()/a/b. */
	public static Path home() {
		return Paths.get("target", "ftp-home").toAbsolutePath();
	}
}
