/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize.media.WBShareCallBackActivity): the
 * screen Sina Weibo returns to after a share. No share goes to Weibo here, so when it is opened it
 * only logs what it was given and closes at once.
 */
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("WBShareCallBack", "opened with " + getIntent());
        finish();
    }
}
