/*
 * Holds one entry of a user's video list as a single flat object: the video's identity and source
 * fields, the point where the user stopped, and the favourite counters. It is a plain bean with no
 * logic: every getter returns its field as set, String fields stay null and int fields stay 0
 * until a setter runs.
 */
package com.obdano.multiscreenHelper.onlineVideo.servicedatatemp;

/**
 * A video in a user's lists (history, favourites, comments): the server's video record (m-prefixed
 * fields, named after its XML tags), the episode last played (current_*) and, for favourites, the
 * episode counts and the latest episode.
 */
public class VideoDataOfUser {

	/**
	 * The accessor names keep the m prefix (getmId_video, setmId_video and so on), so callers must
	 * use that spelling.
	 */
	private String mId_type;
	private String mId_video;
	private String mData_watch;
	private String mName_video;
	private String mPoster_vertical;
	private String mSource;
	private String mId_source;
	private String mUrl_source;
	private String mFormat;
	private String mType_video;
	private String mWatched_time;
	/**
	 * current_length and current_seek are Strings here, while MesHistoryColumnEntity keeps the
	 * episode length and seek as ints. Moving a value between the two classes therefore needs a
	 * parse or a conversion to text. current_position is an int in both classes.
	 */
	private String current_length;
	private int current_position;
	private String current_seek;
	private String current_site;
	private String current_title;
	/**
	 * Named in camel case, unlike the other current_ fields, with the same accessor name as
	 * MesHistoryColumnEntity.getCurrentEpisodeUrl.
	 */
	private String currentEpisodeUrl;
	/**
	 * videoCount and videoLastCount match the columns that MESDatabase.queryFavoriteUpdate
	 * compares. A favourite with videoCount 12 and videoLastCount 10 counts as updated; one with
	 * 10 and 10 does not, and neither does the default 0 and 0.
	 */
	private int videoCount;
	private int videoLastCount;
	private String videoLasted;

	public String getmId_type() {
		return mId_type;
	}

	public void setmId_type(String mId_type) {
		this.mId_type = mId_type;
	}

	public String getmId_video() {
		return mId_video;
	}

	public void setmId_video(String mId_video) {
		this.mId_video = mId_video;
	}

	public String getmData_watch() {
		return mData_watch;
	}

	public void setmData_watch(String mData_watch) {
		this.mData_watch = mData_watch;
	}

	public String getmName_video() {
		return mName_video;
	}

	public void setmName_video(String mName_video) {
		this.mName_video = mName_video;
	}

	public String getmPoster_vertical() {
		return mPoster_vertical;
	}

	public void setmPoster_vertical(String mPoster_vertical) {
		this.mPoster_vertical = mPoster_vertical;
	}

	public String getmSource() {
		return mSource;
	}

	public void setmSource(String mSource) {
		this.mSource = mSource;
	}

	public String getmId_source() {
		return mId_source;
	}

	public void setmId_source(String mId_source) {
		this.mId_source = mId_source;
	}

	public String getmUrl_source() {
		return mUrl_source;
	}

	public void setmUrl_source(String mUrl_source) {
		this.mUrl_source = mUrl_source;
	}

	public String getmFormat() {
		return mFormat;
	}

	public void setmFormat(String mFormat) {
		this.mFormat = mFormat;
	}

	public String getmType_video() {
		return mType_video;
	}

	public void setmType_video(String mType_video) {
		this.mType_video = mType_video;
	}

	public String getmWatched_time() {
		return mWatched_time;
	}

	public void setmWatched_time(String mWatched_time) {
		this.mWatched_time = mWatched_time;
	}

	public String getCurrent_length() {
		return current_length;
	}

	public void setCurrent_length(String current_length) {
		this.current_length = current_length;
	}

	public int getCurrent_position() {
		return current_position;
	}

	public void setCurrent_position(int current_position) {
		this.current_position = current_position;
	}

	public String getCurrent_seek() {
		return current_seek;
	}

	public void setCurrent_seek(String current_seek) {
		this.current_seek = current_seek;
	}

	public String getCurrent_site() {
		return current_site;
	}

	public void setCurrent_site(String current_site) {
		this.current_site = current_site;
	}

	public String getCurrent_title() {
		return current_title;
	}

	public void setCurrent_title(String current_title) {
		this.current_title = current_title;
	}

	public String getCurrentEpisodeUrl() {
		return currentEpisodeUrl;
	}

	public void setCurrentEpisodeUrl(String currentEpisodeUrl) {
		this.currentEpisodeUrl = currentEpisodeUrl;
	}

	public int getVideoCount() {
		return videoCount;
	}

	public void setVideoCount(int videoCount) {
		this.videoCount = videoCount;
	}

	public int getVideoLastCount() {
		return videoLastCount;
	}

	public void setVideoLastCount(int videoLastCount) {
		this.videoLastCount = videoLastCount;
	}

	public String getVideoLasted() {
		return videoLasted;
	}

	public void setVideoLasted(String videoLasted) {
		this.videoLasted = videoLasted;
	}
}
