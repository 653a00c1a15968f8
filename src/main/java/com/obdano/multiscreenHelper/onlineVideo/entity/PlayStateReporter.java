/*
 * Turns play-state reports from the TV box into local state, listener callbacks, EventBus events
 * and play-history rows. updateState reads the last three characters of the report's play URL to
 * decide how to fill videoInfo: from JSON embedded in the URL for &MM, or from the file name and
 * positions for &MV. It then copies videoInfo into currentVideo when the two disagree and
 * dispatches on the numeric play state to one handler. The handlers keep the public static
 * shared-media fields in step, notify the ShareStateListener and PlayStateListener if set, and
 * write history through MESDatabase. History rows carry userId and playTime, which only
 * setCurrentVideoInfo refreshes.
 */
package com.obdano.multiscreenHelper.onlineVideo.entity;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obdano.multiscreenHelper.MainActivity;
import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.box.mediacloud.PlayerState;
import com.obdano.multiscreenHelper.intelligentControl.playback.ProgressEvent;
import com.obdano.multiscreenHelper.onlineVideo.data.PlayStatus;
import com.obdano.multiscreenHelper.onlineVideo.data.UserInfo;
import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.MESDatabase;
import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.MesHistoryColumnEntity;
import com.obdano.multiscreenHelper.util.EventFromEvent;
import com.obdano.multiscreenHelper.util.FloatButtonHelper;
import com.obdano.multiscreenHelper.util.Logger;

import de.greenrobot.event.EventBus;

import obdano.network.protocol.MediaPlayState;

/**
 * 该类处理来自电视侧的播放状态汇报信息，包括各种播放状态及播放进度
 */
public class PlayStateReporter {

