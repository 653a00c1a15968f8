/*
 * Enum of the two row kinds, HOT_PEOPLE and HOT_VIDEO, implementing EnumValueHolder to expose the
 * ordinal, the constant count and a layout id.
 */
package com.obdano.multiscreenHelper.onlineVideo.data;

import com.obdano.multiscreenHelper.onlineVideo.callback.EnumValueHolder;

public enum HotFragmentItemType implements EnumValueHolder<HotFragmentItemType> {

    HOT_PEOPLE, HOT_VIDEO;

    /**
     * No constructor sets this, so it is 0 until setLayoutId is called. Enum constants are single
     * shared instances, so a set value holds for every user of that constant.
     */
    private int layoutId;

    @Override
    public final int getOrdinal() {
        return ordinal();
    }

    @Override
    public HotFragmentItemType get() {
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
}
