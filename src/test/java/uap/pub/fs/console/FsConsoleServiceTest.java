/*
 * Drives the management console servlet over HTTP against the shared web app. It covers login and
 * the redirect to console.html, saving and syncing settings, module and key management with signed
 * HEAD access, the access log, and the service checks. All requests go through request, which
 * turns off redirect following so a 302 stays visible. post logs in once per JVM, reuses the
 * session cookie, URL-encodes the action body and requires a 200. DcUpdateTest and
 * FsConsoleImExTest reuse post, and the tests that change settings put them back in finally.
 */
package uap.pub.fs.console;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import fendetor.test.TestWebApp;

/**
 * The management console, each action group posted to the servlet of the started web app.
 */
class FsConsoleServiceTest {

	private static final String RUN = Long.toString(System.nanoTime(), 36);
	/**
	 * Shared by every test in the JVM and set once under the class lock in session().
	 */
	private static String session;

	@BeforeAll
	static void start() throws Exception {
		TestWebApp.start();
	}

	/**
	 * ProcessHandle.destroy asks each descendant process to end and does not wait for it.
	 */
	@AfterAll
	static void stopChildren() {
		// the stand-in mongod started by startService
		ProcessHandle.current().descendants().forEach(ProcessHandle::destroy);
	}

	static HttpURLConnection request(String method, String path) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(TestWebApp.url() + path).openConnection();
		conn.setRequestMethod(method);
		// With redirects not followed, the tests can see the 302 and its Location header.
		conn.setInstanceFollowRedirects(false);
		return conn;
	}

	/** The session cookie of the logged-in console user. */
	private static synchronized String session() throws Exception {
		if (session == null) {
			// Keeps only the name=value part before the first semicolon of Set-Cookie, which is
			// the form a Cookie request header takes.
			session = request("GET", "/FsConsoleService?username=admin&password=ufsadmin").getHeaderField("Set-Cookie")
					.split(";")[0];
		}
		return session;
	}

	/** Posts one console action as the logged-in user; params are name, value pairs. */
	static String post(String operType, String... params) throws Exception {
		StringBuilder body = new StringBuilder("operType=").append(operType);
		// params must come in name, value pairs; only the values are URL-encoded.
		for (int i = 0; i < params.length; i += 2) {
			body.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection conn = request("POST", "/FsConsoleService");
		conn.setRequestProperty("Cookie", session());
		conn.setDoOutput(true);
		conn.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		assertEquals(HttpURLConnection.HTTP_OK, conn.getResponseCode());
		// The console's answer is decoded as GBK.
		return new String(conn.getInputStream().readAllBytes(), "GBK");
	}

	private static String json(String text, String key) {
		// Finds the first "key":"value" pair with a string value; it returns null when there is
		// none and does not handle escaped quotes.
		Matcher m = Pattern.compile("\"" + key + "\":\"([^\"]*)\"").matcher(text);
		return m.find() ? m.group(1) : null;
	}

	@Test
	void login() throws Exception {
		HttpURLConnection wrong = request("GET", "/FsConsoleService?username=admin&password=bad");
		// A wrong password redirects to console.html instead of answering with an error code.
		assertEquals(HttpURLConnection.HTTP_MOVED_TEMP, wrong.getResponseCode());
		assertTrue(wrong.getHeaderField("Location").endsWith("/console.html"));
		HttpURLConnection right = request("GET", "/FsConsoleService?username=admin&password=ufsadmin");
		assertEquals(HttpURLConnection.HTTP_OK, right.getResponseCode());
		assertTrue(new String(right.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("operType"));
		// an action without a logged-in session is sent to the login page
		HttpURLConnection anonymous = request("POST", "/FsConsoleService?operType=queryModule");
		assertEquals(HttpURLConnection.HTTP_MOVED_TEMP, anonymous.getResponseCode());
		assertTrue(anonymous.getHeaderField("Location").endsWith("/console.html"));
	}

	@Test
	void settingsSavedSyncedAndRead() throws Exception {
		String key = "ufs.config.conn.threshold";
		try {
			post("sysConf", "confData", key + "=1111");
			// displayConf takes a comma-separated list of keys and answers JSON that holds each
			// key.
			assertEquals("1111", json(post("displayConf", "confData", key + ",ufs.config.base.dsname"), key));
			post("syncConfig", "confData", key + "=2222");
			// syncConfig must reach ufs.properties on disk, not only the values in memory.
			String file = new String(Files.readAllBytes(TestWebApp.ncHome().resolve("ierp/sf/ufsconfig/ufs.properties")));
			assertTrue(file.contains(key + "=2222"));
			assertTrue(post("loadDataSources").contains("\"design\""));
		} finally {
			post("sysConf", "confData", key + "=10000");
		}
	}

	@Test
	void modulesKeysAndSignedAccess() throws Exception {
		String code = "acl" + RUN;
		assertEquals("success", post("addModule", "moduleData",
				"moduleid=" + code + ",note=n,cryptoflag=false,compressflag=false,aclflag=true").trim());
		assertTrue(post("queryModule").contains(code));
		String privateKey = json(post("getKey", "moduleData", code), "privateKey");
		assertEquals(HttpURLConnection.HTTP_FORBIDDEN, request("HEAD", "/fs/service/" + code + "/files/x?bucket=" + code).getResponseCode());
		// The signature is the SHA-1 hex of the private key followed by these lines, in the order
		// flag, method, bucket, object, ip; the query carries the same values.
		String content = "flag:'f'\nmethod:'HEAD'\nbucket:'" + code + "'\nobject:'x'\nip:'127.0.0.1'\n";
		String query = "?bucket=" + code + "&flag=f&method=HEAD&object=x&ip=127.0.0.1&signature=";
		assertEquals(HttpURLConnection.HTTP_OK, request("HEAD", "/fs/service/" + code + "/files/x" + query
				+ DigestUtils.sha1Hex(privateKey + content)).getResponseCode());
		post("refreshKey", "moduleData", code);
		// refreshKey must replace the key, so the old signature no longer matches.
		assertNotEquals(privateKey, json(post("getKey", "moduleData", code), "privateKey"));
		assertEquals("true", post("updateModule", "moduleData",
				"moduleid=" + code + ",note=n,cryptoflag=false,compressflag=false,aclflag=false").trim());
		assertEquals("true", post("deleteModule", "moduleData", code).trim());
		assertTrue(!post("queryModule").contains(code));
	}

	@Test
	void accessLogAndLogTail() throws Exception {
		try {
			assertEquals("true", json(post("saveLogConf", "confData", "ufs.config.log.visit=true"), "confValue"));
			assertEquals("true", json(post("readLogConf", "confData", "ufs.config.log.visit"), "visitLogConf"));
			// The target file need not exist; the request only has to create an access log entry
			// for this run.
			request("HEAD", "/fs/service/default/files/log" + RUN).getResponseCode();
			String found = "";
			// Polls up to 50 times at 100 ms, about five seconds, because the entry may not be
			// readable at once.
			for (int i = 0; i < 50 && !found.contains("log" + RUN); i++) {
				Thread.sleep(100);
				found = post("filterLog", "confData", "operType=HEAD");
			}
			assertTrue(found.contains("log" + RUN));
			assertEquals("true", json(post("clearlLogData"), "clearSucess"));
			// After clearing, a filter with no condition returns an empty answer.
			assertEquals("", post("filterLog", "confData", "").trim());
		} finally {
			post("saveLogConf", "confData", "ufs.config.log.visit=false");
		}
		// the tail of the log the stand-in Logger writes for the file service
		assertTrue(post("refreshLog", "confData", "50").contains("@UFS"));
	}

	@Test
	void serviceChecks() throws Exception {
		// start returns the port of the running app, which connTest and startService are given as
		// the service port.
		String port = String.valueOf(TestWebApp.start());
		assertTrue(post("connTest", "confData", "ufs.config.base.host=127.0.0.1,ufs.config.base.port=" + port
				+ ",ufs.config.access.https=false").contains("00302001-1034"));
		// uploadTest answers a filePath that the download and delete checks reuse.
		String upload = post("UFSTest", "confData", "uploadTest");
		assertEquals("OK", json(upload, "status"));
		String path = json(upload, "filePath");
		assertEquals("OK", json(post("UFSTest", "confData", "downloadTest", "filePath", path), "status"));
		assertEquals("OK", json(post("UFSTest", "confData", "deleteTest", "filePath", path), "status"));
		int mongoPort;
		// Binding port 0 picks a free port, which is released before startService uses it.
		try (ServerSocket s = new ServerSocket(0)) {
			mongoPort = s.getLocalPort();
		}
		String started = post("startService", "confData", "ufs.config.base.host=127.0.0.1,ufs.config.base.port=" + port
				+ ",ufs.config.access.https=false,ufs.config.default.port=" + mongoPort
				+ ",ufs.config.default.directory=" + TestWebApp.ncHome().resolve("mongo" + RUN));
		assertEquals("true", json(started, "startSuccess"));
		// checkService answers the plain word started when the service on that port is up.
		assertEquals("started", post("checkService", "confData",
				"ufs.config.default.address=127.0.0.1,ufs.config.default.port=" + mongoPort).trim());
	}
}
