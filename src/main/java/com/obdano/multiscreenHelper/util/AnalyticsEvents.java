/*
 * Wraps Umeng MobclickAgent calls in static methods that hold no shared state. Other code uses
 * them to record custom events, tie statistics to a signed-in account and report caught errors.
 * Callers pass one of the string constants declared below as eventID, with or without one
 * key/value attribute. Sign-in and sign-off mark the start and end of an account session in the
 * agent. ExceptionToString turns an exception's stack trace into text, which can then go to the
 * String overload of onReportError.
 */
package com.obdano.multiscreenHelper.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;

/**
 * 记录各按钮和控件的点击或滑动行为，统计用户喜好，更好为用户服务。用友盟的事件统计数据
 */
public class AnalyticsEvents {
	/**
	 * Records one occurrence of eventID with no attributes; delivery and batching are left
	 * entirely to MobclickAgent.
	 */
	public static void onMobclickAgentEvent(Context context, String eventID) {
		MobclickAgent.onEvent(context, eventID);
	}
	
	/**
	 * Records eventID with exactly one attribute, for example eventID INSTALL_WAY with key "way"
	 * and value "qrcode"; more attributes would need a different call.
	 */
	public static void onMobclickAgentEvent(Context context, String eventID,
			String key, String value) {
		// A new map is built on every call, so nothing is shared between calls or threads; HashMap
		// accepts a null key or value, so those are passed on as given.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(key, value);
		// The map overload sends the attribute together with the event under the same event ID.
		MobclickAgent.onEvent(context, eventID, map);
	}
	
	/** 自定义账号 */
	public static void onMobclickAgentSignIn(String userId){
		// Attributes statistics to userId from now until onMobclickAgentSignOff is called.
		MobclickAgent.onProfileSignIn(userId);
	}
	
	/**
	 * Variant for third-party accounts: provider and providerId are joined with a colon, so "qq"
	 * and "12345" become "qq:12345", and the result goes in as the second argument after userId; a
	 * null part is written as the text "null" by string concatenation.
	 */
	public static void onMobclickAgentSignIn(String userId, String provider, String providerId){
		MobclickAgent.onProfileSignIn(userId, provider + ":" +providerId);
	}
	
	/**
	 * Ends the account session started by either sign-in method, so later events are no longer
	 * tied to that account.
	 */
	public static void onMobclickAgentSignOff(){
		MobclickAgent.onProfileSignOff();
	}		
	
	// 手动上传异常信息
	public static void onReportError(Context context, Throwable e) {
		// Sends a throwable that the app caught itself, as opposed to an uncaught crash, as an
		// error report.
		MobclickAgent.reportError(context, e); 
	}
	
	/**
	 * Takes error text that is already formatted, such as the output of ExceptionToString.
	 */
	public static void onReportError(Context context, String e) {
		MobclickAgent.reportError(context, e); 
	}
	
	// 显示异常信息
	public static String ExceptionToString(Exception e) {
	    // Both writers are declared outside the try so that the finally block can close whichever
	    // of them was actually created.
	    StringWriter writer = null;
	    PrintWriter printWriter = null;
	    try {
		    writer = new StringWriter();
		    printWriter = new PrintWriter(writer);
		    // Writes the full trace, including any cause chain, through printWriter into writer.
		    e.printStackTrace(printWriter);
		    // Flushing pushes anything printWriter still holds into writer before the text is read
		    // out.
		    printWriter.flush();
		    writer.flush();
		    // The return value is taken before finally runs, so closing the writers afterwards
		    // does not change the returned string.
		    return writer.toString();
	    } finally {
	    	// The null checks cover a constructor that threw before its variable was assigned.
	    	if(null != writer) {
	    		try {
	    			// StringWriter.close is declared to throw IOException, which is the reason for
	    			// this catch; closing it does not alter its contents.
	    			writer.close();
	    		} catch (IOException ex) {
	    			ex.printStackTrace();
	    		}
	    	}
	    	if(null != printWriter) {
	    		// PrintWriter.close does not throw; it reports problems through checkError
	    		// instead.
	    		printWriter.close();
	    	}
	    }
	}
	
