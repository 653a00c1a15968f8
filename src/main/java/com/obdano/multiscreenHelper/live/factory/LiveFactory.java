package com.obdano.multiscreenHelper.live.factory;

import android.content.Context;
import android.text.TextUtils;

import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.app.entity.AppInfo;
import com.obdano.multiscreenHelper.live.LiveActivity;
import com.obdano.multiscreenHelper.live.data.Channel;
import com.obdano.multiscreenHelper.live.data.LiveChannel;
import com.obdano.multiscreenHelper.live.presenter.LivePresenter;
import com.obdano.multiscreenHelper.live.storage.ChannelDao;
import com.obdano.multiscreenHelper.live.storage.ChannelMatchingDao;
import com.obdano.multiscreenHelper.live.storage.CollectionDao;
import com.obdano.multiscreenHelper.live.storage.DsjCollectionDao;
import com.obdano.multiscreenHelper.network.ProtocolCommands;
import com.obdano.multiscreenHelper.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Everything that differs between the two live platforms that the TV can play channels with: HDP
 * (XML channel list, channels collected by id) and 电视家 (JSON channel list, channels collected by
 * name and url). A platform is named by its source name (MyApplication.selectedChannel, the
 * "LiveSource" list of the online config); any name other than hdpPlatform means 电视家, the default
 * platform.
 */
public class LiveFactory {

    private static final String logTag = "LiveFactory";

    /** Source names of the two platforms. */
    public static final String hdpPlatform = "HDP直播";
    public static final String dsjPlatform = "电视家";

    /** Packages of the two live apps on the TV. */
    public static final String hdpPackage = "hdpfans.com";
    public static final String dsjPackage = "com.dianshijia.newlive";

    /** Channel list of 电视家 (JSON); HDP's is MyApplication.channelListUrl (XML). */
    public static String dsjChannelListUrl = "http://api.dianshijia.example/channellist.json";

    /** Where the live apps are fetched from when neither the online config nor the store offers one. */
    public static String liveApkBaseUrl = "http://cdn.appstore.example/live/";

    /** Play type of the media message that asks the TV to play a live channel. */
    private static final String LIVE_PLAY_TYPE = "live";

    /** The name-to-url file that JsonChannelParser writes on every parse. */
    private static final String dsjSwitchFileName = "dsjchannelswitch.json";

    private static boolean isHdp(String platform) {
        return hdpPlatform.equals(platform);
    }

    public static ChannelParser getChannelListParser(String platform) {
        if (isHdp(platform)) {
            return new XmlChannelParser();
        }
        return new JsonChannelParser();
    }

    public static String getLiveUrl(String platform) {
        if (isHdp(platform)) {
            return MyApplication.channelListUrl;
        }
        return dsjChannelListUrl;
    }

    /** The channel list bundled with the app, used when the network gives none. */
    public static int getChannelFileId(String platform) {
        if (isHdp(platform)) {
            return R.raw.live_hdp_channels;
        }
        return R.raw.live_dsj_channels;
    }

    /** The channel-name to EPG-key table of the platform (read by ChannelEpg). */
    public static int getEpgFileId(String platform) {
        if (isHdp(platform)) {
            return R.raw.live_hdp_epg;
        }
        return R.raw.live_dsj_epg;
    }

    public static ChannelDao getCollectionManager(Context context, String platform) {
        if (isHdp(platform)) {
            return new CollectionDao(context);
        }
        return new DsjCollectionDao(context);
    }

    /** Title of the satellite-TV category in the platform's channel list. */
    public static String getWeishiCategory(String platform, Context context) {
        if (isHdp(platform)) {
            return context.getString(R.string.live_hdp_weishi);
        }
        return context.getString(R.string.live_dsj_weishi);
    }

    /** Whether the connected TV's side of the link can start this platform's live app. */
    public static boolean hasLive(String platform) {
        return MyApplication.ipList.contains(getLivePackageName(platform));
    }

    /** Whether the platform's live app is installed on the connected TV (from its app list). */
    public static boolean hasPlatform(String platform) {
        if (isHdp(platform)) {
            return MyApplication.isPlaying;
        }
        return MyApplication.isSharing;
    }

    public static String getLivePackageName(String platform) {
        if (isHdp(platform)) {
            return hdpPackage;
        }
        return dsjPackage;
    }

    public static String getLiveAppName(Context context, String platform) {
        if (isHdp(platform)) {
            return context.getString(R.string.hdp_name);
        }
        return context.getString(R.string.live_dsj_name);
    }

    /** The live app offered by the online config (HDPDownloadUrl / DSJDownloadUrl), or null. */
    public static AppInfo getLiveApk(String platform) {
        if (isHdp(platform)) {
            return MyApplication.apkInfoC;
        }
        return MyApplication.apkInfoD;
    }

