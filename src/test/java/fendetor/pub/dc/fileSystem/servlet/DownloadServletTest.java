/*
 * Seeds one document row and two version rows in the document tables, writes each version's text
 * into the file store view at that version's realpath, and reads the text back in two ways:
 * through the download servlet over HTTP, and through the network persistence client. document()
 * must finish before any test, because the servlet goes from a key to a realpath and then to the
 * stored bytes. remove() deletes the same rows and stored paths afterwards. Every key, name and
 * path carries RUN, so one run's data stays apart from another's.
 */
package fendetor.pub.dc.fileSystem.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;


import fendetor.pub.dc.file.core.FileExistOperMode;
import fendetor.pub.dc.file.core.FileStoreViewGenerator;
import fendetor.pub.dc.file.core.IFileStoreView;
import fendetor.pub.dc.fileSystem.FileVO;
import fendetor.pub.dc.fileSystem.IPersistence;
import fendetor.pub.dc.fileSystem.PersistenceFactory;
import fendetor.pub.dc.transfer.DocumentStoreConfige;
import fendetor.pub.dc.vo.FileVersionVO;
import fendetor.test.TestWebApp;

/**
 * A document of the document center (sm_document_* rows, its two versions' bytes in the shipped
 * database file store view), read through DownloadServlet.
 */
class DownloadServletTest {

	/**
	 * Base-36 text of the nanosecond clock, appended to every key, filename and path the tests
	 * create.
	 */
	private static final String RUN = Long.toString(System.nanoTime(), 36);
	private static final String FILE = "f" + RUN, V1 = "v1" + RUN, V2 = "v2" + RUN;

	@BeforeAll
	static void document() throws Exception {
		// The web app has to be running before TestWebApp.sql can reach its database.
		TestWebApp.start();
		TestWebApp.sql("insert into sm_document_file (pk_file, filename, ts) values (?, ?, ?)", FILE,
				"r" + RUN + ".txt", "2024-05-06 07:08:09");
		TestWebApp.sql("insert into sm_document_version (pk_version, pk_file, versionno, realpath, filename) values (?,?,?,?,?)",
				V1, FILE, 1, "/dc" + RUN + "/1.txt", "r" + RUN + ".txt");
		TestWebApp.sql("insert into sm_document_version (pk_version, pk_file, versionno, realpath, filename) values (?,?,?,?,?)",
				V2, FILE, 2, "/dc" + RUN + "/2.txt", "r" + RUN + ".txt");
		// The user data source is set before openConnection, and each write path equals a realpath
		// inserted above, so V1 leads to "version 1" and V2 leads to "version 2".
		IFileStoreView view = FileStoreViewGenerator.generatorFileStoreView(DocumentStoreConfige.getInstance().getFsConf());
		view.setUserDataSource("design");
		view.openConnection(null);
		for (String v : new String[] { "1", "2" }) {
			view.writeFile(new ByteArrayInputStream(("version " + v).getBytes(StandardCharsets.UTF_8)),
					"/dc" + RUN + "/" + v + ".txt", FileExistOperMode.FILE_EXIST_OVERWIRT);
		}
		view.closeConnection();
	}

	@AfterAll
	static void remove() throws Exception {
		// Version rows go before the file row they point to; the last statement clears the stored
		// bytes under the run's "/dc<RUN>/" folder through a LIKE prefix.
		TestWebApp.sql("delete from sm_document_version where pk_file = ?", FILE);
		TestWebApp.sql("delete from sm_document_file where pk_file = ?", FILE);
		TestWebApp.sql("delete from sm_filestoreview where filepath like ?", "/dc" + RUN + "/%");
	}

	private static HttpURLConnection get(String query) throws Exception {
		return (HttpURLConnection) new URL(TestWebApp.url() + "/fs/DownloadServlet?" + query).openConnection();
	}

	/**
	 * Reads the whole response as UTF-8 and closes the stream; getInputStream is also what sends
	 * the request.
	 */
	private static String body(HttpURLConnection conn) throws Exception {
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	void getByVersionAndByFile() throws Exception {
		HttpURLConnection conn = get("pk_version=" + V1 + "&dsname=design");
		assertEquals("version 1", body(conn));
		assertEquals("text/plain;charset=utf-8", conn.getContentType());
		assertEquals("attachment;filename=\"r" + RUN + ".txt\"", conn.getHeaderField("Content-Disposition"));
		// With only pk_file the servlet answers with version 2, the higher versionno, and a
		// fileName parameter replaces the stored name in Content-Disposition.
		assertEquals("version 2", body(get("pk_file=" + FILE + "&dsname=design")));
		conn = get("fileName=n.txt&pk_file=" + FILE + "&dsname=design");
		assertEquals("version 2", body(conn));
		assertEquals("attachment;filename=\"n.txt\"", conn.getHeaderField("Content-Disposition"));
	}

	@Test
	void postStreamsFileVoThroughFileServerAndVersionThroughNCServer() throws Exception {
		// The network persistence fetches by realpath alone, with no key.
		IPersistence remote = PersistenceFactory.generatePersistence(PersistenceFactory.NETWORKPERSISTENCE,
				TestWebApp.url() + "/", "design");
		FileVO fileVO = new FileVO();
		fileVO.setRealpath("/dc" + RUN + "/1.txt");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		remote.download(fileVO, out);
		assertEquals("version 1", out.toString(StandardCharsets.UTF_8));
		FileVersionVO version = new FileVersionVO();
		version.setRealpath("/dc" + RUN + "/2.txt");
		remote.setMetaDsName("design");
		// reset empties the buffer, so the next assert sees only the second download;
		// setMetaDsName is called before the version download.
		out.reset();
		remote.download(version, out);
		assertEquals("version 2", out.toString(StandardCharsets.UTF_8));
	}

	@Test
	void missingVersionAnswersNothingAndLogsIt() throws Exception {
		// An unknown pk_version still gets status 200 with an empty body.
		HttpURLConnection conn = get("pk_version=none" + RUN + "&dsname=design");
		assertEquals(HttpURLConnection.HTTP_OK, conn.getResponseCode());
		assertEquals("", body(conn));
		// The failure shows only as a log line with pk_file:null and the missing key, searched for
		// in every regular file under ncHome/nclogs; a file that cannot be read counts as no
		// match.
		try (Stream<Path> logs = Files.walk(TestWebApp.ncHome().resolve("nclogs"))) {
			assertTrue(logs.filter(Files::isRegularFile).anyMatch(p -> {
				try {
					return Files.readString(p).contains("无法找到对应文件: pk_file:null;pk_version:none" + RUN);
				} catch (Exception e) {
					return false;
				}
			}));
		}
	}
}
