/*
 * Shows a grid of VideoDataOfUser entries, binding each cell's poster and name through
 * HistoryHolder, and turns a tap on a cell into an intent for VideoDetailActivity carrying the
 * video's id, title, source url, numeric type and format. The adapter keeps its own copy of the
 * list, so the caller's list can change without touching the grid until setData is called again.
 * Every holder gets the same click listener, which reads the current list at tap time and so
 * checks the position first.
 */
package com.obdano.multiscreenHelper.me.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.me.date.HistoryHolder;
import com.obdano.multiscreenHelper.onlineVideo.VideoDetailActivity;
import com.obdano.multiscreenHelper.onlineVideo.data.OnItemClickListener;
import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.VideoDataOfUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the videos another user has watched (FriendHistoryFragment): poster and name per cell.
 * A tap opens the video's detail page.
 */
public class FriendRecyclerAdapter extends RecyclerView.Adapter<HistoryHolder> {

    private Context context;
    /**
     * Starts empty, so a null list passed to the constructor gives zero items instead of a
     * NullPointerException in getItemCount.
     */
    private List<VideoDataOfUser> videoList = new ArrayList<VideoDataOfUser>();

    public FriendRecyclerAdapter(Context context, List<VideoDataOfUser> videoList) {
        this.context = context;
        if (videoList != null) {
            this.videoList = new ArrayList<VideoDataOfUser>(videoList);
        }
    }

    /**
     * Replaces the shown videos with a copy of the given list and redraws the grid.
     */
    public void setData(List<VideoDataOfUser> videoList) {
        this.videoList = videoList == null ? new ArrayList<VideoDataOfUser>()
                : new ArrayList<VideoDataOfUser>(videoList);
        notifyDataSetChanged();
    }

    @Override
    public HistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.friend_history_grid_item, parent, false);
        // The holder gets the adapter's single listener, which is already set here because field
        // initializers run before the constructor body.
        return new HistoryHolder(context, view, itemClickListener);
    }

    @Override
    public void onBindViewHolder(HistoryHolder holder, int position) {
        VideoDataOfUser video = videoList.get(position);
        holder.displayImage(video.getmPoster_vertical());
        holder.setText(video.getmName_video());
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    private final OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // A position outside the current list, such as one from a holder bound before setData
            // shrank the list, is dropped instead of throwing.
            if (position < 0 || position >= videoList.size()) {
                return;
            }
            VideoDataOfUser video = videoList.get(position);
            Intent intent = new Intent(context, VideoDetailActivity.class);
            intent.setAction("com.konka.MultiScreen.microEyeshot.action_video_detail");
            intent.putExtra("videoID", video.getmId_video());
            intent.putExtra("title", video.getmName_video());
            intent.putExtra("url", video.getmUrl_source());
            String videoType = video.getmType_video();
            // A null or empty type sends 0; otherwise parseType converts it, so " 3 " gives 3 and
            // "tv" gives 0.
            intent.putExtra("videoType", TextUtils.isEmpty(videoType) ? 0 : parseType(videoType));
            intent.putExtra("format", video.getmFormat());
            context.startActivity(intent);
        }
    };

    /**
     * Trims before parsing so padded digits still count, and maps any non-numeric text to 0 so
     * that a bad type never fails the tap.
     */
    private static int parseType(String videoType) {
        try {
            return Integer.parseInt(videoType.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
