/*
 * Fills a grid of recommended videos, each with a poster, a title and a short brief, and opens
 * VideoDetailActivity when a cell is tapped. Posters come from the item's image URL, or from its
 * vertical poster when that URL is empty. They are loaded when a row is bound and loaded again for
 * every visible row once scrolling stops. A tap sends title, URL, format and video type in the
 * intent. It then logs analytics events chosen by sourceFrom and spanNum. The IDataAdapter methods
 * let a paging loader replace or append the list.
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

public class RecommendVideoGridAdapter extends
		SparseHolderAdapter<RecommendVideoCate> implements IDataAdapter<List<RecommendVideoCate>> {


	private VideoType videoType;

	private DisplayMetrics displayMetrics;
	private int screenHeight;
	private int spanNum;
	private String sourceFrom;

	/**
	 * Reads the default display's metrics once, at construction, and keeps the screen height.
	 * sourceFrom and spanNum only decide which analytics events a tap logs.
	 */
	public RecommendVideoGridAdapter(Context context,
			List<RecommendVideoCate> list, VideoType videoType, String sourceFrom,int spanNum) {
		super(context, list);
		this.videoType = videoType;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        this.sourceFrom = sourceFrom;
        this.spanNum = spanNum;
	}

    public int getSpanNum() {
        return spanNum;
    }

    public void setSpanNum(int spanNum) {
        this.spanNum = spanNum;
    }

    @Override
	protected View createView(RecommendVideoCate entity, SparseArray<View> holder) {
		View view = inflater.inflate(
				R.layout.taste_microeyeshot_recommend_view_item, null);
		
		holder.put(R.id.video_image, view.findViewById(R.id.video_image));
		holder.put(R.id.name_text, view.findViewById(R.id.name_text));
		holder.put(R.id.description_text, view.findViewById(R.id.description_text));
		
		return view;
	}

	@Override
	protected void bindView(RecommendVideoCate entity, View bindview,
			SparseArray<View> holder) {
		ImageView imageView = (ImageView) holder.get(R.id.video_image);
		TextView nameText = (TextView) holder.get(R.id.name_text);
		TextView descriptionText = (TextView) holder.get(R.id.description_text);
		// A null entity leaves the cell's views untouched. The image URL falls back to the
		// vertical poster, and the same placeholder is shown while loading and if loading fails.
		if(entity != null) {
		  String imgUrl = entity.getImg();
		if(TextUtils.isEmpty(imgUrl)) {
		    imgUrl = entity.getVertical_poster();
		} 
		Glide.with(context).load(imgUrl)
		.placeholder(R.drawable.micro_detail_load_image)
		.error(R.drawable.micro_detail_load_image).into(imageView);
        nameText.setText(entity.getTitle());
        descriptionText.setText(entity.getBrief());
	    }
}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(view == null){
			return;
		}
		switch (scrollState) {
		// When the grid settles, the poster for each visible position is requested again, using
		// the same fallback URL and placeholder as bindView. Other scroll states do nothing.
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			int firstVisible = view.getFirstVisiblePosition();
			int lastVisible = view.getLastVisiblePosition();
			for(int i = firstVisible; i <= lastVisible;i++){
				RecommendVideoCate recommendVideoCate = (RecommendVideoCate) getItem(i);
				// Children are indexed from the first visible position. For example, with first
				// visible 8, position 10 is child 2.
				View childAt = view.getChildAt(i-firstVisible);
				ImageView imageView = (ImageView)childAt.findViewById(R.id.video_image);
				String imgUrl = recommendVideoCate.getImg();
                if(TextUtils.isEmpty(imgUrl)) {
                    imgUrl = recommendVideoCate.getVertical_poster();
                }
				Glide.with(context).load(imgUrl)
				.placeholder(R.drawable.micro_detail_load_image)
				.error(R.drawable.micro_detail_load_image).into(imageView);
			}
			break;
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	};

	/**
	 * A null item is ignored. Otherwise the detail screen is started before any analytics events
	 * are logged.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		RecommendVideoCate video = (RecommendVideoCate) getItem(position);
		if(video != null) {
			Intent mIntent = new Intent(context, VideoDetailActivity.class);
			mIntent.setAction("com.konka.MultiScreen.microEyeshot.action_video_detail");
			mIntent.putExtra("title", video.getTitle());
			mIntent.putExtra("url", video.getUrl());
			mIntent.putExtra("format", video.getFormat());
			// With no video type, the extra is the String "TV". Otherwise it is the enum's ordinal
			// as an int.
			if(videoType == null) {  //微眼镜推荐视频默认为电视类型
				mIntent.putExtra("videoType", "TV");
			} else {
                mIntent.putExtra("videoType", videoType.ordinal());
            }
            context.startActivity(mIntent);
        // The "recommend" source logs three things: the entry way, the video type together with
        // the 1-based click order, and, for a single-column layout, two more guess-like events.
        // Any other source, including a null one, logs only the category-more entry way.
        if(sourceFrom != null && sourceFrom.equals("recommend")) {
			SpannableStringBuilder ssb;
			// The format string receives position + 1, so the first cell is reported as order 1.
			ssb = new SpannableStringBuilder(String.format(view.getResources().getString(R.string.umeng_click_order), position + 1));
			AnalyticsEvents.onMobclickAgentEvent(context, "Video_Video_Detail_Enter", "Video_Detail_Enter_Way", view.getResources().getString(R.string.umeng_from_recommend_view));
			// A null video type is reported as "TV", as in the intent above.
			AnalyticsEvents.onMobclickAgentEvent(context, "Video_Video_Recommend", this.videoType == null ? "TV" : this.videoType.getName(), ssb.toString());
            if(spanNum == 1) {
                AnalyticsEvents.onMobclickAgentEvent(context, "Video_Guess_Taste", "Action", context.getResources().getString(R.string.umeng_video_into_detail));
                AnalyticsEvents.onMobclickAgentEvent(context, "Video_Video_Detail_Enter", "Video_Detail_Enter_Way", view.getResources().getString(R.string.guess_like));
            }
		} else {
			AnalyticsEvents.onMobclickAgentEvent(context, "Video_Video_Detail_Enter", "Video_Detail_Enter_Way", view.getResources().getString(R.string.umeng_from_category_more));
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
	 * Creates the list if none exists, clears it on a refresh, then appends the new page. For
	 * example, 10 items refreshed with 5 leaves 5, while 10 items followed by a load of 5 more
	 * leaves 15.
	 */
	@Override
	public void notifyDataChanged(List<RecommendVideoCate> appInfo,boolean isRefresh) {
		if(getList() == null)
			setList(new ArrayList<RecommendVideoCate>());
		if(isRefresh)
			getList().clear();
		addAll(appInfo);
		Logger.info("GridFragment", "list.size="+getList().size());
	}

	@Override
	public List<RecommendVideoCate> getData() {
		return getList();
	}
}
