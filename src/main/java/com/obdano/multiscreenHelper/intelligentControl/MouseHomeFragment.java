/*
 * Drives the remote-control screen: volume, power, home, back and menu buttons send key codes to
 * the connected device, and a two-page ViewPager holds the key pad and a media progress panel.
 * EventBus delivers ProgressEvent updates that are formatted and shown on the seek bar, while
 * dragging the bar sends a seek command in milliseconds. Held volume buttons repeat their key on a
 * background thread that shares a volatile pressed flag with the touch listener. Every key sent
 * and some media actions are logged through the analytics wrapper, and a tips image is shown
 * whenever the device is not reported online.
 */
package com.obdano.multiscreenHelper.intelligentControl;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.adapter.MenuAdapter;
import com.obdano.multiscreenHelper.intelligentControl.playback.VolumeEvent;
import com.obdano.multiscreenHelper.intelligentControl.playback.ProgressEvent;
import com.obdano.multiscreenHelper.network.ProtocolCommands;
import com.obdano.multiscreenHelper.onlineVideo.entity.PlayStateReporter;
import com.obdano.multiscreenHelper.util.RemoteInputController;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;
import com.obdano.multiscreenHelper.views.CirclePageIndicator;
import com.obdano.multiscreenHelper.views.FadingTextView;
import com.obdano.multiscreenHelper.views.InputMethodAssistEditText;
import com.obdano.multiscreenHelper.views.MouseSimulateView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import obdano.network.constants.RemoteKeyCodes;

import java.util.ArrayList;
import java.util.List;

public class MouseHomeFragment extends Fragment {

	/**
	 * Analytics-only codes handled by onMobclickAgentEvent; the leading zero makes 04 to 07 octal
	 * literals, which here equal decimal 4 to 7.
	 */
	public static final int KEY_VOICE_FLOAT = 04;
	public static final int KEY_VIDEO_PRE = 05;
	public static final int KEY_VIDEO_BACK = 06;
	public static final int KEY_VIDEO_FLOAT = 07;
	public static final int KEY_VOICE_INPUT = 8;
	private MouseSimulateView mouseView;

	private View rootView;
	private ViewPager viewPager;
	private List<View> pageViews;
	private CirclePageIndicator pageIndicator;
	private ImageView prevBtn, backSeekBtn;
	private Toast toast;

