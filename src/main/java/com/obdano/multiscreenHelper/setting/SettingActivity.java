/*
 * Shows the app's settings screen: six on/off switches backed by stored preferences, rows that
 * open other screens, and a reset action. Every switch change reaches ToggleListener, which copies
 * the new state into a public field and calls the matching set method. That method saves the
 * field, redraws the switch, applies any side effect and flips a changed flag, which onPause turns
 * into analytics events. Reset runs ResetTask off the main thread to wipe stored data and pick
 * default values, then posts to handler, which replays all six set methods on the main thread.
 * finish always hands resultCode to the caller: 0 normally, 4 after a reset.
 */
package com.obdano.multiscreenHelper.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.obdano.multiscreenHelper.BaseActivity;
import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.WebActivity;
import com.obdano.multiscreenHelper.box.mediacloud.MediaShareDirSettingActivity;
import com.obdano.multiscreenHelper.box.mediacloud.MediaStoreUtils;
import com.obdano.multiscreenHelper.onlineVideo.data.UserInfo;
import com.obdano.multiscreenHelper.util.SharedPrefsHelper;
import com.obdano.multiscreenHelper.util.FloatButtonHelper;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;
import com.obdano.multiscreenHelper.views.ButtonFloat;
import com.obdano.multiscreenHelper.views.ToggleButton;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class SettingActivity extends BaseActivity implements OnClickListener {

	private static final String TAG = "SettingActivity";
	private static final String AUTO_CONNECT_ACTION = "auto_connect_set";

	/**
	 * Message code sent to the application's handler once a reset has applied its defaults.
	 */
	public static final int RESET_RESULT = 6;

	/**
	 * Code that ResetTask sends to handler; being a constant final field, it can serve as a case
	 * label in handleMessage.
	 */
	private final int resetCode = 5;

	private View autoConnectLayout;
	private View helpLayout; // help
	private View aboutLayout;
	private View mediaLayout;
	private View liveLayout;
	private View resetLayout; // reset all
	private ToggleButton autoConnectToggle;
	private View videoNotifyLayout;
	private ToggleButton videoNotifyToggle;

	private View notificationControlLayout;
	private ToggleButton notificationControlToggle;
	private View controlAudioLayout;
	private ToggleButton controlAudioToggle;

	private View msgPushLayout;
	private ToggleButton msgPushToggle;
	
	private View yuantuLayout;
	private ToggleButton yuantuToggle;

	private View fbLayout;
	private View aboutUpdateTip;
	private TextView fbTip;

	/**
	 * Current switch states. The set methods read these fields rather than a parameter, so a
	 * caller must assign the field before calling, as ToggleListener and ResetTask do.
	 */
	public boolean autoConnectEnabled = true;
	public boolean notificationEnabled = true;
	public boolean vibratorEnabled = true;
	public boolean yuantuEnabled = false;
	public boolean videoNotifyEnabled = true;

	private Toolbar toolbar;
	private ButtonFloat floatButton;
	private ToggleListener toggleListener;

	/**
	 * Each changed flag is flipped by its set method, not set to true. It is true only after an
	 * odd number of changes since the last onPause, so turning a switch on and then off again
	 * reports nothing.
	 */
	private boolean autoConnectChanged = false;
	private boolean vibratorChanged = false;
	private boolean yuantuChanged = false;
	private boolean notificationChanged = false;
	private boolean videoNotifyChanged = false;
	
	public boolean msgPushEnabled = true;
	private boolean msgPushChanged = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.setting_layout);

		toolbar = (Toolbar) findViewById(R.id.toolbar_setting_activity);
		toolbar.setTitle(R.string.setting_title);
		setSupportActionBar(toolbar);

		// Views must be bound before the other two steps use them. Loading states before listeners
		// are attached keeps the initial load out of ToggleListener and leaves every changed flag
		// false.
		bindViews();
		loadToggleStates();
		setListeners();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes through the overridden finish, so the result code is set before the screen
		// goes away.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		FloatButtonHelper.floatBtnChange(this, floatButton);

		// The update marker and the feedback badge are recomputed from application-wide flags on
		// each resume rather than once in onCreate, so returning from another screen shows their
		// current state.
		if (MyApplication.networkReady) {
			aboutUpdateTip.setVisibility(View.VISIBLE);
		} else {
			aboutUpdateTip.setVisibility(View.GONE);
		}

		if (MyApplication.recommendDone) {
			// Shows the stored unread feedback count, which is 0 when none has been stored.
			fbTip.setText("" + readFbNum());
			fbTip.setVisibility(View.VISIBLE);
		} else {
			fbTip.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Reports the accumulated switch changes before page tracking ends. reportToggleChanges
		// clears the flags, so each change is reported only once.
		reportToggleChanges();
		MobclickAgent.onPageEnd(TAG);
	}

	private void bindViews() {
		autoConnectLayout = findViewById(R.id.auto_connect_ll);
		autoConnectToggle = (ToggleButton) findViewById(R.id.auto_connect_toggle);

		mediaLayout = findViewById(R.id.media_ll);

		liveLayout = findViewById(R.id.live_ll);
		// The live platform row is hidden when the application-wide autoConnect flag is off; it is
		// still bound and still gets a click listener below.
		if (!MyApplication.autoConnect) {
			liveLayout.setVisibility(View.GONE);
		}

		resetLayout = findViewById(R.id.reset_ll);

		aboutLayout = findViewById(R.id.about_ll);
		helpLayout = findViewById(R.id.help_ll);
		fbLayout = findViewById(R.id.fb_ll);

		aboutUpdateTip = findViewById(R.id.about_update_tip);
		fbTip = (TextView) findViewById(R.id.fb_tip);

		notificationControlLayout = findViewById(R.id.notification_control_ll);
		notificationControlToggle = (ToggleButton) findViewById(R.id.notification_control_toggle);

		controlAudioLayout = findViewById(R.id.control_audio_ll);
		controlAudioToggle = (ToggleButton) findViewById(R.id.control_audio_toggle);
		
		yuantuLayout = findViewById(R.id.yuantu_ll);
		yuantuToggle = (ToggleButton) findViewById(R.id.yuantu_toggle);
		
		videoNotifyLayout = findViewById(R.id.video_notify_ll);
		videoNotifyToggle = (ToggleButton) findViewById(R.id.video_notify_toggle);
		
		msgPushLayout = findViewById(R.id.msg_push_ll);
		msgPushToggle = (ToggleButton) findViewById(R.id.msg_push_toggle);

		floatButton = (ButtonFloat) findViewById(R.id.float_button);
	}

	@SuppressLint("NewApi")
	private void loadToggleStates() {
		// Each stored setting is read into its field and then shown on its switch.
		autoConnectEnabled = SharedPrefsHelper
				.getAutoConnect(getApplicationContext());
		autoConnectToggle.setToggle(autoConnectEnabled);

		notificationEnabled = SharedPrefsHelper
				.getOpenNotification(getApplicationContext());
		notificationControlToggle.setToggle(notificationEnabled);

		vibratorEnabled = SharedPrefsHelper
				.getOpenShock(getApplicationContext());
		controlAudioToggle.setToggle(vibratorEnabled);
		
		yuantuEnabled = SharedPrefsHelper
				.getYuanTu(getApplicationContext());
		yuantuToggle.setToggle(yuantuEnabled);

		videoNotifyEnabled = SharedPrefsHelper.getVideoNotify(getApplicationContext());
		videoNotifyToggle.setToggle(videoNotifyEnabled);
		
		msgPushEnabled = SharedPrefsHelper.getMsgPush(getApplicationContext());
		msgPushToggle.setToggle(msgPushEnabled);
	}

	private void setListeners() {
		autoConnectLayout.setOnClickListener(this);
		mediaLayout.setOnClickListener(this);
		liveLayout.setOnClickListener(this);
		resetLayout.setOnClickListener(this);

		aboutLayout.setOnClickListener(this);
		helpLayout.setOnClickListener(this);
		notificationControlLayout.setOnClickListener(this);
		controlAudioLayout.setOnClickListener(this);
		videoNotifyLayout.setOnClickListener(this);
		msgPushLayout.setOnClickListener(this);
		
		yuantuLayout.setOnClickListener(this);
		
		fbLayout.setOnClickListener(this);

		toggleListener = new ToggleListener();
		// Each switch passes itself to the one shared listener, which tells the switches apart by
		// view id.
		autoConnectToggle.setOnToggleChanged(toggleListener, autoConnectToggle);
		notificationControlToggle.setOnToggleChanged(toggleListener, notificationControlToggle);
		controlAudioToggle.setOnToggleChanged(toggleListener, controlAudioToggle);
		videoNotifyToggle.setOnToggleChanged(toggleListener, videoNotifyToggle);
		msgPushToggle.setOnToggleChanged(toggleListener, msgPushToggle);
		yuantuToggle.setOnToggleChanged(toggleListener, yuantuToggle);

		floatButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.float_button:
			FloatButtonHelper.UmengRecord(this);
			FloatButtonHelper.floatButtonClick(this);
			break;
		case R.id.auto_connect_ll:
			// A tap on a setting row is forwarded to that row's switch.
			autoConnectToggle.toggle(autoConnectToggle);
			break;
		case R.id.yuantu_ll:
			yuantuToggle.toggle(yuantuToggle);
			break;
		case R.id.media_ll:
			startActivity(new Intent(this, MediaShareDirSettingActivity.class));
			break;
		case R.id.live_ll:
			startActivity(new Intent(this, LivePlatformSettingActivity.class));
			break;
		case R.id.reset_ll:
			// The title reads as resetting until handler restores it after ResetTask has run.
			toolbar.setTitle(R.string.resetting);
			new ResetTask().execute(0);
			AnalyticsEvents.onMobclickAgentEvent(this, "My_Set", "Operate_Type",
					getResources().getString(R.string.reset));
			break;
		case R.id.notification_control_ll:
			notificationControlToggle
					.toggle(notificationControlToggle);
			break;
		case R.id.control_audio_ll:
			controlAudioToggle.toggle(controlAudioToggle);
			break;
		case R.id.video_notify_ll:
			videoNotifyToggle.toggle(videoNotifyToggle);
			break;
		case R.id.msg_push_ll:
			msgPushToggle.toggle(msgPushToggle);
			break;
		case R.id.help_ll:
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("loading_url",
					"http://tv.helpcenter.example/android/app/appassistant/mshtml/index.html");
			startActivity(intent);
			AnalyticsEvents.onMobclickAgentEvent(this, "My_Set", "Operate_Type",
					getResources().getString(R.string.help));
			break;
		case R.id.fb_ll:
			startActivity(new Intent(this, ConversationActivity.class));
			// Opening feedback clears the unread state in three places: the application flag, the
			// stored count (set to 0) and the badge.
			MyApplication.recommendDone = false;
			writeFbNum(0);
			fbTip.setVisibility(View.GONE);
			AnalyticsEvents.onMobclickAgentEvent(this, "My_Set", "Operate_Type",
					getResources().getString(R.string.fb_txt));
			break;
		case R.id.about_ll:
			startActivity(new Intent(this, AboutActivity.class));
			AnalyticsEvents.onMobclickAgentEvent(this, "My_About", "action",
					getResources().getString(R.string.umeng_into));
			break;
		default:
			break;
		}

	}
	
	@Override
	public void finish() {
		// resultCode stays 0 unless a reset has run, in which case ResetTask has set it to 4.
		setResult(resultCode);
		super.finish();
	}

	public void setAutoConnect(boolean sendBroadcast) {
		// Saves the value and redraws the switch, then broadcasts the value under
		// AUTO_CONNECT_ACTION with the extra auto_connect so that receivers elsewhere can react.
		SharedPrefsHelper.saveAutoConnect(autoConnectEnabled, this);
		autoConnectChanged = !autoConnectChanged;
		autoConnectToggle.setToggle(autoConnectEnabled);
		Intent bcastIntent = new Intent();
		bcastIntent.setAction(AUTO_CONNECT_ACTION);
		bcastIntent.putExtra("auto_connect", autoConnectEnabled);
		sendBroadcast(bcastIntent);
	}

	public void setNotification(boolean sendBroadcast) {
		SharedPrefsHelper.saveOpenNotification(notificationEnabled, this);
		notificationChanged = !notificationChanged;
		notificationControlToggle.setToggle(notificationEnabled);

		// Acts only when the main service exists; otherwise changing the saved preference is the
		// only effect.
		if (MyApplication.mainService != null) {
			if (!notificationEnabled) {
				MyApplication.mainService.removeNotification();
			} else {
				MyApplication.mainService.createNotification();
			}
		}
	}

	public void setControlVibrator(boolean sendBroadcast) {
		SharedPrefsHelper.saveOpenShock(vibratorEnabled, this);
		vibratorChanged = !vibratorChanged;
		controlAudioToggle.setToggle(vibratorEnabled);
	}

	public void setYuanTu(boolean sendBroadcast) {
		SharedPrefsHelper.saveYuanTu(yuantuEnabled, this);
		yuantuChanged = !yuantuChanged;
		yuantuToggle.setToggle(yuantuEnabled);
	}
	
	public void setVideoNotify(boolean sendBroadcast) {
		SharedPrefsHelper.saveVideoNotify(videoNotifyEnabled, this);
		videoNotifyToggle.setToggle(videoNotifyEnabled);
		videoNotifyChanged = !videoNotifyChanged;
	}
	
	public void setMsgPush(boolean sendBroadcast) {
		SharedPrefsHelper.saveMsgPush(msgPushEnabled, this);
		msgPushChanged = !msgPushChanged;
		msgPushToggle.setToggle(msgPushEnabled);
		// Registers or unregisters with the push service to match the new state.
		if (msgPushEnabled) {
			XGPushManager.registerPush(getApplicationContext());
		} else {
			XGPushManager.unregisterPush(getApplicationContext());
		}
	}
	
	/**
	 * Sends one analytics event for each switch whose flag is set. The label is the setting's name
	 * followed by its state, for example the auto connect string plus "true". All flags are then
	 * cleared.
	 */
	private void reportToggleChanges() {
		if (autoConnectChanged) { // 内部是true --> 外部是 "开关开"
			AnalyticsEvents.onMobclickAgentEvent(this, "My_Set",
					"Operate_Type",
					getResources().getString(R.string.auto_connect)
							+ autoConnectEnabled);
		}

		if (vibratorChanged) {
			AnalyticsEvents.onMobclickAgentEvent(this, "My_Set",
					"Operate_Type",
					getResources().getString(R.string.control_vibrator)
							+ vibratorEnabled);
		}

		if (yuantuChanged) {
			AnalyticsEvents.onMobclickAgentEvent(this, "My_Set",
					"Operate_Type", getResources().getString(R.string.yuantu)
							+ yuantuEnabled);
		}
		
		if (notificationChanged) {
			AnalyticsEvents.onMobclickAgentEvent(this,
					"My_Notify_Setting", "Operate_Type", getResources()
							.getString(R.string.notication_switch)
							+ notificationEnabled);
		}
		
		if (videoNotifyChanged) {
			AnalyticsEvents.onMobclickAgentEvent(this,
					"My_Notify_Setting", "Operate_Type", getResources()
							.getString(R.string.video_notify_text)
							+ videoNotifyEnabled);
		}
		
		if (msgPushChanged) {
			AnalyticsEvents.onMobclickAgentEvent(this,
					"My_Notify_Setting", "Operate_Type", getResources()
							.getString(R.string.msg_push_text)
							+ msgPushEnabled);
		}
		autoConnectChanged = vibratorChanged = yuantuChanged = notificationChanged = videoNotifyChanged = msgPushChanged = false;
	}

	private int resultCode = 0;

	/**
	 * The field is initialised while the activity is constructed on the main thread, so its
	 * messages run there. ResetTask relies on this to save defaults and touch views, which must
	 * not happen on its background thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case resetCode:
				// Each set method saves the default ResetTask just assigned, updates the switch
				// and applies side effects such as the notification and push registration. Each
				// also flips its changed flag, so the next pause reports every switch whose flag
				// had been clear.
				setAutoConnect(false);
				setNotification(false);
				setControlVibrator(false);
				setYuanTu(false);
				setVideoNotify(false);
				setMsgPush(false);
				toolbar.setTitle(R.string.setting_title);

				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.reset_succss),
						Toast.LENGTH_SHORT).show();

				// Tells the application that a reset happened, but only if its handler exists.
				if (MyApplication.instance.handler != null) {
					MyApplication.instance.handler.sendEmptyMessage(RESET_RESULT);
				}
				break;
			}
			
		}

	};

	/**
	 * Does the reset on a background thread and returns null. The result is never read.
	 */
	class ResetTask extends AsyncTask<Integer, Void, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			return resetAppData(params);
		}

		protected Integer resetAppData(Integer... params) {
			// Deletes cached files under the multiscreen folder on external storage, then clears
			// user info, several named preference files and stored media data.
			File circleDir = new File(Environment.getExternalStorageDirectory(),
					"multiscreen");
			MyApplication.instance.clearCacheFiles(circleDir);
			
			UserInfo.getInstance().cleanAllInfo(SettingActivity.this);
			
			clearPreferences("PhotoDir");
			clearPreferences("MusicDir");
			clearPreferences("VideoDir");
			clearPreferences("show_tips");
			clearPreferences("Tv_Platform");
			clearPreferences("IntelligentTip");
			clearPreferences("ModeTip");
			clearPreferences("StoreTip");
			MediaStoreUtils.clearRecently();
			MediaStoreUtils.clearAllData();
			// The result code and default switch states are only assigned here. They take effect
			// when handler calls the set methods.
			resultCode = 4;
			autoConnectEnabled = true;
			notificationEnabled = true;
			vibratorEnabled = false;
			yuantuEnabled = false;
			videoNotifyEnabled = true;
			msgPushEnabled = true;

			// Hands off to the main thread. The reset is not complete until handler has run.
			handler.sendEmptyMessage(resetCode);
			return null;
		}
	}


	private void clearPreferences(String preName) {
		// Empties the named preference file. commit blocks until the change is written, and
		// ResetTask calls this off the main thread.
		SharedPreferences settings = getSharedPreferences(preName, Context.MODE_PRIVATE);
		if (settings != null) {
			Editor editor = settings.edit();
			editor.clear();
			editor.commit();
		}
	}

	/**
	 * Unread feedback count, kept in the Feedback preferences under newfeedback; returns 0 when
	 * the key is absent.
	 */
	public int readFbNum() {
		SharedPreferences prefs = getSharedPreferences("Feedback",
				Context.MODE_PRIVATE);
		return prefs.getInt("newfeedback", 0);
	}

	/**
	 * Stores the count synchronously; onClick writes 0 here when feedback is opened.
	 */
	public void writeFbNum(int fbNum) {
		SharedPreferences prefs = getSharedPreferences("Feedback",
				Context.MODE_PRIVATE);
		Editor edit = prefs.edit();
		edit.putInt("newfeedback", fbNum);
		edit.commit();
	}

	/**
	 * Routes each switch change by view id. It copies status into the matching field first,
	 * because the set methods read the field, then calls that set method. Unknown ids are ignored.
	 */
	class ToggleListener implements ToggleButton.OnToggleChanged {

		@Override
		public void onToggle(boolean status, View view) {
			switch (view.getId()) {
			case R.id.auto_connect_toggle:
				autoConnectEnabled = status; // true: 开启自动连接
				setAutoConnect(true);
				break;
			case R.id.control_audio_toggle:
				vibratorEnabled = status;
				setControlVibrator(true);
				break;
			case R.id.yuantu_toggle:
				yuantuEnabled = status;
				setYuanTu(true);
				break;
				
			case R.id.notification_control_toggle:
				notificationEnabled = status;
				setNotification(true);
				break;
				
			case R.id.video_notify_toggle:
				videoNotifyEnabled = status;
				setVideoNotify(true);
				break;
				
			case R.id.msg_push_toggle:
				msgPushEnabled = status;
				setMsgPush(true);
				break;
			default:
				break;
			}

		}
	}

}
