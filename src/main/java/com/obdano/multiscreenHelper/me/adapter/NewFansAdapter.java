/*
 * Shows UserDetail rows through FansHolder and hands all row binding, follow or unfollow requests
 * and opening a user's page to a UserFollowHelper. The helper gets a callback that runs
 * notifyDataSetChanged, so after a follow reply changes a user's fan count and flag, the rows
 * redraw from the same UserDetail objects held here. The list is copied on construction and in
 * setmList, but the copy is shallow and shares the UserDetail objects, which is what lets the
 * helper's changes appear.
 */
package com.obdano.multiscreenHelper.me.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.me.date.FansHolder;
import com.obdano.multiscreenHelper.onlineVideo.data.OnItemClickListener;
import com.obdano.multiscreenHelper.onlineVideo.data.UserDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of users (new fans, a user's fans or followings): avatar, name, follow and fan counts and a
 * follow / unfollow button. A tap on a row opens that user's page.
 */
public class NewFansAdapter extends RecyclerView.Adapter<FansHolder> {

    /**
     * Passed to the helper, which sends it along with each follow or unfollow request.
     */
    private static String TAG = "NewFansAdapter";
    private Context context;
    private List<UserDetail> mList = new ArrayList<UserDetail>();
    private UserFollowHelper followHelper;

    public NewFansAdapter(Context context, List<UserDetail> list) {
        this.context = context;
        if (list != null) {
            mList = new ArrayList<UserDetail>(list);
        }
        followHelper = new UserFollowHelper(context, TAG, new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns the adapter's own list, not a copy, and changes made to it appear only after the
     * next notifyDataSetChanged.
     */
    public List<UserDetail> getmList() {
        return mList;
    }

    /**
     * Shows a copy of the given users and redraws the rows.
     */
    public void setmList(List<UserDetail> list) {
        mList = list == null ? new ArrayList<UserDetail>() : new ArrayList<UserDetail>(list);
        notifyDataSetChanged();
    }

    @Override
    public FansHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.microeyeshot_user_list_item, parent, false);
        return new FansHolder(view, rowClickListener);
    }

    @Override
    public void onBindViewHolder(FansHolder holder, int position) {
        UserDetail user = mList.get(position);
        followHelper.bindUser(holder.userName, holder.headImage, holder.attentionCount, holder.fansCount,
                holder.attentionButton, user);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    private final OnItemClickListener rowClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Taps whose position no longer fits the current list are ignored.
            if (position < 0 || position >= mList.size()) {
                return;
            }
            followHelper.openUserDetail(mList.get(position));
        }
    };
}
