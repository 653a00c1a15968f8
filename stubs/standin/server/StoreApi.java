/*
 * Part of the server stand-in (see StandinServer): the three TV-app store APIs that the app reads -
 * the XML store API (".../tvassistant/<cmd>", app/util/ApiUrls and AppServerUrls), the znds JSON
 * API (api.znds.com/openapi, ZnDsAppApi) and the shafa JSON API (openapi.shafa.com/v1,
 * ShafaUrlBuilder): hot list and carousel, categories, paged category lists, details, search,
 * keywords, update checks and download counts - all computed from apps.json; the self-update reply
 * (getmultiscreenversion); and the APK files all of them point at, which are small placeholder zips
 * made from the app's entry (counted as downloads when fetched).
 */
package standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.server.StandinServer.Reply;
import standin.server.StandinServer.Req;

/**
 * Answers the XML store commands, the znds and shafa JSON paths, the self-update command and APK
 * fetches, all from the shared Data. Every app list is filtered from data.apps. Each list except
 * the hot ranking is sorted by the entry's own downloads plus the fetches held in
 * data.downloadCounts, then cut into pages by StandinServer.page. Unlike a real store's reply,
 * md5value is always sent empty. The APK bytes served depend only on the requested file name, not
 * on the app entry.
 */
class StoreApi {

    /** Base of the relative icon, screenshot and APK paths of the XML store API. */
    static final String KK_FILES = "http://nontv.server.example/files";
    static final String STORE_IMG = "http://img.appstore.example";
    static final String STORE_APK = "http://cdn.appstore.example/apk";
    static final String UPDATE_FILES = "http://updates.example/files";

    private final Data data;

    StoreApi(Data data) {
        this.data = data;
    }

    // ---------------------------------------------------------------- the data set

    private JSONObject app(String idOrPackage) {
        for (JSONObject app : data.apps) {
            if (app.getString("id").equals(idOrPackage) || app.getString("package").equals(idOrPackage)) {
                return app;
            }
        }
        return null;
    }

    private int downloads(JSONObject app) {
        Integer n = data.downloadCounts.get(app.getString("package"));
        return app.getIntValue("downloads") + (n == null ? 0 : n);
    }

