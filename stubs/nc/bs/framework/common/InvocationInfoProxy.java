// Stand-in for the application server's nc.bs.framework.common.InvocationInfoProxy: the
// invocation context (user, group, client host, user data source) kept per thread; a thread
// started from a request thread starts with a copy of its values.
package nc.bs.framework.common;

import nc.jdbc.framework.DataSourceRegistry;

public class InvocationInfoProxy {

	private static final String DEFAULT_USER = "ufsadmin";
	private static final String DEFAULT_GROUP = "0001";
	private static final String DEFAULT_HOST = "127.0.0.1";

	private static final class Info {
		String userId = DEFAULT_USER;
		String groupId = DEFAULT_GROUP;
		String clientHost = DEFAULT_HOST;
		String userDataSource;
	}

	private static final InheritableThreadLocal<Info> INFO = new InheritableThreadLocal<Info>() {
		@Override
		protected Info initialValue() {
			return new Info();
		}

		@Override
		protected Info childValue(Info parent) {
			Info copy = new Info();
			copy.userId = parent.userId;
			copy.groupId = parent.groupId;
			copy.clientHost = parent.clientHost;
			copy.userDataSource = parent.userDataSource;
			return copy;
		}
	};

	private static final InvocationInfoProxy INSTANCE = new InvocationInfoProxy();

	private InvocationInfoProxy() {
	}

	public static InvocationInfoProxy getInstance() {
		return INSTANCE;
	}

	public String getUserId() {
		return INFO.get().userId;
	}

	public String getGroupId() {
		return INFO.get().groupId;
	}

	public String getClientHost() {
		return INFO.get().clientHost;
	}

	/** The data source set on this thread, or else the first configured one. */
	public String getUserDataSource() {
		String ds = INFO.get().userDataSource;
		if (ds == null || ds.isEmpty()) {
			ds = DataSourceRegistry.getDefaultName();
		}
		return ds;
	}

	public void setUserDataSource(String dataSource) {
		INFO.get().userDataSource = dataSource;
	}
}
