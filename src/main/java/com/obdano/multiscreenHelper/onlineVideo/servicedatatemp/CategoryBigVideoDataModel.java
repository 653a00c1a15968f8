package com.obdano.multiscreenHelper.onlineVideo.servicedatatemp;

public class CategoryBigVideoDataModel extends RecommendFocusDataModel {

	private String img = "";
	private String lasted = "";

	/**
	 * @return the image url, trimmed
	 */
	public String getImg() {
		// The trimmed value is written back, so reading changes the stored field. Null only occurs
		// after setImg(null), and is returned as is.
		if(img != null)
			img= img.trim();
		return img;
	}

	/**
	 * @param img
	 *            the image url to set
	 */
	public void setImg(String img) {
		this.img = img;
	}

	public String getLasted() {
		return lasted;
	}

	public void setLasted(String lasted) {
		this.lasted = lasted;
	}

	public CategoryBigVideoDataModel() {
	}
}
