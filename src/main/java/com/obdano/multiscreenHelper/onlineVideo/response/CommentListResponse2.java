/*
 * Turns an XML comment-list reply into this object: the cmd, successful and errorno tags fill the
 * status fields inherited from BaseXmlResult, count and pagecount fill the totals, and each
 * comment element becomes one ReplyDiscuss. The parse loop keeps one reply and one user under
 * construction between events, and it adds the reply to the list when its comment element closes.
 * A user's userid or atuserid tag must arrive before the tags that complete that user, and the
 * nickname or atnickname tag attaches the user to the reply and then clears it. parse does not
 * call reset, so values from an earlier parse stay unless they are overwritten.
 */
package com.obdano.multiscreenHelper.onlineVideo.response;

import android.util.Xml;

import com.obdano.multiscreenHelper.onlineVideo.data.ReplyDiscuss;
import com.obdano.multiscreenHelper.onlineVideo.data.UserBrief;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class CommentListResponse2 extends BaseXmlResult {

	private int count;
	private int pageCount;
	/**
	 * Stays null until the first comment element is seen, so a reply with no comments leaves
	 * getDiscussLevelBs returning null rather than an empty list.
	 */
	private List<ReplyDiscuss> comments;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getPagecount() {
		return pageCount;
	}

	public void setPagecount(int pageCount) {
		this.pageCount = pageCount;
	}

	public List<ReplyDiscuss> getDiscussLevelBs() {
		return comments;
	}

	public void setDiscussLevelBs(List<ReplyDiscuss> comments) {
		this.comments = comments;
	}

	@Override
	public void parse(InputStream is) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "UTF-8");
		int event = parser.getEventType();
		ReplyDiscuss reply = null;
		UserBrief person = null;
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				String tag = parser.getName();
				// Breaking out of the switch here skips the tag checks but still reaches
				// parser.next(), so the root element is simply stepped over.
				if ("result".equals(tag))
					break;
				if ("cmd".equals(tag)) {
					this.setCmd(readNextText(parser));
				} else if ("successful".equals(tag)) {
					// Any text other than exactly no, such as yes or an empty value, counts as
					// success.
					this.setSuccessful(!"no".equals(readNextText(parser)));
				} else if ("errorno".equals(tag)) {
					this.setErrorno(readNextText(parser));
				} else if ("count".equals(tag)) {
					this.setCount(Integer.parseInt(readNextText(parser)));
				} else if ("pagecount".equals(tag)) {
					this.setPagecount(Integer.parseInt(readNextText(parser)));
				} else if ("comment".equals(tag)) {
					if (comments == null)
						comments = new ArrayList<ReplyDiscuss>();
					if (reply == null)
						reply = new ReplyDiscuss();
				} else {
					// Child tags are read only while a comment is open, so the same names outside
					// a comment element are ignored.
					if (comments != null && reply != null) {

						// the commenting user
						if ("userid".equals(tag)) {
							if (person == null)
								person = new UserBrief();
							person.setUserid(readNextText(parser));
						} else if ("head_photo".equals(tag)) {
							person.setHeadUrl(readNextText(parser));
						} else if ("nickname".equals(tag)) {
							person.setUserName(readNextText(parser));
							reply.setPerson(person);
							// Clearing here lets the atuserid tags that follow start a fresh
							// UserBrief for the replied-to user, instead of writing into the
							// commenter already attached to the reply.
							person = null;
						// the user being replied to
						}else if("atuserid".equals(tag)){
							if (person == null)
								person = new UserBrief();
							person.setUserid(readNextText(parser));
						}else if ("athead_photo".equals(tag)) {
							person.setHeadUrl(readNextText(parser));
						} else if ("atnickname".equals(tag)) {
							person.setUserName(readNextText(parser));
							reply.setReplyPerson(person);
							person = null;
						} 
						else if ("comment_date".equals(tag)) {
							reply.setTime(readNextText(parser));
						} else if ("content".equals(tag)) {
							reply.setComment(readNextText(parser));
						}
					}
				}
				break;
			case XmlPullParser.END_TAG:
				String name = parser.getName();
				if ("comment".equals(name)) {
					comments.add(reply);
					reply = null;
				}
				break;
			}
			event = parser.next();
		}
	}

}
