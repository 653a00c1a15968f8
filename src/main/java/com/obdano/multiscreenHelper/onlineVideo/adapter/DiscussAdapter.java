/*
 * Binds the top-level comments of a video's comment list, one DiscussLevel per row, and nests each
 * comment's replies in an inner ListView driven by a DiscussReplyAdapter. bindView fills in the
 * author, time, praise state and text, then builds the reply list. When the comment has more than
 * COLLAPSED_REPLY_COUNT replies in total, it appends a blank ReplyDiscuss as a footer row. Reply
 * and praise taps open the login screen when no user is logged in. Otherwise they go to the
 * DiscussActions callback, which must be set and report a video id other than -1. The same
 * callback is handed to each nested reply adapter on every bind.
 */
package com.obdano.multiscreenHelper.onlineVideo.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.me.LXFriendDetailActivity;
import com.obdano.multiscreenHelper.me.LXLoginActivity;
import com.obdano.multiscreenHelper.onlineVideo.callback.DiscussActions;
import com.obdano.multiscreenHelper.onlineVideo.data.Discuss;
import com.obdano.multiscreenHelper.onlineVideo.data.DiscussLevel;
import com.obdano.multiscreenHelper.onlineVideo.data.ReplyDiscuss;
import com.obdano.multiscreenHelper.onlineVideo.data.UserInfo;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;
import com.shizhefei.mvc.IDataAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频详情评论列表的Adapter
 */
public class DiscussAdapter extends SparseHolderAdapter<DiscussLevel> implements IDataAdapter<List<DiscussLevel>> {

    /**
     * Total reply count above which the nested list gets a footer row. DiscussReplyAdapter's
     * threshold of 5 is this plus the footer, so the two limits must move together.
     */
    private static final int COLLAPSED_REPLY_COUNT = 4;
    /**
     * Stays null until setDiscussCallback is called; while null, replies are dropped and praise
     * shows the failure toast.
     */
    private DiscussActions discussCallback;

    public DiscussAdapter(Context context, List<DiscussLevel> list) {
        super(context, list);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * A row tap replies to the top-level comment's author; rows without a comment or author are
     * ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //评论点击，回复处理
        DiscussLevel discuss = (DiscussLevel) getItem(position);
        if (discuss != null && discuss.getDiscussLevelA() != null &&
                discuss.getDiscussLevelA().getPerson() != null) {
            sendReply(discuss.getDiscussLevelA().getCommentID(),
                    discuss.getDiscussLevelA().getPerson().getUserid(),
                    discuss.getDiscussLevelA().getPerson().getUserName());
        }
    }

    /**
     * Each child view is cached in the SparseArray under its own id, so bindView can fetch it
     * by that same id without calling findViewById again.
     */
    @Override
    protected View createView(DiscussLevel object, SparseArray<View> viewSparseArray) {
        View layout = inflater.inflate(R.layout.microeyeshot_video_detail_discuss_item_layout, null);
        viewSparseArray.put(R.id.user_head_img, layout.findViewById(R.id.user_head_img));
        viewSparseArray.put(R.id.user_name_text, layout.findViewById(R.id.user_name_text));
        viewSparseArray.put(R.id.time_text, layout.findViewById(R.id.time_text));
        viewSparseArray.put(R.id.praise_text, layout.findViewById(R.id.praise_text));
        viewSparseArray.put(R.id.praise_btn, layout.findViewById(R.id.praise_btn));
        viewSparseArray.put(R.id.praise_layout, layout.findViewById(R.id.praise_layout));
        viewSparseArray.put(R.id.hot_flag, layout.findViewById(R.id.hot_flag));
        viewSparseArray.put(R.id.content_text, layout.findViewById(R.id.content_text));
        viewSparseArray.put(R.id.deliver_line, layout.findViewById(R.id.deliver_line));
        viewSparseArray.put(R.id.second_comment_list_view, layout.findViewById(R.id.second_comment_list_view));
        return layout;
    }

