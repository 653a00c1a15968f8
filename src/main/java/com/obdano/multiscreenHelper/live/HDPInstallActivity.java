/*
 * A dialog-style screen that appears when the live player is missing. It shows a message built
 * from the currently selected live source. Its buttons either start the install through
 * InstallPresenter, simply close the screen, or jump to the live platform settings. The presenter
 * is given this activity as its ClosableView, so the presenter can end the screen through close(),
 * and it is released in onDestroy.
 */
package com.obdano.multiscreenHelper.live;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.live.data.Channel;
import com.obdano.multiscreenHelper.live.presenter.InstallPresenter;
import com.obdano.multiscreenHelper.live.view.ClosableView;
import com.obdano.multiscreenHelper.setting.LivePlatformSettingActivity;

public class HDPInstallActivity extends AppCompatActivity implements ClosableView {

    private String tag = "HDPInstallActivity";

    private TextView messageView, updateButton, cancelButton, gotoSettingButton;
    private Channel channel;
    private InstallPresenter  presenter;

    private RelativeLayout layoutFinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hdpinstall);

        // The presenter is created before the listeners are attached, so a button tap can never
        // reach a null presenter.
        presenter = new InstallPresenter(this,this);

        initViews();
        initData();
        initListeners();
    }

    private void initViews() {
        messageView = (TextView) findViewById(R.id.message);
        // The format string receives MyApplication.selectedChannel, so the message names whichever
        // source was selected when the screen was created.
        messageView.setText(String.format(getString(R.string.no_hdp_tips1), MyApplication.selectedChannel));
        updateButton = (TextView) findViewById(R.id.update_right_now);
        cancelButton = (TextView) findViewById(R.id.cancer);
        gotoSettingButton = (TextView) findViewById(R.id.goto_setting);
        layoutFinish  = (RelativeLayout) findViewById(R.id.layout_finish_hdpinstall);
    }

    /**
     * If the starting intent has no "channel" extra, this field is null, and that null is what the
     * install button would store.
     */
    private void initData() {
        channel = getIntent().getParcelableExtra("channel");
    }

    private void initListeners() {
        updateButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        gotoSettingButton.setOnClickListener(clickListener);
        layoutFinish.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.update_right_now:
                    // The channel from the intent is placed in the shared static
                    // MyApplication.channel before the install call starts.
                    MyApplication.channel = channel;
                    presenter.installHDP();
                    break;
                case R.id.cancer:
                    finish();
                    break;
                // The activity finishes right after starting the settings screen, so pressing back
                // from settings does not come back to this prompt.
                case R.id.goto_setting:
                    Intent intent = new Intent(HDPInstallActivity.this, LivePlatformSettingActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case R.id.layout_finish_hdpinstall:
                    finish();
                    break;
            }
        }
    };


    @Override
    protected void onResume() {
         super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * The presenter is released before super.onDestroy runs.
     */
    @Override
    protected void onDestroy() {
        presenter.onDestroy();
        super.onDestroy();
    }

    /**
     * Unlike the click handler, this method finishes the activity on home and then still hands the
     * item to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * This is the ClosableView callback, which lets the presenter dismiss the screen without
     * holding a reference to the activity class.
     */
    @Override
    public void close() {
        finish();
    }
}
