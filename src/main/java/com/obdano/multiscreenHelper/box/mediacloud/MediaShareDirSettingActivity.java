/*
 * Shows how many directories are shared for images, audio and video, and opens
 * MediaShareDirSettingDialog so the user can change one type at a time. The counts come from
 * comma-separated strings in SharedPrefsHelper and are read again each time a dialog returns.
 * onActivityResult folds the dialogs' result codes into one resultCode, and finish hands that code
 * back to this activity's caller. The code is 0 if nothing was saved, and 1, 2 or 3 for a single
 * saved image, audio or video change. It becomes 4 as soon as a second saved change arrives, even
 * when both changes are for the same type.
 */
package com.obdano.multiscreenHelper.box.mediacloud;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.obdano.multiscreenHelper.BaseActivity;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.util.Logger;
import com.obdano.multiscreenHelper.util.SharedPrefsHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * 主要是用来设置图片，视频，音频三种资源的文件夹目录
 */

public class MediaShareDirSettingActivity extends BaseActivity
        implements View.OnClickListener {
    private Toolbar toolbar;

    private View imageDirSetting;
    private View audioDirSetting;
    private View videoDirSetting;

    private String imageDirs;
    private String audioDirs;
    private String videoDirs;

    private TextView imageDirText;
    private TextView audioDirText;
    private TextView videoDirText;

    /**
     * Starts at 0, which equals Activity.RESULT_CANCELED and means that no dialog has saved
     * anything yet.
     */
    private int resultCode = 0;

    private static final String TAG = "MediaShareDirSettingActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(TAG, "onCreate");

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.media_share_dir_setting_activity);

        initViews();
        // initViews must run first, because updateDirCounts writes into the TextViews that
        // initViews looks up.
        updateDirCounts();

    }

    @Override
    public void finish() {
        Logger.debug(TAG, "finish");

        // Setting the result here means every way out, including the toolbar home button, reports
        // the accumulated code.
        setResult(resultCode);

        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled dialog returns 0 and leaves the code as it was. For example, a saved image
        // change (1) followed by a saved audio change (2) moves the code from 0 to 1 and then to
        // 4.
        if (resultCode != Activity.RESULT_CANCELED) {
            if (this.resultCode != Activity.RESULT_CANCELED) {
                // 已有其他类型的目录被修改过
                this.resultCode = 4;
            } else {
                this.resultCode = resultCode;
            }
        }

        // The counts are refreshed whatever the result is, since a confirmed dialog has already
        // rewritten the stored strings.
        updateDirCounts();

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd(TAG);
        super.onPause();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_dir_setting_activity);
        toolbar.setTitle(R.string.media_lib_setting);
        setSupportActionBar(toolbar);

        imageDirSetting = findViewById(R.id.media_image_dir_setting);
        audioDirSetting = findViewById(R.id.media_audio_dir_setting);
        videoDirSetting = findViewById(R.id.media_video_dir_setting);

        imageDirText = (TextView) findViewById(R.id.media_image_dir_setting_text);
        audioDirText = (TextView) findViewById(R.id.media_audio_dir_setting_text);
        videoDirText = (TextView) findViewById(R.id.media_video_dir_setting_text);

        imageDirSetting.setOnClickListener(this);
        audioDirSetting.setOnClickListener(this);
        videoDirSetting.setOnClickListener(this);
    }

    /**
     * Reads the three stored strings, resets every label to 0, then counts the comma-separated
     * entries of each non-empty string. For example, "DCIM,Camera" shows 2. An empty string must
     * be skipped because "".split(",") yields one element and would show 1. A null string would
     * throw at isEmpty.
     */
    private void updateDirCounts() {
        imageDirs = SharedPrefsHelper.getSharedImageDir(this);
        audioDirs = SharedPrefsHelper.getSharedAudioDir(this);
        videoDirs = SharedPrefsHelper.getSharedVideoDir(this);

        imageDirText.setText(getString(R.string.shared_dir_count, 0));
        audioDirText.setText(getString(R.string.shared_dir_count, 0));
        videoDirText.setText(getString(R.string.shared_dir_count, 0));

        if (!imageDirs.isEmpty()) {
            String[] paths = imageDirs.split(",");

            imageDirText.setText(getString(R.string.shared_dir_count, paths.length));
        }

        if (!audioDirs.isEmpty()) {
            String[] paths = audioDirs.split(",");

            audioDirText.setText(getString(R.string.shared_dir_count, paths.length));
        }

        if (!videoDirs.isEmpty()) {
            String[] paths = videoDirs.split(",");

            videoDirText.setText(getString(R.string.shared_dir_count, paths.length));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            // The toolbar's up arrow ends the activity through finish, so the result code is still
            // delivered.
            case android.R.id.home:
                finish();

                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onClick(View view) {
        // type: 0 图片，1 音频，2 视频
        switch (view.getId()) {
            case R.id.media_image_dir_setting:
                Intent settingImageDirIntent = new Intent(this, MediaShareDirSettingDialog.class);
                settingImageDirIntent.putExtra("type", 0);

                // All three types use request code 0. onActivityResult does not tell types apart
                // by request code; it relies only on the result code the dialog sets.
                startActivityForResult(settingImageDirIntent, 0);
                break;

            case R.id.media_audio_dir_setting:
                Intent settingAudioDirIntent = new Intent(this, MediaShareDirSettingDialog.class);
                settingAudioDirIntent.putExtra("type", 1);

                startActivityForResult(settingAudioDirIntent, 0);
                break;

            case R.id.media_video_dir_setting:
                Intent settingVideoDirIntent = new Intent(this, MediaShareDirSettingDialog.class);
                settingVideoDirIntent.putExtra("type", 2);

                startActivityForResult(settingVideoDirIntent, 0);
                break;

            default:
                break;
        }
    }
}
