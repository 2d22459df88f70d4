/*
 * Runs the file storage client in FTP mode. start() points ufs.properties at an in-process FTP
 * server and sets the store type to ftp, then calls forgetSettings so the web app reads the
 * changed properties before the client is obtained. Each operation is checked through the client
 * and also on the FTP server's disk, where holding() finds stored files by their exact bytes;
 * because every content carries RUN, only this run's files match. Tests that change a property
 * restore it in a finally block, and stop() sets the store type back to disk.
 */
package fendetor.pub.fs.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import fendetor.pub.fs.domain.basic.FileHeader;
import fendetor.pub.fs.domain.basic.ImageThumbnail;
import fendetor.pub.fs.domain.ext.BaFileStoreExt;
import fendetor.pub.fs.exception.FileStorageException;
import fendetor.test.TestFtpServer;
import fendetor.test.TestWebApp;

/**
 * FTP storage mode: the client moves the bytes over FTP (in-process FTP server) and the started web
 * app keeps the metadata.
 */
class FtpFileTransferTest {

	private static final String RUN = Long.toString(System.nanoTime(), 36);
	private static final String UFS = "ierp/sf/ufsconfig/ufs.properties";

	/**
	 * Shared by all tests and obtained only after the FTP settings have been reloaded.
	 */
	private static FileStorageClient client;

	@BeforeAll
	static void start() throws Exception {
		TestWebApp.start();
		// TestFtpServer.start() returns the port the server listens on, written as the client's
		// FTP port.
		TestWebApp.setProperty(UFS, "ufs.config.ftp.port", String.valueOf(TestFtpServer.start()));
		TestWebApp.setProperty(UFS, "ufs.config.base.storetype", "ftp");
		TestWebApp.forgetSettings();
		client = FileStorageClient.getInstance();
	}

	@AfterAll
	static void stop() throws Exception {
		TestWebApp.setProperty(UFS, "ufs.config.base.storetype", "disk");
		TestWebApp.forgetSettings();
	}

	/**
	 * Appending RUN makes the stored bytes unique to this run, which is what lets holding() tell
	 * this run's files apart.
	 */
	private static byte[] bytes(String s) {
		return (s + RUN).getBytes(StandardCharsets.UTF_8);
	}

