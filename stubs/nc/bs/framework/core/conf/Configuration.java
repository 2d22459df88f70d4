// Stand-in for the application server's nc.bs.framework.core.conf.Configuration: one server (no
// cluster) named by the system property "nc.server.name" (default "server"), reachable at the
// system property "nc.server.endpoint" (default "http://127.0.0.1:8080"); its data sources are
// the ones in NCHOME/ierp/bin/datasource.properties.
package nc.bs.framework.core.conf;

import nc.jdbc.framework.DataSourceRegistry;

public class Configuration {

	private final String serverName;
	private final String endpoint;

	public Configuration() {
		this.serverName = System.getProperty("nc.server.name", "server");
		this.endpoint = System.getProperty("nc.server.endpoint", "http://127.0.0.1:8080");
	}

	public String getServerName() {
		return serverName;
	}

	/** URL of the named server; only this server is known. */
	public String getEndpoint(String name) {
		return serverName.equals(name) ? endpoint : null;
	}

	public String getMasterEndpoint() {
		return endpoint;
	}

	public String[] getDataSourceNames() {
		return DataSourceRegistry.getNames();
	}

	/** null: a single server, not a cluster. */
	public ClusterConf getClusterConf() {
		return null;
	}

	public ServerConf getServerConf() {
		return new ServerConf(serverName, endpoint);
	}
}
