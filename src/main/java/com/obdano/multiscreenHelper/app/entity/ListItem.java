/*
 * Contract for list rows: each supplies a layout, a view type and whether it is clickable.
 */
package com.obdano.multiscreenHelper.app.entity;

public interface ListItem {

    public static final int TYPE_TITLE = 0;
    public static final int TYPE_CONTENT = 1;

    public int getLayout();

    public int getType();

    public boolean isClickable();
}
