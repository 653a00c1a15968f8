/*
 * Shows a paged, pull-to-refresh list of users for the user id passed in the intent, loaded from
 * the follower-details URL. FollowersDataSource builds each request from that id and the logged-in
 * id, parses the XML reply with AttentionAndFans and appends it to the shared userInfoList. It
 * then hands the new items to the MVCHelper pager, which feeds UserListAdapter. The page count
 * comes from the "personCount" extra, and currentPage advances after every non-empty reply.
 * initView must run before initData, and the first load is started by the refresh in onResume.
 */
package com.obdano.multiscreenHelper.me;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdano.multiscreenHelper.BaseActivity;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.adapter.UserListAdapter;
import com.obdano.multiscreenHelper.network.HttpClient2;
import com.obdano.multiscreenHelper.onlineVideo.data.UserDetail;
import com.obdano.multiscreenHelper.onlineVideo.data.UserInfo;
import com.obdano.multiscreenHelper.onlineVideo.entity.AttentionAndFans;
import com.obdano.multiscreenHelper.util.ApiUrls;
import com.obdano.multiscreenHelper.util.Logger;
import com.obdano.multiscreenHelper.views.LoadingDialog;
import com.obdano.multiscreenHelper.views.LoadingView;
import com.shizhefei.mvc.IAsyncDataSource;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCSwipeRefreshHelper;
import com.shizhefei.mvc.RequestHandle;
import com.shizhefei.mvc.ResponseSender;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注列表
 */
public class AttentionListActivity extends BaseActivity implements AttentionAndFans.FollowersCallback {
	/**
	 * Used both as the analytics page name and as the tag on every HTTP request, so onDestroy can
	 * cancel them by the same tag.
	 */
	private static String TAG = "AttentionListActivity";
	private SwipeRefreshLayout swipeRefreshLayout;
	private UserListAdapter adapter;
	private ListView userListView;
	private Dialog loadingDialog;
	private Toolbar toolbar;
	public static final String PERSON_ACTION = "com.konka.MultiScreen.microEyeshot.action_person";
	private String userId;
	private int personCount;

	private LoadingView loadingView;

	private View noDataView;

