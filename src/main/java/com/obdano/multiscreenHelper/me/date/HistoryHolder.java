/*
 * View holder for a history item that shows a cover image and a video name; the adapter binds it
 * through displayImage and setText, and item taps go to the listener with the holder's position.
 */
package com.obdano.multiscreenHelper.me.date;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.onlineVideo.data.OnItemClickListener;

public class HistoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public ImageView coverImage;
    public TextView videoNameText;
    public Context context;
    public View itemView;
    private OnItemClickListener listener;
    public HistoryHolder(Context context,View view,OnItemClickListener listener) {
        super(view);
        itemView = view;
        coverImage = (ImageView) view.findViewById(R.id.recyle_item);
        videoNameText = (TextView) view.findViewById(R.id.item_video_name);

        // The context is kept only for Glide's image loading in displayImage.
        this.context = context;
        this.listener=listener;
        view.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onItemClick(view,getPosition());
        }
    }
    //封装便于使用

    public void displayImage(String url) {
        // Glide loads the URL into the cover; the same drawable shows while loading and on
        // failure, so a bad URL leaves the loading image in place.
        Glide.with(context).load(url)
        .placeholder(R.drawable.micro_detail_load_image)//加载中图片
        .error(R.drawable.micro_detail_load_image)
        .into(coverImage);//应用图片的ImageView
    }
    public void setText(String text) {
        videoNameText.setText(text);
    }
}
