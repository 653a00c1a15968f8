/*
 * Shared constant values: channel names and settings keys as strings, integer codes for view
 * types, requests, sources and modes, plus intent action and extra names. Only the nested class
 * holds state, a static type field that any code can reassign.
 */
package com.obdano.multiscreenHelper.app.entity;

public class Constants2 {
    public final static int MAX_TYPE = 3;

    /** 接口渠道信息 */
    public static final String CHANNEL_KK = "kk";
    public static final String CHANNEL_DB = "db";
    public static final String CHANNEL_SF = "sf";
    public static final String CHANNEL_ALL = "all";
    public static final String CHANNEL_DEFAULT = "default";

    /** 接口渠道key */
    public static final String APP_CHANNEL_KEY = "AppChannel";
    public static final String APP_SEARCH_CHANNEL_KEY = "AppSearchChannel";
    public static final String APP_SHOW_KEY = "APPShow";
    public static final String HDP_DOWNLOAD_URL_KEY = "HDPDownloadUrl";
    public static final String DSJ_DOWNLOAD_URL_KEY = "DSJDownloadUrl";
    public static final String LIVE_SHOW_KEY = "LiveShow";
    public static final String LIVE_SOURCE_KEY = "LiveSource";

    public static class KonkaFlags {

        /** 电视类型标识 **/
        public static final int ITEM_TYPE_DEFAULT = 16;
        public static final int ITEM_TYPE_ALT = 17;

        /**
         * Static and not final, so it is one value shared across the whole process; it starts at
         * ITEM_TYPE_DEFAULT.
         */
        public static int tvType = ITEM_TYPE_DEFAULT;

        /** 始终返回true **/
        public static boolean isKonkaTV() {
            return true;
        }

    }

    public static final int TYPE_APP_LIST = 5;
    public static final int TYPE_APP_TITLE = 6;
    public static final int TYPE_APP_GRID = 32;
    public static final int TYPE_APP_DETAIL = 34;

    /** 请求码 **/
    public static final int REQUEST_SEARCH = 16;
    public static final int REQUEST_DOWNLOAD = 17;
    public static final int REQUEST_INSTALL = 18;
    public static final int REQUEST_UNINSTALL = 19;
    public static final int REQUEST_UPDATE = 20;
    public static final int REQUEST_OPEN = 21;

    public static final String ACTION_CANCEL_DOWNLOAD = "tv_cancel_download";

    public static final String ACTION_CONTROL_FROM_TV = "com.konka.MultiScreen.tvAssistant.ACTION_CONTROL_FROM_TV";

    /** Intent extra key **/
    public static final String EXTRA_SEARCH_KEYWORD = "tv_search_keyword";
    public static final String EXTRA_SEARCH_BTN = "tv_search_btn";
    public static final String EXTRA_SEARCH_HISTORY = "tv_search_history";
    public static final String EXTRA_PACKAGE_NAME = "tv_package_name";
    public static final String EXTRA_PACKAGE_PKGNAME = "tv_package_pkgname";
    public static final String EXTRA_PACKAGE_TYPE = "tv_package_type";

    /**
     * Source and mode codes are both numbered from 1, so each mode value equals a source value;
     * keep the two groups apart.
     */
    public static final int SOURCE_KK = 1;
    public static final int SOURCE_DB = 2;
    public static final int SOURCE_SF = 3;
    public static final int SOURCE_ALL = 4;
    public static final int SOURCE_DEFAULT = 5;
    public static final int SOURCE_OTHER = 6;
    public static final int MODE_PRIMARY = 1;
    public static final int MODE_SECONDARY = 2;
}
