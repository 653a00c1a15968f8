/*
 * Shows the apps installed on the TV as a two-row list: a label row and a grid row. The label row
 * shows the installed-app count, an update count when MyApplication.downloadingApks is not empty,
 * and a button that opens TvManagerActivity. The grid row holds a GridView backed by the inner
 * GridAdapter, which draws each app's name and an icon fetched from the TV's HTTP server. Clicking
 * a grid cell records the app and asks TvAssistantControl to open it, or shows a toast for theme
 * and service apps. updateData refills the installed list, and the re-bind that follows copies it
 * into GridAdapter.
 */
package com.obdano.multiscreenHelper.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.app.TvManagerActivity;
import com.obdano.multiscreenHelper.app.entity.TvInstalledApkInfo;
import com.obdano.multiscreenHelper.app.util.AppRecordStore;
import com.obdano.multiscreenHelper.app.util.TvAssistantControl;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;

import java.util.ArrayList;
import java.util.List;

public class MultiTypeItemAdapter extends BaseAdapter {

	/**
	 * getItemViewType maps position 0 to TYPE_LABEL and every later position to TYPE_GRID;
	 * TYPE_COUNT is the count reported to the ListView so it recycles each type separately.
	 */
	public static final int TYPE_LABEL = 0;
	public static final int TYPE_GRID = 1;
	public static final int TYPE_COUNT = 2;
	public static final String TAG = "MultiTypeItemAdapter";
	private List<TvInstalledApkInfo> installedApps = null;
	private Context context;
	private LayoutInflater inflater;
	private GridAdapter gridAdapter = null;

	/**
	 * The installed list is kept by reference, not copied, so updateData changes the caller's list
	 * too.
	 */
	public MultiTypeItemAdapter(Context context, List<TvInstalledApkInfo> installedApps) {
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.installedApps = installedApps;
		if (gridAdapter == null) {
			gridAdapter = new GridAdapter();
		}
	}

	@Override
	public int getCount() {
		// A null list leaves only the label row, which then reports 0 apps.
		return (installedApps == null) ? 1 : 2;
	}

	@Override
	public Object getItem(int position) {
		// Rows are fixed, so there is no per-row item; the data comes from installedApps.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LabelHolder l_holder = null;
		GridHolder g_holder = null;
		int type = getItemViewType(position);
		// The ListView recycles only views of the same type, so a non-null convertView already
		// carries the holder for this position's type.
		if (convertView == null) {
			switch (type) {
			case TYPE_LABEL:
				l_holder = new LabelHolder();
				convertView = inflater.inflate(R.layout.tv_myapp_label, null);
				l_holder.appCount = (TextView) convertView.findViewById(R.id.tv_myapp_label_appcount);
				l_holder.updateCount = (TextView) convertView.findViewById(R.id.tv_myapp_label_updatecount);
				l_holder.actionButton = (Button) convertView.findViewById(R.id.tv_myapp_manager_action);
				convertView.setTag(l_holder);
				break;
			case TYPE_GRID:
				g_holder = new GridHolder();
				convertView = inflater.inflate(R.layout.tv_myapp_gridview, null);
				g_holder.gridView = (GridView) convertView.findViewById(R.id.tv_myapp_grid);
				convertView.setTag(g_holder);
				break;
			}
		} else {
			switch (type) {
			case TYPE_LABEL:
				l_holder = (LabelHolder) convertView.getTag();
				break;
			case TYPE_GRID:
				g_holder = (GridHolder) convertView.getTag();
				break;
			}
		}
		if (l_holder != null) {
			int num = (installedApps == null) ? 0 : installedApps.size();
			SpannableStringBuilder tip = new SpannableStringBuilder(String.format(
					context.getString(R.string.tv_install_total), num));
			// Recolours the characters from index 1 up to the digit count plus 1, e.g. num 12
			// colours indexes 1 and 2.
			tip.setSpan(new ForegroundColorSpan(Color.rgb(132, 132, 132)), 1, String.valueOf(num).length() + 1,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			l_holder.appCount.setText(tip);
			int downup = MyApplication.downloadingApks.size();
			if (downup > 0) {
				SpannableStringBuilder tip2 = new SpannableStringBuilder(String.format(
						context.getString(R.string.tv_update_total), downup));
				// This span ends one character later than the first one: downup 3 colours indexes
				// 1 and 2.
				tip2.setSpan(new ForegroundColorSpan(Color.rgb(0, 171, 236)), 1, String.valueOf(downup).length() + 2,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				l_holder.updateCount.setText(tip2);
				l_holder.updateCount.setVisibility(View.VISIBLE);
			} else {
				l_holder.updateCount.setVisibility(View.INVISIBLE);
			}
			// A new listener is set on every bind; with TV assistant support it sends
			// sendRequestUpdate(3) and opens TvManagerActivity, and otherwise does nothing.
			l_holder.actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (TvAssistantControl.isSupportTvAssistant()) {
						TvAssistantControl.sendRequestUpdate(3);
						Intent modifyintent = new Intent(v.getContext(), TvManagerActivity.class);
						v.getContext().startActivity(modifyintent);
					}
				}
			});
		}
		if (g_holder != null) {
			// The grid gets the shared GridAdapter once, but every bind copies installedApps into
			// it again through setList.
			g_holder.gridView.setOnItemClickListener(gridAdapter);
			if (g_holder.gridView.getAdapter() == null)
			g_holder.gridView.setAdapter(gridAdapter);
			gridAdapter.setList(installedApps);
		}
		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		return position > 0 ? TYPE_GRID : TYPE_LABEL;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	class LabelHolder {
		TextView appCount;
		TextView updateCount;
		Button actionButton;
	}

