/*
 * Shows a list of TV apps in a ListView and lets the user install or open each one on a connected
 * TV. Each row wraps the item's own layout inside a shared row container and shows a name,
 * summary, description, a Glide-loaded icon and an action button. The button's label comes from
 * whether the package is in MyApplication.installedApks and whether
 * MyApplication.apkDownloadManager holds a task for it. ActionClickListener reads that label back
 * to decide between queuing a DownloadTask and launching the app through TvAssistantControl, while
 * a row click opens TVApkInfoDetailActivity. Rows arrive through notifyDataChanged, and
 * refreshProgress pushes download progress into the visible row of the current task.
 */
package com.obdano.multiscreenHelper.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.obdano.multiscreenHelper.MainActivity;
import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.app.TVApkInfoDetailActivity;
import com.obdano.multiscreenHelper.app.entity.AppInfo;
import com.obdano.multiscreenHelper.app.entity.AppInfoParce;
import com.obdano.multiscreenHelper.app.entity.AppListItem;
import com.obdano.multiscreenHelper.app.entity.FragmentListItem;
import com.obdano.multiscreenHelper.app.entity.ListItem;
import com.obdano.multiscreenHelper.app.entity.TvInstalledApkInfo;
import com.obdano.multiscreenHelper.app.util.AppListInfoParser;
import com.obdano.multiscreenHelper.app.util.AppRecordStore;
import com.obdano.multiscreenHelper.app.util.TvApkDownloadManager;
import com.obdano.multiscreenHelper.app.util.TvAssistantControl;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;
import com.obdano.multiscreenHelper.views.MyProgress;
import com.shizhefei.mvc.IDataAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own scroll and item-click listener, so onScrollStateChanged and onItemClick run only
 * if the caller registers this adapter on the ListView; as IDataAdapter it receives pages of
 * ListItem through notifyDataChanged.
 */
public class AppListAdapter extends BaseAdapter implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, IDataAdapter<List<ListItem>> {
	/**
	 * The only backing list: it starts empty and changes only in notifyDataChanged, and getData
	 * hands out this same list object.
	 */
	private List<ListItem> items = new ArrayList<ListItem>();
	private Activity activity;
	private String source;
	private MyApplication app;
	/**
	 * Used only by refreshProgress to reach the currently visible row views.
	 */
	private ListView listView;

	/**
	 * The from value is kept as source; onItemClick compares it with "search" to pick the
	 * analytics label.
	 */
	public AppListAdapter(Activity aty, ListView listvieww, List<ListItem> items1, String from) {
		this.app = MyApplication.instance;
		this.listView = listvieww;
		this.activity = aty;
		this.source = from;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null past the end instead of throwing; onScrollStateChanged and refreshProgress
		// test for that null.
		return items != null && position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// Rows whose item reports not clickable are disabled, so the ListView delivers no
		// onItemClick for them.
		return items.get(position).isClickable();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = LayoutInflater.from(activity);
		// Every item bound here is cast to FragmentListItem, so the cast throws for any other
		// ListItem type.
		FragmentListItem item = (FragmentListItem) items.get(position);
		AppItemHolder h = null;
		// A new row is an app_list_item container with the item's own layout added as child 0, and
		// the holder is tagged on that child rather than on the container; the recycled branch and
		// refreshProgress both read it back through getChildAt(0).getTag().
		if (convertView == null) {
			View view = mInflater.inflate(R.layout.app_list_item, null, false);
			View viewInflate = mInflater.inflate(item.getLayout(), null, false);
			((ViewGroup) view).addView(viewInflate);
			h = new AppItemHolder();
			viewInflate.setTag(h);
			convertView = view;
		} else {
			h = (AppItemHolder) (((ViewGroup) convertView).getChildAt(0).getTag());
		}
		if (h != null) {
			// Views are looked up again on every bind, for new and recycled rows alike, so the
			// holder always points into the current convertView.
			h.icon = (ImageView) convertView.findViewById(R.id.tv_list_item_icon);
			h.title = (TextView) convertView.findViewById(R.id.tv_list_item_title);
			h.summary = (TextView) convertView.findViewById(R.id.tv_list_item_summary);
			h.description = (TextView) convertView.findViewById(R.id.tv_list_item_description);
			h.action = (Button) convertView.findViewById(R.id.tv_list_item_action);
			h.installProgress = (MyProgress) convertView.findViewById(R.id.tv_list_item_install_progressBar);
			// Resetting to the default cover keeps a recycled row from showing the previous app's
			// icon while Glide loads.
			h.icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.apk_cover_image));
			// setListener
			h.action.setFocusable(true);
			h.action.setClickable(true);
			// A fresh listener is made per bind, carrying this row's AppInfo and progress bar; its
			// category is set only when the package is found installed below.
			ActionClickListener listener = new ActionClickListener(item.content, h.installProgress);
			h.action.setOnClickListener(listener);
			h.title.setText(item.content.getName());

