/*
 * Builds a remote-control screen for another device: a circular direction pad, single buttons, and
 * a two-page pager whose second page shows playback progress of shared media. Each press becomes a
 * key code that sentKeyValue sends through ProtocolCommands and then reports to analytics through
 * onMobclickAgentEvent. Progress arrives as ProgressEvent on the event bus and is applied on the
 * UI thread. The seek bar's seeking and dragging flags keep those updates from moving the bar
 * under the user's finger. Holding a volume button starts a thread that keeps resending until the
 * touch ends.
 */
package com.obdano.multiscreenHelper.intelligentControl;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.adhoc.adhocsdk.AdhocTracker;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.adapter.MenuAdapter;
import com.obdano.multiscreenHelper.intelligentControl.playback.ProgressEvent;
import com.obdano.multiscreenHelper.intelligentControl.playback.VolumeEvent;
import com.obdano.multiscreenHelper.network.ProtocolCommands;
import com.obdano.multiscreenHelper.onlineVideo.entity.PlayStateReporter;
import com.obdano.multiscreenHelper.util.RemoteInputController;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;
import com.obdano.multiscreenHelper.views.CircleMenuLayout;
import com.obdano.multiscreenHelper.views.CirclePageIndicator;
import com.obdano.multiscreenHelper.views.FadingTextView;
import com.obdano.multiscreenHelper.views.InputMethodAssistEditText;

import de.greenrobot.event.EventBus;

import obdano.network.constants.RemoteKeyCodes;

import java.util.ArrayList;
import java.util.List;

public class KeyBoardModeFragment extends Fragment {
	public static final int ITEM_ZERO = 0;
	public static final int ITEM_ONE = 1;
	public static final int ITEM_TWO = 2;
	public static final int ITEM_THREE = 3;
	public static final int ITEM_FOUR = 4;
	public static final int ITEM_FIVE = 5;
	public static final int ITEM_SIX = 6;
	public static final int ITEM_SEVEN = 7;
	public static final int ITEM_EIGHT = 8;
	private boolean isInitialized = false;
	private View rootView;
	private View firstPage;
	private View secondPage;
	private View thirdPage;
	private Toast toast;

	private TextView progressName;
	private TextView progressTime;
	private SeekBar progressBar;
	private CircleMenuLayout circleMenu;
	private ImageView goBackButton;
	private ImageView goPrevButton;
	private ImageView fourthButton;
	private ImageView voiceUpButton;
	private ImageView voiceDownButton;
	private ImageView backButton;
	private ImageView homeButton;
	private ImageView menuButton;
	private ImageView powerButton;
	private ImageView voiceButton;
	private List<View> pagerViews;
	private ViewPager viewPager;
	private CirclePageIndicator pageIndictor;
	private Drawable[] menuIcons;
	/**
	 * Last chosen key code, written by the pad, the button listener and the long-press path, so
	 * each sets it just before sending.
	 */
	private int keyCode = 0;
	private int screenHeight = 0;
	private boolean paused = true;
	private int spareCounter = 0;
	private long spareDelay = 100;

	private String mediaName = "";
	private int totalSeconds = 0;
	/**
	 * Both hold whole seconds taken from the millisecond values in ProgressEvent.
	 */
	private int currentSeconds = 0;

	/**
	 * 是否正在拖动进度条
	 */
	private boolean seeking = false;
	/**
	 * True only between touch start and release on the seek bar, whereas seeking stays true after
	 * release until a progress update lands near the bar's position.
	 */
	private boolean dragging = false;

