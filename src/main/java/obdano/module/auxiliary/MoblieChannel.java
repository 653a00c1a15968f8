/*
 * Receives packets on the mobile side. Each datagram is Kryo-deserialized and passed to the
 * listener, then answered with an AuxTimeMessage holding the current time, sent to the sender's
 * address and source port. Both channels register the same classes in the same order, which Kryo
 * uses to assign class IDs.
 */
package obdano.module.auxiliary;

import android.annotation.SuppressLint;

import obdano.network.protocol.AppOperationResult;
import obdano.network.protocol.MediaPlayState;
import obdano.network.protocol.RemoteControlInfo;
import obdano.network.protocol.StateHold;
import obdano.network.protocol.Volume;
import obdano.server.MessageListener;

import java.nio.ByteBuffer;
import java.util.Arrays;

class MoblieChannel extends AuxiliaryChannel {
	/**
	 * One instance is reused for every acknowledgement; it is only touched on the receive thread
	 * under the serializer lock.
	 */
	private AuxTimeMessage timeStamp = new AuxTimeMessage();

	public MoblieChannel(int receivePort, MessageListener listener) {
		super(receivePort, listener);
	}

	@Override
	@SuppressLint("NewApi")
	public void ParseUdpDataPacket(String strRemoteIpAddress, int remotePort,
			int dataLength, byte[] aryByte) {

		try {
			Object object = null;
			ByteBuffer buffer = null;
			// Copies only the valid bytes, so Kryo reads from a buffer whose limit is dataLength
			// rather than 2048.
			byte[] backConf = Arrays.copyOfRange(aryByte, 0, dataLength);
			buffer = ByteBuffer.allocate(backConf.length);
			buffer.clear();
			buffer.put(backConf);
			buffer.flip();
			// A deserialization failure jumps to the catch, so neither the listener call nor the
			// acknowledgement happens.
			object = serializer.read(null, buffer);

			if (listener != null)
				listener.received(strRemoteIpAddress, remotePort, dataLength,
						object);
			timeStamp.setTime(System.currentTimeMillis());
			// Goes to the packet's source port, where the TV box socket is bound, and is sent even
			// when no listener is set.
			sendAuxiliaryPacket(timeStamp, AuxiliaryModule.UdpDataType.KRYO, strRemoteIpAddress, remotePort);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void kryoRregister() {

		getKryo().register(RemoteControlInfo.class);
		getKryo().register(Volume.class);
		getKryo().register(AppOperationResult.class);
		getKryo().register(MediaPlayState.class);
		getKryo().register(StateHold.class);
		getKryo().register(AuxTimeMessage.class);
	}

}// endMoblie
