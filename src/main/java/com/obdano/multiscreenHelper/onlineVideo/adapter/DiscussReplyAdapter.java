/*
 * Shows the replies under one top-level comment, one ReplyDiscuss per row, as "author 回复 target :
 * text" with both names coloured. An item with no author is the footer row. It becomes a link that
 * either asks the DiscussActions callback for all replies or collapses them again, chosen by how
 * many items the list holds. The parent DiscussAdapter sets userId, commentID, secondReplyCount
 * and the callback on each bind. Every callback request carries commentID, and nothing reaches the
 * callback unless it is set and reports a video id other than -1.
 */
package com.obdano.multiscreenHelper.onlineVideo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.me.LXFriendDetailActivity;
import com.obdano.multiscreenHelper.me.LXLoginActivity;
import com.obdano.multiscreenHelper.onlineVideo.callback.DiscussActions;
import com.obdano.multiscreenHelper.onlineVideo.data.ReplyDiscuss;
import com.obdano.multiscreenHelper.onlineVideo.data.UserBrief;
import com.obdano.multiscreenHelper.onlineVideo.data.UserInfo;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;

import java.util.List;

/**
 * 视频详情评论二级回复列表的Adapter
 */
public class DiscussReplyAdapter extends SparseHolderAdapter<ReplyDiscuss> {

    /**
     * Item count above which the footer row means the list is expanded.
     */
    private static final int MAX_COLLAPSED_REPLY_COUNT = 5;
    private DiscussActions discussCallback;
    /**
     * Parent comment id; replies here are posted against it whichever reply was tapped.
     */
    private int commentID;
    /**
     * Total reply count of the parent comment, which may exceed the loaded rows. It is shown in
     * the "more" link and sent with addMoreReply.
     */
    private int secondReplyCount;
    /**
     * The parent comment author's id, compared with reply targets in bindView. It must be non-null
     * before a row whose author and target share an id is bound.
     */
    private String userId;

    public DiscussReplyAdapter(Context context, List<ReplyDiscuss> list) {
        super(context, list);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Footer rows have no author and are skipped here; their taps go through the content_more
     * listener instead.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //评论点击，回复处理
        ReplyDiscuss replyDiscuss = (ReplyDiscuss) getItem(position);
        if (replyDiscuss != null && replyDiscuss.getPerson() != null) {
            sendReply(commentID, replyDiscuss.getPerson(), replyDiscuss.getReplyPerson());
        }
    }

    @Override
    protected View createView(ReplyDiscuss object, SparseArray<View> viewSparseArray) {
        View view = inflater.inflate(R.layout.microeyeshot_video_detail_discuss_levelb_item_layout, null);
        viewSparseArray.put(R.id.content_text, view.findViewById(R.id.content_text));
        viewSparseArray.put(R.id.content_more, view.findViewById(R.id.content_more));
        viewSparseArray.put(R.id.comment_main_rl, view.findViewById(R.id.comment_main_rl));
        return view;
    }

