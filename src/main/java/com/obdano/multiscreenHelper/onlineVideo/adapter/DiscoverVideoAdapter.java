/*
 * Shows discover-feed rows of video poster, title, description and a strip of viewers. It relies
 * on SparseHolderAdapter to create each row once and rebind it on reuse. A tap opens the video
 * detail screen with the item's fields as extras and records two analytics events. As the list
 * source for the feed loader, it takes new data through notifyDataChanged and hands back the live
 * list through getData.
 */
package com.obdano.multiscreenHelper.onlineVideo.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adhoc.adhocsdk.AdhocTracker;
import com.bumptech.glide.Glide;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.onlineVideo.VideoDetailActivity;
import com.obdano.multiscreenHelper.onlineVideo.data.UserBrief;
import com.obdano.multiscreenHelper.onlineVideo.data.VideoItem;
import com.obdano.multiscreenHelper.onlineVideo.views.HaveSawPeopleView;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;
import com.shizhefei.mvc.IDataAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Discover feed. It implements IDataAdapter by replacing the whole list with the new data.
 */
public class DiscoverVideoAdapter extends SparseHolderAdapter<VideoItem> implements IDataAdapter<List<VideoItem>> {
    public DiscoverVideoAdapter(Context context, List<VideoItem> items) {
        super(context, items);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VideoItem item = (VideoItem) getItem(position);
        // getItem gives null when the position is past the end, so nothing opens in that case.
        if (item != null) {
            Intent intent = new Intent(context, VideoDetailActivity.class);

            intent.setAction("com.konka.MultiScreen.microEyeshot.action_video_detail");
            // Appending an empty string makes the ID a String extra, not a numeric one.
            intent.putExtra("videoID", item.getVideoID() + "");
            intent.putExtra("url", item.getSourceUrl());
            intent.putExtra("format", item.getFormat());
            intent.putExtra("title", item.getVideoName());
            intent.putExtra("videoType", item.getType());
            context.startActivity(intent);
            //Umeng采集热点,从好友列表进入视频详情
            AdhocTracker.incrementStat(context, "mes_into_video", 1);

            AnalyticsEvents.onMobclickAgentEvent(context,"Video_Video_Detail_Enter","Video_Detail_Enter_Way",context.getResources().getString(R.string.umeng_from_friend));

        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    protected View createView(VideoItem item, SparseArray<View> holder) {
        // Holder entries are keyed by view ID, so bindView can fetch views without calling
        // findViewById again.
        View view = inflater.inflate(R.layout.microeyeshot_discover_item_layout, null);

        View image = view.findViewById(R.id.video_img);
        holder.put(R.id.video_img, image);

        View title = view.findViewById(R.id.video_name);
        holder.put(R.id.video_name, title);

        View desc = view.findViewById(R.id.video_desc);
        holder.put(R.id.video_desc, desc);

        HaveSawPeopleView havesawletsview = (HaveSawPeopleView) view.findViewById(R.id.have_saw_grid_view);

        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // On displays at least 600 px wide, viewer cells scale with the width: 720 px gives cells
        // 80 wide and 68 high. Narrower displays use a fixed 50 by 46.
        if(screenWidth >= 600){
            int itemViewWidth = screenWidth/9;
            int itemViewheight = itemViewWidth - 12;
            havesawletsview.setItemViewSize(itemViewWidth, itemViewheight);
        }else{
            havesawletsview.setItemViewSize(50, 46);
        }
        havesawletsview.setFromwhere(1);


        holder.put(R.id.have_saw_grid_view, havesawletsview);

        return view;
    }

    @Override
    protected void bindView(VideoItem item, View view, SparseArray<View> holder) {
        ImageView image = (ImageView) holder.get(R.id.video_img);
        TextView title = (TextView) holder.get(R.id.video_name);
        TextView desc = (TextView) holder.get(R.id.video_desc);

        HaveSawPeopleView havesawletsview = (HaveSawPeopleView) holder.get(R.id.have_saw_grid_view);

        /**高分辨率屏幕按屏幕高度调整海报尺寸**/
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // On displays at least 1080 px tall, the poster is resized. For 1920 px, the quarter value
        // is 480 and 480/3*2 is 320, so the height is 480 and the width 320. Integer division runs
        // before the multiply.
        if(dm.heightPixels >=1080) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
            int videoImagViewWidth =  dm.heightPixels/4;
            int videoImagViewheight = videoImagViewWidth/3 *2;
            layoutParams.height = videoImagViewWidth;
            layoutParams.width = videoImagViewheight;
            image.setLayoutParams(layoutParams);
        }


        // An empty image URL shows the placeholder drawable straight away instead of starting a
        // load.
        if(TextUtils.isEmpty(item.getVideoImg())){
            image.setImageResource(R.drawable.micro_detail_load_image);
        }else{
            Glide.with(context).load(item.getVideoImg())
                    .placeholder(R.drawable.micro_detail_load_image)
                    .error(R.drawable.micro_detail_load_image)
                    .into(image);
        }
        title.setText(item.getVideoName());
        String descStr = item.getDesc();
        // With no description, one is built from the actor line and then the director on a new
        // line. If both are empty it stays "".
        if(TextUtils.isEmpty(descStr)) {
            descStr = "";
            if(!TextUtils.isEmpty(item.getActor())){
                descStr += context.getString(R.string.actors) + item.getActor();
            }
            if(!TextUtils.isEmpty(item.getDirector())){
                descStr += "\n" + context.getString(R.string.director) + item.getDirector();
            }
        }
        desc.setText(descStr);

        // With a null viewer list the view is given an empty list.
        if(item.getHaveSawPeople() != null){
            List<UserBrief> data = new ArrayList<>();

            // At most four viewers are shown. If the count or the list goes past four, an extra
            // "more" entry is added, with the video ID in userName. Example: count 10 with 3
            // viewers gives 3 + 1 entries, and count 3 with 3 viewers gives 3.
            if(item.getPeopleCount() <= 4 && item.getHaveSawPeople().size() <= 4){
                data.addAll(item.getHaveSawPeople());

            }else{
                if(item.getHaveSawPeople().size() > 4){
                    data.addAll(item.getHaveSawPeople().subList(0, 4));

                }else{
                    data.addAll(item.getHaveSawPeople());

                }
                UserBrief user = new UserBrief();
                user.setUserid(context.getString(R.string.more));
                user.setUserName(item.getVideoID());
                data.add(user);
            }
            havesawletsview.setData(data);
            havesawletsview.notifyDataSetChanged();
        }else{
            havesawletsview.setData(new ArrayList<UserBrief>());
            havesawletsview.notifyDataSetChanged();
        }
    }



    @Override
    public void notifyDataChanged(List<VideoItem> data, boolean hasMore) {
        // The hasMore flag is not used here.
        this.setList(data);
    }

    @Override
    public List<VideoItem> getData() {
        return getList();
    }






}
