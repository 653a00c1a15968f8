/*
 * Works out which TV apps have a newer version on the update server and puts them into
 * MyApplication.downloadingApks as AppDetailInfo entries. checkUpdate stores a copy of the local
 * list and posts its package names. On success it parses the JSON reply into serverApks and then
 * computes updates by package name and numeric version code. That order is needed because
 * computeUpdates reads both lists. Success and failure both end by posting an empty MessageHolder
 * on the default EventBus, so listeners learn that the check finished but not how it went. The
 * three list fields are cleared and reused on each call.
 */
package com.obdano.multiscreenHelper.app.util;

import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.app.entity.AppDetailInfo;
import com.obdano.multiscreenHelper.app.entity.TvInstalledApkInfo;
import com.obdano.multiscreenHelper.network.HttpClient2;
import com.obdano.multiscreenHelper.util.Logger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 应用升级列表计算器
 * <p>
 * 比较本地应用与服务器上的应用的版本，结果存放到 MyApplication.downloadingApks中
 * </p>
 *
 */
public class AppUpdateChecker {
    protected static final String TAG = "AppCheckUpdate";
    protected List<TvInstalledApkInfo> installedApks;
    protected List<TvInstalledApkInfo> serverApks;
    /**
     * Holds server entries whose version code is greater than the local one; these server objects,
     * not the local ones, are converted for downloadingApks.
     */
    protected List<TvInstalledApkInfo> updatableApks;

