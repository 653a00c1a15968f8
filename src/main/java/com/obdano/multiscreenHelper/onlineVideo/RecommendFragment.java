/*
 * Builds the recommendation page as a fixed 13-slot list filled by four independent network loads:
 * a poster carousel, a set of categories, a personalised "guess" section and a live channel
 * section. Each load writes its items into its own slots of itemList under a lock and sets a bit
 * in loadFlags. loadDataOk publishes a copy to the adapter only once all four bits are set, and
 * drops the guess and live slots when those sections failed. onLoadData requests whichever of the
 * first three sections are still missing, while onResume requests live channels. The category
 * request falls back once to a second address when it fails or parses to nothing.
 */
package com.obdano.multiscreenHelper.onlineVideo;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.ListView;

import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.live.data.LiveChannel;
import com.obdano.multiscreenHelper.live.factory.LiveJsonParser;
import com.obdano.multiscreenHelper.network.HttpClient2;
import com.obdano.multiscreenHelper.onlineVideo.adapter.RecommendAdapter2;
import com.obdano.multiscreenHelper.onlineVideo.data.IconPointModel;
import com.obdano.multiscreenHelper.onlineVideo.data.ItemType;
import com.obdano.multiscreenHelper.onlineVideo.data.ListItem;
import com.obdano.multiscreenHelper.onlineVideo.data.UserInfo;
import com.obdano.multiscreenHelper.onlineVideo.data.VideoInfo;
import com.obdano.multiscreenHelper.onlineVideo.data.VideoType;
import com.obdano.multiscreenHelper.onlineVideo.response.HotVideoResponse;
import com.obdano.multiscreenHelper.onlineVideo.response.ItemDataResponse;
import com.obdano.multiscreenHelper.onlineVideo.response.RecommendCateResponse;
import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.BaseJsonEntity;
import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.CategoryDataModel;
import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.RecommendVideoCate;
import com.obdano.multiscreenHelper.onlineVideo.utils.JsonParseUtils;
import com.obdano.multiscreenHelper.onlineVideo.views.LoadingView;
import com.obdano.multiscreenHelper.util.ApiUrls;
import com.obdano.multiscreenHelper.util.Logger;
import com.obdano.multiscreenHelper.util.NetStateUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;

/**
 * 推荐页面
 *
 */

public class RecommendFragment extends BaseListFragment<ListView> {
    /**
     * Also the tag on every HttpClient2 request made here, which onDestroy uses to cancel pending
     * requests.
     */
    public static final String TAG = "RecommendFragment";
    /**
     * Static, so the latest guess list set by handleGuessResponse stays visible to other classes
     * and outlives this fragment instance.
     */
    public static List<RecommendVideoCate> mGuessVideoList;
    /**
     * One bit per section. FLAG_ALL (0xf) has all four bits set and is the value loadDataOk waits
     * for.
     */
    private static final int FLAG_CHOICE = 0x1;
    private static final int FLAG_POSTER = 0x2;
    private static final int FLAG_GUESS = 0x4;
    private static final int FLAG_LIVE = 0x8;
    private static final int FLAG_ALL = 0xf;


    private RecommendAdapter2 adapter;
    /**
     * Indexed by the category type value from VideoType. Index 0 is the fallback for type values
     * above 4, and index 5 is used for the live section label.
     */
    private static final int[] categoryIcons ={R.drawable.microvideo_other_icon,R.drawable.mes_icon_film,R.drawable.mes_icon_tv,R.drawable.mes_icon_show,
            R.drawable.mes_icon_cartoon,R.drawable.mes_icon_live};

    /**
     * Slot layout: 0 holds the poster carousel, 1 onward hold label/grid pairs for categories,
     * 9–10 hold the live label and row, and 11–12 hold the guess label and row. Every write
     * replaces an existing slot with set, so the placeholders created in initData must exist
     * first.
     */
    private List<ListItem> itemList = null;

    /**
     * Zero until the first live load, so the first onResume always loads live channels.
     */
    private long lastRefreshTime;

    private int loadFlags;

    /**
     * Whether the guess section holds data. When it is false, loadDataOk removes slots 11 and 12
     * from the published copy.
     */
    private boolean tasteLoaded;

    /**
     * Whether the live section holds data. When it is false, loadDataOk removes slots 9 and 10
     * from the published copy.
     */
    private boolean liveLoaded;

