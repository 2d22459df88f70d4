// Stand-in for the application server's nc.bs.framework.execute.Executor: start() runs run() on
// a new daemon thread, so the caller does not wait for it.
package nc.bs.framework.execute;

import nc.bs.logging.Logger;

public abstract class Executor implements Runnable {

	public void start() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Executor.this.run();
				} catch (Throwable t) {
					Logger.error("executor task failed", t);
				}
			}
		}, "nc-executor");
		thread.setDaemon(true);
		thread.start();
	}
}
