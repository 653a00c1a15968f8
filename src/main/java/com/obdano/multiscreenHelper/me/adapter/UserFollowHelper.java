/*
 * Fills the user rows of NewFansAdapter and RecommendFriendAdapter, opens a user's page, and sends
 * follow or unfollow requests through AttentionAndFans. A click on a row's button checks the login
 * first: a logged-out click shows a toast and opens LXLoginActivity, otherwise already-followed
 * users get an unfollow request and the rest a follow request. Each request's callback stores its
 * own user in clickedUser and then forwards to attentionListener or cancelListener. These toast
 * the result and, on success or an already-in-that-state reply, change that user's fan count and
 * follow flag in place and run the adapter's redraw.
 */
package com.obdano.multiscreenHelper.me.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.me.LXFriendDetailActivity;
import com.obdano.multiscreenHelper.me.LXLoginActivity;
import com.obdano.multiscreenHelper.onlineVideo.data.UserDetail;
import com.obdano.multiscreenHelper.onlineVideo.data.UserInfo;
import com.obdano.multiscreenHelper.onlineVideo.entity.AttentionAndFans;

/**
 * The user rows' part that NewFansAdapter and RecommendFriendAdapter share: binds a user row
 * (avatar, name, follow and fan counts and a follow / unfollow button), opens a user's page, and
 * sends the follow / unfollow requests; a reply shows a toast, updates the clicked user's fan count
 * and follow flag and asks the adapter to redraw.
 */
final class UserFollowHelper {

    private final Context context;
    /**
     * The adapter's tag, sent with the follow / unfollow requests.
     */
    private final String tag;
    /**
     * Redraws the adapter's rows.
     */
    private final Runnable redraw;
    private Toast toast;
    /**
     * The user of the request whose reply is being handled; the follow / unfollow reply applies to it.
     */
    private UserDetail clickedUser;

    UserFollowHelper(Context context, String tag, Runnable redraw) {
        this.context = context;
        this.tag = tag;
        this.redraw = redraw;
    }

    /**
     * Fills a user row: name, avatar, follow and fan counts, and the follow / unfollow button
     * (hidden for the logged-in user).
     */
    void bindUser(TextView userName, ImageView headImage, TextView attentionCount, TextView fansCount,
                  TextView attentionButton, final UserDetail user) {
        userName.setText(user.getUserName());
        loadHeadImage(headImage, user.getHeadUrl());
        // The counts pass through countText, so a null or empty count shows as "0".
        attentionCount.setText(String.format(context.getString(R.string.lxcenter_attention),
                countText(user.getFollowersCount())));
        fansCount.setText(String.format(context.getString(R.string.lxcenter_fans),
                countText(user.getFansCount())));
        if (user.isLoginUser()) {
            // The logged-in user's own row hides the button but keeps its space, and clears the
            // listener so a recycled row cannot send a request for the user it showed before.
            attentionButton.setVisibility(View.INVISIBLE);
            attentionButton.setOnClickListener(null);
        } else {
            attentionButton.setVisibility(View.VISIBLE);
            // The label follows the current flag, showing the cancel text when followed and the
            // add text otherwise, and it flips after applyFollow redraws.
            attentionButton.setText(context.getString(user.isIsfollowers()
                    ? R.string.lxeachfriend_cancle_attention : R.string.lxeachfriend_add_attention));
            // A new listener on each bind captures this row's user, so a recycled view always acts
            // on the user it now shows.
            attentionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAttentionClick(user);
                }
            });
        }
    }

    /**
     * Opens the given user's page.
     */
    void openUserDetail(UserDetail user) {
        Intent intent = new Intent(context, LXFriendDetailActivity.class);
        intent.putExtra("userID", user.getUserid());
        // The user's page receives the follow and login flags as the list row knows them.
        intent.putExtra("isLoginUserAttention", user.isIsfollowers());
        intent.putExtra("isLoginUser", user.isLoginUser());
        context.startActivity(intent);
    }

    void loadHeadImage(ImageView headImage, String headUrl) {
        // Shows the default avatar while loading and on error, and dontAnimate sets the image with
        // no transition.
        Glide.with(context)
                .load(headUrl)
                .placeholder(R.drawable.default_avatar_boy)
                .error(R.drawable.default_avatar_boy)
                .dontAnimate()
                .into(headImage);
    }

    private static String countText(String count) {
        // Maps null or empty to "0" and passes anything else through unchanged, which can still be
        // non-numeric, so applyFollow parses with a fallback.
        return TextUtils.isEmpty(count) ? "0" : count;
    }

    private void onAttentionClick(final UserDetail user) {
        if (UserInfo.getInstance().getLoginOrNot()) {
            AttentionAndFans attentionAndFans = new AttentionAndFans(context, new AttentionAndFans.AttentionUserCallback() {
                @Override
                public void CompetionAttentionUser(AttentionAndFans.ActionResult result) {
                    // The user is recorded when the reply arrives rather than at click time, so
                    // each reply updates the user of its own request.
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
            // The logged-in user's id is sent with the target user's id and the adapter's tag.
            String userId = UserInfo.getInstance().getUserid(context);
            // The current flag chooses the request: a followed user gets cancelUser, any other
            // gets attentionUser.
            if (user.isIsfollowers()) {
                attentionAndFans.cancelUser(user.getUserid(), userId, tag);
            } else {
                attentionAndFans.attentionUser(user.getUserid(), userId, tag);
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
        // Nothing to update before any reply has set a user.
        if (clickedUser == null) {
            return;
        }
        int fans;
        try {
            // A count of "12" with delta 1 becomes "13", while "" or "abc" parses as 0.
            fans = Integer.parseInt(countText(clickedUser.getFansCount()).trim());
        } catch (NumberFormatException e) {
            fans = 0;
        }
        // The max keeps a -1 delta from going below zero, so "0" stays "0".
        clickedUser.setFansCount(Math.max(0, fans + delta) + "");
        // The flag is set even when delta is 0, so an already-followed or already-cancelled reply
        // still brings the button in line.
        clickedUser.setIsfollowers(followed);
        redraw.run();
    }

    private void showToast(String text) {
        // One toast is reused, so a new message replaces the one shown instead of queuing behind
        // it.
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
                case ATTENTION_SUCCESS:
                    showToast(context.getString(R.string.attention_success));
                    // Only a fresh follow adds a fan, while an earlier follow just syncs the flag.
                    applyFollow(true, 1);
                    break;
                case HAVE_ATTENTION_THE_USER:
                    showToast(context.getString(R.string.have_attention_before));
                    applyFollow(true, 0);
                    break;
                // Timeouts and any other result leave the user unchanged, so the button keeps its
                // old label.
                case HTTP_TIMEOUT:
                    showToast(context.getString(R.string.http_time_out));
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
                case CANCEL_ATTENTION_SUCCESS:
                    showToast(context.getString(R.string.cancel_attention_success));
                    // A successful unfollow removes one fan, while an already-cancelled reply
                    // shows the failure text but still marks the user as not followed.
                    applyFollow(false, -1);
                    break;
                case HAVE_CANCEL_ATTENTION_THE_USER:
                    showToast(context.getString(R.string.operate_fail));
                    applyFollow(false, 0);
                    break;
                case HTTP_TIMEOUT:
                    showToast(context.getString(R.string.http_time_out));
                    break;
                default:
                    showToast(context.getString(R.string.operate_fail));
                    break;
            }
        }
    };
}
