package com.obdano.multiscreenHelper.live.factory;

import android.content.Context;
import android.text.TextUtils;

import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.live.data.LiveChannel;
import com.obdano.multiscreenHelper.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The recommendation request posted to MyApplication.backupJsonUrl and its reply.
 * <pre>
 * request: {"action":"GetLiveRecommend",
 *           "param":{"platform":"电视家","time":1700000000,"size":12}}
 * reply:   {"error":{"code":0,"info":""},
 *           "programs":[{"name":"新闻联播","channel":"CCTV-1 综合","wiki_cover":"http://...jpg",
 *                        "description":"...","end_time":1700001800}, ...]}
 * </pre>
 * "channel" is the channel's name as the platform's channel list and EPG table write it; end_time
 * (seconds, optional) drops programmes that have ended.
 */
public class LiveJsonParser {

    private static final String logTag = "LiveJsonParser";

    private static final String ACTION = "GetLiveRecommend";
    /** How many programmes are asked for. */
    private static final int PAGE_SIZE = 12;

    public static JSONObject getJsonObject() {
        JSONObject request = new JSONObject();
        try {
            JSONObject param = new JSONObject();
            param.put("platform", MyApplication.selectedChannel);
            param.put("time", System.currentTimeMillis() / 1000);
            param.put("size", PAGE_SIZE);
            request.put("action", ACTION);
            request.put("param", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request;
    }

    /**
     * The programmes still on air, in the reply's order. A programme whose channel the selected
     * platform's EPG table does not know is left out when a context is given (the platform could
     * not play it). An error reply or a reply without programmes gives an empty list.
     */
    public static List<LiveChannel> parseJson(Context context, JSONObject result) {
        List<LiveChannel> list = new ArrayList<LiveChannel>();
        if (result == null) {
            return list;
        }
        JSONObject error = result.optJSONObject("error");
        if (error != null && error.optInt("code", 0) != 0) {
            Logger.info(logTag, "recommend error: " + error.optString("info"));
            return list;
        }
        JSONArray programs = result.optJSONArray("programs");
        if (programs == null) {
            return list;
        }
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0, length = programs.length(); i < length; i++) {
            JSONObject program = programs.optJSONObject(i);
            if (program == null) {
                continue;
            }
            String channelName = program.optString("channel");
            if (TextUtils.isEmpty(channelName)) {
                continue;
            }
            long endTime = program.optLong("end_time", 0);
            if (endTime > 0 && endTime <= now) {
                continue;
            }
            if (context != null && ChannelEpg.getChannelArg(context, channelName) == null) {
                continue;
            }
            LiveChannel liveChannel = new LiveChannel();
            liveChannel.name = program.optString("name");
            liveChannel.setChannel(channelName);
            liveChannel.setPoster(program.optString("wiki_cover"));
            liveChannel.description = program.optString("description");
            list.add(liveChannel);
        }
        Logger.info(logTag, "recommend programs: " + list.size());
        return list;
    }
}
