package com.obdano.multiscreenHelper.onlineVideo.servicedatatemp;

/**
 * One entry of the video catalogue: a title and the address (url, in the given format) of the
 * page that it opens. Field names equal the JSON keys, because JsonParseUtils.parseJson fills them
 * by reflection.
 */
public class OnePointDataModel extends BaseJsonEntity {

	private String title;
	private String format;
	private String url;
	/** the ordering that a category entry belongs to (by type, by area...) */
	private String dimension;

	public OnePointDataModel() {
	}

	public OnePointDataModel(String title, String format, String url) {
		this.title = title;
		this.format = format;
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getUrl() {
		if (url != null) {
			url = url.trim();
		}
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDimension() {
		return dimension;
	}

	public void setDimension(String dimension) {
		this.dimension = dimension;
	}
}
