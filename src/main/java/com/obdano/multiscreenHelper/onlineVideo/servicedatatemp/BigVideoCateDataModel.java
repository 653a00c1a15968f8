/*
 * Extends RecommendVideoCate with two plain properties, an int countvi and a String fromSiteName,
 * each stored as given by its setter and returned unchanged by its getter.
 */
package com.obdano.multiscreenHelper.onlineVideo.servicedatatemp;

public class BigVideoCateDataModel extends RecommendVideoCate{

	private int countvi;

	private String fromSiteName;

	public int getCountvi() {
		return countvi;
	}
 
	public void setCountvi(int countvi) {
		this.countvi = countvi;
	}

	public String getFromSiteName() {
		return fromSiteName;
	}

	public void setFromSiteName(String fromSiteName) {
		this.fromSiteName = fromSiteName;
	}
}
