/*
 * Installs the TV app by asking the device, over TCP port 5579, to download it. A device that
 * accepts connections on port 8001 is skipped entirely. Every command is sent with a 2-byte length
 * prefix. Replies are parsed by handleReply, which moves downloadState from 0 (nothing) to 1
 * (download started) to 2 (download done or app present) and, when the app is missing, sends the
 * download command. While install waits up to 12 s, a heartbeat thread re-sends the app check
 * every 3 s. Teardown sets installDone under clientLock, so the heartbeat cannot send on a
 * connection being closed.
 */
package com.obdano.multiscreenHelper.install;

import com.obdano.multiscreenHelper.network.TcpClient;
import com.obdano.multiscreenHelper.util.Logger;

public class DbInstaller {
    private final int typeId = 110;
    private static final int KONKA_PORT = 8001;
    private static final int APP_PORT = 5579;
    private static String TAG = "DBInstall";
    private final String downloadCmd = "##cmd=geturl=http://down.znds.com/apinew/view.php?id=4399=num=1=pn=com.obdano.multiscreen.tv";
    private final String appCheckCmd = "##cmd=getapp";
    private final String downloadStartedCmd = "cmd=geturl=status=start=pn=com.obdano.multiscreen.tv=num=1";
    private final String downloadDoneCmd = "##cmd=load=status=done=pn=com.obdano.multiscreen.tv=num=1";
    /**
     * Volatile because the receive callback writes it while the install thread reads it after
     * waiting.
     */
    private volatile int downloadState = 0;
    private TcpClient client;
    private boolean cancelled = false;
    private String ip;
    private InstallCallback installListener;
    private Object lock = new Object();
    /**
     * Guards the pair of installDone and client teardown against the heartbeat's send.
     */
    private final Object clientLock = new Object();
    private volatile boolean installDone = false;

    /**
     * Returns whether the first app check was sent, not whether the install succeeded; the outcome
     * goes only to the callback.
     */
    public boolean install(String ip, InstallCallback callback) {
        this.ip = ip;
        installListener = callback;
        installDone = false;
        DeviceLogger.newLogger(TAG);
        DeviceLogger.putLogger(TAG, "");
        boolean ok = false;
        // isKonkaTv closes the shared client and probes port 8001 with a throwaway connection; a
        // device that answers there gets no commands and ends as a failure.
        if (!isKonkaTv(this.ip)) {
            ok = sendCommand(this.ip, APP_PORT, appCheckCmd);
            DeviceLogger.putLogger(TAG, "get installed app : " + ok);
            if (ok) {
                startHeartbeat();
                // Returns early when handleReply reaches state 2 and calls notifyWaiter.
                waitForInstall(12000);
            }
        } else {
            DeviceLogger.putLogger(TAG, "this is konka tv.");
        }
        // Setting installDone and disconnecting under clientLock means a heartbeat send either
        // happens before teardown or is skipped.
        synchronized (clientLock) {
            installDone = true;
            disconnect();
        }
        DeviceLogger.putLogger(TAG, "install finish.");
        // Only state 2 counts as success; states 0 and 1 report state 210 and installFail with
        // 400.
        if (downloadState == 2) {
            installListener.installSuccess(typeId);
            DeviceLogger.removeLogger(TAG);
        } else {
            //state 0 is download not start，state 1 is download start.
            installListener.installFail(typeId, 400, "");
            installListener.installState(typeId, 210, -1);
            InstallTask.umengRecord(typeId,0);
            DeviceLogger.uploadLogger(TAG);
        }
        return ok;
    }

    public void cancelInstall() {
        cancelled = true;
        notifyWaiter();
    }

