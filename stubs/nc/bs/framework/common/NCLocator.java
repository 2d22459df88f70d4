// Stand-in for the application server's nc.bs.framework.common.NCLocator: finds a service
// implementation through java.util.ServiceLoader (the project's META-INF/services entries) and
// keeps one instance per interface; null when none is registered.
package nc.bs.framework.common;

import java.util.Iterator;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

import nc.bs.logging.Logger;

public class NCLocator {

	private static final NCLocator INSTANCE = new NCLocator();

	private final ConcurrentHashMap<Class<?>, Object> services = new ConcurrentHashMap<Class<?>, Object>();

	private NCLocator() {
	}

	public static NCLocator getInstance() {
		return INSTANCE;
	}

	public <T> T lookup(Class<T> itf) {
		Object found = services.get(itf);
		if (found == null) {
			found = load(itf, Thread.currentThread().getContextClassLoader());
			if (found == null) {
				found = load(itf, NCLocator.class.getClassLoader());
			}
			if (found == null) {
				return null;
			}
			Object previous = services.putIfAbsent(itf, found);
			if (previous != null) {
				found = previous;
			}
		}
		return itf.cast(found);
	}

	private static <T> T load(Class<T> itf, ClassLoader loader) {
		if (loader == null) {
			return null;
		}
		try {
			Iterator<T> it = ServiceLoader.load(itf, loader).iterator();
			return it.hasNext() ? it.next() : null;
		} catch (ServiceConfigurationError e) {
			Logger.error("service lookup failed for " + itf.getName(), e);
			return null;
		}
	}
}
