/*
 * Loads recommended live channels for the selected source and passes them to the view. loadData
 * reuses the static list when it was fetched for the current source; otherwise it checks
 * connectivity and either shows the offline state or posts a JSON request, whose result becomes
 * the new static list.
 */
package com.obdano.multiscreenHelper.live.presenter;

import android.content.Context;

import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.live.LiveRecommendFragment;
import com.obdano.multiscreenHelper.live.data.LiveChannel;
import com.obdano.multiscreenHelper.live.factory.LiveJsonParser;
import com.obdano.multiscreenHelper.live.view.RecommendView;
import com.obdano.multiscreenHelper.network.HttpClient2;
import com.obdano.multiscreenHelper.util.Logger;
import com.obdano.multiscreenHelper.util.NetStateUtils;

import java.util.List;

import org.json.JSONObject;

public class LiveRecommendPresenter {
    private String logTag = "LiveRecommendPresenter";

    private RecommendView view;
    private Context context;

    /**
     * Static, so all instances share it and it outlives the fragment; it stays null until a
     * request for the current source succeeds.
     */
    private static List<LiveChannel> recommendChannels;

    public LiveRecommendPresenter(RecommendView view, Context context) {
        this.view = view;
        this.context = context;
    }

    /**
     * Cancels pending requests tagged with this presenter's logTag.
     */
    public void onDestroy() {
        HttpClient2.cancerRequest(logTag);
    }

    public void loadData() {
        if (recommendChannels != null && LiveRecommendFragment.lastSetting.equals(MyApplication.selectedChannel)) {
            view.showSuccess(recommendChannels);
        } else {
            // lastSetting is recorded before the request, whatever its outcome. The earlier
            // source's recommendChannels are dropped, so going offline leaves nothing cached.
            LiveRecommendFragment.lastSetting = MyApplication.selectedChannel;
            recommendChannels = null;
            NetStateUtils.NetState netState = NetStateUtils.getAPNType(context);
            if(netState != NetStateUtils.NetState.NONE) {
                view.showLoading();
                loadRecommendChannels();
            }else{
                view.showNetdisconn();
            }
        }
    }

    public void loadRecommendChannels() {
        // Sends LiveJsonParser's request body to backupJsonUrl, tagged with logTag so that
        // onDestroy can cancel it.
        HttpClient2.httpJsonRequest(MyApplication.backupJsonUrl, LiveJsonParser.getJsonObject(), logTag, new HttpClient2.HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // The list is cached only on success; after a failure it stays null, so the next
                // loadData call requests it again.
                recommendChannels = LiveJsonParser.parseJson(context, result);
                view.showSuccess(recommendChannels);
            }

            @Override
            public void onFail() {
                Logger.info(logTag,"fail");
                view.showFail();
            }
        });
    }

}
