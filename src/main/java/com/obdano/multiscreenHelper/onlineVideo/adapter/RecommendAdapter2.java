/*
 * Adapter for a recommendation list whose rows come in five kinds: a poster pager, a video grid, a
 * section label, a "guess" grid and a live-channel grid. findViews looks up each row's child views
 * once and caches them by id in a SparseArray. bindData reads them back for the row's ItemType and
 * fills a nested adapter, reusing the one already on the view where there is one. Clicks open the
 * more-videos screen or the live screen, or page through RecommendFragment.mGuessVideoList six
 * entries at a time. The page counter refreshCount is shared by the change button and the label
 * click, and urlMode (set by setWitchUrl) picks which grid adapter GRID_VIEW rows get.
 */
package com.obdano.multiscreenHelper.onlineVideo.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.live.LiveActivity;
import com.obdano.multiscreenHelper.live.data.LiveChannel;
import com.obdano.multiscreenHelper.onlineVideo.RecommendFragment;
import com.obdano.multiscreenHelper.onlineVideo.VideoMoreActivity;
import com.obdano.multiscreenHelper.onlineVideo.data.IconPointModel;
import com.obdano.multiscreenHelper.onlineVideo.data.ItemType;
import com.obdano.multiscreenHelper.onlineVideo.data.ListItem;
import com.obdano.multiscreenHelper.onlineVideo.data.VideoType;
import com.obdano.multiscreenHelper.onlineVideo.data.VideoInfo;
import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.RecommendVideoCate;
import com.obdano.multiscreenHelper.views.CirclePageIndicator;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;

import java.util.List;

public class RecommendAdapter2 extends BaseHotItemAdapter {

	/**
	 * Page index into RecommendFragment.mGuessVideoList, shared by the change button in
	 * bindTasteGrid and the label click in onItemClick. After page 4 it is set to -1 so that the
	 * next increment lands on page 0.
	 */
	private int refreshCount = 0;

	/**
	 * 0: GRID_VIEW rows use the grid with a "more" link;
	 * otherwise they use the grid with a "change" button.
	 */
	private int urlMode = 0;

	/**
	 * Captured once in the constructor; bindPagerAdapter reads its height to size the pager.
	 */
	private DisplayMetrics displayMetrics;

	private int screenHeight;

	/**
	 * Reads the default display's metrics once, so later binds do not query the WindowManager for
	 * the pager size.
	 */
	public RecommendAdapter2(Context context, List list) {
		super(context, list);
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		displayMetrics = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(displayMetrics);
		screenHeight = displayMetrics.heightPixels;
	}

	/**
	 * Only affects GRID_VIEW rows bound after the call; grids already bound keep their current
	 * adapter until they are bound again.
	 */
	public void setWitchUrl(int witchUrl) {
		urlMode = witchUrl;
	}

	@Override
	protected int getTypeCount() {
		// One view type per ItemType handled in findViews and bindData.
		return 5;
	}

	@Override
	protected void findViews(ListItem vo, View itemView,
			SparseArray arrays) {
		// Must be called with the same ItemType that bindData later sees, so the cached ids
		// exist in the array.
		ItemType type = (ItemType) vo.getType().get();
		// TASTE_LAYOUT and LIVE_LAYOUT rows use the same grid and link ids as GRID_VIEW, so all
		// three share putGridViews.
		switch (type) {
		case VIEW_PAGER:
			putPagerViews(itemView, arrays);
			break;
		case GRID_VIEW:
			putGridViews(itemView, arrays);
			break;
		case RELATIVE_LAYOUT:
			putLabelViews(itemView, arrays);
			break;
		case TASTE_LAYOUT:
			putGridViews(itemView, arrays);
			break;
		case LIVE_LAYOUT:
			putGridViews(itemView, arrays);
			break;
		default:
			break;
		}
	}

	@Override
	protected void bindData(ListItem vo, View itemView, SparseArray arrays) {
		ItemType type = (ItemType) vo.getType().get();
		switch (type) {
		case VIEW_PAGER:
			// Each branch casts vo.getValue() to what its row type carries: a VideoInfo list for
			// the pager, an IconPointModel for labels, and lists for the grids. A value of another
			// type fails with ClassCastException here.
			bindPagerAdapter((List<VideoInfo>) vo.getValue(), arrays);
			break;
		case GRID_VIEW:
			if (urlMode == 0) {
				bindGridWithMore((List<RecommendVideoCate>) vo.getValue(), arrays,
						VideoType.getVideoType(vo.getArg1()), vo.getSpanNum(),
						vo);
			} else {
				bindTasteGrid((List) vo.getValue(), arrays,
						VideoType.getVideoType(vo.getArg1()), vo.getSpanNum());
			}
			break;
		case RELATIVE_LAYOUT:
			bindLabel((IconPointModel) vo.getValue(), arrays);
			break;
		case TASTE_LAYOUT:
			bindTasteGrid((List) vo.getValue(), arrays,
					VideoType.getVideoType(vo.getArg1()), vo.getSpanNum());
			break;
		case LIVE_LAYOUT:
			bindLiveGrid((List) vo.getValue(), arrays);
		default:
			break;
		}
	}

