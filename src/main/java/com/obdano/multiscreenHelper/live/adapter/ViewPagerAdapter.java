/*
 * Supplies the fragments and tab titles for the live pager. Page 0 is always the recommend
 * fragment. Every later page is a category fragment, built from that category's channel list in
 * channelMap. The category list is rebuilt in setChannelMap, so that must run before any pages
 * show; until then the pager has zero pages.
 */
package com.obdano.multiscreenHelper.live.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;

import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.live.LiveCategoryFragment;
import com.obdano.multiscreenHelper.live.LiveRecommendFragment;
import com.obdano.multiscreenHelper.live.data.Channel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    private Context context;

    private LinkedHashMap<String,List<Channel>> channelMap;

    private List<String> categories;

    public ViewPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Returns null for a position outside the current categories.
        if (categories != null && categories.size() > position) {

            if (position == 0) {
                fragment = new LiveRecommendFragment();
            } else {
                Bundle bundle = new Bundle();
                String key = categories.get(position);
                // The list is cast to ArrayList, so channelMap values must be ArrayLists of
                // Parcelable channels for the bundle.
                bundle.putParcelableArrayList("channellist", (ArrayList<? extends Parcelable>) channelMap.get(key));
                bundle.putString("category", key);
                fragment = Fragment.instantiate(context, LiveCategoryFragment.class.getName(), bundle);

            }
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories == null ? null : categories.get(position);
    }

    @Override
    public int getCount() {
        return categories == null ? 0 : categories.size();
    }

    /**
     * Categories follow the map's insertion order. The matching category is moved before the
     * recommend title goes in at index 0, so it ends up on page 4, or on the last page when there are fewer.
     */
    public void setChannelMap(LinkedHashMap<String,List<Channel>>  channelMap, final String category) {
        this.channelMap = channelMap;
        promoteMatchingCategory(channelMap,category);
        // Inserted after the promotion, which shifts every category up by one. For example, keys
        // [A,B,C,D,E] with category "E" become [A,B,C,E,D], then [recommend,A,B,C,E,D], putting E
        // at index 4.
        categories.add(0, context.getString(R.string.live_recommend));
        notifyDataSetChanged();
    }

    // Moves the first category whose name contains the given text to index 3, or to the end of a shorter list
    private void promoteMatchingCategory(LinkedHashMap<String, List<Channel>> map, String category) {
        if (map != null) {
            // The list is rebuilt from the map on each call, so categories from an earlier map do
            // not remain.
            categories = new ArrayList<String>(map.keySet());
            String cat = null;
            if (!TextUtils.isEmpty(category)) {
                for (String realCat : categories) {
                    // This is a substring match, so the first key in insertion order that contains
                    // the text wins.
                    if (realCat.contains(category)) {
                        cat = realCat;
                        break;
                    }
                }
            }
            if (!TextUtils.isEmpty(cat)) {
                categories.remove(cat);
                // Math.min keeps the index within range. With two other categories, for example,
                // the match goes to index 2, the end.
                categories.add(Math.min(3, categories.size()), cat);
            }
        }
    }
}
