package obdano.network.constants;

/**
 * <p>Title: ErrorCodes</p>
 * <p>Description: 错误代码</p>
 */
public class ErrorCodes {
	

	/**
	 * 空参，例如，无效的数据发送包
	 */
	public static final int ERROR_NULL_ARGUMENT = -150;
	
	/**
	 * 启动服务失败
	 */
	public static final int ERROR_START_FAILED = -151;
	
	/**
	 * 未初始化,未启动服務
	 */
	public static final int ERROR_NOT_STARTED = -1100;
	
	/**
	 * 已初始化 
	 */
	public static final int ERROR_ALREADY_STARTED = -1101;
	
	/**
	 * 超时（连接、读、写超时） 
	 */
	public static final int ERROR_TIMEOUT = -1200;
	
	/**
	 * 网络发送失败 
	 */
	public static final int ERROR_SEND_FAILED = -251;
	
	/**
	 * 网络连接或传输过程中丢失
	 */
	public static final int ERROR_CONNECTION_LOST = -252;
	
	/**
	 * 网络连接关闭 
	 */
	public static final int ERROR_CONNECTION_CLOSED = -253;
	
	/**
	 * 对方拒绝连接或不可用 
	 */
	public static final int ERROR_PEER_REFUSED = -254;
	/**
	 * 对端连接重置 
	 */
	public static final int ERROR_PEER_RESET = -255;
	/**
	 * 解码失败
	 */
	public static final int ERROR_DECODE_FAILED = -351;
	/**
	 * 编码失败
	 */
	public static final int ERROR_ENCODE_FAILED = -352;
	
	/**
	 * 对方忙碌 
	 */
	public static final int ERROR_BUSY = -372;
	
	/**
	 * 对方不可用 
	 */
	public static final int ERROR_UNAVAILABLE = -373;
	
	/**
	 * 发送终止 
	 */
	public static final int ERROR_SEND_ABORTED = -374;
	
	/**
	 * 非法方法调用(不恰当的状态调用) 
	 */
	public static final int ERROR_INVALID_STATE = -461;
	
	/**
	 * 非法数据或不支持的操作数据
	 */
	public static final int ERROR_INVALID_DATA = -462;
	
	/**
	 * 网络不可达  
	 */
	public static final int ERROR_HOST_UNREACHABLE = -581;
	
	/**
	 * 数据验证失败消息 
	 */
	public static final String DATA_VALIDATION_FAILURE_MESSAGE = "Data validation failure";
	
	/**
	 * 套接字错误信息 
	 */
	public static final String[] SOCKET_ERROR_MESSAGES = { "address already in use",
		"broken pipe",
		"connection reset by peer",
		"connect reset by peer",
		"connection refused", 
		"connection reset",
		"socket is closed"
	};
	
	/**
	 * 套接字异常信息 
	 */
	public static final String[] SOCKET_ABORT_MESSAGES = {"bad protocol option",
		"connection time out",
		"software caused connection abort", 
		"message too long",
		"no buffer space available"
	};
	
	/**
	 * 主机错误消息 
	 */
	public static final String[] HOST_ERROR_MESSAGES = {"host not found",
		"no route to host",
		"network is unreachable", 
		"network is down"
	};

}
