// Stand-in for the application server's nc.bs.framework.cluster.itf.AbstractClusterListener:
// receives cluster messages; implementations are registered in
// META-INF/services/nc.bs.framework.cluster.itf.AbstractClusterListener.
package nc.bs.framework.cluster.itf;

public abstract class AbstractClusterListener {

	public abstract void onMessage(ClusterMessage message);
}
