/*
 * Sets up and holds process-wide state for the app. On startup in the main app process it
 * registers the Wi-Fi and download-complete receivers, binds MainService, starts TV device search
 * and auto-connect, creates the Volley request queue and starts a location lookup thread. Many
 * public static fields act as globals that other screens read and write. Access to the bound
 * MainService goes through getMainService, which either answers at once or parks one callback
 * until MainServiceConnection reports the binding. appExit undoes the receivers and the binding
 * and then kills the process.
 */
package com.obdano.multiscreenHelper;

import android.app.ActivityManager;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.IBinder;
import android.view.WindowManager;

import com.adhoc.adhocsdk.AdhocTracker;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ClearCacheRequest;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.Volley;
import com.esotericsoftware.minlog.Log;
import com.obdano.multiscreenHelper.app.entity.AppDetailInfo;
import com.obdano.multiscreenHelper.app.entity.AppInfo;
import com.obdano.multiscreenHelper.app.entity.TvInstalledApkInfo;
import com.obdano.multiscreenHelper.app.util.TvApkDownloadManager;
import com.obdano.multiscreenHelper.live.data.Channel;
import com.obdano.multiscreenHelper.network.DeviceConnector;
import com.obdano.multiscreenHelper.network.OkHttpStack;
import com.obdano.multiscreenHelper.network.TvConnectionManager;
import com.obdano.multiscreenHelper.protocol.DeviceInfoParser;
import com.obdano.multiscreenHelper.receiver.LocationHelper;
import com.obdano.multiscreenHelper.receiver.MainService;
import com.obdano.multiscreenHelper.receiver.NetworkConnectChangedReceiver;
import com.obdano.multiscreenHelper.refresh.LoadViewFactory;
import com.obdano.multiscreenHelper.update.UpdateDownloadCompleteReceiver;
import com.obdano.multiscreenHelper.util.CrashHandler;
import com.obdano.multiscreenHelper.util.Logger;
import com.obdano.multiscreenHelper.util.SocialPlatformConfig;
import com.shizhefei.mvc.MVCHelper;

