/*
 * Exercises the local-disk, database and FTP file store views through one shared scenario. Each
 * test writes a documentConfig.xml naming a factory and its params and clears
 * DocumentStoreConfige's cached instance so the file is read again. FileStoreViewGenerator then
 * builds and opens the view, and afterwards the shipped config is copied back. The shared helper
 * checks overwrite, do-nothing and, where supported, append modes, reads from offsets, listing and
 * deletion. Each test adds what is particular to its store: range reads, renames, path limits and
 * error messages.
 */
package fendetor.pub.dc.file.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import fendetor.pub.dc.transfer.DocumentStoreConfige;
import fendetor.pub.fs.exception.FileStorageException;
import fendetor.test.TestFtpServer;
import fendetor.test.TestWebApp;

/**
 * The three file store views, each chosen by a documentConfig.xml under NC home through
 * DocumentStoreConfige and FileStoreViewGenerator.
 */
class FileStoreViewTest {

	/**
	 * The base-36 run suffix keeps each run's folders apart in the shared stores.
	 */
	private static final String RUN = Long.toString(System.nanoTime(), 36);
	private static final String CONFIG = "ierp/sf/documentConfig.xml";

	/** Writes documentConfig.xml naming the factory (by another package: only the simple name counts). */
	private static IFileStoreView view(String factory, String... params) throws Exception {
		StringBuilder xml = new StringBuilder("<conf><fileStoreConf code=\"t\" name=\"t\"><fsvFactoryClsName>")
				.append(factory).append("</fsvFactoryClsName>");
		// params come in key-value pairs; an odd count fails on params[i + 1].
		for (int i = 0; i < params.length; i += 2) {
			xml.append("<param key=\"").append(params[i]).append("\" value=\"").append(params[i + 1]).append("\"/>");
		}
		Files.writeString(TestWebApp.ncHome().resolve(CONFIG), xml.append("</fileStoreConf></conf>"));
		// Clearing the cached instance lets the next getInstance pick up the file just written.
		forgetConfig();
		IFileStoreView view = FileStoreViewGenerator.generatorFileStoreView(DocumentStoreConfige.getInstance().getFsConf());
		view.openConnection(null);
		return view;
	}

	private static void forgetConfig() throws Exception {
		// Reflection reaches the private static instance field, and setting it to null drops the
		// cached config.
		java.lang.reflect.Field field = DocumentStoreConfige.class.getDeclaredField("instance");
		field.setAccessible(true);
		field.set(null, null);
	}

	@AfterAll
	static void shippedConfig() throws Exception {
		// Restores the config shipped under nchome/ so that tests run later see the original
		// store.
		Files.copy(Path.of("nchome", CONFIG), TestWebApp.ncHome().resolve(CONFIG),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		forgetConfig();
	}

	private static void write(IFileStoreView view, String path, String text, FileExistOperMode mode) throws Exception {
		view.writeFile(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), path, mode);
	}

	private static String read(IFileStoreView view, String path, long begin) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		view.readFile(path, out, begin);
		if (!((AbstractFileStoreView) view).isOpened()) {
			view.openConnection(null); // the FTP view closes itself after a read
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	private static String read(IFileStoreView view, String path, long begin, long length) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads length bytes from begin, e.g. begin 2 and length 3 on 0123456789 give 234.
		view.readFile(path, out, begin, length);
		return out.toString(StandardCharsets.UTF_8);
	}

	/** Writes, reads, lists and removes under dir; the modes the view supports are given. */
	private static void writeReadListDelete(IFileStoreView view, String dir, boolean append) throws Exception {
		String a = dir + "/a.txt";
		assertTrue(view.mkDirs(dir + "/sub"));
		assertTrue(view.isDirectory(dir + "/sub"));
		write(view, a, "hello", FileExistOperMode.FILE_EXIST_OVERWIRT);
		write(view, a, "world", FileExistOperMode.FILE_EXIST_OVERWIRT);
		// DO_NOTHING leaves the existing file alone, so the content stays world.
		write(view, a, "other", FileExistOperMode.FILE_EXIST_DO_NOTHING);
		// The caller states whether append is expected, so a view reporting its support
		// differently fails here.
		assertEquals(append, view.isSupportFileExistOperMode(FileExistOperMode.FILE_EXIST_APPEND));
		if (append) {
			write(view, a, "!", FileExistOperMode.FILE_EXIST_APPEND);
		}
		String text = append ? "world!" : "world";
		assertEquals(text, read(view, a, 0));
		// Offset 2 skips two characters, so world! gives rld! and world gives rld.
		assertEquals(text.substring(2), read(view, a, 2));
		assertTrue(view.exists(a));
		assertFalse(view.isDirectory(a));
		assertFalse(view.exists(dir + "/none.txt"));
		List<String> children = view.listChildFile(dir);
		Collections.sort(children);
		// Children may come back as full paths, so only the last segment is compared after
		// sorting: a.txt and sub.
		assertEquals(List.of("a.txt", "sub"), children.stream().map(c -> c.substring(c.lastIndexOf('/') + 1)).toList());
		assertTrue(view.deleteFile(a));
		assertFalse(view.exists(a));
	}

