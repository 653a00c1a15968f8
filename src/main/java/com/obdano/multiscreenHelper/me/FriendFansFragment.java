/*
 * Shows the fans of one profile user in a vertical list, loading every page of them one after
 * another. The page count is worked out once from the fans count passed in. Each page is requested
 * through an AttentionAndFans requester, which calls back CompletionFans. That callback appends
 * the users, switches between the list and the empty view, and asks for the next page until the
 * last one is reached. Requests carry the class tag, so onDestroy can cancel them.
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
import com.obdano.multiscreenHelper.onlineVideo.data.UserInfo;
import com.obdano.multiscreenHelper.onlineVideo.data.UserDetail;
import com.obdano.multiscreenHelper.onlineVideo.entity.AttentionAndFans;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FriendFansFragment extends Fragment implements AttentionAndFans.FansCallback {
    private static String TAG = "FriendFansFragment";
    private String profileUserId;
    private AsyncTask<?, ?, ?> loadTask;
    private Context context;
    private Dialog dialog;
    private int fansCount;
    /* fans */
    private NewFansAdapter adapter;
    private List<UserDetail> fans;
    private LinearLayout emptyView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private AttentionAndFans fansRequester;
    /**
     * Page size used in every request and in the page count, so most profiles need only one
     * request.
     */
    private final int PAGE_SIZE = 500;
    private boolean loaded = false;
    /**
     * Despite its name, after computePageCount this holds the number of pages to fetch, so it is
     * also the last page number.
     */
    private int startPage = 1;
    /**
     * The page most recently requested. CompletionFans moves it forward until it equals startPage.
     */
    private int currentPage = 1;

    public FriendFansFragment() {

    }

    /**
     * 初始化方法
     *
     * @param profileUserId 当前页面的用户ID userId
     */

    public static FriendFansFragment newInstance(String profileUserId, Context context, int fansCount) {
        // The id and count are also kept in the arguments, so a fragment the system rebuilds
        // through the empty constructor can restore them; its context then comes from the activity.
        FriendFansFragment fragment = new FriendFansFragment();
        fragment.profileUserId = profileUserId;
        fragment.context = context;
        fragment.fansCount = fansCount;
        Bundle args = new Bundle();
        args.putString("profileUserId", profileUserId);
        args.putInt("fansCount", fansCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list stays detached from the adapter until the first non-empty page arrives in
        // CompletionFans.
        View view = inflater.inflate(R.layout.lx_friend_detail_recommend_fragment, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.id_stickynavlayout_innerscrollview);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        emptyView = (LinearLayout) view.findViewById(R.id.layout_no_recommend_lxfriend_recommend_show);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fills the id and count from the arguments only when newInstance did not set them
        // directly.
        if (profileUserId == null && getArguments() != null) {
            profileUserId = getArguments().getString("profileUserId");
            fansCount = getArguments().getInt("fansCount");
        }
        if (context == null) {
            context = getActivity();
        }
        // The requester reports back to this fragment. initAdapter must run before loadFans,
        // because CompletionFans appends to fans and hands it to the adapter.
        fansRequester = new AttentionAndFans(context, this);
        initAdapter();
        loadFans();
    }

    private void initAdapter() {
        fans = new ArrayList<>();
        adapter = new NewFansAdapter(context, fans);
    }

    private void loadFans() {
        computePageCount();
        requestFans(currentPage);
    }

    private void computePageCount() {
        // Both counters are reset, so calling loadFans again restarts from page 1.
        startPage = 1;
        currentPage = 1;
        // Rounds the fans count up to whole pages. For example, 1200 gives 1200 / 500 = 2 with a
        // remainder of 200, so 3 pages. 1000 gives exactly 2 pages, and 0 or any count up to 500
        // gives 1.
        if (fansCount <= PAGE_SIZE) {
            startPage = 1;
        } else {
            if (fansCount % PAGE_SIZE == 0) {
                startPage = fansCount / PAGE_SIZE;
            } else {
                startPage = fansCount / PAGE_SIZE + 1;
            }
        }
    }

    private void requestFans(int page) {
        System.out.println("page_size " + PAGE_SIZE);
        // Passes the logged-in user's id along with the profile id. The detail screen uses each
        // returned user's follow and login flags.
        String userId = UserInfo.getInstance().getUserid(getActivity());
        fansRequester.getFans(profileUserId, userId, page, PAGE_SIZE, TAG);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Opens the detail screen for the tapped fan, passing its id and the two flags read
            // from the returned user.
            if (fans == null || fans.size() < position) {
                return;
            }
            UserDetail user = fans.get(position);
            String detailProfileId = user.getUserid();
            boolean isLoginUserAttention = user.isIsfollowers();
            boolean isLoginUser = user.isLoginUser();
            Intent i = new Intent();
            i.putExtra("userID", detailProfileId);
            i.putExtra("isLoginUserAttention", isLoginUserAttention);
            i.putExtra("isLoginUser", isLoginUser);
            i.setClass(getActivity(), LXFriendDetailActivity.class);
            startActivity(i);
        }
    };

    @Override
    public void onDestroy() {
        HttpClient2.cancerRequest(TAG);
        super.onDestroy();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Reports page start and end to analytics as the user pages to and away from this
            // fragment.
            MobclickAgent.onPageStart(TAG);
        } else {
            MobclickAgent.onPageEnd(TAG);
        }
    }

    @Override
    public void CompletionFans(List<UserDetail> users) {

        // Setting the adapter again on later pages is harmless: the same adapter and list are used
        // throughout.
        if (users != null && users.size() > 0) {
            fans.addAll(users);
            adapter.setmList(fans);
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);
        }
        // Runs even when the page was empty, so a first empty reply still shows the empty view.
        if (fans.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        // Chains the next request from the callback. With 3 pages, the callbacks for pages 1 and 2
        // request pages 2 and 3, and the callback for page 3 stops.
        if (currentPage < startPage) {
            currentPage++;
            requestFans(currentPage);
        }

    }



}