			// 设置 action 内容
			if (MyApplication.installedApks != null && !MyApplication.installedApks.isEmpty()) {
				int i;
				for (i = 0; i < MyApplication.installedApks.size(); i++) {
					TvInstalledApkInfo info = MyApplication.installedApks.get(i);
					if (info != null && info.getPkgname().equals(item.content.getPackageName())) {
						item.checked = true;
						listener.setCategory(info.getCategory());
						break;
					}
				}
				if (i == MyApplication.installedApks.size()) {
					item.checked = false;
				}
			}
			// With a task queued for this package the bar shows 100 if finished, else 0, and
			// updateProgressBar then overwrites it with pendingCount when this is the current
			// task. Without a task the bar is hidden and the label follows item.checked. If the
			// manager is null neither branch runs.
			if (MyApplication.apkDownloadManager != null) {
				TvApkDownloadManager.DownloadTask downLoad = MyApplication.apkDownloadManager
						.query(item.content.getPackageName());
				if (downLoad != null) {
					h.installProgress.setVisibility(View.VISIBLE);
					if (downLoad.finished)
						h.installProgress.setProgress(100);
					else
						h.installProgress.setProgress(0);
					updateProgressBar(h, item.content.getPackageName(), MyApplication.pendingCount);
				} else {
					h.installProgress.setProgress(0);
					h.action.setVisibility(View.VISIBLE);
					h.installProgress.setVisibility(View.GONE);
					if (item.checked) {
						h.action.setText(activity.getString(R.string.tv_action_open));
					} else
						h.action.setText(activity.getString(R.string.tv_action_install));
				}
			}
			// 获取服务端默认封面
			String iconurl;
			if (item.content.getIconUrl() != null && (item.content.getIconUrl().contains("http://") || item.content.getIconUrl().contains("https://"))) {
				iconurl = item.content.getIconUrl();
			} else {
				iconurl = item.content.getServerAddr() + "/" + item.content.getIconUrl();
			}
			Glide.with(activity).load(iconurl).placeholder(R.drawable.apk_cover_image)
					.error(R.drawable.apk_cover_image).into(h.icon);