    /**
     * 开启心跳，连接断开后向用户报告安装失败
     */
    private void startHeartbeat() {
        // The loop runs while the shared client exists and is online; disconnect nulls the client,
        // which ends the loop. A failure with 401 is reported only if the connection drops before
        // install has set installDone.
        new Thread() {
            @Override
            public void run() {
                while (client != null && client.isOnline()) {
                    Logger.debug(TAG + " send heartbeat");
                    synchronized (clientLock) {
                        if (!installDone) {
                            sendCommand(ip, APP_PORT, appCheckCmd);
                        }
                    }
                    try {
                        sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (installListener != null && !installDone) {
                    installListener.installState(typeId, 210, -1);
                    installListener.installFail(typeId, 401, "");
                }
                Logger.debug(TAG + " stop heartbeat");
            }
        }.start();

    }

    /**
     * Connects a client without a receiver to port 5579, then excludes devices answering on port
     * 8001. isKonkaTv already closes that client, so the final disconnect is usually a no-op.
     */
    public boolean isAvailable(String ip) {
        boolean available = false;
        if (client == null) {
            client = new TcpClient(null);
        }
        available = client.createConnect(ip, APP_PORT);
        if (available) {
            available = !isKonkaTv(ip);
        }
        if (available) {
            Logger.debug(TAG + "  :" + ip + " is available.");
        } else {
            Logger.debug(TAG + "  :" + ip + " is not available.");
        }
        disconnect();
        return available;
    }


    /**
     * use tcp 8001 to detect konka tv
     *
     * @param ip device ip
     * @return true is konka or false
     */
    private boolean isKonkaTv(String ip) {
        // Closes and clears the shared client before probing, so the next sendCommand creates a
        // new client with the reply callback.
        disconnect();
        TcpClient tcpClient = new TcpClient(null);
        boolean res = tcpClient.createConnect(ip, KONKA_PORT);
        tcpClient.closeConnect();
        if (res) {
            Logger.debug(TAG + "  :" + ip + " the device is konkaTv.");
            return true;
        }
        return false;
    }



    private void disconnect(){
        if(client !=null){
            client.closeConnect();
            client = null;
        }
    }

    private TcpClient.ReceiveListener receiveCallback = new TcpClient.ReceiveListener() {
        @Override
        public void receive(byte[] buffer) {
            String strReply = new String(buffer);
            strReply = strReply.trim();
            handleReply(strReply);
        }
    };
    /**
     * send cmd to tv,this connection is temporary for check tv's download state
     * @param ip deviceIp
     * @param port port 5579
     * @param cmd command
     */
    private boolean sendCommand(String ip, int port, String cmd) {
        boolean result = false;
        if (client == null) {
            client = new TcpClient(receiveCallback);
        }
        result = client.createConnect(ip, port);
        if (result) {
            int length = cmd.length();
            byte[] cmdBytes = new byte[length + 2];
            byte[] dataLength = TcpClient.int2byte(length);
            System.arraycopy(dataLength, 2, cmdBytes, 0, 2);
            System.arraycopy(cmd.getBytes(), 0, cmdBytes, 2, length);
            result = client.sendData(cmdBytes);
        }
        return result;
    }

    /**
     * The order of checks matters: the download-start and download-done markers are tested before
     * the app-check reply. The download command is sent only in state 0, so repeated heartbeat
     * replies during a running download do not restart it.
     */
    private synchronized void handleReply(String reply) {
        if (reply != null) {
            if (reply.contains(downloadStartedCmd)) {//start download
                downloadState = 1;
                installListener.installState(typeId, 203, -1);
                InstallTask.umengRecord(typeId,2);
                Logger.debug(TAG + " start download");
                DeviceLogger.putLogger(TAG, "start download apk.");
            } else if (reply.contains(downloadDoneCmd)) {//download done
                downloadState = 2;
                installListener.installState(typeId, 205, -1);
                notifyWaiter();
                Logger.debug(TAG + " download completed");
                DeviceLogger.putLogger(TAG, "download success");
            } else if (reply.contains(appCheckCmd) && reply.contains("com.obdano.multiscreen.tv")) {//app installed
                downloadState = 2;
                installListener.installState(typeId, 209, -1);
                InstallTask.umengRecord(typeId,1);
                notifyWaiter();
                Logger.debug(TAG + " app installed");
                DeviceLogger.putLogger(TAG, "com.obdano.multiscreen.tv installed");
            } else if (reply.contains(appCheckCmd) && !reply.contains("com.obdano.multiscreen.tv")) {
                if (downloadState == 0) {
                    sendCommand(ip, APP_PORT, downloadCmd);
                }
                Logger.debug(TAG + " app not install download state:" + downloadState);
                DeviceLogger.putLogger(TAG, "send start download cmd.");
            }
        }
    }

    private void waitForInstall(long timeout){
        synchronized (lock) {
            try {
                // Skips the wait when a reply already set state 2, since that notify came before
                // anyone was waiting.
                if (downloadState != 2) {
                    lock.wait(timeout);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void notifyWaiter(){
        synchronized (lock) {
            lock.notify();
        }
    }
}
