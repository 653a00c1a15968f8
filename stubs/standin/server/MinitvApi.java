/*
 * Part of the server stand-in (see StandinServer): the video catalogue and community API
 * (".../KKINTEF/KKMOBILE/minitv/<cmd>"), the region lists (".../smartguide/<cmd>") and sign-in
 * (minitv login, minitvPassportLogin and the forum login). Every reply is computed from the data
 * set and from what the app posted: paging, keyword search, comments and replies, praise, follows,
 * fans, favourites, watch history, profile edits and avatars. Sign-in is a plain stand-in that
 * accepts any user name and password. Element names and their order follow the app's parsers
 * (onlineVideo/response, onlineVideo/entity, me/api).
 */
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.server.Data.Comment;
import standin.server.Data.History;
import standin.server.Data.Remind;
import standin.server.Data.Store;
import standin.server.Data.User;
import standin.server.StandinServer.Reply;
import standin.server.StandinServer.Req;

class MinitvApi {

    private final Data data;
    /** Videos the app reported (mobilesearch) that are not in the data set: source url -> id. */
    private final Map<String, Integer> reportedVideos = new HashMap<String, Integer>();
    private int nextReportedId = 9001;

    MinitvApi(Data data) {
        this.data = data;
    }

    Reply handle(Req req, String cmd) {
        if (cmd.startsWith("headphoto/")) {
            byte[] bytes = data.avatars.get(cmd.substring(10));
            return bytes == null ? StandinServer.image("avatar.png") : new Reply(200, "image/jpeg", bytes);
        }
        String xml;
        switch (cmd) {
            // catalogue
            case "gethomepagevposter6_4": xml = homePosters(cmd); break;
            case "hotvideo": xml = hotVideos(cmd, req); break;
            case "getchoicepage6_4": xml = choicePage(cmd); break;
            case "getrecommendvideo": xml = guessVideos(cmd, req); break;
            case "featuredetail": xml = feature(cmd, req); break;
            case "getsearchkksource": return Reply.json(searchOwn(req));
            case "gethotkeywords": xml = hotKeywords(cmd); break;
            // video detail, favourites, history
            case "getvideodetail": xml = videoDetail(cmd, req); break;
            case "mobilesearch": xml = reportVideo(cmd, req); break;
            case "addstore": xml = addStore(cmd, req); break;
            case "cancelstore": xml = cancelStore(cmd, req); break;
            case "getstore": xml = stores(cmd, req); break;
            case "addvideohistory": xml = addVideoHistory(cmd, req); break;
            case "uploadvideoplaylog": xml = playLog(cmd, req); break;
            case "addwatchhistory": xml = addWatchHistory(cmd, req); break;
            case "getwatchhistory": xml = watchHistory(cmd, req); break;
            case "delwatchhistory": xml = deleteHistory(cmd, req); break;
            // comments
            case "getcomment": xml = videoComments(cmd, req); break;
            case "getusercomment": xml = userComments(cmd, req); break;
            case "getmoresecondcomment": xml = moreReplies(cmd, req); break;
            case "addcomment": xml = addComment(cmd, req); break;
            case "addgoodcomment": xml = praise(cmd, req); break;
            case "getcommentposition": xml = commentPosition(cmd, req); break;
            case "getcommentfirstid": xml = firstCommentId(cmd, req); break;
            case "getremindcomment": xml = reminds(cmd, req); break;
            case "delremindcommentbyuserid": xml = clearReminds(cmd, req); break;
            case "delremindcomment": xml = deleteRemind(cmd, req); break;
            // people
            case "gethotusersdetails": xml = hotUsers(cmd, req); break;
            case "getrecommenduser": xml = recommendUsers(cmd, req); break;
            case "getnewfansdetails": xml = newFans(cmd, req); break;
            case "delnewfansbyuserid": xml = clearNewFans(cmd, req); break;
            case "getfollowerdetails": xml = followList(cmd, req, true); break;
            case "getfansdetails": xml = followList(cmd, req, false); break;
            case "getuser": xml = userSummary(cmd, req); break;
            case "attentionuser": xml = follow(cmd, req); break;
            case "cancelattentionuser": xml = unfollow(cmd, req); break;
            case "discovery": xml = discovery(cmd, req); break;
            case "getdiscoverymoreuser": xml = watchedUsers(cmd, req, true); break;
            case "getmorewatcheduser": xml = watchedUsers(cmd, req, false); break;
            // profile and sign-in
            case "getuserinfo": xml = profile(cmd, req); break;
            case "uploaduserinfo": xml = updateProfile(cmd, req); break;
            case "uploadheadphoto": xml = uploadAvatar(cmd, req); break;
            case "login": xml = login(cmd, req); break;
            case "minitvPassportLogin": xml = passportLogin(cmd, req); break;
            default: xml = Xml.error(cmd, "404", "unknown command");
        }
        return Reply.xml(xml);
    }

    // ---------------------------------------------------------------- catalogue

