package com.obdano.multiscreenHelper.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obdano.multiscreenHelper.AppRun;
import com.obdano.multiscreenHelper.MainActivity;
import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.WebActivity;
import com.obdano.multiscreenHelper.box.mediacloud.MediaInfo;
import com.obdano.multiscreenHelper.network.ProtocolCommands;
import com.obdano.multiscreenHelper.onlineVideo.VideoDetailActivity;
import com.obdano.multiscreenHelper.receiver.MainService;
import com.obdano.multiscreenHelper.setting.AboutActivity;
import com.obdano.multiscreenHelper.setting.ConversationActivity;
import com.obdano.multiscreenHelper.setting.SettingActivity;
import com.obdano.multiscreenHelper.util.SharedPrefsHelper;
import com.obdano.multiscreenHelper.views.ToggleButton;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushConfig;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandinServer;
import standin.tv.TvStandin;

/**
 * J28-J32: settings, self-update, push messages, the connected and media notifications, the web
 * page screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppWideJobsTest {

	/**
	 * The version the server offers by default. Its code 72600 is above the 72593 the About screen
	 * shows, so the check treats it as newer; the download test expects the code in the APK's file
	 * name and the name in the dialog text.
	 */
	private static final String OFFERED_NAME = "2.4.72600";
	private static final String OFFERED_CODE = "72600";

	/**
	 * Runs once, before any test of the class; the server is started only when it has no port yet,
	 * so later classes reuse it.
	 */
	@BeforeClass
	public static void standins() throws Exception {
		AppRun.startStandins();
	}

	/**
	 * Runs after every test, passed or failed, so the equal, older and missing offers that the
	 * self-update tests set never reach the next test's check.
	 */
	@After
	public void restoreTheOffer() {
		StandinServer.data().offerSelfUpdate(OFFERED_NAME, OFFERED_CODE);
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Polls up to 60 times 250 ms, about 15 s with the main looper turning, for the app's own
	 * auto-connect; the assert after the loop turns a timeout into a failure with a message.
	 */
	private static void waitOnline() {
		for (int i = 0; i < 60 && !MyApplication.instance.deviceManager.getDevOnlineState(); i++) {
			AppRun.settle(250);
		}
		assertTrue("auto-connected to the TV stand-in", MyApplication.instance.deviceManager.getDevOnlineState());
	}

	/**
	 * MyApplication binds MainService at start; Robolectric answered that bind with a null binder.
	 * The service is built here and its binder handed to the app's own connection.
	 */
	private static MainService bindMainService() {
		// Building with create() runs the service's onCreate; its onBind answers with the binder
		// the app's connection expects.
		MainService service = Robolectric.buildService(MainService.class).create().get();
		IBinder binder = service.onBind(new Intent(app(), MainService.class));
		ComponentName name = new ComponentName(app(), MainService.class);
		// The bound connections are copied into a new list first, so the loop works on a fixed set
		// even if a callback binds or unbinds.
		List<ServiceConnection> connections = new ArrayList<>(shadowOf(app()).getBoundServiceConnections());
		assertFalse("MyApplication bound MainService", connections.isEmpty());
		for (ServiceConnection connection : connections) {
			// Every connection gets the same binder; the settle below lets anything it posts run
			// before mainService is checked to be this very service.
			connection.onServiceConnected(name, binder);
		}
		AppRun.settle(100);
		assertTrue(MyApplication.mainService == service);
		return service;
	}

	/** Taps a button of a notification's own views (its PendingIntent is sent). */
	private static void tap(Notification notification, int id) {
		// The notification's RemoteViews are inflated into a throwaway FrameLayout, which gives
		// real views with the click handlers that send each button's PendingIntent; performClick
		// returns true only when a listener ran, so a button without an intent fails here.
		View views = notification.contentView.apply(app(), new FrameLayout(app()));
		View button = views.findViewById(id);
		assertNotNull(button);
		assertTrue(button.performClick());
		AppRun.settle(300);
	}

	private static void clearStarted() {
		// getNextStartedActivity removes each intent it returns, so looping until null empties the
		// queue and later checks see only activities started after this call.
		while (shadowOf(app()).getNextStartedActivity() != null) {
			// drop
		}
	}

	/** A key as the remote screen sends it; waits until the TV stand-in has it. */
	private static void sendKeyToTv(int key) {
		List<Integer> keys = TvStandin.get().keys;
		int before = keys.size();
		ProtocolCommands.sendIntellCmd(key);
		// Waits up to 40 × 50 ms, about 2 s, for the list to grow; the assert then requires the
		// newest key to be the one sent.
		for (int i = 0; i < 40 && keys.size() == before; i++) {
			AppRun.settle(50);
		}
		assertEquals(Integer.valueOf(key), keys.get(keys.size() - 1));
	}

	private static ToggleButton toggle(SettingActivity s, int id) {
		return (ToggleButton) s.findViewById(id);
	}

	// ---------------------------------------------------------------- J28 settings

	@Test
	public void settingSwitchesChangeWhatTheyGovernAndSurviveARestartOfTheScreen() {
		// The connected notification exists only once the TV is online and the service is bound,
		// so both come before the checks.
		waitOnline();
		MainService service = bindMainService();
		assertNotNull("connected notification shown", shadowOf(service).getLastForegroundNotification());
		assertFalse(shadowOf(service).isForegroundStopped());
		// registered as MainActivity does at its start
		com.tencent.android.tpush.XGPushManager.registerPush(app());
		AppRun.settle(100);
		// The token is the baseline: registered now, so switching push off must clear it.
		assertNotNull(XGPushConfig.getToken(app()));

		// The controller is kept so this screen can be destroyed later and a fresh one built to
		// read back the stored states.
		ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity s = c.get();
		// One row per switch; tapping a row flips its toggle. The asserts below fix the starting
		// states: auto-connect on, vibration and original-size images off.
		int[] rows = {R.id.auto_connect_ll, R.id.notification_control_ll, R.id.control_audio_ll, R.id.yuantu_ll,
				R.id.video_notify_ll, R.id.msg_push_ll};
		assertTrue(toggle(s, R.id.auto_connect_toggle).isToggleOn());
		assertFalse(toggle(s, R.id.control_audio_toggle).isToggleOn());
		assertFalse(toggle(s, R.id.yuantu_toggle).isToggleOn());
		Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
		// With the vibration switch still off, a remote key must leave the vibrator's recorded
		// duration at 0.
		sendKeyToTv(28);
		assertEquals("no vibration while the switch is off", 0, shadowOf(vibrator).getMilliseconds());
		android.app.NotificationManager nm = (android.app.NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification must be posted under NOTIFICATION_ID before the switch can be shown to
		// remove it.
		assertNotNull(shadowOf(nm).getNotification(MainService.NOTIFICATION_ID));

		// One tap per row flips all six: auto-connect, notification, video notice and push go off,
		// vibration and original-size images go on.
		for (int row : rows) {
			s.findViewById(row).performClick();
		}
		// A single settle after all taps gives the work they post time to run.
		AppRun.settle(300);

		// connected notification: taken down
		assertNull("connected notification removed", shadowOf(nm).getNotification(MainService.NOTIFICATION_ID));
		// push: unregistered
		assertNull(XGPushConfig.getToken(app()));
		// vibration: now a remote key vibrates the phone
		sendKeyToTv(103);
		// 50 is the duration in ms the vibrator records for the vibration the app makes on a
		// remote key once the switch is on.
		assertEquals("vibration with the switch on", 50, shadowOf(vibrator).getMilliseconds());
		// the readers of the other three: auto-connect (TvConnectionManager), original-size images
		// (MediaCloudControl), video-update notice (VideoUpdateChecker2)
		assertFalse(SharedPrefsHelper.getAutoConnect(app()));
		assertTrue(SharedPrefsHelper.getYuanTu(app()));
		assertFalse(SharedPrefsHelper.getVideoNotify(app()));
		// auto-connect: after a disconnect the app's reconnect on a network change stays away
		MyApplication.instance.deviceManager.stopHeartbeat();
		// Lets the disconnect take effect before the reconnect is asked for.
		AppRun.settle(300);
		// Asks for auto-connect as a network change would; with the switch off the device must
		// still be offline 4 s later.
		MyApplication.instance.deviceManager.autoConnectDev();
		AppRun.settle(4000);
		assertFalse("no auto-connect with the switch off", MyApplication.instance.deviceManager.getDevOnlineState());

		// restart of the screen
		c.pause().stop().destroy();
		// A new screen reads its toggles from what was stored, so each state asserted below is the
		// flipped one.
		SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertFalse(toggle(again, R.id.auto_connect_toggle).isToggleOn());
		assertFalse(toggle(again, R.id.notification_control_toggle).isToggleOn());
		assertTrue(toggle(again, R.id.control_audio_toggle).isToggleOn());
		assertTrue(toggle(again, R.id.yuantu_toggle).isToggleOn());
		assertFalse(toggle(again, R.id.video_notify_toggle).isToggleOn());
		assertFalse(toggle(again, R.id.msg_push_toggle).isToggleOn());
		// and the push switch holds when the main screen starts again
		Robolectric.buildActivity(MainActivity.class).setup();
		// Lets MainActivity's start run; with the push switch off it must not register again, so
		// the token stays null.
		AppRun.settle(300);
		assertNull("no push registration with the switch off", XGPushConfig.getToken(app()));
	}

	@Test
	public void settingHelpOpensTheWebPageAboutShowsTheVersionAndFeedbackGetsAReply() {
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Building the screen may start activities; clearing first makes the next started intent
		// the one from the tapped row.
		clearStarted();

		// help -> the web page screen loads the help page (J32)
		s.findViewById(R.id.help_ll).performClick();
		Intent help = shadowOf(s).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), help.getComponent().getClassName());
		// The URL travels to WebActivity in the extra "loading_url"; the web view must load
		// exactly that string.
		String url = help.getStringExtra("loading_url");
		assertTrue(url, url.startsWith("http://tv.helpcenter.example/"));
		WebActivity web = Robolectric.buildActivity(WebActivity.class, help).setup().get();
		WebView webView = (WebView) web.findViewById(R.id.webview);
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());

		// about -> the version of the app
		s.findViewById(R.id.about_ll).performClick();
		Intent about = shadowOf(s).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		String version = ((TextView) a.findViewById(R.id.about_version_text)).getText().toString();
		// The version the About screen shows; the self-update tests offer it and a lower one to
		// get the up-to-date answer.
		assertTrue(version, version.contains("2.4.72593"));

		// feedback -> send a message, the stand-in developer answers
		s.findViewById(R.id.fb_ll).performClick();
		Intent fb = shadowOf(s).getNextStartedActivity();
		assertEquals(ConversationActivity.class.getName(), fb.getComponent().getClassName());
		ConversationActivity conv = Robolectric.buildActivity(ConversationActivity.class, fb).setup().get();
		((EditText) conv.findViewById(R.id.conversation_input)).setText("the remote lags on Wi-Fi");
		((Button) conv.findViewById(R.id.conversation_send_btn)).performClick();
		// Time for the message to go out and the reply to come back from the server.
		AppRun.settle(500);
		String screen = AppRun.screen(conv);
		assertTrue(screen, screen.contains("the remote lags on Wi-Fi"));
		assertEquals(app().getString(R.string.feedback_sent), ShadowToast.getTextOfLatestToast());
		android.widget.ListView list = (android.widget.ListView) conv.findViewById(R.id.conversation_list);
		// Index 0 is the welcome line, 1 the sent message, 2 the developer's reply; the input
		// field is emptied after sending.
		assertEquals("welcome, the message, the answer", 3, list.getAdapter().getCount());
		Object answer = list.getAdapter().getItem(2);
		assertTrue(answer instanceof com.umeng.fb.model.DevReply);
		assertEquals("", ((EditText) conv.findViewById(R.id.conversation_input)).getText().toString());
	}

	@Test
	public void settingResetRestoresTheSwitchesAndClearsTheStoredChoices() {
		// A stored photo folder that reset must wipe, leaving the "PhotoDir" preferences empty.
		app().getSharedPreferences("PhotoDir", Context.MODE_PRIVATE).edit().putString("sh_dir", "/sdcard/DCIM").commit();
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		s.findViewById(R.id.auto_connect_ll).performClick(); // off
		s.findViewById(R.id.yuantu_ll).performClick(); // on
		s.findViewById(R.id.video_notify_ll).performClick(); // off
		assertFalse(SharedPrefsHelper.getAutoConnect(app()));

		s.findViewById(R.id.reset_ll).performClick();
		// Reset is confirmed by a toast; polls up to 40 × 250 ms for its text.
		for (int i = 0; i < 40 && !app().getString(R.string.reset_succss).equals(ShadowToast.getTextOfLatestToast()); i++) {
			AppRun.settle(250);
		}
		assertEquals(app().getString(R.string.reset_succss), ShadowToast.getTextOfLatestToast());
		// After reset the toggles show their defaults: auto-connect on, original-size images off,
		// video notice on, vibration off.
		assertTrue(toggle(s, R.id.auto_connect_toggle).isToggleOn());
		assertFalse(toggle(s, R.id.yuantu_toggle).isToggleOn());
		assertTrue(toggle(s, R.id.video_notify_toggle).isToggleOn());
		assertFalse("the vibration switch comes back off", toggle(s, R.id.control_audio_toggle).isToggleOn());
		assertTrue(SharedPrefsHelper.getAutoConnect(app()));
		assertFalse(SharedPrefsHelper.getYuanTu(app()));
		assertFalse(SharedPrefsHelper.getOpenShock(app()));
		assertTrue(app().getSharedPreferences("PhotoDir", Context.MODE_PRIVATE).getAll().isEmpty());
		s.finish();
		// Finishing the screen after a reset hands result code 4 to its caller.
		assertEquals(4, shadowOf(s).getResultCode());
	}

	// ---------------------------------------------------------------- J29 self-update

	private static AboutActivity checkFromAbout() {
		// Each call builds a new About screen; clearing the server's received requests first lets
		// callers check that this tap sent the version request.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		StandinServer.clearReceived();
		about.findViewById(R.id.about_check_update_ll).performClick();
		AppRun.settle(100);
		return about;
	}

	private static AlertDialog waitForAlert() {
		// Returns the latest alert dialog once it is showing, or null after about 10 s (40 × 250
		// ms); a dialog built but not shown does not count.
		for (int i = 0; i < 40; i++) {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			if (d != null && d.isShowing()) {
				return d;
			}
			AppRun.settle(250);
		}
		return null;
	}

	/**
	 * The app targets SDK 22, for which a device lets DownloadManager save into any folder of the
	 * public storage; Robolectric's Request refuses all but the standard folders whatever the target.
	 */
	@Implements(DownloadManager.Request.class)
	public static class TargetSdk22Request extends ShadowDownloadManager.ShadowRequest {
		/**
		 * The Request this shadow belongs to; the shadowed method returns it, as the real one
		 * does, so chained builder calls keep working.
		 */
		@RealObject
		private DownloadManager.Request real;

		@Implementation
		@Override
		protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
			// Destination is the public folder of the given type plus subPath, with no check on
			// which folder it is.
			setDestinationFromBase(Environment.getExternalStoragePublicDirectory(dirType), subPath);
			return real;
		}
	}

	@Test
	@Config(shadows = TargetSdk22Request.class)
	public void selfUpdateOffersTheNewerVersionDownloadsItAndHandsTheApkToTheInstaller() throws Exception {
		checkFromAbout();
		AlertDialog offer = waitForAlert();
		assertNotNull("the update dialog", offer);
		// The dialog must follow a request to the version endpoint, not a cached answer.
		assertNotNull(StandinServer.lastReceived("getmultiscreenversion"));
		assertEquals("发现新版本", shadowOf(offer).getTitle().toString());
		String what = shadowOf(offer).getMessage().toString();
		assertTrue(what, what.contains("版本：2.4.72600") && what.contains("新增直播节目推荐"));
		// the check's 30 s timeout must not replace the offer
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertTrue("the offer stays", offer.isShowing());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == offer);

		clearStarted();
		// The install choice is wired to the negative button.
		offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 立即更新
		AppRun.settle(200);
		DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
		// The id the app keeps for its enqueued download; the shadow DownloadManager stores the
		// Request under it.
		long id = MyApplication.instance.downloadId;
		DownloadManager.Request request = shadowOf(dm).getRequest(id);
		assertNotNull("the download is enqueued", request);
		String apkUrl = shadowOf(request).getUri().toString();
		assertTrue(apkUrl, apkUrl.endsWith("/MultiscreenHelper_72600.apk"));

		// the DownloadManager fetches the APK and says it is done
		File target = new File(shadowOf(request).getDestination().getPath());
		// Robolectric's DownloadManager fetches nothing, so the test reads the APK from the server
		// into the request's destination, then marks the request successful and sends the
		// completion broadcast with the id, as the system would.
		target.getParentFile().mkdirs();
		try (InputStream in = new URL(apkUrl).openStream(); FileOutputStream out = new FileOutputStream(target)) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) {
				bos.write(buf, 0, n);
			}
			// An empty body would leave an empty APK and prove nothing about the download.
			assertTrue(bos.size() > 0);
			out.write(bos.toByteArray());
		}
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		AppRun.settle(300);
		// The completion receiver must start the installer: ACTION_VIEW with the APK MIME type on
		// the downloaded file's path.
		Intent install = shadowOf(app()).getNextStartedActivity();
		assertNotNull("handed to the installer", install);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(target.getAbsolutePath(), install.getData().getPath());
	}

	@Test
	public void selfUpdateSaysSoWhenTheServerVersionIsEqualOrOlderAndWhenTheCheckFails() {
		String latest = "已经是最新版本";
		// Offering the app's own version: equal is not newer, so the up-to-date toast is expected.
		StandinServer.data().offerSelfUpdate("2.4.72593", "72593");
		AboutActivity about = checkFromAbout();
		for (int i = 0; i < 40 && !latest.equals(ShadowToast.getTextOfLatestToast()); i++) {
			AppRun.settle(250);
		}
		assertEquals("equal version", latest, ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		// Code 72500 is below 72593, so this offer is older and must also give the toast and no
		// dialog.
		StandinServer.data().offerSelfUpdate("2.4.72500", "72500");
		about.findViewById(R.id.about_check_update_ll).performClick();
		for (int i = 0; i < 40 && !latest.equals(ShadowToast.getTextOfLatestToast()); i++) {
			AppRun.settle(250);
		}
		assertEquals("older version", latest, ShadowToast.getTextOfLatestToast());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue("no offer", alert == null || !alert.isShowing());

		// no version on the server: the check fails, and the user is told once the wait is over
		StandinServer.data().offerSelfUpdate(null, null);
		// Cleared so the loop below waits for this check's request, not the earlier one.
		StandinServer.clearReceived();
		about.findViewById(R.id.about_check_update_ll).performClick();
		// Waits for the version request to reach the server, lets its answer arrive, then jumps
		// the main looper's clock past the 30 s timeout so the failure is reported as a dialog.
		for (int i = 0; i < 40 && StandinServer.lastReceived("getmultiscreenversion") == null; i++) {
			AppRun.settle(250);
		}
		AppRun.settle(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		AlertDialog failed = waitForAlert();
		assertNotNull(failed);
		assertEquals("获取新版本失败，请稍后再试！", shadowOf(failed).getMessage().toString());
	}

	// ---------------------------------------------------------------- J30 push

	private static void clickPush(String customContent) {
		// The broadcast the push receiver gets when a notification is clicked, sent to this
		// package only; every field but custom_content is the same in each call, so the JSON alone
		// decides what opens.
		app().sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).setPackage(app().getPackageName())
				.putExtra("type", 5).putExtra("msg_id", 7L).putExtra("title", "t").putExtra("content", "c")
				.putExtra("custom_content", customContent).putExtra("action_type", 0L));
		// Lets the receiver's work run so any activity it starts is queued.
		AppRun.settle(300);
	}

	@Test
	public void aClickedPushOpensTheScreenItsContentNames() {
		// Cleared so each getNextStartedActivity below returns the activity the push opened.
		clearStarted();
		// Style "openurl" opens WebActivity with the url as loading_url.
		clickPush("{\"eventstyle\":\"openurl\",\"url\":\"http://community.example/news/1\"}");
		Intent web = shadowOf(app()).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://community.example/news/1", web.getStringExtra("loading_url"));

		// Style "eyeshot" opens VideoDetailActivity with title, videoID and url copied as extras.
		clickPush("{\"eventstyle\":\"eyeshot\",\"url\":\"http://v.example/1\",\"title\":\"Sea\",\"videoID\":\"42\"}");
		Intent video = shadowOf(app()).getNextStartedActivity();
		assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("Sea", video.getStringExtra("title"));
		assertEquals("42", video.getStringExtra("videoID"));
		assertEquals("http://v.example/1", video.getStringExtra("url"));

		// Style "update" starts MainActivity with UpdateInfo "XG_Receiver".
		clickPush("{\"eventstyle\":\"update\"}");
		Intent update = shadowOf(app()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), update.getComponent().getClassName());
		assertEquals("XG_Receiver", update.getStringExtra("UpdateInfo"));
		// the running main screen gets it and checks for an update
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		AppRun.settle(500);
		StandinServer.clearReceived();
		// Delivers the update intent to a running MainActivity, which starts a version check: the
		// progress dialog shows at once, and the loop waits up to 10 s for a showing AlertDialog
		// that is not the progress dialog, since ProgressDialog is itself an AlertDialog.
		main.newIntent(update);
		Dialog checking = ShadowDialog.getLatestDialog();
		assertTrue(checking instanceof android.app.ProgressDialog);
		AlertDialog offer = null;
		for (int i = 0; i < 40; i++) {
			Dialog d = ShadowDialog.getLatestDialog();
			if (d instanceof AlertDialog && !(d instanceof android.app.ProgressDialog) && d.isShowing()) {
				offer = (AlertDialog) d;
				break;
			}
			AppRun.settle(250);
		}
		assertNotNull(StandinServer.lastReceived("getmultiscreenversion"));
		assertNotNull("the update offer", offer);
		assertTrue(shadowOf(offer).getMessage().toString().contains("2.4.72600"));
	}

	@Test
	public void aPushWithAnUnknownEventStyleOrNoneOpensNothing() {
		// Three payloads: an unknown style, no style, and text that is not JSON; after all of them
		// no activity may have been started.
		clearStarted();
		clickPush("{\"eventstyle\":\"lottery\",\"url\":\"http://community.example/x\"}");
		clickPush("{\"url\":\"http://community.example/x\"}");
		clickPush("not json");
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	// ---------------------------------------------------------------- J31 notifications

	@Test
	@Config(shadows = CopyingPendingIntent.class)
	public void theConnectedNotificationsButtonsSendTheirKeysToTheTv() {
		waitOnline();
		MainService service = bindMainService();
		Notification connected = shadowOf(service).getLastForegroundNotification();
		assertNotNull("connected notification", connected);
		List<Integer> keys = TvStandin.get().keys;
		int before = keys.size();
		tap(connected, R.id.notification_voice_up);
		tap(connected, R.id.notification_voice_down);
		tap(connected, R.id.notification_home);
		tap(connected, R.id.notification_menu);
		// Waits up to 20 × 100 ms for four new keys.
		for (int i = 0; i < 20 && keys.size() < before + 4; i++) {
			AppRun.settle(100);
		}
		// The keys must arrive in tap order as 115, 114, 102, 139; the subList from the baseline
		// ignores keys received before.
		assertEquals(java.util.Arrays.asList(115, 114, 102, 139), new ArrayList<>(keys.subList(before, keys.size())));
	}

	/**
	 * On a device a PendingIntent keeps the Intent as it was when made (it is copied into the
	 * system); Robolectric keeps the caller's object, which MainService goes on changing for the
	 * next button. This makes the copy the system makes.
	 */
	@Implements(PendingIntent.class)
	public static class CopyingPendingIntent extends ShadowPendingIntent {
		@Implementation
		protected static PendingIntent getBroadcast(Context context, int requestCode, Intent intent, int flags) {
			// new Intent(intent) copies the action, component and extras as they are now, so later
			// changes to the caller's Intent no longer reach this PendingIntent.
			return ShadowPendingIntent.getBroadcast(context, requestCode, new Intent(intent), flags);
		}
	}

	/**
	 * An image item with the given id and name and a path under /sdcard/DCIM; no file is written
	 * for it.
	 */
	private static MediaInfo image(String id, String name) {
		MediaInfo info = new MediaInfo();
		info.setId(id);
		info.setName(name);
		info.setPath("/sdcard/DCIM/" + name);
		info.setType(MediaInfo.MediaType.IMAGE);
		return info;
	}

	@Test
	@Config(shadows = CopyingPendingIntent.class)
	public void theMediaNotificationsButtonsDrivePlayback() {
		waitOnline();
		MainService service = bindMainService();
		// The service's playback controller; its fields are set directly below.
		MainService.PlaybackController player = service.getPlayer();
		List<MediaInfo> list = new ArrayList<>();
		list.add(image("1", "a.jpg"));
		list.add(image("2", "b.jpg"));
		list.add(image("3", "c.jpg"));
		list.add(image("4", "d.jpg"));
		list.add(image("5", "e.jpg"));
		// as the image preview screen does
		player.sharing = false;
		player.mediaList = list;
		// Starts at index 1, b.jpg, the second of five; showNotify swaps the foreground
		// notification for the media one.
		player.start(1, null);
		player.showNotify();
		Notification media = shadowOf(service).getLastForegroundNotification();
		assertNotNull(media);
		assertFalse(player.looping);

		// Play starts the slideshow, which sets looping.
		tap(media, R.id.media_notify_play_btn);
		assertTrue("play starts the slideshow", player.looping);
		// each track change rebuilds the notification
		tap(shadowOf(service).getLastForegroundNotification(), R.id.media_notify_next_btn);
		assertEquals(2, player.currentIndex);
		tap(shadowOf(service).getLastForegroundNotification(), R.id.media_notify_next_btn);
		assertEquals("one photo a press", 3, player.currentIndex);
		tap(shadowOf(service).getLastForegroundNotification(), R.id.media_notify_play_btn);
		assertFalse("the pause button pauses the slideshow", player.looping);
		// Two previous taps take the index 3 → 2 → 1.
		tap(shadowOf(service).getLastForegroundNotification(), R.id.media_notify_previous_btn);
		tap(shadowOf(service).getLastForegroundNotification(), R.id.media_notify_previous_btn);
		assertEquals(1, player.currentIndex);
		// Close must restore the connected notification, recognised by its layout
		// notification_layout, and stop playback.
		tap(shadowOf(service).getLastForegroundNotification(), R.id.media_notify_close_btn);
		Notification after = shadowOf(service).getLastForegroundNotification();
		assertEquals("closed: the connected notification is back", R.layout.notification_layout,
				after.contentView.getLayoutId());
		assertFalse(player.isPlaying());
	}
}
