/*
 * Sends video play requests and remote playback commands to a connected TV through
 * ProtocolCommands. Both sendUrlToTv overloads first check that the application and its device
 * manager exist. They then check that the device is online and act on ret: 1 sends the play
 * request, and 0 or any other value only shows a toast. When a start position above zero is given,
 * the request goes through playResumeData so that the position is sent with it. The simple
 * commands send one message each and return true unconditionally, and ControlView relies on that
 * result to flip its button state. Exceptions are printed and leave the result false.
 */
package com.obdano.multiscreenHelper.onlineVideo.utils;

import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.network.ProtocolCommands;
import com.obdano.multiscreenHelper.onlineVideo.data.PlayStatus;
import com.obdano.multiscreenHelper.util.FloatButtonHelper;

import obdano.network.constants.RemoteKeyCodes;

public class ActionControl extends MultiScreenControl {
	private static final String TAG = "ActionControl";
	
	/**
	 * 发送视频给电视播放
	 * @param url
	 * @param title
	 * @param topic
	 * @param playPosition
	 * @return
	 */
	public static boolean sendUrlToTv(String url, String title,String topic,
			int playPosition,int ret) {
		// Stays false on every path that shows a toast, on a null or empty url, on a missing
		// application or device manager, and when an exception is thrown.
		boolean isSended = false;
		if (MyApplication.instance != null && MyApplication.instance.deviceManager != null) {
			// A null or empty url skips everything and returns false without any toast.
			boolean mainUrlIsEmpty = TextUtils.isEmpty(url);
			try {
				if (!mainUrlIsEmpty) {
					if (MyApplication.instance.deviceManager.getDevOnlineState()) {
						if (isSupportMicrovideo()) {
							if(1 == ret){
								// The payload is the url followed by a "##" marker, the title and,
								// if present, a space and the topic. For example, url "u", title
								// "T" and topic "5" give "u##T 5".
								String str = "";
								if(!TextUtils.isEmpty(topic)){
									str = "##" + title + " " + topic;
								}else{
									str = "##" +title;
								}
								if(playPosition > 0){
									// A positive position goes through playResumeData, which
									// checks the online state again and sends the time along with
									// the payload.
									isSended = playResumeData(url+str , playPosition, title);
								}else{
									ProtocolCommands.sendMediaPlay("net_video", url+str);
									isSended = true;
								}
								// The loading indicator is shown after either send path, once the
								// request has gone out.
								FloatButtonHelper.floatButtonLoading();
							}else if(ret == 0){
								Toast.makeText(MyApplication.instance, MyApplication.instance.getString(R.string.mes_video_connot_play_by_low),
										Toast.LENGTH_LONG).show();
							}else{
								Toast.makeText(MyApplication.instance, MyApplication.instance.getString(R.string.mes_video_connot_play_by_error),
										Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						Toast.makeText(MyApplication.instance, MyApplication.instance.getString(R.string.tv_notv_notice_to_conn),
								Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isSended;
	}
	
	/**
	 * 发送视频给电视播放(PlayStatus方式)
	 * @param entity
	 * @param ret
	 * @return
	 */
	public static boolean sendUrlToTv(PlayStatus entity,int ret) {
		boolean isSended = false;
		// The whole entity is serialized, and the JSON text takes the place of the url as the play
		// payload.
		String jsonObjectStr = JSON.toJSONString(entity);
		if(!jsonObjectStr.isEmpty() && MyApplication.instance != null && MyApplication.instance.deviceManager != null){
			try {
				if (MyApplication.instance.deviceManager.getDevOnlineState()) {
					if (isSupportMicrovideo()) {
						if(1 == ret){
							if(entity.getCurrentPlayDuration() > 0){
								// The entity's current play duration serves both as the resume
								// test and as the start time sent to the TV.
								isSended = playResumeData(jsonObjectStr , entity.getCurrentPlayDuration(), entity.getVideoName());
							}else{
								ProtocolCommands.sendMediaPlay("net_video", jsonObjectStr);
								isSended = true;
							}
							FloatButtonHelper.floatButtonLoading();
						}else if(ret == 0){
							Toast.makeText(MyApplication.instance, MyApplication.instance.getString(R.string.mes_video_connot_play_by_low),
									Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(MyApplication.instance, MyApplication.instance.getString(R.string.mes_video_connot_play_by_error),
									Toast.LENGTH_SHORT).show();
						}
					}
				}else{
					Toast.makeText(MyApplication.instance, MyApplication.instance.getString(R.string.tv_notv_notice_to_conn),
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isSended;
	}
	
	
	/**
	 * Always returns true, so the support checks in this class never block a request.
	 */
	public static boolean isSupportMicrovideo() {
		boolean isSupportNet = true;
		return isSupportNet;
	}
	
	public static boolean resume() {
		ProtocolCommands.play("net_video");
		return true;
	}

	public static boolean pause() {
		ProtocolCommands.pause("net_video");
		return true;
	}

	public static boolean seekPos(int pos) {
		ProtocolCommands.seek("net_video", pos);
		return true;
	}

	public static boolean forwardAndRewind(boolean step) {
		ProtocolCommands.forwardAndRewind(step);
		return true;
	}

	public static boolean voiceDealing(boolean type) {
		if (type) {
			ProtocolCommands.sendIntellCmd(RemoteKeyCodes.KEY_VOLUME_UP_NAME);
		} else {
			ProtocolCommands.sendIntellCmd(RemoteKeyCodes.KEY_VOLUME_DOWN_NAME);
		}
		return true;
	}

	/**
	 * 退出
	 * 
	 * @return
	 */
	public static boolean quit() {
		ProtocolCommands.exitPlay();
		return true;
	}
	
	/**
	 * Can also be called directly, so it repeats the application, device manager and online
	 * checks. It returns false without any toast when the device is offline. The url argument may
	 * be a plain URL or a JSON string.
	 */
	public static boolean playResumeData(String url,int time,String title){
		if (MyApplication.instance == null || MyApplication.instance.deviceManager == null) {
			return false;
		}
		try {
			if (MyApplication.instance.deviceManager.getDevOnlineState()) {
				if (isSupportMicrovideo()) {
					ProtocolCommands.sendMediaPlay("net_video",url, time);
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	

}
