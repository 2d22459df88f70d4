// Stand-in for the application server's nc.bs.framework.core.conf.ClusterConf: the servers of a
// cluster. This host runs a single server, so Configuration never hands one out.
package nc.bs.framework.core.conf;

public class ClusterConf {

	public ServerConf[] getPeers() {
		return new ServerConf[0];
	}
}
