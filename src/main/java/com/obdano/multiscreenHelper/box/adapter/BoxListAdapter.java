/*
 * Adapter for the toolbox list that pairs titles and icons by position and binds rows through a
 * recycled ViewHolder. The last position is a spacer: its parts are hidden and it gets a gray
 * background. Row 0 also shows the memory text, colour and label stored by setCurrentMem. A new
 * badge appears on the live TV row while the TvLive/isNew preference is missing or true.
 */
package com.obdano.multiscreenHelper.box.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdano.multiscreenHelper.R;

import java.util.List;

public class BoxListAdapter extends BaseAdapter {
	private Context context;
	private List<Drawable> icons; 
	private List<String> titles;
	private String currentMemText;     
	private String usefulMemLabel;
	private int currentMemColor;  

	public BoxListAdapter(List<String> titles, List<Drawable> icons,
			Context context) {
		this.titles = titles;
		this.icons = icons;
		this.context = context;
	}
	
	/**
	 * Swaps both lists without notifying the list; the caller must call notifyDataSetChanged
	 * afterwards.
	 */
	public void setDate(List<String> titles, List<Drawable> icons) {
		this.titles = titles;
		this.icons = icons;
	}

    public void setCurrentMem(String text, int color) {
        this.currentMemText = text;
        this.currentMemColor = color;
        // The label is loaded only here, so row 0 shows no label text until setCurrentMem has been
        // called at least once.
        this.usefulMemLabel = context.getResources().getString(R.string.onekeyaccelerate_usefull_mem);
    }

    private boolean isFlagSet(String fileName, String key){
        SharedPreferences settings = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // Defaults to true, so the badge stays until the flag is written false.
        return settings.getBoolean(key, true);
    }

	@Override
	public int getCount() {
		return titles.size();
	}
	
	@Override
	public Object getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int every) {
		return every;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 ViewHolder holder;
		 // Recycled rows keep whatever state they had before, so each branch below must reset
		 // every visibility and background the other branch may have changed.
		 if(convertView == null){
			 convertView = View.inflate(context, R.layout.box_fragment_list_item, null);
			 holder = new ViewHolder();
			 holder.icon = (ImageView)convertView.findViewById(R.id.box_img_listview);
			 holder.name = (TextView)convertView.findViewById(R.id.box_name_listview);
			 holder.percentText = (TextView) convertView.findViewById(R.id.box_percent_text);
			 holder.usefulMemText = (TextView)convertView.findViewById(R.id.box_usefull_mem_text);
             holder.percentLayout = (RelativeLayout) convertView.findViewById(R.id.box_percent_linear);
             holder.divider = (ImageView) convertView.findViewById(R.id.box_divider);
             holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.box_item_listview);
             holder.newBadge = (ImageView) convertView.findViewById(R.id.box_new_function);
			 convertView.setTag(holder);
		 }else{
			 holder = (ViewHolder)convertView.getTag();
		 }
		 
		 // The spacer is found by position alone, so the last title must always be the spacer
		 // entry.
		 if(position != titles.size() - 1) {
             holder.icon.setVisibility(View.VISIBLE);
             holder.name.setVisibility(View.VISIBLE);
             holder.divider.setVisibility(View.VISIBLE);
             holder.itemLayout.setBackgroundResource(R.drawable.box_list_item_selector);

			 if (position == 0) {
				 holder.percentLayout.setVisibility(View.VISIBLE);
				 holder.percentText.setText(currentMemText);
				 holder.percentText.setTextColor(currentMemColor);
				 holder.usefulMemText.setText(usefulMemLabel);
             } else {
	             holder.percentLayout.setVisibility(View.GONE);
			 }

             // SharedPreferences is read for each non-spacer row every time it is bound.
             if (isFlagSet("TvLive", "isNew")) {
                 if (titles.get(position).equals(context.getResources().getString(R.string.live_tv))){
                     holder.newBadge.setVisibility(View.VISIBLE);
                 }else{
                     holder.newBadge.setVisibility(View.GONE);
                 }
             } else {
                 holder.newBadge.setVisibility(View.GONE);
             }

			 // icons is read by the same position, so it needs at least titles.size() - 1 entries.
			 holder.icon.setImageDrawable(icons.get(position));
			 holder.name.setText(titles.get(position));
		 }else {
			 //最后一个隐藏,充当间隔作用
			 holder.name.setText(titles.get(position));
             holder.icon.setVisibility(View.GONE);
             holder.name.setVisibility(View.GONE);
             holder.divider.setVisibility(View.GONE);
             holder.percentLayout.setVisibility(View.GONE);
             holder.newBadge.setVisibility(View.GONE);
             // The gray colour replaces the item selector, which the other branch puts back when
             // the view is reused.
             holder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.gray_bg));
		 }
		return convertView;
	}
	
	private class ViewHolder{
		ImageView icon;
		TextView name;
		TextView percentText;
        TextView usefulMemText;
        RelativeLayout percentLayout;
        ImageView divider;
        LinearLayout itemLayout;
        ImageView newBadge;
	}
}
