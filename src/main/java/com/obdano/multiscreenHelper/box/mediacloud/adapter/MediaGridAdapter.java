/*
 * Binds MediaInfo entries to cells of media_grid_item and keeps a selection flag for each position
 * alongside the list. Images show only their thumbnail, other types also show their name, and a
 * cell shows the select overlay when its flag is set. The selection helpers rewrite the whole
 * array and redraw. updateData swaps the list and resets the flags, so flag indexes stay aligned
 * with the new list.
 */
package com.obdano.multiscreenHelper.box.mediacloud.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.box.mediacloud.MediaInfo;

import java.util.List;

public class MediaGridAdapter extends BaseAdapter {
	private Context				context;
	private List<MediaInfo>		mediaList;

	/**
	 * Indexed by list position and sized to the list, so getView can read selected[position]; it
	 * is public so other code can flip single entries directly.
	 */
	public boolean[]			selected;

	public MediaGridAdapter(Context context, List<MediaInfo> smediaList) {
		mediaList = smediaList;
		this.context = context;
		// The list must be non-null here, because its size sets the length of the flag array.
		selected = new boolean[smediaList.size()];
	}

	/**
	 * 用来清除图片的选中状态的
	 */
	public void cleanSelectState() {
		setAllSelected(false);
	}

	public void selectAll() {
		setAllSelected(true);
	}

	private void setAllSelected(boolean isTrue) {
		for (int i = 0; i < selected.length; i++) {
			selected[i] = isTrue;
		}
		notifyDataSetChanged();
	}

	/**
	 * Counts the set flags with a full scan, e.g. flags {true, false, true} give 2.
	 */
	public int getSelectCount() {
		int temp = 0;
		for (int i = 0; i < selected.length; i++) {
			if (selected[i]) {
				++temp;
			}
		}
		return temp;
	}

	@Override
	public int getCount() {
		return mediaList != null ? mediaList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mediaList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void updateData(List<MediaInfo> newList) {
		mediaList = newList;
		// A null list keeps the old flag array; getCount then returns 0, so no cell reads it.
		if (newList != null) {
			selected = new boolean[newList.size()];
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MediaGridViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.media_grid_item, parent, false);
			holder = new MediaGridViewHolder();
		} else {
			holder = (MediaGridViewHolder) convertView.getTag();
		}

		MediaInfo item = mediaList.get(position);
		holder.thumbView = (ImageView) convertView
				.findViewById(R.id.media_item_img);
		holder.titleView = (TextView) convertView
				.findViewById(R.id.media_item_title);
		holder.selectBg = (ImageView) convertView
				.findViewById(R.id.media_item_select_bg);

		// The context must be an Activity for this cast; the thumbnail is at least a third of the
		// screen width tall, e.g. 1080 px gives 360 px.
		int screenW = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth();
		holder.thumbView.setMinimumHeight(screenW / 3);

		if (item.getType() == MediaInfo.MediaType.IMAGE) {
			holder.titleView.setVisibility(View.GONE);
		} else {
			holder.titleView.setVisibility(View.VISIBLE);
			holder.titleView.setText(item.getName());
		}

		// A recycled cell may still show an earlier overlay, so the overlay is hidden first and
		// shown again only for selected positions.
		holder.selectBg.setVisibility(View.GONE);
		loadThumbnail(item, holder.thumbView);

		if (selected[position]) {
			holder.selectBg.setVisibility(View.VISIBLE);
		}

		convertView.setTag(holder);
		return convertView;
	}

	class MediaGridViewHolder {
		ImageView	thumbView;
		TextView	titleView;
		ImageView	selectBg;
	}

	private void loadThumbnail(MediaInfo item, ImageView thumbView) {
		if( item.getType() == com.obdano.multiscreenHelper.box.mediacloud.MediaInfo.MediaType.IMAGE){
			Glide.with( context )
			.load("file:///" + item.getAbsolutePath())
			.asBitmap()
			.placeholder( R.drawable.media_image_empty )
			.error( R.drawable.media_image_destroy )
			.override(90, 90)
			.centerCrop()
			.into(thumbView);
		}else{
			Glide.with( context )
			.load("file:///" + item.getAbsolutePath())
			.placeholder( R.drawable.media_video_empty )
			.error( R.drawable.media_video_empty )
			.override(90, 90)
			.centerCrop()
			.into(thumbView);
		}
	}
}
