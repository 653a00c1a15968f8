/*
 * Part of the server stand-in (see StandinServer): the data set read from
 * stubs/standin/server/data (videos.json, community.json, apps.json, channels.json, regions.json,
 * img/) and the state the app changes while the stand-in runs (users, follows, comments, praise,
 * favourites, watch history, reminders, profile edits, avatars, searches, download counts). All of
 * it is in memory; callers hold the Data object's lock.
 */
package standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Data {

    /** Where the stand-in says its catalogue, images and avatars are. */
    static final String EPG_BASE = "http://epg.tvportal.example";
    static final String IMG_BASE = "http://img.tvportal.example";
    static final String MINITV_BASE = "http://api.example/KKINTEF/KKMOBILE/minitv";

    private final File dir;
    final JSONObject videosDoc;
    final JSONObject appsDoc;
    final JSONObject channelsDoc;
    final JSONObject regionsDoc;

    final List<JSONObject> videos = new ArrayList<JSONObject>();
    final Map<Integer, JSONObject> videoById = new HashMap<Integer, JSONObject>();
    final List<JSONObject> apps = new ArrayList<JSONObject>();

    final Map<String, User> users = new LinkedHashMap<String, User>();
    final List<Follow> follows = new ArrayList<Follow>();
    final List<Comment> comments = new ArrayList<Comment>();
    final List<Store> stores = new ArrayList<Store>();
    final List<History> history = new ArrayList<History>();
    final List<Remind> reminds = new ArrayList<Remind>();
    final Map<String, byte[]> avatars = new HashMap<String, byte[]>();
    final Map<String, Integer> searchCounts = new HashMap<String, Integer>();
    final Map<String, Integer> downloadCounts = new HashMap<String, Integer>();
    /** Play logs that came without a user (uploadvideoplaylog with userid 0): video id -> count. */
    final Map<Integer, Integer> anonymousPlays = new HashMap<Integer, Integer>();

    private int nextUserId = 1001;
    private int nextCommentId = 1;
    private int nextStoreId = 1;
    private int nextHistoryId = 1;
    private int nextRemindId = 1;

    public static class User {
        public String id;
        public String nickname;
        public String photo;
        public String sex = "0";
        public String birthday = "";
        public String location = "";
        public String introduction = "";
        public String openid = "";
        public String source = "";
        public int activeDegree;
        public String coverid = "1";
    }

    public static class Follow {
        public String user;
        public String follows;
        public String date;
        /** False until the followed user has cleared the new-fans list. */
        public boolean seen;
    }

    public static class Comment {
        public int id;
        public int video;
        public String user;
        /** 0 for a first-level comment, else the first-level comment replied to. */
        public int parent;
        /** The user answered by a reply ("" for a first-level comment). */
        public String at = "";
        public String content;
        public String date;
        public Set<String> goods = new LinkedHashSet<String>();
        public int top;
    }

    public static class Store {
        public int id;
        public String user;
        public int video;
        public String date;
        public int episodes;
    }

    public static class History {
        public int id;
        public String user;
        public int video;
        public String date;
        public int episode;
        public String title = "";
        public String episodeUrl = "";
        public String playTime = "";
        public String totalTime = "";
        public String site = "";
    }

    /** A reply to a user's comment that the user has not seen yet. */
    public static class Remind {
        public int id;
        public String user;
        public int reply;
    }

    Data(File dir) throws IOException {
        this.dir = dir;
        videosDoc = read("videos.json");
        appsDoc = read("apps.json");
        channelsDoc = read("channels.json");
        regionsDoc = read("regions.json");
        JSONArray array = videosDoc.getJSONArray("videos");
        for (int i = 0; i < array.size(); i++) {
            JSONObject video = array.getJSONObject(i);
            videos.add(video);
            videoById.put(video.getIntValue("id"), video);
        }
        array = appsDoc.getJSONArray("apps");
        for (int i = 0; i < array.size(); i++) {
            apps.add(array.getJSONObject(i));
        }
        loadCommunity(read("community.json"));
    }

    private void loadCommunity(JSONObject doc) {
        JSONArray array = doc.getJSONArray("users");
        for (int i = 0; i < array.size(); i++) {
            JSONObject o = array.getJSONObject(i);
            User user = new User();
            user.id = o.getString("id");
            user.nickname = o.getString("nickname");
            user.photo = IMG_BASE + "/avatar/" + o.getString("photo");
            user.sex = o.getString("sex");
            user.birthday = o.getString("birthday");
            user.location = o.getString("location");
            user.introduction = o.getString("introduction");
            user.openid = o.getString("openid");
            user.source = o.getString("source");
            user.activeDegree = o.getIntValue("activeDegree");
            users.put(user.id, user);
        }
        array = doc.getJSONArray("follows");
        for (int i = 0; i < array.size(); i++) {
            JSONObject o = array.getJSONObject(i);
            Follow follow = new Follow();
            follow.user = o.getString("user");
            follow.follows = o.getString("follows");
            follow.date = o.getString("date");
            follow.seen = true;
            follows.add(follow);
        }
        array = doc.getJSONArray("comments");
        for (int i = 0; i < array.size(); i++) {
            JSONObject o = array.getJSONObject(i);
            Comment comment = new Comment();
            comment.id = o.getIntValue("id");
            comment.video = o.getIntValue("video");
            comment.user = o.getString("user");
            comment.parent = o.getIntValue("parent");
            comment.at = o.getString("at");
            comment.content = o.getString("content");
            comment.date = o.getString("date");
            comment.goods.addAll(o.getJSONArray("goods").toJavaList(String.class));
            comment.top = o.getIntValue("top");
            comments.add(comment);
            nextCommentId = Math.max(nextCommentId, comment.id + 1);
        }
        array = doc.getJSONArray("stores");
        for (int i = 0; i < array.size(); i++) {
            JSONObject o = array.getJSONObject(i);
            addStore(o.getString("user"), o.getIntValue("video"), o.getString("date"), o.getIntValue("episodes"));
        }
        array = doc.getJSONArray("history");
        for (int i = 0; i < array.size(); i++) {
            JSONObject o = array.getJSONObject(i);
            History h = addHistory(o.getString("user"), o.getIntValue("video"), o.getString("date"));
            h.episode = o.getIntValue("episode");
            h.title = o.getString("title");
            h.playTime = o.getString("playTime");
            h.totalTime = o.getString("totalTime");
            h.site = o.getString("site");
            h.episodeUrl = episodePlayUrl(h.video, h.episode);
        }
    }

    private JSONObject read(String name) throws IOException {
        return JSON.parseObject(new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8));
    }

    public File getDir() {
        return dir;
    }

    private JSONObject withdrawnSelfUpdate;

    /**
     * Sets what the self-update check (getmultiscreenversion) offers: the name and code of the
     * newest build of the app; a null name withdraws the offer, and the check answers
     * successful=no.
     */
    public synchronized void offerSelfUpdate(String versionName, String versionCode) {
        JSONObject update = appsDoc.getJSONObject("selfUpdate");
        if (update != null) {
            withdrawnSelfUpdate = update;
        }
        if (versionName == null) {
            appsDoc.remove("selfUpdate");
            return;
        }
        update = withdrawnSelfUpdate;
        appsDoc.put("selfUpdate", update);
        update.put("versionName", versionName);
        update.put("versionCode", versionCode);
    }

    /** Puts a new app in the store (version 1.0.0, code 100), listed in its category by downloads. */
    public synchronized void publishApp(String id, String pkg, String name, String category, int downloads) {
        JSONObject app = new JSONObject(true);
        app.put("id", id);
        app.put("package", pkg);
        app.put("name", name);
        app.put("category", category);
        app.put("version", "1.0.0");
        app.put("code", "100");
        app.put("point", "4");
        app.put("downloads", downloads);
        app.put("size", 2 * 1048576L);
        app.put("date", "2016-01-01");
        app.put("author", name);
        app.put("shortdesc", name);
        app.put("description", name);
        app.put("hot", 0);
        app.put("banner", false);
        app.put("shots", 1);
        apps.add(app);
    }

    /**
     * The data directory: the system property standin.data, else stubs/standin/server/data under the
     * working directory or one of its parents, else beside the compiled classes' project.
     */
    static File findDataDir() throws IOException {
        String prop = System.getProperty("standin.data");
        if (prop != null && new File(prop, "videos.json").isFile()) {
            return new File(prop);
        }
        List<File> starts = new ArrayList<File>();
        starts.add(new File(System.getProperty("user.dir")).getAbsoluteFile());
        try {
            starts.add(new File(Data.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (URISyntaxException | SecurityException | NullPointerException e) {
            // only the working directory is searched
        }
        for (File start : starts) {
            for (File f = start; f != null; f = f.getParentFile()) {
                File candidate = new File(f, "stubs/standin/server/data");
                if (new File(candidate, "videos.json").isFile()) {
                    return candidate;
                }
            }
        }
        throw new IOException("stand-in data not found: set -Dstandin.data=<dir> or run from the project directory");
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // ---- users ----

    User user(String id) {
        return id == null ? null : users.get(id);
    }

    /**
     * The user signed in with openid and source, created on first sign-in. An account of the data
     * set whose source value differs from the app's also matches by openid and the user name the
     * request carries (the passport login sends the name the passport returned).
     */
    User signIn(String openid, String source, String nickname, String photo) {
        for (User user : users.values()) {
            if (user.openid.equals(openid) && (user.source.equals(source)
                    || nickname != null && !nickname.isEmpty() && user.nickname.equals(nickname))) {
                return user;
            }
        }
        User user = new User();
        user.id = String.valueOf(nextUserId++);
        user.openid = openid;
        user.source = source;
        user.nickname = nickname == null || nickname.isEmpty() ? "用户" + user.id : nickname;
        user.photo = photo == null || photo.isEmpty() ? IMG_BASE + "/avatar/avatar.png" : photo;
        users.put(user.id, user);
        return user;
    }

    /** Ids of the users that user follows, newest follow first. */
    List<String> followees(String user) {
        List<String> list = new ArrayList<String>();
        for (int i = follows.size() - 1; i >= 0; i--) {
            if (follows.get(i).user.equals(user)) {
                list.add(follows.get(i).follows);
            }
        }
        return list;
    }

    /** Ids of the users following user, newest first. */
    List<String> fans(String user) {
        List<String> list = new ArrayList<String>();
        for (int i = follows.size() - 1; i >= 0; i--) {
            if (follows.get(i).follows.equals(user)) {
                list.add(follows.get(i).user);
            }
        }
        return list;
    }

    boolean isFollowing(String user, String other) {
        for (Follow follow : follows) {
            if (follow.user.equals(user) && follow.follows.equals(other)) {
                return true;
            }
        }
        return false;
    }

    /** True when added, false when user already followed other. */
    boolean follow(String user, String other) {
        if (isFollowing(user, other)) {
            return false;
        }
        Follow follow = new Follow();
        follow.user = user;
        follow.follows = other;
        follow.date = now();
        follows.add(follow);
        return true;
    }

    boolean unfollow(String user, String other) {
        for (int i = 0; i < follows.size(); i++) {
            if (follows.get(i).user.equals(user) && follows.get(i).follows.equals(other)) {
                follows.remove(i);
                return true;
            }
        }
        return false;
    }

    /** How many videos user has watched (distinct). */
    int watchCount(String user) {
        Set<Integer> set = new LinkedHashSet<Integer>();
        for (History h : history) {
            if (h.user.equals(user)) {
                set.add(h.video);
            }
        }
        return set.size();
    }

    /** Activity of a user: the seeded degree plus what the user did here. */
    int activity(User user) {
        int n = user.activeDegree;
        for (Comment c : comments) {
            if (c.user.equals(user.id)) {
                n += 3;
            }
        }
        return n + 2 * watchCount(user.id) + fans(user.id).size();
    }

    // ---- videos ----

    JSONObject video(int id) {
        return videoById.get(id);
    }

    /** The video whose detail page is url (…/item_<id>.js) or whose source id is sourceid. */
    JSONObject videoBySource(String url, String sourceid) {
        int id = idFromUrl(url);
        if (id < 0) {
            try {
                id = Integer.parseInt(sourceid.trim());
            } catch (NumberFormatException e) {
                id = -1;
            }
        }
        return videoById.get(id);
    }

    static int idFromUrl(String url) {
        if (url == null) {
            return -1;
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("item_(\\d+)").matcher(url);
        return m.find() ? Integer.parseInt(m.group(1)) : -1;
    }

    static String detailUrl(int id) {
        return EPG_BASE + "/bvp/item_" + id + ".js";
    }

    static String episodesUrl(int id, int page) {
        return EPG_BASE + "/ep/item_" + id + "_p" + page + ".js";
    }

    static String episodePlayUrl(int id, int episode) {
        return "http://media.tvportal.example/" + id + "/" + Math.max(1, episode) + ".mp4";
    }

    static String poster(String file) {
        return IMG_BASE + "/poster/" + file;
    }

    /** Users who watched the video, the latest watcher first. */
    List<String> watchers(int video) {
        List<String> list = new ArrayList<String>();
        for (int i = history.size() - 1; i >= 0; i--) {
            History h = history.get(i);
            if (h.video == video && !list.contains(h.user)) {
                list.add(h.user);
            }
        }
        return list;
    }

    int commentCount(int video) {
        int n = 0;
        for (Comment c : comments) {
            if (c.video == video) {
                n++;
            }
        }
        return n;
    }

    int watchTotal(int video) {
        int n = anonymousPlays.containsKey(video) ? anonymousPlays.get(video) : 0;
        for (History h : history) {
            if (h.video == video) {
                n++;
            }
        }
        return n;
    }

    /** The data set's heat plus what happened here: plays, comments and favourites. */
    int heat(JSONObject video) {
        int id = video.getIntValue("id");
        int n = video.getIntValue("heat") + 20 * watchTotal(id) + 10 * commentCount(id);
        for (Store s : stores) {
            if (s.video == id) {
                n += 10;
            }
        }
        return n;
    }

    /** All videos, hottest first. */
    List<JSONObject> videosByHeat() {
        List<JSONObject> list = new ArrayList<JSONObject>(videos);
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return heat(b) - heat(a);
            }
        });
        return list;
    }

    /** "全片" for a film, "全N集" / "更新至N集" for series, "更新至第N期" for shows. */
    static String lasted(JSONObject video) {
        int episodes = video.getIntValue("episodes");
        switch (video.getIntValue("type")) {
            case 1:
                return "全片";
            case 3:
                return "更新至第" + episodes + "期";
            default:
                return video.getIntValue("year") >= 2015 ? "更新至" + episodes + "集" : "全" + episodes + "集";
        }
    }

    static String typeName(int type) {
        switch (type) {
            case 1:
                return "电影";
            case 2:
                return "电视剧";
            case 3:
                return "综艺";
            case 4:
                return "动漫";
            default:
                return "其他";
        }
    }

    /** Whether the keyword (case ignored) is in the video's name, actors, director, host or genre. */
    static boolean matches(JSONObject video, String keyword) {
        String k = keyword.trim().toLowerCase();
        if (k.isEmpty()) {
            return false;
        }
        for (String field : new String[] {"name", "actor", "director", "emcee", "genre", "area"}) {
            String value = video.getString(field);
            if (value != null && value.toLowerCase().contains(k)) {
                return true;
            }
        }
        return false;
    }

    void countSearch(String keyword) {
        String k = keyword.trim();
        if (!k.isEmpty()) {
            Integer n = searchCounts.get(k);
            searchCounts.put(k, n == null ? 1 : n + 1);
        }
    }

    // ---- comments ----

    Comment comment(int id) {
        for (Comment c : comments) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    Comment addComment(String user, int video, String content, int parent, String at) {
        Comment c = new Comment();
        c.id = nextCommentId++;
        c.user = user;
        c.video = video;
        c.content = content;
        c.parent = parent;
        c.at = at == null ? "" : at;
        c.date = now();
        comments.add(c);
        if (parent > 0) {
            Comment first = comment(parent);
            Set<String> told = new LinkedHashSet<String>();
            if (!c.at.isEmpty()) {
                told.add(c.at);
            }
            if (first != null) {
                told.add(first.user);
            }
            told.remove(user);
            for (String other : told) {
                Remind remind = new Remind();
                remind.id = nextRemindId++;
                remind.user = other;
                remind.reply = c.id;
                reminds.add(remind);
            }
        }
        return c;
    }

    /** First-level comments of a video: set-top first, then newest first. */
    List<Comment> firstComments(int video) {
        List<Comment> list = new ArrayList<Comment>();
        for (Comment c : comments) {
            if (c.video == video && c.parent == 0) {
                list.add(c);
            }
        }
        Collections.sort(list, new Comparator<Comment>() {
            @Override
            public int compare(Comment a, Comment b) {
                if (a.top != b.top) {
                    return b.top - a.top;
                }
                return b.id - a.id;
            }
        });
        return list;
    }

    /** Replies to a first-level comment, oldest first. */
    List<Comment> replies(int first) {
        List<Comment> list = new ArrayList<Comment>();
        for (Comment c : comments) {
            if (c.parent == first) {
                list.add(c);
            }
        }
        return list;
    }

    // ---- favourites and history ----

    Store store(String user, int video) {
        for (Store s : stores) {
            if (s.user.equals(user) && s.video == video) {
                return s;
            }
        }
        return null;
    }

    Store addStore(String user, int video, String date, int episodes) {
        Store s = store(user, video);
        if (s == null) {
            s = new Store();
            s.id = nextStoreId++;
            s.user = user;
            s.video = video;
            stores.add(s);
        }
        s.date = date == null || date.isEmpty() ? now() : date;
        s.episodes = episodes;
        return s;
    }

    /** The user's record of the video, moved to the end (latest), created if missing. */
    History addHistory(String user, int video, String date) {
        History h = null;
        for (int i = 0; i < history.size(); i++) {
            if (history.get(i).user.equals(user) && history.get(i).video == video) {
                h = history.remove(i);
                break;
            }
        }
        if (h == null) {
            h = new History();
            h.id = nextHistoryId++;
            h.user = user;
            h.video = video;
        }
        h.date = date == null || date.isEmpty() ? now() : date;
        history.add(h);
        return h;
    }

    /** The user's history, latest first. */
    List<History> historyOf(String user) {
        List<History> list = new ArrayList<History>();
        for (int i = history.size() - 1; i >= 0; i--) {
            if (history.get(i).user.equals(user)) {
                list.add(history.get(i));
            }
        }
        return list;
    }
}
