/*
 * Part of the TV stand-in (see TvStandin): the stand-in TV box's player. It keeps the play
 * state (what plays, playing/paused/finished/exit, position, duration, rotation, volume),
 * changes it on the phone's MediaPlay and Volume commands, fetches what it is asked to play
 * over HTTP (the phone's own file server) and reports MediaPlayState back.
 */
package standin.tv;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import obdano.network.protocol.MediaPlay;
import obdano.network.protocol.MediaPlayState;
import obdano.network.protocol.Volume;

import java.net.URLEncoder;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public final class TvMedia {

    /** play states as the phone reads them (box/mediacloud/PlayerState) */
    public static final int ERROR = 0, PLAYING = 1, PAUSED = 2, FINISHED = 3, EXIT = 4;
    public static final int MAX_VOLUME = 15;
    /** fast forward / rewind step, ms */
    static final int STEP_MS = 10000;

    private final TvStandin tv;
    /** what the TV fetched to play, in order */
    public final List<String> fetched = new CopyOnWriteArrayList<>();
    /** media connections that asked for progress reports (0x6301) */
    private final Set<Integer> reportTo = new CopyOnWriteArraySet<>();

    private String playType;
    private String playUrl;
    private String title;
    private int state = EXIT;
    private boolean loaded;
    private long duration;
    private long basePos;
    private long baseAt;
    private int rotation;
    private int volume = 8;
    private int generation;
    /** whether the end of the current media was told to the phone */
    private boolean endTold;

    TvMedia(TvStandin tv) {
        this.tv = tv;
    }

    // ---- what a test or a run reads ----

    public synchronized int playState() {
        return state;
    }

    public synchronized String playType() {
        return playType;
    }

    public synchronized String playUrl() {
        return playUrl;
    }

    public synchronized String title() {
        return title;
    }

    public synchronized long position() {
        advance();
        return basePos;
    }

    public synchronized long duration() {
        return duration;
    }

    public synchronized int rotation() {
        return rotation;
    }

    public synchronized int volume() {
        return volume;
    }

    // ---- commands ----

    void onMediaPlay(int connectId, MediaPlay play) {
        int cmd = play.getCmd();
        switch (cmd) {
            case 8193: // play from the start
            case 8197: // play from a position
                load(connectId, play.getPlayType(), play.getPlayUrl(), cmd == 8197 ? play.getSeekPos() : 0);
                return;
            case 8195: // seek
                synchronized (this) {
                    if (!loaded) {
                        break;
                    }
                    advance();
                    basePos = clamp(play.getSeekPos());
                    baseAt = System.currentTimeMillis();
                    if (state == FINISHED && basePos < duration) {
                        state = PLAYING;
                        endTold = false;
                    }
                }
                break;
            case 8203: // fast forward
            case 8204: // rewind
                synchronized (this) {
                    if (!loaded) {
                        break;
                    }
                    advance();
                    basePos = clamp(basePos + (cmd == 8203 ? STEP_MS : -STEP_MS));
                    baseAt = System.currentTimeMillis();
                }
                break;
            case 8205: // pause
                synchronized (this) {
                    if (state == PLAYING) {
                        advance();
                        state = PAUSED;
                    }
                }
                break;
            case 8206: // play (resume)
                synchronized (this) {
                    if (state == PAUSED || state == FINISHED) {
                        if (state == FINISHED) {
                            basePos = 0;
                            endTold = false;
                        }
                        state = PLAYING;
                        baseAt = System.currentTimeMillis();
                    }
                }
                break;
            case 8196: // exit
                synchronized (this) {
                    if (!loaded) {
                        break;
                    }
                    advance();
                    state = EXIT;
                    loaded = false;
                    generation++;
                }
                tv.print("media: exit play");
                tv.sendMedia(connectId, snapshot());
                reportTo.clear();
                return;
            case 8199: // rotate left
            case 8200: // rotate right
                synchronized (this) {
                    rotation = ((rotation + (cmd == 8200 ? 90 : -90)) % 360 + 360) % 360;
                }
                break;
            case 0x6301: // (25345) where is the play now; progress reports on
                reportTo.add(connectId);
                tv.print("media: progress reports on for connection " + connectId);
                break;
            case 0x6302: // progress reports off
                reportTo.remove(connectId);
                tv.print("media: progress reports off for connection " + connectId);
                return;
            default:
                tv.print("media: unknown command " + cmd);
                return;
        }
        MediaPlayState now = snapshot();
        if (now != null) {
            tv.print("media: " + describe(now));
            tv.sendMedia(connectId, now);
        }
    }

    void onVolume(int connectId, Volume asked) {
        synchronized (this) {
            if (asked.getCmd() == 4114) {
                volume = Math.max(0, Math.min(MAX_VOLUME, asked.getCurVolume()));
            }
        }
        tv.print("media: volume " + (asked.getCmd() == 4114 ? "set to " : "is ") + volume() + "/" + MAX_VOLUME);
        tv.sendMedia(connectId, volumeReply(asked.getCmd()));
    }

    /** the volume keys of the remote */
    void stepVolume(int delta) {
        synchronized (this) {
            volume = Math.max(0, Math.min(MAX_VOLUME, volume + delta));
        }
        tv.print("media: volume key, volume now " + volume() + "/" + MAX_VOLUME);
        tv.sendMediaToLast(volumeReply(4113));
    }

    private Volume volumeReply(int cmd) {
        Volume reply = new Volume();
        reply.setCmd(cmd);
        reply.setCurVolume(volume());
        reply.setMaxVolume(MAX_VOLUME);
        return reply;
    }

    /** called every second: progress reports, and the end of a media that played to its end */
    void tick() {
        boolean ended;
        synchronized (this) {
            advance();
            ended = loaded && state == FINISHED && !endTold;
            if (ended) {
                endTold = true;
            }
        }
        MediaPlayState now = snapshot();
        if (now == null) {
            return;
        }
        if (ended) {
            tv.print("media: finished " + title);
            tv.sendMediaToLast(now);
        }
        for (Integer connectId : reportTo) {
            tv.sendMedia(connectId, now);
        }
    }

    void forget(int connectId) {
        reportTo.remove(connectId);
    }

    // ---- playing ----

    private void load(final int connectId, String type, final String url, final int seekPos) {
        final int myGeneration;
        synchronized (this) {
            playType = type;
            playUrl = url;
            title = null;
            loaded = false;
            state = EXIT;
            duration = 0;
            basePos = 0;
            rotation = 0;
            endTold = false;
            myGeneration = ++generation;
        }
        tv.print("media: asked to play " + type + " " + url);
        new Thread("tv-media-load") {
            @Override
            public void run() {
                long[] facts;
                try {
                    facts = open(url);
                } catch (RuntimeException e) {
                    tv.print("media: cannot play " + url + ": " + e);
                    facts = null;
                }
                synchronized (TvMedia.this) {
                    if (myGeneration != generation) {
                        return; // another play came in meanwhile
                    }
                    if (facts == null) {
                        state = ERROR;
                    } else {
                        loaded = true;
                        duration = facts[0];
                        basePos = clamp(seekPos);
                        baseAt = System.currentTimeMillis();
                        state = PLAYING;
                    }
                }
                MediaPlayState now = snapshot();
                tv.print("media: " + describe(now));
                tv.sendMedia(connectId, now);
            }
        }.start();
    }

    /** @return {duration ms} of what the URL names, or null when it cannot be played */
    private long[] open(String url) {
        if (url == null || url.trim().isEmpty()) {
            return null;
        }
        String type = playType == null ? "" : playType;
        if ("live".equals(type)) {
            // a live channel: {"package":..,"name":..} is played by that live app, when installed
            JSONObject live = JSON.parseObject(url);
            String pkg = live.getString("package");
            if (!tv.apps().isInstalled(pkg)) {
                tv.print("media: live app " + pkg + " is not installed");
                return null;
            }
            tv.apps().run(pkg);
            synchronized (this) {
                title = live.getString("name");
            }
            return new long[] {0};
        }
        String target = url;
        long declared = 0;
        if (url.trim().startsWith("{")) {
            // a whole PlayStatus sent as JSON: its URL, name and length
            JSONObject status = JSON.parseObject(url);
            target = firstOf(status, "playUrl", "mainUrl", "url");
            synchronized (this) {
                title = firstOf(status, "videoName", "currentPlayTitle", "title");
            }
            declared = status.getLongValue("totalDuration");
        } else if (url.contains("##")) {
            // "url##title"
            target = url.substring(0, url.indexOf("##"));
            synchronized (this) {
                title = url.substring(url.indexOf("##") + 2).trim();
            }
        }
        if (target == null) {
            return null;
        }
        for (String marker : new String[] {"&MM", "&mm", "&MV", "&mv", "&MP", "&mp", "&MA", "&ma"}) {
            if (target.contains(marker)) {
                target = target.substring(0, target.indexOf(marker));
            }
        }
        Fetch.Result got = Fetch.get(target, 32 * 1024 * 1024, null);
        fetched.add(got.toString());
        tv.print("media: fetched " + got);
        if (!got.ok()) {
            return null;
        }
        synchronized (this) {
            if (title == null) {
                title = target.substring(target.lastIndexOf('/') + 1);
            }
        }
        if ("image".equals(type)) {
            return new long[] {0};
        }
        long length = mp4Duration(got.body);
        if (length <= 0) {
            length = declared;
        }
        String contentType = got.contentType == null ? "" : got.contentType.toLowerCase();
        if (length <= 0 && (contentType.startsWith("text/") || contentType.contains("json") || contentType.contains("xml"))) {
            // a page rather than a media file: its length is not known, it plays on without an end
            return new long[] {0};
        }
        if (length <= 0) {
            // no container header read: estimate from the size at a plain bit rate
            long bitsPerSecond = "music".equals(type) ? 128000 : 1000000;
            length = got.received * 8 * 1000 / bitsPerSecond;
        }
        return new long[] {length};
    }

    private static String firstOf(JSONObject json, String... keys) {
        for (String key : keys) {
            String value = json.getString(key);
            if (value != null && !value.isEmpty()) {
                return value;
            }
        }
        return null;
    }

    /** the duration in an MP4's movie header (mvhd), in ms, or 0 */
    static long mp4Duration(byte[] data) {
        for (int i = 4; i + 28 < data.length; i++) {
            if (data[i] == 'm' && data[i + 1] == 'v' && data[i + 2] == 'h' && data[i + 3] == 'd') {
                int version = data[i + 4];
                long timescale;
                long units;
                if (version == 1) {
                    timescale = readInt(data, i + 24);
                    units = (readInt(data, i + 28) << 32) | readInt(data, i + 32);
                } else {
                    timescale = readInt(data, i + 16);
                    units = readInt(data, i + 20);
                }
                return timescale > 0 ? units * 1000 / timescale : 0;
            }
        }
        return 0;
    }

    private static long readInt(byte[] data, int at) {
        if (at + 4 > data.length) {
            return 0;
        }
        return ((data[at] & 0xffL) << 24) | ((data[at + 1] & 0xffL) << 16) | ((data[at + 2] & 0xffL) << 8)
                | (data[at + 3] & 0xffL);
    }

    // ---- state ----

    /** moves the position on by the time played since the last look */
    private void advance() {
        long now = System.currentTimeMillis();
        if (state == PLAYING) {
            basePos += now - baseAt;
            if (duration > 0 && basePos >= duration) {
                basePos = duration;
                state = FINISHED;
            }
        }
        baseAt = now;
    }

    private long clamp(long pos) {
        long p = Math.max(0, pos);
        return duration > 0 ? Math.min(duration, p) : p;
    }

    /** the state as the phone reads it, or null while nothing was asked to play */
    synchronized MediaPlayState snapshot() {
        if (playUrl == null) {
            return null;
        }
        advance();
        MediaPlayState s = new MediaPlayState();
        s.setPlayType(playType);
        s.setPlayState(state);
        s.setCurrentPos((int) basePos);
        s.setMaxDuration((int) duration);
        try {
            // the phone URL-decodes what comes back; as the TV-side app does, a shared local medium's
            // kind is marked at the end (&MP picture, &MA music, &MV video), which the phone reads
            String kind = "image".equals(playType) ? "&MP" : "music".equals(playType) ? "&MA"
                    : "local_video".equals(playType) ? "&MV" : "";
            s.setPlayUrl(URLEncoder.encode(playUrl.endsWith(kind) ? playUrl : playUrl + kind, "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            s.setPlayUrl("");
        }
        return s;
    }

    static String describe(MediaPlayState s) {
        String[] names = {"error", "playing", "paused", "finished", "exit"};
        int st = s.getPlayState();
        return (st >= 0 && st < names.length ? names[st] : "state " + st) + " " + s.getCurrentPos() + "/"
                + s.getMaxDuration() + " ms";
    }
}
