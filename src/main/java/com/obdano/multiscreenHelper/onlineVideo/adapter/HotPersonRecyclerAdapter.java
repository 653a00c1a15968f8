/*
 * Shows a row of popular users, each with an avatar and a name, and highlights the selected one. A
 * tap remembers the position, opens that user's friend detail screen with the user ID, redraws,
 * and records two analytics events, one of them carrying the 1-based click order.
 */
package com.obdano.multiscreenHelper.onlineVideo.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.me.LXFriendDetailActivity;
import com.obdano.multiscreenHelper.onlineVideo.callback.ItemClickListener;
import com.obdano.multiscreenHelper.onlineVideo.data.HotPersonHolder;
import com.obdano.multiscreenHelper.onlineVideo.data.UserBrief;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;

import java.util.List;

public class HotPersonRecyclerAdapter extends RecyclerView.Adapter<HotPersonHolder> {
    private List<UserBrief> persons;
    private Context context;
    private int selectedPosition = 0;
    private ItemClickListener itemClickListener = new ItemClickListener(){

        @Override
        public void onItemClick(View itemView, int position) {
            // A null list or a position past its end does nothing.
            if (persons == null || persons.size() <= position){
                return;
            }
            selectedPosition = position;
            UserBrief user = persons.get(position);
            Intent intent = new Intent(context, LXFriendDetailActivity.class);
            intent.putExtra("userID",user.getUserid());
            HotPersonRecyclerAdapter.this.context.startActivity(intent);
            // Redraws so the tapped cell becomes the only selected one.
            notifyDataSetChanged();



            // 加入热门视频关注人的统计
            SpannableStringBuilder str = new SpannableStringBuilder(String.format(itemView.getResources().getString(R.string.umeng_click_order),position+1));
            AnalyticsEvents.onMobclickAgentEvent(itemView.getContext(),"Video_Hotperson_Click", "Click_Index",str.toString());
            AnalyticsEvents.onMobclickAgentEvent(itemView.getContext(),"Video_User_Detail_Enter","User_Detail_Enter_Way",itemView.getResources().getString(R.string.umeng_user_from_hot));

        }
    };
    public HotPersonRecyclerAdapter(List<UserBrief> persons, Context context) {
        this.persons = persons;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // Needs a non-null list.
        return persons.size();
    }

    @Override
    public void onBindViewHolder(HotPersonHolder holder, int position) {
        UserBrief person = persons.get(position);
        holder.displayImage(person.getHeadUrl());
        holder.setText(person.getUserName());
        holder.rootView.setSelected(position == selectedPosition);
    }

    @Override
    public HotPersonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout's root layout parameters are not applied here.
        View view = LayoutInflater.from(context).inflate(R.layout.hot_person_recycler_item_layout,null);
        return new HotPersonHolder(context,view,itemClickListener);
    }

    /**
     * Replaces the list reference under the adapter's lock and redraws.
     */
    public synchronized void setData(List<UserBrief> persons){
        this.persons = persons;
        notifyDataSetChanged();
    }

    public void setPosition(int position){
        // Does not redraw; the caller must notify the adapter.
        selectedPosition = position;
    }
}
