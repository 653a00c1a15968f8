/*
 * Part of the server stand-in (see StandinServer): the third-party catalogue pages that the app
 * reads as scripts ("var yyitems=[...]" / "var yyitem={...}") on the epg.* hosts - the choice page,
 * a category's tabs and its paged grids ("<prefix>_p<N>.js"), a video's detail page and its paged
 * episode lists (42 episodes a page) - and the third-party video search and suggestions
 * (so.rockitv.com). All pages are computed from videos.json; the page URLs are the stand-in's own.
 */
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.StandinServer.Reply;
import standin.server.StandinServer.Req;

class CatalogueApi {

    /** Entries of a category grid page. */
    static final int GRID_PAGE_SIZE = 9;
    /** Episodes of an episode list page (the app reads 42 a page). */
    static final int EPISODE_PAGE_SIZE = 42;

    private static final Pattern CATEGORY = Pattern.compile("/hdv/cate_(\\w+)\\.js");
    private static final Pattern GRID = Pattern.compile("/hdv/(\\w+?)_(rec|t\\d+)_p(\\d+)\\.js");
    private static final Pattern HOME = Pattern.compile("/hdv/cate_home_p(\\d+)\\.js");
    private static final Pattern DETAIL = Pattern.compile("/bvp/item_(\\d+)\\.js");
    private static final Pattern EPISODES = Pattern.compile("/ep/item_(\\d+)_p(\\d+)\\.js");

    private final Data data;

    CatalogueApi(Data data) {
        this.data = data;
    }

    Reply page(Req req, String path) {
        Matcher m;
        if (path.endsWith("/index2.1.js")) {
            return Reply.script("var yyitems=" + choiceItems(data).toJSONString());
        }
        if ((m = HOME.matcher(path)).matches()) {
            return grid("精选", Data.EPG_BASE + "/hdv/cate_home_p", data.videosByHeat(), Integer.parseInt(m.group(1)));
        }
        if ((m = CATEGORY.matcher(path)).matches()) {
            JSONObject category = category(m.group(1));
            return category == null ? notFound(req) : Reply.script("var yyitem=" + categoryTabs(category).toJSONString());
        }
        if ((m = GRID.matcher(path)).matches()) {
            JSONObject category = category(m.group(1));
            if (category == null) {
                return notFound(req);
            }
            String tab = m.group(2);
            List<JSONObject> list = new ArrayList<JSONObject>();
            String title = "推荐";
            for (JSONObject v : data.videosByHeat()) {
                if (v.getIntValue("type") != category.getIntValue("type")) {
                    continue;
                }
                if (tab.equals("rec")) {
                    list.add(v);
                } else {
                    JSONArray tabs = category.getJSONArray("tabs");
                    int index = Integer.parseInt(tab.substring(1));
                    if (index >= tabs.size()) {
                        return notFound(req);
                    }
                    title = tabs.getString(index);
                    if (title.equals(v.getString(category.getString("by")))) {
                        list.add(v);
                    }
                }
            }
            return grid(title, Data.EPG_BASE + "/hdv/" + m.group(1) + "_" + tab + "_p", list, Integer.parseInt(m.group(3)));
        }
        if ((m = DETAIL.matcher(path)).matches()) {
            JSONObject v = data.video(Integer.parseInt(m.group(1)));
            return v == null ? notFound(req) : Reply.script("var yyitem=" + detail(v).toJSONString());
        }
        if ((m = EPISODES.matcher(path)).matches()) {
            JSONObject v = data.video(Integer.parseInt(m.group(1)));
            return v == null ? notFound(req) : Reply.script("var yyitem=" + episodes(v, Integer.parseInt(m.group(2))).toJSONString());
        }
        return notFound(req);
    }

    private static Reply notFound(Req req) {
        return Reply.text(404, "no such page: " + req.url);
    }

    private JSONObject category(String key) {
        JSONArray categories = data.videosDoc.getJSONArray("categories");
        for (int i = 0; i < categories.size(); i++) {
            if (categories.getJSONObject(i).getString("key").equals(key)) {
                return categories.getJSONObject(i);
            }
        }
        return null;
    }

