/*
 * Lists remote-control keys, most as an int code paired with a string name. Each name is rck_
 * followed by the key, such as rck_vol_add for volume up with code 115. All fifteen codes are
 * distinct, so any of them can be a case label in one switch.
 */
package obdano.network.constants;

/**
 * <p>Title: RemoteKeyCodes</p>
 * <p>Description: 遥控器按键代码</p>
 */
public class RemoteKeyCodes {
	
	/**
	 * The only lettered key with no matching name string.
	 */
	public static final int KEY_DEL_CODE = 14;
	
	//方向左键
	public static final int KEY_LEFT_CODE  = 105;
	/**
	 * Nothing but placement ties a name to its code, so keep each pair together when adding or
	 * editing keys.
	 */
	public static final String KEY_LEFT_NAME  ="rck_left";
	
	//方向右键
	public static final int KEY_RIGHT_CODE  = 106;
	public static final String KEY_RIGHT_NAME  = "rck_right";
	
	//方向上键
	public static final int KEY_UP_CODE  = 103;
	public static final String KEY_UP_NAME  = "rck_up";
	
	//方向下键
	public static final int KEY_DOWN_CODE  = 108;
	public static final String KEY_DOWN_NAME  = "rck_down";
	
	//方向确认键
	public static final int KEY_OK_CODE  = 28;
	public static final String KEY_OK_NAME  = "rck_ok";
	
	//音量加
	public static final int KEY_VOLUME_UP_CODE  = 115;
	public static final String KEY_VOLUME_UP_NAME  = "rck_vol_add";
	
	//音量减
	public static final int KEY_VOLUME_DOWN_CODE  = 114;
	public static final String KEY_VOLUME_DOWN_NAME  = "rck_vol_sub";
	
	//HOME键
	public static final int KEY_HOME_CODE  = 102;
	public static final String KEY_HOME_NAME  = "rck_home";
	
	//返回键
	public static final int KEY_BACK_CODE  = 158;
	public static final String KEY_BACK_NAME  = "rck_back";

	//电源键
	public static final int KEY_POWER_CODE  = 116;
	public static final String KEY_POWER_NAME  = "rck_power";
	
	//信号源键
	public static final int KEY_SOURCE_CODE  = 471;
	public static final String KEY_SOURCE_NAME  = "rck_source";
	
	//菜单键
	public static final int KEY_MENU_CODE  = 139;
	public static final String KEY_MENU_NAME  = "rck_menu";

	/**
	 * Named by value rather than by key and, like KEY_DEL_CODE, given no name string.
	 */
	public static final int KEY_CODE_400 = 400;
	public static final int KEY_CODE_401 = 401;

}
