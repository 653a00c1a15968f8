/*
 * A portrait screen where the user types an IP, or receives one through the "ip" intent extra, and
 * starts an InstallTask for it. Installer progress arrives through installListener, and
 * updateInstallState posts it to the UI thread, mapping each state code to a title, a message and
 * an icon. The install button stays disabled from the start until a terminal state arrives. The
 * activity registers with EventBus when events are set up and unregisters in onDestroy.
 */
package com.obdano.multiscreenHelper.install;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdano.multiscreenHelper.BaseActivity;
import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.network.NetworkUtils;
import com.obdano.multiscreenHelper.util.Logger;

import de.greenrobot.event.EventBus;

public class InstallManualActivity extends BaseActivity {
    private static final String TAG = InstallManualActivity.class.getSimpleName();
    private TextView installButton;
    private EditText ipText;
    private TextView resultText;
    private TextView resultTip;
    private ImageView resultIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.install_manual_activity);
        initViews();
        initEvents();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.install_manual_toolbar);
        toolbar.setTitle(R.string.install_tvhelper);
        setSupportActionBar(toolbar);

        installButton = (TextView) findViewById(R.id.install_manual_btn);
        resultText = (TextView) findViewById(R.id.install_result_text);
        resultTip = (TextView) findViewById(R.id.install_result_tip);
        resultIcon = (ImageView) findViewById(R.id.install_result_icon);
        ipText = (EditText) findViewById(R.id.install_ip_text);
        // Places the cursor after any text already in the IP field.
        Editable etable = ipText.getText();
        int position = etable.length();
        ipText.setSelection(position);

    }

    private void initEvents() {
        // Paired with the unregister in onDestroy; registration delivers PageInfo events to
        // onEventMainThread.
        EventBus.getDefault().register(this);
        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ip = ipText.getText().toString();
                startInstall(ip);
            }
        });

        //检查读写文件权限
        int writePermission = ContextCompat.checkSelfPermission(MyApplication.instance.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if( writePermission != PackageManager.PERMISSION_GRANTED){
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    this,
                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    11
            );
        }


        Intent intent = getIntent();
        String ipaddress = null;
        if (intent != null) {
            ipaddress = intent.getStringExtra("ip");
        }
        // Auto-starts only when the extra is non-empty and passes NetworkUtils.detectIp, and it
        // fills the field so the user can see which IP is being used.
        if (!TextUtils.isEmpty(ipaddress) && NetworkUtils.detectIp(ipaddress)) {
            ipText.setText(ipaddress);
            startInstall(ipaddress);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void startInstall(String ip) {
        Logger.debug("InstallManualActivity start install.");
        // An invalid IP only shows a toast. A valid one disables the button, which stays disabled
        // until updateInstallState sees a terminal state.
        if (NetworkUtils.detectIp(ip)) {
            installButton.setEnabled(false);
            installButton.setBackgroundResource(R.drawable.install_manual_bt_disable);
            InstallTask installTask = new InstallTask(ip, this, installListener);
            installTask.start();
        } else {
            Toast.makeText(this, getResources().getString(R.string.input_correct_ip), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The first parameter of installState carries the installer's typeId despite its name and is
     * ignored. installFail and installSuccess only log, so the screen is driven entirely by
     * installState codes.
     */
    private InstallCallback installListener = new InstallCallback() {
        @Override
        public void installState(int reason, int state, int process) {
            updateInstallState(state, process);
        }

        @Override
        public void installFail(int typeId, int reason, String message) {
            Logger.debug(TAG + " 安装失败");
        }

        @Override
        public void installSuccess(int reason) {
            Logger.debug(TAG + " 安装成功");
        }
    };

    /**
     * EventBus calls this on the main thread for each posted PageInfo, which follows from the
     * method name; only the type is logged.
     */
    public void onEventMainThread(PageInfo info) {
        if (info != null) {
            Logger.debug("receive eventbus message type:" + info.getmType());
            if (info.getmPage() == 1) {

            }
        }
    }

    /**
     * Installers call back from their own threads, so all view work is posted with runOnUiThread.
     * resultState is 0 for in-progress, 1 for success and -1 for failure. A code not in the
     * switch, such as 212, leaves the title and message empty with resultState 0.
     */
    private void updateInstallState(final int state, final int process) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String title = "";
                String message = "";
                int resultState = 0;
                switch (state) {
                    case 203:
                        title = getResources().getString(R.string.download_ing);
                        message = getResources().getString(R.string.install_downloading);
                        // 根据 process
                        if (process != -1) {
                            message += "(" + process + "%)";
                        }
                        break;
                    case 205:
                        title = getResources().getString(R.string.download_complete);
                        message = getResources().getString(R.string.install_ready);
                        break;
                    case 207:
                        title = getResources().getString(R.string.install_ing);
                        message = getResources().getString(R.string.install_installing);
                        break;
                    case 208:
                        title = getResources().getString(R.string.install_end);
                        message = getResources().getString(R.string.opening_tv_app);
                        break;
                    case 206:
                        title = getResources().getString(R.string.download_complete);
                        message = getResources().getString(R.string.install_to_tv_please);
                        resultState = 1;
                        break;
                    case 210:
                        title = getResources().getString(R.string.install_fail);
                        message = getResources().getString(R.string.install_fail_mes);
                        resultState = -1;
                        break;
                    case 204:
                        title = getResources().getString(R.string.download_ing);
                        message = getResources().getString(R.string.install_success_mes);
                        resultState = 1;
                        break;
                    case 209:
                        title = getResources().getString(R.string.install_end);
                        message = getResources().getString(R.string.install_success_installed_mes);
                        resultState = 1;
                        break;
                    case 214:
                        title = getResources().getString(R.string.install_prepare);
                        resultState = 0;
                        break;
                    case 211:
                        title = getResources().getString(R.string.install_end);
                        message = getResources().getString(R.string.open_app_success);
                        resultState = 1;
                        // finish only schedules the close, so the views below are still updated in
                        // this run.
                        finish();//打开成功后，自动关闭页面
                        break;
                    case 213:
                        title = getResources().getString(R.string.install_ing);
                        message = getResources().getString(R.string.install_to_tv_please);
                        resultState = 0;
                        break;
                }
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) resultText.getLayoutParams();
                // A terminal state re-enables the button and shows the icon, and addRule with 0
                // removes horizontal centering. In-progress states use -1 (RelativeLayout.TRUE) to
                // center the text and hide the icon.
                if (resultState != 0) {
                    if (resultState == 1) {
                        resultIcon.setImageDrawable(getResources().getDrawable(R.drawable.install_manual_success));
                    } else {
                        resultIcon.setImageDrawable(getResources().getDrawable(R.drawable.install_manual_fail));
                    }
                    //安装状态结束才可再安装
                    installButton.setEnabled(true);
                    installButton.setBackgroundResource(R.drawable.install_manual_bt);

                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                    resultIcon.setVisibility(View.VISIBLE);
                } else {
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
                    resultIcon.setVisibility(View.INVISIBLE);
                }
                resultText.setLayoutParams(layoutParams);
                resultText.setText(title);
                resultText.setVisibility(View.VISIBLE);
                resultTip.setText(message);
                resultTip.setVisibility(View.VISIBLE);
            }
        });
    }
}
