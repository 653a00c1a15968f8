/*
 * Runs a search screen in one of two modes, video or TV app, chosen by the launching intent's
 * flags. Typing shows suggestions: remote ones for video, filtered history for apps. Submitting
 * runs doQuery, which asks an MVCHelper to refresh; its data source, VideoLoader or TvappLoader,
 * fetches a page over HTTP and returns lists through a ResponseSender. refreshVideoUI or
 * refreshTvappUI then chooses between a failed state, an empty state and showing data, and records
 * the keyword in history. The fields page, hasMore, hasResult, keyword and mSearchResult carry
 * state between these stages, so doQuery must set keyword and a fresh parser before it refreshes.
 * Up to five history keywords are saved per mode on pause and restored on resume, and a handler
 * registered with TvApkDownloadManager passes download updates to the app list.
 */
package com.obdano.multiscreenHelper.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obdano.multiscreenHelper.BaseActivity;
import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.app.adapter.AppListAdapter;
import com.obdano.multiscreenHelper.app.entity.AppInfo;
import com.obdano.multiscreenHelper.app.entity.FragmentListItem;
import com.obdano.multiscreenHelper.app.entity.ListItem;
import com.obdano.multiscreenHelper.app.entity.WeakHandler;
import com.obdano.multiscreenHelper.app.util.ApiUrls;
import com.obdano.multiscreenHelper.app.util.AppFactory;
import com.obdano.multiscreenHelper.app.util.SearchResultParser;
import com.obdano.multiscreenHelper.app.util.TvApkDownloadManager;
import com.obdano.multiscreenHelper.network.HttpClient2;
import com.obdano.multiscreenHelper.network.ProtocolCommands;
import com.obdano.multiscreenHelper.network.SearchApi;
import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.CategoryDataModel;
import com.obdano.multiscreenHelper.refresh.GridFooterHelper;
import com.obdano.multiscreenHelper.refresh.GridViewWithHeaderAndFooter;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;
import com.obdano.multiscreenHelper.onlineVideo.data.Constants;
import com.obdano.multiscreenHelper.util.JsonParseUtils;
import com.obdano.multiscreenHelper.util.Logger;
import com.obdano.multiscreenHelper.util.NetStateUtils;
import com.obdano.multiscreenHelper.views.CustomProgressBar;
import com.shizhefei.mvc.IAsyncDataSource;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCSwipeRefreshHelper;
import com.shizhefei.mvc.RequestHandle;
import com.shizhefei.mvc.ResponseSender;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchActivity extends BaseActivity {
    /**
     * Handed to TvApkDownloadManager in onCreate so that download messages reach this screen;
     * handleMessage drops a message once getOwner returns null.
     */
    private Handler mHandler = new SearchHandler(SearchActivity.this, TAG);
    /**
     * Compared with getIntent().getFlags() in onCreate, so the caller must pass 1 or 2 as the
     * intent flags; any other value leaves both search modes inactive.
     */
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_TVAPP = 2;

    private static String TAG = "SearchActivity";
    /**
     * Cap on remembered keywords, enforced by addHistory; loadHistory repeats the same cap as a
     * literal 5.
     */
    private static final int HISTORY_MAX = 5;

    /**
     * Page size sent with the app search and the second video source request.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Codes accepted by showEmptyState to pick the failure text and image.
     */
    private static final int STATE_FAILED = 3;
    private static final int STATE_EMPTY = 4;

    public EditText mInputEditText;
    private ImageView mSearchIcon;
    private TextView mCancleTextView;
    public ImageView mClearImg;
    private TextView mClearText;
    public RelativeLayout mShowLayout;
    private ListView mHistoryList;
    private GridView mHotKeyList;
    public RelativeLayout mHotLayout;
    public ListView mUserInputList;
    public TextView mUserDivider;
    public RelativeLayout mHistoryLayout;
    public TextView mHistoryDivider;
    public TextView mHotDivider;
    public RelativeLayout mVideoResultLayout;
    public RelativeLayout mTVappResultLayout;

    public HotKeywordAdapter mHotKeywordAdapter;
    public SearchHistoryAdapter mHistoryAdapter;
    public SearchHistoryAdapter mUserInputAdapter;
    /**
     * Suggestions shown by mUserInputAdapter; filled by initAutoComplete or appended by parseJson,
     * and cleared by the text watcher before each new lookup.
     */
    public List<String> keywordInputList = new ArrayList<String>();
    /**
     * Newest keyword first; the extra slot leaves room for the add-then-trim step in addHistory.
     * restoreHistory replaces this list object.
     */
    public List<String> historyList = new ArrayList<String>(
            HISTORY_MAX + 1);
    /**
     * Created fresh in doQuery's default branch; searchApp and refreshTvappUI read it, so a TV-app
     * search has to start there.
     */
    private SearchResultParser mSearchResult;
    /**
     * Sum of page-1 totals from the primary and secondary app sources; set to zero in
     * TvappLoader.refresh.
     */
    private int mTotalCount;
    public String mServerAddress;

    // video result
    public VideoSearchAdapter mVideoAdapter;
    public GridViewWithHeaderAndFooter mVideoResultGridView;
    private CustomProgressBar mLoadingLayout;
    public TextView mNoResultInfo;

    public SwipeRefreshLayout mVideoSwipeLayout;
    private MVCHelper<List<SearchVideoItem>> mVideoRefreshHandler;

    private ListView mAppList;
    // TvApp search result
    public AppListAdapter mTvappSearchAdapter;
    /**
     * Read by the hasMore() of both loaders; set by searchVideoMore for video and by
     * refreshTvappUI for apps.
     */
    public boolean hasMore = false;

    public SwipeRefreshLayout mTvappSwipeLayout;
    public TextView mNoTvappInfo;
    public ImageView mNoTvappImg;
    private CustomProgressBar mTvappSearchLoadingLayout;
    public int searchType;
    private MVCHelper<List<ListItem>> mTvappRefreshHandler;
    /**
     * Page counter shared by both loaders and doQuery; each loader's refresh sets it back to 1.
     */
    private int page = 1;
    public String keyword = null;
    /**
     * False marks the last request as failed, so the refresh*UI methods show the failure state
     * instead of data.
     */
    public boolean hasResult;
    /**
     * Every app item loaded since the last resetResults, across pages; its size is compared with
     * the server total to decide hasMore.
     */
    private List<ListItem> tvAppItems = new ArrayList<ListItem>();
    /**
     * Items of the page being loaded only; cleared in loadHomeGroup and sent to the callback in
     * refreshTvappUI.
     */
    private List<ListItem> tvappSearchs = new ArrayList<ListItem>();

    /**
     * Switches the panels on every edit: empty text brings back the hot and history panel, and any
     * other text shows the suggestion list.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        private String inputString;

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            inputString = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text hides both result layouts and their empty-state views, then reloads the
            // hot keywords.
            if (TextUtils.isEmpty(s.toString())) {
                mNoResultInfo.setVisibility(View.GONE);
                mNoVideoResultIcon.setVisibility(View.GONE);
                mVideoResultLayout.setVisibility(View.GONE);
                mNoTvappInfo.setVisibility(View.GONE);
                mNoTvappImg.setVisibility(View.GONE);
                mTVappResultLayout.setVisibility(View.GONE);
                mShowLayout.setVisibility(View.VISIBLE);
                mUserInputList.setVisibility(View.GONE);
                mUserDivider.setVisibility(View.GONE);
                mClearImg.setVisibility(View.INVISIBLE);
                getHotKeyword();
            } else {
                // Cleared first because parseJson and initAutoComplete append to this list;
                // without the clear, suggestions from earlier text would pile up.
                if (keywordInputList.size() != 0) {
                    keywordInputList.clear();
                }
                mClearImg.setVisibility(View.VISIBLE);
                mShowLayout.setVisibility(View.GONE);
                mUserInputList.setVisibility(View.VISIBLE);
                mUserDivider.setVisibility(View.VISIBLE);
                mVideoResultLayout.setVisibility(View.GONE);
                mTVappResultLayout.setVisibility(View.GONE);
                initAutoComplete(s.toString());
            }

        }
    };

    /**
     * Enter runs a manual search on key release only, so one press starts one query.
     */
    private View.OnKeyListener SearchKeyListen = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        doQuery(mInputEditText.getText().toString(), Constants.PullState.DEFAULT);
                        AnalyticsEvents.onMobclickAgentEvent(getApplicationContext(), "Video_Search_Video", "Search_Type",
                                getResources().getString(R.string.umeng_search_manual));
                        break;
                }
            }
            // Returning false leaves the key event to the view's default handling.
            return false;
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.img_search:
                    doQuery(mInputEditText.getText().toString(), Constants.PullState.DEFAULT);
                    break;
                case R.id.txt_cancle:
                    finish();
                    break;
                // Setting empty text also fires the watcher's empty branch; resetResults then
                // drops the loaded video and app data.
                case R.id.clear_btn:
                    mInputEditText.setText("");
                    mClearImg.setVisibility(View.INVISIBLE);
                    resetResults();
                    break;
                // Clears memory only; the stored entry is deleted at the next onPause, because
                // saveHistory removes the key when the list is empty.
                case R.id.history_clear:
                    if (historyList.size() != 0) {
                        historyList.clear();
                        mHistoryAdapter.notifyDataSetChanged();
                        mHistoryLayout.setVisibility(View.GONE);
                        mHistoryDivider.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Android window rule requires the window feature to be requested before content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.search_main);
        // The intent flags are used directly as the search mode, TYPE_VIDEO or TYPE_TVAPP.
        searchType = getIntent().getFlags();
        // Registers this screen's handler and page with the download manager; onResume sets the
        // page again after the user returns.
        TvApkDownloadManager.searchHandler = mHandler;
        TvApkDownloadManager.currentPage = TvApkDownloadManager.WhichPage.TVSEARCH;
        initViews();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TvApkDownloadManager.currentPage = TvApkDownloadManager.WhichPage.TVSEARCH;
        // Hot keywords and history are reloaded on every resume, so changes made elsewhere show up
        // on return.
        dataInit();
        restoreHistory();
        MobclickAgent.onPageStart(TAG);
        ProtocolCommands.getStartProgressOrState("App");
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd(TAG);
        super.onPause();
        // History is saved on every pause, which also handles a cleared list by deleting the
        // stored key.
        saveHistory();
        ProtocolCommands.getStopProgressOrState("App");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTvappSearchAdapter != null) {
            mTvappSearchAdapter.finishImageLoader();
        }
        if (mVideoRefreshHandler != null) {
            mVideoRefreshHandler.destory();
        }
        if (mTvappRefreshHandler != null) {
            mTvappRefreshHandler.destory();
        }
        // Cancels requests tagged with TAG, so late callbacks do not touch this screen's views
        // after it is destroyed.
        HttpClient2.cancerRequest(TAG);
    }

    /**
     * Looks up the views and hides the hot, history, suggestion and result areas until data
     * arrives.
     */
    protected void initViews() {
        mInputEditText = (EditText) findViewById(R.id.search_edit_text);
        mSearchIcon = (ImageView) findViewById(R.id.img_search);
        mCancleTextView = (TextView) findViewById(R.id.txt_cancle);
        mClearImg = (ImageView) findViewById(R.id.clear_btn);
        mClearText = (TextView) findViewById(R.id.history_clear);
        mHotLayout = (RelativeLayout) findViewById(R.id.layout_hot);
        mHotLayout.setVisibility(View.GONE);
        mHotDivider = (TextView) findViewById(R.id.txt_divider2);
        mHotDivider.setVisibility(View.GONE);
        mShowLayout = (RelativeLayout) findViewById(R.id.layout_show);
        mHistoryList = (ListView) findViewById(R.id.grid_history);
        mHotKeyList = (GridView) findViewById(R.id.grid_hot);
        mHotKeyList.setVisibility(View.INVISIBLE);
        mUserInputList = (ListView) findViewById(R.id.list_auto);
        mHistoryLayout = (RelativeLayout) findViewById(R.id.layout_history);
        mHistoryLayout.setVisibility(View.GONE);
        mHistoryDivider = (TextView) findViewById(R.id.txt_divider3);
        mHistoryDivider.setVisibility(View.GONE);
        mUserDivider = (TextView) findViewById(R.id.txt_divider4);
        mUserDivider.setVisibility(View.GONE);

        mVideoResultLayout = (RelativeLayout) findViewById(R.id.search_result);
        mVideoResultLayout.setVisibility(View.INVISIBLE);
        mVideoResultGridView = (GridViewWithHeaderAndFooter) findViewById(R.id.search_result_gridview);
        mVideoSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.search_video_pull);
        mNoResultInfo = (TextView) findViewById(R.id.no_search_result_video_text);
        mNoVideoResultIcon = (ImageView) findViewById(R.id.no_search_result_video_icon);
        mLoadingLayout = (CustomProgressBar) findViewById(R.id.search_result_loading_lay);

        mAppList = (ListView) findViewById(R.id.app_list);
        mTVappResultLayout = (RelativeLayout) findViewById(R.id.tv_search_result_layout_body);
        mTVappResultLayout.setVisibility(View.INVISIBLE);
        mTvappSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.search_tvapp_pull);
        mNoTvappInfo = (TextView) findViewById(R.id.no_search_result_tvapp_text);
        mNoTvappImg = (ImageView) findViewById(R.id.no_search_result_tvapp_icon);
        mTvappSearchLoadingLayout = (CustomProgressBar) findViewById(R.id.search_result_loading_tvapp);
    }

    /**
     * Attaches input listeners and builds adapters with null data; all three keyword lists share
     * keywordCallback, so tapping any keyword runs the same search.
     */
    public void initEvent() {

        mInputEditText.setOnKeyListener(SearchKeyListen);
        mInputEditText.addTextChangedListener(mTextWatcher);
        mClearImg.setOnClickListener(clickListener);
        mClearText.setOnClickListener(clickListener);
        mCancleTextView.setOnClickListener(clickListener);
        mSearchIcon.setOnClickListener(clickListener);

        mHotKeywordAdapter = new HotKeywordAdapter(this, null);
        mHotKeywordAdapter.setmKeyWordClickCallBack(keywordCallback);
        mHotKeyList.setAdapter(mHotKeywordAdapter);
        mHotKeyList.setOnItemClickListener(mHotKeywordAdapter);

        mHistoryAdapter = new SearchHistoryAdapter(this, null);
        mHistoryAdapter.setFrom("history");
        mHistoryAdapter.setmKeyWordClickCallBack(keywordCallback);
        mHistoryList.setAdapter(mHistoryAdapter);
        mHistoryList.setOnItemClickListener(mHistoryAdapter);

        mUserInputAdapter = new SearchHistoryAdapter(this, null);
        mUserInputAdapter.setFrom("user_input");
        mUserInputAdapter.setmKeyWordClickCallBack(keywordCallback);
        mUserInputList.setAdapter(mUserInputAdapter);
        mUserInputList.setOnItemClickListener(mUserInputAdapter);

        mVideoAdapter = new VideoSearchAdapter(null, this);
        mVideoResultGridView.setOnScrollListener(mVideoAdapter);
        mVideoResultGridView.setOnItemClickListener(mVideoAdapter);

        mVideoSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_light);
        mVideoSwipeLayout.setEnabled(false); // 下拉刷新,false:禁用下拉刷新,true:启用下拉刷新

        // The helper calls the data source's refresh, loadMore and hasMore and passes what those
        // send into the adapter.
        mVideoRefreshHandler = new MVCSwipeRefreshHelper<>(mVideoSwipeLayout);
        mVideoRefreshHandler.setDataSource(new VideoLoader());
        mVideoRefreshHandler.setAdapter(mVideoAdapter, new GridFooterHelper());


        // The app list adapter also handles scrolling and item clicks; onDestroy stops its image
        // loader and refreshProgress receives download progress.
        mTvappSearchAdapter = new AppListAdapter(this, mAppList, null, "search");
        mAppList.setAdapter(mTvappSearchAdapter);
        mAppList.setOnScrollListener(mTvappSearchAdapter);
        mAppList.setOnItemClickListener(mTvappSearchAdapter);

        mTvappSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_light);
        mTvappSwipeLayout.setEnabled(false);
        mTvappRefreshHandler = new MVCSwipeRefreshHelper<>(mTvappSwipeLayout);
        mTvappRefreshHandler.setDataSource(new TvappLoader());
        mTvappRefreshHandler.setAdapter(mTvappSearchAdapter);
    }

    /**
     * Loads video results; refresh starts at page 1 and loadMore moves the shared page counter
     * forward.
     */
    private class VideoLoader implements IAsyncDataSource<List<SearchVideoItem>> {
        @Override
        public RequestHandle refresh(
                final ResponseSender<List<SearchVideoItem>> callback
        ) throws Exception {
            page = 1;
            final RequestHandle result = loadVideos(callback, page);
            return result;
        }

        @Override
        public RequestHandle loadMore(
                final ResponseSender<List<SearchVideoItem>> callback
        ) throws Exception {
            page++;
            return loadVideos(callback, page);
        }

        @Override
        public boolean hasMore() {
            return hasMore;
        }

        /**
         * Requests page pageNo from the main video search. A null reply counts as a failure and an
         * empty reply as a successful search with no hits; any other reply triggers a second
         * request to another source for the same page, and the two are merged once that second
         * reply arrives.
         */
        private RequestHandle loadVideos(
                final ResponseSender<List<SearchVideoItem>> callback, final int pageNo) throws Exception {
            final List<SearchVideoItem> videos = new ArrayList<SearchVideoItem>();
            return SearchApi.searchVideo(pageNo, HttpClient2.encodeUrl(keyword), TAG,
                    new HttpClient2.ResponseCallback<String, Exception>() {
                        @Override
                        public void onSuccess(final String response) {
                            // A null reply marks the search as failed, so refreshVideoUI shows the
                            // failure state after the empty list is sent.
                            if (response == null) {
                                hasResult = false;
                                callback.sendData(videos);
                                refreshVideoUI(pageNo == 1 ? Constants.PullState.DEFAULT.ordinal() : Constants.PullState.PULL_FOOTER.ordinal(), callback, videos);
                            } else if (TextUtils.isEmpty(response)) {
                                hasResult = true;
                                callback.sendData(videos);
                                refreshVideoUI(pageNo == 1 ? Constants.PullState.DEFAULT.ordinal() : Constants.PullState.PULL_FOOTER.ordinal(), callback, videos);
                            } else {
                                try {
                                    SearchApi.searchKonkaSouce(pageNo, PAGE_SIZE, HttpClient2.encodeUrl(keyword), TAG, new HttpClient2.HttpCallback2<String>() {
                                        @Override
                                        public void onSuccess(String response2) {
                                            List<SearchVideoItem> konka = new ArrayList<SearchVideoItem>();
                                            // Answers of "" or "[]" from the second source leave
                                            // its list empty instead of being parsed.
                                            if (!TextUtils.isEmpty(response2) && !"[]".equals(response2)) {
                                                konka = JsonParseUtils.parseSearchKK(response2);
                                            }

                                            // The first reply is parsed only now, so the combined
                                            // page lists the second source's items first, followed
                                            // by the main search's items.
                                            CategoryDataModel data = (CategoryDataModel) JsonParseUtils.parseJson(CategoryDataModel.class,
                                                    SearchVideoItem.class, response);
                                            if (konka != null && konka.size() != 0) {
                                                videos.addAll(konka);
                                            }
                                            if (data.getCates() != null && data.getCates().size() != 0) {
                                                videos.addAll(data.getCates());
                                            }

                                            // Page 1 maps to DEFAULT, which allows the empty
                                            // state; later pages map to PULL_FOOTER, so an empty
                                            // follow-up page never replaces the results already
                                            // shown.
                                            int action = pageNo == 1 ? Constants.PullState.DEFAULT.ordinal() : Constants.PullState.PULL_FOOTER.ordinal();
                                            callback.sendData(videos);
                                            refreshVideoUI(action, callback, videos);
                                        }
                                    });
                                    // Set as soon as the second request is issued, before its
                                    // callback runs, so refreshVideoUI sees a success unless
                                    // issuing the request threw.
                                    hasResult = true;
                                } catch (Exception e) {
                                    hasResult = false;
                                }
                                // Probes the next page alongside the second request to decide
                                // whether more pages remain.
                                searchVideoMore(pageNo);
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            callback.sendError(e);
                        }
                    });
        }
    }

    /**
     * Loads app results; refresh resets the total and the page, and both paths go through
     * loadHomeGroup.
     */
    private class TvappLoader implements IAsyncDataSource<List<ListItem>> {
        @Override
        public RequestHandle refresh(
                final ResponseSender<List<ListItem>> callback
        ) throws Exception {
            mTotalCount = 0;
            page = 1;
            final RequestHandle result = loadHomeGroup(callback, page);
            return result;
        }

        @Override
        public RequestHandle loadMore(
                final ResponseSender<List<ListItem>> callback
        ) throws Exception {
            page++;
            return loadHomeGroup(callback, page);
        }

        @Override
        public boolean hasMore() {
            return hasMore;
        }

        public RequestHandle loadHomeGroup(
                final ResponseSender<List<ListItem>> callback, final int pageNo
        ) throws Exception {
            // Emptied for each page so that the callback receives only the new page's items, while
            // tvAppItems keeps the whole list.
            tvappSearchs.clear();
            // The application's channel is the source that decides which second store searchApp
            // queries.
            return searchApp(pageNo, MyApplication.mMesChannel, callback);
        }
    }

    /**
     * Sets hasMore by asking for page pageNo + 1. For example, after page 1 it fetches page 2: any
     * parsed entries set hasMore to true, and none or a parse error set it to false. A request
     * error leaves hasMore as it was.
     */
    public void searchVideoMore(final int pageNo) {
        SearchApi.searchVideo(pageNo + 1, HttpClient2.encodeUrl(keyword), TAG,
                new HttpClient2.ResponseCallback<String, Exception>() {
                    @Override
                    public void onSuccess(final String response) {
                        try {
                            CategoryDataModel data = (CategoryDataModel) JsonParseUtils.parseJson(CategoryDataModel.class,
                                    SearchVideoItem.class, response);
                            if (data.getCates().size() > 0) {
                                hasMore = true;
                            } else {
                                hasMore = false;
                            }
                        } catch (Exception e) {
                            hasMore = false;
                        }
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
    }

    /**
     * source is the search channel. The primary store is always queried first and parsed as record
     * version 1. For any source other than "kk", a second store is queried: "db" is parsed as
     * version 0 and "sf" as version 2. Any other source is fetched but not parsed. The UI is
     * refreshed either way.
     */
    public RequestHandle searchApp(
            final int pageNo, final String source, final ResponseSender<List<ListItem>> callback) {
        // The keyword is URL-encoded before it goes into the primary store's search address.
        String kkUrl = ApiUrls.getSearchResults(HttpClient2.encodeUrl(keyword), pageNo, PAGE_SIZE, "");
        Logger.info(TAG, "searchApp address:" + kkUrl);
        return HttpClient2.requestHandleHttpGetString(kkUrl, TAG,
                new HttpClient2.ResponseCallback<String, Exception>() {
                    @Override
                    public void onSuccess(String s) {
                        InputStream is = null;
                        // A null body skips parsing and leaves hasResult as it was, but the source
                        // check below still runs.
                        if (s != null) {
                            try {
                                is = new ByteArrayInputStream(s.getBytes());
                                if (is != null) {
                                    mSearchResult.parse(is);
                                    // Totals are added only on page 1. For example, a primary
                                    // total of 30 and a secondary total of 12 give mTotalCount 42.
                                    if (pageNo == 1) {
                                        mTotalCount = mTotalCount + mSearchResult.getTotal();
                                    }
                                    // Primary records are read as version 1, matching the parse
                                    // just done.
                                    loadTvappItems(mSearchResult, 1);
                                }
                                hasResult = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                                hasResult = false;
                            } finally {
                                if (is != null) {
                                    try {
                                        is.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        // The "kk" channel has only the primary store, so the UI is refreshed
                        // right away.
                        if (source.equals("kk")) {
                            refreshTvappUI(pageNo, mSearchResult, callback);
                        } else {
                            String otherAddr = AppFactory.getDataApi(source).getSearchResults(HttpClient2.encodeUrl(keyword), pageNo, PAGE_SIZE, "");
                            Logger.info(TAG, "otherAddr = " + otherAddr);
                            HttpClient2.httpGetotherString(otherAddr, TAG, new HttpClient2.HttpCallback<String>() {
                                @Override
                                public void onSuccess(String s1) {

                                    // The same parser object is reused for the second store, so
                                    // the total that refreshTvappUI reads comes from its state
                                    // after this parse.
                                    if (source.equals("db")) {
                                        mSearchResult.DBparse(s1);
                                        loadTvappItems(mSearchResult, 0);
                                    } else if (source.equals("sf")) {
                                        mSearchResult.SFparse(s1);
                                        loadTvappItems(mSearchResult, 2);
                                    }
                                    if (pageNo == 1) {
                                        mTotalCount = mTotalCount + mSearchResult.getTotal();
                                    }
                                    refreshTvappUI(pageNo, mSearchResult, callback);
                                }

                                @Override
                                public void onFail() {
                                    refreshTvappUI(pageNo, mSearchResult, callback);
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        callback.sendError(e);
                    }
                });

    }

    /**
     * Only hot keywords are loaded here; history is restored separately in onResume.
     */
    public void dataInit() {
        getHotKeyword();
    }

    /**
     * Runs a search for fromInput. Empty input does nothing, and no network shows a toast and
     * stops. Otherwise it hides the keyboard, stores the keyword, adjusts paging by action and
     * starts the helper of the current mode.
     */
    public void doQuery(String fromInput, Constants.PullState action) {
        if (TextUtils.isEmpty(fromInput)) {
            return;
        }
        InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        if (manager != null && getCurrentFocus() != null) {
            manager.hideSoftInputFromWindow(getCurrentFocus()
                    .getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        if (NetStateUtils.getAPNType(this) == NetStateUtils.NetState.NONE) {
            Toast.makeText(this, getString(R.string.load_state_net_disconn), Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        mUserInputList.setVisibility(View.GONE);
        keyword = fromInput;

        switch (action) {
            // A header pull keeps the page and parser as they are.
            case PULL_HEADER:
                break;
            case PULL_FOOTER:
                // A footer pull keeps the parser object but resets its state and moves the page
                // forward.
                if (mSearchResult != null) {
                    mSearchResult.reset();
                }
                page++;
                break;
            default:
                // A new search gets a new parser, shows both loading views and clears earlier
                // results so that pages from the old keyword are not mixed in.
                page = 1;
                mSearchResult = null;
                mSearchResult = new SearchResultParser();
                mLoadingLayout.setVisibility(View.VISIBLE);
                mTvappSearchLoadingLayout.setVisibility(View.VISIBLE);
                resetResults();
                break;
        }

        if (searchType == TYPE_VIDEO) {
            mTVappResultLayout.setVisibility(View.GONE);
            mNoResultInfo.setVisibility(View.GONE);
            mNoVideoResultIcon.setVisibility(View.GONE);
            mVideoResultLayout.setVisibility(View.VISIBLE);
            // The helper calls VideoLoader.refresh, which sets page back to 1 whatever the branch
            // above did.
            mVideoRefreshHandler.refresh();
            AnalyticsEvents.onMobclickAgentEvent(this, "Video_Search_Video", "Keywords", keyword);
        } else if (searchType == TYPE_TVAPP) {
            mNoTvappInfo.setVisibility(View.GONE);
            mNoTvappImg.setVisibility(View.GONE);
            mVideoResultLayout.setVisibility(View.GONE);
            mTVappResultLayout.setVisibility(View.VISIBLE);
            // Resets parser state before the loader parses the first page.
            mSearchResult.reset();
            mTvappRefreshHandler.refresh();

            AnalyticsEvents.onMobclickAgentEvent(this, "Appcation_Search_App", "Search_Content", keyword);
        }
    }

    /**
     * action is a PullState ordinal. A failure shows the failure state; an empty first page shows
     * the empty state; anything else is sent to the helper and the keyword is added to history, so
     * only searches that return results are remembered.
     */
    public void refreshVideoUI(int action, ResponseSender<List<SearchVideoItem>> callback, List<SearchVideoItem> listviDatas) {
        mLoadingLayout.setVisibility(View.GONE);
        if (!hasResult) {
            showEmptyState(STATE_FAILED);
        } else {
            if (action == Constants.PullState.DEFAULT.ordinal()
                    && (listviDatas == null || listviDatas.isEmpty())) {
                showEmptyState(STATE_EMPTY);
            } else {
                callback.sendData(listviDatas);
                addHistory(keyword);
            }
        }
    }

    /**
     * Hides the loading view, then shows the failure state, shows the empty state, or sends the
     * page and records the keyword.
     */
    public void refreshTvappUI(int action, SearchResultParser search, ResponseSender<List<ListItem>> callback) {
        mTvappSearchLoadingLayout.setVisibility(View.GONE);
        if (!hasResult) {
            showEmptyState(STATE_FAILED);
        } else {
            int totalNum = search.getTotal();
            // action is the page number; nothing found on the first page
            if (action == 1 && totalNum == 0) {
                // Sends the list built since resetResults, which is empty for a new search, so the
                // adapter is cleared behind the empty-state views.
                callback.sendData(tvAppItems);
                showEmptyState(STATE_EMPTY);
            } else {
                Logger.info("MultiScreenHelper", "search total:" + totalNum + "  mTvAppItems size:" + tvAppItems.size());
                // More pages exist while the server total exceeds the items loaded. For example, a
                // total of 25 gives 10 < 25 after page 1 (more), and 25 after page 3 (no more).
                if (totalNum > tvAppItems.size()) {
                    hasMore = true;
                } else {
                    hasMore = false;
                }

                callback.sendData(tvappSearchs);
                addHistory(keyword);
            }
        }
    }

    /**
     * Turns the parser's records of one format version into list items. The version must match the
     * parse that filled the parser: 0 after DBparse, 1 after parse, 2 after SFparse.
     */
    private void loadTvappItems(SearchResultParser search, int version) {
        // A server address from the reply wins; otherwise a fixed default is used, and each record
        // keeps this address for later use.
        if (!TextUtils.isEmpty(search.getServeraddr())) {
            mServerAddress = search.getServeraddr();
        } else {
            mServerAddress = "http://cdn.appstore.example";
        }
        List<AppInfo> records = search.getRecordList(version);
        // Returns before adding anything when the version has no records; mServerAddress has
        // already been updated.
        if (records == null || records.size() == 0) {
            return;
        }
        List<ListItem> appList = new ArrayList<>();
        for (int i = 0; i < records.size(); i++) {
            FragmentListItem info = new FragmentListItem();
            // Each record gets a new unchecked wrapper, which is added to tvAppItems always and to
            // the current page only if tvappSearchs does not already hold an equal item.
            info.checked = false;
            info.content = records.get(i);
            info.content.setServerAddr(mServerAddress);
            tvAppItems.add(info);
            if (!tvappSearchs.contains(info)) {
                appList.add(info);
            }
        }
        if (tvappSearchs != null) {
            tvappSearchs.addAll(appList);
        }
    }

    /**
     * Assigned in initViews and shown or hidden together with mNoResultInfo.
     */
    public ImageView mNoVideoResultIcon;


    /**
     * Fills and shows the empty-state text and image of the current mode; a state other than the
     * two codes shows the views with their current content.
     */
    private void showEmptyState(int state) {
        if (searchType == TYPE_TVAPP) {
            if (state == STATE_EMPTY) {
                mNoTvappInfo.setText(R.string.no_search_result_tvapp);
                mNoTvappImg.setImageResource(R.drawable.search_noapp);
            } else if (state == STATE_FAILED) {
                mNoTvappInfo.setText(R.string.no_search_result_fail);
                mNoTvappImg.setImageResource(R.drawable.search_nodata);
            }
            mNoTvappImg.setVisibility(View.VISIBLE);
            mNoTvappInfo.setVisibility(View.VISIBLE);
        } else {
            if (state == STATE_EMPTY) {
                mNoResultInfo.setText(R.string.no_search_result_video);
                mNoVideoResultIcon.setImageResource(R.drawable.search_nomovie);
            } else if (state == STATE_FAILED) {
                mNoResultInfo.setText(R.string.no_search_result_fail);
                mNoVideoResultIcon.setImageResource(R.drawable.search_nodata);
            }
            mNoResultInfo.setVisibility(View.VISIBLE);
            mNoVideoResultIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Empties the video adapter and the accumulated app list, and hides both result layouts.
     */
    private void resetResults() {
        mVideoAdapter.setVideoInfoList(null);
        mVideoResultLayout.setVisibility(View.GONE);
        tvAppItems.clear();
        mTvappSearchAdapter.notifyDataChanged(tvAppItems, true);
        mTVappResultLayout.setVisibility(View.GONE);

    }

    /**
     * Moves the keyword to the front, dropping an earlier copy, and trims the list to HISTORY_MAX.
     * For example, [a,b,c,d,e] plus c gives [c,a,b,d,e]; plus f gives [f,a,b,c,d,e], and index 5
     * (e) is removed.
     */
    private void addHistory(String history) {
        if (TextUtils.isEmpty(history)) {
            return;
        }
        if (historyList.contains(history)) {
            historyList.remove(history);
        }
        historyList.add(0, history);
        if (historyList.size() > HISTORY_MAX) {
            historyList.remove(HISTORY_MAX);
        }
        mHistoryDivider.setVisibility(View.VISIBLE);
        mHistoryLayout.setVisibility(View.VISIBLE);
        mHistoryAdapter.updateData(historyList);
    }

    /**
     * Stores history as one comma-separated string under a per-mode key. Inserting each entry at
     * position 0 reverses the order, so [c,b,a], newest first, becomes "a,b,c," with the oldest
     * first. An empty list deletes the key instead.
     */
    private void saveHistory() {
        String keys = "";
        if (searchType == TYPE_VIDEO) {
            keys = "microvideohistory";
        } else if (searchType == TYPE_TVAPP) {
            keys = "tvapphistory";
        }
        if (!historyList.isEmpty()) {
            SharedPreferences preferences = getSharedPreferences("SearchKeyWordHistory",
                    Context.MODE_PRIVATE);
            StringBuilder builder = new StringBuilder("");
            Iterator<String> it = historyList.iterator();
            while (it.hasNext()) {
                builder.insert(0, it.next() + ",");
            }
            // commit writes synchronously before onPause continues.
            preferences.edit().putString(keys, builder.toString()).commit();
        } else {
            getSharedPreferences("SearchKeyWordHistory",
                    Context.MODE_PRIVATE).edit().remove(keys).commit();
        }
    }

    /**
     * Replaces historyList with the stored copy and shows the history panel only when it has
     * entries.
     */
    private void restoreHistory() {
        historyList = loadHistory();
        if (historyList == null || historyList.isEmpty()) {
            return;
        }
        mHistoryLayout.setVisibility(View.VISIBLE);
        mHistoryDivider.setVisibility(View.VISIBLE);
        mHistoryAdapter.updateData(historyList);
    }

    /**
     * Reads the stored string for the current mode and returns it newest first. Java's split drops
     * the trailing empty piece, so "a,b,c," gives [a,b,c]; adding each entry at index 0 then gives
     * [c,b,a].
     */
    private List<String> loadHistory() {
        String keys = "";
        if (searchType == TYPE_VIDEO) {
            keys = "microvideohistory";
        } else if (searchType == TYPE_TVAPP) {
            keys = "tvapphistory";
        }
        List<String> hisList = new ArrayList<String>(HISTORY_MAX + 1);
        SharedPreferences preferences = getSharedPreferences("SearchKeyWordHistory",
                Context.MODE_PRIVATE);
        String keyTemp = preferences.getString(keys, null);
        String[] key = null;
        if (!TextUtils.isEmpty(keyTemp)) {
            Logger.debug(TAG, "key:" + keyTemp.toString());
            key = keyTemp.split(",");
        } else {
            Logger.debug(TAG, "key = null");
        }
        if (key != null) {
            String[] newKey = null;
            // The literal 5 matches HISTORY_MAX. Only the last five split entries, the newest, are
            // kept, and the trimmed set is written back to the preferences in the same order.
            if (key.length > 5) {
                newKey = new String[5];
                System.arraycopy(key, key.length - 5, newKey, 0, 5);
                StringBuilder builder = new StringBuilder();
                for (String str : newKey) {
                    builder.append(str + ",");
                }
                preferences.edit().putString(keys, builder.toString()).commit();
            }
            if(newKey != null){
                key = newKey;
            }
            // Adding each entry at index 0 reverses the stored oldest-first order into newest
            // first.
            hisList.clear();
            for (String hKey : key) {
                hisList.add(0, hKey);
            }
        }
        return hisList;
    }

    /**
     * Video mode asks the server for suggestions. App mode filters a copy of the history to the
     * entries that contain the typed text; if none match, the typed text itself becomes the only
     * suggestion. For example, history [music, news] and "mu" give [music].
     */
    public void initAutoComplete(final String str){
        if (searchType == TYPE_VIDEO) {
            requestAutoComplete(str);
        } else if (searchType == TYPE_TVAPP && keywordInputList != null) {
            keywordInputList.clear();
            keywordInputList.addAll(historyList);

            if (str != null && keywordInputList != null){
                for (int i = 0; i < keywordInputList.size(); i++){
                    if (!keywordInputList.get(i).contains(str)){
                        keywordInputList.remove(i);
                        // Steps the index back after a removal so that the element shifted into
                        // this position is checked too.
                        i--;
                    }
                }
            }
            if (keywordInputList.size() == 0){
                keywordInputList.add(str);
                mUserInputAdapter.updateData(keywordInputList);
            } else {
                mUserInputAdapter.updateData(keywordInputList);
            }
        }
    }

    /**
     * Asks the server for completions of non-empty text; parsed suggestions are appended to
     * keywordInputList, and if none arrive the typed text is offered instead.
     */
    private void requestAutoComplete(final String str){
        String keycode = str;
        try{
            if (!TextUtils.isEmpty(keycode) ){
                SearchApi.autoSearch(keycode, TAG, new HttpClient2.HttpCallback2<String>() {
                    @Override
                    public void onSuccess(String s) {
                        if (!TextUtils.isEmpty(s)){
                            parseJson(s);
                        }
                        if (keywordInputList.size() == 0){
                            keywordInputList.add(str);
                            mUserInputAdapter.updateData(keywordInputList);
                        } else {
                            mUserInputAdapter.updateData(keywordInputList);
                        }
                    }
                });
            }
        }catch(Exception e){
            Logger.debug(TAG, "自动补全解析失败");
        }
    }

    /**
     * Keeps the text from the first "{" to the last "}", so a reply wrapped in other text still
     * parses, then appends each string of the "s" array to keywordInputList. For example,
     * cb({"s":["a","b"]}) adds a and b. A reply without a properly ordered brace pair is ignored.
     */
    public void parseJson(String result) {

        if (result.indexOf("{") < 0 || result.lastIndexOf("}") < result.indexOf("{")) {
            return;
        }
        String jsonStr = result.substring
                (result.indexOf("{"), result.lastIndexOf("}")+1);
        System.out.println("jsonStr :" + jsonStr);
        try {
            JSONObject jsonObject = JSON.parseObject(jsonStr);
            JSONArray jsonArray = jsonObject.getJSONArray("s");
            if (jsonArray != null && jsonArray.size() !=0) {
                for (int i=0; i< jsonArray.size(); i++) {
                    keywordInputList.add(jsonArray.getString(i));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Putting the keyword in the box fires the text watcher, which shows the suggestion list.
     * doQuery runs afterwards and hides that list, so this order matters.
     */
    private SearchListener keywordCallback = new SearchListener() {
        @Override
        public void doSearch(String keyWord) {
            mInputEditText.setText(keyWord);
            Editable etext = mInputEditText.getText();
            // Places the cursor after the inserted keyword.
            if (etext instanceof Spannable) {
                Selection.setSelection((Spannable) etext, etext.length());
            }
            doQuery(keyWord, Constants.PullState.DEFAULT);
        }
    };

    /**
     * Loads hot keywords for the current mode; other mode values load nothing.
     */
    public void getHotKeyword() {

        if (searchType == TYPE_VIDEO) {
            loadHotKeywords();
        } else if (searchType == TYPE_TVAPP) {
            loadTvappKeywords();
        }
    }

    /**
     * A parse error is only logged; whatever the parser collected is still passed on, and an empty
     * reply skips the update.
     */
    private void loadHotKeywords() {
        SearchApi.getHotKeyWords(TAG, new HttpClient2.HttpCallback2<String>() {
            @Override
            public void onSuccess(String responseString) {
                if (!TextUtils.isEmpty(responseString)){
                    final HotKeywordParser parser = new HotKeywordParser();
                    try {
                        parser.parse(new ByteArrayInputStream(responseString.getBytes()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    showHotKeywords(parser.getHotKeyWordList());
                }
            }
        });
    }

    private void loadTvappKeywords() {
        // The keyword parser and API are chosen by the search channel. Only the first page of 10
        // keywords is requested.
        final KeywordResultParser parser = AppFactory.getKeywordParser(MyApplication.mMesChannel);

        String keywordUrl = AppFactory.getDataApi(MyApplication.mMesChannel).getKeywordList(1, 10, "");
        Logger.debug(TAG, keywordUrl);

        HttpClient2.httpGetData(keywordUrl, TAG, new HttpClient2.HttpCallback2<String>() {
            @Override
            public void onSuccess(String string) {
                InputStream is = null;
                try {
                    // A null reply marks the parser unsuccessful, and showHotKeywords is still
                    // called with the parser's list.
                    if (string != null) {
                        parser.parse(string);
                    } else {
                        parser.setSuccessful("no");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (parser != null)
                        parser.setSuccessful("no");
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                showHotKeywords(parser.getKeywordList());
            }
        });
    }

    /**
     * With a non-empty list, updates the hot keyword grid, shows the hot panel and slides the hot
     * and history panels down from one own height above into place over 800 ms.
     */
    private void showHotKeywords(List<String> keywords){
        Logger.debug("MultiScreenHelper", "setKeyWordUI keyword list size1:" + keywords.size());
        if(keywords != null && keywords.size() > 0){
            Logger.debug("MultiScreenHelper", "setKeyWordUI keyword list size:" + keywords.size());
            mHotKeywordAdapter.updateData(keywords);
            mHotLayout.setVisibility(View.VISIBLE);
            mHotDivider.setVisibility(View.VISIBLE);
            mHotKeyList.setVisibility(View.VISIBLE);
            TranslateAnimation transAni = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F,
                    Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF,
                    -1.0F, Animation.RELATIVE_TO_SELF, 0.0F);
            transAni.setDuration(800);
            mHotLayout.startAnimation(transAni);
            mHotDivider.startAnimation(transAni);
            mHistoryLayout.startAnimation(transAni);
            mHistoryDivider.startAnimation(transAni);
        }
    }

    /**
     * Callback that the keyword adapters use to start a search for a tapped keyword.
     */
    public interface SearchListener {
        public void doSearch(String keyword);
    }

    /**
     * Receives messages from TvApkDownloadManager and redraws the app list or updates its
     * progress.
     */
    public static class SearchHandler extends WeakHandler<SearchActivity> {
        Bundle mSavedBundle = null;

        public SearchHandler(SearchActivity owner, String tag) {
            super(owner, tag);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Logger.debug(TAG, "msg.what=" + msg.what);

            // The activity may already be gone, in which case the message is ignored.
            SearchActivity searchActivity = getOwner();
            if (searchActivity == null) {
                return;
            }
            // message codes sent through TvApkDownloadManager
            switch (msg.what) {
                // Code 21 redraws the list, code 32 redraws it only when arg1 is 1 or 3, and code
                // 34 passes arg1 to refreshProgress.
                case 21:
                    if (searchActivity.mTvappSearchAdapter != null) {
                        searchActivity.mTvappSearchAdapter.notifyDataSetChanged();
                    }
                    break;
                case 32:
                    switch (msg.arg1) {
                        case 1:
                        case 3:
                            if (searchActivity.mTvappSearchAdapter != null) {
                                searchActivity.mTvappSearchAdapter.notifyDataSetChanged();
                            }
                            break;
                    }
                    break;
                case 34:
                    if (searchActivity.mTvappSearchAdapter != null) {
                        searchActivity.mTvappSearchAdapter.refreshProgress(msg.arg1);
                    }
                    break;
            }
        }
    }
}
