/*
 * View holder for a fans list row: it looks up the avatar, the name, two count texts and a follow
 * button from the row layout, and makes the whole row clickable so that taps reach the supplied
 * listener with the row position.
 */
package com.obdano.multiscreenHelper.me.date;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.onlineVideo.data.OnItemClickListener;

public class FansHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public ImageView headImage;
    public TextView userName,attentionCount,fansCount;
    public TextView attentionButton;
    private OnItemClickListener listener;
    /**
     * The listener may be null, and clicks are then ignored.
     */
    public FansHolder(View view,OnItemClickListener listener) {
        super(view);
        headImage = (ImageView) view.findViewById(R.id.head_image_view);
        userName = (TextView) view.findViewById(R.id.user_name_text);
        attentionCount = (TextView) view.findViewById(R.id.attention_count_text);
        fansCount = (TextView) view.findViewById(R.id.fans_count_text);
        attentionButton = (TextView) view.findViewById(R.id.attention_btn);
        this.listener = listener;
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // getPosition gives the holder's position at the time of the tap.
            listener.onItemClick(v,getPosition());
        }
    }
}
