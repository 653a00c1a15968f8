/*
 * Supplies the horizontal episode picker on the detail screen. Every cell gets a fixed size,
 * chosen once in the constructor from the first episode and the video type and converted from dp
 * by the display density. A tap marks the cell as selected, asks the play callback to play that
 * episode, and redraws so only the selected cell shows as selected. setPosition and getPosition
 * let the screen sync the highlight with playback from outside.
 */
package com.obdano.multiscreenHelper.onlineVideo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.onlineVideo.VideoDetailActivity;
import com.obdano.multiscreenHelper.onlineVideo.callback.ItemClickListener;
import com.obdano.multiscreenHelper.onlineVideo.data.EpisodeViewHolder;
import com.obdano.multiscreenHelper.onlineVideo.data.PlayableItem;
import com.obdano.multiscreenHelper.onlineVideo.data.VideoType;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;

import java.util.List;

public class EpisodeAdapter extends RecyclerView.Adapter<EpisodeViewHolder> {
    private List<PlayableItem> episodes;
    /**
     * Cell size in dp; the defaults are 45 by 47 unless the constructor widens it.
     */
    private int itemWidthDp = 45, itemHeightDp = 47;
    private VideoDetailActivity.PlayCallback playCallback;
    /**
     * The index of the cell drawn as selected in onBindViewHolder.
     */
    private int selectedPosition = 0;
    private float density;
    private Context context;
    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            // Positions past the end of the list, or a null list, are ignored.
            if (episodes == null || episodes.size() <= position) {
                return;
            }
            selectedPosition = position;
            PlayableItem item = episodes.get(position);
            // The analytics event is recorded only when a play callback is set.
            if (playCallback != null) {
                /**
                 * 点击播放方式为 2
                 */
                playCallback.playVideo(item, position, 2);

                AnalyticsEvents.onMobclickAgentEvent(context,"Video_Detail_Play_Way",
                        "Play_Way",itemView.getResources().getString(R.string.umeng_video_play_episode_slip));
            }
            // A full redraw clears the old highlight and draws the new one.
            notifyDataSetChanged();
        }
    };
    private VideoType videoType;

    public EpisodeAdapter(Context context, List<PlayableItem> episodes, VideoType videoType) {
        this.context = context;
        this.episodes = episodes;
        this.videoType = videoType;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        this.density = dm.density;
        if (this.episodes == null || this.episodes.isEmpty()) {
            return;
        }
        // The first episode's title must be non-null here. Its length decides the size of every
        // cell.
        PlayableItem item = episodes.get(0);

        // Both branches apply the same rule, so screen height does not change the result: a
        // variety show or a title of six or more characters gives 200 by 60 dp.
        if(dm.heightPixels >= 720){
            if(videoType == VideoType.VARIETYSHOW || item.getTitle().length() >= 6){
                this.itemWidthDp = 200;
                this.itemHeightDp = 60;
            }
        } else{
            if(videoType == VideoType.VARIETYSHOW || item.getTitle().length() >= 6){
                this.itemWidthDp = 200;
                this.itemHeightDp = 60;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Needs a non-null list, although the constructor accepts null.
        return episodes.size();
    }

    @Override
    public void onBindViewHolder(EpisodeViewHolder holder, int position) {
        bindTitle(episodes.get(position), holder.titleText);
        holder.rootView.setSelected(position == selectedPosition);
    }

    @Override
    public EpisodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        EpisodeViewHolder holder;
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mes_eposide_item_layout, parent, false);
        holder = new EpisodeViewHolder(v, itemClickListener);
        // The dp size times density gives pixels; for example, at density 2.0, 45 by 47 dp becomes
        // 90 by 94 px.
        holder.titleText.setLayoutParams(new RelativeLayout.LayoutParams((int) (itemWidthDp * density),
                (int) (itemHeightDp * density)));
        return holder;
    }

    /**
     * 根据剧集标题绑定到相应控件布局属性上
     **/
    private void bindTitle(PlayableItem item, TextView title) {
        // An item with an empty title or URL leaves the text view untouched.
        if (!TextUtils.isEmpty(item.getTitle()) && !(TextUtils.isEmpty(item.getUrl()))) {
            // Long titles get two left-aligned lines with 5 px of padding, using the same test as
            // the size rule in the constructor.
            if (videoType == VideoType.VARIETYSHOW || item.getTitle().length() >= 6) {
                title.setMaxLines(2);
                title.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                title.setPadding(5, 0, 0, 0);
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.mes_episode_text_size_show));
            } else {
                title.setSingleLine(true);
                title.setGravity(Gravity.CENTER);
                title.setPadding(0, 0, 0, 0);
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.mes_episode_text_size_normal));
            }
            title.setText(item.getTitle());
        }
    }

    public void setPosition(int position){
        // Does not redraw; the caller must notify the adapter to move the highlight.
        selectedPosition = position;
    }

    public int getPosition(){
        return selectedPosition;
    }

    public void setmPlayVideo(VideoDetailActivity.PlayCallback playCallback) {
        this.playCallback = playCallback;
    }

    public void setData(List<PlayableItem> episodes) {
        // The cell size chosen in the constructor stays as it is for the new list.
        this.episodes = episodes;
        notifyDataSetChanged();
    }
}
