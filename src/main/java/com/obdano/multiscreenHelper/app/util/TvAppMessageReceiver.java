/*
 * Handles operation results coming back from the TV. Each method takes an AppOperationResult, logs
 * and returns early on null, and passes its xml, result code or progress on to the shared download
 * manager held on MyApplication. Device info is parsed into a DeviceInfoParser kept on the
 * application instance, after which the TV app list is requested again. Install progress is capped
 * at 100 and stored in a static counter before it goes to the manager. The raw result is then
 * posted on the EventBus only when the manager's current task key is "hdpfans.com".
 */
package com.obdano.multiscreenHelper.app.util;

import android.util.Log;

import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.protocol.DeviceInfoParser;
import com.obdano.multiscreenHelper.util.Logger;

import de.greenrobot.event.EventBus;

import obdano.network.protocol.AppOperationResult;

public class TvAppMessageReceiver {

    private static final String TAG = "TvAppMessageReceiver";

    public void tvDeviceInfo(AppOperationResult msgBody) {
        if (null == msgBody) {
            Log.i("MultiScreenHelper", "tv device info is null");
            return;
        }

        // The parser is created on first use and reused by later messages; parserData runs on it
        // every time.
        if(null == MyApplication.instance.appStateHolder)
            MyApplication.instance.appStateHolder = new DeviceInfoParser();
        MyApplication.instance.appStateHolder.parserData(msgBody.getAppXml());
        Logger.debug("MultiScreenHelper", "ResponseTVConfigInfo:" + MyApplication.instance.appStateHolder.printf());
        // Once device info is parsed, the TV app list is fetched again with the same false
        // argument that TvAssistantControl uses for type 2.
        MyApplication.apkDownloadManager.getTvApk(false);
    }


    public void updateUninstallList(AppOperationResult msgBody) {
        if (null == msgBody) {
            Log.i("MultiScreenHelper", "update or uninstall list is null");
            return;
        }
        int state = msgBody.getResult();
        String xml = msgBody.getAppXml();
        if (MyApplication.apkDownloadManager != null) {
            MyApplication.apkDownloadManager.GetTvAssistantApkList(state, xml);
        }
    }


    public void uninstallMessage(AppOperationResult msgBody) {
        if (null == msgBody) {
            Log.i("MultiScreenHelper", "uninstallMessage is null");
            return;
        }
        int state = msgBody.getResult();
        String xml = msgBody.getAppXml();

        Logger.info("MultiScreenHelper", "tvAssistantUninstallResult： " + "type:" + state + ",body:" + xml);
        if (MyApplication.apkDownloadManager != null) {
            MyApplication.apkDownloadManager.update(state, xml);
        }
    }


    public void installProgress(AppOperationResult msgBody) {
        if (null == msgBody) {
            Log.i("MultiScreenHelper", "installProgress is null");
            return;
        }
        //根据安装进度更新UI界面上的下载进度
        MyApplication.pendingCount = msgBody.getProgress();
        // Only the upper bound is capped: for example, 130 becomes 100, while a negative value
        // passes through unchanged.
        if (MyApplication.pendingCount > 100) MyApplication.pendingCount = 100;

        if (MyApplication.apkDownloadManager != null) {
            MyApplication.apkDownloadManager.installProgress(MyApplication.pendingCount);
        }

        //仅当当前下载任务是hdpfans时，通过EventBus发出安装结果
        postTaskResultIfHdpfans(msgBody);


    }


    private void postTaskResultIfHdpfans(AppOperationResult msgBody) {
        // size() > 0 is checked first, so getCurrentTask is never asked about an empty queue.
        if(MyApplication.apkDownloadManager != null && MyApplication.apkDownloadManager.size() > 0){
            TvApkDownloadManager.DownloadTask task = MyApplication.apkDownloadManager.getCurrentTask();
            if(task != null && task.key.equals("hdpfans.com")){
                // The whole AppOperationResult is posted, so subscribers must listen for that
                // type.
                EventBus.getDefault().post(msgBody);
            }
        }
    }

}
