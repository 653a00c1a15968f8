/*
 * Hosts three tab fragments in a ViewPager, with a title bar of clickable tab labels, a sliding
 * cursor under them and a search button. initView finds the views, creates one fragment per class
 * and binds the labels; initEvent attaches the page listener; initData sizes the cursor and
 * installs the adapter. On each page change, PageChangeListener logs analytics, moves the cursor
 * from currentPosition to the new page and recolours the labels. An experiment flag picks the text
 * of the third label.
 */
package com.obdano.multiscreenHelper.onlineVideo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adhoc.adhocsdk.AdhocTracker;
import com.adhoc.adhocsdk.ExperimentFlags;
import com.obdano.multiscreenHelper.BaseFragment;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.search.SearchActivity;
import com.obdano.multiscreenHelper.util.Logger;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;

public class MicroEyeshotFragment extends BaseFragment
		implements View.OnClickListener {
	private static String TAG = "MicroEyeshotFragment";
	/**
	 * Parallel arrays: index i of each, and pager position i, all refer to the same tab.
	 */
	private static Class[] TAB_FRAGMENT_CLASSES = {RecommendFragment.class
		, HotFragment.class, DiscoverFragment.class };

	private static int[] TAB_TITLE_IDS = new int[] {R.id.tabs_title_recommend
		, R.id.tabs_title_hot,R.id.tabs_title_discover};

	/**
	 * A tab's ordinal is its pager position. getPosition returns the tab's title view id, not its
	 * position.
	 */
	public static enum Tab {

		RECOMMEND(TAB_TITLE_IDS[0]),FOCUS(TAB_TITLE_IDS[1]),DISCOVER(TAB_TITLE_IDS[2]);

		private int titleResId;

		Tab(int id) {
			this.titleResId = id;
		}

		public int getPosition() {
			return titleResId;
		}
	}
	private ViewPager viewPager;

	private ImageView cursorView;

	private int cursorWidth;

	/**
	 * Page the cursor currently sits under; the next cursor animation starts here. It begins at 0,
	 * the recommend tab.
	 */
	private int currentPosition;
	
	private Fragment[] fragments;
	
	private View[] tabTitleViews;
	
	private LinearLayout titleBar;
	
	private int tabWidth;
	
	private ImageView searchButton;
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.tabs_title_recommend:
			// Label clicks switch pages through the ViewPager, so PageChangeListener handles the
			// cursor and colours just as it does for swipes.
			viewPager.setCurrentItem(Tab.RECOMMEND.ordinal());
			break;
		case R.id.tabs_title_hot:
			viewPager.setCurrentItem(Tab.FOCUS.ordinal());
			break;
		case R.id.tabs_title_discover:
			viewPager.setCurrentItem(Tab.DISCOVER.ordinal());
			break;
		case R.id.searching:
			intent = new Intent(
					getActivity().getApplicationContext(),
					SearchActivity.class);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void initView(View view) {

		viewPager = (ViewPager)view.findViewById(R.id.mes_tab_pager);
		cursorView = (ImageView)view.findViewById(R.id.mes_tab_cursor);
		searchButton = (ImageView)view.findViewById(R.id.searching);
		
		tabTitleViews = new View[TAB_FRAGMENT_CLASSES.length];
		fragments = new Fragment[TAB_FRAGMENT_CLASSES.length];
		for(int i = 0; i < TAB_FRAGMENT_CLASSES.length; i++){
			if(fragments[i] == null){
				// Each tab fragment is created by class name with no arguments, and the adapter
				// reuses these instances.
				fragments[i] = instantiate(getActivity(), TAB_FRAGMENT_CLASSES[i].getName(), null);
			}
			// Labels are looked up through the activity's view hierarchy, and each label's click
			// goes to onClick.
			tabTitleViews[i] = getActivity().findViewById(TAB_TITLE_IDS[i]);
			tabTitleViews[i].setOnClickListener(this);
		}

		ExperimentFlags flags = AdhocTracker.getExperimentFlags(getActivity());
		if(null != flags) {
			// The mes_discover flag, false by default, chooses the third label's text. Without
			// flags the label keeps its layout text.
			boolean tabDiscover = flags.getBooleanFlag("mes_discover", false);
			TextView textView = (TextView)getActivity().findViewById(R.id.tabs_title_discover);
			if(tabDiscover) {
				textView.setText(getResources().getString(R.string.mes_discover));
			} else {
				textView.setText(getResources().getString(R.string.mes_friend));
			}
		}
	}

	@Override
	public void initEvent() {
		viewPager.setOnPageChangeListener(new PageChangeListener());
		// A limit of length-1, here 2, keeps all three tab pages alive while the user switches
		// between them.
		viewPager.setOffscreenPageLimit(TAB_FRAGMENT_CLASSES.length-1);
		searchButton.setOnClickListener(this);
	}

	@Override
	public void initData() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Converts 70 dp to pixels; at density 2.0 a tab is 140 px. The cursor moves one tab width
		// per page.
		tabWidth = (int)(70 * (dm.density));
		cursorWidth = tabWidth;
		cursorView.setMinimumWidth(tabWidth);
		cursorView.setMaxWidth(tabWidth);
		ViewPagerAdapter adapter = new ViewPagerAdapter(
				getChildFragmentManager());
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(Tab.RECOMMEND.ordinal());
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected View createContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The tab header layout is inflated into the title bar, inside the content view.
		View view = inflater.inflate(R.layout.microeyeshot_tab_layout, null);
		titleBar = (LinearLayout) view.findViewById(R.id.tab_title_bar);
		inflater.inflate(R.layout.microeyeshot_tab_head_layout, titleBar);
		return view;
	}
	

	/**
	 * Serves the instances already in fragments rather than creating new ones per position.
	 */
	public class ViewPagerAdapter extends FragmentStatePagerAdapter {

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments[position];
		}

		@Override
		public int getCount() {
			return fragments.length;
		}

	}

	public class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			Logger.debug("", "selectedPage:" + position);

			// Position 0 logs nothing; the hot and discover tabs log their entry events.
			switch(position) {
				case 0:
					break;
				case 1:
					AnalyticsEvents.onMobclickAgentEvent(getActivity(),
							"Video_Hot_Enter_Counts");
					break;
				case 2:
					AnalyticsEvents.onMobclickAgentEvent(getActivity(),
							"Video_Friend_Enter_Counts");
					AdhocTracker.incrementStat(getActivity(), "mes_into_discover", 1);
					break;
				default:
					break;
			}

			// Slides the cursor from the old page's offset to the new one. For example, going from
			// 0 to 2 with a 140 px width moves it from 0 to 280 px, and setFillAfter keeps it
			// there.
			Animation animation = new TranslateAnimation(
					cursorWidth * currentPosition, cursorWidth * position, 0, 0);
			animation.setFillAfter(true);
			animation.setDuration(100);
			cursorView.startAnimation(animation);
			// Updated only after the animation is built, because the animation's start is taken
			// from the old value.
			currentPosition = position;
			
			// Only the selected tab's label gets the highlight colour; the others get the normal
			// bar colour.
			for(int i = 0; i < tabTitleViews.length;i++){
				if(i == currentPosition){
					((TextView)tabTitleViews[i]).setTextColor(getResources().getColor(R.color.micro_bar_select));
				}else{
					((TextView)tabTitleViews[i]).setTextColor(getResources().getColor(R.color.micro_bar_color));
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

}
