package obdano.network.udp.multicast.discovery;

/**
 * A discovery channel could not be opened.
 */
public class DiscoveryException extends Exception {

	public DiscoveryException(String message, Throwable cause) {
		super(message, cause);
	}
}
