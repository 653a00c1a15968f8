/*
 * A ViewPager of zoomable image pages whose adapter is either MediaImagePreActivity.PreViewAdapter
 * or MediaImagePlugActivity.PreViewAdapter. Revert, rotation and touch-listener calls are passed
 * to the TouchImageView that the adapter reports. Touch interception can be switched off through
 * setTouchable. Pages removed from the pager are destroyed as they go.
 */
package com.obdano.multiscreenHelper.views;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.obdano.multiscreenHelper.box.mediacloud.MediaImagePlugActivity;
import com.obdano.multiscreenHelper.box.mediacloud.MediaImagePreActivity;

public class ImagePreView extends ViewPager{

	/**
	 * The page that rotation and listener calls act on. getCurrentImageView refreshes it from the
	 * adapter just before each use.
	 */
	private TouchImageView currentView;
	private DisplayMetrics displayMetrics = new DisplayMetrics();
	private ImageTouchListener touchListener;
	/**
	 * Read by onInterceptTouchEvent. It is true by default, so normal paging works until
	 * setTouchable(false) is called.
	 */
	private boolean touchable = true;
	/**
	 * Both constructors cast the context to Activity, so the view must be inflated or created with
	 * an Activity context, or a ClassCastException is thrown.
	 */
	public ImagePreView(Context context) {
		super(context);
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	}
	
	public ImagePreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	}
	
	/**
	 * Only the pre-activity adapter is checked by type. Any other adapter is cast to the plug
	 * adapter. Either way the adapter's last view is reverted, and nothing happens when it has
	 * none yet.
	 */
	public void revert(){
		PagerAdapter adapter = this.getAdapter();
		if (adapter instanceof MediaImagePreActivity.PreViewAdapter) {
			MediaImagePreActivity.PreViewAdapter preAdapter = ((MediaImagePreActivity.PreViewAdapter) this.getAdapter());
			TouchImageView view = preAdapter.getLastView();
			if (view != null) {
				view.revert();
			}
		} else {
			MediaImagePlugActivity.PreViewAdapter preAdapter = ((MediaImagePlugActivity.PreViewAdapter) this.getAdapter());
			TouchImageView view = preAdapter.getLastView();
			if (view != null) {
				view.revert();
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When touchable is false, super is never consulted, so the pager never takes a gesture
		// away from its child. An exception thrown by ViewPager's interception is swallowed and
		// counted as not intercepting.
		if(touchable){
			try {
				return super.onInterceptTouchEvent(ev);
			} catch (Exception e){}
		}
		return false;
	}

	@Override
	protected void onPageScrolled(int position, float offset,
			int offsetPixels) {
		super.onPageScrolled(position, offset, offsetPixels);
	}
	
	/**
	 * The two adapters use different getters: getCurrentItem for the pre-activity adapter and
	 * getLastView for the plug adapter. The callers below use the result straight away, so the
	 * adapter must already have a view to return.
	 */
	private void getCurrentImageView(){
		PagerAdapter adapter = this.getAdapter();
		if (adapter instanceof MediaImagePreActivity.PreViewAdapter) {
			currentView = ((MediaImagePreActivity.PreViewAdapter) adapter).getCurrentItem();
		} else {
			currentView = ((MediaImagePlugActivity.PreViewAdapter) adapter).getLastView();
		}
	}
	
	public void setTouchable(boolean touchable){
		this.touchable = touchable;
	}

	public void rotationLeft() {
		getCurrentImageView();
		currentView.rotationLeft();
	}
	
	public void rotationRight(){
		getCurrentImageView();
		currentView.rotationRight();;
	}
	/**
	 * Implemented by the caller and handed to the current TouchImageView, which delivers touch,
	 * lift and single-tap events.
	 */
	public interface ImageTouchListener{
		public void onTouch(MotionEvent ev);
		public void onUp();
		public void onSingleTap();
	}

	/**
	 * The listener is attached only to the page that is current at call time. Pages created later
	 * do not get it from this method.
	 */
	public void setOnImageTouchListener(ImageTouchListener listener){
		this.touchListener = listener;
		getCurrentImageView();
		currentView.setOnImageTouchListener(touchListener);
	}

	/**
	 * Every child is cast to TouchImageView, so only such views may be added to this pager.
	 * destroy runs after the view has been detached.
	 */
	@Override
	public void removeView(View view) {
		super.removeView(view);
		// 释放被移除图片占用的资源
		((TouchImageView)view).destroy();
	}
}
