package com.obdano.multiscreenHelper.onlineVideo.data;

import android.view.View;

/**
 * Single abstract method, so it can be supplied as a lambda.
 */
public interface OnItemClickListener {
    /**
     * 列表Item条目的点击回调
     * @param view   当前Item的根view
     * @param position  当前Item的数据源的position
     */
    void onItemClick(View view, int position);
}
