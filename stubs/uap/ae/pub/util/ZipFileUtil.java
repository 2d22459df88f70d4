// Stand-in for the application server's uap.ae.pub.util.ZipFileUtil: opens one entry of a zip
// file; closing the stream closes the zip file.
package uap.ae.pub.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipFileUtil {

	private ZipFileUtil() {
	}

	public static InputStream getInputStream(File zip, String entryName) throws IOException {
		final ZipFile zipFile = new ZipFile(zip);
		try {
			ZipEntry entry = zipFile.getEntry(entryName);
			if (entry == null) {
				throw new FileNotFoundException(entryName + " not in " + zip);
			}
			return new FilterInputStream(zipFile.getInputStream(entry)) {
				@Override
				public void close() throws IOException {
					try {
						super.close();
					} finally {
						zipFile.close();
					}
				}
			};
		} catch (IOException | RuntimeException e) {
			zipFile.close();
			throw e;
		}
	}
}
