/*
 * Shows users with a follow or unfollow button, fed pages through IDataAdapter.notifyDataChanged.
 * A click from a logged-out user shows a toast and opens LXLoginActivity. Otherwise
 * toggleAttention sends a follow or cancel request through a new AttentionAndFans instance. That
 * instance's callbacks set clickedUser and then forward to the shared attentionListener or
 * cancelListener. On success, those listeners toast the result, move the user's fan count by one,
 * flip isfollowers and redraw the list.
 */
package com.obdano.multiscreenHelper.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.me.LXLoginActivity;
import com.obdano.multiscreenHelper.onlineVideo.data.UserDetail;
import com.obdano.multiscreenHelper.onlineVideo.data.UserInfo;
import com.obdano.multiscreenHelper.onlineVideo.entity.AttentionAndFans;
import com.shizhefei.mvc.IDataAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * User list with follow buttons, fed through notifyDataChanged. Each follow click gets its own
 * AttentionAndFans instance, which reports through the two callbacks below.
 */
public class UserListAdapter extends BaseAdapter implements IDataAdapter<List<UserDetail>> {
    /**
     * Starts empty so the first notifyDataChanged can append to it.
     */
    private List<UserDetail> userInfos = new ArrayList<UserDetail>();
    private RefreshListener callback;
    private Context context;
    /**
     * Holds only the holder of the row bound most recently. Click listeners capture the row
     * position, not this field.
     */
    private UserViewHolder viewHolder;
    private static String TAG = "UserListAdapter";
    /**
     * Row of the latest follow click. Callbacks update clickedUser, the user of the request that
     * replied.
     */
    private int clickedPosition;
    private UserDetail clickedUser;
    /**
     * One Toast is reused for every message, so a new message replaces the text of the current
     * toast instead of queueing another.
     */
    private Toast toast;
	private AsyncTask<?, ?, ?> attentionTask;
	private AsyncTask<?, ?, ?> cancelTask;
	/**
	 * Replaced on every follow click in toggleAttention, so requests never go through the instance
	 * built in the constructor.
	 */
	private AttentionAndFans attentionAndFans;
    
    /**
     * Handles unfollow results. It reads clickedUser, which the per-click wrapper in
     * toggleAttention sets immediately before forwarding here.
     */
    AttentionAndFans.CancelUserCallback cancelListener = new AttentionAndFans.CancelUserCallback() {
		@Override
		public void CompletioncancelUser(AttentionAndFans.ActionResult result) {
			switch (result) {
			case HTTP_TIMEOUT:

				if(toast!=null){
					toast.setText(context.getString(R.string.http_time_out));
				}else{
					toast = Toast.makeText(context, context.getString(R.string.http_time_out), Toast.LENGTH_SHORT);
				}
				toast.show();
				break;
			case HAVE_ATTENTION_THE_USER:
				if(toast!=null){
					toast.setText(context.getString(R.string.have_attention_before));
				}else{
					toast = Toast.makeText(context, context.getString(R.string.have_attention_before), Toast.LENGTH_SHORT);
				}
				toast.show();
				break;
			case CANCEL_ATTENTION_SUCCESS:
				
				if(toast!=null){
					toast.setText(context.getString(R.string.cancel_attention_success));
				}else{
					toast = Toast.makeText(context, context.getString(R.string.cancel_attention_success), Toast.LENGTH_SHORT);
				}
				toast.show();
				// The fan count is stored as a string, so it is parsed, decremented and written
				// back; "12" becomes "11". A count that is not an integer throws
				// NumberFormatException here.
				int fansNum = Integer.parseInt(clickedUser.getFansCount());
				fansNum -= 1;
				clickedUser.setFansCount(fansNum + "");
				clickedUser.setIsfollowers(false);
				// Redraws the rows so this user's button text switches back to follow.
				notifyDataSetChanged();
				break;
			default:
				break;
			}

		}
	};
	/**
	 * Handles follow results the same way cancelListener handles unfollow results. On
	 * ATTENTION_SUCCESS it adds one fan, for example "12" to "13", and marks the user as followed.
	 */
	AttentionAndFans.AttentionUserCallback attentionListener = new AttentionAndFans.AttentionUserCallback() {

		@Override
		public void CompetionAttentionUser(AttentionAndFans.ActionResult result) {
			switch (result) {
			case HTTP_TIMEOUT:
				
				if(toast!=null){
					toast.setText(context.getString(R.string.http_time_out));
				}else{
					toast = Toast.makeText(context, context.getString(R.string.http_time_out), Toast.LENGTH_SHORT);
				}
				toast.show();
				break;
			case HAVE_ATTENTION_THE_USER:
				if(toast!=null){
					toast.setText(context.getString(R.string.have_attention_before));
				}else{
					toast = Toast.makeText(context, context.getString(R.string.have_attention_before), Toast.LENGTH_SHORT);
				}
				toast.show();
				break;
			case ATTENTION_SUCCESS:
				
				if(toast!=null){
					toast.setText(context.getString(R.string.attention_success));
				}else{
					toast = Toast.makeText(context, context.getString(R.string.attention_success), Toast.LENGTH_SHORT);
				}
				toast.show();
				int fansNum = Integer.parseInt(clickedUser.getFansCount());
				fansNum += 1;
				clickedUser.setFansCount(fansNum + "");
				clickedUser.setIsfollowers(true);
				notifyDataSetChanged();
				break;

			default:
				break;
			}

		}
	};
	

    public UserListAdapter(Context context, RefreshListener callback) {
        this.context = context;
        this.callback = callback;

        // This instance uses the shared listeners directly, which read clickedUser.
        // toggleAttention builds a new instance before every request it sends.
        attentionAndFans = new  AttentionAndFans(this.context, attentionListener, cancelListener);
    }

