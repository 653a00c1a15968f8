/*
 * Shows another user's profile: an avatar with a blurred background, a name, a follow/unfollow
 * button and a three-tab pager (history, following, fans) with a sliding cursor under the tabs.
 * onCreate builds AttentionAndFans with the three callback fields, then calls initView, initData
 * and initPager in that order; the order matters because initData reads views found in initView,
 * and it also creates the fragments list that initPager fills. initData starts the user-info
 * request. userInfoCallback binds the reply and sets the loading view's state. The follow and
 * cancel callbacks flip isAttended and fetch the user info again so the counts refresh.
 */
package com.obdano.multiscreenHelper.me;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.me.date.CountInfo;
import com.obdano.multiscreenHelper.me.views.StickyNavLayout;
import com.obdano.multiscreenHelper.network.HttpClient2;
import com.obdano.multiscreenHelper.onlineVideo.ImageViewActivity;
import com.obdano.multiscreenHelper.onlineVideo.data.UserInfo;
import com.obdano.multiscreenHelper.onlineVideo.data.UserDetail;
import com.obdano.multiscreenHelper.onlineVideo.entity.AttentionAndFans;
import com.obdano.multiscreenHelper.onlineVideo.utils.BlurredImageTarget;
import com.obdano.multiscreenHelper.util.Logger;
import com.obdano.multiscreenHelper.views.LoadingView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class LXFriendDetailActivity extends AppCompatActivity {
	/**
	 * Used as the log tag and as the tag on every AttentionAndFans request, so onDestroy can
	 * cancel all of them with one call.
	 */
	private static String TAG = "LXFriendDetailActivity";
	private Toolbar toolbar;
	private StickyNavLayout stickyNavLayout;
	private int selectedIndex = 0;
	private ViewPager viewPager;
	/**
	 * Tab indices must match the order fragments are added in initPager and the order of the
	 * titleViews and countViews arrays.
	 */
	private static final int TAB_COUNT = 3;
	private static final int TAB_HISTORY = 0;
	private static final int TAB_ATTENTION = 1;
	private static final int TAB_FANS = 2;
	/**
	 * Read from the "userID" intent extra in initData; it may be null, in which case isSelf stays
	 * false.
	 */
	private String friendId;// 当前查看的用户的userId
	private String title = "";
	private List<Fragment> fragments;
	private TextView attentionCountText;
	private TextView fansCountText;
	private String currentUserId;// 当前用户的id
	private TextView nameText;
	private int cursorWidth;
	/**
	 * Pixel width of one tab, used as the cursor's translation step; cursorWidth is set to the
	 * same value.
	 */
	private int tabWidth;
	private TextView attentionButton;
	private ImageView headIcon;
	/**
	 * Whether the logged-in user follows friendId; bindUserInfo sets it from the server reply and
	 * the follow and cancel callbacks set it locally; toggleAttention branches on it.
	 */
	private boolean isAttended;
	/**
	 * True only when both ids are non-empty and equal; it hides the follow button and changes what
	 * an avatar tap does.
	 */
	private boolean isSelf;
	private LinearLayout historyLayout;
	private LinearLayout attentionLayout;
	private LinearLayout fansLayout;
	private TextView historyCountText;
	private TextView historyTitleText;
	private TextView attentionTitleText;
	private TextView fansTitleText;
	private ImageView cursorView;
	/**
	 * Page the cursor currently sits on, used as the start x of the next cursor animation; it
	 * starts at 0 to match page 0.
	 */
	private int currentPage;

	private View[] titleViews;
	private View[] countViews;
	private AttentionAndFans attentionAndFans;
	private UserDetail userInfo;
	private LoadingView loadingView;
	/**
	 * Images load only on the first successful bind; later fetches after follow or unfollow update
	 * only the text.
	 */
	private boolean firstLoad = true;
	private ImageView backgroundView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// ActionBar悬浮于内容之上
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.lx_friend_detail_activity);
		// The callback fields are instance initializers, so they are already non-null when
		// onCreate runs.
		attentionAndFans = new AttentionAndFans(this, actionCallback, userInfoCallback, cancelCallback);

		initView();
		initData();
		initPager();
	}

	@Override
	public void onResume() {
		MobclickAgent.onResume(LXFriendDetailActivity.this);
		super.onResume();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPause(LXFriendDetailActivity.this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Cancels requests sent under TAG so their callbacks do not reach this activity's views
		// after it is destroyed.
		HttpClient2.cancerRequest(TAG);
		super.onDestroy();
		// Removes the EventBus registration made in initView.
		EventBus.getDefault().unregister(this);
	}

	public void initView() {

		// Registers refreshCount by name for CountInfo events; this happens before the views below
		// are found, which is why refreshCount null-checks historyCountText.
		EventBus.getDefault().register(this, "refreshCount", CountInfo.class);
		Drawable drawable = getResources().getDrawable(R.drawable.toolbar_bg);
		// Alpha 0 makes the toolbar background fully transparent at first; StickyNavLayout
		// receives the toolbar along with the action bar height.
		drawable.setAlpha(0);

		/** 标题栏 */
		toolbar = (Toolbar) findViewById(R.id.toolbar_friend_detail_activity);

		title = "";
		toolbar.setTitle(title);

		toolbar.setBackgroundDrawable(drawable);
		setSupportActionBar(toolbar);

		// Reads the theme's actionBarSize in pixels, then recycles the TypedArray so it is
		// released.
		TypedArray actionbarSizeTypedArray = obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });
		float h = actionbarSizeTypedArray.getDimension(0, 0);
		actionbarSizeTypedArray.recycle();

		stickyNavLayout = (StickyNavLayout) findViewById(R.id.total_layout);
		stickyNavLayout.setActionBar(toolbar, this, (int) h);

		historyLayout = (LinearLayout) findViewById(R.id.fhistory_layout);
		attentionLayout = (LinearLayout) findViewById(R.id.fattention_layout);
		fansLayout = (LinearLayout) findViewById(R.id.ffans_layout);

		/** 观看历史 */
		historyCountText = (TextView) findViewById(R.id.fhistory_count);

		/** 已关注 */
		attentionCountText = (TextView) findViewById(R.id.fhave_attention);

		/** 粉丝数 */
		fansCountText = (TextView) findViewById(R.id.fhave_fans);

		// Count and title views are ordered like the tabs, so index i in onPageSelected refers to
		// page i.
		countViews = new TextView[] { historyCountText, attentionCountText, fansCountText };

		historyTitleText = (TextView) findViewById(R.id.fhistory_title);

		attentionTitleText = (TextView) findViewById(R.id.fattention_title);

		fansTitleText = (TextView) findViewById(R.id.ffans_title);

		titleViews = new TextView[] { historyTitleText, attentionTitleText, fansTitleText };
		backgroundView = (ImageView) findViewById(R.id.background);
		headIcon = (ImageView) findViewById(R.id.img_person_icon_lxeachfriend);
		nameText = (TextView) findViewById(R.id.txt_person_name_lxeachfriend);
		attentionButton = (TextView) findViewById(R.id.txt_isAttention_lxeachfriend);
		viewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
		loadingView = (LoadingView) findViewById(R.id.ffkonka_loading_view);
		cursorView = (ImageView) findViewById(R.id.cursor_friend_detail);
		// Retry shows the loading state again and repeats the info request; the result arrives in
		// userInfoCallback.
		loadingView.setmLoadCallBack(new LoadingView.RetryListener() {

			@Override
			public void onRetry() {
				loadingView.loadState(LoadingView.LoadState.LOADING);
				attentionAndFans.getUserInfo(friendId, currentUserId, TAG);
			}
		});
	}

	@SuppressWarnings("unused")
	public void refreshCount(CountInfo count) {
		if (historyCountText != null) {

			historyCountText.setText(count.getCount());
		}
	}

	public void initData() {

		// 初始化滑块
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float outMetrics = dm.density;
		// The screen width minus 20dp, split into three tabs; for example, 1080 px at density 3
		// gives (1080 - 60) / 3 = 340 px.
		tabWidth = (int) ((dm.widthPixels - 20 * outMetrics) / 3);
		cursorWidth = tabWidth;
		cursorView.setMinimumWidth(cursorWidth);
		cursorView.setMaxWidth(cursorWidth);

		fragments = new ArrayList<Fragment>();
		currentUserId = UserInfo.getInstance().getUserid(LXFriendDetailActivity.this);
		attentionButton.setOnClickListener(clickListener);
		headIcon.setOnClickListener(clickListener);
		friendId = getIntent().getStringExtra("userID");
		// isAttended is still false here, so the button shows the add-follow text until the user
		// info arrives.
		refreshAttentionButton();
		// LOADING stays visible until userInfoCallback switches the view to SUCCESS or FAIL.
		loadingView.loadState(LoadingView.LoadState.LOADING);
		attentionAndFans.getUserInfo(friendId, currentUserId, TAG);
	}

	private void refreshAttentionButton() {
		if (!TextUtils.isEmpty(currentUserId) && !TextUtils.isEmpty(friendId) && currentUserId.equals(friendId)) {
			isSelf = true;
		} else {
			isSelf = false;
		}
		if (isSelf) {
			// INVISIBLE rather than GONE keeps the button's space in the layout.
			attentionButton.setVisibility(View.INVISIBLE);
		} else {
			attentionButton.setVisibility(View.VISIBLE);
		}

		if (isAttended) {
			attentionButton.setText(getString(R.string.lxeachfriend_cancle_attention));
		} else {
			attentionButton.setText(getString(R.string.lxeachfriend_add_attention));
		}
	}

	public void initPager() {
		// 加载Fragment
		fragments.add(FriendHistoryFragment.newInstatnce(friendId));
		fragments.add(FriendAttentionFragment.newInstance(friendId, this, 20));
		fragments.add(FriendFansFragment.newInstance(friendId, this, 20));
		viewPager.setAdapter(new FriendPagerAdapter(getSupportFragmentManager()));
		viewPager.addOnPageChangeListener(new PageChangeListener());

		historyLayout.setOnClickListener(clickListener);
		attentionLayout.setOnClickListener(clickListener);
		fansLayout.setOnClickListener(clickListener);
		viewPager.setCurrentItem(0);
		// A limit of 2 keeps all three pages alive on either side of the current one.
		viewPager.setOffscreenPageLimit(2);

		// 初始化控件状态
		historyTitleText.setTextColor(getResources().getColor(R.color.selected_blue));
		attentionTitleText.setTextColor(getResources().getColor(R.color.bar_color));
		fansTitleText.setTextColor(getResources().getColor(R.color.bar_color));
		historyCountText.setTextColor(getResources().getColor(R.color.selected_blue));
		attentionCountText.setTextColor(getResources().getColor(R.color.black));
		fansCountText.setTextColor(getResources().getColor(R.color.black));

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);

		}
		return result;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.img_person_icon_lxeachfriend:
				// On one's own profile, tapping the avatar opens the image viewer for the head
				// URL; nothing happens if no detail has loaded yet or the URL is empty.
				if (isSelf) {
					if (userInfo != null) {
						String headUrl = userInfo.getHeadUrl();
						if (headUrl == null || TextUtils.isEmpty(headUrl)) {
							return;
						}
						Intent intent = new Intent(LXFriendDetailActivity.this, ImageViewActivity.class);
						intent.putExtra("position", 0);
						intent.putExtra("imgs", new String[] { headUrl });
						startActivity(intent);
					}
					return;
				}

				// For any other user, tapping the avatar opens LXEditPersonInfo, marked with
				// "FriendDetail" and carrying friendId.
				Intent intent = new Intent(LXFriendDetailActivity.this, LXEditPersonInfo.class);
				intent.putExtra("mClassName", "FriendDetail");
				intent.putExtra("userID", friendId);
				startActivity(intent);
				break;

			case R.id.txt_isAttention_lxeachfriend:
				toggleAttention(friendId);
				break;
			case R.id.fhistory_layout:
				viewPager.setCurrentItem(TAB_HISTORY);
				break;
			case R.id.fattention_layout:
				viewPager.setCurrentItem(TAB_ATTENTION);
				break;
			case R.id.ffans_layout:
				viewPager.setCurrentItem(TAB_FANS);
				break;
			case R.id.mes_actionbar_img:
				finish();
				break;

			}

		}

	};

	/**
	 * 关注用户回调
	 */
	AttentionAndFans.AttentionUserCallback actionCallback = new AttentionAndFans.AttentionUserCallback() {

		@Override
		public void CompetionAttentionUser(AttentionAndFans.ActionResult result) {

			Log.v(TAG, "ActionResult:" + result);
			// Only the timeout, success and already-followed results are handled; any other result
			// is ignored.
			switch (result) {
			case HTTP_TIMEOUT:
				Toast.makeText(LXFriendDetailActivity.this, getString(R.string.http_time_out), Toast.LENGTH_SHORT)
						.show();
				break;
			case ATTENTION_SUCCESS:
				Toast.makeText(LXFriendDetailActivity.this, getString(R.string.attention_success), Toast.LENGTH_SHORT)
						.show();
				// The button is updated locally right away; the refetch then refreshes the counts,
				// and bindUserInfo overwrites isAttended with the server's value.
				isAttended = true;
				refreshAttentionButton();
				attentionAndFans.getUserInfo(friendId, currentUserId, TAG);
				break;
			case HAVE_ATTENTION_THE_USER:
				Toast.makeText(LXFriendDetailActivity.this, getString(R.string.have_attention_before),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * 获取数据的回调
	 */
	AttentionAndFans.UserInfoCallback userInfoCallback = new AttentionAndFans.UserInfoCallback() {

		@Override
		public void CompletionGetUserInfo(UserDetail detail) {
			// A null detail means the fetch failed; FAIL lets the user trigger onRetry from the
			// loading view.
			if (detail != null) {
				userInfo = detail;
				bindUserInfo(detail);
				loadingView.loadState(LoadingView.LoadState.SUCCESS);
			} else {
				loadingView.loadState(LoadingView.LoadState.FAIL);
			}

		}
	};

	/**
	 * 取消关注的回调
	 */
	AttentionAndFans.CancelUserCallback cancelCallback = new AttentionAndFans.CancelUserCallback() {

		@Override
		public void CompletioncancelUser(AttentionAndFans.ActionResult result) {

			switch (result) {
			case HTTP_TIMEOUT:
				Toast.makeText(LXFriendDetailActivity.this, getString(R.string.http_time_out), Toast.LENGTH_SHORT)
						.show();
				break;

			case CANCEL_ATTENTION_SUCCESS:
				Toast.makeText(LXFriendDetailActivity.this, getString(R.string.cancel_attention_success),
						Toast.LENGTH_SHORT).show();
				// Mirrors the follow case: the flag is cleared locally, then the info is fetched
				// again.
				isAttended = false;
				refreshAttentionButton();
				attentionAndFans.getUserInfo(friendId, currentUserId, TAG);
				break;
			// An already-cancelled follow shows the same success toast but changes no state.
			case HAVE_CANCEL_ATTENTION_THE_USER:
				Toast.makeText(LXFriendDetailActivity.this, getString(R.string.cancel_attention_success),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;

			}
		}
	};

	protected void toggleAttention(String userID) {
		// Users who are not logged in are sent to the login screen; followUser and unfollowUser
		// repeat the same check.
		if (!UserInfo.getInstance().getLoginOrNot()) {
			Toast.makeText(this, getString(R.string.no_login), Toast.LENGTH_SHORT).show();
			startActivity(new Intent(LXFriendDetailActivity.this, LXLoginActivity.class));
		} else if (isAttended) {
			unfollowUser(userID);
		} else {
			followUser(userID);
		}
	}

	/**
	 * 取消关注用户
	 */
	private void unfollowUser(String upUserId) {
		if (UserInfo.getInstance().getLoginOrNot()) {
			String userID = UserInfo.getInstance().getUserid(LXFriendDetailActivity.this);
			// Sends friendId together with the logged-in user's id; the result arrives in
			// cancelCallback.
			attentionAndFans.cancelUser(friendId, userID, TAG);
		} else {
			Toast.makeText(LXFriendDetailActivity.this, getString(R.string.no_login), Toast.LENGTH_SHORT).show();
			startActivity(new Intent(LXFriendDetailActivity.this, LXLoginActivity.class));
		}

	}

	/**
	 * 关注该用户
	 */
	protected void followUser(String upUserId) {
		if (UserInfo.getInstance().getLoginOrNot()) {
			String userID = UserInfo.getInstance().getUserid(LXFriendDetailActivity.this);
			// The result arrives in actionCallback.
			attentionAndFans.attentionUser(friendId, userID, TAG);
		} else {
			Toast.makeText(LXFriendDetailActivity.this, getString(R.string.no_login), Toast.LENGTH_SHORT).show();
			startActivity(new Intent(LXFriendDetailActivity.this, LXLoginActivity.class));
		}

	}

	/**
	 * 绑定数据
	 */
	private void bindUserInfo(UserDetail detail) {
		// The server's follow flag replaces the local one before refreshAttentionButton runs at
		// the end of this method.
		isAttended = detail.isIsfollowers();
		if (firstLoad) {

			loadHeadImage(headIcon, detail.getHeadUrl());
			// The same head URL is downscaled to 120x200 and handed to BlurredImageTarget, which
			// loads it into the background view.
			Glide.with(this).load(detail.getHeadUrl())
					.placeholder(R.drawable.default_avatar_boy).error(R.drawable.default_avatar_boy)
					.dontAnimate().override(120, 200).into(new BlurredImageTarget(backgroundView));
		}
		// Cleared after any bind, so refetches triggered by follow or unfollow skip both image
		// loads.
		firstLoad = false;
		attentionCountText.setText(detail.getFollowersCount());
		fansCountText.setText(detail.getFansCount());
		nameText.setText(detail.getUserName());
		stickyNavLayout.setTittle(detail.getUserName());
		refreshAttentionButton();
	}

	private void loadHeadImage(ImageView view, String url) {
		Glide.with(this).load(url)
			.placeholder(R.drawable.default_avatar_boy).error(R.drawable.default_avatar_boy).dontAnimate().into(view);
	}

	/**
	 * Pages come from the activity's fragments list; FragmentStatePagerAdapter can destroy and
	 * restore page state as pages move off screen.
	 */
	private class FriendPagerAdapter extends FragmentStatePagerAdapter {

		public FriendPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key finishes the activity directly and returns false; every other key goes
			// to the default handling.
			finish();
			result = false;
			break;

		default:
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * ViewPager页面切换监听
	 */
	public class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int selectedPage) {
			Logger.debug("", "selectedPage:" + selectedPage);
			Animation animation;
			switch (selectedPage) {
			default:
				animation = new TranslateAnimation(tabWidth * currentPage, tabWidth * selectedPage, 0, 0);
				// fillAfter keeps the cursor at the end position, because the view's real layout
				// position does not change.
				animation.setFillAfter(true);
				animation.setDuration(100);
				cursorView.startAnimation(animation);
				// Updated after the animation starts, so the next move begins where this one ends.
				currentPage = selectedPage;
				for (int i = 0; i < titleViews.length; i++) {
					if (i == currentPage) {
						((TextView) titleViews[i]).setTextColor(getResources().getColor(R.color.micro_bar_select));
						((TextView) countViews[i]).setTextColor(getResources().getColor(R.color.micro_bar_select));
					} else {
						((TextView) titleViews[i]).setTextColor(getResources().getColor(R.color.micro_bar_color));
						((TextView) countViews[i]).setTextColor(getResources().getColor(R.color.micro_bar_color));
					}
				}
				break;
			}
		}
	}
}
