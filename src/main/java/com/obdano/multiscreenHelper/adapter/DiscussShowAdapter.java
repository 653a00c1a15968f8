/*
 * Shows the user's comment feed, where each DiscussLevel row is either a first-level comment with
 * its replies or a lone reply. A first-level row shows its replies in a nested ScrollableListView
 * through a CommentAdapter, which is reused from the recycled row when one exists. A lone reply
 * row shows a coloured summary of whom it answered. Tapping a row's header opens DiscussActivity
 * scrolled to the comment. For a lone reply, the first-level comment id is looked up on the server
 * first. The list is filled through the IDataAdapter callbacks or setmList.
 */
package com.obdano.multiscreenHelper.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.network.HttpClient2;
import com.obdano.multiscreenHelper.onlineVideo.DiscussActivity;
import com.obdano.multiscreenHelper.onlineVideo.data.Discuss;
import com.obdano.multiscreenHelper.onlineVideo.data.DiscussLevel;
import com.obdano.multiscreenHelper.onlineVideo.data.ReplyDiscuss;
import com.obdano.multiscreenHelper.onlineVideo.data.UserInfo;
import com.obdano.multiscreenHelper.onlineVideo.entity.PageInfoResult;
import com.obdano.multiscreenHelper.onlineVideo.response.FirstCommentResponse;
import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.VideoDataOfUser;
import com.obdano.multiscreenHelper.onlineVideo.views.ScrollableListView;
import com.obdano.multiscreenHelper.util.ApiUrls;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;
import com.obdano.multiscreenHelper.util.Logger;
import com.shizhefei.mvc.IDataAdapter;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表的Adapter
 */
public class DiscussShowAdapter extends BaseAdapter implements IDataAdapter<List<DiscussLevel>> {

    /**
     * Starts as an empty list so getCount and notifyDataChanged work before any data arrives.
     * setmList can replace it, even with null.
     */
    private List<DiscussLevel> dataList = new ArrayList<DiscussLevel>();
    private Context context;
    /**
     * Handed to every nested CommentAdapter each time a first-level row is bound.
     */
    private CommentAdapter.CommentCallback callBack;
    private CommentAdapter replyAdapter;
    /**
     * Sent with each HTTP request made here; the constructor replaces the default.
     */
    private String tag = "DiscussShowAdapter";

