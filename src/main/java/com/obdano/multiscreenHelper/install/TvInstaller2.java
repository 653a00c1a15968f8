/*
 * Installs and opens an app on a TV over one TCP connection to port 9093, blocking the caller
 * until the app opens or the attempt fails. install() connects and sends a fixed connect packet.
 * It then starts a heartbeat thread, asks the TV to open the app and waits on lock. TcpClient
 * passes each reply to handleResponse: a refused open triggers an installApp request, download
 * progress goes to the callback, and a finished install sends openApp again. A successful open
 * sets result and wakes install(). The volatile result field is the state shared by the caller,
 * the receive path and the heartbeat thread.
 */
package com.obdano.multiscreenHelper.install;

import android.os.SystemClock;
import android.util.Log;

import com.obdano.multiscreenHelper.network.TcpClient;
import com.obdano.multiscreenHelper.util.Logger;

import org.json.JSONObject;

public class TvInstaller2 {
    private final String logTag = TvInstaller2.class.getSimpleName();

    /**
     * These are the values of result: idle while waiting, opened once the TV answers openApp with
     * code 0, and failed on connection loss or cancel.
     */
    private final int stateIdle = 0;
    private final int stateOpened = 1;
    private final int stateFailed = 2;
    /**
     * Installation method number passed as the first argument of every callback and record call.
     */
    private final int methodId = 102;

    private InstallCallback callback;
    private TcpClient tvConnection;
    /**
     * Written by the receive path, the heartbeat thread and cancelInstall, and read by the waiting
     * install(). It is volatile so the woken thread sees the new value.
     */
    private volatile int result = 0;
    private Object lock = new Object();
    /**
     * Cleared once openApp is refused, so the successful open reached after the install path skips
     * the InstallTask record with state 1.
     */
    private boolean openRecordEnabled = true;

    private int tvPort = 9093;
    private byte[] connectPacket = {85, 32, 11, 0, 0, 0, 0, 16, 0, 0, 0, 10,
            0, 0, 0, 0, 0, 0, 0, 0, 5, 0, 39, 16, 4, 2};
    /**
     * Heartbeat, download and openApp requests each start with a fixed 28-byte header prefix, and
     * buildPacket appends the JSON body after it.
     */
    private byte[] heartbeatPacket = {85, 32, 10, 0, 0, 0, 0, 16, 0, 0, 0, -11,
            39, 16, 4, 2, 0, 0, 0, -54, 0, 0, 0, 0, 0, 0, 0, 31};
    /**
     * Each request template has one 13-character placeholder after requestId, which buildPacket
     * overwrites in place on every send. currentTimeMillis gives 13 digits, so the template length
     * and the offset found once below stay fixed between sends.
     */
    private StringBuilder heartbeatJson = new StringBuilder("{\"action\":0,\"control\":{\"type\":0,\"method\":{\"methodCall\":{\"useDataChannelReturn\":true,\"args\"" +
            ":[]},\"methodName\":\"getVersion\",\"methodCallID\":0}},\"requestId\":\"1111111111111:0.5162131378528093\",\"request\":true}{\"clientId\":122344,\"vercode\":1}");
    private int heartbeatIdOffset = heartbeatJson.indexOf("1111111111111");

    private byte[] downloadPacket = {85, 32, 10, 0, 0, 0, 0, 16, 0, 0, 1, 6,
            39, 16, 4, 2, 0, 0, 0, -37, 0, 0, 0, 0, 0, 0, 0, 31};
    private StringBuilder installAppJson = new StringBuilder("{\"action\":0,\"control\":{\"type\":0,\"method\":{\"methodCall\":{\"useDataChannelReturn\":true,\"args\"" +
            ":[\"4399\",true,0.1,1]},\"methodName\":\"installApp\",\"methodCallID\":0}},\"requestId\":\"1111111111111:0.9212683120815027\",\"request\":true}{\"clientId\"" +
            ":122344,\"vercode\":1}");
    private int installIdOffset = installAppJson.indexOf("1111111111111");

    private byte[] openAppPacket = {85, 32, 10, 0, 0, 0, 0, 16, 0, 0, 1, 16,
            39, 16, 4, 2, 0, 0, 0, -27, 0, 0, 0, 0, 0, 0, 0, 31};
    private StringBuilder openAppJson = new StringBuilder("{\"action\":0,\"control\":{\"type\":0,\"method\":{\"methodCall\":{\"useDataChannelReturn\":true,\"args\"" +
            ":[\"com.iwonca.multiscreen.tv\",\"\"]},\"methodName\":\"openApp\",\"methodCallID\":0}},\"requestId\":\"1111111111111:0.8819694882320315\",\"request\":true}" +
            "{\"clientId\":122344,\"vercode\":1}");
    private int openAppIdOffset = openAppJson.indexOf("1111111111111");