	@Test
	void localDisk() throws Exception {
		IFileStoreView view = view("nc.bs.dc.file.disk.LocalFileStoreViewFactory", "root.dir.path",
				"${nc.home}/dcfiles/${currThreadDsname}");
		writeReadListDelete(view, "/l" + RUN, true);
		write(view, "/l" + RUN + "/b.txt", "0123456789", FileExistOperMode.FILE_EXIST_OVERWIRT);
		assertEquals("234", read(view, "/l" + RUN + "/b.txt", 2, 3));
		// Renaming into c creates that folder, as the check on disk below confirms.
		assertTrue(view.renameFile("/l" + RUN + "/b.txt", "/l" + RUN + "/c/b.txt"));
		assertTrue(Files.exists(TestWebApp.ncHome().resolve("dcfiles/design/l" + RUN + "/c/b.txt")));
		Exception e = assertThrows(Exception.class, () -> read(view, "/l" + RUN + "/b.txt", 0));
		assertEquals("file isn't exists:/l" + RUN + "/b.txt", e.getMessage());
		// A path climbing above the root is refused with an IOException.
		assertThrows(java.io.IOException.class, () -> view.exists("../outside"));
		view.closeConnection();
	}

	@Test
	void database() throws Exception {
		IFileStoreView view = view("fendetor.bs.dc.file.db.DBFileStoreViewFactory", "dbfile.dsname", "design");
		// The database view is expected not to support append.
		writeReadListDelete(view, "/d" + RUN, false);
		write(view, "/d" + RUN + "/b.txt", "0123456789", FileExistOperMode.FILE_EXIST_OVERWIRT);
		assertEquals("234", read(view, "/d" + RUN + "/b.txt", 2, 3));
		// In the database view, rename returns false instead of moving the file.
		assertFalse(view.renameFile("/d" + RUN + "/b.txt", "/d" + RUN + "/c.txt"));
		// "_" in a name is no wildcard: a_b is not a folder of axb/c.txt
		write(view, "/d" + RUN + "/axb/c.txt", "c", FileExistOperMode.FILE_EXIST_OVERWIRT);
		write(view, "/d" + RUN + "/a_b", "ab", FileExistOperMode.FILE_EXIST_OVERWIRT);
		assertEquals("ab", read(view, "/d" + RUN + "/a_b", 0));
		assertTrue(view.deleteFile("/d" + RUN + "/a_b"));
		assertTrue(view.exists("/d" + RUN + "/axb/c.txt"));
		// Deleting the folder path removes what lies under it, since b.txt is gone afterwards.
		assertTrue(view.deleteFile("/d" + RUN));
		assertFalse(view.exists("/d" + RUN + "/b.txt"));
		Exception e = assertThrows(Exception.class, () -> read(view, "/d" + RUN + "/b.txt", 0));
		assertEquals("file isn't be exist", e.getMessage());
		view.closeConnection();
	}

	@Test
	void ftp() throws Exception {
		// start returns the port the test FTP server listens on.
		String port = String.valueOf(TestFtpServer.start());
		IFileStoreView view = view("uap.bs.dc.file.ftp.FTPFileStoreViewFactory", "ftp.server.address", "127.0.0.1",
				"ftp.server.port", port, "ftp.user", TestFtpServer.USER, "ftp.pass", TestFtpServer.PASSWORD,
				"ftp.file.root", "dc");
		String dir = "/f" + RUN;
		writeReadListDelete(view, dir, true);
		write(view, dir + "/b.txt", "0123456789", FileExistOperMode.FILE_EXIST_OVERWIRT);
		assertTrue(view.renameFile(dir + "/b.txt", dir + "/c/b.txt"));
		// With ftp.file.root set to dc, the file lands under dc in the server's home.
		assertTrue(Files.exists(TestFtpServer.home().resolve("dc" + dir + "/c/b.txt")));
		assertEquals("234", read(view, dir + "/c/b.txt", 2, 3));
		assertEquals("0123456789", new String(view.openInputStream(dir + "/c/b.txt").readAllBytes(), StandardCharsets.UTF_8));
		// Offset 7 of 0123456789 leaves 789.
		assertEquals("789", read(view, dir + "/c/b.txt", 7));
		// Non-ASCII folder and file names round-trip through the FTP view.
		write(view, dir + "/文件/名.txt", "cn", FileExistOperMode.FILE_EXIST_OVERWIRT);
		assertEquals("cn", read(view, dir + "/文件/名.txt", 0));
		FileStorageException e = assertThrows(FileStorageException.class, () -> read(view, dir + "/b.txt", 0));
		assertEquals("00302001-1017 [" + dir + "/b.txt]", e.getMessage());
		// The failed read threw before the helper could reopen the view, so it is reopened here.
		view.openConnection(null);
		assertThrows(FileStorageException.class, () -> read(view, dir + "/c", 0)); // a folder: the server refuses RETR
	}

	/** The uap copy, built by its own factory; it writes nothing, so the files are put in the FTP home. */
	@Test
	void uapFtp() throws Exception {
		Map<String, String> params = Map.of("ftp.server.address", "127.0.0.1", "ftp.server.port",
				String.valueOf(TestFtpServer.start()), "ftp.user", TestFtpServer.USER, "ftp.pass", TestFtpServer.PASSWORD,
				"ftp.file.root", "dc");
		String dir = "/u" + RUN;
		Path home = TestFtpServer.home().resolve("dc" + dir);
		Files.createDirectories(home.resolve("d"));
		Files.writeString(home.resolve("文b.txt"), "0123456789");
		Files.writeString(home.resolve("d/x.txt"), "x");
		// This overload takes the factory class name and parameters directly, without going
		// through documentConfig.xml.
		IFileStoreView view = FileStoreViewGenerator.generatorFileStoreView("uap.bs.dc.file.ftp.FTPFileStoreViewFactory", params);
		view.openConnection(null);
		assertEquals("789", read(view, dir + "/文b.txt", 7));
		assertTrue(view.renameFile(dir + "/文b.txt", dir + "/文c.txt"));
		// Reading a folder fails here as it does in the other FTP view.
		assertThrows(FileStorageException.class, () -> read(view, dir + "/d", 0));
	}
}
