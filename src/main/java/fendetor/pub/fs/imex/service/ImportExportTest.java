/*
 * Command-line check of the import scan: walks the directory given as the first argument, collects
 * every .xsf file beneath it and logs how many were found.
 */
package fendetor.pub.fs.imex.service;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import fendetor.pub.fs.util.FsLogger;

public class ImportExportTest {
	public static void main(String[] args) throws InvalidKeyException,
			NoSuchAlgorithmException, IllegalBlockSizeException,
			BadPaddingException, NoSuchPaddingException,
			InvalidKeySpecException, IOException {
		List<String> fileList = new ArrayList<String>();
		// With no argument args[0] throws; a path that is a file, not a directory, makes the scan
		// throw FileStorageException.
		ImportExportUtils.iterImportFile(args[0], fileList);
		FsLogger.debug(String.valueOf(fileList.size()));
	}
}