    /**
     * Called by TcpClient with each received byte array. All protocol handling happens in
     * handleResponse.
     */
    private TcpClient.ReceiveListener receiver = new TcpClient.ReceiveListener() {
        @Override
        public void receive(byte[] data) {
            handleResponse(data);
        }
    };

    /**
     * Blocks until result leaves idle: it sleeps one second, then waits on lock with no timeout.
     * It then reports to the callback, closes the connection and returns result. Any value other
     * than failed is reported as success.
     */
    public int install(String host, InstallCallback callback) {
        this.callback = callback;
        DeviceLogger.newLogger(logTag);
        tvConnection = new TcpClient(receiver);
        boolean connected = tvConnection.createConnect(host, tvPort);
        DeviceLogger.putLogger(logTag, "create connect to TV " + connected);
        if (connected) {
            // Reset before anything can notify, so a result left by an earlier call does not end
            // the wait at once.
            result = stateIdle;
            tvConnection.sendData(connectPacket);
            // Besides sending heartbeats, this thread is what ends the wait with failure if the
            // connection drops before the app opens.
            startHeartbeat();
            SystemClock.sleep(1000);

            DeviceLogger.putLogger(logTag, "send open app cmd.");
            // Opening is tried first. Only a non-zero code in the openApp reply leads to the
            // installApp request in handleControlMessage.
            tvConnection.sendData(buildPacket(openAppJson, openAppPacket, openAppIdOffset));
            // Returns once result is set: by handleControlMessage on a successful open, by the
            // heartbeat thread on disconnect, or by cancelInstall.
            waitForSignal();
        } else {
            result = stateFailed;
        }

        DeviceLogger.putLogger(logTag, "install finish.");
        // Failure reports error code 400 and state 210 with progress -1, records state 0 and
        // uploads the device log. Success discards the log.
        if (result == stateFailed) {
            this.callback.installFail(methodId, 400, "");
            this.callback.installState(methodId, 210, -1);
            InstallTask.umengRecord(methodId, 0);
            DeviceLogger.uploadLogger(logTag);
        } else {
            this.callback.installSuccess(methodId);
            DeviceLogger.removeLogger(logTag);
        }
        // Closing also nulls tvConnection, which ends the heartbeat loop if it is still running.
        closeConnect();
        return result;
    }

    /**
     * 取消安装
     */
    public void cancelInstall() {
        // Wakes install() through the lock. install() then reports failure and closes the
        // connection.
        result = stateFailed;
        notifyWaiters();
    }

    /**
     * 判断电视是否能连接上
     *
     * @param host 电视ip
     */
    public boolean isAvailable(String host) {
        boolean available = true;
        // Reuses an existing connection object if one is set. The closeConnect call below always
        // closes and clears it, so the probe leaves no connection behind.
        if (tvConnection == null) {
            tvConnection = new TcpClient(null);
        }
        available = tvConnection.createConnect(host, tvPort);
        if (available) {
            Logger.debug(logTag + "  :" + host + " is available.");
        } else {
            Logger.debug(logTag + "  :" + host + " is not available.");
        }
        closeConnect();
        return available;
    }

    /**
     * 关闭与电视的tcp连接
     */
    public void closeConnect() {
        // A null tvConnection is what the heartbeat loop checks to stop.
        if (tvConnection != null) {
            tvConnection.closeConnect();
            tvConnection = null;
        }
    }

