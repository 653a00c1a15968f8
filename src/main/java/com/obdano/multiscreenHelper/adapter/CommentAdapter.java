/*
 * Fills a list with ReplyDiscuss replies that belong to one comment. A reply with no person
 * becomes a toggle row whose text either offers more replies or offers to collapse them. Every
 * other reply shows as "name回复name:comment" with coloured spans. A click on the toggle goes to
 * CommentCallback with commentID, page 1 and secondRecommentCount. The owner therefore sets
 * commentID, secondRecommentCount and the callback before the toggle is clicked; until then zeros
 * are passed, or nothing happens if the callback is null.
 */
package com.obdano.multiscreenHelper.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.onlineVideo.data.ReplyDiscuss;

import java.util.List;

public class CommentAdapter extends BaseAdapter {
	/**
	 * 控件布局ViewHolder
	 * 
	 */
	class  CommentViewHolder {
	private TextView nameText;
	private TextView moreText;
	private RelativeLayout headsLayout;
	}
	/**
	 * Receives the toggle clicks through ReplyMoreListener. While it is null, clicking the toggle
	 * does nothing.
	 */
	private CommentCallback mCallBack;
	private List<ReplyDiscuss> mList;
	private Context mContext;
	/**
	 * Passed unchanged as the first argument of both callback methods.
	 */
	private int commentID;
	private String userID;
	/**
	 * 二级评论总数量，用来切换显示"更多"
	 */
	private int secondRecommentCount;
	/**
	 * 超过此数量时显示"收起"
	 */
	private int maxVisibleCount=3;
	
	public CommentAdapter(Context context,
			List<ReplyDiscuss> list) {
		super();
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		final CommentViewHolder viewHolder;
		// Only a freshly inflated row looks up its three views. A recycled row takes its holder
		// back from the tag set here.
		if(convertView==null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.lx_item_item_list_layout, null);
			viewHolder = new CommentViewHolder();
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.txt_name_item_item_list);
			viewHolder.moreText =(TextView) convertView.findViewById(R.id.txt_more_info_item_list);
			viewHolder.headsLayout = (RelativeLayout) convertView.findViewById(R.id.layout_heads_item_list);
			convertView.setTag(viewHolder);
		}else{
			viewHolder =(CommentViewHolder) convertView.getTag();
		}
		if(mList!=null){
			if(mList.get(position)!=null){
				// A reply with no person is the toggle row. getCount() includes the toggle row, so
				// with maxVisibleCount 3 a list of 4 rows shows the collapse text. A list of 3 or
				// fewer shows the more text, with secondRecommentCount filled into the format
				// string.
				if(mList.get(position).getPerson()==null){
					viewHolder.headsLayout.setVisibility(View.GONE);
					if(this.getCount()>maxVisibleCount){
						viewHolder.moreText.setVisibility(View.VISIBLE);
						viewHolder.moreText.setText(mContext.getResources().getString(R.string.discuss_reply_less));
						viewHolder.moreText.setOnClickListener(new ReplyMoreListener(false));
					}else{
						viewHolder.moreText.setVisibility(View.VISIBLE);
						viewHolder.moreText.setText(String.format(mContext.getResources().getString(R.string.discuss_reply_more), secondRecommentCount));
						viewHolder.moreText.setOnClickListener(new ReplyMoreListener(true));
					}
				}else{
					// Both visibilities are set in each branch because a recycled view may still
					// carry the toggle row's state.
					viewHolder.moreText.setVisibility(View.GONE);
					viewHolder.headsLayout.setVisibility(View.VISIBLE);
						StringBuilder commentNameBuilder = new StringBuilder();
						// Builds "person回复replyPerson:comment". The reply-to name is left out when
						// that person or their name is null.
						commentNameBuilder.append(mList.get(position).getPerson().getUserName()).append("回复");
						if(mList.get(position).getReplyPerson()!=null && mList.get(position).getReplyPerson().getUserName()!=null){
							commentNameBuilder.append(mList.get(position).getReplyPerson().getUserName());
						}
						commentNameBuilder.append(":").append(mList.get(position).getComment());
						String commentNameString = commentNameBuilder.toString();
						SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(commentNameString);
						// indexOf finds the first match in the whole string, so the spans follow
						// the first 回复 and the first ':'. For "Tom回复Ann:hi", received=3, space=5
						// and comment=8: 回复 is grey over 3..5 and "hi" is dark over 9..11.
						int received = commentNameString.indexOf("回复");
						int space = received+"回复".length();
						int comment = commentNameString.indexOf(":");
							spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#c7c7c7")), received, space, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						// SPAN_EXCLUSIVE_INCLUSIVE means that text later added at the end of the
						// builder would also take the dark colour.
						spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#505050")), comment+1, commentNameString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						viewHolder.nameText.setText(spannableStringBuilder);
				}
			}
		}
		
		return convertView;
	}
	
	public List<ReplyDiscuss> getList() {
		return mList;
	}
	/**
	 * @param list
	 *            the list to set
	 */
	public void setList(List<ReplyDiscuss> list) {
		// Replaces the list reference and redraws immediately. The adapter reads this same list on
		// every later getView.
		this.mList = list;
		notifyDataSetChanged();
	}
	
	/**
	 * 用来传递一级评论的commentID给二级
	 * @return
	 */
	public int getCommentID() {
		return commentID;
	}
	/**
	 * 一级评论的commentID点击，传递给二级
	 * @param commentID
	 */
	public void setCommentID(int commentID) {
		this.commentID = commentID;
	}
	
	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}

	public int getSecondRecommentCount() {
		return secondRecommentCount;
	}

	public void setSecondRecommentCount(int secondRecommentCount) {
		this.secondRecommentCount = secondRecommentCount;
	}
	
	public CommentCallback getmCallBack() {
		return mCallBack;
	}
	public void setmCallBack(CommentCallback mCallBack) {
		this.mCallBack = mCallBack;
	}
	/**
	 * loadMore selects which callback method runs. Both receive page 1 and secondRecommentCount as
	 * the page size, so a single page is asked to hold every counted reply.
	 */
	private class ReplyMoreListener implements View.OnClickListener{
		private boolean loadMore = true;
		public ReplyMoreListener(boolean more){
			this.loadMore=more;
		}
		@Override
		public void onClick(View v) {
			if(loadMore){
				//点击查看获得更多评论
				if(mCallBack!=null){
					mCallBack.getMoreLevelB(commentID, 1, secondRecommentCount);
				}
			}else{
				//点击内部收起更多评论
				if(mCallBack!=null){
					mCallBack.cancelMoreB(commentID, 1, secondRecommentCount);
				}
			}
		}
		
	}
	/**
	 * 评论点击的接口
	 *
	 */
	public interface CommentCallback{
		/**
		 * 查看获得更多评论
		 * @param commentID
		 * @param page
		 * @param pageSize
		 */
		void getMoreLevelB(int commentID,int page,int pageSize);
		/**
		 * 点击收起二级评论
		 * @param commentID
		 * @param page
		 * @param pageSize
		 */
		void cancelMoreB(int commentID,int page,int pageSize);
	}
}