    /** The choice page: each category with its six hottest videos. */
    static JSONArray choiceItems(Data data) {
        JSONArray items = new JSONArray();
        JSONArray categories = data.videosDoc.getJSONArray("categories");
        for (int i = 0; i < categories.size(); i++) {
            JSONObject category = categories.getJSONObject(i);
            JSONObject item = new JSONObject(true);
            item.put("title", category.getString("name"));
            item.put("format", "list");
            item.put("url", Data.EPG_BASE + "/hdv/cate_" + category.getString("key") + ".js");
            JSONArray cates = new JSONArray();
            for (JSONObject v : data.videosByHeat()) {
                if (v.getIntValue("type") == category.getIntValue("type") && cates.size() < 6) {
                    cates.add(cate(v));
                }
            }
            item.put("cates", cates);
            items.add(item);
        }
        return items;
    }

    /** One video of a grid, in the names of RecommendVideoCate / SearchVideoItem. */
    static JSONObject cate(JSONObject v) {
        int id = v.getIntValue("id");
        JSONObject o = new JSONObject(true);
        o.put("title", v.getString("name"));
        o.put("img", Data.poster(v.getString("poster")));
        o.put("format", "bigvideo");
        o.put("url", Data.detailUrl(id));
        o.put("cross_poster", Data.poster(v.getString("poster")));
        o.put("vertical_poster", Data.poster(v.getString("poster")));
        o.put("brief", v.getString("desc"));
        o.put("lasted", Data.lasted(v));
        o.put("numId", String.valueOf(id));
        return o;
    }

    /** A category's tabs: "推荐" and one per genre or area (the dimension the app filters on). */
    private JSONObject categoryTabs(JSONObject category) {
        String key = category.getString("key");
        String dimension = "area".equals(category.getString("by")) ? "按地区" : "按类型";
        JSONArray cates = new JSONArray();
        JSONObject rec = new JSONObject(true);
        rec.put("title", "推荐");
        rec.put("format", "list");
        rec.put("dimension", "推荐");
        rec.put("url", Data.EPG_BASE + "/hdv/" + key + "_rec_p1.js");
        cates.add(rec);
        JSONArray tabs = category.getJSONArray("tabs");
        for (int i = 0; i < tabs.size(); i++) {
            JSONObject tab = new JSONObject(true);
            tab.put("title", tabs.getString(i));
            tab.put("format", "list");
            tab.put("dimension", dimension);
            tab.put("url", Data.EPG_BASE + "/hdv/" + key + "_t" + i + "_p1.js");
            cates.add(tab);
        }
        JSONObject page = new JSONObject(true);
        page.put("title", category.getString("name"));
        page.put("format", "list");
        page.put("url", Data.EPG_BASE + "/hdv/cate_" + key + ".js");
        page.put("total", cates.size());
        page.put("tail", true);
        page.put("cates", cates);
        return page;
    }

    private Reply grid(String title, String prefix, List<JSONObject> list, int pageNum) {
        JSONArray cates = new JSONArray();
        for (JSONObject v : StandinServer.page(list, pageNum, GRID_PAGE_SIZE)) {
            cates.add(cate(v));
        }
        JSONObject page = new JSONObject(true);
        page.put("title", title);
        page.put("format", "list");
        page.put("url", prefix + "1.js");
        page.put("total", list.size());
        page.put("page", pageNum);
        page.put("tail", pageNum >= StandinServer.pageCount(list.size(), GRID_PAGE_SIZE));
        page.put("cates", cates);
        return Reply.script("var yyitem=" + page.toJSONString());
    }

    /** A video's detail page (EpgBvpDataModel): its data and one source with the episode list. */
    private JSONObject detail(JSONObject v) {
        int id = v.getIntValue("id");
        JSONObject page = new JSONObject(true);
        page.put("title", v.getString("name"));
        page.put("format", "bigvideo");
        page.put("url", Data.detailUrl(id));
        page.put("img", Data.poster(v.getString("poster")));
        page.put("thumbnail", Data.poster(v.getString("poster")));
        page.put("desc", v.getString("desc"));
        page.put("lasted", Data.lasted(v));
        page.put("actor", v.getString("actor"));
        page.put("director", v.getString("director"));
        page.put("emcee", v.containsKey("emcee") ? v.getString("emcee") : "");
        page.put("tvchannel", v.containsKey("tvchannel") ? v.getString("tvchannel") : "");
        page.put("category", Data.typeName(v.getIntValue("type")) + " " + v.getString("genre") + " " + v.getString("area")
                + " " + v.getIntValue("year"));
        JSONArray sources = new JSONArray();
        JSONObject source = new JSONObject(true);
        source.put("title", v.getString("site"));
        source.put("url", Data.episodesUrl(id, 1));
        source.put("format", "list");
        source.put("img", Data.poster(v.getString("poster")));
        source.put("countvi", v.getIntValue("episodes"));
        source.put("fromSiteName", v.getString("site"));
        source.put("lasted", Data.lasted(v));
        sources.add(source);
        page.put("cates", sources);
        return page;
    }

