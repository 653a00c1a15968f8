/*
 * Ends the whole process when any registered service reports it is no longer running. start
 * launches one daemon thread that first waits 60 check intervals. After that it polls each
 * module's querySvrState every interval. addModule may be called from other threads because it and
 * the scan hold the same lock.
 */
package obdano.server;

import java.util.ArrayList;
import java.util.List;

public class ModuleWatchdog implements Runnable {

	private Thread thread = null;
	private int checkIntervalMs = 1000;
	private List<ServiceStatus> modules = new ArrayList<ServiceStatus>();
	private Object lock = new Object();

	@Override
	public void run() {

		try {
			// With start(3000) this first wait is 180000 ms before any module is checked.
			Thread.sleep(checkIntervalMs * 60);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		while (true) {
			try {
				synchronized (lock) {
					// Holding the lock for the whole scan blocks addModule until the pass ends.
					for (ServiceStatus module : modules) {
						if (module == null) {
							continue;
						}
						// a module that stopped running terminates the whole process
						if (!checkSvrIsRuning(module)) {
							System.out.println("quit app!!!, for module:" + module.querySvrInfo() + " state is "
									+ module.querySvrState());
							android.os.Process.killProcess(android.os.Process.myPid());
							System.exit(0);
						}
					}
				}

				Thread.sleep(checkIntervalMs);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public boolean checkSvrIsRuning(ServiceStatus module) {
		return module.querySvrState();
	}

	public void addModule(ServiceStatus module) {
		if (module == null) {
			return;
		}
		try {
			synchronized (lock) {
				modules.add(module);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void start(int checkIntervalMs) {
		// Values of 1000 or less keep the current interval, which defaults to 1000 ms.
		if (checkIntervalMs > 1000) {
			this.checkIntervalMs = checkIntervalMs;
		}
		if (thread == null) {
			thread = new Thread(this, "SvrPortChecker");
			thread.setDaemon(true);
			thread.start();
		}
	}

}
