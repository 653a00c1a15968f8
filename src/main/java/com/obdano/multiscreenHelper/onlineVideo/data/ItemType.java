/*
 * Enum of list row kinds, implementing EnumValueHolder to expose the ordinal, the constant count
 * and a layout id per kind.
 */
package com.obdano.multiscreenHelper.onlineVideo.data;

import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.onlineVideo.callback.EnumValueHolder;

public enum ItemType implements EnumValueHolder<ItemType> {

    /**
     * Only VIEW_PAGER gets a layout at construction. The other constants use the no-arg
     * constructor and report 0 until setLayoutId is called.
     */
    VIEW_PAGER(R.layout.microeyeshot_poster_layout), GRID_VIEW, RELATIVE_LAYOUT,TASTE_LAYOUT,
    LIVE_LAYOUT;

    /**
     * This is mutable on shared enum constants, so setLayoutId changes the value for every user of
     * that constant.
     */
    private int layoutId;

    ItemType(int layoutId) {
        this.layoutId = layoutId;
    }

    ItemType() {
    }

    @Override
    public final int getOrdinal() {
        return ordinal();
    }

    @Override
    public ItemType get() {
        return this;
    }

    @Override
    public int getLayoutId() {
        return this.layoutId;
    }

    @Override
    public void setLayoutId(int id) {
        this.layoutId = id;
    }

    @Override
    public final int getLength() {
        return values().length;
    }

    @Override
    public String toString() {
        return super.toString();
    }

}