    /**
     * Each branch sets the visibility of both the reply layout and the footer link, since the same
     * view may have shown the other kind of row earlier.
     */
    @Override
    protected void bindView(ReplyDiscuss object, View view, SparseArray<View> viewSparseArray) {
        TextView contentText = (TextView) viewSparseArray.get(R.id.content_text);
        TextView contentMore = (TextView) viewSparseArray.get(R.id.content_more);
        View commentMainLayout = viewSparseArray.get(R.id.comment_main_rl);
        if (object.getPerson() == null) {
            // Example: 6 loaded replies plus the footer gives 7 items, above 5, so the footer
            // offers to collapse. 3 replies plus the footer gives 4, so it offers more.
            if (getCount() > MAX_COLLAPSED_REPLY_COUNT) {
                contentMore.setOnClickListener(new MoreReplyClickListener(false));
                commentMainLayout.setVisibility(View.GONE);
                contentMore.setVisibility(View.VISIBLE);
                contentMore.setText(context.getString(R.string.discuss_reply_less));
            } else {
                contentMore.setOnClickListener(new MoreReplyClickListener(true));
                commentMainLayout.setVisibility(View.GONE);
                contentMore.setVisibility(View.VISIBLE);
                // The discuss_reply_more string is formatted with the total count, not the number
                // loaded.
                contentMore.setText(String.format(context.getString(R.string.discuss_reply_more), secondReplyCount));
            }
        } else {
            commentMainLayout.setVisibility(View.VISIBLE);
            contentMore.setVisibility(View.GONE);
            String personName = object.getPerson().getUserName();
            String replyPersonName = null;
            // The author's name comes first, so its colour span can start at 0.
            StringBuilder allReplyStr = new StringBuilder(personName);
            if (object.getReplyPerson() != null) {
                // When the ids differ, the target is always named.
                if (!object.getPerson().getUserid().equals(object.getReplyPerson().getUserid())) {
                    replyPersonName = object.getReplyPerson().getUserName();
                    allReplyStr.append(" 回复 ").append(replyPersonName);
                } else {
                    // When the ids match, someone is replying to themselves, and the target is
                    // named only if that person is not the parent comment's author. So the author
                    // answering his own comment shows "A : text", and anyone else shows "A 回复 A :
                    // text".
                    if (!userId.equals(object.getReplyPerson().getUserid())) {
                        replyPersonName = object.getReplyPerson().getUserName();
                        allReplyStr.append(" 回复 ").append(replyPersonName);
                    }
                }
            }
            allReplyStr.append(" : ").append(object.getComment());
            SpannableStringBuilder reply = new SpannableStringBuilder(allReplyStr);
            // Colours the author's name, the first personName.length() characters.
            reply.setSpan(new ForegroundColorSpan(Color.rgb(37, 143, 217)), 0, personName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (replyPersonName != null) {
                // Searching from the end of the author's name finds the target even when both
                // names are equal. "Tom 回复 Tom : hi" gives index 7, not 0.
                int index = allReplyStr.indexOf(replyPersonName, personName.length());
                if (-1 != index) {
                    reply.setSpan(new ForegroundColorSpan(Color.rgb(37, 143, 217)), index, index + replyPersonName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            contentText.setText(reply);
        }
    }

    /**
     * 评论二级
     */
    private void sendReply(int commentID, UserBrief userBrief, UserBrief replyPerson) {
        // An empty stored user id means nobody is logged in, so the login screen opens instead.
        String tempUserID = UserInfo.getInstance().getUserid(context);
        if (TextUtils.isEmpty(tempUserID)) {
            Intent intent = new Intent();
            intent.setClass(context, LXLoginActivity.class);
            context.startActivity(intent);
        } else {
            // By default, the reply targets the tapped reply's author.
            String replyPersonID = userBrief.getUserid().trim();
            String replyPersonName = userBrief.getUserName();
            // Tapping your own reply redirects the target to the person you had replied to, if
            // that person has an id. For example, when user U taps "U 回复 V : …", the new reply
            // goes to V.
            if (tempUserID.equals(replyPersonID) && replyPerson != null && !TextUtils.isEmpty(replyPerson.getUserid())) {
                replyPersonID = replyPerson.getUserid().trim();
                replyPersonName = replyPerson.getUserName();
            }
            // Without a callback, or with video id -1, the reply is dropped silently.
            if (discussCallback != null && discussCallback.getVideoID() != -1) {
                discussCallback.addLevelBDiscuss(commentID, replyPersonID, replyPersonName);
                /**
                 * 友盟统计：微眼镜视频详情评论列表——回复最终次数
                 */
                AnalyticsEvents.onMobclickAgentEvent(context, "Video_Detail_Comment", "Comment_Type", context.getResources().getString(R.string.umeng_video_comment_reply));
            }
        }
    }

    private class ReplyItemClickListener implements View.OnClickListener {

        /**
         * Does the same as onItemClick, for the single reply captured at construction.
         */
        private ReplyDiscuss reply;

        public ReplyItemClickListener(ReplyDiscuss reply) {
            this.reply = reply;
        }

        @Override
        public void onClick(View v) {
            sendReply(commentID, reply.getPerson(), reply.getReplyPerson());
        }
    }

    //全部回复监听
    private class MoreReplyClickListener implements View.OnClickListener {

        /**
         * True means the footer currently offers more replies; the constructor always overwrites
         * this initial value.
         */
        private boolean expanded = true;

        public MoreReplyClickListener(boolean expanded) {
            this.expanded = expanded;
        }

        @Override
        public void onClick(View v) {
            // This listener does not change the list itself; only the callback acts on the click.
            if (expanded) {
                if (discussCallback != null && discussCallback.getVideoID() != -1) {
                    discussCallback.addMoreReply(commentID, 1, secondReplyCount);
                    /**
                     * 友盟统计：微眼镜视频详情评论列表——回复最终次数
                     */
                    AnalyticsEvents.onMobclickAgentEvent(context, "Video_Detail_Comment", "Comment_Type", context.getResources().getString(R.string.umeng_video_comment_reply));
                }
            } else {
                // Collapsing also does nothing when the callback is missing or the video id is -1.
                if (discussCallback != null && discussCallback.getVideoID() != -1) {
                    discussCallback.cancelMoreReply(commentID, 1, 4);
                }
            }
        }
    }

    //头像点击事件
    private class FriendClickListener implements View.OnClickListener {

        private String userId;

        public FriendClickListener(String userId) {
            this.userId = userId;
        }

        @Override
        public void onClick(View v) {
            // Opens the profile screen with the id under the "userID" extra.
            Intent intent = new Intent(context, LXFriendDetailActivity.class);
            intent.putExtra("userID", userId);
            context.startActivity(intent);
        }
    }

    public DiscussActions getDiscussCallback() {
        return discussCallback;
    }

    /**
     * The parent DiscussAdapter sets this on every bind of the parent row.
     */
    public void setDiscussCallback(DiscussActions discussCallback) {
        this.discussCallback = discussCallback;
    }

    public int getCommentID() {
        return commentID;
    }

    public void setCommentID(int commentID) {
        this.commentID = commentID;
    }

    public int getSecondRecommentCount() {
        return secondReplyCount;
    }

    /**
     * Stores into secondReplyCount, which feeds the footer text and addMoreReply.
     */
    public void setSecondRecommentCount(int secondRecommentCount) {
        this.secondReplyCount = secondRecommentCount;
    }

    public String getUserID() {
        return userId;
    }

    /**
     * Parent author's id, compared against reply targets in bindView.
     */
    public void setUserID(String userID) {
        this.userId = userID;
    }
}
