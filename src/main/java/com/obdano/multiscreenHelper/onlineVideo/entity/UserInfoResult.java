/*
 * Reads a user's profile from an XML reply into a UserDetail, including a list of labels, and sets
 * the inherited success flag; it reads no cmd or errorno. parse replaces userInfo with a fresh
 * UserDetail on each call and fills it tag by tag in one pull-parser pass. Each label is built
 * between its labelinfo start and end tags.
 */
package com.obdano.multiscreenHelper.onlineVideo.entity;

import android.util.Xml;

import com.obdano.multiscreenHelper.me.date.LabelInfo;
import com.obdano.multiscreenHelper.onlineVideo.data.UserDetail;
import com.obdano.multiscreenHelper.onlineVideo.response.BaseXmlResult;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class UserInfoResult extends BaseXmlResult {
    /**
     * 用户信息
     */
    private UserDetail userInfo;

    /**
     * Created on demand, so callers get an empty UserDetail rather than null if parse has not run.
     */
    public UserDetail getUserInfo() {
        if (userInfo == null) {
            userInfo = new UserDetail();
        }
        return userInfo;
    }

    @Override
    public void parse(InputStream in) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        // Each parse starts from a new UserDetail, so fields from an earlier parse never carry
        // over.
        userInfo = new UserDetail();
        int eventType = parser.getEventType();
        LabelInfo label = null;
        List<LabelInfo> labelList = null;

                while (XmlPullParser.END_DOCUMENT != eventType) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            // 在读取到开始元素的时候调用
                            String start_tag = parser.getName();
                            if ("result".equals(start_tag)) {
                                // 无需处理
                            } else if ("successful".equals(start_tag)) {
                                // Only the exact text "no" gives false; any other text gives true.
                                setSuccessful(!("no".equals(readNextText(parser)) ? true
                                        : false));
                            } else if ("head_photo".equals(start_tag)) {
                                userInfo.setHeadUrl(readNextText(parser));
                            } else if ("nickname".equals(start_tag)) {
                                userInfo.setUserName(readNextText(parser));
                            } else if ("sex".equals(start_tag)) {
                                // Only "1" and "0" are mapped, to 女 and 男 respectively; any other
                                // value leaves the sex field unset.
                                String sex = readNextText(parser);
                                if (sex.equals("1")) {
                                    userInfo.setSex("女");
                                } else if (sex.equals("0")) {
                                    userInfo.setSex("男");
                                }

                            } else if ("birthday".equals(start_tag)) {
                                userInfo.setBirthday(readNextText(parser));
                            } else if ("location".equals(start_tag)) {
                                userInfo.setLocation(readNextText(parser));
                            } else if ("introduction".equals(start_tag)) {
                                userInfo.setIntroduction(readNextText(parser));
                            } else if ("labellist".equals(start_tag)) {
                                // 用户标签列表
                                labelList = new ArrayList<LabelInfo>();
                                // The list is attached to the user at once, so labels added at
                                // each labelinfo end tag show up in the user's list. The labellist
                                // end tag only sets the same list again, and a second labellist
                                // replaces the first.
                                userInfo.setLabelList(labelList);
                            } else if ("labelinfo".equals(start_tag)) {
                                // 用户标签
                                label = new LabelInfo();
                            } else if ("labelid".equals(start_tag)) {
                                // 用户标签ID
                                label.setLabelID(Integer.parseInt(readNextText(parser)));
                            } else if ("labelname".equals(start_tag)) {
                                // 用户标签内容
                                label.setLabelName(readNextText(parser));
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            // 在结束元素的时候调用
                            String end_tag = parser.getName();
                            if ("labelinfo".equals(end_tag)) {
                                // The finished label is appended and then cleared, so the next
                                // labelinfo begins a new LabelInfo.
                                labelList.add(label);
                                label = null;
                            } else if("labellist".equals(parser.getName())) {
                                userInfo.setLabelList(labelList);
                            }
                            break;
                    }
                    eventType = parser.next();
                }

    }
}
