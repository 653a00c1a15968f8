/*
 * Feeds a ListView of TV-app recommendations with two row kinds: one banner row, backed by a
 * nested pager adapter, and app rows that have an install/open button and a progress bar.
 * updateData supplies the item list and a server address, which is prefixed to icon URLs, banner
 * picture paths and relative download paths. Each app row's state comes from shared MyApplication
 * state: installedApks chooses the open or install label, and apkDownloadManager decides whether
 * the progress bar shows. Button clicks queue a download task or record a launch, while row and
 * banner clicks open the detail activity. currentBannerPosition is written by the pager's page
 * callback and read in getView, so the banner keeps its page when it is rebound.
 */
package com.obdano.multiscreenHelper.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.app.TVApkInfoDetailActivity;
import com.obdano.multiscreenHelper.app.entity.AppInfo;
import com.obdano.multiscreenHelper.app.entity.AppInfo2;
import com.obdano.multiscreenHelper.app.entity.AppInfoParce;
import com.obdano.multiscreenHelper.app.entity.AppListItem;
import com.obdano.multiscreenHelper.app.entity.FragmentListItem;
import com.obdano.multiscreenHelper.app.entity.ListItem;
import com.obdano.multiscreenHelper.app.entity.RecommendListItem;
import com.obdano.multiscreenHelper.app.entity.TvInstalledApkInfo;
import com.obdano.multiscreenHelper.app.util.AppListInfoParser;
import com.obdano.multiscreenHelper.app.util.AppRecordStore;
import com.obdano.multiscreenHelper.app.util.TvApkDownloadManager;
import com.obdano.multiscreenHelper.app.util.TvAssistantControl;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;
import com.obdano.multiscreenHelper.util.Logger;
import com.obdano.multiscreenHelper.views.CirclePageIndicator;
import com.obdano.multiscreenHelper.views.MyProgress;
import com.obdano.multiscreenHelper.views.RecommendViewPager;

import java.util.List;

/**
 * Also acts as the list's item-click listener, but the constructor does not register it, so the
 * owner must attach it to the ListView.
 */
