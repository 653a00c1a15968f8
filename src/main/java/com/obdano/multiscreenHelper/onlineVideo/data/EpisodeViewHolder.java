/*
 * RecyclerView row holder for an episode label. It binds the text view by id and forwards clicks
 * on the whole row to an ItemClickListener, along with the row position.
 */
package com.obdano.multiscreenHelper.onlineVideo.data;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.onlineVideo.callback.ItemClickListener;

public class EpisodeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    public TextView titleText;
    public View rootView;
    private ItemClickListener listener;
    public EpisodeViewHolder(View itemView , ItemClickListener listener) {
        super(itemView);
        rootView = itemView;
        titleText = (TextView) itemView.findViewById(R.id.mes_eposide_item_tv);
        this.listener = listener;
        rootView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The position is read at click time, not when the row was bound. Clicks do nothing when
        // no listener was given.
        if(listener!=null) listener.onItemClick(v,getPosition());
    }
}