	private void putPagerViews(final View itemView, SparseArray<View> arrays) {
		View item = itemView.findViewById(R.id.poster_viewPager);
		arrays.put(R.id.poster_viewPager, item);
		View indicator = itemView.findViewById(R.id.poster_indicator);
		arrays.put(R.id.poster_indicator, indicator);
	}

	private void putGridViews(final View itemView, SparseArray<View> arrays) {
		GridView item = (GridView) itemView.findViewById(R.id.konka_grid_view);
		TextView gridMore = (TextView) itemView.findViewById(R.id.lookfor_more);
		int gridPadding = (int) context.getResources().getDimension(
				R.dimen.mes_recommend_gridview_padding);
		// Top padding and vertical spacing are a raw 5 px; the side padding and column gap both
		// come from the dimension resource.
		item.setPadding(gridPadding, 5, gridPadding, 0);
		item.setHorizontalSpacing(gridPadding);
		item.setVerticalSpacing(5);
		arrays.put(R.id.konka_grid_view, item);
		arrays.put(R.id.lookfor_more, gridMore);
	}

	private void putLabelViews(final View itemView, SparseArray<View> arrays) {
		View labelIcon = itemView.findViewById(R.id.label_icon);
		arrays.put(R.id.label_icon, labelIcon);
		View labelName = itemView.findViewById(R.id.label_name);
		arrays.put(R.id.label_name, labelName);
		View layout = itemView.findViewById(R.id.layout_more);
		arrays.put(R.id.layout_more, layout);
		View layoutTitle = itemView.findViewById(R.id.layout_lable_title);
		arrays.put(R.id.layout_lable_title, layoutTitle);
		View imageView1 = itemView.findViewById(R.id.imageView1);
		arrays.put(R.id.imageView1, imageView1);
		View more = itemView.findViewById(R.id.label_more_txt);
		arrays.put(R.id.label_more_txt, more);

	}

	private void bindPagerAdapter(List<VideoInfo> viewList,
			SparseArray<View> arrays) {
		ViewPager pagerItem = (ViewPager) arrays.get(R.id.poster_viewPager);
		CirclePageIndicator indicator = (CirclePageIndicator) arrays
				.get(R.id.poster_indicator);

		// Only heights in (1280, 1800] are resized. For example, a 1600 px tall screen gets a
		// pager 1600 px wide and a fixed 540 px high; other screens keep the layout's own size.
		if (screenHeight <= 1800 && screenHeight > 1280) {
			RelativeLayout.LayoutParams layParams = (RelativeLayout.LayoutParams) pagerItem.getLayoutParams();
			layParams.width = displayMetrics.heightPixels;
			layParams.height = 540;
			pagerItem.setLayoutParams(layParams);
		}

		// The pager adapter and indicator are wired only on the first bind. Later binds of the
		// same view do not hand the new viewList to the pager, so it keeps showing its first list.
		if (pagerItem.getAdapter() == null) {
			RecommendPagerAdapter simpleAdapter = new RecommendPagerAdapter(
					context, viewList);
			pagerItem.setAdapter(simpleAdapter);
			indicator.setViewPager(pagerItem);
			// The pager reports page changes to the indicator. The indicator's own outgoing
			// listener is then cleared, so nothing else is notified.
			pagerItem.setOnPageChangeListener(indicator);
			indicator.setOnPageChangeListener(null);
		}
	}

