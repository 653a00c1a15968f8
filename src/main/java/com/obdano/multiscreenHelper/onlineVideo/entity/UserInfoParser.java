/*
 * Reads a user-profile XML reply straight into the shared UserInfo singleton rather than into this
 * result object, so tags missing from the reply leave earlier values in place. Labels are
 * collected by tag nesting: labellist starts a fresh list, and each labelinfo builds one LabelInfo
 * that is added on its end tag. The list is set on UserInfo at both the start and the end of
 * labellist.
 */
package com.obdano.multiscreenHelper.onlineVideo.entity;

import android.util.Xml;

import com.obdano.multiscreenHelper.me.date.LabelInfo;
import com.obdano.multiscreenHelper.onlineVideo.data.UserInfo;
import com.obdano.multiscreenHelper.onlineVideo.response.BaseXmlResult;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class UserInfoParser extends BaseXmlResult {

	@Override
	public void parse(InputStream input) throws Exception {
		XmlPullParser mParser = Xml.newPullParser();
		mParser.setInput(input, "UTF-8");

		int eventType = mParser.getEventType();
		List<LabelInfo> labelList = null;
		LabelInfo labelInfo = null;
		
		UserInfo userInfo = UserInfo.getInstance();

		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				String tag = mParser.getName();
				if ("result".equals(tag)) {
				} else if ("successful".equals(tag)) {
					// Only the exact text "no" marks the reply as failed.
					setSuccessful("no".equals(readNextText(mParser)) ? false : true);
				} else if ("head_photo".equals(tag)) {
					userInfo.setHeadUrl(readNextText(mParser));
				} else if ("nickname".equals(tag)) {
					userInfo.setUserName(readNextText(mParser));
				} else if ("sex".equals(tag)) {
					String i = readNextText(mParser);
					// Maps "1" to the word for female and "0" to the word for male; any other
					// value keeps the previous sex.
					if (i.equals("1")) {
						userInfo.setSex("女");
					} else if (i.equals("0")) {
						userInfo.setSex("男");
					}
				} else if ("birthday".equals(tag)) {
					userInfo.setBirthday(readNextText(mParser));
				} else if ("location".equals(tag)) {
					userInfo.setLocation(readNextText(mParser));
				} else if ("introduction".equals(tag)) {
					userInfo.setIntroduction(readNextText(mParser));
				}else if ("labellist".equals(tag)) {
					labelList = new ArrayList<LabelInfo>();
					userInfo.setLabelList(labelList);
				} else if ("labelinfo".equals(tag)) {
					// labelid and labelname must appear inside labelinfo, and labelinfo inside
					// labellist, because labelInfo and labelList are null outside them.
					labelInfo = new LabelInfo();
				} else if ("labelid".equals(tag)) {
					// Non-numeric id text throws NumberFormatException out of parse.
					labelInfo.setLabelID(Integer.parseInt(readNextText(mParser)));
				} else if ("labelname".equals(tag)) {
					labelInfo.setLabelName(readNextText(mParser));
				}
				break;
			case XmlPullParser.END_TAG:
				if ("labelinfo".equals(mParser.getName())) {
					labelList.add(labelInfo);
					labelInfo = null;
				}else if ("labellist".equals(mParser.getName())){
					userInfo.setLabelList(labelList);
				}
				break;
			}

			eventType = mParser.next();
		}
	}

}
