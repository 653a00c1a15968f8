package com.obdano.multiscreenHelper.onlineVideo.servicedatatemp;

/**
 * One row of the local favourites (table mes_favorite, columns in MESColumns): the video, its
 * episode count now (videoCount), the count when the user last saw it (videoLastCount) and the
 * latest episode.
 */
public class MesFavoriteColumnEntity {

	private String userID;
	private String videoID;
	private String videoName;
	private String videoUrl;
	private String videoBvp;
	private int videoCount;
	private int videoLastCount;
	private String videoLasted;

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getVideoID() {
		return videoID;
	}

	public void setVideoID(String videoID) {
		this.videoID = videoID;
	}

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getVideoBvp() {
		return videoBvp;
	}

	public void setVideoBvp(String videoBvp) {
		this.videoBvp = videoBvp;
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
