/*
 * Lists users with their avatar, name, following count and fan count, and a button to follow or
 * unfollow each one. A click on the button goes to onFollowClick. A user who is not logged in gets
 * a toast and the login screen. A logged-in user goes to toggleAttention, which builds a new
 * AttentionAndFans for that row. Its callbacks record the row's user in pendingUser and forward to
 * the shared attentionListener or cancelListener. Those show a toast for the result and, on
 * success, change the fan count and follow flag and redraw. A single Toast is reused for every
 * message.
 */
package com.obdano.multiscreenHelper.onlineVideo.adapter;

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

import java.util.List;

public class UserInfoListAdapter extends BaseAdapter{

	private Context context;
	private List<UserDetail> userInfos;
	private AsyncTask<?, ?, ?> followTask;
	private AsyncTask<?, ?, ?> unfollowTask;
	/**
	 * Shared by every row: each getView call replaces it with the holder of the row being bound.
	 */
	private ViewHolder holder;
	private RefreshListener refreshListener;
	private static String TAG = "UserListAdapter";
	private Toast toast;
	private AttentionAndFans attentionApi;
	/**
	 * This holds the row of the most recent follow toggle. Each toggle gets its own
	 * AttentionAndFans, whose callbacks set pendingUser to the user of the request that replied.
	 */
	private int position;
	private UserDetail pendingUser;
	
	public UserInfoListAdapter(Context context,RefreshListener refreshListener) {
		this.context = context;
		this.refreshListener = refreshListener;
		// Builds a default client wired straight to the shared listeners. toggleAttention replaces
		// it with a per-request client before any follow call.
		attentionApi = new AttentionAndFans(context, attentionListener, cancelListener);
	}
	public List<UserDetail> getUserInfoList() {
		return userInfos;
	}
	public void setUserInfoList(List<UserDetail> userInfos) {
		this.userInfos = userInfos;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// A null list gives zero rows, so the adapter can be attached before setUserInfoList is
		// called.
		return userInfos	== null ? 0 : userInfos.size();
	}
	@Override
	public Object getItem(int arg0) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(final int position, View view,ViewGroup listView) {
		if(view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.microeyeshot_user_list_item, null);
			holder.headImage = (ImageView) view.findViewById(R.id.head_image_view);
			holder.userName = (TextView) view.findViewById(R.id.user_name_text);
			holder.attentionCountText = (TextView) view.findViewById(R.id.attention_count_text);
			holder.fansCountText = (TextView) view.findViewById(R.id.fans_count_text);
			holder.attentionButton = (TextView) view.findViewById(R.id.attention_btn);
			view.setTag(holder);
		}else {
			holder = (ViewHolder) view.getTag();
		}
		// Reads by position straight from the list. The list must have been set and must cover
		// this position.
		UserDetail userInfo = userInfos.get(position);
		holder.userName.setText(userInfo.getUserName());
		loadHeadImage(holder.headImage,userInfo.getHeadUrl());
		String attentionCount = userInfo.getFollowersCount();
		// The count string is put into the localized template as is, with no number formatting.
		String attentionCountStr = String.format(context.getString(R.string.lxcenter_attention), attentionCount);
		holder.attentionCountText.setText(attentionCountStr);
		String fansCount = userInfo.getFansCount();
		String fansCountStr = String.format(context.getString(R.string.lxcenter_fans), fansCount);
		holder.fansCountText.setText(fansCountStr);
		
