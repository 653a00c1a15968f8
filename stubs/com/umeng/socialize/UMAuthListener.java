/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize.UMAuthListener): told how an
 * authorization or a profile request to a platform ended (called on the UI thread). action says
 * which request it was (UMShareAPI's authorization or profile request).
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public interface UMAuthListener {

    void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

    void onError(SHARE_MEDIA platform, int action, Throwable t);

    void onCancel(SHARE_MEDIA platform, int action);
}
