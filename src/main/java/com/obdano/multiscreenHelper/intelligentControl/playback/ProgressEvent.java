/*
 * A mutable holder for one video's playback progress: total and current time as integers, plus the
 * item's url, name and id. Every value is set in the constructor, and each one has a matching
 * getter and setter with an "m" prefix on its name. The code does not fix the unit of the two
 * times.
 */
package com.obdano.multiscreenHelper.intelligentControl.playback;

/**
 * video播放进度
 *
 */
public class ProgressEvent {

	/**
	 * The constructor takes no care to keep currentTime at or below totalTime; both values are
	 * stored as given.
	 */
	private int totalTime,currentTime;

	/**
	 * These strings are stored as passed in, so any of them may be null.
	 */
	private String url,name,videoId;
	
	/**
	 * The constructor parameter videoid fills the videoId field, which getmVideoID and setmVideoID
	 * read and write.
	 */
	public ProgressEvent(int total, int current,String url,String name,String videoid){
		this.totalTime = total;
		this.currentTime = current;
		this.url = url;
		this.name = name;
		this.videoId = videoid;
	}

	public int getmTotalTime() {
		return totalTime;
	}

	public void setmTotalTime(int totalTime) {
		this.totalTime = totalTime;
	}

	public int getmCurrentTime() {
		return currentTime;
	}

	public void setmCurrentTime(int currentTime) {
		this.currentTime = currentTime;
	}

	public String getmUrl() {
		return url;
	}

	public void setmUrl(String url) {
		this.url = url;
	}

	public String getmName() {
		return name;
	}

	public void setmName(String name) {
		this.name = name;
	}

	public String getmVideoID() {
		return videoId;
	}

	public void setmVideoID(String videoID) {
		this.videoId = videoID;
	}
}
