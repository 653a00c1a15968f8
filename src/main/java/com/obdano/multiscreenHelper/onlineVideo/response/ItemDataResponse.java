/*
 * Parses a reply that carries one yitems_data string and an integer flag, alongside the status
 * tags handled by BaseXmlResult.
 */
package com.obdano.multiscreenHelper.onlineVideo.response;

import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class ItemDataResponse extends BaseXmlResult {

	private String data;
	/**
	 * Stays 0 until a flag tag is parsed.
	 */
	private int flag;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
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
				} else if ("yitems_data".equals(tag)) {
					// The text is stored exactly as read, with no parsing.
					this.setData(readNextText(parser));
				} else if ("flag".equals(tag)) {
					String flag = readNextText(parser);
					try {
						// Integer.valueOf accepts text like 7 or -2; text such as abc, an empty
						// value or null throws NumberFormatException, and so does a value with
						// surrounding spaces, because it is not trimmed here.
						this.setFlag(Integer.valueOf(flag));
					} catch (NumberFormatException e) {
						// an unparsable flag falls back to 1
						this.setFlag(1);
					}
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			}
			event = parser.next();
		}
	}

}
