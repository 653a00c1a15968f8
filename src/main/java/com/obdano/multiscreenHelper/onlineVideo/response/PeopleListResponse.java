/*
 * Parses a list of user summaries: each data element becomes one UserBrief, filled from its
 * userid, nickname, user_photo and active_degree tags and appended to people when the element
 * closes. Only one user is built at a time, and child tags outside a data element are skipped.
 */
package com.obdano.multiscreenHelper.onlineVideo.response;

import android.util.Xml;

import com.obdano.multiscreenHelper.onlineVideo.data.UserBrief;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class PeopleListResponse extends BaseXmlResult {

	/**
	 * Null until the first data element opens.
	 */
	private List<UserBrief> people;

	@Override
	public void reset() {
		super.reset();
		// clear() empties the list object itself, so any list a caller got from getPeople also
		// becomes empty before the field is dropped.
		if (people != null) {
			people.clear();
			people = null;
		}
	}

	public List<UserBrief> getPeople() {
		return people;
	}

	public void setPeople(List<UserBrief> people) {
		this.people = people;
	}

	@Override
	public void parse(InputStream is) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "UTF-8");
		int event = parser.getEventType();
		UserBrief p = null;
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
				} else if ("data".equals(tag)) {
					if (people == null)
						people = new ArrayList<UserBrief>();
					if (p == null) {
						p = new UserBrief();
					}
				} else {
					if (people != null && p != null) {
						if ("userid".equals(tag)) {
							p.setUserid(readNextText(parser));
						} else if ("nickname".equals(tag)) {
							p.setUserName(readNextText(parser));
						} else if ("user_photo".equals(tag)) {
							p.setHeadUrl(readNextText(parser));
						}else if("active_degree".equals(tag)){
							// Integer.parseInt throws on non-numeric text, which ends the parse
							// with the users added so far still in the list.
							p.setActiveDegree(Integer.parseInt(readNextText(parser)));
						}
					}
				}
				break;
			case XmlPullParser.END_TAG:
				String name = parser.getName();
				if ("data".equals(name)) {
					people.add(p);
					p = null;
				}
				break;
			}
			event = parser.next();
		}
	}

}
