/*
 * Shows an edit field holding the current user name and lets the user clear it, leave, or submit a
 * new one. Views are looked up first, then one shared click listener is attached to the back, OK
 * and clear controls. Submitting removes blanks, checks the length in GBK bytes and posts the name
 * to the user info endpoint, tagged with TAG. Only when the parsed UpdateResponse reports an
 * update is the name written to the saved login info and to the UserInfo singleton, and the screen
 * then closes. Analytics page start and end are sent on resume and pause, and requests tagged with
 * TAG are cancelled on destroy.
 */
package com.obdano.multiscreenHelper.me;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdano.multiscreenHelper.BaseActivity;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.network.HttpClient2;
import com.obdano.multiscreenHelper.me.api.MeHttpUtils;
import com.obdano.multiscreenHelper.onlineVideo.data.UserInfo;
import com.obdano.multiscreenHelper.onlineVideo.data.LoginPrefs;
import com.obdano.multiscreenHelper.util.UpdateResponse;
import com.obdano.multiscreenHelper.util.Logger;
import com.obdano.multiscreenHelper.util.ApiUrls;
import com.obdano.multiscreenHelper.util.StringUtils;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;

/**
 * <p>Lets the user change his or her own nick name.</p>
 * <p/>
 * <p>The new name is uploaded, then saved to the login info and to memory.</p>
 *
 */
public class LXEditNickNameActivity extends BaseActivity {
    /**
     * TAG serves as both the analytics page name and the HTTP request tag, which lets onDestroy
     * cancel the upload started here.
     */
    private static String TAG = LXEditNickNameActivity.class.getSimpleName();
    /**
     * The limit counts GBK bytes, not characters: an ASCII letter takes 1 byte and a Chinese
     * character takes 2, so 16 letters or 8 Chinese characters fit.
     */
    private static int MAX_NAME_BYTES = 16;
    private LinearLayout backLayout;

    private TextView okView;

    private ImageView clearView;

    private EditText nickNameInput;

    private String nickName;

    /**
     * It is created on the first successful reply and reused on later submits.
     */
    private UpdateResponse userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.lx_edit_nickname_activity);
        // initViews has to run before initListeners, because initListeners attaches the listener
        // to the fields that initViews fills.
        initViews();
        initListeners();
        String userName = UserInfo.getInstance().getUserName(this);
        nickNameInput.setText(userName);
        // This places the cursor after the last character of the prefilled name.
        nickNameInput.setSelection(userName.length());

    }

    private void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.layout_back_edit_nickname);
        okView = (TextView) findViewById(R.id.img_ok_edit_nickname);
        clearView = (ImageView) findViewById(R.id.img_clear_nickame);
        nickNameInput = (EditText) findViewById(R.id.et_input_nickname);
    }

    private void initListeners() {
        backLayout.setOnClickListener(clickListener);
        okView.setOnClickListener(clickListener);
        clearView.setOnClickListener(clickListener);
    }

    @Override
    public void onResume() {
        MobclickAgent.onPageStart(TAG);
        super.onResume();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd(TAG);
        super.onPause();
    }

    /**
     * The field initializer runs when the activity is constructed, so the listener already exists
     * when initListeners attaches it. It dispatches on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_back_edit_nickname:
                    finish();
                    break;
                case R.id.img_ok_edit_nickname:
                    try {
                        submitNickName();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;

                case R.id.img_clear_nickame:
                    clearInput();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This is the same TAG passed to httpPostString, so it matches a pending upload started
        // from this screen.
        HttpClient2.cancerRequest(TAG);
    }


    /**
     * The method declares IOException because getBytes with a charset name can throw
     * UnsupportedEncodingException, which is a subclass of it.
     */
    private void submitNickName() throws IOException {
        nickName = nickNameInput.getText().toString();
        // Blanks are removed before both checks, so input made only of spaces counts as empty.
        nickName = StringUtils.replaceBlank(nickName);
        if (nickName == null || nickName.length() == 0) {
            Toast toast = Toast.makeText(this, "同学，请看清题意：请输入昵称，昵称，好吗？", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 10, 100);
            toast.show();
        } else if (nickName.getBytes("GBK").length > MAX_NAME_BYTES) {
            Toast toast = Toast.makeText(this, "同学，昵称过长了", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 10, 100);
            toast.show();
        } else {
            uploadNickName(nickName);
        }
    }

    private void clearInput() {
        nickNameInput.setText("");
    }

    private void uploadNickName(final String nickName) {
        String url = ApiUrls.getUploadUserinfoUrl();
        Logger.debug(TAG, "ThirdPartyLogIn url:" + url);
        // MeHttpUtils.uploaduserinfo builds the request body from the user id, with the nick name
        // as the third argument and every other field an empty string.
        HttpClient2.httpPostString(url, TAG, new HttpClient2.HttpCallback<String>() {
            @Override
            public void onSuccess(String data) {
                Logger.debug(TAG, "data:" + data);
                if (userInfo == null) {
                    userInfo = new UpdateResponse();
                }
                try {
                    // The reply is converted to bytes with the platform default charset. A parse
                    // exception is only printed, and execution continues to the isUpdata check.
                    userInfo.parse(new ByteArrayInputStream(data.getBytes()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (userInfo.isUpdata()) {
                    Toast.makeText(LXEditNickNameActivity.this, "修改昵称成功", Toast.LENGTH_SHORT).show();
                    AnalyticsEvents.onMobclickAgentEvent(getApplicationContext(), "My_Edit_Information",
                            "Edit_Type", getResources().getString(R.string.umeng_person_edit_name));
                    // The stored name, open id and source are read, only the nickName entry is
                    // replaced, and the whole map is saved back.
                    Map<String, String> map = LoginPrefs.getUserNameAndOpenIdAndSource(LXEditNickNameActivity.this);
                    map.put("nickName", nickName);
                    LoginPrefs.saveLoginInfo(LXEditNickNameActivity.this, map);
                    // The in-memory copy is updated as well, so later calls to
                    // UserInfo.getUserName return the new name.
                    UserInfo.getInstance().setUserName(nickName);
                    finish();
                } else {
                    Toast.makeText(LXEditNickNameActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                }
            }

            // On failure the screen stays open and shows no message.
            @Override
            public void onFail() {

            }
        }, MeHttpUtils.uploaduserinfo(UserInfo.getInstance().getUserid(this), "", nickName, "", "", "", ""));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The screen closes without uploading.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
