/*
 * Fills the recommendation list in one pull-parser pass. A data start tag opens a
 * RecommendVideoCate, leaf tags set its fields, and the data end tag appends it. cmd, successful
 * and errorno go to the shared base fields.
 */
package com.obdano.multiscreenHelper.onlineVideo.response;

import android.util.Xml;

import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.RecommendVideoCate;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parses a list of recommended videos; each data element becomes one RecommendVideoCate with
 * title, poster, brief, url and format.
 */
public class RecommendCateResponse extends BaseXmlResult {
	
	/**
	 * Null until the first data tag, so getmList returns null for a response with no data
	 * elements.
	 */
	private List<RecommendVideoCate> recommendCates;

	public List<RecommendVideoCate> getmList() {
		return recommendCates;
	}

	public void setmList(List<RecommendVideoCate> mList) {
		this.recommendCates = mList;
	}

	@Override
	public void parse(InputStream input) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(input, "UTF-8");
		int eventType = parser.getEventType();
		// Holds the item being built; it is non-null only between a data start tag and its end
		// tag.
		RecommendVideoCate cate = null;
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
						} else if ("data".equals(name)) {
							if (null == recommendCates) {
								recommendCates = new ArrayList<RecommendVideoCate>();
							}
							if(null==cate){
								cate = new RecommendVideoCate();
							}
						} else if (null != recommendCates && null != cate) {
							if ("video_name".equals(name)) {
								cate.setTitle(readNextText(parser));
							} else if ("vertical_poster".equals(name)) {
								cate.setImg(readNextText(parser));
							} else if ("brief".equals(name)) {
								cate.setBrief(readNextText(parser));
							} else if ("source_url".equals(name)) {
								cate.setUrl(readNextText(parser));
							} else if ("format".equals(name)) {
								cate.setFormat(readNextText(parser));
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					String nodeName = parser.getName();
					if ("data".equals(nodeName)) {
						// The item is appended at the end tag, not the start, so all its fields
						// are set before it enters the list. Clearing it makes the next data tag
						// create a new object.
						recommendCates.add(cate);
						cate=null;
					}
					break;
			}
			eventType = parser.next();
		}
	}

}
