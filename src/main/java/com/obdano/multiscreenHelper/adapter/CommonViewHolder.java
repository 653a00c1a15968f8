/*
 * Caches the child views of one inflated list item so adapters can bind data without repeated
 * findViewById calls. The holder stores itself as the tag of the view it inflates, and get returns
 * that holder when the view is recycled. Otherwise get inflates a new item and a new holder.
 * setText returns the holder, so several bindings can be chained on one line.
 */
package com.obdano.multiscreenHelper.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 通用ViewHolder
 */
public class CommonViewHolder {
    /**
     * Static, so every call to the constructor or get overwrites one value that all holders share.
     */
    private static int layoutRes;
    private SparseArray<View> views;
    private View convertView;
    private Context context;

    /**
     * 
     * 
     * @param res  布局资源ID，保存在静态字段中
     * @param parent 父容器
     * @param resource   item的布局资源ID
     * @param context 上下文
     */
    public CommonViewHolder(int res, ViewGroup parent, int resource, Context context) {

        this.views = new SparseArray<View>();
        this.context = context;
        setLayoutRes(res);
        convertView = LayoutInflater.from(this.context).inflate(resource, parent, false);
        // The tag is what lets get find this holder again when the list passes the same view back
        // for reuse.
        convertView.setTag(this);
    }

    private static void setLayoutRes(int res) {

        layoutRes = res;
    }

    /**
     * 获取ViewHolder对象
     * 
     * @param contentView 可复用的视图
     * @param res  布局资源ID，保存在静态字段中
     * @param context 上下文
     * @param parent 父容器
     * @param resource  item的布局资源ID
     * @return ViewHolder对象
     */
    public static CommonViewHolder get(View contentView, int res, Context context, ViewGroup parent, int resource) {
        CommonViewHolder holder;
        // A null view means the list has nothing to recycle, so a new item is inflated.
        if (contentView == null) {

            holder = new CommonViewHolder(res, parent, resource, context);
        } else {
            CommonViewHolder.layoutRes = res;
            // The cast only works on views this class inflated, because only they carry a
            // CommonViewHolder as their tag.
            holder = (CommonViewHolder) contentView.getTag();
        }
        return holder;
    }
    
    public View getmConvertView() {

        return convertView;
    }

    /**
     * Checks the SparseArray first and calls findViewById only on a miss. The result is cast
     * unchecked to whatever type the caller expects.
     */
    public <T extends View> T getVeiw(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }
    
    public CommonViewHolder setText(int viewId, String text) {

        // The view with this id must be a TextView, or the assignment fails with a
        // ClassCastException.
        TextView view = getVeiw(viewId);
        view.setText(text);
        return this;
    }

}
