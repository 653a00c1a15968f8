/*
 * A white overlay that covers content and shows loading, success, or one of several error or empty
 * messages, driven by loadState. LOADING animates the image and makes the container unclickable.
 * SUCCESS and UNKNOW hide the overlay. Each remaining state shows its message and makes the
 * container clickable. A click then either opens system settings, when the network is down and no
 * connection exists, or calls the RetryListener and returns to LOADING. The overlay swallows every
 * touch on itself, so content beneath it cannot be touched while it is visible.
 */
package com.obdano.multiscreenHelper.views;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.util.NetStateUtils;

public class LoadingView extends RelativeLayout {

	/**
	 * 加载失败重试回调
	 */
	public interface RetryListener {
		void onRetry();
	}

	private ImageView image;
	private TextView stateText;
	private RelativeLayout container;

	private RetryListener listener;
	/**
	 * Slides the image down by a tenth of its own height over one second. With the default restart
	 * mode it jumps back and repeats until clearAnimation is called.
	 */
	private TranslateAnimation spinAnimation;

	public static enum LoadState {
		LOADING, SUCCESS, NETDISCONN, FAIL, NO_DATA, UNKNOW, OWNFAIL, OWN_NO_DATA,OWN_COLLECT_NODATA,ALL_DELETED
	}

	/**
	 * Starts as SUCCESS. The click handler reads it to choose between opening settings and
	 * retrying.
	 */
	private LoadState currentState = LoadState.SUCCESS;

	public LoadingView(Context context) {
		this(context, null);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The opaque background hides whatever the overlay covers.
		setBackgroundColor(getResources().getColor(android.R.color.white));
		LayoutInflater.from(context).inflate(R.layout.microeyeshot_loading_layout,
				this);
		container = (RelativeLayout) findViewById(R.id.loading_container);
		image = (ImageView) findViewById(R.id.loading_image);
		stateText = (TextView) findViewById(R.id.loading_state);

	    // Forces the image to the centre of its parent, whatever rules the layout file gives it.
	    RelativeLayout.LayoutParams parems =(RelativeLayout.LayoutParams) image.getLayoutParams();
		parems.addRule(CENTER_IN_PARENT);
		image.setLayoutParams(parems);

		container.setOnClickListener(clickListener);
		// Returning true from this listener consumes every touch on the overlay, so taps do not
		// reach the views behind it.
		setOnTouchListener(touchBlocker); // 拦截触摸事件

		// Offsets are fractions of the image's own size: x stays at 0, and y moves from 0 to 0.1,
		// so a 100 px tall image travels 10 px.
		spinAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.1f);
		spinAnimation.setDuration(1000);
		spinAnimation.setRepeatCount(Animation.INFINITE);
	}

	/**
	 * May be left null. A retry click then only switches the view back to LOADING.
	 */
	public void setmLoadCallBack(RetryListener cb) {
		listener = cb;
	}

	/**
	 * The field is set before the matching show method runs, so a click arriving afterwards sees
	 * the state that is being displayed.
	 */
	public void loadState(LoadState state) {

		switch (state) {
		case SUCCESS:
			currentState = LoadState.SUCCESS;
			showSuccess();
			break;
		case NETDISCONN:
			currentState = LoadState.NETDISCONN;
			showNetDisconn();
			break;
		case FAIL:
			currentState = LoadState.FAIL;
			showFail();
			break;
		case NO_DATA:
			currentState = LoadState.NO_DATA;
			showNoData();
			break;
		case LOADING:
			currentState = LoadState.LOADING;
			showLoading();
			break;
		case OWNFAIL:
			currentState = LoadState.OWNFAIL;
			showOwnFail();
			break;
		case OWN_NO_DATA:
			currentState = LoadState.OWN_NO_DATA;
			showOwnNoData();
			break;
		case OWN_COLLECT_NODATA:
			currentState = LoadState.OWN_COLLECT_NODATA;
			showOwnCollectNoData();
			break;
		case ALL_DELETED:
			currentState = LoadState.ALL_DELETED;
			showAllDeleted();
			break;
		// Every other constant has its own case, so only UNKNOW reaches here.
		default:
			currentState = LoadState.UNKNOW;
			setVisibility(View.GONE);
			break;
		}

	}

	/**
	 * Clicks are disabled while loading, so repeated taps cannot fire more retries.
	 */
	private void showLoading() {
		container.setClickable(false);
		setVisibility(View.VISIBLE);
		stateText.setText(getResources().getString(R.string.lx_loading_loading));
		image.startAnimation(spinAnimation);
	}

	/**
	 * clearAnimation stops the endless translation started by showLoading.
	 */
	private void showSuccess() {
		setVisibility(View.GONE);
		container.setClickable(false);
		image.clearAnimation();
	}

	/**
	 * The failure and empty-state methods share one pattern: clickable container, visible overlay,
	 * their own message, no animation.
	 */
	private void showFail() {
		container.setClickable(true);
		setVisibility(View.VISIBLE);
		stateText.setText(getResources().getString(R.string.load_state_fail));
		image.clearAnimation();
	}

	private void showNetDisconn() {
		container.setClickable(true);
		setVisibility(View.VISIBLE);
		stateText.setText(getResources()
				.getString(R.string.load_state_net_disconn));
		image.clearAnimation();
	}

	private void showNoData() {
		container.setClickable(true);
		setVisibility(View.VISIBLE);
		stateText.setText(getResources().getString(R.string.load_state_no_data));
		image.clearAnimation();
	}
	
	private void showOwnFail() {
		container.setClickable(true);
		setVisibility(View.VISIBLE);
		stateText.setText(getResources().getString(R.string.lx_loading_error));
		image.clearAnimation();
	}

	private void showOwnNoData() {
		container.setClickable(true);
		setVisibility(View.VISIBLE);
		stateText.setText(getResources().getString(R.string.lx_no_history));
		image.clearAnimation();
	}
	
	private void showOwnCollectNoData() {
		container.setClickable(true);
		setVisibility(View.VISIBLE);
		stateText.setText(getResources().getString(R.string.lx_no_collect));
		image.clearAnimation();
	}
	
	private void showAllDeleted() {
		container.setClickable(true);
		setVisibility(View.VISIBLE);
		stateText.setText(getResources().getString(R.string.fhf_all_deleted));
		image.clearAnimation();
	}

	private OnTouchListener touchBlocker = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	};

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both conditions must hold. If the state is NETDISCONN but a connection has since
			// returned, the click retries instead.
			if (currentState == LoadState.NETDISCONN
					&& NetStateUtils.getAPNType(MyApplication.instance) == NetStateUtils.NetState.NONE) {
				// 没有网络
				if (Build.VERSION.SDK_INT > 10) {
					getContext().startActivity(
							new Intent(Settings.ACTION_SETTINGS));

				} else {
					getContext().startActivity(
							new Intent(
									Settings.ACTION_WIRELESS_SETTINGS));
				}
			} else {
				// onRetry runs before the switch to LOADING, so any state that onRetry sets
				// synchronously is replaced by LOADING.
				if (listener != null) {
					listener.onRetry();
				}
				loadState(LoadState.LOADING);
			}
		}
	};
}
