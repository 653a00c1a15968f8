/*
 * Lists hot people as avatar tiles and handles taps on them. createView inflates the
 * circular-avatar layout, optionally forcing the image size set through setViewSize, and caches
 * the image and name views; bindView then loads the avatar with Glide. A bean whose userid equals
 * the more string resource is a special tile, and tapping it opens a further list of people.
 * Tapping an ordinary bean opens the friend detail screen and logs an analytics event. Taps arrive
 * through two entry points, one for AdapterView and one for AlignLeftGallery.
 */
package com.obdano.multiscreenHelper.onlineVideo.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.me.LXFriendDetailActivity;
import com.obdano.multiscreenHelper.onlineVideo.HotPeopleActivity;
import com.obdano.multiscreenHelper.onlineVideo.VideoDetailInfoActivity;
import com.obdano.multiscreenHelper.onlineVideo.data.UserBrief;
import com.obdano.multiscreenHelper.onlineVideo.views.AlignLeftGallery;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;
import com.shizhefei.mvc.IDataAdapter;

import java.util.List;

/**
 * 
 * 热点人物适配器
 * 
 */
public class PersonAdapter extends SparseHolderAdapter<UserBrief>
		implements AlignLeftGallery.OnItemClickListener, IDataAdapter<List<UserBrief>> {
	/**
	 * Pixel size applied to the avatar image only when fixedSize is true. createView reads these
	 * values once per new view, so setViewSize must be called before rows are created.
	 */
	private int itemWidth = 100;
	private int itemHeight = 100;
	private boolean fixedSize = false;

	public PersonAdapter(Context context, List<UserBrief> datas) {
		super(context, datas);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		UserBrief bean = (UserBrief) getItem(position);

		if (bean != null) {
			// The more tile is recognised by its userid matching the localized more string, so the
			// check depends on the current locale's resource.
			if (context.getString(R.string.more).equals(bean.getUserid())) {

				// For a more tile, userName carries a numeric id: when non-empty it is parsed and
				// sent as videoID, e.g. "57" becomes 57, and non-numeric text throws
				// NumberFormatException. An empty name opens the general hot-people screen
				// instead.
				if (!TextUtils.isEmpty(bean.getUserName())) {
					Intent moreIntent = new Intent(context,
							VideoDetailInfoActivity.class);
					moreIntent
							.setAction("com.konka.MultiScreen.microEyeshot.action_person");
					moreIntent.putExtra("title",
							context.getString(R.string.mes_more_people));

					moreIntent.putExtra("videoID",
							Integer.parseInt(bean.getUserName()));
					moreIntent.putExtra("fromwhere", 1);
					context.startActivity(moreIntent);

				} else {
					Intent morePerson = new Intent(context,
							HotPeopleActivity.class);
					morePerson
							.setAction("com.konka.MultiScreen.microEyeshot.action_person");
					morePerson.putExtra("title",
							context.getString(R.string.mes_hot_people));
					morePerson.putExtra("fromwhere", 1);
					context.startActivity(morePerson);
				}

			} else {
				Intent detail = new Intent(context, LXFriendDetailActivity.class);
				detail.putExtra("userID",bean.getUserid());
				context.startActivity(detail);
				String eventValue = context.getResources().getString(
						R.string.umeng_user_from_saw);
				AnalyticsEvents.onMobclickAgentEvent(context,
						"Video_User_Detail_Enter",
						"User_Detail_Enter_Way", eventValue);
			}
		}

	}

	/**
	 * Gallery variant of the same handling, except that fromwhere is not sent and a more tile with
	 * an empty userName does nothing.
	 */
	@Override
	public void onItemClick(int position) {
		UserBrief bean = (UserBrief) getItem(position);

		if (bean != null) {
			if (context.getString(R.string.more).equals(bean.getUserid())) {

				if (!TextUtils.isEmpty(bean.getUserName())) {
					Intent moreIntent = new Intent(context,
							VideoDetailInfoActivity.class);
					moreIntent
							.setAction("com.konka.MultiScreen.microEyeshot.action_person");
					moreIntent.putExtra("title",
							context.getString(R.string.mes_more_people));

					moreIntent.putExtra("videoID",
							Integer.parseInt(bean.getUserName()));
					context.startActivity(moreIntent);
				} 

			} else {
				Intent detail = new Intent(context, LXFriendDetailActivity.class);
				detail.putExtra("userID",bean.getUserid());
				context.startActivity(detail);
				String eventValue = context.getResources().getString(
						R.string.umeng_user_from_saw);
				AnalyticsEvents.onMobclickAgentEvent(context,
						"Video_User_Detail_Enter",
						"User_Detail_Enter_Way", eventValue);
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

	@Override
	protected View createView(UserBrief bean, SparseArray<View> holder) {
		View view = inflater.inflate(
				R.layout.microeyeshot_circle_image_view_layout, null);
		ImageView image = (ImageView) view
				.findViewById(R.id.img_person_icon_lxcenter);
		TextView name = (TextView) view.findViewById(R.id.txt_name_item);
		
		// Layout params change only when fixedSize is set. The cast requires the image to sit in a
		// RelativeLayout, and CENTER_IN_PARENT keeps the resized image centred.
		if (fixedSize) {

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) image
					.getLayoutParams();
			layoutParams.height = itemHeight;
			layoutParams.width = itemWidth;
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			image.setLayoutParams(layoutParams);
		}
	

		holder.put(R.id.img_person_icon_lxcenter, image);
		holder.put(R.id.txt_name_item, name);
		return view;
	}

	@Override
	protected void bindView(UserBrief bean, View convertView,
			SparseArray<View> holder) {

		ImageView image = (ImageView) holder
				.get(R.id.img_person_icon_lxcenter);
		TextView name = (TextView) holder.get(R.id.txt_name_item);

		// A "more" tile shows the havemore icon while loading and on error, and its name text is
		// cleared here.
		if (context.getString(R.string.more).equals(bean.getUserid())) {
			Glide.with(context)
					.load(bean.getHeadUrl())
					.placeholder(R.drawable.mes_icon_havemore)
					.error(R.drawable.mes_icon_havemore)
					.dontAnimate().into(image);
			name.setText("");

		} else {
			// Ordinary users show the default avatar while loading and when the URL fails;
			// dontAnimate turns off Glide's transition.
			Glide.with(context)
					.load(bean.getHeadUrl())
					.placeholder(R.drawable.default_avatar_boy)
					.error(R.drawable.default_avatar_boy)
					.dontAnimate()
					.into(image);
			name.setText(bean.getUserName());
		}

	}
	
	 /**
	  * Only stores the values; views created earlier keep their size until new rows are inflated.
	  */
	 public void setViewSize(boolean fixedSize1,int itemWidth1,int itemHeight1){
	    	 this.fixedSize =fixedSize1;
	    	 this.itemWidth=itemWidth1 ;
	    	 this.itemHeight =itemHeight1;
	 }

	@Override
	public void notifyDataChanged(List<UserBrief> datas, boolean clearOldData) {
		// Replaces the list with datas; clearOldData is not read.
		setList(datas);
		
		
	}

	@Override
	public List<UserBrief> getData() {
		return getList();
	}

}
