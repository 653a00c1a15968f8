/*
 * Shows the apps on the connected TV that can be uninstalled, in a pull-to-refresh list filled
 * from the shared list MyApplication.updatableApks. Pull-to-refresh and a reported uninstall
 * success both call requestUpdate, which sends a request through TvAssistantControl. When
 * getUninstallList is called, it copies the shared list into the adapter and hides the loading
 * indicators. Each row's button calls clickToUninstall, which marks the row as uninstalling and
 * sends the uninstall command; uninstallResult then handles the reported outcome. Icons come from
 * an HTTP URL built from the TV's local IP and HTTP port, loaded with Glide.
 */
package com.obdano.multiscreenHelper.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.app.entity.AppDetailInfo;
import com.obdano.multiscreenHelper.app.util.TvAssistantControl;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;
import com.obdano.multiscreenHelper.views.CustomProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 电视助手可卸载的应用列表
 */
public class TvApkUninstallManagerFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
	private ListView listView;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * Stays null until onViewCreated runs setupList, which is why getUninstallList and
	 * uninstallResult check it before use.
	 */
	private AppListAdapter adapter;
	private CustomProgressBar loadingBar;

	public TvApkUninstallManagerFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.tv_list_fragment, null);
		listView = (ListView) rootView.findViewById(R.id.tv_list_view);
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.tv_pull_list);
		loadingBar = (CustomProgressBar) rootView.findViewById(R.id.tv_loadingBar);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setupList();
	}

	private void setupList() {

		// The adapter copies the shared list, so later changes to MyApplication.updatableApks
		// appear only after getUninstallList calls updateData.
		adapter = new AppListAdapter(MyApplication.updatableApks);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(adapter);
		listView.setOnItemClickListener(adapter);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright);
		refreshLayout.setDistanceToTriggerSync(200);
		refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
	}


	/**
	 * Re-reads the shared list into the adapter, then clears both the loading bar and the refresh
	 * spinner, whether or not the adapter exists yet.
	 */
	public void getUninstallList(){
		if (adapter != null) {
			adapter.updateData(MyApplication.updatableApks);
        }
		loadingBar.setVisibility(View.INVISIBLE);
		refreshLayout.setRefreshing(false);
	}

	/**
	 * State 2 shows the loading bar, asks for a fresh list and shows the success toast. State 4
	 * only rebinds the rows, so each button's text is recomputed from apkDownloadManager, then
	 * shows the failure toast. Any other value is ignored.
	 */
	public void uninstallResult(int uninstallState){
		if(uninstallState == 2){
			loadingBar.setVisibility(View.VISIBLE);
			requestUpdate();
			String str = getResources().getString(R.string.tv_uninstall_success);
			showToast(str);
		}else if(uninstallState == 4){
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			String str = getResources().getString(R.string.tv_uninstall_fail);
			showToast(str);
		}
	}

	@Override
	public void onRefresh() {
		requestUpdate();
	}

	private void requestUpdate() {
		// When the assistant is not supported, nothing is sent, so both indicators are cleared
		// here.
		if(TvAssistantControl.isSupportTvAssistant()){
			// In this branch both indicators stay visible until getUninstallList clears them.
			TvAssistantControl.sendRequestUpdate(3); // 请求更新
		} else {
			loadingBar.setVisibility(View.INVISIBLE);
			refreshLayout.setRefreshing(false);
		}
	}

	private void showToast(String str) {
		// isAdded keeps getActivity from being used while the fragment is detached.
		if (isAdded()) {
			Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
		}
	}

	private class AppListAdapter extends BaseAdapter implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

		private List<AppDetailInfo> items = null;

		/**
		 * Starts from a new empty list and copies ps into it, so a null ps gives an empty list
		 * rather than a null one.
		 */
		public AppListAdapter(List<AppDetailInfo> ps) {
			if (items == null) {
				items = new ArrayList<AppDetailInfo>();
			}
			if (ps != null) {
				items.clear();
				items.addAll(ps);
			}
		}

		/**
		 * A null ps keeps the current rows but still triggers a redraw.
		 */
		public void updateData(List<AppDetailInfo> ps) {
			if (ps != null) {
				items.clear();
				items.addAll(ps);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items == null ? null : items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.tv_list_install_uninstall_item_fragment, null);
				viewHolder = new ViewHolder();
				viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_list_item_title);
				viewHolder.actionButton = (Button) convertView.findViewById(R.id.tv_list_item_action);
				viewHolder.iconView = (ImageView) convertView.findViewById(R.id.tv_list_item_icon);
				viewHolder.versionView = (TextView) convertView.findViewById(R.id.tv_list_item_version);
				viewHolder.summaryView = (TextView) convertView.findViewById(R.id.tv_list_item_summary);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// Both branches set the same color and background and differ only in the text.
			// clickToUninstall later compares that text to decide whether to send the command
			// again.
			AppDetailInfo entity = items.get(position);
			if (MyApplication.apkDownloadManager.containUninstallApk(entity.getPackageName())) {
				viewHolder.actionButton.setBackgroundResource(R.drawable.appbuttonbg);
				viewHolder.actionButton.setTextColor(getActivity().getResources().getColor(R.color.selected_blue));
				viewHolder.actionButton
						.setText(getActivity().getResources().getString(R.string.tv_action_uninstalling));
			} else {
				viewHolder.actionButton.setText(getActivity().getResources().getString(R.string.tv_action_uninstall));
				viewHolder.actionButton.setTextColor(getActivity().getResources().getColor(R.color.selected_blue));
				viewHolder.actionButton.setBackgroundResource(R.drawable.appbuttonbg);
			}
			viewHolder.actionButton.setTag(entity);
			// A new listener is bound on every call, so a recycled row's button acts on the item
			// it currently shows.
			viewHolder.actionButton.setOnClickListener(new ButtonClickListener(entity));
			viewHolder.titleView.setText(entity.getName());
			viewHolder.summaryView.setText(getActivity().getResources().getString(R.string.tv_apk_info_size) + entity.getSize());
			viewHolder.versionView.setText(getActivity().getResources().getString(R.string.tv_apk_info_version) + entity.getVersionName());

			// Loads the icon only when the position is at least the number of attached children.
			// For example, with 8 children attached, position 12 loads now, while position 5 keeps
			// the recycled view's old icon until onScrollStateChanged reloads the visible rows.
			if (position >= parent.getChildCount()) {
				try {
					String url = "";
					if(MyApplication.instance != null && MyApplication.instance.deviceManager != null && MyApplication.instance.deviceManager.getmDevInfo()!= null && MyApplication.instance.appStateHolder != null) {
						url = "http://" + MyApplication.instance.deviceManager.getmDevInfo().getLocalIp() + ":" + MyApplication.instance.appStateHolder.info.getTvHttpPort() + "/" + entity.getIconLink();
					}
					Glide.with(convertView.getContext()).load(url).placeholder(R.drawable.apk_cover_image).error(R.drawable.apk_cover_image).into(viewHolder.iconView);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			return convertView;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Icons are reloaded only once scrolling stops, for every visible position that also
			// exists in items.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				int start = view.getFirstVisiblePosition();
				for (int i = start, j = view.getLastVisiblePosition(); i <= j && i < items.size(); i++) {
					AppDetailInfo info = items.get(i);

					// Child indexes are relative to the first visible row. For example, with first
					// visible position 10, position 12 is child 2.
					ImageView iv = (ImageView) view.getChildAt(i - start).findViewById(R.id.tv_list_item_icon);
					try {
						// Unlike getView, no load is started at all when the device information is
						// missing.
						if(MyApplication.instance != null && MyApplication.instance.deviceManager != null && MyApplication.instance.deviceManager.getmDevInfo()!= null && MyApplication.instance.appStateHolder != null) {
							String url = "http://" + MyApplication.instance.deviceManager.getmDevInfo().getLocalIp() + ":" + MyApplication.instance.appStateHolder.info.getTvHttpPort() + "/" + info.getIconLink();
							Glide.with(view.getContext()).load(url).placeholder(R.drawable.apk_cover_image).error(R.drawable.apk_cover_image).into(iv);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}

	}

	/**
	 * One holder is stored as the tag of each inflated row, so recycled rows skip the findViewById
	 * lookups.
	 */
	public class ViewHolder {
		public TextView titleView;
		public Button actionButton;
		public ImageView iconView;
		public TextView versionView;
		public TextView summaryView;
	}

	/**
	 * Keeps the item captured at bind time and forwards each click to clickToUninstall.
	 */
	private class ButtonClickListener implements View.OnClickListener {

		private AppDetailInfo appEntity;

		public ButtonClickListener(AppDetailInfo appEntity) {
			this.appEntity = appEntity;
		}

		@Override
		public void onClick(View v) {
			clickToUninstall(v, appEntity);
		}
	}


	/**
	 * Acts only while deviceManager reports the TV online; otherwise it shows the connect notice.
	 * Any exception thrown here, including one from a null MyApplication.instance, is printed and
	 * ends the click.
	 */
	public void clickToUninstall(View v, AppDetailInfo appEntity) {
		try {
        	if(MyApplication.instance.deviceManager != null && MyApplication.instance.deviceManager.getDevOnlineState()) {
        		// A button already showing the uninstalling text only shows a tip, so repeated
        		// taps do not resend the command.
        		if (((String)((Button) v).getText()).equals(getActivity().getResources().getString(R.string.tv_action_uninstalling))) {   //正在卸载
        			Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.tv_uninstall_tip), Toast.LENGTH_SHORT).show();
        		} else {
        			((Button) v).setText(getActivity().getResources().getString(R.string.tv_action_uninstalling));
        			((Button) v).setTextColor(getActivity().getResources().getColor(R.color.selected_blue));
        			v.setBackgroundResource(R.drawable.appbuttonbg);

        			// The button keeps its uninstalling text until the next rebind, when getView
        			// recomputes it from apkDownloadManager.
        			TvAssistantControl.unInstallApk(appEntity.getName(), appEntity.getPackageName(), 1);
        			String format = getActivity().getResources().getString(R.string.tv_send_to_uninstall);
        			Toast.makeText(getActivity(), String.format(format, appEntity.getName()), Toast.LENGTH_SHORT).show();
        			// Records an analytics event for the uninstall action, tagged with the
        			// localized app-uninstall label.
        			AnalyticsEvents.onMobclickAgentEvent(getActivity(), "Appcation_Manage_App", "Operate_Type", getResources().getString(R.string.umeng_tvapp_uninstall));
        		}
        	} else {
        		Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.tv_notv_notice_to_conn), Toast.LENGTH_SHORT).show();
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
