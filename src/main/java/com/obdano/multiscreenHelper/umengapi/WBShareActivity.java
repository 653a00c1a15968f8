/*
 * Activity that reuses the Umeng Weibo share callback behaviour without changes.
 */
package com.obdano.multiscreenHelper.umengapi;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
