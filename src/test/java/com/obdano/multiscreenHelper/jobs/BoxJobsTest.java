package com.obdano.multiscreenHelper.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.support.v7.widget.Toolbar;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.obdano.multiscreenHelper.AppRun;
import com.obdano.multiscreenHelper.MainActivity;
import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.box.mediacloud.MediaAudioActivity;
import com.obdano.multiscreenHelper.box.mediacloud.MediaAudioPreActivity;
import com.obdano.multiscreenHelper.box.mediacloud.MediaImagePlugActivity;
import com.obdano.multiscreenHelper.box.mediacloud.MediaImagePreActivity;
import com.obdano.multiscreenHelper.box.mediacloud.MediaImageVideoActivity;
import com.obdano.multiscreenHelper.box.mediacloud.MediaShareDirSettingActivity;
import com.obdano.multiscreenHelper.box.mediacloud.MediaShareDirSettingDialog;
import com.obdano.multiscreenHelper.box.mediacloud.MediaStoreUtils;
import com.obdano.multiscreenHelper.box.mediacloud.MediaVideoPreActivity;
import com.obdano.multiscreenHelper.box.oneKeyAccelerate.OneKeyAccelerateActivity;
import com.obdano.multiscreenHelper.receiver.MainService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.tv.TvStandin;

/** J21-J26: one-key accelerate and sharing the phone's photos, videos and music to the TV. */
@RunWith(RobolectricTestRunner.class)
public class BoxJobsTest {

