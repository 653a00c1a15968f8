/*
 * Shows recommended live programs as grid cells, each with a poster loaded by Glide, a name, and a
 * small channel badge. A tap runs the same checks as BaseChannelAdapter: the device is online,
 * live is supported, and the platform is installed. Here, though, each message is a fresh toast.
 * Before sending, the item is converted from LiveChannel to Channel through LiveFactory. A
 * successful send logs two analytics events, one of them carrying the 1-based grid position.
 */
package com.obdano.multiscreenHelper.live.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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

import java.util.List;

public class RecommendAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private Context context;
    private List<LiveChannel> recommendList;

    LayoutInflater inflater;

    public RecommendAdapter(Context context, List<LiveChannel> recommendList) {
        this.context = context;
        // A null list leaves the field null, so getCount returns 0.
        if (recommendList != null) {
            this.recommendList = recommendList;
        }
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A null argument keeps the current list but still triggers a refresh.
     */
    public void setList(List<LiveChannel> recommendList) {
        if (recommendList != null) {
            this.recommendList = recommendList;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return recommendList == null ? 0 : recommendList.size();
    }

    @Override
    public LiveChannel getItem(int position) {
        // Returns null past the end, which onItemClick checks for.
        return recommendList != null
                && recommendList.size() > position ? recommendList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecommendViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_gridview_live_recommend, null);
            holder = new RecommendViewHolder();
            holder.posterView = (ImageView) convertView.findViewById(R.id.program_poster_recommend_live);
            holder.nameView = (TextView) convertView.findViewById(R.id.program_name_recommend_live);
            holder.channelIconView = (ImageView) convertView.findViewById(R.id.channel_icon_recommend);

            convertView.setTag(holder);
        } else {
            holder = (RecommendViewHolder) convertView.getTag();
        }
        LiveChannel liveChannel = recommendList.get(position);
        // The same image serves as placeholder while loading and as fallback on error.
        Glide.with(context)
                .load(liveChannel.posterUrl)
                .placeholder(R.drawable.micro_detail_load_image)
                .error(R.drawable.micro_detail_load_image)
                .into(holder.posterView);
        holder.nameView.setText(liveChannel.name);
        // Cleared first so a recycled cell does not keep the previous channel's badge when no
        // badge is found.
        holder.channelIconView.setImageDrawable(null);

        // The arg is looked up from channelCode rather than the display name. The badge drawable
        // is that arg followed by "mini"; for example, arg "xyz" is looked up as "xyzmini".
        String channel = ChannelEpg.getChannelArg(context, liveChannel.channelCode);
        if (!TextUtils.isEmpty(channel)) {
            channel += "mini";
            int id = context.getResources().getIdentifier(channel, "drawable", context.getPackageName());
            if (id > 0) {
                holder.channelIconView.setImageResource(id);
            }

        }

        return convertView;
    }


    /**
     * Stored in each cell's tag so recycled cells reuse their views.
     */
    private class RecommendViewHolder {
        ImageView posterView;
        TextView nameView;
        ImageView channelIconView;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

        // Without a connected device, the tap only shows a notice.
        if (MyApplication.instance == null
                || MyApplication.instance.deviceManager == null
                || !MyApplication.instance.deviceManager
                .getDevOnlineState()) {

           Toast.makeText(context,
                    context.getString(R.string.tv_notv_notice_to_conn),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        if (!LiveFactory.hasLive(MyApplication.selectedChannel)) {
            Toast.makeText(context, context.getString(R.string.old_version_tips), Toast.LENGTH_SHORT).show();
            return;
        }

        LiveChannel liveChannel = getItem(position);
        if (liveChannel != null) {
            // The install screen and sendLiveInfo both take a Channel, so the recommendation is
            // converted first.
            Channel channel = LiveFactory.Recommend2Channel(liveChannel);
            if (!LiveFactory.hasPlatform(MyApplication.selectedChannel)) {// 一键安装页面
                Intent intent = new Intent(context,
                        HDPInstallActivity.class);
                intent.putExtra("channel", channel);
                context.startActivity(intent);
            } else {
               LiveFactory.sendLiveInfo(channel,MyApplication.selectedChannel);
               Toast.makeText(context, context.getString(R.string.live_play_tips), Toast.LENGTH_SHORT).show();
               AnalyticsEvents.onMobclickAgentEvent(context, "Live_Play", context.getResources().getString(R.string.live_from_live_recommend), channel.name);

                // The position is made 1-based for the event text, so the first cell is reported
                // as 1.
                SpannableStringBuilder ssb = new SpannableStringBuilder(String.format(
                        view.getResources().getString(R.string.umeng_click_order), position + 1));

                AnalyticsEvents.onMobclickAgentEvent(context, "Video_Video_Recommend",context.getResources().getString(R.string.live_tv), ssb.toString());

            }
        }
    }
}
