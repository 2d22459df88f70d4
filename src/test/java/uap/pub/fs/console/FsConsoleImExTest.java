/*
 * Checks the export of stored files to .xsf files and their import back through console actions
 * posted with FsConsoleServiceTest.post, as well as the folder scans of
 * ImportExportUtils.iterImportFile and ImportExportTest.main. Each test uploads files through
 * FileStorageClient into a module named with the per-JVM RUN suffix and exports them into a new
 * folder under the tests' NC home. It then checks the summary text, the files on disk and what the
 * client can still download. Because the export writes its folder into the settings, restore puts
 * the imex directory setting back after all tests.
 */
package uap.pub.fs.console;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static uap.pub.fs.console.FsConsoleServiceTest.post;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import fendetor.pub.fs.client.FileStorageClient;
import fendetor.pub.fs.client.IFileTransfer;
import fendetor.pub.fs.domain.basic.FileHeader;
import fendetor.pub.fs.domain.basic.QueryParams;
import fendetor.pub.fs.domain.ext.BaFileStoreExt;
import fendetor.pub.fs.imex.service.ImportExportTest;
import fendetor.test.TestWebApp;
import uap.pub.fs.imex.service.ImportExportUtils;

/**
 * Export and import of stored files (.xsf) posted to the console servlet, and ImportExportTest's scan.
 */
class FsConsoleImExTest {

	private static final String RUN = Long.toString(System.nanoTime(), 36);

	private static final String KEY_IMEX_DIRECTORY = "ufs.config.imex.directory";

	private static FileStorageClient client;

	@BeforeAll
	static void start() throws Exception {
		TestWebApp.start();
		client = FileStorageClient.getInstance();
	}

	@AfterAll
	static void restore() throws Exception {
		// The placeholder is written literally, because setProperty quotes the replacement text.
		TestWebApp.setProperty("ierp/sf/ufsconfig/ufs.properties", KEY_IMEX_DIRECTORY, "${NCHOME}/ufsdata/imex");
	}

	private static String export(String module, String begin, String end, Path dir, String delete) throws Exception {
		// delfilecheckbox 1 makes the export delete what it wrote out and 0 keeps it; empty begin
		// and end still export every file these tests upload.
		return post("export", "exportArgs", "begintime=" + begin + ",endtime=" + end + ",module=" + module + "," + KEY_IMEX_DIRECTORY
				+ "=" + dir + ",delfilecheckbox=" + delete);
	}

	private static String time(long shift) {
		// Example: time(-1000) is one second before now, in the yyyy-MM-dd HH:mm:ss form the
		// export arguments use.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + shift));
	}

