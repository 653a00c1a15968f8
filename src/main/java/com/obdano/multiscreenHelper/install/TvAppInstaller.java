/*
 * Drives installing and launching an app on a TV over UDP from the phone side. install() blocks
 * its caller and polls every 500 ms, while packets arriving through the UdpClient listener are
 * parsed into CommandMessage objects and dispatched by handleMessage, which moves the shared
 * volatile stage field forward. Every outgoing command first sends a connect message to the TV's
 * fixed port and waits up to 3 seconds for the connect reply, whose source port then receives the
 * command and all heartbeats. The flow runs from an app status query to either launching,
 * installing an already downloaded apk, or downloading, and ends when stage reaches installed or
 * failed or a timeout fires.
 */
package com.obdano.multiscreenHelper.install;

import android.os.SystemClock;
import android.util.Log;

import java.util.UUID;

import com.obdano.multiscreenHelper.network.UdpClient;
import com.obdano.multiscreenHelper.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State lives in instance fields shared by the install thread, the UDP receive callback and the
 * heartbeat thread, so two install calls running at once on one instance would share stage,
 * requestId and callback.
 */
public class TvAppInstaller {

    private static final String TAG = TvAppInstaller.class.getSimpleName();

    /**
     * Created lazily by install on listenPort and reused by later calls; if install has never run
     * it is null, the failing send in sendCommand is caught there, and isAvailable then reports
     * false after its wait.
     */
    private UdpClient client;

    /**
     * tv端的host
     */
    private String remoteHost;

    /**
     * tv端回复连接消息的端口
     */
    private int remotePort;

    /**
     * Set true only by the connect reply in handleMessage and cleared by closeConnect; volatile
     * because it is written on the receive side and read by the install loop, waitForConnect and
     * the heartbeat thread.
     */
    private volatile boolean connected;

    /*************************************** 命令内容开始 ****************************************************/

    //建立连接
    private final String connectCmd = "CONNECTSP";

    //下载准备
    private final String downloadPrepareCmd = "SKY_COMMAND_APPSTORE_TV_DOWNLOAD_ONPREPARE";

    //下载开始
    private final String downloadStartCmd = "SKY_COMMAND_APPSTORE_TV_DOWNLOAD_ONSTART";

    //下载过程
    private final String downloadProcessCmd = "SKY_COMMAND_APPSTORE_TV_DOWNLOAD_ONPROCESS";

    //下载结束
    private final String downloadFinishCmd = "SKY_COMMAND_APPSTORE_TV_DOWNLOAD_ONFINISH";

    //安装开始
    private final String installStartCmd = "SKY_COMMAND_APPSTORE_TV_APPMANAGER_ONINSTALLSTART";

    //安装结束
    private final String installedCmd = "SKY_COMMAND_APPSTORE_TV_APPMANAGER_ONINSTALLED";

    //app信息查询
    private final String appStatusCmd = "SKY_COMMAND_APPSTORE_MOBILE_GET_APPSTATUS";

    //下载出错
    private final String downloadErrorCmd = "SKY_COMMAND_APPSTORE_TV_DOWNLOAD_ONERROR";

    //查询已下载的天基应用
    private final String downloadedAppsCmd = "SKY_COMMAND_APPSTORE_MOBILE_GET_DOWNLOADED_SKYAPPS";

    //查询版本号
    private final String versionCmd = "SKY_COMMAND_APPSTORE_MOBILE_GET_VERSION";

    //存活检测
    private final String aliveCmd = "aliveCheck";

    /*************************************** 命令内容结束 ****************************************************/

    /*************************************** 命令格式开始 ******************************************************/

    //存活检测
    private String aliveMessage = "{\"cmd\":\"aliveCheck\",\"param\":\"\",\"type\":\"alive\"}";

    //关闭连接
    private String disconnectMessage = "{\"cmd\":\"DISCONNECTSP\",\"param\":\"\",\"type\":\"connect\"}";

    //查询版本号
    private final String versionPrefix = "{\"cmd\":\"SKY_COMMAND_APPSTORE_MOBILE_GET_VERSION\",\"mode\":\"sync\",\"param\":\"{\\\"id\\\":\\\"";
    /**
     * Outgoing commands are built as prefix + requestId + suffix; the param field is a JSON string
     * embedded with escaped quotes, so the id lands inside that nested string.
     */
    private final String commandSuffix = "\\\"}\",\"session\":\"tianci_appstore\",\"type\":\"command\"}";

