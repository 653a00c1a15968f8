/*
 * Connects a media control bar, found inside a supplied root view, to a MediaControllerListener.
 * Button clicks, seek-bar drags and shake gestures become listener callbacks, while the host
 * pushes playback state back in through progressChange, setDuration, setPlayState and the
 * share-state methods. The share checkbox holds the central state. shareMedia is reached by a tap
 * on that checkbox or by a shake; it checks that the device is online, enables or disables the
 * volume and mini-remote controls to match, and reports the new state and its trigger to the
 * listener together with an analytics event. For images, the seek row, previous, next and volume
 * controls are hidden and a rotation button is shown. The host turns shake detection on and off
 * with startListenShake, stopListenShake and destroy.
 */
package com.obdano.multiscreenHelper.box.mediacloud;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.box.mediacloud.MediaInfo.MediaType;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;
import com.obdano.multiscreenHelper.util.Logger;
import com.obdano.multiscreenHelper.util.ShakeDetector;
import com.obdano.multiscreenHelper.util.TimeFormatUtil;

/**
 * 云盘控制
 * 
 */
public class MediaControllerView implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		SeekBar.OnSeekBarChangeListener {
	private final static String TAG = "MediaController";

	/**
	 * These resource ids double as keys for findControl, so callers of setEnabled and
	 * setVisibility address controls through these constants.
	 */
	public static final int SEEK_LAYOUT_ID = R.id.media_seek_lay;
	public static final int PRE_SEEK_ID = R.id.media_pre_seek;

	public static final int PLAY_BTN_ID = R.id.media_control_play;
	public static final int PREVIOUS_BTN_ID = R.id.media_control_previous;
	public static final int NEXT_BTN_ID = R.id.media_control_next;
	public static final int ROTATION_BTN_ID = R.id.media_control_image_rotation;
	public static final int SHARE_BTN_ID = R.id.media_control_share;
	public static final int MINI_REMOTE_ID = R.id.media_control_mini_romote;

	public static final int CURRENT_TIME_ID = R.id.media_control_current_time;
	public static final int TOTAL_TIME_ID = R.id.media_control_total_time;

	public static final int MINI_REMOTE_LAYOUT_ID = R.id.media_control_mini_romote_lay;
	public static final int VOLUME_ID = R.id.media_control_vol;

	private Context context;

	// 对应的视图
	private View seekLayout;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;

	private ImageView nextButton;
	private ImageView previousButton;
	private ImageView rotationButton;
	private CheckBox playButton;
	private CheckBox shareButton;
	private CheckBox miniRemoteButton;
	private View miniRemoteLayout;
	private ImageView volumeButton;

	private View rootView;
	private MediaInfo.MediaType mediaType;
	private MediaControllerListener listener;
	/**
	 * True while the user drags the seek bar. progressChange ignores pushed positions during that
	 * time, so the thumb is not pulled away from the finger.
	 */
	private boolean tracking = false;

	private View empty1View;
	private View empty2View;
	private ShakeDetector shakeDetector;
	/**
	 * A shake flips the share checkbox itself before calling shareMedia, so it behaves like a tap
	 * on the share button but reports the shake share type.
	 */
	private ShakeDetector.OnShakeListener shakeListener = new ShakeDetector.OnShakeListener() {

		@Override
		public void onShake() {
			// shoot the sound
			shakeDetector.shootSound();
			boolean checked = !shareButton.isChecked();
			shareButton.setChecked(checked); // 摇一摇，切换分享状态
			shareMedia(context.getString(R.string.share_by_shake));
		}
	};

	/**
	 * Created on the first volume tap and reused after that. It is null until then, which
	 * disMissPopuWindow allows for.
	 */
	private PopupWindow volumePopup;

