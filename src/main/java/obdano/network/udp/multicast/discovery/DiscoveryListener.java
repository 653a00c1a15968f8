package obdano.network.udp.multicast.discovery;

import java.net.InetAddress;

/**
 * Receives what a {@link DiscoveryChannel} hears.
 */
public interface DiscoveryListener {

	void onDiscoveryStarted();

	void onDiscoveryStopped();

	void onDiscoveryError(int errorCode, Exception ex);

	/**
	 * @param address the sender of the datagram
	 * @param object  the object it carried
	 */
	void onIntentDiscovered(InetAddress address, Object object);
}
