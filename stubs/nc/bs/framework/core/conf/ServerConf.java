// Stand-in for the application server's nc.bs.framework.core.conf.ServerConf: a server's name
// and its HTTP or HTTPS endpoint, taken from the endpoint URL.
package nc.bs.framework.core.conf;

import java.net.URI;

public class ServerConf {

	private final String name;
	private final String endpoint;
	private final boolean https;

	public ServerConf(String name, String endpoint) {
		this.name = name;
		this.endpoint = endpoint;
		this.https = endpoint != null && endpoint.toLowerCase().startsWith("https:");
	}

	public String getName() {
		return name;
	}

	public EndpointConf getHttpEndpointConf() {
		return https || endpoint == null ? null : new EndpointConf(port(80));
	}

	public EndpointConf getHttpsEndpointConf() {
		return https ? new EndpointConf(port(443)) : null;
	}

	public String getHttpsEndpoint() {
		return https ? endpoint : null;
	}

	private String port(int defaultPort) {
		int port = -1;
		try {
			port = URI.create(endpoint.trim()).getPort();
		} catch (IllegalArgumentException e) {
			// not a URL: keep the scheme's default port
		}
		return String.valueOf(port < 0 ? defaultPort : port);
	}
}
