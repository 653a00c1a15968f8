/*
 * Content row that adds a selected flag and its own layout.
 */
package com.obdano.multiscreenHelper.app.entity;

import com.obdano.multiscreenHelper.R;

public class FragmentListItem extends AppListItem {

    public boolean selected;

    @Override
    public int getLayout() {
        return R.layout.tv_list_item_fragment;
    }

    @Override
    public boolean equals(Object o) {
        // Matches any AppListItem whose AppInfo content is equal, ignoring flags; null content
        // makes it unequal to everything, itself included.
        return content != null && o instanceof AppListItem &&
                content.equals(((AppListItem) o).content);
    }
}