    //安装
    private String installPrefix = "{\"cmd\":\"SKY_COMMAND_APPSTORE_MOBILE_INSTALL_APP\",\"mode\":\"sync\",\"param\":\"{\\\"id\\\":\\\"";
    /**
     * The apk path is concatenated as is between this infix and installSuffix, so it has to be
     * free of characters that would need JSON escaping.
     */
    private String installPathInfix = "\\\",\\\"params\\\":{\\\"path\\\":\\\"";
    private String installSuffix = "\\\"}}\",\"session\":\"tianci_appstore\",\"type\":\"command\"}";

    //下载天基应用apk
    private String downloadPrefix = "{\"cmd\":\"SKY_COMMAND_APPSTORE_MOBILE_DOWNLOAD_SKYAPP\",\"mode\":\"sync\",\"param\":\"{\\\"id\\\":\\\"";
    /**
     * Requests a download with a fixed appid parameter and an empty extra field.
     */
    private String downloadSuffix = "\\\",\\\"params\\\":{\\\"appid\\\":\\\"25971\\\",\\\"extra\\\":\\\"\\\"}}\",\"session\":\"tianci_appstore\",\"type\":\"command\"}";

    //获取下载的天基应用apk列表
    private String downloadedListPrefix = "{\"cmd\":\"SKY_COMMAND_APPSTORE_MOBILE_GET_DOWNLOADED_SKYAPPS\",\"mode\":\"sync\",\"param\":\"{\\\"id\\\":\\\"";
    private String downloadedListSuffix = "\\\",\\\"params\\\":\\\"\\\",\\\"result\\\":\\\"\\\"}\",\"session\":\"tianci_appstore\",\"type\":\"command\"}";

    //查询app状态
    private String appStatusPrefix = "{\"cmd\":\"SKY_COMMAND_APPSTORE_MOBILE_GET_APPSTATUS\",\"mode\":\"sync\",\"param\":\"{\\\"id\\\":\\\"";
    /**
     * Asks about one package only, which is why handleAppStatus reads just element 0 of the result
     * array.
     */
    private String appStatusSuffix = "\\\",\\\"params\\\":[{\\\"pkgName\\\":\\\"com.iwonca.multiscreen.tv\\\"}]}\",\"session\":\"tianci_appstore\",\"type\":\"command\"}\n";

    //启动app
    private String startAppPrefix = "{\"cmd\":\"SKY_COMMAND_APPSTORE_MOBILE_START_APP\",\"mode\":\"sync\",\"param\":\"{\\\"id\\\":\\\"";
    private String startAppSuffix = "\\\",\\\"params\\\":{\\\"mainActivity\\\":\\\"com.iwonca.multiscreen.tv.WkdActivity\\\",\\\"pkgname\\\":\\\"com.iwonca.multiscreen.tv\\\"}}\",\"session\":\"tianci_appstore\",\"type\":\"command\"}";

    //服务列表
    private String serviceListMessage = "@str:command=SQ;services=AliveService/CommandService/InfoService/SkyInput/SkySensor/;";

    //搜索
    private String findMessage = "{\"cmd\":\"FINDSP\",\"param\":\"\",\"type\":\"search\"}";

    //开始连接
    private String connectMessage = "{\"cmd\":\"CONNECTSP\",\"param\":\"{\\\"clientName\\\":\\\"W960\\\",\\\"servicesName\\\":\\\"ServerService\\\",\\\"version\\\":\\\"5.05.179791\\\"}\",\"type\":\"connect\"}";

    /*************************************** 命令格式结束 ****************************************************/

    private InstallCallback callback;

    /**
     * A fresh UUID is generated before each command; handleMessage dispatches on the cmd name
     * alone and never compares replies against this id.
     */
    private String requestId;

    //tv端的连接端口
    private int sendPort = 1980;

    //手机端的监听端口
    private final int listenPort = 10778;


    /**
     * Filled by parseMessage; cmd drives dispatch, and param is itself a JSON string that the
     * handlers parse a second time.
     */
    class CommandMessage {
        public String cmd;
        public String param;
        public String session;
        public String type;
    }

