// Stand-in for the application server's nc.bs.framework.cluster.impl.ClusterMessageFacade: this
// host is a single server, so a message is delivered in-process, synchronously, to every
// AbstractClusterListener registered through java.util.ServiceLoader.
package nc.bs.framework.cluster.impl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

import nc.bs.framework.cluster.itf.AbstractClusterListener;
import nc.bs.framework.cluster.itf.ClusterMessage;
import nc.bs.logging.Logger;

public class ClusterMessageFacade {

	private ClusterMessageFacade() {
	}

	public static void sendMessage(ClusterMessage message) {
		for (AbstractClusterListener listener : listeners()) {
			try {
				listener.onMessage(message);
			} catch (RuntimeException e) {
				Logger.error("cluster listener " + listener.getClass().getName() + " failed", e);
			}
		}
	}

	private static List<AbstractClusterListener> listeners() {
		List<AbstractClusterListener> result = new ArrayList<AbstractClusterListener>();
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			loader = ClusterMessageFacade.class.getClassLoader();
		}
		try {
			Iterator<AbstractClusterListener> it = ServiceLoader.load(AbstractClusterListener.class, loader).iterator();
			while (it.hasNext()) {
				result.add(it.next());
			}
		} catch (Throwable t) {
			Logger.error("cannot load cluster listeners", t);
		}
		return result;
	}
}
