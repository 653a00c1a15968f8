/*
 * Carries one watch-history row between MESDatabase and the screens. readHistory fills every field
 * from a cursor row, insertOrUpdateHistory writes them all back as a whole row, and updateHistory
 * writes only the episode fields plus the name and url. Unset int fields stay 0 and are written as
 * 0; unset String fields are either skipped or stored as an empty string, depending on the column.
 */
package com.obdano.multiscreenHelper.onlineVideo.servicedatatemp;

/**
 * One row of the local watch history (table mes_history, columns in MESColumns): the video and
 * the episode, position and time at which it was last played.
 */
public class MesHistoryColumnEntity {

	private String userID;
	/**
	 * updateHistory matches rows on this value; when it is null, updateHistory returns 0 and
	 * writes nothing.
	 */
	private String videoID;
	/**
	 * videoImg through videoFormat pass through notNull in insertOrUpdateHistory, so a null here
	 * is stored as an empty string, not as NULL.
	 */
	private String videoImg;
	private String videoName;
	private String videoUrl;
	private String videoBvp;
	private String videoFormat;
	private int videoType;
	private int currentEpisodeLength;
	private int currentEpisodeSeek;
	/**
	 * Site, url and title, like playTime and userID, are left out of a write when null, so
	 * updateHistory keeps the stored value instead of clearing it.
	 */
	private String currentEpisodeSite;
	private String currentEpisodeUrl;
	private String currentEpisodeTitle;
	private int currentEpisodePosition;
	/**
	 * The history queries order rows by this value in descending order, and queryHistory keeps
	 * only the first row, so the row with the greatest playTime is the one returned.
	 */
	private String playTime;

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

	public String getVideoImg() {
		return videoImg;
	}

	public void setVideoImg(String videoImg) {
		this.videoImg = videoImg;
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

	public String getVideoFormat() {
		return videoFormat;
	}

	public void setVideoFormat(String videoFormat) {
		this.videoFormat = videoFormat;
	}

	public int getVideoType() {
		return videoType;
	}

	public void setVideoType(int videoType) {
		this.videoType = videoType;
	}

	public int getCurrentEpisodeLength() {
		return currentEpisodeLength;
	}

	public void setCurrentEpisodeLength(int currentEpisodeLength) {
		this.currentEpisodeLength = currentEpisodeLength;
	}

	public int getCurrentEpisodeSeek() {
		return currentEpisodeSeek;
	}

	public void setCurrentEpisodeSeek(int currentEpisodeSeek) {
		this.currentEpisodeSeek = currentEpisodeSeek;
	}

	public String getCurrentEpisodeSite() {
		return currentEpisodeSite;
	}

	public void setCurrentEpisodeSite(String currentEpisodeSite) {
		this.currentEpisodeSite = currentEpisodeSite;
	}

	public String getCurrentEpisodeUrl() {
		return currentEpisodeUrl;
	}

	public void setCurrentEpisodeUrl(String currentEpisodeUrl) {
		this.currentEpisodeUrl = currentEpisodeUrl;
	}

	public String getCurrentEpisodeTitle() {
		return currentEpisodeTitle;
	}

	public void setCurrentEpisodeTitle(String currentEpisodeTitle) {
		this.currentEpisodeTitle = currentEpisodeTitle;
	}

	public int getCurrentEpisodePosition() {
		return currentEpisodePosition;
	}

	public void setCurrentEpisodePosition(int currentEpisodePosition) {
		this.currentEpisodePosition = currentEpisodePosition;
	}

	public String getPlayTime() {
		return playTime;
	}

	public void setPlayTime(String playTime) {
		this.playTime = playTime;
	}
}
