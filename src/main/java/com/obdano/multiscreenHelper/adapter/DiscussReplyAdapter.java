/*
 * Adapter for the second-level comment list. For each CommentInfo it fills four TextViews through
 * CommonViewHolder: the nickname, the reply text, the quoted parent comment and the date. The list
 * handling itself comes from CommonAdapter.
 */
package com.obdano.multiscreenHelper.adapter;

import android.content.Context;

import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.onlineVideo.data.CommentInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 二级评论列表的Adapter
 */
public class DiscussReplyAdapter extends CommonAdapter<CommentInfo> {

    public DiscussReplyAdapter(Context context, List<CommentInfo> data, int layoutRes) {

        super(context, data, layoutRes);
    }

    /**
     * 更新数据
     * 
     * @param infos  评论信息集合
     */
    public void setist(ArrayList<CommentInfo> infos) {

        // ArrayList.clone makes a shallow copy, so later adds to or removals from the caller's
        // list do not change the rows shown.
        dataList = (List<CommentInfo>) infos.clone();
        notifyDataSetChanged();

    }

    @Override
    public void convert(CommonViewHolder helper, CommentInfo item) {

        // Each setText returns the same holder, which is why the four bindings can be chained.
        helper.setText(R.id.txt_author, item.getNickname() + " : ")
                .setText(R.id.txt_answer, item.getS_content())
                .setText(R.id.txt_question, "回复评论  " + item.getF_content())
                .setText(R.id.txt_date, item.getS_commt_date());

    }

}