    /** Page pageNum of a video's episodes (VideoDataModel with PlayableItem entries). */
    private JSONObject episodes(JSONObject v, int pageNum) {
        int id = v.getIntValue("id");
        int count = v.getIntValue("episodes");
        int type = v.getIntValue("type");
        List<Integer> numbers = new ArrayList<Integer>();
        for (int i = 1; i <= count; i++) {
            numbers.add(i);
        }
        JSONArray cates = new JSONArray();
        for (int n : StandinServer.page(numbers, pageNum, EPISODE_PAGE_SIZE)) {
            JSONObject e = new JSONObject(true);
            e.put("title", type == 1 ? "正片" : type == 3 ? "第" + n + "期" : String.valueOf(n));
            e.put("img", Data.poster(v.getString("poster")));
            e.put("playtype", 4);
            e.put("format", "mp4");
            e.put("url", Data.episodePlayUrl(id, n));
            cates.add(e);
        }
        JSONObject page = new JSONObject(true);
        page.put("title", v.getString("name"));
        page.put("format", "list");
        page.put("total", count);
        page.put("page", pageNum);
        page.put("url", Data.episodesUrl(id, 1));
        page.put("countvi", count);
        page.put("description", "<div>剧情简介:" + v.getString("desc") + "</div>");
        page.put("fromSiteName", v.getString("site"));
        page.put("img", Data.poster(v.getString("poster")));
        page.put("lasted", Data.lasted(v));
        page.put("tail", pageNum >= StandinServer.pageCount(count, EPISODE_PAGE_SIZE));
        page.put("cates", cates);
        return page;
    }

    /** so.rockitv.com: /search (paged results over the third-party videos) and /su (suggestions). */
    Reply rockitv(Req req, String path) {
        String keyword = req.param("kw");
        if (path.startsWith("/su")) {
            JSONArray words = new JSONArray();
            for (JSONObject v : data.videosByHeat()) {
                if (Data.matches(v, keyword) && !words.contains(v.getString("name"))) {
                    words.add(v.getString("name"));
                }
            }
            for (JSONObject v : data.videos) {
                for (String person : (v.getString("actor") + "/" + v.getString("director")).split("/")) {
                    String p = person.trim();
                    if (!p.isEmpty() && !keyword.isEmpty() && p.contains(keyword) && !words.contains(p)) {
                        words.add(p);
                    }
                }
            }
            JSONObject reply = new JSONObject(true);
            reply.put("q", keyword);
            reply.put("s", words);
            return Reply.script("window.sug(" + reply.toJSONString() + ");");
        }
        if (path.startsWith("/search")) {
            data.countSearch(keyword);
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject v : data.videosByHeat()) {
                if (!v.getBooleanValue("own") && Data.matches(v, keyword)) {
                    found.add(v);
                }
            }
            int pageSize = req.intParam("ps", 12);
            int pageNum = req.intParam("pn", 1);
            JSONArray cates = new JSONArray();
            for (JSONObject v : StandinServer.page(found, pageNum, pageSize)) {
                JSONObject o = cate(v);
                o.put("lastmodify", v.getString("year"));
                cates.add(o);
            }
            JSONObject page = new JSONObject(true);
            page.put("title", keyword);
            page.put("format", "list");
            page.put("total", found.size());
            page.put("page", pageNum);
            page.put("tail", pageNum >= StandinServer.pageCount(found.size(), pageSize));
            page.put("cates", cates);
            return Reply.script("var yyitem=" + page.toJSONString());
        }
        return notFound(req);
    }
}
