/*
 * Installs and opens an app on a TV through an HTTP service on port 12104 and a UDP exchange
 * between local port 12819 and remote port 12305. install() first asks the TV to open the app. If
 * that fails, it pushes the APK address over HTTP, sends a fixed UDP packet and a ping, and blocks
 * on lock. UDP replies arrive in onPacketReceived, which forwards download progress and opens the
 * app when the TV reports the expected package. The volatile result field is shared by the caller,
 * the UDP listener, the code-entry dialog's worker thread and cancelInstall. notifyWaiters
 * releases the waiting caller.
 */
package com.obdano.multiscreenHelper.install;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.intelligentControl.InputDialog;
import com.obdano.multiscreenHelper.network.HttpHelper;
import com.obdano.multiscreenHelper.network.TcpClient;
import com.obdano.multiscreenHelper.network.UdpClient;
import com.obdano.multiscreenHelper.util.Logger;
import com.obdano.multiscreenHelper.util.TimedMessage;

import de.greenrobot.event.EventBus;

import java.util.Arrays;

public class WukongInstaller {
    private final String logTag = "InstallByWukong";

    /**
     * Installation method number passed to every callback and record call.
     */
    private final int methodId = 108;

    /**
     * These are the values of result. stateSuccess and stateCancelled are also passed as record
     * states 1 and 2.
     */
    private final int stateIdle = 0;
    private final int stateSuccess = 1;
    private final int stateFailed = -1;
    private final int stateCancelled = 2;

    /**
     * Set by install() and used by every later HTTP request, including installOnline and the
     * dialog retries.
     */
    private String tvIp;
    private volatile int result;
    /**
     * Download address pushed to the TV. UDP download reports are matched against this exact
     * string.
     */
    private String apkUrl = "http://cdn.appstore.example/apk/MultiScreenAssistant/MultiScreenAssistant.apk";

    private Context context;
    private InstallCallback callback;
    private UdpClient udpClient;
    private Object lock = new Object();

    private long downloadTimeout = 60 * 1000;    //> 下载超时时间
    private long installStartTime;               //> apk文件下载完成的时间（下载进度到100时进行赋值）

    /**
     * Incoming UDP packets are compared against these 12-byte headers: a match with openAppHeader
     * is read as a package report, and a match with downloadHeader as a progress report.
     */
    private final byte[] openAppHeader = {0, 0, (byte) -72, 19, 1, 51, 2, (byte) -98, 0, 0, 8, 52};
    private final byte[] cmdHeader = {0, 0, (byte) -72, 19, 1, 51, 2, (byte) -98, 0, 0,
            8, 25, 0, 0, 0, (byte) -24, 0, 0, 0, 0, 0, 0, 0, 0};
    private final byte[] downloadHeader = {0, 0, (byte) -72, 19, 1, 51, 2, (byte) -98, 0, 0, 8, 57};
    /**
     * Fixed UDP payloads sent to the remote port. installPacket is sent once per local install,
     * and pingPacket about a second later.
     */
    private byte[] pingPacket = {0, 0, (byte) -72, 19, 1, 51, 2, (byte) -98, 0, 0, 8, 97, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
            , 0, 13, 49, 52, 55, 55, 57, 57, 52, 51, 53, 53, 50, 57, 54};
    private byte[] installPacket = {0, 0, (byte) -72, 19, 1, 51, 2, (byte) -98, 0, 0, 8, 38, 0, 0, 0, (byte) -24, 0, 0, 0, 0,
            0, 0, 0, 64, 123, 34, 110, 97, 109, 101, 34, 58, 34, -26, -126, -97, -25, -87, -70, -23, -127, -91, -26,
            -114, -89, -27, -103, -88, 34, 44, 34, 99, 104, 97, 110, 110, 101, 108, 34, 58, 34, 108, 105, 97, 110,
            120, 105, 97, 110, 103, 34, 44, 34, 100, 101, 118, 34, 58, 34, 97, 110, 100, 114, 111, 105, 100, 34, 125};

    private final int remotePort = 12305;
    private final int localPort = 12819;
    /**
     * Called by UdpClient for each datagram. The sender address is passed on because
     * onPacketReceived opens the app on that host.
     */
    private UdpClient.PacketListener udpReceiver = new UdpClient.PacketListener() {
        @Override
        public void receive(byte[] data, String host, int port) {
            onPacketReceived(data, host);
        }
    };

