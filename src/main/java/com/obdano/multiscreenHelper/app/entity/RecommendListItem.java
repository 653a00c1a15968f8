/*
 * Non-clickable row holding a list of AppInfo2 entries shown with a pager layout.
 */
package com.obdano.multiscreenHelper.app.entity;

import com.obdano.multiscreenHelper.R;

import java.util.List;

public class RecommendListItem implements ListItem {
    /**
     * Value 2 follows ListItem's title 0 and content 1, keeping the three row types distinct.
     */
    public static final int TYPE_RECOMMEND = 2;

    public List<AppInfo2> items;
    public int type = TYPE_RECOMMEND;

    @Override
    public int getLayout() {
        return R.layout.tv_recommend_viewpager;
    }

    @Override
    public boolean isClickable() {
        return false;
    }

    @Override
    public int getType() {
        return type;
    }
}