	// 视频简介详情页面
	/**及时播放\按钮点击统计\Video_Detail_Show_Introduct\*/
	public static final String VIDEO_DETAIL_SHOW_INTRODUCT = "Video_Detail_Show_Introduct";
	/**及时播放\按钮点击统计\Video_Detail_Play\*/
	public static final String VIDEO_DETAIL_PLAY = "Video_Detail_Play";
	/**及时播放\按钮点击统计\Video_Detail_Play_Way\*/
	public static final String VIDEO_DETAIL_PLAY_WAY = "Video_Detail_Play_Way";
	/**及时播放\按钮点击统计\Video_Detail_Comment\*/
	public static final String VIDEO_DETAIL_COMMENT = "Video_Detail_Comment";
	
	/**及时播放\按钮点击统计\Bar_Favorite_Notice\*/
	public static final String BAR_FAVORITE_NOTICE = "Bar_Favorite_Notice";
	/**及时播放\按钮点击统计\Video_Detail_Open_Error\*/
	public static final String VIDEO_DETAIL_OPEN_ERROR = "Video_Detail_Open_Error";
	
	// 视频列表界面
	/**及时播放\按钮点击统计\Video_Guess_Taste\*/
	public static final String VIDEO_GUESS_TASTE = "Video_Guess_Taste";
	/**及时播放\按钮点击统计\Video_Into_Theme\*/
	public static final String VIDEO_INTO_THEME = "Video_Into_Theme";

	

	/**及时播放\按钮点击统计\Video_Into_Ad\*/
	public static final String VIDEO_INTO_AD = "Video_Into_Ad";
	
	// 工具箱
	/**工具箱\按钮点击统计\ToolBox_Enter_Counts\*/
	public static final String TOOLBOX_ENTER_COUNTS = "ToolBox_Enter_Counts";

	/**工具箱\按钮点击统计\ToolBox_OneKey_Accelerate_Counts\*/
	public static final String TOOLBOX_ONEKEY_ACCELERATE_COUNTS = "ToolBox_OneKey_Accelerate_Counts";
	
	/**工具箱\按钮点击统计\ToolBox_TV_Screen\*/
	public static final String TOOLBOX_TV_SCREEN = "ToolBox_TV_Screen";
	
	/**工具箱\按钮点击统计\ToolBox_Share_Photo\*/
	public static final String TOOLBOX_SHARE_PHOTO = "ToolBox_Share_Photo";
	
	/**工具箱\按钮点击统计\ToolBox_Share_Music\*/
	public static final String TOOLBOX_SHARE_MUSIC = "ToolBox_Share_Music";
	
	/**工具箱\按钮点击统计\ToolBox_Share_Video\*/
	public static final String TOOLBOX_SHARE_VIDEO = "ToolBox_Share_Video";
	
	/**工具箱\按钮点击统计\Media_Plug\*/
	public static final String MEDIA_PLUG = "Media_Plug";
	
	/**工具箱\按钮点击统计\ToolBox_Screen_Shot\*/
	public static final String TOOLBOX_SCREEN_SHOT = "ToolBox_Screen_Shot";
	
	//应用管理统计
	/**应用管理\按钮点击统计\Appcation_enter_counts\*/
	public static final String APPCATION_ENTER_COUNTS = "Appcation_enter_counts";
	
	/**应用管理\按钮点击统计\Appcation_Search_App\*/
	public static final String APPCATION_SEARCH_APP = "Appcation_Search_App";
	
	/**应用管理\按钮点击统计\Appcation_Detail_Enter\*/
	public static final String APPCATION_DETAIL_ENTER ="Appcation_Detail_Enter";
	
	/**应用管理\按钮点击统计\Appcation_Classify_Enter\*/
	public static final String APPCATION_CLASSIFY_ENTER = "Appcation_Classify_Enter";
	
	/**应用管理\按钮点击统计\Appcation_Start_App\*/
	public static final String APPCATION_START_APP = "Appcation_Start_App";
	
	/**应用管理\按钮点击统计\Appcation_Manage_App\*/
	public static final String APPCATION_MANAGE_APP = "Appcation_Manage_App";
	
	/**应用管理\按钮点击统计\Appcation_App_Install_List\*/
	public static final String APPCATION_APP_INSTALL_LIST = "Appcation_App_Install_List";
	
