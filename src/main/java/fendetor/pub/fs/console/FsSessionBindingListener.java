/*
 * Keeps a shared map from session id to user name: the servlet container calls valueBound when an
 * instance is stored as a session attribute and valueUnbound when it is removed or the session
 * ends.
 */
package fendetor.pub.fs.console;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * caches the user name of each bound session
 *
 */
public class FsSessionBindingListener implements HttpSessionBindingListener {

	/**
	 * Shared by all instances; a second bind with the same session id overwrites its user name.
	 */
	protected static Map<String, String> sessionCache = Collections.synchronizedMap(new HashMap<>());

	String sessionId;
	String userName;
	
	public FsSessionBindingListener(String sessionId, String userName) {
		super();
		this.sessionId = sessionId;
		this.userName = userName;
	}
	
	public void valueBound(HttpSessionBindingEvent event) {
		sessionCache.put(sessionId, userName);
	}

	public void valueUnbound(HttpSessionBindingEvent event) {
		// Removal uses only the session id, so unbinding any listener with that id drops the
		// entry.
		sessionCache.remove(sessionId);
	}

}