    /**
     * Blocks until an outcome, then reports it. It reports success if the app opened or the
     * download reached 100. Otherwise it reports error code 401, records state 0 and uploads the
     * device log. The return value is result, so 1 means success and any other value was reported
     * as failure.
     */
    public int install(String tvIp, Context context, InstallCallback callback) {
        this.context = context;
        this.tvIp = tvIp;
        this.callback = callback;
        DeviceLogger.newLogger(logTag);

        // If the app opens here, the local install is skipped. openApp itself sets result to
        // success and reports state 211.
        boolean openSuccess = openApp(tvIp);
        DeviceLogger.putLogger(logTag, "try open app " + openSuccess);
        if (!openSuccess) {
            DeviceLogger.putLogger(logTag, "start install by local method.");
            // installByLocal runs the HTTP push, the UDP packet and the ping on this thread. It
            // can already fail the attempt on an unrecognised HTTP reply.
            installByLocal();
            // 仅在尚无结果时等待通知
            if (result == stateIdle) {
                // Any notifyWaiters call ends this wait: download at 100, download failure, open
                // success, cancel or a failed push.
                waitForSignal();
            }
        } else {
            result = stateSuccess;
            InstallTask.umengRecord(methodId, stateSuccess);
        }

        DeviceLogger.putLogger(logTag, "install finish.");

        if (result == stateSuccess) {
            this.callback.installSuccess(methodId);
            DeviceLogger.removeLogger(logTag);
        } else {
            this.callback.installFail(methodId, 401, "");
            InstallTask.umengRecord(methodId, 0);
            DeviceLogger.uploadLogger(logTag);
        }
        return result;
    }

    /**
     * HTTP-only install that relies on tvIp and context set by an earlier install() call. A reply
     * containing enqueued counts as success with state 204. A reply containing installed sets
     * stateCancelled and opens the app, and a successful open turns result into success. Any other
     * reply fails. Because enqueued is checked first, a reply containing both words takes the
     * enqueued branch.
     */
    public int installOnline(InstallCallback callback) {
        result = 0;
        this.callback = callback;

        String command = "http://" + tvIp + ":12104/?action=install&url=" + apkUrl + "&pkg=com.obdano.multiscreen.tv&appname=%E7%94%B5%E8%A7%86%E6%8E%A7&appsize=6.0&autoinstall=false";
        String resp = HttpHelper.getInstance(context).requestGetBySyn(command);
        if (!TextUtils.isEmpty(resp) && resp.contains("enqueued")) {
            result = stateSuccess;
            this.callback.installState(methodId, 204, -1);
            notifyWaiters();
        } else if (!TextUtils.isEmpty(resp) && resp.contains("installed")) {
            result = stateCancelled;
            openApp(tvIp);
        } else {
            result = stateFailed;
            notifyWaiters();
        }
        Logger.debug("wukong install result:[" + result + "]" + resp);
        // Polls at most 10 times at 500 ms, about 5 s, and only while result is idle. A download
        // report arriving meanwhile puts result back to idle.
        int waitTimes = 10;
        while (waitTimes-- > 0 && result == stateIdle) {
            // 等待onPacketReceived()方法的回调
            SystemClock.sleep(500);
        }
        return result;
    }

    /**
     * 取消安装
     */
    public void cancelInstall() {
        // Wakes a waiting install(), which then reports failure with code 401.
        result = stateFailed;
        DeviceLogger.putLogger(logTag, "install cancel");
        notifyWaiters();
    }

    /**
     * 电视是否可连接
     *
     * @param tvIp 电视IP
     * @return 是否可连接
     */
    public boolean isAvailable(String tvIp) {
        // Any non-empty HTTP reply counts as reachable, whatever its content. It uses the
        // application context because the context field is only set by install().
        boolean available = true;
        String command = "http://" + tvIp + ":12104/?action=getconfig";
        String resp = HttpHelper.getInstance(MyApplication.instance.getApplicationContext())
                .requestGetBySyn(command);
        if (!TextUtils.isEmpty(resp)) {
            available = true;
            Logger.debug(logTag + "  :" + tvIp + " is available.");
        } else {
            available = false;
            Logger.debug(logTag + "  :" + tvIp + " is not available.");
        }

        return available;
    }

