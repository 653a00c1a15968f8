/*
 * Starts the media server and sends through it. startMediaSvr asks PortScanner for a port in the
 * media range, then builds and starts a MediaServer there; it returns 0 on success or a negative
 * ErrorCodes value. Sends, state queries and connection closes all go through that server. Before
 * a start, they return errors, an empty string or false, except querySvrState, which reports true.
 */
package obdano.module.media;

import obdano.network.adds.Connection;
import obdano.network.constants.ErrorCodes;
import obdano.network.constants.NetworkConstants;
import obdano.network.util.PortScanner;
import obdano.server.ServerListener;
import obdano.server.ServiceStatus;

/**
 * <p>Title: MediaService</p>
 * <p>Description:多媒体服务 </p>
 */
public class MediaService implements ServiceStatus {
	
	/**
	 * Static, so every MediaService instance shares it: once any instance has started,
	 * startMediaSvr on another returns 0 and builds no server of its own.
	 */
	private static boolean started = false;
	
	private MediaServer mediaServer = null;

	/**
	 * 启动多媒体服务（0 成功; <0 错误）
	 * @param localIp	手机本地IP
	 * @param svrListener	服务状态监听器
	 */
	public int startMediaSvr(String localIp, ServerListener svrListener){
		
		if(started){
			return 0;
		}
		
		if(null==localIp){
			return ErrorCodes.ERROR_NULL_ARGUMENT;
		}
		
		if(null==svrListener){
			return ErrorCodes.ERROR_NOT_STARTED;
		}
		int port = -1;
		PortScanner portScanner = PortScanner.getInstance(localIp);
		try {
			portScanner.startScan(NetworkConstants.PORT_MEDIA_SCAN_FIRST, NetworkConstants.PORT_MEDIA_SCAN_END);
			// Polls once a second, for up to 30 seconds. If the scan never reports a port, or an
			// exception such as an interrupted sleep ends the wait first, port stays -1 and the
			// start returns ERROR_START_FAILED.
			for(int j=0; j<30; j++){
				Thread.sleep(1000);
				if(portScanner.getScanRes()){
					port = portScanner.getPort();
					break;
				}
			}
			portScanner.stopScan();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		if(port<0){
			return ErrorCodes.ERROR_START_FAILED;
		}else{
			mediaServer = new MediaServer(port, svrListener);
			mediaServer.start("mediaSvr");
			started = true;
			return 0;
		}
	}
		
	/**
	 * 发送TCP包
	 * @return ErrorCodes: < 0 error
	 */
	public int sendMediaPacketByTCP(int devID, Object obj){
		// A null packet and an unstarted service both give ERROR_NOT_STARTED (-1100). An unknown
		// devID gives ERROR_SEND_ABORTED (-374).
		if(null==obj|| null==mediaServer){
			return ErrorCodes.ERROR_NOT_STARTED;
		}else{
			Connection conn = mediaServer.GetDevConnection(devID);						
			if(null!=conn){
				return conn.sendTCP(obj);
			}else{
				return ErrorCodes.ERROR_SEND_ABORTED;
			}
		}
	}
	
	@Override
	public String querySvrInfo(){
		
		return (mediaServer!=null)?mediaServer.querySvrPort():"";
		
	}
	
	
	/**
	 * 获取服务状态，返回true表示正常，false表示异常
	 */
	@Override
	public boolean querySvrState(){
		
		// Not started counts as normal. Started with no server counts as abnormal.
		if(started){
			if(this.mediaServer==null){
				return false;
			}else{
				return this.mediaServer.querySvrState();
			}
		}else{
			return true;
		}
		
	}
	
	
	/**
	 * 关闭当前服务监听连接
	 */
	public boolean closeConnectionById(int deviceId){
		
		if(started && this.mediaServer!=null){
			return this.mediaServer.closeConnectionById(deviceId);
		}else {
			return false;
		}
	}
	
	
}
