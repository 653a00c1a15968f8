/*
 * Pairs a video URL with the response text that getLasted fetched for it and a favourite-column
 * entity carried alongside. The value stays null until getLasted runs for this item, and it is set
 * to null after a failed fetch.
 */
package com.obdano.multiscreenHelper.onlineVideo.checkupdate;

import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.MesFavoriteColumnEntity;

public class VideoUrlInfo {
	private String videoUrl;
	private String value;
	private MesFavoriteColumnEntity mesFavoriteColumnEntity;

	public String getVideoUrl() {
		return videoUrl;
	}
	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}

	public MesFavoriteColumnEntity getMesFavoriteColumnEntity() {
		return mesFavoriteColumnEntity;
	}

	public void setMesFavoriteColumnEntity(MesFavoriteColumnEntity mesFavoriteColumnEntity) {
		this.mesFavoriteColumnEntity = mesFavoriteColumnEntity;
	}
}
