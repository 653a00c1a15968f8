/*
 * Shows a user profile (avatar, name, sex, birthday, location, introduction) and, when opened from
 * "PersonCenter", lets the user edit each field, change the avatar or log out; when opened from
 * "FriendDetail" it shows another user's profile read-only. onResume reads the "mClassName" extra,
 * picks the user id, toggles the edit arrows and starts a load. The own profile goes through
 * fetchUserInfo, which parses the response and then fills the views from the UserInfo singleton; a
 * friend's profile goes through loadUserProfile, which fills the views from the parsed UserDetail.
 * Avatar changes arrive through the ActivityPhtotoPop callbacks: a chosen file or path is sent to
 * ImageCropper, and the cropped bitmap is written to external storage and uploaded by
 * UploadIconTask. The loading view covers the content until one of the fill methods reveals it.
 */
package com.obdano.multiscreenHelper.me;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.me.api.MeHttpUtils;
import com.obdano.multiscreenHelper.me.date.NewFlag;
import com.obdano.multiscreenHelper.network.HttpClient2;
import com.obdano.multiscreenHelper.onlineVideo.ImageViewActivity;
import com.obdano.multiscreenHelper.onlineVideo.data.LoginPrefs;
import com.obdano.multiscreenHelper.onlineVideo.data.UpdateInfo;
import com.obdano.multiscreenHelper.onlineVideo.data.UserDetail;
import com.obdano.multiscreenHelper.onlineVideo.data.UserInfo;
import com.obdano.multiscreenHelper.onlineVideo.entity.ImageCropper;
import com.obdano.multiscreenHelper.onlineVideo.entity.RecommendParser;
import com.obdano.multiscreenHelper.onlineVideo.entity.ThirdPartyLogin;
import com.obdano.multiscreenHelper.onlineVideo.entity.UserInfoParser;
import com.obdano.multiscreenHelper.onlineVideo.entity.UserInfoResult;
import com.obdano.multiscreenHelper.receiver.MainService;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;
import com.obdano.multiscreenHelper.util.ApiUrls;
import com.obdano.multiscreenHelper.util.Logger;
import com.obdano.multiscreenHelper.views.LoadingView;

import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * 个人信息编辑页面
 */
public class LXEditPersonInfo extends ActivityPhtotoPop{

	private RelativeLayout iconLayout;
	private RelativeLayout nicknameLayout;
	private RelativeLayout sexLayout;
	private RelativeLayout birthLayout;
	private RelativeLayout locationLayout;
	private RelativeLayout introLayout;
	private ImageView iconImage;
	private TextView nameText;
	private TextView sexText;
	private TextView birthdayText;
	private TextView locationText;
	private TextView introText;
	private TextView finishButton;
	private ImageView nicknameMoreIcon;
	private ImageView sexMoreIcon;
	private ImageView birthMoreIcon;
	private ImageView locationIcon;
	private ImageView introMoreIcon;
	private ImageView iconNextArrow;
	/**
	 * Serves both as the analytics page name and as the tag on HttpClient2 requests, so onDestroy
	 * can cancel them as a group.
	 */
	private static String TAG = "LXEditPersonInfo";	
	/**
	 * Re-read from the "mClassName" extra on every resume. "PersonCenter" enables editing and
	 * "FriendDetail" is read-only; any other value, or a missing extra, takes neither branch, so
	 * userId stays unset and only the avatar tap gets a listener.
	 */
	private String sourceClassName = "";
	private String userId;

	/**
	 * URL of the avatar currently shown, set by both load paths; the avatar tap opens the
	 * full-size viewer only when this is non-empty.
	 */
	public String headUrl;
	/**
	 * Path of the chosen or saved image. onBitmapSelected replaces it with writePic's result,
	 * which is null when the write fails, and the upload is then skipped.
	 */
	private String picPath = "";
	/**
	 * Millisecond time as a string; it names the saved file (userId_timestamp) and is passed to
	 * postIcon and to writePrefer.
	 */
	private String picTimestamp = "";

	private LoadingView loadingView;
	private LinearLayout contentLayout;

	private AsyncTask<?, ?, ?> userInfoTask;
	private AsyncTask<?, ?, ?> uploadIconTask;

