/*
 * Parses an XML reply to a comment request into the inherited status fields (cmd, successful,
 * errorno) and a numeric comment id. parse walks the document once with a pull parser. For each
 * recognised start tag it reads the element's text; it ignores end tags and unknown elements. Read
 * getCommentid after parse returns; it stays 0 if no commentid element appeared.
 */
package com.obdano.multiscreenHelper.onlineVideo.entity;

import android.util.Xml;

import com.obdano.multiscreenHelper.onlineVideo.response.BaseXmlResult;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * 评论ID相应类
 */
public class CommentIdResult extends BaseXmlResult {

    /**
     * 评论ID
     */
    private int commentId;

    /**
     * 返回评论ID
     * 
     * @return
     */
    public int getCommentid() {
        return commentId;
    }

    public void setCommentid(int commentId) {
        this.commentId = commentId;
    }

    @Override
    public void parse(InputStream in) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        int eventType = parser.getEventType();
        while (XmlPullParser.END_DOCUMENT != eventType) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    // 在读取到开始元素的时候调用
                    String start_tag = parser.getName();
                    if ("result".equals(start_tag)) {
                        // 此时无需处理
                    } else if ("cmd".equals(start_tag)) {
                        setCmd(readNextText(parser));
                    } else if ("successful".equals(start_tag)) {
                        // Success is false only when the text is exactly "no". "no" makes the
                        // ternary true and the negation false, while "yes", "1" or an empty string
                        // all yield true.
                        setSuccessful(!("no".equals(readNextText(parser)) ? true
                                : false));
                    } else if ("errorno".equals(start_tag)) {
                        setErrorno(readNextText(parser));
                    } else if ("commentid".equals(start_tag)) {
                        // Integer.parseInt throws NumberFormatException for non-numeric text. That
                        // exception leaves parse through its throws clause, and any fields read
                        // before it stay set.
                        setCommentid(Integer.parseInt(readNextText(parser)));
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // 此时无需处理
                    String end_tag = parser.getName();
                    break;
            }
            eventType = parser.next();
        }
    }
}
