/*
 * Receives packets on the TV box side. The source port decides the format: packets from port 8055
 * are Kryo-decoded, while packets from any other port reach the listener as raw bytes. An
 * AuxTimeMessage from 8055 is not forwarded; it sets ackReceived. sendAuxiliaryPacketBySync polls
 * that flag to stop its resends.
 */
package obdano.module.auxiliary;

import android.annotation.SuppressLint;

import com.esotericsoftware.minlog.Log;

import obdano.network.protocol.AppOperationResult;
import obdano.network.protocol.MediaPlayState;
import obdano.network.protocol.RemoteControlInfo;
import obdano.network.protocol.StateHold;
import obdano.network.protocol.Volume;
import obdano.server.MessageListener;

import java.nio.ByteBuffer;
import java.util.Arrays;

class TvboxChannel extends AuxiliaryChannel {
	private int retryCount = 0;
	/**
	 * Volatile because the receive thread sets it while the sending thread polls it.
	 */
	private volatile boolean ackReceived = false;

	public TvboxChannel(int receivePort, MessageListener listener) {
		super(receivePort, listener);

	}

	@Override
	@SuppressLint("NewApi")
	public void ParseUdpDataPacket(String strRemoteIpAddress, int remotePort,
			int dataLength, byte[] aryByte) {
		try {
			// 8055 is the port the mobile channel binds, so only its packets are treated as Kryo
			// data.
			if (remotePort == 8055) {
				Object object = null;
				ByteBuffer buffer = null;
				byte[] backConf = Arrays.copyOfRange(aryByte, 0, dataLength);
				buffer = ByteBuffer.allocate(backConf.length);
				buffer.clear();
				buffer.put(backConf);
				buffer.flip();
				object = serializer.read(null, buffer);
				if (object instanceof AuxTimeMessage) {
					if (Log.INFO)	Log.info("AuxiliaryTVBOX", "tvbox receive AuxUdpRsp time:"+ ((AuxTimeMessage) object).getTime());
					ackReceived = true;
				} else {
					if (listener != null)
						listener.received(strRemoteIpAddress, remotePort,
								dataLength, object);
				}
			} else {
				// Passes the whole 2048-byte receive buffer, so the listener must use dataLength
				// to know how many bytes are real.
				if (listener != null)
					listener.received(strRemoteIpAddress, remotePort,
							dataLength, aryByte);
			}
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

	/**
	 * Sends up to three times, one second apart, and stops once an acknowledgement arrives. If the
	 * ack lands during the first sleep, the second pass sees the flag and breaks: one send. With
	 * no ack there are three sends over about 3 s. It always returns 0.
	 */
	public int sendAuxiliaryPacketBySync(Object data, AuxiliaryModule.UdpDataType fmt,
			String strRemoteListenAddress, int DstPort) {
		retryCount = 3;
		ackReceived = false;
		try {
			while (retryCount > 0) {
				if (ackReceived == false) {
					super.sendAuxiliaryPacket(data, fmt, strRemoteListenAddress,
							DstPort);
				} else
					break;
				Thread.sleep(1000);
				retryCount--;
			}
		} catch (Exception e) {
			// Restores the thread's interrupt status, which catching InterruptedException clears.
			if (e instanceof InterruptedException)
				Thread.currentThread().interrupt();
			e.printStackTrace();
		}

		// Resets the shared state so the next call starts with no acknowledgement recorded.
		retryCount = 0;
		ackReceived = false;
		return 0;
	}

}// endTvbox
