/*
 * Parses an XML channel list of class elements holding channel elements into an ordered map of
 * group name to channels. parseChannelInfo decodes the bytes as UTF-8 and hands a pull parser to
 * parseChannels, which walks the events: it starts a new list at each class, appends at each
 * channel and stores the list at the class end tag. Attributes are read by position, not by name.
 */
package com.obdano.multiscreenHelper.live.factory;

import android.content.Context;

import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.live.data.Channel;
import com.obdano.multiscreenHelper.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 解析xml文件的
 */
public class XmlChannelParser extends ChannelParser{

    @Override
    public File getChannelFile() {
        return new File(ChannelParser.cacheDirectory, ChannelParser.xmlFileName);
    }

    @Override
    public LinkedHashMap<String, List<Channel>> parseChannelInfo(Context context, byte[] src) {
        XmlPullParser parser = null;
        try {
            String xml = new String(src, "UTF-8");
            parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(xml));// 设置输入流

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return parseChannels(context, parser);
    }

    private LinkedHashMap<String, List<Channel>> parseChannels(Context context, XmlPullParser parser) {
        Logger.info(logTag, System.currentTimeMillis() + "====请求成功");
        LinkedHashMap<String, List<Channel>> channelMaps = new LinkedHashMap<>();
        Channel channelInfo;
        List<Channel> channels = new ArrayList<>();
        String groupName = "";
        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {// 有事件得时候就解析
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:// 开始元素事件
                        String name = parser.getName();
                        Logger.info(logTag, name);
                        // A channel_list start tag discards anything collected before it.
                        if ("channel_list".equals(name)) {
                            channelMaps = new LinkedHashMap<>();
                        } else if ("class".equals(name)) {
                            // A class tag without attributes keeps the previous group name, so its
                            // channels are stored under that name when it closes, replacing the
                            // entry already there.
                            if (parser.getAttributeCount() < 1) {
                                break;
                            }
                            channels = new ArrayList<>();
                            groupName = parser.getAttributeValue(0);

                        } else if ("channel".equals(name)) {
                            // Needs at least two attributes: the first is the channel name and the
                            // second its url, so <channel n="A" u="x"/> gives Channel("A", "x").
                            if (parser.getAttributeCount() < 2) {
                                break;
                            }
                            String channelName = parser.getAttributeValue(0);
                            String channelUrl = parser.getAttributeValue(1);
                            // channels is null after a class closes, so a channel outside any
                            // class starts a new list, which is stored at the next class end tag
                            // under the current group name.
                            if (channels == null) {
                                channels = new ArrayList<>();
                            }

                            channelInfo = new Channel(channelName, channelUrl);
                            channels.add(channelInfo);
                        }
                        break;
                    case XmlPullParser.END_TAG:// 结束元素事件
                        name = parser.getName();
                        Logger.info(logTag, "/" + name);
                        if ("class".equals(name)) {
                            // The group whose name equals the broadcasting_station string resource
                            // is dropped.
                            if (!groupName.equals(context.getString(R.string.broadcasting_station))) {
                                channelMaps.put(groupName, channels);
                            }
                            // Reset so that a later channel cannot append to the list of the group
                            // that just closed.
                            channels = null;

                        } else if ("channel_list".equals(name)) {

                        }
                        break;
                }
                eventType = parser.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Logger.info(logTag,"成功");
        return channelMaps;
    }


}
