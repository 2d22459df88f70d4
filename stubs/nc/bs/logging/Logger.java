// Stand-in for the application server's nc.bs.logging.Logger: appends
// "yyyy-MM-dd HH:mm:ss LEVEL message" lines to NCHOME/nclogs/<server name>/<module>.log,
// where the module is set per thread by init() (default "nc-log"). Never throws.
package nc.bs.logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import nc.bs.framework.common.RuntimeEnv;
import nc.bs.framework.server.BusinessAppServer;

public class Logger {

	private static final String DEFAULT_MODULE = "nc-log";

	private static final InheritableThreadLocal<String> MODULE = new InheritableThreadLocal<String>() {
		@Override
		protected String initialValue() {
			return DEFAULT_MODULE;
		}
	};

	private Logger() {
	}

	public static void init(String module) {
		MODULE.set(module == null || module.trim().isEmpty() ? DEFAULT_MODULE : module.trim());
	}

	public static void debug(Object msg) {
		write("DEBUG", msg, null);
	}

	public static void error(Object msg) {
		if (msg instanceof Throwable) {
			Throwable t = (Throwable) msg;
			write("ERROR", t.toString(), t);
		} else {
			write("ERROR", msg, null);
		}
	}

	public static void error(String msg, Throwable t) {
		write("ERROR", msg, t);
	}

	private static synchronized void write(String level, Object msg, Throwable t) {
		try {
			String home = RuntimeEnv.getInstance().getNCHome();
			if (home == null) {
				return;
			}
			String server = BusinessAppServer.getInstance().getConfiguration().getServerConf().getName();
			File dir = new File(new File(home, "nclogs"), server);
			if (!dir.isDirectory() && !dir.mkdirs()) {
				return;
			}
			StringBuilder line = new StringBuilder();
			line.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			line.append(' ').append(level).append(' ').append(String.valueOf(msg)).append(System.lineSeparator());
			if (t != null) {
				StringWriter trace = new StringWriter();
				t.printStackTrace(new PrintWriter(trace));
				line.append(trace);
			}
			File file = new File(dir, MODULE.get() + ".log");
			try (Writer w = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
				w.write(line.toString());
			}
		} catch (Throwable ignored) {
			// logging must never disturb the caller
		}
	}
}
