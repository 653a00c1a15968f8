/*
 * Shows a paged discovery video list for the logged-in user. initData connects an
 * MVCSwipeRefreshHelper to DiscoverDataSource. refresh and loadMore both call requestPage, which
 * fetches page currentPage, 15 items at a time, through HttpClient2 under TAG. onDiscoverSuccess
 * parses the reply, advances currentPage, sets hasMore, and either replaces or extends items
 * depending on pullState before sending the list to the helper. Whether items is empty decides if
 * LoadingView shows progress and if a login check starts a load. onResume reloads every time, and
 * onDestroy cancels all requests under TAG.
 */
package com.obdano.multiscreenHelper.onlineVideo;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.me.LXLoginActivity;
import com.obdano.multiscreenHelper.me.RecommendFriendActivity;
import com.obdano.multiscreenHelper.network.HttpClient2;
import com.obdano.multiscreenHelper.onlineVideo.adapter.DiscoverVideoAdapter;
import com.obdano.multiscreenHelper.onlineVideo.data.Constants;
import com.obdano.multiscreenHelper.onlineVideo.data.UserInfo;
import com.obdano.multiscreenHelper.onlineVideo.data.VideoItem;
import com.obdano.multiscreenHelper.onlineVideo.response.DiscoverListResponse;
import com.obdano.multiscreenHelper.onlineVideo.views.LoadingView;
import com.obdano.multiscreenHelper.util.ApiUrls;
import com.obdano.multiscreenHelper.util.Logger;
import com.obdano.multiscreenHelper.util.NetStateUtils;
import com.shizhefei.mvc.IAsyncDataSource;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCSwipeRefreshHelper;
import com.shizhefei.mvc.RequestHandle;
import com.shizhefei.mvc.ResponseSender;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DiscoverFragment extends BaseListFragment<ListView>{
	public static final String TAG = "DiscoverFragment";
	
	private View noLoginView;
	private View noDataView;
	private DiscoverListResponse parser = null;
	private DiscoverVideoAdapter adapter;
	private static final int PAGE_SIZE = 15;
    protected int totalCount ;
    protected int pageCount ;
    protected boolean hasMore = false;
	protected List<VideoItem> items;
	/**
	 * DEFAULT marks a first or empty load, where failures switch the LoadingView to FAIL.
	 * PULL_HEADER replaces the list, and PULL_FOOTER appends to it.
	 */
	public Constants.PullState pullState = Constants.PullState.DEFAULT;
    /**
     * The 1-based page to request next. A successful parse moves it forward.
     */
    private int currentPage =1;
	MVCHelper<List<VideoItem>> pager ;

	public DiscoverFragment() {
		super();
	}
	@Override
	protected void initView(View mRoot) {
		super.initView(mRoot);
		RelativeLayout refreshLayout=(RelativeLayout)mRoot.findViewById(R.id.konka_refresh_root);
		//加载无数据界面
		noDataView=LayoutInflater.from(getActivity()).inflate(R.layout.microeyeshot_discover_no_data_layout, null);
		//增加登录未登录界面
		noLoginView=LayoutInflater.from(getActivity()).inflate(R.layout.microeyeshot_discover_no_login_layout, null);
		
		LayoutParams param=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		refreshLayout.addView(noDataView,param);	
		// The overlays are added after the list, so they sit above it. The login overlay stays
		// visible until a login check hides it.
		refreshLayout.addView(noLoginView, param);
		noDataView.setVisibility(View.GONE);
	}
	@Override
	protected void initEvent() {
		super.initEvent();
		TextView LoingTextView=(TextView)noLoginView.findViewById(R.id.goto_login);
		LoingTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent login=new Intent();
				login.setClass(getActivity(), LXLoginActivity.class);
				getActivity().startActivity(login);
			}
		});
		noDataView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The new-friend screen opens only for a logged-in user and always receives a
				// count of 0.
				if(UserInfo.getInstance().getLoginOrNot()){
		        Intent intent = new Intent(getActivity(), RecommendFriendActivity.class);
		        intent.putExtra("title", getResources().getString(R.string.new_friend));
		        intent.putExtra("mNewFriendCount", 0);
		        startActivity(intent);
				}
			}
		});
	}
	@Override
	protected void initData() {
		super.initData();
		//创建adapter并设置
		adapter  = new DiscoverVideoAdapter(getActivity(), null);
		// This replaces any click listener already set on the list, including the base class one
		// that calls onItemClick2.
		getmListView().setOnItemClickListener(adapter);
		items = new ArrayList<VideoItem>();
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light);
		pager = new MVCSwipeRefreshHelper<List<VideoItem>>(swipeRefreshLayout);
		//设置数据源
		pager.setDataSource(new DiscoverDataSource());
		pager.setAdapter(adapter);
	
	}
	/**
	 * 已登录时隐藏未登录界面，列表为空则加载数据；未登录时显示未登录界面并清空列表
	 */
	@Override
	protected void loadDataWhenLoggedIn(){
		if(UserInfo.getInstance().getLoginOrNot(getContext().getApplicationContext())){
			noLoginView.setVisibility(View.GONE);
			swipeRefreshLayout.setEnabled(true);
			// A load starts only when the list is empty, so a logged-in user does not refetch data
			// that is already shown.
			if(items.isEmpty()) {
				pullState = Constants.PullState.DEFAULT;
				super.loadDataWhenLoggedIn();
			}
		}else{
			noLoginView.setVisibility(View.VISIBLE);
			swipeRefreshLayout.setEnabled(false);
			items.clear();
		}
	}
	@Override
	protected void onRetry2() {
		pullState = Constants.PullState.DEFAULT;
		onLoadData();
	}
	
	public class DiscoverDataSource implements IAsyncDataSource<List<VideoItem>> {

		@Override
		public RequestHandle refresh(ResponseSender<List<VideoItem>> callback) throws Exception {
			currentPage=1;
			// A refresh with an empty list counts as DEFAULT, so a failure shows the full FAIL
			// state instead of only ending the pull.
			pullState = items.isEmpty() ? Constants.PullState.DEFAULT : Constants.PullState.PULL_HEADER;
			return requestPage(callback,currentPage);
		}
		@Override
		public RequestHandle loadMore(ResponseSender<List<VideoItem>> callback) throws Exception {
			pullState = Constants.PullState.PULL_FOOTER;
			// No increment happens here, because onDiscoverSuccess already moved currentPage to
			// the next page.
			return requestPage(callback,currentPage);
		}
		@Override
		public boolean hasMore() {
			return hasMore;
		}
		private RequestHandle requestPage(final ResponseSender<List<VideoItem>> callback,final int index) throws Exception{
				return HttpClient2.requestHandleHttpGetString(ApiUrls.getdiscoveryUrl(UserInfo.getInstance().getUserid(getActivity()),index,PAGE_SIZE),TAG,new HttpClient2.ResponseCallback<String, Exception>() {
					@Override
					public void onSuccess(final String responseString) {
						onDiscoverSuccess(responseString,callback);
					}

					@Override
					public void onError(Exception e) {
						onDiscoverError();
						callback.sendError(e);
					}
				});
			}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		pager.destory();
		HttpClient2.cancerRequest(TAG);
	}
	@Override
	public void onLoadData() {
		if(NetStateUtils.getAPNType(getActivity()) != NetStateUtils.NetState.NONE){
			// The full loading state is used only when nothing is shown yet. Otherwise the swipe
			// indicator is the only feedback.
			if(items.isEmpty()) {
				loadingView.loadState(LoadingView.LoadState.LOADING);
			}
			currentPage = 1;
			// An empty user id counts as logged out. The loading view is still set to SUCCESS so
			// it does not keep showing progress.
			if(TextUtils.isEmpty(UserInfo.getInstance().getUserid(getActivity()))){
				if(noLoginView!= null) {
					noLoginView.setVisibility(View.VISIBLE);
					swipeRefreshLayout.setEnabled(false);
				}
				loadDataOk();
			}else{
				pager.refresh();
			}
		}else{
			loadingView.loadState(LoadingView.LoadState.NETDISCONN);
		}
	}
	public void onDiscoverSuccess(String responseString, ResponseSender<List<VideoItem>> callback) {
			// The refresh indicator stops before parsing, whatever the outcome.
			if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);
			if(!TextUtils.isEmpty(responseString)){
				Logger.debug(TAG, "response:" + responseString);
				if (parser == null)
					parser = new DiscoverListResponse();
				// The single parser is reused, so reset clears the previous reply before parsing.
				parser.reset();
				try {
					InputStream response = new ByteArrayInputStream(responseString.getBytes("utf-8"));
					parser.parse(response);
				} catch (Exception e) {
					// Any parse or encoding exception is treated as an unsuccessful reply.
					parser.setSuccessful(false);
					e.printStackTrace();
				}
				 if (parser.isSuccessful()) {
	                 totalCount = parser.getCount();
	                 pageCount = parser.getPagecount();
	                 // Example: with pageCount 3, currentPage 1 becomes 2 and hasMore is true.
	                 // With currentPage 3, it stays 3 and hasMore is false. A pageCount of 0 sets
	                 // currentPage to 0.
	                 if (currentPage < pageCount) {
	                     currentPage++;
	                     hasMore = true;
	                 } else {
	                     currentPage = pageCount;
	                     hasMore = false;
	                 }
					 if(totalCount!=0){
						 if (parser.getDiscoverList()!= null){
		                     // A DEFAULT or header pull replaces the old items. A footer pull
		                     // appends the new page to them.
		                     if (pullState == Constants.PullState.PULL_HEADER || pullState == Constants.PullState.DEFAULT) {
		                         items.clear();
		                     }
		                     items.addAll(parser.getDiscoverList());
		                     // The same items instance is sent on every call, so it holds every
		                     // page loaded so far.
		                     callback.sendData(items);
		                 }
		                 if (noDataView != null) {
		                     if (items.isEmpty()) noDataView.setVisibility(View.VISIBLE);
		                     else noDataView.setVisibility(View.GONE);
		                 }
		                 loadDataOk();
					 }else{
						 // A total of zero empties the list and shows the no-data overlay.
						 items.clear();
						 callback.sendData(items);
						 noDataView.setVisibility(View.VISIBLE);
						 loadDataOk();
					 }
				 }else{
					 // Parse failures change the LoadingView only on a DEFAULT load. During a
					 // pull, only the helper gets the error.
					 if(pullState == Constants.PullState.DEFAULT){
						 loadDataError();
					 }
					 callback.sendError(new Exception("discover response unsuccessful"));
				 }
			}else{
				if(pullState == Constants.PullState.DEFAULT){
					loadDataError();
				}
				callback.sendError(new Exception("discover response empty"));
			}
	}
	public void onDiscoverError(){
		if (pullState == Constants.PullState.DEFAULT) {
			loadDataError();
         }
	}
	public void loadDataError() {
        if (loadingView != null) loadingView.loadState(LoadingView.LoadState.FAIL);
    }
	public void loadDataOk() {
		 if (loadingView != null)  loadingView.loadState(LoadingView.LoadState.SUCCESS);
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Every resume resets to page 1 and, when online and logged in, refreshes the list.
		onLoadData();
	}
}
