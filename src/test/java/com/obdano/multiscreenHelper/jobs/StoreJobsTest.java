/*
 * Exercises the TV app store tab end to end against the server and TV objects that
 * AppRun.startStandins starts once for the class. openStore reaches the loaded recommend list with
 * the TV online. waitFor polls a condition between settle(250) rounds. texts joins every
 * TextView's text with '|'. Results are checked against TvStandin's installs, fetched URLs and
 * foreground package, and against StandinServer's recorded requests. The TV, download queue and
 * store channel sit in static state that outlasts a test, so tests use distinct packages, compare
 * queue sizes with a baseline and undo channel, proxy and delay changes in finally blocks.
 */
package com.obdano.multiscreenHelper.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdano.multiscreenHelper.AppRun;
import com.obdano.multiscreenHelper.DeviceActivity;
import com.obdano.multiscreenHelper.MainActivity;
import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.app.CategoryAppListActivity;
import com.obdano.multiscreenHelper.app.DownLoadActivity;
import com.obdano.multiscreenHelper.app.TVApkInfoDetailActivity;
import com.obdano.multiscreenHelper.app.TVApkInfoDetailImageViewActivity;
import com.obdano.multiscreenHelper.app.TvManagerActivity;
import com.obdano.multiscreenHelper.search.SearchActivity;
import com.obdano.multiscreenHelper.app.entity.FragmentListItem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandinServer;
import standin.tv.TvApps;
import standin.tv.TvStandin;