    //重试次数
    private int retryCount = 0;

    //空闲状态
    private final int stateIdle = 0;

    //安装完成
    private final int stateInstalled = 1;

    //安装失败
    private final int stateFailed = 2;

    //查询是否已安装
    private final int stateCheckingInstalled = 3;

    //查询状态接口返回
    private final int stateStatusReceived = 4;

    //重试状态
    private final int stateRetry = 5;

    //下载中
    private final int stateDownloading = 6;

    private final int stateUnused = 7;
    //安装中
    private final int stateInstalling = 8;

    //安装状态
    private volatile int stage;

    /**
     * Updated for every received packet that is not a heartbeat, including packets that fail to
     * parse, because a null message falls into the else branch of handleMessage.
     */
    private long lastReadTime;

    private long currentTime;

    //最近一次tv发送心跳包的时间
    private long lastHeartbeat;

    private long lastCheckTime;

    /**
     * Passed unchanged to every callback and usage record call in this class.
     */
    private final int appId = 106;

    //心跳超时时间 12秒
    private final int heartbeatTimeout = 12 * 1000;

    //长时间未读数据超时,1分钟
    private final int readTimeout = 60 * 1000;

    /**
     * Always returns stateInstalled or stateFailed, since any other exit from the loop is
     * rewritten to failed before returning; the caller's thread is held until then.
     */
    public int install(String host,InstallCallback callback) {
        Logger.debug(TAG + " start install.");
        // Reset so that a failed stage left over from an earlier run does not end the loop at
        // once.
        stage = stateIdle;
        this.callback = callback;

        DeviceLogger.newLogger(TAG);

        if (client == null) {
            client = new UdpClient(listenPort, receiver);
        }

        remoteHost = host;
        // queryAppStatus sets stage to checking before sending, and its send may itself wait up to
        // 3 seconds for the connect reply.
        queryAppStatus();
        DeviceLogger.putLogger(TAG,"check app state");
        // Timestamps are taken after the first query, so the time spent connecting does not count
        // against the read or heartbeat timeouts.
        long startTime = System.currentTimeMillis();
        lastReadTime = System.currentTimeMillis();
        lastHeartbeat = System.currentTimeMillis();
        while (stage != stateFailed && stage != stateInstalled) {
            long time1 = System.currentTimeMillis() - startTime;
            // Each 3 second window allows at most one retry: a still pending status query is
            // resent, or the download command if stage is stateRetry, and any other stage just
            // restarts the window. Replies to status and progress reset retryCount to 0. Example:
            // query at t=0, no reply, retry near 3.0 to 3.5 s, then the loop breaks near 6.5 s.
            if (time1 > 3000 && retryCount == 0) {
                startTime = System.currentTimeMillis();
                switch (stage) {
                    case stateCheckingInstalled:
                        retryCount++;
                        queryAppStatus();
                        break;

                    case stateRetry:
                        retryCount++;
                        sendDownloadCommand();
                        break;
                }
            } else if (time1 > 3000 && retryCount == 1) {
                // A second silent window after the retry ends the wait and leads into the failure
                // path below.
                break;
            }

            // A minute without any non-heartbeat packet ends the install, so a long download
            // relies on progress packets to keep lastReadTime fresh.
            currentTime = System.currentTimeMillis();
            //根据读取时间判定连接情况
            if (currentTime - lastReadTime > readTimeout) {
                DeviceLogger.putLogger(TAG,"read data timeout,tv no response.");
                break;
            }

            // Only the TV's aliveCheck messages move lastHeartbeat; this side sends its own every
            // 4 seconds, and 12 seconds of silence from the TV ends the loop.
            lastCheckTime = System.currentTimeMillis();
            //心跳超过指定时间后,结束安装
            if (lastCheckTime - lastHeartbeat > heartbeatTimeout) {
                DeviceLogger.putLogger(TAG,"heartbeat timeout,tv no response.");
                break;
            }

            // Half-second polling means cancellation and timeouts are noticed up to 500 ms late.
            SystemClock.sleep(500);
        }

        // Clearing connected here also makes the heartbeat thread leave its loop and stop the
        // client listening.
        closeConnect();

        DeviceLogger.putLogger(TAG,"install finish.");
        if (stage == stateInstalled) {
            this.callback.installState(appId,208,-1);
            this.callback.installSuccess(appId);
            DeviceLogger.removeLogger(TAG);
        } else {
            // The failure path reports the fail, records it and uploads the device log; stage is
            // forced to failed so a timeout break returns the same value as an explicit failure.
            this.callback.installState(appId, 210, -1);
            this.callback.installFail(appId, 401, "");
            InstallTask.umengRecord(appId,0);
            stage = stateFailed;
            DeviceLogger.uploadLogger(TAG);
        }

        return stage;
    }

