/*
 * Holds one file bound for storage: module id, file name, content buffered in memory as a
 * byte-array stream, its byte count as the original size, and encrypt and compress flags that
 * start at 0.
 */
package fendetor.pub.fs.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class FileProcessModel {

	String moduleId;

	String fileName;

	InputStream inputStream;
	
	private long originalFileSize;
	
	private int encrypt;
	
	private int compress;


	public FileProcessModel(String moduleId, String fileName,
			InputStream inputStream) {
		super();
		this.moduleId = moduleId;
		this.fileName = fileName;
		this.encrypt = 0;
		this.compress = 0;
		// The passed stream is turned into bytes and not kept, so originalFileSize is the buffered
		// length, e.g. 5000 for 5000 bytes.
		byte[] inputBytes = uap.pub.fs.util.FileStorageUtil.stream2Bytes(inputStream);
		this.inputStream = new ByteArrayInputStream(inputBytes);
		originalFileSize = inputBytes.length;
	}

	public String getModuleId() {
		return moduleId;
	}

	public String getFileName() {
		return fileName;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public long getOriginalFileSize() {
		return originalFileSize;
	}

	public void setOriginalFileSize(long originalFileSize) {
		this.originalFileSize = originalFileSize;
	}

	public int getEncrypt() {
		return encrypt;
	}

	public void setEncrypt(int encrypt) {
		this.encrypt = encrypt;
	}

	public int getCompress() {
		return compress;
	}

	public void setCompress(int compress) {
		this.compress = compress;
	}
}
