/*
 * Runs NCCFileService end to end on the started test web app. It uploads from a local file and
 * from streams, then lists a folder, downloads and deletes. It checks the results through the
 * service, in the plain file under NC home and in the ncccloudfs_tmp module.
 */
package fendetor.fs.fileservice;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import fendetor.fs.fileservice.vo.NCCFsFileVo;
import fendetor.pub.fs.client.FileStorageClient;
import fendetor.test.TestWebApp;

/**
 * NCCFileService against the started web app: files kept by folder and name, with their records.
 */
class NCCFileServiceTest {

	/**
	 * The base-36 per-run suffix makes folder names differ between runs, so files from earlier
	 * runs never show up in the listings.
	 */
	private static final String RUN = Long.toString(System.nanoTime(), 36);

	private static InputStream text(String s) {
		return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
	}

	private static String[] names(NCCFsFileVo[] vos) {
		return Arrays.stream(vos).map(NCCFsFileVo::getFilename).toArray(String[]::new);
	}

	@Test
	void uploadListDownloadDelete() throws Exception {
		TestWebApp.start();
		NCCFileService service = NCCFileService.getInstance();
		String a = "/ncca" + RUN, b = "nccb" + RUN;
		Path local = Files.createTempDirectory(Path.of("target"), "ncc");
		Files.write(local.resolve("one.txt"), "one".getBytes(StandardCharsets.UTF_8));

		// The returned path is folder plus name, e.g. /ncca<RUN> with one.txt gives
		// /ncca<RUN>/one.txt.
		assertEquals(a + "/one.txt", service.uploadFile(local.toString(), "one.txt", a));
		assertEquals(a + "/two.txt", service.uploadFile(text("two"), a, "two.txt"));
		// A folder given without a leading slash but with a trailing one is normalised, so
		// nccb<RUN>/ comes back as /nccb<RUN>/three.txt.
		assertEquals("/" + b + "/three.txt", service.uploadFile(text("three"), b + "/", "three.txt"));
		// Each folder's listing holds only its own files, in the order asserted here.
		assertArrayEquals(new String[] { "one.txt", "two.txt" }, names(service.queryFilesByPath(a)));
		assertArrayEquals(new String[] { "three.txt" }, names(service.queryFilesByPath(b)));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(service.downloadFile(a, "two.txt", out));
		assertEquals("two", out.toString(StandardCharsets.UTF_8));
		// The two-argument download with a null name returns an empty string.
		assertEquals("", service.downloadFile(b, null));
		// The uploaded content is kept as a plain file at NC home, then folder, then name.
		assertEquals("three", Files.readString(TestWebApp.ncHome().resolve(b).resolve("three.txt")));

		assertTrue(service.deleteFile(a, "one.txt"));
		assertArrayEquals(new String[] { "two.txt" }, names(service.queryFilesByPath(a)));
		// Deleting also removes the file from the ncccloudfs_tmp module, while its sibling stays.
		assertFalse(FileStorageClient.getInstance().getFileTransfer("ncccloudfs_tmp").exist(a + "/one.txt"));
		assertTrue(FileStorageClient.getInstance().getFileTransfer("ncccloudfs_tmp").exist(a + "/two.txt"));

		Exception e = assertThrows(Exception.class, () -> service.uploadFile(text("x"), "", "x.txt"));
		assertTrue(e.getMessage().contains("param has empty"), e.getMessage());
	}
}
