/*
 * Hosts OneKeyAccelerateFragment in a portrait-locked screen, adding it to the
 * transaction_oneKeyAccelerate frame on create. A tap on that frame closes the screen only once
 * the fragment reports the accelerated state. Resume and pause report page start and end to
 * MobclickAgent under a fixed page name.
 */
package com.obdano.multiscreenHelper.box.oneKeyAccelerate;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.obdano.multiscreenHelper.R;
import com.umeng.analytics.MobclickAgent;

public class OneKeyAccelerateActivity extends FragmentActivity  {
	private static String PAGE_NAME = "OneKeyAccelerateActivity";
    private OneKeyAccelerateFragment fragment;
    private FrameLayout contentLayout;
    
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	this.setContentView(R.layout.onekey_accelerate_activity);
    	fragment = new OneKeyAccelerateFragment();
		contentLayout = (FrameLayout) this.findViewById(R.id.transaction_oneKeyAccelerate);
		// The same frame is both the fragment's container and the tap target for closing.
		this.getSupportFragmentManager().beginTransaction().add(R.id.transaction_oneKeyAccelerate, fragment).commit();

		contentLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				/**
				 * 加速完成后点击空白关闭页面
				 */
				if( fragment.isAccelerated() == true ){
					OneKeyAccelerateActivity.this.finish();
				}
			}
		});
		
	}
	
	@Override
    public void onResume() {
        super.onResume();
        // onPageStart here and onPageEnd in onPause are paired, so each visible period of the page
        // is reported as one span.
        MobclickAgent.onPageStart(PAGE_NAME);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(PAGE_NAME);
    }

}
