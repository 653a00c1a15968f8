/*
 * Binds a list of MediaInfo audio entries to rows of media_list_item for an AdapterView. Each row
 * shows the name, the value of getThumbMagic as a subtitle, the formatted duration and a 90x90
 * center-cropped thumbnail loaded through Glide. The list is held by reference and replaced as a
 * whole by updateData, which then asks the view to redraw.
 */
package com.obdano.multiscreenHelper.box.mediacloud.adapter;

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
import com.obdano.multiscreenHelper.util.TimeFormatUtil;

import java.util.List;

public class MediaAudioListAdapter extends BaseAdapter {
	private static final String	TAG	= "MediaAudioListAdapter";
	
	private Context				context;
	private List<MediaInfo>		mediaList;

	public MediaAudioListAdapter(Context context, List<MediaInfo> smediaList) {
		mediaList = smediaList;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can be built before any data arrives.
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

	/**
	 * Stores the given list itself rather than a copy, so later edits by the caller show up on the
	 * next redraw.
	 */
	public void updateData(List<MediaInfo> newList) {
		mediaList = newList;
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MediaAudioViewHolder holder = null;
		// A recycled row carries its holder in the tag set at the end of getView; a newly inflated
		// row gets a fresh holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.media_list_item, parent, false);
			holder = new MediaAudioViewHolder();
		} else {
			holder = (MediaAudioViewHolder) convertView.getTag();
		}

		MediaInfo item = mediaList.get(position);
		holder.thumbView = (ImageView) convertView
				.findViewById(R.id.media_list_item_img);
		holder.titleView = (TextView) convertView
				.findViewById(R.id.media_list_item_title);
		holder.subtitleView = (TextView) convertView
				.findViewById(R.id.media_list_item_subtitle);
		holder.durationView = (TextView) convertView
				.findViewById(R.id.media_list_item_duration);
		holder.infoIcon = (ImageView) convertView
				.findViewById(R.id.media_list_item_info_img);

		holder.titleView.setText(item.getName());
		holder.subtitleView.setText(item.getThumbMagic());
		holder.durationView.setText(TimeFormatUtil.formatTime(item.getDuration()));

		// One drawable covers both the loading and the failed state, so a missing thumbnail looks
		// the same as one still loading.
		Glide.with( context ).load(item.getThumbPath())
				.error( R.drawable.media_audio_empty)
				.placeholder( R.drawable.media_audio_empty )
				.override(90, 90)
				.centerCrop()
				.into( holder.thumbView);
		convertView.setTag(holder);
		return convertView;
	}

	class MediaAudioViewHolder {
		ImageView thumbView;
		TextView titleView;
		ImageView infoIcon;

		TextView subtitleView;
		TextView durationView;
	}
}
