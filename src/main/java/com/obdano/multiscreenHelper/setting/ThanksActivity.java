/*
 * Shows a static thanks screen with a titled toolbar whose home button closes it. It reports page
 * start to analytics on resume and page end on pause.
 */
package com.obdano.multiscreenHelper.setting;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.obdano.multiscreenHelper.BaseActivity;
import com.obdano.multiscreenHelper.R;
import com.umeng.analytics.MobclickAgent;

public class ThanksActivity extends BaseActivity {

	private static String TAG = "ThanksActivity";
	private Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thanks_activity_layout);

		initToolbar();
	}

	private void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar_thanks_activity);
		toolbar.setTitle(R.string.thanks);
		setSupportActionBar(toolbar);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		// Page end is reported before the superclass pause runs, the reverse of onResume, which
		// reports page start after the superclass.
		MobclickAgent.onPageEnd(TAG);
		super.onPause();
	}
}
