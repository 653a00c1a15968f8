/*
 * Full-screen image viewer that pages through the URLs in the "imgs" string-array extra, starting
 * at the "position" extra. PreViewAdapter builds one ImageView per page and loads it with Glide,
 * using a default drawable as placeholder and error image. Tapping any image closes the activity.
 */
package com.obdano.multiscreenHelper.onlineVideo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.obdano.multiscreenHelper.BaseActivity;
import com.obdano.multiscreenHelper.R;
import com.umeng.analytics.MobclickAgent;

public class ImageViewActivity extends BaseActivity{
	private ViewPager viewPager;
	public PreViewAdapter adapter;
	private int position = 0;
	private static String TAG = "ImageViewActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before content is set, so it comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.recommend_detail_preview);
		Intent intent = getIntent();
		position = intent.getIntExtra("position", 0);
		// A missing array leaves imageUrls null; getCount then returns 0 and the pager stays
		// empty.
		imageUrls = intent.getStringArrayExtra("imgs");
		initView();
	}
	
	@Override
	protected void onResume() {

		MobclickAgent.onPageStart(TAG);
	
		super.onResume();
	
	}		
	
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(TAG);
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter = null;
	}
	
	/**
	 * Filled in onCreate before initView creates the adapter that reads it.
	 */
	private String[] imageUrls;
	
	public void initView(){
		viewPager = (ViewPager) findViewById(R.id.cut_pic_pager);
		viewPager.setBackgroundColor(Color.BLACK);
		adapter = new PreViewAdapter();
		viewPager.setAdapter(adapter);
		// Opens on the requested image; ViewPager clamps an out-of-range position into the page
		// range.
		viewPager.setCurrentItem(position);
	}
	
	public class PreViewAdapter extends PagerAdapter {
		
		public PreViewAdapter(){
		}

		@Override
		public int getCount() {
			return imageUrls == null?0:imageUrls.length;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)  {
			// Removes the ImageView that instantiateItem returned. isViewFromObject relies on the
			// page object being that same view.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(ImageViewActivity.this);
			String url = imageUrls[position];
			// A null or empty URL shows the default drawable without starting a Glide load.
			if (TextUtils.isEmpty(url)) { // 地址为空时显示默认图
				iv.setImageResource(R.drawable.recommend_detail_default_bg);
			}else {
				Glide.with(ImageViewActivity.this).load(url).placeholder(R.drawable.recommend_detail_default_bg)
				.error(R.drawable.recommend_detail_default_bg).into(iv);
			}
			iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// Each image fills the whole page.
			container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			return iv;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}
}
