/*
 * Grid adapter for recommended video cards, also usable as the data sink of a loader through
 * IDataAdapter. createView inflates a card and caches its four child views by id, and bindView
 * sizes the poster from the screen width and loads it with Glide. When scrolling stops,
 * onScrollStateChanged reloads the posters of the visible cards. A tap opens the detail screen and
 * logs analytics events chosen by source and spanNum.
 */
package com.obdano.multiscreenHelper.onlineVideo.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.onlineVideo.VideoDetailActivity;
import com.obdano.multiscreenHelper.onlineVideo.data.VideoType;
import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.RecommendVideoCate;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;
import com.obdano.multiscreenHelper.util.Logger;
import com.shizhefei.mvc.IDataAdapter;

import java.util.ArrayList;
import java.util.List;

public class RecommendGridAdapter extends
		SparseHolderAdapter<RecommendVideoCate> implements
		IDataAdapter<List<RecommendVideoCate>> {

	/**
	 * When null, the detail intent carries the string "TV" instead of an ordinal, and analytics
	 * log "TV".
	 */
	private VideoType videoType;

	private DisplayMetrics dm;
	private int mWidth;

	private int mHeight;
	private float mDensity;
	private String source;
	/**
	 * With source "recommend", a value of 1 selects getImg() over getCross_poster() and adds the
	 * guess-like analytics events.
	 */
	private int spanNum;

	public int getSpanNum() {
		return spanNum;
	}

	public void setSpanNum(int spanNum) {
		this.spanNum = spanNum;
	}

	/**
	 * Display metrics are read once; the poster size is computed from mWidth and mDensity on every
	 * bind.
	 */
	public RecommendGridAdapter(Context context,
			List<RecommendVideoCate> beanList, VideoType type, String sourceType, int span) {
		super(context, beanList);
		videoType = type;
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		dm = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(dm);
		mHeight = dm.heightPixels;
		mWidth = dm.widthPixels;
		mDensity = dm.density;
		source = sourceType;
		spanNum = span;
	}

	@Override
	protected View createView(final RecommendVideoCate video,
			SparseArray<View> views) {
		View convertView = inflater.inflate(
				R.layout.microeyeshot_recommend_view_item, null);
		View picImage = convertView.findViewById(R.id.video_image);
		views.put(R.id.video_image, picImage);
		View title = convertView.findViewById(R.id.name_text);
		views.put(R.id.name_text, title);
		View description = convertView.findViewById(R.id.description_text);
		views.put(R.id.description_text, description);
		View latestTxt = convertView.findViewById(R.id.lasted_text);
		views.put(R.id.lasted_text, latestTxt);
		return convertView;
	}

	@Override
	protected void bindView(final RecommendVideoCate video, View convertView,
			SparseArray<View> views) {
		ImageView picImage = (ImageView) views.get(R.id.video_image);

		// Two columns minus 27 dp of spacing, in integer pixels. Example: 1080 px at density 3
		// gives w = 999, so the poster is 499 x 285 (999 * 2 / 7).
		int w = (int) (mWidth - 27 * mDensity);
		RelativeLayout.LayoutParams layParams = (RelativeLayout.LayoutParams) picImage
				.getLayoutParams();
		layParams.width = w / 2;
		layParams.height = w * 2 / 7;
		picImage.setLayoutParams(layParams);

		TextView title = (TextView) views.get(R.id.name_text);
		TextView description = (TextView) views.get(R.id.description_text);
		TextView lasted = (TextView) views.get(R.id.lasted_text);
		// With a null item only the image size is applied; the texts keep whatever the recycled
		// view showed.
		if (video != null) {
			String imgUrl = "";
			// Same image choice as in onScrollStateChanged; both must agree or a poster would
			// switch images after scrolling.
			if (source != null && source.equals("recommend")
					&& spanNum == 1) {
				imgUrl = video.getImg();
			} else {
				imgUrl = video.getCross_poster();
			}
			Glide.with(context).load(imgUrl).placeholder(R.drawable.micro_detail_load_image)
					.error(R.drawable.micro_detail_load_image).into(picImage);
			title.setText(video.getTitle());
			description.setText(video.getBrief());
			String latestText = video.getLasted();
			
			// The "latest" label is removed (GONE) when the text is null or empty, so it takes no
			// space.
			if(TextUtils.isEmpty(latestText))
			{
				lasted.setVisibility(View.GONE);
			}else
			{
				lasted.setVisibility(View.VISIBLE);
				lasted.setText(latestText);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (view != null) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				int mScrollFirstVisibleItem = view.getFirstVisiblePosition();
				int mScrollLastVisibleItem = view.getLastVisiblePosition();
				// getChildAt counts from the first visible child, hence the offset i - first.
				// Example: positions 4..7 visible map to children 0..3.
				for (int i = mScrollFirstVisibleItem; i <= mScrollLastVisibleItem; i++) {
					RecommendVideoCate video = (RecommendVideoCate) getItem(i);
					ImageView mImageView = (ImageView) view.getChildAt(
							i - mScrollFirstVisibleItem).findViewById(
							R.id.video_image);
					String imgUrl = "";
					if (source != null && source.equals("recommend")
							&& spanNum == 1) {
						imgUrl = video.getImg();
					} else {
						imgUrl = video.getCross_poster();
					}
					// This reload uses a different placeholder drawable from the one in bindView.
					Glide.with(context).load(imgUrl).placeholder(R.drawable.micro_detail_load_image21)
							.error(R.drawable.micro_detail_load_image21).into(mImageView);
				}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				break;
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		RecommendVideoCate video = (RecommendVideoCate) getItem(position);
		if (video != null) {
			Intent intent = new Intent(context, VideoDetailActivity.class);
			intent.setAction("com.konka.MultiScreen.microEyeshot.action_video_detail");
			intent.putExtra("title", video.getTitle());
			intent.putExtra("url", video.getUrl());
			intent.putExtra("format", video.getFormat());
			// The "videoType" extra is either the string "TV" or an int ordinal, so the receiving
			// screen has to read both forms.
			if (videoType == null) {
				intent.putExtra("videoType", "TV");
			} else {
				intent.putExtra("videoType", videoType.ordinal());
			}
			context.startActivity(intent);
			if (source != null && source.equals("recommend")) {
				// Click order is 1-based: position 0 is logged as order 1.
				SpannableStringBuilder order = new SpannableStringBuilder(
						String.format(
								view.getResources().getString(
										R.string.umeng_click_order),
								position + 1));
				AnalyticsEvents.onMobclickAgentEvent(context,
						"Video_Video_Detail_Enter",
						"Video_Detail_Enter_Way", view
								.getResources().getString(
										R.string.umeng_from_recommend_view));
				AnalyticsEvents.onMobclickAgentEvent(context,
						"Video_Video_Recommend",
						videoType == null ? "TV" : videoType.getName(), order.toString());
				// A single-span recommend grid counts as the guess section and logs two more
				// events.
				if (spanNum == 1) {
					AnalyticsEvents
							.onMobclickAgentEvent(
									context,
									"Video_Guess_Taste",
									"Action",
									context.getResources().getString(
											R.string.umeng_video_into_detail));
					AnalyticsEvents.onMobclickAgentEvent(context,
							"Video_Video_Detail_Enter",
							"Video_Detail_Enter_Way", view
									.getResources().getString(
											R.string.guess_like));
				}
			} else {
				// Any source other than "recommend" is logged as an entry from the category "more"
				// page.
				AnalyticsEvents.onMobclickAgentEvent(context,
						"Video_Video_Detail_Enter",
						"Video_Detail_Enter_Way", view
								.getResources().getString(
										R.string.umeng_from_category_more));
			}
		}
	}

	public VideoType getVideoType() {
		return videoType;
	}

	public void setVideoType(VideoType videoType) {
		this.videoType = videoType;
	}

	/**
	 * Creates the backing list if absent; a refresh clears it before appending. Example: 10 items
	 * plus 6 new gives 6 on refresh and 16 otherwise.
	 */
	@Override
	public void notifyDataChanged(List<RecommendVideoCate> list, boolean isRefresh) {
		if (getList() == null) {
			setList(new ArrayList<RecommendVideoCate>());
		}
		if (isRefresh) {
			getList().clear();
		}
		addAll(list);
		Logger.info("GridFragment", "list.size=" + getList().size());
	}

	@Override
	public List<RecommendVideoCate> getData() {
		return getList();
	}

}