	class GridHolder {
		GridView gridView;
	}

	private class GridAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		private List<TvInstalledApkInfo> apps = new ArrayList<TvInstalledApkInfo>();

		/**
		 * Copies the given apps into its own list, so later changes to the caller's list reach the
		 * grid only on the next setList; null clears the grid.
		 */
		public void setList(List<TvInstalledApkInfo> apps) {
			if (apps != null) {
				this.apps.clear();
				this.apps.addAll(apps);
			} else {
				this.apps.clear();
			}
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return apps == null ? 0 : apps.size();
		}

		@Override
		public Object getItem(int position) {
			return (apps != null && apps.size() > position) ? apps.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GridItemHolder holder = null;
			if (convertView == null) {
				holder = new GridItemHolder();
				convertView = inflater.inflate(R.layout.tv_myapp_grid_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.tv_myapp_grid_item_name);
				holder.icon = (ImageView) convertView.findViewById(R.id.tv_myapp_grid_item_icon);
				convertView.setTag(holder);
			} else {
				holder = (GridItemHolder) convertView.getTag();
			}
			TvInstalledApkInfo item = (TvInstalledApkInfo) getItem(position);
			if (holder != null && item != null) {
				// A missing open flag becomes "1" on the item itself; any value other than "1"
				// shows a blank name and the cover image.
				if (item.getOpen() == null) {
					item.setOpen("1");
				}
				if (item.getOpen().equals("1")) {
					holder.name.setText(item.getAppname());
					try {
						if (MyApplication.instance != null && MyApplication.instance.deviceManager != null && MyApplication.instance.deviceManager.getmDevInfo() != null && MyApplication.instance.appStateHolder != null) {
							String ServerAddr = "http://"+MyApplication.instance.deviceManager.getmDevInfo().getLocalIp()+":"+MyApplication.instance.appStateHolder.info.getTvHttpPort();
							Glide.with(MultiTypeItemAdapter.this.context).load(ServerAddr+"/"+item.getIconlink())
							.placeholder(R.drawable.apk_cover_image).error(R.drawable.apk_cover_image).into(holder.icon);
						} else {
							Glide.with(MultiTypeItemAdapter.this.context).load("").placeholder(R.drawable.apk_cover_image)
									.error(R.drawable.apk_cover_image).into(holder.icon);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					holder.name.setText("");
					try {
						Glide.with(MultiTypeItemAdapter.this.context).load("").placeholder(R.drawable.apk_cover_image)
								.error(R.drawable.apk_cover_image).into(holder.icon);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TvInstalledApkInfo apk = (TvInstalledApkInfo) getItem(position);
			if (apk != null) {
				apk.getAppname();
				apk.getClickNum();
				// Every click on a non-null app is recorded in AppRecordStore, whatever its
				// category.
				AppRecordStore.insertData(apk);
				String category = apk.getCategory();
				// Theme and service apps only get a toast, and other non-launcher categories do
				// nothing; an empty category or "launcher" opens the app.
				if (!TextUtils.isEmpty(category) && !category.equals("launcher")) {
					if (category.equals("theme")) {
						Toast.makeText(MyApplication.instance,
								context.getResources().getString(R.string.tv_open_theme_toast), Toast.LENGTH_LONG).show();
					} else if (category.equals("service")) {
						Toast.makeText(MyApplication.instance,
								context.getResources().getString(R.string.tv_open_service_toast), Toast.LENGTH_LONG)
								.show();
					}
				} else {
					// The open request and toast need TV assistant support, but the analytics
					// event is logged either way.
					if (TvAssistantControl.isSupportTvAssistant()) {
						TvAssistantControl.unInstallApk(apk.getAppname(), apk.getPkgname(), 2);
						Toast.makeText(MyApplication.instance,
								String.format(context.getResources().getString(R.string.tv_open_apk_toast), apk.getAppname()),
								Toast.LENGTH_LONG).show();
					}
					AnalyticsEvents.onMobclickAgentEvent(context,"Appcation_Start_App","App_Name",apk.getAppname());
				}
			}
		}

	}

	public class GridItemHolder {
		public TextView name;
		public ImageView icon;
	}

	public void onDestroy() {

	}

	/**
	 * Replaces the contents in place, so a null argument leaves the list empty;
	 * notifyDataSetChanged re-binds the grid row, which passes the new list to GridAdapter.
	 */
	public void updateData(List<TvInstalledApkInfo> datas) {
		installedApps.clear();
		if (datas != null)
			installedApps.addAll(datas);
		notifyDataSetChanged();
	}

}
