/*
 * Builds banner pages for the recommendation pager. Each page is an image loaded from the item's
 * poster URL, and tapping it routes by item type. Type 1 opens a theme screen, type 2 opens a web
 * page, and any other type opens video detail. Each route records its own analytics event. Because
 * of the rotation in BasePagerAdapter, page 0 shows the second item of the list that was passed
 * in.
 */
package com.obdano.multiscreenHelper.onlineVideo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.WebActivity;
import com.obdano.multiscreenHelper.onlineVideo.ThemeActivity;
import com.obdano.multiscreenHelper.onlineVideo.VideoDetailActivity;
import com.obdano.multiscreenHelper.onlineVideo.data.VideoInfo;
import com.obdano.multiscreenHelper.onlineVideo.data.VideoType;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;

import java.util.List;

public class RecommendPagerAdapter extends BasePagerAdapter<VideoInfo> {
    public RecommendPagerAdapter(Context context, List<VideoInfo> items) {
        super(context, items);
    }

    @Override
    protected View createView() {
        return inflater.inflate(R.layout.tv_pager_image_item,null);
    }

    @Override
    protected void bindView(View view, final VideoInfo info) {
        ImageView imageView = (ImageView) view.findViewById(R.id.page_image);
        // The same drawable is used while loading and on failure.
        Glide.with(context).load(info.getCross_poster()).
                placeholder(R.drawable.micro_detail_load_image21).
                error(R.drawable.micro_detail_load_image21).into(imageView);
        // The item is captured in the listener, so a tap opens the item bound to this page.
        imageView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                openItem(info);
            }
        });

    }


    private void openItem(VideoInfo item) {
        if (item.getType() == 1){
            Intent intent = new Intent(context, ThemeActivity.class);
            // The theme screen receives the numeric ID and the name.
            intent.putExtra("numid",item.getNumID());
            intent.putExtra("videoname",item.getVideo_name());
            context.startActivity(intent);
            AnalyticsEvents.onMobclickAgentEvent(context,"Video_Into_Theme");
        } else if (item.getType() == 2){
            // 广告条
            String url = item.getSource_url();
            // Prints the URL to standard output before opening it.
            System.out.println("getType   "+url);
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("loading_url",url);
            context.startActivity(intent);
            AnalyticsEvents.onMobclickAgentEvent(context,"Video_Into_Ad");
        } else{
            Intent intent = new Intent(context, VideoDetailActivity.class);
            intent.setAction("com.konka.MultiScreen.microEyeshot.action_video_detail");
            intent.putExtra("title", item.getVideo_name());
            intent.putExtra("url", item.getSource_url());
            intent.putExtra("format", item.getFormat());
            // Sends the RECOMMEND ordinal instead of the item's own type value.
            intent.putExtra("videoType", VideoType.RECOMMEND.ordinal());
            context.startActivity(intent);

            AnalyticsEvents.onMobclickAgentEvent(context,"Video_Video_Detail_Enter","Video_Detail_Enter_Way",context.getResources().getString(R.string.umeng_from_recommend_grid));

        }

    }



}