    /**
     * Only flips stage; install notices at its next poll and reports through the failure path, and
     * a later packet handler can still overwrite stage.
     */
    public void cancelInstall() {
        stage = stateFailed;
    }

    /**
     * The disconnect is sent only while connected, because sendCommand would otherwise start a new
     * connect handshake first.
     */
    public void closeConnect() {
        if (connected) {
            sendCommand(disconnectMessage);
        }
        connected = false;
    }

    /**
     * Sending an empty message triggers the connect handshake; with sendCommand's own 3 second
     * wait plus this one, an unreachable host takes about 6 seconds to report false.
     */
    public boolean isAvailable(String host) {
        remoteHost = host;
        sendCommand("");
        waitForConnect(3 * 1000);
        boolean value = connected;
        if (value) {
            Log.i(TAG, "is available.");
        } else {
            Log.i(TAG, "is not available.");
        }
        return value;
    }

    /**
     * getDownloadedPath can return null, which string concatenation writes into the message as the
     * text null.
     */
    private void sendInstallCommand(String apkPath) {
        requestId = UUID.randomUUID().toString();
        sendCommand(installPrefix + requestId + installPathInfix + apkPath + installSuffix );
    }

    /**
     * Stage becomes downloading before sending, so the install loop's retry switch does not resend
     * the download by itself.
     */
    private void sendDownloadCommand() {
        requestId = UUID.randomUUID().toString();
        stage = stateDownloading;
        sendCommand(downloadPrefix + requestId + downloadSuffix);
    }

    private void sendStartAppCommand() {
        requestId = UUID.randomUUID().toString();
        sendCommand(startAppPrefix + requestId + startAppSuffix);
    }

    private void queryAppStatus() {
        DeviceLogger.putLogger(TAG,"check app is installed.");
        stage = stateCheckingInstalled;
        requestId = UUID.randomUUID().toString();
        sendCommand(appStatusPrefix + requestId + appStatusSuffix);
    }

    /**
     * The reply is handled in handleMessage, which extracts the apk path and sends the install
     * command.
     */
    private void queryDownloadedApps() {
        requestId = UUID.randomUUID().toString();
        sendCommand(downloadedListPrefix + requestId + downloadedListSuffix);
    }

    private void queryVersion() {
        requestId = UUID.randomUUID().toString();
        sendCommand(versionPrefix + requestId + commandSuffix );
    }

