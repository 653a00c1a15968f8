/*
 * Installs the TV app on the device at a given IP over adb. It copies the bundled APK asset into
 * the app's files directory, then runs the install with the system adb, or with a bundled adb
 * binary when the system one is unusable. When adb returns 0, it listens on UDP port 11780 for
 * "apkProgress" and "apkName" messages from that device and blocks for up to 120 s. An "apkName"
 * message triggers installAndOpen and wakes the blocked thread. install sets deviceIp and
 * listener, and the UDP callback depends on both; downloadApk is a separate HTTP path that stages
 * and renames a downloaded APK.
 */
package com.obdano.multiscreenHelper.install;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.install.ipscanner.AdbUser;
import com.obdano.multiscreenHelper.install.ipscanner.IpScanner;
import com.obdano.multiscreenHelper.network.HttpHelper;
import com.obdano.multiscreenHelper.network.UdpClient;
import com.obdano.multiscreenHelper.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AdbInstaller {
    public static final String TAG = "InstallByAdb";
    /**
     * Passed as the first argument to every listener and record call, so receivers can tell which
     * installer reported.
     */
    private final int typeId = 107;
    /**
     * Holds both the copied APK and the debug adb binary; copyAssetIfMissing creates the directory
     * when it is absent.
     */
    private final String remoteDir = "/data/data/com.obdano.multiscreenHelper/files/";
    private final String debugAdbName = "debug";
    private final String tvApkName = "multiscreenAssistant_tv";
    private final String apkFileName = "DownManager.apk";
    private InstallCallback listener;
    private AdbUser adbUser;
    private UdpClient apkServer;
    private String deviceIp;
    /**
     * Static, so it is shared by all instances; downloadApk sets it true while its HTTP transfer
     * runs and false when the file already exists or either callback fires.
     */
    private static boolean downloading = false;
    /**
     * Latches the first 100% progress so state 205 is sent once; nothing in this class clears it
     * again.
     */
    private boolean downloadCompleted;
    /**
     * 0 and 1 both end in success reporting, and any other value ends in failure; only 0 also
     * starts the UDP wait.
     */
    private int resultCode;
    /**
     * Drops every packet whose sender differs from deviceIp, and drops all packets before install
     * has set it.
     */
    private UdpClient.PacketListener receiveCallback  = new UdpClient.PacketListener() {
        @Override
        public void receive(byte[] buffer, String hostIp, int port) {
            if (deviceIp == null || !deviceIp.equals(hostIp)) {
                Logger.debug(TAG + " ignore packet from " + hostIp);
                return;
            }
            String msg = new String(buffer);
            // trim strips characters up to U+0020, including trailing NUL bytes, so a padded
            // receive buffer such as "apkProgress:40\0\0" becomes "apkProgress:40".
            msg = msg.trim();
            handleMessage(msg);
        }
    } ;
    /**
     * Monitor shared by waitForInstall on the installing thread and notifyWaiter on the UDP
     * callback thread.
     */
    private Object lock = new Object();

    public int install(String ip, InstallCallback callback) {
        // Starts at -1 so any path that never reaches an adb install falls into the failure branch
        // below.
        resultCode = -1;
        listener = callback;
        deviceIp = ip;
        DeviceLogger.newLogger(TAG);
        try {
            // The copy result is only logged, and the install continues even when it is false.
            boolean result = copyAssetIfMissing(remoteDir, apkFileName, apkFileName);
            DeviceLogger.putLogger(TAG, "copy apk file " + result);
            //apk installing...
            listener.installState(typeId, 207, -1);
            adbUser = new AdbUser();
            // The system adb is tried first; the bundled binary at remoteDir + debug is prepared
            // and made executable only when the system adb cannot be used.
            if (adbUser.adbIsCanUse()) {
                Log.i("12345", "device adb is ok!!");
                DeviceLogger.putLogger(TAG, "device adb is ok!");
                resultCode = adbUser.tryInstallPacketByAdb(ip, "adb", remoteDir + apkFileName);
            } else {
                boolean ok = prepareAdbFile();

                if (ok) {
                    adbUser.setPermissions(remoteDir + debugAdbName);

                    DeviceLogger.putLogger(TAG, "set adb file permissions");
                }
                if (adbUser.adbIsCanUse(remoteDir + debugAdbName)) {
                    Log.i("12345", "adb5_1Path is ok!!");
                    resultCode = adbUser.tryInstallPacketByAdb(ip, remoteDir + debugAdbName, remoteDir + apkFileName);
                }
            }
            if (resultCode == 0) {
                // The server is started before waiting so that progress and apkName packets sent
                // during the wait are received. The 120000 ms wait ends early when handleMessage
                // calls notifyWaiter after an apkName message.
                startApkServer();
                waitForInstall(120000);
                stopApkServer();
            }
        } catch (Exception e) {
            // Releases the UDP port on any exception; resultCode keeps whatever value it had when
            // the exception was thrown.
            stopApkServer();
            System.out.println("" + e.getMessage());
        }
        DeviceLogger.putLogger(TAG, "install finish.");
        // For example, resultCode 0 sends state 204 (which InstallManualActivity shows with
        // install_success_mes) followed by installSuccess. A code of 1 sends 211, and any other
        // value sends 210 and installFail with 401. Logs are uploaded only in that last case.
        if (resultCode == 0) {
            listener.installState(typeId, 204, -1);
            listener.installSuccess(typeId);
            InstallTask.umengRecord(typeId, 2);
            //adb安装成功，不需上传日志
            DeviceLogger.removeLogger(TAG);
        } else if (resultCode == 1) {
            listener.installState(typeId, 211, -1);
            listener.installSuccess(typeId);
            InstallTask.umengRecord(typeId, 1);
            DeviceLogger.removeLogger(TAG);
        } else {
            listener.installState(typeId, 210, -1);
            listener.installFail(typeId, 401, "");
            InstallTask.umengRecord(typeId, 0);
            DeviceLogger.uploadLogger(TAG);

        }
        return resultCode;
    }



    public boolean isAvailable(String ip) {
        boolean available = IpScanner.scanPort(ip);
        if (available) {
            Logger.debug(TAG + "  :" + ip + " is available.");
        } else {
            Logger.debug(TAG + "  :" + ip + " is not available.");
        }
        return available;
    }

    /**
     *   删除旧的debug文件，再按系统版本从assets复制adb文件
     * @return 复制是否成功
     */
    private boolean prepareAdbFile() {
        boolean res = false;
        // The default also covers SDK levels below LOLLIPOP, so only M and above get the "release"
        // asset.
        String adbFile = "yuansheng";
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP && currentapiVersion < Build.VERSION_CODES.M) {
            adbFile = "yuansheng";
        } else if (currentapiVersion >= Build.VERSION_CODES.M) {
            adbFile = "release";
        }
        //上次生成的 debug文件，尝试删除
        File file = new File(remoteDir + debugAdbName);
        // Deleted first because copyAssetIfMissing skips existing files; without this, a previous
        // binary would be reused instead of the one matching the SDK level.
        if (file != null && file.exists()) {
            file.delete();
        }
        DeviceLogger.putLogger(TAG, "copy adb file " + adbFile);
        res = copyAssetIfMissing(remoteDir, debugAdbName, adbFile);
        return res;
      }


    /**
     * Returns true at once if dir + fileName already exists, even when that file came from
     * elsewhere. Otherwise it creates dir, copies the named asset and returns whether the target
     * exists afterwards. That result is false when writeStream deleted a partial file.
     */
    private boolean copyAssetIfMissing(String dir, String fileName, String assetName) {
        boolean res = true;
        File out = new File(dir + fileName);
        if (!out.exists()) {
            File root  = new File(dir);
            if(!root.exists()){
                root.mkdirs();
            }
            InputStream in = null;
            try {
                in = MyApplication.instance.getApplicationContext().getAssets().open(assetName);
                writeStream(in, out);
                in.close();
                res = out.exists();
            } catch (IOException e) {
                e.printStackTrace();
                res = false;
            }
        }
        return res;
    }

    /**
     * Copies in 8192-byte chunks; on any exception it closes the output and deletes out, so a
     * truncated file never passes the existence check in copyAssetIfMissing.
     */
    private void writeStream(InputStream in, File out) {
        OutputStream output = null;
        try {
            output = new FileOutputStream(out);
            byte[] bytes = new byte[8192];
            int len = 0;
            while ((len = in.read(bytes, 0, bytes.length)) != -1) {
                output.write(bytes, 0, len);
            }
            output.close();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (output != null) {
                try {
                    output.close();
                } catch (IOException ignored) {
                }
            }
            out.delete();
        }
    }

    public void downloadApk(final String dir, final String fileName) {
        String tvUrl = "http://cdn.vendor.example/apps/MultiScreenAssistant/MultiScreenAssistant.apk";
        final String nextTvName = "multiscreenAssistant_tv";
        // The existence check uses fileName, but the download and rename below always use the
        // fixed names multiscreenAssistant_tv and multiscreenAssistant_tv.apk.
        boolean ok = fileExists(dir + fileName);
        if(ok){
            Logger.debug(TAG + " tv apk exist,need not download.");
            downloading = false;
            return;
        }
        downloading = true;
        // Removes a leftover staging file from an earlier transfer before downloading into the
        // same name.
        if(fileExists(dir + nextTvName)){
            File file = new File(dir + nextTvName);
            file.delete();
        }
            Logger.debug(TAG + "start download Tv " + " MultiScreenAssistant apk file.");
            HttpHelper.getInstance(MyApplication.instance.getApplicationContext()).downLoadFile(tvUrl, dir, nextTvName, new HttpHelper.ProgressCallback<Object>() {
                @Override
                public void onProgress(long total, long current) {
                    // The multiplication happens first in long arithmetic, so 512 of 2048 bytes
                    // gives 100*512/2048 = 25, not 0.
                    int percent = (int) (100 * current/total);
                    listener.installState(typeId,203,percent);
                }
                @Override
                public void onReqSuccess(Object message) {
                    handleDownloadedApk(dir+nextTvName,true);
                    downloading = false;
                }
                @Override
                public void onReqFailed(String errorMsg) {
                    handleDownloadedApk(dir+nextTvName,false);
                    downloading = false;
                }
            });
    }
    /**
     * Acts only when the last path segment is exactly multiscreenAssistant_tv:
     * "/d/files/multiscreenAssistant_tv" is renamed to "/d/files/multiscreenAssistant_tv.apk" on
     * success and deleted on failure. A path without "/" gives index -1, so substring(0) keeps the
     * whole string.
     */
    private void handleDownloadedApk(String filePath, boolean success){
        if(TextUtils.isEmpty(filePath)){
            return;
        }
        String filename = "";
        int index = -1;
        index = filePath.lastIndexOf("/");
        filename = filePath.substring(index+1);
        Logger.debug("TvMultiscreenFile filename:" + filename);
        String neparFileName = "multiscreenAssistant_tv";
        if(!TextUtils.isEmpty(filename) && filename.equals(neparFileName)){
            if(success){
                String newFileName =filePath.substring(0,filePath.lastIndexOf("/")+1) + "multiscreenAssistant_tv.apk";
                Logger.debug("TvMultiscreenFile newPath:" + newFileName);
                File file = new File(filePath);
                file.renameTo(new File(newFileName));
            }else {
                File file = new File(filePath);
                file.delete();
            }
        }
    }


    private boolean fileExists(String path){
        File file = new File(path);
        return  file.exists();
    }


    private void startApkServer(){
        // Idempotent: a server is created only when none exists, so repeated calls keep a single
        // listener on port 11780.
        if(apkServer == null) {
            apkServer = new UdpClient(11780,receiveCallback);
        }
    }

    private void stopApkServer(){
        if(apkServer != null){
            apkServer.stopListen();
            // Cleared so the next startApkServer creates a fresh UdpClient.
            apkServer = null;
        }
    }
    /**
     * Messages are "key:value". "apkProgress:NN" forwards state 203 with NN, and "apkName:<name>"
     * installs and opens that name using the same system-or-bundled adb choice as install. A
     * message without a value, or with a non-numeric percent, throws inside the try and is only
     * printed.
     */
    private void handleMessage(final String msg) {
        Logger.debug(TAG + " handlerRec " + msg);
        String[] mes;
        if (!TextUtils.isEmpty(msg)) {
            try {
                mes = msg.split(":");
                String dmsg = mes[0];
                if (dmsg.contains("apkProgress")) {
                    int percent = Integer.valueOf(mes[1]);
                    listener.installState(typeId, 203, percent);
                    if (percent == 100 && !downloadCompleted) {
                        downloadCompleted = true;
                        listener.installState(typeId, 205, percent);
                    }
                } else if (dmsg.contains("apkName")) {
                    if (adbUser == null) adbUser = new AdbUser();
                    String name = mes[1];
                    boolean res;
                    if (adbUser.adbIsCanUse()) {
                        res = adbUser.installAndOpen(deviceIp, "adb", name);
                    } else {
                        res = adbUser.installAndOpen(deviceIp, remoteDir + debugAdbName, name);
                    }
                    if(res) listener.installState(typeId,211,0);
                    // Called whether or not installAndOpen succeeded, so install stops waiting as
                    // soon as the device reports a name.
                    notifyWaiter();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void waitForInstall(long timeout) {
        synchronized (lock) {
            try {
                // wait releases the lock while blocked and returns on notify or after the timeout,
                // whichever comes first.
                lock.wait(timeout);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void notifyWaiter() {
        synchronized (lock) {
            lock.notify();
        }
    }
}
