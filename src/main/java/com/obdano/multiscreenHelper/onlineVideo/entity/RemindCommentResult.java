/*
 * Reads the getremindcomment XML reply with a pull parser. It fills the result fields from
 * BaseXmlResult, the total and page counts, and one CommentInfo for each remind element. Events
 * are handled in document order: a remind start tag opens a new entry, the tags inside it fill
 * that entry, and the remind end tag appends it to the list. The list is therefore complete only
 * after parse returns.
 */
package com.obdano.multiscreenHelper.onlineVideo.entity;

import android.util.Xml;

import com.obdano.multiscreenHelper.onlineVideo.data.CommentInfo;
import com.obdano.multiscreenHelper.onlineVideo.response.BaseXmlResult;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * The reply of getremindcomment: the replies to the user's comments that the user has not seen
 * (totalcount in all, one remind element each on this page).
 */
public class RemindCommentResult extends BaseXmlResult {

    /**
     * Counts from the reply; 0 when the tag is missing or its text is not a number, because toInt
     * turns bad text into 0.
     */
    private int mTotalCount;
    private int mPageCount;
    /**
     * Filled by parse and never cleared, so parsing a second reply into the same object appends
     * its entries after the first ones.
     */
    private List<CommentInfo> mList = new ArrayList<CommentInfo>();

    public int getmTotalCount() {
        return mTotalCount;
    }

    public void setmTotalCount(int mTotalCount) {
        this.mTotalCount = mTotalCount;
    }

    public int getmPageCount() {
        return mPageCount;
    }

    public void setmPageCount(int mPageCount) {
        this.mPageCount = mPageCount;
    }

    /**
     * Never null; empty when the page holds no reply.
     */
    public List<CommentInfo> getmList() {
        return mList;
    }

    /**
     * Lenient number reading: " 42 " gives 42, while "abc", an empty string or null give 0. For
     * null, the NullPointerException from trim is caught here.
     */
    private static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public void parse(InputStream in) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        int eventType = parser.getEventType();
        CommentInfo info = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                if ("cmd".equals(tag)) {
                    // The result-level tags are tested before the entry tags, so a cmd,
                    // successful, errorno, totalcount or pagecount tag is read as result-level
                    // even inside a remind.
                    setCmd(readNextText(parser));
                } else if ("successful".equals(tag)) {
                    // Any text other than exactly "no" counts as success, so "yes" or an
                    // unexpected word both give true.
                    setSuccessful(!"no".equals(readNextText(parser)));
                } else if ("errorno".equals(tag)) {
                    setErrorno(readNextText(parser));
                } else if ("totalcount".equals(tag)) {
                    setmTotalCount(toInt(readNextText(parser)));
                } else if ("pagecount".equals(tag)) {
                    setmPageCount(toInt(readNextText(parser)));
                } else if ("remind".equals(tag)) {
                    // A second remind start tag replaces an entry that is still open, so an
                    // earlier remind without its end tag is lost.
                    info = new CommentInfo();
                } else if (info != null) {
                    if ("remindid".equals(tag)) {
                        info.setRemindid(toInt(readNextText(parser)));
                    } else if ("videoid".equals(tag)) {
                        info.setVideoid(toInt(readNextText(parser)));
                    } else if ("video_name".equals(tag)) {
                        info.setVideo_name(readNextText(parser));
                    } else if ("userid".equals(tag)) {
                        info.setUserid(readNextText(parser));
                    } else if ("nickname".equals(tag)) {
                        info.setNickname(readNextText(parser));
                    } else if ("user_photo".equals(tag)) {
                        info.setUser_photo(readNextText(parser));
                    } else if ("s_commentid".equals(tag)) {
                        info.setS_commentid(toInt(readNextText(parser)));
                    } else if ("s_content".equals(tag)) {
                        info.setS_content(readNextText(parser));
                    } else if ("s_commt_date".equals(tag)) {
                        info.setS_commt_date(readNextText(parser));
                    } else if ("f_commentid".equals(tag)) {
                        info.setF_commentid(toInt(readNextText(parser)));
                    } else if ("f_content".equals(tag)) {
                        info.setF_content(readNextText(parser));
                    }
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                // An entry joins the list only here, so a remind left open at the end of the
                // document is never added.
                if ("remind".equals(parser.getName()) && info != null) {
                    mList.add(info);
                    info = null;
                }
            }
            eventType = parser.next();
        }
    }
}
