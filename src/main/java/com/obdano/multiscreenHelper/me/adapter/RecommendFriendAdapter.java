/*
 * Feeds a list of ListItem entries with two row kinds, chosen per item by isTop: a top card and
 * user rows. The top card shows newFriendCount as a badge next to the newest fan and leads to
 * NewFriendComeActivity or HotPeopleActivity. User rows are bound and followed through a
 * UserFollowHelper whose redraw callback is notifyDataSetChanged. The adapter is also an
 * item-click listener, so row taps reach it only when it is registered as the list's listener.
 * Opening the new-friends screen resets the count to zero and redraws, which hides the badge.
 */
package com.obdano.multiscreenHelper.me.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.me.NewFriendComeActivity;
import com.obdano.multiscreenHelper.me.date.RecommendItemType;
import com.obdano.multiscreenHelper.onlineVideo.HotPeopleActivity;
import com.obdano.multiscreenHelper.onlineVideo.data.ListItem;
import com.obdano.multiscreenHelper.onlineVideo.data.UserDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * The "new friends" screen (RecommendFriendActivity): a top card (MY_FNAS) with the newest fan and
 * the count of new fans, plus the way to the hot people list, then one row per recommended user
 * (LIKE_ME) with a follow button. Item clicks are handled here too.
 */
public class RecommendFriendAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private static String TAG = "RecommendFriendAdapter";
    private Context context;
    private List<ListItem> list = new ArrayList<ListItem>();
    /**
     * Badge number on the top card, shown only when above 0 and reset to 0 once the new-friends
     * screen opens.
     */
    private int newFriendCount;
    private UserFollowHelper followHelper;

    public RecommendFriendAdapter(Context context, List<ListItem> list, int newFriendCount) {
        this.context = context;
        this.newFriendCount = newFriendCount;
        if (list != null) {
            this.list = new ArrayList<ListItem>(list);
        }
        followHelper = new UserFollowHelper(context, TAG, new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Shows a copy of the given items and redraws the list.
     */
    public void setList(List<ListItem> list) {
        this.list = list == null ? new ArrayList<ListItem>() : new ArrayList<ListItem>(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per RecommendItemType constant, so the ordinals returned by
        // getItemViewType always stay below this count, as the list requires.
        return RecommendItemType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // Giving top and user rows separate types keeps their recycled views apart, so getView
        // only receives a convertView inflated from the same layout.
        return isTop(list.get(position)) ? RecommendItemType.MY_FNAS.ordinal()
                : RecommendItemType.LIKE_ME.ordinal();
    }

    private static boolean isTop(ListItem item) {
        // An item with no type counts as the top card, and any type other than MY_FNAS, LIKE_ME
        // included, is drawn as a user row.
        return item.getType() == null || item.getType().get() == RecommendItemType.MY_FNAS;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItem item = list.get(position);
        if (isTop(item)) {
            // A recycled view already carries its holder in the tag set at inflation, and the type
            // separation guarantees the cast below matches.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.recommend_top_layout, parent, false);
                convertView.setTag(new TopHolder(convertView));
            }
            // The value is read as a UserDetail, and null means there is no newest fan to show.
            bindTop((TopHolder) convertView.getTag(), (UserDetail) item.getValue());
        } else {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.recommend_bottom_layout, parent, false);
                convertView.setTag(new UserHolder(convertView));
            }
            bindUser((UserHolder) convertView.getTag(), (UserDetail) item.getValue());
        }
        return convertView;
    }

    private void bindTop(TopHolder holder, UserDetail newestFan) {
        // A count of 3 shows "3", while 0 or a negative count hides the badge.
        if (newFriendCount > 0) {
            holder.countText.setVisibility(View.VISIBLE);
            holder.countText.setText(String.valueOf(newFriendCount));
        } else {
            holder.countText.setVisibility(View.GONE);
        }
        if (newestFan != null) {
            holder.fanNameText.setText(newestFan.getUserName());
            followHelper.loadHeadImage(holder.fanHead, newestFan.getHeadUrl());
        } else {
            holder.fanNameText.setText(R.string.recommend_no_new_fans);
            holder.fanHead.setImageResource(R.drawable.default_avatar_boy);
        }
        // The listeners are set again on each bind and call methods that read newFriendCount when
        // clicked, so they always act on the current count.
        holder.newFansLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNewFriends();
            }
        });
        holder.hotPeopleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHotPeople();
            }
        });
    }

    private void bindUser(UserHolder holder, UserDetail user) {
        // A user row without a user leaves its views as they are.
        if (user == null) {
            return;
        }
        followHelper.bindUser(holder.userName, holder.headImage, holder.attentionCount, holder.fansCount,
                holder.attentionButton, user);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A list with header views shifts the positions.
        if (parent instanceof android.widget.ListView) {
            // With one header view, a tap on the first data row arrives as 1 and becomes 0.
            position -= ((android.widget.ListView) parent).getHeaderViewsCount();
        }
        // Taps on headers (negative after the shift) or on footers fall outside the list and are
        // ignored.
        if (position < 0 || position >= list.size()) {
            return;
        }
        ListItem item = list.get(position);
        if (isTop(item)) {
            // A tap on the top card goes to the new fans when there are some, and otherwise to the
            // hot people list.
            if (newFriendCount > 0) {
                openNewFriends();
            } else {
                openHotPeople();
            }
            return;
        }
        UserDetail user = (UserDetail) item.getValue();
        if (user == null) {
            return;
        }
        followHelper.openUserDetail(user);
    }

    private void openNewFriends() {
        Intent intent = new Intent(context, NewFriendComeActivity.class);
        // The count is sent before it is reset below, so the next screen still sees it.
        intent.putExtra("mRequestCount", newFriendCount);
        context.startActivity(intent);
        // The new fans are seen now: the badge goes.
        newFriendCount = 0;
        // The redraw rebinds the top card with a count of 0, which hides the badge.
        notifyDataSetChanged();
    }

    private void openHotPeople() {
        Intent intent = new Intent(context, HotPeopleActivity.class);
        intent.setAction("com.konka.MultiScreen.microEyeshot.action_person");
        intent.putExtra("title", context.getString(R.string.recommend_hot_people));
        context.startActivity(intent);
    }

    /**
     * Caches the top card's views, looked up once per inflation and kept in the view's tag.
     */
    private static final class TopHolder {
        final View newFansLayout;
        final View hotPeopleLayout;
        final ImageView fanHead;
        final TextView fanNameText;
        final TextView countText;

        TopHolder(View view) {
            newFansLayout = view.findViewById(R.id.layout_new_fans_recommend);
            hotPeopleLayout = view.findViewById(R.id.layout_hot_people_recommend);
            fanHead = (ImageView) view.findViewById(R.id.img_new_fan_head_recommend);
            fanNameText = (TextView) view.findViewById(R.id.txt_new_fan_name_recommend);
            countText = (TextView) view.findViewById(R.id.txt_new_fans_count_recommend);
        }
    }

    /**
     * Caches a user row's views, which are handed unchanged to UserFollowHelper.bindUser.
     */
    private static final class UserHolder {
        final ImageView headImage;
        final TextView userName;
        final TextView attentionCount;
        final TextView fansCount;
        final TextView attentionButton;

        UserHolder(View view) {
            headImage = (ImageView) view.findViewById(R.id.head_image_view);
            userName = (TextView) view.findViewById(R.id.user_name_text);
            attentionCount = (TextView) view.findViewById(R.id.attention_count_text);
            fansCount = (TextView) view.findViewById(R.id.fans_count_text);
            attentionButton = (TextView) view.findViewById(R.id.attention_btn);
        }
    }
}
