/*
 * Part of the TV stand-in (see TvStandin): the one app-market service that the stand-in TV box
 * has, so that the phone can install the TV-side app onto it (install/WukongInstaller, install
 * type 108): UDP 12305 answers the phone's market probe; HTTP 12104 answers getconfig, open,
 * install and push_apk; a pushed APK URL is downloaded (only from this machine, see Fetch),
 * its progress sent to the phone's UDP port 12819, and the APK installed. When that APK is the
 * TV-side app, the stand-in starts its TV side (TvStandin.startTvSide). The box runs no other
 * market or install service: no ADB on 5555, nothing on 8899, 5579, 9093, 13489 or 1980, so
 * the phone's other install methods fail against it as on a TV without that software.
 */
package standin.tv;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

final class TvMarket {

    /** the market app on the box that runs this service */
    static final String APP_PACKAGE = "com.wukongtv.wkhelper";
    static final int HTTP_PORT = 12104;
    static final int UDP_PORT = 12305;
    /** where the phone's market client listens */
    static final int PHONE_PORT = 12819;

    private static final byte[] HEADER = {0, 0, (byte) 0xb8, 0x13, 1, 0x33, 2, (byte) 0x9e, 0, 0, 8};
    private static final byte PROBE = 0x19, PROBE_REPLY = 0x20, OPEN_APP = 0x34, DOWNLOAD = 0x39;

    private final TvStandin tv;
    private HttpServer http;
    private DatagramSocket direct;
    private DatagramSocket broadcast;

    TvMarket(TvStandin tv) {
        this.tv = tv;
    }

    synchronized void start() throws IOException {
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
        http.setExecutor(Executors.newFixedThreadPool(2));
        http.start();
        direct = listen(TvStandin.TV_IP);
        broadcast = listen(TvStandin.BROADCAST); // the phone's scan is a broadcast
    }

    synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (direct != null) {
            direct.close();
            direct = null;
        }
        if (broadcast != null) {
            broadcast.close();
            broadcast = null;
        }
    }

    private DatagramSocket listen(String address) throws SocketException {
        final DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(address, UDP_PORT));
        Thread receiver = new Thread("tv-market-udp-" + address) {
            @Override
            public void run() {
                byte[] buffer = new byte[2048];
                while (!socket.isClosed()) {
                    try {
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        socket.receive(packet);
                        onPacket(Arrays.copyOf(packet.getData(), packet.getLength()), packet.getAddress(), packet.getPort());
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        };
        receiver.setDaemon(true);
        receiver.start();
        return socket;
    }

    private void onPacket(byte[] data, InetAddress from, int port) {
        if (data.length < 12 || !Arrays.equals(Arrays.copyOf(data, 11), HEADER)) {
            return;
        }
        tv.print("market: udp command " + (data[11] & 0xff) + " from " + from.getHostAddress() + ":" + port);
        if (data[11] == PROBE) {
            send(packet(PROBE_REPLY, 0, new byte[0]), from, port);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        String action = q.get("action");
        String phone = exchange.getRemoteAddress().getAddress().getHostAddress();
        String answer;
        if ("getconfig".equals(action)) {
            JSONObject config = new JSONObject();
            config.put("name", tv.deviceName());
            config.put("model", "standin-box");
            config.put("apps", tv.apps().installed().size());
            answer = config.toJSONString();
        } else if ("open".equals(action)) {
            answer = open(q.get("pkg")) ? "success" : "not installed";
        } else if ("install".equals(action)) {
            if (tv.apps().isInstalled(q.get("pkg"))) {
                answer = "installed";
            } else {
                download(q.get("url"), q.get("pkg"), q.get("appname"), phone);
                answer = "enqueued";
            }
        } else if ("push_apk".equals(action)) {
            download(q.get("d"), null, null, phone);
            answer = "enqueued";
        } else {
            answer = "unknown action";
        }
        tv.print("market: " + exchange.getRequestURI() + " -> " + answer);
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** opens an installed app; the TV-side app opened starts the TV side */
    private boolean open(String pkg) {
        if (!tv.apps().run(pkg)) {
            return false;
        }
        if (TvStandin.TV_APP_PACKAGE.equals(pkg)) {
            tv.startTvSide();
        }
        return true;
    }

    private void download(final String url, final String pkg, final String name, final String phone) {
        new Thread("tv-market-download") {
            @Override
            public void run() {
                final int[] last = {-1};
                final InetAddress to;
                try {
                    to = InetAddress.getByName(phone);
                } catch (IOException e) {
                    return;
                }
                Fetch.Result got = Fetch.get(url, 256 * 1024 * 1024, new Fetch.Progress() {
                    @Override
                    public boolean onProgress(long received, long total) {
                        int percent = total > 0 ? (int) (received * 99 / total) : 0;
                        if (percent / 10 != last[0] / 10) {
                            last[0] = percent;
                            send(packet(DOWNLOAD, percent, url.getBytes(StandardCharsets.UTF_8)), to, PHONE_PORT);
                        }
                        return true;
                    }
                });
                tv.apps().fetched.add(got.toString());
                tv.print("market: fetched " + got);
                if (!got.ok() || got.received == 0) {
                    send(packet(DOWNLOAD, -1, url.getBytes(StandardCharsets.UTF_8)), to, PHONE_PORT);
                    return;
                }
                send(packet(DOWNLOAD, 100, url.getBytes(StandardCharsets.UTF_8)), to, PHONE_PORT);
                ApkFile apk = ApkFile.read(got.body);
                if (apk == null && pkg == null) {
                    tv.print("market: " + url + " is no APK that can be installed");
                    return;
                }
                TvApps.App app = tv.apps().install(apk, got.body.length, pkg, name, null, null);
                tv.print("market: installed " + app);
                if (TvStandin.TV_APP_PACKAGE.equals(app.pkg) && open(app.pkg)) {
                    // the market tells the phone that the app it pushed runs now
                    send(packet(OPEN_APP, 0, app.pkg.getBytes(StandardCharsets.UTF_8)), to, PHONE_PORT);
                }
            }
        }.start();
    }

    /** header, command, a number at 12, the body's length at 20, the body at 24 */
    private static byte[] packet(byte command, int number, byte[] body) {
        byte[] p = new byte[24 + body.length];
        System.arraycopy(HEADER, 0, p, 0, HEADER.length);
        p[11] = command;
        putInt(p, 12, number);
        putInt(p, 20, body.length);
        System.arraycopy(body, 0, p, 24, body.length);
        return p;
    }

    private static void putInt(byte[] p, int at, int v) {
        p[at] = (byte) (v >>> 24);
        p[at + 1] = (byte) (v >>> 16);
        p[at + 2] = (byte) (v >>> 8);
        p[at + 3] = (byte) v;
    }

    private synchronized void send(byte[] data, InetAddress to, int port) {
        if (direct == null || !Fetch.isLoopback(to.getHostAddress())) {
            return;
        }
        try {
            direct.send(new DatagramPacket(data, data.length, to, port));
        } catch (IOException e) {
            tv.print("market: cannot send to " + to.getHostAddress() + ":" + port + ": " + e.getMessage());
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) {
            return q;
        }
        // the URL in d= or url= is sent unencoded, so only the known keys start a new pair
        for (String pair : raw.split("&(?=(action|url|pkg|appname|appsize|autoinstall|rc|d)=)")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String value = pair.substring(eq + 1);
                try {
                    value = URLDecoder.decode(value, "UTF-8");
                } catch (Exception notEncoded) {
                    // keep it as sent
                }
                q.put(pair.substring(0, eq), value);
            }
        }
        return q;
    }
}
