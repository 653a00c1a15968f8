/*
 * Shows the app version and a badge whose visibility is recomputed on each resume. It also starts
 * an update check through UpdateManager and opens the thanks screen. Page timing is reported to
 * MobclickAgent as a start in onResume and an end in onPause under the same tag.
 */
package com.obdano.multiscreenHelper.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.obdano.multiscreenHelper.BaseActivity;
import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.update.UpdateManager;
import com.obdano.multiscreenHelper.update.UpdatePrefs;
import com.obdano.multiscreenHelper.update.UpdateUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * About the app: its version, the update check (through UpdateManager, which shows what is new
 * and downloads it), a badge while a newer version is known, and the way to the thanks page.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The page name used in the analytics start/end pair, which must match in both calls.
     */
    private static final String TAG = "AboutActivity";

    private View newVersionTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_about_activity);
        toolbar.setTitle(R.string.about);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        TextView versionText = (TextView) findViewById(R.id.about_version_text);
        // The version name is formatted into the about_version string resource.
        versionText.setText(getString(R.string.about_version, UpdateUtil.getVerName(this)));
        newVersionTip = findViewById(R.id.about_new_version_tip);
        findViewById(R.id.about_check_update_ll).setOnClickListener(this);
        findViewById(R.id.about_thanks_ll).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        // Recomputed on every resume, so the badge follows changes made while another screen was
        // on top.
        boolean newer = MyApplication.networkReady || UpdatePrefs.isVersionCodeNewer(this);
        newVersionTip.setVisibility(newer ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onPause() {
        // The page is ended before super.onPause, so the pair closes inside this activity's
        // visible period.
        MobclickAgent.onPageEnd(TAG);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_check_update_ll:
                UpdateManager manager = UpdateManager.getInstance(this);
                // The checking dialog is shown before the check starts, so it is visible while
                // UpdateManager works.
                manager.showCheckingDialog(getString(R.string.check_update));
                manager.startDirect();
                break;
            case R.id.about_thanks_ll:
                startActivity(new Intent(this, ThanksActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow just finishes this screen and returns to the previous one.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
