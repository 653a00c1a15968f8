/*
 * Server side of the media channel: a BaseServer on a given port that registers the same four Kryo
 * classes, in the same order, as MediaClient, and reports its port as text.
 */
package obdano.module.media;

import obdano.network.adds.KryoServer;
import obdano.network.protocol.MediaPlay;
import obdano.network.protocol.MediaPlayState;
import obdano.network.protocol.StateHold;
import obdano.network.protocol.Volume;
import obdano.server.BaseServer;
import obdano.server.ServerListener;

/**
 * <p>Title: MediaServer</p>
 * <p>Description: 多媒体服务</p>
 */
class MediaServer extends BaseServer {

	public MediaServer(int port, ServerListener svrListener) {
		super(port, svrListener);
	}

	public String querySvrPort(){
		
		// Concatenating with the empty string turns the int port into decimal text, so 9601
		// becomes "9601".
		return   "" + super.getPort();
	}

	/**
	 * 注册服务（注册kryo中所用到的类） 
	 */
	@Override
	public void registerKryoClass(KryoServer kryoServer) {
		if(kryoServer != null){
			kryoServer.getKryo().register(MediaPlay.class);
			kryoServer.getKryo().register(MediaPlayState.class);
			kryoServer.getKryo().register(Volume.class);
			
			kryoServer.getKryo().register(StateHold.class);
		}

	}
	
}
