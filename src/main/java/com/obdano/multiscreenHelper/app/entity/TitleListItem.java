/*
 * Non-clickable header row with a changeable name and the title type from ListItem.
 */
package com.obdano.multiscreenHelper.app.entity;

import com.obdano.multiscreenHelper.R;

public class TitleListItem implements ListItem {

    public int type = TYPE_TITLE;
    private String name;

    /**
     * The name is stored as given, null included; the layout and type do not depend on it.
     */
    public TitleListItem(String name) {
        this.name = name;
    }

    @Override
    public int getLayout() {
        return R.layout.app_list_title;
    }

    @Override
    public boolean isClickable() {
        return false;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int getType() {
        return type;
    }
}
