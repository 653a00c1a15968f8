/*
 * Server side of the multiple-point channel: a BaseServer on a given port that registers the same
 * five Kryo classes, in the same order, as MultipleClient, and reports its port as text.
 */
package obdano.module.multiple;

import com.esotericsoftware.kryo.Kryo;

import obdano.network.adds.KryoServer;
import obdano.network.protocol.AppOperationInfo;
import obdano.network.protocol.AppOperationResult;
import obdano.network.protocol.CommonTool;
import obdano.network.protocol.FeedbackTVInfo;
import obdano.network.protocol.StateHold;
import obdano.server.BaseServer;
import obdano.server.ServerListener;

/**
 * <p>Title: MultipleServer</p>
 * <p>Description: 公共多点服务</p>
 */
public class MultipleServer extends BaseServer {

	public MultipleServer(int port, ServerListener svrListener) {
		super(port, svrListener);
	}

	/**
	 * 注册服务（注册kryo中所用到的类） 
	 */
	@Override
	public void registerKryoClass(KryoServer kryoServer) {
		if(kryoServer != null){
			// A null kryoServer skips registration without any error.
			Kryo kryo = kryoServer.getKryo();
			kryo.register(CommonTool.class);
			kryo.register(AppOperationInfo.class);
			kryo.register(AppOperationResult.class);
			kryo.register(StateHold.class);
			kryo.register(FeedbackTVInfo.class);
		}
	}
	
	public String querySvrPort(){
		
		// Concatenating with the empty string gives the port's decimal text, so 10601 becomes
		// "10601".
		return   "" + super.getPort();
	}
	
}
