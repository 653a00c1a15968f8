/*
 * Login screen that offers social sign-in through QQ, WeChat or Weibo, plus entries that open a
 * forum login screen and a username-and-password screen. A tap on a social entry first checks that
 * the matching app is installed, then shows a spinner and hands off to the ThirdPartyLogin built
 * in onCreate, with loginListener as its callback. That callback closes the spinner and, on
 * success, starts MainService and finishes. Activity results are forwarded to the share SDK so a
 * social login can complete. Whenever the screen resumes while UserInfo already reports a
 * logged-in user, it closes itself.
 */
package com.obdano.multiscreenHelper.me;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdano.multiscreenHelper.BaseActivity;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.onlineVideo.data.UserInfo;
import com.obdano.multiscreenHelper.onlineVideo.entity.ThirdPartyLogin;
import com.obdano.multiscreenHelper.receiver.MainService;
import com.obdano.multiscreenHelper.util.Logger;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.util.List;
import java.util.Map;

public class LXLoginActivity extends BaseActivity {


    private LinearLayout qqLayout;
    private LinearLayout wechatLayout;
    private LinearLayout sinaLayout;
    private TextView communicationText;
    private TextView passNumberText;
    private ImageView imgBack;

    /**
     * Stays null until the first social login tap, when showLoadingDialog creates it; the login
     * callback checks for null because a result can arrive before any spinner exists.
     */
    private Dialog loadingDialog;
    private String loginType;

