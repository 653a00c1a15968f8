package obdano.network.adds;

/**
 * The keep-alive that KryoNet sends on an idle TCP link, as handed to a {@link KryoListener}.
 */
public final class KeepAlive {

	static final KeepAlive INSTANCE = new KeepAlive();

	private KeepAlive() {
	}
}
