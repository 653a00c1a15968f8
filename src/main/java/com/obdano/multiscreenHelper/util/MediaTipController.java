/*
 * Shows a one-time tip overlay: the constructor sets up the tip images only when the saved
 * preference says the tip has not been seen. Any tap on either tip image or on the overlay calls
 * save, which hides the overlay and stores the flag so later screens skip it. When the flag is
 * already set, this class leaves the overlay's visibility as it was.
 */
package com.obdano.multiscreenHelper.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.obdano.multiscreenHelper.R;

public class MediaTipController implements View.OnClickListener {

	private Context context;
	
	private View rootView;
	
	private ImageView shakeTipView;
	
	private ImageView btnTipView;
	
	public MediaTipController(Context context, View root) {
		this.context = context;
		this.rootView = root;
		showTipIfNeeded();
	}
	
	private void showTipIfNeeded() {
		if(!SharedPrefsHelper.getMediaTip(context)) {
			setupTipViews();
		}
	}
	
	public void save() {
		rootView.setVisibility(View.GONE);
		SharedPrefsHelper.saveMediaTip(true, context);
	}
	
	private void setupTipViews() {
		shakeTipView = (ImageView) rootView.findViewById(R.id.media_shake_tip);
		btnTipView = (ImageView) rootView.findViewById(R.id.media_btn_tip);
		shakeTipView.setImageResource(R.drawable.media_shake_share_tip);
		btnTipView.setImageResource(R.drawable.media_btn_share_tip);
		shakeTipView.setOnClickListener(this);
		btnTipView.setOnClickListener(this);
		rootView.setOnClickListener(this);
		rootView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		save();
	}
	
	
}
