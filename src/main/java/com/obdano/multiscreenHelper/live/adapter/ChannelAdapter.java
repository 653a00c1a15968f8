/*
 * Binds rows of a channel category list. Each row gets the channel name, EPG text from bindEpg,
 * and a per-channel icon when the app has a drawable named after the channel's arg.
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

public class ChannelAdapter extends BaseChannelAdapter {

    public ChannelAdapter(Context context, List<Channel> channels) {
        super(context, channels);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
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
        Channel channel = channels.get(position);
        holder.titleView.setText(channel.name);

        // The placeholder is reset before bindEpg because a recycled row may still hold the
        // previous channel's text.
        holder.epgView.setText(context.getString(R.string.has_no_epg));
        bindEpg(channel,holder.epgView);

        holder.iconView.setImageResource(R.drawable.live_list_icon);
        String arg = ChannelEpg.getChannelArg(context, channel.name);
        if (arg != null && !"".equals(arg)) {
            // getIdentifier returns 0 when no drawable has that name; the generic icon set above
            // then stays.
            int id = context.getResources().getIdentifier(arg, "drawable", context.getPackageName());
            if (id > 0) {
                holder.iconView.setImageResource(id);
            }

        }

        return convertView;
    }
}
