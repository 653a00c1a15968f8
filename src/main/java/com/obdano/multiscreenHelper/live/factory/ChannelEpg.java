/*
 * Maps each channel name to an EPG argument for the currently selected source, read from a bundled
 * raw JSON resource. getChannelArg rebuilds the static map lazily when it is missing or the
 * selected source has changed since the last load, then looks the name up; loadEpg fills the map
 * from the resource that LiveFactory picks for that source.
 */
package com.obdano.multiscreenHelper.live.factory;

import android.content.Context;

import com.obdano.multiscreenHelper.MyApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelEpg {
    private static Map<String, String> epgMap;
    private static String lastLanguage = "";

    /**
     * Returns null for a name that is not in the list; after a read or parse failure the map is
     * empty, so every lookup returns null.
     */
    public static String getChannelArg(Context context, String tvName) {
        if (epgMap == null || !lastLanguage.equals(MyApplication.selectedChannel)) {
            loadEpg(context);
            lastLanguage = MyApplication.selectedChannel;
        }
        return epgMap.get(tvName);
    }

    private static void loadEpg(Context context) {
        // A fresh map on each load, so entries from the previous source never remain under the new
        // one.
        epgMap = new HashMap<>();
        int epgFileId = LiveFactory.getEpgFileId(MyApplication.selectedChannel);
        InputStream ins = context.getResources().openRawResource(epgFileId); // 得到资源中的Raw数据流
        try {
            byte[] buffer = new byte[ins.available()];
            ins.read(buffer);
            JSONObject jsonObject = new JSONObject(new String(buffer));//以buffer作为缓冲区
            JSONArray array = jsonObject.getJSONArray("epglist");//取出JSON中的epglist的对象
            int epgListCount = array.length();
            for (int i = 0; i < epgListCount; i++) {
                JSONObject temp = array.getJSONObject(i);
                String tvName = temp.getString("name");
                String epg = temp.getString("epg");
                // Keeps the text after the first dash: "abc-123" gives "123"; with no dash indexOf
                // gives -1, so the whole string is kept.
                String arg = epg.substring(epg.indexOf("-") + 1);
                epgMap.put(tvName, arg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                ins.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
