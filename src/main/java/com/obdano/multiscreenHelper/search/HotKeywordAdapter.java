/*
 * Shows a ranked list of hot search keywords and acts as that list's click listener. getView binds
 * each string with its 1-based rank and a rank color. A click passes the keyword to the
 * SearchListener set through setmKeyWordClickCallBack and logs a hot-search analytics event.
 * updateData swaps in a new list and refreshes the view.
 */
package com.obdano.multiscreenHelper.search;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;

import java.util.List;

/**
 * 查询时获取的热点关键字的Apapter
 * <p/>
 * 项目名称：MultiScreenHelper <br>
 * 类功能描述：热点关键字Adapter
 */
public class HotKeywordAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    /**
     * 用于填充适配器的数据
     * 字符串链表
     */
    private List<String> keywords;
    /**
     * 上下文
     */
    private Context context;

    /**
     * Receives the chosen keyword; while null, clicks do nothing.
     */
    private SearchActivity.SearchListener clickCallback;

    public HotKeywordAdapter(Context context, List<String> keywordList) {
        this.context = context;
        // The caller's list is kept by reference, not copied, so later changes to it appear after
        // the next refresh.
        keywords = keywordList;
    }

    @Override
    public int getCount() {
        // A null list is shown as empty rather than failing.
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
        HotKeywordViewHolder _viewHolder = null;
        // New rows are inflated once and their views cached in a tag holder; recycled rows reuse
        // that holder, so findViewById is not repeated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.search_keyword_item, null);
            _viewHolder = new HotKeywordViewHolder();
            _viewHolder.keywordText = (TextView) convertView
                    .findViewById(R.id.keyword_text);
            _viewHolder.degreeText = (TextView) convertView
                    .findViewById(R.id.keyword_text_degree);
            _viewHolder.orderText = (TextView) convertView.findViewById(R.id.txt_order);
            convertView.setTag(_viewHolder);
        } else {
            _viewHolder = (HotKeywordViewHolder) convertView.getTag();
        }

        // The rank is position + 1, so the first row reads 1.
        _viewHolder.orderText.setText("" + (position + 1));
        _viewHolder.orderText.setTextColor(Color.WHITE);
        _viewHolder.keywordText.setText(keywords.get(position));

        // The first three ranks each get their own background color and every later rank shares
        // one. The color is set on every bind because a recycled row may still carry an earlier
        // rank's color.
        if (position == 0) {
            _viewHolder.orderText.setBackgroundColor(Color.parseColor("#d93737"));
        } else if (position == 1) {
            _viewHolder.orderText.setBackgroundColor(Color.parseColor("#e87f2a"));
        } else if (position == 2) {
            _viewHolder.orderText.setBackgroundColor(Color.parseColor("#e8c735"));
        } else {
            _viewHolder.orderText.setBackgroundColor(Color.parseColor("#999999"));
        }
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The size check keeps a position past the end of the current list from reaching get.
        if (clickCallback != null && keywords != null && keywords.size() > position) {
            clickCallback.doSearch(keywords.get(position));
            AnalyticsEvents.onMobclickAgentEvent(context, "Video_Search_Video", "Search_Type", view.getResources().getString(R.string.umeng_search_hot));
        }
    }

    /**
     * 更新数据
     *
     * @param keywordList 新的热点关键字列表
     */
    public void updateData(List<String> keywordList) {
        this.keywords = keywordList;
        this.notifyDataSetChanged();
    }

    /**
     * ViewHolder
     * 用于weight的复用
     */
    class HotKeywordViewHolder {
        TextView keywordText;
        TextView degreeText;
        TextView orderText;
    }

    public SearchActivity.SearchListener getmKeyWordClickCallBack() {
        return clickCallback;
    }

    public void setmKeyWordClickCallBack(SearchActivity.SearchListener clickCallback) {
        this.clickCallback = clickCallback;
    }

}
