/*
 * Lists the app categories and opens CategoryAppListActivity for the one tapped. Category data
 * arrives either through updateAppInfo, given a SparseArray by the caller, or after a ChannelInfo
 * event, when loadCategories fetches it from AppFactory.getCategory. Both paths turn each SortInfo
 * into a CategoryItem and hand the list to CategoryAdapter, which picks a row layout and an icon
 * per channel. The retry button does not load anything itself; it sends message 19 to the handler
 * set through setHandler.
 */
package com.obdano.multiscreenHelper.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.app.entity.ChannelInfo;
import com.obdano.multiscreenHelper.app.util.AppFactory;
import com.obdano.multiscreenHelper.app.util.AppListInfoParser;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;
import com.obdano.multiscreenHelper.views.LoadingView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends Fragment {

	/**
	 * Inflated without a parent in onCreateView; initViews finds the loading view here but the
	 * list view through the activity's view hierarchy.
	 */
	private View rootView; // 缓存Fragment view

	private ListView listView;
	private CategoryAdapter adapter;
	private String TAG = "CategoryFragment";
	public Handler handler;

	private LoadingView loadingView;

	/**
	 * Filled from R.array.category_array in initViews; for channel "kk" the position of a matching
	 * name picks the same position in movieIcons.
	 */
	private static String[] categoryNames;

	private static int[] movieIcons = new int[] { R.drawable.category_movie_and_music_icon, // 影视音乐
			R.drawable.category_tv_live_icon, // 电视直播
			R.drawable.category_game_icon, // 游戏
			R.drawable.category_life_icon, // 生活
			R.drawable.category_study_icon, // 学习教育
			R.drawable.category_tool_icon // 工具推荐
	}; 

	/**
	 * Indexed by categoryId minus 3 for channel "db": categoryId "3" gives the first icon and "9"
	 * the seventh.
	 */
	private static int[] dbIcons = new int[] { R.drawable.app_category_music, // 音乐
			R.drawable.app_category_daily, // 生活
			R.drawable.app_category_education, // 学习教育
			R.drawable.app_category_tool, // 工具推荐
			R.drawable.app_category_game, // 游戏
			R.drawable.app_category_live, // 电视直播
			R.drawable.app_category_demand // 视频点播
	};

	/**
	 * Indexed by the row's list position for channel "sf", so the order of the categories decides
	 * each row's icon.
	 */
	private static int[] sfIcons = new int[] { R.drawable.app_category_live, // 电视直播
			R.drawable.app_category_demand, // 视频点播
			R.drawable.app_category_music, // 音乐
			R.drawable.app_category_education, // 学习教育
			R.drawable.app_category_tool, // 工具推荐
			R.drawable.app_category_daily, // 生活
			R.drawable.app_category_game };// 游戏

	private LoadingView.RetryListener retryListener = new LoadingView.RetryListener() {

		@Override
		public void onRetry() {
			// Nothing happens on retry until setHandler has been called.
			if (handler != null) {
				handler.sendEmptyMessage(19);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.category_fragment, null);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	/**
	 * 初始化控件，注册接收消息。
	 */
	private void initViews() {
		listView = (ListView) getActivity().findViewById(R.id.tv_category_gridview);
		adapter = new CategoryAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
		categoryNames = getResources().getStringArray(R.array.category_array);

		// The list stays hidden under the loading view until category data succeeds.
		listView.setVisibility(View.GONE);

		loadingView = (LoadingView) rootView.findViewById(R.id.category_loading);
		loadingView.loadState(LoadingView.LoadState.LOADING);
		loadingView.setmLoadCallBack(retryListener);
		// Only ChannelInfo events are subscribed to, and onDestroyView unregisters them.
		EventBus.getDefault().register(this, ChannelInfo.class);
	}

	/**
	 * 更新应用分类
	 * 
	 * @param appInfo
	 */
	public void updateAppInfo(SparseArray<?> appInfo) {
		// Unchecked cast: the caller must pass SortInfo values, or a ClassCastException is thrown
		// when an entry is read in the loop.
		SparseArray<AppListInfoParser.SortInfo> infos = castAppInfo(appInfo);
		if (infos != null && infos.size() > 0) {
			AppFactory.getCategory(getContext(), infos);
			loadingView.loadState(LoadingView.LoadState.SUCCESS);
			listView.setVisibility(View.VISIBLE);
		} else {
			// Null or empty data shows the FAIL state, whose retry goes through the host handler.
			loadingView.loadState(LoadingView.LoadState.FAIL);
			listView.setVisibility(View.GONE);
			return;
		}

		int size = infos.size();
		List<CategoryItem> categoryItems = new ArrayList<CategoryItem>();
		// infos.get(i) looks up by key, so keys are taken to run from 0 to size-1; an entry at any
		// other key reads as null and is skipped.
		for (int i = 0; i < size; i++) {
			CategoryItem item = new CategoryItem();
			AppListInfoParser.SortInfo info = infos.get(i);
			if (info != null) {
				item.name = info.sortName;
				item.channel = info.channel;
				item.categoryId = info.modId;
				item.icon = null;
				if (!TextUtils.isEmpty(info.appNames)) {
					// Example: "A|B|C" becomes A, B and C joined by the sign_punctuation string.
					String appNames = info.appNames.replace("|", getResources().getString(R.string.sign_punctuation));
					item.description = appNames;
				}
				categoryItems.add(item);
			}
		}
		if (adapter != null) {
			adapter.updateData(categoryItems);
		}
	}

	/**
	 * EventBus，展示分类信息。
	 * 
	 * @param category
	 */
	public void onEventMainThread(ChannelInfo category) {
		// Any ChannelInfo event reloads the list; the event's own fields are not read.
		loadCategories();
	}

	/**
	 * 更新分类信息。
	 */
	private void loadCategories() {
		SparseArray<AppListInfoParser.SortInfo> infos = new SparseArray<AppListInfoParser.SortInfo>();
		// Entries come only from this call, which receives the newly created empty array; the
		// loading view is set to SUCCESS even if it is still empty.
		AppFactory.getCategory(getContext(), infos);
		loadingView.loadState(LoadingView.LoadState.SUCCESS);
		listView.setVisibility(View.VISIBLE);

		int size = infos.size();
		List<CategoryItem> categoryItems = new ArrayList<CategoryItem>();
		for (int i = 0; i < size; i++) {
			CategoryItem item = new CategoryItem();
			AppListInfoParser.SortInfo info = infos.get(i);
			if (info != null) {
				item.name = info.sortName;
				item.channel = info.channel;
				item.categoryId = info.modId;
				item.icon = null;
				if (!TextUtils.isEmpty(info.appNames)) {
					String appNames = info.appNames.replace("|", getResources().getString(R.string.sign_punctuation));
					item.description = appNames;
				}
				categoryItems.add(item);
			}
		}
		if (adapter != null) {
			adapter.updateData(categoryItems);
		}

	}

	@SuppressWarnings("unchecked")
	private SparseArray<AppListInfoParser.SortInfo> castAppInfo(SparseArray<?> appInfo) {
		return (SparseArray<AppListInfoParser.SortInfo>) appInfo;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	private class CategoryAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		private List<CategoryItem> items;

		public void updateData(List<CategoryItem> data) {
			// The previous list object is emptied before the swap, so anything still holding it
			// sees it empty.
			if (items != null) {
				items.clear();
				items = null;
			}
			items = data;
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
			CategoryItem categoryItem = items.get(position);
			ViewHolder holder = null;
			View view = null;
			if (convertView == null) {
				holder = new ViewHolder();
				// Channels containing "db" or "sf" both use the db row layout; other channels, or
				// a null channel, use the default layout.
				if (categoryItem != null && categoryItem.channel != null && categoryItem.channel.contains("db")) {
					view = LayoutInflater.from(getActivity()).inflate(R.layout.tv_category_grid_item_db, null);
				} else if (categoryItem != null && categoryItem.channel != null && categoryItem.channel.contains("sf")) {
					view = LayoutInflater.from(getActivity()).inflate(R.layout.tv_category_grid_item_db, null);
				} else {
					view = LayoutInflater.from(getActivity()).inflate(R.layout.tv_category_grid_item, null);
				}

				holder.icon = (ImageView) view.findViewById(R.id.tv_category_icon);
				holder.nameView = (TextView) view.findViewById(R.id.tv_category_name);
				holder.descView = (TextView) view.findViewById(R.id.tv_category_desc);
				view.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
				view = convertView;
			}

			if (holder != null && categoryItem != null) {
				holder.descView.setText(categoryItem.description);
				holder.nameView.setText(categoryItem.name);
				// 展示图标
				if (categoryItem.name != null) setCategoryIcon(holder.icon, categoryItem, position);
			}
			return view;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
			// The bounds check ignores taps on positions past the current list; extras use the
			// keys read in CategoryAppListActivity.onCreate.
			if (items != null && items.size() > position) {
				Intent intent = new Intent(getActivity(), CategoryAppListActivity.class);
				intent.putExtra("category", items.get(position).name);
				intent.putExtra("channel", items.get(position).channel);
				intent.putExtra("categoryId", items.get(position).categoryId);
				startActivity(intent);
				// Logged after the activity start, with the category name as the Classify_Name
				// value.
				AnalyticsEvents.onMobclickAgentEvent(getContext(), "Appcation_Classify_Enter", "Classify_Name", items.get(position).name);
			}
		}

		private void setCategoryIcon(ImageView icon, CategoryItem item, int position) {
			// item.channel is dereferenced, so a named item must have a non-null channel here; for
			// "kk" the first matching name among the first movieIcons.length names picks the icon.
			if (item.channel.equals("kk")) {
				int len = categoryNames.length;
				for (int i = 0; i < len && i < movieIcons.length; i++) {
					if (categoryNames[i].equals(item.name)) {
						icon.setImageResource(movieIcons[i]);
						break;
					}
				}
			} else if (item.channel.equals("db")) {
				int len = dbIcons.length;
				for (int i = 0; i < len; i++) {
					// categoryId must parse as an integer; the loop body runs once and exits at
					// the break.
					icon.setImageResource(dbIcons[Integer.parseInt(item.categoryId) - 3]);
					break;
				}
			} else if (item.channel.equals("sf")) {
				icon.setImageResource(sfIcons[position]);
			}
		}
	}

	class CategoryItem {

		public String name;
		public String channel;
		public String icon;
		public String categoryId;
		public String description;

	}

	class ViewHolder {
		ImageView icon;
		TextView nameView;
		TextView descView;
	}

	@Override
	public void onDestroyView() {
		// Unregistering comes before super.onDestroyView, so no ChannelInfo event reaches the
		// fragment while its view is being destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

}