    /**
     * 本地安装（发送验证码）
     */
    public void installByLocal() {
        // The UDP client is created once and reused, listening on local port 12819.
        if (udpClient == null) {
            udpClient = new UdpClient(localPort, udpReceiver);
        }
        // Pushes with the default code 9999 first. If the TV rejects it, the dialog lets the user
        // retry with their own code.
        installByLocal("9999");

        udpClient.send(installPacket, tvIp, remotePort);

        // Waits one second after the UDP install packet before the ping goes out.
        SystemClock.sleep(1000);
        sendPingAsync();
    }

    /**
     * 本地安装（默认验证码）
     *
     * @param rc 验证码
     */
    public void installByLocal(String rc) {
        // Resets result to idle. A verify error reply shows the code dialog and leaves result
        // idle. The success and enqueued replies only log, and enqueued also records state 2. Any
        // other reply reports state 210, fails the install and wakes install().
        result = 0;
        final String command = "http://" + tvIp + ":12104/?action=push_apk&rc=" + rc + "&d=" + apkUrl;
        String resp = HttpHelper.getInstance(context).requestGetBySyn(command);
        if (!TextUtils.isEmpty(resp) && "verify error".contains(resp.trim())) {
            Logger.debug(logTag + " verify error");
            DeviceLogger.putLogger(logTag, " verify error");
            showVerifyDialog();
        } else if (!TextUtils.isEmpty(resp) && "success".contains(resp.trim())) {
            Logger.debug(logTag + " start download to tv.");
            DeviceLogger.putLogger(logTag, "  start download apk file to tv.");
        } else if (!TextUtils.isEmpty(resp) && "enqueued".contains(resp.trim())) {
            Logger.debug(logTag + " start download to tv.");
            DeviceLogger.putLogger(logTag, "  start download apk file to tv.");
            InstallTask.umengRecord(methodId, stateCancelled);
        } else {
            Logger.debug(logTag + " install error.");
            DeviceLogger.putLogger(logTag, "  install error,cause by " + resp);
            callback.installState(methodId, 210, -1);
            result = stateFailed;
            notifyWaiters();
        }
    }

