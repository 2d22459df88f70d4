// Stand-in for the application server's nc.bs.framework.common.RuntimeEnv: NC home is the system
// property "nc.home", other properties are system properties ("nc.server.location" falls back to
// NC home), and the code always runs inside the server.
package nc.bs.framework.common;

public class RuntimeEnv {

	private static final RuntimeEnv INSTANCE = new RuntimeEnv();

	private RuntimeEnv() {
	}

	public static RuntimeEnv getInstance() {
		return INSTANCE;
	}

	public String getNCHome() {
		return System.getProperty("nc.home");
	}

	public String getProperty(String key) {
		String value = System.getProperty(key);
		if (value == null && "nc.server.location".equals(key)) {
			value = getNCHome();
		}
		return value;
	}

	public boolean isRunningInServer() {
		return true;
	}

	public boolean isThreadRunningInServer() {
		return true;
	}

	public boolean isDevelopMode() {
		return false;
	}

	public boolean isRunningInBrowser() {
		return false;
	}

	public static boolean isRunningInWeblogic() {
		return false;
	}

	public static boolean isRunningInWebSphere() {
		return false;
	}
}
