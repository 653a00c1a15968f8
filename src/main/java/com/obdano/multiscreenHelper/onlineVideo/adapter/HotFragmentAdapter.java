/*
 * Binds the hot list, whose ListItems are either one row of hot people or single hot videos.
 * bindItemView stores each row's child views in the holder under their resource ids, enlarging the
 * video posters on tall screens. bindView sends every row to bindExtraView, which fills those
 * views from the item's value and arg1. Tapping a video row opens VideoDetailActivity and logs two
 * analytics events, and notifyDataChanged replaces the whole list.
 */
package com.obdano.multiscreenHelper.onlineVideo.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.onlineVideo.VideoDetailActivity;
import com.obdano.multiscreenHelper.onlineVideo.data.HotFragmentItemType;
import com.obdano.multiscreenHelper.onlineVideo.data.ListItem;
import com.obdano.multiscreenHelper.onlineVideo.data.UserBrief;
import com.obdano.multiscreenHelper.onlineVideo.data.VideoInfo;
import com.obdano.multiscreenHelper.onlineVideo.data.VideoType;
import com.obdano.multiscreenHelper.onlineVideo.utils.BlurredImageTarget;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;
import com.shizhefei.mvc.IDataAdapter;

import java.util.List;

public class HotFragmentAdapter extends TypedItemAdapter implements
		IDataAdapter<List<ListItem>> {

	private DisplayMetrics displayMetrics;
    /**
     * Lets bindPeople create and attach personAdapter only once. It turns false after the first
     * bind with a non-empty people list, so later binds keep that adapter; setting it back to true
     * makes the next bind build a new one.
     */
    public boolean firstBind =true;

	@Override
	protected void bindView(Object item, View convertView,
			@SuppressWarnings({ "unchecked", "rawtypes" }) SparseArray holder) {

		// All rows go to bindExtraView, which expects the holder to already contain the views
		// bindItemView stored for that type.
		bindExtraView((ListItem) item, convertView, holder);

	}


	public HotFragmentAdapter(Context context, List<ListItem> datas) {
		super(context, datas);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		displayMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displayMetrics);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ListItem item = (ListItem) getItem(position);

		// A null item or a people row does nothing on click; only a HOT_VIDEO row with a non-null
		// VideoInfo opens the detail screen.
		if (item == null) {
			return;
		}
		if (item.getType() == HotFragmentItemType.HOT_VIDEO) {
			VideoInfo bean = (VideoInfo) item.getValue();
			if (bean != null) {
				Intent intent = new Intent(context,
						VideoDetailActivity.class);
				intent.setAction("com.konka.MultiScreen.microEyeshot.action_video_detail");
				// The numeric id is sent as text, so an id of 42 arrives as the String "42".
				intent.putExtra("videoID", bean.getNumID() + "");
				intent.putExtra("url", bean.getSource_url());
				intent.putExtra("format", bean.getFormat());
				intent.putExtra("title", bean.getVideo_name());

				intent.putExtra("videoType", bean.getType_name());

				context.startActivity(intent);

				String value = view.getResources().getString(
						R.string.umeng_click_order);
				// String.format puts the clicked position into the resource pattern, and the
				// result is logged as Click_Index. The second event records the hot list as the
				// way into the detail screen.
				SpannableStringBuilder spannable = new SpannableStringBuilder(
						String.format(value, position));
				AnalyticsEvents.onMobclickAgentEvent(context,
						"Video_Hot_Click",
						"Click_Index", spannable.toString());
				AnalyticsEvents.onMobclickAgentEvent(
						context,
						"Video_Video_Detail_Enter",
						"Video_Detail_Enter_Way",
						context.getResources().getString(
								R.string.umeng_from_hot));
			}

		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	/**
	 * This must equal the number of item types handled in bindItemView and bindExtraView, which is two.
	 */
	@Override
	protected int computeViewTypeCount() {
		return 2;
	}

	@Override
	protected void bindItemView(ListItem bean, View convertView,
			@SuppressWarnings({ "unchecked" }) SparseArray holder) {
		// The cast needs the item type to wrap a HotFragmentItemType; a constant other than the
		// two cases leaves the holder untouched.
		HotFragmentItemType type = (HotFragmentItemType) bean.getType().get();
		switch (type) {
		case HOT_PEOPLE:
			findPeopleViews(convertView, holder);
			break;
		case HOT_VIDEO:
			findVideoViews(convertView, holder, bean.getArg1());
			break;
		}
	}

	private void findPeopleViews(View convertView,
			@SuppressWarnings({ "rawtypes", "unchecked" }) SparseArray holder) {
		holder.put(R.id.got_talent_people,
				convertView.findViewById(R.id.got_talent_people));
		holder.put(R.id.label_time, convertView.findViewById(R.id.label_time));
	}

	private void findVideoViews(View convertView,
			@SuppressWarnings({ "rawtypes", "unchecked" }) SparseArray holder,
			int arg1) {
		holder.put(R.id.hot_video_deliver,
				convertView.findViewById(R.id.hot_video_deliver));
		holder.put(R.id.hot_video_name,
				convertView.findViewById(R.id.hot_video_name));
		holder.put(R.id.hot_video_desc,
				convertView.findViewById(R.id.hot_video_desc));
		holder.put(R.id.img_hot_level,
				convertView.findViewById(R.id.img_hot_level));
		holder.put(R.id.txt_eye, convertView.findViewById(R.id.txt_eye));
		holder.put(R.id.img_talk, convertView.findViewById(R.id.img_talk));
		holder.put(R.id.txt_talk, convertView.findViewById(R.id.txt_talk));
		final View crossPoster = convertView.findViewById(R.id.cross_poster);
		final View verticalPoster = convertView
				.findViewById(R.id.vertical_poster);

		// Reads the display height on every call; below 1080 pixels the posters keep their layout
		// sizes.
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		int screenHeight = displayMetrics.heightPixels;
		if (screenHeight >= 1080) {
			// These casts require cross_poster to sit in a RelativeLayout and vertical_poster in a
			// LinearLayout, otherwise a ClassCastException is thrown.
			RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) crossPoster
					.getLayoutParams();
			// Example: on a 1920-pixel-tall screen the base height is 480. Adding 30dp, which is
			// 90 px at density 3.0, makes the cross poster 570 px tall.
			int height = screenHeight / 4;
			int minuHeight = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 30, displayMetrics);
			params.height = height + minuHeight;
			crossPoster.setLayoutParams(params);

			LinearLayout.LayoutParams vertParams = (LinearLayout.LayoutParams) verticalPoster
					.getLayoutParams();
			vertParams.height = screenHeight / 4;
			// Integer division runs first: 480 / 3 = 160, times 2 gives 320. For a height of 481
			// the width is also 320, slightly under two thirds.
			vertParams.width = vertParams.height / 3 * 2;
			verticalPoster.setLayoutParams(vertParams);
		}
		holder.put(R.id.cross_poster, crossPoster);
		holder.put(R.id.vertical_poster, verticalPoster);
	}

	@Override
	protected void bindExtraView(ListItem bean, View convertView,
			@SuppressWarnings({ "unchecked" }) SparseArray holder) {
		HotFragmentItemType type = (HotFragmentItemType) bean.getType().get();
		switch (type) {

		case HOT_PEOPLE:
			// HOT_PEOPLE values must be a List<UserBrief> and HOT_VIDEO values a VideoInfo; arg1
			// is passed on for the deliver label's visibility.
			bindPeople((List<UserBrief>) bean.getValue(), holder);
			break;
		case HOT_VIDEO:
			bindVideo((VideoInfo) bean.getValue(), holder, bean.getArg1());
			break;
		}
	}

	private HotPersonRecyclerAdapter personAdapter;

	private void bindPeople(List<UserBrief> userBrief,
			@SuppressWarnings({ "rawtypes", "unchecked" }) SparseArray holder) {

		TextView lableTime = (TextView) holder.get(R.id.label_time);

		RecyclerView peopleList = (RecyclerView) holder
				.get(R.id.got_talent_people);

		// The update label shows the device's current date as yyyy.MM.dd, not a time taken from
		// the data.
		CharSequence time = DateFormat.format("yyyy.MM.dd",
				System.currentTimeMillis());
		lableTime.setText(String.format(context.getResources().getString(
				R.string.update_when), time.toString()));
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
				context);
		
		//设置为横向显示
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		peopleList.setLayoutManager(linearLayoutManager);
		
		// Once firstBind is false, later people lists passed here are not given to the
		// RecyclerView; a null or empty list creates no adapter either.
		if(userBrief != null &&!userBrief.isEmpty() && firstBind){
		
		personAdapter = new HotPersonRecyclerAdapter(userBrief, context);
		peopleList.setAdapter(personAdapter);
		System.out.println("list  "+userBrief.size());
		
		personAdapter.setData(userBrief);
		firstBind =false;
		}
	}

	private void bindVideo(VideoInfo bean,
			@SuppressWarnings({ "rawtypes", "unchecked" }) SparseArray holder,
			int arg1) {

		// A null VideoInfo leaves the row's views as they were last bound.
		if (bean != null) {

			ImageView crossPoster = (ImageView) holder.get(R.id.cross_poster);
			ImageView verticalPoster = (ImageView) holder
					.get(R.id.vertical_poster);
			ImageView imgLevel = (ImageView) holder.get(R.id.img_hot_level);
			ImageView txtLevel = (ImageView) holder.get(R.id.img_talk);
			TextView txtEye = (TextView) holder.get(R.id.txt_eye);
			TextView txtTalk = (TextView) holder.get(R.id.txt_talk);

			TextView videoName = (TextView) holder.get(R.id.hot_video_name);

			TextView videoDesc = (TextView) holder.get(R.id.hot_video_desc);
			View labelTime = (View) holder.get(R.id.hot_video_deliver);
			// arg1 goes straight to setVisibility, so it must be VISIBLE, INVISIBLE or GONE.
			labelTime.setVisibility(arg1);

			// Both posters load the vertical poster URL. The cross poster gets a 120x200 image
			// passed through BlurredImageTarget, and the vertical poster gets the normal image.
			// With an empty URL, each view gets its placeholder drawable without a Glide request.
			if (!TextUtils.isEmpty(bean.getVertical_poster())) {
				Glide.with(context)
						.load(bean.getVertical_poster())
						.placeholder(R.drawable.micro_detail_load_image21)
						.error(R.drawable.micro_detail_load_image21)
						.override(120, 200)
						.into(new BlurredImageTarget(crossPoster));
			} else {
				crossPoster
						.setImageResource(R.drawable.micro_detail_load_image21);
			}

			if (!TextUtils.isEmpty(bean.getVertical_poster())) {
				Glide.with(context)
						.load(bean.getVertical_poster())
						.placeholder(R.drawable.micro_detail_load_image)
						.error(R.drawable.micro_detail_load_image)
						.into(verticalPoster);
			} else {
				verticalPoster
						.setImageResource(R.drawable.micro_detail_load_image);
			}

			// -1 means no level icon; any other value is used directly as a drawable resource id.
			if (bean.getmIconId() != -1) {
				imgLevel.setVisibility(View.VISIBLE);
				imgLevel.setImageResource(bean.getmIconId());
			} else {
				imgLevel.setVisibility(View.GONE);
			}
			// A zero comment count hides both the comment icon and the count; otherwise the count
			// shows as text, e.g. 12 as "12". The watch count is shown even when it is zero.
			if (bean.getmComment_count() == 0) {
				txtLevel.setVisibility(View.GONE);
				txtTalk.setVisibility(View.GONE);
			} else {
				txtLevel.setVisibility(View.VISIBLE);
				txtTalk.setVisibility(View.VISIBLE);
				txtTalk.setText(bean.getmComment_count() + "");
			}
			txtEye.setText(bean.getmWatch_count() + "");

			videoName.setText(bean.getVideo_name());
			// Actor text is used unless it is empty or equal to the unknow string resource.
			// Variety shows prefix it with the host label and other types with the actors label;
			// otherwise the plain description is shown.
			if (!TextUtils.isEmpty(bean.getActor())
					&& !(bean.getActor().equals(context
							.getString(R.string.unknow)))) {
				if (bean.getType_name() == VideoType.VARIETYSHOW.getValue()) {
					videoDesc.setText(context.getString(R.string.host)
							+ bean.getActor());
				} else {
					videoDesc.setText(context.getString(R.string.actors)
							+ bean.getActor());
				}

			} else {
				videoDesc.setText(bean.getDesc());
			}

		}
	}

	@Override
	public void notifyDataChanged(List<ListItem> datas, boolean clearOldData) {
		// Every call replaces the list with datas, whatever clearOldData says.
		setList(datas);
	}

	@Override
	public List<ListItem> getData() {
		return getList();
	}

}
