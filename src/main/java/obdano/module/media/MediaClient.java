/*
 * TCP client for the media control channel. It extends TcpClient and registers with Kryo the four
 * packet classes this channel carries. Media-play and volume packets go to the inherited TCP send,
 * and its int result is returned unchanged.
 */
package obdano.module.media;

import com.esotericsoftware.kryo.Kryo;

import obdano.network.adds.KryoClient;
import obdano.network.protocol.MediaPlay;
import obdano.network.protocol.MediaPlayState;
import obdano.network.protocol.StateHold;
import obdano.network.protocol.Volume;
import obdano.server.ClientListener;
import obdano.server.TcpClient;

/**
 * 手机多媒体控制通道
 */
public class MediaClient extends TcpClient {

	public MediaClient(String serverIp, int serverPort, ClientListener clientListener) {
		super(serverIp, serverPort, clientListener);
	}
	
	/**
	 * 用于开启通道服务 
	 */
	public void start(){
		super.start("MediaClient");
	}
	
	/**
	 * 用于关闭通道服务 
	 */
	@Override
	public void stop(){
		super.stop();
	}

	/**
	 * TCP发送多媒体播放数据包
	 */
	public int sendMediaPacketByTcp(MediaPlay packet) {
		return super.sendPacketByTcp(packet);
	}
	
	/**
	 * TCP发送音量数据包
	 */
	public int sendVolumePacket(Volume packet){
		return super.sendPacketByTcp(packet);
	}
	
	@Override
	public void kryoRregister(KryoClient kryoClient) {
		// A null kryoClient skips registration without any error.
		if(kryoClient!=null){
			
			Kryo kryo = kryoClient.getKryo();
			
			// By default Kryo numbers classes in registration order, so this list and its order
			// must match MediaServer.registerKryoClass, or packets decode as the wrong type.
			kryo.register(MediaPlay.class);
			kryo.register(MediaPlayState.class);
			kryo.register(Volume.class);
			kryo.register(StateHold.class);
			
		}
	}

	/**
	 * 通道连接状态
	 */
	@Override
	public boolean isConnect(){
		return super.isConnect();
	}
	
}
