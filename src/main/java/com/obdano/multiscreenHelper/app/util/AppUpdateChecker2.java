/*
 * Checks installed apps for updates. checkUpdate copies the local list into the inherited
 * installedApks and posts its package names to the update URL through HttpClient2. On success, the
 * JSON response is parsed into the inherited serverApks, and only then is computeUpdates called.
 * An empty MessageHolder is posted on EventBus after success and after failure alike, so listeners
 * are told the check finished either way.
 */
package com.obdano.multiscreenHelper.app.util;

import com.obdano.multiscreenHelper.app.entity.TvInstalledApkInfo;
import com.obdano.multiscreenHelper.network.HttpClient2;
import com.obdano.multiscreenHelper.util.Logger;

import de.greenrobot.event.EventBus;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppUpdateChecker2 extends AppUpdateChecker {
    @Override
    public void checkUpdate(List<TvInstalledApkInfo> localApks) {
        // A null or empty list returns at once, with no request and no event.
        if(localApks == null || localApks.isEmpty()){
            return;
        }
        if(installedApks == null){
            installedApks = new ArrayList<>();
        }
        // Clearing before copying replaces the results of any earlier check instead of adding to
        // them.
        installedApks.clear();
        installedApks.addAll(localApks);
        Map params = buildParams(installedApks);
        ShafaUrlBuilder shafaUrlBuilder = new ShafaUrlBuilder();
        HttpClient2.httpPostString(shafaUrlBuilder.getUpdate(), "AppCheckUpdate", new HttpClient2.HttpCallback<String>() {
            @Override
            public void onSuccess(String data) {
                parseUpdateJson(data);
                computeUpdates();
                EventBus.getDefault().post(new MessageHolder(""));
            }
            @Override
            public void onFail() {
                EventBus.getDefault().post(new MessageHolder(""));
            }
        },params);
    }
    /**
     * Null entries are skipped. The result is one "apps" parameter holding a JSON array string,
     * e.g. ["a.b","c.d"]. It returns null for an empty list, which checkUpdate never passes.
     */
    private Map buildParams(List<TvInstalledApkInfo> localApks){
        Map params3 = null;
        if(localApks != null && !localApks.isEmpty()){
            int allNum = localApks.size();
            JSONArray pnames = new JSONArray();
            for(int i = 0 ; i < allNum ; ++i){
                TvInstalledApkInfo app = localApks.get(i);
                if(app != null){
                    pnames.put(app.getPkgname());
                }
            }
            params3 = new HashMap();
            params3.put("apps",pnames.toString());
        }
        return params3;
    }

    private void parseUpdateJson(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray apps = jsonObject.optJSONArray("data");

            if(serverApks == null){
                serverApks = new ArrayList<>();
            }
            // serverApks is emptied before apps.length() is read. A response without a data array
            // then throws there, is caught below, and leaves serverApks empty; an error midway
            // leaves a partial list.
            serverApks.clear();
            JSONObject appObj;
            TvInstalledApkInfo apk;
            int allNum = apps.length();
            // Every element is read, starting at index 0.
            for(int i = 0; i < allNum; i ++) {
                appObj = apps.optJSONObject(i);
                if(appObj != null){
                    apk = new TvInstalledApkInfo();
                    apk.setPkgname(appObj.optString("package_name"));
                    apk.setVersion(appObj.optString("version_name"));
                    apk.setVersioncode(appObj.optString("version_code"));
                    String downlink = appObj.optString("download_url");
                    // Keeps the text from the last "http" through the end of the first ".apk".
                    // indexOf returning -1 gives end 3, so end >= 4 means ".apk" was found. The
                    // result is then percent-decoded, which also turns '+' into a space. If either
                    // marker is missing, the whole value is decoded as is.
                    int start=downlink.lastIndexOf("http");
                    int end=downlink.indexOf(".apk")+4;
                    if(start >= 0 && end >= 4 && start <= end){
                        downlink = downlink.substring(start, end);
                    }
                    downlink = URLDecoder.decode(downlink,"utf-8");
                    apk.setDownloadlink(downlink);
                    apk.setIconlink(appObj.optString("icon"));
                    apk.setAppname(appObj.optString("title"));
                    apk.setSize(appObj.optString("file_size"));
                    serverApks.add(apk);
                }
            }
            Logger.debug("MultiScreenHelper", "AppCheckUpdate updateDBparse allNum:" + allNum);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
