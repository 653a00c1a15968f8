/*
 * Extends the catalogue entry with the artwork and text that a recommendation shows; the fields
 * are plain Strings, and only the image address is trimmed when read.
 */
package com.obdano.multiscreenHelper.onlineVideo.servicedatatemp;

/**
 * A recommended video: the catalogue entry plus its posters, brief and latest episode.
 */
public class RecommendVideoCate extends OnePointDataModel {

	private String img;
	private String cross_poster;
	private String vertical_poster;
	private String brief;
	private String lasted;

	public String getImg() {
		// Trims the value and stores the result back, as OnePointDataModel.getUrl does, so " a.jpg
		// " becomes "a.jpg" for this read and every later one; null stays null.
		if (img != null) {
			img = img.trim();
		}
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getCross_poster() {
		return cross_poster;
	}

	public void setCross_poster(String cross_poster) {
		this.cross_poster = cross_poster;
	}

	public String getVertical_poster() {
		return vertical_poster;
	}

	public void setVertical_poster(String vertical_poster) {
		this.vertical_poster = vertical_poster;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getLasted() {
		return lasted;
	}

	public void setLasted(String lasted) {
		this.lasted = lasted;
	}
}
