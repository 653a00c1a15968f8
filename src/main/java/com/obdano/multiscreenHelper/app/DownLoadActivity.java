/*
 * Shows the queue of app download tasks kept by the shared TvApkDownloadManager and lets the user
 * cancel one task or all of them. onCreate publishes this activity's handler as
 * TvApkDownloadManager.downloadHandler. Messages sent to it reach DownloadHandler, which routes
 * them to refreshUI, downloadResult, refreshProgress or noTaskView. DownloadAdapter copies the
 * task list into its own list on each updateData and then sends message 0, so the empty-state
 * layout is re-checked after every data change. onResume and onPause start and stop progress
 * reporting for "App" only while tasks exist. Progress is redrawn in place for the visible row
 * that matches the manager's current task.
 */
package com.obdano.multiscreenHelper.app;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.obdano.multiscreenHelper.BaseActivity;
import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.app.entity.AppDetailInfo;
import com.obdano.multiscreenHelper.app.entity.AppInfo;
import com.obdano.multiscreenHelper.app.entity.WeakHandler;
import com.obdano.multiscreenHelper.app.util.TvApkDownloadManager;
import com.obdano.multiscreenHelper.network.ProtocolCommands;
import com.obdano.multiscreenHelper.util.Logger;
import com.obdano.multiscreenHelper.views.MyProgress;
import com.obdano.multiscreenHelper.views.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 下载管理界面
 */
public class DownLoadActivity extends BaseActivity {
    private static final String TAG = "DownLoadActvity";

    private Button cancelAllButton;
    private DownloadAdapter adapter;
    private ListView listView;
    private TextView noDownloadText;
    private LinearLayout cancelLayout;
    private ImageView noDownloadImage;
    private PullToRefreshView pullToRefreshView;

    /**
     * handleMessage ignores any message for which getOwner() yields null. onCreate publishes this
     * instance as TvApkDownloadManager.downloadHandler.
     */
    private final Handler handler = new DownloadHandler(this, TAG);

    /**
     * 处理消息
     */
    private static class DownloadHandler extends WeakHandler<DownLoadActivity> {

        public DownloadHandler(DownLoadActivity referencedObject, String Tag) {
            super(referencedObject, Tag);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dispatch on msg.what: 19 reloads the list from downloadTasks, 32 acts on a result
            // code in arg1, 34 carries a progress percentage in arg1, and 0 re-checks the
            // empty-state layout. Other codes are ignored.
            DownLoadActivity activity = getOwner();
            if (activity != null) {
                switch (msg.what) {
                    case 19:
                        activity.refreshUI(0);
                        break;
                    case 32:
                        // Only arg1 values 1, 3, 5 and 6 do anything, while 0, 2 and 4 have no
                        // effect. For 1, downloadResult also re-enables the first row's cancel
                        // button; for 3 it only reloads.
                        switch (msg.arg1) {
                            case 0:
                                break;
                            case 1:
                                activity.downloadResult(msg.arg1);
                                break;
                            case 2:
                                break;
                            case 3:
                                activity.downloadResult(msg.arg1);
                                break;
                            case 4:
                                break;
                            case 5:
                                // The list is refreshed only if removeSolve() returns true. The
                                // first visible child is the row whose cancel button is
                                // re-enabled, and then the adapter reloads from
                                // getDownloadAppList() rather than downloadTasks.
                                if (MyApplication.apkDownloadManager.removeSolve()) {
                                    if (activity.adapter != null) {
                                        if (activity.listView != null && activity.listView.getChildCount() > 0) {
                                            View v = activity.listView.getChildAt(0);
                                            ((ViewHolder) v.getTag()).cancelButton.setClickable(true);
                                            ((ViewHolder) v.getTag()).cancelButton.setEnabled(true);
                                        }

                                        activity.adapter.updateData(MyApplication.apkDownloadManager.getDownloadAppList());
                                    }
                                    // updateHandler is a static field that may be unset, hence the
                                    // null check. Message 18 with arg1 1 is the same one
                                    // CancelClickListener sends after a successful removal.
                                    if (TvApkDownloadManager.updateHandler != null) {
                                        Message msg2 = Message.obtain();
                                        msg2.what = 18;
                                        msg2.arg1 = 1;
                                        TvApkDownloadManager.updateHandler.sendMessage(msg2);
                                    }
                                }

                                break;
                            case 6:
                                // 重新安装
                                MyApplication.apkDownloadManager.reInstall();
                                break;
                        }
                        break;
                    case 34:
                        // msg.arg1: 当前任务的进度百分比
                        activity.refreshProgress(msg.arg1);
                        break;
                    case 0:
                        activity.noTaskView();
                        break;
                }
            }
        }
    }


