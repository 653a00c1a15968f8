/*
 * A STAND-IN FOR THE TV BOX, not a rebuilt TV. The TV box (and the TV-side app that runs on it)
 * is a device outside this project; this plain class plays it on this machine so that the phone
 * app's code has a TV to talk to. It starts the project's own TV side of the link
 * (obdano.server.ServerManager with the heartbeat/remote, media, multiple and auth modules, and
 * the auxiliary channel) as the TV at 127.0.0.2, advertised by discovery with the broadcast
 * address 127.255.255.255, and answers the phone from its own state, kept in memory:
 * - remote keys, mouse moves and text input: printed and kept (keys, mouseEvents, texts);
 * - media (TvMedia): play/pause/seek/exit/rotate change its play state, the media it is asked to
 *   play is fetched over HTTP (the phone's file server), progress reports, volume;
 * - apps, memory and storage (TvApps): installed apps, the installed-apps XML and icons on its
 *   HTTP port 8089, device info, install/uninstall/run/cancel, the accelerate command;
 * - one app-market install service (TvMarket) through which the phone can install the TV-side
 *   app onto a box that lacks it.
 * Nothing it opens or fetches leaves this machine.
 *
 * Run on its own: main() (the TV side with the TV-side app; "--without-tv-app" for a box that
 * lacks it). In-process: TvStandin.start() / startWithoutTvApp() / stop(); the library's modules
 * are process-wide, so there is one stand-in per JVM and start() returns it.
 */
package standin.tv;

import com.alibaba.fastjson.JSONObject;

