/*
 * Drives the file storage client against the started web app with disk storage. Each test uploads
 * its own files under names carrying RUN and works only with the paths the client returns, so no
 * test relies on another test's data or on test order. The tests cover uploads with and without
 * override, byte ranges, versions, a module flagged for compression, updates and renames, queries,
 * copies, browser URLs, the serialized-object upload protocol, and the error for a missing path.
 */
package fendetor.pub.fs.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import fendetor.pub.fs.domain.basic.FileHeader;
import fendetor.pub.fs.domain.basic.FileHeaderCollection;
import fendetor.pub.fs.domain.basic.FileHeaderCombineModel;
import fendetor.pub.fs.domain.basic.FileVersion;
import fendetor.pub.fs.domain.basic.ModuleVO;
import fendetor.pub.fs.domain.basic.QueryParams;
import fendetor.pub.fs.domain.ext.BaFileStoreExt;
import fendetor.pub.fs.domain.ext.IFileStorageExt;
import fendetor.pub.fs.exception.FileStorageException;
import fendetor.pub.fs.util.FsServiceUtil;
import fendetor.test.TestWebApp;

/**
 * The file service on disk storage, driven by the project's own client against the started web app.
 */
class RestFileTransferTest {

	private static final String RUN = Long.toString(System.nanoTime(), 36);

	/**
	 * Shared client, obtained once after the web app has started.
	 */
	private static FileStorageClient client;

	@BeforeAll
	static void start() throws Exception {
		TestWebApp.start();
		client = FileStorageClient.getInstance();
	}

	private static InputStream text(String s) {
		return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
	}

	private static String download(IFileTransfer transfer, String path) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		transfer.download(path, out);
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * The pk_billitem is used as given, since callers already append RUN; the category carries RUN
	 * as well.
	 */
	private static BaFileStoreExt bill(String item) {
		BaFileStoreExt ext = new BaFileStoreExt();
		ext.setPk_billitem(item);
		ext.setCategory("c" + RUN);
		return ext;
	}

	@Test
	void uploadOverrideExistAndName() {
		String name = "a" + RUN + ".txt";
		// With override true, the same name gives back the first file's path and replaces its
		// content with "three"; without override, a second path is made even though the name
		// repeats.
		FileHeader first = client.uploadFile("default", name, text("one"), false, bill("b1" + RUN));
		FileHeader replaced = client.uploadFile("default", name, text("three"), true);
		assertEquals(first.getPath(), replaced.getPath());
		// without override the same name is another file
		FileHeader second = client.uploadFile("default", name, text("two"), false);
		assertNotEquals(first.getPath(), second.getPath());
		IFileTransfer transfer = client.getFileTransfer("default");
		assertEquals("three", download(transfer, first.getPath()));
		assertTrue(transfer.exist(first.getPath()));
		// exist answers false, not an exception, for a path that was never uploaded.
		assertFalse(transfer.exist("missing" + RUN));
		assertEquals(name, client.getFileName("default", second.getPath()));
	}

	@Test
	void downloadRangeVersionsAndRemoveVersion() {
		FileHeader header = client.uploadFile("default", "v" + RUN + ".txt", text("0123456789"), false);
		IFileTransfer transfer = client.getFileTransfer("default");
		ByteArrayOutputStream range = new ByteArrayOutputStream();
		// Both ends are inclusive: 2 to 5 gives the four bytes "2345", and 3 to 3 gives the single
		// byte "3".
		transfer.download(header.getPath(), range, 2, 5);
		assertEquals("2345", range.toString());
		ByteArrayOutputStream oneByte = new ByteArrayOutputStream();
		transfer.download(header.getPath(), oneByte, 3, 3);
		assertEquals("3", oneByte.toString());
		client.uploadNewVersionFile("default", header.getPath(), text("second"));
		assertEquals("second", download(transfer, header.getPath()));
		// versions[0] is the first upload and versions[1] is the "second" version.
		FileVersion[] versions = transfer.queryVersions(header.getPath());
		assertEquals(2, versions.length);
		ByteArrayOutputStream v1 = new ByteArrayOutputStream();
		transfer.download(versions[0], v1);
		assertEquals("0123456789", v1.toString());
		// the range of an older, longer version runs to that version's end
		ByteArrayOutputStream v1Range = new ByteArrayOutputStream();
		// With an end of 0, bytes 4 to 9 of the ten-byte first version come back, six bytes, and
		// the current version's length of six bytes plays no part.
		transfer.download(versions[0], v1Range, 4, 0);
		assertEquals("456789", v1Range.toString());
		// Removing the newest version makes the first one current again; removing version 7, which
		// was never made, changes nothing and throws nothing.
		transfer.remove(versions[1]);
		assertEquals("0123456789", download(transfer, header.getPath()));
		transfer.remove(new FileVersion(header.getPath(), 7));
		assertEquals("0123456789", download(transfer, header.getPath()));
	}