	private static final String LOG_TAG = "VideoMessageReceiver";
	private ShareStateListener sharedStateListener;
	private PlayStateListener playStateListener;
	/**
	 * Details parsed from the latest report. Created on the first parse and then overwritten field
	 * by field; this class never sets it back to null.
	 */
	private PlayStatus videoInfo;
	/**
	 * The video the app treats as playing. It is set by setCurrentVideoInfo or copied from
	 * videoInfo in updateState, and cleared on error, finish, exit and closeExitPlay. Its presence
	 * and its videoID decide whether history is written.
	 */
	private PlayStatus currentVideo;
	/**
	 * Counts reportProgress calls to thin out history writes. It is never reset, so the write
	 * cadence carries on across videos.
	 */
	private int updateCounter = 0;
	/**
	 * Static, so this flag and the name, URL and episode number below form one set for the whole
	 * process. Handlers set them on play and reset them to false, empty and zero on finish and
	 * exit.
	 */
	public static boolean mediaShared = false;
	public static String sharedVideoName = "";
	public static String sharedPlayUrl = "";
	public static int sharedPlayNumber = 0;
	private MESDatabase database;
	private Handler handler;
	/**
	 * Stamped on history rows; stays "-1" until setCurrentVideoInfo finds a logged-in user id.
	 */
	private String userId = "-1";
	/**
	 * Play start time written to history rows; first taken at construction and renewed by
	 * setCurrentVideoInfo.
	 */
	private String playTime = DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()) + "";

	public PlayStateReporter(Context context) {
		database = MESDatabase.getMESDatabase(context);
	}

	private void setHandler(Handler handler) {
		this.handler = handler;
	}

	// 处理电视侧的各种播放状态汇报信息
	// 进度汇报信息包含在状态信息中
	public void updateState(MediaPlayState state) {

		PlayerState.MediaType mediaType = PlayerState.MediaType.MEDIA_TYPE_MUSICORVIDEO;
		String playUrl = state.getPlayUrl();
		// 播放地址的最后三个字符标识媒体类型
		String mediaFormat = playUrl.length() < 3 ? playUrl : playUrl.substring(playUrl.length() - 3);
		// For &MP or &MA suffixes only the media type is set, so no state handler runs and no
		// listener hears about the report.
		if (mediaFormat.contains("&MP") || mediaFormat.contains("&mp")
				|| mediaFormat.contains("&MA") || mediaFormat.contains("&ma")) {
			mediaType = PlayerState.MediaType.MEDIA_TYPE_MUSICORVIDEO;
		} else {
			// Without the application or its device manager, videoInfo and currentVideo are left
			// alone, but the play state is still dispatched below.
			if (MyApplication.instance == null || MyApplication.instance.deviceManager == null) {
				if (mediaFormat.contains("&MV") || mediaFormat.contains("&mv")) {
					mediaType = PlayerState.MediaType.MEDIA_TYPE_MUSICORVIDEO;
				}
			} else {
				// Parsing only happens on play (1) or pause (2) reports. &MM carries a JSON object
				// inside the URL, while &MV names a media-cloud file whose positions come from the
				// state.
				if (state != null
						&& (state.getPlayState() == 1 || state.getPlayState() == 2)) {
					if (mediaFormat.contains("&MM") || mediaFormat.contains("&mm")) {
						mediaType = PlayerState.MediaType.MEDIA_TYPE_MUSICORVIDEO;
						mediaShared = true;
						parseVideoInfo(state.getPlayUrl());
					} else if (mediaFormat.contains("&MV") || mediaFormat.contains("&mv")) {
						mediaShared = false;
						parseMediaCloudPlay(state);
					}
				}

				// 当前记录的视频与电视盒汇报的视频不一致时，以电视盒汇报的信息为准
				if (currentVideo == null || TextUtils.isEmpty(currentVideo.getMainUrl()) || videoInfo == null
						|| !currentVideo.getMainUrl().equalsIgnoreCase(videoInfo.getMainUrl())) {
					// Builds a new PlayStatus field by field, so later parses into videoInfo do
					// not change currentVideo. The copy is skipped when nothing has been parsed
					// yet or the report has no URL.
					if (videoInfo != null && !TextUtils.isEmpty(state.getPlayUrl())) {
						currentVideo = new PlayStatus();
						currentVideo.setTotalDuration(videoInfo.getTotalDuration());
						currentVideo.setCurrentPlayDuration(videoInfo.getCurrentPlayDuration());
						currentVideo.setCurrentPlayNumber(videoInfo.getCurrentPlayNumber());
						currentVideo.setVideoName(videoInfo.getVideoName());
						currentVideo.setCurrentPlayTitle(videoInfo.getCurrentPlayTitle());
						currentVideo.setFormat(videoInfo.getFormat());
						currentVideo.setMainUrl(videoInfo.getMainUrl());
						currentVideo.setPlayUrl(videoInfo.getPlayUrl());
						currentVideo.setPlayState(videoInfo.getPlayState());
						currentVideo.setSrcSite(videoInfo.getSrcSite());
						currentVideo.setVideoID(videoInfo.getVideoID());
						currentVideo.setUserID(videoInfo.getUserID());
					} else {
						Logger.debug("MultiScreenHelper", "no the same file: ");
					}
				}
			}

			// Codes are 0 error, 1 playing, 2 paused, 3 finished and 4 exit. Any other value only
			// logs and cancels the float button's loading state.
			int playstate = state.getPlayState();
			Logger.debug("MultiScreenHelper", "getPlayState:"+ playstate);
			FloatButtonHelper.loadingCancel();
			if (playstate == 0) {
				// 错误
				handleShareFailed(state);
			} else if (playstate == 1) {
				// 开始或继续播放
				handlePlaying(state);
			} else if (playstate == 2) {
				// 暂停
				handlePaused();
			} else if (playstate == 3) {
				// 播放结束
				handleFinished();
			} else if (playstate == 4) {
				// 退出播放
				handleShareExit(state);
			}
		}
	}

	/**
	 * Drops currentVideo so the next report rebuilds it from videoInfo, and reports failure reason
	 * 0 to the share listener.
	 */
	private void handleShareFailed(MediaPlayState state) {
		FloatButtonHelper.loadingCancel();
		currentVideo = null;
		if (sharedStateListener != null)
			sharedStateListener.onSharedFail(0);
		mediaShared = false;
		EventBus.getDefault().post(new EventFromEvent(3));
	}

	/**
	 * Posts progress only when both videoInfo and currentVideo exist, taking the video id from
	 * currentVideo. Progress to the play listener and periodic history saving run on every playing
	 * report through reportProgress.
	 */
	private void handlePlaying(MediaPlayState state) {
		if (sharedStateListener != null)
			sharedStateListener.onSharedSuccessed();
		if (videoInfo != null && currentVideo != null) {
			mediaShared = true;
			sharedVideoName = videoInfo.getVideoName();
			sharedPlayUrl = videoInfo.getPlayUrl();
			sharedPlayNumber = videoInfo.getCurrentPlayNumber();
			EventBus.getDefault().post(
					new ProgressEvent(videoInfo.getTotalDuration(),
							videoInfo.getCurrentPlayDuration(), videoInfo
									.getPlayUrl(), videoInfo.getVideoName(),
							currentVideo.getVideoID()));
			EventBus.getDefault().post(new EventFromEvent(3));
		}

		reportProgress(state);
	}

	private void handleFinished() {
		mediaShared = false;
		sharedVideoName = "";
		sharedPlayUrl = "";
		sharedPlayNumber = 0;
		currentVideo = null;
		if (playStateListener != null)
			playStateListener.onFinish();
		EventBus.getDefault().post(new EventFromEvent(3));
	}

	/**
	 * Clears MainActivity.mediaFlag and re-posts the last parsed progress. It does not touch the
	 * shared fields or write history.
	 */
	private void handlePaused() {
		MainActivity.mediaFlag = false;
		if (videoInfo != null && currentVideo != null) {
			EventBus.getDefault()
					.post(new ProgressEvent(videoInfo.getTotalDuration(),
							videoInfo.getCurrentPlayDuration(),
							videoInfo.getPlayUrl(), videoInfo.getVideoName(),
							currentVideo.getVideoID()));
		}
		if (playStateListener != null){
			playStateListener.onPause();
		}
	}

	/**
	 * Saves a final history row before clearing currentVideo. With parsed details, the row is
	 * written only if currentVideo has a non-empty video id. With no parsed details, it is built
	 * from currentVideo plus the report's positions. Afterwards it posts an empty progress event
	 * whose title says no video is playing.
	 */
	private void handleShareExit(MediaPlayState state) {
		mediaShared = false;
		sharedVideoName = "";
		sharedPlayUrl = "";
		sharedPlayNumber = 0;
        if (videoInfo != null) {
        	if (currentVideo != null && !TextUtils.isEmpty(currentVideo.getVideoID())) {
        		MesHistoryColumnEntity historyEntity = new MesHistoryColumnEntity();
        		historyEntity.setCurrentEpisodeLength(videoInfo.getTotalDuration());
        		historyEntity.setCurrentEpisodeSeek(videoInfo.getCurrentPlayDuration());
        		historyEntity.setCurrentEpisodeTitle(videoInfo.getCurrentPlayTitle());
        		historyEntity.setCurrentEpisodePosition(videoInfo.getCurrentPlayNumber());
        		historyEntity.setCurrentEpisodeSite(videoInfo.getSrcSite());
        		historyEntity.setCurrentEpisodeUrl(videoInfo.getPlayUrl());
        		historyEntity.setVideoUrl(videoInfo.getMainUrl());
        		historyEntity.setVideoName(videoInfo.getVideoName());
        		historyEntity.setVideoID(currentVideo.getVideoID());
        		historyEntity.setUserID(userId);
        		historyEntity.setPlayTime(playTime);
        		database.updateHistory(historyEntity);
        	}
        } else {
        	if (currentVideo != null) {
	        	MesHistoryColumnEntity entity = new MesHistoryColumnEntity();
	    		entity.setCurrentEpisodeLength(state.getMaxDuration());
	    		entity.setCurrentEpisodeSeek(state.getCurrentPos());
	    		entity.setCurrentEpisodeTitle(currentVideo.getCurrentPlayTitle());
	    		entity.setCurrentEpisodePosition(currentVideo.getCurrentPlayNumber());
	    		entity.setVideoUrl(currentVideo.getMainUrl());
	    		entity.setCurrentEpisodeUrl(currentVideo.getPlayUrl());
	    		entity.setVideoName(currentVideo.getVideoName());
	    		entity.setVideoID(currentVideo.getVideoID());
	    		entity.setUserID(userId);
        		entity.setPlayTime(playTime);
	    		database.updateHistory(entity);
        	}
        }
		currentVideo = null;

		if (sharedStateListener != null) {
			sharedStateListener.onShareExit();
		}
		EventBus.getDefault().post(
				new ProgressEvent(0, 0, "",
						"暂无视频播放",
						""));
		EventBus.getDefault().post(new EventFromEvent(3));
	}
	
	/**
	 * Resets the same shared state as an exit report, but writes no history and posts
	 * EventFromEvent(2) instead of 3.
	 */
	public void closeExitPlay() {
		mediaShared = false;
		sharedVideoName = "";
		sharedPlayUrl = "";
		sharedPlayNumber = 0;
		currentVideo = null;
		if (sharedStateListener != null) {
			sharedStateListener.onShareExit();
		}
		EventBus.getDefault().post(new ProgressEvent(0, 0, "", "暂无视频播放", ""));
		EventBus.getDefault().post(new EventFromEvent(2));
	}
	

	private void handleResume() {
		if (playStateListener != null) {
			playStateListener.onResume();
		}
	}

	/**
	 * Example for the parsed path: counter values 0, 15 and 30 pass, so history is written on the
	 * 1st, 16th and 31st playing report; the other path uses a step of 30. The counter increments
	 * before the other checks, so reports without a video id still advance it.
	 */
	private void reportProgress(MediaPlayState state) {
        if (videoInfo != null) {
        	if (updateCounter++ % 15 == 0 && currentVideo != null && !TextUtils.isEmpty(currentVideo.getVideoID())) {
        		MesHistoryColumnEntity historyEntity = new MesHistoryColumnEntity();
        		historyEntity.setCurrentEpisodeLength(videoInfo.getTotalDuration());
        		historyEntity.setCurrentEpisodeSeek(videoInfo.getCurrentPlayDuration());
        		historyEntity.setCurrentEpisodeTitle(videoInfo.getCurrentPlayTitle());
        		historyEntity.setCurrentEpisodePosition(videoInfo.getCurrentPlayNumber());
        		historyEntity.setCurrentEpisodeSite(videoInfo.getSrcSite());
        		historyEntity.setCurrentEpisodeUrl(videoInfo.getPlayUrl());
        		historyEntity.setVideoUrl(videoInfo.getMainUrl());
        		historyEntity.setVideoName(videoInfo.getVideoName());
        		historyEntity.setVideoID(currentVideo.getVideoID());
        		historyEntity.setUserID(userId);
        		historyEntity.setPlayTime(playTime);
        		database.updateHistory(historyEntity);
        		// Keeps the shared name current while playback continues.
        		sharedVideoName = videoInfo.getVideoName();
        	} 
        } else {
        	// Without parsed details, the row is built from currentVideo plus the report's current
        	// position and duration, and the video id may be empty here.
        	if (updateCounter++ % 30 == 0 && currentVideo != null) {
        		MesHistoryColumnEntity entity = new MesHistoryColumnEntity();
        		entity.setCurrentEpisodeLength(state.getMaxDuration());
        		entity.setCurrentEpisodeSeek(state.getCurrentPos());
        		entity.setCurrentEpisodeTitle(currentVideo.getCurrentPlayTitle());
        		entity.setCurrentEpisodePosition(currentVideo.getCurrentPlayNumber());
        		entity.setVideoUrl(currentVideo.getMainUrl());
        		entity.setCurrentEpisodeUrl(currentVideo.getPlayUrl());
        		entity.setVideoName(currentVideo.getVideoName());
        		entity.setVideoID(currentVideo.getVideoID());
        		entity.setUserID(userId);
        		entity.setPlayTime(playTime);
        		database.updateHistory(entity);
        	}
        }

		// The play listener gets the raw position and duration from the report on every call,
		// regardless of the history cadence.
		if (playStateListener != null) {
			playStateListener.showProgress(state.getCurrentPos(),
					state.getMaxDuration());
		}
	}

	/**
	 * 获取电视盒分享信息的状态监听
	 */
	public ShareStateListener getMediaSharedStateListener() {
		return sharedStateListener;
	}

	public void setMediaSharedStateListener(
			ShareStateListener mediaSharedStateListener) {
		this.sharedStateListener = mediaSharedStateListener;
	}

	/**
	 * 获取电视盒播放状态监听
	 */
	public PlayStateListener getMediaPlayStateListener() {
		return playStateListener;
	}

	public void setMediaPlayStateListener(
			PlayStateListener mediaPlayStateListener) {
		this.playStateListener = mediaPlayStateListener;
	}

	public PlayStatus getmVideoInfo() {
		return videoInfo;
	}

	public PlayStatus getCurrentVideoInfo() {
		return currentVideo;
	}

	/**
	 * Stores the given object itself after setting its user id, so later changes by the caller
	 * show up in currentVideo. The user id falls back to "-1" when none is logged in, and playTime
	 * is renewed here.
	 */
	public void setCurrentVideoInfo(PlayStatus videoInfo) {
		String user =  UserInfo.getInstance().getUserid(MyApplication.instance.getApplicationContext());
		if (TextUtils.isEmpty(user)) {
			user = "-1";
		}
		playTime = DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()) + "";
		userId = user;
		videoInfo.setUserID(user);
		currentVideo = videoInfo;
	}

	/**
	 * 电视盒与本地APP同步的回调接口
	 *
	 */
	public interface ShareStateListener {

		public static final int STATE_IDLE = 0;
		public static final int STATE_ACTIVE = 1;

		public void onSharedSuccessed();

		public void onSharedFail(int why);

		public void onShareExit();

	}

	/**
	 * 电视盒播放状态回调
	 *
	 */
	public interface PlayStateListener {

		public void showProgress(int currentPos, int maxDuration);

		public void onError(int w, int extra);

		public void onFinish();

		public void onVideoSizeChangeListener(int newW, int newH);

		public void onResume();

		public void onPause();

		public void release();

	};

	/**
	 * Takes the text from the first "{" to the last "}" inclusive and parses it as JSON. When
	 * either brace is missing or parsing fails, the exception is printed and videoInfo keeps
	 * whatever fields were already set.
	 */
	private void parseVideoInfo(String userInfo) {
		if (TextUtils.isEmpty(userInfo)) {
			return;
		}
		try {
			JSONObject ret = JSON.parseObject(userInfo.substring(
					userInfo.indexOf("{"), userInfo.lastIndexOf("}") + 1));
			if (ret != null) {
				if (videoInfo == null) {
					videoInfo = new PlayStatus();
				}
				videoInfo.setMainUrl(ret.getString("mainUrl"));
				videoInfo.setSrcSite(ret.getString("srcSite"));
				videoInfo.setPlayUrl(ret.getString("playUrl"));
				videoInfo.setTotalDuration(ret.getInteger("totalDuration"));
				videoInfo.setCurrentPlayNumber(ret.getInteger("currentPlayNumber"));
				videoInfo.setPlayState(ret.getInteger("playState"));
				videoInfo.setCurrentPlayDuration(ret.getInteger("currentPlayDuration"));
				videoInfo.setVideoName(ret.getString("videoName"));
				videoInfo.setVideoID(ret.getString("videoID"));
				videoInfo.setCurrentPlayTitle(ret.getString("currentPlayTitle"));
				videoInfo.setUserID(ret.getString("userID"));

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Example: a URL "a/b/film&MV" splits on "/" to the last segment "film&MV", and dropping its
	 * last three characters gives the name "film". A last segment shorter than three characters
	 * makes substring throw.
	 */
	public void parseMediaCloudPlay(MediaPlayState state) {
		if (state != null) {
			String[] temp = state.getPlayUrl().split("/");
			String name = temp[temp.length - 1];
			String videoName = name.substring(0, name.length() - 3);
			if (videoInfo == null) {
				videoInfo = new PlayStatus();
			}
			videoInfo.setVideoName(videoName);
			videoInfo.setCurrentPlayDuration(state.getCurrentPos());
			videoInfo.setTotalDuration(state.getMaxDuration());
		}
	}
}