    private List<JSONObject> byCategory(String name) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject app : data.apps) {
            if (app.getString("category").equals(name)) {
                list.add(app);
            }
        }
        return mostDownloaded(list);
    }

    private List<JSONObject> mostDownloaded(List<JSONObject> list) {
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return downloads(b) - downloads(a);
            }
        });
        return list;
    }

    /** Apps whose name, package, category or description holds the keyword. */
    private List<JSONObject> search(String keyword) {
        String k = keyword.trim().toLowerCase();
        List<JSONObject> list = new ArrayList<JSONObject>();
        if (k.isEmpty()) {
            return list;
        }
        for (JSONObject app : data.apps) {
            for (String field : new String[] {"name", "package", "category", "shortdesc", "description"}) {
                if (app.getString(field).toLowerCase().contains(k)) {
                    list.add(app);
                    break;
                }
            }
        }
        return mostDownloaded(list);
    }

    /** The category of the given znds modid ("db") or shafa kind ("sf"). */
    private String categoryName(String store, String id) {
        JSONArray categories = data.appsDoc.getJSONArray("categories");
        for (int i = 0; i < categories.size(); i++) {
            if (categories.getJSONObject(i).getString(store).equals(id)) {
                return categories.getJSONObject(i).getString("name");
            }
        }
        return "";
    }

    private static String apkName(JSONObject app) {
        return app.getString("package") + "_" + app.getString("code") + ".apk";
    }

    private static List<String> shots(JSONObject app) {
        List<String> list = new ArrayList<String>();
        for (int i = 1; i <= app.getIntValue("shots"); i++) {
            list.add("shot" + i + ".png");
        }
        return list;
    }

    private static String sizeText(long bytes) {
        return String.format("%.1fM", bytes / 1048576.0);
    }

    // ---------------------------------------------------------------- XML store API

    Reply kk(Req req, String cmd) {
        switch (cmd) {
            case "gethotapplistinfo": return Reply.xml(hotList(cmd));
            case "getapplistinfobysortid": return Reply.xml(kkList(cmd, req, byCategory(req.param("sortname"))));
            case "getsearchresults": return Reply.xml(kkSearch(cmd, req));
            case "getappinfobyappid": return Reply.xml(kkDetail(cmd, req));
            case "getkeywordlist": return Reply.xml(kkKeywords(cmd, req));
            case "getsortinfo": return Reply.xml(kkSorts(cmd));
            case "setdownloadcount": return Reply.xml(countDownload(cmd, req));
            default: return Reply.xml(Xml.error(cmd, "404", "unknown command"));
        }
    }

    /** One app in the element names of AppListInfoParser / AppListXmlParser / SearchResultParser. */
    private void kkApp(Xml xml, JSONObject app) {
        xml.el("appid", app.getString("id")).el("appname", app.getString("name")).el("point", app.getString("point"))
                .el("count", downloads(app)).el("version", app.getString("version")).el("code", app.getString("code"))
                .el("package", app.getString("package")).el("titlepic", "icons/" + app.getString("package") + ".png")
                .open("cutpic");
        for (String shot : shots(app)) {
            xml.el("pic", "shots/" + shot);
        }
        xml.close("cutpic").el("shortdesc", app.getString("shortdesc")).el("description", app.getString("description"))
                .el("downloadurl", "apk/" + apkName(app)).el("filesize", app.getString("size"))
                .el("md5value", "").el("author", app.getString("author")).el("price", 0)
                .open("devicelist").open("device").el("id", 1).el("name", "TV").close("device").close("devicelist")
                .el("type", 0).el("orderid", app.getIntValue("hot")).el("downloadcount", downloads(app))
                .el("create_date", app.getString("date")).el("update_date", app.getString("date"));
    }

    /** The carousel (zd_info: banner apps) and the ranking (sy_info: apps with hot > 0). */
    private String hotList(String cmd) {
        Xml xml = Xml.result(cmd, true).el("serveraddr", KK_FILES).open("zd_info");
        int seat = 1;
        for (JSONObject app : data.apps) {
            if (app.getBooleanValue("banner")) {
                xml.open("record").el("billname", app.getString("name")).el("pic", "shots/shot1.png")
                        .el("appid", app.getString("id")).el("platformid", 1).el("seat", seat++).el("md5value", "")
                        .close("record");
            }
        }
        xml.close("zd_info").open("sy_info");
        List<JSONObject> hot = new ArrayList<JSONObject>();
        for (JSONObject app : data.apps) {
            if (app.getIntValue("hot") > 0) {
                hot.add(app);
            }
        }
        Collections.sort(hot, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.getIntValue("hot") - a.getIntValue("hot");
            }
        });
        for (JSONObject app : hot) {
            xml.open("record");
            kkApp(xml, app);
            xml.close("record");
        }
        xml.close("sy_info").open("app_sort_info");
        // the categories, each with the names of its apps (AppListInfoParser reads them here)
        JSONArray categories = data.appsDoc.getJSONArray("categories");
        for (int i = 0; i < categories.size(); i++) {
            String name = categories.getJSONObject(i).getString("name");
            xml.open("sortname sortname=\"" + Xml.escape(name) + "\"");
            for (JSONObject app : byCategory(name)) {
                xml.el("appid", app.getString("id")).el("appname", app.getString("name"));
            }
            xml.close("sortname");
        }
        return xml.close("app_sort_info").end();
    }

    private String kkList(String cmd, Req req, List<JSONObject> all) {
        int page = req.intParam("page", 1);
        Xml xml = Xml.result(cmd, true).el("serveraddr", KK_FILES).el("total", all.size()).el("current", page);
        for (JSONObject app : StandinServer.page(all, page, req.intParam("pagesize", 20))) {
            xml.open("record");
            kkApp(xml, app);
            xml.close("record");
        }
        return xml.end();
    }

    private String kkSearch(String cmd, Req req) {
        List<JSONObject> all = search(req.param("keyword"));
        int page = req.intParam("page", 1);
        Xml xml = Xml.result(cmd, true).el("serveraddr", KK_FILES).el("total", all.size()).el("current", page);
        for (JSONObject app : StandinServer.page(all, page, req.intParam("pagesize", 20))) {
            xml.open("record").el("appid", app.getString("id")).el("appname", app.getString("name"))
                    .el("titlepic", "icons/" + app.getString("package") + ".png").open("appinfo");
            kkApp(xml, app);
            xml.close("appinfo").close("record");
        }
        return xml.end();
    }

    private String kkDetail(String cmd, Req req) {
        JSONObject app = app(req.param("appid"));
        if (app == null) {
            return Xml.error(cmd, "1", "no such app");
        }
        Xml xml = Xml.result(cmd, true).el("serveraddr", KK_FILES).open("appinfo");
        kkApp(xml, app);
        return xml.close("appinfo").end();
    }

    private String kkKeywords(String cmd, Req req) {
        List<String> words = data.appsDoc.getJSONArray("keywords").toJavaList(String.class);
        int page = req.intParam("page", 1);
        int pageSize = req.intParam("pagesize", 10);
        Xml xml = Xml.result(cmd, true).el("total", words.size()).el("current", page);
        int order = words.size() - (page - 1) * pageSize;
        for (String word : StandinServer.page(words, page, pageSize)) {
            xml.open("record").el("orderid", order--).el("keyword", word).close("record");
        }
        return xml.end();
    }

    private String kkSorts(String cmd) {
        Xml xml = Xml.result(cmd, true).open("app_sort_info");
        JSONArray categories = data.appsDoc.getJSONArray("categories");
        for (int i = 0; i < categories.size(); i++) {
            String name = categories.getJSONObject(i).getString("name");
            xml.attr("sortname", "sortname", name, "");
        }
        return xml.close("app_sort_info").end();
    }

    private String countDownload(String cmd, Req req) {
        JSONObject app = app(req.param("appid"));
        if (app == null) {
            return Xml.error(cmd, "1", "no such app: " + req.param("appid"));
        }
        addDownload(app.getString("package"));
        return Xml.result(cmd, true).el("downloadcount", downloads(app)).end();
    }

    private void addDownload(String pkg) {
        Integer n = data.downloadCounts.get(pkg);
        data.downloadCounts.put(pkg, n == null ? 1 : n + 1);
    }

    // ---------------------------------------------------------------- znds JSON API

    private JSONObject dbApp(JSONObject app) {
        JSONObject o = new JSONObject(true);
        o.put("appid", app.getString("id"));
        o.put("apptitle", app.getString("name"));
        o.put("packname", app.getString("package"));
        o.put("baoming", app.getString("package"));
        o.put("appver", app.getString("version"));
        o.put("versionCode", app.getString("code"));
        o.put("appico", STORE_IMG + "/icons/" + app.getString("package") + ".png");
        o.put("appsize", sizeText(app.getLongValue("size")));
        o.put("lastapp", app.getString("date"));
        o.put("downnum", String.valueOf(downloads(app)));
        o.put("downurl", STORE_APK + "/" + apkName(app));
        o.put("summary", app.getString("description"));
        StringBuilder pics = new StringBuilder();
        for (String shot : shots(app)) {
            pics.append(pics.length() == 0 ? "" : ",").append(STORE_IMG).append("/shots/").append(shot);
        }
        o.put("piclist", pics.toString());
        o.put("view", "http://api.znds.com/openapi/view.php?id=" + app.getString("id"));
        return o;
    }

    /** {"allnum": "<total>", "1": {...}, "2": {...}} - the numbered form that the app reads. */
    private String dbList(List<JSONObject> all, int page, int pageSize) {
        JSONObject reply = new JSONObject(true);
        reply.put("allnum", String.valueOf(all.size()));
        int i = 1;
        for (JSONObject app : StandinServer.page(all, page, pageSize)) {
            reply.put(String.valueOf(i++), dbApp(app));
        }
        return reply.toJSONString();
    }

    Reply znds(Req req, String path) {
        int page = req.intParam("page", 1);
        int pageSize = req.intParam("pagesize", 20);
        if (path.endsWith("/allapp.php")) {
            return Reply.json(dbList(byCategory(categoryName("db", "7")), page, pageSize));
        }
        if (path.endsWith("/list.php")) {
            return Reply.json(dbList(byCategory(categoryName("db", req.param("modid"))), page, pageSize));
        }
        if (path.endsWith("/sou.php")) {
            data.countSearch(req.param("kw"));
            return Reply.json(dbList(search(req.param("kw")), page, pageSize));
        }
        if (path.endsWith("/soupack.php")) {
            List<JSONObject> found = new ArrayList<JSONObject>();
            JSONObject app = app(req.param("kw"));
            if (app != null) {
                found.add(app);
            } else {
                found.addAll(search(req.param("kw")));
            }
            return Reply.json(dbList(found, 1, pageSize));
        }
        if (path.endsWith("/view.php")) {
            JSONObject app = app(req.param("id"));
            return app == null ? Reply.json("{}") : Reply.json(dbApp(app).toJSONString());
        }
        if (path.endsWith("/kw.php")) {
            JSONObject reply = new JSONObject(true);
            List<String> words = data.appsDoc.getJSONArray("keywords").toJavaList(String.class);
            for (int i = 0; i < words.size(); i++) {
                JSONObject word = new JSONObject();
                word.put("modtitle", words.get(i));
                reply.put(String.valueOf(i + 1), word);
            }
            return Reply.json(reply.toJSONString());
        }
        if (path.endsWith("/acheck.php")) {
            // packs = "(a.b,c.d)": the store's entry of each known package
            JSONObject reply = new JSONObject(true);
            int i = 1;
            for (String pkg : req.param("packs").replace("(", "").replace(")", "").split(",")) {
                JSONObject app = app(pkg.trim());
                if (app != null) {
                    JSONObject o = new JSONObject(true);
                    o.put("baoming", app.getString("package"));
                    o.put("banben", app.getString("version"));
                    o.put("appcode", app.getString("code"));
                    o.put("downurl", STORE_APK + "/" + apkName(app));
                    o.put("appicon", STORE_IMG + "/icons/" + app.getString("package") + ".png");
                    o.put("apptitle", app.getString("name"));
                    o.put("daxiao", sizeText(app.getLongValue("size")));
                    reply.put(String.valueOf(i++), o);
                }
            }
            reply.put("allnum", String.valueOf(i - 1));
            return Reply.json(reply.toJSONString());
        }
        return Reply.text(404, "no such znds api: " + req.url);
    }

    // ---------------------------------------------------------------- shafa JSON API

    private JSONObject sfApp(JSONObject app) {
        JSONObject o = new JSONObject(true);
        o.put("id", app.getString("id"));
        o.put("package_name", app.getString("package"));
        o.put("title", app.getString("name"));
        o.put("version_code", app.getString("code"));
        o.put("version_name", app.getString("version"));
        long seconds = 0;
        try {
            seconds = new SimpleDateFormat("yyyy-MM-dd").parse(app.getString("date")).getTime() / 1000;
        } catch (ParseException e) {
            seconds = 0;
        }
        o.put("update_time", String.valueOf(seconds));
        o.put("file_size", sizeText(app.getLongValue("size")));
        o.put("icon", STORE_IMG + "/icons/" + app.getString("package") + ".png");
        o.put("download_url", STORE_APK + "/" + apkName(app));
        o.put("downloads", downloads(app) + "次");
        o.put("description", app.getString("description"));
        o.put("change_logs", app.getString("shortdesc"));
        o.put("publisher", app.getString("author"));
        JSONArray screenshots = new JSONArray();
        for (String shot : shots(app)) {
            screenshots.add(STORE_IMG + "/shots/" + shot);
        }
        o.put("screenshots", screenshots);
        return o;
    }

    private String sfList(List<JSONObject> all, int page, int count) {
        JSONArray list = new JSONArray();
        for (JSONObject app : StandinServer.page(all, page, count)) {
            list.add(sfApp(app));
        }
        JSONObject reply = new JSONObject(true);
        reply.put("status", true);
        reply.put("data", list);
        JSONObject extra = new JSONObject();
        extra.put("total", all.size());
        reply.put("extra_data", extra);
        return reply.toJSONString();
    }

    Reply shafa(Req req, String path) {
        int page = req.intParam("page", 1);
        int count = req.intParam("count", 20);
        if (path.endsWith("/schemas/kind.json")) {
            JSONArray kinds = new JSONArray();
            JSONArray categories = data.appsDoc.getJSONArray("categories");
            for (int i = 0; i < categories.size(); i++) {
                JSONObject kind = new JSONObject(true);
                kind.put("id", categories.getJSONObject(i).getString("sf"));
                kind.put("name", categories.getJSONObject(i).getString("name"));
                kinds.add(kind);
            }
            JSONObject reply = new JSONObject(true);
            reply.put("status", true);
            reply.put("data", kinds);
            return Reply.json(reply.toJSONString());
        }
        if (path.endsWith("/list.json")) {
            String kind = "1".equals(req.param("type")) ? "1" : req.param("kind");
            return Reply.json(sfList(byCategory(categoryName("sf", kind)), page, count));
        }
        if (path.endsWith("/search.json")) {
            data.countSearch(req.param("kw"));
            return Reply.json(sfList(search(req.param("kw")), page, count));
        }
        if (path.endsWith("/app.json")) {
            JSONObject app = app(req.param("id"));
            JSONObject reply = new JSONObject(true);
            reply.put("status", app != null);
            reply.put("data", app == null ? null : sfApp(app));
            return Reply.json(reply.toJSONString());
        }
        if (path.endsWith("/check_update.json")) {
            // apps = ["a.b","c.d"]: the store's entry of each known package, in that order
            JSONArray list = new JSONArray();
            JSONArray asked = req.param("apps").startsWith("[") ? JSON.parseArray(req.param("apps")) : new JSONArray();
            for (int i = 0; i < asked.size(); i++) {
                JSONObject app = app(asked.getString(i));
                if (app != null) {
                    list.add(sfApp(app));
                }
            }
            JSONObject reply = new JSONObject(true);
            reply.put("status", true);
            reply.put("data", list);
            return Reply.json(reply.toJSONString());
        }
        return Reply.text(404, "no such shafa api: " + req.url);
    }

    // ---------------------------------------------------------------- self-update and APK files

    Reply selfUpdate(Req req) {
        JSONObject update = data.appsDoc.getJSONObject("selfUpdate");
        if (update == null) {
            return Reply.xml(Xml.result("getmultiscreenversion", false).end());
        }
        String apk = "MultiscreenHelper_" + update.getString("versionCode") + ".apk";
        return Reply.xml(Xml.result("getmultiscreenversion", true).el("serveraddr", UPDATE_FILES)
                .el("productid", update.getString("productid")).el("productname", update.getString("productname"))
                .el("apkname", update.getString("apkname")).el("versionName", update.getString("versionName"))
                .el("versionCode", update.getString("versionCode")).el("downloadurl", apk)
                .el("filesize", placeholderApk(apk).length).el("updatecontent", update.getString("updatecontent"))
                .el("updatetime", update.getString("updatetime")).end());
    }

    /** An APK named <package>_<code>.apk (or any other name): a placeholder zip; counts a download. */
    Reply apk(Req req, String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.endsWith("/MultiScreenAssistant/MultiScreenAssistant.apk")) { // the TV-side app (install/WukongInstaller)
            return new Reply(200, "application/vnd.android.package-archive", standin.tv.TvStandin.tvAppApk());
        }
        // The package is everything before the last underscore, so "com.foo_12.apk" counts a
        // download for "com.foo", and a name without an underscore such as "com.foo.apk" does too.
        // The version code after the underscore is never compared with the entry's code, so
        // "com.foo_99.apk" also counts.
        String pkg = name.contains("_") ? name.substring(0, name.lastIndexOf('_')) : name.replace(".apk", "");
        if (app(pkg) != null) {
            addDownload(pkg);
        }
        return new Reply(200, "application/vnd.android.package-archive", placeholderApk(name));
    }

    /** A small zip that names the package and version it stands for (always the same bytes). */
    static byte[] placeholderApk(String name) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bos);
            ZipEntry entry = new ZipEntry("placeholder.txt");
            entry.setTime(0);
            zip.putNextEntry(entry);
            zip.write(("Placeholder APK of the server stand-in: " + name + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.close();
            return bos.toByteArray();
        } catch (IOException e) {
            return new byte[0];
        }
    }
}
