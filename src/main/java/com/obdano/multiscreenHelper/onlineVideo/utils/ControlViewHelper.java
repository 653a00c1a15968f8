/*
 * Builds a playback control bar over a video page and keeps it in step with what the TV reports.
 * The constructor asks the application for the main service, and the callback then registers two
 * listeners on the service's play-state reporter. attachToRoot creates the bar, and the
 * FrameLayout detachFromRoot removes it, clears both listeners and drops the service callback.
 * Progress events update the bar only when the TV's current video matches videoIdentifier. A share
 * exit copies the TV's position into historyEntry. Button presses on the bar call the static
 * ActionControl commands.
 */
package com.obdano.multiscreenHelper.onlineVideo.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adhoc.adhocsdk.AdhocTracker;
import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.onlineVideo.VideoDetailActivity;
import com.obdano.multiscreenHelper.onlineVideo.data.PlayStatus;
import com.obdano.multiscreenHelper.onlineVideo.entity.PlayStateReporter;
import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.MesHistoryColumnEntity;
import com.obdano.multiscreenHelper.receiver.MainService;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;
import com.obdano.multiscreenHelper.util.FloatButtonHelper;
import com.obdano.multiscreenHelper.util.Logger;

import obdano.network.protocol.MediaPlayState;

/**
 * 控制界面
 */

public class ControlViewHelper {
	private static final String TAG = "ControlViewHelper";
	/**
	 * Stays null until the main service callback runs. show and isSameVideoPlaying check for null
	 * before using it.
	 */
	private PlayStateReporter videoReceiver;
	private VideoDetailActivity.PlayCallback videoPlayer;
	private ControlView controlView;
	private Activity activity;
	private MesHistoryColumnEntity historyEntry;
	/**
	 * Set by both detach methods and cleared by attachToRoot. The pause, resume and same-video
	 * checks use it to ignore reporter events that arrive after the bar has been removed.
	 */
	private boolean detached;
	private String videoName;
	/**
	 * Compared against the TV's main URL in isSameVideoPlaying to decide whether progress events
	 * belong to this page.
	 */
	private String videoIdentifier;
	// 若是详情页，会特殊处理
	private boolean inVideoDetailPage = false;

	public void setInVideoDetailPage(boolean isInVideoDetailPage) {
		this.inVideoDetailPage = isInVideoDetailPage;
	}

	public ControlViewHelper(Activity activity) {
		this.activity = activity;
		// The callback may run later, so the reporter listeners are not in place until it does.
		MyApplication.instance.getMainService(mainServiceCallback);
	}

	/**
	 * 添加ControlView视图
	 * 
	 * @param rootLayout
	 */
	public void attachToRoot(FrameLayout rootLayout) {
		controlView = new ControlView(activity);
		// ViewGroup.addView with index 1 requires the root to already hold at least one child. The
		// bar is placed above that first child.
		rootLayout.addView(controlView, 1);
		// Resets the flag so that listener events act on the new bar again.
		detached = false;
	}

	public void setMesHistoryColumnEntity(MesHistoryColumnEntity historyEntry) {
		this.historyEntry = historyEntry;
	}

