/*
 * Hosts the app's main screen: a bottom tab bar that switches four lazily created fragments in one
 * container by showing and hiding them, redrawing each tab icon from badge flags. At creation it
 * copies remote online config into static fields of MyApplication, starts the update manager,
 * registers for push, and fetches new comments and favorite-video updates for a logged-in user.
 * Those results, feedback replies and bus events set hasNewMessage and switch the me tab to a
 * badged icon. EventBus also delivers toast messages, media-state changes and install requests;
 * startInstall turns the last into an InstallTask whose callbacks post further toasts and reset
 * connection state.
 */
package com.obdano.multiscreenHelper;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.obdano.multiscreenHelper.app.TvAppFragment;
import com.obdano.multiscreenHelper.app.entity.AppInfo;
import com.obdano.multiscreenHelper.box.BoxFragment;
import com.obdano.multiscreenHelper.install.InstallCallback;
import com.obdano.multiscreenHelper.install.InstallInfo;
import com.obdano.multiscreenHelper.install.InstallTask;
import com.obdano.multiscreenHelper.live.factory.LiveFactory;
import com.obdano.multiscreenHelper.me.LXPersonCenterFragment;
import com.obdano.multiscreenHelper.me.date.NewFlag;
import com.obdano.multiscreenHelper.network.HttpClient2;
import com.obdano.multiscreenHelper.network.ProtocolCommands;
import com.obdano.multiscreenHelper.onlineVideo.MicroEyeshotFragment;
import com.obdano.multiscreenHelper.onlineVideo.checkupdate.VideoUpdateChecker;
import com.obdano.multiscreenHelper.onlineVideo.checkupdate.VideoUrlInfo;
import com.obdano.multiscreenHelper.onlineVideo.data.CommentInfo;
import com.obdano.multiscreenHelper.onlineVideo.data.TipInfo;
import com.obdano.multiscreenHelper.onlineVideo.data.UpdateInfo;
import com.obdano.multiscreenHelper.onlineVideo.data.UserInfo;
import com.obdano.multiscreenHelper.onlineVideo.entity.PlayStateReporter;
import com.obdano.multiscreenHelper.onlineVideo.entity.RemindCommentResult;
import com.obdano.multiscreenHelper.onlineVideo.entity.UserVideoList;
import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.BigVideoCateDataModel;
import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.EpgBvpDataModel;
import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.MESDatabase;
import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.MesFavoriteColumnEntity;
import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.VideoDataOfUser;
import com.obdano.multiscreenHelper.update.UpdateManager;
import com.obdano.multiscreenHelper.update.UpdateUtil;
import com.obdano.multiscreenHelper.util.ApiUrls;
import com.obdano.multiscreenHelper.util.EventFromEvent;
import com.obdano.multiscreenHelper.util.FloatButtonHelper;
import com.obdano.multiscreenHelper.util.JsonParseUtils;
import com.obdano.multiscreenHelper.util.Logger;
import com.obdano.multiscreenHelper.util.TimedMessage;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;
import com.obdano.multiscreenHelper.views.ButtonFloat;
import com.tencent.android.tpush.XGCustomPushNotificationBuilder;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;
import com.umeng.onlineconfig.OnlineConfigAgent;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single activity for the tab UI; it is also the click listener for the tab buttons, the float
 * button and the tip overlay, and onClick dispatches on view id.
 */
public class MainActivity extends FragmentActivity implements OnClickListener {
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private BoxFragment boxFragment;
	private TvAppFragment tvAppFragment;
	private MicroEyeshotFragment microEyeshotFragment;
	private LXPersonCenterFragment personCenterFragment;
	private ButtonFloat floatButton;
	private Button controlButton, videoButton, appButton, boxButton, meButton;
	private ImageView tipView;
	private Toast toast;
	/**
	 * Index of the selected tab: 0 control, 1 video, 2 app, 3 box, 4 me. It is static, so it
	 * outlives this instance, and the badge handlers compare it with 4 to pick the pressed or
	 * normal me icon.
	 */
	public static int currentTab = 0;
	private String tag = "MainActivity";
	/**
	 * Set when any source reports something new for the me tab; the tab methods read it so the me
	 * icon keeps its badged form while that tab is hidden.
	 */
	private boolean hasNewMessage = false;
	private ImageView floatButtonTip;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; zero means none yet,
	 * so the first press always shows the toast.
	 */
	private long lastBackPressTime = 0;
	/**
	 * Whether the box tab shows its new-function badge; recomputed in onResume from preferences
	 * and the live switch.
	 */
	private boolean boxHasNew;
	/**
	 * True while the box tab is the visible one; updateBoxTabState uses it to choose between
	 * pressed and unpressed box icons.
	 */
	private boolean boxTabActive = false;
	public static final int TAB_CONTROL = 0;
	public static final int MSG_SHOW_TIP = 6;
	/**
	 * Published to MyApplication.instance.handler in onCreate so code elsewhere can post
	 * MSG_SHOW_TIP; that message shows both tip images and writes the first-run flag false.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SHOW_TIP:
				tipView.setVisibility(View.VISIBLE);
				floatButtonTip.setVisibility(View.VISIBLE);
				markFirstRunDone();
				break;
			}
		}

	};
	/**
	 * Photo of the newest comment's author; getNewDiscussMeth sets it together with totalCount and
	 * posts both in a TipInfo.
	 */
	public static String userPhoto;
	public static int totalCount = 0;
	/**
	 * Favorites database opened in getVideoUpdate before any FavoriteUpdateTask starts; the task
	 * uses this field from its background thread.
	 */
	private MESDatabase database;
	/**
	 * The latest FavoriteUpdateTask, kept so a later server reply can check whether it is still
	 * running.
	 */
	private AsyncTask<?, ?, ?> updateTask;
	private AsyncTask<?, ?, ?> installing;
	private AtomicLong updateCounter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The saved bundle is dropped before super.onCreate, so the fragment manager restores no
		// old fragments and the tabs always start from an empty container.
		if (savedInstanceState != null) {
			savedInstanceState = null;
		}
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// requestWindowFeature must run before setContentView, so the title bar is removed first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		// Other code posts MSG_SHOW_TIP through this shared field; onDestroy clears it again.
		MyApplication.instance.handler = handler;
		// Online config is loaded before the views and tabs, so the static MyApplication values it
		// fills are in place for the tabs and for updateBoxTabState in onResume.
		loadOnlineConfig();
		// Views must be bound before switchTab, because every tab method sets icons and colors on
		// the buttons.
		bindViews();
		UpdateManager manager = UpdateManager.getInstance(this);
		manager.start();

