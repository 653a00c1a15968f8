/*
 * Parses a paged user list: count and pagecount fill the totals, each user element becomes one
 * UserBrief from its e_userid, head_photo and nickname tags, and the closing user tag appends it
 * to people. A single user is built at a time, and tags outside an open user element are ignored.
 * reset zeroes both totals and drops the list.
 */
package com.obdano.multiscreenHelper.onlineVideo.response;

import android.util.Xml;

import com.obdano.multiscreenHelper.onlineVideo.data.UserBrief;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class UserListResponse extends BaseXmlResult {

	private int count;
	private int pageCount;

	private List<UserBrief> people;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getPagecount() {
		return pageCount;
	}

	public void setPagecount(int pagecount) {
		this.pageCount = pagecount;
	}

	public List<UserBrief> getPeople() {
		return people;
	}

	public void setPeople(List<UserBrief> people) {
		this.people = people;
	}

	@Override
	public void reset() {
		super.reset();
		count = 0;
		pageCount = 0;
		// The list is replaced, not cleared, so a list a caller got earlier from getPeople keeps
		// its users.
		people = null;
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
				} else if ("count".equals(tag)) {
					this.setCount(Integer.parseInt(readNextText(parser)));
				} else if ("pagecount".equals(tag)) {
					this.setPagecount(Integer.parseInt(readNextText(parser)));
				} else if ("user".equals(tag)) {
					// Created on the first user element, so a reply without users leaves getPeople
					// returning null.
					if (people == null)
						people = new ArrayList<UserBrief>();
					if (p == null)
						p = new UserBrief();
				} else {
					if (people != null && p != null) {
						if ("e_userid".equals(tag)) {
							p.setUserid(readNextText(parser));
						} else if ("head_photo".equals(tag)) {
							p.setHeadUrl(readNextText(parser));
						} else if ("nickname".equals(tag)) {
							p.setUserName(readNextText(parser));
						}

					}
				}
				break;
			case XmlPullParser.END_TAG:
				String name = parser.getName();
				// Adding on the end tag means a user is stored once all its child tags have been
				// read, even if one of those tags was absent.
				if ("user".equals(name)) {
					people.add(p);
					p = null;
				}
				break;
			}
			event = parser.next();
		}
	}

}
