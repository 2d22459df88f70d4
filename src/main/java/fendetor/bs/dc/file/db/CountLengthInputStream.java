package fendetor.bs.dc.file.db;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Counts the bytes read through it. mark/reset are forwarded to the wrapped stream, and reset
 * also restores the count taken at mark, so a stream measured by reading it and resetting counts
 * only the bytes read after the reset.
 */
public class CountLengthInputStream extends FilterInputStream {

	/**
	 * count is the number of bytes returned by reads since construction, or since the last mark if
	 * reset was called.
	 */
	private long count = 0;
	/**
	 * The value of count when mark was last called; reset copies it back into count.
	 */
	private long markCount = 0;

	public CountLengthInputStream(InputStream in) {
		super(in);
	}

	/**
	 * @return 已读取的字节数
	 */
	public long getCount() {
		return count;
	}

	@Override
	public int read() throws IOException {
		int b = super.read();
		if (b != -1) {
			count++;
		}
		return b;
	}

	@Override
	public int read(byte[] b) throws IOException {
		// Routes through the three-argument read, so every byte is counted there and only there.
		return this.read(b, 0, b.length);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = super.read(b, off, len);
		// End of stream (-1) and a zero-byte read leave the count unchanged.
		if (n > 0) {
			count += n;
		}
		return n;
	}

	@Override
	public synchronized void mark(int readlimit) {
		super.mark(readlimit);
		markCount = count;
	}

	@Override
	public synchronized void reset() throws IOException {
		super.reset();
		// Bytes read after mark and replayed after reset are not counted twice: mark at 10, read
		// 5, reset gives 10 again. If the wrapped stream refuses reset, its exception leaves count
		// unchanged.
		count = markCount;
	}
}