    /**
     * Shared by the cancel-all button and initViews. It calls clear(0) on the manager and then
     * reloads the adapter from downloadTasks. That reload also re-checks the empty-state views
     * through message 0.
     */
    private final Runnable updateRunnable = new Runnable() {

        @Override
        public void run() {
            MyApplication.apkDownloadManager.clear(0);
            if (adapter != null) {
                adapter.updateData(TvApkDownloadManager.downloadTasks);
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("DownLoadActvity", "onCreate");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.tv_download_layout);
        // Must be set before this screen can receive manager messages, since the manager reaches
        // the activity only through this static field.
        TvApkDownloadManager.downloadHandler = handler;
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_download_activity);
        mToolbar.setTitle(R.string.tv_download_manager);
        setSupportActionBar(mToolbar);
        // initViews must run before initListeners, because initListeners uses cancelAllButton,
        // listView and pullToRefreshView, which are looked up there.
        initViews();
        initListeners();

    }

    /**
     * Pull-to-refresh loads nothing here. Both the header and footer listeners just end the
     * refresh at once, and initViews also calls lock() on the view.
     */
    private PullToRefreshView.OnHeaderRefreshListener headerRefreshListener = new PullToRefreshView.OnHeaderRefreshListener() {

        @Override
        public void onHeaderRefresh(PullToRefreshView view) {
            completeHeaderRefresh();
        }
    };

    private void completeHeaderRefresh() {
        pullToRefreshView.onHeaderRefreshComplete();
    }

    private PullToRefreshView.OnFooterRefreshListener footerRefreshListener = new PullToRefreshView.OnFooterRefreshListener() {

        @Override
        public void onFooterRefresh(PullToRefreshView view) {
            completeFooterRefresh();
        }

    };

    /**
     * Complete footer refresh.
     */
    private void completeFooterRefresh() {
        pullToRefreshView.onFooterRefreshComplete();
    }

