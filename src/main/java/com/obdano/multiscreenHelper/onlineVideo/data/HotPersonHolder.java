/*
 * RecyclerView row holder for a person entry. It finds the avatar and name views, loads the avatar
 * with Glide, and forwards row clicks with their position to an ItemClickListener.
 */
package com.obdano.multiscreenHelper.onlineVideo.data;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.onlineVideo.callback.ItemClickListener;

public class HotPersonHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    public View rootView;
    public ImageView icon;
    public TextView nameText;
    private ItemClickListener listener;
    /**
     * Kept for Glide.with, which ties each image request to this context.
     */
    public Context context;

    public HotPersonHolder(Context context, View itemView, ItemClickListener listener) {
        super(itemView);
        rootView = itemView;
        icon = (ImageView) itemView.findViewById(R.id.hot_icon);
        nameText = (TextView) itemView.findViewById(R.id.hot_name);
        this.listener = listener;
        this.context = context;
        rootView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored when no listener was given.
        if(listener!=null) listener.onItemClick(v, getPosition());
    }

    /**
     * The default boy avatar shows while loading and when loading fails. dontAnimate turns off
     * Glide's transition, so recycled rows swap images directly.
     */
    public void displayImage(String uri){
        Glide.with(context).load(uri).placeholder(R.drawable.default_avatar_boy)
                .error(R.drawable.default_avatar_boy).dontAnimate().into(icon);
    }

    public void setText(String text){
        nameText.setText(text);
    }

}
