// Stand-in for the application server's nc.bs.framework.cluster.itf.AbstractClusterMessage: the
// base class of the project's cluster messages.
package nc.bs.framework.cluster.itf;

public abstract class AbstractClusterMessage implements ClusterMessage {

	private static final long serialVersionUID = 1L;

	public AbstractClusterMessage() {
	}
}
