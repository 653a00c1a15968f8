/*
 * Shows one app category as a paged, pull-to-refresh list of apps and routes a floating button to
 * device control or device pairing. The MVC helper calls RefreshDataSource.refresh or loadMore,
 * which builds the page URL and issues a tagged HTTP GET. handleResponse parses the reply, updates
 * the shared pageNumber, totalCount and appList, and hands the page to the helper's adapter.
 * ActivityHandler takes messages posted to the handler that refreshAdapter publishes, and redraws
 * the adapter or its progress.
 */
package com.obdano.multiscreenHelper.app;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.obdano.multiscreenHelper.BaseActivity;
import com.obdano.multiscreenHelper.DeviceActivity;
import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.app.adapter.AppListAdapter;
import com.obdano.multiscreenHelper.app.base.CategoryAppListInfoParse;
import com.obdano.multiscreenHelper.app.entity.AppInfo;
import com.obdano.multiscreenHelper.app.entity.FragmentListItem;
import com.obdano.multiscreenHelper.app.entity.ListItem;
import com.obdano.multiscreenHelper.app.entity.WeakHandler;
import com.obdano.multiscreenHelper.app.util.AppFactory;
import com.obdano.multiscreenHelper.app.util.TvApkDownloadManager;
import com.obdano.multiscreenHelper.intelligentControl.ControlActivity;
import com.obdano.multiscreenHelper.network.HttpClient2;
import com.obdano.multiscreenHelper.network.ProtocolCommands;
import com.obdano.multiscreenHelper.refresh.RefreshButtonHelper;
import com.obdano.multiscreenHelper.util.FloatButtonHelper;
import com.obdano.multiscreenHelper.util.Logger;
import com.obdano.multiscreenHelper.util.TimedMessage;
import com.obdano.multiscreenHelper.views.ButtonFloat;
import com.obdano.multiscreenHelper.views.LoadingView;
import com.shizhefei.mvc.IAsyncDataSource;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCSwipeRefreshHelper;
import com.shizhefei.mvc.RequestHandle;
import com.shizhefei.mvc.ResponseSender;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CategoryAppListActivity extends BaseActivity {

    /**
     * Used as the log tag, the WeakHandler tag and the HTTP request tag, so onDestroy's
     * cancerRequest(TAG) matches the requests made in requestPage.
     */
    private static String TAG = "CategoryAppListActivity";

    /**
     * One-based page index shared by RefreshDataSource and handleResponse; refresh resets it to 1,
     * loadMore advances it, and failures step it back.
     */
    private int pageNumber = 1;
    private static final int PAGE_SIZE = 20;
    private int pageSize = PAGE_SIZE;
    /**
     * Total item count reported by the server; parsed in handleResponse, and 0 when the field is
     * not a number, which makes hasMore false.
     */
    private int totalCount;
    private String requestUrl;
    /**
     * Every item loaded since the last page-1 response; its size is compared with totalCount to
     * decide whether more pages exist.
     */
    private List<ListItem> appList = new ArrayList<ListItem>();
    private String categoryName;
    private String channel;
    private String categoryId;
    /**
     * Last non-empty server address from a response; it is kept across pages when a later reply
     * leaves the field out.
     */
    private String serverAddress;
    private ListView listView;
    private Handler handler = new ActivityHandler(this,TAG);
    private LoadingView loadingView;
    private ButtonFloat addButton;
    private SwipeRefreshLayout swipeRefresh;
    private MVCHelper<List<ListItem>> refreshLoader;

    private CategoryAppListInfoParse infoParser;
    private AppListAdapter appAdapter;


    private LoadingView.RetryListener retryListener = new LoadingView.RetryListener() {
        @Override
        public void onRetry() {
            refreshLoader.refresh();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.tv_category_list_activity);

        Intent intent = getIntent();
        // Views and the first refresh are set up only when an intent is present; the three extra
        // keys match those CategoryFragment.onItemClick puts.
        if (intent != null ) {
            categoryName = intent.getStringExtra("category");
            channel = intent.getStringExtra("channel");
            categoryId = intent.getStringExtra("categoryId");

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_categore_app_activity);
            toolbar.setTitle(categoryName);
            setSupportActionBar(toolbar);

            initViews();
            refreshLoader.refresh();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Paired with getStopProgressOrState in onPause, so the "App" start/stop calls bracket the
        // time the activity is in front.
        ProtocolCommands.getStartProgressOrState("App");
        TvApkDownloadManager.currentPage = TvApkDownloadManager.WhichPage.TVCATEGORY;
        FloatButtonHelper.floatBtnChange(CategoryAppListActivity.this,addButton);
        // Runs on every resume so rows redraw with any state that changed while the activity was
        // hidden.
        refreshAdapter();
    }


    @Override
    protected void onPause() {
        super.onPause();
        ProtocolCommands.getStopProgressOrState("App");
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (appAdapter != null) {
            appAdapter.finishImageLoader();
        }
        // destory and cancerRequest are called after the image loader is finished, so no pending
        // page response is handed on once the activity is gone.
        refreshLoader.destory();
        HttpClient2.cancerRequest(TAG);
    }

    private void initViews() {

        listView = (ListView) findViewById(R.id.tv_list_view);
        try {
            // Overscroll glow is switched off only on API level 9 and above.
            if (9 <= Build.VERSION.SDK_INT) {
                listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            }
        } catch (NumberFormatException e) {
        }
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.tv_pull_list);
        appAdapter = new AppListAdapter(this, listView, null,categoryName);
        listView.setOnItemClickListener(appAdapter);
        loadingView = (LoadingView) findViewById(R.id.category_list_loading);
        loadingView.setmLoadCallBack(retryListener);

        addButton = (ButtonFloat) findViewById(R.id.float_button_app);
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FloatButtonHelper.UmengRecord(CategoryAppListActivity.this);
                try {
                    // Three cases: an online device opens ControlActivity; a connection in
                    // progress posts a TimedMessage with the connecting IP and 0 on EventBus;
                    // otherwise DeviceActivity opens to pick a device. Any exception is printed
                    // and the tap does nothing more.
                    if (MyApplication.instance != null && MyApplication.instance.deviceManager != null && MyApplication.instance.deviceManager.getDevOnlineState()) {
                        Intent intent = new Intent();
                        intent.setClass(CategoryAppListActivity.this, ControlActivity.class);
                        startActivity(intent);
                    } else if (MyApplication.instance.connecting) {
                        EventBus.getDefault().post(new TimedMessage(MyApplication.instance.connectedIp, 0));
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(CategoryAppListActivity.this, DeviceActivity.class);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light);
        // The helper is built after appAdapter exists, because setAdapter below binds that adapter
        // and a RefreshButtonHelper tied to the floating button.
        refreshLoader = new MVCSwipeRefreshHelper<List<ListItem>>(swipeRefresh);
        refreshLoader.setDataSource(new RefreshDataSource());
        RefreshButtonHelper refreshButtonHelper = new RefreshButtonHelper();
        refreshButtonHelper.setButtonFloat(addButton);
        refreshLoader.setAdapter(appAdapter, refreshButtonHelper);
    }


    private void refreshAdapter() {
        // Publishes this activity's handler in the static TvApkDownloadManager.categoryHandler
        // field, so messages posted there reach ActivityHandler.
        TvApkDownloadManager.categoryHandler = handler;
        if (appAdapter != null)
            appAdapter.notifyDataSetChanged();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and returns false, so the key is not passed on to the
        // superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class RefreshDataSource implements IAsyncDataSource<List<ListItem>> {

        @Override
        public RequestHandle refresh(final ResponseSender<List<ListItem>> dataCallback) throws Exception {
            pageNumber = 1;
            // refresh always reloads from page 1; handleResponse then clears appList before adding
            // the new items.
            return requestPage(dataCallback, pageNumber);
        }

        @Override
        public RequestHandle loadMore(final ResponseSender<List<ListItem>> dataCallback) throws Exception {
            pageNumber = pageNumber + 1;
            return requestPage(dataCallback, pageNumber);
        }

        @Override
        public boolean hasMore() {
            // Example with totalCount 45 and pageSize 20: after pages 1 and 2 appList holds 40 and
            // 40 < 45, so more loads; page 3 brings it to 45 and loading stops.
            return appList.size() < totalCount;
        }


        private RequestHandle requestPage(final ResponseSender<List<ListItem>> dataCallback, final int pageNumber) throws Exception {
            // The category name is URL-encoded before being put in the URL; categoryId, page
            // number and page size are passed as they are.
            requestUrl = AppFactory.getDataApi(channel).getSortAppListInfo(HttpClient2.encodeUrl(categoryName), categoryId, pageNumber, pageSize, "");

            Logger.info("MultiScreenHelper", "CategoryAppListActivity:" + requestUrl);

            return HttpClient2.requestHandleHttpGetString(requestUrl, TAG, new HttpClient2.ResponseCallback<String, Exception>() {
                @Override
                public void onSuccess(String xmlStr) {
                    handleResponse(xmlStr, dataCallback);
                }

                @Override
                public void onError(Exception e) {
                    // Steps the page back only when this failed request is still the latest one; a
                    // refresh that already reset pageNumber to 1 is not undone. Example: loadMore
                    // moves to page 3, it fails, pageNumber returns to 2, and the next loadMore
                    // asks for page 3 again.
                    if (pageNumber > 1 && CategoryAppListActivity.this.pageNumber == pageNumber) {
                        CategoryAppListActivity.this.pageNumber = pageNumber - 1;
                    }
                    dataCallback.sendError(e);
                }
            });
        }
    }

    /**
     * Parses one page. A null body or a parse exception marks the parser unsuccessful, which shows
     * a toast and sends an error to dataCallback.
     */
    private void handleResponse(String xmlStr, final ResponseSender<List<ListItem>> dataCallback) {
        InputStream is = null;
        // A fresh parser is taken for each response according to the channel, so one page's result
        // does not carry into the next.
        CategoryAppListInfoParse infoParser = AppFactory.getAppInfoParser(channel);
        try {
            if (xmlStr != null) {
                infoParser.parse(xmlStr);
            } else {
                infoParser.setSuccessful("no");
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (infoParser != null) {
                infoParser.setSuccessful("no");
            }
        }finally {

            if(is != null){
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        this.infoParser = infoParser;

        if (!"yes".equals(this.infoParser.getSuccessful())) {
            Toast.makeText(this, getString(R.string.load_data_fail), Toast.LENGTH_SHORT).show();
            // A failed later page steps pageNumber back so that the next loadMore asks for the
            // same page again; page 1 stays at 1.
            if (pageNumber > 1) {
                pageNumber = pageNumber - 1;
            }
            dataCallback.sendError(new Exception(getString(R.string.load_data_fail)));
        } else {
            try {
                totalCount = Integer.parseInt(this.infoParser.getTotal());
            } catch (NumberFormatException e) {
                totalCount = 0;
            }
            if (this.infoParser.getServeraddr() != null && !"".equals(this.infoParser.getServeraddr()))
                serverAddress = this.infoParser.getServeraddr();

            FragmentListItem item;
            List<AppInfo> appInfosList = this.infoParser.getAppInfos();

            if (appInfosList != null && appInfosList.size() != 0) {
                // Any non-empty page switches the loading view to SUCCESS, including a later page
                // after a NO_DATA state.
                loadingView.loadState(LoadingView.LoadState.SUCCESS);

                List<ListItem> itemList = new ArrayList<ListItem>();
                for (int i = 0; i < appInfosList.size(); i++) {
                    item = new FragmentListItem();
                    item.checked = false;
                    item.content = appInfosList.get(i);
                    // Each app gets the current serverAddress, which may come from an earlier page
                    // when this response had none.
                    item.content.setServerAddr(serverAddress);
                    itemList.add(item);
                }
                // appList is cleared only once a page-1 response has arrived, so the old list
                // stays in place while a refresh is in progress.
                if (pageNumber == 1) {
                    appList.clear();
                }

                appList.addAll(itemList);
                dataCallback.sendData(itemList);

            } else {
                // An empty page 1 clears the list and shows NO_DATA; an empty later page only
                // sends an empty list, so rows already loaded stay.
                if (pageNumber == 1) {
                    appList.clear();
                    loadingView.loadState(LoadingView.LoadState.NO_DATA);
                }
                dataCallback.sendData(new ArrayList<ListItem>());
            }
        }
    }


    /**
     * Holds the activity through WeakHandler; once getOwner returns null, incoming messages are
     * logged and otherwise ignored.
     */
    public static class ActivityHandler extends WeakHandler<CategoryAppListActivity>{

        public ActivityHandler(CategoryAppListActivity owner, String tag) {
            super(owner, tag);
        }
        Bundle state = null;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Logger.debug(TAG, "msg.what=" + msg.what);
            final CategoryAppListActivity activity = getOwner();
            if(activity != null){
                switch (msg.what){
                    case 21:
                        if(activity.appAdapter != null)
                            activity.appAdapter.notifyDataSetChanged();
                        break;
                    case 32:// 刷新UI
                        // Only arg1 values 1 and 3 redraw the list; any other arg1 under what 32
                        // is ignored.
                        switch (msg.arg1) {
                            case 1:
                            case 3:
                                if (activity.appAdapter != null)
                                    activity.appAdapter.notifyDataSetChanged();
                                break;
                        }
                        break;
                    case 34:// 刷新进度
                        // arg1 is passed on to the adapter's refreshProgress as it is.
                        if(activity.appAdapter != null)
                            activity.appAdapter.refreshProgress(msg.arg1);
                        break;

                }
            }

        }
    }
}
