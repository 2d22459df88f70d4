/*
 * Checks the console's update action, which copies documents whose ts falls inside a time window
 * from the sm_document_file and sm_document_version rows into the documentroot module of the file
 * service. Each test inserts rows on data source design through TestWebApp.sql and writes the
 * bytes through a file store view. It then posts update through FsConsoleServiceTest.post and
 * reads the copies back with FileStorageClient. Primary keys begin with a per-JVM RUN prefix, so
 * removeDocuments deletes only this run's rows after each test.
 */
package uap.pub.fs.console;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Stream;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;


import fendetor.pub.dc.file.core.FileExistOperMode;
import fendetor.pub.dc.file.core.FileStoreViewGenerator;
import fendetor.pub.dc.file.core.IFileStoreView;
import fendetor.pub.dc.transfer.DocumentStoreConfige;
import fendetor.pub.dc.transfer.IDcTransfer;
import fendetor.pub.fs.client.FileStorageClient;
import fendetor.pub.fs.client.IFileTransfer;
import fendetor.pub.fs.domain.basic.FileVersion;
import fendetor.test.TestFtpServer;
import fendetor.test.TestWebApp;
import uap.pub.dc.client.DcConverterToFs;

/**
 * The console's update: documents of the document center (sm_document_* rows, bytes in the
 * shipped database file store view) copied into the file service's module documentroot.
 */
class DcUpdateTest {

	/**
	 * nanoTime in base 36 gives a short prefix that differs between runs; the LIKE patterns in
	 * removeDocuments match on it.
	 */
	private static final String RUN = Long.toString(System.nanoTime(), 36);
	private static final String UFS = "ierp/sf/ufsconfig/ufs.properties";

	@BeforeAll
	static void start() throws Exception {
		// Starts the shared web app; later calls return the running app's port.
		TestWebApp.start();
	}

	@AfterEach
	void removeDocuments() throws Exception {
		// Version rows are deleted before file rows, and only those whose pk_file carries this
		// run's prefix.
		TestWebApp.sql("delete from sm_document_version where pk_file like ?", RUN + "%");
		TestWebApp.sql("delete from sm_document_file where pk_file like ?", RUN + "%");
	}

	/**
	 * A document at time ts with one version per content, named id + version + ".txt" and stored in
	 * row order 2, 3, ..., 1; its bytes go into the file store view.
	 */
	private static String document(String id, String ts, String... contents) throws Exception {
		String pk = RUN + id;
		TestWebApp.sql("insert into sm_document_file (pk_file, filename, ts) values (?, ?, ?)", pk, id + ".txt", ts);
		// The view is opened on data source design before the loop and closed after it.
		IFileStoreView view = FileStoreViewGenerator.generatorFileStoreView(DocumentStoreConfige.getInstance().getFsConf());
		view.setUserDataSource("design");
		view.openConnection(null);
		for (int i = 1; i <= contents.length; i++) {
			// Example for 3 contents: i=1 gives v=2, i=2 gives v=3, i=3 gives v=1; for a single
			// content, v is 1.
			int v = i % contents.length + 1;
			// The same path is stored as realpath and used as the write target, so each version
			// row points at its own bytes.
			String path = "/dcup" + pk + "/" + v;
			TestWebApp.sql("insert into sm_document_version (pk_version, pk_file, versionno, realpath, filename) values (?,?,?,?,?)",
					pk + "v" + v, pk, v, path, id + v + ".txt");
			// contents[v - 1] gives version v the v-th content whatever the insertion order;
			// overwrite mode replaces bytes already at the path.
			view.writeFile(new ByteArrayInputStream(contents[v - 1].getBytes(StandardCharsets.UTF_8)), path,
					FileExistOperMode.FILE_EXIST_OVERWIRT);
		}
		view.closeConnection();
		return pk;
	}

	private static String update(String begin, String end) throws Exception {
		// Arguments are comma-joined key=value pairs; the answer is trimmed before it is compared.
		return FsConsoleServiceTest.post("update", "updateArgs", "ufs.config.update.dsname=design,"
				+ "ufs.config.update.storeDsName=design,ufs.config.update.beginTime=" + begin
				+ ",ufs.config.update.endTime=" + end).trim();
	}

