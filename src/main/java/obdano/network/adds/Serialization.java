package obdano.network.adds;

import java.nio.ByteBuffer;

/**
 * Turns objects into bytes and back, for links that carry their own datagrams.
 */
public interface Serialization {

	void write(ByteBuffer buffer, Object object);

	Object read(Connection connection, ByteBuffer buffer);
}