    /**
     * Sets each child's visibility, image, text and listener in both branches of its checks, since
     * the row may still show an earlier item. When the item has no top-level comment, nothing is
     * touched.
     */
    @Override
    protected void bindView(DiscussLevel object, View view, SparseArray<View> viewSparseArray) {
        //绑定视图和数据
        ImageView headImg = (ImageView) viewSparseArray.get(R.id.user_head_img);
        TextView nameText = (TextView) viewSparseArray.get(R.id.user_name_text);
        TextView timeText = (TextView) viewSparseArray.get(R.id.time_text);
        TextView praiseText = (TextView) viewSparseArray.get(R.id.praise_text);
        ImageView praiseBtn = (ImageView) viewSparseArray.get(R.id.praise_btn);
        ImageView hotFlag = (ImageView) viewSparseArray.get(R.id.hot_flag);
        LinearLayout praiseLayout = (LinearLayout) viewSparseArray.get(R.id.praise_layout);
        TextView contentText = (TextView) viewSparseArray.get(R.id.content_text);
        View deliverLine = viewSparseArray.get(R.id.deliver_line);
        ListView secondCommentListView = (ListView) viewSparseArray.get(R.id.second_comment_list_view);
        Discuss discuss = object.getDiscussLevelA();
        if (discuss != null) {
            // A tap on the avatar opens the author's profile.
            headImg.setOnClickListener(new AvatarClickListener(discuss.getPerson().getUserid()));
            // With an empty head URL the default avatar is shown instead.
            if (!TextUtils.isEmpty(discuss.getPerson().getHeadUrl())) {
                com.bumptech.glide.Glide.with(context)
                        .load(discuss.getPerson().getHeadUrl())
                        .placeholder(R.drawable.default_avatar_boy)  //占位图设置
                        .error(R.drawable.default_avatar_boy)  //错误图设置
                        .dontAnimate() //无需过渡效果
                        .into(headImg);
            } else {
                com.bumptech.glide.Glide.with(context)
                        .load(R.drawable.default_avatar_boy)
                        .dontAnimate()
                        .into(headImg);
            }
            nameText.setText(discuss.getPerson().getUserName());
            // Concatenating with "" turns the int into a String, so the setText(CharSequence)
            // overload is used; setText(int) would read the count as a string resource id. For
            // example, 12 praises shows "12".
            praiseText.setText("" + discuss.getPraiseCount());
            // set_top equal to 1 shows the hot flag; any other value, including 0, hides it.
            if (discuss.getSet_top() == 1) {
                hotFlag.setVisibility(View.VISIBLE);
            } else {
                hotFlag.setVisibility(View.GONE);
            }
            // The icon reflects whether the current user has already praised this comment.
            if (discuss.isPraise()) {
                praiseBtn.setImageResource(R.drawable.mes_icon_recommended);
            } else {
                praiseBtn.setImageResource(R.drawable.mes_icon_recommend);
            }
            timeText.setText(discuss.getTime());
            contentText.setText(discuss.getComment());
            // One listener is shared by the layout, icon and count, so a tap on any of them
            // praises the same Discuss captured here.
            PraiseClickListener praiseClickListener = new PraiseClickListener(discuss);
            praiseLayout.setOnClickListener(praiseClickListener);
            praiseBtn.setOnClickListener(praiseClickListener);
            praiseText.setOnClickListener(praiseClickListener);
            //评论二级列表的显示
            List<ReplyDiscuss> replyDiscusses = object.getDiscussLevelBs();
            // A null or empty reply list hides both the nested list and the divider line.
            if (replyDiscusses != null && !replyDiscusses.isEmpty()) {
                secondCommentListView.setVisibility(View.VISIBLE);
                deliverLine.setVisibility(View.VISIBLE);
                // A row bound before already carries its DiscussReplyAdapter in the nested list,
                // so it is reused through setList instead of being rebuilt; the cast expects no
                // other adapter type there.
                DiscussReplyAdapter discussReplyAdapter =
                        (DiscussReplyAdapter) secondCommentListView.getAdapter();
                // A fresh list is built on each bind, so the appended footer never lands in the
                // comment's own reply list.
                List<ReplyDiscuss> data = new ArrayList<ReplyDiscuss>();
                // Example: 10 replies in total with 6 loaded gives the 6 replies plus a blank
                // footer, 7 items, which the reply adapter shows with the "less" link. With a
                // total of 4 or fewer, all loaded replies show without a footer.
                if (discuss.getSecondcommentcount() > COLLAPSED_REPLY_COUNT && replyDiscusses.size() > COLLAPSED_REPLY_COUNT) {
                    //如果缓存数据大于CollapsedReplyCount，不折叠
                    ReplyDiscuss replyDiscuss = new ReplyDiscuss();
                    data.addAll(replyDiscusses);
                    // DiscussReplyAdapter renders an item with no person as the footer link rather
                    // than as a reply.
                    data.add(replyDiscuss);
                } else if (discuss.getSecondcommentcount() > COLLAPSED_REPLY_COUNT && replyDiscusses.size() <= COLLAPSED_REPLY_COUNT) {
                    //如果缓存数据小于CollapsedReplyCount，显示CollapsedReplyCount条
                    ReplyDiscuss replyDiscuss = new ReplyDiscuss();
                    // Example: 10 replies in total with 3 loaded. Size is at most
                    // COLLAPSED_REPLY_COUNT here, so all 3 are copied, and the footer makes 4
                    // items, shown with the "more" link carrying the total of 10.
                    data.addAll(replyDiscusses.size() > COLLAPSED_REPLY_COUNT ?
                            replyDiscusses.subList(0, COLLAPSED_REPLY_COUNT) : replyDiscusses);
                    data.add(replyDiscuss);
                } else {
                    //回复数不超过CollapsedReplyCount，全部显示
                    data.addAll(replyDiscusses);
                }
                // The first bind also makes the nested adapter the nested list's click handler, so
                // taps on reply rows reach DiscussReplyAdapter.onItemClick.
                if (discussReplyAdapter == null) {
                    discussReplyAdapter = new DiscussReplyAdapter(context, data);
                    secondCommentListView.setAdapter(discussReplyAdapter);
                    secondCommentListView.setOnItemClickListener(discussReplyAdapter);
                } else {
                    discussReplyAdapter.setList(data);
                }
                // These are set on every bind, the reused adapter included, because it may still
                // hold the previous comment's author, id, callback and count.
                discussReplyAdapter.setUserID(discuss.getPerson().getUserid());
                discussReplyAdapter.setCommentID(discuss.getCommentID());
                discussReplyAdapter.setDiscussCallback(discussCallback);
                discussReplyAdapter.setSecondRecommentCount(discuss.getSecondcommentcount());
            } else {
                // The divider is hidden together with the nested list.
                secondCommentListView.setVisibility(View.GONE);
                deliverLine.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Replaces the whole list with data, as IDataAdapter requires; isHasMore has no effect here.
     */
    @Override
    public void notifyDataChanged(List<DiscussLevel> data, boolean isHasMore) {
        setList(data);
    }

    /**
     * Hands back the adapter's current list for IDataAdapter.
     */
    @Override
    public List<DiscussLevel> getData() {
        return getList();
    }

    /**
     * 评论一级
     */
    private void sendReply(int commentID, String userID, String userName) {
        // An empty stored user id means nobody is logged in, so the login screen opens instead of
        // the reply.
        String tempUserID = UserInfo.getInstance().getUserid(context);
        if (TextUtils.isEmpty(tempUserID)) {
            Intent intent = new Intent();
            intent.setClass(context, LXLoginActivity.class);
            context.startActivity(intent);
        } else {
            // The reply goes through only with a callback and a video id other than -1; otherwise
            // the tap does nothing and shows no message. The analytics event is logged only after
            // the callback is called.
            if (discussCallback != null && discussCallback.getVideoID() != -1) {

                discussCallback.addLevelBDiscuss(commentID, userID, userName);
                /**
                 * 友盟统计：微眼镜视频详情评论列表——回复点击次数
                 */
                AnalyticsEvents.onMobclickAgentEvent(context, "Video_Detail_Comment", "Comment_Type", context.getResources().getString(R.string.umeng_video_comment_reply));
            }
        }
    }

    //点赞监听
    private class PraiseClickListener implements View.OnClickListener {

        /**
         * The comment captured at bind time; the click acts on this object, not on whatever the
         * row shows later.
         */
        private Discuss comment;

        public PraiseClickListener(Discuss comment) {
            this.comment = comment;
        }

        @Override
        public void onClick(View v) {
            String userID = UserInfo.getInstance().getUserid(context);
            if (TextUtils.isEmpty(userID)) {
                Intent intent = new Intent();
                intent.setClass(context, LXLoginActivity.class);
                context.startActivity(intent);
            } else {
                // An already praised comment only shows a toast, so a second praise never reaches
                // the callback.
                if (comment.isPraise()) {
                    Toast.makeText(context, context.getString(R.string.have_praised), Toast.LENGTH_SHORT).show();
                } else {
                    // Without a callback, or with video id -1, praise fails with the operate_fail
                    // toast, unlike replies, which fail silently.
                    if (discussCallback != null && discussCallback.getVideoID() != -1) {
                        discussCallback.addDiscussPraise(comment.getCommentID());
                        /**
                         * 友盟统计：微眼镜视频详情评论列表——赞的总次数
                         */
                        AnalyticsEvents.onMobclickAgentEvent(v.getContext(), "Video_Detail_Comment", "Comment_Type", v.getResources().getString(R.string.umeng_video_comment_vote));
                    } else {
                        Toast.makeText(context, context.getString(R.string.operate_fail), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    //回复
    private class ReplyClickListener implements View.OnClickListener {

        private Discuss comment;

        public ReplyClickListener(Discuss comment) {
            this.comment = comment;
        }

        @Override
        public void onClick(View v) {
            // Replies to the comment's own author, the same target as a row tap.
            sendReply(comment.getCommentID(), comment.getPerson().getUserid(), comment.getPerson().getUserName());
        }

    }

    //头像点击事件
    private class AvatarClickListener implements View.OnClickListener {

        private String userId;

        public AvatarClickListener(String userId) {
            this.userId = userId;
        }

        @Override
        public void onClick(View v) {
            // Opens the profile screen with the author's id under the "userID" extra.
            Intent intent = new Intent(context, LXFriendDetailActivity.class);
            intent.putExtra("userID", userId);
            context.startActivity(intent);
        }
    }

    public DiscussActions getDiscussCallback() {
        return discussCallback;
    }

    /**
     * Set this before rows are bound. bindView passes the value on to each nested reply adapter,
     * so a change reaches a row's replies only when that row is bound again.
     */
    public void setDiscussCallback(DiscussActions discussCallback) {
        this.discussCallback = discussCallback;
    }
}
