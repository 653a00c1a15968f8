/*
 * Shows a video's episodes as a list, keeps track of one selected row, and passes clicked episodes
 * to a play callback. The selected index lives in selectedPosition, which is set by a click or by
 * setPosition. It reaches the row views only on a click and when scrolling comes to rest, because
 * bindView touches nothing but the title text and its style. The title layout depends on
 * videoType, so setVideoType should be called before the rows are bound. Playback happens only
 * once setmPlayVideo has supplied a callback.
 */
package com.obdano.multiscreenHelper.onlineVideo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.onlineVideo.VideoDetailActivity;
import com.obdano.multiscreenHelper.onlineVideo.data.PlayableItem;
import com.obdano.multiscreenHelper.onlineVideo.data.VideoType;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;

import java.util.List;

public class EpisodeListAdapter extends SparseHolderAdapter<PlayableItem> {
    private VideoType videoType;
    /**
     * Index of the highlighted episode in the adapter's list. It starts at the first episode and
     * is never bounds-checked here.
     */
    private int selectedPosition = 0;
    private VideoDetailActivity.PlayCallback playListener;

    public EpisodeListAdapter(Context context, List<PlayableItem> list) {
        super(context, list);
    }

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Selection is reapplied only once scrolling stops. Each visible row is marked selected or
		// not by comparing its adapter position with selectedPosition.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			for (int i = view.getFirstVisiblePosition(); i <= view
					.getLastVisiblePosition(); i++) {
				// getChildAt is indexed from the first visible row, so the adapter position is
				// offset by it. For example, with first visible 4 and selectedPosition 6, child 2
				// is the one selected.
				View child = view.getChildAt(i - view.getFirstVisiblePosition());
				boolean isSelected = (selectedPosition == i ? true: false);
				child.setSelected(isSelected);
			}
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The new index is stored before the redraw below, so a later idle scroll keeps this row
		// highlighted.
		selectedPosition = position;
		view.setSelected(true);
		// 播放视频
		PlayableItem video = (PlayableItem) getItem(position);
		if (playListener != null) {
			// The clicked item and its position go to the callback along with the fixed value 1.
			// The analytics event is logged only when a callback is present.
			playListener.playVideo(video, position,
					1);
			AnalyticsEvents.onMobclickAgentEvent(context, "Video_Detail_Play_Way", "Play_Way", view.getResources().getString(R.string.umeng_video_play_episode_all));
		}
		// Makes the list rebind so the rows reflect the change.
		notifyDataSetChanged();
	}

	@Override
	protected View createView(PlayableItem t, SparseArray<View> holder) {
		View view = inflater.inflate(R.layout.mes_eposide_item_layout, null);

		// Caches the title view under its own id, so bindView reads it from the holder without
		// searching the layout again.
		holder.put(R.id.mes_eposide_item_tv, 
				view.findViewById(R.id.mes_eposide_item_tv));
		
		return view;
	}

	/**
	 * Nothing changes unless both the title and the URL are non-empty. Otherwise the TextView
	 * keeps whatever text and style it already had.
	 */
	@Override
	protected void bindView(PlayableItem t, View bindview,
			SparseArray<View> holder) {
		// 对控件赋值
		if(!TextUtils.isEmpty(t.getTitle())){
			TextView tv = (TextView) holder.get(R.id.mes_eposide_item_tv);
            if (!TextUtils.isEmpty(t.getUrl())) {
            	// Short titles outside variety shows are centred at the normal size. For example,
            	// a 3-character title in a TV series is centred, while a 10-character title, or
            	// any variety-show title, is left-aligned.
            	if(videoType != VideoType.VARIETYSHOW && t.getTitle().length() < 6){
            		tv.setGravity(Gravity.CENTER);
            		tv.setPadding(0, 0, 0, 0);
            		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.mes_episode_text_size_normal));
            	}else{
            		tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                	// The 10-pixel left inset applies only in this branch. The other branch resets
                	// padding to zero, so a row that switches branches is not left with stale
                	// padding.
                	tv.setPadding(10, 0, 0, 0);
                	tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.mes_episode_text_size_show));
            	}
                tv.setText(t.getTitle());
            }
		}
	}
	
	public VideoType getVideoType() {
	    return videoType;
	}
	
	public void setVideoType(VideoType videoType) {
	    this.videoType = videoType;
	}
	
	public void setmPlayVideo(VideoDetailActivity.PlayCallback mPlayVideo) {
	    this.playListener = mPlayVideo;
	}

    /**
     * Only the stored index changes here. The highlight follows on the next click or idle scroll,
     * because nothing here redraws the rows.
     */
    public void setPosition(int position) {
        selectedPosition = position;
    }
	
}