	public void setmVideoPlay(VideoDetailActivity.PlayCallback videoPlay) {
		this.videoPlayer = videoPlay;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public String getVideoIdentifier() {
		return videoIdentifier;
	}

	public void setVideoIdentifier(String videoIdentifier) {
		this.videoIdentifier = videoIdentifier;
	}

	public void setVideoImg(Bitmap bitmap) {
		if (controlView != null) {
			controlView.setViewBackground(bitmap);
		}
	}

	/**
	 * 删除ControlView视图
	 * 
	 * @param rootLayout
	 */
	public void detachFromRoot(RelativeLayout rootLayout) {
		// Only removes the bar and marks it detached. Unlike the FrameLayout overload, it leaves
		// the reporter listeners and the service callback registered.
		rootLayout.removeView(controlView);
		detached = true;
	}

	/**
	 * 详情视频控制(退收指令)
	 * 
	 */
	public void detachFromRoot(FrameLayout rootLayout) {
		rootLayout.removeView(controlView);
		detached = true;
		// cancelListener
		if (videoReceiver != null) {
			// Clearing both listeners stops the reporter from calling into this helper after the
			// page has gone.
			videoReceiver.setMediaPlayStateListener(null);
			videoReceiver.setMediaSharedStateListener(null);
		}
		MyApplication.instance.removeCallback(mainServiceCallback);
	}

	/*
	 * 显示控制条 重置历史播放信息
	 */
	public void show(PlayStatus info) {
		// 控制条
		if (controlView != null) {
			// The bar exists only after attachToRoot, so before that call only the reporter is
			// updated.
			showControl(info);
		}
		// 重置播放信息
		if (videoReceiver != null && info != null) {
			// Storing the info lets later lookups fall back to getCurrentVideoInfo when
			// getmVideoInfo is null.
			videoReceiver.setCurrentVideoInfo(info);
		}
	}

	/*
	 * 显示控制层
	 * 
	 * @param info
	 */
	private void showControl(PlayStatus info) {
		controlView.setVisibility(View.VISIBLE);
		// Must come before updatePlayBtnState, which does nothing unless the playing flag is set.
		controlView.setPlaying(true);
		controlView.updatePlayBtnState(true);
		if (info != null) {
			String videoTitle = info.getCurrentPlayTitle();
			// The episode title is cleared when it is null, equals the localized "play" string, or
			// repeats the video name. For example, name "A" with title "A" produces "A ".
			if (videoTitle == null
					|| (videoTitle != null
							&& (videoTitle.equals(activity.getResources()
									.getString(R.string.play)) || videoTitle
									.equals(info.getVideoName())))) {
				videoTitle = "";
			}
			controlView.play(info.getVideoName() + " " + videoTitle);
		}
	}

	/*
	 * 设置分集
	 * 
	 * @param info
	 */
	private void showEpisodeControl(PlayStatus info) {
		// Called from progress events. It repeats the title rule of showControl without the null
		// check on info.
		if (controlView != null) {
			controlView.setVisibility(View.VISIBLE);
			controlView.setPlaying(true);
			controlView.updatePlayBtnState(true);

			String videoTitle = info.getCurrentPlayTitle();
			if (videoTitle == null
					|| (videoTitle != null
							&& (videoTitle.equals(activity.getResources()
									.getString(R.string.play)) || videoTitle
									.equals(info.getVideoName())))) {
				videoTitle = "";
			}
			Logger.error(TAG, "episodeTitle----------");
			controlView.play(info.getVideoName() + " " + videoTitle);
		}
	}

	/**
	 * 关闭控制层
	 */
	public void dismiss() {
		if (controlView != null) {
			controlView.setVisibility(View.GONE);
		}
	}

	/*
	 * 服务
	 */
	private MyApplication.ServiceCallback mainServiceCallback = new MyApplication.ServiceCallback() {
		@Override
		public void callback(MainService mainService) {
			// Runs once the main service is available. It fetches the reporter from the static
			// service field and attaches both listeners.
			videoReceiver = MyApplication.mainService.getVideoMessageReceiver();
			videoReceiver.setMediaPlayStateListener(playStateListener);
			videoReceiver.setMediaSharedStateListener(sharedStateListener);
		}
	};
	/*
	 * 播放状态
	 */
	public static final int MSG_PLAY_STATE = 0X01;
	private Handler playStateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_PLAY_STATE:
				MediaPlayState state = (MediaPlayState) msg.obj;
				break;
			}

		}
	};

	/*
	 * 推送融合播放状态监听层 电视正常播放
	 */
	private PlayStateReporter.PlayStateListener playStateListener = new PlayStateReporter.PlayStateListener() {

		@Override
		public void showProgress(int currentPos, int duration) {
			// Progress for some other video is ignored. Otherwise each progress tick shows the bar
			// again and sets it to playing.
			if (!isSameVideoPlaying()) {
				return;
			}

			// Prefers getmVideoInfo and falls back to the info stored by show().
			PlayStatus info = videoReceiver.getmVideoInfo();
			if (info == null) {
				info = videoReceiver.getCurrentVideoInfo();
			}
			Logger.error(TAG, "listener-----------------");
			showEpisodeControl(info);
		}

		@Override
		public void onPause() {
			// After a detach the view may still exist, so the flag is checked in addition to the
			// null check.
			if (!detached && controlView != null) {
				controlView.updatePlayBtnState(false);
			}
		}

		@Override
		public void onResume() {
			if (!detached && controlView != null) {
				controlView.updatePlayBtnState(true);
			}
		}

		@Override
		public void onFinish() {
			// Finishing and errors both hand off to stop(), which hides the bar or swaps back to
			// the content bar.
			if (controlView != null) {
				controlView.stop();
			}
		}

		@Override
		public void onError(int errType, int errCode) {
			if (controlView != null) {
				controlView.stop();
			}
		}

		@Override
		public void release() {

		}

		@Override
		public void onVideoSizeChangeListener(int width, int height) {

		}
	};

	/*
	 * 推送融合播放状态监听层 共享
	 */
	private PlayStateReporter.ShareStateListener sharedStateListener = new PlayStateReporter.ShareStateListener() {

		@Override
		public void onSharedSuccessed() {
			// A successful share only refreshes the floating button; the bar itself waits for
			// progress events.
			FloatButtonHelper.floatBtnChange(activity,
					VideoDetailActivity.floatButton);
		}

		@Override
		public void onSharedFail(int arg0) {
			if (controlView != null) {
				controlView.stop();
			}
		}

		@Override
		public void onShareExit() {
			if (controlView != null) {
				controlView.stop();
			}
			FloatButtonHelper.floatBtnChange(activity,
					VideoDetailActivity.floatButton);
			// The TV's episode number, length, position, site, URL and title are kept only when
			// the TV was still on this page's video.
			if (isSameVideoPlaying()) {
				PlayStatus info = videoReceiver.getmVideoInfo();
				if (info == null) {
					info = videoReceiver.getCurrentVideoInfo();
				}
				if (historyEntry != null) {
					historyEntry.setCurrentEpisodePosition(info
							.getCurrentPlayNumber());
					historyEntry.setCurrentEpisodeLength(info
							.getTotalDuration());
					historyEntry.setCurrentEpisodeSeek(info
							.getCurrentPlayDuration());

					historyEntry.setCurrentEpisodeSite(info.getSrcSite());
					historyEntry.setCurrentEpisodeUrl(info.getPlayUrl());
					historyEntry.setCurrentEpisodeTitle(info
							.getCurrentPlayTitle());
				} else {
					// When no entry was set, one is created so the TV's progress is still kept on
					// this helper.
					historyEntry = new MesHistoryColumnEntity();
					historyEntry.setCurrentEpisodePosition(info
							.getCurrentPlayNumber());
					historyEntry.setCurrentEpisodeLength(info
							.getTotalDuration());
					historyEntry.setCurrentEpisodeSeek(info
							.getCurrentPlayDuration());

					historyEntry.setCurrentEpisodeSite(info.getSrcSite());
					historyEntry.setCurrentEpisodeUrl(info.getPlayUrl());
					historyEntry.setCurrentEpisodeTitle(info
							.getCurrentPlayTitle());
				}
			}
		}
	};

	/*
	 * 判断是否正在播放同一部影片
	 */
	private boolean isSameVideoPlaying() {
		// With no bar, no reporter, or after a detach, there is nothing to match, so the check
		// fails.
		if (detached || controlView == null || videoReceiver == null) {
			return false;
		}

		PlayStatus info = videoReceiver.getmVideoInfo();
		if (info == null) {
			info = videoReceiver.getCurrentVideoInfo();
		}
		if (info != null && !TextUtils.isEmpty(info.getMainUrl())) {
			String mainUrl = info.getMainUrl();
			// Takes the text after the last "/" and drops its final three characters. For example,
			// ".../show_77.ts" gives "show_77".
			String playUrlTag = mainUrl.substring(
					mainUrl.lastIndexOf("/") + 1, mainUrl.length() - 3);
			// The second "_" segment is compared when a tag has one, and otherwise the whole tag.
			// For example, "show_77" against "clip_77" matches on "77".
			String[] urlSplit = playUrlTag.split("_");

			// A null videoIdentifier never matches, so progress events are ignored until it is
			// set.
			if (videoIdentifier != null) {
				String currentTag = videoIdentifier.substring(
						videoIdentifier.lastIndexOf("/") + 1,
						videoIdentifier.length() - 3);
				String[] currentSplit = currentTag.split("_");
				if (urlSplit.length > 1 && currentSplit.length > 1) {
					return urlSplit[1].equals(currentSplit[1]);
				} else if (urlSplit.length > 1 && 1 == currentSplit.length) {
					return urlSplit[1].equals(currentTag);
				} else if (1 == urlSplit.length && (currentSplit.length > 1)) {
					return playUrlTag.equals(currentSplit[1]);
				} else if (1 == urlSplit.length && 1 == currentSplit.length) {
					return playUrlTag.equals(currentTag);
				}
			}
		}
		return false;
	}

	/**
	 * 视频控制条
	 */
	public class ControlView extends RelativeLayout implements
			GestureDetector.OnGestureListener {
		private View layoutView;
		private ImageView fastBackButton;
		private ImageView fastForwardButton;
		private ImageView closeButton, playButton, containerBg;
		private ImageView voiceDownButton, voiceUpButton;
		private int layoutTop;
		/**
		 * Gates updatePlayBtnState. It is set only through setPlaying, which showControl and
		 * showEpisodeControl call with true.
		 */
		private boolean playing = false;
		private TextView shareToTvButton;
		private static final int INVALID_POSITION = -1;
		private GestureDetector gestureDetector;
		private LinearLayout controlBar;
		private LinearLayout contentBar;

		private View pressedView;
		/**
		 * Milliseconds between repeated commands while a button is held, which is about ten
		 * commands per second.
		 */
		private long repeatDelay = 100;

		private OnClickListener clickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.mes_control_play:
					// The tag holds the current play state: true means the TV is playing, so the
					// click pauses and shows the play icon.
					if (v.getTag() != null) {
						boolean isPlay = (Boolean) v.getTag();
						if (isPlay) {
							if (ActionControl.pause()) {
								playButton.setTag(false);
								playButton.setImageDrawable(getContext()
										.getResources().getDrawable(
												R.drawable.mes_icon_play));
							}
						} else {
							if (ActionControl.resume()) {
								playButton.setTag(true);
								playButton.setImageDrawable(getContext()
										.getResources().getDrawable(
												R.drawable.mes_icon_pause));
							}
						}
					}
					break;
				case R.id.mes_control_voice_up:
					ActionControl.voiceDealing(true);
					break;
				case R.id.mes_control_voice_down:
					ActionControl.voiceDealing(false);
					break;
				case R.id.mes_control_fast_back:
					ActionControl.forwardAndRewind(false);
					break;
				case R.id.mes_control_fast_forward:
					ActionControl.forwardAndRewind(true);
					break;
				case R.id.mes_control_close:
					// quit always returns true. On the detail page the bar swaps back to the
					// content bar; elsewhere the whole view is hidden.
					if (ActionControl.quit()) {
						if (inVideoDetailPage) {
							controlBar.setVisibility(View.GONE);
							contentBar.setVisibility(View.VISIBLE);
						} else {
							setVisibility(View.GONE);
						}
					}
					break;
				case R.id.mes_share_to_tv_btn:
					// Records two analytics events before asking the page's play callback to start
					// the video.
					AnalyticsEvents.onMobclickAgentEvent(activity,
							"Video_Detail_Play_Way", "Play_Way",
							getResources()
									.getString(
											R.string.umeng_video_play_button));
					AdhocTracker.incrementStat(activity, "PlayOnTv_bottom", 1);
					onShareToTvClick((TextView) v);
					break;
				default:
					break;
				}
			}
		};
		private DisplayMetrics displayMetrics = getContext().getResources()
				.getDisplayMetrics();

		public ControlView(Context context) {
			super(context);
			// Anchors the bar to the bottom of the FrameLayout parent at its content size.
			FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			rlp.gravity = Gravity.BOTTOM;
			setLayoutParams(rlp);
			
			// Inflating with attachToRoot true adds the layout's views directly under this
			// RelativeLayout.
			layoutView = LayoutInflater.from(activity).inflate(
					R.layout.mes_control_view_layout, this, true);
			layoutView.setVisibility(View.VISIBLE);

			gestureDetector = new GestureDetector(context, this);
			gestureDetector.setIsLongpressEnabled(false);
			initViews();
		}

		private void initViews() {
			fastBackButton = (ImageView) layoutView
					.findViewById(R.id.mes_control_fast_back);
			fastForwardButton = (ImageView) layoutView
					.findViewById(R.id.mes_control_fast_forward);
			voiceDownButton = (ImageView) layoutView
					.findViewById(R.id.mes_control_voice_down);
			voiceUpButton = (ImageView) layoutView
					.findViewById(R.id.mes_control_voice_up);
			closeButton = (ImageView) layoutView
					.findViewById(R.id.mes_control_close);
			playButton = (ImageView) layoutView
					.findViewById(R.id.mes_control_play);
			containerBg = (ImageView) layoutView
					.findViewById(R.id.mes_control_container_bg);

			// 分享到电视
			shareToTvButton = (TextView) layoutView
					.findViewById(R.id.mes_share_to_tv_btn);
			// 播放控制条
			controlBar = (LinearLayout) layoutView
					.findViewById(R.id.mes_control_bar);
			// 详情页
			contentBar = (LinearLayout) layoutView
					.findViewById(R.id.mes_content_bar);
			fastBackButton.setOnClickListener(clickListener);
			// The touch listener returns true for every event, so presses on these four buttons
			// act through repeatRunnable rather than the click listener.
			fastBackButton.setOnTouchListener(touchListener);

			fastForwardButton.setOnClickListener(clickListener);
			fastForwardButton.setOnTouchListener(touchListener);

			voiceDownButton.setOnClickListener(clickListener);
			voiceDownButton.setOnTouchListener(touchListener);

			voiceUpButton.setOnClickListener(clickListener);
			voiceUpButton.setOnTouchListener(touchListener);

			closeButton.setOnClickListener(clickListener);
			shareToTvButton.setOnClickListener(clickListener);
			playButton.setOnClickListener(clickListener);
			// Starts as false, so the first click on the play button sends resume.
			playButton.setTag(false);

		}

		public void setViewBackground(Bitmap bitmap) {
			// A null bitmap falls back to the default background drawable.
			if (bitmap == null)
				containerBg.setImageResource(R.drawable.media_control_bg);
			else
				containerBg.setImageBitmap(bitmap);
		}

		public void setPlaying(boolean playing) {
			this.playing = playing;
		}

		private void onShareToTvClick(TextView shareToTvButton) {
			if (videoPlayer != null) {
				// If setmVideoPlay was never called, the share button does nothing.
				videoPlayer.playVideo();
			}
		}

		public void stop() {
			// 电视停止播放--隐藏控制条
			if (inVideoDetailPage) {// 详情页
				// On the detail page the view stays visible and only the bars are swapped, so the
				// page content remains visible.
				controlBar.setVisibility(View.GONE);
				contentBar.setVisibility(View.VISIBLE);
			} else {
				setVisibility(View.GONE);
			}
			FloatButtonHelper.floatBtnChange(getContext(),
					VideoDetailActivity.floatButton);
		}

		public void play(String name) {
			// 电视播放--显示控制条
			controlBar.setVisibility(View.VISIBLE);
			contentBar.setVisibility(View.GONE);
		}

		public void updatePlayBtnState(boolean isPlay) {
			// Ignored until setPlaying(true), so reporter pause and resume events cannot change
			// the icon before the bar has been shown.
			if (playing) {
				if (isPlay) {
					playButton.setTag(true);
					playButton.setImageDrawable(getContext().getResources()
							.getDrawable(R.drawable.mes_icon_pause));
				} else {
					playButton.setTag(false);
					playButton.setImageDrawable(getContext().getResources()
							.getDrawable(R.drawable.mes_icon_play));
				}
			}
		}

		@Override
		public boolean onDown(MotionEvent e) {
			Log.e("ondsd", "onDown");
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			Log.e("ondsd", "onShowPress");
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Log.e("ondsd", "onSingleTapUp");
			return false;
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right,
				int bottom) {
			// Records the top of the first layout that reports a change, while layoutTop still
			// holds its initial 0.
			if (changed && layoutTop == 0) {
				layoutTop = top;
			}
			super.onLayout(changed, left, top, right, bottom);
		}

		private Runnable repeatRunnable = new Runnable() {

			@Override
			public void run() {
				if (pressedView != null) {
					if (pressedView.getId() == R.id.mes_control_fast_back) {
						ActionControl.forwardAndRewind(false);
					} else if (pressedView.getId() == R.id.mes_control_fast_forward) {
						ActionControl.forwardAndRewind(true);
					} else if (pressedView.getId() == R.id.mes_control_voice_down) {
						ActionControl.voiceDealing(false);
					} else if (pressedView.getId() == R.id.mes_control_voice_up) {
						ActionControl.voiceDealing(true);
					}

					// Reposts itself for as long as a button is held. The first run comes at once
					// from post on ACTION_DOWN, so a 350 ms hold sends four commands, at 0, 100,
					// 200 and 300 ms.
					postDelayed(this, repeatDelay);
				}
			}
		};

		private OnTouchListener touchListener = new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Only the seek and volume buttons repeat; other views that use this listener
					// start nothing.
					if (v.getId() == R.id.mes_control_fast_back
							|| v.getId() == R.id.mes_control_fast_forward
							|| v.getId() == R.id.mes_control_voice_down
							|| v.getId() == R.id.mes_control_voice_up) {
						pressedView = v;
						post(repeatRunnable);
					}
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					// Removing the pending run and clearing pressedView ends the repeat loop on
					// release or cancel.
					removeCallbacks(repeatRunnable);
					pressedView = null;
					break;
				}
				return true;
			}
		};

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Consumes every touch on the bar so that touches do not fall through to the views
			// beneath it.
			return true;
		}
	}
}