	private View homePager, mediaPager;
	private ImageView voiceUpBtn, voiceDownBtn, powerBtn, homeBtn, backKeyBtn,
			menuBtn;
	private int seekOffset;
	private boolean unusedFlag = false;
	private int screenHeight = 0;
	private int lastKeyCode = 0;
	private int lastEventCode = 0;
	private TextView timeText, nameText;
	private boolean isPaused = true;
	/**
	 * The repeat thread sleeps this plus 20, so a held volume key is sent about every 120 ms,
	 * roughly eight times a second.
	 */
	private long KEY_REPEAT_DELAY = 100;
	private SeekBar progressSeek;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// tipsView is found here, before onActivityCreated, so refreshTipsView can run from
		// onResume and initViews.
		rootView = inflater.inflate(R.layout.new_mouse_home_layout, null);
		tipsView = (ImageView) rootView.findViewById(R.id.tipsView_mouse);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Order matters: initPager needs the pages and nameText found by initViews, and
		// initListeners needs the buttons; running after the activity is created lets findViewById
		// on the activity see its views.
		initViews();
		initPager();
		initListeners();
	}


	private static String PAGE_NAME = "MouseHomeFragment";
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, so the page is timed only while visible; refreshing
		// tips here picks up connection changes made while paused.
		MobclickAgent.onPageStart(PAGE_NAME);
		refreshTipsView();
	}


	@Override
	public void onPause() {
		super.onPause();
		isPaused = true;
		MobclickAgent.onPageEnd(PAGE_NAME);
	}

	/**
	 * isSeeking keeps incoming progress from overwriting the thumb after a drag until playback
	 * catches up; isDragging is true only while the user's finger is on the bar.
	 */
	private boolean isSeeking=false;
	private boolean isDragging=false;
	private View placeholderView;
    private ImageView tipsView;

	/**
	 * init Views
	 */
	private void initViews() {

		// Subscribes the named handler methods for the two event types; the matching unregister
		// happens in onDestroy.
		EventBus.getDefault().register(this, "setVolume", VolumeEvent.class);
		EventBus.getDefault().register(this, "updateProgressView",
				ProgressEvent.class);
		pageViews = new ArrayList<View>();

		// These lookups go through the activity, so the views belong to the activity's layout
		// rather than this fragment's rootView.
		mouseView = (MouseSimulateView) getActivity().findViewById(
				R.id.mouseSimulateView);

		viewPager = (ViewPager) getActivity().findViewById(R.id.gesPager);
		pageIndicator = (CirclePageIndicator) getActivity().findViewById(
				R.id.ges_divider);

		// inflate pagers

		homePager = LayoutInflater.from(getActivity()).inflate(
				R.layout.first_smart_home_pager, null);
		mediaPager = LayoutInflater.from(getActivity()).inflate(
				R.layout.third_pager_view_layout, null);

		voiceUpBtn = (ImageView) getActivity().findViewById(
				R.id.voice_up_mouse);
		voiceDownBtn = (ImageView) getActivity().findViewById(
				R.id.voice_down_mouse);
		powerBtn = (ImageView) getActivity().findViewById(R.id.power_btn_mouse);

		homeBtn = (ImageView) homePager.findViewById(R.id.home);
		backKeyBtn = (ImageView) homePager.findViewById(R.id.back);
		menuBtn = (ImageView) homePager.findViewById(R.id.menu);

		timeText = (TextView) mediaPager.findViewById(R.id.pro_time);
		nameText = (TextView) mediaPager.findViewById(R.id.pro_name);
		progressSeek = (SeekBar) mediaPager.findViewById(R.id.pro_seek);
		prevBtn = (ImageView) mediaPager.findViewById(R.id.go_pre);
		backSeekBtn = (ImageView) mediaPager.findViewById(R.id.go_back);
		// A max of 0 keeps the bar empty until the first ProgressEvent supplies the total
		// duration.
		progressSeek.setMax(0);
		progressSeek.setProgress(0);

		refreshTipsView();
		whileSeek();
		
		
	// The flag is written before the tip screen starts, so the tip is shown once even if this
	// screen is left and reopened quickly.
	if(isFirstRun()){
			
		markFirstRunDone();
		
		Intent intent = new Intent(getActivity(),IntelligentTipActivity.class);		
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(intent);
	}
	
	}

	public void setVolume(VolumeEvent event) {
	}

	public static void resetSeekBar() {

	}

	/**
	 * Called by EventBus, possibly off the main thread, so all view work is posted to the UI
	 * thread; the event parameter must stay effectively final to be used inside the Runnable.
	 */
	public void updateProgressView(ProgressEvent event) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (mediaPager != null) {
					nameText.setText(event.getmName());

					// Times arrive in milliseconds and become whole seconds; e.g. 3725000 ms gives
					// 3725 s, shown as 01:02:05 (3725/3600=1, 125/60=2, 3725%60=5).
					int cTime = event.getmCurrentTime() / 1000;
					int tTime = event.getmTotalTime() / 1000;

					String currentTime = String.format("%02d:%02d:%02d",
							cTime / 3600, cTime % 3600 / 60, cTime % 60);

					String totalTime = String.format("%02d:%02d:%02d",
							tTime / 3600, tTime % 3600 / 60, tTime % 60);

					timeText.setText(currentTime + "/" + totalTime);

					// The bar's scale is seconds, so a 90-minute video gives max 5400 and each
					// step of progress is one second.
					progressSeek.setMax(tTime);
					if (!isSeeking) {
						progressSeek.setProgress(cTime);
					}
					
					// Ends the post-drag hold once the reported time is within 100 seconds of the
					// thumb, e.g. thumb at 600 and playback at 560; until then the bar keeps the
					// user's chosen position.
					if (!isDragging && Math.abs(cTime - progressSeek.getProgress()) < 100) {
						isSeeking = false;
					}
				}
			}
		});
	}

	/**
	 * init viewpager
	 */
	private void initPager() {		
		// Index 0 is the key pad and index 1 the media panel; initPager's setCurrentItem calls
		// rely on that order.
		pageViews.add(homePager);
		pageViews.add(mediaPager);
		MenuAdapter ma = new MenuAdapter(pageViews, getActivity());

		viewPager.setAdapter(ma);
		pageIndicator.setViewPager(viewPager);
		// The indicator itself is installed as the pager's page-change listener, so it follows
		// swipes.
		pageIndicator.setOnPageChangeListener(null);
		viewPager.setOnPageChangeListener(pageIndicator);
		// With only two pages a limit of 1 keeps both pages built, so the media panel's views stay
		// valid while the key pad is shown.
		viewPager.setOffscreenPageLimit(1);

		// When media is already being shared, the screen opens on the media panel with the shared
		// title shown.
		if(PlayStateReporter.mediaShared){
			viewPager.setCurrentItem(1);
			nameText.setText(PlayStateReporter.sharedVideoName);
		}else{
			viewPager.setCurrentItem(0);
		}
		
	}

	private void initListeners() {

		// One listener instance serves all buttons, so its isPressing flag is shared by both
		// volume buttons.
		ButtonListener btnListener = new ButtonListener();

		voiceDownBtn.setOnClickListener(btnListener);
		voiceUpBtn.setOnClickListener(btnListener);
		powerBtn.setOnClickListener(btnListener);

		homeBtn.setOnClickListener(btnListener);
		backKeyBtn.setOnClickListener(btnListener);
		menuBtn.setOnClickListener(btnListener);

		// Only the volume buttons get touch and long-click listeners, so only they can start a
		// repeat thread and only their release clears isPressing.
		voiceUpBtn.setOnTouchListener(btnListener);
		voiceDownBtn.setOnTouchListener(btnListener);

		voiceDownBtn.setOnLongClickListener(btnListener);
		voiceUpBtn.setOnLongClickListener(btnListener);

		/**
		 * 输入法
		 */
		ImageView tvremoteInputMothodButton = (ImageView) getActivity()
				.findViewById(R.id.tvremoteInputMothodButton_mouse);
		FadingTextView fadingTextView = (FadingTextView) rootView
				.findViewById(R.id.fadingTextView);
		InputMethodAssistEditText inputMothodEdit = (InputMethodAssistEditText) rootView
				.findViewById(R.id.inputMothodEdit);
		// The default display's height is handed to the input controller along with the input
		// button, fading text and edit views.
		screenHeight = getActivity().getWindowManager().getDefaultDisplay()
				.getHeight();
		new RemoteInputController(tvremoteInputMothodButton, fadingTextView,
				inputMothodEdit, getActivity(), screenHeight);

		initInput();
	}

	public void whileSeek() {
		progressSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			// Updated on every progress change, including ones set by updateProgressView, and read
			// when the drag ends.
			private int progressValue;

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				isDragging = false;
				if (PlayStateReporter.mediaShared) {
					// Progress is in seconds, so it is multiplied to milliseconds, e.g. 90 becomes
					// 90000; nothing is sent when no media is shared.
					ProtocolCommands.seek("net_video",
							progressValue * 1000);
					onMobclickAgentEvent(KEY_VIDEO_FLOAT);
				}
				
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Without shared media the bar is reset to max 0 with a "no TV" message and toast,
				// so the drag cannot move it; the toast is created once and reused so repeated
				// taps update a single message.
				if (!PlayStateReporter.mediaShared) {
					progressSeek.setMax(0);
					nameText.setText(getResources().getString(R.string.no_tv));
					timeText.setText("00:00:00");
					
					if (toast == null) {
						toast = Toast.makeText(getActivity(), getActivity()
								.getResources().getString(R.string.no_tv),
								Toast.LENGTH_SHORT);
					} else {
						toast.setText(getActivity().getResources().getString(
								R.string.no_tv));
					}

					toast.show();
				}else{
					// Both flags are set together: isDragging clears on release, while isSeeking
					// stays set until updateProgressView sees the playback catch up.
					isSeeking = true;
					isDragging = true;
				}
							
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				progressValue = progress;
			}
		});
	}

	private void initInput() {

	}

	public void refreshTipsView() {
		try {
			// Tips are hidden only when a device manager exists and reports online; any exception
			// thrown here is printed and leaves the visibility unchanged.
			if (MyApplication.instance.deviceManager != null
					&& MyApplication.instance.deviceManager.getDevOnlineState()) {
				tipsView.setVisibility(View.GONE);
			} else {
				tipsView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every key sent is also logged, so key presses and analytics entries stay one to one,
	 * including each repeat from a held volume key.
	 */
	public void sentKeyValue(int value) {
		ProtocolCommands.sendIntellCmd(value);
		onMobclickAgentEvent(value);
	}

	@Override
	public void onDestroy() {
		isPaused = true;
		// Unregistering here ends event delivery, so updateProgressView no longer fires for this
		// fragment after destruction.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private class ButtonListener implements View.OnClickListener,
			View.OnLongClickListener, View.OnTouchListener {

		/**
		 * Written by the UI thread in onLongClick and onTouch and read by KeyRepeatThread, hence
		 * volatile so the loop sees the release.
		 */
		private volatile boolean isPressing = false;

		@Override
		public void onClick(View view) {
			// Clicks are ignored while a repeat is running, so a held key does not also send a
			// single extra press.
			if (!isPressing) {
				switch (view.getId()) {
				case R.id.home: {
					sentKeyValue(RemoteKeyCodes.KEY_HOME_CODE);
					break;
				}
				case R.id.back: {
					sentKeyValue(RemoteKeyCodes.KEY_BACK_CODE);
					break;
				}
				case R.id.menu: {
					sentKeyValue(RemoteKeyCodes.KEY_MENU_CODE);
					break;
				}
				case R.id.voice_down_mouse: {
					lastKeyCode = RemoteKeyCodes.KEY_VOLUME_DOWN_CODE;
					sentKeyValue(lastKeyCode);
					break;
				}
				case R.id.voice_up_mouse: {
					lastKeyCode = RemoteKeyCodes.KEY_VOLUME_UP_CODE;
					sentKeyValue(lastKeyCode);
					break;
				}
				// Power sends nothing here. It opens a confirm dialog whose OK button sends
				// KEY_POWER_CODE, and the analytics entry is logged at the tap.
				case R.id.power_btn_mouse: {
					lastKeyCode = RemoteKeyCodes.KEY_POWER_CODE;
					onMobclickAgentEvent(lastKeyCode);
					Intent handleRemind = new Intent(getActivity(),NSDialogActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("message", getActivity().getResources().getString(R.string.ns_sleep_tips));
					bundle.putString("ok", getActivity().getResources().getString(R.string.ns_go_ok));
					handleRemind.putExtras(bundle);
					handleRemind.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivity().startActivity(handleRemind);
					break;
				}
				case R.id.btn4: {
					lastKeyCode = RemoteKeyCodes.KEY_SOURCE_CODE;
					sentKeyValue(lastKeyCode);
					break;
				}
				case R.id.go_back: {
					// 6 is KEY_VIDEO_BACK, so this only logs the video-back analytics entry and
					// sends no key.
					onMobclickAgentEvent(6);
					break;
				}
				}
			}
		}

		@Override
		public boolean onLongClick(View view) {
			isPressing = true;
			if (view.getId() == R.id.voice_down_mouse) {
				lastKeyCode = RemoteKeyCodes.KEY_VOLUME_DOWN_CODE;
			} else if (view.getId() == R.id.voice_up_mouse) {
				lastKeyCode = RemoteKeyCodes.KEY_VOLUME_UP_CODE;
			}

			// A new thread is started per long press; it stops when onTouch clears isPressing on
			// ACTION_UP or ACTION_CANCEL.
			new KeyRepeatThread(lastKeyCode).start();

			// Returning true consumes the long press, so no click follows the release.
			return true;
		}

		// Repeats the volume key while the button is held down
		class KeyRepeatThread extends Thread {
			private int keyCode = 0;

			public KeyRepeatThread(int keycode) {
				this.keyCode = keycode;
			}

			@Override
			public void run() {
				// Loops until onTouch sees ACTION_UP. Only KEY_VOLUME_DOWN_CODE and KEY_VOLUME_UP_CODE
				// are sent; any other code just sleeps until release.
				while (isPressing) {
					if (keyCode == RemoteKeyCodes.KEY_VOLUME_DOWN_CODE) {
						sentKeyValue(keyCode);
					} else if (keyCode == RemoteKeyCodes.KEY_VOLUME_UP_CODE) {
						sentKeyValue(keyCode);
					}
					try {
						// A volume key is sent before each sleep, so even a brief hold past the
						// long-press threshold sends the key at least once.
						sleep(KEY_REPEAT_DELAY + 20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				super.run();
			}
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				isPressing = false;
			}
			// Returning false lets the view go on handling the touch, so click and long-click
			// detection still work on these buttons.
			return false;
		}
	}

	public void onMobclickAgentEvent(int keycode) {
		// A code with no case keeps this empty default and is still logged under the same event
		// and attribute names.
		String value = "";
		switch (keycode) {
		case RemoteKeyCodes.KEY_HOME_CODE:
			value = getResources().getString(R.string.umeng_keyname_home);
			break;
		case RemoteKeyCodes.KEY_BACK_CODE:
			value = getResources().getString(R.string.umeng_keyname_back);
			break;
		case RemoteKeyCodes.KEY_MENU_CODE:
			value = getResources().getString(R.string.umeng_keyname_menu);
			break;
		case RemoteKeyCodes.KEY_VOLUME_DOWN_CODE:
			value = getResources().getString(R.string.umeng_keyname_voice_down);
			break;
		case RemoteKeyCodes.KEY_VOLUME_UP_CODE:
			value = getResources().getString(R.string.umeng_keyname_voice_up);
			break;
		case RemoteKeyCodes.KEY_POWER_CODE:
			value = getResources().getString(R.string.umeng_keyname_sleep);
			break;
		case RemoteKeyCodes.KEY_SOURCE_CODE:
			value = getResources().getString(R.string.umeng_keyname_source);
			break;
		case KEY_VOICE_FLOAT:
			value = getResources().getString(
					R.string.umeng_keyname_voice_float);
			break;
		case KEY_VIDEO_PRE:
			value = getResources().getString(R.string.umeng_keyname_video_pre);
			break;
		case KEY_VIDEO_BACK:
			value = getResources().getString(R.string.umeng_keyname_video_back);
			break;
		case KEY_VIDEO_FLOAT:
			value = getResources()
					.getString(R.string.umeng_keyname_video_float);
			break;
		case KEY_VOICE_INPUT:
			value = getResources().getString(R.string.umeng_keyname_voice_input);
			break;
		}
		AnalyticsEvents.onMobclickAgentEvent(getActivity()
				.getApplicationContext(), "Remote_Other_Buttons", "Button_Type",
				value);
	}
	
	/**
	 * 是否是第一次运行
	 */
	private boolean isFirstRun(){
		// The default of true means every run counts as the first until markFirstRunDone writes
		// false.
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("ModeTip", Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean("isFirst", true);
	}
	/**
	 * 标记不是第一次运行
	 */
	private void markFirstRunDone(){
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("ModeTip", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("isFirst", false);
		// commit writes synchronously, so the flag is on disk before the tip activity starts.
		editor.commit();
	}
	
	public void setMouseBackground() {
		// Delegates to the mouse view found through the activity in initViews, so it must not be
		// called before onActivityCreated.
		mouseView.resetBackground();
	}
}
