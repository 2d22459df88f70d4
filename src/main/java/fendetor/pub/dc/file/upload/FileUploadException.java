/*
 * Checked exception that keeps the cause's message as its own and captures the cause's full stack
 * trace as text.
 */
package fendetor.pub.dc.file.upload;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

public class FileUploadException extends Exception {

	private static final long serialVersionUID = 4813217861984980679L;
	private String detailMessage = null ;
	
	public FileUploadException(Throwable th) {
		super(th.getMessage());
		// Rendered once at construction and returned by getDetailMessage.
		this.detailMessage = this.dumpThrowable(th);
	}
	
	private String dumpThrowable(Throwable thr) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintWriter pw = new PrintWriter(baos);
		thr.printStackTrace(pw);
		pw.flush();
		byte[] bytes = baos.toByteArray();
		// Bytes are written and decoded with the platform default charset, so the text
		// round-trips.
		return new String(bytes);
	}
	
	public String getDetailMessage(){
		return this.detailMessage;
	}

}
