// Stand-in for the application server's nc.bs.framework.core.conf.ClusterConf: the servers of a
// cluster. This host runs a single server, so Configuration never hands one out.
package nc.bs.framework.core.conf;

public class ClusterConf {

	private final ServerConf[] peers;

	public ClusterConf(ServerConf[] peers) {
		this.peers = peers == null ? new ServerConf[0] : peers.clone();
	}

	public ServerConf[] getPeers() {
		return peers.clone();
	}
}
