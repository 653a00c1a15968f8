/*
 * Parses a reply that returns a single numeric videoid along with the status tags.
 */
package com.obdano.multiscreenHelper.onlineVideo.response;

import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class VideoIdResponse extends BaseXmlResult {
	private int videoId;

	@Override
	public void reset() {
		super.reset();
		// After reset, getVideoid returns -1 until a videoid tag is parsed; before any reset the
		// field starts at 0, and parse itself never calls reset.
		videoId = -1;
	}

	public int getVideoid() {
		return videoId;
	}

	public void setVideoid(int videoId) {
		this.videoId = videoId;
	}

	@Override
	public void parse(InputStream is) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "UTF-8");
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				String tag = parser.getName();
				if ("result".equals(tag))
					break;
				if ("cmd".equals(tag)) {
					this.setCmd(readNextText(parser));
				} else if ("successful".equals(tag)) {
					this.setSuccessful(!"no".equals(readNextText(parser)));
				} else if ("errorno".equals(tag)) {
					this.setErrorno(readNextText(parser));
				} else if ("videoid".equals(tag)) {
					// Integer.parseInt turns text like 42 into 42 and throws NumberFormatException
					// on non-numeric text, which ends parse.
					this.setVideoid(Integer.parseInt(readNextText(parser)));
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			}
			event = parser.next();
		}
	}
}
