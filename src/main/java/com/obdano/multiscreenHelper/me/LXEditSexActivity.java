/*
 * Lets the user pick a sex and uploads it right away. Male sends "0" and female sends "1", passed
 * as the fourth argument of MeHttpUtils.uploaduserinfo, with the other fields empty. The reply is
 * parsed into UpdateResponse. When isUpdata reports success, a success toast is shown, the event
 * is logged and the screen closes; otherwise a failure toast is shown and the screen stays open.
 * Cancel and the outer finish layout close without a request.
 */
package com.obdano.multiscreenHelper.me;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;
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

public class LXEditSexActivity extends BaseActivity {

	private TextView boyText;
	private TextView girlText;
	private TextView cancelText;
	private RelativeLayout finishLayout;

	/**
	 * Empty, yet used both as the analytics page name and as the tag of the upload request that
	 * onDestroy cancels.
	 */
	private static String TAG = "";
	/**
	 * Created lazily on the first response and reused, so each later reply is parsed into the same
	 * instance.
	 */
	private UpdateResponse updateResult;

	/**
	 * Sent as the decimal strings "0" and "1".
	 */
	private static final int SEX_MALE = 0;
	private static final int SEX_FEMALE = 1;
	private static final String SEX_TEXT_FIRST = "男";
	private static final String SEX_TEXT_SECOND = "女";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, since Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lx_edit_sex_activity);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		initViews();
		bindListeners();
	}

	private void initViews() {
		boyText = (TextView) findViewById(R.id.txt_boy_edit_sex);
		girlText = (TextView) findViewById(R.id.txt_girl_edit_sex);
		cancelText = (TextView) findViewById(R.id.txt_cancle_edit_sex);
		finishLayout = (RelativeLayout) findViewById(R.id.layout_finish_edit_sex);
	}

	private void bindListeners() {
		boyText.setOnClickListener(clickListener);
		girlText.setOnClickListener(clickListener);
		cancelText.setOnClickListener(clickListener);
		finishLayout.setOnClickListener(clickListener);
	}

	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.txt_boy_edit_sex:
				updateSex(SEX_MALE);
				break;
			case R.id.txt_girl_edit_sex:
				updateSex(SEX_FEMALE);
				break;
			case R.id.txt_cancle_edit_sex:
				finish();
				break;
			case R.id.layout_finish_edit_sex:
				finish();
				break;
			default:
				break;
			}
		}
	};

	private void updateSex(int value) {
		submitSex(value);
	}

	/**
	 * The value is turned into a string by concatenation, for example 1 becomes "1". The request
	 * body comes from MeHttpUtils.uploaduserinfo using the current user id.
	 */
	private void submitSex(int value) {
		String url = ApiUrls.getUploadUserinfoUrl();
		Logger.debug(TAG, "ThirdPartyLogIn url:" + url);
		HttpClient2.httpPostString(url, TAG,
				new HttpClient2.HttpCallback<String>() {
					@Override
					public void onSuccess(String data) {
						Logger.debug(LXEditSexActivity.TAG, "data:" + data);
						if (updateResult == null) {
							updateResult = new UpdateResponse();
						}
						try {
							// Parse errors are only printed; isUpdata below then decides success
							// from whatever state the parser holds.
							updateResult.parse(new ByteArrayInputStream(data.getBytes()));
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Only a success closes the screen; after a failure the user can choose
						// again.
						if (updateResult.isUpdata()) {
							Toast.makeText(LXEditSexActivity.this, "修改成功",
									Toast.LENGTH_SHORT).show();
							AnalyticsEvents.onMobclickAgentEvent(
									getApplicationContext(),
									"My_Edit_Information", "Edit_Type",
									getResources().getString(R.string.umeng_person_edit_sex));
							finish();
						} else {
							Toast.makeText(LXEditSexActivity.this, "修改失败",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFail() {

					}
				}, MeHttpUtils.uploaduserinfo(UserInfo.getInstance().getUserid(this), "",
						"", "" + value, "", "", ""));
	}

	@Override
	public void onResume() {
		// Marks the analytics page start before the superclass resume runs.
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
		// Cancels the pending upload request tagged with TAG.
		HttpClient2.cancerRequest(TAG);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
