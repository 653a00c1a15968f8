package com.obdano.multiscreenHelper.me.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.me.LXFriendDetailActivity;
import com.obdano.multiscreenHelper.me.LXLoginActivity;
import com.obdano.multiscreenHelper.me.date.FansHolder;
import com.obdano.multiscreenHelper.onlineVideo.data.OnItemClickListener;
import com.obdano.multiscreenHelper.onlineVideo.data.UserDetail;
import com.obdano.multiscreenHelper.onlineVideo.data.UserInfo;
import com.obdano.multiscreenHelper.onlineVideo.entity.AttentionAndFans;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of users (new fans, a user's fans or followings): avatar, name, follow and fan counts and a
 * follow / unfollow button. A tap on a row opens that user's page.
 */
public class NewFansAdapter extends RecyclerView.Adapter<FansHolder> {

    private static String TAG = "NewFansAdapter";
    private Context context;
    private List<UserDetail> mList = new ArrayList<UserDetail>();
    private AttentionAndFans attentionAndFans;
    private Toast toast;
    /**
     * The user whose follow button was tapped last; the follow / unfollow reply applies to it.
     */
    private UserDetail clickedUser;

    public NewFansAdapter(Context context, List<UserDetail> list) {
        this.context = context;
        if (list != null) {
            mList = new ArrayList<UserDetail>(list);
        }
        attentionAndFans = new AttentionAndFans(context, attentionListener, cancelListener);
    }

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
        final UserDetail user = mList.get(position);
        holder.userName.setText(user.getUserName());
        loadHeadImage(holder.headImage, user.getHeadUrl());
        holder.attentionCount.setText(String.format(context.getString(R.string.lxcenter_attention),
                countText(user.getFollowersCount())));
        holder.fansCount.setText(String.format(context.getString(R.string.lxcenter_fans),
                countText(user.getFansCount())));
        if (user.isLoginUser()) {
            holder.attentionButton.setVisibility(View.INVISIBLE);
            holder.attentionButton.setOnClickListener(null);
        } else {
            holder.attentionButton.setVisibility(View.VISIBLE);
            holder.attentionButton.setText(context.getString(user.isIsfollowers()
                    ? R.string.lxeachfriend_cancle_attention : R.string.lxeachfriend_add_attention));
            holder.attentionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAttentionClick(user);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    private static String countText(String count) {
        return TextUtils.isEmpty(count) ? "0" : count;
    }

    private void loadHeadImage(ImageView headImage, String headUrl) {
        Glide.with(context)
                .load(headUrl)
                .placeholder(R.drawable.default_avatar_boy)
                .error(R.drawable.default_avatar_boy)
                .dontAnimate()
                .into(headImage);
    }

    private final OnItemClickListener rowClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (position < 0 || position >= mList.size()) {
                return;
            }
            UserDetail user = mList.get(position);
            Intent intent = new Intent(context, LXFriendDetailActivity.class);
            intent.putExtra("userID", user.getUserid());
            intent.putExtra("isLoginUserAttention", user.isIsfollowers());
            intent.putExtra("isLoginUser", user.isLoginUser());
            context.startActivity(intent);
        }
    };

    private void onAttentionClick(UserDetail user) {
        if (UserInfo.getInstance().getLoginOrNot()) {
            clickedUser = user;
            String userId = UserInfo.getInstance().getUserid(context);
            if (user.isIsfollowers()) {
                attentionAndFans.cancelUser(user.getUserid(), userId, TAG);
            } else {
                attentionAndFans.attentionUser(user.getUserid(), userId, TAG);
            }
        } else {
            showToast(context.getString(R.string.no_login));
            context.startActivity(new Intent(context, LXLoginActivity.class));
        }
    }

    /**
     * Adds delta to the clicked user's fan count, sets the follow flag and redraws.
     */
    private void applyFollow(boolean followed, int delta) {
        if (clickedUser == null) {
            return;
        }
        int fans = 0;
        try {
            fans = Integer.parseInt(countText(clickedUser.getFansCount()).trim());
        } catch (NumberFormatException e) {
            fans = 0;
        }
        clickedUser.setFansCount(Math.max(0, fans + delta) + "");
        clickedUser.setIsfollowers(followed);
        notifyDataSetChanged();
    }

    private void showToast(String text) {
        if (toast != null) {
            toast.setText(text);
        } else {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    private final AttentionAndFans.AttentionUserCallback attentionListener = new AttentionAndFans.AttentionUserCallback() {
        @Override
        public void CompetionAttentionUser(AttentionAndFans.ActionResult result) {
            switch (result) {
                case HTTP_TIMEOUT:
                    showToast(context.getString(R.string.http_time_out));
                    break;
                case HAVE_ATTENTION_THE_USER:
                    showToast(context.getString(R.string.have_attention_before));
                    applyFollow(true, 0);
                    break;
                case ATTENTION_SUCCESS:
                    showToast(context.getString(R.string.attention_success));
                    applyFollow(true, 1);
                    break;
                default:
                    showToast(context.getString(R.string.operate_fail));
                    break;
            }
        }
    };

    private final AttentionAndFans.CancelUserCallback cancelListener = new AttentionAndFans.CancelUserCallback() {
        @Override
        public void CompletioncancelUser(AttentionAndFans.ActionResult result) {
            switch (result) {
                case HTTP_TIMEOUT:
                    showToast(context.getString(R.string.http_time_out));
                    break;
                case CANCEL_ATTENTION_SUCCESS:
                    showToast(context.getString(R.string.cancel_attention_success));
                    applyFollow(false, -1);
                    break;
                case HAVE_CANCEL_ATTENTION_THE_USER:
                    showToast(context.getString(R.string.operate_fail));
                    applyFollow(false, 0);
                    break;
                default:
                    showToast(context.getString(R.string.operate_fail));
                    break;
            }
        }
    };
}
