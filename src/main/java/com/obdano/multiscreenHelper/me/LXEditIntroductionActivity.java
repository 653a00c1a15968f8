/*
 * An Android screen for editing the user's profile introduction. On creation it locks portrait
 * orientation, binds its views and pre-fills the input with the introduction cached in the
 * UserInfo singleton. A single click listener handles leaving, clearing the field or submitting.
 * On submit, empty text is rejected with a toast placed at the top. Otherwise the text is posted
 * through HttpClient2 under TAG, and the reply is parsed into a reused UpdateResponse. On success
 * the screen logs an analytics event and closes. TAG also names the analytics page and cancels
 * pending requests in onDestroy.
 */
package com.obdano.multiscreenHelper.me;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.obdano.multiscreenHelper.me.api.MeHttpUtils;
import com.obdano.multiscreenHelper.network.HttpClient2;
import com.obdano.multiscreenHelper.onlineVideo.data.UserInfo;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;
import com.obdano.multiscreenHelper.util.ApiUrls;
import com.obdano.multiscreenHelper.util.Logger;
import com.obdano.multiscreenHelper.util.UpdateResponse;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;

public class LXEditIntroductionActivity extends BaseActivity {
    /**
     * One tag serves three roles: log tag, analytics page name in onResume and onPause, and the
     * request tag that onDestroy cancels.
     */
    private static String TAG = LXEditIntroductionActivity.class.getSimpleName();
    private LinearLayout backLayout; // 退出按钮
    private TextView okButton; // 提交按钮
    private EditText introductionInput; // 输入框
    private ImageView clearButton; // 输入框清除按钮
    /**
     * Created lazily by the first success callback and then reused for later submissions on this
     * screen.
     */
    private UpdateResponse updateResponse; // 服务器返回信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.lx_edit_introduction_activity);
        initView();
        initOnClick();
        // Must come after initView, because loadIntroduction writes into introductionInput.
        loadIntroduction();
    }

    public void initView() {
        backLayout = (LinearLayout) findViewById(R.id.layout_back_edit_introduction);
        okButton = (TextView) findViewById(R.id.img_ok_edit_introduction);
        introductionInput = (EditText) findViewById(R.id.et_input_introduction);
        clearButton = (ImageView) findViewById(R.id.img_clear_introduction);
        introductionInput.performClick();
    }

    public void initOnClick() {
        backLayout.setOnClickListener(clickListener);
        okButton.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);
    }

    private void loadIntroduction() {
        String introductionText = UserInfo.getInstance().getIntroduction();
        // A null or empty cached introduction leaves the field as the layout defines it.
        if (!TextUtils.isEmpty(introductionText)) {
            introductionInput.setText(introductionText);
            // Puts the caret after the last character; for "abc" the selection index is 3.
            introductionInput.setSelection(introductionText.length());
        }
    }

    /**
     * Shared by the three views registered in initOnClick; clicks from any other id fall through
     * to default and do nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.layout_back_edit_introduction:
                    LXEditIntroductionActivity.this.finish();
                    break;
                case R.id.img_ok_edit_introduction:
                    uploadIntroduction();
                    break;
                case R.id.img_clear_introduction:
                    introductionInput.setText("");
                    break;
                default:
                    break;
            }
        }
    };

    public void uploadIntroduction() {
        String introduction = introductionInput.getText().toString();
        // Only a zero-length string is rejected, so whitespace-only text such as "  " (length 2)
        // is still submitted.
        if (introduction != null && introduction.length() != 0) { // 如果内容为空则提示输入
            submitIntroduction(introduction);
        } else {
            Toast toast = Toast.makeText(LXEditIntroductionActivity.this,
                    LXEditIntroductionActivity.this.getResources().getString(R.string.lx_introduce_tips), Toast.LENGTH_SHORT);
            //如果要设置Toast显示的位置，只需要在show之间调用Toast.setGravity();
            toast.setGravity(Gravity.TOP, 10, 100);
            toast.show();
        }
    }

    /**
     * 上传个人简介
     *
     * @param introduction
     */
    private void submitIntroduction(String introduction) {
        final String uploadUrl = ApiUrls.getUploadUserinfoUrl();
        Logger.debug(TAG, "ThirdPartyLogIn url:" + uploadUrl);
        // The request body is built from the user id, five empty strings and the introduction, and
        // the request is tagged with TAG so onDestroy can cancel it.
        HttpClient2.httpPostString(uploadUrl, TAG, new HttpClient2.HttpCallback<String>() {

            @Override
            public void onSuccess(String data) {
                Logger.debug(TAG, "data:" + data);
                if (updateResponse == null) {
                    updateResponse = new UpdateResponse();
                }
                try {
                    // A parse exception is only printed, so the success check below still runs on
                    // whatever state updateResponse holds.
                    updateResponse.parse(new ByteArrayInputStream(data.getBytes()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                boolean success = updateResponse.isUpdata();
                Logger.debug(TAG, "success:" + success);
                // Only a successful update closes the screen; on failure the activity stays open
                // with the text intact so the user can submit again.
                if (success) {
                    Toast.makeText(LXEditIntroductionActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                    AnalyticsEvents.onMobclickAgentEvent(LXEditIntroductionActivity.this.getApplicationContext(), "My_Edit_Information", "Edit_Type",
                            LXEditIntroductionActivity.this.getResources().getString(R.string.umeng_person_edit_introduce));
                    finish();
                } else {
                    Toast.makeText(LXEditIntroductionActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail() {

            }
        }, MeHttpUtils.uploaduserinfo(UserInfo.getInstance().getUserid(this), "", "", "", "", "", introduction));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity here and returns false, so super.onKeyDown is not
        // called for it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    public void onResume() {
        // Paired with onPageEnd in onPause under the same TAG, so each visible period is reported
        // as one page view.
        MobclickAgent.onPageStart(TAG);
        super.onResume();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd(TAG);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests registered under TAG, the tag passed to httpPostString in
        // submitIntroduction.
        HttpClient2.cancerRequest(TAG);
    }
}
