/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush.XGPushClickedResult): what the
 * user did with a push notification, handed to XGPushBaseReceiver.onNotifactionClickedResult.
 * actionType is 0 when the notification was clicked and 2 when it was cleared; customContent is
 * the push's custom key-value text (JSON); activityName the screen the push names, if any.
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {

    private final long msgId;
    private final String title;
    private final String content;
    private final String customContent;
    private final String activityName;
    private final long actionType;

    public XGPushClickedResult(long msgId, String title, String content, String customContent,
                               String activityName, long actionType) {
        this.msgId = msgId;
        this.title = title;
        this.content = content;
        this.customContent = customContent;
        this.activityName = activityName;
        this.actionType = actionType;
    }

    public long getActionType() {
        return actionType;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getCustomContent() {
        return customContent;
    }

    @Override
    public String toString() {
        return "XGPushClickedResult[msgId=" + msgId + ", title=" + title + ", content=" + content
                + ", customContent=" + customContent + ", activityName=" + activityName
                + ", actionType=" + actionType + "]";
    }
}
