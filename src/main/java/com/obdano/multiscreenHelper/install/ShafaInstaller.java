/*
 * Gets the TV-side APK into a cache folder on external storage and pushes it to a TV over HTTP on
 * port 8899, reporting progress and outcome through an InstallCallback. The two-argument install
 * first probes the TV. It then calls prepareTvApk, which starts a download only when the .apk file
 * is absent. waitForUpload blocks on lock until a download callback calls notifyUploadWaiter, and
 * only after that is the cached file checked and uploaded. Download progress fills 0–50 of the
 * reported state and upload progress fills 50–100. The four-argument install copies the APK from
 * assets instead of downloading it.
 */
package com.obdano.multiscreenHelper.install;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.network.HttpHelper;
import com.obdano.multiscreenHelper.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class ShafaInstaller {

    private final int productId = 109;
    private final String cacheDirRelative = "/multiscreenHelper/cache/";
    /**
     * Built once per instance. Every path in the class is this string with a file name appended,
     * so it must keep its trailing slash.
     */
    private final String cacheDir = Environment.getExternalStorageDirectory() + cacheDirRelative;
    private static final String TAG = "InstallByShafa";
    public static final String TV_APK_FILE_NAME = "multiscreenAssistant_tv.apk";
    /**
     * The download is written under this extension-less name and renamed only on success, so a
     * file named TV_APK_FILE_NAME means a download that finished.
     */
    public static final String TV_APK_BASE_NAME = "multiscreenAssistant_tv"; //下载下来的apk文件，将在下载成功时被重命名
    public static boolean downloading = false; //是否有推送任务正在下载tv的apk文件 但下载成功或失败后会被设置为false。不表示是当前的推送任务

    private InstallCallback installListener; //安装状态的监听器

    private Object lock = new Object();

    /**
     * prepareTvApk sets it to false before a download, and notifyUploadWaiter sets it to true.
     * Because waitForUpload tests the flag rather than only waiting, a notify that arrives before
     * the wait is not lost.
     */
    private boolean uploadReady; //下载是否已结束（由lock保护）

    /**
     * Starts at 0 per instance and changes only when a new percentage differs, so repeated values
     * from onProgress send no extra callbacks.
     */
    private int lastProgress; //上次通知的上传进度
    private long uploadStartTime;

    public static long lastFileCheckTime ;

    /**
     * 将APK拷贝到缓存目录下，然后上传到电视。
     *
     * @param address
     */

    public boolean install(String address, String dstPath, String apkFileNameinPackage, final InstallCallback listener) {
        // Kept in a field because the upload callbacks run later and read it from there.
        this.installListener = listener;

        if (isAvailable(address)) {
            // The copy's outcome is not checked, so uploadApk runs with whatever file is at
            // cacheDir + TV_APK_FILE_NAME.
            this.copyAssetToCache(dstPath, apkFileNameinPackage);
        } else {
            return false;
        }

        return uploadApk(address, cacheDir, TV_APK_FILE_NAME);
    }

    public boolean install(String address, final InstallCallback listener) {
        this.installListener = listener;
        DeviceLogger.newLogger(TAG);

        boolean result  = true;

        //测试端口是否畅通
        result = isAvailable(address);
        DeviceLogger.putLogger(TAG, "shafa install is available " + result);

        if (result) {

            //判断apk文件是否存在。如果不存在则下载。
            boolean willDowmload = prepareTvApk(MyApplication.instance.getApplicationContext());

            // True only when a download was started. When the file already existed, prepareTvApk
            // has already set uploadReady, so no wait is needed.
            if (willDowmload) {
                // 如果正在下载电视的apk，则等待,直到下载结束，无论成功或失败。
                waitForUpload();
            }

            // 如果不存在apk文件，则失败。
            if (!fileExists(cacheDir + TV_APK_FILE_NAME)) {
                // Reached when the download failed and handleDownloadedFile deleted the partial
                // file, or when waitForUpload was interrupted and returned before the download
                // ended.
                Logger.debug(TAG + " file not exist.");
                installListener.installFail(productId, 401, "file not exist");
                DeviceLogger.putLogger(TAG, "apk file not exist,install failed.");

                return false;
            }

            //将apk文件上传到电视

            result = uploadApk(address, cacheDir, TV_APK_FILE_NAME);
        }

        DeviceLogger.putLogger(TAG, "install finish.");

        // result is false both when the probe fails and when upLoadFile returns false.
        if (result) {
            DeviceLogger.removeLogger(TAG);
        } else {
            DeviceLogger.uploadLogger(TAG);
        }

        return result;
    }


    /**
     * 上传apk文件到电视，进行安装
     *
     * @param path
     * @return
     */
    private boolean uploadApk(String address, String path, String fileName) {
        // Same port that isAvailable probes.
        String uri = "http://" + address + ":8899/";
        File file = new File(path + fileName);
        Logger.debug(TAG + " okhttp upload file:" + path + fileName);
        DeviceLogger.putLogger(TAG, "start upload apk file to TV.");
        HashMap<String, Object> map = new HashMap<>();
        map.put("file", file);
        // Returns the boolean that upLoadFile gives back. Success and failure are reported to the
        // listener separately, from the callbacks.
        boolean isUploading = HttpHelper.getInstance(MyApplication.instance.getApplicationContext()).upLoadFile(uri, map, new HttpHelper.ProgressCallback<Object>() {

            @Override
            public void onReqSuccess(Object result) {
                Logger.debug(TAG + " 文件上传成功");

                installListener.installState(productId, 206, -1);
                installListener.installSuccess(productId);

                InstallTask.umengRecord(productId, 2);

                DeviceLogger.putLogger(TAG, "upload apk file success");

            }

            @Override
            public void onReqFailed(String errorMsg) {
                Logger.debug(TAG + " 文件上传失败");

                installListener.installFail(productId, 401, "upload file failed");
                InstallTask.umengRecord(productId, 0);
                DeviceLogger.putLogger(TAG, "upload apk file failed.");
            }

            @Override
            public void onProgress(long totalSize, long percent) {
                // Upload progress maps onto 50–100. For example, percent 600 of totalSize 1200
                // gives 50, which is reported as 50 / 2 + 50 = 75.
                int progress = (int) (percent * 100 / totalSize);
                if (progress != lastProgress) { //与已经通知的任务值不同才通知
                    lastProgress = progress;
                    Logger.debug("install by shafa. uploading progress: " + lastProgress);
                    installListener.installState(productId, 203, lastProgress / 2 + 50);
                }
            }
        });

        return isUploading;
    }


    /**
     * 测试是否能与某个IP的电视端取得联系
     *
     * @param address
     * @return
     */
    public boolean isAvailable(String address) {
        String uri = "http://" + address + ":8899/";
        String content = HttpHelper.getInstance(MyApplication.instance.getApplicationContext()).requestGetBySyn(uri);
        boolean available;
        // TextUtils.isEmpty treats null and "" alike, so a failed request and an empty reply both
        // count as unavailable.
        if (!TextUtils.isEmpty(content)) {
            Logger.debug(TAG + "  :" + address + " is available.");
            available = true;
        } else {
            Logger.debug(TAG + "  :" + address + " is not available.");
            available = false;
        }
        return available;
    }


    /**
     * 准备TV apk
     * 判断是否存在apk文件，如果存在，则什么都不做；如果不存在，则执行下载操作。
     *
     * @param context
     * @return 如果执行过下载apk操作 则返回true，否则返回false
     */
    private boolean prepareTvApk(Context context) {

        boolean isDownload = false;

        // An existing .apk skips the download. Calling notifyUploadWaiter here sets uploadReady,
        // so a later wait returns at once.
        if (fileExists(cacheDir + TV_APK_FILE_NAME)) {
            Logger.debug(TAG + " tv apk exist,need not download.");
            DeviceLogger.putLogger(TAG, "apk exist,need not download.");
            downloading = false;
            notifyUploadWaiter();
        } else {
            downloading = true;
            // Reset under the lock before the download starts, so waitForUpload blocks until one
            // of the callbacks below calls notifyUploadWaiter.
            synchronized (lock) {
                uploadReady = false;
            }

            // Removes a leftover partial file from an earlier attempt before downloading to the
            // same name.
            if (fileExists(cacheDir + TV_APK_BASE_NAME)) {
                File temp = new File(cacheDir + TV_APK_BASE_NAME);
                temp.delete();
            }

            isDownload = true;
            Logger.debug(TAG + "start download Tv " + " MultiScreenAssistant apk file.");
            DeviceLogger.putLogger(TAG, "start download apk file.");

            HttpHelper.getInstance(MyApplication.instance.getApplicationContext())
                    .downLoadFile("http://cdn.vendor.example/docs/MultiScreenAssistant/MultiScreenAssistant.apk",
                            cacheDir,
                            TV_APK_BASE_NAME, new HttpHelper.ProgressCallback<Object>() {
                @Override
                public void onProgress(long totalSize, long percent) {
                    // Download progress maps onto 0–50. For example, percent 300 of totalSize 1200
                    // gives 25, which is reported as 12.
                    int progress = (int) (percent * 100 / totalSize);
                    installListener.installState(productId, 203, progress / 2);
                }

                @Override
                public void onReqSuccess(Object result) {
                    // The rename happens before notifyUploadWaiter, so the woken thread's
                    // fileExists check sees the .apk.
                    handleDownloadedFile(cacheDir + TV_APK_BASE_NAME, true);
                    downloading = false;
                    DeviceLogger.putLogger(TAG, "download apk file success.");
                    notifyUploadWaiter();
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    handleDownloadedFile(cacheDir + TV_APK_BASE_NAME, false);
                    downloading = false;
                    notifyUploadWaiter();
                    DeviceLogger.putLogger(TAG, "download apk file failed.");
                    InstallTask.umengRecord(productId, 0);
                }
            });
        }
        return isDownload;
    }

    /**
     * 处理下载成功或失败的文件
     *
     * @param filePath  文件地址
     * @param isSuccess 是否下载成功
     */
    private void handleDownloadedFile(String filePath, boolean isSuccess) {

        if (!TextUtils.isEmpty(filePath)) {


            // For ".../cache/multiscreenAssistant_tv", fileName is "multiscreenAssistant_tv" and
            // the success branch renames the file to ".../cache/multiscreenAssistant_tv.apk" in
            // the same folder.
            String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
            Logger.debug("TvMultiscreenFile filename:" + fileName);
            // Only the download's temporary name is renamed or deleted. Any other path is left
            // untouched.
            if (!TextUtils.isEmpty(fileName) && fileName.equals(TV_APK_BASE_NAME)) {


                if (isSuccess == true) {

                    String newFilePath = filePath.substring(0, filePath.lastIndexOf("/") + 1) + TV_APK_FILE_NAME;
                    Logger.debug("TvMultiscreenFile newPath:" + newFilePath);
                    File file = new File(filePath);
                    File newFile = new File(newFilePath);
                    file.renameTo(newFile);
                } else {
                    File file = new File(filePath);
                    file.delete();
                }
            }
        }
    }

    /**
     * 判断文件是否存在
     *
     * @param path
     * @return
     */
    private boolean fileExists(String path) {
        return (new File(path)).exists();
    }


    /**
     * 从assets目录中复制文件到缓存目录
     *
     * @param src 目标目录
     * @param dst assets中的文件名
     */
    private void copyAssetToCache(String src, String dst) {
        // src is the target folder, including a trailing slash, and dst is the file name inside
        // assets. The file is written under that same name.
        File file = new File(src + dst);
        if (!file.exists()) {//只有当缓存目录中没有该文件时，才从APP中拷贝文件
            File dir = new File(src);
            if (!dir.exists()) { // 如果文件夹不存在，则创建
                dir.mkdir();
            }
            try {
                InputStream is = MyApplication.instance.getApplicationContext().getAssets().open(dst);
                copyStream(is, file);
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 将一个inputstream里面的数据写到一个File对象中
     *
     * @param is
     * @param file
     */
    private void copyStream(InputStream is, File file) {
        OutputStream os = null;
        try {

            os = new FileOutputStream(file);
            byte[] data = new byte[8192];
            int length = -1;
            // Copies through an 8 KB buffer until read returns -1 at end of stream.
            while ((length = is.read(data, 0, data.length)) != -1) {
                os.write(data, 0, length);
            }
            os.close();
            is.close();

        } catch (Exception e) {
            e.printStackTrace();
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
            // Deleting a partly written file keeps a truncated copy from passing the exists check
            // in copyAssetToCache on a later call.
            file.delete();
        }
    }


    /**
     * 等待上传文件的等待方法，使上传线程在此刻进入静默状态
     */
    private void waitForUpload() {

        synchronized (lock) {
            try {

                // Looping on the flag handles spurious wakeups and a notify that came before the
                // wait. An interrupt ends the wait early, leaving the caller to find the file
                // missing.
                while (!uploadReady) {
                    lock.wait();//等待下载结束的通知，wait()会释放lock的锁
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 通知等待上传的Waiter可以继续了。
     */
    private void notifyUploadWaiter() {
        synchronized (lock) {
            uploadReady = true;
            lock.notify();//唤醒一个等待的线程
        }
    }


}