import obdano.network.protocol.FeedbackTVInfo;
import obdano.network.protocol.Volume;
import obdano.network.udp.multicast.search.NetworkUtils;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class MyApplication extends Application {
    public final static String TAG = "MultiScreenHelper";
    public final static int DEFAULT_PORT = 11;
    public static String deviceIp;
    /**
     * Set first thing in onCreate, so code reached from the later startup steps can already use
     * it.
     */
    public static MyApplication instance;
    public static Volume volume;
    public static String currentDevice;
    public static String deviceId;
    public static String deviceMac;
    public static String deviceName;
    public static Channel channel;
    public static String channelListUrl = "http://www.hdplive.net/channellist.xml";
    public static boolean initialized = false;
    public static boolean recommendDone = false;
    private WindowManager.LayoutParams myParams = new WindowManager.LayoutParams();
    public static AppInfo apkInfoC;
    public static AppInfo apkInfoD;
    public static String pendingMessage = "";
    public static boolean networkReady = false;
    public static List<TvInstalledApkInfo> installedApks = null;
    public static List<AppDetailInfo> downloadingApks = null;
    public static List<AppDetailInfo> updatableApks = null;
    public static List<AppDetailInfo> remoteApks = null;
    public static int pendingCount = 0;
    public static TvApkDownloadManager apkDownloadManager = null;
    public static String primaryJsonUrl = "http://203.0.113.10/json3";
    public static String backupJsonUrl = "http://www.epg.huan.tv/json3";
    public TvConnectionManager deviceManager;
    public DeviceConnector deviceConnector;
    public Handler handler;
    public static List<String> ipList = new ArrayList<>();
    public static String selectedChannel = "";
    public static boolean isPlaying = false;
    public static boolean isSharing = false;
    public static List<String> ignoredDevices = new ArrayList<>();
    public static boolean autoConnect = true; // 自动连接电视开关默认打开
    // App-store and search channels chosen by the online parameters (MainActivity), "db" by default.
    public static String mTvAppChannel = "db";
    public static String mTvAppChannelOnline = "db";
    public static String mMesChannel = "db";
    public static String mMesChannelOnline = "db";
    // The live platform (package) chosen by MainActivity from the online "LiveSource" list.
    public static String livePlatform = "";
    // Live TV on/off from the online "LiveShow" parameter; shown unless switched off.
    public static boolean liveShow = true;
    /**
     * connectedIp and connecting are volatile so a value written on one thread is seen by other
     * threads without locking.
     */
    public volatile String connectedIp;
    public volatile boolean connecting;
    /**
     * True from a successful bind request until onServiceConnected runs; bindMainService and
     * getMainService check it so a second bind is not started while one is pending.
     */
    private boolean bindingService = false;
    public static MainService mainService;
    private MainServiceConnection serviceConnection;
    public NetworkConnectChangedReceiver networkReceiver = null;//网络监听
    public UpdateDownloadCompleteReceiver downloadReceiver = null;
    /**
     * A value of -1 means no update download is running; while it holds any other value,
     * clearCacheFiles keeps the update directory.
     */
    public long downloadId = -1;
    public FeedbackTVInfo feedbackInfo;
    public DeviceInfoParser appStateHolder = null;
    public boolean wifiEnabled = true;
    private RequestQueue requestQueue;

    /**
     * Receives bind results for MainService and hands the service to the one waiting callback.
     */
    private class MainServiceConnection implements ServiceConnection {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.debug(TAG, "MainService Disconnected");
            // Clearing it makes the next getMainService call park its callback and bind again.
            mainService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.debug(TAG, "MainService  Connected");
            try {
                mainService = ((MainService.ServiceBinder) service).getService();
                // The parked callback runs once on connect and is dropped right after, so a later
                // connect does not call it again.
                if (pendingCallback != null) {
                    pendingCallback.callback(mainService);
                }
                MyApplication.this.bindingService = false;
                pendingCallback = null;
                // A notification is created only if a TV device is already online when the binding
                // completes.
                if (deviceManager != null && deviceManager.getDevOnlineState()) {
                    mainService.createNotification();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void setInstance(MyApplication app) {
        MyApplication.instance = app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setInstance(this);
        // Processes whose name contains either of these markers skip all of the setup below; only
        // other processes register receivers, bind the service and start device search.
        if (!(getCurProcessName(getApplicationContext()).contains("multiservice")
                || getCurProcessName(getApplicationContext()).contains("xg_service_v2"))) {
            toRegisterReceiver();
            // The static field keeps the manager for the life of the process, so it is created and
            // its global data initialised only once.
            if (apkDownloadManager == null) {
                apkDownloadManager = TvApkDownloadManager.getTvApkDownloadManager();
                TvApkDownloadManager.initGlobalData();
            }
            toStartService();
            AdhocTracker.initalize(this);
            // From here on, uncaught exceptions on threads without their own handler go to
            // CrashHandler.
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
            resetConfiguration();
            getRequestQueue();
            SocialPlatformConfig.initUMThirdPartySsoLogin();
            Log.set(3);
            // Creates the connection manager only when absent, then starts device discovery before
            // trying to reconnect automatically.
            if (deviceManager == null) {
                deviceManager = new TvConnectionManager(getApplicationContext());
                deviceManager.initSearch();
                deviceManager.autoConnectDev();
            }
            MVCHelper.setLoadViewFractory(new LoadViewFactory());

            startLocationThread();
        }

    }

    private void emptyInit() {

    }

    /**
     * Runs the LocationHelper setup on a new thread so onCreate does not wait for it.
     */
    private void startLocationThread() {
        new Thread() {
            @Override
            public void run() {
                LocationHelper.getLocationManager(MyApplication.this);
                super.run();
            }
        }.start();
    }

    @Override
    public void onTerminate() {
        // Queues a wipe of the Volley disk cache, then ends the process through appExit.
        super.onTerminate();
        clearRequestQueue();
        appExit();
    }

    /**
     * Finds this process's name by matching its pid against the running-process list; returns null
     * if no entry matches.
     */
    public String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * Listens for Wi-Fi network state changes and for DownloadManager completion; the receivers
     * are kept in fields so toUnRegisterReceiver can remove them.
     */
    public void toRegisterReceiver() {
        networkReceiver = new NetworkConnectChangedReceiver();
        IntentFilter networkFilter = new IntentFilter();
        networkFilter.addAction(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(networkReceiver, networkFilter);

        downloadReceiver = new UpdateDownloadCompleteReceiver();
        IntentFilter downloadFilter = new IntentFilter();
        downloadFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(downloadReceiver, downloadFilter);
    }

    /**
     * Each field is nulled after unregistering, so a second call does nothing.
     */
    public void toUnRegisterReceiver() {
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
    }

    /**
     * Replaces the resources' configuration with Configuration defaults, for example a font scale
     * of 1, so the user's system settings do not change the app's resources.
     */
    private void resetConfiguration() {
        Resources res = this.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        res.updateConfiguration(configuration, res.getDisplayMetrics());
    }

    public void toStartService() {
        bindMainService();
    }

    public void toStopServices() {
        if (serviceConnection != null) {
            getApplicationContext().unbindService(serviceConnection);
            Logger.debug(TAG, "ToStopMainServices");
            serviceConnection = null;
        }
    }

    /**
     * Sets bindingService only when bindService reports success, so a failed bind can be retried
     * by the next call.
     */
    private void bindMainService() {
        if (!bindingService) {
            Intent service = new Intent(getApplicationContext(), MainService.class);
            serviceConnection = new MainServiceConnection();
            boolean success = getApplicationContext().bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
            if (success) {
                bindingService = true;
            } else {
                bindingService = false;
            }
        }
    }

    /**
     * Deletes everything below dirPath, depth first. Each subdirectory is named by its parent's
     * name plus its own, e.g. parent "multiscreenHelper" with child "update" gives
     * "multiscreenHelper/update"; that one is skipped entirely while downloadId is not -1.
     */
    public void clearCacheFiles(File dirPath) {
        if (dirPath == null)
            return;
        File[] children = dirPath.listFiles();
        if (children == null || children.length == 0)
            return;
        for (File descFile:children) {
            if (descFile.isDirectory()) {
                String path = dirPath.getName()+"/"+descFile.getName();
                // 有下载任务时保留更新目录
                if (("multiscreenHelper/update").equals(path)) {
                    if (downloadId != -1) {
                        continue;
                    }
                }
                clearCacheFiles(descFile);
            }
            // Also runs for directories after their contents are cleared, since File.delete
            // removes only empty directories.
            descFile.delete();
        }
    }

    /**
     * Path inside the app's external files directory; it is created on first use.
     */
    public File getPicsTempCacheDir() {
        File cacheDir = new File(getExternalFilesDir(null), "multiscreenHelper/cache/temp");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    public String getLocalIpAddress() {
        String wifiIp = NetworkUtils.getWiFiIpAddress(getApplicationContext());
        if (wifiIp == null || wifiIp.contains("0.0.0.0")) {
            return getLocalIpByJava();
        } else {
            return wifiIp;
        }
    }

    private String getLocalIpByJava() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface nif = en.nextElement();
                for (Enumeration<InetAddress> inet = nif.getInetAddresses(); inet.hasMoreElements(); ) {
                    InetAddress ip = inet.nextElement();
                    if (!ip.isLoopbackAddress() && ip instanceof Inet4Address) {
                        String localIp = ip.getHostAddress().toString();
                        Logger.debug(TAG, "getLocalIpAddressByJava local ip:" + localIp);
                        return localIp;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "0.0.0.0";
    }

    /**
     * Receives the bound MainService, either at once inside getMainService or later from
     * onServiceConnected.
     */
    public interface ServiceCallback {
        void callback(MainService service);
    }

    private ServiceCallback pendingCallback;

    /**
     * Only one callback can wait at a time: a second call before the binding completes replaces
     * the first one, which is then never called.
     */
    public void getMainService(ServiceCallback callback) {
        if (mainService != null) {
            callback.callback(mainService);
        } else {
            this.pendingCallback = callback;
            if (!bindingService) {
                Intent service = new Intent(getApplicationContext(), MainService.class);
                // The older connection is unbound before a new one is made, so only one connection
                // object stays registered.
                if (serviceConnection != null) {
                    getApplicationContext().unbindService(serviceConnection);
                }
                serviceConnection = new MainServiceConnection();
                bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
                bindingService = true;
            }
        }
    }

    /**
     * Clears the waiting callback only if it is the same instance, so a caller cannot cancel
     * someone else's request.
     */
    public void removeCallback(ServiceCallback callback) {
        if (pendingCallback == callback) {
            pendingCallback = null;
        }
    }

    /**
     * Stops an active share and releases the player first, then unregisters, unbinds and kills the
     * process; nothing after killProcess is expected to run.
     */
    public void appExit() {
        if(mainService!=null && mainService.getPlayer()!=null && mainService.getPlayer().sharing){
            mainService.getPlayer().stopShare();
            mainService.getPlayer().release();
        }
        toUnRegisterReceiver();
        toStopServices();
        System.gc();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public WindowManager.LayoutParams getMywmParams() {
        return myParams;
    }

    /**
     * Created lazily with an OkHttp-based stack; onCreate calls this early so the queue exists
     * before screens use it.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext(), new OkHttpStack());
        }
        return requestQueue;
    }

    /**
     * Builds a cache over the same "volley" directory that Volley.newRequestQueue uses by default
     * and enqueues a ClearCacheRequest for it on the running queue.
     */
    public void clearRequestQueue() {
        File cacheDir = new File(getCacheDir(), "volley");
        DiskBasedCache cache = new DiskBasedCache(cacheDir);
        requestQueue.start();
        requestQueue.add(new ClearCacheRequest(cache, null));
    }

}
