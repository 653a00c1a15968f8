/*
 * Shows a horizontally scrolling row of round user avatars with captions, built from a list of
 * UserBrief entries. Callers hand over the list with setData and then call notifyDataSetChanged.
 * That call rebuilds one vertical avatar-and-name column per entry inside a single horizontal
 * LinearLayout, then reselects the current item. Selecting an item marks it selected and posts a
 * smooth scroll that centres it. Tapping an avatar opens a friend detail screen for that user id,
 * or opens a video detail screen when the entry's user id equals the R.string.more text.
 */
package com.obdano.multiscreenHelper.onlineVideo.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.me.LXFriendDetailActivity;
import com.obdano.multiscreenHelper.onlineVideo.VideoDetailInfoActivity;
import com.obdano.multiscreenHelper.onlineVideo.data.UserBrief;

import java.util.List;

public class HaveSawPeopleView extends HorizontalScrollView {

	private List<UserBrief> data;
	private Context context;
	private int currentItem;
	private final LinearLayout container;
	private int itemWidth;
	private int itemHeight;
	private int gravity = Gravity.CENTER;
	private int padding = 10;
	private int maxItemWidth;
	private Runnable scrollRunnable;
	private int fromWhere = 0;
	
	/**
	 * Finds the tapped entry through the index stored on the avatar, which is its position in data
	 * at the last rebuild. For the entry whose user id equals the R.string.more text, userName
	 * must hold a decimal integer. That integer is sent as "videoID" together with fromWhere;
	 * Integer.parseInt throws NumberFormatException otherwise, and an empty name makes the tap do
	 * nothing.
	 */
	private final OnClickListener itemClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			int position = ((PeopleAvatarView) view).getIndex();
			UserBrief userBrief = data.get(position);
			if (userBrief != null) {
				if (getContext().getString(R.string.more).equals(userBrief.getUserid())) {
					if (!TextUtils.isEmpty(userBrief.getUserName())) {
						Intent mIntent = new Intent(getContext(),
								VideoDetailInfoActivity.class);
						mIntent.setAction("com.konka.MultiScreen.microEyeshot.action_person");
						mIntent.putExtra("title", getContext().getString(R.string.mes_more_people));
						mIntent.putExtra("videoID", Integer.parseInt(userBrief.getUserName()));
						mIntent.putExtra("fromwhere", fromWhere);
						getContext().startActivity(mIntent);
					}
				} else {
					Intent intent = new Intent(getContext(),
							LXFriendDetailActivity.class);
					intent.putExtra("userID", userBrief.getUserid());
					getContext().startActivity(intent);
				}
			}
		}
	};

	public HaveSawPeopleView(Context context) {
		this(context, null);
	}

	public HaveSawPeopleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Must run before the container is built, because the container takes the gravity and
		// padding read here.
		readAttributes(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setOverScrollMode(OVER_SCROLL_NEVER);
		container = new LinearLayout(context);
		container.setPadding(padding, 0, 0, padding);
		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setGravity(gravity);
		addView(container, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		WindowManager vm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics met = new DisplayMetrics();
		vm.getDefaultDisplay().getMetrics( met );
		int height = met.heightPixels;
		
		// Avatar size depends on screen height in pixels: above 1800 or at most 1280 it comes from
		// lx_image_width, in between from lx_meizu_width. A 1920-pixel-high screen with
		// lx_image_width of 200 px gives itemWidth 150 and itemHeight 120.
		if (height > 1800) {
			itemWidth = context.getResources().getDimensionPixelSize(R.dimen.lx_image_width) * 3 / 4;
			itemHeight = context.getResources().getDimensionPixelSize(R.dimen.lx_image_width) * 3 / 5;
		} else if (height > 1280) {
			itemWidth = context.getResources().getDimensionPixelSize(R.dimen.lx_meizu_width) * 3 / 4;
			itemHeight = context.getResources().getDimensionPixelSize(R.dimen.lx_meizu_width) * 3 / 5;
		} else {
			itemWidth = context.getResources().getDimensionPixelSize(R.dimen.lx_image_width) * 3 / 4;
			itemHeight = context.getResources().getDimensionPixelSize(R.dimen.lx_image_width) * 3 / 5;
		}
		
	}
	
	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray attributes = context.obtainStyledAttributes(attrs,
				R.styleable.HaveSawPeopleView);
		// Reads styleable indexes 0 and 1 as plain ints, keeping the defaults CENTER and 10 when
		// an attribute is absent.
		gravity = attributes.getInt(0, gravity);
		padding = attributes.getInt(1, padding);
		attributes.recycle();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		// Only an EXACTLY width counts as fixed; then fillViewport stretches the row to the view's
		// width.
		boolean canScroll = widthSpecMode != MeasureSpec.EXACTLY;
		setFillViewport(!canScroll);

		final int childCount = container.getChildCount();
		// Sets the cap that PeopleAvatarView.onMeasure applies: with a bounded width of 1000 px,
		// three or more columns give 400 and two give 500. One column or an unbounded width gives
		// -1, meaning no cap.
		if (childCount > 1
				&& (widthSpecMode == MeasureSpec.EXACTLY || widthSpecMode == MeasureSpec.AT_MOST)) {
			if (childCount > 2) {
				maxItemWidth = (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.4f);
			} else {
				maxItemWidth = MeasureSpec.getSize(widthMeasureSpec) / 2;
			}
		} else {
			maxItemWidth = -1;
		}

		final int oldWidth = getMeasuredWidth();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int newWidth = getMeasuredWidth();

		// with fillViewport on and a changed width, scroll back to the selected item
		if (!canScroll && oldWidth != newWidth) {
			setCurrentItem(currentItem);
		}
	}

	private void scrollToItem(final int position) {
		final View item = container.getChildAt(position);
		if (scrollRunnable != null) {
			removeCallbacks(scrollRunnable);
		}
		// Posting defers the math until pending layout is done, and the removal above keeps only
		// the latest request. The target centres the item: left 600, view width 1000 and item
		// width 200 give 600 - 400 = 200.
		scrollRunnable = new Runnable() {
			@Override
			public void run() {
				int scrollPos = item.getLeft()
						- (getWidth() - item.getWidth()) / 2;
				smoothScrollTo(scrollPos, 0);
				scrollRunnable = null;
			}
		};
		post(scrollRunnable);
	}

	private void addItemView(int position, UserBrief bean) {
		LinearLayout conentLayout = new LinearLayout(getContext());
		android.widget.FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		conentLayout.setOrientation(LinearLayout.VERTICAL);
		conentLayout.setGravity(Gravity.CENTER);
		
		TextView textView = new TextView(getContext());
		textView.setLayoutParams(lp);
		textView.setTextSize(10);
		textView.setMaxLines(1);
		textView.setMaxEms(4);
		textView.setTextColor(getResources().getColor(R.color.hot_peple_text));
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		textView.setPadding(0, 6, 0, 0);

		PeopleAvatarView imageView = new PeopleAvatarView(getContext());
		imageView.index = position;
		imageView.setFocusable(true);
		imageView.setOnClickListener(itemClickListener);
		
		// The extra tile gets its own placeholder and no caption; other users fall back to the
		// default avatar, and their caption is hidden when the name is null.
		if (getContext().getString(R.string.more).equals(bean.getUserid())) {
			Glide.with(context)
					.load(bean.getHeadUrl())
					.placeholder(R.drawable.icon_more_discover).error(R.drawable.icon_more_discover)
					.dontAnimate().into(imageView);
			textView.setVisibility(View.GONE);
		} else {
			Glide.with(context)
					.load(bean.getHeadUrl())
					.placeholder(R.drawable.default_avatar_boy).error(R.drawable.default_avatar_boy)
					.dontAnimate()
					.into(imageView);
			if (bean.getUserName() == null) {
				textView.setVisibility(View.GONE);
			} else {
				textView.setText(bean.getUserName());
			}
		}

		conentLayout.addView(imageView);
		conentLayout.addView(textView);
		container.addView(conentLayout);
	}

	public void setData(List<UserBrief> data) {
		// Only stores the list; nothing on screen changes until notifyDataSetChanged is called.
		this.data = data;
	}

	public List<UserBrief> getData() {
		return this.data;
	}

	public void notifyDataSetChanged() {
		if (data != null) {
			container.removeAllViews();
			int count = data.size();
			for (int i = 0; i < count; i++) {
				addItemView(i, data.get(i));
			}
			// Clamps a selection past the end to the last item: count 3 and currentItem 5 give 2.
			// An empty list with a positive selection gives -1, which selects nothing.
			if (currentItem > 0 && currentItem >= count) {
				currentItem = count - 1;
			}
			setCurrentItem(currentItem);
			requestLayout();
		}
	}

	/**
	 * Marks only the child at that index selected and scrolls to it; an index outside the children
	 * selects none and does not scroll.
	 */
	public void setCurrentItem(int currentItem) {
		this.currentItem = currentItem;

		final int tabCount = container.getChildCount();
		View child;
		for (int i = 0; i < tabCount; i++) {
			child = container.getChildAt(i);
			final boolean isSelected = (i == currentItem);
			child.setSelected(isSelected);
			if (isSelected) {
				scrollToItem(currentItem);
			}
		}
	}

	/**
	 * Avatars read itemHeight when created, so only those built by a later notifyDataSetChanged
	 * take the new size.
	 */
	public void setItemViewSize(int width, int height) {
		itemWidth = width;
		itemHeight = height;
	}

	/**
	 * Round avatar that remembers its position in data, sized as an itemHeight square with 10 px
	 * side margins and 5 px top and bottom margins.
	 */
	private class PeopleAvatarView extends CircleImageView {

		private int index;

		public PeopleAvatarView(Context context) {
			super(context);
			setBorderColor(Color.parseColor("#d0d0d0"));
			setBorderWidth(1);
			android.widget.LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
					itemHeight, itemHeight);
			ll.setMargins(10, 5, 10, 5);
			setLayoutParams(ll);
			setImageResource(R.drawable.default_avatar_boy);
			setScaleType(ScaleType.FIT_XY);
			startReady();
		}

		@Override
		public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// When maxItemWidth is set and the natural width exceeds it, measures again with that
			// width forced exactly.
			if (maxItemWidth > 0 && getMeasuredWidth() > maxItemWidth) {
				super.onMeasure(
						MeasureSpec.makeMeasureSpec(maxItemWidth,
								MeasureSpec.EXACTLY), heightMeasureSpec);
			}

		}

		public int getIndex() {
			return index;
		}
	}
	
	/**
	 * Sent only with the more-people screen's intent, as the "fromwhere" extra.
	 */
	public void setFromwhere(int from){
		this.fromWhere = from;
	}
}