		// Because the bundle was nulled above, this branch always runs and the app opens on the
		// video tab, index 1.
		if (savedInstanceState == null) {
			currentTab = 1;
			switchTab(currentTab);
		}
		// the message-push switch of the settings (on by default) decides whether a start registers
		if (com.obdano.multiscreenHelper.util.SharedPrefsHelper.getMsgPush(getApplicationContext()))
		XGPushManager.registerPush(getApplicationContext(),
				new XGIOperateCallback() {
					@Override
					public void onSuccess(Object data, int flag) {
						Log.d("TPush", "注册成功，设备token为：" + data);
					}

					@Override
					public void onFail(Object data, int errCode, String msg) {
						Log.d("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
					}
				});
		System.out
				.println("token: " + XGPushConfig.getToken(getApplicationContext()));
		setupPushNotification(getApplicationContext());
		getVideoUpdate();
		// A logged-in user gets an immediate fetch of the first comment page; the static count is
		// reset first so a value from an earlier instance does not survive a failed request.
		if (UserInfo.getInstance().getLoginOrNot(getApplicationContext())) {
			totalCount = 0;
			getNewDiscussMeth(UserInfo.getInstance().getUserid(this), 1);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters every event type bindViews registered.
		EventBus.getDefault().unregister(this);
		// Clears the shared handler only if it is still this instance's, so a newer MainActivity
		// that replaced it keeps its own.
		if (MyApplication.instance.handler == handler) {
			MyApplication.instance.handler = null;
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// While media is shared, asks again for the play progress or state each time the screen
		// returns.
		if (PlayStateReporter.mediaShared) {
			ProtocolCommands.getStopProgressOrState("Media");
		}
		// Float button, feedback replies and the box badge are refreshed on every resume, since
		// each can change while the screen is away.
		FloatButtonHelper.floatBtnChange(this, floatButton);
		checkFeedback();
		updateBoxTabState();
		// Page tracking pairs this onPageStart with onPageEnd in onPause under the same tag.
		MobclickAgent.onPageStart(tag);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(tag);
		System.gc();
	}

	/**
	 * 绑定事件
	 */
	private void bindViews() {
		// Registers for four event types: the three onEventMainThread overloads receive
		// EventFromEvent, TimedMessage and InstallInfo, and NewFlag events go to the method named
		// noTipsShow.
		EventBus.getDefault().register(this, EventFromEvent.class);
		EventBus.getDefault().register(this, TimedMessage.class);
		EventBus.getDefault().register(this, InstallInfo.class);
		EventBus.getDefault().register(this, "noTipsShow", NewFlag.class);
		floatButton = (ButtonFloat) findViewById(R.id.float_button);
		controlButton = (Button) findViewById(R.id.tab_btn_bottom_control);
		// The control button is hidden, so TAB_CONTROL is reached only from code, never by a tap.
		controlButton.setVisibility(View.GONE);
		videoButton = (Button) findViewById(R.id.tab_btn_bottom_video);
		appButton = (Button) findViewById(R.id.tab_btn_bottom_app);
		boxButton = (Button) findViewById(R.id.tab_btn_bottom_box);
		meButton = (Button) findViewById(R.id.tab_btn_bottom_me);
		tipView = (ImageView) findViewById(R.id.tip_view);
		floatButtonTip = (ImageView) findViewById(R.id.float_button_tip);
		floatButton.setOnClickListener(this);
		controlButton.setOnClickListener(this);
		videoButton.setOnClickListener(this);
		appButton.setOnClickListener(this);
		boxButton.setOnClickListener(this);
		meButton.setOnClickListener(this);
		tipView.setOnClickListener(this);
	}

	/**
	 * Receives NewFlag events: stores the flag in hasNewMessage and redraws the me icon, using the
	 * badged pair when the flag is set and the pressed variant with blue text when tab 4 is
	 * current.
	 */
	public void noTipsShow(NewFlag flag) {
		hasNewMessage = flag.isHaveNew();
		if (flag.isHaveNew() || meButton == null) {
			if (currentTab == 4) {
				setTabIcon(meButton, R.drawable.tab_me_clicked_store);
				meButton.setTextColor(getResources().getColor(
						R.color.selected_blue));
			} else {
				setTabIcon(meButton, R.drawable.tab_me_noclick_store);
				meButton.setTextColor(getResources().getColor(
						R.color.color_second_grade_text));
			}
		} else {
			if (currentTab == 4) {
				setTabIcon(meButton, R.drawable.tab_me_p);
				meButton.setTextColor(getResources().getColor(
						R.color.selected_blue));
			} else {
				setTabIcon(meButton, R.drawable.tab_me_n);
				meButton.setTextColor(getResources().getColor(
						R.color.color_second_grade_text));
			}
		}
	}

	/**
	 * 初始化轻影标签栏监听事件
	 */

	@Override
	public void onClick(View v) {
		// Each tab click stores its index in currentTab before switchTab, so the badge handlers
		// see the new tab when they pick icons.
		switch (v.getId()) {
		case R.id.tip_view:
			tipView.setVisibility(View.GONE);
			floatButtonTip.setVisibility(View.GONE);
			break;
		case R.id.tab_btn_bottom_control:// 控制
			currentTab = TAB_CONTROL;
			switchTab(currentTab);
			break;
		case R.id.tab_btn_bottom_video:// 轻影
			currentTab = 1;
			switchTab(currentTab);
			break;
		case R.id.tab_btn_bottom_app:// 应用
			currentTab = 2;
			switchTab(currentTab);
			break;
		case R.id.tab_btn_bottom_box:// 盒子
			currentTab = 3;
			switchTab(currentTab);
			break;
		case R.id.tab_btn_bottom_me:// 我的
			currentTab = 4;
			switchTab(currentTab);
			break;
		case R.id.float_button:// 浮动按钮
			// An analytics event is recorded before the float button's own click handling.
			FloatButtonHelper.UmengRecord(this);
			FloatButtonHelper.floatButtonClick(this);
			break;
		}
	}

	/**
	 * Begins a fresh transaction on every call and keeps it in fragmentTransaction; the chosen
	 * show method fills and commits it. Index 0 begins a transaction and shows nothing.
	 */
	private void switchTab(int index) {
		fragmentManager = getSupportFragmentManager();

		// 开启一个Fragment事务
		fragmentTransaction = fragmentManager.beginTransaction();
		switch (index) {
		case TAB_CONTROL:
			break;
		case 1:
			// 轻影
			openMicroEyeshot();
			break;
		case 2:
			// 应用
			showTvAppTab();
			break;
		case 3:
			// 盒子
			showBoxTab();
			break;
		case 4:
			// 我的
			showPersonCenterTab();
			break;
		}
	}

	/**
	 * 打开轻影页面
	 */
	public void openMicroEyeshot() {
		boxTabActive = false;
		if (microEyeshotFragment == null) {
			microEyeshotFragment = new MicroEyeshotFragment();
			fragmentTransaction.add(R.id.layout_main_container,
					microEyeshotFragment, "mMicroEyeshotFragment");
		}
		// 设置轻影底部标签栏背景颜色改变
		fragmentTransaction.show(microEyeshotFragment);
		setTabIcon(videoButton, R.drawable.tab_video_p);
		videoButton.setTextColor(getResources().getColor(R.color.selected_blue));
		// 设置其他底部栏文字、背景颜色改变
		if (personCenterFragment != null) {
			fragmentTransaction.hide(personCenterFragment);
			// The me icon keeps its badged form when hasNewMessage is set, and the box icon its
			// new-function form when boxHasNew is set, even while unselected.
			if (hasNewMessage) {
				setTabIcon(meButton, R.drawable.tab_me_noclick_store);
			} else {
				setTabIcon(meButton, R.drawable.tab_me_n);
			}
			meButton.setTextColor(getResources().getColor(
					R.color.color_second_grade_text));
		}
		if (boxFragment != null) {
			fragmentTransaction.hide(boxFragment);
			if (boxHasNew) {
				setTabIcon(boxButton, R.drawable.tab_box_noclick_new_function);
			} else {
				setTabIcon(boxButton, R.drawable.tab_box_n);
			}
			boxButton.setTextColor(getResources().getColor(
					R.color.color_second_grade_text));
		}
		if (tvAppFragment != null) {
			fragmentTransaction.hide(tvAppFragment);
			setTabIcon(appButton, R.drawable.tab_app_n);
			appButton.setTextColor(getResources().getColor(
					R.color.color_second_grade_text));
		}

		// 统计
		AnalyticsEvents.onMobclickAgentEvent(MainActivity.this,
				"Video_Video_Enter_Counts");
		// 提交Fragment改变，允许状态丢失
		fragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * 打开应用页面
	 */
	private void showTvAppTab() {
		boxTabActive = false;
		if (tvAppFragment == null) {
			tvAppFragment = new TvAppFragment();
			fragmentTransaction.add(R.id.layout_main_container, tvAppFragment,
					"mTvAppFragment");
		}
		// 设置应用底部标签栏背景颜色改变
		fragmentTransaction.show(tvAppFragment);
		setTabIcon(appButton, R.drawable.tab_app_p);
		appButton.setTextColor(getResources().getColor(R.color.selected_blue));
		// 设置其他底部栏文字、背景颜色改变
		if (personCenterFragment != null) {
			fragmentTransaction.hide(personCenterFragment);
			if (hasNewMessage) {
				setTabIcon(meButton, R.drawable.tab_me_noclick_store);
			} else {
				setTabIcon(meButton, R.drawable.tab_me_n);
			}
			meButton.setTextColor(getResources().getColor(
					R.color.color_second_grade_text));
		}
		if (boxFragment != null) {
			fragmentTransaction.hide(boxFragment);
			if (boxHasNew) {
				setTabIcon(boxButton, R.drawable.tab_box_noclick_new_function);
			} else {
				setTabIcon(boxButton, R.drawable.tab_box_n);
			}
			boxButton.setTextColor(getResources().getColor(
					R.color.color_second_grade_text));
		}
		if (microEyeshotFragment != null) {
			fragmentTransaction.hide(microEyeshotFragment);
			setTabIcon(videoButton, R.drawable.tab_video_n);
			videoButton.setTextColor(getResources().getColor(
					R.color.color_second_grade_text));
		}

		// 应用界面统计
		AnalyticsEvents.onMobclickAgentEvent(MainActivity.this,
				"Appcation_enter_counts");

		// 提交Fragment改变，允许状态丢失
		fragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * 打开盒子页面
	 */
	private void showBoxTab() {
		// Marks the box tab active so a later updateBoxTabState draws the pressed icon.
		boxTabActive = true;
		if (boxFragment == null) {
			boxFragment = new BoxFragment();
			fragmentTransaction.add(R.id.layout_main_container, boxFragment,
					"mBoxFragment");
		}
		// 设置盒子底部标签栏背景颜色改变
		fragmentTransaction.show(boxFragment);
		boxButton.setTextColor(getResources().getColor(R.color.selected_blue));
		if (boxHasNew) {
			setTabIcon(boxButton, R.drawable.tab_box_clicked_new_function);
		} else {
			setTabIcon(boxButton, R.drawable.tab_box_p);
		}
		// 提交Fragment改变，允许状态丢失
		fragmentTransaction.commitAllowingStateLoss();

		// 设置其他底部栏文字、背景颜色改变
		if (microEyeshotFragment != null) {
			fragmentTransaction.hide(microEyeshotFragment);
			setTabIcon(videoButton, R.drawable.tab_video_n);
			videoButton.setTextColor(getResources().getColor(
					R.color.color_second_grade_text));
		}
		if (tvAppFragment != null) {
			fragmentTransaction.hide(tvAppFragment);
			setTabIcon(appButton, R.drawable.tab_app_n);
			appButton.setTextColor(getResources().getColor(
					R.color.color_second_grade_text));
		}
		if (personCenterFragment != null) {
			fragmentTransaction.hide(personCenterFragment);
			if (hasNewMessage) {
				setTabIcon(meButton, R.drawable.tab_me_noclick_store);
			} else {
				setTabIcon(meButton, R.drawable.tab_me_n);
			}
			meButton.setTextColor(getResources().getColor(
					R.color.color_second_grade_text));
		}
		// 盒子界面统计
		AnalyticsEvents.onMobclickAgentEvent(MainActivity.this,
				"ToolBox_Enter_Counts");

		// 发送加速信息
		ProtocolCommands.sendAccelerateInfo();
	}

	/**
	 * 打开我的页面
	 */
	private void showPersonCenterTab() {
		boxTabActive = false;
		if (personCenterFragment == null) {
			personCenterFragment = new LXPersonCenterFragment();
			fragmentTransaction.add(R.id.layout_main_container,
					personCenterFragment, "mPersonCenterFragment");
		}
		// 设置个人中心底部标签栏背景颜色改变
		fragmentTransaction.show(personCenterFragment);
		if (hasNewMessage) {
			setTabIcon(meButton, R.drawable.tab_me_clicked_store);
		} else {
			setTabIcon(meButton, R.drawable.tab_me_p);
		}
		meButton.setTextColor(getResources().getColor(R.color.selected_blue));

		// 设置其他底部栏文字、背景颜色改变
		if (microEyeshotFragment != null) {
			fragmentTransaction.hide(microEyeshotFragment);
			setTabIcon(videoButton, R.drawable.tab_video_n);
			videoButton.setTextColor(getResources().getColor(
					R.color.color_second_grade_text));
		}
		if (boxFragment != null) {
			fragmentTransaction.hide(boxFragment);
			if (boxHasNew) {
				setTabIcon(boxButton, R.drawable.tab_box_noclick_new_function);
			} else {
				setTabIcon(boxButton, R.drawable.tab_box_n);
			}
			boxButton.setTextColor(getResources().getColor(
					R.color.color_second_grade_text));
		}
		if (tvAppFragment != null) {
			fragmentTransaction.hide(tvAppFragment);
			setTabIcon(appButton, R.drawable.tab_app_n);
			appButton.setTextColor(getResources().getColor(
					R.color.color_second_grade_text));
		}

		// 我的界面统计
		AnalyticsEvents.onMobclickAgentEvent(MainActivity.this,
				"My_Enter_Counts");

		// 提交Fragment改变，允许状态丢失
		fragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * 点击返回按钮退出app
	 */
	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		if (keyCoder == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.exit_app), Toast.LENGTH_SHORT)
						.show();
				lastBackPressTime = System.currentTimeMillis();
			} else {
				finish();
				// After finish, the application's onTerminate is called directly and the analytics
				// agent is told the process is ending.
				MyApplication.instance.onTerminate();
				MobclickAgent.onKillProcess(MainActivity.this);
			}
			return true;
		}
		return super.onKeyDown(keyCoder, event);
	}

	/**
	 * 标记已不是首次运行
	 */
	private void markFirstRunDone() {
		// Writes isFirst=false to the IntelligentTip preferences; commit writes synchronously on
		// the calling thread.
		SharedPreferences mPreference = getSharedPreferences("IntelligentTip",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreference.edit();
		editor.putBoolean("isFirst", false);
		editor.commit();
	}

	/**
	 * 轻影底部标签栏背景颜色改变图片标准方法，使用时只需传入对应底部标签栏按钮资源即可
	 * 
	 * @param button
	 * @param drawableId
	 */
	private void setTabIcon(Button button, int drawableId) {
		// Sets the drawable above the button text at its intrinsic size and removes the button's
		// other compound drawables.
		Drawable drawable = getResources().getDrawable(drawableId);
		button.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null,
				null);
	}

	/**
	 * Number of comments requested per page.
	 */
	public static final int PAGE_SIZE = 15;

	/**
	 * 轻影我的页面小球上的提示
	 *
	 */
	public void getNewDiscussMeth(String userID, int pageStart) {
		if (!TextUtils.isEmpty(userID)) {
			String url = ApiUrls.getNewDiscuss(userID, PAGE_SIZE, pageStart);
			HttpClient2.httpGetotherString(url, tag,
					new HttpClient2.HttpCallback<String>() {
						@Override
						public void onSuccess(String t) {
							RemindCommentResult commentList = new RemindCommentResult();
							if (!TextUtils.isEmpty(t)) {
								try {
									commentList
											.parse(new ByteArrayInputStream(t
													.getBytes()));
								} catch (Exception e) {
									commentList.setSuccessful(false);
									e.printStackTrace();
								}
								if (commentList != null
										&& commentList.isSuccessful()) {
									// Written even when zero, so a reply with no comments resets
									// the static count.
									totalCount = commentList.getmTotalCount();
									try {
										if (totalCount != 0) {
											userPhoto = commentList.getmList()
													.get(0).getUser_photo();
											EventBus.getDefault().post(
													new TipInfo(totalCount,
															userPhoto));
											hasNewMessage = true;
											if (meButton != null) {
												// The selected tab picks the selected or unselected
												// badge icon.
												if (currentTab == 4) {
													setTabIcon(
															meButton,
															R.drawable.tab_me_clicked_store);
												} else {
													setTabIcon(
															meButton,
															R.drawable.tab_me_noclick_store);
												}
											}
										}
									} catch (Exception e) {

									}
								}
							}
						}

						@Override
						public void onFail() {

						}
					});
		}
	}

	/**
	 * Badges the me tab for a new version only when MyApplication.networkReady is set; otherwise
	 * nothing changes.
	 */
	public void hasNewVersion() {
		if (MyApplication.networkReady) {
			hasNewMessage = true;
			if (currentTab == 4) {
				setTabIcon(meButton, R.drawable.tab_me_clicked_store);
			} else {
				setTabIcon(meButton, R.drawable.tab_me_noclick_store);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			setIntent(intent);
			String data = intent.getStringExtra("UpdateInfo");
			System.out.println("on new Intent " + data);
			if ("XG_Receiver".equals(data)) {
				UpdateManager manager = UpdateManager.getInstance(this);
				manager.showCheckingDialog(this.getResources().getString(
						R.string.check_update));
				manager.startDirect();
			}
		}
	}

	/**
	 * Source 2 arms mediaFlag; source 3 requests the media stop progress or state once and disarms
	 * it, so repeated source-3 events send one request until the next source 2. Every event,
	 * including source 5 posted after installs, refreshes the float button.
	 */
	public void onEventMainThread(EventFromEvent message) {
		int from = message.getmEventFrom();
		if (from == 3 && mediaFlag == true) {
			mediaFlag = false;
			ProtocolCommands.getStopProgressOrState("Media");
		} else if (from == 2) {
			mediaFlag = true;
		}
		FloatButtonHelper.floatBtnChange(this, floatButton);
	}

	/**
	 * Shows the message as a toast only when this app's process is found and its importance is not
	 * background; empty messages are ignored. One toast object is reused, so a new message
	 * replaces the text on screen; time 1 selects the long duration and any other value the short
	 * one.
	 */
	public void onEventMainThread(TimedMessage message) {
		if (!TextUtils.isEmpty(message.getMessage())) {
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningAppProcessInfo> pis = am.getRunningAppProcesses();
			RunningAppProcessInfo topActivity = null;
			for (RunningAppProcessInfo pi : pis) {
				if (pi.processName.equals(getPackageName())) {
					topActivity = pi;
					break;
				}
			}

			if (topActivity != null) {
				if (topActivity.importance != RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
					String s = message.getMessage();
					int time = message.getTime();
					if (toast == null) {
						toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
					}
					if (time == 1) {
						toast.setDuration(Toast.LENGTH_LONG);
					} else {
						toast.setDuration(Toast.LENGTH_SHORT);
					}
					toast.setText(s);
					toast.show();
				}
			}
		}
	}

	/**
	 * Starts an install to the TV address carried by the event, using its install-method JSON.
	 */
	public void onEventMainThread(InstallInfo info) {
		String ip = info.getmTVIP();
		String configInstall = info.getmInstallMethods();
		startInstall(ip, configInstall);
	}

	/**
	 * Copies remote config values into static MyApplication fields, each with a fallback: both
	 * channels default to db, initialized to false, the live source list to the dsj platform, the
	 * two download infos to null and liveShow to true.
	 */
	private void loadOnlineConfig() {
		OnlineConfigAgent.getInstance().updateOnlineConfig(this);
		OnlineConfigAgent.getInstance().setDebugMode(true);
		String appChannelInfo = OnlineConfigAgent.getInstance()
				.getConfigParams(this, "AppChannel");
		if (!TextUtils.isEmpty(appChannelInfo)) {
			appChannelInfo = appChannelInfo.toLowerCase();
			MyApplication.mTvAppChannel = appChannelInfo.toLowerCase();
			Logger.info("cbb", "MyApplication.mTvAppChannel = "
					+ MyApplication.mTvAppChannel);
			Logger.info("cbb", "value = " + appChannelInfo.toLowerCase());
		} else {
			MyApplication.mTvAppChannel = "db";
		}
		// The Online fields hold the config-derived channel values alongside the working ones.
		MyApplication.mTvAppChannelOnline = MyApplication.mTvAppChannel;
		Logger.info("cbb2", "MyApplication.mTvAppChannel = "
				+ MyApplication.mTvAppChannel);
		Logger.info("cbb2", "MyApplication.mTvAppChannelOnline = "
				+ MyApplication.mTvAppChannelOnline);
		String mesChannelInfo = OnlineConfigAgent.getInstance()
				.getConfigParams(this, "AppSearchChannel");
		if (!TextUtils.isEmpty(mesChannelInfo)) {
			MyApplication.mMesChannel = mesChannelInfo.toLowerCase();
		} else {
			MyApplication.mMesChannel = "db";
		}
		MyApplication.mMesChannelOnline = MyApplication.mMesChannel;

		String appShow = OnlineConfigAgent.getInstance().getConfigParams(this, "APPShow");
		// APPShow is a JSON object keyed by version code: with version code 25 the flag comes from
		// key "25", and a missing key or invalid JSON leaves initialized false. The string is
		// lowercased first, so true or false in any case parses.
		if (!TextUtils.isEmpty(appShow)) {
			appShow = appShow.toLowerCase();
			try {
				JSONObject json = new JSONObject(appShow);
				int version = UpdateUtil.getVerCode(this);
				boolean b = json.optBoolean(version + "");
				MyApplication.initialized = b;
			} catch (Exception e) {
				MyApplication.initialized = false;
			}
		} else {
			MyApplication.initialized = false;
		}

		String ignoredDevices = OnlineConfigAgent.getInstance().getConfigParams(this, "LiveSource");
		try {
			// Each object's sourceName is added to ignoredDevices in array order, after whatever
			// the list already holds; an entry without sourceName adds an empty string, and a
			// JSONException leaves the list unchanged.
			JSONArray array = new JSONArray(ignoredDevices);
			int length = array.length();
			for (int i = 0; i < length; i++) {
				JSONObject json = array.optJSONObject(i);
				MyApplication.ignoredDevices
						.add(json.optString("sourceName"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The fallback guarantees at least one entry, so resolveLivePlatform never falls through
		// to the stored value.
		if (MyApplication.ignoredDevices.isEmpty()) {
			MyApplication.ignoredDevices.add(LiveFactory.dsjPlatform);
		}
		MyApplication.livePlatform = resolveLivePlatform();
		Logger.info("cbb", "livePlatform = " + MyApplication.livePlatform);
		String hdpInfo = OnlineConfigAgent.getInstance().getConfigParams(this, "HDPDownloadUrl");
		AppInfo apkInfo = new AppInfo();
		if (!TextUtils.isEmpty(hdpInfo)) {
			// The JSON must carry downloadurl, iocn and size; a missing key throws and apkInfoC
			// becomes null. Package and display name are fixed here, not read from config.
			try {
				JSONObject json = new JSONObject(hdpInfo);
				apkInfo.setDownLoadUrl(json.getString("downloadurl"));
				apkInfo.setIconUrl(json.getString("iocn"));
				apkInfo.setSize(json.getString("size"));
				apkInfo.setPackageName("hdpfans.com");
				String name = this.getResources().getString(R.string.hdp_name);
				apkInfo.setName(name);
				MyApplication.apkInfoC = apkInfo;
			} catch (JSONException e) {
				e.printStackTrace();
				MyApplication.apkInfoC = null;
			}
		} else {
			MyApplication.apkInfoC = null;
		}
		String dsjInfo = OnlineConfigAgent.getInstance().getConfigParams(this, "DSJDownloadUrl");
		// A fresh AppInfo is made so apkInfoC is not altered; parsing matches the block above,
		// with the dsj package and a fixed name.
		apkInfo = new AppInfo();
		if (!TextUtils.isEmpty(dsjInfo)) {
			try {
				JSONObject json = new JSONObject(dsjInfo);
				apkInfo.setDownLoadUrl(json.getString("downloadurl"));
				apkInfo.setIconUrl(json.getString("iocn"));
				apkInfo.setSize(json.getString("size"));
				apkInfo.setPackageName(LiveFactory.dsjPackage);
				String name = "电视家2.0";
				apkInfo.setName(name);
				MyApplication.apkInfoD = apkInfo;
			} catch (JSONException e) {
				e.printStackTrace();
				MyApplication.apkInfoD = null;
			}
		} else {
			MyApplication.apkInfoD = null;
		}

		String showLive = OnlineConfigAgent.getInstance().getConfigParams(this, "LiveShow");
		if (!TextUtils.isEmpty(showLive)) {
			// parseBoolean gives true only for "true" in any case, so any other non-empty value
			// hides live; an empty or missing value shows it.
			MyApplication.liveShow = Boolean.parseBoolean(showLive);
		} else {
			MyApplication.liveShow = true;
		}
	}

	/**
	 * Runs parseUpdates on a background thread with params {response, userId} and hands the count
	 * to showUpdateResult on the main thread, which updates hasNewMessage and the me tab icon.
	 */
	public class FavoriteUpdateTask extends AsyncTask {
		String userId;

		@Override
		protected Object doInBackground(Object[] params) {
			return parseUpdates((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			Integer count = (Integer) result;
			showUpdateResult(count);
		}

		/**
		 * Parses the favorites reply, stores each video for the user, then asks VideoUpdateChecker
		 * for each URL's latest data and writes back title, latest value and the first category's
		 * count. The result is the row count of queryFavoriteUpdate; an empty reply, an
		 * unsuccessful parse, no videos, a null cursor or any exception give 0.
		 */
		protected Integer parseUpdates(String... params) {
			String result = params[0];
			userId = params[1];
			UserVideoList videos = new UserVideoList();
			if (!TextUtils.isEmpty(result)) {
				try {
					videos.parse(new ByteArrayInputStream(result
							.getBytes()));
					if (videos.isSuccessful()) {
						List<VideoDataOfUser> videoList = videos.getList();
						List<VideoUrlInfo> videoUrlList = new ArrayList<VideoUrlInfo>();
						database.clearVideoInfo(false, userId);
						for (VideoDataOfUser video : videoList) {
							MesFavoriteColumnEntity data = new MesFavoriteColumnEntity();
							data.setVideoUrl(video.getmUrl_source());
							data.setUserID(userId);
							data.setVideoID(video.getmId_video());
							// Count and last count start equal to the server's value; only the
							// overwrite from the first category below can make them differ.
							data.setVideoCount(video.getVideoCount());
							data.setVideoLastCount(video.getVideoCount());
							data.setVideoName(video.getmName_video());
							database.insertOrUpdateFavorite(data);
							VideoUrlInfo info = new VideoUrlInfo();
							info.setMesFavoriteColumnEntity(data);
							info.setVideoUrl(video.getmUrl_source());
							videoUrlList.add(info);
						}
						if (!videoUrlList.isEmpty()) {
							HashMap<String, VideoUrlInfo> lastedList = VideoUpdateChecker
									.getLasted(videoUrlList);
							Collection<String> urls = lastedList.keySet();
							for (String url : urls) {
								VideoUrlInfo value = lastedList.get(url);
								// Each URL's VideoUrlInfo carries its fetched response in
								// getValue; URLs with an empty response are skipped.
								String response = value.getValue();
								if (!TextUtils.isEmpty(response)) {
									EpgBvpDataModel model = (EpgBvpDataModel) JsonParseUtils
											.parseJson(EpgBvpDataModel.class,
													BigVideoCateDataModel.class,
													response);
									if (model != null) {
										MesFavoriteColumnEntity data = lastedList
												.get(url)
												.getMesFavoriteColumnEntity();
										data.setVideoUrl(url);
										data.setUserID(userId);
										// The model's title and latest value replace the first
										// pass's data; when categories exist, the first one's
										// latest value and count override them.
										data.setVideoName(model.getTitle());
										data.setVideoLasted(model.getLasted());
										List list = model
												.getCates();
										if (list != null && !list.isEmpty()) {
											BigVideoCateDataModel model1 = (BigVideoCateDataModel) list
													.get(0);
											data.setVideoLasted(model1
													.getLasted());
											data.setVideoCount(model1
													.getCountvi());
										}
										database.insertOrUpdateFavorite(data);
									}
								}
							}
							// Rows are only logged; the return value is the cursor's row count,
							// and the finally block closes the cursor on that return.
							Cursor c = database.queryFavoriteUpdate();
							if (c != null) {
								try {
									while (c.moveToNext()) {
										System.out.println("VideoUpdateCheck    :"
												+ c.getString(c
														.getColumnIndex("video_name")));
										Logger.info("VideoUpdateCheck", c.getString(c
												.getColumnIndex("video_id")));
									}
									return c.getCount();
								} finally {
									if (c != null) c.close();
								}
							} else {
								if (c != null) c.close();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return 0;
		}

		/**
		 * A positive count posts a sticky UpdateInfo, so subscribers that register later still
		 * receive it, and badges the me tab.
		 */
		protected void showUpdateResult(Integer count) {
			if (count > 0) {
				UpdateInfo info = new UpdateInfo(true, "" + count);
				EventBus.getDefault().postSticky(info);
				hasNewMessage = true;
				if (currentTab == 4) {
					setTabIcon(meButton, R.drawable.tab_me_clicked_store);
				} else {
					setTabIcon(meButton, R.drawable.tab_me_noclick_store);
				}
			}
		}
	}

	/**
	 * Reads InstallType from the install-method JSON and starts an InstallTask only when both the
	 * IP and the type are non-empty; invalid JSON leaves the type null and nothing starts. Before
	 * the task starts it posts a toast, sets connecting and puts the float button into its loading
	 * state.
	 */
	private void startInstall(final String ip, String configInstall) {
		if (!TextUtils.isEmpty(configInstall)) {
			JSONObject json = null;
			String type = null;
			try {
				json = new JSONObject(configInstall);
				type = json
						.optString("InstallType");
				Logger.debug(tag + " Install type:" + type);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(type)) {
				InstallTask task = new InstallTask(ip, type, this,
						new InstallCallback() {

							@Override
							public void installState(int from, int content,
													 int progress) {
								// Maps each status code to a string resource; for 203 a progress
								// other than -1 is appended, so progress 45 gives the downloading
								// text plus "(45%)". An unlisted code yields an empty string.
								String state = "";
								switch (content) {
									case 207:
										state = getResources().getString(
												R.string.install_ing);
										break;
									case 208:
										state = getResources().getString(
												R.string.install_end);
										break;
									case 211:
										state = getResources().getString(
												R.string.open_app_success);
										break;
									case 205:
										state = getResources().getString(
												R.string.download_complete);
										break;
									case 210:
										state = getResources().getString(
												R.string.install_fail_tip);
										break;
									case 204:
										state = getResources().getString(
												R.string.install_success_tip);
										break;
									case 206:
										state = getResources()
												.getString(
														R.string.install_success_shafa_mes);
										break;
									case 203:
										state = getResources().getString(
												R.string.install_downloading);
										if (progress != -1) {
											state += "(" + progress + "%)";
										}
										break;
									case 213:
										state = getResources().getString(
												R.string.install_to_tv_please);
										break;
									case 214:
										state = getResources().getString(
												R.string.install_to_tv);
										break;
									case 209:
										state = getResources().getString(
												R.string.install_complete_run);
										break;
								}
								// The status text is written to connectedIp on every callback.
								MyApplication.instance.connectedIp = state;
								// Four statuses, 206, 204, 209 and 211, also post a toast through
								// the bus, which onEventMainThread(TimedMessage) shows.
								if (content == 206) {
									TimedMessage message = new TimedMessage(
											getResources()
													.getString(
															R.string.install_success_shafa_mes));
									EventBus.getDefault().post(message);
								} else if (content == 204) {
									TimedMessage message = new TimedMessage(
											getResources()
													.getString(
															R.string.attention_tv_toast));
									EventBus.getDefault().post(message);
								} else if (content == 209) {
									TimedMessage message = new TimedMessage(
											getResources()
													.getString(
															R.string.install_success_installed_mes));
									EventBus.getDefault().post(message);
								} else if (content == 211) {
									TimedMessage message = new TimedMessage(
											getResources()
													.getString(
															R.string.install_success));
									EventBus.getDefault().post(message);
								}
							}

							// Both end callbacks clear connecting and connectedIp, stop the
							// loading animation and post EventFromEvent 5 to refresh the float
							// button; only failure also posts a toast.
							@Override
							public void installFail(int from, int content,
													String error) {
								TimedMessage message = new TimedMessage(
										getResources().getString(
												R.string.install_fail));
								EventBus.getDefault().post(message);
								MyApplication.instance.connecting = false;
								MyApplication.instance.connectedIp = "";
								FloatButtonHelper.loadingCancel();
								EventBus.getDefault().post(
										new EventFromEvent(5));
							}

							@Override
							public void installSuccess(int from) {
								MyApplication.instance.connecting = false;
								MyApplication.instance.connectedIp = "";
								FloatButtonHelper.loadingCancel();
								EventBus.getDefault().post(
										new EventFromEvent(5));
							}
						});

				TimedMessage message = new TimedMessage(getResources()
						.getString(R.string.install_to_tv));
				EventBus.getDefault().post(message);
				MyApplication.instance.connecting = true;
				FloatButtonHelper.floatButtonLoading(this, floatButton);
				task.start();
			}
		}
	}

	/**
	 * Reads a string from the application's manifest meta-data; returns null for a null context,
	 * an empty key, a missing package or no meta-data bundle, and getString yields null for an
	 * absent key.
	 */
	public static String getAppMetaData(Context ctx, String key) {
		if (ctx == null || TextUtils.isEmpty(key)) {
			return null;
		}
		String resultData = null;
		try {
			PackageManager packageManager = ctx.getPackageManager();
			if (packageManager != null) {
				ApplicationInfo applicationInfo = packageManager
						.getApplicationInfo(ctx.getPackageName(),
								PackageManager.GET_META_DATA);
				if (applicationInfo != null) {
					if (applicationInfo.metaData != null) {
						resultData = applicationInfo.metaData.getString(key);
					}
				}
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return resultData;
	}

	/**
	 * Registers a custom notification style under builder id 2: default notification sound,
	 * vibration, auto-cancel, and the layout's views for text, title, icon and time.
	 */
	private void setupPushNotification(Context context) {
		XGCustomPushNotificationBuilder builder = new XGCustomPushNotificationBuilder();
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.notification_xg_layout, null);
		Uri ring = RingtoneManager.getActualDefaultRingtoneUri(
				getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION);
		builder.setSound(ring).setDefaults(Notification.DEFAULT_VIBRATE)
				.setFlags(Notification.FLAG_AUTO_CANCEL);
		// 设置自定义的通知样式
		builder.setLayoutId(R.layout.notification_xg_layout);
		builder.setLayoutTextId(R.id.content);
		builder.setLayoutTitleId(R.id.title);
		builder.setLayoutIconId(R.id.icon);
		builder.setLayoutIconDrawableId(R.drawable.xg_logo);
		builder.setIcon(R.drawable.notify_icon);
		builder.setLayoutTimeId(R.id.time); // 时间
		XGPushManager.setPushNotificationBuilder(this, 2, builder);
	}

	/**
	 * The badge shows only when the TvLive isNew preference is true and live is enabled; the
	 * preference defaults to true, so the badge is on until something writes false. boxTabActive
	 * then picks the pressed or normal variant.
	 */
	private void updateBoxTabState() {
		boxHasNew = readBoolPref("TvLive", "isNew") && MyApplication.liveShow;
		if (boxHasNew) {
			if (boxTabActive) {
				setTabIcon(boxButton, R.drawable.tab_box_clicked_new_function);
			} else {
				setTabIcon(boxButton, R.drawable.tab_box_noclick_new_function);
			}
		} else {
			if (boxTabActive) {
				setTabIcon(boxButton, R.drawable.tab_box_p);
			} else {
				setTabIcon(boxButton, R.drawable.tab_box_n);
			}
		}
	}

	private boolean readBoolPref(String prefName, String key) {
		SharedPreferences mPreference = getSharedPreferences(prefName,
				MODE_PRIVATE);
		// A missing key reads as true.
		return mPreference.getBoolean(key, true);
	}

	/**
	 * Syncs the default feedback conversation and adds arriving developer replies to the stored
	 * count. A positive total is saved, badges the me tab and sets the settings tip: tipCount
	 * starts at 1, drops to 0 without network, then adds the total because recommendDone was just
	 * set. With 2 stored, 3 new replies and network ready, the stored count becomes 5 and the tip
	 * shows 6. The tip is skipped while the me fragment or its view does not exist.
	 */
	private void checkFeedback() {
		FeedbackAgent agent = new FeedbackAgent(this);
		Conversation defaultConversation = agent.getDefaultConversation();
		defaultConversation.sync(new Conversation.SyncListener() {

			@Override
			public void onSendUserReply(List<Reply> replies) {
			}

			@Override
			public void onReceiveDevReply(List<DevReply> replies) {
				int cachedNum = readFbNum();
				int tipCount = 1;
				if (replies != null) {
					cachedNum += replies.size();
				}
				if (cachedNum > 0) {
					MyApplication.recommendDone = true;
					writeFbNum(cachedNum);
					hasNewMessage = true;
					if (currentTab == 4) {
						setTabIcon(meButton, R.drawable.tab_me_clicked_store);
					} else {
						setTabIcon(meButton, R.drawable.tab_me_noclick_store);
					}
					if (!MyApplication.networkReady) {
						tipCount -= 1;
					}
					if (MyApplication.recommendDone) {
						tipCount += cachedNum;
					}
					if (personCenterFragment != null) {
						//轻影我的界面小红点
						if (personCenterFragment.settingTip != null) {
							personCenterFragment.settingTip.setText(tipCount + "");
							personCenterFragment.settingTip.setVisibility(View.VISIBLE);
						}
					}
				}

			}
		});
	}

	/**
	 * Keeps the stored platform only if ignoredDevices contains it; otherwise takes the first list
	 * entry. With the list [a, b], a stored b stays b, while a stored c or an empty value becomes
	 * a. Only an empty list keeps the stored value, falling back to the dsj platform when that is
	 * empty too.
	 */
	private String resolveLivePlatform() {
		SharedPreferences mPreference = getSharedPreferences("liveplatform", MODE_PRIVATE);
		String plat = mPreference.getString("liveplatform", "");
		if (!MyApplication.ignoredDevices.contains(plat)
				&& !MyApplication.ignoredDevices.isEmpty()) {
			plat = MyApplication.ignoredDevices.get(0);
		} else {
			if (TextUtils.isEmpty(plat)) {
				plat = LiveFactory.dsjPlatform;
			}
		}
		return plat;
	}

	/**
	 * Stores a channel name in the ChannelName preferences; readChannelName returns it, or an
	 * empty string when none is stored.
	 */
	public void writeChannelName(String value) {
		SharedPreferences mPreference = getSharedPreferences("ChannelName", MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreference.edit();
		editor.putString("channelName", value);
		editor.commit();
	}

	public String readChannelName() {
		SharedPreferences mPreference = getSharedPreferences("ChannelName",
				MODE_PRIVATE);
		return mPreference.getString("channelName", "");
	}

	/**
	 * Running total of developer feedback replies in the Feedback preferences, raised by
	 * checkFeedback; 0 when none is stored.
	 */
	public int readFbNum() {
		SharedPreferences mPreference = getSharedPreferences("Feedback",
				MODE_PRIVATE);
		return mPreference.getInt("newfeedback", 0);
	}

	public void writeFbNum(int num) {
		SharedPreferences mPreference = getSharedPreferences("Feedback",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreference.edit();
		editor.putInt("newfeedback", num);
		editor.commit();
	}

	/**
	 * Fetches page 1 of up to 15 stored favorites for the current user and starts a
	 * FavoriteUpdateTask on the reply. The database is opened before the id check because the task
	 * reads that field.
	 */
	public void getVideoUpdate() {
		final String userId = UserInfo.getInstance().getUserid(
				MyApplication.instance.getApplicationContext());
		database = MESDatabase.getMESDatabase(this);
		if (!TextUtils.isEmpty(userId)) {
			String url = ApiUrls.getStoreUrl(userId, "1", "15");
			Logger.info("url", url);
			HttpClient2.httpGetotherString(url, tag,
					new HttpClient2.HttpCallback<String>() {

						@Override
						public void onSuccess(final String result) {
							Logger.info("VideoUpdateCheck", result);
							// A reply that arrives while an earlier task still runs cancels that
							// task and starts no new one for itself.
							if (updateTask != null
									&& updateTask.getStatus() == AsyncTask.Status.RUNNING) {
								updateTask.cancel(true);
							} else {
								updateTask = new FavoriteUpdateTask()
										.execute(new String[] { result, userId });
							}
						}

						@Override
						public void onFail() {

						}

					});
		} else {
			// Without a user id no request is sent.
			updateCounter = null;
		}
	}

	/**
	 * Starts armed; source-2 events arm it and a source-3 event clears it when it sends the media
	 * state request.
	 */
	public static boolean mediaFlag = true;
}
