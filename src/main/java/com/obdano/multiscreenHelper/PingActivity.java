/*
 * Lets the user check by hand whether a TV address answers. The typed IPv4 address is validated
 * and pinged with the system ping command on a background AsyncTask, and the outcome is shown with
 * an icon, a coloured tip and a new button label. After a successful ping the same button offers a
 * connection attempt through ConnectionAttempter, and success opens MainActivity. Background tasks
 * never touch views; they post messages to PingHandler, which updates the UI on the main thread.
 * The button's current text decides what a click does, so the handler's label changes drive the
 * flow.
 */
package com.obdano.multiscreenHelper;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdano.multiscreenHelper.util.AnalyticsEvents;
import com.obdano.multiscreenHelper.util.ConnectionAttempter;
import com.obdano.multiscreenHelper.util.Logger;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

public class PingActivity extends BaseActivity implements View.OnClickListener {

    private static String PAGE_NAME = "PingActivity";

    private ImageView aniImage;
    private TextView tipsText;
    private EditText ipInput;
    private TextView checkButton;
    private ImageView errorIcon;

    /**
     * Bound to the main looper because it is created while the activity is constructed on the main
     * thread, so background tasks can post UI updates through it.
     */
    private PingHandler handler = new PingHandler(this);
    private AnimationDrawable checkAnimation;
    /**
     * Address of the last ping that exited with status 0, or null after a failed ping; the
     * connection attempt uses it.
     */
    private String connectedIp;