	/** The phone's media store as the box code reads it: rows per kind (images, audio, video). */
	public static class MediaRows extends ContentProvider {
		/**
		 * Each row holds its values in the order of the all array in query(): id as a String,
		 * absolute path, size as a long, orientation, duration in ms, artist and album id. The
		 * lists are static, so phone() clears them before every test.
		 */
		static final List<Object[]> images = new ArrayList<>(), audio = new ArrayList<>(), video = new ArrayList<>();

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as loaded; there is nothing to open.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			String path = uri.getPath();
			List<Object[]> rows = path.contains("/images/") ? images : path.contains("/audio/") ? audio : video;
			// Column j of this array names element j of every row, which is how requested columns
			// are mapped to row values below.
			String[] all = {"_id", "_data", "_size", "orientation", "duration", "artist", "album_id"};
			// A null projection asks for every column, as in a ContentResolver query with no
			// projection.
			if (projection == null) {
				projection = all;
			}
			// .../media/<id> names one row
			String one = uri.getLastPathSegment().matches("\\d+") ? uri.getLastPathSegment() : null;
			MatrixCursor c = new MatrixCursor(projection);
			for (Object[] row : rows) {
				// The id is compared as a String with row[0], so "101" picks the second row of a
				// list, because media() numbers rows from 100. An id with no row, such as 999,
				// gives an empty cursor.
				if (one != null && !one.equals(row[0])) {
					continue;
				}
				// Requested columns are matched by name. A column missing from all stays null, and
				// columns come out in the caller's order, not the row's.
				Object[] out = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					for (int j = 0; j < all.length; j++) {
						if (all[j].equals(projection[i])) {
							out[i] = row[j];
						}
					}
				}
				c.addRow(out);
			}
			return c;
		}

		/**
		 * The provider is read-only: no type, inserts return null, and deletes and updates report
		 * zero rows.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@BeforeClass
	public static void standins() throws Exception {
		// Runs once for the class, before any test or any @Before method.
		AppRun.startStandins();
	}

	/** what the TV had fetched before this test */
	static int fetchedBefore;

	/** Closes this test's TV link before the next test starts another application in this JVM. */
	@After
	public void closeTheTvLink() {
		TvLinkSetup.closeTheTvLink();
	}

	@Before
	public void phone() {
		TvLinkSetup.restartEventBusPoster();
		// The TV's fetch list carries over from earlier tests, so its size is recorded here.
		// fetchedOk() and the size checks then count only this test's fetches.
		fetchedBefore = fetched().size();
		Application app = RuntimeEnvironment.getApplication();
		// Grants both storage permissions, so code that checks them may read and write external
		// storage.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		// Empties the static rows left over from the last test before the provider is registered
		// again.
		MediaRows.images.clear();
		MediaRows.audio.clear();
		MediaRows.video.clear();
		Robolectric.setupContentProvider(MediaRows.class, "media");
		MediaStoreUtils.clearAllData();
		created.set(null);
		// Records each MediaPlayer Robolectric creates, so preparedWithoutSurface() can reach the
		// phone's latest player. The reference is cleared first, so a player from an earlier test
		// is never seen.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> created.set(mp));
		MediaStoreUtils.clearRecently();
		// Bound last, after the provider and the player listener are in place. The tests then read
		// MyApplication.mainService.
		AppRun.bindMainService();
	}

	static void waitOnline() {
		until("auto-connected to the TV stand-in", () -> MyApplication.instance.deviceManager.getDevOnlineState());
	}

	static void until(String what, BooleanSupplier cond) {
		// Polls at most 120 times with 250 ms of settling each, roughly 30 s in all. The condition
		// is checked once more in the assert, so a timeout fails with the text in what.
		for (int i = 0; i < 120 && !cond.getAsBoolean(); i++) {
			AppRun.settle(250);
		}
		assertTrue(what, cond.getAsBoolean());
	}

	/** a file in the phone's shared storage, registered in the media store */
	static File media(List<Object[]> rows, String dir, String name, int bytes, int durationMs) throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), dir);
		folder.mkdirs();
		File f = new File(folder, name);
		byte[] data = new byte[bytes];
		for (int i = 0; i < bytes; i++) {
			// Each byte comes from its index and the name's hash, so files with different names
			// also differ in content. Only the low 8 bits of i * 31 + hash are kept.
			data[i] = (byte) (i * 31 + name.hashCode());
		}
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data);
		}
		// The id is 100 plus the rows already in that list: a.jpg gets "100" and b.jpg "101". The
		// artist is "歌手" plus the name's first character, so s1.mp3 gets "歌手s", and the album id
		// is always 7.
		rows.add(new Object[] {String.valueOf(100 + rows.size()), f.getAbsolutePath(),
				(long) bytes, 0, durationMs, "歌手" + name.charAt(0), 7});
		return f;
	}

	static List<String> fetched() {
		return TvStandin.get().media().fetched;
	}

	/** whether the TV fetched it in this test */
	static boolean fetchedOk(String tail) {
		// Looks only at entries added since phone() ran. The tail must be followed directly by "
		// -> HTTP 200", so failed fetches never match.
		for (String f : fetched().subList(fetchedBefore, fetched().size())) {
			if (f.contains(tail + " -> HTTP 200")) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void j21OneKeyAccelerateFreesTheTvsMemoryAndShowsHowMuch() {
		waitOnline();
		// the box tab's first row: its name on the left, the TV's free memory and its label on the right
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Opens the box tab. The percent text is then polled, because the TV's free memory comes
		// back from the TV link later.
		main.findViewById(R.id.tab_btn_bottom_box).performClick();
		until("the TV's free memory is shown", () -> main.findViewById(R.id.box_percent_text) != null
				&& ((TextView) main.findViewById(R.id.box_percent_text)).getText().toString().endsWith("%"));
		// Gives the list time to lay out its rows before their sizes are read.
		AppRun.settle(500);
		View row = ((ListView) main.findViewById(R.id.box_fragment_listView)).getChildAt(0);
		TextView name = (TextView) row.findViewById(R.id.box_name_listview);
		View figure = row.findViewById(R.id.box_percent_linear);
		TextView label = (TextView) row.findViewById(R.id.box_usefull_mem_text);
		assertEquals("一键加速", name.getText().toString());
		assertEquals("可用内存", label.getText().toString());
		String sizes = AppRun.screen(main);
		// The layout check: the name has width and ends left of the memory figure, and the figure
		// ends within the row. The screen dump in sizes is the failure message.
		assertTrue(sizes, name.getWidth() > 0 && name.getRight() <= figure.getLeft() && figure.getRight() <= row.getWidth());
		assertTrue(sizes, row.findViewById(R.id.box_percent_text).getWidth() > 0 && label.getWidth() > 0);
		TvStandin tv = TvStandin.get();
		// Memory in use on the TV before the accelerate screen opens. Opening it alone is expected
		// to free memory.
		long before = tv.apps().memoryUsed();
		OneKeyAccelerateActivity acc = Robolectric.buildActivity(OneKeyAccelerateActivity.class).setup().get();
		TextView released = (TextView) acc.findViewById(
				R.id.commontools_fragment_top_accelerated_textview_howMuchStorageReleased);
		until("the freed amount is shown", () -> released.getText().toString().contains("MB"));
		long freed = before - tv.apps().memoryUsed();
		assertTrue("the TV freed memory", freed > 0);
		// The amount shown is the freed bytes divided down to whole MB. For example, 300 MB and
		// 0.5 MB freed shows "已为电视释放 300MB 内存".
		assertEquals("已为电视释放 " + freed / (1024 * 1024) + "MB 内存", released.getText().toString());
	}

	/**
	 * Builds the grid's start arguments: all shared media, with mediaType 0 for pictures and 1 for
	 * videos, as the tests use them.
	 */
	static Intent args(int mediaType) {
		Bundle b = new Bundle();
		b.putBoolean("is_all", true);
		b.putInt("mediaType", mediaType);
		return new Intent(RuntimeEnvironment.getApplication(), MediaImageVideoActivity.class).putExtra("args", b);
	}

	@Test
	public void j22PhotosBrowseByFolderViewPushRotateAndSlideshow() throws Exception {
		media(MediaRows.images, "DCIM/Camera", "a.jpg", 3000, 0);
		media(MediaRows.images, "DCIM/Camera", "b.jpg", 4000, 0);
		media(MediaRows.images, "Pictures/Shots", "c.jpg", 5000, 0);
		waitOnline();
		MediaImageVideoActivity grid = Robolectric.buildActivity(MediaImageVideoActivity.class, args(0)).setup().get();
		GridView gv = (GridView) grid.findViewById(R.id.media_grid);
		until("the pictures are listed", () -> gv.getAdapter().getCount() == 3);
		Spinner dirs = (Spinner) grid.findViewById(R.id.media_dir_spinner);
		// Four entries: two leading ones, then Camera at 2 and Shots at 3, each with its picture
		// count.
		assertEquals(4, dirs.getAdapter().getCount());
		assertEquals("Camera（2）", dirs.getAdapter().getItem(2));
		assertEquals("Shots（1）", dirs.getAdapter().getItem(3));
		dirs.setSelection(2);
		// The selection listener is called directly, with position and id 2, so the grid filters
		// to Camera now rather than on a later layout pass.
		dirs.getOnItemSelectedListener().onItemSelected(dirs, null, 2, 2);
		AppRun.settle(200);
		// Only a.jpg and b.jpg from Camera remain, so item 0 is a.jpg.
		assertEquals(2, gv.getAdapter().getCount());
		gv.performItemClick(null, 0, 0);
		// The click starts the preview through an Intent, which the shadow holds; the preview is
		// then built from that Intent.
		Intent pre = shadowOf(grid).getNextStartedActivity();
		assertEquals(MediaImagePreActivity.class.getName(), pre.getComponent().getClassName());
		MediaImagePreActivity view = Robolectric.buildActivity(MediaImagePreActivity.class, pre).setup().get();
		AppRun.settle(500);
		view.findViewById(R.id.media_control_share).performClick();
		until("the TV fetched the first picture", () -> fetchedOk("/a.jpg"));
		assertEquals("image", TvStandin.get().media().playType());
		until("the phone knows it shares", () -> MyApplication.mainService.getPlayer().sharing);
		view.findViewById(R.id.media_control_image_rotation).performClick();
		// One press of the rotate button turns the TV's picture to 270 degrees.
		until("the TV turned the picture left", () -> TvStandin.get().media().rotation() == 270);
		view.findViewById(R.id.media_control_play).performClick();
		// Play starts a slideshow, which hands the TV the next Camera picture, b.jpg.
		until("the slideshow moved on to the next picture on the TV", () -> fetchedOk("/b.jpg"));
	}

	/** an MP4 whose movie header says it lasts durationMs */
	static byte[] mp4(int durationMs, int size) {
		// The buffer is zero-filled to size bytes. Only the movie header at the front carries
		// values.
		java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(size);
		// The mvhd box fields are: size 108, type, version and flags, creation and modification
		// times, a timescale of 1000 units per second, then the duration. At that timescale the
		// duration is in ms, so 60000 is 60 s.
		b.putInt(108).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(durationMs);
		return b.array();
	}

	static File mediaFile(List<Object[]> rows, String dir, String name, byte[] data, int durationMs) throws Exception {
		// A negative preparation delay leaves Robolectric's player in PREPARING until its prepared
		// listener is called by hand, which preparedWithoutSurface() does.
		return mediaFile(rows, dir, name, data, durationMs, -1);
	}

	static File mediaFile(List<Object[]> rows, String dir, String name, byte[] data, int durationMs, int prepareMs)
			throws Exception {
		// media() creates the file and its row with a 1-byte body, which the given data then
		// replaces.
		File f = media(rows, dir, name, 1, durationMs);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data);
		}
		// Corrects the size column of the row just added to the real length of the data.
		rows.get(rows.size() - 1)[2] = (long) data.length;
		// Tells Robolectric's MediaPlayer the duration and preparation delay for this path, so a
		// player given this file as its source reports them.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()),
				new ShadowMediaPlayer.MediaInfo(durationMs, prepareMs));
		return f;
	}

	/**
	 * The latest MediaPlayer created in this test, set by the listener in phone().
	 */
	static final java.util.concurrent.atomic.AtomicReference<MediaPlayer> created =
			new java.util.concurrent.atomic.AtomicReference<>();

	/**
	 * Robolectric's SurfaceView holder has no Surface (getSurface() is null, where a phone's is
	 * valid once shown): the local player is let finish preparing with no surface to draw on.
	 */
	static void preparedWithoutSurface(MainService.PlaybackController player) {
		until("the phone's player prepares the file", () -> created.get() != null
				&& shadowOf(created.get()).getState() == ShadowMediaPlayer.State.PREPARING);
		// The holder is cleared before the prepared callback, so the player goes on with no
		// surface to draw on.
		player.setSurfaceHolder(null);
		shadowOf(created.get()).invokePreparedListener();
	}

	/** the screen of the one shared video, opened from the video grid */
	static MediaVideoPreActivity openedVideo() {
		MediaImageVideoActivity grid = Robolectric.buildActivity(MediaImageVideoActivity.class, args(1)).setup().get();
		GridView gv = (GridView) grid.findViewById(R.id.media_grid);
		// The grid is filled by a scan, so it is polled until the single video row shows.
		until("the video is listed", () -> gv.getAdapter().getCount() == 1);
		gv.performItemClick(null, 0, 0);
		Intent pre = shadowOf(grid).getNextStartedActivity();
		assertEquals(MediaVideoPreActivity.class.getName(), pre.getComponent().getClassName());
		return Robolectric.buildActivity(MediaVideoPreActivity.class, pre).setup().get();
	}

	@Test
	public void j23VideoPlaysLocallyThenOnTheTvWithSeekPauseAndVolume() throws Exception {
		mediaFile(MediaRows.video, "Movies/Trip", "v1.mp4", mp4(60000, 4096), 60000);
		waitOnline();
		TvStandin tv = TvStandin.get();
		MediaVideoPreActivity video = openedVideo();
		MainService.PlaybackController player = MyApplication.mainService.getPlayer();
		// Needed for video: the file was registered with a negative delay, so it would never
		// finish preparing by itself.
		preparedWithoutSurface(player);
		until("the video plays on the phone", () -> player.isPlaying());
		// Lets the phone play for a second, so the share starts from a position past the
		// beginning.
		AppRun.settle(1000);
		video.findViewById(R.id.media_control_share).performClick();
		until("the TV fetched the video", () -> fetchedOk("/Movies/Trip/v1.mp4"));
		// The TV's play state 1 is playing. Later tests wait on 2 for paused, 0 for failed and 4
		// for left.
		until("the TV plays it", () -> tv.media().playState() == 1);
		assertEquals("local_video", tv.media().playType());
		assertEquals(60000, tv.media().duration());
		// drag the progress bar to 0:30
		until("the controls come back once the TV plays", () -> video.findViewById(R.id.media_pre_seek).isEnabled());
		SeekBar seek = (SeekBar) video.findViewById(R.id.media_pre_seek);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();
		// A drag is simulated as start tracking, set progress, stop tracking. The progress is in
		// ms, so 30000 is 0:30 of the 60000 ms video.
		drag.onStartTrackingTouch(seek);
		seek.setProgress(30000);
		drag.onStopTrackingTouch(seek);
		until("the TV jumped to 0:30", () -> tv.log.contains("media: playing 30000/60000 ms"));
		video.findViewById(R.id.media_control_play).performClick();
		until("the TV paused", () -> tv.media().playState() == 2);
		// The volume is read before the press, and exactly one step up is expected.
		int volume = tv.media().volume();
		video.findViewById(R.id.media_control_vol).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The volume popup's up button is found by its tag.
		popup.getContentView().findViewWithTag("rck_vol_add").performClick();
		until("the TV's volume went up", () -> tv.media().volume() == volume + 1);
	}

	@Test
	public void j24MusicListPlayOnThePhoneThenOnTheTvAndOnToTheNextSong() throws Exception {
		// 16000 bytes of a song play 1 s at 128 kbit/s on the TV
		mediaFile(MediaRows.audio, "Music/Pop", "s1.mp3", new byte[16000], 1000, 10);
		// The two songs are one second each, with a 10 ms preparation delay, so they prepare
		// without help.
		mediaFile(MediaRows.audio, "Music/Pop", "s2.mp3", new byte[16000], 1000, 10);
		waitOnline();
		TvStandin tv = TvStandin.get();
		Bundle b = new Bundle();
		b.putBoolean("is_all", true);
		MediaAudioActivity list = Robolectric.buildActivity(MediaAudioActivity.class,
				new Intent().putExtra("args", b)).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.media_audio_list);
		until("the songs are listed", () -> lv.getAdapter().getCount() == 2);
		// Builds the first row straight from the adapter rather than reading the list's laid-out
		// children.
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("s1.mp3", ((TextView) row.findViewById(R.id.media_list_item_title)).getText().toString());
		// The subtitle is the artist, which media() makes from the file name's first character.
		assertEquals("歌手s", ((TextView) row.findViewById(R.id.media_list_item_subtitle)).getText().toString());
		lv.performItemClick(null, 0, 0);
		Intent pre = shadowOf(list).getNextStartedActivity();
		assertEquals(MediaAudioPreActivity.class.getName(), pre.getComponent().getClassName());
		MediaAudioPreActivity song = Robolectric.buildActivity(MediaAudioPreActivity.class, pre).setup().get();
		MainService.PlaybackController player = MyApplication.mainService.getPlayer();
		// No surface is needed for audio, and the 10 ms delay lets the phone's player finish
		// preparing by itself.
		until("the song plays on the phone", () -> player.isPlaying());
		song.findViewById(R.id.media_control_share).performClick();
		until("the TV fetched the song", () -> fetchedOk("/Music/Pop/s1.mp3"));
		assertEquals("music", tv.media().playType());
		// s1 lasts one second on the TV, so at its end the phone hands over s2.
		until("at its end the TV was handed the next song", () -> fetchedOk("/Music/Pop/s2.mp3"));
	}

	@Test
	public void j25APictureSentFromAnotherAppOpensWithItsFolderAndGoesToTheTv() throws Exception {
		media(MediaRows.images, "DCIM/Camera", "a.jpg", 3000, 0);
		media(MediaRows.images, "DCIM/Camera", "b.jpg", 4000, 0);
		waitOnline();
		// another app shares the second picture by its media-store address
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
				.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/101"));
		MediaImagePlugActivity plug = Robolectric.buildActivity(MediaImagePlugActivity.class, send).setup().get();
		Toolbar bar = (Toolbar) plug.findViewById(R.id.toolbar_image_pre_activity);
		until("the picture is shown", () -> "b.jpg".contentEquals(String.valueOf(bar.getTitle())));
		until("the player has it", () -> MyApplication.mainService.getPlayer().mediaList != null);
		// The player is given the sent picture's whole folder: both Camera pictures.
		assertEquals(2, MyApplication.mainService.getPlayer().mediaList.size());
		plug.findViewById(R.id.media_control_share).performClick();
		until("the TV fetched the sent picture", () -> fetchedOk("/b.jpg"));
		assertEquals("image", TvStandin.get().media().playType());
	}

	@Test
	public void aPictureSentWithAnAddressTheMediaStoreNoLongerHasShowsTheNotFoundNotice() {
		// The store has no row 999, so the provider returns an empty cursor.
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
				.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/999"));
		MediaImagePlugActivity plug = Robolectric.buildActivity(MediaImagePlugActivity.class, send).setup().get();
		android.app.AlertDialog notice = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(plug.getString(R.string.file_no_found), shadowOf(notice).getMessage().toString());
	}

	@Test
	public void j26ChoosingTheSharedPictureFoldersLeavesTheOthersOutAndKeepsMusicApart() throws Exception {
		media(MediaRows.images, "DCIM/Camera", "a.jpg", 3000, 0);
		media(MediaRows.images, "DCIM/Camera", "b.jpg", 4000, 0);
		media(MediaRows.images, "Pictures/Shots", "c.jpg", 5000, 0);
		media(MediaRows.audio, "Music/Pop", "s1.mp3", 16000, 1000);
		// waitOnline() is skipped: this test uses only the phone's own screens.
		MediaImageVideoActivity grid = Robolectric.buildActivity(MediaImageVideoActivity.class, args(0)).setup().get();
		GridView gv = (GridView) grid.findViewById(R.id.media_grid);
		until("the pictures are listed", () -> gv.getAdapter().getCount() == 3);
		// menu: shared folders -> pictures
		shadowOf(grid).clickMenuItem(R.id.media_menu_dirs);
		// The menu item starts the settings screen for a result. The intent is kept so the result
		// can be returned to the grid later.
		ShadowActivity.IntentForResult toSettings = shadowOf(grid).getNextStartedActivityForResult();
		MediaShareDirSettingActivity settings = Robolectric.buildActivity(MediaShareDirSettingActivity.class,
				toSettings.intent).setup().get();
		settings.findViewById(R.id.media_image_dir_setting).performClick();
		ShadowActivity.IntentForResult toDialog = shadowOf(settings).getNextStartedActivityForResult();
		MediaShareDirSettingDialog dialog = Robolectric.buildActivity(MediaShareDirSettingDialog.class,
				toDialog.intent).setup().get();
		ListView dirs = (ListView) dialog.findViewById(R.id.lv_dir_list);
		// The dialog lists one entry per picture folder: Camera and Shots, and no music folder.
		until("the picture folders are listed", () -> dirs.getAdapter() != null && dirs.getAdapter().getCount() == 2);
		View shots = dirs.getAdapter().getView(1, null, dirs);
		assertEquals("Shots", ((TextView) shots.findViewById(R.id.tv_dir_name)).getText().toString());
		// Each folder starts ticked, so unticking Shots leaves one shared.
		assertTrue(((CheckBox) shots.findViewById(R.id.cb_item_check)).isChecked());
		dirs.performItemClick(shots, 1, 1); // untick Shots
		dialog.findViewById(R.id.btn_confirm).performClick();
		assertTrue(dialog.isFinishing());
		// Hands the dialog's result code back to the settings screen by hand, as Robolectric does
		// not deliver results between activities built separately.
		shadowOf(settings).receiveResult(toDialog.intent, shadowOf(dialog).getResultCode(), null);
		assertEquals("已共享 1 个文件夹", ((TextView) settings.findViewById(R.id.media_image_dir_setting_text)).getText().toString());
		settings.finish();
		shadowOf(grid).receiveResult(toSettings.intent, shadowOf(settings).getResultCode(), null);
		until("only the Camera pictures are shared", () -> gv.getAdapter().getCount() == 2);
		Spinner folders = (Spinner) grid.findViewById(R.id.media_dir_spinner);
		// Three entries now: the two leading ones and Camera, with Shots gone.
		assertEquals(3, folders.getAdapter().getCount());
		assertEquals("Camera（2）", folders.getAdapter().getItem(2));
		// the music folders are chosen apart: Pop is still shared
		MediaAudioActivity music = Robolectric.buildActivity(MediaAudioActivity.class).setup().get();
		ListView songs = (ListView) music.findViewById(R.id.media_audio_list);
		// The music list is built without the is_all argument, and its one song is still listed,
		// because the picture choice did not touch music folders.
		until("the song is still shared", () -> songs.getAdapter().getCount() == 1);
	}

	@Test
	public void foldersWithNoMediaShowTheEmptyNoticeAndMissingFilesAreLeftOut() throws Exception {
		// the media store still names a picture whose file is gone, and a video folder that is empty
		File gone = media(MediaRows.images, "DCIM/Old", "gone.jpg", 3000, 0);
		// The row stays in the store while the file is gone, so the scan must leave it out.
		assertTrue(gone.delete());
		// An empty video folder with no rows, for the second half of the test.
		new File(Environment.getExternalStorageDirectory(), "Movies/Empty").mkdirs();
		MediaImageVideoActivity pictures = Robolectric.buildActivity(MediaImageVideoActivity.class, args(0)).setup().get();
		TextView empty = (TextView) pictures.findViewById(R.id.media_empty_text);
		until("the scan ends with nothing to share", () -> "共享文件夹中没有图片".equals(empty.getText().toString()));
		assertEquals(View.VISIBLE, empty.getVisibility());
		GridView gv = (GridView) pictures.findViewById(R.id.media_grid);
		assertEquals(0, gv.getAdapter().getCount());
		Spinner dirs = (Spinner) pictures.findViewById(R.id.media_dir_spinner);
		// Only the two leading entries remain, and the first counts zero pictures.
		assertEquals(2, dirs.getAdapter().getCount());
		assertEquals("全部（0）", dirs.getAdapter().getItem(0));
		MediaImageVideoActivity videos = Robolectric.buildActivity(MediaImageVideoActivity.class, args(1)).setup().get();
		TextView noVideo = (TextView) videos.findViewById(R.id.media_empty_text);
		until("no videos either", () -> "共享文件夹中没有视频".equals(noVideo.getText().toString()));
	}

	@Test
	public void aPushTheTvCannotFetchFailsAndThePhoneTakesItsShareBack() throws Exception {
		File v = mediaFile(MediaRows.video, "Movies/Trip", "v1.mp4", mp4(60000, 4096), 60000);
		waitOnline();
		TvStandin tv = TvStandin.get();
		MediaVideoPreActivity video = openedVideo();
		MainService.PlaybackController player = MyApplication.mainService.getPlayer();
		preparedWithoutSurface(player);
		until("the video plays on the phone", () -> player.isPlaying());
		// the file goes away before it is pushed: the TV's fetch fails
		assertTrue(v.delete());
		CheckBox share = (CheckBox) video.findViewById(R.id.media_control_share);
		share.performClick();
		// The box reads checked straight after the click, before the TV's fetch has failed.
		assertTrue(share.isChecked());
		// Waits for the newest fetch entry to name the video, whatever its outcome.
		until("the TV tried", () -> fetched().size() > fetchedBefore
				&& fetched().get(fetched().size() - 1).contains("/Movies/Trip/v1.mp4 -> "));
		// The file was deleted after the phone started playing it, so the TV's fetch gets HTTP
		// 404.
		assertTrue(fetched().get(fetched().size() - 1).endsWith("/Movies/Trip/v1.mp4 -> failed: HTTP 404"));
		until("and failed to play it", () -> tv.media().playState() == 0);
		// After the failure the phone clears the share box by itself.
		until("the phone takes the share back", () -> !share.isChecked());
	}

	@Test
	public void aSecondSongOnThePhoneLeavesOneProgressLoopThatStopEnds() throws Exception {
		// No TV link is needed: only phone playback and its progress reports are checked.
		mediaFile(MediaRows.audio, "Music/Pop", "s1.mp3", new byte[16000], 1000, 10);
		mediaFile(MediaRows.audio, "Music/Pop", "s2.mp3", new byte[16000], 1000, 10);
		Bundle b = new Bundle();
		b.putBoolean("is_all", true);
		MediaAudioActivity list = Robolectric.buildActivity(MediaAudioActivity.class,
				new Intent().putExtra("args", b)).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.media_audio_list);
		until("the songs are listed", () -> lv.getAdapter().getCount() == 2);
		lv.performItemClick(null, 0, 0);
		org.robolectric.android.controller.ActivityController<MediaAudioPreActivity> song =
				Robolectric.buildActivity(MediaAudioPreActivity.class, shadowOf(list).getNextStartedActivity()).setup();
		MainService.PlaybackController player = MyApplication.mainService.getPlayer();
		until("the song plays on the phone", () -> player.isPlaying());
		// the next song within the first second of the first, then pause and leave the screen
		song.get().findViewById(R.id.media_control_next).performClick();
		AppRun.settle(100);
		song.get().findViewById(R.id.media_control_play).performClick();
		assertFalse(player.isPlaying());
		// Takes the song screen through pause, stop and destroy, as leaving it would.
		song.pause().stop().destroy();
		// 1.5 s is longer than a one-second song, so a leftover loop would still have a message
		// queued.
		AppRun.settle(1500);
		// Message code 0 on the progress handler is the repeating progress report.
		assertFalse("progress reports go on after stop", player.progressHandler.hasMessages(0));
	}

	/** the preview of the first of all pictures, shared to the TV */
	static MediaImagePreActivity sharedPicture() {
		waitOnline();
		MediaImageVideoActivity grid = Robolectric.buildActivity(MediaImageVideoActivity.class, args(0)).setup().get();
		GridView gv = (GridView) grid.findViewById(R.id.media_grid);
		// Waits until every picture row is in the grid, so item 0 is the first picture.
		until("the pictures are listed", () -> gv.getAdapter().getCount() == MediaRows.images.size());
		gv.performItemClick(null, 0, 0);
		MediaImagePreActivity view = Robolectric.buildActivity(MediaImagePreActivity.class,
				shadowOf(grid).getNextStartedActivity()).setup().get();
		AppRun.settle(500);
		view.findViewById(R.id.media_control_share).performClick();
		// Exactly one new fetch means only the clicked picture was sent.
		until("the TV fetched the picture", () -> fetched().size() == fetchedBefore + 1);
		until("the phone knows it shares", () -> MyApplication.mainService.getPlayer().sharing);
		return view;
	}

	@Test
	public void aSharedSlideshowShowsEachPictureForItsTimeWhileTheTvReportsEverySecond() throws Exception {
		for (String name : new String[] {"a.jpg", "b.jpg", "c.jpg"}) {
			media(MediaRows.images, "DCIM/Camera", name, 3000, 0);
		}
		sharedPicture().findViewById(R.id.media_control_play).performClick();
		// The second fetch shows the slideshow moved on once.
		until("the slideshow moved on on the TV", () -> fetched().size() == fetchedBefore + 2);
		AppRun.settle(1500);
		// No third picture after 1.5 s more: each picture stays up longer than that, even though
		// the TV reports every second.
		assertEquals("one picture on after the first", fetchedBefore + 2, fetched().size());
	}

	/** a real JPEG picture of w x h, named a.jpg, in dir */
	static void jpeg(String dir, int w, int h) throws Exception {
		File f = media(MediaRows.images, dir, "a.jpg", 1, 0);
		// BufferedImage type 1 is TYPE_INT_RGB, so ImageIO can write it as a real JPEG of w by h.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(w, h, 1), "jpg", f);
		// Replaces the 1-byte placeholder size with the written JPEG's length.
		MediaRows.images.get(MediaRows.images.size() - 1)[2] = f.length();
	}

	@Test
	public void twoPicturesOfOneNameInTwoFoldersAreEachSentAsThemselves() throws Exception {
		jpeg("DCIM/Camera", 40, 30);
		// The same name and folder depth but a different size, so two different files must give
		// two different fetch entries.
		jpeg("Pictures/Shots", 400, 300);
		sharedPicture().findViewById(R.id.media_control_next).performClick();
		until("the TV fetched the second picture", () -> fetched().size() == fetchedBefore + 2);
		// Both pictures are named a.jpg, so equal fetch entries would mean the second was sent
		// under the first one's identity.
		assertNotEquals(fetched().get(fetchedBefore), fetched().get(fetchedBefore + 1));
	}

	@Test
	public void aLinkDroppedWhileAPictureIsSharedEndsTheShareAndItsCopies() throws Exception {
		media(MediaRows.images, "DCIM/Camera", "a.jpg", 3000, 0);
		sharedPicture();
		File cache = MyApplication.instance.getPicsTempCacheDir();
		// Sharing leaves one copy of the picture in the app's temporary picture cache.
		assertEquals(1, cache.list().length);
		// Stopping the heartbeat stands for a dropped link. The share is expected to end and the
		// cached copy to go with it.
		MyApplication.instance.deviceManager.stopHeartbeat();
		until("the share ended", () -> !MyApplication.mainService.getPlayer().sharing);
		assertEquals(0, cache.list().length);
	}

	@Test
	public void aVideoSharedAgainAfterTheUserStoppedItAsksTheTvForProgressAgain() throws Exception {
		mediaFile(MediaRows.video, "Movies/Trip", "v1.mp4", mp4(60000, 4096), 60000);
		waitOnline();
		TvStandin tv = TvStandin.get();
		MediaVideoPreActivity video = openedVideo();
		preparedWithoutSurface(MyApplication.mainService.getPlayer());
		// the video screen is the phone's top activity
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(video, MediaVideoPreActivity.class);
		// Robolectric's ActivityManager then reports the video screen as the top task, the state
		// the phone code sees while the user watches.
		shadowOf((ActivityManager) video.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		for (int share = 0; share < 2; share++) {
			// Log lines are counted from here, so each round checks only its own progress request.
			int logged = tv.log.size();
			video.findViewById(R.id.media_control_share).performClick();
			until("the TV plays it", () -> tv.media().playState() == 1);
			// Each share must ask the TV for progress again, including after a stop by the user.
			until("the phone asks the TV for progress", () -> tv.log.subList(logged, tv.log.size()).stream()
					.anyMatch(line -> line.startsWith("media: progress reports on")));
			video.findViewById(R.id.media_control_share).performClick(); // the user stops sharing
			until("the TV left the video", () -> tv.media().playState() == 4);
			AppRun.settle(1000); // and the phone heard so
		}
	}
}