import obdano.module.auxiliary.AuxiliaryModule;
import obdano.network.adds.KeepAlive;
import obdano.network.protocol.AppOperationInfo;
import obdano.network.protocol.CommonTool;
import obdano.network.protocol.DiscoveryInfo;
import obdano.network.protocol.FeedbackTVInfo;
import obdano.network.protocol.MediaPlay;
import obdano.network.protocol.RemoteControlInfo;
import obdano.network.protocol.Volume;
import obdano.server.MessageListener;
import obdano.server.ServerListener;
import obdano.server.ServerManager;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class TvStandin {

    public static final String TV_IP = "127.0.0.2";
    public static final String BROADCAST = "127.255.255.255";
    /** the TV box's end of the auxiliary channel */
    public static final int AUX_PORT = 8066;
    /** the TV-side app of this project (the one the phone installs and then talks to) */
    public static final String TV_APP_PACKAGE = "com.obdano.multiscreen.tv";
    public static final String PROTOCOL_VERSION = "6.2";
    public static final int SCREEN_WIDTH = 1920, SCREEN_HEIGHT = 1080;

    private static TvStandin instance;

    // ---- what the TV received, for a test or a run to read ----
    /** every line the stand-in printed, in order */
    public final List<String> log = new CopyOnWriteArrayList<>();
    /** remote keys (cmd 4099), as key codes */
    public final List<Integer> keys = new CopyOnWriteArrayList<>();
    /** mouse events (cmd 4100), as sent: {"motion":..,"x":..,"y":..,"z":..} */
    public final List<String> mouseEvents = new CopyOnWriteArrayList<>();
    /** text the phone typed into the TV's input (cmd 4106 strings), in order */
    public final List<String> texts = new CopyOnWriteArrayList<>();
    /** what came over the auxiliary channel */
    public final List<Object> auxiliary = new CopyOnWriteArrayList<>();

    private final String deviceName;
    private final String serial;
    private final String mac;
    private final DiscoveryInfo info = new DiscoveryInfo();
    private final TvMedia media = new TvMedia(this);
    private final TvApps apps;
    private final TvMarket market = new TvMarket(this);
    private final AuxiliaryModule auxModule = new AuxiliaryModule();
    private ServerManager manager;
    private ScheduledExecutorService clock;
    /** live media and multiple connections: id -> phone IP */
    private final Map<Integer, String> mediaLinks = new ConcurrentHashMap<>();
    private final Map<Integer, String> multipleLinks = new ConcurrentHashMap<>();
    private volatile int lastMediaLink = -1;
    private volatile String lastPhone;
    private final StringBuilder input = new StringBuilder();
    private boolean inputOpen;
    private int cursorX = SCREEN_WIDTH / 2, cursorY = SCREEN_HEIGHT / 2;
    private boolean standby;
    private volatile String feedback = "";
    private volatile boolean quiet;

    private TvStandin(String deviceName, String serial, String mac, boolean withTvApp) {
        this.deviceName = deviceName;
        this.serial = serial;
        this.mac = mac;
        this.apps = new TvApps(this, withTvApp);
    }

    // ---- start and stop ----

    /** the box with the TV-side app running: the TV side of the link is up and advertised */
    public static synchronized TvStandin start() {
        TvStandin tv = open(true);
        tv.startTvSide();
        return tv;
    }

    /**
     * A box without the TV-side app: only its market service runs, and the TV side of the link
     * starts once the phone has installed the TV-side app through it. If a stand-in already
     * runs in this JVM, that one is returned as it is.
     */
    public static synchronized TvStandin startWithoutTvApp() {
        return open(false);
    }

    /** the stand-in of this JVM, or null before start */
    public static synchronized TvStandin get() {
        return instance;
    }

    /**
     * Stops the stand-in's own services (HTTP ports, market, clock). The library's TV side keeps
     * running: its modules are process-wide and offer no stop; a later start() opens the stand-in's
     * services again on the same instance.
     */
    public static synchronized void stop() {
        if (instance != null) {
            instance.market.stop();
            instance.apps.stopHttp();
            if (instance.clock != null) {
                instance.clock.shutdownNow();
                instance.clock = null;
            }
            instance.print("tv: stand-in services stopped");
        }
    }

    private static TvStandin open(boolean withTvApp) {
        if (instance == null) {
            instance = new TvStandin("客厅电视 (stand-in)", "STANDIN-TV-0001", "02:00:7f:00:00:02", withTvApp);
        }
        try {
            instance.market.start();
        } catch (IOException e) {
            throw new IllegalStateException("the TV stand-in cannot open its market port on " + TV_IP, e);
        }
        if (instance.clock == null) {
            instance.clock = Executors.newSingleThreadScheduledExecutor();
            instance.clock.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    try {
                        instance.media.tick();
                    } catch (RuntimeException e) {
                        instance.print("tv: " + e);
                    }
                }
            }, 1, 1, TimeUnit.SECONDS);
        }
        if (instance.manager != null) {
            instance.startHttp();
        }
        return instance;
    }

    /** starts the TV side of the link (once; the TV-side app runs from then on) */
    synchronized void startTvSide() {
        if (manager != null) {
            startHttp();
            return;
        }
        ServerManager sm = ServerManager.getInstance(TV_IP);
        if (sm.getHeartBeatAndRemote() != null) {
            throw new IllegalStateException("the library's TV side was already started in this JVM by someone"
                    + " else, so the stand-in cannot listen to it; start only the stand-in in this JVM");
        }
        if (!apps.isInstalled(TV_APP_PACKAGE)) {
            apps.install(null, 6 * TvApps.MB, TV_APP_PACKAGE, "电视控", "2.4", "24");
        }
        info.setDevName(deviceName);
        info.setSerialNumber(serial);
        info.setSoftVersion(apps.app(TV_APP_PACKAGE).versionName); // the TV-side app's version
        info.setProtocolVersion(PROTOCOL_VERSION);
        info.setPlatform("stand-in box, Android 4.4.2");
        info.setLocalIp(TV_IP);
        if (sm.initAuth() >= 0 && sm.getAuth().querySvrInfo() != null) {
            info.setBusinessInfo("Auth", Integer.parseInt(sm.getAuth().querySvrInfo().split("\\|")[0]));
        }
        info.setBusinessInfo("channel", "standin");
        sm.initMgr(info, BROADCAST, new RemoteListener(), new MediaListener(), new MultipleListener());
        auxModule.startTvAuxiliaryChannel(AUX_PORT, new MessageListener() {
            @Override
            public void received(String host, int port, int connectId, Object packet) {
                auxiliary.add(packet);
                print("aux: from " + host + ": " + JSONObject.toJSONString(packet));
            }
        });
        manager = sm;
        startHttp();
        print("tv: TV side up on " + TV_IP + ", " + info.getBusinessInfo());
    }

    private void startHttp() {
        try {
            apps.startHttp();
        } catch (IOException e) {
            throw new IllegalStateException("the TV stand-in cannot open its HTTP port " + TvApps.HTTP_PORT, e);
        }
    }

    /**
     * A placeholder APK of the TV-side app (a zip whose plain-text manifest names the package),
     * for the server stand-in to serve where the phone's install methods fetch the TV-side app.
     */
    public static byte[] tvAppApk() {
        return ApkFile.make(TV_APP_PACKAGE, 24, "2.4", "电视控");
    }

    // ---- what a test or a run reads ----

    public TvMedia media() {
        return media;
    }

    public TvApps apps() {
        return apps;
    }

    /** whether the TV side of the link runs (the TV-side app is installed and started) */
    public synchronized boolean tvSideRunning() {
        return manager != null;
    }

    /** the discovery info the TV advertises (with the ports in its businessInfo) */
    public DiscoveryInfo discoveryInfo() {
        return info;
    }

    /** the text now in the TV's input field */
    public synchronized String inputText() {
        return input.toString();
    }

    public synchronized int[] cursor() {
        return new int[] {cursorX, cursorY};
    }

    public synchronized boolean standby() {
        return standby;
    }

    /** the user feedback entered on the TV, which the phone reads (FeedbackTVInfo) */
    public void setFeedback(String text) {
        feedback = text == null ? "" : text;
    }

    /** stops printing to standard output (the log is still kept) */
    public void setQuiet(boolean quiet) {
        this.quiet = quiet;
    }

    String deviceName() {
        return deviceName;
    }

    String serial() {
        return serial;
    }

    String mac() {
        return mac;
    }

    void print(String line) {
        log.add(line);
        if (!quiet) {
            System.out.println("[TV stand-in] " + line);
        }
    }

    // ---- sending ----

    void sendMedia(int connectId, Object packet) {
        if (packet == null || manager == null) {
            return;
        }
        if (mediaLinks.containsKey(connectId) && manager.getMedia().sendMediaPacketByTCP(connectId, packet) > 0) {
            return;
        }
        sendByAuxiliary(packet);
    }

    /** to the phone that last used the media channel (a change that no command asked for), if still linked */
    void sendMediaToLast(Object packet) {
        if (mediaLinks.containsKey(lastMediaLink)) {
            sendMedia(lastMediaLink, packet);
        }
    }

    void sendMultiple(int connectId, Object packet) {
        if (manager == null) {
            return;
        }
        if (multipleLinks.containsKey(connectId) && manager.getMultiple().sendMultiplePacketByTCP(connectId, packet) > 0) {
            return;
        }
        for (Integer other : multipleLinks.keySet()) {
            if (manager.getMultiple().sendMultiplePacketByTCP(other, packet) > 0) {
                return;
            }
        }
        sendByAuxiliary(packet);
    }

    /** when no TCP link to the phone is left, the auxiliary channel carries it */
    private void sendByAuxiliary(final Object packet) {
        final String phone = lastPhone;
        if (phone != null) {
            print("aux: to " + phone + ": " + packet.getClass().getSimpleName());
            new Thread("tv-aux-send") {
                @Override
                public void run() {
                    // resent until acked, up to three times: not on the caller's thread
                    auxModule.syncAuxiliaryPacketToMoblie(packet, phone);
                }
            }.start();
        }
    }

    // ---- receiving ----

    private void onRemote(RemoteControlInfo rc) {
        switch (rc.getCmd()) {
            case 4099: // a key
                keys.add(rc.getRemotekey());
                onKey(rc.getRemotekey());
                print("remote: key " + rc.getRemotekey() + (rc.getRemoteKeyName() != null ? " " + rc.getRemoteKeyName() : ""));
                break;
            case 4100: // the mouse
                if (rc.getRemoteKeyName() == null) {
                    break;
                }
                mouseEvents.add(rc.getRemoteKeyName());
                JSONObject m = JSONObject.parseObject(rc.getRemoteKeyName());
                synchronized (this) {
                    if (m.getIntValue("motion") == 1) { // a move by x, y
                        cursorX = Math.max(0, Math.min(SCREEN_WIDTH - 1, cursorX + m.getIntValue("x")));
                        cursorY = Math.max(0, Math.min(SCREEN_HEIGHT - 1, cursorY + m.getIntValue("y")));
                    }
                }
                print("remote: mouse " + rc.getRemoteKeyName() + ", cursor at " + cursorX + "," + cursorY
                        + (m.getIntValue("motion") == 11 ? " (click)" : ""));
                break;
            case 4105: // the phone opens its input
                synchronized (this) {
                    inputOpen = true;
                }
                print("remote: input opened");
                break;
            case 4106: // text, or a key of the input (14 = backspace)
                synchronized (this) {
                    if (rc.getRemoteKeyName() != null) {
                        input.append(rc.getRemoteKeyName());
                    } else if (rc.getRemotekey() == 14 && input.length() > 0) {
                        input.setLength(input.length() - 1);
                    }
                }
                if (rc.getRemoteKeyName() != null) {
                    texts.add(rc.getRemoteKeyName());
                }
                print("remote: input " + (rc.getRemoteKeyName() != null ? "\"" + rc.getRemoteKeyName() + "\""
                        : "key " + rc.getRemotekey()) + ", field now \"" + inputText() + "\"");
                break;
            case 4108: // the phone closes its input
                synchronized (this) {
                    inputOpen = false;
                }
                print("remote: input closed with \"" + inputText() + "\"");
                break;
            default:
                print("remote: command " + rc.getCmd());
        }
    }

    private void onKey(int key) {
        switch (key) {
            case 115: // volume up
                media.stepVolume(1);
                break;
            case 114: // volume down
                media.stepVolume(-1);
                break;
            case 102: // home
                apps.home();
                break;
            case 116: // power
                synchronized (this) {
                    standby = !standby;
                }
                break;
            default:
                break;
        }
    }

    private class RemoteListener extends ServerListener {
        @Override
        public void onConnected(String ip, int port, int connectId) {
            lastPhone = ip;
            print("heartbeat: phone " + ip + " connected");
        }

        @Override
        public void onHandler(int connectId, Object object) {
            if (object instanceof RemoteControlInfo) {
                onRemote((RemoteControlInfo) object);
            }
        }
    }

    private class MediaListener extends ServerListener {
        @Override
        public void onConnected(String ip, int port, int connectId) {
            mediaLinks.put(connectId, ip);
            lastMediaLink = connectId;
            lastPhone = ip;
            print("media: phone " + ip + " connected as " + connectId);
        }

        @Override
        public void onDisconnected(int connectId, String reason) {
            mediaLinks.remove(connectId);
            media.forget(connectId);
        }

        @Override
        public void onHandler(int connectId, Object object) {
            if (object instanceof KeepAlive) {
                return;
            }
            lastMediaLink = connectId;
            if (object instanceof MediaPlay) {
                media.onMediaPlay(connectId, (MediaPlay) object);
            } else if (object instanceof Volume) {
                media.onVolume(connectId, (Volume) object);
            }
        }
    }

    private class MultipleListener extends ServerListener {
        @Override
        public void onConnected(String ip, int port, int connectId) {
            multipleLinks.put(connectId, ip);
            lastPhone = ip;
            print("multiple: phone " + ip + " connected as " + connectId);
        }

        @Override
        public void onDisconnected(int connectId, String reason) {
            multipleLinks.remove(connectId);
        }

        @Override
        public void onHandler(int connectId, Object object) {
            if (object instanceof AppOperationInfo) {
                apps.onAppOperation(connectId, (AppOperationInfo) object);
            } else if (object instanceof CommonTool) {
                apps.onCommonTool(connectId, (CommonTool) object);
            } else if (object instanceof FeedbackTVInfo) {
                FeedbackTVInfo reply = new FeedbackTVInfo();
                reply.setCmd(((FeedbackTVInfo) object).getCmd());
                reply.setFeedbackInfo(feedback);
                sendMultiple(connectId, reply);
                print("multiple: feedback asked, " + feedback.length() + " characters");
            }
        }
    }

    /** runs the stand-in until the process is stopped */
    public static void main(String[] args) throws Exception {
        boolean withTvApp = !(args.length > 0 && "--without-tv-app".equals(args[0]));
        TvStandin tv = withTvApp ? start() : startWithoutTvApp();
        tv.print("tv: stand-in running as " + TV_IP + (withTvApp ? "" : " without the TV-side app (market on "
                + TvMarket.HTTP_PORT + ")") + "; installed: " + tv.apps().installed());
        Thread.sleep(Long.MAX_VALUE);
    }
}