	private MVCHelper<List<UserDetail>> pager;
	private AsyncTask<?, ?, ?> asyncTask;
	/**
	 * Page size sent with every request and used to turn personCount into a page count.
	 */
	private final int PAGE_SIZE = 500;
	private boolean hasMore = false;
	private int totalPages = 1;
	/**
	 * 1-based index of the next page to request; fetchPage's success handler increments it and
	 * refresh resets it to 1.
	 */
	private int currentPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fans_list_activity);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onPageStart(TAG); // 统计页面
		super.onResume();
		// A fresh list plus recomputed pages puts each return to the screen back on page 1 before
		// the reload below.
		userInfoList = new ArrayList<UserDetail>();
		calculatePages();
		updateHasMore();
		// Because onResume follows onCreate, this refresh also performs the first load; pager only
		// exists after initData.
		pager.refresh();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd(TAG);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Cancels requests by the same TAG that fetchPage uses, then releases the pager.
		HttpClient2.cancerRequest(TAG);
		pager.destory();
		super.onDestroy();
	}

	public void initView() {
		toolbar = (Toolbar) findViewById(R.id.toolbar_fans_activity);
		toolbar.setTitle(R.string.attention);
		setSupportActionBar(toolbar);
		loadingView = (LoadingView) findViewById(R.id.konka_loading_view);
		loadingView.setmLoadCallBack(retryListener);
		userListView = (ListView) findViewById(R.id.user_list_view);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_view);
	}

	// 创建无数据页面,初始为隐藏
	private void showNoDataView(String userId) {
		// userId is the viewed user and userid is the logged-in user; their names differ only in
		// case.
		String userid = UserInfo.getInstance().getUserid(AttentionListActivity.this);
		// A missing id on either side or a different user gets the plain empty layout; only a user
		// viewing their own list gets the layout with a button to the recommendation screen.
		if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userid) || !userId.equals(userid)) {
			noDataView = LayoutInflater.from(this).inflate(R.layout.microeyeshot_hava_no_data_layout, null);
			TextView txt_tips_show = (TextView) noDataView.findViewById(R.id.txt_tips_show);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			// The empty view is laid over the whole content and starts hidden; fetchPage and the
			// callbacks toggle its visibility.
			this.addContentView(noDataView, layoutParams);
			noDataView.setVisibility(View.GONE);
		} else {
			noDataView = LayoutInflater.from(this).inflate(R.layout.microeyeshot_discover_no_data_layout, null);
			TextView go_to_hot_people_btn = (TextView) noDataView.findViewById(R.id.go_to_hot_people_btn);
			go_to_hot_people_btn.setOnClickListener(noDataClickListener);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			this.addContentView(noDataView, layoutParams);
			noDataView.setVisibility(View.GONE);
		}
	}

	public void initData() {
		userInfoList = new ArrayList<UserDetail>();
		userId = getIntent().getStringExtra("userID");
		// Must run before any fetch, because fetchPage and the callbacks call
		// noDataView.setVisibility without a null check.
		showNoDataView(userId);
		calculatePages();
		updateHasMore();
		adapter = new UserListAdapter(AttentionListActivity.this, new UserListAdapter.RefreshListener() {
			@Override
			public void refreshUserList() {

			}
		});
		userListView.setAdapter(adapter);
		userListView.setOnItemClickListener(onItemClickListener);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light);
		// The helper drives swipeRefreshLayout and pushes data from FollowersDataSource into the
		// adapter.
		pager = new MVCSwipeRefreshHelper<List<UserDetail>>(swipeRefreshLayout);
		pager.setDataSource(new FollowersDataSource());
		pager.setAdapter(adapter);

	}

	private class FollowersDataSource implements IAsyncDataSource<List<UserDetail>> {

		@Override
		public RequestHandle refresh(ResponseSender<List<UserDetail>> callback) throws Exception {
			// Restarts at page 1 and empties the shared list so a refresh never appends to stale
			// entries.
			currentPage = 1;
			userInfoList.clear();
			return fetchPage(callback, 1);
		}

		@Override
		public RequestHandle loadMore(ResponseSender<List<UserDetail>> callback) throws Exception {
			// currentPage already points past the last loaded page, because onSuccess increments
			// it.
			return fetchPage(callback, currentPage);
		}

		@Override
		public boolean hasMore() {
			// Reports more pages while currentPage has not passed totalPages: with totalPages 3,
			// currentPage 3 gives 0 (true) and currentPage 4 gives -1 (false).
			return (totalPages - currentPage) >= 0;
		}

		private RequestHandle fetchPage(final ResponseSender<List<UserDetail>> callback, final int page) throws Exception {
			String userid = UserInfo.getInstance().getUserid(AttentionListActivity.this);
			noDataView.setVisibility(View.GONE);
			// Page number and size are sent as strings; the viewed id comes first, then the
			// logged-in id.
			String url = ApiUrls.getfollowerdetailsUrl(userId, userid, "" + page, PAGE_SIZE + "");
			Logger.debug(TAG, "ThirdPartyLogIn url:" + url);
			return HttpClient2.requestHandleHttpGetString(url, TAG,
					new HttpClient2.ResponseCallback<String, Exception>() {

						@Override
						public void onSuccess(String result) {
							if (!TextUtils.isEmpty(result)) {
								// Advances before parsing, so any non-empty body counts as a
								// loaded page even if it yields no items.
								currentPage++;
								List<UserDetail> newList = AttentionAndFans
										.interpretUserInfoListXml(result);
								// With an empty page and items already loaded, no branch matches:
								// the views stay as they are and the callback gets an empty list.
								// An empty body is reported to the callback as an error.
								if (newList != null && newList.size() > 0) {
									userInfoList.addAll(newList);
									updateHasMore();
									noDataView.setVisibility(View.GONE);
									loadingView.loadState(LoadingView.LoadState.SUCCESS);
									callback.sendData(newList);
								} else if (userInfoList != null && userInfoList.size() == 0) {
									noDataView.setVisibility(View.VISIBLE);
									loadingView.loadState(LoadingView.LoadState.NO_DATA);
								} else if (userInfoList == null) {
									noDataView.setVisibility(View.GONE);
									loadingView.loadState(LoadingView.LoadState.FAIL);
								}
								if (newList == null || newList.size() == 0) {
									callback.sendData(new ArrayList<UserDetail>());
								}
							} else {
								callback.sendError(new Exception("empty response"));
							}
						}

						@Override
						public void onError(Exception e) {
							// Errors leave currentPage unchanged, so a later loadMore asks for the
							// same page again.
							callback.sendError(e);
						}
					});

		}

	}

	private void updateHasMore() {
		// Sets hasMore only when pages remain beyond the current one: totalPages 3 with
		// currentPage 2 gives true, with currentPage 3 gives false.
		if ((totalPages - currentPage) > 0) {
			hasMore = true;
		} else {
			hasMore = false;
		}
	}

	private LoadingView.RetryListener retryListener = new LoadingView.RetryListener() {
		@Override
		public void onRetry() {
			// reloadData restarts from page 1 through pager.refresh, whatever page is passed in.
			reloadData(currentPage);
		}
	};

	public void loadDataError() {
		if (loadingView != null)
			loadingView.loadState(LoadingView.LoadState.FAIL);
	}

	/**
	 * 计算页码
	 */
	private void calculatePages() {
		totalPages = 1;
		currentPage = 1;
		// Without the extra the count defaults to PAGE_SIZE, which gives one page.
		personCount = getIntent().getIntExtra("personCount", PAGE_SIZE);

		// Rounds up: 1000 gives 2 pages, 1001 gives 1001/500 + 1 = 3, and any count up to 500,
		// including zero or negative, gives 1.
		if (personCount <= PAGE_SIZE) {
			totalPages = 1;
		} else if (personCount % PAGE_SIZE == 0) {
			totalPages = personCount / PAGE_SIZE;
		} else {
			totalPages = personCount / PAGE_SIZE + 1;
		}
		Logger.debug(TAG, "total:" + personCount);
	}

	private void reloadData(int currentPage) {
		// Switches the loading view to LOADING and hides the empty view so the retry shows
		// progress.
		pager.refresh();
		loadingView.loadState(LoadingView.LoadState.LOADING);
		noDataView.setVisibility(View.GONE);
	}

	/**
	 * 列表Item点击监听事件
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
			// The position is checked against the shared list, which a refresh may have just
			// cleared.
			if (userInfoList != null && userInfoList.size() > position) {
				UserDetail userInfo = userInfoList.get(position);
				String userID = userInfo.getUserid();
				Intent personIntent = new Intent();
				personIntent.putExtra("userID", userID);
				// Forwards the list entry's follow flag and logged-in-user flag so the detail
				// screen can set up its state.
				personIntent.putExtra("isLoginUserAttention", userInfo.isIsfollowers());
				personIntent.putExtra("isLoginUser", userInfo.isLoginUser());
				Logger.debug(TAG, "userID:" + userID);
				personIntent.setClass(AttentionListActivity.this, LXFriendDetailActivity.class);
				AttentionListActivity.this.startActivity(personIntent);
			}
		}
	};

	// 无推荐数据的按钮点击监听
	private View.OnClickListener noDataClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.go_to_hot_people_btn: // 去热门粉丝
				Intent activityIntent = new Intent(AttentionListActivity.this, RecommendFriendActivity.class);
				activityIntent.putExtra("title", AttentionListActivity.this.getResources().getString(R.string.new_friend));
				// The recommendation screen is opened with a zero count of new friends.
				activityIntent.putExtra("mNewFriendCount", 0);
				AttentionListActivity.this.startActivity(activityIntent);
				break;
			}
		}
	};

	/**
	 * Shared by the data source, the click listener and CompletionFollwers; initData and onResume
	 * replace it with a new list.
	 */
	private List<UserDetail> userInfoList;

	private void initDialog() {
		loadingDialog = new LoadingDialog(this, R.style.Mydialog);
		loadingDialog.setCanceledOnTouchOutside(false);
		// Releasing Back dismisses the dialog even though showLoadingDialog makes it
		// non-cancelable; returning false lets the key event continue.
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

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void showLoadingDialog() {
		// The dialog is built lazily on first use and is only reconfigured and shown when it is
		// not already visible.
		if (loadingDialog == null) {
			initDialog();
		}
		if (!loadingDialog.isShowing()) {
			((LoadingDialog) loadingDialog).setProgressStyle(ProgressDialog.STYLE_SPINNER);
			((LoadingDialog) loadingDialog).setMessage(getText(R.string.loading));
			loadingDialog.setCancelable(false);
			loadingDialog.show();
		}
	}

	@Override
	public void CompletionFollwers(List<UserDetail> followerList) {
		// Same state handling as fetchPage's success path, but it also pushes the whole list into
		// the adapter and refreshes the list view.
		if (followerList != null && followerList.size() > 0) {
			userInfoList.addAll(followerList);
			adapter.setUserInfoList(userInfoList);
			adapter.notifyDataSetChanged();
			updateHasMore();
			noDataView.setVisibility(View.GONE);
			loadingView.loadState(LoadingView.LoadState.SUCCESS);
		} else if (userInfoList != null && userInfoList.size() == 0) {
			noDataView.setVisibility(View.VISIBLE);
			loadingView.loadState(LoadingView.LoadState.NO_DATA);
		} else if (userInfoList == null) {
			noDataView.setVisibility(View.GONE);
			loadingView.loadState(LoadingView.LoadState.FAIL);
		}

	}

}
