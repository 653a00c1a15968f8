/*
 * Lists keyword strings, either search history or suggestions for the user's input, and handles
 * clicks on them. The adapter keeps its own copy of the strings: the constructor and updateData
 * copy from the given list, and add appends only keywords not yet present. A click passes the
 * keyword to the SearchListener and logs an analytics event whose label depends on the source set
 * through setFrom.
 */
package com.obdano.multiscreenHelper.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询时获取的数据库关键字及搜索历史记录的Apapter
 * <p/>
 * 项目名称：MultiScreenHelper <br>
 * 类功能描述：关键词数据库的Adapter
 */
public class SearchHistoryAdapter extends BaseAdapter implements
        AdapterView.OnItemClickListener {
    /**
     * 用于填充适配器的数据，数据库的关键词或搜索历史
     * 字符串链表
     */
    private List<String> keywords;
    /**
     * 上下文
     */
    private Context context;
    /**
     * 来源，"history"为搜索历史，"user_input"为用户输入
     */
    private String from;

    /**
     * While null, item clicks are ignored.
     */
    private SearchActivity.SearchListener clickCallback;

    public SearchHistoryAdapter(Context context, List<String> keywordList) {
        this.context = context;
        // A private copy, so later changes to the caller's list do not reach the adapter; a null
        // list gives an empty adapter.
        keywords = new ArrayList<String>();
        if (keywordList != null) {
            keywords.addAll(keywordList);
        }
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getFrom() {
        return from;
    }

    @Override
    public int getCount() {
        return keywords == null ? 0 : keywords.size();
    }

    @Override
    public Object getItem(int position) {
        return keywords == null ? null : keywords.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryViewHolder _viewHolder = null;
        if (convertView == null) {
            _viewHolder = new HistoryViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.search_history_item, null);
            _viewHolder.keywordText = (TextView) convertView
                    .findViewById(R.id.micro_history_name);

            convertView.setTag(_viewHolder);
        } else {
            _viewHolder = (HistoryViewHolder) convertView.getTag();
        }
        // A position past the end is mapped to 0, so the row shows the first keyword instead of
        // calling get out of range.
        position = position >= keywords.size() ? 0 : position;
        _viewHolder.keywordText.setText(keywords.get(position));
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (clickCallback != null && keywords != null && keywords.size() > position) {
            clickCallback.doSearch(keywords.get(position));
            // Only the values history and user_input log an event; any other source, including
            // null, searches without one.
            if ("history".equals(getFrom())) {
                AnalyticsEvents.onMobclickAgentEvent(context, "Video_Search_Video","Search_Type",view.getResources().getString(R.string.umeng_search_history));
            } else if ("user_input".equals(getFrom())) {
                AnalyticsEvents.onMobclickAgentEvent(context, "Video_Search_Video","Search_Type",view.getResources().getString(R.string.umeng_search_auto));
            }
        }
    }

    /**
     * 将指定字符串添加进适配器的数据链表
     *
     * @param keyword 指定字符串
     */
    public void add(String keyword) {
        // Duplicates are found with equals, so an existing keyword is neither added again nor
        // moved, and no refresh happens.
        if (!keywords.contains(keyword)) {
            keywords.add(keyword);
            this.notifyDataSetChanged();
        }
    }

    /**
     * 更新数据
     *
     * @param keyWordsList 新的关键词列表
     */
    public void updateData(List<String> keyWordsList) {
        if (keywords == null) {
            keywords = new ArrayList<String>();
        }
        // A null list keeps the current contents, but the view is still refreshed.
        if (keyWordsList != null) {
            keywords.clear();
            keywords.addAll(keyWordsList);
        }
        this.notifyDataSetChanged();
    }

    /**
     * ViewHolder
     * 用于weight的复用
     */
    private final class HistoryViewHolder {
        public TextView keywordText;

    }

    /**
     * 点击删除的监听
     */
    private class HistoryDeleteListener implements View.OnClickListener {
        private String keyword;

        public HistoryDeleteListener(String keyword) {
            this.keyword = keyword;
        }

        @Override
        public void onClick(View v) {
            // Removes the first entry equal to the keyword and refreshes only when one was
            // present.
            if (keywords.contains(keyword)) {
                keywords.remove(keyword);
                notifyDataSetChanged();
            }
        }

    }

    public SearchActivity.SearchListener getmKeyWordClickCallBack() {
        return clickCallback;
    }

    public void setmKeyWordClickCallBack(SearchActivity.SearchListener clickCallback) {
        this.clickCallback = clickCallback;
    }
}
