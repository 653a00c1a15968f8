/*
 * Reads a result XML with a pull parser and keeps the shared cmd, successful and errorno fields
 * plus one integer commentid. Tags are matched by name at any depth, so a later tag with the same
 * name overwrites an earlier value.
 */
package com.obdano.multiscreenHelper.onlineVideo.response;

import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class CommentIdResponse extends BaseXmlResult {
	
	/**
	 * Stays 0 when no commentid tag appears; non-numeric text makes parse throw
	 * NumberFormatException.
	 */
	private int commentId;

	public int getCommentid() {
		return commentId;
	}

	public void setCommentid(int commentid) {
		this.commentId = commentid;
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
						// The check is case-sensitive: only the exact text "no" gives false, so
						// "yes" or "No" both count as successful.
						setSuccessful(!"no".equals(readNextText(parser)));
					} else if ("errorno".equals(name)) {
						setErrorno(readNextText(parser));
					} else if ("commentid".equals(name)) {
						setCommentid(Integer.parseInt(readNextText(parser)));
					}
				}
				break;
			case XmlPullParser.END_TAG:
				parser.getName();
				break;
			}
			eventType = parser.next();
		}
	}
	

}
