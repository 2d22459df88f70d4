/*
 * Singleton parser for the file service's date text format.
 */
package fendetor.pub.fs.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 文件服务的日期文本格式 yyyy-MM-dd HH:mm:ss
 */
public class FsDateUtilities {

	private static final FsDateUtilities INSTANCE = new FsDateUtilities();

	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	public static FsDateUtilities getInstance() {
		return INSTANCE;
	}

	public Date parse(String text) throws ParseException {
		// SimpleDateFormat is not thread-safe, so a fresh instance per call lets the singleton be
		// shared across threads; with lenient off, month 13 throws ParseException instead of
		// rolling into the next year.
		SimpleDateFormat format = new SimpleDateFormat(PATTERN);
		format.setLenient(false);
		return format.parse(text);
	}
}
