/*
 * Parses a JSON channel list: a top-level array of groups, each with a "chineseName" and a
 * "channels" array of objects holding name, icon and url. buildChannelMap turns it into an ordered
 * map of group name to channels and, as a side effect, writes a flat name-to-url object to
 * dsjchannelswitch.json in the cache directory.
 */
package com.obdano.multiscreenHelper.live.factory;

import android.content.Context;

import com.obdano.multiscreenHelper.live.data.Channel;
import com.obdano.multiscreenHelper.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json文件的解析
 */
public class JsonChannelParser extends ChannelParser{

    @Override
    public File getChannelFile() {
        return new File(ChannelParser.cacheDirectory, ChannelParser.jsonFileName);
    }

    @Override
    public LinkedHashMap<String, List<Channel>> parseChannelInfo(Context context, byte[] src) {
        // Invalid JSON falls back to an empty array, which yields an empty map while the switch
        // file is still written, holding {}.
        String jsonstr = new String(src);
        JSONArray array;
        try {
            array = new JSONArray(jsonstr);
        } catch (JSONException e) {
            e.printStackTrace();
            array = new JSONArray();
        }
        return buildChannelMap(context,array);
    }

    private LinkedHashMap<String, List<Channel>> buildChannelMap(Context context, JSONArray array) {
        Logger.info(logTag, System.currentTimeMillis() + "====请求成功");
        LinkedHashMap<String, List<Channel>> channelMaps = new LinkedHashMap<>();
        JSONObject switchObject = new JSONObject();
        List<Channel> channelList = new ArrayList<>();
        Channel channel;
        for(int i = 0,length = array.length();i<length;i++){
            JSONObject tv = array.optJSONObject(i);
            JSONArray chinesename = tv.optJSONArray("channels");
            int size = chinesename == null ? 0 : chinesename.length();
            // Groups with a missing or empty "channels" array are skipped entirely.
            if(size != 0){
                String cn = tv.optString("chineseName");

                JSONObject chineseObject;
                for(int j=0;j<size;j++){
                    chineseObject = chinesename.optJSONObject(j);
                    channel = new Channel();
                    channel.name = chineseObject.optString("name");
                    channel.icon = chineseObject.optString("icon");
                    channel.url = chineseObject.optString("url");
                    channelList.add(channel);
                    try {
                        // A channel name repeated across groups keeps only the last url in the
                        // switch object.
                        switchObject.put(channel.name,channel.url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A repeated chineseName replaces the earlier group's list but keeps that group's
                // original position in the LinkedHashMap.
                channelMaps.put(cn, channelList);
                // A new list for each group, so every map entry owns its own channels.
                channelList = new ArrayList<>();
            }
        }
        Logger.info(logTag,"成功");
        //保存到文件
        File file = new File(ChannelParser.cacheDirectory,"dsjchannelswitch.json");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(switchObject.toString().getBytes());
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return channelMaps;
    }

}
