/*
 * Shows video search results as image-and-title rows and serves both as a list adapter and as an
 * MVCHelper data adapter. notifyDataChanged, the IDataAdapter hook, clears the list on reload and
 * otherwise appends, while setVideoInfoList replaces the list outright. Tapping a row opens
 * VideoDetailActivity with the row's title, url and format and records an analytics event.
 */
package com.obdano.multiscreenHelper.search;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.onlineVideo.VideoDetailActivity;
import com.obdano.multiscreenHelper.onlineVideo.data.VideoType;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;
import com.obdano.multiscreenHelper.util.Logger;
import com.shizhefei.mvc.IDataAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索时，利用输入的词或者放大镜的查询结果的Apapter
 * <p/>
 * 项目名称：MultiScreenHelper <br>
 * 类功能描述：查询相关视频搜索结果的Adapter
 * <br>
 */
public class VideoSearchAdapter extends BaseAdapter implements IDataAdapter<List<SearchVideoItem>>, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    /**
     * 用于填充适配器的数据
     */
    private List<SearchVideoItem> videoList = new ArrayList<>();
    private Context context;

    /**
     * Holds the holder of the row bound most recently; getView reassigns it on every call, so it
     * carries no state between rows.
     */
    private VideoViewHolder viewHolder;

    public VideoSearchAdapter(List<SearchVideoItem> videoInfoList, Context context) {
        if (videoInfoList != null) {
            // A non-null list is adopted by reference, so notifyDataChanged later appends into the
            // caller's own list.
            videoList = videoInfoList;
        }
        this.context = context;
    }

    /**
     * 为适配器设置一个新的视频列表
     *
     * @param list SearchVideoItem的链表
     */
    public void setVideoInfoList(List<SearchVideoItem> list) {
        // null empties the current list; any other list becomes the backing list itself rather
        // than a copy.
        if (list == null) {
            videoList.clear();
        } else {
            videoList = list;
        }
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        if (videoList == null || videoList.size() == 0) {
            return 0;
        } else {
            return videoList.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so rows are read through getData or the backing list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            viewHolder = new VideoViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.search_video_item, null);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.video_image);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.name_text);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (VideoViewHolder) convertView.getTag();
        }
        SearchVideoItem info = videoList.get(position);
        // Glide shows the placeholder while loading and also on failure; getImg supplies the
        // trimmed address.
        Glide.with(context).load(info.getImg())
                .placeholder(R.drawable.micro_detail_load_image)
                .error(R.drawable.micro_detail_load_image)
                .into(viewHolder.image);
        viewHolder.titleText.setText(info.getTitle());
        return convertView;
    }

    @Override
    public void notifyDataChanged(List<SearchVideoItem> data, boolean isReLoad) {
        // isReLoad true starts over from this data, and false appends it as the next page. data
        // must not be null, since addAll is called on it.
        if (isReLoad) {
            videoList.clear();
        }
        videoList.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public List<SearchVideoItem> getData() {
        // The live backing list, not a copy.
        return videoList;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        Logger.debug("Tag", "onScrollStateChanged");
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The size check keeps a position beyond the list from reaching get; a null entry is
        // skipped.
        if (videoList.size() > position) {
            SearchVideoItem info = videoList.get(position);
            if (info != null) {
                Intent intent = new Intent(context, VideoDetailActivity.class);
                intent.setAction("com.konka.MultiScreen.microEyeshot.action_video_detail");

                intent.putExtra("title", info.getTitle());
                intent.putExtra("url", info.getUrl());
                intent.putExtra("format", info.getFormat());
                // The video type is passed as the enum's ordinal, so the receiving activity must
                // map it back with the same VideoType order.
                intent.putExtra("videoType", VideoType.OTHER.ordinal());
                context.startActivity(intent);
                AnalyticsEvents.onMobclickAgentEvent(context, "Video_Video_Detail_Enter",
                        "Video_Detail_Enter_Way",
                        view.getResources().getString(R.string.umeng_from_search));
            }
        }
    }


    /**
     * ViewHolder
     * 用于weight的复用
     */
    private final class VideoViewHolder {
        public ImageView image;
        public TextView titleText;
    }

}
