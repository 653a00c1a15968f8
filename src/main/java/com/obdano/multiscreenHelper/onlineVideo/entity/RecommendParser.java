/*
 * Reads a recommendation-flag XML reply with a pull parser, storing cmd, successful and errorno
 * through the inherited setters and recommendflag in its own field; other tags are skipped.
 */
package com.obdano.multiscreenHelper.onlineVideo.entity;

import android.util.Xml;

import com.obdano.multiscreenHelper.onlineVideo.response.BaseXmlResult;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class RecommendParser extends BaseXmlResult {

	private int recommendFlag;

	public int getRecommendflag() {
		return recommendFlag;
	}

	public void setRecommendflag(int recommendflag) {
		this.recommendFlag = recommendflag;
	}

	@Override
	public void parse(InputStream input) throws Exception {
		XmlPullParser mParser = Xml.newPullParser();
		mParser.setInput(input, "UTF-8");

		int eventType = mParser.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				String tag = mParser.getName();
				if ("result".equals(tag)) {

				} else if ("cmd".equals(tag)) {
					setCmd(readNextText(mParser));
				} else if ("successful".equals(tag)) {
					// Only the exact text "no" means failure; any other text counts as success.
					setSuccessful("no".equals(readNextText(mParser)) ? false : true);
				} else if ("errorno".equals(tag)) {
					setErrorno(readNextText(mParser));
				} else if ("recommendflag".equals(tag)) {
					// Non-numeric text throws NumberFormatException out of parse.
					setRecommendflag(Integer.parseInt(readNextText(mParser)));
				}

				break;
			case XmlPullParser.END_TAG:

				break;
			}
			eventType = mParser.next();
		}
	}

}
