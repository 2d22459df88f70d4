// Stand-in for the application server's nc.bs.framework.cluster.itf.ClusterMessage: a message
// sent to every server of the cluster.
package nc.bs.framework.cluster.itf;

import java.io.Serializable;

public interface ClusterMessage extends Serializable {
}
