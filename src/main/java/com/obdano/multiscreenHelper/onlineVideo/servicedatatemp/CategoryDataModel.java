package com.obdano.multiscreenHelper.onlineVideo.servicedatatemp;

import java.util.List;

/**
 * A category page: its entries (cates, of whatever entry class the parser was given), the total
 * count and the page number.
 */
public class CategoryDataModel extends OnePointDataModel {

	private int total;
	private Integer page;
	@SuppressWarnings("rawtypes")
	private List cates;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public Integer getPage() {
		return page;
	}

	public void setPage(Integer page) {
		this.page = page;
	}

	@SuppressWarnings("rawtypes")
	public List getCates() {
		return cates;
	}

	@SuppressWarnings("rawtypes")
	public void setCates(List cates) {
		this.cates = cates;
	}
}
