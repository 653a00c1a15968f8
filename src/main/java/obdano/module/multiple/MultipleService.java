/*
 * Starts the multiple-point server and sends through it. startMultipleSvr scans for a port in the
 * multiple range, which sits just above the media range, then builds and starts a MultipleServer
 * there; it returns 0 on success or a negative ErrorCodes value. Later sends, state queries and
 * connection closes all go through that server. Before a start, they return errors, an empty
 * string or false, except querySvrState, which reports true.
 */
package obdano.module.multiple;

import obdano.network.adds.Connection;
import obdano.network.constants.ErrorCodes;
import obdano.network.constants.NetworkConstants;
import obdano.network.util.PortScanner;
import obdano.server.ServerListener;
import obdano.server.ServiceStatus;

/**
 * <p>Title: MultipleService</p>
 * <p>Description: 公共多点数据服务</p>
 */
public class MultipleService implements ServiceStatus {
	
	/**
	 * Static and shared by all instances: once any instance has started, a later startMultipleSvr
	 * call on another instance returns 0 while that instance's multipleServer stays null.
	 */
	private static boolean started = false;
	
	private MultipleServer multipleServer = null;

	/**
	 * 启动多点服务（0 成功; <0 错误）
	 */
	public int startMultipleSvr(String localIp, ServerListener svrListener){
		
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
			portScanner.startScan(NetworkConstants.PORT_MULTIPLE_SCAN_START, NetworkConstants.PORT_MULTIPLE_SCAN_END);
			// Waits up to 30 one-second polls. Without a reported port, or when an exception is
			// caught before one is read, port stays -1 and ERROR_START_FAILED is returned.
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
			multipleServer = new MultipleServer(port, svrListener);
			multipleServer.start("multipleSvr");
			started = true;
			return 0;
		}
	}
		
	/**
	 * 发送TCP包
	 * @return ErrorCodes: < 0 error
	 */
	public int sendMultiplePacketByTCP(int devID, Object obj) {
		// A null packet or an unstarted service gives ERROR_NOT_STARTED. A devID with no
		// connection gives ERROR_SEND_ABORTED. Otherwise the result of sendTCP is returned.
		if(null==obj|| null==multipleServer){
			return ErrorCodes.ERROR_NOT_STARTED;
		}else{
			Connection conn = multipleServer.GetDevConnection(devID);						
			if(null!=conn){
				return conn.sendTCP(obj);
			}else{
				return ErrorCodes.ERROR_SEND_ABORTED;
			}
		}
	}
	
	@Override
	public String querySvrInfo() {
		
		return (multipleServer!=null)?multipleServer.querySvrPort():"";
		
	}
	
	/**
	 * 获取服务状态，返回true表示正常，false表示异常
	 */
	@Override
	public boolean querySvrState() {
		
		if(started){
			if(this.multipleServer==null){
				return false;
			}else{
				return this.multipleServer.querySvrState();
			}
		}else{
			return true;
		}
		
	}
	
	/**
	 * 关闭当前服务监听连接
	 */
	public boolean closeConnectionById(int deviceId) {
		
		if(started && this.multipleServer!=null){
			return this.multipleServer.closeConnectionById(deviceId);
		}else {
			return false;
		}
	}
	
	
}
