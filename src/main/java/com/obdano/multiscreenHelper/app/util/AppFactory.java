/*
 * Picks channel-specific implementations from a channel code. "db" and "sf" choose their own URL
 * builders, list parsers and keyword parsers. Any other code, null included, gets the same objects
 * as "kk". getCategory and getAppCheckUpdate read the channel from MyApplication.mTvAppChannel
 * instead of taking it as an argument.
 */
package com.obdano.multiscreenHelper.app.util;

import android.content.Context;
import android.util.SparseArray;

import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.app.base.AppInfoApi;
import com.obdano.multiscreenHelper.app.base.CategoryAppListInfoParse;
import com.obdano.multiscreenHelper.search.JsonKeywordParser;
import com.obdano.multiscreenHelper.search.KeywordResultParser;

public class AppFactory {

    public static AppInfoApi getDataApi(String tvType) {
        AppInfoApi infoApi = null;
        // The string literal calls equals, so a null tvType matches nothing and falls to the last
        // branch.
        if ("db".equals(tvType)) {
            infoApi = new ZnDsAppApi();
        } else if ("sf".equals(tvType)) {
            infoApi = new ShafaUrlBuilder();
        } else if ("kk".equals(tvType)) {
            infoApi = new AppServerUrls();
        } else {
            infoApi = new AppServerUrls();
        }
        return infoApi;
    }

    public static CategoryAppListInfoParse getAppInfoParser(String tvType) {
        CategoryAppListInfoParse parser = null;
        if ("db".equals(tvType)) {
            parser = new DbAppListInfoParser();
        } else if ("sf".equals(tvType)) {
            parser = new ShafaListParser();
        } else if ("kk".equals(tvType)) {
            parser = new AppListXmlParser();
        } else {
            parser = new AppListXmlParser();
        }
        return parser;
    }

    /**
     * "db" and "sf" clear the array before filling it. The fallback fills without clearing, so it
     * adds to what is there, and "kk" leaves it unchanged. A null mTvAppChannel throws inside the
     * try and is only printed.
     */
    public static void getCategory(Context context, SparseArray<AppListInfoParser.SortInfo> categorys) {
        // A fresh parser is made on each call, and the categories are written into the caller's
        // array rather than returned.
        AppListInfoParser parser = new AppListInfoParser();
        try {
            if (MyApplication.mTvAppChannel.equals("db")) {
                categorys.clear();
                parser.parseDBSort(context, categorys);
            } else if (MyApplication.mTvAppChannel.equals("kk")) {
                // kk 类型不做处理
            } else if (MyApplication.mTvAppChannel.equals("sf")) {
                categorys.clear();
                parser.parseSFSort(context, categorys);
            } else {
                parser.parseDBSort(context, categorys);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static KeywordResultParser getKeywordParser(String tvType) {
        KeywordResultParser parser = null;
        if ("db".equals(tvType)) {
            // "db" and "sf" share the JSON keyword parser; every other code gets the base
            // KeywordResultParser.
            parser = new JsonKeywordParser();
        } else if ("sf".equals(tvType)) {
            parser = new JsonKeywordParser();
        } else if ("kk".equals(tvType)) {
            parser = new KeywordResultParser();
        } else {
            parser = new KeywordResultParser();
        }
        return parser;
    }

    public static AppUpdateChecker getAppCheckUpdate() {
        AppUpdateChecker checker = null;
        // Only "sf" gets AppUpdateChecker2; a null channel takes the default AppUpdateChecker
        // without throwing, unlike getCategory.
        if ("sf".equals(MyApplication.mTvAppChannel)) {
            checker = new AppUpdateChecker2();
        } else {
            checker = new AppUpdateChecker();
        }
        return checker;
    }
}
