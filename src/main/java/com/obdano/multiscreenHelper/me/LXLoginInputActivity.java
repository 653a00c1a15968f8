/*
 * Username-and-password login screen. The confirm button and a released Enter key in the password
 * field both run doLogin. doLogin strips whitespace from the name and rejects an empty name or
 * password with a toast. Otherwise it sends both through a lazily built ThirdPartyLogin and shows
 * a spinner. The login callback closes the spinner and reports a timeout or a rejected passport
 * login; on success it starts MainService and finishes. The toolbar's home item and the back key
 * both close the screen.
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

public class LXLoginInputActivity extends AppCompatActivity {

    private EditText usernameInput;
    private EditText passwordInput;
    private Button confirmButton;
    private Toolbar toolbar;

    /**
     * Stays null until the first submit that passes the empty-field checks in doLogin.
     */
    private ThirdPartyLogin thirdPartyLogin;
    /**
     * Created on the first showLoadingDialog call and reused after that; the login callback checks
     * it for null.
     */
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.lx_login_input_activity);
        initView();
        initData();
    }

    public void initView(){
        toolbar = (Toolbar) findViewById(R.id.toolbar_login_input_activity);
        toolbar.setTitle(R.string.lxinout_pass_login);
        setSupportActionBar(toolbar);

        usernameInput = (EditText) findViewById(R.id.et_input_name_lxlogininput);
        passwordInput = (EditText) findViewById(R.id.et_input_pass_lxlogininput);
        confirmButton = (Button) findViewById(R.id.btn_confirm_lxlogininput);

    }

    public void initData(){
        confirmButton.setOnClickListener(confirmClickListener);
        passwordInput.setOnKeyListener(enterKeyListener);

    }
    private android.view.View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.btn_confirm_lxlogininput:
                    LXLoginInputActivity.this.doLogin();
                    break;
                default:
                    break;
            }

        }
    };

    View.OnKeyListener enterKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Reacting only to key release means one Enter press starts one login, not one for the
            // press and one for the release. Returning false still lets the field handle the key.
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                LXLoginInputActivity.this.doLogin();
            }
            return false;
        }
    };

    private void initLoadingDialog() {
        // A LoadingDialog, which showLoadingDialog relies on when it casts this field.
        this.loadingDialog =  new LoadingDialog(this, R.style.Mydialog);
        loadingDialog.setCanceledOnTouchOutside(false);

        // The dialog is set non-cancelable when shown, so this listener is the only way a released
        // back key closes it. The login keeps running.
        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return false;
            }
        });
    }

    private void initThirdPartyLogin() {
        // The spinner is dismissed for every state, and only the three listed states produce a
        // visible reaction.
        ThirdPartyLogin.Login loginListener = new ThirdPartyLogin.Login() {
            @Override
            public void logfinish(ThirdPartyLogin.Login.finishState state, Map<String, String> info) {
                if (loadingDialog!=null) {
                    loadingDialog.dismiss();
                }
                switch (state) {
                    case HTTP_TIMPOUT:
                        LXLoginInputActivity.this.showToast(LXLoginInputActivity.this.getResources().getString(R.string.http_time_out));
                        break;
                    case SUCCESS:
                        startMainService();
                    break;

                    // The passport service rejected the credentials, so a wrong-login message is
                    // shown and the user stays here to try again.
                    case KONKA_PASSPORT_FAIL:
                        LXLoginInputActivity.this.showToast(LXLoginInputActivity.this.getResources().getString(R.string.konka_login_wrong));
                        break;

                    default:
                        break;
                }
            }
        };
        thirdPartyLogin = new ThirdPartyLogin(this, loginListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            // The toolbar installed as the action bar reports its home or up control under this
            // id.
            case android.R.id.home:
                this.finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The user name loses all whitespace, including inside the text, so " my name " is sent as
     * "myname", and a name made only of spaces counts as empty. The password is used exactly as
     * typed. The username is checked before the password.
     */
    protected void doLogin() {
        String userName = usernameInput.getText().toString();
        userName = replaceBlank(userName);
        String password = passwordInput.getText().toString();

        if (TextUtils.isEmpty(userName)) {
            // 用户名为空
            showToast(getResources().getString(R.string.empty_user_name));
        } else if (TextUtils.isEmpty(password)) {
            // 密码为空
            showToast(getResources().getString(R.string.empty_pass_word));
        } else {
            // Built on the first valid submit and reused for later attempts.
            if (thirdPartyLogin == null)
                initThirdPartyLogin();
            // The login is started before the spinner is shown; the callback closes the spinner
            // when a result arrives.
            thirdPartyLogin.login(ThirdPartyLogin.LoginMedia.KONKA_PASSPORT,userName,password);
            showLoadingDialog();
        }
    }

    private void showLoadingDialog(){
        if (LXLoginInputActivity.this.loadingDialog == null) {
            LXLoginInputActivity.this.initLoadingDialog();
        }
        // An already visible spinner is left alone, so pressing Enter and then the button shows
        // only one spinner.
        if (!LXLoginInputActivity.this.loadingDialog.isShowing()) {
            ((LoadingDialog) LXLoginInputActivity.this.loadingDialog).setProgressStyle(ProgressDialog.STYLE_SPINNER);
            ((LoadingDialog) LXLoginInputActivity.this.loadingDialog).setMessage(LXLoginInputActivity.this.getText(R.string.loading));
            LXLoginInputActivity.this.loadingDialog.setCancelable(false);
            LXLoginInputActivity.this.loadingDialog.show();
        }
    }

    public static String replaceBlank(String str) {
       String result = "";
        if (str != null) {
            // Removes runs of whitespace, including tabs and line breaks. For example, "a\tb c\n"
            // becomes "abc". A null input gives "", so the empty check in doLogin catches it.
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            result = m.replaceAll("");
        }
        return result;
    }

    private void startMainService() {
        Intent intent = new Intent(this, MainService.class);
        // The same three extras as the social login path, with their key names as values. The
        // screen finishes right after the request to start the service.
        intent.putExtra("extra_on_video_update_check", "extra_on_video_update_check");
        intent.putExtra("extra_on_video_history_upload", "extra_on_video_history_upload");
        intent.putExtra("extra_on_video_history_upload_all", "extra_on_video_history_upload_all");

        startService(intent);
        this.finish();
    }

    private Toast toast;
    // Reuses a single toast so repeated messages replace each other
    private void showToast(String message) {
        if (toast != null) {
            toast.setText(message);
        } else {
            toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        }
        // Placed near the top of the screen, 10 pixels from the left and 300 down, and set on
        // every call.
        toast.setGravity(Gravity.TOP, 10, 300);
        toast.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // The back key closes the screen and reports the event as not handled; all other keys get
        // the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            this.finish();
        }else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