	@Test
	void rangeOfACompressedFile() {
		ModuleVO module = new ModuleVO();
		module.setCode("z" + RUN);
		// The module is registered with compress flag 1 before any upload to it, and the range is
		// checked against the original, uncompressed bytes.
		module.setCompressFlag(1);
		FsServiceUtil.getModuleQueryService().addModule(module);
		byte[] data = new byte[10000];
		// Seed 1 makes the 10000 bytes the same on every run; the inclusive range 100 to 9099 is
		// 9000 bytes, matching copyOfRange(100, 9100), whose end is exclusive.
		new Random(1).nextBytes(data);
		FileHeader header = client.uploadFile("z" + RUN, "z" + RUN + ".bin", new ByteArrayInputStream(data), false);
		ByteArrayOutputStream range = new ByteArrayOutputStream();
		client.getFileTransfer("z" + RUN).download(header.getPath(), range, 100, 9099);
		assertArrayEquals(Arrays.copyOfRange(data, 100, 9100), range.toByteArray());
	}

	@Test
	void nccUploadByDateKeepsTheFolder() throws Exception {
		String ufs = "ierp/sf/ufsconfig/ufs.properties";
		// bydate is in force only around the upload and is restored in finally before the assert;
		// the file still lands at the folder and name passed to nccuploadFile.
		TestWebApp.setProperty(ufs, "ufs.config.disk.policy", "bydate");
		TestWebApp.forgetSettings();
		try {
			client.nccuploadFile("default", "n.txt", text("ncc"), false, "n" + RUN, "n.txt");
		} finally {
			TestWebApp.setProperty(ufs, "ufs.config.disk.policy", "bymodule");
			TestWebApp.forgetSettings();
		}
		assertTrue(TestWebApp.ncHome().resolve("ufsdata/files/default/n" + RUN + "/n.txt").toFile().isFile());
	}

	@Test
	void updateRenameAndDelete() {
		FileHeader header = client.uploadFile("default", "u" + RUN + ".txt", text("old"), false, bill("u1" + RUN));
		IFileTransfer transfer = client.getFileTransfer("default");
		client.updateFile("default", header.getPath(), text("new"));
		assertEquals("new", download(transfer, header.getPath()));
		client.updateExtProps("default", header.getPath(), bill("u2" + RUN));
		BaFileStoreExt ext = (BaFileStoreExt) transfer.queryExtProps(header.getPath())[0];
		assertEquals("u2" + RUN, ext.getPk_billitem());
		// Renaming the header object and then calling update changes the content and the ext in
		// one call, while the path stays the same throughout.
		header.setName("renamed" + RUN + ".txt");
		transfer.update(header, text("updated"), bill("u3" + RUN));
		assertEquals("updated", download(transfer, header.getPath()));
		transfer.rename(header.getPath(), "final" + RUN + ".txt");
		assertEquals("final" + RUN + ".txt", client.getFileName("default", header.getPath()));
		// Both the client's rename and the uap FtpFileTransfer's rename show up through
		// getFileName for the same path.
		new uap.pub.fs.client.FtpFileTransfer("default").rename(header.getPath(), "uap" + RUN + ".txt");
		assertEquals("uap" + RUN + ".txt", client.getFileName("default", header.getPath()));
		// a path with a folder, as uploadNewVersionFile makes it
		String plan = "docs" + RUN + "/plan.txt";
		// uploadNewVersionFile on a path that holds no file yet makes it readable there; the
		// two-argument updateFile and updateExtProps take no bucket, only the path.
		client.uploadNewVersionFile("default", plan, text("plan"));
		client.updateFile(plan, text("plan two"));
		client.updateExtProps(plan, bill("u4" + RUN));
		assertEquals("plan two", download(transfer, plan));
		client.deleteFile("default", header.getPath());
		// After deleteFile, downloading the path throws instead of writing nothing.
		assertThrows(FileStorageException.class, () -> download(transfer, header.getPath()));
	}