    /** The live app at its default download address. */
    public static AppInfo getDefaultAppInfo(String platform) {
        String pkgName = getLivePackageName(platform);
        AppInfo info = new AppInfo();
        info.setPackageName(pkgName);
        if (MyApplication.instance != null) {
            info.setName(getLiveAppName(MyApplication.instance, platform));
        } else {
            info.setName(pkgName);
        }
        info.setDownLoadUrl(liveApkBaseUrl + pkgName + ".apk");
        return info;
    }

    /**
     * Turns a recommended programme into the channel that shows it: the channel of that name in the
     * loaded channel list when there is one, else a channel of that name (with its 电视家 address
     * from the saved name-to-url file).
     */
    public static Channel Recommend2Channel(LiveChannel liveChannel) {
        if (liveChannel == null) {
            return null;
        }
        String channelName = liveChannel.channelCode != null ? liveChannel.channelCode : liveChannel.channel;
        String platform = MyApplication.selectedChannel;
        Channel listed = findListedChannel(channelName, platform);
        if (listed != null) {
            return listed;
        }
        Channel channel = new Channel();
        channel.name = channelName;
        if (!isHdp(platform)) {
            channel.url = readSwitchUrl(channelName);
        }
        return channel;
    }

    private static Channel findListedChannel(String channelName, String platform) {
        LinkedHashMap<String, List<Channel>> groups = LivePresenter.channelGroups;
        if (groups == null || channelName == null || !TextUtils.equals(platform, LiveActivity.lastSetting)) {
            return null;
        }
        for (List<Channel> group : groups.values()) {
            for (Channel channel : group) {
                if (channelName.equals(channel.name)) {
                    return channel;
                }
            }
        }
        return null;
    }

    private static String readSwitchUrl(String channelName) {
        File file = new File(ChannelParser.cacheDirectory, dsjSwitchFileName);
        if (channelName == null || !file.exists()) {
            return null;
        }
        FileInputStream ins = null;
        try {
            ins = new FileInputStream(file);
            byte[] buffer = new byte[(int) file.length()];
            int read = 0;
            while (read < buffer.length) {
                int n = ins.read(buffer, read, buffer.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            JSONObject switchObject = new JSONObject(new String(buffer, 0, read));
            String url = switchObject.optString(channelName, null);
            return TextUtils.isEmpty(url) ? null : url;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /** Copies the HDP app's number, name, code and logo of the channel from channel_matching. */
    private static void matchHdpChannel(Channel channel) {
        if (channel.hdpNumber > 0 || MyApplication.instance == null) {
            return;
        }
        ChannelMatchingDao matchingDao = new ChannelMatchingDao(MyApplication.instance, false);
        for (Channel matched : matchingDao.query()) {
            if ((channel.id != null && channel.id.equals(matched.id))
                    || (channel.name != null && channel.name.equals(matched.name))) {
                channel.hdpNumber = matched.hdpNumber;
                channel.hdpName = matched.hdpName;
                channel.hdpCode = matched.hdpCode;
                channel.hdpLogo = matched.hdpLogo;
                break;
            }
        }
    }

    /**
     * Asks the TV to play the channel in the platform's live app: a media message of play type
     * "live" whose play address is a JSON object (package, platform, name, id, url and, for HDP,
     * the HDP channel number, code and name).
     */
    public static void sendLiveInfo(Channel channel, String platform) {
        if (channel == null) {
            return;
        }
        if (isHdp(platform)) {
            matchHdpChannel(channel);
        } else if (TextUtils.isEmpty(channel.url)) {
            channel.url = readSwitchUrl(channel.name);
        }
        JSONObject info = new JSONObject();
        try {
            info.put("package", getLivePackageName(platform));
            info.put("platform", isHdp(platform) ? hdpPlatform : dsjPlatform);
            info.put("name", channel.name);
            if (channel.id != null) {
                info.put("id", channel.id);
            }
            if (channel.url != null) {
                info.put("url", channel.url);
            }
            if (channel.hdpNumber > 0) {
                info.put("hdpNumber", channel.hdpNumber);
                info.put("hdpCode", channel.hdpCode);
                info.put("hdpName", channel.hdpName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        Logger.info(logTag, "sendLiveInfo: " + info.toString());
        ProtocolCommands.sendMediaPlay(LIVE_PLAY_TYPE, info.toString());
    }

    /**
     * Called when the TV reports an app installed: if it is the platform's live app and a channel
     * waits for it (chosen on HDPInstallActivity), that channel is played now.
     */
    public static void sendLiveInfo(String packageName, String platform) {
        Channel pending = MyApplication.channel;
        if (pending != null && getLivePackageName(platform).equals(packageName)) {
            MyApplication.channel = null;
            sendLiveInfo(pending, platform);
        }
    }
}
