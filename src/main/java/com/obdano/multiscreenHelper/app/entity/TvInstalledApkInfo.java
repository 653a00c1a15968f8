/*
 * Describes one app installed on the TV and parses the TV's XML list of them. parse builds entries
 * with a pull parser, replaces MyApplication.installedApks with them under that list's lock, and
 * then recomputes the isPlaying and isSharing flags from the package names and versions.
 * compareVersion and leadingNumber compare dotted version strings numerically, and compareTo
 * orders entries by click count.
 */
package com.obdano.multiscreenHelper.app.entity;

import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.live.factory.LiveFactory;

import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class TvInstalledApkInfo implements Serializable,
		Comparable<TvInstalledApkInfo> {

	private static final long serialVersionUID = 100000L;

	private String appName;
	private String iconLink;
	private String downloadLink;
	private String pkgName;
	private String version;
	private String versionCode;
	private String category;
	private String open;
	private String size;
	/**
	 * Starts at 0; compareTo uses only this field.
	 */
	private int clickNum = 0;
	private static final String TAG = "TvInstalledApkInfo";

	public int getClickNum() {
		return clickNum;
	}

	public void setClickNum(int clickNum) {
		this.clickNum = clickNum;
	}

	public String getPkgname() {
		return pkgName;
	}

	public void setPkgname(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersioncode() {
		return versionCode;
	}

	public void setVersioncode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getAppname() {
		return appName;
	}

	public void setAppname(String appname) {
		this.appName = appname;
	}

	public String getIconlink() {
		return iconLink;
	}

	public String getDownloadlink() {
		return downloadLink;
	}

	public void setDownloadlink(String downloadLink) {
		this.downloadLink = downloadLink;
	}

	/**
	 * Drops one leading slash: "/icons/a.png" becomes "icons/a.png", but "//x" becomes "/x".
	 */
	public void setIconlink(String iconlink) {
		if (!TextUtils.isEmpty(iconlink) && iconlink.startsWith("/")) {
			this.iconLink = iconlink.substring(1);
		} else {
			this.iconLink = iconlink;
		}
	}

	public String getOpen() {
		return open;
	}

	public void setOpen(String open) {
		this.open = open;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	@Override
	public String toString() {
		return "ApkUpdateInfo [appname=" + appName + ", iconlink=" + iconLink + ", pkgname="
				+ pkgName + ", version=" + version + ", versioncode="
				+ versionCode + "]";
	}

	/**
	 * The result goes to shared static state, not to a return value. Malformed XML throws inside
	 * the loop, before the lock is taken, so installedApks and the flags are left as they were.
	 */
	public static void parse(String xmlStr) throws Exception {

		List<TvInstalledApkInfo> installInfos = new ArrayList<TvInstalledApkInfo>();

		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xmlStr));
		int eventType = parser.getEventType();

		TvInstalledApkInfo curInstallInfo = null;
		// Only set by an appname tag, so an app element without appname is dropped when it closes.
		boolean needAdd =false;
		// 判断当前事件是否为文档结束事件
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:// 判断当前事件是否是标签元素开始事件
				String name = parser.getName(); // 获取解析器当前指向的元素的名称
				// Each app start tag begins a new entry. Tags outside an app element are ignored,
				// because curInstallInfo is null there.
				if ("app".equals(name)) {// 判断当前标签是否为app
					curInstallInfo = new TvInstalledApkInfo();// 实例化一个TvInstalledApkInfo
				}
				if (null != curInstallInfo) {
					if ("appname".equals(name)) {
						curInstallInfo.setAppname(parser.nextText());
						needAdd =true;
					} else if ("iconlink".equals(name)) {
						curInstallInfo.setIconlink(parser.nextText());
					} else if ("pkgname".equals(name)) {
						curInstallInfo.setPkgname(parser.nextText());
					} else if ("version".equals(name)) {
						curInstallInfo.setVersion(parser.nextText());
					} else if ("versioncode".equals(name)) {
						curInstallInfo.setVersioncode(parser.nextText());
					} else {
						if ("category".equals(parser.getName())) {
							curInstallInfo.setCategory(parser.nextText());
						} else if ("open".equals(parser.getName())) {
							curInstallInfo.setOpen(parser.nextText());
						}
					}

				}
				break;
			case XmlPullParser.END_TAG:// 判断当前事件是否是标签元素结束事件
				// On the closing app tag, the entry is added if it had an appname, and both the
				// entry and the flag are reset for the next element.
				if ("app".equals(parser.getName())) {// 判断标签结束时的名称是否是app
					if (null != curInstallInfo && needAdd) {
						installInfos.add(curInstallInfo);
					}
					needAdd = false;
					curInstallInfo = null;
				}
				break;
			}
			eventType = parser.next(); //进入下一个元素
		}
		// Holding the list's lock makes the clear and refill one step for code that also locks on
		// it. Both flags are reset to false and only set again when a matching package is found.
		synchronized (MyApplication.installedApks) {
			MyApplication.installedApks.clear();
			MyApplication.installedApks.addAll(installInfos);
			Log.i(TAG, "MyApplication.mApkFromTVList prase finish. size:"
					+ MyApplication.installedApks.size());
			MyApplication.isPlaying = false;
			MyApplication.isSharing = false;
			MyApplication myApplication = MyApplication.instance;

			for (TvInstalledApkInfo apkInfo : MyApplication.installedApks) {
				// Every parsed app needs a pkgname, and a match on hdpPackage also needs a
				// version, or this throws NullPointerException. The version check compares each
				// dotted part numerically against "1.3", so "1.3", "1.10" and "2.0" pass and "1.2" fails.
				if (apkInfo.getPkgname()
						.equals(LiveFactory.hdpPackage)&&compareVersion(apkInfo.getVersion(),
								"1.3")>=0) {
					MyApplication.isPlaying = true;
				}
				if (apkInfo.getPkgname().equals(LiveFactory.dsjPackage)) {
					MyApplication.isSharing = true;
				}
			}

		}

	}

	/**
	 * Compares part by part and treats missing parts as 0, so "1.3" equals "1.3.0". "1.10" against
	 * "1.3": the first parts are both 1, then 10 > 3 gives 1. Returns only -1, 0 or 1.
	 */
	private static int compareVersion(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = leadingNumber(i < x.length ? x[i] : "");
			long q = leadingNumber(i < y.length ? y[i] : "");
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	/**
	 * Reads at most 18 leading digits, so Long.parseLong cannot overflow. A part that starts with
	 * a non-digit counts as 0: "3beta" gives 3 and "rc1" gives 0.
	 */
	private static long leadingNumber(String part) {
		int end = 0;
		while (end < part.length() && end < 18 && Character.isDigit(part.charAt(end))) {
			end++;
		}
		return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
	}

	@Override
	public int compareTo(TvInstalledApkInfo another) {
		if (clickNum > another.clickNum) {
			return 1;
		} else if (clickNum < another.clickNum) {
			return -1;
		} else {
			return 0;
		}
	}

}