	@Test
	void queries() {
		String item = "q" + RUN;
		FileHeader header = client.uploadFile("default", "q" + RUN + ".txt", text("query"), false, bill(item));
		IFileTransfer transfer = client.getFileTransfer("default");
		// Each lookup, whether by path, by ext, or as a header combined with its exts, leads back
		// to the one uploaded file.
		assertEquals(header.getPath(), transfer.queryHeader(header.getPath())[0].getPath());
		assertEquals(header.getPath(), transfer.queryHeaders(bill(item))[0].getPath());
		IFileStorageExt[] byHeader = transfer.queryExtProps(header);
		assertEquals(item, ((BaFileStoreExt) byHeader[0]).getPk_billitem());
		FileHeaderCombineModel[] byPath = transfer.queryHeaderCombModel(header.getPath());
		FileHeaderCombineModel[] byExt = transfer.queryHeaderCombModel(bill(item));
		assertEquals(header.getPath(), byPath[0].getFileHeader().getPath());
		assertEquals(item, ((BaFileStoreExt) byExt[0].getExtVos()[0]).getPk_billitem());
		// A second file with the same name makes two matches; with both numeric arguments set to
		// 1, getSize reports both matches and getDisplayHeaders holds a single header.
		client.uploadFile("default", "q" + RUN + ".txt", text("query2"), false);
		QueryParams params = new QueryParams();
		params.setModule("default");
		params.setFileNames(new String[] { "q" + RUN + ".txt" });
		FileHeaderCollection page = transfer.queryHeaders(params, 1, 1, "createtime", false);
		assertEquals(2, page.getSize());
		assertEquals(1, page.getDisplayHeaders().length);
	}

	@Test
	void copyInBucketAndToAnother() {
		FileHeader header = client.uploadFile("default", "c" + RUN + ".txt", text("copied"), false);
		IFileTransfer transfer = client.getFileTransfer("default");
		// The in-bucket copy gets its own path, and the copy into "other" stays readable after the
		// source is deleted.
		FileHeader same = transfer.copy(header.getPath(), "c2" + RUN + ".txt");
		assertEquals("copied", download(transfer, same.getPath()));
		FileHeader other = transfer.copy(header.getPath(), "other", "c3" + RUN + ".txt");
		assertEquals("other", other.getModule());
		client.deleteFile("default", header.getPath());
		assertEquals("copied", download(client.getFileTransfer("other"), other.getPath()));
	}

	@Test
	void browserUrls() throws Exception {
		String item = "url" + RUN;
		FileHeader header = client.uploadFile("default", "page" + RUN + ".html", text("<p>hi</p>"), false, bill(item));
		// The view URL serves the file inline with its content type, and the bill URL finds the
		// file by its pk_billitem.
		HttpURLConnection view = (HttpURLConnection) new URL(client.getViewURL("default", header.getPath(), null)).openConnection();
		assertEquals("text/html", view.getContentType());
		assertEquals("inline", view.getHeaderField("Content-Disposition"));
		assertEquals("<p>hi</p>", new String(view.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		HttpURLConnection bill = (HttpURLConnection) new URL(client.getBillURL("default", item, null)).openConnection();
		assertEquals("<p>hi</p>", new String(bill.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		HttpURLConnection none = (HttpURLConnection) new URL(client.getBillURL("default", "none" + item, null)).openConnection();
		// An unknown bill item gives status 500, and the message is read from the error stream
		// because getInputStream throws on that status.
		assertEquals(HttpURLConnection.HTTP_INTERNAL_ERROR, none.getResponseCode());
		assertEquals("cannot find the file of the bill item.", new String(none.getErrorStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	@Test
	void uploadAndDownloadThroughUapServlet() throws Exception {
		String files = TestWebApp.url() + "/fs/service/default/files";
		// the connection as the console builds it for the uap servlet
		RestFileTransfer transfer = (RestFileTransfer) client.getFileTransfer("127.0.0.1", String.valueOf(TestWebApp.start()), "default");
		HttpURLConnection post = (HttpURLConnection) transfer.getHttpConnection(files);
		post.setRequestMethod("POST");
		// The request body is one Java-serialized stream: a map with fileName, override and
		// operated, followed by the raw bytes 1, 2, 3. The reply is a serialized FileHeader, whose
		// path is appended to the files URL for a plain GET.
		ObjectOutputStream oos = new ObjectOutputStream(post.getOutputStream());
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("fileName", "uap" + RUN + ".bin");
		map.put("override", "false");
		map.put("operated", 0);
		oos.writeObject(map);
		oos.write(new byte[] { 1, 2, 3 });
		oos.flush();
		FileHeader header = (FileHeader) new ObjectInputStream(post.getInputStream()).readObject();
		byte[] got = new URL(files + "/" + header.getPath()).openStream().readAllBytes();
		assertArrayEquals(new byte[] { 1, 2, 3 }, got);
	}

	@Test
	void downloadOfMissingPathFails() {
		FileStorageException e = assertThrows(FileStorageException.class,
				() -> download(client.getFileTransfer("default"), "nothing" + RUN));
		// The missing path surfaces as a FileStorageException whose message carries this code.
		assertTrue(e.getMessage().contains("00302001-1017"));
	}
}
