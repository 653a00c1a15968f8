/*
 * Reads pagenum and num from a result XML as raw strings, together with the shared cmd, successful
 * and errorno fields.
 */
package com.obdano.multiscreenHelper.onlineVideo.response;

import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class PageNumResponse extends BaseXmlResult {
	
	/**
	 * Both fields are strings, so non-numeric text never aborts the parse. Each stays null when
	 * its tag is absent.
	 */
	private String pageNum;
	private String num;

	public String getPagenum() {
		return pageNum;
	}

	public void setPagenum(String pageNum) {
		this.pageNum = pageNum;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	@Override
	public void parse(InputStream input) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(input, "UTF-8");
		int eventType = parser.getEventType();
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
						} else if ("pagenum".equals(name)) {
							setPagenum(readNextText(parser));
						} else if ("num".equals(name)) {
							setNum(readNextText(parser));
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// End tags carry no data here and are passed over.
					parser.getName();
					break;
			}
			eventType = parser.next();
		}
	}

}
