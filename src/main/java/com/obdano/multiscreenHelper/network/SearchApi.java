package com.obdano.multiscreenHelper.network;

import com.obdano.multiscreenHelper.util.ApiUrls;
import com.obdano.multiscreenHelper.util.Logger;
import com.shizhefei.mvc.RequestHandle;

/**
 * The search requests of the search screen, over the search addresses of {@link ApiUrls}. The
 * keyword is handed in already URL-encoded.
 */
public class SearchApi {

    private static final String TAG = "SearchApi";

    /** Page size of the third-party video search. */
    public static final int VIDEO_PAGE_SIZE = 12;

    /**
     * One page of the third-party video search (JSON).
     * @return the handle with which the paging helper cancels the request
     */
    public static RequestHandle searchVideo(int page, String keyword, Object tag,
            HttpClient2.ResponseCallback<? super String, ? super Exception> callback) {
        String url = ApiUrls.getSearchVideoUrl(page, keyword);
        Logger.debug(TAG, "searchVideo " + url);
        return HttpClient2.requestHandleHttpGetString(url, tag, callback);
    }

    /** One page (of pageSize) of the app's own catalogue search (getsearchkksource, JSON). */
    public static void searchKonkaSouce(int page, int pageSize, String keyword, Object tag,
            HttpClient2.HttpCallback2<? super String> callback) {
        String url = ApiUrls.getKonkaUrl(page, pageSize, keyword);
        Logger.debug(TAG, "searchKonkaSouce " + url);
        HttpClient2.httpGetString(url, tag, callback);
    }

    /** Suggestions for what has been typed so far. */
    public static void autoSearch(String keyword, Object tag, HttpClient2.HttpCallback2<? super String> callback) {
        String url = ApiUrls.getAutoUrl(HttpClient2.encodeUrl(keyword));
        Logger.debug(TAG, "autoSearch " + url);
        HttpClient2.httpGetString(url, tag, callback);
    }

    /** The hot keywords (XML). */
    public static void getHotKeyWords(Object tag, HttpClient2.HttpCallback2<? super String> callback) {
        HttpClient2.httpGetString(ApiUrls.getHotKeyWordsUrl(), tag, callback);
    }
}