	/**
	 * The upload currently in flight; a newly cropped bitmap cancels it if it is still running
	 * before starting another.
	 */
	private AsyncTask<?, ?, ?> pendingTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lx_edit_person_info);
		// Locks the screen to portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_edit_personInfo_activity);
		toolbar.setTitle(R.string.lxedit_title);
		setSupportActionBar(toolbar);

		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);

		// Extras are read on every resume rather than once in onCreate. Because of this, the
		// profile is reloaded each time the user returns from a field editor, and the edited value
		// shows up.
		Intent intent = getIntent();
		sourceClassName = intent.getStringExtra("mClassName");
		if ("PersonCenter".equals(sourceClassName)) {
			userId = UserInfo.getInstance().getUserid(this);
			showEditArrows();
			retryLoad();
		} else if ("FriendDetail".equals(sourceClassName)) {
			userId = intent.getStringExtra("userID");
			hideEditArrows();
			loadUserProfile(userId);
		}
		// Runs on every resume; setOnClickListener replaces any earlier listener, so repeated
		// calls do not stack handlers.
		initOnClick();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels every HttpClient2 request tagged with TAG that is still pending.
		HttpClient2.cancerRequest(TAG);
	}

	// 初始化控件
	public void initView() {
		loadingView = (LoadingView) findViewById(R.id.edit_person_info_loading);
		loadingView.setmLoadCallBack(retryListener);
		// Starts in LOADING; a tap on retry in the loading view goes to retryListener and then to
		// retryLoad.
		loadingView.loadState(LoadingView.LoadState.LOADING);

		contentLayout = (LinearLayout) findViewById(R.id.edit_person_pager);
		// Hidden until fillUserInfoViews or loadUserProfile makes it visible.
		contentLayout.setVisibility(View.GONE);

		iconLayout = (RelativeLayout) findViewById(R.id.layout_icon_lxeditinfo);
		nicknameLayout = (RelativeLayout) findViewById(R.id.layout_nickname_lxeditinfo);
		sexLayout = (RelativeLayout) findViewById(R.id.layout_sex_lxeditinfo);
		birthLayout = (RelativeLayout) findViewById(R.id.layout_birth_lxeditinfo);
		locationLayout = (RelativeLayout) findViewById(R.id.layout_location_lxeditinfo);
		introLayout = (RelativeLayout) findViewById(R.id.layout_intro_lxeditinfo);
		iconImage = (ImageView) findViewById(R.id.img_current_icon_lxeditinfo);
		nameText = (TextView) findViewById(R.id.txt_detail_name_lxeditinfo);
		sexText = (TextView) findViewById(R.id.txt_detail_sex_lxeditinfo);
		birthdayText = (TextView) findViewById(R.id.txt_detail_day_lxeditinfo);
		locationText = (TextView) findViewById(R.id.txt_detail_location_lxeditinfo);
		introText = (TextView) findViewById(R.id.txt_detail_intro_lxeditinfo);
		finishButton = (TextView) findViewById(R.id.txt_finish_lxeditinfo);
		nicknameMoreIcon = (ImageView) findViewById(R.id.img_nickname_more_lxeditinfo);
		sexMoreIcon = (ImageView) findViewById(R.id.img_sex_more_lxeditinfo);
		birthMoreIcon = (ImageView) findViewById(R.id.img_birth_more_lxeditinfo);
		locationIcon = (ImageView) findViewById(R.id.img_location_lxeditinfo);
		introMoreIcon = (ImageView) findViewById(R.id.img_intro_more_lxeditinfo);
		iconNextArrow = (ImageView) findViewById(R.id.img_icon_next);
	}

	/**
	 * userId must be non-null here, because isEmpty is called on it. An empty id sends no request,
	 * so the loading view stays in LOADING.
	 */
	private void refreshUserInfo() {
		if (!userId.isEmpty()) {
			if (userInfoTask != null
					&& userInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
				userInfoTask.cancel(true);
			}
			fetchUserInfo(userId);
		}
	}

	// 初始化监听器
	public void initOnClick() {
		// Only the editable mode wires the field rows and the logout button. The avatar image is
		// wired in both modes so it can be opened full size.
		if ("PersonCenter".equals(sourceClassName)) {
			iconLayout.setOnClickListener(clickListener);
			nicknameLayout.setOnClickListener(clickListener);
			sexLayout.setOnClickListener(clickListener);
			birthLayout.setOnClickListener(clickListener);
			locationLayout.setOnClickListener(clickListener);
			introLayout.setOnClickListener(clickListener);
			finishButton.setOnClickListener(clickListener);
		}
		iconImage.setOnClickListener(clickListener);
	}

	// 隐藏指示箭头
	private void hideEditArrows() {
		nicknameMoreIcon.setVisibility(View.GONE);
		sexMoreIcon.setVisibility(View.GONE);
		birthMoreIcon.setVisibility(View.GONE);
		locationIcon.setVisibility(View.GONE);
		introMoreIcon.setVisibility(View.GONE);
		finishButton.setVisibility(View.GONE);
		iconNextArrow.setVisibility(View.GONE);
	}

	// 显示指示箭头
	private void showEditArrows() {
		nicknameMoreIcon.setVisibility(View.VISIBLE);
		sexMoreIcon.setVisibility(View.VISIBLE);
		birthMoreIcon.setVisibility(View.VISIBLE);
		locationIcon.setVisibility(View.VISIBLE);
		introMoreIcon.setVisibility(View.VISIBLE);
		finishButton.setVisibility(View.VISIBLE);
		iconNextArrow.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onFileSelected(File file) {
		// The crop starts before the path is checked. REQUEST_GALLERY resolves to this class's
		// constant 2.
		ImageCropper.startCrop(this, file.getAbsolutePath(), REQUEST_GALLERY,
				false);
		picPath = file.getAbsolutePath();
		if (TextUtils.isEmpty(picPath)) {
			Toast.makeText(this,
					getResources().getString(R.string.upload_error_path),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPhotoPathSelected(String photophoto) {
		// An empty path is still passed to startCrop; the toast only follows it.
		ImageCropper.startCrop(this, photophoto, REQUEST_GALLERY, false);
		if (!TextUtils.isEmpty(photophoto)) {
			picPath = photophoto;
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.upload_error_path),
					Toast.LENGTH_SHORT).show();
		}
	}

	// 保存裁剪后的头像并上传
	@Override
	protected void onBitmapSelected(Bitmap bitmap) {
		// With a null bitmap the previous picPath is kept, and the upload below still runs with
		// that path.
		if (bitmap != null) {
			iconImage.setImageBitmap(bitmap);
			// For example, userId "42" and timestamp "1234567890123" give the file
			// 42_1234567890123 under /multiscreen/userIcon.
			picTimestamp = System.currentTimeMillis() + "";
			picPath = writePic(bitmap, userId + "_" + picTimestamp);
		}

		// start uploadIcon task
		if (pendingTask != null
				&& pendingTask.getStatus() == AsyncTask.Status.RUNNING) {
			pendingTask.cancel(true);
		}
		// picPath is null only when writePic could not write the file.
		if (picPath != null) {
			pendingTask = new UploadIconTask().execute();
		}
	}

	// 图片上传方法
	public class UploadIconTask extends AsyncTask<Void, Void, Boolean> {
		String responseText = null;

		@Override
		protected Boolean doInBackground(Void... params) {
			responseText = MeHttpUtils.postIcon(picPath, userId, picTimestamp);
			RecommendParser recommendparser = new RecommendParser();
			if (responseText != null) {
				try {
					recommendparser.parse(new ByteArrayInputStream(responseText
							.getBytes()));
					recommendparser.isSuccessful();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			return recommendparser.isSuccessful();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onUploadFinished(result);
		}

		/**
		 * In editable mode this first reloads the profile. On success it records the new file in
		 * the "iconpath" preferences, sets the loading view to SUCCESS and flags
		 * LXPersonCenterFragment to reload its avatar; otherwise it sets FAIL.
		 */
		protected void onUploadFinished(Boolean result) {
			super.onPostExecute(result);
			if ("PersonCenter".equals(sourceClassName)) {
				userId = UserInfo.getInstance().getUserid(LXEditPersonInfo.this);
				showEditArrows();
				retryLoad();
			}
			// Both a true parse result and a non-null response are required before the preferences
			// are updated.
			if (result && responseText != null) {
				writePrefer(picPath, picTimestamp);
				loadingView.loadState(LoadingView.LoadState.SUCCESS);
				LXPersonCenterFragment.shouldLoadAvatar = true;
			} else {
				loadingView.loadState(LoadingView.LoadState.FAIL);
			}
		}
	}

	/**
	 * Drops the sticky UpdateInfo event and resets the "TipsInfo" preferences. During logout this
	 * runs after clearLoginCache, so fansCount ends as "0" rather than "".
	 */
	private void clearUserCache() {
		EventBus.getDefault().removeStickyEvent(UpdateInfo.class);
		SharedPreferences settings = getSharedPreferences("TipsInfo", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("fansCount", "0");
		editor.putString("userName", "");
		editor.commit();
	}

	/**
	 * Parse errors are only printed, and the views are filled from UserInfo regardless. A
	 * transport failure shows FAIL, which offers the retry.
	 */
	private void fetchUserInfo(String userId) {
		String url = ApiUrls.getUserinfoUrl(userId);
		Logger.debug(TAG, "ThirdPartyLogIn url:" + url);
		HttpClient2.httpGetotherString(url, TAG,
				new HttpClient2.HttpCallback<String>() {
					@Override
					public void onSuccess(String data) {
						UserInfoParser userinfo = new UserInfoParser();
						try {
							userinfo.parse(new ByteArrayInputStream(data.getBytes()));
						} catch (Exception e) {
							e.printStackTrace();
						}
						fillUserInfoViews();
					}

					@Override
					public void onFail() {
						loadingView.loadState(LoadingView.LoadState.FAIL);
					}
				});
	}

	/**
	 * detail starts as an empty UserDetail. If parsing throws before getUserInfo, the views are
	 * filled from that empty object; if getUserInfo returns null, nothing is shown. onFail leaves
	 * the loading view as it is.
	 */
	private void loadUserProfile(String userId) {
		String url = ApiUrls.getUserinfoUrl(userId);
		Logger.debug(TAG, "ThirdPartyLogIn url:" + url);
		HttpClient2.httpGetotherString(url, TAG,
				new HttpClient2.HttpCallback<String>() {
					@Override
					public void onSuccess(String data) {
						UserDetail detail = new UserDetail();
						UserInfoResult detailResult = new UserInfoResult();
						try {
							detailResult.parse(new ByteArrayInputStream(data.getBytes()));
							detail = detailResult.getUserInfo();
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (detail != null) {
							String url = detail.getHeadUrl();
							Glide.with(getApplicationContext()).load(url).placeholder(R.drawable.default_avatar_boy).error(R.drawable.default_avatar_boy).dontAnimate()
									.into(iconImage);
							headUrl = url;
							nameText.setText(detail.getUserName());
							sexText.setText(detail.getSex());
							birthdayText.setText(detail.getBirthday());
							locationText.setText(detail.getLocation());
							introText.setText(detail.getIntroduction());
							contentLayout.setVisibility(View.VISIBLE);
							loadingView.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFail() {

					}
				});
	}

	/**
	 * Also the target of the loading view's retry, which always goes through refreshUserInfo and
	 * fetchUserInfo.
	 */
	private void retryLoad() {
		refreshUserInfo();
	}

	// 显示用户信息
	private void fillUserInfoViews() {
		// check icon
		String userPreferences[] = readPrefer();
		// get the head image name from the current account
		String currentAccountUrl = UserInfo.getInstance().getHeadUrl(this);
		// Takes the last path segment of the avatar URL, for example ".../avatar/42_123.jpg" gives
		// "42_123.jpg". Without a '/' the whole string is used. The URL must be non-null.
		String headDrawableName = currentAccountUrl.substring(
				currentAccountUrl.lastIndexOf("/") + 1,
				currentAccountUrl.length());
		// Stores the account's URL and persists it through writeUserInfo before the icon is
		// chosen.
		headUrl = currentAccountUrl;
		writeUserInfo();
		// compare with preference's value
		if (headDrawableName.equals(userPreferences[1])) {
			// load icon image from local
			Bitmap bitmap = BitmapFactory.decodeFile(userPreferences[0]);
			// The name matches the one writePrefer stored, but the file at the stored path could
			// not be decoded, so the image falls back to the network copy.
			if (bitmap == null) {
				Glide.with(this).load(currentAccountUrl)
						.placeholder(R.drawable.default_avatar_boy)
						.error(R.drawable.default_avatar_boy)
						.dontAnimate().into(iconImage);
			} else {
				BitmapDrawable userIcon = new BitmapDrawable(bitmap);
				iconImage.setImageDrawable(userIcon);
			}
		} else {
			// load icon image from network
			Glide.with(getApplicationContext()).load(currentAccountUrl).placeholder(R.drawable.default_avatar_boy).error(R.drawable.default_avatar_boy).dontAnimate().into(iconImage);
		}
		nameText.setText(UserInfo.getInstance().getUserName(this));
		sexText.setText(UserInfo.getInstance().getSex());
		birthdayText.setText(UserInfo.getInstance().getBirthday());
		locationText.setText(UserInfo.getInstance().getLocation());
		introText.setText(UserInfo.getInstance().getIntroduction());
		contentLayout.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
	}

	// 保存图片数据至本地
	public String writePic(Bitmap mBitmap, String userId) {
		// When the folder already exists, every file in it is deleted except the one at the stored
		// "iconpath" path. With no stored path, everything is deleted. This leaves at most the
		// last recorded avatar plus the new file.
		String path = Environment.getExternalStorageDirectory().toString()
				+ "/multiscreen/userIcon";
		File destDir = new File(path);
		if (!destDir.exists()) {
			try {
				destDir.mkdirs();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			if (destDir.isDirectory()) {
				String[] userPreferences = readPrefer();
				String[] childs = destDir.list();
				if (childs != null && childs.length != 0) {
					// 删除初始文件夹里面原有文件
					for (int i = 0; i < childs.length; i++) {
						String filePath = path + "/" + childs[i];
						if (!filePath.equals(userPreferences[0])) {
							new File(filePath).delete();
						}
					}
				}
			}
		}
		File file = new File(destDir, userId);
		if (file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Encodes as JPEG at quality 100. The file name has no extension, while writePrefer
		// records the name with ".jpg".
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] imageData = baos.toByteArray();
		String infile = null;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(imageData);
			infile = file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Returns the absolute path of the written file, or null if opening or writing the file
		// failed.
		return infile;
	}

	// 保存图片路径，便于修改删除
	public void writePrefer(String path, String name) {
		SharedPreferences settings = getSharedPreferences("iconpath", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("path", path);
		editor.putString("name", userId + "_" + name + ".jpg");
		editor.commit();
	}

	// 设置头像的Url并持久化保存
	public void writeUserInfo() {
		Map<String, String> result = LoginPrefs
				.getUserNameAndOpenIdAndSource(LXEditPersonInfo.this);
		result.put("headUrl", headUrl);
		LoginPrefs.saveLoginInfo(LXEditPersonInfo.this, result);
		// 保存修改后的头像Url
		UserInfo.getInstance().setHeadUrl(headUrl);
	}

	// 获取用户头像文件在SD卡中的保存路径和保存名称
	public String[] readPrefer() {
		String userPreferences[] = new String[2];
		SharedPreferences settings = getSharedPreferences("iconpath", MODE_PRIVATE);
		userPreferences[0] = settings.getString("path", "");
		userPreferences[1] = settings.getString("name", "");
		return userPreferences;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity directly instead of using the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_current_icon_lxeditinfo: {
				// With no avatar URL the tap does nothing; otherwise the viewer opens with a
				// one-element "imgs" array at position 0.
				String currentUrl = headUrl;
				if (currentUrl != null && !TextUtils.isEmpty(currentUrl)) {
					Intent intent = new Intent(LXEditPersonInfo.this, ImageViewActivity.class);
					intent.putExtra("position", 0);
					intent.putExtra("imgs", new String[] { currentUrl });
					startActivity(intent);
					return;
				}
				break;
			}
			case R.id.layout_icon_lxeditinfo: {
				// 修改头像
				showPopup(LXEditPersonInfo.this);
				break;
			}
			case R.id.layout_nickname_lxeditinfo: {
				Intent intent = new Intent(LXEditPersonInfo.this, LXEditNickNameActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.layout_sex_lxeditinfo: {
				Intent intent = new Intent(LXEditPersonInfo.this, LXEditSexActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.layout_birth_lxeditinfo: {
				Intent intent = new Intent(LXEditPersonInfo.this, EditBirthdayActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.layout_location_lxeditinfo: {
				Intent intent = new Intent(LXEditPersonInfo.this, EditLocationActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.layout_intro_lxeditinfo: {
				Intent intent = new Intent(LXEditPersonInfo.this, LXEditIntroductionActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.txt_finish_lxeditinfo: {
				// 退出登录
				Intent backUploadIntent = new Intent(LXEditPersonInfo.this, MainService.class);
				backUploadIntent.putExtra("extra_on_video_history_upload", "extra_on_video_history_upload");
				backUploadIntent.putExtra("userID", UserInfo.getInstance().getUserid(LXEditPersonInfo.this));
				startService(backUploadIntent);
				ThirdPartyLogin.logout(LXEditPersonInfo.this);
				clearLoginCache();
				clearUserCache();
				EventBus.getDefault().post(new NewFlag(false));
				AnalyticsEvents.onMobclickAgentEvent(getApplicationContext(), "My_Edit_Information", "Edit_Type",
						getResources().getString(R.string.umeng_person_edit_out));
				finish();
			}
			default:
				break;
			}
		}
	};

	private LoadingView.RetryListener retryListener = new LoadingView.RetryListener() {
		@Override
		public void onRetry() {
			retryLoad();
		}
	};

	/**
	 * Blanks fansCount and userName in "TipsInfo"; clearUserCache runs right after during logout
	 * and sets fansCount to "0".
	 */
	private void clearLoginCache() {
		SharedPreferences settings = getSharedPreferences("TipsInfo", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("fansCount", "");
		editor.putString("userName", "");
		editor.commit();
	}

	private static final int REQUEST_CAMERA = 1;
	/**
	 * Request code passed to ImageCropper.startCrop from both selection callbacks.
	 */
	private static final int REQUEST_GALLERY = 2;
}