    /**
     * 大家都在看的url，0为默认地址；1为备用地址，当默认地址请求失败或返回内容为空时，换备用地址请求。
     */
    private int choiceUrlIndex = 0;

    /**
     * The region used for the last live load. A different MyApplication.selectedChannel on resume
     * triggers a reload.
     */
    private String lastRegion;

    public RecommendFragment() {
        lastRegion = MyApplication.selectedChannel;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void initData() {
        super.initData();
        // Pull-to-refresh is off, so reloading happens only through onLoadData, retry and
        // onResume.
        swipeRefreshLayout.setEnabled(false);
        adapter = new RecommendAdapter2(getActivity(),null);
        setListAdapter(adapter);
        getmListView().setOnItemClickListener(adapter);
        // Thirteen empty placeholders let every fixed slot index from 0 to 12 be replaced with
        // set. Sections that never load leave their empty ListItem in place.
        itemList = new Vector<>();
        for (int i=0;i < 13 ; i++ ){
            ListItem item = new ListItem();
            itemList.add(item);
        }
    }

    @Override
    protected void tryLoadMore() {
        // Load-more is passed to the base class only while some section is still missing. Once all
        // four flags are set, nothing further is loaded.
        if ((loadFlags & FLAG_ALL) != FLAG_ALL)
            super.tryLoadMore();
    }

    @Override
    protected void onRetry2() {
        // Retry goes through onLoadData, which skips sections whose flag is already set, so only
        // missing sections are fetched again.
        onLoadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        long thisTime = System.currentTimeMillis();
        // Live channels are refreshed when more than 180000 ms (three minutes) have passed since
        // the last refresh. For example, resuming 200 s after the last load triggers a reload, but
        // resuming after 100 s does not.
        if (thisTime - lastRefreshTime > 180000L) {
            loadLiveChannels();
            lastRefreshTime = thisTime;
        }
        // A change of selected region forces a live reload regardless of how much time has passed.
        if (!lastRegion.equals(MyApplication.selectedChannel)) {
            loadLiveChannels();
            lastRegion = MyApplication.selectedChannel;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HttpClient2.cancerRequest(TAG);
    }


    @Override
    public void onLoadData() {
        // With no network at all, the page shows the disconnected state and sends no request.
        if (NetStateUtils.getAPNType(getActivity()) != NetStateUtils.NetState.NONE) {
            loadingView.loadState(LoadingView.LoadState.LOADING);
            if ((loadFlags & FLAG_POSTER) != FLAG_POSTER){
                ensureViews();
            }

            if ((loadFlags & FLAG_CHOICE) != FLAG_CHOICE) {
                // Each fresh category load starts from the primary address, so a fallback chosen
                // on an earlier attempt is not kept.
                choiceUrlIndex = 0;
                getChoiceInfo(ApiUrls.getchoicepageUrl());
            }

           if ((loadFlags & FLAG_GUESS) != FLAG_GUESS) {
               String userId = UserInfo.getInstance().getUserid(getActivity());
               // An absent user id is sent as "-1" in the recommendation address.
               if (TextUtils.isEmpty(userId)){
                   userId = "-1";
               }
               loadRecommendVideos(ApiUrls.getRecommentVideoUrl(userId));
           }

        } else {
            loadingView.loadState(LoadingView.LoadState.NETDISCONN);
        }
    }

    private void ensureViews() {
        HttpClient2.httpGetotherString(ApiUrls.gethomepagevposterUrl(), TAG, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                String focusResult = (String)o;
                onPosterSuccess(focusResult);
            }

            @Override
            public void onFail() {
                onPosterError();
            }
        });

    }