    private String homePosters(String cmd) {
        Xml xml = Xml.result(cmd, true);
        JSONArray posters = data.videosDoc.getJSONArray("posters");
        for (int i = 0; i < posters.size(); i++) {
            JSONObject p = posters.getJSONObject(i);
            int type = p.getIntValue("type");
            String image = Data.IMG_BASE + "/banner/" + p.getString("poster");
            xml.open("data");
            if (type == 0) {
                JSONObject v = data.video(p.getIntValue("video"));
                xml.el("numid", v.getIntValue("id")).el("video_name", v.getString("name"))
                        .el("vertical_poster", Data.poster(v.getString("poster"))).el("cross_poster", image)
                        .el("source", 0).el("sourceid", v.getIntValue("id"))
                        .el("source_url", Data.detailUrl(v.getIntValue("id"))).el("format", "bigvideo")
                        .el("type_name", v.getIntValue("type")).el("description", v.getString("desc"));
            } else if (type == 1) {
                xml.el("numid", p.getIntValue("feature")).el("video_name", p.getString("name"))
                        .el("vertical_poster", image).el("cross_poster", image)
                        .el("source", 0).el("sourceid", p.getIntValue("feature")).el("source_url", "")
                        .el("format", "feature").el("type_name", 0);
            } else {
                xml.el("numid", 0).el("video_name", p.getString("name"))
                        .el("vertical_poster", image).el("cross_poster", image)
                        .el("source", 0).el("sourceid", "").el("source_url", p.getString("url"))
                        .el("format", "web").el("type_name", 0);
            }
            xml.el("type", type).close("data");
        }
        return xml.end();
    }

    /** One video in the element names of HotVideoResponse. */
    private void videoElements(Xml xml, JSONObject v) {
        int id = v.getIntValue("id");
        xml.el("numid", id).el("video_name", v.getString("name"))
                .el("vertical_poster", Data.poster(v.getString("poster")))
                .el("cross_poster", Data.poster(v.getString("poster")))
                .el("source", 0).el("sourceid", id).el("source_url", Data.detailUrl(id)).el("format", "bigvideo")
                .el("type_name", v.getIntValue("type")).el("description", v.getString("desc"))
                .el("actor", v.getString("actor")).el("director", v.getString("director"))
                .el("heat_rate", data.heat(v)).el("watch_count", data.watchTotal(id))
                .el("comment_count", data.commentCount(id)).el("type", 0);
    }

    private String hotVideos(String cmd, Req req) {
        int pageSize = req.intParam("pagesize", 10);
        List<JSONObject> all = data.videosByHeat();
        Xml xml = Xml.result(cmd, true).el("count", all.size())
                .el("pagecount", StandinServer.pageCount(all.size(), pageSize));
        for (JSONObject v : StandinServer.page(all, req.intParam("pagenum", 1), pageSize)) {
            xml.open("data");
            videoElements(xml, v);
            xml.close("data");
        }
        return xml.end();
    }

    private String choicePage(String cmd) {
        return Xml.result(cmd, true).el("yitems_data", "varyyitems=" + CatalogueApi.choiceItems(data).toJSONString())
                .el("flag", 0).end();
    }

    /**
     * Guess-you-like: videos of the types and genres the user watched or kept, not yet watched,
     * hottest first; then the other hot videos; at most 30 (the app shows them six at a time).
     */
    private String guessVideos(String cmd, Req req) {
        String userId = req.param("userid");
        Set<String> liked = new LinkedHashSet<String>();
        Set<Integer> seen = new LinkedHashSet<Integer>();
        for (History h : data.historyOf(userId)) {
            seen.add(h.video);
            JSONObject v = data.video(h.video);
            if (v != null) {
                liked.add(v.getString("type") + "/" + v.getString("genre"));
                liked.add(v.getString("type"));
            }
        }
        for (Store s : data.stores) {
            JSONObject v = data.video(s.video);
            if (s.user.equals(userId) && v != null) {
                liked.add(v.getString("type") + "/" + v.getString("genre"));
                liked.add(v.getString("type"));
            }
        }
        List<JSONObject> first = new ArrayList<JSONObject>();
        List<JSONObject> rest = new ArrayList<JSONObject>();
        for (JSONObject v : data.videosByHeat()) {
            if (seen.contains(v.getIntValue("id"))) {
                continue;
            }
            if (liked.contains(v.getString("type") + "/" + v.getString("genre")) || liked.contains(v.getString("type"))) {
                first.add(v);
            } else {
                rest.add(v);
            }
        }
        first.addAll(rest);
        Xml xml = Xml.result(cmd, true);
        for (JSONObject v : first.subList(0, Math.min(30, first.size()))) {
            int id = v.getIntValue("id");
            xml.open("data").el("numid", id).el("video_name", v.getString("name"))
                    .el("vertical_poster", Data.poster(v.getString("poster"))).el("brief", v.getString("desc"))
                    .el("source_url", Data.detailUrl(id)).el("format", "bigvideo").close("data");
        }
        return xml.end();
    }

    private String feature(String cmd, Req req) {
        int id = req.intParam("featureid", -1);
        JSONArray features = data.videosDoc.getJSONArray("features");
        for (int i = 0; i < features.size(); i++) {
            JSONObject f = features.getJSONObject(i);
            if (f.getIntValue("id") != id) {
                continue;
            }
            JSONArray ids = f.getJSONArray("videos");
            String image = Data.IMG_BASE + "/banner/" + f.getString("poster");
            Xml xml = Xml.result(cmd, true).el("feature_name", f.getString("name")).el("cross_poster", image)
                    .el("vertical_poster", image).el("brief", f.getString("brief"))
                    .el("description", f.getString("description")).el("video_count", ids.size());
            for (int j = 0; j < ids.size(); j++) {
                JSONObject v = data.video(ids.getIntValue(j));
                xml.open("video").el("video_name", v.getString("name"))
                        .el("video_cross_poster", Data.poster(v.getString("poster")))
                        .el("video_vertical_poster", Data.poster(v.getString("poster")))
                        .el("video_type_name", v.getIntValue("type")).el("video_source", 0)
                        .el("video_sourceid", v.getIntValue("id")).el("video_source_url", Data.detailUrl(v.getIntValue("id")))
                        .el("video_format", "bigvideo").el("video_brief", v.getString("desc"))
                        .el("lasted", Data.lasted(v)).close("video");
            }
            return xml.end();
        }
        return Xml.error(cmd, "1", "no such topic");
    }

