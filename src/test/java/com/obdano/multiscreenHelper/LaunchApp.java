package com.obdano.multiscreenHelper;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.PopupWindow;

import com.obdano.multiscreenHelper.box.mediacloud.MediaAudioActivity;
import com.obdano.multiscreenHelper.box.mediacloud.MediaAudioPreActivity;
import com.obdano.multiscreenHelper.box.mediacloud.MediaImagePreActivity;
import com.obdano.multiscreenHelper.box.mediacloud.MediaImageVideoActivity;
import com.obdano.multiscreenHelper.box.mediacloud.MediaInfo;
import com.obdano.multiscreenHelper.box.mediacloud.MediaVideoPreActivity;
import com.obdano.multiscreenHelper.intelligentControl.ControlActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * Not a test: the app's start (surefire's default includes skip it). MyApplication, then the
 * launcher WelcomeActivity as the system starts it, then MainActivity; prints each screen and each
 * of the five tabs, then the remote that the floating button opens (its three modes) and the media
 * players, and writes PNGs under target/screenshots where native graphics loads.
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
		remote(main);
		players();
	}

	/**
	 * The floating button's remote, once the TV is online: its three modes and the key mode's
	 * playback page. It and the players are shown on a phone-sized screen (Robolectric's default
	 * 320x470dp mdpi one is too small for the remote's keys).
	 */
	private static void remote(MainActivity main) throws Exception {
		RuntimeEnvironment.setQualifiers("w360dp-h640dp-xhdpi");
		until(() -> MyApplication.instance.deviceManager.getDevOnlineState());
		main.findViewById(R.id.float_button).performClick();
		ControlActivity remote = Robolectric.buildActivity(ControlActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		int[] modes = {R.id.key_mode, R.id.gesture_mode, R.id.mouse_mode};
		String[] names = {"key", "gesture", "mouse"};
		for (int i = 0; i < modes.length; i++) {
			shadowOf(remote).clickMenuItem(modes[i]);
			AppRun.settle(800);
			print("ControlActivity, " + names[i] + " mode", remote);
			AppRun.shot(remote, "remote-" + names[i]);
		}
		shadowOf(remote).clickMenuItem(R.id.key_mode);
		AppRun.settle(800);
		((ViewPager) remote.findViewById(R.id.vPager)).setCurrentItem(1, false); // the playback page
		AppRun.settle(500);
		AppRun.shot(remote, "remote-key-progress");
	}

	/**
	 * The photo, song and video players: the photo shared to the TV with its mini remote open, the
	 * song shared with its volume keys, the video on the phone; then the music list's playing bar.
	 */
	private static void players() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		AppRun.bindMainService();

		MediaImageVideoActivity.allMediaList = media("DCIM/Camera/a.jpg", MediaInfo.MediaType.IMAGE);
		MediaImagePreActivity photo = Robolectric.buildActivity(MediaImagePreActivity.class,
				new Intent().putExtra("pos", 0)).setup().get();
		AppRun.settle(500);
		share(photo, R.id.media_control_mini_romote);
		photo.findViewById(R.id.media_control_mini_romote).performClick();
		AppRun.settle(300);
		show(photo, "player-photo");

		MediaAudioPreActivity song = Robolectric.buildActivity(MediaAudioPreActivity.class,
				open("Music/Pop/s1.mp3", MediaInfo.MediaType.AUDIO)).setup().get();
		AppRun.settle(500);
		share(song, R.id.media_control_vol);
		show(song, "player-song");
		song.findViewById(R.id.media_control_vol).performClick();
		PopupWindow volume = shadowOf(app).getLatestPopupWindow();
		AppRun.settle(300);
		AppRun.shot(volume.getContentView(), "player-song-volume");

		MediaAudioActivity songs = Robolectric.buildActivity(MediaAudioActivity.class).setup().get();
		AppRun.settle(1000);
		show(songs, "music-list");

		MediaVideoPreActivity video = Robolectric.buildActivity(MediaVideoPreActivity.class,
				open("Movies/v1.mp4", MediaInfo.MediaType.VIDEO)).setup().get();
		AppRun.settle(500);
		show(video, "player-video");
	}

	/** Prints a screen under its class's name and writes its PNG. */
	private static void show(android.app.Activity screen, String name) throws Exception {
		print(screen.getClass().getSimpleName(), screen);
		AppRun.shot(screen, name);
	}

	/** Taps a player's share button and waits for the TV to play it: sharing enables the given key. */
	private static void share(android.app.Activity player, int enabledBySharing) {
		player.findViewById(R.id.media_control_share).performClick();
		until(() -> player.findViewById(enabledBySharing).isEnabled());
	}

	/** what the players are opened with: a one-item list, at its first item */
	private static Intent open(String path, MediaInfo.MediaType type) throws Exception {
		return new Intent().putExtra("pos", 0).putExtra("list", media(path, type));
	}

	/** a one-item list of a file in the phone's shared storage (a song of 20 s at 128 kbit/s) */
	private static ArrayList<MediaInfo> media(String path, MediaInfo.MediaType type) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), path);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[320000]);
		}
		MediaInfo info = new MediaInfo();
		info.setName(f.getName());
		info.setPath(f.getParent());
		info.setType(type);
		ArrayList<MediaInfo> list = new ArrayList<>();
		list.add(info);
		return list;
	}

	private static void until(BooleanSupplier cond) {
		for (int i = 0; i < 60 && !cond.getAsBoolean(); i++) {
			AppRun.settle(250);
		}
	}

	private static void print(String title, android.app.Activity activity) {
		System.out.println("==== " + title + " ====");
		System.out.print(AppRun.screen(activity));
	}
}
