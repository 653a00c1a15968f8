/*
 * List row wrapping one AppInfo and a checked flag; it is always clickable and uses a fixed
 * layout.
 */
package com.obdano.multiscreenHelper.app.entity;

import com.obdano.multiscreenHelper.R;

public class AppListItem implements ListItem {

    /**
     * Public and writable, so getType reports whatever a caller assigns.
     */
    public int type = TYPE_CONTENT;
    public AppInfo content;
    public boolean checked;

    @Override
    public int getLayout() {
        return R.layout.app_list_item_content;
    }

    @Override
    public boolean isClickable() {
        return true;
    }

    @Override
    public int getType() {
        return type;
    }
}
