/*
 * Prefixes messages with a fixed tag and passes them to nc.bs.logging.Logger at error or debug
 * level; variants taking an exception append toString's text: each throwable of the cause chain
 * with its stack frames.
 */
package fendetor.pub.fs.util;

import nc.bs.logging.Logger;

public class FsLogger {

	public static void error(String msg, Exception e) {
		Logger.error("fendetor_fs,@UFS: " + msg + "\n\r" + toString(e));
	}

	public static void error(String msg) {
		Logger.error("fendetor_fs,@UFS: " + msg);
	}

	public static void debug(String msg, Exception e) {
		Logger.debug("fendetor_fs,@UFS: " + msg + "\n\r" + toString(e));
	}

	public static void debug(String msg) {
		Logger.debug("fendetor_fs,@UFS: " + msg);
	}

	public static void debug(int msg) {
		Logger.debug("fendetor_fs,@UFS: " + msg);
	}

	public static void debug(boolean msg) {
		Logger.debug("fendetor_fs,@UFS: " + msg);
	}

	public static String toString(Throwable e) {
		if (e == null)
			return "";
		final StringBuilder log = new StringBuilder();
		int count = 0;
		// Stops after 50 throwables, so a cause chain that loops back on itself still ends.
		while (e != null && count < 50) {
			count++;
			log.append(e.toString());
			StackTraceElement[] trace = e.getStackTrace();
			for (int i = 0; i < trace.length; i++)
				log.append("\r\n\tab " + trace[i]);
			e = e.getCause();
		}
		return log.toString();
	}
}