	private static byte[] download(String module, String path) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		client.downloadByFilePath(module, path, out);
		return out.toByteArray();
	}

	private static List<String> scan(Path dir) throws Exception {
		List<String> found = new ArrayList<String>();
		// iterImportFile adds what it finds under the folder to the list passed in.
		ImportExportUtils.iterImportFile(dir.toString(), found);
		return found;
	}

	@Test
	void exportWritesOneXsfPerFileOfTheModuleAndTimeWindow() throws Exception {
		String module = "imex" + RUN;
		// The window runs from one second before the uploads to one second after the export
		// starts, so all three uploads fall inside it.
		String begin = time(-1000);
		List<String> paths = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			paths.add(client.uploadFile(module, "e" + i + ".txt", new ByteArrayInputStream(new byte[] { (byte) i }), false).getPath());
		}
		Path dir = TestWebApp.ncHome().resolve("export" + RUN);
		// The summary must report 3 files in all and 0 failed.
		assertTrue(export(module, begin, time(1000), dir, "0").contains("共 3 个，失败 0 个"));
		assertEquals(3, scan(dir).size());
		// With delete off, the originals stay; the file at index 2 holds the single byte 2.
		assertArrayEquals(new byte[] { 2 }, download(module, paths.get(2)));
		// the log of the export sits under the same folder
		assertEquals(dir.resolve("aefslogs").toFile(), ImportExportUtils.createLogFile("x").getParentFile());
	}

	@Test
	void exportWithDeleteThenImportRestoresFilesVersionsAndExtProps() throws Exception {
		String module = "imexd" + RUN;
		// The module is created with the crypto and compress flags on, so the round trip goes
		// through those stored forms.
		post("addModule", "moduleData", "moduleid=" + module + ",note=n,cryptoflag=true,compressflag=true,aclflag=false");
		byte[] kept = "other module".getBytes(StandardCharsets.UTF_8);
		// A file in another module, which the export with delete must leave alone.
		FileHeader other = client.uploadFile("default", "kept" + RUN + ".txt", new ByteArrayInputStream(kept), false);
		// Text, bytes that include 0 and -1, and 5000 zero bytes.
		byte[][] contents = { "first".getBytes(StandardCharsets.UTF_8), new byte[] { 0, -1, 7 }, new byte[5000] };
		BaFileStoreExt bill = new BaFileStoreExt();
		bill.setPk_billitem("item" + RUN);
		String[] paths = new String[3];
		for (int i = 0; i < 3; i++) {
			// paths[1] starts with the byte 9 and receives contents[1] as a second version below;
			// every upload carries the bill's ext props.
			paths[i] = client.uploadFile(module, "d" + i + ".bin", new ByteArrayInputStream(i == 1 ? new byte[] { 9 } : contents[i]), false, bill).getPath();
		}
		client.uploadNewVersionFile(module, paths[1], new ByteArrayInputStream(contents[1]));
		// a copy shares the stored file, which must outlive the export's delete
		FileHeader copy = client.getFileTransfer(module).copy(paths[0], "cp" + RUN, "copy.bin");
		Path dir = TestWebApp.ncHome().resolve("moved" + RUN);
		assertTrue(export(module, "", "", dir, "1").contains("共 4 个，失败 0 个"));
		IFileTransfer transfer = client.getFileTransfer(module);
		for (String path : paths) {
			// After the export with delete, none of the three originals exists.
			assertFalse(transfer.exist(path));
		}
		assertArrayEquals(kept, download("default", other.getPath()));
		// The copy still downloads the first content, so the stored file it shares was kept.
		assertArrayEquals(contents[0], download("cp" + RUN, copy.getPath()));
		// an empty folder imports from the folder the export wrote into the settings
		assertTrue(post("import", "importArgs", KEY_IMEX_DIRECTORY + "=").contains("共 4 个，失败 0 个"));
		for (int i = 0; i < 3; i++) {
			// Each path again downloads its latest content after the import.
			assertArrayEquals(contents[i], download(module, paths[i]));
		}
		assertEquals(2, transfer.queryVersions(paths[1]).length);
		// The import also brings back the ext props stored with the file.
		assertEquals("item" + RUN, ((BaFileStoreExt) transfer.queryExtProps(paths[2])[0]).getPk_billitem());
	}

	@Test
	void exportWithDeleteGoesPastOnePage() throws Exception {
		String module = "bulk" + RUN;
		// 1001 uploads, so deleting after the export has to go past the first page of results.
		for (int i = 0; i < 1001; i++) {
			client.uploadFile(module, "b" + i + ".txt", new ByteArrayInputStream(new byte[] { (byte) i }), false);
		}
		Path dir = TestWebApp.ncHome().resolve("bulk" + RUN);
		assertTrue(export(module, "", "", dir, "1").contains("共 1001 个，失败 0 个"));
		assertEquals(1001, scan(dir).size());
		QueryParams left = new QueryParams();
		left.setModule(module);
		// A query with page size 1 that finds nothing shows that no file of the module is left.
		assertEquals(0, client.getFileTransfer(module).queryHeaders(left, 1, 1, "createtime", false).getSize());
	}

	@Test
	void importExportTestCountsXsfFilesUnderTheFolder() throws Exception {
		Path dir = TestWebApp.ncHome().resolve("scan" + RUN);
		Files.createDirectories(dir.resolve("sub"));
		Files.write(dir.resolve("a.xsf"), new byte[0]);
		Files.write(dir.resolve("sub/b.xsf"), new byte[0]);
		// Two .xsf files, one of them in a subfolder, and one file of another type.
		Files.write(dir.resolve("c.txt"), new byte[0]);
		ImportExportTest.main(new String[] { dir.toString() });
		List<String> log = Files.readAllLines(TestWebApp.ncHome().resolve("nclogs/server/nc-log.log"));
		// The last log line ends with the count 2, so the scan went into sub and skipped c.txt.
		assertTrue(log.get(log.size() - 1).endsWith("@UFS: 2"));
		// files that are not exports are counted as failed
		assertTrue(post("import", "importArgs", "directory=" + dir).contains("共 2 个，失败 2 个"));
	}
}
