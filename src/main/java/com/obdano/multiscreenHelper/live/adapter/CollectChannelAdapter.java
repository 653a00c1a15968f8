/*
 * Binds rows of the collected-channel list, adding a collect toggle to each row. EPG text is bound
 * only when showEpg is set. Otherwise the row keeps its placeholder.
 */
package com.obdano.multiscreenHelper.live.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.live.data.Channel;
import com.obdano.multiscreenHelper.live.factory.ChannelEpg;

import java.util.List;

public class CollectChannelAdapter extends BaseChannelAdapter {

    /**
     * Stays false with the two-argument constructor, so rows never call bindEpg or start EPG
     * requests.
     */
    boolean showEpg = false;

    public CollectChannelAdapter(Context context, List<Channel> channels) {
        super(context, channels);
    }

    public CollectChannelAdapter(Context context, List<Channel> channels, boolean showEpg) {
        super(context, channels);
        this.showEpg = showEpg;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ChannelViewHolder holder;
        if (convertView == null) {
            holder = new ChannelViewHolder();
            convertView = inflater.inflate(R.layout.item_live_category_list_layout, null);

            holder.titleView = (TextView) convertView.findViewById(R.id.title_category_list);
            holder.epgView = (TextView) convertView.findViewById(R.id.epg_category_list);
            holder.iconView = (ImageView) convertView.findViewById(R.id.channal_icon);
            holder.collectView = (ImageView) convertView.findViewById(R.id.collect_btn);

            convertView.setTag(holder);
        }
        else {
            holder = (ChannelViewHolder) convertView.getTag();
        }

        // A new listener is set on every bind so it captures this row's current position; a
        // recycled view would otherwise act on the row it showed before.
        holder.collectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Channel channel = channels.get(position);
                if (channel != null) {
                    // The toggle works from the store's state, not the icon: an uncollected
                    // channel is added and a collected one removed. notifyDataSetChanged then
                    // redraws the icon below.
                    if (!isCollected(channel)) {   // 本地没有收藏 即点击收藏
                        collectionManager.add(channel);

                        showToastRes(context, R.string.collect_success);
                        notifyDataSetChanged();
                    } else { // 本地已有收藏 即点击取消收藏
                        collectionManager.delete(channel);
                        notifyDataSetChanged();
                        showToastRes(context, R.string.uncollect);
                    }
                }
            }
        });

        Channel channel = channels.get(position);
        holder.titleView.setText(channel.name);

        holder.epgView.setText(context.getString(R.string.has_no_epg));
        if (showEpg) {
            bindEpg(channel, holder.epgView);
        }

        holder.iconView.setImageResource(R.drawable.live_list_icon);
        String arg = ChannelEpg.getChannelArg(context, channel.name);
        if (arg != null && !"".equals(arg)) {
            // A lookup result of 0 means there is no matching drawable, so the default icon stays.
            int id = context.getResources().getIdentifier(arg, "drawable", context.getPackageName());
            if (id > 0) {
                holder.iconView.setImageResource(id);
            }

        }

        // The icon is chosen on every bind, because recycled rows may carry another channel's
        // state.
        if (isCollected(channel)) {
            holder.collectView.setImageResource(R.drawable.live_collect);
        } else {
            holder.collectView.setImageResource(R.drawable.live_uncollect);
        }

        return convertView;
    }
}