			if (item.content.getShortDesc() != null) {
				// The raw short description goes through AppListInfoParser.analyzingDescription
				// before display.
				String desc = AppListInfoParser.analyzingDescription(item.content.getShortDesc());
				h.description.setText(desc);
			}
			// The tv_app_summary format receives the download count first and the size second.
			h.summary.setText(String.format(activity.getString(R.string.tv_app_summary),
					item.content.getDownLoadCount(), item.content.getSize()));
		}
		return convertView;
	}

	/**
	 * Kept as the tag of the inner item layout, not of the outer row container.
	 */
	class AppItemHolder {
		/**
		 * @icon 图标
		 * @title 标题
		 * @summary 概要信息 下载量 大小
		 * @description 描述
		 * @action 操作，安装或者打开
		 */
		ImageView icon;
		TextView title;
		TextView summary;
		TextView description;
		Button action;
		ProgressBar installProgress;
	}

	/**
	 * Behaviour is chosen from the button's current label, so the strings set in getView and the
	 * comparisons in onClick must use the same resources.
	 */
	private class ActionClickListener implements View.OnClickListener {
		private AppInfo app;
		private ProgressBar progressBar;
		private String category = null;

		public ActionClickListener(AppInfo app, ProgressBar progressBar) {
			this.app = app;
			this.progressBar = progressBar;
		}

		public void setCategory(String category) {
			this.category = category;
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.tv_list_item_action) {
				Button btn = (Button) v;
				String action = ((Button) v).getText().toString();
				try {
					// Nothing happens without an online device except a toast asking to connect;
					// with no TV assistant support or a null app the click is silently ignored.
					if (MyApplication.instance != null
							&& MyApplication.instance.deviceManager != null
							&& MyApplication.instance.deviceManager.getDevOnlineState()) {
						if (TvAssistantControl.isSupportTvAssistant()) {
							if (app != null) {
								if (action.equals(activity.getString(R.string.tv_action_install))
										|| action.equals(activity.getString(R.string.tv_action_update))
										|| action.equals(activity.getString(R.string.tv_installing))) {
									// An already queued package only gets a toast, so no second
									// task is added for the same key.
									if (MyApplication.apkDownloadManager.query(app.getPackageName()) != null) {
										Toast.makeText(activity,
												activity.getResources()
														.getString(R.string.remove_app_prompt),
												Toast.LENGTH_SHORT).show();
									} else {
										// The button is hidden and the bar shown at 0 before
										// queuing; if anything below throws, the catch block
										// restores the button.
										progressBar.setVisibility(View.VISIBLE);
										btn.setVisibility(View.INVISIBLE);
										progressBar.setProgress(0);
										// A relative download URL is made absolute by prefixing
										// the server address; this changes the shared AppInfo, so
										// a later click finds it already absolute.
										if (app.getDownLoadUrl().startsWith("http://") || app.getDownLoadUrl().startsWith("https://")) {
										} else {
											app.setDownLoadUrl(app.getServerAddr() + "/" + app.getDownLoadUrl());
										}
										// DownloadTask is an inner class of the manager and needs
										// its instance; key holds the package name, which query,
										// updateProgressBar and refreshProgress all match against.
										TvApkDownloadManager.DownloadTask downloadTask = MyApplication.apkDownloadManager.new DownloadTask();
										downloadTask.title = app.getServerAddr();
										downloadTask.savePath = app.getDownLoadUrl();
										downloadTask.data = app;
										downloadTask.key = app.getPackageName();
										downloadTask.page = TvApkDownloadManager.WhichPage.TVCATEGORY;
										// Install and update labels set silent to true; the
										// installing label leaves silent at its default.
										if (action.equals(activity.getString(R.string.tv_action_install))) {
											downloadTask.silent = true;
										} else if (action.equals(activity.getString(R.string.tv_action_update))) {
											downloadTask.silent = true;
										}
										MyApplication.apkDownloadManager.add(downloadTask);
										AnalyticsEvents.onMobclickAgentEvent(activity, "Appcation_App_Install_List", "App_Name", app.getName());
									}
								} else if (action.equals(activity.getString(R.string.tv_action_open))) {
									// A theme or service category only shows a toast, and other
									// non-launcher categories do nothing; only an empty category
									// or "launcher" reaches the launch path. Category is empty
									// when the package was not found in installedApks.
									if (!TextUtils.isEmpty(category) && !category.equals("launcher")) {
										if (category.equals("theme")) {
											Toast.makeText(MyApplication.instance,
													activity.getResources().getString(R.string.tv_open_theme_toast),
													Toast.LENGTH_LONG).show();
										} else if (category.equals("service")) {
											Toast.makeText(
													MyApplication.instance,
													activity.getResources().getString(R.string.tv_open_service_toast),
													Toast.LENGTH_LONG).show();
										}
									} else {
										// Launching records the app in AppRecordStore, calls
										// TvAssistantControl.unInstallApk with 2 as
										// MultiTypeItemAdapter also does when opening an app,
										// starts MainActivity with the control action, shows a
										// toast and finishes the hosting activity.
										TvInstalledApkInfo apk = new TvInstalledApkInfo();
										apk.setAppname(app.getName());
										apk.setPkgname(app.getPackageName());
										apk.setCategory(category);
										// The icon link is a fixed path built from the package
										// name plus ".png".
										apk.setIconlink("data/data/com.konka.kkmultiscreen/files/"
												+ app.getPackageName() + ".png");
										apk.setVersion(app.getVersion());
										apk.setVersioncode(app.getVersionCode());
										AppRecordStore.insertData(apk);
										TvAssistantControl.unInstallApk(app.getName(),
												app.getPackageName(), 2);
										Intent intent = new Intent(activity, MainActivity.class);
										intent.setAction("com.konka.MultiScreen.tvAssistant.ACTION_CONTROL_FROM_TV");
										activity.startActivity(intent);
										Toast.makeText(
												AppListAdapter.this.app,
												String.format(activity.getResources().getString(
														R.string.tv_open_apk_toast), app.getName()),
												Toast.LENGTH_LONG).show();
										AnalyticsEvents.onMobclickAgentEvent(activity,
												"Appcation_Start_App", "App_Name", app.getName());
										activity.finish();
									}

								}
							}
						}
					} else {
						Toast.makeText(activity,
								activity.getResources().getString(R.string.tv_notv_notice_to_conn),
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					// Any exception here is printed and the click is dropped; a hidden button is
					// shown again.
					e.printStackTrace();
					if (btn.getVisibility() == View.INVISIBLE) {
						btn.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		// Icons are reloaded only once scrolling stops. A position maps to a child view by
		// subtracting the first visible position: with rows 10 to 14 visible, position 12 is child
		// 2. Rows that are not AppListItem are skipped.
		if (scrollState == SCROLL_STATE_IDLE) {
			// 暂时可视区域可能有多种ListItem
			int start = absListView.getFirstVisiblePosition();
			for (int i = start; i <= absListView.getLastVisiblePosition(); i++) {
				if (getItem(i) != null) {
					if (getItem(i) instanceof AppListItem) {
						AppInfo item = ((AppListItem) getItem(i)).content;
						ImageView icon = (ImageView) absListView
								.getChildAt(i - absListView.getFirstVisiblePosition())
								.findViewById(R.id.tv_list_item_icon);
						String iconurl;
						if (item.getIconUrl() != null && (item.getIconUrl().contains("http://") || item.getIconUrl().contains("https://"))) {
							iconurl = item.getIconUrl();
						} else {
							iconurl = item.getServerAddr() + "/" + item.getIconUrl();
						}
						Glide.with(activity).load(iconurl).placeholder(R.drawable.apk_cover_image)
								.error(R.drawable.apk_cover_image).into(icon);
					}
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Items of other types, or a null item, are ignored. The extras carry the AppInfo as a
		// parcelable, its server address, and item.checked as isUpdate.
		if (getItem(position) instanceof FragmentListItem) {
			FragmentListItem item = (FragmentListItem) getItem(position);
			Intent intent = new Intent(activity, TVApkInfoDetailActivity.class);
			intent.putExtra("appinfo", new AppInfoParce(item.content));
			intent.putExtra("serveraddr", item.content.getServerAddr());
			intent.putExtra("isUpdate", item.checked);
			activity.startActivity(intent);
			if (source != null && source.equals("search")) {
				AnalyticsEvents.onMobclickAgentEvent(view.getContext(), "Appcation_Detail_Enter", "Enter_Type", view
						.getResources().getString(R.string.umeng_tvapp_from_search));
			} else {
				AnalyticsEvents.onMobclickAgentEvent(view.getContext(), "Appcation_Detail_Enter", "Enter_Type", view
						.getResources().getString(R.string.umeng_tvapp_from_category));
			}
		}
	}

	public void finishImageLoader() {
	};

	@Override
	public void notifyDataChanged(List<ListItem> data, boolean z) {
		// When z is true the list is replaced; when false the data is appended. A null data throws
		// in addAll.
		if (z) {
			items.clear();
		}
		items.addAll(data);
		this.notifyDataSetChanged();
	}

	@Override
	public List<ListItem> getData() {
		return items;
	}

	/**
	 * Only the row of the manager's current task is changed: its bar gets the given progress and
	 * its button is hidden. Rows of other queued tasks keep what getView set.
	 */
	public void updateProgressBar(AppItemHolder h, String pkgname, int progress) {
		if (MyApplication.apkDownloadManager.size() > 0) {
			TvApkDownloadManager.DownloadTask downLoad = MyApplication.apkDownloadManager
					.getCurrentTask();
			if (downLoad != null && downLoad.key.equals(pkgname)) {
				h.installProgress.setProgress(progress);
				h.installProgress.setVisibility(View.VISIBLE);
				h.action.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Scans visible rows and updates at most one, returning at the first row whose package matches
	 * the current task. It needs a non-empty manager, an online device and at least one row on
	 * screen. Positions at or past items.size() end the scan, and any exception is printed and
	 * dropped.
	 */
	public void refreshProgress(int progress) {
		try {
			if (MyApplication.apkDownloadManager.size() > 0) {
				if (MyApplication.instance.deviceManager != null && MyApplication.instance.deviceManager.getDevOnlineState()) {
					if (listView != null && items != null && listView.getChildCount() >= 1) {
						TvApkDownloadManager.DownloadTask downLoad = MyApplication.apkDownloadManager
								.getCurrentTask();
						int start = listView.getFirstVisiblePosition();
						for (int i = start; i <= listView.getLastVisiblePosition(); i++) {
							if (i >= items.size()) {
								break;
							}
							if (getItem(i) != null) {
								if (getItem(i) instanceof AppListItem) {
									AppInfo item = ((AppListItem) getItem(i)).content;
									ViewGroup convertView = ((ViewGroup) listView.getChildAt(i
											- listView.getFirstVisiblePosition()));
									AppItemHolder h = (AppItemHolder) convertView.getChildAt(0).getTag();
									if (downLoad.key.equals(item.getPackageName())) {
										updateProgressBar(h, downLoad.key, progress);
										return;
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
