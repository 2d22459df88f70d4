// Stand-in for the application server's nc.bs.framework.server.ServerConfiguration: the data
// source names listed in NCHOME/ierp/bin/datasource.properties.
package nc.bs.framework.server;

import nc.jdbc.framework.DataSourceRegistry;

public class ServerConfiguration {

	private static final ServerConfiguration INSTANCE = new ServerConfiguration();

	private ServerConfiguration() {
	}

	public static ServerConfiguration getServerConfiguration() {
		return INSTANCE;
	}

	public String[] getDataSourceNames() {
		return DataSourceRegistry.getNames();
	}
}
