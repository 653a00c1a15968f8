/*
 * Parses a hot-keyword XML stream into a list of strings plus a success flag, reading tag text
 * through the inherited readNextText helper. Callers run parse first, then read isGetSuccess and
 * getHotKeyWordList.
 */
package com.obdano.multiscreenHelper.search;

import android.util.Xml;

import com.obdano.multiscreenHelper.onlineVideo.response.BaseXmlResult;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 热点关键字解析类，以xml格式返回数据
 * 用于获取热点关键字列表
 * <p/>
 * 项目名称：MultiScreenHelper <br>
 */
public class HotKeywordParser extends BaseXmlResult {

    private List<String> hotKeyWordList;

    /**
     * Starts false, and parse only ever sets it to true, so an object reused for a second parse
     * keeps an earlier success.
     */
    private boolean hotKeyWordSuccess = false;

    public boolean isGetSuccess() {
        return hotKeyWordSuccess;
    }

    public void setIsGetSuccess(boolean isSuccess) {
        this.hotKeyWordSuccess = isSuccess;
    }

    public List<String> getHotKeyWordList() {
        return hotKeyWordList;
    }

    /**
     * 解析方法
     *
     * @param xmlStr xml数据的输入流
     * @throws Exception 可能会抛出异常
     */
    @Override
    public void parse(InputStream xmlStr) throws Exception {
        // XML解析器
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(xmlStr, "UTF-8");
        String tagName = "";
        int eventType = parser.getEventType();
        // A fresh list on each call, so keywords from a previous parse are dropped; it stays empty
        // if the stream has no data tags.
        hotKeyWordList = new ArrayList<>();
        // 如果不是文档结束的事件
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                // 如果遇到开始标签
                case XmlPullParser.START_TAG:
                    tagName = parser.getName();
                    if ("successful".equals(tagName)) {
                        String successful = readNextText(parser);
                        // Only the exact text yes counts as success; anything else, including
                        // null, leaves the flag unchanged.
                        if (successful != null && successful.equals("yes")) {
                            setIsGetSuccess(true);
                        }
                    } else if ("data".equals(tagName)) {
                        String keyword = readNextText(parser);
                        hotKeyWordList.add(keyword);
                    }
                default:
                    break;
            }
            // 获取下一个事件类型
            eventType = parser.next();
        }
    }
}
