/*
 * Drives a loading overlay inside an activity: the constructor finds the overlay root by id and
 * then its text, image and progress children, and the public methods switch it between loading,
 * empty, failed and hidden states. Flags given to setViewVisible decide whether text and progress
 * appear in later states. After loadFail or withoutData, a tap on the overlay calls showReloading,
 * which shows the reloading text and notifies the registered ReloadListener.
 */
package com.obdano.multiscreenHelper.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdano.multiscreenHelper.R;

public class LoadingLayUtil {

	private final static String TAG = "LoadingLayUtil";
	private View rootView;
	private Context context;
	private RelativeLayout loadingContainer;
	private TextView loadingText;
	private ImageView loadingImage;
	private ProgressBar loadingProgress;
	private ReloadListener reloadListener;
	/**
	 * Bit flags for setViewVisible, combined with |; for example FLAG_PROGRESS | FLAG_TEXT = 257
	 * keeps progress and text and hides the image.
	 */
	public final static int FLAG_PROGRESS = 1;
	public final static int FLAG_IMAGE = 16;
	public final static int FLAG_TEXT = 256;
	/**
	 * Set by setViewVisible; all start true, so every part is allowed until told otherwise.
	 */
	private boolean progressVisible = true;
	private boolean imageVisible = true;
	private boolean textVisible = true;

	public LoadingLayUtil(Activity context, int rootViewId) {
		this.context = context;
		rootView = ((Activity) this.context).findViewById(rootViewId);
		// When the root is missing the child views stay null; the state methods check rootView
		// first, but setViewVisible and the progress and image/text helpers below do not, so they
		// need a found root.
		if (rootView == null) {
			Logger.error(TAG, "加载界面不存在");
			return;
		}
		initViews();

	}

	public void setViewVisible(int flag) {
		// A set bit only records permission and the view appears at the next state change; a
		// cleared bit also hides the view at once.
		if ((flag & FLAG_PROGRESS) == FLAG_PROGRESS) {
			progressVisible = true;
		} else {
			progressVisible = false;
			loadingProgress.setVisibility(View.GONE);
		}
		if ((flag & FLAG_IMAGE) == FLAG_IMAGE) {
			imageVisible = true;
		} else {
			imageVisible = false;
			loadingImage.setVisibility(View.GONE);
		}
		if ((flag & FLAG_TEXT) == FLAG_TEXT) {
			textVisible = true;
		} else {
			textVisible = false;
			loadingText.setVisibility(View.GONE);
		}
	}

	private void initViews() {
		loadingContainer = (RelativeLayout) rootView
				.findViewById(R.id.loading_container);
		loadingText = (TextView) rootView.findViewById(R.id.loading_txt);
		loadingImage = (ImageView) rootView.findViewById(R.id.loading_img);
		loadingProgress = (ProgressBar) rootView
				.findViewById(R.id.loading_progress);
	}

	/** 显示加载框 */
	public void show() {
		if (rootView != null) {
			rootView.setVisibility(View.VISIBLE);
			// Not clickable while loading, so a tap does not fire a reload listener that loadFail
			// or withoutData may have installed.
			rootView.setClickable(false);
			loadingText.setText(context.getString(R.string.loading));
			if (textVisible) {
				loadingText.setVisibility(View.VISIBLE);
			} else {
				loadingText.setVisibility(View.GONE);
			}
			if (progressVisible) {
				loadingProgress.setVisibility(View.VISIBLE);
			} else {
				loadingProgress.setVisibility(View.GONE);
			}
		}
	}

	/** 影藏加载框 */
	public void hide() {
		if (rootView != null) {
			rootView.setVisibility(View.GONE);
		}
	}
	/** 加载成功 */
	public void loadSuccess() {
		if (rootView != null) {
			rootView.setVisibility(View.GONE);
		}
	}

