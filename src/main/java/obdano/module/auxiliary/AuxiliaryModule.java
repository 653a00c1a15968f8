package obdano.module.auxiliary;

import obdano.server.MessageListener;

/**
 * 该类为手机或其它设备向机顶盒或其它设备发送数据的辅助通道。
 * 
 * 新建实例后，需要在程序的启动时调用方法<code>startTvAuxiliaryChannel(int, MessageListener)</code>，开启数据接收服务。
 * 
 * 
 */
public class AuxiliaryModule {

	/**
	 * UDP数据格式， Kryo 为KRYO序列化格式，BIN为二进制格式。
	 * 
	 * 
	 */
	public enum UdpDataType {
		/** KRYO序列化数据格式 */
		KRYO,
		/** 二进制格式 */
		BIN,
	}

	private static MoblieChannel moblieChannel = null;

	/**
	 * 开启接收机顶盒或其它设备辅助数据的服务，仅当手机或其它设备需要开启该服务。<br>
	 * <br>
	 * 该方法需要在程序的启动时调用。
	 * 
	 * 
	 * @param listener
	 *            辅助数据接收的监听接口。
	 * @return 正常启动返回0，其它错误代码意思如下： <br>
	 *         -1100：传入的参数错误，<code>listener</code>类别为<code>null</code>。<br>
	 *         -1101：服务已经开启，无需重新开启。
	 */
	public int startMoblieAuxiliaryChannel(MessageListener listener) {
		int retVal = 0;
		// servcie already start
		if (moblieChannel != null) {
			retVal = -1101;
		} else {
			if (listener == null){
				retVal = -1100;
			}else{
			moblieChannel = new MoblieChannel(8055, listener);
			moblieChannel.start("UdpPortMoblie");
			
		}
			
		}
		return retVal;
	}

	/**
	 * 向机顶盒发送数据，以特定的数据格式。<br>
	 * <br>
	 * 该方法需要在调用<code>startMoblieAuxiliaryChannel(MessageListener)</code>方法之后。
	 * 
	 * @param data
	 *            生成KEYO序列化数据或者字节数据，其中字节数据为<code>byte[]</code>形式。
	 * @param fmt
	 *            决定使用UDP数据封包所使用的数据格式，详见<code>UdpDataType</code>的类别。
	 * @param destIP
	 *            向目标设备发送辅助数据的IP，为<code>String</code>类别。
	 * @param destPort
	 *            向目标设备发送辅助数据的端口，一般来是8066。
	 * @return 正常发送返回0，其它错误代码意思如下： <br>
	 *         -1100：传入的参数错误，<code>data</code>或<code>destIP</code>类别为<code>null</code>，或服务未开启。<br>
	 *         -1：发送失败。
	 */
	public int sendAuxiliaryPacketToTVBOX(Object data, UdpDataType fmt,
			String destIP, int destPort) {
		int retVal = 0;
		if (data == null || moblieChannel == null || destIP == null) {
			retVal = -1100;
		} else {
			retVal = moblieChannel.sendAuxiliaryPacket(data, fmt, destIP, destPort);
		}

		return retVal;
	}

	/**
	 * 向机顶盒发送KROY序列化数据。<br>
	 * <br>
	 * 该方法需要在调用<code>startMoblieAuxiliaryChannel(MessageListener)</code>方法之后。
	 * 
	 * @param data
	 *            生成KEYO序列化数据。
	 * @param destIP
	 *            向目标设备发送辅助数据的IP，为<code>String</code>类别。
	 * @return 正常发送返回0，其它错误代码意思如下： <br>
	 *         -1100：传入的参数错误，<code>data</code>或<code>destIP</code>类别为<code>null</code>，或服务未开启。<br>
	 *         -1：发送失败。
	 */
	public int sendAuxiliaryPacketToTVBOX(Object data, String destIP) {
		int retVal = 0;
		if (data == null || moblieChannel == null || destIP == null) {
			retVal = -1100;
		} else {
			retVal = moblieChannel.sendAuxiliaryPacket(data, UdpDataType.KRYO, destIP,
					8066);
		}

		return retVal;
	}

	private static TvboxChannel tvboxChannel = null;

	/**
	 * 开启接收手机或其它设备辅助数据的服务，仅当机顶盒或其它设备需要开启该服务。<br>
	 * <br>
	 * 该方法需要在程序的启动时调用。
	 * 
	 * 
	 * @param port
	 *            监听的端口，不能小于5000，推荐使用8066。
	 * @param listener
	 *            辅助数据接收的监听接口。
	 * @return 正常启动返回0，其它错误代码意思如下： <br>
	 *         -151：参数错误，<code>port</code>小于5000。<br>
	 *         -1100：传入的参数错误，<code>listener</code>类别为<code>null</code>。<br>
	 *         -1101：服务已经开启，无需重新开启。
	 */
	public int startTvAuxiliaryChannel(int port, MessageListener listener) {
		int retVal = 0;
		// servcie already start
		if (tvboxChannel != null) {
			retVal = -1101;
		} else {
			if(port < 5000){
				retVal = -151;
			}else{
				if(listener == null){
					retVal = -1100;
				}else{
					tvboxChannel = new TvboxChannel(port, listener);
					tvboxChannel.start("UdpPortTVBOX");
				}
			}
		}
		return retVal;
	}

	/**
	 * 向手机或平板发送数据，以特定的数据格式。<br>
	 * <br>
	 * 该方法需要在调用<code>startTvAuxiliaryChannel(int, MessageListener)</code>方法之后。
	 * 
	 * @param data
	 *            生成KEYO序列化数据或者字节数据，其中字节数据为<code>byte[]</code>形式。
	 * @param fmt
	 *            决定使用UDP数据封包所使用的数据格式，详见<code>UdpDataType</code>的类别。
	 * @param destIP
	 *            向目标设备发送辅助数据的IP，为<code>String</code>类别。
	 * @param destPort
	 *            向目标设备发送辅助数据的端口，不能小于5000。
	 * @return 正常发送返回0，其它错误代码意思如下： <br>
	 *         -1100：传入的参数错误，<code>data</code>或<code>dstIP</code>类别为<code>null</code>，或服务未开启。<br>
	 *         -151 : 参数错误，<code>port</code>不能小于5000。<br>
	 *         -1：发送失败。
	 */
	public int sendAuxiliaryPacketToMoblie(Object data, UdpDataType fmt,
			String destIP, int destPort) {
		int retVal = 0;
		if (data == null || tvboxChannel == null || destIP == null) {
			retVal = -1100;
		} else {
			if(destPort < 5000)
			retVal = -151;
			else
			retVal = tvboxChannel.sendAuxiliaryPacket(data, fmt, destIP, destPort);
		}

		return retVal;
	}

	/**
	 * 以KRYO序列化格式向手机的8055端口发送数据，最多发送3次，收到确认后停止重发。
	 * 
	 * @param data
	 *            生成KRYO序列化数据。
	 * @param destIP
	 *            目标设备的IP。
	 * @return 发送结束返回0，-1100：传入的参数为<code>null</code>或服务未开启。
	 */
	public synchronized int syncAuxiliaryPacketToMoblie(Object data,
			String destIP) {
		int retVal = 0;
		if (data == null || tvboxChannel == null || destIP == null) {
			retVal = -1100;
		} else {
			retVal = tvboxChannel.sendAuxiliaryPacketBySync(data,
					UdpDataType.KRYO, destIP, 8055);

		}
		return retVal;
	}
}
