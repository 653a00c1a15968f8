/*
 * Extends AppInfo with the extra fields of a detail view, and adds a static formatter that turns a
 * raw byte count into text with a B, K or M unit.
 */
package com.obdano.multiscreenHelper.app.entity;

import java.text.DecimalFormat;

public class AppDetailInfo extends AppInfo {
	private long pkgSize;
	private String upgradeType;
	private boolean installStatus;// 安装状态
	private String category;
	private String open;
	private String iconLink;
	private String link;

	public long getPkgsize() {
		return pkgSize;
	}

	public void setPkgsize(long pkgsize) {
		this.pkgSize = pkgsize;
	}

	public String getUpgradeType() {
		return upgradeType;
	}

	public void setUpgradeType(String upgradeType) {
		this.upgradeType = upgradeType;
	}

	public boolean isInstallStatus() {
		return installStatus;
	}

	public void setInstallStatus(boolean installStatus) {
		this.installStatus = installStatus;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getOpen() {
		return open;
	}

	public void setOpen(String open) {
		this.open = open;
	}

	public String getIconLink() {
		return iconLink;
	}

	public void setIconLink(String iconLink) {
		this.iconLink = iconLink;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	/**
	 * Uses the thresholds 1024 and 1048576 and shows at most two decimals with trailing zeros
	 * dropped. "1572864" gives "1.5M", "2048" gives "2K" and "500" gives "500B". Null or "" gives
	 * "0B", and text that is not a number throws NumberFormatException. Unlike AppInfo.setSize, no
	 * space is put before the unit.
	 */
	public static String byteSizeToString(String size) {
		String fileSize = null;
		if (size != null && !size.equals("")) {
			Float sizeFloat = Float.parseFloat(String.valueOf(size));
			if (sizeFloat >= 1024 * 1024) {
				sizeFloat = sizeFloat / (1024 * 1024);
				fileSize = new DecimalFormat("###.##").format(sizeFloat) + "M";
			} else if (sizeFloat < 1 * 1024 * 1024 && sizeFloat >= 1024) {
				sizeFloat = sizeFloat / 1024;
				fileSize = new DecimalFormat("###.##").format(sizeFloat) + "K";
			} else {
				fileSize = new DecimalFormat("###.##").format(sizeFloat) + "B";
			}
		} else {
			fileSize = "0B";
		}
		return fileSize;
	}

}
