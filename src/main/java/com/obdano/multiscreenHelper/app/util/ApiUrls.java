/*
 * Builds signed request URLs for an app-store service on one of three selectable servers. The
 * static serverIndex, set through setUseServerFlag, decides which base address getServerAddr
 * returns, and every builder reads it at call time. A change therefore affects all URLs built
 * afterwards. Each builder joins the server address, BASE_PATH and an endpoint path, then appends
 * a query and a sign parameter. The sign is the MD5 of part of the query followed by "&key=" and
 * SIGN_KEY, and which parameters go into that hash differs per endpoint.
 */
package com.obdano.multiscreenHelper.app.util;

import com.obdano.multiscreenHelper.onlineVideo.utils.Md5Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ApiUrls {
    public static final String LAN_SERVER_ADDR = "http://172.20.4.230/KKINTEF/KKMOBILE";
    public static final String NONTV_SERVER_ADDR = "http://nontv.server.example/KKINTEF/KKMOBILE";
    public static final String IP_SERVER_ADDR = "http://203.0.113.52:8080/KKINTEF/KKMOBILE";
    public static final String PACKAGE_NAME = "com.example.multiscreenHelper";
    public static final String SIGN_KEY = "YOUR_SIGN_KEY";

    /**
     * Starts at 1, so the second address is used until setUseServerFlag is called. It is static,
     * so one value is shared by every caller in the process.
     */
    private static int serverIndex = 1;

    /**
     * 0 selects the LAN address and 1 the second address. Any other value, including negatives,
     * falls through to the IP address.
     */
    public static String getServerAddr() {
        if (serverIndex == 0)
            return LAN_SERVER_ADDR;
        else if (serverIndex == 1)
            return NONTV_SERVER_ADDR;
        else
            return IP_SERVER_ADDR;
    }

    /**0：局域网 1：服务器 其他：ip地址*/
    public static void setUseServerFlag(int flag) {
        serverIndex = flag;
    }

    public static String BASE_PATH = "/tvassistant";
    public static String SORT_INFO_PATH = "/getsortinfo";
    public static String APP_LIST_BY_SORT_PATH = "/getapplistinfobysortid";
    public static String APP_INFO_PATH = "/getappinfobyappid";
    public static String HOT_APP_LIST_PATH = "/gethotapplistinfo";
    public static String KEYWORD_LIST_PATH = "/getkeywordlist";
    public static String SEARCH_RESULTS_PATH = "/getsearchresults";
    public static String SET_DOWNLOAD_COUNT_PATH = "/setdownloadcount";

    /** 获取应用分类 */
    public static String getAppSortInfo() {
        // The signed and sent string is "date=" plus today's date as yyyy-MM-dd in the device's
        // default time zone. A device whose date differs from the server's therefore produces a
        // different sign.
        String sortPara = "date=" + new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String sign = Md5Utils.MD5Encode(sortPara + "&key=" + SIGN_KEY);
        return getServerAddr() + BASE_PATH + SORT_INFO_PATH + "?" + sortPara + "&sign=" + sign;
    }

    /** 获取分类下的应用列表 */
    public static String getSortAppListInfo(String sortId, int page, int pagesize, String platname) {
        // platname must be non-null because equals is called on it, and an empty string is
        // replaced by a default platform value. For pagesize 20, page 1 and platname "tv",
        // "pagesize=20&page=1&platname=tv&key=..." is hashed. The query becomes
        // "sortname=<sortId>&pagesize=20&page=1&platname=tv&sign=<md5>", so sortname is sent but
        // not signed.
        String signPart = "pagesize=" + pagesize + "&page=" + page + "&platname=" + (platname.equals("") ? "6a918" : platname);
        String sign = Md5Utils.MD5Encode(signPart + "&key=" + SIGN_KEY);
        String sortPara = "sortname=" + sortId + "&" + signPart;
        return getServerAddr() + BASE_PATH + APP_LIST_BY_SORT_PATH + "?" + sortPara + "&sign=" + sign;
    }

    /** 获取应用(tvassistant)详情 */
    public static String getTvassistantAppDetailInfo(String appId) {
        // Only the appid pair is hashed, and the same pair is the whole query before the sign.
        String appInfoParam = "appid=" + appId;
        String sign = Md5Utils.MD5Encode(appInfoParam + "&key=" + SIGN_KEY);
        return getServerAddr() + BASE_PATH + APP_INFO_PATH + "?" + appInfoParam + "&sign=" + sign;
    }

    /**获取应用(db)详情*/
    public static String getDBAppDetailInfo(String appId) {
        // Returns an unsigned URL on a fixed external host with the package name appended. It does
        // not depend on serverIndex.
        return "http://api.znds.com/openapi/view.php?id=" + appId + "&package=" + PACKAGE_NAME;
    }

    /** 获取应用排行榜列表 */
    public static String getHotAppListInfo(String platname) {
        if (platname.equals(""))
            platname = "6a918";
        // Here both the date and platname are inside the signed part, and that same part is sent
        // as the query.
        String signPart = "date=" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "&platname=" + platname;
        String sign = Md5Utils.MD5Encode(signPart + "&key=" + SIGN_KEY);
        return getServerAddr() + BASE_PATH + HOT_APP_LIST_PATH + "?" + signPart + "&sign=" + sign;
    }

    /** 获取搜索关键字列表 */
    public static String getKeywordList(int page, int pagesize, String platname) {
        if (platname.equals(""))
            platname = "6a918";
        // Only pagesize and page are hashed. platname is appended after the sign is computed, so
        // it is sent but not covered by the sign.
        String signPart = "pagesize=" + pagesize + "&page=" + page;
        String sign = Md5Utils.MD5Encode(signPart + "&key=" + SIGN_KEY);
        String keywordParam = signPart + "&platname=" + platname;
        return getServerAddr() + BASE_PATH + KEYWORD_LIST_PATH + "?" + keywordParam + "&sign=" + sign;
    }

    /** 搜索应用 */
    public static String getSearchResults(String keyword, int page, int pagesize, String platname) {
        String signPart = "pagesize=" + pagesize + "&page=" + page + "&platname=" + (platname.equals("") ? "6a918" : platname);
        String sign = Md5Utils.MD5Encode(signPart + "&key=" + SIGN_KEY);
        // As with sortname above, keyword is prepended outside the signed part and is inserted as
        // given.
        String searchPara = "keyword=" + keyword + "&" + signPart;
        return getServerAddr() + BASE_PATH + SEARCH_RESULTS_PATH + "?" + searchPara + "&sign=" + sign;
    }

    /** 保存下载次数接口 */
    public static String saveDownloadAddr() {
        // Returns only the endpoint address; no query string or sign is attached here.
        return getServerAddr() + BASE_PATH + SET_DOWNLOAD_COUNT_PATH;
    }

    public static Map saveDownloadInfo(String appId) {
        Map data = new HashMap();
        data.put("appid", "appid");
        data.put("sign", "sign");
        return data;
    }

}
