/*
 * Holds the parsed detail of one video for the detail screen: it adds the poster, text and people
 * fields to the title, format and url inherited from OnePointDataModel, and keeps the sources for
 * each site in one list that two getters share.
 */
package com.obdano.multiscreenHelper.onlineVideo.servicedatatemp;

import java.util.List;

/**
 * The detail of a "bigvideo" (film, series, show): its description, people and the sources
 * (cates, one BigVideoCateDataModel per site). Field names equal the JSON keys.
 */
public class EpgBvpDataModel extends OnePointDataModel {

	private String img;
	private String desc;
	/**
	 * Kept as text like every field here except cates; nothing in this class parses it.
	 */
	private String lasted;
	private String actor;
	private String director;
	private String emcee;
	private String category;
	private String tvchannel;
	private String thumbnail;
	/**
	 * getCates and getVideoCates both return this same list, and setVideoCates is its only setter,
	 * so a change made through either getter shows through the other.
	 */
	private List<BigVideoCateDataModel> cates;

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getLasted() {
		return lasted;
	}

	public void setLasted(String lasted) {
		this.lasted = lasted;
	}

	public String getActor() {
		return actor;
	}

	public void setActor(String actor) {
		this.actor = actor;
	}

	public String getDirector() {
		return director;
	}

	public void setDirector(String director) {
		this.director = director;
	}

	public String getEmcee() {
		return emcee;
	}

	public void setEmcee(String emcee) {
		this.emcee = emcee;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getTvchannel() {
		return tvchannel;
	}

	public void setTvchannel(String tvchannel) {
		this.tvchannel = tvchannel;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	/**
	 * @return the sources of the video, one per site
	 */
	public List<BigVideoCateDataModel> getCates() {
		return cates;
	}

	public List<BigVideoCateDataModel> getVideoCates() {
		return cates;
	}

	public void setVideoCates(List<BigVideoCateDataModel> videoCates) {
		this.cates = videoCates;
	}
}