	private static String download(IFileTransfer transfer, String path) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		transfer.download(path, out);
		return out.toString(StandardCharsets.UTF_8);
	}

	/** Names of the files in the bucket's folder on the FTP server that hold these bytes. */
	private static List<String> holding(String bucket, byte[] content) throws Exception {
		// When the bucket folder does not exist yet, listFiles returns null, which is treated as
		// an empty list; otherwise each file is read whole and compared byte for byte.
		List<String> names = new ArrayList<String>();
		File[] files = TestFtpServer.home().resolve(bucket).toFile().listFiles();
		for (File file : files == null ? new File[0] : files) {
			if (Arrays.equals(content, Files.readAllBytes(file.toPath()))) {
				names.add(file.getName());
			}
		}
		return names;
	}

	private static BaFileStoreExt bill(String item) {
		BaFileStoreExt ext = new BaFileStoreExt();
		ext.setPk_billitem(item + RUN);
		return ext;
	}

	@Test
	void uploadDownloadVersionAndDelete() throws Exception {
		IFileTransfer transfer = client.getFileTransfer("default");
		assertTrue(transfer instanceof FtpFileTransfer);
		// Only the first upload carries an ext with a bill item.
		FileHeader a = client.uploadFile("default", "a" + RUN + ".txt", new ByteArrayInputStream(bytes("0123456789")), false, bill("a"));
		FileHeader b = client.uploadFile("default", "b" + RUN + ".txt", new ByteArrayInputStream(bytes("bee")), false);
		// policy bymodule: /{bucket}/{time}_{md5}.{ext}{name}
		assertTrue(holding("default", bytes("0123456789")).get(0).endsWith(".txta" + RUN + ".txt"));
		assertTrue(holding("default", bytes("bee")).get(0).endsWith(".txtb" + RUN + ".txt"));
		assertEquals("0123456789" + RUN, download(transfer, a.getPath()));
		ByteArrayOutputStream range = new ByteArrayOutputStream();
		// Both range ends are inclusive: 2 to 5 on "0123456789…" gives the four bytes "2345", and
		// the uap transfer's 3 to 9 gives the seven bytes "3456789".
		client.downloadByFilePath("default", a.getPath(), range, 2, 5);
		assertEquals("2345", range.toString());
		ByteArrayOutputStream uapRange = new ByteArrayOutputStream();
		new uap.pub.fs.client.FtpFileTransfer("default").download(a.getPath(), uapRange, 3, 9);
		assertEquals("3456789", uapRange.toString());
		// After the new version, the plain download returns the new text, two versions are listed,
		// and exactly one stored file holds the new bytes.
		client.uploadNewVersionFile("default", b.getPath(), new ByteArrayInputStream(bytes("bee two")));
		assertEquals("bee two" + RUN, download(transfer, b.getPath()));
		assertEquals(2, transfer.queryVersions(b.getPath()).length);
		assertEquals(1, holding("default", bytes("bee two")).size());
		assertTrue(transfer.exist(b.getPath()));
		// Deleting removes the stored files of both versions, not only the header.
		client.deleteFile("default", b.getPath());
		assertFalse(transfer.exist(b.getPath()));
		assertEquals(0, holding("default", bytes("bee")).size() + holding("default", bytes("bee two")).size());
	}

	@Test
	void overrideUploadRemovesTheOldFileFromItsOwnFolder() throws Exception {
		// The first file is stored under bymodule and the override upload runs under bydate; the
		// assert checks that the first file's bytes are gone from the default folder even though
		// the policy changed between the two uploads.
		client.uploadFile("default", "o" + RUN + ".txt", new ByteArrayInputStream(bytes("first")), false);
		TestWebApp.setProperty(UFS, "ufs.config.disk.policy", "bydate");
		TestWebApp.forgetSettings();
		try {
			FileHeader second = client.uploadFile("default", "o" + RUN + ".txt", new ByteArrayInputStream(bytes("second")), true);
			assertEquals("second" + RUN, download(client.getFileTransfer("default"), second.getPath()));
			assertEquals(0, holding("default", bytes("first")).size());
		} finally {
			TestWebApp.setProperty(UFS, "ufs.config.disk.policy", "bymodule");
			TestWebApp.forgetSettings();
		}
	}

	@Test
	void updateAndCopyToAnotherBucket() throws Exception {
		FileHeader header = client.uploadFile("default", "u" + RUN + ".txt", new ByteArrayInputStream(bytes("old")), false);
		IFileTransfer transfer = client.getFileTransfer("default");
		// updateFile keeps the path and replaces the stored bytes, so no file with the old content
		// remains.
		client.updateFile("default", header.getPath(), new ByteArrayInputStream(bytes("new")));
		assertEquals("new" + RUN, download(transfer, header.getPath()));
		assertEquals(0, holding("default", bytes("old")).size());
		client.updateExtProps("default", header.getPath(), bill("u"));
		assertEquals("u" + RUN, ((BaFileStoreExt) transfer.queryExtProps(header.getPath())[0]).getPk_billitem());
		FileHeader copy = transfer.copy(header.getPath(), "other", "c" + RUN + ".txt");
		assertEquals("other", copy.getModule());
		// An empty new name keeps the source's name.
		FileHeader same = transfer.copy(header.getPath(), "");
		assertEquals("u" + RUN + ".txt", same.getName());
		client.deleteFile("default", same.getPath());
		client.deleteFile("default", header.getPath());
		// the copy shares the stored file, which goes with the last reference
		assertEquals("new" + RUN, download(client.getFileTransfer("other"), copy.getPath()));
		client.deleteFile("other", copy.getPath());
		// All three headers are deleted by now, so no file with the content is left in the default
		// folder.
		assertEquals(0, holding("default", bytes("new")).size());
	}

	@Test
	void imageThumbnailsBesideTheImage() throws Exception {
		String[] types = { "png", "jpg" };
		String[] paths = new String[2];
		byte[][] images = new byte[2][];
		for (int i = 0; i < 2; i++) {
			// one-pixel black and white stripes: a bilinear thumbnail blends them to grey
			BufferedImage striped = new BufferedImage(160, 80, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 160; x += 2) {
				striped.getGraphics().drawLine(x, 0, x, 79);
			}
			ByteArrayOutputStream image = new ByteArrayOutputStream();
			ImageIO.write(striped, types[i], image);
			images[i] = image.toByteArray();
			paths[i] = client.uploadFile("img", "i" + RUN + "." + types[i], new ByteArrayInputStream(images[i]), false).getPath();
		}
		// One call asks for 40x20 thumbnails of both uploaded images.
		ImageThumbnail[] thumbs = new uap.pub.fs.client.FtpFileTransfer("img").queryImageThumbnails(40, 20, paths);
		assertEquals(2, thumbs.length);
		for (ImageThumbnail found : thumbs) {
			// the thumbnails come in the order the server finds the files
			int i = Arrays.asList(paths).indexOf(found.getFilePath());
			BufferedImage thumb = found.getThumbnail().deserializeImage();
			assertEquals("40x20", thumb.getWidth() + "x" + thumb.getHeight());
			// The low byte of the packed RGB is the blue channel; a value strictly between 64 and
			// 192 at the centre pixel (20,10) shows the columns were blended rather than sampled.
			int grey = thumb.getRGB(20, 10) & 0xff;
			assertTrue(grey > 64 && grey < 192, "grey " + grey);
			String image = holding("img", images[i]).get(0);
			// The thumbnail lies beside the image, named as the stored image without its
			// extension, plus "_thumb_40_20." and the upper-case type, e.g. "PNG".
			String name = image.substring(0, image.lastIndexOf('.')) + "_thumb_40_20." + types[i].toUpperCase();
			assertTrue(TestFtpServer.home().resolve("img").resolve(name).toFile().isFile(), name);
		}
	}

	@Test
	void wrongFtpPasswordIsReported() throws Exception {
		// The password is restored to "ufs" and the settings are reloaded in finally, so later
		// uploads can log in again.
		TestWebApp.setProperty(UFS, "ufs.config.ftp.password", "wrong");
		TestWebApp.forgetSettings();
		try {
			FileStorageException e = assertThrows(FileStorageException.class,
					() -> client.uploadFile("default", "w" + RUN + ".txt", new ByteArrayInputStream(bytes("w")), false));
			// The failure comes back as a FileStorageException whose message carries this code.
			assertTrue(e.getMessage().contains("00302001-1031"), e.getMessage());
		} finally {
			TestWebApp.setProperty(UFS, "ufs.config.ftp.password", "ufs");
			TestWebApp.forgetSettings();
		}
	}
}
