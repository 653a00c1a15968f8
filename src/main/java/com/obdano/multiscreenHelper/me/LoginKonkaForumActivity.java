/*
 * Signs a user in to the forum account with a typed name and password, then starts the background
 * service. A tap on the confirm button or an Enter release in the password field calls login. It
 * validates both fields, builds the ThirdPartyLogin helper on first use, starts the request and
 * shows a spinner dialog. The helper's callback dismisses the spinner and then either shows a
 * toast or, on success, starts MainService and closes the screen. The toast, spinner and helper
 * are each created once and reused by later attempts.
 */
package com.obdano.multiscreenHelper.me;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.onlineVideo.entity.ThirdPartyLogin;
import com.obdano.multiscreenHelper.receiver.MainService;
import com.obdano.multiscreenHelper.views.LoadingDialog;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginKonkaForumActivity extends AppCompatActivity {

    private Button loginButton;
    private EditText usernameInput;
    private EditText passwordInput;
    private Toolbar toolbar;
    private Toast toast;
    private Dialog progressDialog;
    private ThirdPartyLogin thirdPartyLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.login_konka_forum_activity);
        // initView must run first, because initData attaches listeners to the button and password
        // field that initView looks up.
        initView();
        initData();
    }

    public void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_login_konka_activity);
        toolbar.setTitle(R.string.lxinput_login);
        setSupportActionBar(toolbar);
        usernameInput = (EditText) findViewById(R.id.et_input_name_lxlogininput);
        passwordInput = (EditText) findViewById(R.id.et_input_pass_lxlogininput);
        loginButton = (Button) findViewById(R.id.btn_confirm_lxlogininput);
    }

    public void initData() {
        loginButton.setOnClickListener(clickListener);
        passwordInput.setOnKeyListener(keyListener);
    }

    /**
     * 创建取消进度条
     */

    private void createProgressDialog() {
        // Called only from showProgressDialog when no dialog exists yet, so one LoadingDialog
        // instance serves every login attempt.
        progressDialog = new LoadingDialog(this, R.style.Mydialog);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // showProgressDialog calls setCancelable(false), which stops Back from cancelling
                // the dialog by default, so this listener dismisses it on the key release instead.
                // Returning false lets the key event go on to any other handling.
                if(event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK){
                    dialog.dismiss();
                }
                return false;
            }
        });
    }

    private void initThirdPartyLogin() {
        ThirdPartyLogin.Login loginListener = new ThirdPartyLogin.Login() {
            @Override
            public void logfinish(ThirdPartyLogin.Login.finishState state, Map<String, String> maps) {

                // On a first attempt the dialog is only created after the login request has been
                // started, so this null check covers a callback that arrives before that.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Only a timeout, a success and a forum failure are acted on; any other state just
                // closes the spinner.
                switch (state) {
                    case HTTP_TIMPOUT:
                        showToast(getResources().getString(R.string.http_time_out));
                        break;
                    case SUCCESS:
                        onLoginSuccess();
                        break;
                    case KONKA_FORUM_FAIL:
                        showToast(getResources().getString(R.string.konka_login_wrong));
                    default:
                        break;
                }
            }
        };
        // Stored in the field, so login reuses this helper and its listener on every later
        // attempt.
        thirdPartyLogin = new ThirdPartyLogin(LoginKonkaForumActivity.this, loginListener);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled;
        switch (item.getItemId()) {
            // The toolbar's home arrow closes the screen; other items go to the default handling.
            case android.R.id.home:
                finish();
                isHandled = true;
                break;
            default:
                isHandled = super.onOptionsItemSelected(item);
                break;
        }
        return isHandled;
    }

    // 登录
    protected void login() {
        // Whitespace is stripped from the user name before the emptiness check, so a name holding
        // only spaces counts as empty. The password is used exactly as typed.
        String userName = replaceBlank(usernameInput.getText().toString());
        String userPass = passwordInput.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            showToast(getResources().getString(R.string.empty_user_name));
            return;
        }

        if (TextUtils.isEmpty(userPass)) {
            showToast(getResources().getString(R.string.empty_pass_word));
            return;
        }

        // The helper is built on demand here, so it only exists once a non-empty name and password
        // have been entered.
        if (thirdPartyLogin == null)
            initThirdPartyLogin();

        thirdPartyLogin.login(ThirdPartyLogin.LoginMedia.KONKA_FORUM, userName, userPass);
        showProgressDialog();
    }

    /**
     * 显示加载进度
     */
    private void showProgressDialog() {
        if (progressDialog == null)
            createProgressDialog();

        // A dialog already on screen is left alone, so a second login while one is pending does
        // not restyle or re-show it.
        if (!progressDialog.isShowing()) {
            ((LoadingDialog) progressDialog).setProgressStyle(ProgressDialog.STYLE_SPINNER);
            ((LoadingDialog) progressDialog).setMessage(getText(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Removes every whitespace character, so " a b " becomes "ab", and null gives an empty string.
     * The \s* alternative also matches empty runs, which replaceAll replaces with nothing.
     */
    public static String replaceBlank(String str) {
        String dest = "";
        if (str != null) {
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

    /**
     * 登录成功
     */
    private void onLoginSuccess() {
        // Each of the three extras uses its own key as its value. The service is started with them
        // before finish() closes the form, so Back does not return to it.
        Intent startIntent = new Intent(this, MainService.class);
        startIntent.putExtra("extra_on_video_history_upload", "extra_on_video_history_upload");
        startIntent.putExtra("extra_on_video_update_check", "extra_on_video_update_check");
        startIntent.putExtra("extra_on_video_history_upload_all", "extra_on_video_history_upload_all");
        startService(startIntent);
        finish();
    }

    /**
     * Routes clicks by view id. Only the confirm button is registered with this listener, so other
     * ids do nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_confirm_lxlogininput:
                    login();
                    break;
            }
        }
    };

    private void showToast(String info) {

        // One Toast is kept and its text is replaced, so quick repeated messages update the
        // visible toast instead of queuing new ones.
        if (toast != null) {
            toast.setText(info);
        } else {
            toast = Toast.makeText(this, info, Toast.LENGTH_SHORT);
        }

        // Placed near the top of the screen, shifted 10 px right and 300 px down.
        toast.setGravity(Gravity.TOP, 10, 300);
        toast.show();
    }

    View.OnKeyListener keyListener = new View.OnKeyListener() {

        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Acts on key release only, so one Enter press triggers one login. Returning false
            // still lets the EditText handle the key.
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                login();
            }

            return false;
        }
    };

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back closes the screen directly; every other key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            return false;
        }

        return super.onKeyDown(keyCode, event);

    }
}
