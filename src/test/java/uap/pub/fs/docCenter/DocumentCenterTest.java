/*
 * Exercises DocumentCenter's static calls end to end against the test web app: create files from a
 * local path and from a stream, replace, download to memory, to one file and to a folder, override
 * and delete, then check that failed calls leave no local file open. Rows are checked in
 * tb_docfile on the "design" data source, and open handles are read from Linux's /proc/self/fd.
 */
package uap.pub.fs.docCenter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import nc.jdbc.framework.JdbcSession;
import nc.jdbc.framework.SQLParameter;

import fendetor.pub.fs.exception.FileStorageException;
import fendetor.test.TestWebApp;

/**
 * The static DocumentCenter API against the started web app.
 */
class DocumentCenterTest {

	/**
	 * Base-36 nanoTime suffix that keeps category, file and bill item names apart between runs on
	 * the same database.
	 */
	private static final String RUN = Long.toString(System.nanoTime(), 36);

	private static String download(String pk) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DocumentCenter.downloadByFilePK(pk, out);
		return out.toString(StandardCharsets.UTF_8);
	}

	/**
	 * Column is spliced into the SQL text and the bill item is bound; gives null when no row
	 * matches, and the session is closed either way.
	 */
	private static String ext(String column, String billitem) throws Exception {
		JdbcSession session = new JdbcSession("design");
		try {
			SQLParameter param = new SQLParameter();
			param.addParam(billitem);
			return (String) session.executeQuery("select " + column + " from tb_docfile where fld_pk_billitem = ?", param,
					rs -> rs.next() ? rs.getString(1) : null);
		} finally {
			session.closeAll();
		}
	}

	@Test
	void createVersionDownloadOverwriteDelete() throws Exception {
		TestWebApp.start();
		Path dir = Files.createTempDirectory(Path.of("target"), "dc");
		Files.writeString(dir.resolve("local.txt"), "one");
		// The map's def1 entry is expected to land in tb_docfile.fld_def1, as checked two lines
		// below.
		String first = DocumentCenter.createFile("cat" + RUN, "a" + RUN + ".txt", "desc", "subj", "kw", "bt",
				"bill" + RUN, dir.toString(), "local.txt", "sys", Map.of("def1", "d1" + RUN));
		assertEquals("d1" + RUN, ext("fld_def1", "bill" + RUN));
		assertEquals("cat" + RUN, ext("fld_pk_category", "bill" + RUN));
		String second = DocumentCenter.createFile("cat" + RUN, "b" + RUN + ".txt", null, null, null, null, null,
				dir.toString(), new ByteArrayInputStream("bee".getBytes(StandardCharsets.UTF_8)));

		DocumentCenter.uploadFile(first, dir.toString(), "x", new ByteArrayInputStream("two".getBytes(StandardCharsets.UTF_8)));
		assertEquals("two", download(first));
		DocumentCenter.downloadByFilePK(first, dir.toString(), "got.txt");
		assertEquals("two", Files.readString(dir.resolve("got.txt")));
		Path many = dir.resolve("many");
		// Each file is written into the folder under its stored name, as checked by the next two
		// lines.
		DocumentCenter.downloadByFilePKs(new String[] { first, second }, many.toString());
		assertEquals("two", Files.readString(many.resolve("a" + RUN + ".txt")));
		assertEquals("bee", Files.readString(many.resolve("b" + RUN + ".txt")));

		Files.writeString(dir.resolve("three.txt"), "three");
		DocumentCenter.overrideByFilePK("0", first, dir.toString(), "three.txt");
		assertEquals("three", download(first));

		DocumentCenter.deleteFileArray(new String[] { first, second });
		FileStorageException e = assertThrows(FileStorageException.class, () -> download(second));
		// The message carries the error code and the deleted pk in brackets.
		assertEquals("00302001-1017 [" + second + "]", e.getMessage());
	}

	/** Whether this JVM holds a file handle on the file (Linux: /proc/self/fd). */
	private static boolean open(Path file) throws Exception {
		// Each /proc/self/fd entry is a symbolic link to an open file; toRealPath throws when the
		// file is absent, so the file must exist for the check to run.
		try (Stream<Path> fds = Files.list(Path.of("/proc/self/fd"))) {
			Path real = file.toRealPath();
			return fds.anyMatch(fd -> {
				try {
					return Files.readSymbolicLink(fd).equals(real);
				} catch (Exception e) {
					// The descriptor was closed between listing and reading it.
					return false; // closed meanwhile
				}
			});
		}
	}

	@Test
	void localFileClosedWhenTheCallFails() throws Exception {
		TestWebApp.start();
		Path dir = Files.createTempDirectory(Path.of("target"), "dc");
		Files.writeString(dir.resolve("local.txt"), "one");
		// The '?' in the name makes createFile fail; the handle on local.txt must still be
		// released.
		assertThrows(FileStorageException.class, () -> DocumentCenter.createFile("c", "bad?.txt", null, null, null, null,
				null, dir.toString(), "local.txt"));
		assertFalse(open(dir.resolve("local.txt")));
		// An empty pk makes the download fail; got.txt must not stay open afterwards.
		assertThrows(FileStorageException.class, () -> DocumentCenter.downloadByFilePK("", dir.toString(), "got.txt"));
		assertFalse(open(dir.resolve("got.txt")));
	}
}