    /**
     * The connect request goes to the TV's fixed sendPort, while the real message goes to
     * remotePort learned from the connect reply; if no reply arrives within 3 seconds the message
     * is dropped, and any exception is printed and swallowed.
     */
    private void sendCommand(String message) {
        try {
            if (!connected) {
                client.send(connectMessage.getBytes(),remoteHost,sendPort);
            }
            //等待连接建立
            waitForConnect(3 * 1000);
            //再发送真实命令
            if (connected) {
                client.send(message.getBytes(), remoteHost, remotePort);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    * 发送心跳包
    * */
    private void startHeartbeat() {
        // Each connect reply starts one more of these threads; each loops every 4 seconds until
        // connected is false.
        Logger.debug(TAG + " start heartbeat");
        new Thread() {
            @Override
            public void run() {
                try {
                    while (connected) {
                        client.send(aliveMessage.getBytes(), remoteHost, remotePort);
                        sleep(4000);
                    }
                    client.stopListen();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /*
    * 等待直到连接成功或则超过指定超时时间
    * */
    private void waitForConnect(long timeout) {
        // Returns right away when already connected; otherwise polls every 100 ms, so it can run
        // up to about 100 ms past the timeout.
        long startTime = System.currentTimeMillis();
        while (!connected) {
            SystemClock.sleep(100);
            if(System.currentTimeMillis() - startTime > timeout) {
                break;
            }
        }
    }

    /**
     * Text that is not valid JSON gives null, but a missing cmd, param or type leaves a partly
     * filled object, because cm is created before the getString calls throw; session may be
     * absent.
     */
    private CommandMessage parseMessage(String message) {
        if (message == null) {
            return null;
        }

        CommandMessage cm = null;
        try {
            JSONObject jsonObject = new JSONObject(message);
            cm = new CommandMessage();
            cm.cmd = jsonObject.getString("cmd");
            cm.param = jsonObject.getString("param");
            cm.session = jsonObject.optString("session");
            cm.type = jsonObject.getString("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return cm;
    }

    /**
     * Runs on whichever thread the UdpClient listener calls back on; the remotePort argument is
     * the packet's source port and shadows the field.
     */
    private void handleMessage(int remotePort,CommandMessage cm) {

        if (cm != null && aliveCmd.equals(cm.cmd)) {
            lastHeartbeat = System.currentTimeMillis();
        } else {
            lastReadTime = System.currentTimeMillis();
        }

        // Percent is current * 100 / length in integer arithmetic, for example length 2000 and
        // current 500 gives 25; a zero or negative length reports 0. A progress packet also resets
        // the retry counter.
        if (cm != null && downloadProcessCmd.equals(cm.cmd)) {
            try {
                JSONObject jsonObject = new JSONObject(cm.param).getJSONObject("result");
                int length = jsonObject.getInt("length");
                int percent = length > 0 ? jsonObject.getInt("current") * 100 / length : 0;
                Logger.debug(TAG + " download process：" + percent + " %");
                callback.installState(appId,203,percent);
                stage = stateDownloading;
                retryCount = 0;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (cm != null && downloadPrepareCmd.equals(cm.cmd)) {
            Logger.debug(TAG + " download on prepare");
            DeviceLogger.putLogger(TAG,"download on prepare");
        } else if (cm != null && downloadStartCmd.equals(cm.cmd)) {
            Logger.debug(TAG + " download start");
            DeviceLogger.putLogger(TAG,"download start");
        } else if (cm != null && downloadFinishCmd.equals(cm.cmd)) {
            Logger.debug(TAG + " download complete");
            DeviceLogger.putLogger(TAG,"download success");
            // Only reports the finished download; installing starts from the TV side, and its
            // start and end messages are handled below.
            callback.installState(appId, 205, -1);
        } else if (cm != null && installStartCmd.equals(cm.cmd)) {
            Logger.debug(TAG + " install start");
            callback.installState(appId,213,-1);
            stage = stateInstalling;
            DeviceLogger.putLogger(TAG,"install start");
        } else if (cm != null && installedCmd.equals(cm.cmd)) {
            // Set before parsing, so a malformed result leaves the stage at installing rather than
            // ending the loop.
            stage = stateInstalling;
            try {
                JSONObject jsonObject = new JSONObject(cm.param).getJSONObject("result");
                boolean success = jsonObject.optBoolean("success");

                if (success) {
                    Logger.debug(TAG + " install success.");
                    stage = stateInstalled;
                    callback.installState(appId, 208, -1);
                    // Stage is already installed before the launch command, so the install loop
                    // can end while this send is still waiting on the receive path.
                    sendStartAppCommand();
                    callback.installState(appId, 211, -1);
                    InstallTask.umengRecord(appId,2);
                    DeviceLogger.putLogger(TAG,"install success");
                } else {
                    Logger.debug(TAG + " install failed.");
                    stage = stateFailed;
                    callback.installState(appId, 210, -1);
                    DeviceLogger.putLogger(TAG,"install failed");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (cm != null && appStatusCmd.equals(cm.cmd)) {
            Logger.debug(TAG + " get app state");
            stage = stateStatusReceived;
            retryCount = 0;
            // handleAppStatus immediately moves stage on from stateStatusReceived.
            handleAppStatus(cm.param);
        } else if (cm != null && connectCmd.equals(cm.cmd)) {
            Logger.debug(TAG + " connected");
            // Marks the link up, starts a heartbeat thread and records the reply's source port,
            // which sendCommand then uses for real commands.
            connected = true;
            startHeartbeat();
            TvAppInstaller.this.remotePort = remotePort;
            DeviceLogger.putLogger(TAG,"connected.");
        } else if (cm != null && downloadErrorCmd.equals(cm.cmd)) {
            // Only errors whose param mentions this package count as a failure; errors about other
            // downloads are ignored.
            if (cm.param.contains("com.obdano.multiscreen.tv")) {
                Logger.debug(TAG + " download failed.");
                stage = stateFailed;
                callback.installState(appId, 210, -1);
                DeviceLogger.putLogger(TAG,"download failed.");
            }
        } else if (cm != null && downloadedAppsCmd.equals(cm.cmd)) {
            // A null path, from no matching entry or a parse error, is still sent on in the
            // install command.
            String apkPath = getDownloadedPath(cm.param);
            Logger.debug(TAG + " obdano pkg path : " + apkPath);
            DeviceLogger.putLogger(TAG,"send install cmd");
            sendInstallCommand(apkPath);

        }
    }

    /**
     * Reads the first result only: installed launches the app and marks success; otherwise
     * downloadStatus 32 requests the downloaded list, 16 fails, and any other value, including a
     * missing one read as 0, starts a download. A missing installed flag is read as false.
     */
    private void handleAppStatus(String param) {
        try {
            JSONObject object = new JSONObject(param);
            JSONArray array = object.getJSONArray("result");
            JSONObject resultObject = array.getJSONObject(0);
            boolean installed = resultObject.optBoolean("installed");
            int downloadStatus = resultObject.optInt("downloadStatus");
            resultObject.optInt("progrss");
            resultObject.optInt("status");
            JSONObject appInfoObject = resultObject.optJSONObject("appinfo");
            AppInfo appInfo = new AppInfo();
            appInfo.apkPath = appInfoObject.optString("apkPath");
            appInfo.appName = appInfoObject.optString("appName");
            appInfo.flag = appInfoObject.optString("flag");
            appInfo.mainActivity = appInfoObject.optString("mainActivity");
            appInfo.pkgName = appInfoObject.optString("pkgName");

            if (installed) {
                Logger.debug(TAG + " app installed");
                sendStartAppCommand();
                callback.installState(appId, 211, -1);
                stage = stateInstalled;
                InstallTask.umengRecord(appId,1);
                DeviceLogger.putLogger(TAG,"app installed.");
            } else {
                Logger.debug(TAG + " app not installed. downloadStatus = " + downloadStatus);

                if (downloadStatus == 32) {
                    queryDownloadedApps();
                    DeviceLogger.putLogger(TAG,"apk downloaded. start install");
                } else if (downloadStatus == 16) {
                    Logger.debug(TAG + " download and install failed. cause by downloadStatus == 16");
                    stage = stateFailed;
                    DeviceLogger.putLogger(TAG,"apk download stop.downloadStatus == 16");
                } else {
                    sendDownloadCommand();
                    DeviceLogger.putLogger(TAG,"send download apk cmd.");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes bytes with the platform default charset and trims whitespace, such as a trailing
     * newline, before parsing and dispatching with the sender's port.
     */
    UdpClient.PacketListener receiver = new UdpClient.PacketListener() {

        @Override
        public void receive(byte[] data, String ip, int port) {

            String message = new String(data).trim();
            Logger.debug(TAG + " receive message:" + message);
            CommandMessage cm = parseMessage(message);
            handleMessage(port,cm);
        }
    };

    class AppInfo {
        public String apkPath;
        public String appName;
        public String flag;
        public String mainActivity;
        public String pkgName;
    }

    /**
     * Returns the apkPath of the first result entry whose pkgName matches the package, or null for
     * null input, no match or a parse error; an entry lacking pkgName before the match throws and
     * also yields null.
     */
    public String getDownloadedPath(String json) {
        String apkPath = null;
        if (json != null) {
            try {
                JSONObject resultObject = new JSONObject(json);
                JSONArray array = resultObject.getJSONArray("result");
                if (array != null) {
                    int count = array.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject object = array.getJSONObject(i);
                        if (object.getString("pkgName").equals("com.obdano.multiscreen.tv")) {
                            apkPath = object.getString("apkPath");
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return apkPath;
    }
}