    /** The app's own catalogue search (JSON array), over the videos the data set marks own. */
    private String searchOwn(Req req) {
        String keyword = req.param("keyword");
        data.countSearch(keyword);
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject v : data.videosByHeat()) {
            if (v.getBooleanValue("own") && Data.matches(v, keyword)) {
                found.add(v);
            }
        }
        JSONArray array = new JSONArray();
        for (JSONObject v : StandinServer.page(found, req.intParam("page", 1), req.intParam("pagesize", 12))) {
            JSONObject o = new JSONObject(true);
            o.put("numid", String.valueOf(v.getIntValue("id")));
            o.put("video_name", v.getString("name"));
            o.put("vertical_poster", Data.poster(v.getString("poster")));
            o.put("source_url", Data.detailUrl(v.getIntValue("id")));
            o.put("format", "bigvideo");
            array.add(o);
        }
        return array.toJSONString();
    }

    /** The most searched words here first, then the data set's list; at most 10. */
    private String hotKeywords(String cmd) {
        List<Map.Entry<String, Integer>> counted = new ArrayList<Map.Entry<String, Integer>>(data.searchCounts.entrySet());
        Collections.sort(counted, new Comparator<Map.Entry<String, Integer>>() {
            @Override
            public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
                return b.getValue() - a.getValue();
            }
        });
        Set<String> words = new LinkedHashSet<String>();
        for (Map.Entry<String, Integer> e : counted) {
            words.add(e.getKey());
        }
        words.addAll(data.videosDoc.getJSONArray("hotKeywords").toJavaList(String.class));
        Xml xml = Xml.result(cmd, true);
        int n = 0;
        for (String word : words) {
            if (n++ < 10) {
                xml.el("data", word);
            }
        }
        return xml.end();
    }

    // ---------------------------------------------------------------- detail, favourites, history

    private int videoId(Req req) {
        return req.intParam("videoid", -1);
    }

    /** Name, poster, type and urls of a video, from the data set or as the app reported it. */
    private JSONObject videoOrReported(int id) {
        JSONObject v = data.video(id);
        if (v != null) {
            return v;
        }
        for (Map.Entry<String, Integer> e : reportedVideos.entrySet()) {
            if (e.getValue() == id) {
                JSONObject o = new JSONObject();
                o.put("id", id);
                o.put("name", "");
                o.put("poster", "default.png");
                o.put("type", 0);
                o.put("url", e.getKey());
                return o;
            }
        }
        return null;
    }

    private static String sourceUrl(JSONObject v) {
        return v.containsKey("url") ? v.getString("url") : Data.detailUrl(v.getIntValue("id"));
    }

    private String videoDetail(String cmd, Req req) {
        JSONObject v = data.videoBySource(req.param("sourceurl"), req.param("sourceid"));
        int id = v != null ? v.getIntValue("id")
                : (reportedVideos.containsKey(req.param("sourceurl")) ? reportedVideos.get(req.param("sourceurl")) : -1);
        String userId = req.param("userid");
        Xml xml = Xml.result(cmd, true).el("videoid", id);
        if (id < 0) {
            return xml.end();
        }
        List<String> watchers = data.watchers(id);
        xml.el("isstore", data.store(userId, id) != null).el("isrecommend", false).el("recommendCount", 0)
                .el("historyCount", watchers.size()).el("video_play_switch", 1);
        for (String w : watchers.subList(0, Math.min(9, watchers.size()))) {
            User u = data.user(w);
            if (u != null) {
                xml.open("user").el("userid", u.id).el("user_photo", u.photo).el("nickname", u.nickname).close("user");
            }
        }
        for (History h : data.historyOf(userId)) {
            if (h.video == id) {
                xml.el("episode_title", h.title).el("episodenum", h.episode)
                        .el("play_time", h.playTime).el("total_time", h.totalTime);
                break;
            }
        }
        return xml.end();
    }

    /** A video the data set does not hold gets an id of its own, so it can be commented and kept. */
    private String reportVideo(String cmd, Req req) {
        String url = req.param("vdosourceurl");
        JSONObject v = data.videoBySource(url, "");
        int id;
        if (v != null) {
            id = v.getIntValue("id");
        } else if (url.isEmpty()) {
            return Xml.error(cmd, "2", "no source url");
        } else {
            if (!reportedVideos.containsKey(url)) {
                reportedVideos.put(url, nextReportedId++);
            }
            id = reportedVideos.get(url);
        }
        return Xml.result(cmd, true).el("videoid", id).end();
    }

    private String addStore(String cmd, Req req) {
        User user = data.user(req.param("userid"));
        if (user == null || videoOrReported(videoId(req)) == null) {
            return Xml.error(cmd, "3", "unknown user or video");
        }
        data.addStore(user.id, videoId(req), req.param("store_date"), req.intParam("store_episodenum", 0));
        return Xml.result(cmd, true).el("storeflag", 1).end();
    }

    private String cancelStore(String cmd, Req req) {
        Store s = data.store(req.param("userid"), videoId(req));
        if (s == null) {
            return Xml.result(cmd, true).el("storeflag", -1).end();
        }
        data.stores.remove(s);
        return Xml.result(cmd, true).el("storeflag", 1).end();
    }

    private String stores(String cmd, Req req) {
        String userId = req.param("userid");
        List<Store> list = new ArrayList<Store>();
        for (int i = data.stores.size() - 1; i >= 0; i--) {
            Store s = data.stores.get(i);
            if (s.user.equals(userId) && videoOrReported(s.video) != null) {
                list.add(s);
            }
        }
        int pageSize = req.intParam("pagesize", 10);
        Xml xml = Xml.result(cmd, true).el("totalcount", list.size())
                .el("pagecount", StandinServer.pageCount(list.size(), pageSize));
        for (Store s : StandinServer.page(list, req.intParam("pagenum", 1), pageSize)) {
            JSONObject v = videoOrReported(s.video);
            xml.open("store").el("storeid", s.id).el("videoid", s.video).el("store_date", s.date)
                    .el("video_name", v.getString("name")).el("vertical_poster", Data.poster(v.getString("poster")))
                    .el("source", 0).el("sourceid", s.video).el("source_url", sourceUrl(v)).el("format", "bigvideo")
                    .el("video_type", v.getIntValue("type")).el("store_episodenum", s.episodes).close("store");
        }
        return xml.end();
    }

    private String addVideoHistory(String cmd, Req req) {
        User user = data.user(req.param("userid"));
        if (user == null || videoOrReported(videoId(req)) == null) {
            return Xml.error(cmd, "3", "unknown user or video");
        }
        data.addHistory(user.id, videoId(req), req.param("watch_date"));
        return Xml.result(cmd, true).end();
    }

    private String playLog(String cmd, Req req) {
        int id = videoId(req);
        if (videoOrReported(id) == null) {
            return Xml.error(cmd, "3", "unknown video");
        }
        Integer n = data.anonymousPlays.get(id);
        data.anonymousPlays.put(id, n == null ? 1 : n + 1);
        return Xml.result(cmd, true).end();
    }

    /** The batch of WatchHistoryParams: each field holds one value per video, joined by "_". */
    private String addWatchHistory(String cmd, Req req) {
        User user = data.user(req.param("userid"));
        if (user == null) {
            return Xml.error(cmd, "3", "unknown user");
        }
        String[] ids = req.param("videoid").split("_", -1);
        String[] episodes = req.param("episodenum").split("_", -1);
        String[] totals = req.param("total_time").split("_", -1);
        String[] plays = req.param("play_time").split("_", -1);
        String[] titles = req.param("episode_title").split("_", -1);
        String[] urls = req.param("episode_url").split("_", -1);
        String[] sites = req.param("site").split("_", -1);
        String[] dates = req.param("watch_date").split("_", -1);
        int added = 0;
        for (int i = 0; i < ids.length; i++) {
            int id;
            try {
                id = Integer.parseInt(ids[i].trim());
            } catch (NumberFormatException e) {
                continue;
            }
            if (videoOrReported(id) == null) {
                continue;
            }
            History h = data.addHistory(user.id, id, at(dates, i));
            try {
                h.episode = Integer.parseInt(at(episodes, i).trim());
            } catch (NumberFormatException e) {
                h.episode = 0;
            }
            h.totalTime = at(totals, i);
            h.playTime = at(plays, i);
            h.title = at(titles, i);
            h.episodeUrl = at(urls, i);
            h.site = at(sites, i);
            added++;
        }
        return Xml.result(cmd, true).el("count", added).end();
    }

    private static String at(String[] values, int i) {
        return i < values.length ? values[i] : "";
    }

    private String watchHistory(String cmd, Req req) {
        List<History> list = new ArrayList<History>();
        for (History h : data.historyOf(req.param("userid"))) {
            if (videoOrReported(h.video) != null) {
                list.add(h);
            }
        }
        int pageSize = req.intParam("pagesize", 10);
        Xml xml = Xml.result(cmd, true).el("totalcount", list.size())
                .el("pagecount", StandinServer.pageCount(list.size(), pageSize));
        for (History h : StandinServer.page(list, req.intParam("pagenum", 1), pageSize)) {
            JSONObject v = videoOrReported(h.video);
            xml.open("history").el("historyid", h.id).el("videoid", h.video).el("video_name", v.getString("name"))
                    .el("vertical_poster", Data.poster(v.getString("poster"))).el("source", 0).el("sourceid", h.video)
                    .el("source_url", sourceUrl(v)).el("format", "bigvideo").el("video_type", v.getIntValue("type"))
                    .el("watch_date", h.date).el("episodenum", h.episode).el("total_time", h.totalTime)
                    .el("play_time", h.playTime).el("episode_title", h.title).el("episode_url", h.episodeUrl)
                    .el("site", h.site).close("history");
        }
        return xml.end();
    }

    private String deleteHistory(String cmd, Req req) {
        String userId = req.param("userid");
        String videos = req.param("videoid");
        Set<String> ids = new LinkedHashSet<String>();
        for (String s : videos.split("[_,]")) {
            if (!s.trim().isEmpty()) {
                ids.add(s.trim());
            }
        }
        int removed = 0;
        for (int i = data.history.size() - 1; i >= 0; i--) {
            History h = data.history.get(i);
            if (h.user.equals(userId) && (ids.isEmpty() || ids.contains(String.valueOf(h.video)))) {
                data.history.remove(i);
                removed++;
            }
        }
        return Xml.result(cmd, true).el("count", removed).end();
    }

    // ---------------------------------------------------------------- comments

    private void person(Xml xml, String prefix, String photoName, String userId) {
        User u = data.user(userId);
        xml.el(prefix + "userid", userId).el(photoName, u == null ? "" : u.photo)
                .el(prefix + "nickname", u == null ? "" : u.nickname);
    }

    private void videoOfComment(Xml xml, int videoId) {
        JSONObject v = videoOrReported(videoId);
        xml.el("videoid", videoId).el("source", 0).el("sourceid", videoId)
                .el("source_url", v == null ? "" : sourceUrl(v)).el("video_name", v == null ? "" : v.getString("name"))
                .el("format", "bigvideo").el("type_name", v == null ? 0 : v.getIntValue("type"));
    }

    private void firstComment(Xml xml, Comment c, String viewer, boolean withVideo) {
        xml.open("firstcomment").el("commentid", c.id);
        person(xml, "", "head_photo", c.user);
        xml.el("content", c.content).el("comment_date", c.date).el("goodcount", c.goods.size())
                .el("isgood", c.goods.contains(viewer) ? 1 : -1).el("set_top", c.top).el("replaced", 0)
                .el("secondcommentcount", data.replies(c.id).size());
        if (withVideo) {
            videoOfComment(xml, c.video);
        }
        xml.close("firstcomment");
    }

    private void reply(Xml xml, Comment r, boolean withVideo) {
        xml.open("secondcomment");
        person(xml, "", "head_photo", r.user);
        person(xml, "at", "athead_photo", r.at);
        xml.el("comment_date", r.date).el("secondcommentid", r.id).el("content", r.content);
        if (withVideo) {
            Comment first = data.comment(r.parent);
            User firstUser = first == null ? null : data.user(first.user);
            xml.el("firstcontent", first == null ? "" : first.content)
                    .el("firstnickname", firstUser == null ? "" : firstUser.nickname);
            videoOfComment(xml, r.video);
        }
        xml.close("secondcomment");
    }

    /** A page of a video's first-level comments, each with its first two replies. */
    private String videoComments(String cmd, Req req) {
        List<Comment> all = data.firstComments(videoId(req));
        int pageSize = req.intParam("pagesize", 20);
        Xml xml = Xml.result(cmd, true).el("count", all.size())
                .el("pagecount", StandinServer.pageCount(all.size(), pageSize));
        for (Comment c : StandinServer.page(all, req.intParam("pagenum", 1), pageSize)) {
            xml.open("comment");
            firstComment(xml, c, req.param("userid"), false);
            List<Comment> replies = data.replies(c.id);
            for (Comment r : replies.subList(0, Math.min(2, replies.size()))) {
                reply(xml, r, false);
            }
            xml.close("comment");
        }
        return xml.end();
    }

    /** What the user wrote, newest first: a first-level comment with its replies, or a lone reply. */
    private String userComments(String cmd, Req req) {
        String userId = req.param("userid");
        List<Comment> mine = new ArrayList<Comment>();
        for (int i = data.comments.size() - 1; i >= 0; i--) {
            if (data.comments.get(i).user.equals(userId)) {
                mine.add(data.comments.get(i));
            }
        }
        int pageSize = req.intParam("pagesize", 10);
        Xml xml = Xml.result(cmd, true).el("count", mine.size())
                .el("pagecount", StandinServer.pageCount(mine.size(), pageSize));
        for (Comment c : StandinServer.page(mine, req.intParam("pagenum", 1), pageSize)) {
            xml.open("comment");
            if (c.parent == 0) {
                firstComment(xml, c, userId, true);
                for (Comment r : data.replies(c.id)) {
                    reply(xml, r, true);
                }
            } else {
                reply(xml, c, true);
            }
            xml.close("comment");
        }
        return xml.end();
    }

    private String moreReplies(String cmd, Req req) {
        List<Comment> all = data.replies(req.intParam("commentid", -1));
        int pageSize = req.intParam("pagesize", 10);
        Xml xml = Xml.result(cmd, true).el("count", all.size())
                .el("pagecount", StandinServer.pageCount(all.size(), pageSize));
        for (Comment r : StandinServer.page(all, req.intParam("pagenum", 1), pageSize)) {
            xml.open("comment");
            person(xml, "", "head_photo", r.user);
            person(xml, "at", "athead_photo", r.at);
            xml.el("comment_date", r.date).el("content", r.content).el("secondcommentid", r.id).close("comment");
        }
        return xml.end();
    }

    /** A first-level comment, or with commentid a reply to that comment (answering atuserid). */
    private String addComment(String cmd, Req req) {
        User user = data.user(req.param("userid"));
        String content = req.param("content");
        if (user == null || content.isEmpty()) {
            return Xml.error(cmd, "3", "unknown user or empty content");
        }
        int parent = 0;
        int video = videoId(req);
        if (!req.param("commentid").isEmpty()) {
            Comment first = data.comment(req.intParam("commentid", -1));
            if (first == null) {
                return Xml.error(cmd, "4", "no such comment");
            }
            if (first.parent > 0) {
                first = data.comment(first.parent);
            }
            parent = first.id;
            video = first.video;
        }
        if (videoOrReported(video) == null) {
            return Xml.error(cmd, "3", "unknown video");
        }
        String at = req.param("atuserid");
        if (parent > 0 && at.isEmpty()) {
            at = data.comment(parent).user;
        }
        Comment c = data.addComment(user.id, video, content, parent, at);
        return Xml.result(cmd, true).el("commentid", c.id).end();
    }

    private String praise(String cmd, Req req) {
        Comment c = data.comment(req.intParam("commentid", -1));
        if (c == null || data.user(req.param("userid")) == null) {
            return Xml.error(cmd, "4", "no such comment or user");
        }
        c.goods.add(req.param("userid"));
        return Xml.result(cmd, true).el("goodcount", c.goods.size()).end();
    }

    /** The page and the place on it of a comment (a reply counts as its first-level comment). */
    private String commentPosition(String cmd, Req req) {
        Comment c = data.comment(req.intParam("commentid", -1));
        if (c == null) {
            return Xml.error(cmd, "4", "no such comment");
        }
        if (c.parent > 0) {
            c = data.comment(c.parent);
        }
        List<Comment> all = data.firstComments(c.video);
        int index = all.indexOf(c);
        int pageSize = Math.max(1, req.intParam("pagesize", 20));
        return Xml.result(cmd, true).el("pagenum", index / pageSize + 1).el("num", index % pageSize + 1).end();
    }

    private String firstCommentId(String cmd, Req req) {
        Comment c = data.comment(req.intParam("commentid", -1));
        if (c == null) {
            return Xml.error(cmd, "4", "no such comment");
        }
        return Xml.result(cmd, true).el("first_commentid", c.parent > 0 ? c.parent : c.id).end();
    }

    private String reminds(String cmd, Req req) {
        String userId = req.param("userid");
        List<Remind> list = new ArrayList<Remind>();
        for (int i = data.reminds.size() - 1; i >= 0; i--) {
            Remind r = data.reminds.get(i);
            if (r.user.equals(userId) && data.comment(r.reply) != null) {
                list.add(r);
            }
        }
        int pageSize = req.intParam("pagesize", 10);
        Xml xml = Xml.result(cmd, true).el("totalcount", list.size())
                .el("pagecount", StandinServer.pageCount(list.size(), pageSize));
        for (Remind r : StandinServer.page(list, req.intParam("pagenum", 1), pageSize)) {
            Comment reply = data.comment(r.reply);
            Comment first = data.comment(reply.parent);
            JSONObject v = videoOrReported(reply.video);
            User u = data.user(reply.user);
            xml.open("remind").el("remindid", r.id).el("videoid", reply.video)
                    .el("video_name", v == null ? "" : v.getString("name"))
                    .el("userid", reply.user).el("nickname", u == null ? "" : u.nickname)
                    .el("user_photo", u == null ? "" : u.photo).el("s_commentid", reply.id)
                    .el("s_content", reply.content).el("s_commt_date", reply.date)
                    .el("f_commentid", first == null ? 0 : first.id).el("f_content", first == null ? "" : first.content)
                    .close("remind");
        }
        return xml.end();
    }

    private String clearReminds(String cmd, Req req) {
        String userId = req.param("userid");
        for (int i = data.reminds.size() - 1; i >= 0; i--) {
            if (data.reminds.get(i).user.equals(userId)) {
                data.reminds.remove(i);
            }
        }
        return Xml.result(cmd, true).end();
    }

    private String deleteRemind(String cmd, Req req) {
        int id = req.intParam("remindid", -1);
        for (int i = data.reminds.size() - 1; i >= 0; i--) {
            if (data.reminds.get(i).id == id) {
                data.reminds.remove(i);
            }
        }
        return Xml.result(cmd, true).end();
    }

    // ---------------------------------------------------------------- people

    /**
     * One user of a people list, in the names that UserInfoXmlParser, PeopleListResponse and
     * AttentionAndFans read; isfan and mutual_fan are seen from viewer.
     */
    private void userData(Xml xml, User u, String viewer) {
        boolean viewerFollows = data.isFollowing(viewer, u.id);
        xml.open("data").el("userid", u.id).el("nickname", u.nickname).el("user_photo", u.photo)
                .el("active_degree", data.activity(u))
                .el("mutual_fan", viewerFollows && data.isFollowing(u.id, viewer) ? 1 : 0)
                .el("fanscount", data.fans(u.id).size()).el("followercount", data.followees(u.id).size())
                .el("watchcount", data.watchCount(u.id)).el("isfan", viewerFollows ? 1 : 0).close("data");
    }

    private String userPage(String cmd, Req req, List<User> users, String viewer) {
        int pageSize = req.intParam("pagesize", 10);
        Xml xml = Xml.result(cmd, true).el("totalcount", users.size()).el("count", users.size())
                .el("pagecount", StandinServer.pageCount(users.size(), pageSize));
        for (User u : StandinServer.page(users, req.intParam("pagenum", 1), pageSize)) {
            userData(xml, u, viewer);
        }
        return xml.end();
    }

    private List<User> usersOf(List<String> ids) {
        List<User> list = new ArrayList<User>();
        for (String id : ids) {
            User u = data.user(id);
            if (u != null) {
                list.add(u);
            }
        }
        return list;
    }

    private List<User> byActivity(List<User> list) {
        Collections.sort(list, new Comparator<User>() {
            @Override
            public int compare(User a, User b) {
                return data.activity(b) - data.activity(a);
            }
        });
        return list;
    }

    private String hotUsers(String cmd, Req req) {
        String viewer = req.param("loginid");
        List<User> list = new ArrayList<User>();
        for (User u : data.users.values()) {
            if (!u.id.equals(viewer)) {
                list.add(u);
            }
        }
        return userPage(cmd, req, byActivity(list), viewer);
    }

    /** People the user does not follow yet: friends of friends first, then by activity. */
    private String recommendUsers(String cmd, Req req) {
        final String userId = req.param("userid");
        final Set<String> near = new LinkedHashSet<String>();
        for (String f : data.followees(userId)) {
            near.addAll(data.followees(f));
        }
        near.addAll(data.fans(userId));
        List<User> list = new ArrayList<User>();
        for (User u : data.users.values()) {
            if (!u.id.equals(userId) && !data.isFollowing(userId, u.id)) {
                list.add(u);
            }
        }
        byActivity(list);
        Collections.sort(list, new Comparator<User>() {
            @Override
            public int compare(User a, User b) {
                return (near.contains(b.id) ? 1 : 0) - (near.contains(a.id) ? 1 : 0);
            }
        });
        return userPage(cmd, req, list, userId);
    }

    private String newFans(String cmd, Req req) {
        String userId = req.param("userid");
        List<String> ids = new ArrayList<String>();
        for (int i = data.follows.size() - 1; i >= 0; i--) {
            Data.Follow f = data.follows.get(i);
            if (f.follows.equals(userId) && !f.seen) {
                ids.add(f.user);
            }
        }
        return userPage(cmd, req, usersOf(ids), userId);
    }

    private String clearNewFans(String cmd, Req req) {
        String userId = req.param("userid");
        for (Data.Follow f : data.follows) {
            if (f.follows.equals(userId)) {
                f.seen = true;
            }
        }
        return Xml.result(cmd, true).end();
    }

    /** Whom userid follows (followers = true) or who follows userid, seen from loginid. */
    private String followList(String cmd, Req req, boolean followees) {
        String userId = req.param("userid");
        List<String> ids = followees ? data.followees(userId) : data.fans(userId);
        String viewer = req.param("loginid").isEmpty() ? userId : req.param("loginid");
        return userPage(cmd, req, usersOf(ids), viewer);
    }

    private String userSummary(String cmd, Req req) {
        User u = data.user(req.param("userid"));
        if (u == null) {
            return Xml.error(cmd, "3", "unknown user");
        }
        return Xml.result(cmd, true).el("userid", u.id).el("nickname", u.nickname).el("user_photo", u.photo)
                .el("coverid", u.coverid).el("followersCount", data.followees(u.id).size())
                .el("fansCount", data.fans(u.id).size()).el("watchcount", data.watchCount(u.id))
                .el("isfan", data.isFollowing(req.param("loginid"), u.id) ? 1 : 0).end();
    }

    /** fansid starts following userid: attentionflag 1, or -1 when already following. */
    private String follow(String cmd, Req req) {
        String target = req.param("userid");
        String fan = req.param("fansid");
        if (data.user(target) == null || data.user(fan) == null || target.equals(fan)) {
            return Xml.error(cmd, "3", "unknown user");
        }
        return Xml.result(cmd, true).el("attentionflag", data.follow(fan, target) ? 1 : -1).end();
    }

    private String unfollow(String cmd, Req req) {
        boolean removed = data.unfollow(req.param("fansid"), req.param("userid"));
        return Xml.result(cmd, true).el("cancelattentionflag", removed ? 1 : -1).end();
    }

    /** Videos watched by the people the user follows, the latest first, with who watched each. */
    private String discovery(String cmd, Req req) {
        String userId = req.param("userid");
        List<String> followees = data.followees(userId);
        Map<Integer, List<String>> seenBy = new LinkedHashMap<Integer, List<String>>();
        for (int i = data.history.size() - 1; i >= 0; i--) {
            History h = data.history.get(i);
            if (followees.contains(h.user) && data.video(h.video) != null) {
                if (!seenBy.containsKey(h.video)) {
                    seenBy.put(h.video, new ArrayList<String>());
                }
                if (!seenBy.get(h.video).contains(h.user)) {
                    seenBy.get(h.video).add(h.user);
                }
            }
        }
        List<Integer> ids = new ArrayList<Integer>(seenBy.keySet());
        int pageSize = req.intParam("pagesize", 10);
        Xml xml = Xml.result(cmd, true).el("count", ids.size())
                .el("pagecount", StandinServer.pageCount(ids.size(), pageSize));
        for (int id : StandinServer.page(ids, req.intParam("pagenum", 1), pageSize)) {
            JSONObject v = data.video(id);
            xml.open("data").el("videoname", v.getString("name")).el("videoid", id)
                    .el("verticalposter", Data.poster(v.getString("poster"))).el("source", 0).el("sourceid", id)
                    .el("source_url", Data.detailUrl(id)).el("format", "bigvideo").el("type_name", v.getIntValue("type"))
                    .el("description", v.getString("desc")).el("actor", v.getString("actor"))
                    .el("director", v.getString("director"));
            List<String> people = seenBy.get(id);
            for (String p : people) {
                User u = data.user(p);
                if (u != null) {
                    xml.open("user").el("userid", u.id).el("user_photo", u.photo).el("nickname", u.nickname).close("user");
                }
            }
            xml.el("usercount", people.size()).close("data");
        }
        return xml.end();
    }

    /** Who watched the video; for the discover page only the people the user follows. */
    private String watchedUsers(String cmd, Req req, boolean followedOnly) {
        List<String> followees = data.followees(req.param("userid"));
        List<User> list = new ArrayList<User>();
        for (String id : data.watchers(videoId(req))) {
            User u = data.user(id);
            if (u != null && (!followedOnly || followees.contains(id))) {
                list.add(u);
            }
        }
        int pageSize = req.intParam("pagesize", 10);
        Xml xml = Xml.result(cmd, true).el("count", list.size())
                .el("pagecount", StandinServer.pageCount(list.size(), pageSize));
        for (User u : StandinServer.page(list, req.intParam("pagenum", 1), pageSize)) {
            xml.open("user").el("e_userid", u.id).el("head_photo", u.photo).el("nickname", u.nickname).close("user");
        }
        return xml.end();
    }

    // ---------------------------------------------------------------- profile and sign-in

    private String profile(String cmd, Req req) {
        User u = data.user(req.param("userid"));
        if (u == null) {
            return Xml.error(cmd, "3", "unknown user");
        }
        Xml xml = Xml.result(cmd, true).el("userid", u.id).el("head_photo", u.photo).el("nickname", u.nickname)
                .el("sex", u.sex).el("birthday", u.birthday).el("location", u.location)
                .el("introduction", u.introduction).open("labellist");
        // the labels are the genres of what the user watched
        Set<String> genres = new LinkedHashSet<String>();
        for (History h : data.historyOf(u.id)) {
            JSONObject v = data.video(h.video);
            if (v != null) {
                genres.add(v.getString("genre"));
            }
        }
        int labelId = 1;
        for (String genre : genres) {
            xml.open("labelinfo").el("labelid", labelId++).el("labelname", genre).close("labelinfo");
        }
        return xml.close("labellist").end();
    }

    /** Changes the profile fields that are given (an empty field is left as it is). */
    private String updateProfile(String cmd, Req req) {
        User u = data.user(req.param("userid"));
        if (u == null) {
            return Xml.error(cmd, "3", "unknown user");
        }
        if (!req.param("nickname").isEmpty()) {
            u.nickname = req.param("nickname");
        }
        if (!req.param("sex").isEmpty()) {
            u.sex = req.param("sex");
        }
        if (!req.param("birthday").isEmpty()) {
            u.birthday = req.param("birthday");
        }
        if (!req.param("location").isEmpty()) {
            u.location = req.param("location");
        }
        if (!req.param("introduction").isEmpty()) {
            u.introduction = req.param("introduction");
        }
        if (req.param("head_photo").startsWith("http")) {
            u.photo = req.param("head_photo");
        }
        return Xml.result(cmd, true).end();
    }

    private String uploadAvatar(String cmd, Req req) {
        User u = data.user(req.param("userid"));
        byte[] file = req.files.get("file");
        if (u == null || file == null || file.length == 0) {
            return Xml.error(cmd, "3", "unknown user or no file");
        }
        String name = req.param("file_name").replaceAll("[^A-Za-z0-9_.-]", "");
        if (name.isEmpty()) {
            name = u.id + "_" + System.currentTimeMillis();
        }
        if (!name.contains(".")) {
            name = name + ".jpg";
        }
        data.avatars.put(name, file);
        u.photo = Data.MINITV_BASE + "/headphoto/" + name;
        return Xml.result(cmd, true).el("head_photo", u.photo).end();
    }

    /** Third-party sign-in: the user of openid and source, made on the first sign-in. */
    private String login(String cmd, Req req) {
        String openid = req.param("openid");
        if (openid.isEmpty()) {
            return Xml.error(cmd, "5", "no openid");
        }
        User u = data.signIn(openid, req.param("source"), req.param("nickname"), req.param("headphoto"));
        return Xml.result(cmd, true).el("userid", u.id).end();
    }

    /** Passport sign-in (stand-in): any name and password are accepted; the name is the account. */
    private String passportLogin(String cmd, Req req) {
        String name = req.param("passName").isEmpty() ? req.param("passname") : req.param("passName");
        if (name.isEmpty()) {
            return Xml.error(cmd, "5", "no passname");
        }
        String openid = "kk_" + name;
        User existing = null;
        for (User u : data.users.values()) {
            if (u.openid.equals(openid)) {
                existing = u;
            }
        }
        return Xml.result(cmd, true).el("id", openid).el("nickname", existing == null ? name : existing.nickname)
                .el("headphoto", existing == null ? Data.IMG_BASE + "/avatar/avatar.png" : existing.photo).end();
    }

    /** Forum sign-in (stand-in, JSON): any name and password; the uid is fixed per name. */
    Reply forumLogin(Req req) {
        String name = req.param("username");
        JSONObject reply = new JSONObject(true);
        if (name.isEmpty()) {
            reply.put("errno", "1");
            reply.put("msg", "登录失败，请重新登录。");
        } else {
            reply.put("errno", "0");
            reply.put("uid", String.valueOf(100000 + (name.hashCode() & 0x7fffffff) % 900000));
            reply.put("username", name);
            reply.put("nickname", name);
            reply.put("email", "");
        }
        return Reply.json(reply.toJSONString());
    }

    // ---------------------------------------------------------------- regions

    Reply regions(Req req, String cmd) {
        JSONArray provinces = data.regionsDoc.getJSONArray("provinces");
        if ("getprovinceinfo".equals(cmd)) {
            Xml xml = Xml.result(cmd, true);
            for (int i = 0; i < provinces.size(); i++) {
                JSONObject p = provinces.getJSONObject(i);
                xml.attr("province", "id", p.getIntValue("id"), p.getString("name"));
            }
            return Reply.xml(xml.end());
        }
        if ("getcitybyprov".equals(cmd)) {
            int id = req.intParam("provinceid", -1);
            for (int i = 0; i < provinces.size(); i++) {
                JSONObject p = provinces.getJSONObject(i);
                if (p.getIntValue("id") == id) {
                    Xml xml = Xml.result(cmd, true);
                    JSONArray cities = p.getJSONArray("cities");
                    for (int j = 0; j < cities.size(); j++) {
                        xml.attr("city", "id", cities.getJSONObject(j).getIntValue("id"),
                                cities.getJSONObject(j).getString("name"));
                    }
                    return Reply.xml(xml.end());
                }
            }
            return Reply.xml(Xml.error(cmd, "6", "no such province"));
        }
        return Reply.xml(Xml.error(cmd, "404", "unknown command"));
    }
}
