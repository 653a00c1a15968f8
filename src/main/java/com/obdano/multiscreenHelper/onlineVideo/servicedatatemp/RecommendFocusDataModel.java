package com.obdano.multiscreenHelper.onlineVideo.servicedatatemp;

/**
 * A paged category list; tail is true on its last page.
 */
public class RecommendFocusDataModel extends CategoryDataModel {

	private boolean tail;

	public boolean isTail() {
		return tail;
	}

	public void setTail(boolean tail) {
		this.tail = tail;
	}
}
