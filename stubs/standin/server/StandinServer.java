/*
 * STAND-IN for the web servers that the app calls (it is not a rebuilt service): one small HTTP
 * server on this machine that answers, from the data set in stubs/standin/server/data and from what
 * the app posted since it started, the requests that the app sends to
 *  - the video catalogue and community API ("minitv", MinitvApi), the region lists and sign-in,
 *  - the third-party catalogue pages, video search and suggestions (CatalogueApi),
 *  - the three TV-app store APIs, the self-update reply and the APK files (StoreApi),
 *  - the live channel lists, programme guides and recommendations (LiveApi).
 * The app reaches it as an HTTP proxy (http.proxyHost / http.proxyPort = 127.0.0.1 / the port):
 * every request arrives in absolute form ("GET http://host/path?query HTTP/1.1") and is routed by
 * host and path, so no address written in the app is changed and nothing leaves this machine.
 * Plain HTTP only. Sign parameters are accepted and not checked. Everything posted is kept in
 * memory for the life of the process.
 *
 * Start: main(port) (default DEFAULT_PORT), or start(port) / stop() in-process, with proxyThisJvm()
 * to point the same JVM at it; received() / lastReceived(part) list the requests that came in, for
 * tests, and delay(part, ms) answers some of them late, as a slow link would. The data directory is -Dstandin.data=<dir>, else stubs/standin/server/data found from the
 * working directory.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class StandinServer {

    public static final int DEFAULT_PORT = 8480;

    /** How many received requests are kept for received(). */
    private static final int MAX_RECEIVED = 500;
    private static final Map<String, Long> delays = new java.util.concurrent.ConcurrentHashMap<String, Long>();

    private static HttpServer server;
    private static ExecutorService executor;
    private static Data data;
    private static MinitvApi minitv;
    private static CatalogueApi catalogue;
    private static StoreApi store;
    private static LiveApi live;
    private static final LinkedList<Req> receivedList = new LinkedList<Req>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("server stand-in listening on 127.0.0.1:" + getPort()
                + " (use it as the HTTP proxy: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + getPort()
                + "), data from " + data.getDir());
    }

    /** Starts the stand-in on port (0 = any free port), loading the data set afresh. */
    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        data = new Data(Data.findDataDir());
        minitv = new MinitvApi(data);
        catalogue = new CatalogueApi(data);
        store = new StoreApi(data);
        live = new LiveApi(data);
        synchronized (receivedList) {
            receivedList.clear();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        executor = Executors.newFixedThreadPool(8, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "server-standin");
                thread.setDaemon(true);
                return thread;
            }
        });
        server.setExecutor(executor);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            executor.shutdownNow();
            executor = null;
        }
    }

    /**
     * Points this JVM's HTTP clients (HttpURLConnection, Volley's HurlStack, OkHttp) at the running
     * stand-in: http.proxyHost / http.proxyPort, with loopback (where the TV stand-in is) left direct.
     */
    public static synchronized void proxyThisJvm() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
        System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
    }

    public static synchronized int getPort() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    /** The state of the running stand-in (users, comments, favourites... and the data set). */
    public static synchronized Data data() {
        return data;
    }

    /** The requests received since start, oldest first. */
    public static List<Req> received() {
        synchronized (receivedList) {
            return new ArrayList<Req>(receivedList);
        }
    }

    /** The last request whose URL contains part, or null. */
    public static Req lastReceived(String part) {
        synchronized (receivedList) {
            for (int i = receivedList.size() - 1; i >= 0; i--) {
                if (receivedList.get(i).url.contains(part)) {
                    return receivedList.get(i);
                }
            }
        }
        return null;
    }

    public static void clearReceived() {
        synchronized (receivedList) {
            receivedList.clear();
        }
    }

    /** Answers the requests whose URL contains part ms late (a slow link); 0 answers them at once again. */
    public static void delay(String part, long ms) {
        if (ms > 0) {
            delays.put(part, ms);
        } else {
            delays.remove(part);
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        Data data = data();
        Req req = null;
        try {
            req = new Req(exchange);
            synchronized (receivedList) {
                receivedList.add(req);
                if (receivedList.size() > MAX_RECEIVED) {
                    receivedList.removeFirst();
                }
            }
            for (Map.Entry<String, Long> delay : delays.entrySet()) {
                if (req.url.contains(delay.getKey())) {
                    Thread.sleep(delay.getValue());
                }
            }
            synchronized (data) {
                reply = route(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.text(500, "stand-in error: " + e);
        }
        if (req != null) {
            req.status = reply.status;
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.getResponseHeaders().set("Connection", "close");
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(reply.status, head ? -1 : reply.body.length);
        OutputStream out = exchange.getResponseBody();
        if (!head) {
            out.write(reply.body);
        }
        out.close();
    }

    private static Reply route(Req req) {
        String host = req.host;
        String path = req.path;
        if (path.contains("/minitv/")) {
            return minitv.handle(req, path.substring(path.indexOf("/minitv/") + 8));
        }
        if (path.contains("/smartguide/")) {
            return minitv.regions(req, path.substring(path.indexOf("/smartguide/") + 12));
        }
        if (path.contains("/tvassistant/")) {
            return store.kk(req, path.substring(path.indexOf("/tvassistant/") + 13));
        }
        if (host.equals("api.znds.com")) {
            return store.znds(req, path);
        }
        if (host.equals("openapi.shafa.com")) {
            return store.shafa(req, path);
        }
        if (host.equals("updates.example") && path.endsWith("/getmultiscreenversion")) {
            return store.selfUpdate(req);
        }
        if (host.equals("forum.example") && path.endsWith("forum_user.php")) {
            return minitv.forumLogin(req);
        }
        if (host.equals("forum.example") && path.endsWith("avatar.php")) {
            return image("u" + req.param("uid") + ".png");
        }
        if (host.equals("so.rockitv.com")) {
            return catalogue.rockitv(req, path);
        }
        if (host.startsWith("epg.") && path.endsWith(".js")) {
            return catalogue.page(req, path);
        }
        if (path.endsWith("/channellist.json")) {
            return live.dsjList(req);
        }
        if (path.endsWith("/channellist.xml")) {
            return live.hdpList(req);
        }
        if (path.startsWith("/epg/epginfo")) {
            return live.epg(req);
        }
        if (path.endsWith("/json3")) {
            return live.recommend(req);
        }
        String lower = path.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".apk")) {
            return store.apk(req, path);
        }
        if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".gif")) {
            return image(path.substring(path.lastIndexOf('/') + 1));
        }
        if (lower.endsWith(".html") || lower.endsWith(".htm") || path.contains("/reflow/")) {
            return Reply.html("<html><head><meta charset=\"utf-8\"><title>" + host + "</title></head><body><h3>"
                    + host + "</h3><p>" + Xml.escape(path) + "</p><p>(server stand-in page)</p></body></html>");
        }
        return Reply.text(404, "not served by the stand-in: " + req.url);
    }

    /** An image of the data set by file name; an unknown name gets the default placeholder. */
    static Reply image(String name) {
        File file = new File(new File(data.getDir(), "img"), name);
        if (!file.isFile() && name.contains(".")) {
            file = new File(new File(data.getDir(), "img"), name.substring(0, name.lastIndexOf('.')) + ".png");
        }
        if (!file.isFile()) {
            file = new File(new File(data.getDir(), "img"), "default.png");
        }
        try {
            return new Reply(200, "image/png", Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            return Reply.text(404, "no image " + name);
        }
    }

    /**
     * One received request: method, absolute URL, host, path, the parameters of the query and of a
     * form or multipart body (later values of a name win), the raw body and the multipart files.
     */
    public static class Req {
        public final String method;
        public final String url;
        public final String host;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        public final byte[] body;
        public final String contentType;
        public final long time = System.currentTimeMillis();
        public volatile int status;

        Req(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            URI uri = exchange.getRequestURI();
            String hostHeader = exchange.getRequestHeaders().getFirst("Host");
            String h = uri.getHost() != null ? uri.getHost()
                    : (hostHeader == null ? "localhost" : hostHeader.replaceAll(":\\d+$", ""));
            host = h.toLowerCase(Locale.ROOT);
            path = uri.getRawPath() == null ? "/" : decode(uri.getRawPath());
            url = uri.isAbsolute() ? uri.toString() : "http://" + host + uri.toString();
            parseQuery(uri.getRawQuery(), params);
            body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            contentType = type == null ? "" : type;
            if (body.length > 0) {
                if (contentType.startsWith("application/x-www-form-urlencoded")) {
                    parseQuery(new String(body, StandardCharsets.UTF_8), params);
                } else if (contentType.startsWith("multipart/form-data")) {
                    parseMultipart();
                }
            }
        }

        /** The parameter, or "" when absent. */
        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value.trim();
        }

        public int intParam(String name, int def) {
            try {
                return Integer.parseInt(param(name));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        @Override
        public String toString() {
            return method + " " + url + (body.length > 0 && files.isEmpty() ? " " + bodyText() : "")
                    + (files.isEmpty() ? "" : " files=" + files.keySet());
        }

        private void parseMultipart() {
            int b = contentType.indexOf("boundary=");
            if (b < 0) {
                return;
            }
            String boundary = contentType.substring(b + 9).replace("\"", "");
            if (boundary.contains(";")) {
                boundary = boundary.substring(0, boundary.indexOf(';'));
            }
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-')) {
                    break;
                }
                int next = indexOf(body, delimiter, start);
                if (next < 0) {
                    break;
                }
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headerEnd < 0 || headerEnd > next) {
                    break;
                }
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                int contentStart = headerEnd + 4;
                int contentEnd = Math.max(contentStart, next - 2);
                byte[] content = new byte[contentEnd - contentStart];
                System.arraycopy(body, contentStart, content, 0, content.length);
                String name = headerValue(headers, "name");
                if (name != null) {
                    if (headerValue(headers, "filename") != null) {
                        files.put(name, content);
                    } else {
                        params.put(name, new String(content, StandardCharsets.UTF_8));
                    }
                }
                pos = next;
            }
        }

        private static String headerValue(String headers, String key) {
            String marker = " " + key + "=\"";
            int i = headers.indexOf(marker);
            if (i < 0) {
                marker = ";" + key + "=\"";
                i = headers.indexOf(marker);
            }
            if (i < 0) {
                return null;
            }
            int end = headers.indexOf('"', i + marker.length());
            return end < 0 ? null : headers.substring(i + marker.length(), end);
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }

    /** A reply: status, content type and body. */
    static class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply xml(String xml) {
            return new Reply(200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
        }

        static Reply json(String json) {
            return new Reply(200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
        }

        static Reply script(String js) {
            return new Reply(200, "application/javascript; charset=UTF-8", js.getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(String html) {
            return new Reply(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(name), decode(value));
        }
    }

    /** Percent-decodes as UTF-8; '+' is a space; a stray '%' is kept as it is. */
    static String decode(String s) {
        try {
            return URLDecoder.decode(s.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bos.write(buffer, 0, n);
        }
        return bos.toByteArray();
    }

    /** The sub-list of page pageNum (from 1) of size pageSize; an out-of-range page is empty. */
    static <T> List<T> page(List<T> all, int pageNum, int pageSize) {
        if (pageSize <= 0) {
            pageSize = 10;
        }
        if (pageNum <= 0) {
            pageNum = 1;
        }
        int from = (pageNum - 1) * pageSize;
        if (from >= all.size()) {
            return Collections.emptyList();
        }
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }

    static int pageCount(int total, int pageSize) {
        return pageSize <= 0 ? 1 : (total + pageSize - 1) / pageSize;
    }
}
