/*
 * Manages the phone side of a link to a television on the local network. A UDP multicast search
 * fills a shared device list, and a heartbeat connection marks the TV online. The heartbeat's
 * connected callback then opens two TCP channels, Multiple for app and tool commands and Media for
 * playback and volume, plus an auxiliary receive channel. Outgoing commands run on short-lived
 * threads, are sent only while devOnline is true, and carry the current authValue; if the needed
 * TCP client is not connected, the command waits in a single pending slot and is flushed by that
 * channel's connected callback. Packets from the Media, Multiple and auxiliary channels go through
 * handleIncomingMessage and handlePlayMessage, which republish them as EventBus events or store
 * them on MyApplication. A heartbeat loss resets the online state and, once per successful
 * heartbeat, searches again and reconnects by the saved serial number.
 */
package com.obdano.multiscreenHelper.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.app.entity.ChannelInfo;
import com.obdano.multiscreenHelper.app.util.TvAppMessageReceiver;
import com.obdano.multiscreenHelper.box.oneKeyAccelerate.event.GetTVSystemInfoEvent;
import com.obdano.multiscreenHelper.box.oneKeyAccelerate.event.OneKeyAccelerateBeginEvent;
import com.obdano.multiscreenHelper.box.oneKeyAccelerate.event.OneKeyAccelerateEndEvent;
import com.obdano.multiscreenHelper.install.ipscanner.IpScanner;
import com.obdano.multiscreenHelper.intelligentControl.playback.VolumeEvent;
import com.obdano.multiscreenHelper.live.factory.LiveFactory;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;
import com.obdano.multiscreenHelper.util.EventFromEvent;
import com.obdano.multiscreenHelper.util.JsonUtils;
import com.obdano.multiscreenHelper.util.Logger;
import com.obdano.multiscreenHelper.util.SharedPrefsHelper;
import com.obdano.multiscreenHelper.util.StatsFileUtil;
import com.obdano.multiscreenHelper.util.TimedMessage;

import de.greenrobot.event.EventBus;

