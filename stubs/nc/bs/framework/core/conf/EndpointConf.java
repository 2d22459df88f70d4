// Stand-in for the application server's endpoint configuration of a server: its port, as text.
package nc.bs.framework.core.conf;

public class EndpointConf {

	private final String port;

	public EndpointConf(String port) {
		this.port = port;
	}

	public String getPort() {
		return port;
	}
}