/** J18-J20: the TV app store, installs on the TV and the TV's own apps. */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {

	@BeforeClass
	public static void standins() throws Exception {
		AppRun.startStandins();
	}

	private static void waitOnline() {
		// Allows up to 60 settle(250) rounds for auto-connect, then fails with the message if the
		// TV is still offline.
		for (int i = 0; i < 60 && !MyApplication.instance.deviceManager.getDevOnlineState(); i++) {
			AppRun.settle(250);
		}
		assertTrue("auto-connected to the TV stand-in", MyApplication.instance.deviceManager.getDevOnlineState());
	}

	private static void waitFor(String what, java.util.function.BooleanSupplier cond) {
		// The condition is checked before each settle and once more after the loop, so one already
		// true costs no settle and one that turns true after the 80th round still passes.
		for (int i = 0; i < 80 && !cond.getAsBoolean(); i++) {
			AppRun.settle(250);
		}
		assertTrue(what, cond.getAsBoolean());
	}

	/** MainActivity with the TV online, on the app tab, with the recommend list loaded. */
	private static MainActivity openStore() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitOnline();
		main.findViewById(R.id.tab_btn_bottom_app).performClick();
		AppRun.settle(500);
		final ListView list = (ListView) main.findViewById(R.id.tv_recommend_list_view);
		// More than one row is required because the first adapter row is the banner (j18 counts
		// one banner row plus 11 apps), so a count of 1 means no app has arrived yet.
		waitFor("the recommend list loads", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		return main;
	}

	private static String texts(View root) {
		StringBuilder sb = new StringBuilder();
		collect(root, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// A Button is a TextView too, so button labels land in the text as well.
		if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
		// Depth-first in child order: a row with a TextView reading A and an empty one yields
		// "A||", which is the shape the category assertions expect.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
		}
	}

	@Test
	public void j18BrowseHotListCategoriesACategoryAndAnAppsDetails() {
		MainActivity main = openStore();
		ListView hot = (ListView) main.findViewById(R.id.tv_recommend_list_view);
		// banner row + the 11 apps the server ranks (hot > 0), most hot first
		assertEquals(12, hot.getAdapter().getCount());
		// the banner: the server's three banner apps
		ViewPager banner = (ViewPager) main.findViewById(R.id.tv_hot_viewPager);
		assertEquals(3, banner.getAdapter().getCount());
		String shown = texts(hot);
		// The order is checked by text position: 清理大师 must appear after 电视家 in the joined text,
		// which holds only if its row comes later in the list.
		assertTrue(shown, shown.indexOf("电视家") >= 0 && shown.indexOf("清理大师") > shown.indexOf("电视家"));
		// an app already on the TV is offered to open
		assertEquals("打开", action(hotRow(main, "电视家")));

		main.findViewById(R.id.tab_title_category).performClick();
		final ListView categories = (ListView) main.findViewById(R.id.tv_category_gridview);
		// Both conditions are needed: the adapter can have rows while the category page is not yet
		// the visible one.
		waitFor("the categories show", () -> categories.getAdapter().getCount() > 0 && categories.getVisibility() == View.VISIBLE);
		AppRun.settle(300);
		// the default store channel (db): its categories
		assertEquals("[电视直播||, 视频点播||, 游戏||, 音乐||, 生活||, 学习教育||, 工具推荐||]", categoryRows(categories).toString());
		int games = categoryRows(categories).indexOf("游戏||");

		// a category's list, from the db store
		categories.performItemClick(categories.getChildAt(0), games, games);
		Intent toList = shadowOf(main).getNextStartedActivity();
		assertEquals(CategoryAppListActivity.class.getName(), toList.getComponent().getClassName());
		CategoryAppListActivity listScreen = Robolectric.buildActivity(CategoryAppListActivity.class, toList).setup().get();
		final ListView apps = (ListView) listScreen.findViewById(R.id.tv_list_view);
		waitFor("the category's apps show", () -> apps.getAdapter() != null && appRows(apps).size() == 3);
		// lastReceived gives the most recent request matching that address; its containing page=1
		// shows the first page was asked.
		assertTrue(StandinServer.lastReceived("api.znds.com/openapi/allapp.php").toString().contains("page=1"));

		// an app's details with its screenshots, installed on the TV
		// (体感拳击: an app no other test installs)
		int boxing = appRows(apps).indexOf("体感拳击");
		// appRows indexes adapter items, so boxing is an adapter position usable directly with
		// performItemClick.
		assertTrue(appRows(apps).toString(), boxing >= 0);
		apps.performItemClick(apps.getChildAt(0), boxing, boxing);
		Intent toDetail = shadowOf(listScreen).getNextStartedActivity();
		assertEquals(TVApkInfoDetailActivity.class.getName(), toDetail.getComponent().getClassName());
		TVApkInfoDetailActivity detail = Robolectric.buildActivity(TVApkInfoDetailActivity.class, toDetail).setup().get();
		final ViewGroup shots = (ViewGroup) detail.findViewById(R.id.tv_pager_layout);
		waitFor("the screenshots show", () -> shots.getChildCount() > 0);
		assertEquals("its two screenshots", 2, shots.getChildCount());
		assertEquals("体感拳击", ((TextView) detail.findViewById(R.id.tv_app_detail_name)).getText().toString());
		assertEquals("安装", ((TextView) detail.findViewById(R.id.tv_app_detail_install_btn)).getText().toString());
		// Clicking the last screenshot must open the viewer at that index: with 2 shots, pos is 1
		// and imgs holds 2 entries.
		shots.getChildAt(shots.getChildCount() - 1).performClick();
		Intent toShot = shadowOf(detail).getNextStartedActivity();
		assertEquals(TVApkInfoDetailImageViewActivity.class.getName(), toShot.getComponent().getClassName());
		assertEquals(shots.getChildCount() - 1, toShot.getIntExtra("pos", -1));
		assertEquals(shots.getChildCount(), toShot.getStringArrayExtra("imgs").length);
		detail.findViewById(R.id.tv_app_detail_install_btn).performClick();
		// The install is confirmed on the TV side, and the next check pins the apk address it
		// fetched for that package.
		waitFor("the TV installs it", () -> TvStandin.get().apps().isInstalled("com.example.boxing"));
		assertTrue(TvStandin.get().apps().fetched.toString().contains("cdn.appstore.example/apk/com.example.boxing_110.apk"));
	}

	/** the texts of the category page's rows */
	private static List<String> categoryRows(ListView categories) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < categories.getAdapter().getCount(); i++) {
			rows.add(texts(categories.getAdapter().getView(i, null, categories)));
		}
		return rows;
	}

	/** the visible row of the recommend list that shows this app */
	private static View hotRow(MainActivity main, String name) {
		// Only laid-out children are searched, so a row scrolled out of view gives null; children
		// without tv_list_item_title are passed over by the null check.
		ListView hot = (ListView) main.findViewById(R.id.tv_recommend_list_view);
		for (int i = 0; i < hot.getChildCount(); i++) {
			TextView title = (TextView) hot.getChildAt(i).findViewById(R.id.tv_list_item_title);
			if (title != null && name.equals(title.getText().toString())) return hot.getChildAt(i);
		}
		return null;
	}

	private static String action(View row) {
		// The row must be non-null. The label read here is 安装 before the app is on the TV and 打开
		// once it is.
		return ((TextView) row.findViewById(R.id.tv_list_item_action)).getText().toString();
	}

	@Test
	public void j19InstallFromTheStoreShowsProgressThenOpensOnTheTv() {
		final TvApps tv = TvStandin.get().apps();
		// This test needs the package absent at the start, so no earlier test may install
		// com.example.cleaner.
		assertFalse(tv.isInstalled("com.example.cleaner"));
		final MainActivity main = openStore();
		View row = hotRow(main, "清理大师");
		assertEquals("安装", action(row));
		row.findViewById(R.id.tv_list_item_action).performClick();
		final View bar = row.findViewById(R.id.tv_list_item_install_progressBar);
		// The progress bar must be visible immediately after the click, with no settle in between.
		assertEquals("the row shows the install's progress", View.VISIBLE, bar.getVisibility());
		// the download queue screen lists it, waiting its turn
		main.findViewById(R.id.download).performClick();
		DownLoadActivity queue = openNext(main, DownLoadActivity.class);
		String waiting = queueRow(queue, "清理大师");
		assertTrue(waiting, waiting != null && waiting.contains("等待中"));
		waitFor("the TV installs the app", () -> tv.isInstalled("com.example.cleaner"));
		// Exactly one fetch: the row, the queue entry and the progress display all lead to a
		// single download on the TV.
		assertTrue(tv.fetched.toString(), count(tv.fetched, "com.example.cleaner") == 1);
		// The queue row goes away after the install, so finished entries are removed from the
		// queue screen.
		waitFor("the queue screen lets it go", () -> queueRow(queue, "清理大师") == null);
		waitFor("the row offers to open it", () -> "打开".equals(action(hotRow(main, "清理大师"))));
		hotRow(main, "清理大师").findViewById(R.id.tv_list_item_action).performClick();
		// Clicking 打开 now asks the TV to run the app rather than fetch it again, which the
		// foreground package confirms.
		waitFor("the TV runs it", () -> "com.example.cleaner".equals(tv.foreground()));
	}

	private static <T extends android.app.Activity> T openNext(android.app.Activity from, Class<T> type) {
		// getNextStartedActivity removes what it returns, so each started screen can be opened
		// only once.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("a screen is opened", next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		// The screen is built from the started Intent itself, and the settle of 300 lets its first
		// load begin before the caller reads it.
		T opened = Robolectric.buildActivity(type, next).setup().get();
		AppRun.settle(300);
		return opened;
	}

	/** the texts of the download queue's row of that app, or null */
	private static String queueRow(DownLoadActivity queue, String name) {
		ListView list = (ListView) queue.findViewById(R.id.tv_list_view);
		for (int i = 0; i < list.getChildCount(); i++) {
			String row = texts(list.getChildAt(i));
			// Rows look like "name|status|". startsWith(name + "|") matches a leading name and
			// contains("|" + name + "|") matches a later field. Both require the whole field, so a
			// row for a longer name that merely contains name does not match.
			if (row.startsWith(name + "|") || row.contains("|" + name + "|")) return row;
		}
		return null;
	}

	/** the detail screen of a store app, opened as the banner opens it (by id) */
	private static TVApkInfoDetailActivity detailOf(String appId, String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TVApkInfoDetailActivity.class);
		intent.putExtra("app_id", appId);
		intent.putExtra("app_name", name);
		intent.putExtra("app_download_count", "0");
		intent.putExtra("type", 0);
		// app_id, app_name, a download count of "0" and type 0 are passed as extras. The caller
		// gets the screen only after its title equals name.
		TVApkInfoDetailActivity detail = Robolectric.buildActivity(TVApkInfoDetailActivity.class, intent).setup().get();
		final TextView title = (TextView) detail.findViewById(R.id.tv_app_detail_name);
		waitFor("the details of " + name + " load", () -> name.equals(title.getText().toString()));
		return detail;
	}

	@Test
	public void anAppAlreadyQueuedIsNotQueuedTwiceAndAWaitingInstallCanBeCancelled() {
		final TvApps tv = TvStandin.get().apps();
		MainActivity main = openStore();
		TVApkInfoDetailActivity racing = detailOf("2005", "飞车大赛");
		TVApkInfoDetailActivity match3 = detailOf("2006", "消消乐TV");
		TVApkInfoDetailActivity racingAgain = detailOf("2005", "飞车大赛");
		// This is a baseline, because apkDownloadManager is static and may still hold entries from
		// earlier tests.
		int queued = MyApplication.apkDownloadManager.size();
		// both installs are asked at once: the first goes to the TV, the second waits its turn
		racing.findViewById(R.id.tv_app_detail_install_btn).performClick();
		match3.findViewById(R.id.tv_app_detail_install_btn).performClick();
		// Both clicks add their entry at once, before any settle.
		assertEquals(queued + 2, MyApplication.apkDownloadManager.size());
		// the same app asked again from another of its screens is not queued twice
		racingAgain.findViewById(R.id.tv_app_detail_install_btn).performClick();
		// A third click for app id 2005 from its second screen leaves the size unchanged, so the
		// queue holds one entry per app.
		assertEquals(queued + 2, MyApplication.apkDownloadManager.size());

		// the queue screen lists both; cancel the waiting one
		main.findViewById(R.id.download).performClick();
		DownLoadActivity queue = openNext(main, DownLoadActivity.class);
		assertNotNull(queueRow(queue, "飞车大赛"));
		ListView list = (ListView) queue.findViewById(R.id.tv_list_view);
		View cancel = null;
		for (int i = 0; i < list.getChildCount(); i++) {
			// Keeps the cancel button of the last visible row mentioning 消消乐TV; it stays null if
			// no such row is on screen.
			if (texts(list.getChildAt(i)).contains("消消乐TV")) cancel = list.getChildAt(i).findViewById(R.id.tv_list_download_item_action_cancel);
		}
		assertNotNull("the waiting install is listed", cancel);
		cancel.performClick();
		AppRun.settle(300);
		assertEquals(null, queueRow(queue, "消消乐TV"));
		waitFor("the TV installs the first", () -> tv.isInstalled("com.example.racing"));
		// The extra settle gives a cancelled entry time to reach the TV had it not been dropped,
		// so the checks below that 消消乐TV was never installed or fetched are not just early.
		AppRun.settle(2500);
		assertFalse("the cancelled install never reached the TV", tv.isInstalled("com.example.match3"));
		assertEquals(1, count(tv.fetched, "com.example.racing"));
		assertEquals(0, count(tv.fetched, "com.example.match3"));
	}

	private static int count(List<String> fetched, String pkg) {
		int n = 0;
		// The match is on "/" + pkg + "_": for com.example.boxing it matches
		// ".../apk/com.example.boxing_110.apk", while com.example.life1 does not match a file of
		// com.example.life10.
		for (String f : fetched) if (f.contains("/" + pkg + "_")) n++;
		return n;
	}

	@Test
	public void anAppAlreadyOnTheTvIsOpenedThereNotInstalledAgain() {
		final TvApps tv = TvStandin.get().apps();
		openStore();
		TVApkInfoDetailActivity detail = detailOf("2002", "电视家");
		TextView button = (TextView) detail.findViewById(R.id.tv_app_detail_install_btn);
		// 2002 is 电视家, already on the TV, so the detail button offers 打开 instead of 安装.
		assertEquals("打开", button.getText().toString());
		int queued = MyApplication.apkDownloadManager.size();
		button.performClick();
		waitFor("the TV runs it", () -> "com.dianshijia.newlive".equals(tv.foreground()));
		// Opening leaves the queue size at its baseline, and the next check shows nothing was
		// fetched for that package.
		assertEquals(queued, MyApplication.apkDownloadManager.size());
		assertEquals(0, count(tv.fetched, "com.dianshijia.newlive"));
	}

	@Test
	public void aFailedInstallIsShownAndCanBeAskedAgain() {
		final TvApps tv = TvStandin.get().apps();
		openStore();
		final TVApkInfoDetailActivity detail = detailOf("2010", "天气预报");
		final TextView button = (TextView) detail.findViewById(R.id.tv_app_detail_install_btn);
		assertEquals("安装", button.getText().toString());
		// the TV cannot reach the store's file server for a while: its download fails
		String proxy = System.getProperty("http.proxyHost");
		// Clearing http.proxyHost is how this run makes the TV's download fail. The finally puts
		// the value back even when a wait fails, so later downloads work again.
		System.clearProperty("http.proxyHost");
		try {
			button.performClick();
			waitFor("the TV tries and fails", () -> count(tv.fetched, "com.example.weather") == 1);
			// The settle after the single failed fetch lets the failure be reported: toast,
			// removal from the queue and the button reset checked below.
			AppRun.settle(1000);
		} finally {
			System.setProperty("http.proxyHost", proxy);
		}
		assertFalse(tv.isInstalled("com.example.weather"));
		assertEquals("天气预报安装失败", ShadowToast.getTextOfLatestToast());
		// query by package name returns null once the failed entry has left apkDownloadManager.
		assertNull("the failed install leaves the queue", MyApplication.apkDownloadManager.query("com.example.weather"));
		waitFor("the install button is back", () -> button.getVisibility() == View.VISIBLE && "安装".equals(button.getText().toString()));
		// asked again once the TV reaches the server: installed
		button.performClick();
		waitFor("the TV installs it the second time", () -> tv.isInstalled("com.example.weather"));
		// Two fetches in all: the failed attempt and the successful retry.
		assertEquals(2, count(tv.fetched, "com.example.weather"));
	}

	@Test
	public void anInstallResultArrivingWhileADetailScreenStillLoadsLeavesItWorking() {
		final TvApps tv = TvStandin.get().apps();
		openStore();
		TVApkInfoDetailActivity installing = detailOf("2003", "快看影视");
		// Requests matching id=2004 get a delayed reply, so the second detail screen is still
		// loading when the install of 2003 finishes.
		StandinServer.delay("id=2004", 6000);
		try {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), TVApkInfoDetailActivity.class);
			intent.putExtra("app_id", "2004");
			intent.putExtra("type", 0);
			// Unlike detailOf, this screen gets only app_id and type, and the test does not wait
			// for it to load.
			TVApkInfoDetailActivity loading = Robolectric.buildActivity(TVApkInfoDetailActivity.class, intent).setup().get();
			installing.findViewById(R.id.tv_app_detail_install_btn).performClick();
			waitFor("the TV installs it", () -> tv.isInstalled("com.example.kuaikan"));
			final TextView title = (TextView) loading.findViewById(R.id.tv_app_detail_name);
			// The late reply must still fill the title after the install result has come in.
			waitFor("the slow details still load", () -> "蜂鸟视频".equals(title.getText().toString()));
		} finally {
			// Removing the delay and uninstalling kuaikan restore the server and TV for later
			// tests, even on failure.
			StandinServer.delay("id=2004", 0);
			tv.uninstall("com.example.kuaikan");
		}
	}

	@Test
	public void j20MyTvAppsLaunchUpdateAndUninstall() {
		final TvApps tv = TvStandin.get().apps();
		// Three apps go on at older version codes, and the store has newer ones. That makes three
		// updates: ktv 390→403, fm 210→220, kidsenglish 150→160, as checked below.
		tv.installEarlier("com.example.ktv", "K歌之王", "3.9.0", 390);
		tv.installEarlier("com.example.fm", "电台FM", "2.1.0", 210);
		tv.installEarlier("com.example.kidsenglish", "少儿英语", "1.5.0", 150);
		MainActivity main = openStore();
		main.findViewById(R.id.tab_title_myapp).performClick();
		AppRun.settle(500);
		final GridView grid = (GridView) main.findViewById(R.id.tv_myapp_grid);
		waitFor("the TV's apps are listed", () -> grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		int moretv = -1;
		// Scans the visible grid cells; moretv ends as the last cell whose text contains 电视猫, or
		// -1.
		for (int i = 0; i < grid.getChildCount(); i++) if (texts(grid.getChildAt(i)).contains("电视猫")) moretv = i;
		assertTrue(moretv >= 0);
		grid.performItemClick(grid.getChildAt(moretv), moretv, moretv);
		waitFor("the TV runs it", () -> "com.moretv.android".equals(tv.foreground()));

		// updates: the store has newer versions of three apps on the TV
		main.findViewById(R.id.tv_myapp_manager_action).performClick();
		final TvManagerActivity manager = openNext(main, TvManagerActivity.class);
		final ListView updates = (ListView) manager.findViewById(R.id.tv_update_list_view);
		// The wait covers two of the rows; the tab's count of "3" is then checked separately.
		waitFor("three updates are listed", () -> rowWith(updates, "K歌之王", R.id.tv_list_update_item_action) != null
				&& rowWith(updates, "电台FM", R.id.tv_list_update_item_action) != null);
		assertEquals("3", ((TextView) manager.findViewById(R.id.tv_tab_title_update_count)).getText().toString());
		rowWith(updates, "K歌之王", R.id.tv_list_update_item_action).performClick();
		waitFor("the TV updates it", () -> tv.app("com.example.ktv").versionCode == 403);
		// Updating one app leaves the others alone, so fm is still at 210.
		assertEquals(210, tv.app("com.example.fm").versionCode);
		// update all: the two left
		final View all = manager.findViewById(R.id.tv_update_all_select_btn);
		// The update-all button is waited on because it may appear only after the single update's
		// result.
		waitFor("update all is offered", () -> all.getVisibility() == View.VISIBLE);
		all.performClick();
		waitFor("the TV updates both", () -> tv.app("com.example.fm").versionCode == 220
				&& tv.app("com.example.kidsenglish").versionCode == 160);
		// The footer count text becomes 共0个应用可更新 once every update has been applied.
		waitFor("no update is left", () -> "共0个应用可更新".equals(
				((TextView) manager.findViewById(R.id.tv_update_update_count)).getText().toString()));

		// uninstall: with no update left the manager shows only the uninstall page
		assertEquals(View.GONE, manager.findViewById(R.id.tv_tab_title_bar).getVisibility());
		View remove = rowWith((ListView) manager.findViewById(R.id.tv_list_view), "银河奇异果", R.id.tv_list_item_action);
		assertNotNull(remove);
		remove.performClick();
		waitFor("the TV removes it", () -> !tv.isInstalled("com.gitvdemo.video"));
		// First the TV loses the package, then the manager's list drops its row; both are polled
		// separately.
		waitFor("the list lets it go", () -> rowWith((ListView) manager.findViewById(R.id.tv_list_view), "银河奇异果",
				R.id.tv_list_item_action) == null);
	}

	@Test
	public void aCategoryListIsPagedTwentyAtATimeUntilTheServersTotal() {
		// the store gets 22 more life apps: 23 in all
		for (int i = 1; i <= 22; i++) {
			// "30" + (10 + i) gives ids 3011 to 3032, and the last argument runs from 999 down to
			// 978. With the 生活 app already in the store, 23 apps sit in that category.
			StandinServer.data().publishApp("30" + (10 + i), "com.example.life" + i, "生活助手" + i, "生活", 1000 - i);
		}
		MainActivity main = openStore();
		main.findViewById(R.id.tab_title_category).performClick();
		final ListView categories = (ListView) main.findViewById(R.id.tv_category_gridview);
		waitFor("the categories show", () -> categories.getAdapter().getCount() > 0 && categories.getVisibility() == View.VISIBLE);
		int life = categoryRows(categories).indexOf("生活||");
		categories.performItemClick(categories.getChildAt(0), life, life);
		CategoryAppListActivity listScreen = openNext(main, CategoryAppListActivity.class);
		final ListView apps = (ListView) listScreen.findViewById(R.id.tv_list_view);
		// The first page holds 20 of the 23 apps.
		waitFor("the first page shows", () -> apps.getAdapter() != null && appRows(apps).size() == 20);
		assertEquals("天气预报", appRows(apps).get(0));
		assertTrue(StandinServer.lastReceived("openapi/list.php?modid=4").toString().contains("page=1"));
		// at its end, the list's load-more footer asks for the next page, which holds the last three
		assertEquals("点击加载更多|", loadMore(apps));
		// Page 2 brings the last 3, for 20 + 3 = 23.
		waitFor("the second page is added", () -> appRows(apps).size() == 23);
		assertTrue(StandinServer.lastReceived("openapi/list.php?modid=4").toString().contains("page=2"));
		assertEquals("生活助手22", appRows(apps).get(22));
		// at the server's total, no further page is asked
		StandinServer.clearReceived();
		assertEquals("没有更多了|", loadMore(apps));
		AppRun.settle(2000);
		assertNull(StandinServer.lastReceived("openapi/list.php?modid=4"));
		assertEquals(23, appRows(apps).size());
	}

	@Test
	public void aShafaTvSwitchesTheStoreAndTheSearchToShafaAndAnotherTvBringsBackDb() {
		MainActivity main = openStore();
		main.findViewById(R.id.tab_title_category).performClick();
		final ListView categories = (ListView) main.findViewById(R.id.tv_category_gridview);
		// The db channel lists 7 categories.
		waitFor("the db categories show", () -> categoryRows(categories).size() == 7);
		try {
			connectWithChannel("shafa");
			// After reconnecting to a TV whose channel is "shafa", both store and message channels
			// read "sf".
			assertEquals("sf", MyApplication.mTvAppChannel);
			assertEquals("sf", MyApplication.mMesChannel);
			// The wait ends when 音乐 is third, the shafa order; under db, 游戏 is third.
			waitFor("the shafa categories show", () -> categoryRows(categories).indexOf("音乐||") == 2);
			assertEquals("[电视直播||, 视频点播||, 音乐||, 学习教育||, 工具推荐||, 生活||, 游戏||]", categoryRows(categories).toString());
			// Position 6 is 游戏 in the shafa order asserted just above.
			categories.performItemClick(categories.getChildAt(0), 6, 6);
			CategoryAppListActivity listScreen = openNext(main, CategoryAppListActivity.class);
			final ListView apps = (ListView) listScreen.findViewById(R.id.tv_list_view);
			waitFor("the shafa store lists the games", () -> apps.getAdapter() != null && appRows(apps).size() == 3);
			// The games list came from the shafa list address with type=1.
			assertTrue(StandinServer.lastReceived("openapi.shafa.com/v1/list.json").toString().contains("type=1"));
			assertTrue(searchTvApps("天气").contains("天气预报"));
			// The search word 天气 goes to shafa's search percent-encoded as UTF-8.
			assertNotNull(StandinServer.lastReceived("openapi.shafa.com/v1/search.json?kw=%E5%A4%A9%E6%B0%94"));
		} finally {
			// Reconnecting with "standin" brings back db for later tests, even if the shafa checks
			// fail.
			connectWithChannel("standin");
		}
		assertEquals("db", MyApplication.mTvAppChannel);
		assertEquals("db", MyApplication.mMesChannel);
		waitFor("the db categories are back", () -> categoryRows(categories).indexOf("游戏||") == 2);
	}

	/** the TV stand-in now reports that store channel; the phone connects to it from the device list */
	private static void connectWithChannel(String channel) {
		// The TV is taken offline first, so picking it from the device list makes a fresh
		// connection that sees the new channel in its discovery info.
		MyApplication.instance.deviceManager.stopHeartbeat();
		waitFor("offline", () -> !MyApplication.instance.deviceManager.getDevOnlineState());
		TvStandin.get().discoveryInfo().setBusinessInfo("channel", channel);
		// ControlJobsTest.wifiOn runs before the device list is built.
		ControlJobsTest.wifiOn();
		DeviceActivity devices = Robolectric.buildActivity(DeviceActivity.class).setup().get();
		final ListView list = (ListView) devices.findViewById(R.id.dev_list);
		waitFor("the TV is listed", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// The first listed device is taken to be the TV.
		shadowOf(list).performItemClick(0);
		waitOnline();
		AppRun.settle(500);
	}

	/** the TV-app search of the store tab for that word; the names it lists */
	private static List<String> searchTvApps(String word) {
		Intent intent = new Intent(MyApplication.instance, SearchActivity.class);
		// The search type travels as the Intent's flags; setFlags replaces every flag with
		// TYPE_TVAPP.
		intent.setFlags(SearchActivity.TYPE_TVAPP);
		final SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		((EditText) search.findViewById(R.id.search_edit_text)).setText(word);
		search.findViewById(R.id.img_search).performClick();
		// app_list is null-checked because the view may not exist until results are shown.
		waitFor("the search lists apps", () -> search.findViewById(R.id.app_list) != null
				&& !appRows((ListView) search.findViewById(R.id.app_list)).isEmpty());
		return appRows((ListView) search.findViewById(R.id.app_list));
	}

	/** taps the list's footer; returns what it said */
	private static String loadMore(ListView list) {
		// The footer's label is read before the click, so it is what the footer said at that
		// moment: 点击加载更多| while pages remain, 没有更多了| at the server's total.
		int last = list.getAdapter().getCount() - 1;
		// Scrolling to the end and settling let the list react to reaching its last row before the
		// footer view is built for that position and clicked.
		list.setSelection(last);
		AppRun.settle(300);
		View footer = list.getAdapter().getView(last, null, list);
		String said = texts(footer);
		footer.performClick();
		return said;
	}

	/** the action button of the visible row that names that app, or null */
	private static View rowWith(ListView list, String name, int actionId) {
		// Only visible rows are searched, with a plain substring match, so the first visible row
		// whose joined text contains the name wins. The result is null if no such row exists or
		// that row lacks actionId.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(name)) return list.getChildAt(i).findViewById(actionId);
		}
		return null;
	}

	/** the app names of a store list's rows */
	private static List<String> appRows(ListView list) {
		List<String> names = new ArrayList<>();
		// Adapter items are read instead of views, so rows scrolled off screen count too. Items
		// that are not FragmentListItem are left out, so the list holds app names only.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof FragmentListItem) names.add(((FragmentListItem) item).content.getName());
		}
		return names;
	}

}
