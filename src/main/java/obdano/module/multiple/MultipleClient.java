/*
 * TCP client for the multiple-point channel. It extends TcpClient and registers with Kryo the five
 * packet classes this channel carries. Each send method passes its packet to the inherited TCP
 * send and returns that int result.
 */
package obdano.module.multiple;

import com.esotericsoftware.kryo.Kryo;

import obdano.network.adds.KryoClient;
import obdano.network.protocol.AppOperationInfo;
import obdano.network.protocol.AppOperationResult;
import obdano.network.protocol.CommonTool;
import obdano.network.protocol.FeedbackTVInfo;
import obdano.network.protocol.StateHold;
import obdano.server.ClientListener;
import obdano.server.TcpClient;

/**
 * Title: MultipleClient
 */
public class MultipleClient extends TcpClient {

	public MultipleClient(String serverIp, int serverPort, ClientListener clientListener) {
		super(serverIp, serverPort, clientListener);
	}
	
	/**
	 * 用于开启通道服务 
	 */
	public void start(){
		super.start("MultipleClient");
	}
	
	/**
	 * 用于关闭通道服务 
	 */
	@Override
	public void stop(){
		super.stop();
	}

	/**
	 * 注册服务（注册kryo中所用到的类） 
	 */
	@Override
	public void kryoRregister(KryoClient kryoClient) {
		if(kryoClient != null){
			Kryo kryo = kryoClient.getKryo();
			// By default Kryo numbers classes in registration order, so this list and its order
			// must match MultipleServer.registerKryoClass. Any class added here must be added
			// there in the same place.
			kryo.register(CommonTool.class);
			kryo.register(AppOperationInfo.class);
			kryo.register(AppOperationResult.class);
			kryo.register(StateHold.class);
			kryo.register(FeedbackTVInfo.class);
		}
	}

	/**
	 * 发送公共工具数据包 
	 */
	public int sendCommonToolPacket(CommonTool packet) {
		return super.sendPacketByTcp(packet);
	}
	
	/**
	 * 发送应用操作信息数据包
	 */
	public int sendAppOperationInfoPacket(AppOperationInfo packet) {
		return super.sendPacketByTcp(packet);
	}
	
	/**
	 * Takes the same path as the other send methods.
	 */
	public int sendFeedbackTVInfoPacket(FeedbackTVInfo packet) {
		return super.sendPacketByTcp(packet);
	}
	
	/**
	 * 通道连接状态
	 */
	@Override
	public boolean isConnect(){
		return super.isConnect();
	}
	
}
