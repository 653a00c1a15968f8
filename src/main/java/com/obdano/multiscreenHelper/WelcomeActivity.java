/*
 * Shows a splash screen with the installed package's version name, then after one second opens
 * MainActivity and closes itself with a fade transition. onCreate posts the delayed task on the
 * activity's handler, and onDestroy removes it, so a splash that is destroyed early never starts
 * the next screen.
 */
package com.obdano.multiscreenHelper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.obdano.multiscreenHelper.util.Logger;

public class WelcomeActivity extends Activity {
    private static final String TAG = "WelcomeActivity";

    private TextView versionView;

    /**
     * The splash delay in milliseconds; 1*1000 gives one second before the task runs.
     */
    final private int delayMillis = 1*1000;

    /**
     * 延时跳转到MainActivity
     */
    Runnable toMainTask=new Runnable(){

        @Override
        public void run() {
            Intent intent=new Intent();
            intent.setClass(WelcomeActivity.this,MainActivity.class);
            startActivity(intent);
            // Finishing removes the splash from the back stack, so Back from MainActivity does not
            // return here.
            WelcomeActivity.this.finish();

            // Called after startActivity and finish so that this switch uses the fade animations.
            overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
        }
    };

    /**
     * Adds no message handling of its own; it is only the queue that toMainTask is posted to and
     * removed from.
     */
    Handler handler=new Handler () {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.welcome_activity);

        versionView = (TextView) findViewById(R.id.wel_version_name);
        // If the package lookup fails, the label keeps whatever the layout gave it and the splash
        // still proceeds.
        if (versionView != null) {
            try {
                PackageInfo info = getPackageManager().getPackageInfo(this.getPackageName(), 0);

                String version = info.versionName;
                versionView.setText(version);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }

        handler.postDelayed(toMainTask,delayMillis);
    }

    private boolean isReady() {
        return true;
    }

    @Override
    public void onResume() {
        Logger.debug(TAG, "onResume()");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Removing the pending task stops the delayed start of MainActivity if the activity is
        // destroyed before the second has passed.
        handler.removeCallbacks(toMainTask);
        super.onDestroy();
    }
}
