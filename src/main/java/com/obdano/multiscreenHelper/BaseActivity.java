package com.obdano.multiscreenHelper;

import android.support.v7.app.AppCompatActivity;

import com.umeng.analytics.MobclickAgent;

/**
 * Base of the app's screens: an AppCompatActivity (subclasses set their own Toolbar as the
 * action bar) that reports the session to the analytics agent. Subclasses report their page
 * names themselves (onPageStart / onPageEnd).
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