    @Override
    public void notifyDataChanged(List<UserDetail> userInfos, boolean isRefresh) {
        // isRefresh true clears the rows so the incoming page replaces them. false appends the
        // page after the rows already shown.
        if (isRefresh) {
            this.userInfos.clear();
        }
        this.userInfos.addAll(userInfos);
        notifyDataSetChanged();
    }

    @Override
    public List<UserDetail> getData() {
        return userInfos;
    }

    public List<UserDetail> getUserInfoList() {
        return userInfos;
    }

    public void setUserInfoList(List<UserDetail> infoList) {
        // Does not call notifyDataSetChanged, so the view shows the new list only when it next
        // redraws. A null list makes getCount return 0.
        this.userInfos = infoList;
    }

    @Override
    public int getCount() {
        return userInfos == null ? 0 : userInfos.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // Views are looked up only when a row is first inflated. A recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            viewHolder = new UserViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.microeyeshot_user_list_item, null);
            viewHolder.headImage = (ImageView) convertView.findViewById(R.id.head_image_view);
            viewHolder.userNameText = (TextView) convertView.findViewById(R.id.user_name_text);
            viewHolder.attentionCountText = (TextView) convertView.findViewById(R.id.attention_count_text);
            viewHolder.fansCountText = (TextView) convertView.findViewById(R.id.fans_count_text);
            viewHolder.attentionButton = (TextView) convertView.findViewById(R.id.attention_btn);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (UserViewHolder) convertView.getTag();
        }
        
        UserDetail userDetail = userInfos.get(position);

        viewHolder.userNameText.setText(userDetail.getUserName());  // 用户昵称
        
        loadHeadImage(viewHolder.headImage, userDetail.getHeadUrl());

        String followers = userDetail.getFollowersCount();
        String attentionString = String.format(context.getString(R.string.lxcenter_attention),
				followers);
		viewHolder.attentionCountText.setText(attentionString);
		
		String fans = userDetail.getFansCount();
		String fansString = String.format(
				context.getString(R.string.lxcenter_fans),
				fans);
		viewHolder.fansCountText.setText(fansString);
        
        // A new listener is set on every bind, so a recycled button reports the row it now shows.
        viewHolder.attentionButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onAttentionClick(position);
			}
		});
        // The logged-in user's own row hides the button with INVISIBLE, which keeps its space in
        // the layout.
        if (userDetail.isLoginUser()) {
        	viewHolder.attentionButton.setVisibility(View.INVISIBLE);
        } else {
        	viewHolder.attentionButton.setVisibility(View.VISIBLE);
        	if (userDetail.isIsfollowers()) {
				viewHolder.attentionButton.setText(context.getString(R.string.lxeachfriend_cancle_attention));
        	} else {
				viewHolder.attentionButton.setText(context.getString(R.string.lxeachfriend_add_attention));
			}
        }
        return convertView;
    }
    protected void onAttentionClick(int position) {
		// Without a login no request is sent; the no_login toast shows and the login screen opens.
		if (UserInfo.getInstance().getLoginOrNot()) {
			toggleAttention(position);
		} else {
			if(toast!=null){
				toast.setText(context.getString(R.string.no_login));
			}else{
				toast = Toast.makeText(context, context.getString(R.string.no_login), Toast.LENGTH_SHORT);
			}
			toast.show();
			Intent intent = new Intent(context, LXLoginActivity.class);
			context.startActivity(intent);
		}

	}
    
    private void toggleAttention(int position) {
		clickedPosition = position;
		final UserDetail user = userInfos.get(position);
		// Each click gets a fresh instance whose callbacks capture this row's user. A late reply
		// therefore updates the user it was sent for, even if another row was clicked in between.
		attentionAndFans = new AttentionAndFans(context, new AttentionAndFans.AttentionUserCallback() {
			@Override
			public void CompetionAttentionUser(AttentionAndFans.ActionResult result) {
				clickedUser = user;
				attentionListener.CompetionAttentionUser(result);
			}
		}, new AttentionAndFans.CancelUserCallback() {
			@Override
			public void CompletioncancelUser(AttentionAndFans.ActionResult result) {
				clickedUser = user;
				cancelListener.CompletioncancelUser(result);
			}
		});
		String otherUserId = userInfos.get(position).getUserid();
		String userId = UserInfo.getInstance().getUserid(context);
		// The current follow state picks the request: an unfollowed user gets attentionUser and a
		// followed user gets cancelUser. Both take the other user's id, the logged-in user's id
		// and TAG.
		if (!userInfos.get(position).isIsfollowers()) {
			attentionAndFans.attentionUser(otherUserId, userId, TAG);
		} else {
			attentionAndFans.cancelUser(otherUserId, userId, TAG);
		}
	}

    private void loadHeadImage(ImageView headImage, String headImageUrl) {

        // The default avatar shows while the image loads and if it fails. dontAnimate turns off
        // Glide's transition, so the image appears without a fade.
        Glide.with(context)
                .load(headImageUrl)
                .placeholder(R.drawable.default_avatar_boy)

                .error(R.drawable.default_avatar_boy)
                .dontAnimate()
                .into(headImage);

    }

    private final class UserViewHolder {
        public ImageView headImage;      // 用户头像
        public TextView userNameText;    // 用户昵称
        public TextView attentionCountText;  // 关注人数
        public TextView fansCountText;   // 粉丝数量
        public TextView attentionButton; // 关注按钮
    }

    public interface RefreshListener {
        void refreshUserList();
    }
}
