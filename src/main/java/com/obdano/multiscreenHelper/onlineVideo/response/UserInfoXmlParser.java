/*
 * Parses a paged user-list response into UserDetail objects. A data start tag opens a new user,
 * child tags fill it while one is open, and the data end tag appends it to the list and clears it.
 * Tags outside a data element are ignored, except the page totals. Each user's id is compared with
 * the logged-in user's id from UserInfo to mark that entry. parse replaces the list on each call,
 * but the totals keep their old values unless the response sets them.
 */
package com.obdano.multiscreenHelper.onlineVideo.response;

import android.util.Xml;

import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.onlineVideo.data.UserDetail;
import com.obdano.multiscreenHelper.onlineVideo.data.UserInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UserInfoXmlParser extends BaseXmlResult {

    private static String LOG_TAG = "UserinfoXMLParser";

    /**
     * Null until parse runs; afterwards it holds one entry per closed data element.
     */
    private List<UserDetail> userInfoList = null;

    private int totalCount;
    private int pageCount;

    private boolean ready = false;

    public List<UserDetail> getUserInfoList() {
        return userInfoList;
    }

    public int getmTotal() {
        return totalCount;
    }

    public void setmTotal(int mTotal) {
        totalCount = mTotal;
    }

    public int getmPageCount() {
        return pageCount;
    }

    public void setmPageCount(int mPageCount) {
        pageCount = mPageCount;
    }

    public void setUserInfoList(List<UserDetail> userInfoList) {
        this.userInfoList = userInfoList;
    }

    @Override
    public void parse(InputStream in) throws Exception {
        userInfoList = new ArrayList<UserDetail>();

        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");

        UserDetail user = null;
        parser.getEventType();

        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();

                        if ("totalcount".equals(name)) {
                            // An empty or non-numeric count is stored as 0 rather than failing the
                            // whole parse.
                            int total = 0;
                            try {
                                total = Integer.parseInt(readNextText(parser));
                            } catch (Exception e) {
                                total = 0;
                            }
                            setmTotal(total);
                        } else if ("pagecount".equals(name)) {
                            int pageTotal = 0;
                            try {
                                pageTotal = Integer.parseInt(readNextText(parser));
                            } catch (Exception e) {
                                pageTotal = 0;
                            }
                            setmPageCount(pageTotal);
                        } else if ("data".equals(name)) {
                            user = new UserDetail();
                        } else if (user != null) {
                            if ("userid".equals(name)) {
                                String userId = readNextText(parser);
                                user.setUserid(userId);
                                // Needs a non-null userid text. Example: if the stored id is 42,
                                // only entries whose userid text is exactly 42 get
                                // setLoginUser(true).
                                if (userId.equals(UserInfo.getInstance().getUserid(MyApplication
                                        .instance.getApplicationContext()))) {
                                    user.setLoginUser(true);
                                } else {
                                    user.setLoginUser(false);
                                }
                            }
                            // This if starts a new chain, so after a userid tag the chain below is
                            // still tested but matches nothing.
                            if ("nickname".equals(name)) {
                                user.setUserName(readNextText(parser));
                            } else if ("user_photo".equals(name)) {
                                user.setHeadUrl(readNextText(parser));
                            } else if ("active_degree".equals(name)) {
                                try {
                                    user.setActive_degree(Integer
                                            .parseInt(readNextText(parser)));
                                } catch (NumberFormatException e) {
                                    // an empty or non-numeric value keeps the default
                                }
                            } else if ("mutual_fan".equals(name)) {
                                try {
                                    user.setMutual_fan(Integer
                                            .parseInt(readNextText(parser)));
                                } catch (NumberFormatException e) {
                                    // an empty or non-numeric value keeps the default
                                }
                            } else if ("fanscount".equals(name)) {
                                // Fan and follower counts are kept as raw text, with no number
                                // check.
                                user.setFansCount(readNextText(parser));
                            } else if ("followercount".equals(name)) {
                                user.setFollowersCount(readNextText(parser));
                            } else if ("watchcount".equals(name)) {
                                // Bad input writes 0 here, overwriting any default the UserDetail
                                // had.
                                int watchCount = 0;
                                try {
                                    watchCount = Integer.parseInt(readNextText(parser));
                                } catch (Exception e) {
                                    watchCount = 0;
                                }
                                user.setWatchCount(watchCount);
                            } else if ("isfan".equals(name)) {
                                // Only 0 and 1 change the flag; any other text leaves isfollowers
                                // as it was.
                                String isfollowers = readNextText(parser);
                                if (isfollowers.equals("0")) {
                                    user.setIsfollowers(false);
                                } else if (isfollowers.equals("1")) {
                                    user.setIsfollowers(true);
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                        if ("data".equals(name)) {
                            userInfoList.add(user);
                            user = null;
                        }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            // Parser and I/O errors reach the caller, and the list keeps the users closed before
            // the failure.
            throw e;
        } catch (IOException e) {
            throw e;
        }
        // 解析结束后再推进一次
        parser.next();
    }
}
