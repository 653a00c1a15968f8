/*
 * Drives the app's video screens end to end under Robolectric and checks both what they show and
 * which requests StandinServer records, plus what TvStandin is told to play. Each test starts
 * MainActivity, builds the screen under test from an Intent shaped like the app's own, then polls
 * until the expected text or request appears. Screen contents are read as one '|'-joined string
 * from texts, so most assertions are substring, prefix, suffix or separator-count checks on that
 * string. Shared state is reset in loggedOut before each test, and tests that set per-request
 * delays on StandinServer put them back to zero.
 */
package com.obdano.multiscreenHelper.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import com.obdano.multiscreenHelper.AppRun;
import com.obdano.multiscreenHelper.MainActivity;
import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.onlineVideo.DiscussActivity;
import com.obdano.multiscreenHelper.onlineVideo.ThemeActivity;
import com.obdano.multiscreenHelper.onlineVideo.VideoDetailActivity;
import com.obdano.multiscreenHelper.onlineVideo.VideoMoreActivity;
import com.obdano.multiscreenHelper.onlineVideo.data.LoginPrefs;
import com.obdano.multiscreenHelper.onlineVideo.data.UserInfo;
import com.obdano.multiscreenHelper.onlineVideo.utils.JsonParseUtils;
import com.obdano.multiscreenHelper.search.SearchActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import standin.server.StandinServer;
import standin.tv.TvStandin;

