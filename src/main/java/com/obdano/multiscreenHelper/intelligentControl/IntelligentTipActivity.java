/*
 * Shows a full-screen overlay of hint images chosen by the int carried in the launching intent's
 * flags. Value 1 steps through three hints one tap at a time, and value 2 shows a single store
 * hint. A click listener on the covering view either advances the sequence or hides everything and
 * finishes. tipStep, counting hints shown so far, is the only state the taps share.
 */
package com.obdano.multiscreenHelper.intelligentControl;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.obdano.multiscreenHelper.BaseActivity;
import com.obdano.multiscreenHelper.R;

public class IntelligentTipActivity extends BaseActivity {

	private View tipView;
	private ImageView deviceTip;
	private ImageView modeTip;
	private ImageView keyTip;
	private ImageView storeTip;

	private int tipMode;
	private int tipStep;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.intelligent_tip_activity);
		tipMode = getIntent().getFlags();
		tipView = findViewById(R.id.tip_view);
		storeTip = (ImageView) findViewById(R.id.store_tip);
		modeTip = (ImageView) findViewById(R.id.mode_tip);
		keyTip = (ImageView) findViewById(R.id.key_tip);
		deviceTip = (ImageView) findViewById(R.id.device_tip);
		tipView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Trace: onCreate shows the device hint and sets tipStep to 1. Taps at 1 and 2
				// show the mode hint, then the key hint. The tap at 3 fails the test, so the
				// activity finishes.
				if (tipMode == 1 && tipStep < 3) {
					showIntelligentTip();
				} else {
					hideAllTips();
					finish();
				}
			}
		});
		if (tipMode == 1) {
			tipStep = 0;
			showIntelligentTip();
		} else if (tipMode == 2) {
			showStoreTip();
		}
	}

	public void showIntelligentTip() {
		storeTip.setVisibility(View.GONE);
		if (tipStep == 0) {
			modeTip.setVisibility(View.GONE);
			keyTip.setVisibility(View.GONE);
			deviceTip.setVisibility(View.VISIBLE);
		} else if (tipStep == 1) {
			modeTip.setVisibility(View.VISIBLE);
			keyTip.setVisibility(View.GONE);
			deviceTip.setVisibility(View.GONE);
		} else if (tipStep == 2) {
			modeTip.setVisibility(View.GONE);
			keyTip.setVisibility(View.VISIBLE);
			deviceTip.setVisibility(View.GONE);
		} else {
			modeTip.setVisibility(View.GONE);
			keyTip.setVisibility(View.GONE);
			deviceTip.setVisibility(View.GONE);
		}
		// Incremented after showing, so tipStep equals the number of hints already displayed.
		tipStep++;
	}

	private void showStoreTip() {
		storeTip.setVisibility(View.VISIBLE);
		modeTip.setVisibility(View.GONE);
		keyTip.setVisibility(View.GONE);
		deviceTip.setVisibility(View.GONE);
	}

	private void hideAllTips() {
		storeTip.setVisibility(View.GONE);
		modeTip.setVisibility(View.GONE);
		keyTip.setVisibility(View.GONE);
		deviceTip.setVisibility(View.GONE);
		tipView.setVisibility(View.GONE);
	}
}