	/**
	 * 初始化音乐播放与分享控制视图
	 * 
	 * @param context 上下文
	 * @param controllerView 视图
	 * @param mediaType 媒体类型
	 */
	public MediaControllerView(Context context, View controllerView, MediaType mediaType) {
		shakeDetector = new ShakeDetector(context);
		this.context = context;
		this.rootView = controllerView;
		this.mediaType = mediaType;

		// Views are bound only for a non-null root view; with a null root every view field stays
		// null, so the other methods need a real root view.
		if (rootView == null) {
			Logger.error(TAG, "Controller is null");
		} else {
			seekLayout = rootView.findViewById(SEEK_LAYOUT_ID);
			seekBar = (SeekBar) rootView.findViewById(PRE_SEEK_ID);
			currentTimeView = (TextView) rootView.findViewById(CURRENT_TIME_ID);
			totalTimeView = (TextView) rootView.findViewById(TOTAL_TIME_ID);

			previousButton = (ImageView) rootView.findViewById(PREVIOUS_BTN_ID);
			nextButton = (ImageView) rootView.findViewById(NEXT_BTN_ID);
			playButton = (CheckBox) rootView.findViewById(PLAY_BTN_ID);
			shareButton = (CheckBox) rootView.findViewById(SHARE_BTN_ID);
			miniRemoteButton = (CheckBox) rootView.findViewById(MINI_REMOTE_ID);
			miniRemoteLayout = rootView.findViewById(MINI_REMOTE_LAYOUT_ID);

			rotationButton = (ImageView) rootView.findViewById(ROTATION_BTN_ID);
			volumeButton = (ImageView) rootView.findViewById(VOLUME_ID);
			empty1View = rootView.findViewById(R.id.media_control_empty_1);
			empty2View = rootView.findViewById(R.id.media_control_empty_2);

			// Images have no timeline, so the seek row, previous, next and volume controls are
			// hidden and only rotation is offered.
			if (mediaType == MediaType.IMAGE) {
				seekLayout.setVisibility(View.GONE);
				playButton.setButtonDrawable(R.drawable.media_control_image_play_selector);

				previousButton.setVisibility(View.GONE);
				nextButton.setVisibility(View.GONE);
				volumeButton.setVisibility(View.GONE);
				rotationButton.setVisibility(View.VISIBLE);
				// For images the empty placeholders are INVISIBLE rather than GONE, so they keep
				// their space in the row.
				empty1View.setVisibility(View.INVISIBLE);
				empty2View.setVisibility(View.INVISIBLE);

			} else {
				empty1View.setVisibility(View.GONE);
				empty2View.setVisibility(View.GONE);
				rotationButton.setVisibility(View.GONE);
			}

			// 播放控制设置监听
			previousButton.setOnClickListener(this);
			nextButton.setOnClickListener(this);
			seekBar.setOnSeekBarChangeListener(this);
			rotationButton.setOnClickListener(this);
			playButton.setOnClickListener(this);
			shareButton.setOnClickListener(this);

			volumeButton.setOnClickListener(this);
			// The mini remote uses a checked-change listener rather than a click listener, so
			// setChecked(false) calls in shareMedia and shareExit also hide its layout.
			miniRemoteButton.setOnCheckedChangeListener(this);

			shakeDetector.setOnShakeListener(shakeListener);
		}
	}

	public interface MediaControllerListener {
		void shared(boolean isClick, String shareType); // 分享状态改变

		void onPlay(); // 点击播放

		void seek(SeekBar bar, int progress, boolean fromUser); // 拖动进度条

		void onPause(); // 点击暂停

		void previous(); // 点击上一个

		void next(); // 点击下一个

		void rotationLeft();

		void rotationRight();
	}

	/**
	 * 分享控制监听
	 * 
	 * @param controllerListener 实现监听
	 */
	public void setMediaControllerListener(MediaControllerListener controllerListener) {
		listener = controllerListener;
	}

	/**
	 * 设置控制视图可用
	 * 
	 * @param id
	 * @param enabled
	 */
	public void setEnabled(int id, boolean enabled) {
		// findControl returns null for an id it does not map, so setEnabled and setVisibility
		// expect one of the constants above.
		View view = findControl(id);
		view.setEnabled(enabled);
	}

	/**
	 * 设置控制视图是否可见
	 * 
	 * @param id
	 * @param state
	 */
	public void setVisibility(int id, int state) {
		View view = findControl(id);
		view.setVisibility(state);
	}

	/**
	 * 查找视图
	 * 
	 * @param id
	 * @return
	 */
	private View findControl(int id) {
		View view = null;
		// Only the ids listed here resolve to a view; MINI_REMOTE_LAYOUT_ID, for example, is not
		// among them and gives null.
		switch (id) {
		case SEEK_LAYOUT_ID:
			view = seekLayout;
			break;

		case PRE_SEEK_ID:
			view = seekBar;
			break;
		case CURRENT_TIME_ID:
			view = currentTimeView;
			break;

		case TOTAL_TIME_ID:
			view = totalTimeView;
			break;

		case ROTATION_BTN_ID:
			view = rotationButton;
			break;

		case PREVIOUS_BTN_ID:
			view = previousButton;
			break;

		case NEXT_BTN_ID:
			view = nextButton;
			break;

		case PLAY_BTN_ID:
			view = playButton;
			break;

		case SHARE_BTN_ID:
			view = shareButton;
			break;
		case VOLUME_ID:
			view = volumeButton;
			break;
		case MINI_REMOTE_ID:
			view = miniRemoteButton;
			break;
		default:
			break;
		}

		return view;
	}

