/*
 * Checks whether the companion app is on a TV and, if it is not, asks the TV to install it, then
 * launches it. install sends a JSON device-info request over TCP port 13489, and tcpListener
 * stores the port from the reply in httpPort, which install polls for up to 3 s. With a port
 * known, queryAppList fetches /GetAppList and parseAppList sets appInstalled and startIntent. When
 * the app is absent, the install command goes out by UDP to port 9900 and the list is polled every
 * 3 s for up to two minutes. openApp sends startIntent in a SOAP request, the result goes to the
 * InstallCallback, and closeConnect releases the TCP and UDP clients.
 */
package com.obdano.multiscreenHelper.install;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.obdano.multiscreenHelper.network.HttpHelper;
import com.obdano.multiscreenHelper.network.TcpClient;
import com.obdano.multiscreenHelper.network.UdpClient;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TvInstaller {

    private final String tag = TvInstaller.class.getSimpleName();
    private final Context context;
    private final int productId = 105;
    private InstallCallback listener;
    /**
     * Written by cancelInstall and read in install's polling loop. volatile makes a write from
     * another thread visible there.
     */
    private volatile boolean cancelled = false; //是否停止任务
    private String tvAddress; //电视地址
    private int tcpPort = 13489; //建立tcp链接端口
    private int udpPort = 9900; //udp发送端口
    /**
     * Stays 0 until tcpListener parses a reply. It is written on the TCP receive path and read by
     * install's wait loop, hence volatile.
     */
    private volatile int httpPort; //application list端口
    private TcpClient tcpClient;
    private UdpClient udpClient;
    /**
     * Measured from the last successful list query, not from when the install command was sent.
     */
    private long installTimeout = 12000; //超过这个时间认为安装超时
    private String deviceInfoRequest = "{\"action\":\"getDeviceInfo\"}\n";
    private String installCommand = "{\n" +
            "\t\"CONTROL_ACTION\":\t\"install_package\",\n" +
            "\t\"InstallId\":\t\"{\\\"app_name\\\":\\\"电视控\\\",\\\"apk_url\\\":\\\"http://cdn.vendor.example/docs/MultiScreenAssistant/MultiScreenAssistant.apk\\\",\\\"apk_package\\\":\\\"com.iwonca.multiscreen.tv\\\"},\"\n" +
            "}";
    private long lastSuccessTime; //记录成功连线时间
    private long lastCheckTime; //最后一次检测时间

    /**
     * Only parseAppList sets it, and nothing in this class sets it back to false.
     */
    private boolean appInstalled; //是否已经安装app
    private String startIntent;

    public TvInstaller(Context context) {
        this.context = context;
    }


    /**
     * 安装电视app
     */
    public boolean install(final String tvAddress, InstallCallback listener) {
        this.tvAddress = tvAddress;
        this.listener = listener;
        DeviceLogger.newLogger(tag);
        // The reply arrives asynchronously through tcpListener, which is why install polls
        // httpPort afterwards.
        sendTcpMessage(deviceInfoRequest);
        DeviceLogger.putLogger(tag, "send request install port cmd.");

        //阻塞等待电视返回http端口
        long start = System.currentTimeMillis(); //取到此刻时间戳
        long end = start;
        // Checks httpPort up to about six times at 500 ms intervals and stops early once the port
        // is set.
        while (end - start < 3 * 1000) {
            if (httpPort <= 0) {
                SystemClock.sleep(500);
                end = System.currentTimeMillis();
            } else {
                break;
            }
        }

        Log.d(tag, "get tv http port:" + httpPort);
        DeviceLogger.putLogger(tag, "tv install port is " + httpPort);

        // With no port after 3 s, the app-list and install steps are skipped and the failure
        // branch below runs.
        if (httpPort != 0) {
            // 查询应用是否已经安装
            queryAppList(tvAddress, httpPort);
            Log.d(tag, "is installed? " + appInstalled);
            DeviceLogger.putLogger(tag, "is installed ? " + appInstalled);
            //如果没有安装
            if (!appInstalled) {
                sendUdpMessage(installCommand);
                DeviceLogger.putLogger(tag, "send install cmd");
                listener.installState(productId, 203, -1);
                start = System.currentTimeMillis(); //取到此刻时间戳
                end = start;
                // Starting the clock here means a TV that never answers a list query still times
                // out after installTimeout.
                lastSuccessTime = System.currentTimeMillis();
                //允许时间为两分钟
                while (end - start < 2 * 60 * 1000) {
                    if (cancelled) { //被取消
                        break;
                    } else {
                        //没有成功查询app list
                        if (!queryAppList(tvAddress, httpPort)) {
                            //安装的过程中，未查询到app list，判断是否超时
                            lastCheckTime = System.currentTimeMillis();
                            // For example, if the last successful query was at t = 0 and queries
                            // keep failing at 3 s intervals, the check at t = 15000 ms exceeds
                            // 12000 and ends the loop.
                            if (lastCheckTime - lastSuccessTime > installTimeout) {
                                DeviceLogger.putLogger(tag, "install timeout");
                                break;
                            }
                        } else {
                            lastSuccessTime = System.currentTimeMillis();
                        }
                        //如果app已经安装成功
                        if (appInstalled) {
                            // startIntent was set by the same parseAppList call that set
                            // appInstalled.
                            openApp(tvAddress, httpPort, startIntent, 1);
                            break;
                        } else {
                            Log.d(tag, "wait for install.");
                            end = System.currentTimeMillis();
                            // end is refreshed before the sleep, so the two-minute limit is
                            // checked against the time of the last query.
                            SystemClock.sleep(3 * 1000);
                        }
                    }
                }
            } else {
                DeviceLogger.putLogger(tag, "open app");
                openApp(tvAddress, httpPort, startIntent, 1);
                InstallTask.umengRecord(productId, 1);
            }
        }

        DeviceLogger.putLogger(tag, "install finish.");

        if (appInstalled) {
            this.listener.installState(productId, 208, -1);
            DeviceLogger.removeLogger(tag);

        } else {
            this.listener.installState(productId, 210, -1);
            this.listener.installFail(productId, 401, "");
            InstallTask.umengRecord(productId, 0);
            DeviceLogger.uploadLogger(tag);
        }
        // Runs on every path, including after cancellation or timeout.
        closeConnect();

        return appInstalled;
    }

    public void cancelInstall() {
        this.cancelled = true;
    }

    public void closeConnect() {
        if (tcpClient != null) {
            tcpClient.closeConnect();
        }
        if (udpClient != null) {
            udpClient.stopListen();
        }
    }

    public boolean isAvailabel(String address) {
        if (tcpClient == null) {
            tcpClient = new TcpClient(tcpListener);
        }
        // The connection is only a probe. closeConnect also stops the UDP listener if one exists.
        boolean result = tcpClient.createConnect(address, tcpPort);
        closeConnect();
        return result;
    }

    private void sendTcpMessage(String msg) {
        if (tcpClient == null) {
            tcpClient = new TcpClient(tcpListener);
        }
        // Connects on every call before sending. The connect result is not checked.
        tcpClient.createConnect(tvAddress, tcpPort);
        tcpClient.sendData(msg.getBytes());
    }

    private void sendUdpMessage(String msg) {
        if (udpClient == null) {
            udpClient = new UdpClient(0, udpListener);
        }
        udpClient.send(msg.getBytes(), tvAddress, udpPort);
    }


    private TcpClient.ReceiveListener tcpListener = new TcpClient.ReceiveListener() {
        @Override
        public void receive(byte[] data) {
            // trim drops the trailing newline. The reply must be a JSON object with an integer
            // "port"; otherwise the exception is logged and httpPort keeps its value.
            String send = new String(data).trim();
            Log.d(tag, "receive tcp message:" + send);

            try {
                JSONObject jsonObject = new JSONObject(send);
                httpPort = jsonObject.getInt("port");
                Log.d(tag, "change http port:" + httpPort);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private UdpClient.PacketListener udpListener = new UdpClient.PacketListener() {
        @Override
        public void receive(byte[] data, String sourceAdress, int sourcePort) {
            Log.d(tag, "receive udp message:" + data);
        }
    };


    private boolean queryAppList(String tvAddress, int httpPort) {

        String url = "http://" + tvAddress + ":" + httpPort + "/GetAppList";
        String content = HttpHelper.getInstance(context).requestGetBySyn(url);
        Log.d(tag, "applist:" + content);
        // The returned value tells whether the TV answered, not whether the app is installed. That
        // is signalled through appInstalled.
        return parseAppList(content);
    }

    /**
     * 打开应用（使用应用启动的intent）
     *
     * @param tvAddress
     * @param httpPort
     * @param intent
     */
    private void openApp(String tvAddress, int httpPort, String intent, int action) {
        String url = "http://" + tvAddress + ":" + httpPort + "/_urn:schemas-upnp-org:service:AVTransport_control";
        String action1 = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n" +
                "<s:Body><u:SendMessage xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\">\n" +
                "<Message>{\n" +
                "\"ACTION\":\"SendActivityIntent\",\n" +
                "\"VALUE\":\"" + intent + "\"}</Message>\n" +
                "</u:SendMessage>\n" +
                "</s:Body>\n" +
                "</s:Envelope>";
        RequestBody requestBody = RequestBody.create(MediaType.parse("text/xml"), action1);
        Request request = new Request.Builder().url(url).post(requestBody).addHeader("SOAPAction", "urn:schemas-upnp-org:service:AVTransport:1#SendMessage").build();
        Response response = HttpHelper.getInstance(context).requestAction(request);

        // Success is reported before the response is examined. Whether the request succeeded is
        // only logged.
        listener.installState(productId, 211, -1);
        listener.installSuccess(productId);
        Log.d(tag, "open app result:" + response.isSuccessful());
        // Closing the OkHttp body releases the underlying connection.
        response.body().close();
    }

    /**
     * 解析应用列表，判断是否已经安装目标应用
     *
     * @param content
     * @return
     */
    private boolean parseAppList(String content) {
        // Returns true for any non-null reply, even one that fails to parse, so install treats any
        // answer as a live connection.
        if (content != null) {
            try {
                JSONArray array = new JSONArray(content);
                int count = array.length();
                for (int i = 0; i < count; i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    String packageName = jsonObject.getString("pkgname");
                    if (!TextUtils.isEmpty(packageName)) {
                        // The first matching entry wins and the loop stops there.
                        if ("com.obdano.multiscreen.tv".equals(packageName)) {
                            startIntent = jsonObject.getString("startintent");
                            appInstalled = true;
                            InstallTask.umengRecord(productId, 2);
                            break;
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

}