	/**应用管理\按钮点击统计\Appcation_App_Download_List\*/
	public static final String APPCATION_APP_DOWNLOAD_LIST = "Appcation_App_Download_List";
	
	// 我
	/**我\按钮点击统计\My_Enter_Counts\*/
	public static final String MY_ENTER_COUNTS = "My_Enter_Counts";
	
	/**我\按钮点击统计\Remote_Enter_Counts\*/
	public static final String REMOTE_ENTER_COUNTS = "Remote_Enter_Counts";
	
	/**我\个人页面统计\My_MyPage_Enter_Counts\*/
	public static final String MY_MYPAGE_ENTER_COUNTS = "My_MyPage_Enter_Counts";
	
	/**我\个人页面统计\My_Seen\*/
	public static final String MY_SEEN = "My_Seen";
	
	/**我\个人页面统计\My_Favorite\*/
	public static final String MY_FAVORITE = "My_Favorite";
	
	/**我\个人页面统计\My_Comment\*/
	public static final String MY_COMMENT = "My_Comment";
	
	/**我\个人页面统计\My_Edit_Information\*/
	public static final String MY_EDIT_INFORMATION = "My_Edit_Information";
	
	/**我\设置页面统计\My_Set\*/
	public static final String MY_SET = "My_Set";
	
	/**我\设置页面统计\My_Notify_Setting\*/
	public static final String MY_NOTIFY_SETTING = "My_Notify_Setting";
	
	/**我\设置页面统计\My_About\*/
	public static final String MY_ABOUT = "My_About";
	
	/**我\设置页面统计\My_Login\*/
	public static final String MY_LOGIN = "My_Login";
	
	/**我\设置页面统计\My_Recommend_Friend\*/
	public static final String MY_RECOMMEND_FRIEND = "My_Recommend_Friend";
	
	//信鸽推送
	/**我\设置页面统计\Xg_Push\*/
	public static final String XG_PUSH = "Xg_Push";
	
	/**按钮点击统计\Notice_Update_APP\*/
	public static final String NOTICE_UPDATE_APP = "Notice_Update_APP";
	
	/**按钮点击统计\Notice_Not_Support\*/
	public static final String NOTICE_NOT_SUPPORT = "Notice_Not_Support";
		
	// 多屏[多屏的业务统计以连接设备为前提]
	/**多屏\业务统计\Tv_Platform\*/
	public static final String TV_PLATFORM = "Tv_Platform";
	/**多屏\业务统计\Tv_Version\*/
	public static final String TV_VERSION = "Tv_Version";
	/**多屏\业务统计\Tv_Business_Code\*/
	public static final String TV_BUSINESS_CODE = "Tv_Business_Code";
	
	// 多屏[业务统计]
	/**多屏\业务统计\Connect_Dev\*/
	public static final String CONNECT_DEV = "Connect_Dev";
	/**多屏\业务统计\Live_Play\*/
	public static final String LIVE_PLAY = "Live_Play";
	/**多屏\业务统计\Live_Play_Category\*/
	public static final String LIVE_PLAY_CATEGORY = "Live_Play_Category";
	/**多屏\业务统计\Live_Into\*/
	public static final String LIVE_INTO = "Live_Into";
	/**多屏\业务统计\Live_Install_Hdp\*/
	public static final String LIVE_INSTALL_HDP = "Live_Install_Hdp";
	/**多屏\安装\应用安装途径\Install_Way\*/
	public static final String INSTALL_WAY = "Install_Way";
	/**多屏\安装\应用安装途径\Install_Way_Byhand\*/
	public static final String INSTALL_WAY_BYHAND = "Install_Way_Byhand";
	/**多屏\安装\应用安装结果\Install_Result\*/
	public static final String INSTALL_RESULT = "Install_Result";
	/**多屏\安装\应用安装类型\Install_Type\*/
	public static final String INSTALL_TYPE = "Install_Type";
	/**多屏\安装\小屏的安装服务被扫描的结果统计\Install_Search\*/
	public static final String INSTALL_SEARCH = "Install_Search";
	/**多屏\设备页面\Devices_Search\*/
	public static final String DEVICES_SEARCH = "Devices_Search";
	/**多屏\设备页面\Devices_Net_Ping\*/
	public static final String DEVICES_NET_PING = "Devices_Net_Ping";
	/**多屏\设备页面\Devices_Connect_With_QRCode\*/
	public static final String DEVICES_CONNECT_WITH_QRCODE = "Devices_Connect_With_QRCode";
	/**多屏\设备页面\Devices_Connect_Guide\*/
	public static final String DEVICES_CONNECT_GUIDE = "Devices_Connect_Guide";
	