    public DiscussShowAdapter(Context context, List<DiscussLevel> dataList, String tag) {

        this.tag = tag;
        this.context = context;
        // When the argument is null, the empty list created at the field is kept.
        if (dataList != null)
        {
            this.dataList = dataList;
        }
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList == null ? null : dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds one row. The row's DiscussLevel decides which of the two layouts is shown: the reply
     * summary, or the comment with its nested replies.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Inflated without a parent, so the row layout is measured by the ListView when it is
            // added.
            convertView = LayoutInflater.from(context).inflate(R.layout.lx_discuss_show_listview_item_layout,
                    null);
            viewHolder = new ViewHolder();
            viewHolder.contentText = (TextView) convertView.findViewById(R.id.txt_content_list_item);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.txt_time_discuss_list_item);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.txt_name_discuss_list_item);
            viewHolder.otherName = (TextView) convertView.findViewById(R.id.other_name);
            viewHolder.replyList = (ScrollableListView) convertView.findViewById(R.id.listview_discuss_list_item);
            viewHolder.dividerLine = convertView.findViewById(R.id.deliver_line);
            viewHolder.headLayout = (LinearLayout) convertView.findViewById(R.id.layout_head_list_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        // A new listener is attached on every bind so that it captures the current position of the
        // recycled view.
        viewHolder.headLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // A first-level comment opens the detail screen directly. Otherwise the row's
                // first reply is used, and its first-level comment id is looked up before opening.
                if (dataList.get(position).getDiscussLevelA() != null)
                {
                    String str = dataList.get(position).getDiscussLevelA().getCommentID() + "";
                    System.out.println("fir   :" + str);
                    VideoDataOfUser video = dataList.get(position).getDiscussLevelA().getVideo();
                    openDiscussDetail(str, video.getmId_video(), video.getmName_video());
                }
                else
                {
                    String str = dataList.get(position).getDiscussLevelBs().get(0).getCommentID() + "";
                    VideoDataOfUser video = dataList.get(position).getDiscussLevelBs().get(0).getVideo();
                    openDiscussFromFirstComment(str, video.getmId_video(), video.getmName_video());
                }
            }
        });

        if (dataList != null && dataList.get(position) != null) {

            // A row with no first-level comment is a lone reply, and it is read from element 0 of
            // getDiscussLevelBs.
            if (dataList.get(position).getDiscussLevelA() == null) {

                StringBuilder str = new StringBuilder();
                ReplyDiscuss answerData = dataList.get(position).getDiscussLevelBs().get(0);

                viewHolder.contentText.setText(answerData.getComment());
                viewHolder.nameText.setText(answerData.getVideo().getmName_video());
                viewHolder.timeText.setText(answerData.getTime());

                // The replier's name is only prefixed when the reply was written by someone other
                // than the current user.
                String userid = UserInfo.getInstance().getUserid(context);
                
                viewHolder.otherName.setVisibility(View.VISIBLE);
                if(!userid.equals(answerData.getPerson().getUserid())){
                    
                    str.append(answerData.getPerson().getUserName());
                }
                
                // Builds text such as "Ann回复：Bob的评论:hello". Bob is the reply target's user name,
                // or getName when that name is missing or empty.
                String string = str.append("回复：")
                        .append(answerData.getReplyPerson() != null
                                && !TextUtils.isEmpty(answerData.getReplyPerson().getUserName()) ? answerData
                                        .getReplyPerson().getUserName() : answerData.getName()).append("的评论:")
                        .append(answerData.getFirstContent()).toString();
                SpannableStringBuilder builder = new SpannableStringBuilder(string);
                
                // indexOf finds the first occurrence of each label, so the spans are placed on the
                // first "回复：" and the first "的评论:" in the string.
                int namePositionStart = string.indexOf("回复：");
                int namePositionEnd = namePositionStart + "回复：".length();
                
                int contentPositionStart = string.indexOf("的评论:");
                int contentPositionEnd = contentPositionStart + "的评论:".length();
                
                // Grey is applied to the "回复：" label, to the "的评论:" label and to the quoted
                // content after it. The two names keep the view's default colour.
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#c7c7c7")), namePositionStart, namePositionEnd,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#c7c7c7")), contentPositionStart, contentPositionEnd,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#c7c7c7")), contentPositionEnd, string.length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                viewHolder.otherName.setText(builder);
                // Lone replies have no nested list, so the list and its divider are hidden.
                viewHolder.replyList.setVisibility(View.GONE);
                viewHolder.dividerLine.setVisibility(View.GONE);

            } else if (dataList.get(position).getDiscussLevelA() != null) {

                viewHolder.otherName.setVisibility(View.GONE);
                Discuss discuss = dataList.get(position).getDiscussLevelA();
                List<ReplyDiscuss> replys = dataList.get(position).getDiscussLevelBs();

                viewHolder.contentText.setText(discuss.getComment());
                viewHolder.timeText.setText(discuss.getTime());
                viewHolder.nameText.setText(discuss.getVideo().getmName_video());
                // A first-level comment without loaded replies hides the nested list and the
                // divider.
                if (replys == null || replys.isEmpty()) {

                    viewHolder.replyList.setVisibility(View.GONE);
                    viewHolder.dividerLine.setVisibility(View.GONE);
                } else {

                    viewHolder.replyList.setVisibility(View.VISIBLE);
                    viewHolder.dividerLine.setVisibility(View.VISIBLE);
                    CommentAdapter replyAdapter = (CommentAdapter) viewHolder.replyList.getAdapter();
                    List<ReplyDiscuss> replyDiscusses = new ArrayList<ReplyDiscuss>();
                    // The first two branches add the same rows. Only getSecondcommentcount() > 2
                    // decides whether a blank ReplyDiscuss is appended as a final row. For
                    // example, a count of 5 with 2 loaded replies gives 3 rows.
                    if(discuss.getSecondcommentcount() > 2 && replys.size() > 2){
                       
                        replyDiscusses.addAll(replys);
                        replyDiscusses.add(new ReplyDiscuss());
                    }else if(discuss.getSecondcommentcount() > 2 && replys.size() <= 2){
                        
                        replyDiscusses.addAll(replys);
                        replyDiscusses.add(new ReplyDiscuss());
                    }else {
                        
                        replyDiscusses.addAll(replys);
                    }
                    
                    // A recycled row already holds a CommentAdapter, so that adapter's list is
                    // swapped instead of creating a new one.
                    if (replyAdapter == null)
                    {
                        replyAdapter = new CommentAdapter(context, replyDiscusses);
                        viewHolder.replyList.setAdapter(replyAdapter);
                    }
                    else
                    {
                        replyAdapter.setList(replyDiscusses);
                    }
                    
                    // These are set on every bind because a reused adapter may still hold the ids
                    // and callback of the comment shown in this row before.
                    replyAdapter.setUserID(discuss.getPerson().getUserid());
                    replyAdapter.setCommentID(discuss.getCommentID());
                    replyAdapter.setmCallBack(callBack);
                    replyAdapter.setSecondRecommentCount(discuss.getSecondcommentcount());
                }
            }
        }
        return convertView;
    }

    @Override
    public void notifyDataChanged(List<DiscussLevel> data, boolean isclear) {

        // isclear true replaces the rows and false appends to them. data must not be null, because
        // addAll would throw.
        if (isclear) {
            dataList.clear();
        }
        dataList.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public List<DiscussLevel> getData() {
        return dataList;
    }

    public List<DiscussLevel> getmList() {
        return dataList;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to it show up after the
     * next refresh.
     */
    public void setmList(List<DiscussLevel> mList) {
        this.dataList = mList;
        this.notifyDataSetChanged();
    }

    public CommentAdapter.CommentCallback getmCallBack() {
        return callBack;
    }

    /**
     * Only affects rows bound after this call, because the callback is copied into each nested
     * adapter in getView.
     */
    public void setmCallBack(CommentAdapter.CommentCallback mCallBack) {
        this.callBack = mCallBack;
    }
    
    /**
     * Holds the row's child views, found once when the row is inflated and read back from the
     * view's tag when it is recycled.
     */
    class ViewHolder {
        
        private TextView contentText;
        
        private TextView timeText;
        
        private TextView nameText;
        
        private TextView otherName;
        
        private ScrollableListView replyList;
        
        private View dividerLine;
        
        private LinearLayout headLayout;
    }
    
    private void openDiscussDetail(String str, String videoId, String title){
        
        openDiscussAtPosition(str, videoId, title);
    }

    /**
     * Asks the server where comment fid sits among the video's comments, using a page size of
     * "1000000", and opens DiscussActivity at that position. If parsing fails, position comes from
     * the unparsed PageInfoResult. onFail does nothing, so a failed request opens no screen.
     */
    private void openDiscussAtPosition(final String fid, final String videoID, final String title) {

        String url = ApiUrls.getCommentPositionUrl(fid, videoID, "1000000");
        HttpClient2.httpGetotherString(url, tag, new HttpClient2.HttpCallback<String>() {

            @Override
            public void onSuccess(String response) {
                PageInfoResult info=new PageInfoResult();
                try {
                    info.parse(new ByteArrayInputStream(response.getBytes()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int position=0;
                position = info.getposition(1000000);
                AnalyticsEvents.onMobclickAgentEvent(context, "My_Comment", "Comment_Type",
                        context.getResources().getString(R.string.umeng_person_comment_detail));
                Intent discussDeatil = new Intent(context, DiscussActivity.class);
                discussDeatil.putExtra("title", title);
                // videoID must be numeric, or parseInt throws inside the callback.
                discussDeatil.putExtra("videoID", Integer.parseInt(videoID));
                discussDeatil.putExtra("position", position);
                Logger.debug("", "videoID:" + videoID);
                context.startActivity(discussDeatil);
            }

            @Override
            public void onFail() {
            }
            
        });

    }
    
    /**
     * Looks up the first-level comment a reply belongs to and opens the detail screen at it. An
     * empty body, a parse error, an unsuccessful response or a failed request all fall back to the
     * reply's own id.
     */
    private void openDiscussFromFirstComment(final String fid, final String videoID,final String title) {
        String url = ApiUrls.getFirstCommentID(fid);
        HttpClient2.httpGetotherString(url, tag, new HttpClient2.HttpCallback<Object>() {
            
            @Override
            public void onSuccess(Object obj) {
                // The callback is declared with Object, so the body is cast back to the String the
                // request returns.
                String json = (String) obj;
                Logger.error("TAG", json);
                FirstCommentResponse response = new FirstCommentResponse();
                if (!TextUtils.isEmpty(json)) {
                    try {
                        response.parse(new ByteArrayInputStream(json.getBytes("utf-8")));
                    } catch (Exception e) {
                        response.setSuccessful(false);
                        e.printStackTrace();
                    }
                } else
                    response.setSuccessful(false);
                if (response.isSuccessful()) {
                    String str = response.getData().getId();
                    openDiscussDetail(str, videoID, title);
                } else
                    openDiscussDetail(fid, videoID, title);
            }
            
            @Override
            public void onFail() {
                openDiscussDetail(fid, videoID, title);
            }
        });
    }

}
