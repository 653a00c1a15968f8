package obdano.network.udp.multicast.transmitter;

/**
 * An object could not be sent.
 */
public class TransmitterException extends Exception {

	public TransmitterException(String message) {
		super(message);
	}

	public TransmitterException(String message, Throwable cause) {
		super(message, cause);
	}
}
