package com.obdano.multiscreenHelper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdano.multiscreenHelper.receiver.MainService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.server.StandinServer;
import standin.tv.TvStandin;

/**
 * What the app's runs share: the TV and server stand-ins beside the app (the app reaches the
 * server stand-in through the JVM's HTTP proxy setting, the TV over loopback), waiting with the
 * main looper turning, and printing what a screen shows.
 */
public final class AppRun {

	/** Starts the stand-ins once per JVM; call before the application is created (@BeforeClass). */
	public static synchronized void startStandins() throws Exception {
		if (StandinServer.getPort() <= 0) {
			StandinServer.start(0);
		}
		StandinServer.proxyThisJvm();
		TvStandin.start();
	}

	/**
	 * Lets about ms pass, on the wall clock for the app's threads and on the main looper's clock,
	 * while the main looper runs what is due and what the app's threads post to it.
	 */
	/**
	 * Robolectric answers the app's bind of its MainService with a null binder: the service the
	 * system would have bound is put where the bind leaves it.
	 */
	public static void bindMainService() {
		MainService service = Robolectric.buildService(MainService.class).create().get();
		MyApplication.mainService = ((MainService.ServiceBinder) service.onBind(
				new Intent(RuntimeEnvironment.getApplication(), MainService.class))).getService();
	}

	public static void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		} while (System.currentTimeMillis() < end);
	}

	/** The view tree of an activity: classes, ids, texts, sizes. */
	public static String screen(Activity activity) {
		StringBuilder sb = new StringBuilder();
		dump(activity.getWindow().getDecorView(), 0, sb);
		return sb.toString();
	}

	static void dump(View v, int depth, StringBuilder sb) {
		if (v.getVisibility() == View.GONE) {
			return;
		}
		for (int i = 0; i < depth; i++) sb.append("  ");
		sb.append(v.getClass().getName());
		if (v.getId() != View.NO_ID) {
			try {
				sb.append(" id=").append(v.getResources().getResourceEntryName(v.getId()));
			} catch (RuntimeException e) {
				sb.append(" id=0x").append(Integer.toHexString(v.getId()));
			}
		}
		if (v instanceof TextView) sb.append(" text=\"").append(((TextView) v).getText()).append('"');
		if (v.getVisibility() == View.INVISIBLE) sb.append(" (invisible)");
		sb.append(" [").append(v.getWidth()).append('x').append(v.getHeight()).append("]\n");
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1, sb);
		}
	}

	/** Writes a PNG of the activity (drawn for real only in NATIVE graphics mode). */
	public static void shot(Activity activity, String name) throws Exception {
		shot(activity.getWindow().getDecorView(), name);
	}

	/** Writes a PNG of a view tree, such as a popup's. */
	public static void shot(View root, String name) throws Exception {
		if (root.getWidth() <= 0 || root.getHeight() <= 0) {
			return;
		}
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File out = new File("target/screenshots/" + name + ".png");
		out.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		System.out.println("wrote " + out.getAbsolutePath());
	}

	private AppRun() {
	}
}
