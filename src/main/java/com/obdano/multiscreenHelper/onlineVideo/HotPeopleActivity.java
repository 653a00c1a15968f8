/*
 * Shows a paged list of user profiles fetched as XML, from one of two endpoints chosen by the
 * intent's "title" extra. Loading starts in onResume while the list is empty. loadData builds the
 * URL for the current page of 15, requestData sends it under TAG, and handleResponse parses the
 * XML, appends the users and updates the adapter and the loading overlay. hasMore, page and
 * pullState are shared between the pull callbacks and the response handlers. pullState decides
 * which refresh indicator is closed after each success or failure, and onDestroy cancels requests
 * still tagged TAG.
 */
package com.obdano.multiscreenHelper.onlineVideo;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.obdano.multiscreenHelper.BaseActivity;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.me.LXFriendDetailActivity;
import com.obdano.multiscreenHelper.network.HttpClient2;
import com.obdano.multiscreenHelper.network.HttpClient2.HttpCallback;
import com.obdano.multiscreenHelper.onlineVideo.adapter.UserInfoListAdapter;
import com.obdano.multiscreenHelper.onlineVideo.data.Constants;
import com.obdano.multiscreenHelper.onlineVideo.data.UserInfo;
import com.obdano.multiscreenHelper.onlineVideo.data.UserDetail;
import com.obdano.multiscreenHelper.onlineVideo.response.UserInfoXmlParser;
import com.obdano.multiscreenHelper.onlineVideo.views.LoadingView;
import com.obdano.multiscreenHelper.views.PullToRefreshView;
import com.obdano.multiscreenHelper.onlineVideo.views.ScrollableListView;
import com.obdano.multiscreenHelper.util.NetStateUtils;
import com.obdano.multiscreenHelper.util.Logger;
import com.obdano.multiscreenHelper.util.ApiUrls;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class HotPeopleActivity extends BaseActivity{
	public static final String TAG = "HotPeopleActivity";
	private ScrollableListView listView;
	private LoadingView loadingView;
	private PullToRefreshView refreshView;
	private UserInfoListAdapter adapter;
	private List<UserDetail> userList;
	/**
	 * Stays false until a response holds a full page of 15. pullCallback reports it to the refresh
	 * view, and loadMore checks it before requesting the next page.
	 */
	private boolean hasMore = false;
	private boolean newFriendMode;

	protected String title;
	private int initialPage = 1;
	/**
	 * Records which gesture started the current load. handleResponse and handleRequestFailure read
	 * it to close the matching footer or header indicator; DEFAULT closes neither.
	 */
	private Constants.PullState pullState = Constants.PullState.DEFAULT;
	/**
	 * One-based page number, sent as a string with the page size "15". loadMore increments it and
	 * the retry listener resets it to 1.
	 */
	private int page = 1;
	private Toolbar toolbar;
	private int spareIndex;
	private int spareCount ;
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Ignores clicks before the list exists or past its end, which can happen while
			// loadData has cleared the list and the next response has not arrived.
			if (userList == null || userList.size() <= position)
				return;
			UserDetail user = userList.get(position);
			String userID = user.getUserid();
			Intent intent = new Intent();
			// The detail screen gets the user's id plus two flags from the same record: whether
			// the logged-in user follows this user, and whether it is the logged-in user.
			intent.putExtra("userID", userID);
			intent.putExtra("isLoginUserAttention", user.isIsfollowers());
			intent.putExtra("isLoginUser", user.isLoginUser());
			Logger.debug(TAG, "userID:" + userID);
			intent.setClass(HotPeopleActivity.this,
					LXFriendDetailActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * 下拉刷新上拉加载
	 */
	private PullToRefreshView.PullCallback pullCallback = new PullToRefreshView.PullCallback() {

		// Header pulls are disabled and footer pulls enabled, so the only gesture is pulling up
		// for the next page, offered only while hasMore is true.
		@Override
		public boolean isHeaderProgressBarVisible() {
			return false;
		}

		@Override
		public boolean isHaveMoreData() {
			return hasMore;
		}

		@Override
		public boolean isFooterProgressBarVisible() {
			return true;
		}

		@Override
		public boolean isEnableHeaderPull() {
			return false;
		}

		@Override
		public boolean isEnableFooterPull() {
			return true;
		}

		@Override
		public boolean isCanRefresh() {
			return true;
		}
	};

	private final PullToRefreshView.HeaderRefreshListener headerRefreshListener = new PullToRefreshView.HeaderRefreshListener() {

		@Override
		public void onHeaderRefresh(PullToRefreshView view) {
			onHeaderPull();
		}
	};

	private final LoadingView.RetryListener retryListener = new LoadingView.RetryListener() {

		@Override
		public void onRetry() {
			// Resets to the first page, and reload sets pullState to DEFAULT. loadData then treats
			// this as a fresh load: it clears any shown users, or shows the loading overlay if
			// there are none.
			page = 1;
			reload();
		}
	};
	private final PullToRefreshView.FooterRefreshListener footerRefreshListener = new PullToRefreshView.FooterRefreshListener() {

		@Override
		public void onFooterRefresh(PullToRefreshView view) {
			loadMore();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The orientation is fixed to portrait before super.onCreate, ahead of any layout work.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_people_pull_refresh_list_view_layout);
		Intent intent = getIntent();
		if (intent == null) {
			finish();
		} else {
			title = intent.getStringExtra("title");
			// Compares the title with the localized new_friend string. Any other title, including
			// a missing one, selects the hot-users endpoint.
			if (getResources().getString(R.string.new_friend).equals(title)) { // 新朋友模式
				newFriendMode = true;
			}else {
				newFriendMode = false;
			}
			// Views must be found before initEvent attaches listeners to them. initData creates
			// the empty userList, which onResume needs in order to trigger the first load.
			initView();
			initEvent();
			initData();
		}
	}

	@Override
	protected void onPause() {

		MobclickAgent.onPageEnd(TAG);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onPageStart(TAG);
		super.onResume();
		// Loads only while nothing is shown, so returning to this screen keeps the pages already loaded.
		if (userList != null && userList.isEmpty()) {
			loadData();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Drops the requests queued under TAG by requestData, whose callbacks would otherwise
        // update this activity's views.
        HttpClient2.cancerRequest(TAG);
	}

	public void initView() {
		toolbar = (Toolbar) findViewById(R.id.toolbar_discuss_activity);
		toolbar.setTitle(title);
		setSupportActionBar(toolbar);
		refreshView = (PullToRefreshView) findViewById(R.id.konka_refresh_view);
		listView = (ScrollableListView) findViewById(R.id.konka_list_view);
		loadingView = (LoadingView) findViewById(R.id.konka_loading_view);
	  listView.setPadding(0,0,30,0);
	}

	public void initEvent() {
		refreshView.setCallback(pullCallback);
		refreshView.setOnFooterRefreshListener(footerRefreshListener);
		refreshView.setOnHeaderRefreshListener(headerRefreshListener);
		loadingView.setmLoadCallBack(retryListener);
		// The adapter's refresh callback does nothing here. The list changes only through loadData
		// and handleResponse.
		adapter = new UserInfoListAdapter(this, new UserInfoListAdapter.RefreshListener() {
			@Override
			public void refreshUserList() {

			}
		});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
	}

	public void loadDataError() {
		if (loadingView != null) {
			loadingView.loadState(LoadingView.LoadState.FAIL);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity directly; every other key goes to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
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

	public void initData() {
		userList = new ArrayList<UserDetail>();
	}

	private void loadData() {
		// With no network, no request is sent and the NETDISCONN overlay is shown. The retry
		// listener is the way back into loadData.
		NetStateUtils.NetState netType = NetStateUtils.getAPNType(this);
		if (netType != NetStateUtils.NetState.NONE) {
			// An empty list shows the loading overlay. A non-empty one is cleared before the
			// request unless a footer pull is loading the next page, which is added to it.
			if (userList.isEmpty()) {
				loadingView.loadState(LoadingView.LoadState.LOADING);
			} else if (pullState != Constants.PullState.PULL_FOOTER) {
				userList.clear();
			}
			// The page size "15" must match the threshold in handleResponse that decides hasMore.
			String userId = UserInfo.getInstance().getUserid(this);
			if(newFriendMode){ //新朋友
				requestData(ApiUrls.getRecommendUserDemo(userId,page+""
						, "15"));
			}else{ //找热门
				requestData(ApiUrls.getHotUsersDetails(userId,page+""
						, "15"));
			}
		} else {
			loadingView.loadState(LoadingView.LoadState.NETDISCONN);
		}
	}

	private void requestData(String url) {
		// Tagging the request with TAG lets onDestroy cancel it. Both the success and failure
		// paths end by closing the refresh indicator chosen by pullState.
		HttpClient2.httpGetotherString(url, TAG, new HttpCallback<String>() {
			@Override
			public void onSuccess(String result) {
				handleResponse(result);
			}

			@Override
			public void onFail() {
	     		handleRequestFailure();
			}

		});
	}

	/**
	 * 解析返回的用户列表并刷新界面
	 * @param result
	 */
	private void handleResponse(String result) {
		// A null or empty body is handled like a failed parse: the FAIL overlay is shown.
		if (!TextUtils.isEmpty(result)) {
			UserInfoXmlParser xmlParser = new UserInfoXmlParser();
			InputStream inputStream;
			try {
				inputStream = new ByteArrayInputStream(result.getBytes("utf-8"));
				xmlParser.parse(inputStream);
			} catch (Exception e) {
				// Any exception from encoding or parsing marks the parser unsuccessful, so the
				// error overlay is shown instead of partial data.
				xmlParser.setSuccessful(false);
				e.printStackTrace();
			}
            System.out.println(xmlParser.isSuccessful());
			if (xmlParser.isSuccessful()) {
				List<UserDetail> list = xmlParser.getUserInfoList();
				// A short page means the last page was reached. For example, 15 users keep hasMore
				// true and the next footer pull asks for page 2, while 7 users set it false.
				if (list != null && list.size() < 15) {
					hasMore = false;
				} else {
					hasMore = true;
				}
				// In new-friend mode the logged-in user is dropped from the page. Only the first
				// match is removed, and stopping at once avoids the index shift that remove
				// causes.
				if (newFriendMode) {//新朋友模式去掉自己
					String userid = UserInfo.getInstance().getUserid(this);
					for (int i = 0;i < list.size();i++) {
						if (!TextUtils.isEmpty(userid) && userid.equals(list.get(i).getUserid())) {
							list.remove(i);
							break;
						}
					}
				}
				// Appends rather than replaces. For loads other than footer pulls, loadData
				// already cleared the list, so the new page takes its place.
				userList.addAll(list);
				if (adapter != null ) {
					adapter.setUserInfoList(userList);
				}
			
				// The combined list, not just this page, decides between NO_DATA and SUCCESS.
				if (userList.isEmpty()) {
					loadingView.loadState(LoadingView.LoadState.NO_DATA);
				} else {
					loadingView.loadState(LoadingView.LoadState.SUCCESS);
				}

			} else {
				loadDataError();
			}
		} else {
			loadDataError();
		}
		if (pullState == Constants.PullState.PULL_FOOTER) {
			refreshView.onFooterRefreshComplete();
		} else if (pullState == Constants.PullState.PULL_HEADER) {
			refreshView.onHeaderRefreshComplete();
		}
	}

	private void handleRequestFailure(){
	   
		loadDataError();
		if (pullState == Constants.PullState.PULL_FOOTER) {
			refreshView.onFooterRefreshComplete();
		} else if (pullState == Constants.PullState.PULL_HEADER) {
			refreshView.onHeaderRefreshComplete();
		}
	}
	public void onRetry(int i) {
		// Only resets page to initialPage; it neither changes pullState nor sends a request.
		page = initialPage;
	}

	protected void reload() {
		// DEFAULT makes loadData clear existing users instead of appending to them.
		pullState = Constants.PullState.DEFAULT;
		loadData();
	}

	protected void onHeaderPull() {
		// Only records a header pull. Header pulls are disabled in pullCallback, and this method
		// sends no request itself.
		pullState = Constants.PullState.PULL_HEADER;
	}

	protected void loadMore() {
		// Without more pages the footer animation is ended at once. Otherwise the next page is
		// requested and handleResponse appends it; for example, page 1 returned 15 users, so page
		// 2 is fetched.
		if (hasMore) {
			pullState = Constants.PullState.PULL_FOOTER;
			page++;
			loadData();
		} else {
			refreshView.onFooterRefreshComplete();
		}

	}

}
