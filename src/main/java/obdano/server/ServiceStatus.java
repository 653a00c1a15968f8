/*
 * Health and info query; a false state makes ModuleWatchdog end the process.
 */
package obdano.server;

public interface ServiceStatus {
	boolean querySvrState();

	String querySvrInfo();
}