public class TvRecommendAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	public final static String TAG="TvRecommendAdapter";
	/**
	 * Stays null until updateData runs; getCount then returns 0, so getView is not called against
	 * a null list.
	 */
	private List<ListItem> items;
	/**
	 * Set only by updateData and joined with "/" to relative icon, banner and download paths.
	 */
	private String serverAddr;
	/**
	 * Restored in getView whenever the banner row is rebound, so scrolling the list away and back
	 * keeps the same banner page.
	 */
	private int currentBannerPosition = 0;
	private Context context;
	/**
	 * Optional; it is messaged only after a download task is accepted.
	 */
	private Handler handler;
	/**
	 * refreshProgress uses it to map visible adapter positions to child views.
	 */
	private ListView listView;

	public TvRecommendAdapter(Context context,ListView listView){
		this.context = context;
		this.listView = listView;
	}
	
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null, rather than throwing, for positions at or past the end and before any data
		// is set.
		return items != null && items.size() > position ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		ListItem item = items.get(position);
		ItemHolder holder = null;
		BannerHolder bannerHolder = null;
		if (convertView == null){
			// Type 0 is the banner row (RecommendListItem); every other item is an app row.
			if (getItemViewType(position) == 0) {
				RecommendListItem rItem = (RecommendListItem)item;
				bannerHolder = new BannerHolder();
				convertView = inflater.inflate(R.layout.tv_recommend_viewpager, null);
				bannerHolder.viewPager =  (RecommendViewPager) convertView
						.findViewById(R.id.tv_hot_viewPager);
				bannerHolder.indicator = (CirclePageIndicator) convertView
						.findViewById(R.id.tv_page_indicator_dot);

				convertView.setTag(bannerHolder);
			} else {
				holder = new ItemHolder();
				convertView = inflater.inflate(R.layout.tv_list_item_fragment, null);
				holder.icon = (ImageView)convertView.findViewById(R.id.tv_list_item_icon);
				holder.title = (TextView)convertView.findViewById(R.id.tv_list_item_title);
				holder.summary = (TextView)convertView.findViewById(R.id.tv_list_item_summary);
				holder.description = (TextView)convertView.findViewById(R.id.tv_list_item_description);
				holder.actionButton = (Button)convertView.findViewById(R.id.tv_list_item_action);
				holder.installProgress = (MyProgress) convertView.findViewById(R.id.tv_list_item_install_progressBar);
				convertView.setTag(holder);
			}
		} else {
			if (getItemViewType(position) == 0) {
				bannerHolder = (BannerHolder)convertView.getTag();
			} else {
				holder = (ItemHolder)convertView.getTag();
			}
		}
		// Exactly one of holder or bannerHolder is non-null here, chosen by the view type.
		if (holder != null) {
			FragmentListItem fItem = (FragmentListItem)item;
			holder.actionButton.setFocusable(true);
			holder.actionButton.setClickable(true);
			// A new listener is made on each bind because a recycled button must act on the
			// current item's AppInfo and progress bar.
			InstallClickListener listener = new InstallClickListener(fItem.content, holder.installProgress);
			holder.actionButton.setOnClickListener(listener);
			holder.title.setText(fItem.content.getName());

			//判断此 APP 是否已安装
			if(!MyApplication.installedApks.isEmpty()){
				int j=0;
				for (; j < MyApplication.installedApks.size(); j++) {
					TvInstalledApkInfo appinfo=MyApplication.installedApks.get(j);
					if(appinfo!=null&&appinfo.getPkgname().equals(fItem.content.getPackageName())){
						fItem.checked=true;
						listener.setCategory(appinfo.getCategory());
						break;
					}
				}
				// j equal to the size means the loop ended with no match; for example, with 3
				// entries and none matching, j is 3 and the item is marked not installed.
				if(j==MyApplication.installedApks.size()){
					fItem.checked=false;
				}
			}

			// When a task exists for this package, the bar shows 100 if the task is finished and 0
			// otherwise, and updateProgressBar then overwrites it with pendingCount if this is the
			// manager's current task.
			TvApkDownloadManager.DownloadTask task = MyApplication.apkDownloadManager.query(fItem.content.getPackageName());
			if (task != null) {
				holder.installProgress.setVisibility(View.VISIBLE);
				if (task.finished) {
					holder.installProgress.setProgress(100);
				} else {
					holder.installProgress.setProgress(0);
				}
				updateProgressBar(holder, fItem.content.getPackageName(), MyApplication.pendingCount);
			} else {
				// Without a task, the bar is reset and the button is shown, because a recycled row
				// may come from an item that was downloading.
				holder.installProgress.setProgress(0);
				holder.installProgress.setVisibility(View.GONE);
				holder.actionButton.setVisibility(View.VISIBLE);

				if(fItem.checked){
					holder.actionButton.setText(context.getString(R.string.tv_action_open));
				}else {
					holder.actionButton.setText(context.getString(R.string.tv_action_install));
				}

			}
			// Uses the same placeholder image while loading and on error.
			Glide.with(context).load(serverAddr+"/"+fItem.content.getIconUrl())
			.placeholder(R.drawable.apk_cover_image).error(R.drawable.apk_cover_image).into(holder.icon);
			String shortDesc = fItem.content.getShortDesc();
			// A null shortDesc leaves the description text from the recycled row in place.
			if (shortDesc != null) {
				String description = AppListInfoParser.analyzingDescription(shortDesc);
				holder.description.setText(description);
			}
			
			holder.summary.setText(String.format(context.getString(R.string.tv_app_summary), fItem.content.getDownLoadCount(),fItem.content.getSize()));
		}
		if (bannerHolder != null) {
			RecommendListItem rItem = (RecommendListItem)item;
			// The first bind creates the pager adapter and wires the indicator; later binds reuse
			// that adapter and swap in the new banner list.
			if (bannerHolder.viewPager.getAdapter() == null) {
				BannerPagerAdapter adapter = new BannerPagerAdapter(rItem.items, bannerHolder.indicator);
				bannerHolder.viewPager.setAdapter(adapter);
				bannerHolder.viewPager.setOnPageChangeListener(adapter);
				bannerHolder.indicator.setViewPager(bannerHolder.viewPager);
				convertView.setTag(bannerHolder);
			} else {
				BannerPagerAdapter adapter = (BannerPagerAdapter)bannerHolder.viewPager.getAdapter();
				adapter.updateData(rItem.items);
			}
			// The saved page is applied only if it is within the new list; for example, with 5
			// banners position 4 is restored, but after the list shrinks to 3 it is skipped.
			if (currentBannerPosition >= 0 && currentBannerPosition < rItem.items.size()) {
				bannerHolder.viewPager.setCurrentItem(currentBannerPosition);
			}
		}
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ListItem item = (ListItem) getItem(position);
		if (item instanceof FragmentListItem) {
			FragmentListItem fItem = (FragmentListItem) getItem(position);
			Logger.debug("MultiScreenHelper", "app_type"+fItem.content.getType());
			Intent intent = new Intent(context, TVApkInfoDetailActivity.class);
			AppInfoParce parce = new AppInfoParce(fItem.content);
			intent.putExtra("appinfo", parce);
			intent.putExtra("serveraddr", serverAddr);
			intent.putExtra("isUpdate",fItem.checked);
			AnalyticsEvents.onMobclickAgentEvent(view.getContext(), "Appcation_Detail_Enter", "Enter_Type", view.getResources()
					.getString(R.string.umeng_tvapp_from_recommend));
			context.startActivity(intent);
		}
	}

	@Override
	public int getItemViewType(int position) {
		ListItem item = items.get(position);
		if (item instanceof RecommendListItem) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	/**
	 * Keeps the caller's list itself rather than a copy, so later changes to that list appear on
	 * the next redraw.
	 */
	public void updateData(List<ListItem> items,String serverAddr) {
		this.items = items;
		this.serverAddr = serverAddr;
		notifyDataSetChanged();
	}
	
	public void setmHandler(Handler handler){
		this.handler = handler;
		
	}

	/**
	 * Filled once when the row is inflated and then reused through the view's tag.
	 */
	class ItemHolder {
		ImageView icon;
		TextView title;
		TextView summary;
		TextView description;
		Button actionButton;
		ProgressBar installProgress;
	}
	
	class BannerHolder {
		RecommendViewPager viewPager;
		CirclePageIndicator indicator;
	}

	/**
	 * category is set only when the package was found in installedApks; otherwise it stays null.
	 */
	private class InstallClickListener implements View.OnClickListener {
		private AppInfo app;
		private String category=null;
		private ProgressBar progressBar;

		public InstallClickListener(AppInfo app, ProgressBar progressBar) {
			this.app = app;
			this.progressBar = progressBar;
		}

		public void setCategory(String category){
			this.category=category;
		}
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.tv_list_item_action) {
				Button button = (Button)v;
				String action = button.getText().toString();
				try {
					if (MyApplication.instance != null && MyApplication.instance.deviceManager != null && MyApplication.instance.deviceManager.getDevOnlineState()) {
						if (TvAssistantControl.isSupportTvAssistant()) {
							if (app != null) {
								if (action.equals(context.getString(R.string.tv_action_install)) || action.equals(context.getString(R.string.tv_action_update))
										|| action.equals(context.getString(R.string.tv_installing))) {//安装,更新操作
									// If a task already exists for this package, only a prompt is
									// shown, so this path never queues a second task for the same
									// package.
									if (MyApplication.apkDownloadManager.query(app.getPackageName()) != null) {
										Toast.makeText(context, context.getString(R.string.remove_app_prompt), Toast.LENGTH_SHORT).show();
										return;
									}
									// The button is hidden before queueing, and the catch block
									// below undoes this if any later step throws.
									button.setVisibility(View.INVISIBLE);
									progressBar.setVisibility(View.VISIBLE);
									progressBar.setProgress(0);
									
									// The absolute URL is written back into the AppInfo, so a
									// later click finds an http prefix and does not prefix it
									// again; for example, "apk/x.apk" becomes serverAddr +
									// "/apk/x.apk".
									if (!app.getDownLoadUrl().startsWith("http://") && !app.getDownLoadUrl().startsWith("https://")) {
										app.setDownLoadUrl(serverAddr + "/" + app.getDownLoadUrl());
									}
									
									// DownloadTask is an inner class of the manager; its key is
									// the package name, which query uses for lookup.
									TvApkDownloadManager.DownloadTask task = MyApplication.apkDownloadManager.new DownloadTask();
									task.title = serverAddr;
									task.savePath = app.getDownLoadUrl();
									task.key = app.getPackageName();
									task.page = TvApkDownloadManager.WhichPage.TVRECOMMEND;
									task.data = app;
									// Install and update set silent, while the installing label
									// leaves silent at its default.
									if (action.equals(context.getString(R.string.tv_action_install))) {
										task.silent = true;
									} else if(action.equals(context.getString(R.string.tv_action_update))) {
										task.silent = true;
									}
									
									// The handler is messaged only when add reports success.
									boolean success =  MyApplication.apkDownloadManager.add(task);
									if (handler != null && success) {
										Message msg = Message.obtain();
										msg.what = 17;
										msg.arg1 = 1;
										handler.sendMessage(msg);
									}
									AnalyticsEvents.onMobclickAgentEvent(context, "Appcation_App_Install_List", "App_Name", app.getName());
								} else if (action.equals(context.getString(R.string.tv_action_open))) {//打开操作
									// A non-empty category other than "launcher" is not launched:
									// theme and service show a notice, and any other category
									// returns with no feedback.
									if(!TextUtils.isEmpty(category)&&!category.equals("launcher")){
										if(category.equals("theme")){
											Toast.makeText(MyApplication.instance,context.getResources().getString(R.string.tv_open_theme_toast), Toast.LENGTH_LONG).show();
										}else if(category.equals("service")){
											Toast.makeText(MyApplication.instance,context.getResources().getString(R.string.tv_open_service_toast), Toast.LENGTH_LONG).show();
										}
										return;
									}

									// The icon path is built from the package name and stored with
									// the record.
									String zipFilePath = "data/data/com.konka.kkmultiscreen/files/"+app.getPackageName()+".png";
									TvInstalledApkInfo apk = new TvInstalledApkInfo();
									apk.setAppname(app.getName());
									apk.setPkgname(app.getPackageName());
									apk.setCategory(category);
									apk.setIconlink(zipFilePath);
									apk.setVersion(app.getVersion());
									apk.setVersioncode(app.getVersionCode());
									//插入数据库
									AppRecordStore.insertData(apk);

									AnalyticsEvents.onMobclickAgentEvent(context, "Appcation_Start_App", "App_Name", app.getName());

									// Passes the app's name, its package and the value 2 to
									// TvAssistantControl, then shows the open notice.
									TvAssistantControl.unInstallApk(app.getName(),app.getPackageName(),2);
									Toast.makeText(context, String.format(context.getResources().getString(R.string.tv_open_apk_toast), app.getName()), Toast.LENGTH_LONG).show();
								}
							}
						}
					} else {
						Toast.makeText(context, context.getString(R.string.tv_notv_notice_to_conn), Toast.LENGTH_LONG).show();
					}
				} catch(Exception e) {
					e.printStackTrace();
					if (button.getVisibility() == View.INVISIBLE) {
						button.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);
					}
				}
			}
		}
		
	}

	/**
	 * Also serves as its own page-change listener so it can record the selected page in the outer
	 * adapter.
	 */
	private class BannerPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
		private List<AppInfo2> items;
		private CirclePageIndicator indicator;

		public BannerPagerAdapter(List<AppInfo2> items, CirclePageIndicator indicator) {
			this.items = items;
			this.indicator = indicator;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			View imageLayout = LayoutInflater.from(context).inflate(R.layout.tv_pager_image_item, null);
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.page_image);

			try {
				if (items != null && items.get(position) != null) {
					String pic = serverAddr+"/"+items.get(position).getPic();
					Glide.with(context).load(pic).placeholder(R.drawable.micro_detail_load_image21)
					.error(R.drawable.micro_detail_load_image21).into(imageView);
					imageView.setTag(pic);
				}
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}

			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Uses the position captured when the page was created.
					sendDataToDetailAct(position);
				}

			});

			((ViewPager) container).addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are keyed by the root view that instantiateItem returns.
			return view == object;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			currentBannerPosition = position;
		}
		
		public void sendDataToDetailAct(int position){
			// Opens the detail screen by app id with a fixed download count of "0" and type 0; an
			// empty list or a null entry shows a failure toast instead.
			if (items!=null&&items.size()>0) {
				AppInfo2 info = items.get(position);
				if(info!=null){
					Intent intent = new Intent(context, TVApkInfoDetailActivity.class);
					intent.putExtra("app_id", info.getAppid());
					intent.putExtra("app_name", info.getBillname());
					intent.putExtra("app_download_count", "0");
					intent.putExtra("app_icon_url", info.getPic());
					intent.putExtra("serveraddr", serverAddr);
					intent.putExtra("type", 0);
					context.startActivity(intent);
					AnalyticsEvents.onMobclickAgentEvent(context, "Appcation_Detail_Enter",
							"Enter_Type", context.getResources().getString(R.string.umeng_tvapp_from_grid));
				}else {
					Toast.makeText(context, context.getString(R.string.get_app_data_failed), Toast.LENGTH_SHORT).show();
				}
			}else {
				Toast.makeText(context, context.getString(R.string.get_app_data_failed), Toast.LENGTH_SHORT).show();
			}
		}
		
		/**
		 * Because getItemPosition returns POSITION_NONE, notifyDataSetChanged makes the ViewPager
		 * destroy and recreate every page, so the new pictures appear.
		 */
		public void updateData(List<AppInfo2> items) {
			this.items = items;
			notifyDataSetChanged();
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}
	
	/**
	 * Sets progress only when key matches the manager's current task, using pending directly as
	 * the progress value; rows for other tasks keep what getView set.
	 */
	public void updateProgressBar(ItemHolder holder, String key, int pending) {
		if (MyApplication.apkDownloadManager.size() > 0) {	
			TvApkDownloadManager.DownloadTask task = MyApplication.apkDownloadManager.getCurrentTask();
			if (holder != null && holder.installProgress != null && task != null) {
				if (task.key.equals(key)) {
					holder.installProgress.setProgress(pending);
				}
			}
		}
	}
	
	/**
	 * Updates only the first visible AppListItem row whose package matches the current task. The
	 * child index is the position minus the first visible position, so with the first visible row
	 * at 3, position 5 maps to child 2. Any exception, such as a failed cast of the tag, is
	 * printed and ignored.
	 */
	public void refreshProgress(int pending) {
		try {
			if (MyApplication.apkDownloadManager.size()>0 && MyApplication.instance.deviceManager  != null && MyApplication.instance.deviceManager.getDevOnlineState() && listView != null && items != null && listView.getChildCount()>1) {
				TvApkDownloadManager.DownloadTask task = MyApplication.apkDownloadManager.getCurrentTask();
				if (task != null) {
					for (int i = listView.getFirstVisiblePosition(); i<=listView.getLastVisiblePosition() && i < items.size(); i++) {
						if(getItem(i) != null && getItem(i) instanceof AppListItem){
							AppInfo info = ((AppListItem)getItem(i)).content;
							Object tag = ((ViewGroup)listView.getChildAt(i-listView.getFirstVisiblePosition())).getTag();
							if (task.key.equals(info.getPackageName())) {
								updateProgressBar((ItemHolder) tag, task.key, pending);
								return;
							}
						}
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
