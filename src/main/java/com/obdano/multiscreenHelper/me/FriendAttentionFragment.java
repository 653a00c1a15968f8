/*
 * Lists the followers of a user in a RecyclerView by asking AttentionAndFans for pages of 500 and
 * fetching every page in a row. The expected count sets totalPages. Each callback appends its
 * batch, switches between the list and the empty layout, and requests the next page until
 * currentPage reaches totalPages. The callback writes to fans and the adapter, so initAdapter must
 * run before the first request.
 */
package com.obdano.multiscreenHelper.me;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.me.adapter.NewFansAdapter;
import com.obdano.multiscreenHelper.network.HttpClient2;
import com.obdano.multiscreenHelper.onlineVideo.data.UserDetail;
import com.obdano.multiscreenHelper.onlineVideo.data.UserInfo;
import com.obdano.multiscreenHelper.onlineVideo.entity.AttentionAndFans;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FriendAttentionFragment extends Fragment  {

	private static String TAG = FriendAttentionFragment.class.getSimpleName();
	private RecyclerView recyclerView;
	private NewFansAdapter adapter;
	private AsyncTask<?, ?, ?> task;
	private List<UserDetail> fans;
	private Context context;
	private LinearLayoutManager layoutManager;
	private LinearLayout emptyLayout;
	private AttentionAndFans attentionFetcher;
	private Dialog progressDialog;
	private String userId;
	private int personCount;

	/**
	 * userId and personCount are kept in the arguments; the context is set directly on the
	 * instance and is taken from the activity when the fragment is recreated.
	 */
	public static FriendAttentionFragment newInstance(String userId, Context context, int personCount) {
		FriendAttentionFragment ff = new FriendAttentionFragment();
		ff.userId = userId;
		ff.context = context;
		ff.personCount = personCount;
		Bundle args = new Bundle();
		args.putString("userId", userId);
		args.putInt("personCount", personCount);
		ff.setArguments(args);

		return ff;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lx_friend_detail_recommend_fragment,container,false);
		recyclerView = (RecyclerView)view.findViewById(R.id.id_stickynavlayout_innerscrollview);
		layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		emptyLayout = (LinearLayout)view.findViewById(R.id.layout_no_recommend_lxfriend_recommend_show);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			// Arguments override the fields set in newInstance, so the values survive when the
			// fragment is recreated.
			userId = args.getString("userId");
			personCount = args.getInt("personCount");
		}
		if (context == null) {
			context = getActivity();
		}
		// Created here with the context given to newInstance (or the activity), before loadFirstPage needs it.
		attentionFetcher = new AttentionAndFans(context, fansCallback);

		// fans and adapter must exist before the first request, since the callback writes to both.
		initAdapter();
		loadFirstPage();
	}

	private void initAdapter() {
		fans =new ArrayList<>();
		adapter = new NewFansAdapter(context, fans);
	}

	private void loadFirstPage() {
		computePages();
		requestFollowers(currentPage);
	}
	private int totalPages;
	private int currentPage;
	private final int pageSize = 500;
	private boolean hasMorePages = false;
	private void computePages() {
		currentPage = 1;
		totalPages = 1;
		// Ceiling of personCount / pageSize, at least one: 1001 gives 1001 / 500 + 1 = 3, 500
		// gives 1, and 0 also gives 1.
		if(personCount <= pageSize){
			totalPages = 1;
		}else{
			if(personCount % pageSize ==0){
				totalPages = personCount / pageSize;
			}else{
				totalPages = personCount / pageSize + 1;
			}
		}

	}

	private void requestFollowers(int page) {
		// Stays empty when the fragment is detached, and the request is still sent.
		String loginUserId = "";
		if (getActivity() != null) {
			loginUserId = UserInfo.getInstance().getUserid(getActivity());
		}

		attentionFetcher.getFollowers(userId, loginUserId, page , pageSize, TAG);
	}

	@Override
	public void onDestroy() {
		// Cancels requests tagged TAG, the tag passed to getFollowers.
		HttpClient2.cancerRequest(TAG);
		super.onDestroy();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Analytics page timing follows the user-visible hint rather than resume and pause.
		if (isVisibleToUser) {
			MobclickAgent.onPageStart(TAG);
		} else {
			MobclickAgent.onPageEnd(TAG);
		}

	}

	private AdapterView.OnItemClickListener itemClickListener =new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (fans != null && fans.size() >= position) {
				UserDetail userDetail = fans.get(position);
				String userID = userDetail.getUserid();
				Intent intent = new Intent();
				intent.putExtra("userID", userID);
				intent.putExtra("isLoginUserAttention", userDetail.isIsfollowers());
				intent.putExtra("isLoginUser",userDetail.isLoginUser());
				intent.setClass(getActivity(), LXFriendDetailActivity.class);
				startActivity(intent);
			}
		}
	};

	AttentionAndFans.FollowersCallback fansCallback = new AttentionAndFans.FollowersCallback() {
		@Override
		public void CompletionFollwers(List<UserDetail> attentionlist) {
			if (attentionlist != null && attentionlist.size() > 0) {
				fans.addAll(attentionlist);
				adapter.setmList(fans);
				// The adapter is attached only after the first non-empty batch and set again on
				// each later one.
				recyclerView.setAdapter(adapter);
			}

			// Visibility depends on the total loaded so far, not on this batch alone.
			if (fans.size() > 0) {
				recyclerView.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
			} else {
				recyclerView.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
			}

			// Pages chain one after another: with totalPages 3, the callbacks for pages 1 and 2
			// request pages 2 and 3, and the callback for page 3 stops. A null or empty batch
			// still advances the chain.
			if (currentPage < totalPages) {
				currentPage++;
				requestFollowers(currentPage);
			}
		}
	};
}