    private static String TAG = "LXLoginActivity";
    /**
     * Package names that isAppInstalled looks for among the installed apps before a social login
     * is allowed.
     */
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    private ThirdPartyLogin thirdPartyLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Has to come before any content is set, because the platform refuses window feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lx_login_activity);
        initView();
        initOnClick();
        initThirdPartyLogin();
    }

    public void initView() {

        imgBack = (ImageView) findViewById(R.id.img_back_lxlogin);
        qqLayout = (LinearLayout) findViewById(R.id.layout_qq);
        wechatLayout = (LinearLayout) findViewById(R.id.layout_wechat);
        sinaLayout = (LinearLayout) findViewById(R.id.layout_sina);
        communicationText = (TextView) findViewById(R.id.txt_communication_lxlogin);
        passNumberText = (TextView) findViewById(R.id.txt_passnumber_lxlogin);
    }

    public void initOnClick() {

        imgBack.setOnClickListener(clickListener);
        qqLayout.setOnClickListener(clickListener);
        wechatLayout.setOnClickListener(clickListener);
        sinaLayout.setOnClickListener(clickListener);
        communicationText.setOnClickListener(clickListener);
        passNumberText.setOnClickListener(clickListener);
    }

    /**
     * Built when the activity is constructed, so it already exists when onCreate hands it to
     * ThirdPartyLogin. The spinner is dismissed for every state. A timeout shows a message and
     * success moves on; any other state just leaves the user on this screen.
     */
    private ThirdPartyLogin.Login loginListener = new ThirdPartyLogin.Login() {
        @Override
        public void logfinish(ThirdPartyLogin.Login.finishState state, Map<String, String> info) {
            if (loadingDialog!=null) {
                loadingDialog.dismiss();
            }
            switch (state) {
                case HTTP_TIMPOUT:
                    Toast.makeText(LXLoginActivity.this, LXLoginActivity.this.getResources().getString(R.string.http_time_out), Toast.LENGTH_LONG).show();
                    break;
                case SUCCESS:
                    startMainService();
                    break;
                default:
                    break;
            }
        }
    };

    private void initThirdPartyLogin() {
        thirdPartyLogin = new ThirdPartyLogin(this, loginListener);
    }

    private void initLoadingDialog() {
        // Always a ProgressDialog, which is what makes the casts in showLoadingDialog valid.
        this.loadingDialog =  new ProgressDialog(this, R.style.Mydialog);
        loadingDialog.setCanceledOnTouchOutside(false);

        // Because showLoadingDialog sets the dialog non-cancelable, its own back handling does
        // nothing, so this listener is what lets a released back key still close the spinner.
        // Closing it does not stop a login already under way.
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

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_qq:
                    // Social login needs the client app on the device; without it a toast reports
                    // the missing app and no login is started.
                    if(isAppInstalled(QQ_PACKAGE)){
                        showLoadingDialog();
                        thirdPartyLogin.login(ThirdPartyLogin.LoginMedia.QQ);
                        loginType = "QQ";
                    }else{
                        Toast.makeText(LXLoginActivity.this.getApplicationContext(), "未安装QQ，请安装后再试", Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.layout_wechat:
                    if(isAppInstalled(WECHAT_PACKAGE)){
                        showLoadingDialog();
                        thirdPartyLogin.login(ThirdPartyLogin.LoginMedia.WEI_XIN);
                        loginType = "WEIXIN";
                    }else{
                        Toast.makeText(LXLoginActivity.this.getApplicationContext(), "未安装微信，请安装后再试", Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.layout_sina:
                    if(isAppInstalled(WEIBO_PACKAGE)){
                        showLoadingDialog();
                        thirdPartyLogin.login(ThirdPartyLogin.LoginMedia.SINA);
                        loginType = "SINA";
                    }else{
                        Toast.makeText(LXLoginActivity.this.getApplicationContext(), "未安装微博，请安装后再试", Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.txt_communication_lxlogin:
                    // Opens the forum login without finishing this screen; if that login succeeds,
                    // onResume closes this screen when the user comes back.
                    loginType = "KonkaForum";
                    Intent intent = new Intent(LXLoginActivity.this, LoginKonkaForumActivity.class);
                    startActivity(intent);
                    break;

                case R.id.txt_passnumber_lxlogin:
                    loginType = "PASSNAMBER";
                    startInputAct();
                    break;

                case R.id.img_back_lxlogin:
                    LXLoginActivity.this.finish();
                default:
                    break;
            }
        }

        private void showLoadingDialog() {
            if (LXLoginActivity.this.loadingDialog == null) {
                LXLoginActivity.this.initLoadingDialog();
            }
            // A spinner that is already visible is left alone, so repeated taps still show only
            // one.
            if (!LXLoginActivity.this.loadingDialog.isShowing()) {
                ((ProgressDialog) LXLoginActivity.this.loadingDialog).setProgressStyle(ProgressDialog.STYLE_SPINNER);
                ((ProgressDialog) LXLoginActivity.this.loadingDialog).setMessage(LXLoginActivity.this.getText(R.string.loading));
                LXLoginActivity.this.loadingDialog.setCancelable(false);
                LXLoginActivity.this.loadingDialog.show();
            }
        }
    };

    /**
     * Finishes this screen right after starting the password screen, so the password screen
     * replaces it in the back stack.
     */
    public void startInputAct(){
        Intent intent = new Intent(this, LXLoginInputActivity.class);
        startActivity(intent);
        this.finish();

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        // Covers paths that log in elsewhere, such as the forum screen, and return here through
        // onResume.
        if(UserInfo.getInstance().getLoginOrNot()){
            Logger.debug("", "onResume finish");
            finish();
        }
    }

    @Override
    protected void onPause() {
        // Closes the page timing opened in onResume under the same TAG.
        MobclickAgent.onPageEnd(TAG);
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The share SDK gets the result of the external app it opened, so it can report the social
        // login outcome to loginListener. Any exception here is swallowed and does not reach the
        // activity.
        try {
            UMShareAPI umShareAPI = thirdPartyLogin.getUMShareAPI();
            if(umShareAPI != null){
                umShareAPI.onActivityResult(requestCode, resultCode, data);
            }
        } catch (final Exception e) {

        }
    }

    protected void handleLoginResult(String loginType, String nickname, String imageUrl, String token){
    }

    private void startMainService() {
        // The three extras carry their own key names as values. The screen finishes once the
        // service has been asked to start.
        Intent intent = new Intent(this, MainService.class);
        intent.putExtra("extra_on_video_history_upload", "extra_on_video_history_upload");
        intent.putExtra("extra_on_video_update_check", "extra_on_video_update_check");
        intent.putExtra("extra_on_video_history_upload_all", "extra_on_video_history_upload_all");

        startService(intent);
        this.finish();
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

    private boolean isAppInstalled(String uri) {
        boolean installed = false;

        PackageManager pm = getPackageManager();
        // Checks each installed package against the given name, ignoring case, and stops at the
        // first match. For example, it returns true for WECHAT_PACKAGE only when that name appears
        // in the list.
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        for(int i = 0; i < packages.size(); i++) {
            if (packages.get(i).packageName.equalsIgnoreCase(uri)) {
                installed = true;
                break;
            }
        }


        return installed;
    }


}