	/** The name and then the contents of every version, in version order, of a file in module documentroot. */
	private static List<String> versions(String pk) {
		IFileTransfer transfer = FileStorageClient.getInstance().getFileTransfer("documentroot");
		List<String> contents = new ArrayList<String>();
		// The first entry is the header name; download then writes each version's bytes into a
		// fresh buffer.
		contents.add(transfer.queryHeader(pk)[0].getName());
		for (FileVersion version : transfer.queryVersions(pk)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			transfer.download(version, out);
			contents.add(out.toString(StandardCharsets.UTF_8));
		}
		return contents;
	}

	@Test
	void updateCopiesTheWindowOnce() throws Exception {
		String one = document("a", "2031-01-01 00:00:01", "a1", "a2", "a3");
		String two = document("b", "2031-01-01 00:00:02", "b1");
		// Its ts of 00:00:09 lies outside the 00:00:00 to 00:00:05 window, so only a and b are
		// copied.
		document("c", "2031-01-01 00:00:09", "c1");
		assertEquals("00302001-1036 [2, 0]", update("2031-01-01 00:00:00", "2031-01-01 00:00:05"));
		// The header takes the name of version 3, the highest version number, even though version
		// 1's row was inserted last; contents follow version order.
		assertEquals(List.of("a3.txt", "a1", "a2", "a3"), versions(one));
		assertEquals(List.of("b1.txt", "b1"), versions(two));
		// Rerunning the same window gives [0, 0], as does a window that holds no documents.
		assertEquals("00302001-1036 [0, 0]", update("2031-01-01 00:00:00", "2031-01-01 00:00:05"));
		assertEquals("00302001-1036 [0, 0]", update("2000-01-01 00:00:00", "2000-01-02 00:00:00"));
	}

	@Test
	void updateInFtpMode() throws Exception {
		// TestFtpServer.start starts the in-process server once and returns its port.
		TestWebApp.setProperty(UFS, "ufs.config.ftp.port", String.valueOf(TestFtpServer.start()));
		TestWebApp.setProperty(UFS, "ufs.config.base.storetype", "ftp");
		// Clears the cached settings so the next read sees storetype ftp.
		TestWebApp.forgetSettings();
		// the converter keeps the transfer it first made; this run must make the FTP one
		Field transfer = DcConverterToFs.class.getDeclaredField("dcTransfer");
		transfer.setAccessible(true);
		// Clearing the field on the singleton makes the next update build a new transfer from the
		// current settings.
		transfer.set(DcConverterToFs.getInstance(), null);
		try {
			String pk = document("f", "2032-01-01 00:00:01", "f1", "f2");
			assertEquals("00302001-1036 [1, 0]", update("2032-01-01 00:00:00", "2032-01-01 00:00:05"));
			assertEquals(List.of("f2.txt", "f1", "f2"), versions(pk));
			// the bytes went over FTP
			try (Stream<Path> stored = Files.list(TestFtpServer.home().resolve("documentroot"))) {
				// At least two entries, one per stored version; the check uses at least because
				// the folder may already hold files.
				assertTrue(stored.count() >= 2);
			}
		} finally {
			// Puts disk mode back and clears the cached transfer again, so later tests do not keep
			// using FTP.
			TestWebApp.setProperty(UFS, "ufs.config.base.storetype", "disk");
			TestWebApp.forgetSettings();
			transfer.set(DcConverterToFs.getInstance(), null);
		}
	}

	/** The update service answers a map of the document center's value objects, and refuses other classes. */
	@Test
	void updateServiceReadsOnlyValueObjects() throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("operated", IDcTransfer.TRANSFER_VO);
		assertEquals(HttpURLConnection.HTTP_OK, post(params));
		params.put("other", ImmutablePair.of("a", "b"));
		// One value of another class in the same map makes the service answer 500.
		assertEquals(HttpURLConnection.HTTP_INTERNAL_ERROR, post(params));
	}

	private static int post(HashMap<String, Object> params) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(TestWebApp.url() + "/fs/dcupdateService/default/files")
				.openConnection();
		// Writing a body makes HttpURLConnection send a POST; the map goes as a Java-serialized
		// object.
		conn.setDoOutput(true);
		try (ObjectOutputStream out = new ObjectOutputStream(conn.getOutputStream())) {
			out.writeObject(params);
		}
		return conn.getResponseCode();
	}
}
