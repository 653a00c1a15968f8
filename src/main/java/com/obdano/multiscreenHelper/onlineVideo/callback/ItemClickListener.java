/*
 * Adapters pass this to view holders, which report the tapped view and its position.
 */
package com.obdano.multiscreenHelper.onlineVideo.callback;

import android.view.View;

/**
 * RecyclerView item点击的时间监听器
 **/
public interface ItemClickListener {
    void onItemClick(View view, int position);
}
