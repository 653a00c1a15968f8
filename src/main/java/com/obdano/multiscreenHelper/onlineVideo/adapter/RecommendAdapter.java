/*
 * Shows recommended live channels with a cover image, name, description and small channel icon.
 * createView caches the child views by resource id, bindView fills them from the LiveChannel
 * fields, and covers of all visible rows are requested again when scrolling stops. A tap first
 * requires an online device and LiveFactory.hasLive for MyApplication.selectedChannel. It then
 * either opens HDPInstallActivity with the converted Channel, when hasPlatform is false, or passes
 * that Channel to LiveFactory.sendLiveInfo. notifyDataChanged appends to the list or replaces it.
 */
package com.obdano.multiscreenHelper.onlineVideo.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.live.HDPInstallActivity;
import com.obdano.multiscreenHelper.live.data.Channel;
import com.obdano.multiscreenHelper.live.data.LiveChannel;
import com.obdano.multiscreenHelper.live.factory.ChannelEpg;
import com.obdano.multiscreenHelper.live.factory.LiveFactory;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;
import com.obdano.multiscreenHelper.util.Logger;
import com.shizhefei.mvc.IDataAdapter;

import java.util.ArrayList;
import java.util.List;

public class RecommendAdapter extends SparseHolderAdapter<LiveChannel>
		implements IDataAdapter<List<LiveChannel>> {

	public RecommendAdapter(Context context, List<LiveChannel> datas) {
		super(context, datas);

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		displayMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		screenHeight = displayMetrics.heightPixels;
	}

	@Override
	protected View createView(LiveChannel bean, SparseArray<View> holder) {
		View convertView = inflater
				.inflate(R.layout.live_microeyeshot_recommend_view_item, null);
		final ImageView videoImage = (ImageView) convertView
				.findViewById(R.id.video_image);
		holder.put(R.id.video_image, videoImage);

		TextView nameText = (TextView) convertView
				.findViewById(R.id.name_text);
		holder.put(R.id.name_text, nameText);

		TextView desText = (TextView) convertView
				.findViewById(R.id.description_text);
		holder.put(R.id.description_text, desText);

		ImageView channelIconImage = (ImageView) convertView
				.findViewById(R.id.channel_icon_recommend);
		holder.put(R.id.channel_icon_recommend, channelIconImage);

		return convertView;
	}

	@Override
	protected void bindView(LiveChannel liveChannel,
			View convertView, SparseArray<View> holder) {

		final ImageView videoImage = (ImageView) holder.get(R.id.video_image);
		TextView nameText = (TextView) holder.get(R.id.name_text);
		TextView desText = (TextView) holder.get(R.id.description_text);

		ImageView channelIconImage = (ImageView) holder
				.get(R.id.channel_icon_recommend);
		String channelName = ChannelEpg.getChannelArg(context,
				liveChannel.channel);

		// The icon is cleared first, so a reused row does not keep the previous channel's icon
		// when the new channel has none.
		channelIconImage.setImageDrawable(null);
		if (!TextUtils.isEmpty(channelName)) {
			String iconName = channelName + "mini";
			// getIdentifier returns 0 when there is no drawable named channelName + "mini"; the
			// icon then stays empty.
			int smallimg = context.getResources().getIdentifier(iconName,
					"drawable", context.getPackageName());
			if (smallimg > 0) {
				channelIconImage.setImageResource(smallimg);
			}
		}

		if (liveChannel != null) {
			String wikiCover = liveChannel.wikiCover;
			// The cover uses the generic loading image as both placeholder and error image; name
			// and description come straight from the bean.
			Glide.with(context)
					.load(wikiCover)
					.placeholder(R.drawable.micro_detail_load_image)
					.error(R.drawable.micro_detail_load_image)
					.into(videoImage);
			nameText.setText(liveChannel.name);
			desText.setText(liveChannel.description);
			Logger.debug("live tv  wikicover:" + liveChannel.wikiCover);
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (view != null) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				final int first = view.getFirstVisiblePosition();
				final int last = view.getLastVisiblePosition();
				for (int i = first; i <= last; i++) {
					LiveChannel liveChannel = (LiveChannel) getItem(i);
					// The child index is the position minus the first visible position, e.g.
					// positions 10 to 14 map to children 0 to 4.
					ImageView imageView = (ImageView) view.getChildAt(
							i - view.getFirstVisiblePosition()).findViewById(
							R.id.video_image);
					Glide.with(context).load(liveChannel.wikiCover)
							.placeholder(R.drawable.micro_detail_load_image)
							.error(R.drawable.micro_detail_load_image)
							.into(imageView);
				}

			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	private DisplayMetrics displayMetrics;
	private int screenHeight;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// A missing application instance, a missing device manager or an offline state shows the
		// connect-TV toast and returns before anything else.
		if (MyApplication.instance == null
				|| MyApplication.instance.deviceManager == null
				|| !MyApplication.instance.deviceManager.getDevOnlineState()) {
			Toast.makeText(context,
					context.getString(R.string.tv_notv_notice_to_conn),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// If LiveFactory.hasLive rejects the selected channel, only the old-version toast is
		// shown.
		if (!LiveFactory.hasLive(MyApplication.selectedChannel)) {
			Toast.makeText(context,
					context.getString(R.string.old_version_tips),
					Toast.LENGTH_SHORT).show();
			return;
		}
		LiveChannel liveChannel = (LiveChannel) getItem(position);
		// The bean is converted before either branch, since both the install screen extra and
		// sendLiveInfo take a Channel; putExtra needs Channel to be Serializable or Parcelable.
		final Channel channel = LiveFactory
				.Recommend2Channel(liveChannel);
		if (!LiveFactory.hasPlatform(MyApplication.selectedChannel)) {
			final Intent intent = new Intent(context,
					HDPInstallActivity.class);
			intent.putExtra("channel", channel);
			context.startActivity(intent);
		} else {
			LiveFactory.sendLiveInfo(channel,
					MyApplication.selectedChannel);
			Toast.makeText(context,
					context.getString(R.string.live_play_tips),
					Toast.LENGTH_SHORT).show();
			// Logged only on the send path, with the recommendation source string as the key and
			// the channel name as the value.
			AnalyticsEvents.onMobclickAgentEvent(context,
					"Live_Play", context.getResources()
							.getString(R.string.live_from_video_recommend),
					channel.name);
		}
	}

	@Override
	public void notifyDataChanged(List<LiveChannel> datas,
			boolean clearOldData) {
		// This adapter appends: a null list is first replaced by an empty ArrayList, clearOldData
		// empties it, and then datas is added. For example, 10 existing items plus 5 new gives 15,
		// or 5 when clearOldData is true.
		if (getList() == null) {
			setList(new ArrayList<LiveChannel>());
		}
		if (clearOldData) {
			getList().clear();
		}
		this.addAll(datas);
		Logger.info("GridFragment", "list.size=" + getList().size());
	}

	@Override
	public List<LiveChannel> getData() {
		return getList();
	}
}
