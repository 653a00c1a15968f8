/*
 * Parses a video-detail XML into flat fields: store and recommend flags, recommend and history
 * counts, video id, a play switch, episode title and number, a play position and total length in
 * milliseconds, and a list of users. A user start tag opens a UserBrief, the userid, user_photo
 * and nickname tags fill it, and the user end tag appends it to people. reset sets defaults that
 * differ from Java's field defaults: videoPlaySwitch 1, videoId -1 and episodeTitle "". Those
 * values hold only after reset has run.
 */
package com.obdano.multiscreenHelper.onlineVideo.response;

import android.util.Xml;

import com.obdano.multiscreenHelper.onlineVideo.data.UserBrief;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class VideoInfoResponse extends BaseXmlResult {
	
	private int recommendCount;
	private boolean isStore;
	private boolean isRecommend;
	private int videoId;
	private int historyCount;
	private List<UserBrief> people;
	private int videoPlaySwitch;
	private String episodeTitle;
	private int episodeNum;
	/**
	 * Milliseconds derived from an HH:mm:ss play_time tag; 0 when the text does not parse.
	 */
	private int playTime;
	private int totalTime;
	
	/**
	 * Restores every field, so a reused instance carries nothing from an earlier response into the
	 * next parse.
	 */
	@Override
	public void reset() {
		super.reset();
		isStore = false;
		isRecommend = false;
		recommendCount = 0;
		historyCount = 0;
		people = null;
		videoPlaySwitch = 1;
		videoId = -1;
		episodeTitle = "";
		episodeNum = 0;
		playTime = 0;
		totalTime = 0;
	}
	
	



	/**
	 * @return the totalTime
	 */
	public int getTotal_time() {
		return totalTime;
	}






	/**
	 * @param totalTime the totalTime to set
	 */
	public void setTotal_time(int totalTime) {
		this.totalTime = totalTime;
	}






	public boolean isIsstore() {
		return isStore;
	}

	public void setIsstore(boolean isStore) {
		this.isStore = isStore;
	}

	public boolean isIsrecommend() {
		return isRecommend;
	}

	public void setIsrecommend(boolean isRecommend) {
		this.isRecommend = isRecommend;
	}

	public int getRecommendCount() {
		return recommendCount;
	}

	public void setRecommendCount(int recommendCount) {
		this.recommendCount = recommendCount;
	}

	public int getHistoryCount() {
		return historyCount;
	}

	public void setHistoryCount(int historyCount) {
		this.historyCount = historyCount;
	}

	public List<UserBrief> getPeople() {
		return people;
	}

	public void setPeople(List<UserBrief> people) {
		this.people = people;
	}

	public int getVideoid() {
		return videoId;
	}

	public void setVideoid(int videoid) {
		this.videoId = videoid;
	}
	
	
	
	public int getVideoPlaySwitch() {
		return videoPlaySwitch;
	}

	public void setVideoPlaySwitch(int videoPlaySwitch) {
		this.videoPlaySwitch = videoPlaySwitch;
	}

	
	/**
	 * @return the episode_title
	 */
	public String getEpisode_title() {
		return episodeTitle;
	}


	/**
	 * @param episodeTitle the episode_title to set
	 */
	public void setEpisode_title(String episodeTitle) {
		this.episodeTitle = episodeTitle;
	}


	/**
	 * @return the episodenum
	 */
	public int getEpisodenum() {
		return episodeNum;
	}


	/**
	 * @param episodenum the episodenum to set
	 */
	public void setEpisodenum(int episodenum) {
		this.episodeNum = episodenum;
	}


	/**
	 * @return the playTime
	 */
	public int getPlay_time() {
		return playTime;
	}



	/**
	 * @param playTime the playTime to set
	 */
	public void setPlay_time(int playTime) {
		this.playTime = playTime;
	}



	@Override
	public void parse(InputStream input) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(input, "UTF-8");
		int eventType = parser.getEventType();
		UserBrief user = null;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				String name = parser.getName();
				if (!"result".equals(name)) {
					if ("cmd".equals(name)) {
						setCmd(readNextText(parser));
					} else if ("successful".equals(name)) {
						setSuccessful(!"no".equals(readNextText(parser)));
					} else if ("errorno".equals(name)) {
						setErrorno(readNextText(parser));
					} else if ("videoid".equals(name)) {
						// Non-numeric videoid text throws and aborts the parse.
						videoId = Integer.parseInt(readNextText(parser));
					} else if ("user".equals(name)) {
						if (null == people) {
							people = new ArrayList<UserBrief>();
						}
						if (null == user) {
							user = new UserBrief();
						}
					} else if ("isstore".equals(name)) {
						// Boolean.valueOf is true only for "true" in any letter case, so "yes" or
						// "1" give false.
						setIsstore(Boolean.valueOf(readNextText(parser)));
					} else if ("isrecommend".equals(name)) {
						setIsrecommend(Boolean.valueOf(readNextText(parser)));
					} else if ("recommendCount".equals(name)) {
						// recommendCount, historyCount and video_play_switch throw on non-numeric
						// text, unlike episodenum below, which falls back to 0.
						setRecommendCount(Integer.valueOf(readNextText(parser)));
					} else if ("historyCount".equals(name)) {
						historyCount = Integer.valueOf(readNextText(parser));
					}else if ("video_play_switch".equals(name)) {
						videoPlaySwitch = Integer.valueOf(readNextText(parser));
					} else if ("episode_title".equals(name)) {
						episodeTitle = readNextText(parser);
					} else if ("episodenum".equals(name)) {
						String episodeNumStr = readNextText(parser);
						try {
							episodeNum = Integer.parseInt(episodeNumStr);
						} catch (NumberFormatException e) {
							episodeNum = 0;
						}
						
					}
					else if ("play_time".equals(name)) {
						String playTimeStr = readNextText(parser);
						try {
							// The text is split into clock fields and scaled to milliseconds. For
							// example, "01:02:03" gives (1*3600 + 2*60 + 3) * 1000 = 3,723,000.
							// Any parse exception leaves playTime at 0.
							DateFormat formatter = new SimpleDateFormat("HH:mm:ss");
							Date date = formatter.parse(playTimeStr);
							int hour = date.getHours();
							int min = date.getMinutes();
							int secs = date.getSeconds();
							playTime = ((hour*3600+min*60)+secs)*1000;
							System.out.println("play_time  " + playTime);
						} catch (Exception e) {
							playTime = 0;
						}
						
						
					}else if("total_time".equals(name)){
						String totalTimeStr = readNextText(parser);
						try {
							// Same conversion as play_time: "00:45:00" gives 2700 * 1000 =
							// 2,700,000 ms, and unparsable text gives 0.
							DateFormat formatter = new SimpleDateFormat("HH:mm:ss");
							Date date = formatter.parse(totalTimeStr);
							int hour = date.getHours();
							int min = date.getMinutes();
							int secs = date.getSeconds();
							totalTime = ((hour*3600+min*60)+secs)*1000;
							System.out.println("total_time  " + totalTime);
						} catch (Exception e) {
							totalTime = 0;
						}
					}
					// This is a separate if so user subfields are read only after a user start tag
					// has created both the list and the open UserBrief.
					if (null != people && null != user) {
						if ("userid".equals(name)) {
							user.setUserid(readNextText(parser));
						} else if ("user_photo".equals(name)) {
							user.setHeadUrl(readNextText(parser));
						} else if ("nickname".equals(name)) {
							user.setUserName(readNextText(parser));
						}
					}
				}
				break;
			case XmlPullParser.END_TAG:
				String nodeName = parser.getName();
				
				// Each user end tag appends the open user and clears it, so users appear in
				// document order.
				if ("user".equals(nodeName)) {
					people.add(user);
					user = null;
				}
				break;
			}
			eventType = parser.next();
		}
	}

}
