/*
 * Binds a user's video records to list rows in one of three modes, chosen by the from string.
 * "HistoryShow" shows watch progress, "CollectShow" shows episode update text, and
 * "FriendCollection" shows only the name and time. The constructor copies the given items into the
 * adapter's own list, and setmList swaps in a shallow clone and redraws. from should be set before
 * rows are bound; with any other value, the mode-specific views keep whatever a recycled row last
 * had.
 */
package com.obdano.multiscreenHelper.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.VideoDataOfUser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class VideoHistoryAdapter extends BaseAdapter {
	private Context context;
	private String from;
	/**
	 * The adapter owns this list; the constructor adds the caller's items rather than keeping the
	 * caller's list.
	 */
	private List<VideoDataOfUser> videoList = new ArrayList<VideoDataOfUser>();
	
	
	public String getmFrom() {
		return from;
	}
	public void setmFrom(String from) {
		this.from = from;
	}
	public VideoHistoryAdapter(Context context, List<VideoDataOfUser> videoList) {
		super();
		// A null list leaves the adapter empty, with no rows.
		if(videoList!=null){
			this.videoList.addAll(videoList);
		}
		this.context = context;
	}
	@Override
	public int getCount() {
		return videoList == null ? 0 : videoList.size();
	}
	@Override
	public Object getItem(int position) {
		return videoList == null ? null : videoList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final VideoViewHolder viewHolder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.lx_history_show_listview_item, null);
			viewHolder = new VideoViewHolder();
			viewHolder.coverImage = (ImageView)convertView.findViewById(R.id.img_cover_lxhistory_item);
			viewHolder.nameText = (TextView)convertView.findViewById(R.id.txt_name_lxhistory_item);
			viewHolder.timeText = (TextView)convertView.findViewById(R.id.txt_time_lxhistory_item);
			viewHolder.watchTimeText = (TextView)convertView.findViewById(R.id.txt_watch_time);
			viewHolder.updateText = (TextView)convertView.findViewById(R.id.txt_update);
			viewHolder.watchingIcon = (ImageView)convertView.findViewById(R.id.img_waching_icon);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (VideoViewHolder)convertView.getTag();
		}
		// With no poster, Glide.clear cancels any load still pending for the recycled ImageView,
		// so an earlier row's image cannot land here. The placeholder is then set as the
		// background.
		if(videoList.get(position).getmPoster_vertical()==null){//No poster
			Glide.clear(viewHolder.coverImage);
			viewHolder.coverImage.setImageDrawable(null);
			viewHolder.coverImage.setBackgroundResource(R.drawable.micro_detail_load_image);
		}else{
			Glide.with(context).load(videoList.get(position).getmPoster_vertical()).placeholder(R.drawable.micro_detail_load_image)
			.error(R.drawable.micro_detail_load_image).into(viewHolder.coverImage);
		}
		String name = videoList.get(position).getmName_video();
		String time = videoList.get(position).getmData_watch();
		viewHolder.timeText.setText(time);
		if("HistoryShow".equals(getmFrom())){
			//播放历史或收藏显示字样
			viewHolder.watchTimeText.setVisibility(View.VISIBLE);
			//收藏法和观看时间略显不同
			viewHolder.updateText.setVisibility(View.GONE);
			viewHolder.watchingIcon.setVisibility(View.VISIBLE);
			//观看标题
			String transTitle = videoList.get(position).getCurrent_title();
			// The episode title is appended in parentheses unless it equals the play string. For
			// example, "Show" with title "Ep 3" becomes "Show (Ep 3)".
			if (!TextUtils.isEmpty(transTitle)) {
				if ( !transTitle.equals(context.getResources().getString(R.string.play))) {
					name += " (" + transTitle + ")";
				}
			}
			
			viewHolder.timeText.setVisibility(View.VISIBLE);
			String currentSeek = videoList.get(position).getCurrent_seek(); //当前播放的时间
			String currentLength = videoList.get(position).getCurrent_length();
			String transwatch = "";
			// The video counts as finished when the length is non-empty, is neither "0" nor
			// "00:00:00", and equals the seek value as a string.
			if(!TextUtils.isEmpty(currentLength)
					&& (!"0".equals(currentLength) && !"00:00:00".equals(currentLength))
					&& currentLength.equals(currentSeek)){
				//已经播放完成
				transwatch = context.getResources().getString(R.string.already_finish);
			}else{
				//观看到什么时候
				try {
					// The seek value is read as whole seconds: 3725 gives 01:02:05 (3725/3600=1,
					// 125/60=2, 3725%60=5). A seek that is not an integer, such as "00:10:00", is
					// shown exactly as given.
					int seek = Integer.parseInt(currentSeek);
					String seekTime = String.format("%02d:%02d:%02d", seek / 3600, seek % 3600 / 60, seek % 60);
					transwatch = context.getResources().getString (R.string.seeking_to) + seekTime;
				} catch (NumberFormatException e) {
					transwatch = context.getResources().getString (R.string.seeking_to) + currentSeek;
				}
			}
			viewHolder.watchTimeText.setText(transwatch);
		}else if ("CollectShow".equals(getmFrom())) {
			//收藏显示
			viewHolder.watchTimeText.setVisibility(View.GONE);
			viewHolder.timeText.setVisibility(View.GONE);
			viewHolder.watchingIcon.setVisibility(View.GONE);
			VideoDataOfUser video = videoList.get(position);
			// A missing update label is built and stored back on the item, using an episode count
			// of at least 1; a count of 0 gives updating_to followed by "1集".
			if(TextUtils.isEmpty(video.getVideoLasted())){
				video.setVideoLasted(context.getResources().getString(R.string.updating_to)+(video.getVideoCount() == 0?1:video.getVideoCount())+"集");
			}
			//有更新的标题
			if(video.getVideoCount() > video.getVideoLastCount()){
				if(video.getVideoLasted() != null && video.getVideoCount() > 1){
					viewHolder.updateText.setVisibility(View.VISIBLE);
					viewHolder.updateText.setTextColor(Color.parseColor("#4cd652"));
					viewHolder.updateText.setText(video.getVideoLasted());
				}else{
					//一集有更新，则默认更新到第一集
					viewHolder.updateText.setTextColor(Color.parseColor("#787878"));
					viewHolder.updateText.setVisibility(View.VISIBLE);
					viewHolder.updateText.setText(video.getVideoLasted());
				}
			}else{
				//更新到xx集
				viewHolder.updateText.setTextColor(Color.parseColor("#787878"));
				viewHolder.updateText.setVisibility(View.VISIBLE);
				viewHolder.updateText.setText(video.getVideoLasted());
			}
		}else if("FriendCollection".equals(getmFrom())){
			viewHolder.watchTimeText.setVisibility(View.GONE);
			viewHolder.updateText.setVisibility(View.GONE);
			viewHolder.timeText.setVisibility(View.VISIBLE);
			viewHolder.watchingIcon.setVisibility(View.GONE);
		}
		
		// The name is set last so that HistoryShow's title suffix is included.
		viewHolder.nameText.setText(name);
		
		return convertView;
	}
	
	/**
	 * 获取列表
	 * @return
	 */
	public List<VideoDataOfUser> getmList() {
		return videoList;
	}
	/**
	 * @param mList
	 *            the list to set
	 */
	public void setmList(ArrayList<VideoDataOfUser> mList) {
		if(mList!=null){
			// An ArrayList clone is shallow: later changes to the caller's list do not affect the
			// rows, but the items themselves are shared. A null argument makes getCount return 0.
			this.videoList = (List<VideoDataOfUser>)mList.clone();
		}else{
			this.videoList = null;
		}
		notifyDataSetChanged();
	}
	
	/* 控件的容器 */
	class VideoViewHolder {
		/* 视频图片 */
		ImageView coverImage;
		/* 视频名称 */
		TextView nameText;
		/* 视频观看或收藏的时间 */
		TextView timeText;
		/* 视频观看到什么时候*/
		TextView watchTimeText;
		/* 视频正在观看或收藏于历史记录*/
		ImageView watchingIcon;
		/* 视频更新时间 */
		TextView updateText;
	}
	
	  /**
	   * Returns true when str holds only the digits 0-9; because of * an empty string also
	   * matches. The pattern is compiled again on every call.
	   */
	  public static boolean isNumeric(String str) {
          Pattern pattern = Pattern.compile("[0-9]*");
          return pattern.matcher(str).matches();
        
     }
}
