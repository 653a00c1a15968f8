/*
 * Holds integer command codes as public static final int constants, each named after its own
 * decimal value; most carry a comment naming the command. Every value is distinct, so they can all
 * serve as case labels in one switch, and a new code must not repeat one. As compile-time
 * constants their values are copied into the classes that use them, so a changed value takes
 * effect only once those classes are recompiled.
 */
package obdano.network.constants;

/**
 * <p>Title: CommandCodes</p>
 * <p>Description: 命令代码</p>
 */
public class CommandCodes {
	
	//测试数据
	public  static final int CMD_16900 = 16900;
	
	//服务器数据响应的类别码
	public  static final int CMD_20481 = 0x5001;
	
	//手机与电视端的多媒体控制命令
	public  static final int CMD_20482 = 0x5002;
	
	//操作结果的回传
	public  static final int CMD_20507 = 20507;
	
	//answer_id
	public final static int CMD_20490=20490;
	//device_info_ref
	public final static int CMD_20491=20491;
	//unified_play_order
	public final static int CMD_20494=20494;
	//quick_log_in
	public final static int CMD_20495=20495;
	//notify_HTTP_discovery_service
	public final static int CMD_20492=20492;
	//HTTP_GET_IP_address
	public final static int CMD_20493=20493;
	
	
	//手机端的多媒体控制命令
	public  static final int CMD_25088 = 25088;
	/**
	 * These three follow the phone-side media code with no comment of their own; as elsewhere,
	 * each name equals its decimal value.
	 */
	public  static final int CMD_57856 = 57856;
	public  static final int CMD_25104 = 25104;
	public  static final int CMD_25105 = 25105;
	
	public  static final int CMD_25149 = 25149;
	public  static final int CMD_25106 = 25106;
	public  static final int CMD_25107 = 25107;
	
	//多点服务中的WiFi相关命令
	public  static final int CMD_25344 = 25344;
	
	//多点服务中的WPA相关命令
	public  static final int CMD_25345 = 25345;
	
	//应用操作返回结果相关命令
	public  static final int CMD_25346 = 25346;
	
	//CMD_SYS_HEART_BEAT
	public  static final int CMD_112 = 112;
	
	//CMD_SYS_PHONE_LOG_IN
	public  static final int CMD_4099 = 4099;
	
	//CMD_SYS_PHONE_TO_DEVICE
	public  static final int CMD_4100 = 4100;
	
	//CMD_SYS_PARAM_INFO
	public  static final int CMD_4103 = 4103;
	
	/**
	 * Has no comment of its own and sits far above the 41xx codes around it.
	 */
	public  static final int CMD_57872 = 57872;
	
	//CMD_SYS_SHOW_CODE
	public  static final int CMD_4104 = 4104;
	
	public  static final int CMD_57873 = 57873;
	
	//CMD_SYS_DEV_LIST
	public  static final int CMD_4105 = 4105;
	
	//CMD_SYS_CONNECT_DEV
	public  static final int CMD_4106 = 4106;
	
	//CMD_SYS_CONNECT_INFO
	public  static final int CMD_4108 = 4108;
	
	//CMD_SYS_REGET_SCODE
	public  static final int CMD_4352 = 4352;

	//CMD_SYS_EXIT
	public  static final int CMD_4113 = 4113;
	
	//CMD_SYS_HEARTBEAT_STA
	public  static final int CMD_4114 = 4114;

	//CMD_SYS_RELINK_SCODE
	public  static final int CMD_4111 = 4111;
	
	//CMD_APP_FILE_LIST
	public  static final int CMD_8193 = 8193;
	
	//CMD_APP_FILE_INFO
	public  static final int CMD_8194 = 8194;
	
	//CMD_APP_PLAY_CURRENT
	public  static final int CMD_8195 = 8195;
	
	//CMD_APP_CURRENT_FILE_INFO
	public  static final int CMD_8196 = 8196;
	
	//CMD_APP_CONTROL_FILE
	public  static final int CMD_8197 = 8197;
	
	//CMD_APP_GET_CONFIG
	public  static final int CMD_8198 = 8198;
	
	//CMD_APP_GET_PIC_SCREENSHOT
	public  static final int CMD_8205 = 8205;
	
	//CMD_APP_PPT_LIST
	public  static final int CMD_8206 = 8206;
	
	/**
	 * 0x4002 equals 16386, matching the name, just as 0x5001 and 0x5002 above equal 20481 and
	 * 20482.
	 */
	public  static final int CMD_16386 = 0x4002;
	
	/**
	 * 8199 to 8204 fill the commented 8193 to 8206 run, except 8201 and 8202, which no constant
	 * uses.
	 */
	public  static final int CMD_8199 = 8199;
	
	public  static final int CMD_8200 = 8200;
	
	public  static final int CMD_8203 = 8203;
	
	public  static final int CMD_8204 = 8204;
	
	//CMD_FM_INFO
	public  static final int CMD_12292 = 12292;
	
}
