package obdano.network.adds;

import com.esotericsoftware.kryo.Kryo;

import java.nio.ByteBuffer;

/**
 * {@link Serialization} with KryoNet's Kryo serialization: each class must be registered on both
 * ends in the same order when registration is required.
 */
public class KryoSerialization implements Serialization {

	private final com.esotericsoftware.kryonet.KryoSerialization serialization;

	public KryoSerialization(boolean registrationRequired) {
		Kryo kryo = new Kryo();
		kryo.setReferences(false);
		kryo.setRegistrationRequired(registrationRequired);
		serialization = new com.esotericsoftware.kryonet.KryoSerialization(kryo);
	}

	public Kryo getKryo() {
		return serialization.getKryo();
	}

	@Override
	public void write(ByteBuffer buffer, Object object) {
		serialization.write(null, buffer, object);
	}

	@Override
	public Object read(Connection connection, ByteBuffer buffer) {
		return serialization.read(null, buffer);
	}
}
