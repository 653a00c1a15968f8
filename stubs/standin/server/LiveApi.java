/*
 * Part of the server stand-in (see StandinServer): the live TV services - the channel lists of the
 * two live platforms (电视家: JSON at api.dianshijia.example/channellist.json; HDP: XML at
 * MyApplication.channelListUrl, .../channellist.xml), the programme guide
 * (api.cntv.cn/epg/epginfo3?serviceId=cbox&c=<key>&d=yyyyMMdd) and the now-showing recommendations
 * (JSON POST {"action":"GetLiveRecommend",...} to MyApplication.backupJsonUrl, .../json3). The
 * lists come from channels.json; each channel's day is its kind's schedule there, so the guide and
 * what is on now are computed for the date and time asked.
 */
package standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import standin.server.StandinServer.Reply;
import standin.server.StandinServer.Req;

class LiveApi {

    static final String HDP_PLATFORM = "HDP直播";
    /** Kinds in the order recommendations prefer them. */
    private static final String[] KIND_ORDER = {"movie", "drama", "variety", "sports", "kids", "music", "docu",
            "general", "news", "finance"};

    /** Kinds whose programmes move between time slots from channel to channel. */
    private static final List<String> ROTATING = Arrays.asList("movie", "drama", "variety", "kids", "music", "docu");

    private final Data data;

    LiveApi(Data data) {
        this.data = data;
    }

    /** 电视家's list: [{"chineseName", "channels": [{"name", "icon", "url"}]}]. */
    Reply dsjList(Req req) {
        JSONArray reply = new JSONArray();
        JSONArray categories = data.channelsDoc.getJSONArray("dsj");
        for (int i = 0; i < categories.size(); i++) {
            JSONObject category = categories.getJSONObject(i);
            JSONArray channels = new JSONArray();
            JSONArray list = category.getJSONArray("channels");
            for (int j = 0; j < list.size(); j++) {
                JSONObject channel = list.getJSONObject(j);
                JSONObject o = new JSONObject(true);
                o.put("name", channel.getString("name"));
                o.put("icon", "http://img.dianshijia.example/icon/" + channel.getString("stream") + ".png");
                o.put("url", "http://live.dianshijia.example/" + channel.getString("stream") + ".m3u8");
                channels.add(o);
            }
            JSONObject o = new JSONObject(true);
            o.put("chineseName", category.getString("name"));
            o.put("channels", channels);
            reply.add(o);
        }
        return Reply.json(reply.toJSONString());
    }

    /** HDP's list: <channel_list><class name><channel name url/></class></channel_list>. */
    Reply hdpList(Req req) {
        StringBuilder sb = new StringBuilder(Xml.HEADER).append("<channel_list>");
        JSONArray classes = data.channelsDoc.getJSONArray("hdp");
        for (int i = 0; i < classes.size(); i++) {
            JSONObject c = classes.getJSONObject(i);
            sb.append("<class name=\"").append(Xml.escape(c.getString("name"))).append("\">");
            JSONArray list = c.getJSONArray("channels");
            for (int j = 0; j < list.size(); j++) {
                JSONObject channel = list.getJSONObject(j);
                sb.append("<channel name=\"").append(Xml.escape(channel.getString("name")))
                        .append("\" url=\"hdp://channel/").append(channel.getIntValue("id")).append("\"/>");
            }
            sb.append("</class>");
        }
        return Reply.xml(sb.append("</channel_list>").toString());
    }

    private static String bareKey(String key) {
        return key.contains("-") ? key.substring(key.indexOf('-') + 1) : key;
    }

    /** The kind of the channel with this EPG key (with or without the dsj-/cntv- prefix), or null. */
    private String kindOf(String key) {
        String bare = bareKey(key);
        for (String platform : new String[] {"dsj", "hdp"}) {
            JSONArray groups = data.channelsDoc.getJSONArray(platform);
            for (int i = 0; i < groups.size(); i++) {
                JSONArray list = groups.getJSONObject(i).getJSONArray("channels");
                for (int j = 0; j < list.size(); j++) {
                    if (bare.equals(list.getJSONObject(j).getString("epg"))) {
                        return list.getJSONObject(j).getString("kind");
                    }
                }
            }
        }
        return null;
    }

