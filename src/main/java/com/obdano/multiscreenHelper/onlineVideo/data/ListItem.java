/*
 * Generic list entry pairing a type holder with an untyped data object, two free integer
 * arguments, a span count and extra info. Nothing is checked or copied, so callers must cast value
 * and extraInfo back to whatever they stored.
 */
package com.obdano.multiscreenHelper.onlineVideo.data;

import com.obdano.multiscreenHelper.onlineVideo.callback.EnumValueHolder;

/******************************************************************************
 * 内容描述：列表项封装
 *****************************************************************************/
public class ListItem {

    private EnumValueHolder<?> type;//卡片类型
    private Object value = null; //卡片针对的数据对象
    /**
     * arg1 and arg2 carry no fixed meaning in this class; both default to 0.
     */
    private int arg1;
    private int arg2;
    /**
     * Defaults to 0 until setSpanNum is called.
     */
    private int spanNum;//视图占用的spanNum
    private Object extraInfo;//一些补充的信息存在这里

    public Object getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(Object extraInfo) {
        this.extraInfo = extraInfo;
    }

    public int getSpanNum() {
        return spanNum;
    }

    public void setSpanNum(int spanNum) {
        this.spanNum = spanNum;
    }

    public EnumValueHolder<?> getType() {
        return type;
    }

    public void setType(EnumValueHolder<?> type) {
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public int getArg1() {
        return arg1;
    }

    public void setArg1(int arg1) {
        this.arg1 = arg1;
    }

    public int getArg2() {
        return arg2;
    }

    public void setArg2(int arg2) {
        this.arg2 = arg2;
    }
}
