/*
 * Part of the TV stand-in (see TvStandin): the stand-in TV box's apps, memory and storage,
 * and its HTTP port (8089) from which the phone reads the installed-apps XML, the uninstall
 * list, app icons and the APKs of the box's own store updates. Installs download the APK they
 * are given (Fetch: only from this machine), read its manifest (ApkFile) and add the app;
 * uninstall removes it; run brings it to the front; the accelerate command stops the apps in
 * the background and clears caches, freeing their memory. All state is in memory.
 */
package standin.tv;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import obdano.network.protocol.AppOperationInfo;
import obdano.network.protocol.AppOperationResult;
import obdano.network.protocol.CommonTool;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class TvApps {

    public static final int HTTP_PORT = 8089;
    /** where the installed-apps XML is (the device info names it as tvpath) */
    public static final String LIST_PATH = "/data/data/com.konka.tvbutlerfortv/files/post.xml";
    /** the uninstall list (apkinfo XML), named relative to the HTTP root in the 20482 reply */
    public static final String UNINSTALL_PATH = "apps/apkinfo.xml";
    static final long MB = 1024L * 1024L;
    static final long MEMORY_TOTAL = 1024 * MB;
    static final long MEMORY_SYSTEM = 380 * MB;
    static final long STORAGE_TOTAL = 8192 * MB;
    static final long STORAGE_SYSTEM = 2300 * MB;
    /** the launcher, which is in front when no app is */
    static final String LAUNCHER = "com.android.launcher";

    /** one installed app */
    public static final class App {
        public final String pkg;
        public final String name;
        public final String versionName;
        public final int versionCode;
        public final long size;
        /** memory the app takes while it runs */
        public final long memory;
        public final boolean system;
        public final String category;

        App(String pkg, String name, String versionName, int versionCode, long size, long memory, boolean system,
                String category) {
            this.pkg = pkg;
            this.name = name;
            this.versionName = versionName;
            this.versionCode = versionCode;
            this.size = size;
            this.memory = memory;
            this.system = system;
            this.category = category;
        }

        @Override
        public String toString() {
            return name + " (" + pkg + " " + versionName + ")";
        }
    }

    private final TvStandin tv;
    private final Map<String, App> installed = new LinkedHashMap<>();
    /** the box's own store: the newest version of a package it offers, as an APK */
    private final Map<String, byte[]> store = new LinkedHashMap<>();
    /** running apps, the one in front last */
    private final List<String> running = new ArrayList<>();
    private long cache = 180 * MB;
    private final ExecutorService installer = Executors.newSingleThreadExecutor();
    private volatile String installing;
    private volatile boolean cancelInstall;
    private volatile int installProgress;
    /** what the installer fetched, in order */
    public final List<String> fetched = new java.util.concurrent.CopyOnWriteArrayList<>();
    private HttpServer http;

    TvApps(TvStandin tv, boolean withTvApp) {
        this.tv = tv;
        // the box as it comes: a few apps, one of them with a newer version in the box's store
        add(new App(LAUNCHER, "桌面", "4.4.2", 19, 12 * MB, 60 * MB, true, "系统"));
        add(new App("com.android.settings", "设置", "4.4.2", 19, 8 * MB, 25 * MB, true, "系统"));
        add(new App("com.dianshijia.newlive", "电视家", "2.9.1", 291, 21 * MB, 90 * MB, false, "直播"));
        add(new App("com.ktcp.video", "云视听极光", "3.2.0", 320, 46 * MB, 140 * MB, false, "影视"));
        add(new App("com.gitvdemo.video", "银河奇异果", "7.1.0", 710, 38 * MB, 120 * MB, false, "影视"));
        add(new App("com.moretv.android", "电视猫", "3.1.6", 316, 28 * MB, 110 * MB, false, "影视"));
        // the market whose install service (TvMarket) the box runs, put on by the box's maker
        add(new App(TvMarket.APP_PACKAGE, "悟空助手", "2.8.0", 280, 7 * MB, 35 * MB, true, "工具"));
        if (withTvApp) {
            add(new App(TvStandin.TV_APP_PACKAGE, "电视控", "2.4", 24, 6 * MB, 40 * MB, false, "工具"));
        }
        store.put("com.ktcp.video", ApkFile.make("com.ktcp.video", 330, "3.3.0", "云视听极光"));
        running.add("com.ktcp.video");
        running.add("com.gitvdemo.video");
        running.add(LAUNCHER);
    }

    // ---- what a test or a run reads ----

    public synchronized List<App> installed() {
        return new ArrayList<>(installed.values());
    }

    /** puts an app on the box as installed earlier, at that version (a run's or a test's starting state) */
    public App installEarlier(String pkg, String name, String versionName, int versionCode) {
        return install(null, 5 * MB, pkg, name, versionName, String.valueOf(versionCode));
    }

    /** the installed app of that package, or null */
    public synchronized App app(String pkg) {
        return pkg == null ? null : installed.get(pkg);
    }

    public synchronized boolean isInstalled(String pkg) {
        return pkg != null && installed.containsKey(pkg);
    }

    public synchronized List<String> running() {
        return new ArrayList<>(running);
    }

    /** the app in front */
    public synchronized String foreground() {
        return running.isEmpty() ? LAUNCHER : running.get(running.size() - 1);
    }

    public synchronized long memoryUsed() {
        long used = MEMORY_SYSTEM;
        for (String pkg : running) {
            App app = installed.get(pkg);
            if (app != null) {
                used += app.memory;
            }
        }
        return used;
    }

    public synchronized long storageUsed() {
        long used = STORAGE_SYSTEM + cache;
        for (App app : installed.values()) {
            used += app.size;
        }
        return used;
    }

    private synchronized void add(App app) {
        installed.put(app.pkg, app);
    }

    /** brings an installed app to the front */
    public synchronized boolean run(String pkg) {
        if (!isInstalled(pkg)) {
            return false;
        }
        running.remove(pkg);
        running.add(pkg);
        cache += installed.get(pkg).memory / 20; // an app that runs leaves some cache behind
        return true;
    }

    /** the home key */
    synchronized void home() {
        running.remove(LAUNCHER);
        running.add(LAUNCHER);
    }

    // ---- the multiple channel ----

    void onAppOperation(int connectId, AppOperationInfo op) {
        switch (op.getCmd()) {
            case 20481: // the update list (optType 1) or the uninstall list (optType 3)
                if (op.getOptType() == 1) {
                    tv.sendMultiple(connectId, result(20482, 1, updatesXml()));
                } else {
                    tv.sendMultiple(connectId, result(20482, 3, UNINSTALL_PATH));
                }
                tv.print("apps: list " + op.getOptType() + " asked");
                break;
            case 20494: // device info
                tv.sendMultiple(connectId, result(20495, 0, deviceInfoXml()));
                tv.print("apps: device info asked");
                break;
            case 20490: // install or update
                install(connectId, op);
                break;
            case 20491: // uninstall (1) or run (2)
                String pkg = findPackage(op);
                if (op.getOptType() == 2) {
                    boolean ran = run(pkg);
                    tv.print("apps: run " + op.getApkPkgName() + (ran ? "" : ": not installed"));
                } else {
                    boolean removed = uninstall(pkg);
                    tv.print("apps: uninstall " + op.getApkPkgName() + (removed ? "" : ": refused"));
                    tv.sendMultiple(connectId, result(20492, removed ? 2 : 4, pkg != null ? pkg : op.getApkPkgName()));
                }
                break;
            case 20507: // cancel install
                if (installing != null && installing.equals(op.getApkPkgName())) {
                    cancelInstall = true;
                    tv.print("apps: cancel install of " + installing);
                }
                break;
            case 0x6301: // install progress on
                if (installing != null) {
                    tv.sendMultiple(connectId, progress(installProgress));
                }
                break;
            case 0x6302:
                break;
            default:
                tv.print("apps: unknown app operation " + op.getCmd());
        }
    }

    void onCommonTool(int connectId, CommonTool tool) {
        switch (tool.getCmd()) {
            case 25104: { // memory and storage
                JSONObject info = new JSONObject();
                long used = memoryUsed();
                long storage = storageUsed();
                info.put("return", 0);
                info.put("mem_info", (int) (used * 100 / MEMORY_TOTAL));
                info.put("storage_info", (int) (storage * 100 / STORAGE_TOTAL));
                info.put("mem_used_size", used);
                info.put("mem_total_size", MEMORY_TOTAL);
                info.put("storage_used_size", storage);
                info.put("storage_total_size", STORAGE_TOTAL);
                tv.sendMultiple(connectId, tool(57872, info));
                tv.print("tools: memory " + used / MB + "/" + MEMORY_TOTAL / MB + " MB, storage " + storage / MB + "/"
                        + STORAGE_TOTAL / MB + " MB");
                break;
            }
            case 25105: { // accelerate
                JSONObject begin = new JSONObject();
                begin.put("return", 0);
                tv.sendMultiple(connectId, tool(57873, begin));
                long[] freed = accelerate();
                JSONObject end = new JSONObject();
                end.put("return", 0);
                end.put("mem_size", freed[0]);
                end.put("storage_size", freed[1]);
                tv.sendMultiple(connectId, tool(25106, end));
                tv.print("tools: accelerated, freed " + freed[0] / MB + " MB memory, " + freed[1] / MB + " MB cache");
                break;
            }
            default:
                tv.print("tools: unknown command " + tool.getCmd());
        }
    }

    /** stops every app but the one in front and the launcher, and clears the caches */
    public synchronized long[] accelerate() {
        String front = foreground();
        long before = memoryUsed();
        List<String> keep = new ArrayList<>();
        for (String pkg : running) {
            if (pkg.equals(front) || pkg.equals(LAUNCHER)) {
                keep.add(pkg);
            }
        }
        running.retainAll(keep);
        long cleared = cache;
        cache = 0;
        return new long[] {before - memoryUsed(), cleared};
    }

    private String findPackage(AppOperationInfo op) {
        synchronized (this) {
            if (isInstalled(op.getApkPkgName())) {
                return op.getApkPkgName();
            }
            for (App app : installed.values()) {
                if (app.pkg.equals(op.getApkName()) || app.name.equals(op.getApkName())) {
                    return app.pkg;
                }
            }
        }
        return null;
    }

    /** system apps and the TV-side app that is running the link cannot be removed */
    public synchronized boolean uninstall(String pkg) {
        App app = pkg == null ? null : installed.get(pkg);
        if (app == null || app.system || TvStandin.TV_APP_PACKAGE.equals(pkg)) {
            return false;
        }
        installed.remove(pkg);
        running.remove(pkg);
        return true;
    }

    private void install(final int connectId, final AppOperationInfo op) {
        tv.print("apps: install " + op.getApkName() + " (" + op.getApkPkgName() + ") from " + op.getApkUrl());
        installer.submit(new Runnable() {
            @Override
            public void run() {
                installing = op.getApkPkgName();
                cancelInstall = false;
                installProgress = 0;
                tv.sendMultiple(connectId, progress(0));
                final int[] lastSent = {0};
                Fetch.Result got = Fetch.get(op.getApkUrl(), 256 * 1024 * 1024, new Fetch.Progress() {
                    @Override
                    public boolean onProgress(long received, long total) {
                        // the download is the first 90 %, installing the rest
                        int percent = total > 0 ? (int) (received * 90 / total) : Math.min(89, (int) (received / MB));
                        if (percent / 10 != lastSent[0] / 10) {
                            lastSent[0] = percent;
                            installProgress = percent;
                            tv.sendMultiple(connectId, progress(percent));
                        }
                        return !cancelInstall;
                    }
                });
                fetched.add(got.toString());
                tv.print("apps: fetched " + got);
                String pkg = op.getApkPkgName();
                int outcome;
                if (cancelInstall) {
                    outcome = 5;
                } else if (!got.ok() || got.received == 0) {
                    outcome = 3;
                } else {
                    ApkFile apk = ApkFile.read(got.body);
                    App done = install(apk, got.body.length, op.getApkPkgName(), op.getApkName(), op.getApkVersionName(),
                            op.getApkVersionCode());
                    if (done == null) {
                        outcome = 3;
                    } else {
                        pkg = done.pkg;
                        installProgress = 100;
                        tv.sendMultiple(connectId, progress(100));
                        outcome = 1;
                    }
                }
                installing = null;
                tv.print("apps: install of " + pkg + (outcome == 1 ? " done" : outcome == 5 ? " cancelled" : " failed"));
                tv.sendMultiple(connectId, result(20492, outcome, pkg));
            }
        });
    }

    /**
     * Installs what an APK holds: its own manifest names it; an APK whose manifest cannot be read
     * is taken under the package the command names (the store tells the box what it sends).
     */
    synchronized App install(ApkFile apk, long size, String pkgAsked, String nameAsked, String versionAsked,
            String codeAsked) {
        String pkg = apk != null ? apk.packageName : pkgAsked;
        if (pkg == null || pkg.isEmpty()) {
            return null;
        }
        App old = installed.get(pkg);
        String name = apk != null && apk.label != null ? apk.label
                : nameAsked != null ? nameAsked : old != null ? old.name : pkg;
        String versionName = apk != null && apk.versionName != null ? apk.versionName
                : versionAsked != null ? versionAsked : "1.0";
        int versionCode = apk != null ? apk.versionCode : parseInt(codeAsked);
        long memory = old != null ? old.memory : 40 * MB + size;
        App app = new App(pkg, name, versionName, versionCode, size, memory, false,
                old != null ? old.category : "应用");
        installed.put(pkg, app);
        return app;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static AppOperationResult result(int cmd, int result, String xml) {
        AppOperationResult r = new AppOperationResult();
        r.setCmd(cmd);
        r.setResult(result);
        r.setAppXml(xml);
        return r;
    }

    private static AppOperationResult progress(int percent) {
        AppOperationResult r = new AppOperationResult();
        r.setCmd(20493);
        r.setProgress(percent);
        return r;
    }

    private static CommonTool tool(int cmd, JSONObject info) {
        CommonTool t = new CommonTool();
        t.setCmd(cmd);
        t.setToolInfo(info.toJSONString());
        return t;
    }

    // ---- the XML the phone reads ----

    /** the device info (20495) */
    String deviceInfoXml() {
        int userApps = 0;
        for (App app : installed()) {
            if (!app.system) {
                userApps++;
            }
        }
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><deviceinfo>" + tag("name", tv.deviceName())
                + tag("cpu", "ARM Cortex-A9 x4 1.5GHz") + tag("memery", MEMORY_TOTAL / MB + "MB")
                + tag("screen_size", "42") + tag("external_size", STORAGE_TOTAL / MB + "MB")
                + tag("resolution", "1920x1080") + tag("system", "Android 4.4.2") + tag("apknum", "" + userApps)
                + tag("macaddress", tv.mac()) + tag("serialnumber", tv.serial())
                + tag("httpport", "" + HTTP_PORT) + tag("tvpath", LIST_PATH) + "</deviceinfo>";
    }

    /** every installed app (TvInstalledApkInfo's format) */
    String installedXml() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><apps>");
        for (App app : installed()) {
            xml.append("<app>").append(tag("appname", app.name)).append(tag("iconlink", iconPath(app.pkg)))
                    .append(tag("pkgname", app.pkg)).append(tag("version", app.versionName))
                    .append(tag("versioncode", "" + app.versionCode)).append(tag("category", "launcher")) // the kind the phone reads: an app with a launcher entry
                    .append(tag("open", LAUNCHER.equals(app.pkg) ? "0" : "1")).append("</app>");
        }
        return xml.append("</apps>").toString();
    }

    /** the apps a user can remove (ApkXmlParser's format) */
    String uninstallXml() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><apkinfo>");
        int id = 0;
        for (App app : installed()) {
            if (!app.system) {
                xml.append(apk(++id, app.pkg, app.name, app.size, app.versionCode, app.versionName, null));
            }
        }
        return xml.append("</apkinfo>").toString();
    }

    /** installed apps for which the box's store has a newer version (ApkXmlParser's format) */
    String updatesXml() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><apkinfo>");
        int id = 0;
        Map<String, byte[]> offers;
        synchronized (this) {
            offers = new LinkedHashMap<>(store);
        }
        for (Map.Entry<String, byte[]> offer : offers.entrySet()) {
            ApkFile newer = ApkFile.read(offer.getValue());
            App app;
            synchronized (this) {
                app = installed.get(offer.getKey());
            }
            if (newer != null && app != null && newer.versionCode > app.versionCode) {
                xml.append(apk(++id, app.pkg, app.name, offer.getValue().length, newer.versionCode, newer.versionName,
                        "apk/" + app.pkg + ".apk"));
            }
        }
        return xml.append("</apkinfo>").toString();
    }

    private String apk(int id, String pkg, String name, long size, int versionCode, String versionName, String path) {
        return "<apk>" + tag("id", "" + id) + tag("pkgName", pkg) + tag("displayName", name)
                + tag("pkgSize", "" + size) + tag("versionCode", "" + versionCode) + tag("versionName", versionName)
                + (path != null ? tag("upgradeType", "1") + tag("link", path) + tag("apkpath", path) : "")
                + tag("iconLink", iconPath(pkg)) + tag("installStatus", "true") + tag("open", "1") + "</apk>";
    }

    private static String iconPath(String pkg) {
        return "icons/" + pkg + ".png";
    }

    private static String tag(String name, String value) {
        String v = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + v + "</" + name + ">";
    }

    // ---- the HTTP port ----

    synchronized void startHttp() throws IOException {
        if (http != null) {
            return;
        }
        http = HttpServer.create(new InetSocketAddress(TvStandin.TV_IP, HTTP_PORT), 16);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
    }

    synchronized void stopHttp() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        String type = "text/xml; charset=utf-8";
        if (path.equals(LIST_PATH)) {
            body = installedXml().getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/" + UNINSTALL_PATH)) {
            body = uninstallXml().getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/icons/") && path.endsWith(".png")) {
            String pkg = path.substring("/icons/".length(), path.length() - 4);
            if (isInstalled(pkg)) {
                body = icon(pkg);
                type = "image/png";
            }
        } else if (path.startsWith("/apk/") && path.endsWith(".apk")) {
            synchronized (this) {
                body = store.get(path.substring("/apk/".length(), path.length() - 4));
            }
            type = "application/vnd.android.package-archive";
        }
        tv.print("http: " + exchange.getRequestMethod() + " " + path + (body == null ? " -> 404" : ""));
        if (body == null) {
            body = "not found".getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(404, body.length);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
        }
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** an icon: a square in the app's own colour (made from its package name) */
    private static byte[] icon(String pkg) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((pkg.hashCode() & 0xffff) / 65536f, 0.6f, 0.85f));
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
