/*
 * Screen that installs an app on the device at the address in the "ip" intent extra and reports
 * progress. onCreate builds the views. initEvents then registers with EventBus, asks for storage
 * permission and starts an InstallTask whose callbacks feed updateInstallState. That method maps
 * each state code to a message and to one of three looks: a spinner while in progress, a success
 * icon, or a failure icon. The underlined link acts on its current text, opening manual install
 * after a failure or closing the screen after success.
 */
package com.obdano.multiscreenHelper.install;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdano.multiscreenHelper.BaseActivity;
import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.util.Logger;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallActivity extends BaseActivity implements OnClickListener {
    private final String TAG = InstallActivity.class.getSimpleName();

    private TextView scanInfoView;
    private TextView scanByHandView;
    private ProgressBar loadingBar;
    private ImageView resultImage;

    /**
     * Only installState changes the screen: id is passed as the state code and value as the
     * download percent, while dest is only logged. installFail and installSuccess only log, so the
     * failure look appears only when state 210 arrives.
     */
    private InstallCallback installListener = new InstallCallback() {
        @Override
        public void installState(int dest, int id, int value) {
            Logger.debug(TAG + " install process ：" + dest + ":" + id + ":" + value);
            updateInstallState(id, value);
        }

        @Override
        public void installFail(int errorid, int dest, String info) {
            Logger.error(TAG + " install failed :" + errorid + ":" + dest + ":" + info);
        }

        @Override
        public void installSuccess(int dest) {
            Logger.error(TAG + " install success :" + dest);
        }
    };

    @Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    setContentView(R.layout.install_activity);
	    // initViews must run first because initEvents attaches the click listener to
	    // scanByHandView.
	    initViews();
	    initEvents();
	  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }
  

  private void initViews() {
  	Toolbar toolbar = (Toolbar) findViewById(R.id.install_layout_toolbar);
  	toolbar.setTitle(R.string.install_tvhelper);
  	setSupportActionBar(toolbar);
    scanInfoView = (TextView) findViewById(R.id.scan_info);
    scanByHandView = (TextView) findViewById(R.id.scan_by_hand);
    scanByHandView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);  
    resultImage = (ImageView) findViewById(R.id.install_result);
    loadingBar = (ProgressBar) findViewById(R.id.scan_loading_bar);
  }

  private void initEvents() {
    // Paired with the unregister in onDestroy.
    EventBus.getDefault().register(this);
    scanByHandView.setOnClickListener(this);
    if (ContextCompat.checkSelfPermission(MyApplication.instance.getApplicationContext(),
    		Manifest.permission.WRITE_EXTERNAL_STORAGE)
    		!= PackageManager.PERMISSION_GRANTED) {
    		// The request is asynchronous and its result isn't awaited, so startInstall below runs
    		// before the user answers.
    		ActivityCompat.requestPermissions(this,
    				new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE },
    				11);
    }
    startInstall();
  }

    private void startInstall() {
       // If this extra is absent, ip is passed on as null.
       String ip = getIntent().getStringExtra("ip");
        String param = getIntent().getStringExtra("installType");
        String installType = null;
        // InstallType is read from a JSON string. An empty or malformed extra leaves installType
        // null, JSON without the key gives an empty string, and the task starts in every case.
        if(!TextUtils.isEmpty(param)) {
            try {
                JSONObject obj = new JSONObject(param);
                installType = obj.optString("InstallType");
                Logger.debug(TAG+" Install type:"+installType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        new InstallTask(ip,
                installType, this, installListener).start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
      // Respond to the action bar's Up/Home button
      switch (item.getItemId()) {
        case android.R.id.home:
           finish();
           return true;
      }
      return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
      super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.scan_by_hand:
          // The link text last set by updateInstallState decides the action; text matching neither
          // string does nothing.
          if (scanByHandView.getText().equals(getResources().getString(R.string.install_by_hand))) {
            //go back to manual install activity
            startActivity(new Intent(this, InstallManualActivity.class));
          } else if (scanByHandView.getText().equals(
                  getResources().getString(R.string.install_completed))) {
            finish();
          }
          break;
       default:break;
      }
    }

    /**
     * Posts the work to the UI thread, so callbacks may arrive from any thread. Codes 204, 206,
     * 209 and 211 count as success and 210 as failure. Every other code, including unknown ones,
     * keeps the in-progress look: spinner visible, link hidden.
     */
    private void updateInstallState(final int state, final int percent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 1: finished successfully, -1: failed, 0: still in progress
                int result = 0;
                StringBuilder stateInfo = new StringBuilder();
                switch (state) {
                    case 205:
                        stateInfo.append(getResources().getString(R.string.download_complete));
                        break;
                    case 203:
                        stateInfo.append(getResources().getString(R.string.install_downloading));
                        // -1 means no percent is known; a percent of 42 appends "(42%)" after the
                        // downloading message.
                        if (percent != -1) {
                            stateInfo.append("(").append(percent).append("%)");
                        }
                        break;
                    case 207:
                        stateInfo.append(getResources().getString(R.string.install_ing));
                        break;
                    case 208:
                        stateInfo.append(getResources().getString(R.string.install_end));
                        break;
                    case 209:
                        stateInfo.append(getResources().getString(R.string.install_complete_run));
                        result = 1;
                        break;
                    case 204:
                        stateInfo.append(getResources().getString(R.string.install_success_tip));
                        result = 1;
                        break;
                    case 210:
                        stateInfo.append(getResources().getString(R.string.install_fail_tip));
                        result = -1;
                        break;
                    case 206:
                        stateInfo.append(getResources().getString(R.string.install_success_shafa_mes));
                        result = 1;
                        break;
                    case 211:
                        stateInfo.append(getResources().getString(R.string.open_app_success));
                        // finish only asks for the activity to close, so the views below are still
                        // updated.
                        finish();
                        result = 1;
                        break;
                    case 213:
                        stateInfo.append(getResources().getString(R.string.install_to_tv_please));
                        break;
                    // Unknown codes leave the message empty.
                    default:
                        break;
                }
                scanInfoView.setText(stateInfo);

                // Success shows a link that closes the screen; failure shows one that opens manual
                // install.
                if (result == 1) {
                    resultImage.setBackgroundResource(R.drawable.install_success);
                    resultImage.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.INVISIBLE);
                    scanByHandView.setVisibility(View.VISIBLE);
                    scanByHandView.setText(getResources().getString(R.string.install_completed));
                } else if (result == -1) {
                    resultImage.setBackgroundResource(R.drawable.install_fail);
                    resultImage.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.INVISIBLE);
                    scanByHandView.setVisibility(View.VISIBLE);
                    scanByHandView.setText(getResources().getString(R.string.install_by_hand));
                } else {
                    resultImage.setVisibility(View.INVISIBLE);
                    loadingBar.setVisibility(View.VISIBLE);
                    scanByHandView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }
}
