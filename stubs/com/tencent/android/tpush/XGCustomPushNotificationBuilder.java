/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush.XGCustomPushNotificationBuilder):
 * how the app wants its push notifications drawn (custom layout and the ids of its title, text,
 * icon and time views, icons, sound, defaults, flags). The setters keep the values and return
 * the builder; XGPushManager.setPushNotificationBuilder takes it (and logs it, through toString).
 * No push arrives here, so no notification is drawn with it.
 */
package com.tencent.android.tpush;

import android.net.Uri;

public class XGCustomPushNotificationBuilder {

    private Uri sound;
    private int defaults;
    private int flags;
    private int layoutId;
    private int layoutTitleId;
    private int layoutTextId;
    private int layoutIconId;
    private int layoutIconDrawableId;
    private int layoutTimeId;
    private int icon;

    public XGCustomPushNotificationBuilder setSound(Uri sound) {
        this.sound = sound;
        return this;
    }

    public XGCustomPushNotificationBuilder setDefaults(int defaults) {
        this.defaults = defaults;
        return this;
    }

    public XGCustomPushNotificationBuilder setFlags(int flags) {
        this.flags = flags;
        return this;
    }

    public XGCustomPushNotificationBuilder setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public XGCustomPushNotificationBuilder setLayoutTitleId(int layoutTitleId) {
        this.layoutTitleId = layoutTitleId;
        return this;
    }

    public XGCustomPushNotificationBuilder setLayoutTextId(int layoutTextId) {
        this.layoutTextId = layoutTextId;
        return this;
    }

    public XGCustomPushNotificationBuilder setLayoutIconId(int layoutIconId) {
        this.layoutIconId = layoutIconId;
        return this;
    }

    public XGCustomPushNotificationBuilder setLayoutIconDrawableId(int layoutIconDrawableId) {
        this.layoutIconDrawableId = layoutIconDrawableId;
        return this;
    }

    public XGCustomPushNotificationBuilder setLayoutTimeId(int layoutTimeId) {
        this.layoutTimeId = layoutTimeId;
        return this;
    }

    public XGCustomPushNotificationBuilder setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    @Override
    public String toString() {
        return "XGCustomPushNotificationBuilder[layout=" + layoutId + ", title=" + layoutTitleId
                + ", text=" + layoutTextId + ", icon=" + layoutIconId + "/" + layoutIconDrawableId
                + ", time=" + layoutTimeId + ", smallIcon=" + icon + ", sound=" + sound
                + ", defaults=" + defaults + ", flags=" + flags + "]";
    }
}