import obdano.module.auth.AuthModule;
import obdano.module.auxiliary.AuxiliaryModule;
import obdano.module.heartbeat.HeartbeatCallback;
import obdano.module.heartbeat.HeartbeatClient;
import obdano.module.media.MediaClient;
import obdano.module.multiple.MultipleClient;
import obdano.network.constants.DeviceAttr;
import obdano.network.protocol.AppOperationInfo;
import obdano.network.protocol.AppOperationResult;
import obdano.network.protocol.CommonTool;
import obdano.network.protocol.DiscoveryInfo;
import obdano.network.protocol.FeedbackTVInfo;
import obdano.network.protocol.MediaPlay;
import obdano.network.protocol.MediaPlayState;
import obdano.network.protocol.RemoteControlInfo;
import obdano.network.protocol.Volume;
import obdano.network.udp.multicast.search.DeviceSearch;
import obdano.network.udp.multicast.search.NetworkUtils;
import obdano.server.ClientListener;
import obdano.server.MessageListener;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TvConnectionManager {
    /**
     * Only discovery replies whose device attribute equals this TV value are kept; replies from
     * other device kinds are dropped in onIntentDiscovered.
     */
    private final int deviceAttr = DeviceAttr.TV_DEVICE;
    private Context appContext;
    /**
     * Device chosen by startConncet or by the reconnect search. The TCP builders read its IP and
     * business-info ports, so it must be set before buildMultipleConnect or buildMediaConnect
     * runs.
     */
    private DiscoveryInfo currentDevice;
    private DeviceSearch searchClient;
    private HeartbeatClient heartbeatClient;
    private AuthModule authClient;
    private MediaClient mediaClient;
    private MultipleClient multipleClient;
    public TvAppMessageReceiver appOperationHandler;
    /**
     * Static and recreated by every constructor call, so all instances share whichever list was
     * made last. It is cleared by each sendSearch or directionalSearch, filled by the discovery
     * callback, and read by the polling connect helpers on other threads.
     */
    public static List<DiscoveryInfo> discoveredDevices;
    /**
     * Non-null while a connect attempt or a live Multiple client exists. buildMultipleConnect
     * starts nothing while it is set, and only MultipleListener.disconnected clears it.
     */
    private Thread multipleThread;
    /**
     * Same rule as multipleThread for the Media channel: buildMediaConnect starts nothing while it
     * is set, and only MediaListener.disconnected clears it.
     */
    private Thread mediaThread;
    /**
     * True until the first connected callback after a fresh connect; that first callback records
     * timing and sends the initial queries. resetConnectionState and a non-research startConncet
     * set it back to true.
     */
    private boolean firstMultipleConnect = true;
    private boolean firstMediaConnect = true;
    /**
     * Attached to every outgoing packet, and replaced by the md5Params string each time auth
     * succeeds.
     */
    private String authValue = "AUTH_VALUE_PLACEHOLDER";
    /**
     * Set on each heartbeat connect and cleared after one research attempt, so a heartbeat loss
     * triggers at most one automatic search-and-reconnect per successful connection.
     */
    private boolean researchEnabled = false;
    /**
     * connectBySerialNumber returns at once unless at least one of these is true. autoConnect
     * comes from shared preferences, and reconnecting is set only around the reconnect call in the
     * heartbeat listener.
     */
    private boolean autoConnect, reconnecting, autoReconnect;
    /**
     * Serial of the TV whose heartbeat last connected; it is used to find the same TV again after
     * a disconnect.
     */
    private String connectedSerialNumber;
    /**
     * Allows one automatic auth retry after an error; a successful auth sets it back to true.
     */
    private boolean authRetryAllowed = true;
    private AuxiliaryModule auxiliaryModule;
    /**
     * Guards the creation, use and clearing of searchClient across caller threads and the
     * discovery callback.
     */
    private Object searchLock = new Object();
    /**
     * True from heartbeat connect until resetConnectionState; every send method does nothing while
     * it is false.
     */
    private boolean devOnline = false;
    private boolean authDone = false;
    /**
     * Each pending slot holds one command. A second command of the same kind queued before the
     * channel connects replaces the first.
     */
    private boolean hasPendingMultipleCommand;
    private CommonTool pendingCommonTool;
    private AppOperationInfo pendingAppOperation;
    /**
     * Media and volume share this one flag but have separate slots, so one queued play command and
     * one queued volume command can wait together.
     */
    private boolean hasPendingMediaSend;
    private MediaPlay pendingMediaPlay;
    private Volume pendingVolume;
    /*
        用于统计连接电视总耗时
        heartbeat -> Multiple -> media
    */
    private static final String TV_INTERACTIVE_TAG = "TvInteractiveService";
    /**
     * Start stamps are taken when each step begins and end stamps in its success callback; the
     * differences go to StatsFileUtil and analytics.
     */
    private long heartbeatStartTime,multipleStartTime,mediaStartTime,searchStartTime,authStartTime;
    private long heartbeatEndTime,multipleConnectedTime,mediaConnectedTime,searchEndTime,authEndTime;

    /**
     * Creates a fresh shared device list. No search or connection starts until initSearch or
     * startConncet is called.
     */
    public TvConnectionManager(Context appContext){
        this.appContext = appContext;
        discoveredDevices = new ArrayList();
        appOperationHandler = new TvAppMessageReceiver();
    }

    /**
     * Creates and starts the multicast search client once. The outer null check skips the lock
     * when a client already exists, and the inner check stops two threads that both passed the
     * first check from each creating one. searchClient becomes null again only in
     * onDiscoveryStopped, after which this method can create a new one.
     */
    public void initSearch(){
        if (null == searchClient){
            synchronized (searchLock){
                if (null == searchClient){
                    String broadcast = NetworkUtils.getBroadcastAddress(appContext);
                    DiscoveryInfo deviceInfo = buildDiscoveryInfo(appContext);

                    searchClient = new DeviceSearch(broadcast);
                    // The client advertises this phone's own discovery info: maker name, app
                    // version, Wi-Fi IP and MAC as serial.
                    searchClient.setDeviceInfo(deviceInfo,false);
                    searchClient.startSearchListener(new DeviceDiscoveryListener());
                    searchClient.startSearch();
                }
            }
        }
    }

    /**
     * Stops the listener. The client field is cleared later, when onDiscoveryStopped is called
     * back.
     */
    public void stopSearch(){
        synchronized (searchLock){
            if (null != searchClient ){
                searchClient.stopListener();
            }
        }
    }

    /**
     * Broadcasts a search and restarts the timer used for search stats. Does nothing if initSearch
     * has not created a client or the last one has stopped.
     */
    public void sendSearch(){
        synchronized (searchLock){
            if (null != searchClient){
                searchStartTime = System.currentTimeMillis();
                discoveredDevices.clear();// 清除之前的搜索结果，防止有重复电视
                searchClient.transmitDevice();
            }
        }
    }

    /**
     * Targets one device by MAC. Unlike sendSearch it leaves searchStartTime unchanged, so search
     * stats recorded from these replies count from the last broadcast search.
     */
    public void directionalSearch(String devMac){
        synchronized (searchLock){
            if (null != searchClient){
                discoveredDevices.clear();// 清除之前的搜索结果，防止有重复电视
                searchClient.transmitDevice(devMac);
            }
        }
    }

    /**
     * Connects to a TV by starting its heartbeat; the TCP channels follow from the heartbeat's
     * connected callback. Calling again for the device already online does nothing. Any existing
     * Media and Multiple clients are stopped first. With isResearch false, the first-connect flags
     * are reset so the next channel connects send their initial queries again.
     */
    public void startConncet(DiscoveryInfo tvDevInfo, boolean isResearch){
        if (devOnline && currentDevice != null && currentDevice.equals(tvDevInfo)){
            Logger.debug("MultiScreenHelper","device is online,needn't connect.");
            return;
        }

        if (mediaClient != null){
            mediaClient.stop();
            mediaClient = null;
        }
        if (multipleClient != null){
            multipleClient.stop();
            multipleClient = null;
        }
        if (!isResearch){
            firstMediaConnect = true;
            firstMultipleConnect = true;
            EventBus.getDefault().post(new EventFromEvent(4));
        }
        // The ignored-device set is cleared on every new connect.
        if(MyApplication.ignoredDevices != null) {
            MyApplication.ignoredDevices.clear();
        }

        this.currentDevice = tvDevInfo;
        startHeartbeat(tvDevInfo);
    }

    /**
     * Reads the auth port from the device's business-info JSON under key Auth and starts md5 auth;
     * the result arrives in AuthListener. A missing port (null unboxing) or a value that is not an
     * Integer throws inside the try and only prints the trace, so no auth is started.
     */
    public void startAuth(DiscoveryInfo tvDevInfo){
        authStartTime = System.currentTimeMillis();
        if (null == authClient){
            authClient = new AuthModule();
        }
        String devIp = tvDevInfo.getLocalIp();
        Map<String,Object> devMap = JsonUtils.JsonToData(tvDevInfo.getBusinessInfo());
        try {
            int authPort = (int)devMap.get("Auth");
            authClient.toMakeMd5Auth(devIp,authPort,new AuthListener());
            Log.i("MultiScreenHelper", "startConncet mAuthPort:" + authPort);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The heartbeat client is created once and reused; only stopHeartbeat discards it. The port
     * comes from business-info key Heartbeat, and a missing port is caught and printed, leaving no
     * heartbeat running.
     */
    public void startHeartbeat(DiscoveryInfo tvDevInfo){
        heartbeatStartTime = System.currentTimeMillis();
        if (null == heartbeatClient){
            heartbeatClient = new HeartbeatClient();
        }
        String devIp = tvDevInfo.getLocalIp();
        Map<String,Object> devMap = JsonUtils.JsonToData(tvDevInfo.getBusinessInfo());
        Logger.debug("MultiScreenHelper","device info business:"+tvDevInfo.getBusinessInfo());
        try {
            int heartbeatPort = (int)devMap.get("Heartbeat");
            heartbeatClient.startHeartbeatClient(devIp, heartbeatPort, new HeartbeatListener());
            Log.i("MultiScreenHelper", "startHeartbeatClient heartbeatPort:" + heartbeatPort);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Dropping the client makes the next startHeartbeat create a new one. The online state is
     * reset here, but the Media and Multiple clients are left to their own callbacks or to
     * closeMediaTcp and closeMultipleTcp.
     */
    public void stopHeartbeat(){
        if (heartbeatClient != null){
            heartbeatClient.stopConn();
            heartbeatClient = null;
            resetConnectionState();
            Logger.debug(TV_INTERACTIVE_TAG+" stop heartbeat.");
        }
    }

    /**
     * Runs on its own thread because the polling helpers sleep for up to about four seconds. With
     * auto-connect enabled in preferences, it scans, searches, then connects to the saved serial
     * if one exists or else to the first TV found, and finally stops the search listener.
     */
    public void autoConnectDev(){
        new Thread(){
            @Override
            public void run() {
                String serialNumber = SharedPrefsHelper.getDevSerialNum(MyApplication.instance.getApplicationContext());
                autoConnect = SharedPrefsHelper.getAutoConnect(MyApplication.instance.getApplicationContext());
                if (autoConnect){
                    Log.i("MultiScreenHelper","autoConnectDev serialNumber:"+serialNumber);
                    IpScanner.getInstance().scan(MyApplication.instance.getApplicationContext());
                    // Needs a search client from initSearch. Without one nothing is sent, and the
                    // poll sees whatever the list already holds.
                    sendSearch();
                    if (null == serialNumber){
                        connectFirstDevice(true,true);
                    }
                    else {
                        connectBySerialNumber(serialNumber, true, true);
                    }
                    stopSearch();
                }
            }
        }.start();
    }

    /**
     * Polls the shared list up to 8 times, 500 ms apart. On a match, repeat is set to 0 so the
     * loop ends after that pass's sleep; with no match it gives up after about 4 seconds. With
     * isConnect true it goes through startConncet, which stops the old channels; with false it
     * only swaps the device and restarts the heartbeat.
     */
    private void connectBySerialNumber(String serialNumber,boolean isConnect,boolean isResearch){
        // Only auto-connect or a reconnect may use this path.
        if (!((autoConnect || reconnecting)||autoReconnect)){
            return;
        }
        int repeat = 8;
        while(repeat-->0){
            DiscoveryInfo info;
            // Size is read once per pass, so devices added during a pass are seen on the next
            // pass.
            int size = discoveredDevices.size();
            for(int i = 0; i < size; i++){
                info = discoveredDevices.get(i);
                if (null != info && null != info.getSerialNumber() && info.getSerialNumber().equals(serialNumber)){
                    if (isConnect){
                        startConncet(info,isResearch);
                    }
                    else {
                        currentDevice = info;
                        startHeartbeat(info);
                    }
                    repeat = 0;
                    break;
                }
            }
            SystemClock.sleep(500);
        }
    }

    /**
     * Same 8 x 500 ms polling as connectBySerialNumber, but it takes whatever device is at index
     * 0, which is the first valid reply since the list was last cleared.
     */
    private void connectFirstDevice(boolean isConnect,boolean isResearch){
        int repeat = 8;
        while(repeat-->0){
            if (0 < discoveredDevices.size()){
                DiscoveryInfo info = discoveredDevices.get(0);
                if (isConnect){
                    startConncet(info,isResearch);
                }
                else {
                    currentDevice = info;
                    startHeartbeat(info);
                }
                repeat = 0;
            }
            SystemClock.sleep(500);
        }
    }

    public DiscoveryInfo getmDevInfo(){
        return currentDevice;
    }

    /**
     * Receives multicast replies on the search client's thread and appends each new valid TV to
     * discoveredDevices.
     */
    public class DeviceDiscoveryListener implements obdano.network.udp.multicast.discovery.DiscoveryListener{
        @Override
        public void onIntentDiscovered(InetAddress address, Object body){
            if(body instanceof  DiscoveryInfo){
                DiscoveryInfo info = (DiscoveryInfo)body;
                // The IP is taken from the packet's sender address, not from the payload. It is
                // set before validation so that isInvalidInfo sees it.
                info.setLocalIp(address.getHostAddress());

                // Duplicate detection relies on DiscoveryInfo.equals.
                if(info.getDevAttr() != deviceAttr || isInvalidInfo(info) || containsDevice(discoveredDevices, info)){
                    return;
                }
                discoveredDevices.add(info);
                // Recorded for every added device, so each new TV stores its own search delay,
                // measured from the last sendSearch.
                searchEndTime = System.currentTimeMillis();
                StatsFileUtil.saveSearchConsumer(searchEndTime - searchStartTime);//搜索消耗
                Log.i("MultiScreenHelper","搜索到电视："+info.getDevName()+" list size:"+discoveredDevices.size());
                Logger.info("MultiScreenHelper", "onIntentDiscovered info ip:" + info.getLocalIp() + " , businessInfo:" + info.getBusinessInfo());
            }
        }

        @Override
        public void onDiscoveryStarted(){

        }

        @Override
        public void onDiscoveryError(int errCode, Exception e) {
            Logger.debug("onDiscoveryError:[" + errCode + "]");
            e.printStackTrace();
            String stack = stackTraceToString(e);
            // Errors whose stack trace names ENODEV, ENETUNREACH or EPERM (no network device, no
            // route, no permission) are only logged; all others are shown to the user and
            // reported.
            if (stack != null && !stack.contains("ENODEV") && !stack.contains("ENETUNREACH") && !stack.contains("EPERM")) {
                EventBus.getDefault().post(new TimedMessage("搜索失败:[" + errCode + "]"));
                StatsFileUtil.saveErrorInfo(errCode, e.getMessage());
                AnalyticsEvents.onMobclickAgentEvent(MyApplication.instance.getApplicationContext(), "Connect_Dev", "Search_Error", errCode + ":" + e.getMessage());
                AnalyticsEvents.onReportError(MyApplication.instance.getApplicationContext(),e);
            }
        }

        /**
         * Clearing the client here lets initSearch build a new one.
         */
        @Override
        public void onDiscoveryStopped() {
            synchronized (searchLock){
                searchClient = null;
            }
        }
    }

    public boolean getDevOnlineState(){
        return devOnline;
    }

    /**
     * Devices missing a name, IP or software version are skipped.
     */
    private boolean isInvalidInfo(DiscoveryInfo info){
        return (info == null || info.getDevName() == null || info.getLocalIp() == null || info.getSoftVersion() == null);
    }

    /**
     * Linear scan using equals; a null or empty list means the device is not present.
     */
    private boolean containsDevice(List<DiscoveryInfo> discoveredDevices,DiscoveryInfo info){
        if (null == discoveredDevices || discoveredDevices.isEmpty()){
            return false;
        }
        int size = discoveredDevices.size();
        for (int i = 0; i < size; i++){
            if (discoveredDevices.get(i).equals(info)){
                return true;
            }
        }
        return false;
    }

    /**
     * Starts at most one connect thread: the method lock and the mediaThread check stop concurrent
     * callers from opening two clients. The thread connects only if no connected client exists,
     * using the port under business-info key Media. mediaThread stays set after the thread ends
     * until MediaListener.disconnected clears it.
     */
    public synchronized void buildMediaConnect(){
        if (null == this.mediaThread){
            this.mediaThread = new Thread() {
                @Override
                public void run() {
                    if (mediaClient == null || !mediaClient.isConnect()){
                        // Only the first attempt after a fresh connect restarts the timer used for
                        // the media-connect stat.
                        if (firstMediaConnect){
                            mediaStartTime = System.currentTimeMillis();
                        }
                        String devIp = currentDevice.getLocalIp();
                        Map<String, Object> devMap = JsonUtils.JsonToData(currentDevice.getBusinessInfo());
                        if (null != devMap) {
                            try {
                                int mediaPort = (int) devMap.get("Media");
                                Log.i("MultiScreenHelper", "buildMediaConnect mediaPort:" + mediaPort);
                                mediaClient = new MediaClient(devIp, mediaPort, new MediaListener());
                                mediaClient.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
            };
            this.mediaThread.start();
        }
    }

    /**
     * Sends play commands on a new thread, and only while the TV is online; while offline the
     * command is dropped. If the Media client is not connected, the command waits in the pending
     * slot and a connect is started. MediaListener.connected then resends it, which re-enters this
     * method.
     */
    public void sendMediaTcpData(final MediaPlay mediaPlayInfo){
        if (devOnline){
            new Thread(){
                @Override
                public void run() {
                    // For image, music and local video play types, the local HTTP server is
                    // started before the command is sent; handlePlayMessage stops it again.
                    if (mediaPlayInfo.getPlayType()!=null&&(mediaPlayInfo.getPlayType().equals("image")||mediaPlayInfo.getPlayType().equals("music")
                    		||mediaPlayInfo.getPlayType().equals("local_video"))) {
                        useHttp(true);
                    }
                    if (mediaClient!=null&&mediaClient.isConnect()) {
                        mediaPlayInfo.setAuthValue(authValue);
                        try {
                            Log.i("MultiScreenHelper","sendMediaTcpData result:"+mediaClient.sendPacketByTcp(mediaPlayInfo));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    else {
                        pendingMediaPlay = mediaPlayInfo;
                        hasPendingMediaSend = true;
                        buildMediaConnect();
                    }
                }
            }.start();
        }
    }

    /**
     * Same flow as sendMediaTcpData for volume packets. It uses the separate pendingVolume slot
     * but the shared hasPendingMediaSend flag.
     */
    public void sendVolumeTcpData(final Volume volume){
        if (devOnline){
            new Thread(){
                @Override
                public void run() {
                    if (mediaClient!= null&&mediaClient.isConnect()) {
                        volume.setAuthValue(authValue);
                        try {
                            Log.i("MultiScreenHelper","sendVolumeTcpData result:"+mediaClient.sendVolumePacket(volume));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    else {
                        hasPendingMediaSend = true;
                        pendingVolume = volume;
                        buildMediaConnect();
                    }
                }
            }.start();
        }
    }

    /**
     * Same single-thread pattern as buildMediaConnect, for the Multiple channel and business-info
     * key Multiple. A second call while multipleThread is set only logs.
     */
    public synchronized void buildMultipleConnect(){
        if (null == this.multipleThread){
            this.multipleThread = new Thread() {
                @Override
                public void run() {
                    if (multipleClient != null && multipleClient.isConnect()) {
                        Logger.info("MultiScreenHelper","buildMultipleConnect error. cause by mMultipleClient != null || mMultipleClient.isConnect()");
                    } else {
                        if (firstMultipleConnect) {
                            multipleStartTime = System.currentTimeMillis();
                        }
                        String devIp = currentDevice.getLocalIp();
                        Map<String, Object> devMap = JsonUtils.JsonToData(currentDevice.getBusinessInfo());
                        if (null != devMap) {
                            try {
                                int multiplePort = (int) devMap.get("Multiple");
                                Log.i("MultiScreenHelper", "buildMultipleConnect mediaPort:" + multiplePort);
                                multipleClient = new MultipleClient(devIp, multiplePort, new MultipleListener());
                                multipleClient.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            };
            this.multipleThread.start();
        }else {
            Logger.info("MultiScreenHelper","buildMultipleConnect error. cause by mMultipleThread != null");
        }
    }

    /**
     * Tool commands go over the Multiple channel. When that channel is not connected, the command
     * is parked in pendingCommonTool and resent by MultipleListener.connected.
     */
    public void sendCommonToolTcpData(final CommonTool commonTool){
        if (devOnline){
            new Thread(){
                @Override
                public void run() {
                    if (multipleClient != null&&multipleClient.isConnect()) {
                        commonTool.setAuthValue(authValue);
                        try {
                            Log.i("MultiScreenHelper","sendCommonToolTcpData result:"+multipleClient.sendCommonToolPacket(commonTool));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    else {
                        hasPendingMultipleCommand = true;
                        pendingCommonTool = commonTool;
                        buildMultipleConnect();
                    }
                }
            }.start();
        }
    }

    /**
     * App operation commands follow the same flow and are parked in pendingAppOperation.
     */
    public void sendAppOperationTcpData(final AppOperationInfo appOperationInfo) {
        if (devOnline) {
            new Thread() {
                @Override
                public void run() {
                    if (multipleClient != null && multipleClient.isConnect()) {
                        appOperationInfo.setAuthValue(authValue);
                        try {
                            Log.i("MultiScreenHelper", "send AppOperationInfo result:" + multipleClient.sendAppOperationInfoPacket(appOperationInfo));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        hasPendingMultipleCommand = true;
                        pendingAppOperation = appOperationInfo;
                        buildMultipleConnect();
                    }
                }
            }.start();
        }
    }

    /**
     * Unlike the other Multiple senders, this one parks nothing: when the channel is not
     * connected, a connect is started and this packet is not sent.
     */
    public void sendFeedbackTvInfoTcpData(final FeedbackTVInfo feedbackTVInfo){
        if (devOnline){
            new Thread(){
                @Override
                public void run() {
                    if (multipleClient != null&&multipleClient.isConnect()) {
                        feedbackTVInfo.setAuthValue(authValue);
                        try {
                            multipleClient.sendFeedbackTVInfoPacket(feedbackTVInfo);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    else {
                        buildMultipleConnect();
                    }
                }
            }.start();
        }
    }

    /**
     * Stops and drops the Media client. mediaThread is not touched here.
     */
    public void closeMediaTcp(){
        if (mediaClient != null){
            mediaClient.stop();
            mediaClient = null;
        }
    }

    public void closeMultipleTcp(){
        if (multipleClient != null){
            multipleClient.stop();
            multipleClient = null;
        }
    }

    public class AuxiliaryListener implements MessageListener{
        /**
         * The auxiliary channel can carry both kinds of packet, so each message is offered to both
         * handlers, and each ignores types it does not handle.
         */
        @Override
        public void received(String host, int port, int module, Object detailPack) {
            Logger.debug("MultiScreenHelper", "AuxiliaryListener received a message from tv.");
            handlePlayMessage(detailPack);
            handleIncomingMessage(detailPack);
        }
    }

    /*
        心跳包监听
     */
    public class HeartbeatListener implements HeartbeatCallback {
        @Override
        public void receive(Object packet) {
            Log.i("MultiScreenHelper","heartbeat received.");
        }

        /**
         * Any heartbeat loss marks the device offline first. The socket error text is mapped to an
         * action. If research is enabled and the action says research, it rebuilds the search,
         * broadcasts, and polls for the saved serial on this callback thread for up to about four
         * seconds, then restarts the heartbeat without stopping the TCP clients. researchEnabled
         * is then cleared, so this happens only once until the next heartbeat connect.
         */
        @Override
        public void disconnected(String host, int port, String errorMsg) {
            Log.i("MultiScreenHelper","heartbeat disconnected.reason："+errorMsg);
            resetConnectionState();
            if (errorMsg != null) {
                String lowerMsg = errorMsg.toLowerCase();
                String action = NetworkUtils.decideActionFromSocketError(lowerMsg);
                if (researchEnabled && action != null && action.contains("research")) {
                    Log.i("MultiScreenHelper", "Heartbeat disconnect,research start.");
                    initSearch();
                    sendSearch();
                    reconnecting = true;
                    // reconnecting is set only for this call, so the guard in
                    // connectBySerialNumber lets it through even with autoConnect off.
                    connectBySerialNumber(connectedSerialNumber,false,false);
                    reconnecting = false;
                    researchEnabled = false;
                } else {
                    if(MyApplication.ignoredDevices != null) {
                        MyApplication.ignoredDevices.clear();
                    }
                    AnalyticsEvents.onMobclickAgentEvent(MyApplication.instance.getApplicationContext(), "Connect_Dev", "Heartbeat_Error", errorMsg);
                }
                // Errors mapped to research or reconnect are not saved as error stats, and neither
                // is a null action.
                if (action != null && !action.contains("research") && !action.contains("reconnect")) {
                    StatsFileUtil.saveErrorInfo(0, lowerMsg);
                }
            }
        }

        /**
         * Marks the device online and saves its serial for later reconnects, then opens the
         * Multiple and Media channels; their own listeners send the initial queries. The auxiliary
         * channel is created only once for the life of this object.
         */
        @Override
        public void connected(String host, int port) {
            devOnline = true;
            researchEnabled = true;
            heartbeatEndTime = System.currentTimeMillis();
            Log.i("MultiScreenHelper","heartbeat connected."+"time consuming: "+(heartbeatEndTime - heartbeatStartTime));
            StatsFileUtil.saveHeartbeatConsumer(heartbeatEndTime - heartbeatStartTime);//心跳
            EventBus.getDefault().post(new EventFromEvent(1));
            connectedSerialNumber = currentDevice.getSerialNumber();
            SharedPrefsHelper.saveDevSerialNum(connectedSerialNumber,MyApplication.instance.getApplicationContext());

            buildMultipleConnect();
            buildMediaConnect();
            if (null == auxiliaryModule){
                auxiliaryModule = new AuxiliaryModule();
                auxiliaryModule.startMoblieAuxiliaryChannel(new AuxiliaryListener());
                Logger.debug("MultiScreenHelper","init mAuxiliaryModule.");
            }
            if (MyApplication.mainService != null) {//显示通知状态栏
                MyApplication.mainService.createNotification();
            }
            // Device info here is read through MyApplication's deviceManager, not currentDevice. A
            // missing or unparsable channel key leaves channel empty.
            String businessInfo = MyApplication.instance.deviceManager.getmDevInfo().getBusinessInfo();
            String channel = "";
            try {
                JSONObject jsonObject = new JSONObject(businessInfo);
                channel = jsonObject.getString("channel");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Logger.info("channel = " + channel + "     businessInfo = " + MyApplication.instance.deviceManager.getmDevInfo().getBusinessInfo() );
            // A TV on the shafa channel switches both app channels to sf. For any other channel,
            // the online channels are restored if they had been changed.
            if ("shafa".equals(channel)) {
                MyApplication.mTvAppChannel = "sf";
                MyApplication.mMesChannel = "sf";
                EventBus.getDefault().post(new ChannelInfo(channel));
                Logger.info(TV_INTERACTIVE_TAG,"电视端渠道 = "+channel);

            } else if (MyApplication.mTvAppChannel != null&&
                    !(MyApplication.mTvAppChannel.equals(MyApplication.mTvAppChannelOnline))) {
                MyApplication.mTvAppChannel = MyApplication.mTvAppChannelOnline;
                MyApplication.mMesChannel = MyApplication.mMesChannelOnline;
                EventBus.getDefault().post(new ChannelInfo(channel));
                Logger.info(TV_INTERACTIVE_TAG,"还原应用渠道");
            }
            String protocolVersion = MyApplication.instance.deviceManager.getmDevInfo().getProtocolVersion();
            // Versions are compared numerically, part by part. "6.3" and "7.0" pass both checks,
            // while "6.1" passes only the second. A missing version passes neither.
            if(versionAtLeast(protocolVersion, 6, 2)) {
                MyApplication.ipList.add(LiveFactory.dsjPackage);
            }
            if (versionAtLeast(protocolVersion, 6, 1)) {
                MyApplication.ipList.add(LiveFactory.hdpPackage);
            }

            Logger.info("dev","protocolVersion = " + protocolVersion);
            // Analytics values are sent as strings; the heartbeat time is the same difference
            // stored in the stats above.
            AnalyticsEvents.onMobclickAgentEvent(MyApplication.instance.getApplicationContext(), "Connect_Dev", "Heartbeat_Time", ""+(heartbeatEndTime - heartbeatStartTime));//心跳总耗时
            AnalyticsEvents.onMobclickAgentEvent(MyApplication.instance.getApplicationContext(), "Tv_Platform", "TV_PLATFORM", currentDevice.getPlatform());
            AnalyticsEvents.onMobclickAgentEvent(MyApplication.instance.getApplicationContext(), "Tv_Version", "TV_VERSION", currentDevice.getSoftVersion());

        }

    }

    /**
     * Listener for the Media channel. On disconnect it clears mediaClient and mediaThread, so the
     * next send can rebuild the connection.
     */
    public class MediaListener implements ClientListener{

        @Override
        public void connected(String host, int port) {
            Log.i("MultiScreenHelper","mediaPlay connected.");
            // The first connect after a fresh link records timing and asks the TV for its volume
            // and current play position.
            if (firstMediaConnect){
                firstMediaConnect = false;
                mediaConnectedTime = System.currentTimeMillis();
                StatsFileUtil.saveBusinessConsumer(mediaConnectedTime - mediaStartTime);//媒体消耗
                Volume volume = new Volume();
                volume.setCmd(4113);//查询 默认音量
                sendVolumeTcpData(volume);

                MediaPlay mediaPlayInfo = new MediaPlay();
                mediaPlayInfo.setCmd(25345);//请求当前影片播放的位置
                MyApplication.instance.deviceManager.sendMediaTcpData(mediaPlayInfo);
            }
            // Flushes queued commands by calling the send methods again. Those run on new threads
            // and, if the channel has dropped in the meantime, park the command again.
            if (hasPendingMediaSend){
                if (pendingMediaPlay != null){
                    sendMediaTcpData(pendingMediaPlay);
                    pendingMediaPlay = null;
                }
                if (pendingVolume != null){
                    sendVolumeTcpData(pendingVolume);
                    pendingVolume = null;
                }
                hasPendingMediaSend = false;
            }
        }

        @Override
        public void received(String host, int port, Object detailPack) {
            Logger.debug("MultiScreenHelper", "mediaPlay receive a message from tv.");
            handlePlayMessage(detailPack);
        }

        /**
         * Clearing both fields lets buildMediaConnect start a fresh thread. The ten-second client
         * timeout is not sent to analytics.
         */
        @Override
        public void disconnected(String host, int port, String errorMsg) {
            Log.i("MultiScreenHelper","mediaPlay disconnected."+errorMsg);
            mediaClient = null;
            mediaThread = null;
            if (errorMsg != null) {
                String lowerMsg = errorMsg.toLowerCase();
                String action = NetworkUtils.decideActionFromSocketError(lowerMsg);
                if (action != null && !action.contains("research") && !action.contains("reconnect")) {
                    StatsFileUtil.saveErrorInfo(-1, lowerMsg);
                }
            }
            if (errorMsg != null && !errorMsg.contains("client 10s time out!")) {
                AnalyticsEvents.onMobclickAgentEvent(MyApplication.instance.getApplicationContext(), "Connect_Dev", "MediaTCP_Error", host + ":" + port + ":" + errorMsg);
            }
        }
    }

    /**
     * Listener for the Multiple channel, following the same pattern as MediaListener.
     */
    public class MultipleListener implements ClientListener{

        @Override
        public void connected(String host, int port) {
            Log.i("MultiScreenHelper","Multiple connected.");
            // On the first connect it requests TV device info, two app-list queries that differ
            // only in opt type (1 and 3), and feedback info. Replies come back through received
            // and handleIncomingMessage.
            if (firstMultipleConnect){
                firstMultipleConnect = false;
                multipleConnectedTime = System.currentTimeMillis();
                StatsFileUtil.saveBusinessConsumer(multipleConnectedTime - multipleStartTime);//多功能消耗
                ProtocolCommands.getTvDeviceInfo();

                AppOperationInfo queryListOfUnInstalledAppsInfo = new AppOperationInfo();
                queryListOfUnInstalledAppsInfo.setCmd(20481);
                queryListOfUnInstalledAppsInfo.setOptType(1);
                sendAppOperationTcpData(queryListOfUnInstalledAppsInfo);

                AppOperationInfo queryListOfInstalledAppsInfo = new AppOperationInfo();
                queryListOfInstalledAppsInfo.setCmd(20481);
                queryListOfInstalledAppsInfo.setOptType(3);
                sendAppOperationTcpData(queryListOfInstalledAppsInfo);

                FeedbackTVInfo feedbackTvInfo = new FeedbackTVInfo();
                feedbackTvInfo.setCmd(12292);
                sendFeedbackTvInfoTcpData(feedbackTvInfo);

            }
            // The pending app operation is sent before the pending tool command, and both re-enter
            // the send methods.
            if (hasPendingMultipleCommand){
                if (pendingAppOperation != null){
                    sendAppOperationTcpData(pendingAppOperation);
                    pendingAppOperation = null;
                }
                if (pendingCommonTool != null){
                    sendCommonToolTcpData(pendingCommonTool);
                    pendingCommonTool = null;
                }
                hasPendingMultipleCommand = false;
            }
        }

        @Override
        public void received(String host, int port, Object detailPack) {
            Log.i("MultiScreenHelper","Multiple receive a message from tv..");
            handleIncomingMessage(detailPack);
        }

        /**
         * Error stats use code -2 here, -1 for Media and 0 for heartbeat, which tells the channels
         * apart in saved error info.
         */
        @Override
        public void disconnected(String host, int port, String errorMsg) {
            Log.i("MultiScreenHelper","Multiple disconnected."+errorMsg);
            multipleClient = null;
            multipleThread = null;
            if (errorMsg != null) {
                String lowerMsg = errorMsg.toLowerCase();
                String action = NetworkUtils.decideActionFromSocketError(lowerMsg);
                if (action != null && !action.contains("research") && !action.contains("reconnect")) {
                    StatsFileUtil.saveErrorInfo(-2, lowerMsg);
                }
            }
            if (errorMsg != null && !errorMsg.contains("client 10s time out!")) {
                AnalyticsEvents.onMobclickAgentEvent(MyApplication.instance.getApplicationContext(), "Connect_Dev", "MultipleTCP_Error", host + ":" + port + ":" + errorMsg);
            }
        }
    }

    /**
     * Clears only flags, the notification, and the UI via events; it closes no sockets. Resetting
     * the first-connect flags makes the next connect send its initial queries again.
     */
    private void resetConnectionState(){
        devOnline = false;
        firstMediaConnect = true;
        firstMultipleConnect = true;
        if (MyApplication.mainService != null) {//关闭通知状态栏
			MyApplication.mainService.removeNotification();
		}
        EventBus.getDefault().post(new EventFromEvent(4));
        EventBus.getDefault().post(new EventFromEvent(2));//通知组件，让其关闭播放
        Logger.debug("MultiScreenHelper","HeartbeatClientListener.closeExitPlay");
    }

    /**
     * Remote-control keys go by UDP through a static HeartbeatClient method, so they need no TCP
     * channel, only the online flag.
     */
    public void sendRemoteUdpData(final RemoteControlInfo remoteControlInfo){
        if (devOnline){
            new Thread(){
                @Override
                public void run() {
                    remoteControlInfo.setAuthValue(authValue);
                    Logger.debug("MultiScreenHelper","sendRemoteUdpData:"+HeartbeatClient.sendRemotePacketByUDP(remoteControlInfo));
                }
            }.start();
        }
    }

    /**
     * Each successful auth replaces authValue, which every packet sent afterwards carries.
     */
    public class AuthListener extends obdano.module.auth.AuthCallback{
        @Override
        public void authSuccess(String md5Params){
            authRetryAllowed = true;
            authDone = true;
            authValue = md5Params;
            authEndTime = System.currentTimeMillis();
            Log.i("MultiScreenHelper","auth success. time consuming:"+(authEndTime - authStartTime));
            StatsFileUtil.saveAuthConsumer(authEndTime - authStartTime);//认证
            StatsFileUtil.saveAuthTimes(true);
            AnalyticsEvents.onMobclickAgentEvent(MyApplication.instance.getApplicationContext(), "Connect_Dev", "Author_Time", ""+(authEndTime - authStartTime));//认证耗时
        }
        /**
         * The first error retries once against the same device's Auth port. A second error before
         * any success reports failure to the user and to stats. authDone is set on both paths.
         */
        @Override
        public void authError(int errorCode,String strMessage){
            Log.i("MultiScreenHelper","auth error. reason:"+strMessage);
            authDone = true;
            if (authRetryAllowed && currentDevice != null){
                authRetryAllowed = false;
                String devIp = currentDevice.getLocalIp();
                Map<String,Object> devMap = JsonUtils.JsonToData(currentDevice.getBusinessInfo());
                int authPort = (int)devMap.get("Auth");
                authClient.toMakeMd5Auth(devIp,authPort,new AuthListener());
            }
            else {
                EventBus.getDefault().post(new TimedMessage("连接失败:["+errorCode+"]"));
                StatsFileUtil.saveErrorInfo(errorCode, strMessage);
                StatsFileUtil.saveAuthTimes(false);
                AnalyticsEvents.onMobclickAgentEvent(MyApplication.instance.getApplicationContext(), "Connect_Dev", "Auth_Error", errorCode + ":" + strMessage);//认证错误信息
            }
        }
    }

    /**
     * Dispatches Multiple and auxiliary packets by type, then by cmd; unknown commands are
     * ignored. App results go to appOperationHandler, tool replies become EventBus events, and
     * feedback is stored on MyApplication.
     */
    private void handleIncomingMessage(Object incomePack){
        if (incomePack instanceof AppOperationResult) {
            AppOperationResult appOperationResult = (AppOperationResult) incomePack;
            int cmd = appOperationResult.getCmd();
            Log.i("MultiScreenHelper","received AppOperationResult  and cmd is:"+cmd);
            switch (cmd) {
                case 20482:
                    Log.i("MultiScreenHelper","receive update or uninstall app list");
                    appOperationHandler.updateUninstallList(appOperationResult);
                    break;
                case 20495://收回设备信息
                    Log.i("MultiScreenHelper","receive device info.");
                    appOperationHandler.tvDeviceInfo(appOperationResult);
                    break;
                case 20493:
                    Log.i("MultiScreenHelper","receive app install progress." + appOperationResult.getProgress());
                    appOperationHandler.installProgress(appOperationResult);
                    break;
                case 20492:
                    Log.i("MultiScreenHelper","receive app install or uninstall result.");
                    appOperationHandler.uninstallMessage(appOperationResult);
                    break;
            }
        } else if  (incomePack instanceof CommonTool) {
            CommonTool commonTool = (CommonTool)incomePack;
            int cmd = commonTool.getCmd();

            Log.i("MultiScreenHelper", "received CommonTool and cmd is:" + cmd);

            switch (cmd) {
                case 57873:
                    Log.i("MultiScreenHelper","BEGIN_AUTO_OPTIMIZE_TV_ACK");
                    EventBus.getDefault().post(new OneKeyAccelerateBeginEvent(cmd, commonTool.getToolInfo()));
                    break;
                case 25106:
                    Log.i("MultiScreenHelper","AUTO_OPTIMIZE_TV_END_ACK");
                    EventBus.getDefault().post(new OneKeyAccelerateEndEvent(cmd, commonTool.getToolInfo()));
                    break;
                case 57872:
                    Log.i("MultiScreenHelper","GET_TV_SYSTEM_INFO_ACK");
                    EventBus.getDefault().post(new GetTVSystemInfoEvent(cmd, commonTool.getToolInfo()));
                    break;
                default:
                    break;
            }
        } else if (incomePack instanceof FeedbackTVInfo) {//收到电视返回的用户反馈的文本内容
            MyApplication.instance.feedbackInfo = (FeedbackTVInfo) incomePack;
            if (MyApplication.instance.feedbackInfo != null) {
                Logger.debug("MultiScreenHelper","FeedbackTVInfo:" + MyApplication.instance.feedbackInfo.getFeedbackInfo());
            }
        }
    }

    /**
     * Handles Media and auxiliary packets. Play state is URL-decoded and posted on EventBus;
     * volume is stored on MyApplication and posted as a VolumeEvent.
     */
    private void handlePlayMessage(Object obj) {
        if(obj instanceof MediaPlayState) {
            MediaPlayState mMediaPlayState = (MediaPlayState) obj;
            Logger.info("MultiScreenHelper","duration="+mMediaPlayState.getMaxDuration()+"position="+mMediaPlayState.getCurrentPos()+
                    "playstate="+mMediaPlayState.getPlayState());
            try {
                //url解码
                mMediaPlayState.setPlayUrl(URLDecoder.decode(mMediaPlayState.getPlayUrl(), "utf-8"));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            Logger.verbose("MultiScreenHelper",mMediaPlayState.getPlayUrl());

            if(mMediaPlayState!=null){
                Log.d("MultiScreenHelper","received play state:"+ mMediaPlayState.getPlayState()+" CurrentPos:"+mMediaPlayState.getCurrentPos());
                EventBus.getDefault().post(mMediaPlayState);
                // Play state 4 stops the local HTTP server that sendMediaTcpData started for local
                // media.
                if(mMediaPlayState!=null&&mMediaPlayState.getPlayState() == 4){
                    useHttp(false);
                }
            }
        }
        else if (obj instanceof Volume) {
            Volume volume = (Volume)obj;
            Log.d("MultiScreenHelper", "received volume info:"+volume.getCurVolume());
            MyApplication.volume = volume;
            EventBus.getDefault().post(new VolumeEvent(volume.getCurVolume(), volume.getMaxVolume()));//发送电视端音量状态给组件
        }
    }

    /**
     * Keeps at most one HTTP server on MyApplication. true starts one only if none exists, and
     * false stops and drops it only if one exists, so repeated calls change nothing.
     */
    public void useHttp(boolean flag) {
        if (flag && MyApplication.instance.deviceConnector == null) {//用于HttpServer传数据
            MyApplication.instance.deviceConnector = new DeviceConnector();
            MyApplication.instance.deviceConnector.StartHttpd();
        } else if (!flag && MyApplication.instance.deviceConnector != null){
            MyApplication.instance.deviceConnector.StopHttpd();
            MyApplication.instance.deviceConnector = null;
        }
    }

    /**
     * Describes this phone for search packets. The version lookup can fail, but the finally block
     * still fills in the other fields, leaving softVersion unset.
     */
    private DiscoveryInfo buildDiscoveryInfo(Context context){
        DiscoveryInfo info = new DiscoveryInfo();

        String devName = Build.MANUFACTURER;
        String os = Build.BRAND;
        try {
            String softVersion = context.getPackageManager().getPackageInfo(context.getPackageName(),0).versionName;
            info.setSoftVersion(softVersion);
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }finally {
            info.setDevName(devName);
            info.setProtocolVersion("6.0");
            info.setPlatform(os);
            info.setLocalIp(NetworkUtils.getWiFiIpAddress(context));
            info.setSerialNumber(NetworkUtils.getLocalMacAddress(context));//设置移动端serial number
        }
        return info;
    }

    /**
     * True when the dotted version is at least major.minor, compared numerically.
     */
    private static boolean versionAtLeast(String version, int major, int minor) {
        // Only major and minor are compared, and any third part is ignored. A null version counts
        // as too old.
        if (version == null) {
            return false;
        }
        // Each part keeps only its leading digits. So "6.2-beta" gives 6 and 2 and passes 6.2, and
        // "6.10" beats 6.2 because 10 > 2. A part with no leading digit counts as 0.
        String[] parts = version.trim().split("\\.");
        int[] want = {major, minor};
        for (int i = 0; i < want.length; i++) {
            long v = 0;
            if (i < parts.length) {
                String digits = parts[i].trim().replaceAll("\\D.*", "");
                // More than nine digits are clamped to 999999999 so parseLong cannot overflow. A
                // missing minor part counts as 0, so "6" fails 6.2 but passes 6.0.
                v = digits.isEmpty() ? 0 : Long.parseLong(digits.length() > 9 ? "999999999" : digits);
            }
            // The first differing part decides the result; equal parts fall through, and equality
            // on both parts returns true.
            if (v != want[i]) {
                return v > want[i];
            }
        }
        return true;
    }

    /**
     * Renders the full trace into a string so that onDiscoveryError can search it for errno names.
     */
    private String stackTraceToString(Exception e) {
        StringWriter writer = null;
        PrintWriter printWriter = null;
        try {
            writer = new StringWriter();
            printWriter = new PrintWriter(writer);
            e.printStackTrace(printWriter);
            printWriter.flush();
            writer.flush();
            return writer.toString();
        } finally {
            if (null != writer) {
                try {
                    writer.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if (null != printWriter) {
                printWriter.close();
            }
        }
    }

}
