/*
 * Queues a silent download and install of a live-TV app for the currently selected channel source,
 * then closes the view. installHDP uses the AppInfo the factory knows for the source, or the
 * default AppInfo when there is none. Each of the three search methods looks the package up
 * through a different HTTP endpoint, builds or picks an AppInfo and hands it to installApp, and
 * falls back to installDefaultApp when its request fails. Every request carries the same tag, so
 * onDestroy can cancel whatever is still pending.
 */
package com.obdano.multiscreenHelper.live.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.app.entity.AppInfo;
import com.obdano.multiscreenHelper.app.util.ApiUrls;
import com.obdano.multiscreenHelper.app.util.AppFactory;
import com.obdano.multiscreenHelper.app.util.SearchResultParser;
import com.obdano.multiscreenHelper.app.util.TvApkDownloadManager;
import com.obdano.multiscreenHelper.live.factory.LiveFactory;
import com.obdano.multiscreenHelper.live.view.ClosableView;
import com.obdano.multiscreenHelper.network.HttpClient2;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;
import com.obdano.multiscreenHelper.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstallPresenter {
    private Context context;
    private ClosableView view;
    /**
     * One tag shared by every request this presenter sends, including second-stage requests made
     * from inside callbacks.
     */
    private String tag = "InstallPresenter";


    public InstallPresenter(ClosableView view, Context context) {
        this.view = view;
        this.context = context;
    }

    /**
     * Cancelling by tag reaches the search requests and the follow-up detail request in
     * searchLiveAppFromSoupack, since all of them use this tag.
     */
    public void onDestroy() {
        HttpClient2.cancerRequest(tag);
    }

    public void installHDP() {

        // A null AppInfo sends control to the default install.
        AppInfo appInfo = LiveFactory.getLiveApk(MyApplication.selectedChannel);

        if (appInfo != null) {
            installApp(appInfo);
        } else {
            installDefaultApp();
        }
    }

    private void searchLiveApp() {
        String appName = LiveFactory.getLiveAppName(context, MyApplication.selectedChannel);
        // The search asks for page 1 with 20 results per page, with the app name URL-encoded.
        String address = ApiUrls.getSearchResults(HttpClient2.encodeUrl(appName), 1, 20, "");
        Logger.info(tag, "searchApp address:" + address);
        HttpClient2.httpGetotherString(address, tag, new HttpClient2.HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                InputStream in = null;
                try {
                    // A null result leaves in null, so nothing is parsed and the method ends
                    // without installing anything.
                    if (result != null) {
                        in = new ByteArrayInputStream(result.getBytes());
                    }
                    if (in != null) {
                        SearchResultParser searchResultParser = new SearchResultParser();
                        searchResultParser.parse(in);
                        // A total of zero means the search found nothing, so the default app is
                        // installed instead.
                        if (searchResultParser.getTotal() == 0) {
                            installDefaultApp();
                            return;
                        }
                        // Only an entry whose package name equals the expected one for the source
                        // is installed, and the first match wins. If no entry matches, the method
                        // ends without installing.
                        List<AppInfo> appInfoList = searchResultParser.getRecordList(1);
                        int size = appInfoList.size();
                        if (size != 0) {
                            String pkgName = LiveFactory.getLivePackageName(
                                    MyApplication.selectedChannel);
                            for (int i = 0; i < size; i++) {
                                AppInfo info = appInfoList.get(i);
                                if (pkgName.equals(info.getPackageName())) {
                                    installApp(info);
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception exception) {
                    // Parse errors are printed and dropped, and no fallback install follows.
                    exception.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFail() {
                installDefaultApp();
            }
        });
    }

    private void searchLiveAppFromSoupack() {
        String pkgName = LiveFactory.getLivePackageName(MyApplication.selectedChannel);
        // The kw parameter is the raw package name, without URL encoding.
        String address = "http://api.znds.com/openapi/soupack.php?" + "kw=" + pkgName;
        HttpClient2.httpGetotherString(address, tag, new HttpClient2.HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (TextUtils.isEmpty(result)) {
                    installDefaultApp();
                } else {
                    try {
                        // 从返回的数据中取出详情地址，再请求下载信息
                        JSONObject object = new JSONObject(new String(result));
                        // The first response is a JSON object whose entry under the key "1"
                        // carries a "view" URL. A second request to that URL fetches the download
                        // details.
                        JSONObject object2 = object.getJSONObject("1");
                        String url = object2.getString("view");
                        HttpClient2.httpGetotherString(url, tag, new HttpClient2.HttpCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                try {
                                    // The download URL, title, version and icon come from the
                                    // second response. The package name is taken from the factory,
                                    // not from the response.
                                    JSONObject object = new JSONObject(new String(result));
                                    String downUrl = object.getString("downurl");
                                    String appname = object.getString("apptitle");
                                    String version = object.getString("appver");
                                    String iconUrl = object.getString("appico");

                                    AppInfo info = new AppInfo();
                                    info.setDownLoadUrl(downUrl);
                                    info.setName(appname);
                                    info.setVersion(version);
                                    info.setIconUrl(iconUrl);
                                    String pkgName1 = LiveFactory.getLivePackageName(MyApplication.selectedChannel);
                                    info.setPackageName(pkgName1);

                                    installApp(info);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFail() {
                                installDefaultApp();
                            }
                        });
                    } catch (JSONException e) {
                        // A malformed first response is printed and dropped, with no fallback
                        // install.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail() {
                installDefaultApp();
            }
        });
    }

    private void searchLiveAppFromDataApi() {
        String appName = LiveFactory.getLiveAppName(context, MyApplication.selectedChannel);
        // The data API picked by the key "sf" is queried with the same paging as searchLiveApp:
        // page 1, 20 results.
        String address = AppFactory.getDataApi("sf").getSearchResults(HttpClient2.encodeUrl(appName), 1, 20, "");
        String url = address;
        HttpClient2.httpGetotherString(url, tag, new HttpClient2.HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (TextUtils.isEmpty(result)) {
                    installDefaultApp();
                } else {
                    try {
                        boolean installByRealName = false;
                        JSONObject object = new JSONObject(new String(result));
                        JSONArray array = object.optJSONArray("data");
                        int size = array.length();
                        for (int i = 0; i < size; i++) {
                            JSONObject object1 = array.optJSONObject(i);
                            String packageName = object1.optString("package_name");
                            // Entries are scanned in order, and the first whose package_name
                            // equals the expected package is installed.
                            if (LiveFactory.getLivePackageName(MyApplication.selectedChannel).equals(packageName)) {
                                String downloadUrl = object1.getString("download_url");
                                int start = downloadUrl.lastIndexOf("http");
                                int end = downloadUrl.indexOf(".apk");
                                String decodeUrl = downloadUrl.substring(start, end + 4);
                                try {
                                    decodeUrl = URLDecoder.decode(decodeUrl, "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                String appname = object1.getString("title");
                                String version = object1.getString("version_name");
                                String iconUrl = object1.getString("icon");

                                AppInfo info = new AppInfo();
                                info.setDownLoadUrl(decodeUrl);
                                info.setName(appname);
                                info.setVersion(version);
                                info.setIconUrl(iconUrl);
                                info.setPackageName(packageName);
                                installApp(info);
                                installByRealName = true;
                                break;
                            }
                        }
                        // When no entry matches the expected package, the default app is
                        // installed.
                        if (!installByRealName) {
                            installDefaultApp();
                        }
                    } catch (JSONException e) {
                        // A malformed response is printed and dropped, with no fallback install.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail() {
                installDefaultApp();
            }
        });
    }

    private void installApp(AppInfo appInfo) {
        // DownloadTask is an inner class, so it has to be created through the application's shared
        // download manager instance.
        TvApkDownloadManager.DownloadTask task = MyApplication.apkDownloadManager.new DownloadTask();
        task.title = "http://cdn.appstore.example";
        task.savePath = appInfo.getDownLoadUrl();
        // The package name serves as the task key, and the download URL goes into savePath.
        task.key = appInfo.getPackageName();
        task.page = TvApkDownloadManager.WhichPage.TVRECOMMEND;
        task.data = appInfo;
        task.silent = true;

        MyApplication.apkDownloadManager.add(task);
        // Every install, including the default fallback, records the analytics event and then
        // closes the view.
        AnalyticsEvents.onMobclickAgentEvent(context, "Live_Install_Hdp");
        view.close();
    }

    private void installDefaultApp() {
        AppInfo defaultApp = LiveFactory.getDefaultAppInfo(MyApplication.selectedChannel);
        installApp(defaultApp);
    }
}
