/*
 * Parses a reply that carries only status: cmd, successful and errorno go to the BaseXmlResult
 * setters, and every other tag is skipped.
 */
package com.obdano.multiscreenHelper.onlineVideo.response;

import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class ResultResponse extends BaseXmlResult {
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
					// The value counts as a failure only when it is exactly no; yes, empty text or
					// any other value sets success.
					this.setSuccessful(!"no".equals(readNextText(parser)));
				} else if ("errorno".equals(tag)) {
					this.setErrorno(readNextText(parser));
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			}
			event = parser.next();
		}
	}
}
