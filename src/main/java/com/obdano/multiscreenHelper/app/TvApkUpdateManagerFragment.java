/*
 * Shows the list of apps awaiting an update and lets the user queue one TvApkDownloadManager
 * download task per app, or one for every listed app at once. The list comes from
 * MyApplication.downloadingApks: initViews copies it into the adapter, and getUpdateList copies it
 * again and refreshes the count label and select-all button. Each download and icon URL is built
 * from the connected device's local IP and the TV HTTP port. The host must call setHandler before
 * the user pulls to refresh, because finishRefresh posts to that handler without a null check. The
 * same handler receives a message each time a task is queued.
 */
package com.obdano.multiscreenHelper.app;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.app.entity.AppDetailInfo;
import com.obdano.multiscreenHelper.app.util.TvApkDownloadManager;
import com.obdano.multiscreenHelper.app.util.TvAssistantControl;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;
import com.obdano.multiscreenHelper.util.Logger;
import com.obdano.multiscreenHelper.views.CustomProgressBar;
import com.obdano.multiscreenHelper.views.PullToRefreshView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TvApkUpdateManagerFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * Log and fragment tag.
     */
    public static final String TAG = "TvApkUpdateManagerFragment";
    public View contentView;
    private ListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private CustomProgressBar loadingBar;
    private TextView updateCountView;
    private Button selectAllButton;
    /**
     * Supplied from outside through setHandler. It posts the delayed refresh and lock-reset
     * runnables and receives the message sent after a task is queued.
     */
    private Handler handler;
    private boolean isViewActive;
    /**
     * Lets showCheckNew reload the adapter only on its first call.
     */
    private boolean pendingInitialCheck = true;
    private UpdateListAdapter adapter;
    private List<AppDetailInfo> apkList = new ArrayList<AppDetailInfo>();

    /**
     * Static, so one lock covers every instance of this fragment. The select-all click sets it,
     * and ResetUpdateLockTask clears it 20 seconds later. A failed select-all click also clears
     * it.
     */
    private static boolean updateLocked = false;


    /**
     * Does the same work as onRefresh when a PullToRefreshView header pull completes: it schedules
     * the spinner to stop, then sends an update request.
     */
    private PullToRefreshView.OnHeaderRefreshListener headerRefreshListener = new PullToRefreshView.OnHeaderRefreshListener() {
        @Override
        public void onHeaderRefresh(PullToRefreshView view) {
            finishRefresh();
            requestRefresh();
        }
    };

    /**
     * A footer pull only sends an update request. It does not stop the spinner.
     */
    private PullToRefreshView.OnFooterRefreshListener footerRefreshListener = new PullToRefreshView.OnFooterRefreshListener() {
        @Override
        public void onFooterRefresh(PullToRefreshView view) {
            requestRefresh();
        }
    };

    /**
     * Allows a header pull only. Footer pull, more-data loading and the progress bars all report
     * false.
     */
    private PullToRefreshView.RefreshCallbacks pullCallbacks = new PullToRefreshView.RefreshCallbacks() {

        @Override
        public boolean isCanRefresh() {
            return false;
        }

        @Override
        public boolean isHeaderProgressBarVisible() {
            return false;
        }

        @Override
        public boolean isFooterProgressBarVisible() {
            return false;
        }

        @Override
        public boolean isEnableHeaderPull() {
            return true;
        }

        @Override
        public boolean isEnableFooterPull() {
            return false;
        }

        @Override
        public boolean isHaveMoreData() {
            return false;
        }
    };

    /**
     * Inflates the list layout without a parent. It only looks up the fragment's own views. Views
     * that belong to the host activity are looked up later, in initViews.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.tv_update_list_fragment, null);
        listView = (ListView) root.findViewById(R.id.tv_update_list_view);
        swipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.pull_update_list);
        loadingBar = (CustomProgressBar) root.findViewById(R.id.tv_update_loadingBar);
        return root;
    }

    /**
     * Unregisters from EventBus and clears isViewActive when the view is torn down.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        this.isViewActive = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.initViews();
    }

    /**
     * Hides the loading bar, then wires up the count label and select-all button. Both are found
     * in the host activity's layout, not in this fragment's view, so the activity must already
     * contain them. The adapter starts with a copy of MyApplication.downloadingApks.
     */
    private void initViews() {
        this.loadingBar.setVisibility(View.GONE);
        updateCountView = (TextView) this.getActivity().findViewById(
                R.id.tv_update_update_count);

        // Same count formatting as getUpdateList. The select-all button stays hidden here even
        // when two or more apps are listed, until getUpdateList runs.
        int selectCount = MyApplication.downloadingApks.size();
        SpannableStringBuilder sb = new SpannableStringBuilder(String.format(
                MyApplication.instance.getResources().getString(
                        R.string.tv_update_all_count), selectCount));
        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.rgb(0, 171,
                236));
        // The color span starts at character 1 and ends, exclusive, at the digit count plus 2. For
        // a count of 7 it covers indices 1 to 2, and for a count of 12 it covers indices 1 to 3.
        // The span assumes the formatted string puts the number at index 1.
        sb.setSpan(redSpan, 1, String.valueOf(selectCount).length() + 1 + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        updateCountView.setText(sb);

        selectAllButton = (Button) this.getActivity().findViewById(
                R.id.tv_update_all_select_btn);
        selectAllButton.setOnClickListener(new SelectAllClickListener());
        selectAllButton.setVisibility(View.INVISIBLE);

        adapter = new UpdateListAdapter(MyApplication.downloadingApks);
        listView.setAdapter(adapter);

        //refresh list view
        swipeRefreshLayout.setOnRefreshListener(this);
        // A pull of 200 units triggers onRefresh.
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright);
        swipeRefreshLayout.setDistanceToTriggerSync(200);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        listView.setOnItemClickListener(adapter);

    }

    /**
     * Asks the TV assistant for updates when that feature is supported. It always asks the
     * download manager for the update list.
     */
    private void checkForUpdates() {
        if (TvAssistantControl.isSupportTvAssistant()) {
            TvAssistantControl.sendRequestUpdate(1);
        }
        MyApplication.apkDownloadManager.getUpdateApk();
    }

    /**
     * Stops the swipe spinner 500 ms later, so the refresh indicator stays visible briefly. The
     * runnable also removes itself from the handler.
     */
    private void finishRefresh() {
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(this);
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 500);
    }

    /**
     * Sends an update request only when the TV assistant is supported. On other devices a pull
     * does nothing beyond stopping the spinner.
     */
    private void requestRefresh() {
        if (TvAssistantControl.isSupportTvAssistant()) {
            TvAssistantControl.sendRequestUpdate(1);

            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.removeCallbacks(this);
                }
            }, 2000);
        }
    }

    /**
     * Reloads the adapter only in mode 0 and only once the adapter exists. Any other mode does
     * nothing.
     */
    private void refreshAdapterData(int mode) {
        if (mode == 0 && this.adapter != null) {
            this.adapter.updateData(MyApplication.downloadingApks);
        }
    }

    /**
     * Refreshes the adapter from MyApplication.downloadingApks and redraws the count label. It is
     * safe to call before initViews because each view is null-checked first.
     */
    public void getUpdateList() {
        if (this.adapter != null) {
            this.adapter.updateData(MyApplication.downloadingApks);
        }

        if (this.updateCountView != null) {
            int selectCount = MyApplication.downloadingApks.size();
            SpannableStringBuilder sb = new SpannableStringBuilder(
                    String.format(MyApplication.instance.getResources()
                            .getString(R.string.tv_update_all_count),
                            selectCount));
            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.rgb(0,
                    171, 236));
            sb.setSpan(redSpan, 1,
                    String.valueOf(selectCount).length() + 1 + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.updateCountView.setText(sb);

            // Select-all only appears when at least two apps are listed. With 0 or 1 app it stays
            // invisible.
            if (selectCount < 2) {
                this.selectAllButton.setVisibility(View.INVISIBLE);
            } else {
                this.selectAllButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Ignores its argument and always sends an update request to the TV assistant.
     */
    public void undateResult(int what) {
        TvAssistantControl.sendRequestUpdate(1);
    }

    public Handler getHandler() {
        return this.handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Reloads the adapter from the shared list the first time it is called. Later calls do
     * nothing.
     */
    public void showCheckNew() {
        if (this.pendingInitialCheck) {
            refreshAdapterData(0);
            this.pendingInitialCheck = false;
        }
    }

    /**
     * Queues a silent download for every listed app that has no task yet. The shared updateLocked
     * flag limits this to one run per 20 seconds.
     */
    private class SelectAllClickListener implements View.OnClickListener {
        public SelectAllClickListener() {
        }

        @Override
        public void onClick(View v) {
            try {
                // A device manager that is missing or offline goes to the "connect a TV" toast in
                // the else branch. An online device with no device info gets the same toast here.
                if (MyApplication.instance.deviceManager != null
                        && MyApplication.instance.deviceManager
                        .getDevOnlineState()) {
                    if (MyApplication.instance.deviceManager.getmDevInfo() == null) {
                        Toast.makeText(getActivity(),
                                getActivity().getResources().getString(R.string.tv_notv_notice_to_conn),
                                Toast.LENGTH_LONG).show();
                        return;
                    }


                    //防止用户在20秒以内多次点击
                    if (updateLocked) {
                        Toast.makeText(getActivity(), "\u8bf7\u7a0d\u540e\u518d\u8bd5", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // Sets the lock before queuing anything. The reset task is posted only
                        // when a handler exists.
                        updateLocked = true;
                        if (handler != null) {
                            handler.postDelayed(new ResetUpdateLockTask(), 20 * 1000);
                        }
                    }

                    if (adapter != null && adapter.getCount() > 0) {
                        for (int i = 0; i < adapter.getCount(); i++) {
                            AppDetailInfo info = (AppDetailInfo) adapter
                                    .getItem(i);
                            // Skips apps the download manager already knows by package name, so a
                            // second pass does not duplicate tasks.
                            if (info != null
                                    && MyApplication.apkDownloadManager.query(info
                                    .getPackageName()) == null) {
                                if (info != null && info.getDownLoadUrl() != null) {
                                    TvApkDownloadManager.DownloadTask task = MyApplication.apkDownloadManager.new DownloadTask();
                                    String host = "http://"
                                            + MyApplication.instance.deviceManager
                                            .getmDevInfo().getLocalIp()
                                            + ":"
                                            + MyApplication.instance.appStateHolder.info
                                            .getTvHttpPort();
                                    // The TV host URL goes in title, and the raw download URL in
                                    // savePath. savePath is captured before the rewrite below, so
                                    // it keeps the original value. The data object carries the
                                    // rewritten URL.
                                    task.title = host;
                                    task.savePath = info.getDownLoadUrl();
                                    task.key = info.getPackageName();
                                    task.silent = true;
                                    task.page = TvApkDownloadManager.WhichPage.TVUPDATE;

                                    if (!info.getDownLoadUrl().startsWith(
                                            "http://")) {
                                        info.setDownLoadUrl(host + "/"
                                                + info.getDownLoadUrl());
                                    }
                                    task.data = info;

                                    // The row's button is only relabelled when add accepts the
                                    // task. Rows rejected by add keep their label.
                                    if (MyApplication.apkDownloadManager.add(task)) {
                                        // child views only exist for the visible rows
                                        View view = listView.getChildAt(i - listView.getFirstVisiblePosition());
                                        if (view != null) {
                                            Button btn = (Button) view
                                                    .findViewById(R.id.tv_list_update_item_action);
                                            if (btn != null) {
                                                btn.setText(getActivity()
                                                        .getResources().getString(
                                                                R.string.tv_action_updating));
                                            }
                                        }

                                        if (handler != null) {
                                            // Notifies the handler's owner with what 17 and arg1 1
                                            // after each queued task.
                                            Message msg = Message.obtain();
                                            msg.what = 17;
                                            msg.arg1 = 1;
                                            handler.sendMessage(msg);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    Toast.makeText(getActivity(),
                            getActivity().getResources().getString(R.string.tv_notv_notice_to_conn),
                            Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Releases the lock so the user can retry right away after a failure.
                updateLocked = false;
                Toast.makeText(v.getContext(), R.string.get_app_data_failed,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Queues a non-silent download for the one app its row was bound to.
     */
    private class ItemUpdateClickListener implements View.OnClickListener {
        private AppDetailInfo item;

        public ItemUpdateClickListener(AppDetailInfo info) {
            this.item = info;
        }

        @Override
        public void onClick(View v) {
            try {
                if (MyApplication.instance.deviceManager != null
                        && MyApplication.instance.deviceManager
                        .getDevOnlineState()
                        && item != null
                        && MyApplication.instance.deviceManager.getmDevInfo() != null) {

                    Button btn = (Button) v;
                    // The button's current label stands in for the "already updating" state. It is
                    // compared against the updating string, so a row already marked updating only
                    // shows a tip.
                    if (getActivity().getResources().getString(
                            R.string.tv_action_updating).equals(
                            btn.getText())) {
                        Toast.makeText(
                                getActivity(),
                                getActivity().getResources().getString(
                                        R.string.tv_update_tip),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // Marks the row as updating before the task is queued.
                        btn.setText(getActivity().getResources().getString(
                                R.string.tv_action_updating));
                        btn.setTextColor(getActivity().getResources()
                                .getColor(R.color.selected_blue));
                        btn.setBackgroundResource(R.drawable.appbuttonbg);

                        // Unlike select-all, this path does not rewrite a relative download URL.
                        // It passes the item's URL as it is.
                        if (item != null && item.getDownLoadUrl() != null) {
                            TvApkDownloadManager.DownloadTask task = MyApplication.apkDownloadManager.new DownloadTask();
                            String host = "http://"
                                    + MyApplication.instance.deviceManager
                                    .getmDevInfo().getLocalIp()
                                    + ":"
                                    + MyApplication.instance.appStateHolder.info
                                    .getTvHttpPort();
                            task.title = host;
                            task.savePath = item.getDownLoadUrl();
                            task.key = item.getPackageName();
                            task.silent = false;
                            task.page = TvApkDownloadManager.WhichPage.TVUPDATE;
                            task.data = item;

                            Logger.debug("MultiScreenHelper", "udpate app download address:" + item.getDownLoadUrl());
                            // add returning false means the manager refused the task. The user
                            // sees the same tip as for a row that is already updating.
                            if (!MyApplication.apkDownloadManager.add(task)) {
                                Toast.makeText(
                                        getActivity(),
                                        getActivity()
                                                .getResources()
                                                .getString(
                                                        R.string.tv_update_tip),
                                        Toast.LENGTH_SHORT).show();

                            } else {
                                if (handler != null) {
                                    Message msg = Message.obtain();
                                    msg.what = 17;
                                    msg.arg1 = 1;
                                    handler.sendMessage(msg);
                                }

                                //友盟数据统计
                                AnalyticsEvents.onMobclickAgentEvent(getActivity(), "Appcation_Manage_App",
                                        "Operate_Type", getResources().getString(R.string.umeng_tvapp_update));

                            }
                        } else {
                            Toast.makeText(
                                    getActivity(),
                                    getActivity()
                                            .getResources()
                                            .getString(
                                                    R.string.get_app_data_failed),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(getActivity(),
                            getActivity().getResources().getString(R.string.tv_notv_notice_to_conn),
                            Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Clears the static select-all lock. It is posted 20 seconds after the lock is set.
     */
    class ResetUpdateLockTask implements Runnable {

        @Override
        public void run() {
            if (handler != null) {
                handler.removeCallbacks(this);
            }
            updateLocked = false;
        }
    }


    /**
     * Holds its own copy of the app list. Changes to MyApplication.downloadingApks only show after
     * updateData. It is also set as the list's item click listener.
     */
    private class UpdateListAdapter extends BaseAdapter implements
            AdapterView.OnItemClickListener {
        private List<AppDetailInfo> items = null;

        public UpdateListAdapter(List<AppDetailInfo> list) {
            // items always starts as null, so every adapter begins with a fresh empty list. A null
            // argument leaves that list empty.
            if (items == null) {
                this.items = new ArrayList<AppDetailInfo>();
            }
            if (list != null) {
                this.items.clear();
                this.items.addAll(list);
            }
        }

        /**
         * Replaces the contents with the given list. A null list keeps the old contents but still
         * redraws the view.
         */
        public void updateData(List<AppDetailInfo> list) {
            if (list != null) {
                this.items.clear();
                this.items.addAll(list);
            }
            Logger.debug("MultiScreenHelper", "updateData update app list szie:" + this.items.size());
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.items == null ? 0 : this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return this.items == null ? null : this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycled rows keep their old button state. That state is reset to "update" first, then
         * switched to "updating" if the download manager already has a task for this package.
         */
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder vh = null;
            String imgUrl = null;
            // Looks up the row's child views only once per inflated row and caches them in the
            // tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(TvApkUpdateManagerFragment.this.getActivity()).inflate(R.layout.tv_list_update_item_fragment, null);
                vh = new ViewHolder();
                vh.title = (TextView) convertView.findViewById(R.id.tv_list_update_item_title);
                vh.actionButton = (Button) convertView.findViewById(R.id.tv_list_update_item_action);
                vh.icon = (ImageView) convertView.findViewById(R.id.tv_list_update_item_icon);
                vh.dropButton = (RelativeLayout) convertView.findViewById(R.id.tv_list_update_item_dropbtn);
                vh.summary = (TextView) convertView.findViewById(R.id.tv_list_update_item_summary);
                vh.description = (TextView) convertView.findViewById(R.id.tv_list_update_item_description);
                vh.descriptionScroll = (ScrollView) convertView.findViewById(R.id.tv_list_update_item_description_sl);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            AppDetailInfo item = (AppDetailInfo) this.getItem(position);
            vh.actionButton.setText(TvApkUpdateManagerFragment.this.getActivity().getResources().getString(R.string.tv_action_update));
            vh.actionButton.setTextColor(TvApkUpdateManagerFragment.this.getActivity().getResources().getColor(R.color.selected_blue));
            vh.actionButton.setBackgroundResource(R.drawable.appbuttonbg);
            if ((MyApplication.apkDownloadManager != null) && (MyApplication.apkDownloadManager.query(item.getPackageName()) != null)) {
                vh.actionButton.setText(TvApkUpdateManagerFragment.this.getActivity().getResources().getString(R.string.tv_action_updating));
                vh.actionButton.setBackgroundResource(R.drawable.appbuttonbg);
                vh.actionButton.setTextColor(TvApkUpdateManagerFragment.this.getActivity().getResources().getColor(R.color.selected_blue));
            }
            vh.actionButton.setOnClickListener(new ItemUpdateClickListener(item));
            vh.title.setText(item.getName());
            vh.summary.setText(String.format(TvApkUpdateManagerFragment.this.getActivity().getResources()
                    .getString(R.string.tv_action_update_summary), item.getVersion()));
            // Icon links that start with http after trimming are used as they are. Other links are
            // joined to the TV host when device info is available. An empty link, or no device
            // info, leaves imgUrl null.
            if (!TextUtils.isEmpty(item.getIconLink())) {
                if (item.getIconLink().trim().startsWith("http")) {
                    imgUrl = item.getIconLink();
                } else if (MyApplication.instance != null
                        && MyApplication.instance.deviceManager != null
                        && MyApplication.instance.deviceManager.getmDevInfo() != null
                        && MyApplication.instance.appStateHolder != null) {
                    String host = "http://"
                            + MyApplication.instance.deviceManager
                            .getmDevInfo().getLocalIp()
                            + ":"
                            + MyApplication.instance.appStateHolder.info
                            .getTvHttpPort();
                    imgUrl = host + "/" + item.getIconLink();
                }
            }

            // Glide shows the cover drawable while loading, and also when imgUrl is null or
            // loading fails.
            Glide.with(TvApkUpdateManagerFragment.this)
                    .load(imgUrl)
                    .placeholder(R.drawable.apk_cover_image)
                    .error(R.drawable.apk_cover_image)
                    .into(vh.icon);
            Logger.debug("MultiScreenHelper", "update app getview info name:" + item.getName() + " icon link:" + imgUrl);
            return convertView;
        }

        /**
         * Only reads the tapped row's holder from its tag.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            ViewHolder vh = (ViewHolder) view.getTag();
        }

    }


    /**
     * Cached child views of one update row, stored as the row view's tag.
     */
    public class ViewHolder {
        public TextView title;
        public Button actionButton;
        public ImageView icon;
        public RelativeLayout dropButton;
        public TextView summary;
        public TextView description;
        public ScrollView descriptionScroll;
    }

    /**
     * A swipe schedules the spinner to stop after 500 ms and sends an update request. The list
     * itself is only refreshed when getUpdateList is called.
     */
    @Override
    public void onRefresh() {
        finishRefresh();
        requestRefresh();
    }
}
