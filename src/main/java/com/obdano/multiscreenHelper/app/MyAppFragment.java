/*
 * Shows the apps installed on the connected TV, or a prompt to pick a device when none is online.
 * It requests the list through MyApplication.apkDownloadManager.getTvApk(false) on
 * pull-to-refresh, on resume when no list has been requested yet for this device, and when the
 * device IP changes. The handler published as TvApkDownloadManager.installHandler handles message
 * 21 (getUpdateApk, then redraw) and message 32 (request again). A MessageHolder event on EventBus
 * also redraws. Redraws go through updateGridViewAndCount, which filters
 * MyApplication.installedApks with removeNotOpen and feeds MultiTypeItemAdapter. EventBus
 * registration lasts from onViewCreated to onDestroyView.
 */
package com.obdano.multiscreenHelper.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obdano.multiscreenHelper.DeviceActivity;
import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.app.adapter.MultiTypeItemAdapter;
import com.obdano.multiscreenHelper.app.entity.TvInstalledApkInfo;
import com.obdano.multiscreenHelper.app.entity.WeakHandler;
import com.obdano.multiscreenHelper.app.util.TvApkDownloadManager;
import com.obdano.multiscreenHelper.app.util.MessageHolder;
import com.obdano.multiscreenHelper.util.Logger;
import com.obdano.multiscreenHelper.views.TvRecommendListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 已安装应用列表界面
 * <p/>
 */
public class MyAppFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    public static final String TAG = "MyAppFragment";

    /**
     * Holds the IP of the device the list was last requested for. refreshPropmptImageView uses it
     * to request again only when the device changes or no list exists.
     */
    private String lastDeviceIp = null;// 上一次设备的ip
    private TvRecommendListView recommendListView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout noTvLayout, noTvButton;
    private Handler mHandler;
    private MultiTypeItemAdapter appListAdapter;// list
    private boolean isResumed = false;

    @Override
    public void onRefresh() {
        loadApkList();
    }

    private class MyAppHandler extends WeakHandler<MyAppFragment> {
        public MyAppHandler(MyAppFragment referencedObject, String Tag) {
            super(referencedObject, Tag);
        }

        @Override
        public void handleMessage(Message msg) {
            Logger.debug("MultiScreenHelper", "MyAppFragment handleMessage what: " + msg.what);
            // Message 21 first calls getUpdateApk and then redraws from installedApks. Message 32
            // requests a fresh list, and other codes are only logged.
            switch (msg.what) {
                case 21:
                    MyApplication.apkDownloadManager.getUpdateApk();
                    updateGridViewAndCount();
                    break;
                case 32:
                    loadApkList();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 消息处理实例
     */
    private Handler handler = new MyAppHandler(this, TAG);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.tv_myapp_fragment, null);
        noTvLayout = (RelativeLayout) view.findViewById(R.id.tv_notv);
        noTvButton = (RelativeLayout) view.findViewById(R.id.tv_notv_btn);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.tv_myapp_grid_container);
        recommendListView = (TvRecommendListView) view.findViewById(R.id.tv_myapp_list);

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        // 更新显示连接提示的图片,是否已连接到设备
        refreshPropmptImageView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (appListAdapter != null) {
            appListAdapter.onDestroy();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pairs with unregister in onDestroyView, so onEventMainThread runs only while the view
        // exists.
        EventBus.getDefault().register(this);
        bindListeners();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        isResumed = false;
    }

    /**
     * Binds the listeners to the widgets.
     */
    private void bindListeners() {
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright);
        swipeRefreshLayout.setDistanceToTriggerSync(200);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        noTvButton.setOnClickListener(clickListener);
        // Publishing the handler is how TvApkDownloadManager reaches this fragment. appListAdapter
        // is still null on first creation; updateGridViewAndCount creates and sets it later.
        TvApkDownloadManager.installHandler = handler;
        recommendListView.setAdapter(appListAdapter);
    }

    /**
     * 根据是否连接设备，显示相关提示
     */
    public void refreshPropmptImageView() {
        try {
            // On the first online visit the device IP is recorded and the list is loaded. Later
            // visits load again only if installedApks is null or the IP differs. A device with no
            // info loads nothing, and with no device online only the prompt is shown.
            if (MyApplication.instance != null && MyApplication.instance.deviceManager != null
                    && MyApplication.instance.deviceManager.getDevOnlineState()) {
                noTvLayout.setVisibility(View.GONE);
                if (MyApplication.instance.deviceManager.getmDevInfo() != null) {
                    if (lastDeviceIp == null) {
                        lastDeviceIp = MyApplication.instance.deviceManager.getmDevInfo().getLocalIp();
                        loadApkList();
                    } else {
                        if (MyApplication.installedApks != null &&
                                lastDeviceIp.equals(MyApplication.instance.deviceManager.getmDevInfo()
                                        .getLocalIp())) {
                            // 暂时什么处理都不用
                        } else {
                            loadApkList();
                        }
                    }
                }

            } else {
                noTvLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the handler.
     *
     * @param handler
     * The mHandler to set.
     */
    public void setmHandler(Handler handler) {
        this.mHandler = handler;
    }

    /**
     * 查询电视上已安装的应用
     */
    private void loadApkList() {
        // Nothing is returned here; the list is drawn when updateGridViewAndCount runs.
        MyApplication.apkDownloadManager.getTvApk(false);
    }

    /**
     * Updates the installed app list.
     */
    public void updateGridViewAndCount() {
        // Each redraw hides the no-device prompt and stops the refresh spinner.
        noTvLayout.setVisibility(View.GONE);
        List<TvInstalledApkInfo> apkLists = new ArrayList<TvInstalledApkInfo>();
        // removeNotOpen filters a copy, so the entries of installedApks itself are not removed.
        apkLists.addAll(removeNotOpen(MyApplication.installedApks));
        // 更新已安装的apk数据列表
        swipeRefreshLayout.setRefreshing(false);
        if (appListAdapter != null) {
            appListAdapter.updateData(apkLists);
        } else {
            // 仅在已添加到 Activity 时创建适配器
            if (isAdded()) {
                appListAdapter = new MultiTypeItemAdapter(getActivity(), apkLists);
                recommendListView.setAdapter(appListAdapter);
            }
        }
    }

    public List<TvInstalledApkInfo> removeNotOpen(List<TvInstalledApkInfo> apkLists) {
        List<TvInstalledApkInfo> newAppLists = new ArrayList<TvInstalledApkInfo>();
        newAppLists.addAll(apkLists);
        // Keeps entries whose open flag is "1" and drops the rest. A null flag is set to "1" on
        // the shared object, which is then kept. Decrementing i after a removal re-reads the same
        // index: with flags "1","0","1", index 1 is removed and the former third entry is checked
        // next at index 1.
        for (int i = 0; i < newAppLists.size(); i++) {
            TvInstalledApkInfo apkInfo = newAppLists.get(i);
            if (apkInfo.getOpen() == null) {
                apkInfo.setOpen("1");
                continue;
            }
            if (!apkInfo.getOpen().equals("1")) {
                newAppLists.remove(i);
                i--;
            }
        }
        return newAppLists;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_notv_btn:// 没有连接到设备时，点击跳转到设备列表
                    Intent sweep = new Intent(getActivity(), DeviceActivity.class);
                    startActivity(sweep);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * EventBus calls this on the main thread for each posted MessageHolder, whatever it contains,
     * and the list is redrawn.
     */
    public void onEventMainThread(MessageHolder event) {
        updateGridViewAndCount();
    }
}