    /**
     * 刷新下载列表
     */
    public void refreshUI(int arg) {

        // Only arg 0 does anything, and DownloadHandler always passes 0 for message 19. A null
        // adapter, which happens when the manager was null at startup, leaves the screen
        // unchanged.
        if (arg == 0) {
            if (adapter != null) {
                adapter.updateData(TvApkDownloadManager.downloadTasks);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Progress reporting for "App" is requested only when downloadTasks is non-empty. onPause
        // sends the matching stop under the same test.
        if (TvApkDownloadManager.downloadTasks != null
                && !TvApkDownloadManager.downloadTasks.isEmpty()) {
            ProtocolCommands.getStartProgressOrState("App");
        }

        // Marks the download screen as the current page in the manager's static state. onPause
        // does not reset it.
        TvApkDownloadManager.currentPage = TvApkDownloadManager.WhichPage.TVDOWNLOAD;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (TvApkDownloadManager.downloadTasks != null
                && !TvApkDownloadManager.downloadTasks.isEmpty()) {
            ProtocolCommands.getStopProgressOrState("App");
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clearing on every prepare keeps the toolbar free of option items. Returning true still
        // lets the menu be displayed.
        menu.clear();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The toolbar's home arrow simply closes this screen.
            case android.R.id.home:
                this.finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * 下载列表通用样式
     *
     */
    public class ViewHolder {
        /* 列表名称 */
        public TextView titleView;
        /* 取消安装按钮 */
        public Button cancelButton;
        /* app图标 */
        public ImageView iconView;
        /* app进度条 */
        public ProgressBar progressBar;
        /* 内容介绍 */
        public TextView summaryView;
        /* 进度数值 */
        public TextView progressText;
    }

    /**
     * 下载列表adapter.
     *
     */
    private class DownloadAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

        /**
         * 数据集合
         */
        private List<TvApkDownloadManager.DownloadTask> dataList = null;
        /**
         * Used for Glide and for string resources. initListeners passes the owning activity here.
         */
        private Context context;

        public DownloadAdapter(Context context,
                               List<TvApkDownloadManager.DownloadTask> data) {
            // dataList is always null at this point, so a new list is made. The adapter keeps its
            // own copy, so later changes to the manager's list appear only after updateData.
            if (dataList == null) {
                dataList = new ArrayList<TvApkDownloadManager.DownloadTask>();
            }
            if (data != null) {
                dataList.clear();
                dataList.addAll(data);
            }

            this.context = context;
        }

        /**
         * 更新数据并刷新列表。
         *
         * @param data
         */
        public void updateData(List<TvApkDownloadManager.DownloadTask> data) {
            // A null data keeps the current rows, but the empty-state check (message 0) and the
            // redraw still happen.
            if (data != null) {
                dataList.clear();
                dataList.addAll(data);
            }
            handler.sendEmptyMessage(0);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for an empty list. A position past the end still reaches get(), so
            // refreshProgress bounds its loop by getCount().
            return dataList == null || dataList.isEmpty() ? null : dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view;
            ViewHolder holder = null;

            // Rows are inflated once and then reused. DownloadHandler, downloadResult and
            // refreshProgress read back the ViewHolder stored as the view's tag.
            if (convertView == null) {
                view = LayoutInflater.from(DownLoadActivity.this).inflate(
                        R.layout.tv_list_download_item_fragment, null);
                holder = new ViewHolder();
                holder.titleView = (TextView) view.findViewById(R.id.tv_list_download_item_title);
                holder.cancelButton = (Button) view.findViewById(R.id.tv_list_download_item_action_cancel);
                holder.iconView = (ImageView) view.findViewById(R.id.tv_list_download_item_icon);
                holder.progressBar = (MyProgress) view
                        .findViewById(R.id.tv_list_download_item_install_progressBar);
                holder.summaryView = (TextView) view
                        .findViewById(R.id.tv_list_download_item_summary);
                holder.progressText = (TextView) view
                        .findViewById(R.id.tv_list_download_item_progress);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();

            }

            if (holder != null) {
                // Reset first, because a recycled row may still show the previous task's progress.
                holder.progressBar.setProgress(0);
                TvApkDownloadManager.DownloadTask task = dataList.get(position);
                // A task without data gets an empty title, the cover image and no cancel action.
                if (task == null || task.data == null) {
                    holder.titleView.setText("");
                    Glide.clear(holder.iconView);
                    holder.iconView.setImageResource(R.drawable.apk_cover_image);
                    holder.cancelButton.setOnClickListener(null);
                    return view;
                }
                // The row content comes from the AppInfo held in task.data: name, package, display
                // size, byte size and icon path.
                AppInfo appInfo = (AppInfo) task.data;
                String name = appInfo.getName();
                String packageName = appInfo.getPackageName();
                String size = appInfo.getSize();
                long byteSize = appInfo.getByteSize();
                String iconpath = appInfo.getIconUrl();
                // 非网络地址的图标位于任务的保存目录下
                if (!TextUtils.isEmpty(iconpath)) {
                    // A relative icon path is joined to the save directory. For example,
                    // "icon.png" with savePath "/sdcard/x" becomes "/sdcard/x/icon.png".
                    if (!iconpath.startsWith("http://") && !iconpath.startsWith("https://")) {
                        iconpath = task.savePath + "/" + appInfo.getIconUrl();
                    }
                }

                // The cover image serves as both the placeholder and the error image, so a row
                // always shows some icon.
                Glide.with(context).load(iconpath).placeholder(R.drawable.apk_cover_image).error(R.drawable.apk_cover_image).into(holder.iconView);

                // Each row's cancel action is bound to its task's package name, which is the key
                // passed to remove().
                holder.cancelButton.setOnClickListener(
                        new CancelClickListener(true, packageName, name));
                holder.titleView.setText(name);
                // Defaults shown before any progress is known: "0B" of the total size and the
                // waiting text.
                holder.summaryView.setText(String.format(context.getResources().getString(R.string.tv_download_progress_info), "0B", size));
                holder.progressText.setText(context.getResources().getString(R.string.tv_download_progress_waiting));
                // Finished tasks show the full size and 100% directly. Unfinished rows go through
                // updateProgressBar with MyApplication.pendingCount as the percent.
                if (task.finished) {
                    holder.progressBar.setProgress(100);
                    holder.summaryView.setText(String.format(context.getResources().getString(R.string.tv_download_progress_info), AppDetailInfo.byteSizeToString(byteSize + ""), size));
                    holder.progressText.setText("100%");
                } else {
                    updateProgressBar(holder, packageName, byteSize, size, MyApplication.pendingCount);
                }
            }
            return view;
        }

        /**
         * 更新指定包名对应项的下载进度。
         *
         * @param packageName
         */

        public void updateProgressBar(ViewHolder holder, String packageName, long byteSize, String sizeStr, int percent) {
            // Only the manager's current task gets real progress, matched by comparing its key
            // with packageName. Every other row keeps the bar at 0 and the waiting text set by
            // getView.
            if (MyApplication.apkDownloadManager.size() > 0) {
                TvApkDownloadManager.DownloadTask query = MyApplication.apkDownloadManager.getCurrentTask();
                holder.progressBar.setProgress(0);
                if (query != null) {
                    if (query.key.equals(packageName)) {
                        holder.progressBar.setProgress(percent);
                        // Downloaded bytes are estimated from the percentage using long
                        // arithmetic. For example, percent 40 and byteSize 5000000 give 40 *
                        // 5000000 / 100 = 2000000, which byteSizeToString then formats.
                        String prograss = AppDetailInfo.byteSizeToString(percent * byteSize / 100 + "");
                        holder.summaryView.setText(String.format(context.getResources().getString(R.string.tv_download_progress_info), prograss, sizeStr));
                        holder.progressText.setText(percent + "%");
                        // The cancel button is re-enabled only once the percent reaches 100 or
                        // more.
                        if (100 <= percent) {
                            holder.cancelButton.setClickable(true);
                            holder.cancelButton.setEnabled(true);
                        }

                        return;
                    }
                }
            }
            return;

        }


        /**
         * Both scroll callbacks do nothing.
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }


    /**
     * Captures the row's package name and app name when the row is bound, so a click acts on the
     * task the row showed when getView ran.
     */
    private class CancelClickListener implements View.OnClickListener {
        private boolean cancelEnabled;
        private String appName;
        private String packageName;

        public CancelClickListener(boolean enabled, String packageName, String appName) {
            super();
            this.cancelEnabled = enabled;
            this.packageName = packageName;
            this.appName = appName;
        }

        @Override
        public void onClick(View v) {
            // getView always passes true, so the removal path runs on every click. On success the
            // list reloads from getDownloadAppList() and updateHandler gets message 18. The
            // analytics event is sent whether or not remove succeeded.
            if (cancelEnabled) {
                v.setClickable(true);
                v.setLongClickable(true);
                if (MyApplication.apkDownloadManager.
                        remove(packageName)) {
                    if (adapter != null) {
                        v.setClickable(true);
                        adapter.updateData(MyApplication.apkDownloadManager.
                                getDownloadAppList());
                    }
                    if (TvApkDownloadManager.updateHandler != null) {
                        Message msg = Message.obtain();
                        msg.what = 18;
                        msg.arg1 = 1;
                        TvApkDownloadManager.updateHandler.sendMessage(msg);
                    }
                }
                HashMap<String, String> data = new HashMap<String, String>();
                // As written, tv_package_name holds the package name and tv_package_pkgname holds
                // the app name.
                data.put("tv_package_name", packageName);
                data.put("tv_package_pkgname", appName);
                MobclickAgent.onEvent(DownLoadActivity.this, "tv_cancel_download", data);


            }

            // Message 17 with arg1 1 is sent on every click, including when cancelEnabled is false
            // or remove failed.
            if (TvApkDownloadManager.updateHandler != null) {
                Message msg1 = Message.obtain();
                msg1.what = 17;
                msg1.arg1 = 1;
                TvApkDownloadManager.updateHandler.sendMessage(msg1);
            }

        }

    }

    private void initViews() {
        noDownloadText = (TextView) findViewById(R.id.no_download);
        noDownloadImage = (ImageView) findViewById(R.id.no_download_img);
        cancelLayout = (LinearLayout) findViewById(R.id.tv_cancel_ll);
        cancelAllButton = (Button) findViewById(R.id.tv_cancel_all_select_btn);
        // Runs as soon as its three views are found, before the list exists, so the empty state is
        // correct on first draw.
        noTaskView();
        listView = (ListView) findViewById(R.id.tv_list_view);
        pullToRefreshView = (PullToRefreshView) findViewById(R.id.tv_pull_list);
        pullToRefreshView.lock();
        try {
            // If no device is online (no app instance, no device manager, or an offline state) and
            // tasks remain, the queue is cleared through updateRunnable and a long toast is shown.
            // runOnUiThread runs it at once because onCreate is already on the UI thread. Any
            // exception is printed and startup continues.
            if (((MyApplication.instance == null) ||
                    (MyApplication.instance.deviceManager == null) ||
                    (!MyApplication.instance.deviceManager.getDevOnlineState()))
                    && (MyApplication.apkDownloadManager != null
                    && !MyApplication.apkDownloadManager.isEmpty())) {
                runOnUiThread(updateRunnable);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.disconnect_download), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Inits the Listeners.
     */
    private void initListeners() {
        cancelAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears through updateRunnable only when tasks exist, then re-checks the empty
                // state in either case.
                if (MyApplication.apkDownloadManager != null &&
                        !MyApplication.apkDownloadManager.isEmpty()) {
                    runOnUiThread(updateRunnable);
                }
                noTaskView();
            }

        });

        if (MyApplication.apkDownloadManager == null ||
                MyApplication.apkDownloadManager.isEmpty()) {
            // The button starts disabled when there are no tasks.
            cancelAllButton.setEnabled(false);
        }
        // Without a manager no adapter is created, so adapter stays null and the other methods
        // check for it.
        if (MyApplication.apkDownloadManager != null) {
            adapter = new DownloadAdapter(DownLoadActivity.this,
                    MyApplication.apkDownloadManager.getDownloadAppList());
            listView.setAdapter(adapter);
            listView.setOnScrollListener(adapter);

            pullToRefreshView.setHeaderViewBackgroundColor(Color.WHITE);
            pullToRefreshView.setFooterViewBackgroundColor(Color.WHITE);
            // Header and footer text is light grey, RGB 172,172,172, on a white background.
            pullToRefreshView.setHeaderViewTextColor(Color.rgb(172, 172, 172));
            pullToRefreshView.setFooterViewTextColor(Color.rgb(172, 172, 172));
            pullToRefreshView.setOnHeaderRefreshListener(headerRefreshListener);
            pullToRefreshView.setOnFooterRefreshListener(footerRefreshListener);
        }
    }

    /**
     * .下载暂无任务时设置布局显示
     */
    public void noTaskView() {
        // The empty-state text and image and the cancel-all bar are never shown together; the
        // choice depends on whether the manager has tasks. A null manager counts as empty.
        if (MyApplication.apkDownloadManager == null || MyApplication.apkDownloadManager.isEmpty()) {
            noDownloadText.setVisibility(View.VISIBLE);
            noDownloadImage.setVisibility(View.VISIBLE);
            cancelLayout.setVisibility(View.GONE);
        } else {
            noDownloadText.setVisibility(View.GONE);
            noDownloadImage.setVisibility(View.GONE);
            cancelLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * down load view for info result
     */
    public void downloadResult(int arg) {
        if (adapter != null) {
            // arg 1 also re-enables the first visible row's cancel button before reloading. Any
            // other arg only reloads from downloadTasks.
            if (1 == arg) {
                if (listView != null && listView.getChildCount() > 0) {
                    View v = listView.getChildAt(0);
                    ((ViewHolder) v.getTag()).cancelButton.setClickable(true);
                    ((ViewHolder) v.getTag()).cancelButton.setEnabled(true);
                }
                adapter.updateData(TvApkDownloadManager.downloadTasks);
            } else {
                adapter.updateData(TvApkDownloadManager.downloadTasks);
            }
        }

    }

    /**
     * Updates the progress of the current task in the visible rows.
     */

    public void refreshProgress(int arg) {
        try {
            // Returns early when there are no tasks, no online device, no rows shown or no
            // adapter. Otherwise it walks the visible positions, clamped to getCount(). Only the
            // row whose task key equals the current task, and whose AppInfo package equals that
            // key, is updated.
            if (MyApplication.apkDownloadManager.size() > 0) {
                if ((MyApplication.instance == null) || (MyApplication.instance.deviceManager == null)
                        || (!MyApplication.instance.deviceManager.getDevOnlineState())) {
                    return;
                }
                if (listView.getChildCount() <= 0) {
                    return;
                }

                if (adapter == null) return;

                TvApkDownloadManager.DownloadTask query = MyApplication.apkDownloadManager.getCurrentTask();
                if (query != null) {
                    int first = listView.getFirstVisiblePosition();

                    for (int i = first; i <= listView.getLastVisiblePosition() && i < adapter.getCount(); i++) {

                        // Maps an adapter position to a child index by subtracting the first
                        // visible position. For example, first visible 3 and i 5 give child 2.
                        View view = listView.getChildAt(i - listView.getFirstVisiblePosition());// 第i项的view

                        if (view == null
                                || adapter.getItem(i) == null) {
                            // A missing child or item stops the walk rather than skipping to the
                            // next row.
                            break;
                        }
                        ViewHolder holder = (ViewHolder) view.getTag();
                        TvApkDownloadManager.DownloadTask task = (TvApkDownloadManager.DownloadTask) adapter.getItem(i);
                        if (holder != null) {
                            if (task != null) {
                                if (task.key.equals(query.key)) {
                                    AppInfo appInfo = (AppInfo) query.data;
                                    if (appInfo != null && query.key.equals(appInfo.getPackageName())) {
                                        adapter.updateProgressBar(holder, appInfo.getPackageName(), appInfo.getByteSize(), appInfo.getSize(), arg);
                                    }
                                }
                            }
                        }


                    }
                }

            }

        } catch (Exception e) {
            // Any exception is printed and this progress update is dropped.
            e.printStackTrace();
        }
    }
}
