/*
 * Probes the file storage backend through the "UTEST" file transfer, downloading or removing a
 * given path and reporting the result as a small JSON string with "status" and "info" fields. Both
 * methods catch any exception and turn its message into an ERROR status instead of throwing.
 */
package fendetor.pub.fs.console;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import fendetor.pub.fs.client.FileStorageClient;

import org.apache.commons.lang3.StringUtils;

public class AvailabilityCheck {

	/**
	 * 
	 * @return JSON status message
	 */
	public String downloadTest(String filePath) {
		String msg;
		// The download is buffered in memory so its size and content can be echoed in the reply;
		// the stream is closed in finally.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			FileStorageClient client = FileStorageClient.getInstance();
			client.getFileTransfer("UTEST").download(filePath, out);
			// fileSize is the length of this string re-encoded in the platform charset, not the
			// number of bytes written to out.
			String message = out.toString();
			StringBuffer info = new StringBuffer();
			info.append("OK: fileSize=").append(message.getBytes().length)
			.append(", fileContent=").append(message);
			// An empty download is reported as ERROR, even though the info text starts with "OK".
			if(StringUtils.isEmpty(message)) {
				msg = "{\"status\":\"ERROR\",\"info\":\"" +info.toString() + "\"}";
			}else {
				msg = "{\"status\":\"OK\",\"info\":\"" +info.toString() + "\"}";
			}
		}catch (Exception e) {
			msg = "{\"status\":\"ERROR\",\"info\":\"ERROR: " +e.getMessage() + "\"}";
		}finally {
			closeOutputStream(out);
		}
		return msg;
	}
	
	/**
	 * 
	 * @param filePath	file path, storage path   e.g.: 2019/1/2/xxxx.txt or \\2019\\1\\2\xxxx.txt
	 * @return	message info
	 */
	public String deleteTest(String filePath) {
		String msg;
		try {
			FileStorageClient client = FileStorageClient.getInstance();
			client.getFileTransfer("UTEST").remove(filePath);
			StringBuffer info = new StringBuffer();
			info.append("OK: delete file sucess. filePath=").append(filePath);
			// OK only means that remove returned without throwing.
			msg = "{\"status\":\"OK\",\"info\":\"" +info.toString() + "\"}";
		}catch (Exception e) {
			msg = "{\"status\":\"ERROR\",\"info\":\"ERROR: " +e.getMessage() + "\"}";
		}
		return msg;
	}
	
	private void closeInputStream(InputStream in) {
		if(in != null) {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
	}

	private void closeOutputStream(OutputStream out) {
		if(out != null) {
			try {
				out.close();
			} catch (IOException e) {
			}
		}
	}
	
}
