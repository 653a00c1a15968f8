/*
 * Shows theme videos as rows with a poster, a name and a description, and starts
 * VideoDetailActivity when a row is clicked. getView reuses recycled rows through a ViewHolder
 * kept in the view's tag, so each child view is looked up only once. setList swaps the whole list
 * and redraws. Click positions are shifted down by one before the list is read.
 */
package com.obdano.multiscreenHelper.onlineVideo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.onlineVideo.VideoDetailActivity;
import com.obdano.multiscreenHelper.onlineVideo.data.VideoInfo;
import com.obdano.multiscreenHelper.onlineVideo.data.VideoType;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;

import java.util.List;

public class ThemeVideoAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private List<VideoInfo> items;
	private LayoutInflater inflater;
	private Context context;
	

	/**
	 * 
	 * @param context: run Environment
	 * @param items: display data
	 */
	public ThemeVideoAdapter(Context context, List<VideoInfo> items){
		this.context = context;
		this.items = items;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * set this adapter's data source, call this method will change it's display data too
	 * @param items: display data list
	 */
	public void setList(List<VideoInfo> items){
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows before data arrives.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int index) {
		// Returns null for a missing list or an index at or past the end, instead of throwing.
		if(items == null || items.size() <= index){
			//when index out of bound, return null
			return null;
		}
		return items.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The row position doubles as its id.
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {

		// An index at or past the end yields null rather than a row.
		if(items.size() <= index){
			//when index out of bound, do nothing
			return null;
		}
		
		ViewHolder holder;
		View view = convertView;
		// A fresh row is inflated only when there is nothing to recycle. A recycled row reuses the
		// holder in its tag, and all three views are rebound below either way.
		if(view == null){
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.theme_list_item, null);
			holder.poster = (ImageView) view.findViewById(R.id.theme_video_poster);
			holder.title = (TextView) view.findViewById(R.id.theme_video_title);
			holder.describer = (TextView) view.findViewById(R.id.theme_video_describer);
			
			view.setTag(holder);
		}else{
			holder = (ViewHolder)view.getTag();
		}
		
		VideoInfo videoInfo = items.get(index);
		holder.title.setText(videoInfo.getVideo_name());
		holder.describer.setText(videoInfo.getDesc());
		// Loads the wide poster, showing the same placeholder while loading and if loading fails.
		Glide.with(context).load(videoInfo.getCross_poster())
		.placeholder(R.drawable.micro_detail_load_image21)
		.error(R.drawable.micro_detail_load_image21).into(holder.poster);
		
		return view;
	}
	
	
	private class ViewHolder{
		ImageView poster;
		TextView title;
		TextView describer;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int index, long arg3) {
		// item positions start at 1
		if(index > items.size() || index == 0){
			return;
		}
		
		VideoInfo video = items.get(index - 1);
		Intent videoIntent = new Intent(this.context, VideoDetailActivity.class);
		videoIntent.setAction("com.konka.MultiScreen.microEyeshot.action_video_detail");
		videoIntent.putExtra("title", video.getVideo_name());
		videoIntent.putExtra("url", video.getSource_url());
		videoIntent.putExtra("format", video.getFormat());
		// Every theme video is opened as the RECOMMEND type, sent as the enum's ordinal.
		videoIntent.putExtra("videoType", VideoType.RECOMMEND.ordinal());
        context.startActivity(videoIntent);
        AnalyticsEvents.onMobclickAgentEvent(context, "Video_Video_Detail_Enter", "Video_Detail_Enter_Way", this.context.getResources().getString(R.string.umeng_from_theme));
	}
}