    public void getChoiceInfo(String url) {
        HttpClient2.httpGetotherString(url, TAG, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                String focusResult = (String)o;
                onChoiceSucess(focusResult);
            }

            @Override
            public void onFail() {
                onChoiceError();
            }
        });
    }


    private void loadRecommendVideos(String url) {
        HttpClient2.httpGetotherString(url, TAG, new HttpClient2.HttpCallback() {

            @Override
            public void onSuccess(Object o) {
                String jsonString = (String)o;
                handleGuessResponse(jsonString);
            }

            @Override
            public void onFail() {
                onGuessError();
            }
        });
    }

    public void onPosterSuccess(String text) {
        // An empty poster response counts as a failure and shows the FAIL state.
        if (TextUtils.isEmpty(text)) {
            //服务返回的result为空，视为请求失败
            Logger.debug(TAG, "focusResult onSuccess: result is null");
            loadDataError();
            return;
        }

        Logger.debug(TAG, "focusResult " + text);

        HotVideoResponse response = new HotVideoResponse();
        try {
            response.parse(new ByteArrayInputStream(text.getBytes("utf-8")));
        } catch (Exception e) {
            response.setSuccessful(false);
            e.printStackTrace();
        }

        if (response.isSuccessful()) {
            List<VideoInfo> focusInfos = response.getmHotVideoList();
            if (focusInfos != null && !focusInfos.isEmpty()) {
                synchronized (itemList) {
                    ListItem item = new ListItem();
                    item.setType(ItemType.VIEW_PAGER);
                    // At most nine posters are kept for the carousel; for example, 12 entries
                    // become the first 9.
                    item.setValue(focusInfos.size() > 9 ? focusInfos.subList(0, 9) : focusInfos);
                    itemList.set(0, item);
                    // FLAG_POSTER is set only for a non-empty list. An empty list leaves it clear,
                    // so the next onLoadData requests posters again and loadDataOk has nothing to
                    // publish yet.
                    loadFlags |= FLAG_POSTER;
                }
            }
            loadDataOk();
        } else {
            loadDataError();
        }

    }

    public void onPosterError() {
        loadDataError();
    }

    public void onChoiceSucess(String result) {
        // parseChoiceData returns null for unrecognised content, which counts as a failure. It
        // returns an empty list for content that parsed but held nothing, which triggers the
        // one-time switch to the second address.
        List<? extends BaseJsonEntity> newItems = parseChoiceData(result);
        if (newItems != null) {
            if (!newItems.isEmpty()) {
                //只有解析到内容，并且内容不是空的时候，才更新UI
                updateFocusUI((List<CategoryDataModel>) newItems);
            } else {
                //被解析内容为空，并且当前连接地址不是备用地址时，换备用地址重试
                if(choiceUrlIndex == 0 && getActivity() != null) {
                    // Setting choiceUrlIndex to 1 marks the fallback as used, so a second failure
                    // ends in loadDataError instead of another retry. The same value also selects
                    // the alternative grid layout in updateFocusUI and is passed to the adapter in
                    // loadDataOk.
                    choiceUrlIndex = 1;
                    String backChoiceUrl = "http://epg.partner.example/index2.1.js";
                    getChoiceInfo(backChoiceUrl);

                } else {
                    loadDataError();
                }

            }
        } else {
            //服务返回内容无法解析，视为请求失败
            loadDataError();

        }
    }

    public void onChoiceError() {
        // Same single fallback as for an empty result. The getActivity check skips the retry once
        // the fragment is detached.
        if (choiceUrlIndex == 0 && getActivity() != null) {
            choiceUrlIndex = 1;
            String backChoiceUrl =  "http://epg.partner.example/index2.1.js";
            getChoiceInfo(backChoiceUrl);
        } else {
            loadDataError();
        }
    }

    public void updateFocusUI(List<CategoryDataModel> firstDatas) {
        if (firstDatas != null && !firstDatas.isEmpty()) {
            synchronized (itemList) {
                // 位置0留给海报
                int index = 1;
                int formerIndex;
                int typeIndex;
                int spanNum;
                // Each category with at least one entry takes two consecutive slots, a label then
                // a grid, so three valid categories fill slots 1–6. Null or empty categories are
                // skipped without using a slot.
                for (int i = 0; i < firstDatas.size(); i++) {
                    CategoryDataModel dataModel = firstDatas.get(i);
                    if (dataModel != null && dataModel.getCates() != null && !dataModel.getCates().isEmpty()) {
                        spanNum = 2; // always 2
                        // typeIndex picks the icon: values 0 to 4 index categoryIcons directly,
                        // and anything above 4 uses categoryIcons[0]. For example, a type value of
                        // 2 uses the third icon.
                        typeIndex = VideoType.getVideoType(dataModel.getTitle()).getValue();
                        IconPointModel labelItem = new IconPointModel(dataModel.getTitle(), dataModel.getFormat(), dataModel.getUrl(),
                                typeIndex > 4 ? categoryIcons[0] : categoryIcons[typeIndex]);
                        formerIndex = index;
                        index +=1;
                        setLabelItem(formerIndex, labelItem);

                        ListItem item = new ListItem();
                        item.setType(ItemType.GRID_VIEW);
                        item.setExtraInfo(labelItem);
                        // The layout depends on which address supplied the data: the primary
                        // address uses the standard grid item, and the fallback uses the taste
                        // layout.
                        if (choiceUrlIndex == 0){
                            item.getType().setLayoutId(R.layout.microeyeshot_recommend_view_content_item);
                        } else {
                            item.getType().setLayoutId(R.layout.taste_microeyeshot_recommend_view_content_item);
                        }

                        // At most six entries go into each grid; for example, 10 entries become
                        // the first 6, while 4 stay 4.
                        item.setValue(dataModel.getCates().subList(0, dataModel.getCates().size() > 6 ? 6 : dataModel.getCates().size()));
                        item.setArg1(typeIndex);
                        item.setSpanNum(spanNum);
                        formerIndex = index;
                        index +=1;
                        itemList.set(formerIndex, item);
                    }
                }
                // FLAG_CHOICE is set even when every category in a non-empty list was skipped.
                loadFlags |= FLAG_CHOICE;
                Logger.debug("isLoadDataOk  to load updateFocusUI:" + loadFlags);
            }
            loadDataOk();
        } else {
            //解析内容为空，视为请求失败
            loadDataError();
        }
    }

    /**
     * Recognises two formats by prefix. One is an XML document declaring UTF-8, whose data field
     * is parsed as JSON when its flag is 0. The other is text beginning with "var yyitems=". Empty
     * text or any other prefix gives null.
     */
    public List<? extends BaseJsonEntity> parseChoiceData(String Datas) {
        List<? extends BaseJsonEntity> result = null;
        if (!TextUtils.isEmpty(Datas)) {

            if (Datas.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")) {
                ItemDataResponse response = new ItemDataResponse();

                try {
                    InputStream inputStream = new ByteArrayInputStream(
                            Datas.getBytes());
                    response.parse(inputStream);
                } catch (Exception e) {
                    // A parse failure in the XML wrapper, like a non-zero flag, gives an empty
                    // list rather than null, so the caller tries the fallback address.
                    response.setSuccessful(false);
                }
                if (response.isSuccessful()) {
                    if (response.getFlag() == 0) {
                        result = JsonParseUtils.parseRecommendVideoData(response.getData());
                    } else {
                        result = new ArrayList<>(0);
                    }
                } else {
                    result = new ArrayList<>(0);
                }

            } else if (Datas.startsWith("var yyitems=")) {
                result = JsonParseUtils.parseRecommendJson(Datas);
            }

        }

        return result;
    }

    private void handleGuessResponse(String text) {

        // An empty response returns without setting FLAG_GUESS, so the page is not published until
        // a later onLoadData fetches this section again.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        RecommendCateResponse response = new RecommendCateResponse();
        try {
            response.parse(new ByteArrayInputStream(text.getBytes("utf-8")));
        } catch (Exception e) {
            response.setSuccessful(false);
            e.printStackTrace();
        }

        synchronized (itemList) {
            if (response.isSuccessful()) {
                mGuessVideoList = response.getmList();
                System.out.println("mGuessVideoList   " + (mGuessVideoList == null ? 0 : mGuessVideoList.size()));
                if (mGuessVideoList != null && !mGuessVideoList.isEmpty()) {
                    // isAdded guards the getResources calls, which need the fragment to still be
                    // attached when the callback arrives.
                    if (isAdded()) {
                        IconPointModel labelItem = new IconPointModel(getResources().getString(R.string.guess_like),
                                getResources().getString(R.string.other_tv), "", categoryIcons[0]);

                        setLabelItem(11, labelItem);

                        ListItem item = new ListItem();
                        item.setType(ItemType.TASTE_LAYOUT);
                        item.getType().setLayoutId(R.layout.taste_microeyeshot_recommend_view_content_item);
                        // At most six guess entries are shown.
                        item.setValue(mGuessVideoList.subList(0, mGuessVideoList.size() > 6 ? 6 : mGuessVideoList.size()));
                        item.setArg1(1);
                        item.setSpanNum(1);
                        itemList.set(12, item);
                        tasteLoaded = true;
                        Logger.debug("isLoadDataOk  to load getTasteSuccess:" + loadFlags);
                    }
                }
            } else {
                tasteLoaded = false;
            }
            // FLAG_GUESS is set whether parsing succeeded or not. A failed parse only sets
            // tasteLoaded false, so the section is dropped instead of blocking the page.
            loadFlags |= FLAG_GUESS;
            loadDataOk();
        }

    }

    private void onGuessError() {
        // A failed guess request still completes the section as empty, so the other three sections
        // can be published.
        loadFlags |= FLAG_GUESS;
        tasteLoaded = false;
        loadDataOk();
    }

    private void loadLiveChannels(){

        // Live channels are requested only when MyApplication.autoConnect is set. Otherwise the
        // section is treated as failed, so FLAG_LIVE is still set.
        if (MyApplication.autoConnect) {
            HttpClient2.httpJsonRequest(MyApplication.backupJsonUrl, LiveJsonParser.getJsonObject(), TAG, new HttpClient2.HttpCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    Logger.info(TAG, "loadRecommendChannels: " + jsonObject.toString());
                    getLiveSuccess(jsonObject);
                }

                @Override
                public void onFail() {
                    Logger.info(TAG, "loadRecommendChannels fail");
                    getLiveFail();
                }
            });
        } else {
            getLiveFail();
        }
    }

    public void getLiveSuccess(JSONObject jsonObject) {
        List<LiveChannel> list = LiveJsonParser.parseJson(getActivity(),jsonObject);
        synchronized (itemList) {
            // At least three channels are needed. Fewer than six shows three, and six or more
            // shows six; for example, 5 channels show 3 and 8 channels show 6.
            if (list != null && list.size() >= 3) {
                if (isAdded()) {
                    // 正在直播
                    IconPointModel labelItemLive = new IconPointModel(getResources().getString(R.string.live_tv),
                            getResources().getString(R.string.other_tv), "", categoryIcons[5]);
                    setLabelItem(9, labelItemLive);
                    ListItem itemLive = new ListItem();
                    itemLive.setType(ItemType.LIVE_LAYOUT);
                    itemLive.getType().setLayoutId(R.layout.taste_microeyeshot_recommend_view_content_item);
                    itemLive.setValue(list.subList(0, list.size() < 6 ? 3 : 6));
                    itemLive.setArg1(1);
                    itemLive.setSpanNum(5);
                    itemList.set(10, itemLive);
                    liveLoaded = true;
                }
            } else {
                liveLoaded = false;
                Logger.debug("load live failed. cause by recommend channel list is nul");
            }
            // FLAG_LIVE is set whatever the outcome, so a short or missing channel list only drops
            // slots 9–10.
            loadFlags |= FLAG_LIVE;
            Logger.debug("isLoadDataOk  to load getLiveSuccess:" + loadFlags);
            loadDataOk();
        }
    }

    public void getLiveFail() {
        liveLoaded = false;
        loadFlags |= FLAG_LIVE;
        loadDataOk();
    }


    /**
     * Replaces a slot with a label row. Callers hold the itemList lock while calling it.
     */
    private void setLabelItem(int position, IconPointModel labelItem) {
        ListItem item = new ListItem();
        item.setType(ItemType.RELATIVE_LAYOUT);
        item.getType().setLayoutId(R.layout.microeyeshot_recommend_view_label_item);
        item.setValue(labelItem);
        itemList.set(position, item);
    }

    public void loadDataError() {
        // loadingView may be null, so it is checked before showing the FAIL state.
        if (loadingView != null) {
            loadingView.loadState(LoadingView.LoadState.FAIL);
        }
    }

    public void loadDataOk() {
        // Called after every section finishes, but does nothing until all four flags are set.
        if ((loadFlags & FLAG_ALL) == FLAG_ALL) {
            if (adapter != null) {
                adapter.setWitchUrl(choiceUrlIndex);
                Logger.debug("isTasteSuccess :" + tasteLoaded + " isLiveSuccess:" + liveLoaded);
                List<ListItem> listItems = new ArrayList<>();
                // Copies the slots so the removals below change only the published list, not the
                // fixed slot positions that later updates rely on.
                listItems.addAll(itemList);
                if (!tasteLoaded) {
                    // Removing index 11 twice drops slots 11 and 12, because slot 12 shifts into
                    // 11 after the first removal. The tail is removed before slots 9–10 so those
                    // indices are still correct when the live section is dropped.
                    listItems.remove(11);
                    listItems.remove(11);
                }
                if (!liveLoaded) {
                    listItems.remove(9);
                    listItems.remove(9);
                }
                adapter.setList(listItems);
            }
            if (loadingView != null) {
                loadingView.loadState(LoadingView.LoadState.SUCCESS);
            }
        }
    }

}
