/*
 * Reads the reply to a comment post, keeping the returned first_commentid wrapped in an ItemId
 * alongside the shared cmd, successful and errorno fields.
 */
package com.obdano.multiscreenHelper.onlineVideo.response;

import android.util.Xml;

import com.obdano.multiscreenHelper.me.date.ItemId;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class FirstCommentResponse extends BaseXmlResult {
	
	/**
	 * Null until a first_commentid tag arrives. The id is kept as text without numeric conversion,
	 * and a repeated tag overwrites the id on the same ItemId.
	 */
	private ItemId data;

	public ItemId getData() {
		return data;
	}

	public void setData(ItemId data) {
		this.data = data;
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
						} else if ("first_commentid".equals(name)) {
							if (null == data) {
								data = new ItemId();
							}
							String itemId = readNextText(parser);
							data.setId(itemId);
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// End tags are read, but none of them, including store, triggers any action.
					String nodeName = parser.getName();
					if ("store".equals(nodeName)) {
					}
					break;
			}
			eventType = parser.next();
		}
	}

}
