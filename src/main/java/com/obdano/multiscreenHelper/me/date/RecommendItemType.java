/*
 * The two recommendation item kinds, each able to carry a layout resource id through the
 * EnumValueHolder interface.
 */
package com.obdano.multiscreenHelper.me.date;

import com.obdano.multiscreenHelper.onlineVideo.callback.EnumValueHolder;

public enum RecommendItemType implements EnumValueHolder<RecommendItemType> {
    MY_FNAS,LIKE_ME;

    @Override
    public int getOrdinal() {
        return this.ordinal();
    }

    @Override
    public RecommendItemType get() {
        return this;
    }

    @Override
    public int getLayoutId() {
        return layoutId;
    }

    @Override
    public void setLayoutId(int layoutId) {
        // Enum constants are single shared instances, so a layout id set here is seen by every
        // user of that constant.
        this.layoutId = layoutId;
    }
    @Override
    public int getLength()
    {
        return 2;
    }
    private int layoutId;
}