	private void bindGridWithMore(List<RecommendVideoCate> viewList,
			SparseArray<View> arrays, VideoType videoType, int spanNumber,
			ListItem viewModel) {
		GridView grid = (GridView) arrays.get(R.id.konka_grid_view);
		TextView gridMore = (TextView) arrays.get(R.id.lookfor_more);
		RecommendGridAdapter mAdapter = null;
		// A recycled grid keeps its adapter and gets the new list, type and span. This avoids
		// building a new adapter on every bind.
		if (grid.getAdapter() == null) {
			mAdapter = new RecommendGridAdapter(context, viewList, videoType,
					"recommend", spanNumber);
			grid.setAdapter(mAdapter);
		} else {
			mAdapter = (RecommendGridAdapter) grid.getAdapter();
			mAdapter.setList(viewList);
			mAdapter.setVideoType(videoType);
			mAdapter.setSpanNum(spanNumber);
		}
		// The child adapter handles taps (opening the detail screen) and scroll-idle poster
		// reloading itself.
		grid.setOnItemClickListener(mAdapter);
		grid.setOnScrollListener(mAdapter);

		// The row's extra info must be an IconPointModel. It is read at bind time and captured by
		// the click listener, so a click uses the title and url of the row that was last bound.
		final IconPointModel model = (IconPointModel) viewModel.getExtraInfo();
		gridMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, VideoMoreActivity.class);
				intent.setAction("com.konka.MultiScreen.microEyeshot.action_more");
				intent.putExtra("title", model.getTitle());
				intent.putExtra("url", model.getUrl());
				context.startActivity(intent);
				AnalyticsEvents.onMobclickAgentEvent(context,
						"Video_Video_Classify", "Video_Type", model.getTitle());
			}
		});
	}

	private void bindTasteGrid(List viewList, SparseArray<View> arrays,
			VideoType videoType, int spanNumber) {
		GridView grid = (GridView) arrays.get(R.id.konka_grid_view);
		TextView gridMore = (TextView) arrays.get(R.id.lookfor_more);
		RecommendVideoGridAdapter mAdapter = null;
		if (grid.getAdapter() == null) {
			mAdapter = new RecommendVideoGridAdapter(context, viewList,
					videoType, "recommend", spanNumber);
			grid.setAdapter(mAdapter);
		} else {
			mAdapter = (RecommendVideoGridAdapter) grid.getAdapter();
			mAdapter.setList(viewList);
			mAdapter.setVideoType(videoType);
			mAdapter.setSpanNum(spanNumber);
		}
		grid.setOnItemClickListener(mAdapter);
		grid.setOnScrollListener(mAdapter);

		// Relabels the grid's link as the change button. The listener below pages the guess list
		// instead of opening another screen.
		gridMore.setText(context.getString(R.string.change_more));
		gridMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Increment, then wrap when the new start passes the end. For example, with 14
					// entries: clicks give starts 6 and 12 (showing 12..14), then 18 >= 14 resets
					// to 0.
					refreshCount += 1;
					if (refreshCount * 6 >= RecommendFragment.mGuessVideoList.size()) {
						refreshCount = 0;
					}
					// Assumes the adapter's last row is the guess grid. Its value is replaced with
					// the new page, and setList redraws the list.
					List<ListItem> list = getList();
					ListItem listItem = list.get(list.size() - 1);
					// Shows up to 6 entries from refreshCount*6. With 30 entries, click 1 shows
					// 6..12 and click 4 shows 24..30. If the list is not longer than the start index,
					// paging wraps back to the first page.
					listItem.setValue(RecommendFragment.mGuessVideoList.subList(
							refreshCount * 6,
							RecommendFragment.mGuessVideoList.size() > (refreshCount * 6) + 6 ? (refreshCount * 6) + 6
									: RecommendFragment.mGuessVideoList.size()));
					if (refreshCount == 4) {
						refreshCount = -1;
					}
					RecommendAdapter2.this.setList(list);
					AnalyticsEvents.onMobclickAgentEvent(context,
							"Video_Guess_Taste", "Action", context
									.getResources().getString(
											R.string.change_more));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Live rows use RecommendAdapter with only a channel list; there is no video type or span.
	 */
	private void bindLiveGrid(List<LiveChannel> viewList, SparseArray<View> arrays) {
		GridView grid = (GridView) arrays.get(R.id.konka_grid_view);
		TextView gridMore = (TextView) arrays.get(R.id.lookfor_more);
		RecommendAdapter mAdapter = null;
		if (grid.getAdapter() == null) {
			mAdapter = new RecommendAdapter(context, viewList);
			grid.setAdapter(mAdapter);
		} else {
			mAdapter = (RecommendAdapter) grid.getAdapter();
			mAdapter.setList(viewList);

		}
		grid.setOnItemClickListener(mAdapter);
		grid.setOnScrollListener(mAdapter);
		
		// The link under the live grid always opens LiveActivity and logs the live-entry analytics
		// event.
		gridMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, LiveActivity.class);
				context.startActivity(intent);
				AnalyticsEvents.onMobclickAgentEvent(context, "Live_Into",
						"Action", context.getResources().getString(
								R.string.live_from_video_recommend));
			}
		});
	}

	/**
	 * Looks up the display metrics again, then applies the same (1280, 1800] height band as the
	 * pager. For example, at 1600 px the title bar becomes 1600 px wide and 110 px high.
	 */
	private void bindLabel(IconPointModel iconModel, SparseArray<View> arrays) {
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics d = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(d);
		int mHeight = d.heightPixels;

		RelativeLayout layoutTitle = (RelativeLayout) arrays
				.get(R.id.layout_lable_title);

		if (mHeight > 1280 && mHeight <= 1800) {
			RelativeLayout.LayoutParams layParams = (RelativeLayout.LayoutParams) layoutTitle
					.getLayoutParams();
			layParams.width = d.heightPixels;
			layParams.height = 110;
			layoutTitle.setLayoutParams(layParams);
		}

		ImageView labelIcon = (ImageView) arrays.get(R.id.label_icon);
		TextView labelName = (TextView) arrays.get(R.id.label_name);
		labelIcon.setImageResource(iconModel.getIconRes());
		TextView certainly = (TextView) arrays.get(R.id.label_more_txt);
		ImageView imagetxt = (ImageView) arrays.get(R.id.imageView1);
		// The "guess" section gets change text, with its image hidden but still taking space
		// (INVISIBLE). Every other section shows "more" with the image visible.
		if (context.getResources().getString(R.string.guess_like)
				.equals(iconModel.getTitle())) {
			certainly.setText(context.getResources().getString(
					R.string.change_more));
			imagetxt.setVisibility(View.INVISIBLE);
		} else {
			certainly.setText(context.getResources().getString(R.string.more));
			imagetxt.setVisibility(View.VISIBLE);
		}

		labelName.setText(iconModel.getTitle());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ListItem vo = (ListItem) getItem(position);
		// Only RELATIVE_LAYOUT (label) rows react. The label's title decides between paging the
		// guess list, opening the live screen and opening the more-videos screen.
		if (vo != null && vo.getType().get() == ItemType.RELATIVE_LAYOUT) {
			final IconPointModel iconModel = (IconPointModel) vo.getValue();
			if (context.getResources().getString(R.string.guess_like)
					.equals(iconModel.getTitle())) {
				try {
					// Advances the same shared counter as the change button, so both controls move
					// through one sequence of pages.
					refreshCount += 1;
					List<ListItem> list = getList();
					ListItem listItem = list.get(list.size() - 1);
					listItem.setValue(RecommendFragment.mGuessVideoList.subList(
							refreshCount * 6,
							RecommendFragment.mGuessVideoList.size() > (refreshCount * 6) + 6 ? (refreshCount * 6) + 6
									: RecommendFragment.mGuessVideoList.size()));
					if (refreshCount == 4) {
						refreshCount = -1;
					}
					RecommendAdapter2.this.setList(list);
					AnalyticsEvents.onMobclickAgentEvent(context,
							"Video_Guess_Taste", "Action", context
									.getResources().getString(
											R.string.change_more));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (context.getResources().getString(R.string.live_tv)
					.equals(iconModel.getTitle())) {
				Intent intent = new Intent(context, LiveActivity.class);
				context.startActivity(intent);
				AnalyticsEvents.onMobclickAgentEvent(context,
						"Live_Into", "Action",
						context.getResources().getString(
								R.string.live_from_video_recommend));
			} else {
				Intent intent = new Intent(context, VideoMoreActivity.class);
				intent.setAction("com.konka.MultiScreen.microEyeshot.action_more");
				intent.putExtra("title", iconModel.getTitle());
				intent.putExtra("url", iconModel.getUrl());
				context.startActivity(intent);
				AnalyticsEvents.onMobclickAgentEvent(context,
						"Video_Video_Classify",
						"Video_Type", iconModel.getTitle());
			}
		}
	}

	/**
	 * Scroll events of the outer list are ignored.
	 */
	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {

	}

	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

	}

	/**
	 * Rows are created by the base class, which routes each item here; the work happens in
	 * bindData.
	 */
	@Override
	protected void bindView(Object item, View contentView, SparseArray array) {
		//bind的数据是viewmodel,这里数据传过来要转成ListItem
		ListItem vo=(ListItem)item;
		bindData(vo, contentView, array);
	}

}
