/*
 * Joins one file header with an array of FileStorageExtPackage values. The header comes from the
 * constructor; extPackage stays null until setExtPackage runs, and its getter returns it as
 * stored, null included.
 */
package fendetor.pub.fs.domain.basic;

import java.io.Serializable;

import fendetor.pub.fs.domain.ext.FileStorageExtPackage;

public class FileHeaderExtPackageModel implements Serializable {
	private static final long serialVersionUID = 5174400562530393001L;
	private FileHeader fileHeader;
	private FileStorageExtPackage[] extPackage;

	public FileHeaderExtPackageModel(FileHeader fileHeader) {
		this.fileHeader = fileHeader;
	}

	public FileHeader getFileHeader() {
		return fileHeader;
	}

	public void setFileHeader(FileHeader fileHeader) {
		this.fileHeader = fileHeader;
	}

	public FileStorageExtPackage[] getExtPackage() {
		return extPackage;
	}

	public void setExtPackage(FileStorageExtPackage[] extPackage) {
		this.extPackage = extPackage;
	}
}
