package obdano.network.constants;

/**
 * Device attributes carried by a DiscoveryInfo. A phone announces itself as NON_TV, which a TV
 * reads as a SERVER to answer; a TV announces itself as TV, which a phone accepts as a TV_DEVICE.
 */
public class DeviceAttr {

	public static final int TV = 1;

	public static final int NON_TV = 2;

	public static final int SERVER = NON_TV;

	public static final int TV_DEVICE = TV;

	/** businessInfo key of the remote-control (UDP) port */
	public static final String REMOTE = "Remote";
}