	private View spareView;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so layout parameters on the layout's root element are not
		// applied from a container.
		rootView = inflater.inflate(R.layout.new_smart_home_layout, null);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initViews must run first, because initPager reads pagerViews, the inflated pages,
		// viewPager and progressName that it sets up.
		initViews();
		initPager();
	}




	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 初始化控件, 绑定listener
	 */
	private void initViews() {
        // Handlers are bound by method name string, so renaming setVolume or updateProgressView
        // stops delivery; onDestroy undoes both registrations.
        EventBus.getDefault().register(this, "setVolume", VolumeEvent.class);
        EventBus.getDefault().register(this, "updateProgressView", ProgressEvent.class);
		pagerViews = new ArrayList<View>();
		// Listed right, down, left, up, the same order in which itemClick maps positions 0 to 3 to
		// key codes.
		menuIcons = new Drawable[] {
				getResources().getDrawable(R.drawable.right_selector),
				getResources().getDrawable(R.drawable.down_selector),
				getResources().getDrawable(R.drawable.left_selector),
				getResources().getDrawable(R.drawable.up_selector) };
		// These widgets are looked up in the host activity's layout, not in rootView, so they must
		// exist there by the time onActivityCreated runs.
		viewPager = (ViewPager) getActivity().findViewById(R.id.vPager);
		pageIndictor = (CirclePageIndicator) getActivity()
				.findViewById(R.id.home_divider);

		secondPage = LayoutInflater.from(getActivity()).inflate(
				R.layout.second_smart_home_pager, null);
		firstPage = LayoutInflater.from(getActivity()).inflate(
				R.layout.first_smart_home_pager, null);
		thirdPage = LayoutInflater.from(getActivity()).inflate(
				R.layout.third_pager_view_layout, null);

		voiceUpButton = (ImageView) getActivity().findViewById(
				R.id.img_voice_up);
		voiceDownButton = (ImageView) getActivity().findViewById(
				R.id.img_voice_down);
		powerButton = (ImageView) getActivity().findViewById(
				R.id.power_btn_keyboard);
		fourthButton = (ImageView) secondPage.findViewById(R.id.btn4);
		voiceButton = (ImageView) secondPage.findViewById(R.id.voice_btn);
		homeButton = (ImageView) firstPage.findViewById(R.id.home);
		backButton = (ImageView) firstPage.findViewById(R.id.back);
		menuButton = (ImageView) firstPage.findViewById(R.id.menu);
		progressTime = (TextView) thirdPage.findViewById(R.id.pro_time);
		progressName = (TextView) thirdPage.findViewById(R.id.pro_name);
		progressBar = (SeekBar) thirdPage.findViewById(R.id.pro_seek);
		goPrevButton = (ImageView) thirdPage.findViewById(R.id.go_pre);
		goBackButton = (ImageView) thirdPage.findViewById(R.id.go_back);

		// 初始化circlemenu
		circleMenu = (CircleMenuLayout) getActivity().findViewById(
				R.id.id_menulayout);
		circleMenu.setMenuItemIconsAndTexts(menuIcons, null);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)circleMenu.getLayoutParams();
		params.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		params.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		// Screens at most 800 pixels tall get a zero bottom margin on the centred pad.
		if (dm.heightPixels <= 800) {
			circleMenu.setBackgroundResource(R.drawable.bg_for_control);
			params.bottomMargin=0;
		} else {
			circleMenu.setBackgroundResource(R.drawable.bg_for_control);
		}
		circleMenu.setLayoutParams(params);

		// Max 0 keeps the bar empty until the first ProgressEvent sets the real length.
		progressBar.setMax(0);
		progressBar.setProgress(0);
		screenHeight = getActivity().getWindowManager().getDefaultDisplay()
				.getHeight();
		initSeekBar();
		initCircleMenuEvent();

		bindListeners();

		// Shown once, because the flag is written before the tip activity starts, so closing that
		// activity at once does not bring the tips back.
		if(isFirstLaunch()){
			markFirstLaunchDone();
			Intent intent = new Intent(getActivity(), IntelligentTipActivity.class);
			// Flag value 1 makes IntelligentTipActivity step through its three hints.
			intent.addFlags(1);
			startActivity(intent);
		}
	}

	private void bindListeners() {
		// One KeyListener instance serves every button, so its longPressed flag is shared by both
		// volume buttons.
		KeyListener listener = new KeyListener();
		voiceDownButton.setOnClickListener(listener);
		voiceUpButton.setOnClickListener(listener);
		powerButton.setOnClickListener(listener);
		fourthButton.setOnClickListener(listener);
		homeButton.setOnClickListener(listener);
		backButton.setOnClickListener(listener);
		menuButton.setOnClickListener(listener);
		voiceButton.setOnClickListener(listener);

		// The touch listener only clears longPressed on release or cancel. It returns false, so
		// click and long-click handling still happen.
		voiceUpButton.setOnTouchListener(listener);
		voiceDownButton.setOnTouchListener(listener);
		voiceDownButton.setOnLongClickListener(listener);
		voiceUpButton.setOnLongClickListener(listener);

		ImageView inputMethodButton = (ImageView) getActivity().findViewById(
				R.id.tvremoteInputMothodButton_keyboard);
		FadingTextView fadingTextView = (FadingTextView) rootView
				.findViewById(R.id.fadingTextView);
		InputMethodAssistEditText inputMothodEdit = (InputMethodAssistEditText) rootView
				.findViewById(R.id.inputMothodEdit);
		new RemoteInputController(inputMethodButton, fadingTextView,
				inputMothodEdit, getActivity(), screenHeight);



		setupInput();
	}

	private void setupInput() {

	}

	/**
	 * 监听circlemenu的点击事件
	 */
	public void initCircleMenuEvent() {
		circleMenu
				.setOnMenuItemClickListener(new CircleMenuLayout.OnMenuItemClickListener() {

					@Override
					public void itemClick(View view, int pos) {
						// Positions outside 0 to 3 leave keyCode unchanged, so the previous code
						// is sent again.
						switch (pos) {
						case ITEM_ZERO:
							keyCode = RemoteKeyCodes.KEY_RIGHT_CODE;
							break;
						case ITEM_ONE:
							keyCode = RemoteKeyCodes.KEY_DOWN_CODE;
							break;
						case ITEM_TWO:
							keyCode = RemoteKeyCodes.KEY_LEFT_CODE;
							break;
						case ITEM_THREE:
							keyCode = RemoteKeyCodes.KEY_UP_CODE;
							break;
						}
						sentKeyValue(keyCode);
					}

					@Override
					public void itemCenterClick(View view) {
						// The centre of the pad sends OK.
						keyCode = RemoteKeyCodes.KEY_OK_CODE;
						sentKeyValue(keyCode);
					}
				});
	}

	public static void sendGetRemoteVolume() {
	}

    public void setVolume(VolumeEvent event) {

    }

	public static void resetSeekBar() {
	}

    /**
     * Widget updates are posted with runOnUiThread, since the event bus may call this off the UI
     * thread.
     */
    public void updateProgressView(ProgressEvent event){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mediaName = event.getmName();
                // Integer division drops milliseconds: 3725400 ms gives 3725 s.
                currentSeconds = event.getmCurrentTime()/1000;
                totalSeconds = event.getmTotalTime()/1000;
                if(thirdPage!=null){
                    progressName.setText(mediaName);
                    // Formats hours, minutes and seconds as two-digit fields. For example, 3725 s
                    // gives 3725/3600=1, (3725%3600)/60=2 and 3725%60=5, so 01:02:05. Hours are
                    // not capped at two digits.
                    progressTime.setText(String.format("%02d:%02d:%02d", currentSeconds / 3600,
                            (currentSeconds % 3600) / 60, (currentSeconds % 60))
                            + "/"
                            + String.format("%02d:%02d:%02d", totalSeconds / 3600,
                            (totalSeconds % 3600) / 60, (totalSeconds % 60)));
                    progressBar.setMax(totalSeconds);
                    // While seeking, the bar keeps the user's chosen position instead of the
                    // reported one.
                    if(!seeking){
                        progressBar.setProgress(currentSeconds);
                    }
                    // Seeking ends once the finger is up and the report is within 100 s of the
                    // bar. After a seek to 300, a report of 298 differs by 2 and clears it, while
                    // a stale report of 40 differs by 260 and keeps it.
                    if(!dragging && Math.abs(currentSeconds-progressBar.getProgress())<100){
                        seeking = false;
                    }
                }
            }
        });
    }

	/**
	 * The pager holds two pages: index 0 is the buttons page and index 1 is the progress page.
	 */
	private void initPager() {
		pagerViews.add(firstPage);
		pagerViews.add(thirdPage);

		viewPager.setAdapter(new MenuAdapter(pagerViews, getActivity()));
		pageIndictor.setViewPager(viewPager);
		// The indicator gets no listener of its own and is itself set as the pager's page-change
		// listener, so it follows swipes.
		pageIndictor.setOnPageChangeListener(null);
		viewPager.setOnPageChangeListener(pageIndictor);
		viewPager.setOffscreenPageLimit(1);

		// When media is already shared, the pager opens straight on the progress page and shows
		// the stored name.
		if (PlayStateReporter.mediaShared) {
			viewPager.setCurrentItem(1);
			progressName.setText(PlayStateReporter.sharedVideoName);
		} else {
			viewPager.setCurrentItem(0);
		}
	}

	/**
	 * Sends first, then records analytics for the same code. Both run on whatever thread calls,
	 * including RepeatKeyThread.
	 */
	public void sentKeyValue(int keyCode) {
		ProtocolCommands.sendIntellCmd(keyCode);
		onMobclickAgentEvent(keyCode);
	}

	private class KeyListener implements View.OnClickListener,
			View.OnLongClickListener, View.OnTouchListener {

		/**
		 * Marked volatile because RepeatKeyThread polls it from another thread while the UI thread
		 * sets and clears it.
		 */
		private volatile boolean longPressed = false;

		@Override
		public void onClick(View v) {
			// Ignores clicks while a long press is repeating, so a held volume key does not also
			// send a single press.
			if(longPressed){
				return;
			}
			switch (v.getId()) {
			case R.id.power_btn_keyboard:
				// Power sends no key here. It records analytics and opens a dialog activity with
				// the sleep message and confirm text.
				keyCode = RemoteKeyCodes.KEY_POWER_CODE;
				onMobclickAgentEvent(keyCode);
				Intent intent = new Intent(getActivity(),NSDialogActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("message", getActivity().getResources().getString(R.string.ns_sleep_tips));
				bundle.putString("ok", getActivity().getResources().getString(R.string.ns_go_ok));
				intent.putExtras(bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivity().startActivity(intent);
				break;
			case R.id.btn4:
				keyCode = RemoteKeyCodes.KEY_SOURCE_CODE;
				sentKeyValue(keyCode);
				break;
			case R.id.home:
				sentKeyValue(RemoteKeyCodes.KEY_HOME_CODE);
				break;
			case R.id.back:
				sentKeyValue(RemoteKeyCodes.KEY_BACK_CODE);
				break;
			case R.id.menu:
				sentKeyValue(RemoteKeyCodes.KEY_MENU_CODE);
				break;
			case R.id.img_voice_up:
				keyCode = RemoteKeyCodes.KEY_VOLUME_UP_CODE;
				sentKeyValue(keyCode);
				break;
			case R.id.img_voice_down:
				keyCode = RemoteKeyCodes.KEY_VOLUME_DOWN_CODE;
				sentKeyValue(keyCode);
				break;
			}
		}

		@Override
		public boolean onLongClick(View v) {
			// Set before the thread starts so its loop sees it. Only the two volume buttons have
			// this listener, and returning true consumes the long press.
			longPressed = true;
			if(v.getId() == R.id.img_voice_down){
				keyCode = RemoteKeyCodes.KEY_VOLUME_DOWN_CODE;
			} else if(v.getId() == R.id.img_voice_up){
				keyCode = RemoteKeyCodes.KEY_VOLUME_UP_CODE;
			}
			// A new thread per long press, which ends by itself once longPressed turns false.
			new RepeatKeyThread(keyCode).start();
			return true;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Releasing or cancelling the touch ends the repeat loop within one 120 ms sleep.
			if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
				longPressed = false;
			}
			return false;
		}

		class RepeatKeyThread extends Thread{
			private int repeatKey = 0;

			public RepeatKeyThread(int key){
				this.repeatKey = key;
			}

			@Override
			public void run() {
				// Sends every 120 ms, about 8 times per second, and only for KEY_VOLUME_DOWN_CODE and
				// KEY_VOLUME_UP_CODE. Any other code just waits for release.
				while(longPressed){
					if(repeatKey == RemoteKeyCodes.KEY_VOLUME_DOWN_CODE){
						sentKeyValue(repeatKey);
					} else if(repeatKey == RemoteKeyCodes.KEY_VOLUME_UP_CODE){
						sentKeyValue(repeatKey);
					}
					try {
						Thread.sleep(120);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				super.run();
			}
		}

	}

	/**
	 * The last reported progress is kept in the listener and turned back into milliseconds on
	 * release, so 90 s is sent as 90000.
	 */
	private void initSeekBar() {
		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			private int progress;

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				dragging = false;
				if(PlayStateReporter.mediaShared){
					ProtocolCommands.seek("net_video", progress*1000);
					// Code 7 selects the video progress-bar label in onMobclickAgentEvent.
					onMobclickAgentEvent(7);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// With nothing shared, touching the bar resets it to empty and shows a notice.
				// Seeking is not started, and release sends no seek.
				if (!PlayStateReporter.mediaShared) {
					progressBar.setMax(0);
					progressName.setText(getResources().getString(R.string.no_tv));
					progressTime.setText("00:00:00");

					// One Toast is reused, so repeated touches replace the text instead of
					// stacking notices.
					if(toast == null){
						toast = Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_tv), Toast.LENGTH_SHORT);
					} else {
						toast.setText(getActivity().getResources().getString(
								R.string.no_tv));
					}
					toast.show();
				} else {
					seeking = true;
					dragging = true;
				}
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				this.progress = progress;
			}
		});
	}

	@Override
	public void onPause() {
		paused = true;
		super.onPause();
	}

	@Override
	public void onDestroy() {
		paused = true;
		// Matches the two registrations made in initViews.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}


	/**
	 * Maps a key code to a label string, bumps a separate counter for the pad directions and OK,
	 * then logs one of two events: pad keys under one name, all other codes under another. Codes
	 * with no case log an empty label.
	 */
	public void onMobclickAgentEvent(int keyCode){
		String keyCodeValue = "";
		switch (keyCode){
			case RemoteKeyCodes.KEY_VOLUME_DOWN_CODE:
				keyCodeValue = getResources().getString(R.string.umeng_keyname_voice_up);
				break;
			case RemoteKeyCodes.KEY_VOLUME_UP_CODE:
				keyCodeValue = getResources().getString(R.string.umeng_keyname_voice_down);
				break;
			case RemoteKeyCodes.KEY_HOME_CODE:
				keyCodeValue = getResources().getString(R.string.umeng_keyname_home);
				break;
			case RemoteKeyCodes.KEY_BACK_CODE:
				keyCodeValue = getResources().getString(R.string.umeng_keyname_back);
				break;
			case RemoteKeyCodes.KEY_MENU_CODE:
				keyCodeValue = getResources().getString(R.string.umeng_keyname_menu);
				break;
			//音量浮动条
			case 4:
				keyCodeValue = getResources().getString(R.string.umeng_keyname_voice_float);
				break;
			//电源
			case RemoteKeyCodes.KEY_POWER_CODE:
				keyCodeValue = getResources().getString(R.string.umeng_keyname_sleep);
				break;
			//音源
			case RemoteKeyCodes.KEY_SOURCE_CODE:
				keyCodeValue = getResources().getString(R.string.umeng_keyname_source);
				break;
			//上一首
			case 5:
				keyCodeValue = getResources().getString(R.string.umeng_keyname_video_pre);
				break;
			//后退
			case 6:
				keyCodeValue = getResources().getString(R.string.umeng_keyname_video_back);
				break;
			//视频浮动条
			case 7:
				keyCodeValue = getResources().getString(R.string.umeng_keyname_video_float);
				break;
			//输入
			case 8:
				keyCodeValue = getResources().getString(R.string.umeng_keyname_voice_input);
				break;
			//右
			case RemoteKeyCodes.KEY_RIGHT_CODE:
				keyCodeValue = getResources().getString(R.string.umeng_key_right);
				AdhocTracker.incrementStat(getActivity(), "key_right", 1);
				break;
			//左
			case RemoteKeyCodes.KEY_LEFT_CODE:
				keyCodeValue = getResources().getString(R.string.umeng_key_left);
				AdhocTracker.incrementStat(getActivity(), "key_left", 1);
				break;
			//上
			case RemoteKeyCodes.KEY_UP_CODE:
				keyCodeValue = getResources().getString(R.string.umeng_key_up);
				AdhocTracker.incrementStat(getActivity(), "key_up", 1);
				break;
			//下
			case RemoteKeyCodes.KEY_DOWN_CODE:
				keyCodeValue = getResources().getString(R.string.umeng_key_down);
				AdhocTracker.incrementStat(getActivity(), "key_down", 1);
				break;
			//OK
			case RemoteKeyCodes.KEY_OK_CODE:
				keyCodeValue = getResources().getString(R.string.umeng_key_ok);
				AdhocTracker.incrementStat(getActivity(), "key_ok", 1);
				break;
		}
		if (keyCode == RemoteKeyCodes.KEY_UP_CODE || keyCode == RemoteKeyCodes.KEY_DOWN_CODE || keyCode == RemoteKeyCodes.KEY_LEFT_CODE || keyCode == RemoteKeyCodes.KEY_RIGHT_CODE || keyCode == RemoteKeyCodes.KEY_OK_CODE) {
			AnalyticsEvents.onMobclickAgentEvent(getActivity().getApplicationContext(), "Rmote_Button_Mode",
					"Button_Type", keyCodeValue);
		} else {
			AnalyticsEvents.onMobclickAgentEvent(getActivity().getApplicationContext(), "Remote_Other_Buttons",
					"Button_Type", keyCodeValue);
		}
	}

	private boolean isFirstLaunch(){
		// Preference file ModeTip, key isFirst. A missing key reads as true, so the tips show
		// until the flag is written.
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("ModeTip", Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean("isFirst", true);
	}

	private void markFirstLaunchDone(){
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("ModeTip", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor =  sharedPreferences.edit();
		editor.putBoolean("isFirst", false);
		// commit writes synchronously, so the flag is stored before the tip activity is started.
		editor.commit();
	}


}
