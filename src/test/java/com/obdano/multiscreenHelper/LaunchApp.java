package com.obdano.multiscreenHelper;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: the app's start (surefire's default includes skip it). MyApplication, then the
 * launcher WelcomeActivity as the system starts it, then MainActivity; prints each screen and each
 * of the five tabs, and writes PNGs under target/screenshots where native graphics loads.
 * Run: mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	private static final int[] TABS = {R.id.tab_btn_bottom_video, R.id.tab_btn_bottom_app,
			R.id.tab_btn_bottom_box, R.id.tab_btn_bottom_me, R.id.tab_btn_bottom_control};
	private static final String[] TAB_NAMES = {"video", "app", "box", "me", "control"};

	@BeforeClass
	public static void standins() throws Exception {
		AppRun.startStandins();
	}

	@Test
	public void run() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.obdano.multiscreenHelper", WelcomeActivity.class.getName());
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
		print("WelcomeActivity", welcome);
		AppRun.shot(welcome, "welcome");

		AppRun.settle(1500);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		AppRun.settle(4000);
		print("MainActivity", main);
		AppRun.shot(main, "main");

		for (int i = 0; i < TABS.length; i++) {
			View tab = main.findViewById(TABS[i]);
			tab.performClick();
			AppRun.settle(2500);
			print("MainActivity, tab " + TAB_NAMES[i], main);
			AppRun.shot(main, "tab-" + TAB_NAMES[i]);
		}
	}

	private static void print(String title, android.app.Activity activity) {
		System.out.println("==== " + title + " ====");
		System.out.print(AppRun.screen(activity));
	}
}
