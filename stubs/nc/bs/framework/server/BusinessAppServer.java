// Stand-in for the application server's nc.bs.framework.server.BusinessAppServer: gives the
// configuration of this single server (see Configuration).
package nc.bs.framework.server;

import nc.bs.framework.core.conf.Configuration;

public class BusinessAppServer {

	private static final BusinessAppServer INSTANCE = new BusinessAppServer();

	private BusinessAppServer() {
	}

	public static BusinessAppServer getInstance() {
		return INSTANCE;
	}

	public Configuration getConfiguration() {
		return new Configuration();
	}
}