	/** 加载空数据 */
	public void withoutData() {
		if (rootView != null) {
			rootView.setVisibility(View.VISIBLE);
			// Clickable so the tap listener below can start a reload; image and progress are
			// hidden whatever the flags say.
			rootView.setClickable(true);
			loadingText.setText(context.getString(R.string.load_empty));
			if (textVisible) {
				loadingText.setVisibility(View.VISIBLE);
			} else {
				loadingText.setVisibility(View.GONE);
			}
			loadingImage.setVisibility(View.GONE);
			loadingProgress.setVisibility(View.GONE);
			rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showReloading();
				}
			});
		}
	}

	/** 加载空数据 */
	public void empty() {
		// Same look as withoutData with another message, but it installs no tap listener of its
		// own.
		if (rootView != null) {
			rootView.setVisibility(View.VISIBLE);
			rootView.setClickable(true);
			loadingText.setText(context.getString(R.string.empty_data));
			if (textVisible) {
				loadingText.setVisibility(View.VISIBLE);
			} else {
				loadingText.setVisibility(View.GONE);
			}
			loadingImage.setVisibility(View.GONE);
			loadingProgress.setVisibility(View.GONE);
		}
	}

	/** 显示空数据并隐藏图标 */
	public void hideImage() {
		if (rootView != null) {
			rootView.setVisibility(View.VISIBLE);
			loadingText.setText(context.getString(R.string.empty_data));
			if (textVisible) {
				loadingText.setVisibility(View.VISIBLE);
			} else {
				loadingText.setVisibility(View.GONE);
			}
			loadingImage.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载失败
	 */
	public void loadFail() {
		if (rootView != null) {
			rootView.setVisibility(View.VISIBLE);
			rootView.setClickable(true);
			if (textVisible) {
				loadingText.setVisibility(View.VISIBLE);
			} else {
				loadingText.setVisibility(View.GONE);
			}
			loadingImage.setVisibility(View.GONE);
			loadingText.setText(context
					.getString(R.string.load_fail_and_load));
			loadingProgress.setVisibility(View.GONE);
			rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showReloading();
				}
			});
		}
	}

	/** 隐藏图标和文字 */
	public void hideImageAndTxt() {
		loadingText.setVisibility(View.GONE);
		loadingImage.setVisibility(View.GONE);
	}

	/** 显示文字，隐藏图标 */
	public void showImageAndTxt() {
		if (textVisible) {
			loadingText.setVisibility(View.VISIBLE);
		} else {
			loadingText.setVisibility(View.GONE);
		}
		loadingImage.setVisibility(View.GONE);
		// Also makes the overlay unclickable, so an installed reload listener is not triggered.
		rootView.setClickable(false);
	}

	/** 隐藏进度条 */
	public void hideProgressBar() {
		loadingProgress.setVisibility(View.GONE);
	}

	/** 显示进度条 */
	public void showProgressBar() {
		if (progressVisible) {
			loadingProgress.setVisibility(View.VISIBLE);
		} else {
			loadingProgress.setVisibility(View.GONE);
		}
	}

	/** 重新加载 */
	private void showReloading() {
		if (rootView != null) {
			// Clickability is turned off first so repeated taps do not fire the listener again
			// during a reload; a later loadFail or withoutData call turns it back on.
			rootView.setClickable(false);
			loadingText.setText(context.getString(R.string.loading_hard));
			if (progressVisible) {
				loadingProgress.setVisibility(View.VISIBLE);
			} else {
				loadingProgress.setVisibility(View.GONE);
			}
			if (reloadListener != null) {
				// Without a registered listener the overlay only changes its text and nothing is
				// reloaded.
				reloadListener.OnReload();
			}
		}
	}

	/** 重新加载的监听事件 */
	public static interface ReloadListener {
		/** 加载数据 */
		public void OnReload();
	}

	/**
	 * 设置任务重新加载的监听器
	 */
	public void setOnReloadListener(ReloadListener reloadListener) {
		this.reloadListener = reloadListener;
	}

}
