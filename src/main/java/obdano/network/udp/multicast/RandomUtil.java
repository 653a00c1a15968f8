package obdano.network.udp.multicast;

/**
 * Holder of the network helpers under the name some callers use.
 */
public class RandomUtil {

	public static class NetworkUtils extends obdano.network.udp.multicast.search.NetworkUtils {
	}
}
