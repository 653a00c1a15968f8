/*
 * Adapts a list of channels into list rows and handles taps on them, leaving getView to
 * subclasses. It keeps the channel list, a collection store for the selected channel taken from
 * LiveFactory, and one reused toast. A tap checks three things in order: the device is online,
 * live is supported, and the platform is installed. It then either opens the install screen or
 * sends the channel to play. EPG text comes from the channel's cached programs once a server load
 * has set isLive. Until then, bindEpg fetches today's schedule over HTTP and fills
 * channel.programs, so later binds of that channel stay local.
 */
package com.obdano.multiscreenHelper.live.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.live.HDPInstallActivity;
import com.obdano.multiscreenHelper.live.data.Channel;
import com.obdano.multiscreenHelper.live.data.PlayRecord;
import com.obdano.multiscreenHelper.live.factory.ChannelEpg;
import com.obdano.multiscreenHelper.live.factory.LiveFactory;
import com.obdano.multiscreenHelper.live.storage.ChannelDao;
import com.obdano.multiscreenHelper.network.HttpClient2;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;
import com.obdano.multiscreenHelper.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseChannelAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    protected Context context;
    protected List<Channel> channels;
    /**
     * loadEpgFromServer adds "&c=<channel arg>&d=<yyyyMMdd>" to this base URL.
     */
    protected String epgUrl = "http://api.cntv.cn/epg/epginfo3?serviceId=cbox";

    protected LayoutInflater inflater;

    /**
     * Looked up once, for the selectedChannel current at construction; isCollected and subclasses
     * use it for every row.
     */
    protected ChannelDao collectionManager;
    /**
     * Created on the first showToast and then only given new text, so a new message replaces the
     * one on screen rather than stacking.
     */
    protected Toast toast;

    public BaseChannelAdapter(Context context, List<Channel> channels) {
        this.context = context;
        // A null list leaves the field null; getCount then gives 0 and getItem gives null.
        if (channels != null) {
            this.channels = channels;
        }
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        collectionManager = LiveFactory.getCollectionManager(context,MyApplication.selectedChannel);
    }

    /**
     * A null argument keeps the previous list, but the view is still told to refresh.
     */
    public void setList(List<Channel> channels){
        if (channels != null) {
            this.channels = channels;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return channels == null ? 0 : channels.size();
    }

    @Override
    public Channel getItem(int position) {
        // Returns null for a position at or past the end rather than throwing.
        return channels != null
                && channels.size() > position ? channels.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Cached in each row's tag by subclasses so recycled rows skip findViewById.
     */
    protected class ChannelViewHolder {
        TextView titleView;
        TextView epgView;
        ImageView iconView;
        ImageView collectView;
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

    protected boolean isCollected(Channel resource) {
        return collectionManager.hasChannel(resource);
    }

    /**
     * The order of the checks matters: without a connected device, or without live support, the
     * tap only shows a notice and nothing is sent.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (MyApplication.instance == null
                || MyApplication.instance.deviceManager == null
                || !MyApplication.instance.deviceManager
                .getDevOnlineState()) {
            showToast(context, context.getString(R.string.tv_notv_notice_to_conn));
            return;
        }

        if (!LiveFactory.hasLive(MyApplication.selectedChannel)) {
            showToast(context, context.getString(R.string.old_version_tips));
            return;
        }

        // Guards against a tap on a position the current list no longer has.
        if (channels != null && channels.size() > position) {
            Channel channel = channels.get(position);
            if (!LiveFactory.hasPlatform(MyApplication.selectedChannel)) {
                // Without the platform on the selected channel, the user goes to the install
                // screen, with the tapped Channel passed as the "channel" extra.
                Intent intent = new Intent(context,
                        HDPInstallActivity.class);
                intent.putExtra("channel", channel);
                context.startActivity(intent);
            } else {
                LiveFactory.sendLiveInfo(channel,MyApplication.selectedChannel);
                showToastRes(context, R.string.live_play_tips);

                // Records the play with the channel name, tagged as coming from the live category
                // list.
                AnalyticsEvents.onMobclickAgentEvent(context, "Live_Play",context.getResources().getString(R.string.live_from_live_category), channel.name);
            }
        }
    }

    /**
     * Timestamps are in seconds, so they are multiplied by 1000. The time is shown in 24-hour form
     * in the device's time zone; for example, 0 becomes "08:00" on a UTC+8 device.
     */
    protected String formatTime(long stampTime) {
        Date date = new Date(stampTime * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(date);
    }

    protected void showToast(Context context, String text) {
        if (toast == null) {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        }
        else {
            toast.setText(text);
        }
        toast.show();
    }

    protected void showToastRes(Context context, int textId) {
        showToast(context, context.getString(textId));
    }

    /**
     * A non-null isLive means a server load has already filled programs. The scan then shows the
     * first stored program whose end (in seconds) is still after now. If none is found, the
     * caller's placeholder text stays.
     */
    protected void bindEpg(Channel channel, final TextView epgView) {
        if (channel.isLive != null) {
            // The tag marks which channel this view currently shows, so an async result for
            // another channel does not overwrite it.
            epgView.setTag(channel.name);
            for (PlayRecord record : channel.programs) {
                if (record.endTime * 1000 > System.currentTimeMillis()) {
                    channel.isLive = record.title;
                    channel.liveStartTime = record.startTime;
                    epgView.setText(formatTime(channel.liveStartTime) + "  " + channel.isLive);
                    break;
                }
            }
            Logger.info(channel.name + "==========================在列表中寻找节目");
        } else {
            epgView.setTag(channel.name);
            // A null isLive also covers a failed or interrupted fetch, so each bind of such a
            // channel retries the request.
            loadEpgFromServer(channel, epgView);
        }

    }



    private void loadEpgFromServer(final Channel channel, final TextView epgView) {

        Logger.info("==========================loadFromServer" + channel.name);
        final String arg = ChannelEpg.getChannelArg(context, channel.name);
        // A channel with no known arg gets no request, and its placeholder text stays.
        if (arg == null || "".equals(arg)) {
            return;
        }

        // The schedule date is today in the device's time zone.
        String date = new SimpleDateFormat("yyyyMMdd").format(new Date());
        String url = epgUrl + "&c=" + arg + "&d=" + date;

        HttpClient2.httpGetotherString(url, "",new HttpClient2.HttpCallback<String>(){

            @Override
            public void onSuccess(String content) {

                try {
                    JSONObject json = new JSONObject(content);

                    // Programs are cleared before parsing. If a later key is missing, the list
                    // stays empty and isLive stays null, so the next bind fetches again.
                    channel.programs.clear();
                    JSONObject jsonObj = json.getJSONObject(arg);
                    // Setting isLive switches later binds of this channel to the local scan in
                    // bindEpg.
                    channel.isLive = jsonObj.getString("isLive");

                    channel.liveStartTime = jsonObj.getLong("liveSt");


                    Logger.info(channel.name + "==============================成功=====islive = " + channel.isLive);
                    // The view may have been recycled for another channel meanwhile
                    if (channel.name.equals(epgView.getTag())) {

                        epgView.setText(formatTime(channel.liveStartTime)+ "  " + channel.isLive);
                    }

                    JSONArray array = jsonObj.getJSONArray("program");
                    final int MAX = array.length();
                    for (int i = 0; i< MAX; i++) {
                        PlayRecord record = new PlayRecord();
                        jsonObj = array.getJSONObject(i);

                        record.title = jsonObj.getString("t");
                        record.startTime = jsonObj.getLong("st");
                        record.endTime = jsonObj.getLong("et");
                        record.url = jsonObj.getString("showTime");
                        record.position = jsonObj.getInt("duration");
                        // Programs that have already ended are dropped, so the local scan in
                        // bindEpg only ever sees current or future entries.
                        if (record.endTime * 1000 > System.currentTimeMillis()) {
                            channel.programs.add(record);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFail() {
                // isLive is left untouched here, so the next bind of the channel tries the server
                // again.
                Logger.info("==============================失败");
            }
        });


    }
}