    /**
     * 检查应用升级
     *
     * @param localApks local apk info list
     */
    public void checkUpdate(List<TvInstalledApkInfo> localApks) {
        // A null or empty list returns without a request, so no MessageHolder is posted in that
        // case.
        if (localApks == null || localApks.isEmpty())
            return;
        if (installedApks == null) {
            installedApks = new ArrayList<>();
        }
        installedApks.clear();
        installedApks.addAll(localApks);
        Map params = buildParams(installedApks);
        HttpClient2.httpPostString(new ZnDsAppApi().getUpdate(), TAG, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                String updateInfoJson = (String) data;
                parseUpdateJson(updateInfoJson);
                computeUpdates();
                EventBus.getDefault().post(new MessageHolder(""));
            }

            @Override
            public void onFail() {
                EventBus.getDefault().post(new MessageHolder(""));
            }
        }, params);

    }

    /**
     * Joins package names with commas inside parentheses: apps a.b and c.d give packs "(a.b,c.d)".
     * Null entries are skipped, and if every entry is null, packs becomes "(null)".
     */
    private Map buildParams(List<TvInstalledApkInfo> installedApks) {
        if (installedApks == null || installedApks.isEmpty()) {
            return null;
        }
        int length = installedApks.size();
        String packs = null;
        for (int i = 0; i < length; i++) {
            TvInstalledApkInfo apk = installedApks.get(i);
            if (apk != null) {
                packs = packs == null ? apk.getPkgname() : (packs + "," + apk.getPkgname());
            }
        }
        packs = "(" + packs + ")";
        Map<String, String> params = new HashMap<>();
        params.put("packs", packs);
        params.put("package", "com.obdano.multiscreenHelper");
        return params;
    }

    private void parseUpdateJson(String updateInfoJson) {
        try {
            // Invalid JSON throws here, before serverApks is cleared, so the previous server list
            // stays in place for computeUpdates.
            JSONObject root = new JSONObject(updateInfoJson);
            if (serverApks == null) {
                serverApks = new ArrayList<>();
            }
            serverApks.clear();

            int length = root.length();
            // The reply is an object with numbered keys starting at "1", plus other keys such as
            // allnum. With keys "1", "2" and "allnum", length is 3, so i runs over 1 and 2; a
            // missing or non-object key gives null and is skipped.
            for (int i = 1; i < length; i++) {
                JSONObject item = root.optJSONObject("" + i);
                if (item != null) {
                    TvInstalledApkInfo info = new TvInstalledApkInfo();
                    info.setPkgname(item.optString("baoming"));
                    info.setVersion(item.optString("banben"));
                    info.setVersioncode((item.optString("appcode")));
                    info.setDownloadlink(item.optString("downurl"));
                    info.setIconlink(item.optString("appicon"));
                    info.setAppname(item.optString("apptitle"));
                    info.setSize(item.optString("daxiao"));
                    //装载服务器返回的应用信息
                    serverApks.add(info);
                }
            }
            // The cast throws if allnum is not a string, but serverApks is already filled by then,
            // so only the log is skipped.
            String allnum = (String) root.opt("allnum");
            Logger.debug("MultiScreenHelper", TAG + " " + "updateDBparse allNum:" + allnum);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 比较两份list的升级版本号
     */
    protected void computeUpdates() {
        // On this early return, for example when the server list is empty, downloadingApks keeps
        // its previous contents.
        if (installedApks == null || installedApks.isEmpty() || serverApks == null
                || serverApks.isEmpty())
            return;
        int localSize = installedApks.size();
        int serverSize = serverApks.size();
        if (updatableApks == null) {
            updatableApks = new ArrayList<>();
        }
        updatableApks.clear();

        //比较升级
        for (int i = 0; i < localSize; i++) {
            TvInstalledApkInfo lApp = installedApks.get(i);
            for (int j = 0; j < serverSize; j++) {
                TvInstalledApkInfo sApp = serverApks.get(j);
                // The first server entry with the same package name decides; any later duplicates
                // are never looked at because of the break.
                if (lApp.getPkgname().equals(sApp.getPkgname())) {
                    if (isNewerVersion(lApp, sApp)) {
                        updatableApks.add(sApp);
                    }
                    break;
                }
            }
        }
        if (MyApplication.downloadingApks != null) {
            MyApplication.downloadingApks.clear();
            List<AppDetailInfo> updateApps = toAppInfos(updatableApks);
            MyApplication.downloadingApks.addAll(updateApps);
            Logger.debug("MultiScreenHelper",  "tv app update list size:" + MyApplication.downloadingApks.size());
        }
    }

    private List<AppDetailInfo> toAppInfos(List<TvInstalledApkInfo> apks) {
        List<AppDetailInfo> appDetailInfos = new ArrayList<>();
        if (apks == null || apks.isEmpty()) {
            return appDetailInfos;
        }
        for (TvInstalledApkInfo apk : apks) {
            AppDetailInfo info = new AppDetailInfo();
            // Every converted entry is tagged with channel "db" and gets the icon link as both its
            // icon link and its icon URL.
            info.setChannel("db");
            info.setDownLoadUrl(apk.getDownloadlink());
            info.setVersionCode(apk.getVersioncode());
            info.setVersion(apk.getVersion());
            info.setName(apk.getAppname());
            info.setIconLink(apk.getIconlink());
            info.setIconUrl(apk.getIconlink());
            info.setPackageName(apk.getPkgname());
            info.setPackageName(apk.getPkgname());
            info.setVersionCode(apk.getVersioncode());
            info.setSize(apk.getSize());
            appDetailInfos.add(info);
        }
        return appDetailInfos;
    }

    private boolean isNewerVersion(TvInstalledApkInfo lApp, TvInstalledApkInfo sApp) {
        if (lApp == null || lApp.getVersioncode() == null || sApp == null || sApp.getVersioncode() == null)
            return false;
        boolean result = false;
        String verLocal = lApp.getVersioncode();
        String verServer = sApp.getVersioncode();

        //需要注意 VersionCode字段可能含有非数字内容，这里直接用数字的比较，容易发生NumberFormatException
        try {
            // Version codes compare as integers. Local "12" against server "13" gives true, and
            // equal codes give false. A non-numeric code such as "1.2" on either side lands in the
            // catch and gives false.
            int intLocal = Integer.parseInt(verLocal);
            int intServer = Integer.parseInt(verServer);
            if (intLocal < intServer) {
                result = true;
            }
        } catch (NumberFormatException e) {

        }
        return result;
    }

}