    private void startHeartbeat() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                Log.d(logTag, "start Heartbeat");
                TcpClient connection;
                // Reads tvConnection once per pass into a local, so a concurrent closeConnect
                // cannot null it between the check and sendData. Sends one heartbeat every 3 s,
                // each with a fresh request id.
                while ((connection = tvConnection) != null && connection.isOnline()) {
                    try {
                        Log.d(logTag, "send Heartbeat");
                        byte[] packet = buildPacket(heartbeatJson, heartbeatPacket, heartbeatIdOffset);
                        connection.sendData(packet);
                        sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // A drop after a successful open keeps result as opened. Any other exit, including
                // closeConnect after a failure, marks failure and wakes install().
                if (result != stateOpened) {
                    result = stateFailed;
                }
                notifyWaiters();
                Log.d(logTag, "stop Heartbeat");
            }
        }.start();
    }

    /**
     * Stamps the current time in milliseconds over the 13-character id, then returns the header
     * bytes followed by the JSON bytes. For example, a 28-byte header and a 300-character body
     * give a 328-byte buffer.
     */
    private byte[] buildPacket(StringBuilder jsonString, byte[] idLength, int replaceStartIndex){
        jsonString.replace(replaceStartIndex, replaceStartIndex + 13, String.valueOf(System.currentTimeMillis()));
        byte[] buffer = new byte[idLength.length + jsonString.length()];
        System.arraycopy(idLength, 0, buffer, 0, idLength.length);
        System.arraycopy(jsonString.toString().getBytes(), 0, buffer, idLength.length, jsonString.length());
        return buffer;
    }

    /**
     * A frame is a 28-byte header followed by two strings: the control JSON, whose length is the
     * big-endian int at offset 16, and the response JSON, whose length is at offset 20. Frames
     * that are too short, or whose lengths are negative or overrun the data, are dropped. For
     * example, lengths 100 and 20 need at least 148 bytes. The sum is computed as long so large
     * lengths cannot wrap.
     */
    private void handleResponse(byte[] data) {
        byte[] oderSizeBuffer = new byte[4];
        String controlMessage;
        String downloadMessage;

        if (data == null || data.length < 28) {
            return;
        }
        System.arraycopy(data, 16, oderSizeBuffer, 0, 4);
        int orderSize = bytesToInt(oderSizeBuffer);
        System.arraycopy(data, 20, oderSizeBuffer, 0, 4);
        int msgSize = bytesToInt(oderSizeBuffer);
        Log.d(logTag, "order len = " + orderSize + " state len = " + msgSize);
        if (orderSize < 0 || msgSize < 0 || 28L + orderSize + msgSize > data.length) {
            return;
        }
        controlMessage = new String(data, 28, orderSize);
        downloadMessage = new String(data, 28 + orderSize, msgSize);
        handleControlMessage(controlMessage, downloadMessage);
    }

    /**
     * Dispatches on control.method.methodName and methodReturn.finish. A missing key or bad JSON
     * throws, and the exception is caught and printed, so that message has no effect.
     */
    private void handleControlMessage(String controlMessage, String responseMessage) {
        if(controlMessage != null){
            try {
                JSONObject controlJson = new JSONObject(controlMessage);
                JSONObject method = controlJson.getJSONObject("control").getJSONObject("method");
                String methodName = method.getString("methodName");
                boolean isFinished = method.getJSONObject("methodReturn").getBoolean("finish");
                if("installApp".equals(methodName) && !isFinished && responseMessage != null){
                    JSONObject responseJson = new JSONObject(responseMessage);
                    int total = responseJson.getInt("total");
                    // The percentage is truncated: progress 50 of total 200 gives 50 * 100 / 200 =
                    // 25. It is reported as state 203, and reaching exactly 100 also reports state
                    // 207.
                    int progress = responseJson.getInt("progress") * 100 / total;
                    Log.d(logTag, "install progress" + progress);
                    DeviceLogger.putLogger(logTag, "download progress " + progress);
                    callback.installState(methodId, 203, progress);
                    if (progress == 100) {
                        callback.installState(methodId, 207, -1);
                        Log.d(logTag, "installing");
                        DeviceLogger.putLogger(logTag, "download success,install start.");
                    }
                }else if("installApp".equals(methodName) && isFinished){
                    Log.d(logTag, "install success");
                    callback.installState(methodId, 208, -1);
                    tvConnection.sendData(buildPacket(openAppJson, openAppPacket, openAppIdOffset));
                    InstallTask.umengRecord(methodId, 2);
                    DeviceLogger.putLogger(logTag, "install success.");
                }else if("openApp".equals(methodName) && responseMessage != null){
                    JSONObject responseJson = new JSONObject(responseMessage);
                    int code = responseJson.getInt("code");
                    if(code == 0){
                        Log.d(logTag, "open app");
                        // result is set before notifyWaiters so the woken install() can leave its
                        // loop. closeConnect also ends the heartbeat thread, which then keeps
                        // result as opened.
                        result = stateOpened;
                        closeConnect();
                        notifyWaiters();
                        callback.installState(methodId, 211, -1);
                        if(openRecordEnabled){
                            InstallTask.umengRecord(methodId, stateOpened);
                        }
                        DeviceLogger.putLogger(logTag, "open app success.");
                    }else {
                        Log.d(logTag, "open app failed");
                        // Any non-zero code sends the installApp request instead. After the
                        // install finishes, the flow returns here through a new openApp request.
                        openRecordEnabled = false;
                        tvConnection.sendData(buildPacket(installAppJson, downloadPacket, installIdOffset));
                        DeviceLogger.putLogger(logTag, "open app failed.");
                        DeviceLogger.putLogger(logTag, "send download apk cmd.");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Big-endian: bytes {0, 0, 1, 2} give 1 * 256 + 2 = 258. Masking with 0xFF stops sign
     * extension of negative bytes.
     */
    private static int bytesToInt(byte[] bytes) {
        return (bytes[3] & 0xFF) | (bytes[2] & 0xFF) << 8 | (bytes[1] & 0xFF) << 16 | (bytes[0] & 0xFF) << 24;
    }

    /**
     * Rechecks result after each wakeup, so only a change away from idle ends the wait. An
     * interrupt also ends it and leaves result as it is.
     */
    private void waitForSignal() {
        synchronized (lock) {
            try {
                while (result == stateIdle) {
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