    /**
     * 本地安装流程中的发送apk到电视端
     */
    private void pushApkAsync() {
        // Repeats the push with the default code 9999 on a worker thread, so the dialog's click
        // handler is not held up by the synchronous request. The reply is ignored.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String command = "http://" + tvIp + ":12104/?action=push_apk&rc=9999&d=" + apkUrl;
                HttpHelper.getInstance(context).requestGetBySyn(command);
            }
        }).start();
    }

    /**
     * 遥不遥控宝 打开应用
     *
     * @param tvIp 电视ip
     */
    public boolean openApp(final String tvIp) {
        // Also called from the UDP listener with the sender's address. Success reports state 211,
        // sets result to success and wakes a waiting install(). Any other reply only returns
        // false.
        boolean openSuccess = true;
        final String command = "http://" + tvIp + ":12104/?action=open&pkg=com.obdano.multiscreen.tv";
        String resp = HttpHelper.getInstance(context).requestGetBySyn(command);
        if (!TextUtils.isEmpty(resp) && "success".contains(resp.trim())) {
            this.callback.installState(methodId, 211, -1);
            result = stateSuccess;
            notifyWaiters();
        } else {
            openSuccess = false;
        }
        return openSuccess;
    }

    /**
     * 显示验证码输入框
     */
    private void showVerifyDialog() {

        // The dialog is built on the calling thread, but created and shown through a Handler on
        // the main looper, because Android dialogs must be shown on the UI thread.
        final InputDialog.Builder builder = new InputDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.input_auth));
        builder.setPositiveButton(context.getResources().getString(R.string.ns_go_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty code only posts a timed message and leaves the dialog open. Otherwise
                // the retry runs on a new thread because installByLocal makes a blocking HTTP
                // request.
                final String rc = builder.getInputContent();
                if (TextUtils.isEmpty(rc)) {
                    EventBus.getDefault().post(new TimedMessage(context.getResources().getString(R.string.verify_not_null)));
                } else {
                    dialog.dismiss();
                    Logger.info(logTag + " verify :" + rc);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            installByLocal(rc);
                        }
                    }).start();
                }
            }
        });

        builder.setShowButton(context.getResources().getString(R.string.show_auth), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pushApkAsync();
            }
        });

        // Cancelling fails the install, which wakes install(), and stops UDP listening.
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                cancelInstall();
                stopUdpListen();
            }
        });

        new Handler(MyApplication.instance.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The window is full width with content height and no decor padding. Touching
                // outside does not close it.
                final InputDialog verifyDialog = builder.create();
                Window window = verifyDialog.getWindow();
                View view = window.getDecorView();
                view.setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
                verifyDialog.setCanceledOnTouchOutside(false);
                verifyDialog.show();
            }
        });
    }

    /**
     * A datagram has a 12-byte header, a body length at offset 20 and the body from offset 24.
     * Packets under 24 bytes are dropped. The length must fit after the 24-byte prefix: for
     * example, a 40-byte packet allows at most 16 body bytes.
     */
    private void onPacketReceived(byte[] data, String ip) {
        byte[] header = new byte[12];
        byte[] bLength = new byte[8];

        if (data == null || data.length < 24) {
            return;
        }
        System.arraycopy(data, 0, header, 0, 12);
        System.arraycopy(data, 20, bLength, 0, 4);
        if (Arrays.equals(header, openAppHeader)) {
            int length = TcpClient.byteArrayToInt(bLength);
            if (length < 0 || length > data.length - 24) {
                return;
            }
            byte[] body = new byte[length];
            System.arraycopy(data, 24, body, 0, length);
            String pkgName = new String(body);
            // Only a report naming the expected package triggers an open toward the sender and
            // ends UDP listening.
            if ("com.obdano.multiscreen.tv".equals(pkgName)) {
                openApp(ip);
                stopUdpListen();
            }
        } else if (Arrays.equals(header, downloadHeader)) {
            int length = TcpClient.byteArrayToInt(bLength);
            if (length < 0 || length > data.length - 24) {
                return;
            }
            byte[] body = new byte[length];
            System.arraycopy(data, 24, body, 0, length);

            // Progress is the int at offset 12. It is used only when the body equals apkUrl.
            byte[] bProgress = new byte[4];
            System.arraycopy(data, 12, bProgress, 0, 4);
            int progress = TcpClient.byteArrayToInt(bProgress);

            String path = new String(body);
            if (apkUrl.equals(path)) {
                // Each matching report first sets result back to idle, then reports state 203. At
                // 100 it adds state 206, sets success, starts the install timer and wakes
                // install(). At -1 it reports state 210, fails the install and stops listening.
                result = 0;
                Logger.debug(logTag + " wukong download apk file." + progress);
                callback.installState(methodId, 203, progress);
                if (progress == 100) {
                    callback.installState(methodId, 206, progress);
                    result = stateSuccess;
                    installStartTime = System.currentTimeMillis();
                    notifyWaiters();
                    DeviceLogger.putLogger(logTag, "download apk file success.");
                } else if (progress == -1) {
                    result = stateFailed;
                    callback.installState(methodId, 210, progress);
                    stopUdpListen();
                    notifyWaiters();
                    DeviceLogger.putLogger(logTag, "download apk file failed.");
                }
            }
        } else {
            // Any other packet checks the install timer. Once a download has finished, so
            // installStartTime is non-zero, and more than 60000 ms have passed, listening stops.
            // For example, completion at T and a packet at T + 61000 gives 61000 > 60000.
            long installCost = System.currentTimeMillis() - installStartTime;
            if (installStartTime != 0l && installCost > downloadTimeout) {
                stopUdpListen();
                DeviceLogger.putLogger(logTag, "install timeout.");
            }
        }
    }

    /**
     * 遥不遥控宝，安装前的封包
     */
    private void sendPingAsync() {
        // Sends the ping once, only if the UDP client is still listening, then sleeps a second and
        // ends.
        new Thread() {
            @Override
            public void run() {
                if (udpClient != null && udpClient.isRunning()) {
                    udpClient.send(pingPacket, tvIp, remotePort);
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Does nothing until installByLocal has created the client.
     */
    private void stopUdpListen() {
        if (udpClient != null) {
            udpClient.stopListen();
        }
    }

    /**
     * Waits only if result is still idle when the lock is taken. The first notify ends the wait,
     * and install() then acts on result as it stands.
     */
    private void waitForSignal() {
        synchronized (lock) {
            try {
                if (result == stateIdle) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wakes one thread waiting on lock. Only install() waits there.
     */
    private void notifyWaiters() {
        synchronized (lock) {
            lock.notify();
        }
    }
}