	@Override
	public void onClick(View v) {
		// All clicks are ignored until a listener has been set.
		if (listener != null) {
			switch (v.getId()) {
			case PLAY_BTN_ID:
				// The checkbox has already toggled by the time onClick runs, so checked means the
				// user just asked to play.
				if (playButton.isChecked()) {
					listener.onPlay();
				} else {
					listener.onPause();
				}
				break;
			case PREVIOUS_BTN_ID:
				listener.previous();
				break;
			case NEXT_BTN_ID:
				listener.next();
				break;
			case ROTATION_BTN_ID:
				// The single rotation button always calls rotationLeft; nothing in this class
				// triggers rotationRight.
				listener.rotationLeft();
				break;
			case VOLUME_ID:
				// The first tap creates the popup; later taps toggle it between shown below the
				// volume button and dismissed.
				if (volumePopup == null) {
					createVolumePopup();
				}

				if (!volumePopup.isShowing()) {
					volumePopup.showAsDropDown(volumeButton, 0, 0);
				} else {
					volumePopup.dismiss();
				}
				break;
			case SHARE_BTN_ID:
				shareMedia(context.getString(R.string.share_by_btn));
			default:
				break;
			}
		}
	}

	private void shareMedia(String shareType) {

		// The checkbox has already been toggled by the click or by the shake listener, so
		// isChecked here is the newly requested state.
		if (shareButton.isChecked()) {
			// 设备未连接时取消分享并提示
			if (MyApplication.instance != null && MyApplication.instance.deviceManager != null) {
				// Turning sharing on while offline reverts the checkbox and returns before the
				// listener or analytics are told anything. This check runs only when the
				// application and its device manager exist.
				if (!MyApplication.instance.deviceManager.getDevOnlineState()) {
					shareButton.setChecked(false);
					Toast.makeText(context, context.getString(R.string.no_connect_yet), Toast.LENGTH_SHORT)
							.show();
					return;
				}
			}

		}

		// 关闭分享时收起迷你遥控，并恢复进度条
		if (shareButton.isChecked() == false) {
			// Unchecking the mini remote also hides its layout through onCheckedChanged. The seek
			// row comes back only for audio and video, because images never show it.
			miniRemoteButton.setChecked(false);

			if (mediaType != MediaType.IMAGE) {
				setVisibility(SEEK_LAYOUT_ID, View.VISIBLE);
			}
		}
		// The volume and mini-remote controls are usable only while sharing is on.
		miniRemoteButton.setEnabled(shareButton.isChecked());
		volumeButton.setEnabled(shareButton.isChecked());

		if (shareButton.isChecked() == false) {
			disMissPopuWindow();
		}
		// The listener's isClick argument receives the share checkbox state, that is, whether
		// sharing is now on. shareType tells whether a button tap or a shake triggered it.
		listener.shared(shareButton.isChecked(), shareType);

		// Audio and any type other than image or video are all logged under the music event.
		if (mediaType == MediaType.IMAGE) {
			AnalyticsEvents.onMobclickAgentEvent(MyApplication.instance.getApplicationContext(),
					"ToolBox_Share_Photo", "Share_Type", shareType);
		} else if (mediaType == MediaType.VIDEO) {
			AnalyticsEvents.onMobclickAgentEvent(MyApplication.instance.getApplicationContext(),
					"ToolBox_Share_Video", "Share_Type", shareType);
		} else {
			AnalyticsEvents.onMobclickAgentEvent(MyApplication.instance.getApplicationContext(),
					"ToolBox_Share_Music", "Share_Type", shareType);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The labels update on every progress change, including calls from progressChange and
		// setProgress. The total time is read again from the bar's max on each change.
		currentTimeView.setText(TimeFormatUtil.formatTime(progress));
		totalTimeView.setText(TimeFormatUtil.formatTime(seekBar.getMax()));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		tracking = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (listener != null) {
			// A seek is reported once, when the drag ends, with the final progress rather than
			// each intermediate value.
			listener.seek(seekBar, seekBar.getProgress(), true);
		}
		tracking = false;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case MINI_REMOTE_ID:
			if (isChecked) {
				miniRemoteLayout.setVisibility(View.VISIBLE);
			} else {
				miniRemoteLayout.setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 更新播放按钮状态
	 * 
	 * @param isPlaying 是否正在播放
	 */
	public void updatePlayBtnState(Boolean isPlaying) {
		// isPlaying is unboxed for setChecked, so it must not be null.
		playButton.setChecked(isPlaying);
	}

	/**
	 * 进度改变
	 * 
	 * @param pos 当前播放时间
	 * @param duration 总共的长度
	 */
	public void progressChange(int pos, int duration) {
		// During a drag, both the max and the position pushes are dropped. For example, a push of
		// (30, 200) in mid-drag is lost, and the next push after release is applied.
		if (!tracking) {
			seekBar.setMax(duration);
			seekBar.setProgress(pos);
		}
	}

	/**
	 * 设置多媒体 长度
	 * 
	 * @param duration 每种多媒体的长度
	 */
	public void setDuration(int duration) {
		// Sets both the bar's max and the total-time label, so the label is correct before any
		// progress change fires.
		seekBar.setMax(duration);
		totalTimeView.setText(TimeFormatUtil.formatTime(duration));
	}

	/**
	 * 分享退出
	 */
	public void shareExit() {
		// Re-enables the playback controls and ends with volume and mini remote disabled and
		// sharing unchecked. This matches the state shareMedia sets when sharing turns off, but
		// the listener is not called, because setChecked does not fire the click listener.
		previousButton.setEnabled(true);
		nextButton.setEnabled(true);
		playButton.setEnabled(true);

		miniRemoteButton.setEnabled(true);
		seekBar.setEnabled(true);
		miniRemoteLayout.setVisibility(View.GONE);
		miniRemoteButton.setEnabled(false);
		rotationButton.setEnabled(true);
		disMissPopuWindow();
		miniRemoteButton.setChecked(false);
		volumeButton.setEnabled(false);
		shareButton.setChecked(false);
	}

	/**
	 * 设置播放状态
	 * 
	 * @param isPlaying 是否在播放
	 */
	public void setPlayState(boolean isPlaying) {
		playButton.setChecked(isPlaying);
	}

	/**
	 * 设置分享状态
	 * 
	 * @param isShare 是否分享
	 */
	public void setShareState(boolean isShare) {
		// Applies the same enabled state as shareMedia, but without the online check, the
		// analytics event or the listener callback.
		volumeButton.setEnabled(isShare);
		miniRemoteButton.setEnabled(isShare);
		if (!isShare) {
			disMissPopuWindow();
		}
		shareButton.setChecked(isShare);
	}

	public void disMissPopuWindow() {
		if (volumePopup != null && volumePopup.isShowing()) {
			volumePopup.dismiss();
		}
	}

	private void createVolumePopup() {
		// Every direct child of the inflated layout becomes a key, so the layout root must be a
		// ViewGroup and each child's tag must be a String.
		View lay = LayoutInflater.from(context).inflate(R.layout.media_voice_control_lay, null);
		// each key sends its tag (rck_vol_add / rck_vol_sub) to the TV as a remote key
		for (int i = 0; i < ((ViewGroup) lay).getChildCount(); i++) {
			((ViewGroup) lay).getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View key) {
					com.obdano.multiscreenHelper.network.ProtocolCommands.sendIntellCmd((String) key.getTag());
				}
			});
		}

		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The height is fixed at 130 dp converted to pixels, for example 390 px at density 3.0.
		// The context must be an Activity for the display-metrics cast to succeed.
		volumePopup = new PopupWindow(lay, ViewGroup.LayoutParams.WRAP_CONTENT, (int) (130 * dm.density));
		volumePopup.setOutsideTouchable(false);
	}

	/**
	 * 分享进行中，禁用播放控制
	 */
	public void sharing() {
		// Locks the controls while a share is being set up. shareFinish re-enables the same five
		// controls, including volume and mini remote.
		seekBar.setEnabled(false);
		playButton.setEnabled(false);
		rotationButton.setEnabled(false);
		volumeButton.setEnabled(false);
		miniRemoteButton.setEnabled(false);
		disMissPopuWindow();
	}

	public void shareFinish() {
		seekBar.setEnabled(true);
		playButton.setEnabled(true);
		rotationButton.setEnabled(true);
		volumeButton.setEnabled(true);
		miniRemoteButton.setEnabled(true);

	}

	public void startListenShake() {
		// Shake detection runs only after this call and stops again with stopListenShake or
		// destroy.
		shakeDetector.resume();
	}

	public void stopListenShake() {
		shakeDetector.pause();
	}

	public void destroy() {
		shakeDetector.pause();
	}

	/**
	 * 设置进度条
	 * 
	 * @param progress 当前进度
	 */
	public void setProgress(int progress) {
		seekBar.setProgress(progress);
	}
}