    /**
     * The programmes of a channel on the day that starts at dayStart: [title, start s, end s]. The
     * times are its kind's schedule; films, series and shows are dealt out from the schedule's
     * titles in an order of the channel's own (by its EPG key), so channels of a kind differ.
     */
    private List<Object[]> day(String kind, String epgKey, long dayStart) {
        JSONArray schedule = data.channelsDoc.getJSONObject("schedules").getJSONArray(kind);
        List<Object[]> list = new ArrayList<Object[]>();
        List<Object[]> entries = new ArrayList<Object[]>();
        for (int i = 0; i < schedule.size(); i++) {
            String[] hm = schedule.getJSONArray(i).getString(0).split(":");
            long start = dayStart + Integer.parseInt(hm[0]) * 3600L + Integer.parseInt(hm[1]) * 60L;
            entries.add(new Object[] {schedule.getJSONArray(i).getString(1), start});
        }
        int shift = ROTATING.contains(kind) ? (epgKey.hashCode() & 0x7fffffff) % entries.size() : 0;
        List<Object> titles = new ArrayList<Object>();
        for (int i = 0; i < entries.size(); i++) {
            titles.add(entries.get((i + shift) % entries.size())[0]);
        }
        for (int i = 0; i < entries.size(); i++) {
            entries.get(i)[0] = titles.get(i);
        }
        // the night before the first programme replays the evening, two hours a slot
        long first = (Long) entries.get(0)[1];
        int replay = entries.size() - 1;
        for (long slot = dayStart; slot < first; slot += 7200L) {
            list.add(new Object[] {"重播：" + entries.get(replay)[0], slot, Math.min(first, slot + 7200L)});
            replay = replay > 0 ? replay - 1 : entries.size() - 1;
        }
        for (int i = 0; i < entries.size(); i++) {
            long end = i + 1 < entries.size() ? (Long) entries.get(i + 1)[1] : dayStart + 86400L;
            list.add(new Object[] {entries.get(i)[0], entries.get(i)[1], end});
        }
        return list;
    }

    private static long dayStart(long seconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    /** {key: {isLive, liveSt, program: [{t, st, et, showTime, duration}]}} for day d. */
    Reply epg(Req req) {
        String key = req.param("c");
        String kind = kindOf(key);
        JSONObject reply = new JSONObject(true);
        if (kind == null) {
            return Reply.json(reply.toJSONString());
        }
        long now = System.currentTimeMillis() / 1000;
        long start;
        try {
            start = req.param("d").isEmpty() ? dayStart(now)
                    : new SimpleDateFormat("yyyyMMdd").parse(req.param("d")).getTime() / 1000;
        } catch (ParseException e) {
            return Reply.json(reply.toJSONString());
        }
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        JSONArray programs = new JSONArray();
        String live = "";
        long liveStart = 0;
        for (Object[] p : day(kind, bareKey(key), start)) {
            long st = (Long) p[1];
            long et = (Long) p[2];
            JSONObject o = new JSONObject(true);
            o.put("t", p[0]);
            o.put("st", st);
            o.put("et", et);
            o.put("showTime", hm.format(new Date(st * 1000)));
            o.put("duration", et - st);
            programs.add(o);
            if (st <= now && now < et) {
                live = (String) p[0];
                liveStart = st;
            }
        }
        JSONObject channel = new JSONObject(true);
        channel.put("isLive", live);
        channel.put("liveSt", liveStart);
        channel.put("program", programs);
        reply.put(key, channel);
        return Reply.json(reply.toJSONString());
    }

    /** What is on at param.time on the platform's channels, one programme per channel, up to size. */
    Reply recommend(Req req) {
        JSONObject reply = new JSONObject(true);
        JSONObject error = new JSONObject(true);
        JSONObject request;
        try {
            request = JSON.parseObject(req.bodyText());
        } catch (RuntimeException e) {
            request = null;
        }
        if (request == null || !"GetLiveRecommend".equals(request.getString("action"))) {
            error.put("code", 1);
            error.put("info", "unknown action");
            reply.put("error", error);
            return Reply.json(reply.toJSONString());
        }
        JSONObject param = request.getJSONObject("param") == null ? new JSONObject() : request.getJSONObject("param");
        long time = param.containsKey("time") ? param.getLongValue("time") : System.currentTimeMillis() / 1000;
        int size = param.containsKey("size") ? param.getIntValue("size") : 12;
        String platform = HDP_PLATFORM.equals(param.getString("platform")) ? "hdp" : "dsj";
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        JSONArray programs = new JSONArray();
        Set<String> keys = new LinkedHashSet<String>();
        for (String kind : KIND_ORDER) {
            JSONArray groups = data.channelsDoc.getJSONArray(platform);
            for (int i = 0; i < groups.size(); i++) {
                JSONArray list = groups.getJSONObject(i).getJSONArray("channels");
                for (int j = 0; j < list.size() && programs.size() < size; j++) {
                    JSONObject channel = list.getJSONObject(j);
                    String epg = channel.getString("epg");
                    if (!kind.equals(channel.getString("kind")) || epg.isEmpty() || !keys.add(epg)) {
                        continue;
                    }
                    for (Object[] p : day(kind, epg, dayStart(time))) {
                        if ((Long) p[1] <= time && time < (Long) p[2]) {
                            JSONObject o = new JSONObject(true);
                            o.put("name", p[0]);
                            o.put("channel", channel.getString("name"));
                            o.put("wiki_cover", Data.IMG_BASE + "/live/live.png");
                            o.put("description", channel.getString("name") + " " + hm.format(new Date((Long) p[1] * 1000))
                                    + "-" + hm.format(new Date((Long) p[2] * 1000)) + " " + p[0]);
                            o.put("end_time", p[2]);
                            programs.add(o);
                        }
                    }
                }
            }
        }
        error.put("code", 0);
        error.put("info", "");
        reply.put("error", error);
        reply.put("programs", programs);
        return Reply.json(reply.toJSONString());
    }
}