	/**多屏\遥控器页面\Remote_Other_Buttons\*/
	public static final String REMOTE_OTHER_BUTTONS = "Remote_Other_Buttons";
	/**多屏\遥控器页面\Rmote_Button_Mode\*/
	public static final String RMOTE_BUTTON_MODE = "Rmote_Button_Mode";
	/**多屏\遥控器页面\Rmote_Mouse_Counts\*/
	public static final String RMOTE_MOUSE_COUNTS = "Rmote_Mouse_Counts";
	/**多屏\遥控器页面\Rmote_Gesture_Mode\*/
	public static final String RMOTE_GESTURE_MODE = "Rmote_Gesture_Mode";
	/**多屏\遥控器页面\Remote_Change_Mode\*/
	public static final String REMOTE_CHANGE_MODE = "Remote_Change_Mode";
	/**多屏\遥控器页面\Rmote_Enter_Devices_List\*/
	public static final String RMOTE_ENTER_DEVICES_LIST = "Rmote_Enter_Devices_List";
	
	/**悬浮按钮\操作统计\Float_Button_Click\*/
	public static final String FLOAT_BUTTON_CLICK = "Float_Button_Click";
	/**悬浮按钮\操作统计\Float_Button_State\*/
	public static final String FLOAT_BUTTON_STATE = "Float_Button_State";
	
	//发现
	/**发现\按钮点击统计\Video_Video_Enter_Counts\*/
	public static final String VIDEO_VIDEO_ENTER_COUNTS = "Video_Video_Enter_Counts";
	
	/**发现\按钮点击统计\Video_Hot_Enter_Counts\*/
	public static final String VIDEO_HOT_ENTER_COUNTS = "Video_Hot_Enter_Counts";
	
	/**发现\按钮点击统计\Video_Friend_Enter_Counts\*/
	public static final String VIDEO_FRIEND_ENTER_COUNTS = "Video_Friend_Enter_Counts";
	
	/**发现\按钮点击统计\Video_Video_Detail_Enter\*/
	public static final String VIDEO_VIDEO_DETAIL_ENTER = "Video_Video_Detail_Enter";
	
	/**发现\按钮点击统计\Video_User_Detail_Enter\*/
	public static final String VIDEO_USER_DETAIL_ENTER = "Video_User_Detail_Enter";
	
	/**发现\按钮点击统计\Video_Video_Classify\*/
	public static final String VIDEO_VIDEO_CLASSIFY = "Video_Video_Classify";
	
	/**发现\按钮点击统计\Video_Video_Classify_Second\*/
	public static final String VIDEO_VIDEO_CLASSIFY_SECOND = "Video_Video_Classify_Second";
	
	/**发现\按钮点击统计\Video_Video_Recommend\*/
	public static final String VIDEO_VIDEO_RECOMMEND = "Video_Video_Recommend";
	
	/**发现\按钮点击统计\Video_Hot_Click\*/
	public static final String VIDEO_HOT_CLICK = "Video_Hot_Click";
	
	/**发现\按钮点击统计\Video_Hotperson_Click\*/
	public static final String VIDEO_HOTPERSON_CLICK = "Video_Hotperson_Click";
	
	/**发现\按钮点击统计\Video_Search_Video\*/
	public static final String VIDEO_SEARCH_VIDEO = "Video_Search_Video";
	
	/**发现\按钮点击统计\Video_Detail_Favorite_Videos\*/
	public static final String VIDEO_DETAIL_FAVORITE_VIDEOS = "Video_Detail_Favorite_Videos";
	
	/**发现\按钮点击统计\Video_Detail_Person_Read\*/
	public static final String VIDEO_DETAIL_PERSON_READ = "Video_Detail_Person_Read";
	
}
