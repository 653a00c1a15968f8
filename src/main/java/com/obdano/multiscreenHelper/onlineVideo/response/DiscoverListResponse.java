/*
 * Parses a paged discovery XML into VideoItem entries, each optionally carrying a list of
 * UserBrief viewers. A data start tag opens an item, and leaf tags inside it set video fields. A
 * user start tag opens a viewer that later tags fill. The user end tag appends the viewer to a
 * pending list, and the data end tag attaches that list and appends the item. count and pagecount
 * are stored on the response itself.
 */
package com.obdano.multiscreenHelper.onlineVideo.response;

import android.util.Xml;

import com.obdano.multiscreenHelper.onlineVideo.data.UserBrief;
import com.obdano.multiscreenHelper.onlineVideo.data.VideoItem;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class DiscoverListResponse extends BaseXmlResult {
	
	private int pageCount;
	private int count;
	private List<VideoItem> discoverList;
	
	public int getPagecount() {
		return pageCount;
	}

	public void setPagecount(int pagecount) {
		this.pageCount = pagecount;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<VideoItem> getDiscoverList() {
		return discoverList;
	}
	
	/**
	 * Clears the list on top of the base reset so a reused instance does not append to the
	 * previous page's items; count and pagecount keep their old values.
	 */
	@Override
	public void reset() {
		super.reset();
		discoverList = null;
	}

	@Override
	public void parse(InputStream input) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(input, "UTF-8");
		int eventType = parser.getEventType();
		List<UserBrief> people = null;
		VideoItem item = null;
		UserBrief user = null;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (!"result".equals(name)) {
						// Of the shared fields only successful is read here; cmd and errorno tags
						// match nothing below and are skipped.
						if ("successful".equals(name)) {
							setSuccessful(!"no".equals(readNextText(parser)));
						} else if ("data".equals(name)) {
							if (null == discoverList) {
								discoverList = new ArrayList<VideoItem>();
							}
							if (null == item) {
								item = new VideoItem();
							}
						} else if ("count".equals(name)) {
							setCount(Integer.parseInt(readNextText(parser)));
						} else if ("pagecount".equals(name)) {
							setPagecount(Integer.parseInt(readNextText(parser)));
						} else if (null != discoverList && null != item) {
							if ("videoname".equals(name)) {
								item.setVideoName(readNextText(parser));
							} else if ("videoid".equals(name)) {
								item.setVideoID(readNextText(parser));
							} else if ("verticalposter".equals(name)) {
								item.setVideoImg(readNextText(parser));
							} else if ("source".equals(name)) {
								// source and type_name must be numeric or parse throws
								// NumberFormatException.
								item.setSource(Integer.parseInt(readNextText(parser)));
							} else if ("sourceid".equals(name)) {
								item.setSourceID(readNextText(parser));
							} else if ("source_url".equals(name)) {
								item.setSourceUrl(readNextText(parser));
							} else if ("format".equals(name)) {
								item.setFormat(readNextText(parser));
							} else if ("type_name".equals(name)) {
								item.setType(Integer.parseInt(readNextText(parser)));
							} else if ("description".equals(name)) {
								item.setDesc(readNextText(parser));
							} else if ("actor".equals(name)) {
								item.setActor(readNextText(parser));
							} else if ("director".equals(name)) {
								item.setDirector(readNextText(parser));
							} else if ("user".equals(name)) {
								if(null==people){
									people = new ArrayList<UserBrief>();
								}
								
								if(null==user){
									user = new UserBrief();
								}
							} 
							// This is a separate if so that, once a user is open, userid,
							// user_photo and nickname fill it instead of the item.
							if(null != people && null != user){
								if ("userid".equals(name)) {
									user.setUserid(readNextText(parser));
								} else if ("user_photo".equals(name)) {
									user.setHeadUrl(readNextText(parser));
								} else if ("nickname".equals(name)) {
									user.setUserName(readNextText(parser));
								}
							}
							// usercount is checked apart from the viewer state, so it is read
							// whether or not a user element is open.
							if ("usercount".equals(name)) {
								item.setPeopleCount(Integer.parseInt(readNextText(parser)));
							}
						}
					}
					break;

				case XmlPullParser.END_TAG:
					String nodeName = parser.getName();
					
					// Appends the finished viewer and clears it so the next user tag creates a new
					// UserBrief.
					if ("user".equals(nodeName)) {
						if (null != user && null != people) {
							people.add(user);
							user = null;
						}
					}
					
					// The people list is attached before the item is appended and then reset, so
					// each item gets only its own viewers. An item with no user tags gets no
					// setHaveSawPeople call.
					if ("data".equals(nodeName)) {
						if(null != item && null != people){
							item.setHaveSawPeople(people);
							people = null;
						}
						if (null != discoverList && null != item) {
							discoverList.add(item);
							item = null;
						}
					} 
					break;
			}
			eventType = parser.next();
		}
	}

}