    /**
     * Message codes shared by the background tasks and PingHandler; MSG_PING_OUTPUT carries the
     * raw ping output text.
     */
    private static final int MSG_PING_OUTPUT = 0;
    private static final int MSG_PING_RESULT = 1;
    private static final int MSG_CONNECT_SUCCESS = 2;
    private static final int MSG_CONNECT_FAILED = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.ping_layout);

        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(PAGE_NAME);
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd(PAGE_NAME);
        super.onPause();
    }

    private void initViews() {
        super.setSupportActionBar((Toolbar) findViewById(R.id.toolbar_ping_activity));
        aniImage = (ImageView) findViewById(R.id.img_ani);
        tipsText = (TextView) findViewById(R.id.txt_tips);
        ipInput = (EditText) findViewById(R.id.et_input);
        ipInput.setInputType(InputType.TYPE_CLASS_TEXT);
        ipInput.addTextChangedListener(inputWatcher);
        checkButton = (TextView) findViewById(R.id.txt_check_btn);
        errorIcon = (ImageView) findViewById(R.id.img_error_ip);

        aniImage.setBackgroundResource(R.drawable.icon_ping_waiting);
        checkButton.setOnClickListener(this);
        errorIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_error_ip:
                ipInput.setText("");
                errorIcon.setVisibility(View.GONE);
                break;

            // The label chooses the action: tv_start_ping and check_again both start a ping, and
            // attempt_connect, set only after a successful ping, starts a connection attempt.
            case R.id.txt_check_btn:
                if (checkButton.getText().equals(getResources().getString(R.string.check_again))) {
                    startPingCheck();
                } else if (checkButton.getText().equals(getResources().getString(R.string.attempt_connect))) {
                    startAttempt();
                } else if (checkButton.getText().equals(getResources().getString(R.string.tv_start_ping))) {
                    startPingCheck();
                }
                break;

            default:
                break;
        }
    }

    /**
     * An invalid address shows the clear-input icon instead of pinging; otherwise the waiting
     * image becomes the checking animation and PingTask gets the text as typed.
     */
    private void startPingCheck() {
        String ip = ipInput.getText().toString();
        if (isValidIp(ip)) {
            tipsText.setVisibility(View.VISIBLE);
            tipsText.setTextColor(Color.parseColor("#00abec"));
            tipsText.setText(getResources().getString(R.string.ping_running));

            aniImage.setBackgroundDrawable(null);
            aniImage.setImageResource(R.drawable.ani_do_check);
            checkAnimation = (AnimationDrawable) aniImage.getDrawable();
            checkAnimation.start();

            new PingTask().execute(ip);
        } else {
            errorIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Without an address from a successful ping, it reports failure at once through the same
     * handler path as a failed attempt.
     */
    private void startAttempt() {
        if (connectedIp != null) {
            tipsText.setVisibility(View.VISIBLE);
            tipsText.setTextColor(Color.parseColor("#00abec"));
            tipsText.setText(getResources().getString(R.string.attempt_connect_running));

            aniImage.setBackgroundDrawable(null);
            aniImage.setImageResource(R.drawable.ani_do_check);
            checkAnimation = (AnimationDrawable) aniImage.getDrawable();
            checkAnimation.start();

            new AttemptConnectTask().execute();
        } else {
            Message msg = Message.obtain();
            msg.what = MSG_CONNECT_FAILED;
            handler.sendMessage(msg);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                retVal = true;
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

    /**
     * Runs the shell ping command and blocks until it exits; exit status 0 counts as success. An
     * IOException or interrupt leaves the result as an empty string and connectedIp unchanged.
     */
    public String ping(String ip) {
        String resault = "";
        Process p;
        try {
            // -c 2 表示 ping 2 次，-w 10 表示最多等待 10 秒
            p = Runtime.getRuntime().exec("ping -c 2 -w 10 " + ip);
            int status = p.waitFor();
            InputStream input = p.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(input));
            StringBuffer buffer = new StringBuffer();
            String line = "";
            // readLine strips line breaks, so the appended lines run together without separators.
            while ((line = in.readLine()) != null) {
                buffer.append(line);
            }
            Logger.debug(PAGE_NAME, "Return ============" + buffer.toString());
            Message msg = Message.obtain();
            msg.what = MSG_PING_OUTPUT;
            msg.obj = buffer.toString();
            handler.sendMessage(msg);
            // The returned text is the ping_success or ping_failed resource string; PingHandler
            // compares against these same strings to pick the success or failure look.
            if (status == 0) {
                resault = getResources().getString(R.string.ping_success);
                connectedIp = ip;
            } else {
                resault = getResources().getString(R.string.ping_failed);
                connectedIp = null;
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return resault;
    }

    private boolean isValidIp(String ip) {
        if (ip.length() == 0) {
            Toast.makeText(PingActivity.this, getResources().getString(R.string.input_correct_ip), Toast.LENGTH_SHORT)
                    .show();
            return false;
        }

        // Trimming happens only here, after the empty check, so input of only spaces splits into a
        // single empty part and is rejected.
        String[] list = ip.trim().split("\\.");
        if (list.length == 4) {
            for (int i = 0; i < 4; i++) {
                try {
                    int n = Integer.parseInt(list[i]);
                    if (i == 0) {
                        if (n <= 0 || n > 255) {
                            Toast.makeText(PingActivity.this, getResources().getString(R.string.input_correct_ip),
                                    Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    } else {
                        // Parts after the first may be 0 to 255.
                        if (n < 0 || n > 255) {
                            Toast.makeText(PingActivity.this, getResources().getString(R.string.input_correct_ip),
                                    Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                } catch (NumberFormatException ex) {
                    Toast.makeText(PingActivity.this, getResources().getString(R.string.input_correct_ip),
                            Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        } else {
            Toast.makeText(PingActivity.this, getResources().getString(R.string.input_correct_ip), Toast.LENGTH_SHORT)
                    .show();
            return false;
        }

        return true;
    }

    /**
     * Static, holding the activity only weakly, so a pending message does not keep a finished
     * activity alive; if the activity is gone the message is ignored.
     */
    private static class PingHandler extends Handler {

        public PingHandler(PingActivity ping) {
            mActivity = new WeakReference<PingActivity>(ping);
        }

        private final WeakReference<PingActivity> mActivity;

        @Override
        public void handleMessage(Message msg) {
            PingActivity ping = mActivity.get();
            if (ping != null) {
                switch (msg.what) {
                    // An empty result from a ping that threw matches neither branch: the animation
                    // still stops and the tip text becomes empty.
                    case MSG_PING_RESULT:
                        ping.checkAnimation.stop();
                        ping.tipsText.setVisibility(View.VISIBLE);
                        String result = (String) msg.obj;
                        if (ping.getResources().getString(R.string.ping_success).equals(result)) {
                            ping.tipsText.setTextColor(Color.parseColor("#5edb5e"));
                            ping.aniImage.setBackgroundDrawable(null);
                            ping.aniImage.setImageResource(R.drawable.icon_ping_sucess);
                            ping.checkButton.setText(ping.getResources().getString(R.string.attempt_connect));
                            AnalyticsEvents.onMobclickAgentEvent(ping,"Devices_Net_Ping", "Ping_Result", ping.getResources().getString(R.string.ping_success));
                        } else if (ping.getResources().getString(R.string.ping_failed).equals(result)) {
                            ping.tipsText.setTextColor(Color.parseColor("#fd7b74"));
                            ping.aniImage.setBackgroundDrawable(null);
                            ping.aniImage.setImageResource(R.drawable.icon_ping_failed);
                            ping.checkButton.setText(ping.getResources().getString(R.string.check_again));
                            AnalyticsEvents.onMobclickAgentEvent(ping,"Devices_Net_Ping", "Ping_Result", ping.getResources().getString(R.string.ping_failed));
                        }

                        ping.tipsText.setText(result);
                        break;

                    // Opens MainActivity without finishing this screen.
                    case MSG_CONNECT_SUCCESS:
                        Toast.makeText(ping, ping.getResources().getString(R.string.attempt_connect_success),
                                Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(ping, MainActivity.class);
                        ping.startActivity(intent);
                        AnalyticsEvents.onMobclickAgentEvent(ping,"Devices_Net_Ping", "Ping_Result", ping.getResources().getString(R.string.attempt_connect_success));
                        break;

                    case MSG_CONNECT_FAILED:
                        // Also reached from startAttempt when no pinged address exists.
                        ping.checkAnimation.stop();
                        ping.tipsText.setVisibility(View.VISIBLE);
                        ping.tipsText.setTextColor(Color.parseColor("#fd7b74"));
                        ping.tipsText.setText(ping.getResources().getString(R.string.attempt_connect_failed));
                        ping.aniImage.setBackgroundDrawable(null);
                        ping.aniImage.setImageResource(R.drawable.icon_ping_failed);
                        ping.checkButton.setText(ping.getResources().getString(R.string.check_again));
                        AnalyticsEvents.onMobclickAgentEvent(ping,"Devices_Net_Ping", "Ping_Result", ping.getResources().getString(R.string.attempt_connect_failed));
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Any edit hides the error icon; all three callbacks do the same.
     */
    private TextWatcher inputWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            errorIcon.setVisibility(View.GONE);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            errorIcon.setVisibility(View.GONE);
        }

        @Override
        public void afterTextChanged(Editable s) {
            errorIcon.setVisibility(View.GONE);
        }
    };

    /**
     * Waits 1.2 s before pinging, so the checking animation runs for at least that long plus the
     * ping time, then posts the result string as MSG_PING_RESULT.
     */
    private class PingTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                Thread.sleep(1200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            String result = ping(params[0]);
            Message msg = Message.obtain();
            msg.what = MSG_PING_RESULT;
            msg.obj = result;
            handler.sendMessage(msg);
            return result;
        }

    }

    /**
     * Runs the blocking connection attempt off the main thread and reports the outcome as
     * MSG_CONNECT_SUCCESS or MSG_CONNECT_FAILED.
     */
    private class AttemptConnectTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            boolean success = new ConnectionAttempter().attemptConnect(connectedIp);
            if (success) {
                Message msg = Message.obtain();
                msg.what = MSG_CONNECT_SUCCESS;
                handler.sendMessage(msg);
            } else {
                Message msg = Message.obtain();
                msg.what = MSG_CONNECT_FAILED;
                handler.sendMessage(msg);
            }
            return null;
        }

    }
}