/**
 * J8-J12: browse videos, video detail, comments, the discover feed and search, against the server
 * stand-in (and the TV stand-in for play on the TV).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {

	@BeforeClass
	public static void standins() throws Exception {
		// Runs once for the whole class, before any @Before, so every test talks to the same
		// StandinServer and TvStandin.
		AppRun.startStandins();
	}

	@Before
	public void loggedOut() {
		// the user singleton outlives an application restart: start each test logged out
		UserInfo.getInstance().setUserid("");
		UserInfo.getInstance().setUserName("");
		UserInfo.getInstance().setHeadUrl("");
		// Null saved login info is how this class marks "not logged in"; logIn writes a filled map
		// instead.
		LoginPrefs.saveLoginInfo(MyApplication.instance, null);
		// Without this, lastReceived could return a request from an earlier test, so assertNull
		// checks such as the empty search could fail and assertNotNull checks could pass for the
		// wrong reason.
		StandinServer.clearReceived();
	}

	/** Logs in as the app's login code does when the server answers (ThirdPartyLogin). */
	private static void logIn(String userId, String nickName) {
		// The map carries the fields stored for a logged-in user; only userId and nickName vary,
		// and openId is built from the id, so logIn("1", ...) saves "kk_1".
		Map<String, String> user = new HashMap<String, String>();
		user.put("userId", userId);
		user.put("nickName", nickName);
		user.put("headUrl", "");
		user.put("coverid", "0");
		user.put("followersCount", "0");
		user.put("fansCount", "0");
		user.put("openId", "kk_" + userId);
		user.put("source", "5");
		// Both the singleton and the saved prefs are set, the same pair loggedOut clears; tests
		// then expect userid "1" in the requests the app sends.
		UserInfo.getInstance().setUserid(userId);
		UserInfo.getInstance().setUserName(nickName);
		UserInfo.getInstance().setHeadUrl("");
		LoginPrefs.saveLoginInfo(MyApplication.instance, user);
	}

	private static boolean waitFor(Callable<Boolean> condition) {
		// Polls at most 60 times with AppRun.settle(250) between failures, about 60 × 250 = 15000
		// in settle's units, before giving up with false.
		for (int i = 0; i < 60; i++) {
			try {
				if (condition.call()) {
					return true;
				}
			} catch (Exception e) {
				// not yet
			}
			AppRun.settle(250);
		}
		return false;
	}

	private static StandinServer.Req waitForRequest(final String part) {
		// The wait's result is ignored, so on timeout this returns null and the caller's assertion
		// or param call is what fails.
		waitFor(() -> StandinServer.lastReceived(part) != null);
		return StandinServer.lastReceived(part);
	}

	/** All texts under v, adapters' rows included, separated by '|'. */
	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		// A GONE view and all its descendants add nothing; INVISIBLE views are still read.
		if (v.getVisibility() == View.GONE) {
			return "";
		}
		if (v instanceof TextView) {
			// Each TextView, EditText and Button included, adds its text plus one '|', so texts
			// "a" and "b" in one layout give "a|b|" and the separator count equals the number of
			// texts.
			sb.append(((TextView) v).getText()).append('|');
		}
		// Every item is bound into a freshly created holder, so rows scrolled off screen are read
		// as well as visible ones, in adapter order.
		if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) {
			RecyclerView.Adapter ad = ((RecyclerView) v).getAdapter();
			for (int i = 0; i < ad.getItemCount(); i++) {
				RecyclerView.ViewHolder holder = ad.createViewHolder((RecyclerView) v, ad.getItemViewType(i));
				ad.bindViewHolder(holder, i);
				sb.append(texts(holder.itemView));
			}
		} else if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			Adapter ad = ((AdapterView<?>) v).getAdapter();
			for (int i = 0; i < ad.getCount(); i++) {
				sb.append(texts(ad.getView(i, null, (ViewGroup) v)));
			}
		} else if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				sb.append(texts(g.getChildAt(i)));
			}
		}
		return sb.toString();
	}

	private static String texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	private static int count(String text, String part) {
		int n = 0;
		// Searching again from i + 1 counts overlapping matches: count("aaa", "aa") is 2. Tests
		// count "|" to learn how many texts a view holds.
		for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
			n++;
		}
		return n;
	}

	private static MainActivity startMain() {
		// setup() takes the activity through create, start and resume; the settle gives its first
		// loads time to run.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppRun.settle(500);
		return main;
	}

	private static Intent detailIntent(int id, String title) {
		// The id only goes into the catalogue url, so detailIntent(107, ...) asks for item_107.js,
		// and later checks look for "107" in what is played and stored.
		Intent intent = new Intent(MyApplication.instance, VideoDetailActivity.class);
		intent.setAction("com.konka.MultiScreen.microEyeshot.action_video_detail");
		intent.putExtra("title", title);
		intent.putExtra("url", "http://epg.tvportal.example/bvp/item_" + id + ".js");
		intent.putExtra("format", "bigvideo");
		intent.putExtra("videoType", 1);
		return intent;
	}

	@Test
	public void j8RecommendedPageShowsCarouselCategoriesLiveAndGuessAndOpensCategoryTopicAndDetail() {
		final MainActivity main = startMain();
		final ListView list = (ListView) main.findViewById(R.id.konka_list_view);
		// The adapter is null or short until the sections arrive, which waitFor tolerates; 13 rows
		// means the page is full.
		assertTrue("the recommended page fills", waitFor(() -> list.getAdapter().getCount() >= 13));
		String page = texts(list);
		for (String part : new String[] {"电影|更多", "电视剧|更多", "综艺|更多", "动漫|更多", "电视直播", "猜你喜欢",
				"星河漫游", "长安十二时", "小熊历险记"}) {
			assertTrue(part + " in " + page, page.contains(part));
		}
		// The recommended request carries userid=-1, matching the logged-out reset in loggedOut.
		assertNotNull(StandinServer.lastReceived("getrecommendvideo?userid=-1"));
		assertNotNull(StandinServer.lastReceived("/json3"));
		// "换一批" shows the next six of the guess list, each with its brief; the fifth tap the first six again
		int guessRow = list.getAdapter().getCount() - 1;
		// The guess section is the adapter's last row, fetched detached through getView as texts
		// does.
		View guess = list.getAdapter().getView(guessRow, null, list);
		String firstSix = texts(guess.findViewById(R.id.konka_grid_view));
		assertTrue(firstSix, firstSix.contains("长安十二时|上元节前夜"));
		Set<String> guessed = new HashSet<String>();
		for (int tap = 1; tap <= 5; tap++) {
			String six = texts(guess.findViewById(R.id.konka_grid_view));
			// String.split drops the trailing empty piece after the last '|', so six
			// title-and-brief cells give exactly 12 pieces, titles at even indexes.
			String[] cells = six.split("\\|");
			assertEquals(six, 12, cells.length);
			for (int i = 0; i < cells.length; i += 2) {
				// guessed.add is false for a title seen in an earlier set, so the five reads must
				// show 30 different titles, each with a non-empty brief.
				assertTrue(six, guessed.add(cells[i]) && !cells[i + 1].isEmpty());
			}
			guess.findViewById(R.id.lookfor_more).performClick();
			// The row is fetched again after each tap so the next read reflects the adapter's new
			// set rather than the view built before the click.
			guess = list.getAdapter().getView(guessRow, null, list);
		}
		// After five taps the sequence has wrapped to its start, so the grid equals the first read
		// exactly.
		assertEquals(firstSix, texts(guess.findViewById(R.id.konka_grid_view)));
		// the carousel: one page per home poster of the server
		android.support.v4.view.ViewPager posters = (android.support.v4.view.ViewPager) main.findViewById(R.id.poster_viewPager);
		assertEquals(5, posters.getAdapter().getCount());
		// its second poster is a topic (the pager keeps the pages around the current one)
		posters.setCurrentItem(1);
		AppRun.settle(300);
		Intent topic = null;
		// Only pages the pager keeps are children, so each child's image is tapped and every
		// started intent checked; the one for ThemeActivity is the topic poster.
		for (int i = 0; i < posters.getChildCount(); i++) {
			posters.getChildAt(i).findViewById(R.id.page_image).performClick();
			Intent opened = shadowOf(main).getNextStartedActivity();
			if (opened.getComponent().getClassName().equals(ThemeActivity.class.getName())) {
				topic = opened;
			}
		}
		assertNotNull("a topic poster opens ThemeActivity", topic);
		assertEquals(1, topic.getIntExtra("numid", -1));
		assertEquals("暑期动漫精选", topic.getStringExtra("videoname"));

		// "more" of the first category opens its grid
		list.performItemClick(list.getChildAt(1), 1, 1);
		// Clicking list position 1, the first category, starts VideoMoreActivity titled with that
		// category.
		Intent more = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoMoreActivity.class.getName(), more.getComponent().getClassName());
		assertEquals("电影", more.getStringExtra("title"));
		// a video of the grid opens its detail
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.konka_grid_view);
		// findViewById returns the first konka_grid_view met in the hierarchy, the first
		// category's grid, so cell 0 is its first video.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("星河漫游", detail.getStringExtra("title"));

		// the hot tab: hot videos, hottest first, and the hot people
		main.findViewById(R.id.tabs_title_hot).performClick();
		// Both hot requests must be seen before reading; the extra settle then lets their replies
		// reach the page.
		assertNotNull(waitForRequest("/minitv/hotvideo"));
		assertNotNull(waitForRequest("/minitv/gethotusersdetails"));
		AppRun.settle(1000);
		ViewGroup pager = (ViewGroup) main.findViewById(R.id.mes_tab_pager);
		// The hot page is child 1 of the tab pager; the indexOf order checks that 长安十二时 is listed
		// above 山海行.
		String hot = texts(pager.getChildAt(1));
		assertTrue(hot, hot.contains("长安十二时") && hot.indexOf("长安十二时") < hot.indexOf("山海行"));
		assertTrue(hot, hot.contains("影迷阿华"));
	}

	@Test
	public void j8CategoryGridAndTopicPage() {
		startMain();
		// The intent mirrors a category's "more" link, here for 电视剧, so the grid page loads
		// without going through the home page.
		Intent more = new Intent(MyApplication.instance, VideoMoreActivity.class);
		more.setAction("com.konka.MultiScreen.microEyeshot.action_more");
		more.putExtra("title", "电视剧");
		more.putExtra("url", "http://epg.tvportal.example/hdv/cate_tv.js");
		final VideoMoreActivity grid = Robolectric.buildActivity(VideoMoreActivity.class, more).setup().get();
		assertTrue(waitFor(() -> texts(grid).contains("海港往事")));
		String shown = texts(grid);
		// The tab strip's texts come in this order, so tab index 2 below is 港台.
		assertTrue(shown, shown.contains("推荐|内地|港台|欧美|日韩|"));
		assertNotNull(StandinServer.lastReceived("/hdv/tv_rec_p1.js"));
		// the 港台 tab holds only that area's series
		ViewGroup tabs = (ViewGroup) ((ViewGroup) grid.findViewById(R.id.tab_indicator)).getChildAt(0);
		// The tab strip is the first child of tab_indicator; tapping its third tab must move the
		// pager to page 2 and ask that tab's first page.
		tabs.getChildAt(2).performClick();
		assertNotNull(waitForRequest("/hdv/tv_t1_p1.js"));
		final android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) grid.findViewById(R.id.tab_pager);
		assertEquals(2, pages.getCurrentItem());
		AppRun.settle(1000);
		String hk = "";
		for (int i = 0; i < pages.getChildCount(); i++) {
			String t = texts(pages.getChildAt(i));
			// Neighbouring pages stay attached, so the 港台 page is picked as the one with 海港往事 but
			// without 长安十二时, and its first text must be 海港往事.
			if (t.contains("海港往事") && !t.contains("长安十二时")) {
				hk = t;
			}
		}
		assertTrue(hk, hk.startsWith("海港往事|"));

		Intent topic = new Intent(MyApplication.instance, ThemeActivity.class);
		topic.putExtra("numid", 2);
		topic.putExtra("videoname", "年度热播剧");
		final ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class, topic).setup().get();
		assertTrue(waitFor(() -> texts(theme).contains("城市之光")));
		assertTrue(texts(theme), texts(theme).startsWith("年度热播剧|按播放热度挑选的电视剧。|长安十二时|"));
		// Each theme_list row yields two texts, so separators / 2 is the row count: 8 '|' means 4
		// videos.
		assertEquals(4, count(texts(theme.findViewById(R.id.theme_list)), "|") / 2);
		assertNotNull(StandinServer.lastReceived("featuredetail?featureid=2"));
	}

	@Test
	public void j9VideoDetailShowsInfoPlaysOnTheTvAndKeepsAFavourite() {
		startMain();
		// Playing on the TV needs the link MainActivity opens, so the test waits until the device
		// manager reports it online.
		final boolean tv = waitFor(() -> MyApplication.instance.deviceManager.getDevOnlineState());
		assertTrue("connected to the TV stand-in", tv);
		logIn("1", "小明");
		final VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class,
				detailIntent(107, "城市之光")).setup().get();
		// "看过(" appears once the detail reply is shown; the settle gives the rest of the page time
		// to fill before detail_info is expanded.
		assertTrue(waitFor(() -> texts(detail).contains("看过(")));
		AppRun.settle(1000);
		detail.findViewById(R.id.detail_info).performClick();
		String shown = texts(detail);
		// The episode strip lists 1 to 10 after its header texts, matching "更新至10集".
		assertTrue(shown, shown.contains("剧集|更新至10集||1|2|3|4|5|6|7|8|9|10|"));
		assertTrue(shown, shown.contains("城市之光|"));
		assertTrue(shown, shown.contains("年轻律师为一桩旧案奔走"));

		detail.findViewById(R.id.mes_content_bar).performClick();
		// Tapping the content bar sends the first episode to the TV; the url is matched on the id
		// 107 and the title must arrive too.
		assertTrue("the TV plays the first episode", waitFor(() -> TvStandin.get().media().playUrl() != null
				&& TvStandin.get().media().playUrl().contains("107")));
		assertEquals("城市之光", TvStandin.get().media().title());

		// The first tap on new_store adds a favourite with the video id and the logged-in user id;
		// after the settle the second tap on the same button cancels it.
		detail.findViewById(R.id.new_store).performClick();
		StandinServer.Req add = waitForRequest("/minitv/addstore");
		assertEquals("107", add.param("videoid"));
		assertEquals("1", add.param("userid"));
		AppRun.settle(1000);
		detail.findViewById(R.id.new_store).performClick();
		StandinServer.Req cancel = waitForRequest("/minitv/cancelstore");
		assertEquals("107", cancel.param("videoid"));
		assertEquals("1", cancel.param("userid"));

		// have_saw_layout opens the watcher list, passing the video id as the int extra "videoID".
		detail.findViewById(R.id.have_saw_layout).performClick();
		Intent who = shadowOf(detail).getNextStartedActivity();
		assertEquals(107, who.getIntExtra("videoID", -1));
		// 小明 played it on the TV, so the server counts him among who watched it
		StandinServer.Req history = waitForRequest("/minitv/addvideohistory");
		assertEquals("1", history.param("userid"));
		// Built from the intent captured above, so it lists the watchers of video 107.
		final Activity watchers = Robolectric.buildActivity(
				com.obdano.multiscreenHelper.onlineVideo.VideoDetailInfoActivity.class, who).setup().get();
		assertTrue(texts(watchers), waitFor(() -> texts(watchers).contains("小明")));
	}

	@Test
	public void j10CommentsReadPostReplyAndPraise() {
		startMain();
		logIn("1", "小明");
		final VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class,
				detailIntent(102, "星河漫游")).setup().get();
		assertTrue(waitFor(() -> texts(detail).contains("特效满分")));
		// The settle lets the comment box show; ShadowDialog.getLatestDialog returns the most
		// recent dialog shown.
		detail.findViewById(R.id.comment_btn).performClick();
		AppRun.settle(300);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("the comment box opens", dialog);
		((EditText) dialog.findViewById(R.id.input_edit)).setText("飞船那段拍得真好");
		dialog.findViewById(R.id.txt_send).performClick();
		// Sending must produce an addcomment request, and the new text must then appear on the
		// detail page too.
		StandinServer.Req post = waitForRequest("/minitv/addcomment");
		assertTrue(waitFor(() -> texts(detail).contains("飞船那段拍得真好")));

		// the comment screen, as VideoDetailActivity.openDiscussList opens it
		Intent all = new Intent(MyApplication.instance, DiscussActivity.class);
		// The same title and videoID extras, so the list holds video 102's comments.
		all.putExtra("title", "星河漫游");
		all.putExtra("videoID", 102);
		final DiscussActivity discuss = Robolectric.buildActivity(DiscussActivity.class, all).setup().get();
		assertTrue(waitFor(() -> texts(discuss).contains("特效满分")));
		assertEquals("1", post.param("userid"));
		assertEquals("102", post.param("videoid"));
		ListView comments = (ListView) discuss.findViewById(R.id.konka_list_view);
		int arHua = -1;
		// The row holding 特效满分 is found through the adapter, then the laid-out child of the same
		// index is clicked, which relies on position 0 being the first child.
		for (int i = 0; i < comments.getAdapter().getCount(); i++) {
			if (texts(comments.getAdapter().getView(i, null, comments)).contains("特效满分")) {
				arHua = i;
			}
		}
		assertTrue(arHua >= 0);
		// praise 影迷阿华's comment
		View row = comments.getChildAt(arHua);
		// Praises 影迷阿华's comment, id 4, as user 1; the row is fetched again from the adapter after
		// the settle so the count shows its updated value, 1.
		row.findViewById(R.id.praise_layout).performClick();
		StandinServer.Req praise = waitForRequest("/minitv/addgoodcomment");
		assertEquals("4", praise.param("commentid"));
		assertEquals("1", praise.param("userid"));
		AppRun.settle(500);
		row = comments.getAdapter().getView(arHua, null, comments);
		assertEquals("1", ((TextView) row.findViewById(R.id.praise_text)).getText().toString());
		// reply to it
		comments.performItemClick(comments.getChildAt(arHua), arHua, arHua);
		// An item click opens the reply box for that comment; the reply goes out as addcomment
		// with commentid 4 and atuserid 2.
		AppRun.settle(300);
		Dialog replyBox = ShadowDialog.getLatestDialog();
		((EditText) replyBox.findViewById(R.id.input_edit)).setText("续集什么时候上");
		replyBox.findViewById(R.id.txt_send).performClick();
		assertTrue(waitFor(() -> texts(discuss).contains("续集什么时候上")));
		StandinServer.Req reply = StandinServer.lastReceived("/minitv/addcomment");
		assertEquals("4", reply.param("commentid"));
		assertEquals("2", reply.param("atuserid"));
		// The reply is shown as "<replier> 回复 <author> : <text>".
		assertTrue(texts(discuss), texts(discuss).contains("小明 回复 影迷阿华 : 续集什么时候上"));
	}

	@Test
	public void j11DiscoverFeedShowsFriendsVideosOnlyWhenLoggedIn() {
		MainActivity main = startMain();
		// The discover page is the pager's child 2.
		ViewGroup pager = (ViewGroup) main.findViewById(R.id.mes_tab_pager);
		main.findViewById(R.id.tabs_title_discover).performClick();
		AppRun.settle(1000);
		String out = texts(pager.getChildAt(2));
		assertTrue(out, out.contains("登录后查看好友在看什么"));
		// Logged out, the page shows a login prompt and never asks the feed.
		assertNull(StandinServer.lastReceived("/minitv/discovery"));

		logIn("1", "小明");
		// A new MainActivity is started after logIn; its discover tab must now ask the feed with
		// userid 1.
		main = startMain();
		final ViewGroup pager2 = (ViewGroup) main.findViewById(R.id.mes_tab_pager);
		main.findViewById(R.id.tabs_title_discover).performClick();
		StandinServer.Req feed = waitForRequest("/minitv/discovery");
		assertNotNull(feed);
		assertEquals("1", feed.param("userid"));
		AppRun.settle(1500);
		// The settle lets the feed reply render before the page is read.
		String friends = texts(pager2.getChildAt(2));
		// what the people 小明 follows watched, the latest first, with who watched it
		assertTrue(friends, friends.startsWith("樱花小巷|") && friends.contains("|追剧达人|长安十二时|")
				&& friends.contains("|影迷阿华|星河漫游|"));
	}

	@Test
	public void j12SearchHotKeywordsSuggestionsResultsAndHistory() {
		startMain();
		Intent intent = new Intent(MyApplication.instance, SearchActivity.class);
		// The search kind travels in the intent's flags: TYPE_VIDEO here, TYPE_TVAPP for the app
		// search below.
		intent.setFlags(SearchActivity.TYPE_VIDEO);
		final SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		// Hot keywords load on open; typing "城" must then bring up suggestions containing 城市之光.
		assertTrue(waitFor(() -> texts(search.findViewById(R.id.grid_hot)).contains("长安十二时")));
		EditText input = (EditText) search.findViewById(R.id.search_edit_text);
		input.setText("城");
		assertTrue(waitFor(() -> texts(search.findViewById(R.id.list_auto)).contains("城市之光")));
		search.findViewById(R.id.img_search).performClick();
		assertTrue(waitFor(() -> texts(search.findViewById(R.id.search_result_gridview)).contains("城市之光")));
		AppRun.settle(1000);
		String results = texts(search.findViewById(R.id.search_result_gridview));
		// The result appears once, so page 2 added nothing.
		assertEquals(1, count(results, "城市之光"));
		// page 2 was asked for and is empty: the list ends there
		assertNotNull(StandinServer.lastReceived("/search?writer=js&pn=2&ps=12"));
		assertTrue(results, results.endsWith("|没有更多了|"));
		// The keyword is sent URL-encoded as UTF-8, %E5%9F%8E for "城".
		assertNotNull(StandinServer.lastReceived("getsearchkksource?keyword=%E5%9F%8E&page=1"));
		// Clearing the input shows the history grid, which now holds only the one keyword
		// searched.
		input.setText("");
		AppRun.settle(500);
		assertEquals("城|", texts(search.findViewById(R.id.grid_history)));
		// 内地: twenty videos on two pages, the second loaded at the list's end. Its own videos
		// come before the answer to the check for a third page, and both before the next frame
		// (the main looper waits until both are in)
		StandinServer.delay("page=2&pagesize=10", 300);
		// The two delays, 300 and 600, fix the order in which the replies arrive.
		StandinServer.delay("pn=3&ps=12", 600);
		input.setText("内地");
		search.findViewById(R.id.img_search).performClick();
		// Waits until the second 内地 page is asked, i.e. the grid reached the end of page 1.
		assertTrue(waitFor(() -> StandinServer.lastReceived("%E5%86%85%E5%9C%B0&page=2&pagesize=10") != null));
		// Sleeping the test thread, unlike settle, keeps the main looper idle for 1500, longer
		// than both delays.
		try {
			Thread.sleep(1500);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		// Delays are put back to zero so later requests are not slowed.
		StandinServer.delay("page=2&pagesize=10", 0);
		StandinServer.delay("pn=3&ps=12", 0);
		AppRun.settle(1000);
		GridView grid = (GridView) search.findViewById(R.id.search_result_gridview);
		// 20 videos give 20 texts plus the footer's, 21 '|' in all.
		assertEquals(20, count(texts(grid), "|") - 1);
		// Clearing the record here means the assertNull below sees only requests made by the
		// click.
		StandinServer.clearReceived();
		Adapter ad = grid.getAdapter();
		((ViewGroup) ad.getView(ad.getCount() - grid.getNumColumns(), null, grid)).getChildAt(0).performClick();
		AppRun.settle(1000);
		// The grid ends with 天籁童声 then the footer, nothing after the twenty videos.
		assertTrue(texts(grid), texts(grid).endsWith("|天籁童声|没有更多了|"));
		assertNull(StandinServer.lastReceived("search"));

		// the TV-app search of the store tab
		Intent apps = new Intent(MyApplication.instance, SearchActivity.class);
		apps.setFlags(SearchActivity.TYPE_TVAPP);
		final SearchActivity appSearch = Robolectric.buildActivity(SearchActivity.class, apps).setup().get();
		EditText appInput = (EditText) appSearch.findViewById(R.id.search_edit_text);
		appInput.setText("天气");
		appSearch.findViewById(R.id.img_search).performClick();
		assertTrue(waitFor(() -> texts(appSearch.findViewById(R.id.app_list)).contains("天气预报")));
		// The app search asks the store with the encoded keyword, page 1, 10 per page.
		assertNotNull(StandinServer.lastReceived("/getsearchresults?keyword=%E5%A4%A9%E6%B0%94&pagesize=10&page=1"));
		// and the default search channel's store (db)
		assertNotNull(StandinServer.lastReceived("api.znds.com/openapi/sou.php?kw=%E5%A4%A9%E6%B0%94&page=1"));
	}

	@Test
	public void rulesEmptySearchNoHitsAndEmptyComment() {
		startMain();
		Intent intent = new Intent(MyApplication.instance, SearchActivity.class);
		intent.setFlags(SearchActivity.TYPE_VIDEO);
		final SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		AppRun.settle(500);
		// Pressing search with an empty box must send nothing.
		search.findViewById(R.id.img_search).performClick();
		AppRun.settle(1000);
		assertNull("an empty search asks nothing", StandinServer.lastReceived("/search?"));
		((EditText) search.findViewById(R.id.search_edit_text)).setText("没有这部片子");
		search.findViewById(R.id.img_search).performClick();
		// A keyword with no hits shows the no-result text instead of results.
		assertTrue(waitFor(() -> search.findViewById(R.id.no_search_result_video_text).getVisibility() == View.VISIBLE));
		assertEquals("没有找到相关的视频|", texts(search.findViewById(R.id.no_search_result_video_text)));

		logIn("1", "小明");
		final VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class,
				detailIntent(102, "星河漫游")).setup().get();
		assertTrue(waitFor(() -> texts(detail).contains("特效满分")));
		detail.findViewById(R.id.comment_btn).performClick();
		AppRun.settle(300);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.input_edit)).setText("   ");
		// Blanks only count as empty: a toast is shown and nothing is sent; the settle of 1500
		// gives any request time to appear.
		dialog.findViewById(R.id.txt_send).performClick();
		AppRun.settle(1500);
		assertNull("an empty comment is not sent", StandinServer.lastReceived("/minitv/addcomment"));
		assertEquals("内容不能为空", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rulesLoggedOutTheCommentBoxAndFavouriteAskForLogin() {
		startMain();
		final VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class,
				detailIntent(102, "星河漫游")).setup().get();
		assertTrue(waitFor(() -> texts(detail).contains("特效满分")));
		// userid is "" because loggedOut cleared the user.
		assertEquals("", StandinServer.lastReceived("/minitv/getcomment").param("userid"));
		detail.findViewById(R.id.comment_btn).performClick();
		// Logged out, the comment button starts LXLoginActivity instead of opening the box;
		// new_store does the same and sends no addstore.
		Intent login = shadowOf(detail).getNextStartedActivity();
		assertEquals(com.obdano.multiscreenHelper.me.LXLoginActivity.class.getName(), login.getComponent().getClassName());
		detail.findViewById(R.id.new_store).performClick();
		AppRun.settle(500);
		Intent login2 = shadowOf(detail).getNextStartedActivity();
		assertEquals(com.obdano.multiscreenHelper.me.LXLoginActivity.class.getName(), login2.getComponent().getClassName());
		assertNull(StandinServer.lastReceived("/minitv/addstore"));
	}

	@Test
	public void rulesFailedAndMalformedReplies() {
		startMain();
		Intent topic = new Intent(MyApplication.instance, ThemeActivity.class);
		topic.putExtra("numid", 99);
		topic.putExtra("videoname", "没有的专题");
		final ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class, topic).setup().get();
		// Waits for the request, then settles so the failure reply is shown.
		waitForRequest("featuredetail?featureid=99");
		AppRun.settle(1000);
		// the server says "no such topic": the page offers a retry
		assertEquals("没有的专题||加载失败，点击重试|", texts(theme));
		final VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class,
				detailIntent(999, "没有的片子")).setup().get();
		waitForRequest("/bvp/item_999.js");
		AppRun.settle(2000);
		// the catalogue has no such page (404, no script to parse): the detail offers a retry
		assertTrue(texts(detail), texts(detail).endsWith("加载失败，点击重试|"));
		// a description with no cast list before its first <DIV>
		assertTrue(JsonParseUtils.getVideoDetailHtmlText("<DIV>简介</DIV>").getDesc().contains("简介"));
	}

	@Test
	public void rulesClosingATopicBeforeItsReplyArrives() {
		startMain();
		// The topic reply is held back 1000 while the page is taken through pause, stop and
		// destroy, so it lands after destroy.
		StandinServer.delay("featuredetail?featureid=2", 1000);
		try {
			Intent topic = new Intent(MyApplication.instance, ThemeActivity.class);
			topic.putExtra("numid", 2);
			topic.putExtra("videoname", "年度热播剧");
			// The settle of 2500 outlasts the 1000 delay.
			Robolectric.buildActivity(ThemeActivity.class, topic).setup().pause().stop().destroy();
			// the late reply reaches a closed page: the app goes on without a crash
			AppRun.settle(2500);
		} finally {
			// Reset in finally even if a step throws, so other tests get this reply at once.
			StandinServer.delay("featuredetail?featureid=2", 0);
		}
		// The request was really sent, so the late reply had something to answer.
		assertNotNull(StandinServer.lastReceived("featuredetail?featureid=2"));
	}

	/** Another user comments on a video, through the server's API as the app would. */
	private static void commentAs(String userId, int videoId, String content) throws Exception {
		// Posts the form straight to StandinServer's addcomment path, not through the app; content
		// is URL-encoded as UTF-8.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
				"http://api.example/KKINTEF/KKMOBILE/minitv/addcomment").openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(("videoid=" + videoId + "&userid=" + userId + "&content="
				+ java.net.URLEncoder.encode(content, "UTF-8")).getBytes("UTF-8"));
		// A non-200 answer fails the test at once; the input stream is closed to end the exchange.
		assertEquals(200, c.getResponseCode());
		c.getInputStream().close();
	}

	@Test
	public void rulesCommentsComeInPagesUpToTheLast() throws Exception {
		// 22 comments on video 110; the user id 2 + i % 4 cycles 3, 4, 5, 2, and no one is logged
		// in.
		for (int i = 1; i <= 22; i++) {
			commentAs(String.valueOf(2 + i % 4), 110, "第" + i + "条评论");
		}
		startMain();
		final VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class,
				detailIntent(110, "歌声嘹亮")).setup().get();
		// Newest come first, so 第22条评论 is on the first page and 第1, 第2 are not.
		assertTrue(waitFor(() -> texts(detail).contains("第22条评论")));
		// the detail shows the first 20 and offers the rest
		assertEquals("评论(22)|", texts(detail.findViewById(R.id.comment_count)));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.comment_more).getVisibility());
		// The '|' after the number keeps 第22条评论 from matching, since "第22条评论|" does not contain
		// "第2条评论|".
		assertEquals(0, count(texts(detail), "第2条评论|"));
		detail.findViewById(R.id.comment_more).performClick();
		Intent all = shadowOf(detail).getNextStartedActivity();
		final DiscussActivity discuss = Robolectric.buildActivity(DiscussActivity.class, all).setup().get();
		assertTrue(waitFor(() -> texts(discuss).contains("第3条评论")));
		String first = texts(discuss);
		// "条评论|" matches each comment text once: 20 on the first page.
		assertEquals(20, count(first, "条评论|"));
		ListView list = (ListView) discuss.findViewById(R.id.konka_list_view);
		Adapter ad = list.getAdapter();
		// The last adapter row is the load-more footer; clicking it asks page 2.
		ad.getView(ad.getCount() - 1, null, list).performClick();
		assertTrue(waitFor(() -> texts(discuss).contains("第1条评论")));
		AppRun.settle(1000);
		String both = texts(discuss);
		assertEquals(22, count(both, "条评论|"));
		// Page 2 holds the two oldest, 第2 then 第1, and the footer then reads "没有更多了".
		assertTrue(both, both.endsWith("|第1条评论|没有更多了|") && both.indexOf("第2条评论") < both.indexOf("第1条评论"));
		assertNotNull(StandinServer.lastReceived("getcomment?videoid=110&userid=&pagenum=2&pagesize=20"));
		// No page 3 is asked once page 2 came back with only two comments.
		assertNull(StandinServer.lastReceived("getcomment?videoid=110&userid=&pagenum=3"));
	}
}