		// A new listener is attached on every bind and captures this row's position, so a recycled
		// row never acts on the user it showed before.
		holder.attentionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                 onFollowClick(position);
            }
        });
		
			// The logged-in user's own row hides the button with INVISIBLE, which keeps its space
			// in the layout. For other users the label shows unfollow if they are already followed
			// and follow if not.
			if(userInfo.isLoginUser()) {
				holder.attentionButton.setVisibility(View.INVISIBLE);
			} else {
				holder.attentionButton.setVisibility(View.VISIBLE);
				if(userInfo.isIsfollowers()) {
					holder.attentionButton.setText(context.getString(R.string.lxeachfriend_cancle_attention));
				}else {
					holder.attentionButton.setText(context.getString(R.string.lxeachfriend_add_attention));
				}
			}
			return view;
	}

    protected void onFollowClick(int position) {
        // Login state is checked at click time.
        if(UserInfo.getInstance().getLoginOrNot()) {
            toggleAttention(position);
        }else {
            //没登录的用户，提示登录或注册
            if(toast != null) {
                // Reusing one Toast and only changing its text means quick repeat clicks update a
                // single message instead of stacking several.
                toast.setText(context.getString(R.string.no_login));
            }else {
                toast = Toast.makeText(context, context.getString(R.string.no_login), Toast.LENGTH_SHORT);
            }
            toast.show();
            //跳转到登录页面
            Intent mIntent = new Intent(context, LXLoginActivity.class);
            context.startActivity(mIntent);
        }
    
}

	private void toggleAttention(int position) {
	    this.position = position;
	    // The final local ties this request's replies to the row's user. Clicking a second row
	    // replaces attentionApi but does not change which user the first request's reply updates.
	    final UserDetail user = userInfos.get(position);
	    attentionApi = new AttentionAndFans(context, new AttentionAndFans.AttentionUserCallback() {
	        @Override
	        public void CompetionAttentionUser(AttentionAndFans.ActionResult result) {
	            pendingUser = user;
	            attentionListener.CompetionAttentionUser(result);
	        }
	    }, new AttentionAndFans.CancelUserCallback() {
	        @Override
	        public void CompletioncancelUser(AttentionAndFans.ActionResult result) {
	            pendingUser = user;
	            cancelListener.CompletioncancelUser(result);
	        }
	    });
		String userid =userInfos.get(position).getUserid();
		String accountId = UserInfo.getInstance().getUserid(context);
		// The follow flag chooses the call: unfollowed users get attentionUser and followed users
		// get cancelUser. Both send the target's id, the account id and TAG.
		if(!userInfos.get(position).isIsfollowers()) {
			attentionApi.attentionUser(userid, accountId,TAG);
		}else {
			attentionApi.cancelUser(userid, accountId,TAG);
		}
        
    }
    
    /**
     * Handles a follow reply. It takes pendingUser and clears it, and only ATTENTION_SUCCESS
     * changes data. For example, a fan count of "12" becomes "13", the user is marked followed,
     * and the list redraws so the button shows unfollow. Integer.parseInt throws if the stored
     * count is not a decimal integer.
     */
    AttentionAndFans.AttentionUserCallback attentionListener = new AttentionAndFans.AttentionUserCallback() {
        
        @Override
        public void CompetionAttentionUser(AttentionAndFans.ActionResult result) {
            // Reading and clearing in one step keeps a later reply from reusing this user.
            UserDetail user = pendingUser;
            pendingUser = null;
            switch (result) {
            case HTTP_TIMEOUT:
              //网络错误提示
                if(toast != null) {
                   toast.setText(context.getString(R.string.http_time_out));
                }else {
                    toast = Toast.makeText(context, context.getString(R.string.http_time_out), Toast.LENGTH_SHORT);
                }
                toast.show();
                break;
            case HAVE_ATTENTION_THE_USER:
                //已经关注过该用户，提示
                if(toast != null) {
                    toast.setText(context.getString(R.string.have_attention_before));
                 }else {
                     toast = Toast.makeText(context, context.getString(R.string.have_attention_before), Toast.LENGTH_SHORT);
                 }
                 toast.show();
                break;
            case ATTENTION_SUCCESS:
                if(toast != null) {
                    toast.setText(context.getString(R.string.attention_success));
                 }else {
                     toast = Toast.makeText(context, context.getString(R.string.attention_success), Toast.LENGTH_SHORT);
                 }
                 toast.show();
                 int fansCount = Integer.parseInt(user.getFansCount()) + 1;
                 user.setFansCount(fansCount+"");
                 user.setIsfollowers(true);
                 notifyDataSetChanged();
                break;
            default:
                break;
            }
        }
    };
    
    /**
     * Handles an unfollow reply in the same way. Here CANCEL_ATTENTION_SUCCESS turns a fan count
     * of "13" into "12", clears the follow flag and redraws. Timeouts and already-followed results
     * only show a toast.
     */
    AttentionAndFans.CancelUserCallback cancelListener = new AttentionAndFans.CancelUserCallback() {
        
        @Override
        public void CompletioncancelUser(AttentionAndFans.ActionResult result) {
            UserDetail user = pendingUser;
            pendingUser = null;
            switch (result) {
            case HTTP_TIMEOUT:
              //网络错误提示
                if(toast != null) {
                   toast.setText(context.getString(R.string.http_time_out));
                }else {
                    toast = Toast.makeText(context, context.getString(R.string.http_time_out), Toast.LENGTH_SHORT);
                }
                toast.show();
                break;
            case HAVE_ATTENTION_THE_USER:
                //已经关注过该用户，提示
                if(toast != null) {
                    toast.setText(context.getString(R.string.have_attention_before));
                 }else {
                     toast = Toast.makeText(context, context.getString(R.string.have_attention_before), Toast.LENGTH_SHORT);
                 }
                 toast.show();
                break;
            case CANCEL_ATTENTION_SUCCESS: {
                if(toast != null) {
                    toast.setText(context.getString(R.string.cancel_attention_success));
                 }else {
                     toast = Toast.makeText(context, context.getString(R.string.cancel_attention_success), Toast.LENGTH_SHORT);
                 }
                 toast.show();
                 int fansCount = Integer.parseInt(user.getFansCount()) - 1;
                 user.setFansCount(fansCount+"");
                 user.setIsfollowers(false);
                 notifyDataSetChanged();
            }
                break;
            default:
                break;
            }
        }
    };

	/**
	 * Shows the default avatar while loading and if loading fails. dontAnimate turns off Glide's
	 * transition, so a recycled row switches images without a fade.
	 */
	private void loadHeadImage(ImageView headImage,String headUrl) {
		Glide.with(context).load(headUrl)
				.placeholder(R.drawable.default_avatar_boy)
				.error(R.drawable.default_avatar_boy).dontAnimate().into(headImage);
	}
	
	private final class ViewHolder{
		public ImageView headImage;
		public TextView userName;
		public TextView attentionCountText;
		public TextView fansCountText;
		public TextView attentionButton;
	}
	
	/**
	 * Implemented by the owner, which supplies it in the constructor.
	 */
	public interface RefreshListener {
        public void refreshUserList();
    }

}
