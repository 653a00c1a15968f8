/*
 * Exercises the account screens end to end under Robolectric against StandinServer and its seeded
 * data set. It covers logging in by passport, by a social client package and by the forum; editing
 * the profile; following people; server and local history; favourites; and replies to comments.
 * Each test starts logged out, because the UserInfo singleton outlives a test. Tests that change
 * shared server data undo the change before they end. Small helpers build real activities from the
 * intents a screen starts, poll with waitFor, read requests the server recorded, and flatten a
 * screen's texts, adapter rows included, into one string for contains checks.
 */
package com.obdano.multiscreenHelper.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.obdano.multiscreenHelper.AppRun;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.me.AttentionListActivity;
import com.obdano.multiscreenHelper.me.EditBirthdayActivity;
import com.obdano.multiscreenHelper.me.EditLocationActivity;
import com.obdano.multiscreenHelper.me.LXEditSexActivity;
import com.obdano.multiscreenHelper.me.FansListActivity;
import com.obdano.multiscreenHelper.me.LXCollectShowActivity;
import com.obdano.multiscreenHelper.me.LXDiscussShowActivity;
import com.obdano.multiscreenHelper.me.LXEditIntroductionActivity;
import com.obdano.multiscreenHelper.me.LXEditNickNameActivity;
import com.obdano.multiscreenHelper.me.LXEditPersonInfo;
import com.obdano.multiscreenHelper.me.LXFriendDetailActivity;
import com.obdano.multiscreenHelper.me.LXHistoryShowAcitivity;
import com.obdano.multiscreenHelper.me.LXLoginActivity;
import com.obdano.multiscreenHelper.me.LXLoginInputActivity;
import com.obdano.multiscreenHelper.me.LoginKonkaForumActivity;
import com.obdano.multiscreenHelper.me.RecommendFriendActivity;
import com.obdano.multiscreenHelper.onlineVideo.data.UserInfo;
import com.obdano.multiscreenHelper.onlineVideo.entity.AttentionAndFans;
import com.obdano.multiscreenHelper.onlineVideo.response.UserInfoXmlParser;
import com.obdano.multiscreenHelper.util.ApiUrls;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.StandinServer;

/** J13-J17: log in and out, the profile, people, history and favourites, my comments. */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {

	@BeforeClass
	public static void standins() throws Exception {
		AppRun.startStandins();
	}

	@Before
	public void loggedOut() {
		// the user singleton outlives a test in this JVM: every test starts logged out
		UserInfo.getInstance().cleanAllInfo(app());
	}

	/**
	 * The Robolectric application serves as the context for every UserInfo, resource and
	 * system-service call in these tests.
	 */
	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static String uid() {
		return UserInfo.getInstance().getUserid(app());
	}

	/**
	 * Polls up to 60 times with 250 ms settles, about 15 s. It returns silently on timeout, so
	 * callers assert afterwards; an exception thrown by cond propagates.
	 */
	static void waitFor(java.util.concurrent.Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 60 && !cond.call(); i++) {
			AppRun.settle(250);
		}
	}

	/** The passport login as a user runs it: the login screen, "pass number", name and password. */
	static void loginByPassport(String name) throws Exception {
		LXLoginActivity login = Robolectric.buildActivity(LXLoginActivity.class).setup().get();
		// Under Robolectric the tap only records the intent for LXLoginInputActivity. The activity
		// is then built from that intent so its form can be filled.
		login.findViewById(R.id.txt_passnumber_lxlogin).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(LXLoginInputActivity.class.getName(), next.getComponent().getClassName());
		LXLoginInputActivity input = Robolectric.buildActivity(LXLoginInputActivity.class, next).setup().get();
		((EditText) input.findViewById(R.id.et_input_name_lxlogininput)).setText(name);
		((EditText) input.findViewById(R.id.et_input_pass_lxlogininput)).setText("secret");
		// The password is the same for every login here, so only the name chooses the account.
		input.findViewById(R.id.btn_confirm_lxlogininput).performClick();
		// The loop ends at the first poll where the flag is set. The assertion then turns a
		// timeout into a failure naming the account.
		waitFor(() -> UserInfo.getInstance().getLoginOrNot());
		assertTrue("logged in as " + name, UserInfo.getInstance().getLoginOrNot());
	}

	/**
	 * Copies the given extras into a new intent aimed at c, so callers pass only extras. setup()
	 * then creates, starts and resumes the activity.
	 */
	static <T extends Activity> T open(Class<T> c, Intent extras) {
		Intent i = new Intent(extras).setClass(app(), c);
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/**
	 * Throws if the id is missing or the view is not a TextView, which makes a wrong id fail
	 * loudly.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** All the texts under a view, adapter rows included. */
	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		// A view that is not VISIBLE contributes nothing, and neither do its children. Hidden
		// placeholders therefore do not satisfy a contains check.
		if (v.getVisibility() != View.VISIBLE) return "";
		// Each text is followed by " | ", so a search for "|" tells whether any text is shown yet.
		if (v instanceof TextView) sb.append(((TextView) v).getText()).append(" | ");
		// Adapter views are read through their adapter, building every row with getView(i, null,
		// v) so that rows off screen count too. Their laid-out children are skipped, so no row is
		// counted twice.
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			android.widget.Adapter ad = ((AdapterView<?>) v).getAdapter();
			for (int i = 0; i < ad.getCount(); i++) sb.append(texts(ad.getView(i, null, (ViewGroup) v)));
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	/**
	 * Starts from the window's decor view, the root of the activity's whole view tree.
	 */
	static String screen(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	// ------------------------------------------------------------------ J13

	@Test
	public void j13PassportQqAndForumLoginsSignInAndLogoutSignsOut() throws Exception {
		// Clears the recorded requests so that lastReceived below can only see this login's
		// requests.
		StandinServer.clearReceived();
		loginByPassport("xiaoming");
		// the passport account of the data set, not a new user
		assertEquals("1", uid());
		assertTrue(StandinServer.lastReceived("minitv/minitvPassportLogin").toString().contains("xiaoming"));
		// the password goes in the form, not in the address
		assertFalse(StandinServer.lastReceived("minitv/minitvPassportLogin").url.contains("secret"));
		assertTrue(StandinServer.lastReceived("minitv/login").toString().contains("openid=kk_xiaoming"));
		assertEquals("小明", UserInfo.getInstance().getUserName(app()));

		// log out from the profile screen
		LXEditPersonInfo profile = open(LXEditPersonInfo.class, new Intent().putExtra("mClassName", "PersonCenter"));
		// Gives the profile time to load before its finish row is tapped, which signs out.
		AppRun.settle(500);
		profile.findViewById(R.id.txt_finish_lxeditinfo).performClick();
		AppRun.settle(300);
		assertFalse(UserInfo.getInstance().getLoginOrNot(app()));

		// QQ through the social sign-in stand-in: its account is a new user of the server
		PackageInfo qq = new PackageInfo();
		// Registering a package with this name in the shadow package manager makes the social
		// client appear installed to the app.
		qq.packageName = "com.tencent.mobileqq";
		shadowOf(app().getPackageManager()).installPackage(qq);
		LXLoginActivity login = Robolectric.buildActivity(LXLoginActivity.class).setup().get();
		login.findViewById(R.id.layout_qq).performClick();
		waitFor(() -> UserInfo.getInstance().getLoginOrNot());
		assertTrue(UserInfo.getInstance().getLoginOrNot());
		// An account from this sign-in gets an id of 1001 or more, above the seeded users.
		assertTrue(Integer.parseInt(uid()) >= 1001);
		// The login request carries source=0 for this sign-in and source=4 for the forum login
		// below.
		assertTrue(StandinServer.lastReceived("minitv/login").toString().contains("source=0"));
		assertTrue(login.isFinishing());
		// Logs out without a screen before the forum login, so waitFor cannot pass early on the
		// previous login.
		logout();

		// the forum login
		LoginKonkaForumActivity forum = Robolectric.buildActivity(LoginKonkaForumActivity.class).setup().get();
		((EditText) forum.findViewById(R.id.et_input_name_lxlogininput)).setText("ahua");
		((EditText) forum.findViewById(R.id.et_input_pass_lxlogininput)).setText("secret");
		forum.findViewById(R.id.btn_confirm_lxlogininput).performClick();
		waitFor(() -> UserInfo.getInstance().getLoginOrNot());
		assertEquals("ahua", UserInfo.getInstance().getUserName(app()));
		assertTrue(StandinServer.lastReceived("minitv/login").toString().contains("source=4"));
	}

	@Test
	public void aForumPasswordWithASpaceIsSentAsTyped() throws Exception {
		LoginKonkaForumActivity forum = Robolectric.buildActivity(LoginKonkaForumActivity.class).setup().get();
		((EditText) forum.findViewById(R.id.et_input_name_lxlogininput)).setText("ahua");
		((EditText) forum.findViewById(R.id.et_input_pass_lxlogininput)).setText("open sesame");
		forum.findViewById(R.id.btn_confirm_lxlogininput).performClick();
		waitFor(() -> UserInfo.getInstance().getLoginOrNot());
		// params holds the form field as the server read it, so equality shows the space arrived
		// as typed.
		assertEquals("open sesame", StandinServer.lastReceived("forum_user.php").params.get("password"));
	}

	@Test
	public void aPassportLoginWithTheServerUnreachableSaysSo() throws Exception {
		LXLoginActivity login = Robolectric.buildActivity(LXLoginActivity.class).setup().get();
		login.findViewById(R.id.txt_passnumber_lxlogin).performClick();
		LXLoginInputActivity input = Robolectric.buildActivity(LXLoginInputActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		((EditText) input.findViewById(R.id.et_input_name_lxlogininput)).setText("xiaoming");
		((EditText) input.findViewById(R.id.et_input_pass_lxlogininput)).setText("secret");
		// Points the HTTP proxy at a port freed just before by a throwaway ServerSocket, so
		// nothing listens there and connections fail. The old value is put back in finally so
		// later tests reach the server again.
		String port = System.getProperty("http.proxyPort");
		// try-with-resources closes the socket before the click, leaving the port free but unused.
		try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(free.getLocalPort()));
		}
		String timeout = app().getString(R.string.http_time_out);
		try {
			input.findViewById(R.id.btn_confirm_lxlogininput).performClick();
			// Waits until the latest toast reads the time-out text. The assertion after the port
			// is restored reports what was shown.
			waitFor(() -> timeout.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertEquals(timeout, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertFalse(UserInfo.getInstance().getLoginOrNot(app()));
	}

	/**
	 * Signs out through ThirdPartyLogin directly, without a screen, and checks that the UserInfo
	 * flag is cleared.
	 */
	static void logout() {
		com.obdano.multiscreenHelper.onlineVideo.entity.ThirdPartyLogin.logout(app());
		assertFalse(UserInfo.getInstance().getLoginOrNot(app()));
	}

	// ------------------------------------------------------------------ J14

	/** Opens the screen a tap on the given row of the profile starts. */
	static <T extends Activity> T tapRow(Activity profile, int row, Class<T> c) {
		// performClick only records the intent, so the activity is built from it and its extras
		// reach the screen. The class-name check catches a row that opens the wrong screen.
		profile.findViewById(row).performClick();
		Intent next = shadowOf(profile).getNextStartedActivity();
		assertEquals(c.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(c, next).setup().get();
	}

	/**
	 * Splits an &-separated form body and URL-decodes, as UTF-8, the value of the first field
	 * named name. The name= prefix keeps a field that only starts with the name from matching.
	 * Returns null if the field is absent. Example: for nick=x&birthday=1990-05-12, param(body,
	 * "birthday") skips nick=x and returns 1990-05-12.
	 */
	static String param(String form, String name) throws Exception {
		for (String kv : form.split("&")) {
			if (kv.startsWith(name + "=")) return java.net.URLDecoder.decode(kv.substring(name.length() + 1), "UTF-8");
		}
		return null;
	}

	/**
	 * waitFor never fails, so the assertion is what turns a missing request into a failure naming
	 * the path.
	 */
	static void waitForRequest(String part) throws Exception {
		waitFor(() -> StandinServer.lastReceived(part) != null);
		assertNotNull(part + " was sent", StandinServer.lastReceived(part));
	}

	@Test
	public void j14ProfileShowsTheUserAndSavesNicknameSexBirthdayLocationIntroductionAndAvatar() throws Exception {
		loginByPassport("xiaoming");
		LXEditPersonInfo profile = open(LXEditPersonInfo.class, new Intent().putExtra("mClassName", "PersonCenter"));
		// The birthday appearing is the sign that the server's profile reply has been shown; the
		// other fields are then asserted.
		waitFor(() -> "1990-05-12".equals(text(profile, R.id.txt_detail_day_lxeditinfo)));
		assertEquals("小明", text(profile, R.id.txt_detail_name_lxeditinfo));
		assertEquals("男", text(profile, R.id.txt_detail_sex_lxeditinfo));
		assertEquals("1990-05-12", text(profile, R.id.txt_detail_day_lxeditinfo));
		assertEquals("广东 深圳", text(profile, R.id.txt_detail_location_lxeditinfo));
		assertEquals("爱看电影的程序员", text(profile, R.id.txt_detail_intro_lxeditinfo));

		// Each edit clears the recorded requests first, so waitForRequest matches that edit's
		// upload and not an earlier one.
		StandinServer.clearReceived();
		LXEditNickNameActivity nick = tapRow(profile, R.id.layout_nickname_lxeditinfo, LXEditNickNameActivity.class);
		((EditText) nick.findViewById(R.id.et_input_nickname)).setText("小明同学");
		nick.findViewById(R.id.img_ok_edit_nickname).performClick();
		waitForRequest("minitv/uploaduserinfo");
		waitFor(nick::isFinishing);
		assertTrue(nick.isFinishing());

		StandinServer.clearReceived();
		LXEditSexActivity sex = tapRow(profile, R.id.layout_sex_lxeditinfo, LXEditSexActivity.class);
		sex.findViewById(R.id.txt_girl_edit_sex).performClick();
		waitForRequest("minitv/uploaduserinfo");

		StandinServer.clearReceived();
		EditBirthdayActivity birthday = tapRow(profile, R.id.layout_birth_lxeditinfo, EditBirthdayActivity.class);
		// The birthday and location pickers are confirmed at whatever they show. The values they
		// sent are read back from the upload form, so the later checks do not depend on the
		// defaults.
		AppRun.settle(300);
		birthday.findViewById(R.id.ok_btn).performClick();
		waitForRequest("minitv/uploaduserinfo");
		String sentBirthday = param(StandinServer.lastReceived("minitv/uploaduserinfo").bodyText(), "birthday");

		StandinServer.clearReceived();
		EditLocationActivity location = tapRow(profile, R.id.layout_location_lxeditinfo, EditLocationActivity.class);
		// The city list request and the settle come before confirming, so the picker has its
		// cities when OK is tapped.
		waitForRequest("smartguide/getcitybyprov");
		AppRun.settle(500);
		location.findViewById(R.id.ok_btn).performClick();
		waitForRequest("minitv/uploaduserinfo");
		String sentLocation = param(StandinServer.lastReceived("minitv/uploaduserinfo").bodyText(), "location");
		// A location must have been sent, even though the test never chooses one.
		assertFalse(sentLocation.isEmpty());

		StandinServer.clearReceived();
		LXEditIntroductionActivity intro = tapRow(profile, R.id.layout_intro_lxeditinfo, LXEditIntroductionActivity.class);
		((EditText) intro.findViewById(R.id.et_input_introduction)).setText("周末追剧");
		intro.findViewById(R.id.img_ok_edit_introduction).performClick();
		waitForRequest("minitv/uploaduserinfo");

		// the profile read again from the server shows what was saved
		LXEditPersonInfo again = open(LXEditPersonInfo.class, new Intent().putExtra("mClassName", "PersonCenter"));
		// A fresh profile activity reads the profile again. The wait is on the introduction, the
		// last field saved in the sequence.
		waitFor(() -> "周末追剧".equals(text(again, R.id.txt_detail_intro_lxeditinfo)));
		assertEquals(sentBirthday, text(again, R.id.txt_detail_day_lxeditinfo));
		assertEquals(sentLocation, text(again, R.id.txt_detail_location_lxeditinfo));
		assertEquals("小明同学", text(again, R.id.txt_detail_name_lxeditinfo));
		assertEquals("女", text(again, R.id.txt_detail_sex_lxeditinfo));
		assertEquals("周末追剧", text(again, R.id.txt_detail_intro_lxeditinfo));

		// the avatar: the cropped picture is uploaded
		StandinServer.clearReceived();
		android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888);
		// Calls the crop callback directly with a blank 64x64 ARGB bitmap, which skips the image
		// picker and cropper. The upload must carry a files= part.
		again.onCropFinished(0, bmp);
		waitForRequest("minitv/uploadheadphoto");
		assertTrue(StandinServer.lastReceived("minitv/uploadheadphoto").toString().contains("files="));

		// the nickname back, for the other tests
		LXEditNickNameActivity back = tapRow(again, R.id.layout_nickname_lxeditinfo, LXEditNickNameActivity.class);
		((EditText) back.findViewById(R.id.et_input_nickname)).setText("小明");
		// Restores the nickname, so tests that expect user 1 to be named 小明 still pass.
		StandinServer.clearReceived();
		back.findViewById(R.id.img_ok_edit_nickname).performClick();
		waitForRequest("minitv/uploaduserinfo");
		AppRun.settle(300);
	}

	// ------------------------------------------------------------------ J15

	@Test
	public void j15PeopleUserPageFollowUnfollowListsHotAndRecommendedPeople() throws Exception {
		// a new user follows xiaoming (user 1) from his page
		loginByPassport("xiaohong");
		// A second account follows user 1 here, which gives user 1 the fan that the new-fans list
		// checks near the end of this test.
		LXFriendDetailActivity his = open(LXFriendDetailActivity.class, new Intent().putExtra("userID", "1"));
		waitFor(() -> "小明".equals(text(his, R.id.txt_person_name_lxeachfriend)));
		assertFalse(text(his, R.id.txt_isAttention_lxeachfriend).contains("取消"));
		StandinServer.clearReceived();
		his.findViewById(R.id.txt_isAttention_lxeachfriend).performClick();
		waitForRequest("minitv/attentionuser");
		logout();

		loginByPassport("xiaoming");
		LXFriendDetailActivity page = open(LXFriendDetailActivity.class, new Intent().putExtra("userID", "2"));
		waitFor(() -> "影迷阿华".equals(text(page, R.id.txt_person_name_lxeachfriend)));
		assertEquals("影迷阿华", text(page, R.id.txt_person_name_lxeachfriend));
		// 1 follows 2 in the data set
		assertEquals("取消关注", text(page, R.id.txt_isAttention_lxeachfriend));
		// The fan count before unfollowing. Unfollowing must lower it by exactly one, and
		// following again must bring back the same text.
		String fans = text(page, R.id.fhave_fans);

		StandinServer.clearReceived();
		page.findViewById(R.id.txt_isAttention_lxeachfriend).performClick();
		waitForRequest("minitv/cancelattentionuser");
		// The count label updates after the reply, so the test waits for it to change before
		// comparing numbers.
		waitFor(() -> !text(page, R.id.fhave_fans).equals(fans));
		assertEquals(Integer.parseInt(fans) - 1, Integer.parseInt(text(page, R.id.fhave_fans)));
		assertFalse(text(page, R.id.txt_isAttention_lxeachfriend).contains("取消"));

		StandinServer.clearReceived();
		page.findViewById(R.id.txt_isAttention_lxeachfriend).performClick();
		waitForRequest("minitv/attentionuser");
		waitFor(() -> text(page, R.id.fhave_fans).equals(fans));
		assertEquals(fans, text(page, R.id.fhave_fans));
		assertEquals("取消关注", text(page, R.id.txt_isAttention_lxeachfriend));

		AttentionListActivity following = open(AttentionListActivity.class, new Intent().putExtra("userID", "1").putExtra("personCount", 2));
		waitFor(() -> screen(following).contains("影迷阿华"));
		assertTrue(screen(following), screen(following).contains("影迷阿华") && screen(following).contains("追剧达人"));
		FansListActivity fansList = open(FansListActivity.class, new Intent().putExtra("userID", "1").putExtra("personCount", 1));
		waitFor(() -> screen(fansList).contains("影迷阿华"));
		assertTrue(screen(fansList), screen(fansList).contains("影迷阿华"));

		RecommendFriendActivity recommend = open(RecommendFriendActivity.class, new Intent().putExtra("title", "新朋友").putExtra("mNewFriendCount", 0));
		waitFor(() -> screen(recommend).contains("动漫控"));
		String shown = screen(recommend);
		// recommended: users that user 1 does not follow yet
		assertTrue(shown, shown.contains("动漫控") && shown.contains("综艺咖") && !shown.contains("影迷阿华"));
		recommend.findViewById(R.id.layout_hot_people_recommend).performClick();
		// getNextStartedActivity pops the recorded intent, so each tap's intent is read right
		// after that tap.
		Intent hot = shadowOf(recommend).getNextStartedActivity();
		assertNotNull("hot people opens", hot);
		Activity hotPeople = Robolectric.buildActivity(com.obdano.multiscreenHelper.onlineVideo.HotPeopleActivity.class, hot).setup().get();
		waitFor(() -> screen(hotPeople).contains("影迷阿华"));
		assertTrue(screen(hotPeople).contains("影迷阿华"));
		recommend.findViewById(R.id.layout_new_fans_recommend).performClick();
		Intent newFans = shadowOf(recommend).getNextStartedActivity();
		assertNotNull("new fans opens", newFans);
		Activity newFansPage = Robolectric.buildActivity(com.obdano.multiscreenHelper.me.NewFriendComeActivity.class, newFans).setup().get();
		waitFor(() -> screen(newFansPage).contains("xiaohong"));
		assertTrue(screen(newFansPage), screen(newFansPage).contains("xiaohong"));

		// a list whose activity and mutual-fan fields are empty still gives its users, and the
		// logged-in user (1) is the one marked as such
		String reply = "<result><successful>yes</successful><data><userid>1</userid><active_degree></active_degree>"
				+ "<mutual_fan></mutual_fan></data><data><userid>45</userid></data></result>";
		// AttentionAndFans and UserInfoXmlParser each parse the same reply, and both must give two
		// users despite the empty fields.
		assertEquals(2, AttentionAndFans.interpretUserInfoListXml(reply).size());
		UserInfoXmlParser people = new UserInfoXmlParser();
		people.parse(new java.io.ByteArrayInputStream(reply.getBytes("UTF-8")));
		assertTrue(people.getUserInfoList().get(0).isLoginUser());
		assertFalse(people.getUserInfoList().get(1).isLoginUser());
	}

	@Test
	public void followingTwoHotPeopleBeforeTheFirstReplyFollowsEachOfThem() throws Exception {
		loginByPassport("xiaohong");
		Activity hot = open(com.obdano.multiscreenHelper.onlineVideo.HotPeopleActivity.class, new Intent());
		final android.widget.ListView list = (android.widget.ListView) hot.findViewById(R.id.konka_list_view);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		final android.widget.Adapter ad = list.getAdapter();
		final java.util.List<Integer> rows = new java.util.ArrayList<Integer>();
		java.util.List<Integer> fans = new java.util.ArrayList<Integer>();
		// Scans the rows for up to two that still read + 关注, recording the index and fan count of
		// each. substring(3) drops the three-character "粉丝 " prefix; for example, "粉丝 12" gives
		// 12.
		for (int i = 0; i < ad.getCount() && rows.size() < 2; i++) {
			View row = ad.getView(i, null, list);
			if ("+ 关注".equals(((TextView) row.findViewById(R.id.attention_btn)).getText().toString())) {
				rows.add(i);
				fans.add(Integer.parseInt(((TextView) row.findViewById(R.id.fans_count_text)).getText().toString().substring(3)));
			}
		}
		assertEquals(2, rows.size());
		// both taps go out before the first reply is back
		StandinServer.delay("minitv/attentionuser", 1000);
		try {
			// Rows are rebuilt with getView on each access, so the button clicked and read
			// reflects the adapter's current state.
			for (int i : rows) ad.getView(i, null, list).findViewById(R.id.attention_btn).performClick();
			waitFor(() -> rows.stream().allMatch(i -> "取消关注".equals(
					((TextView) ad.getView(i, null, list).findViewById(R.id.attention_btn)).getText().toString())));
			AppRun.settle(1000);
		} finally {
			StandinServer.delay("minitv/attentionuser", 0);
		}
		// Each followed row must show exactly one more fan than before; for example, 12 becomes
		// "粉丝 13". This proves both follows counted, not only the last reply.
		for (int k = 0; k < 2; k++) {
			View row = ad.getView(rows.get(k), null, list);
			assertEquals("取消关注", ((TextView) row.findViewById(R.id.attention_btn)).getText().toString());
			assertEquals("粉丝 " + (fans.get(k) + 1), ((TextView) row.findViewById(R.id.fans_count_text)).getText().toString());
			// unfollow again, so the data set stays as the other tests expect it
			row.findViewById(R.id.attention_btn).performClick();
			AppRun.settle(500);
		}
	}

	// ------------------------------------------------------------------ J16

	static View swipeMenuCell(View row) {
		// the row's menu: the cell that holds the delete icon
		java.util.List<View> cells = new java.util.ArrayList<View>();
		// collect appends in pre-order, so the last match is the last qualifying cell in the row.
		// The result is null when the row has no such cell.
		collect(row, cells);
		return cells.isEmpty() ? null : cells.get(cells.size() - 1);
	}

	static void collect(View v, java.util.List<View> out) {
		// Matches by shape, not by id: a clickable LinearLayout whose first child is an ImageView.
		// A parent is added before its children.
		if (v.isClickable() && v instanceof android.widget.LinearLayout && ((ViewGroup) v).getChildCount() > 0
				&& ((ViewGroup) v).getChildAt(0) instanceof android.widget.ImageView) out.add(v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
	}

	@Test
	public void j16ServerHistoryAndFavouritesWhenLoggedIn() throws Exception {
		loginByPassport("xiaoming");
		LXCollectShowActivity favourites = open(LXCollectShowActivity.class, new Intent());
		waitFor(() -> screen(favourites).contains("长安十二时"));
		assertTrue(screen(favourites), screen(favourites).contains("长安十二时") && screen(favourites).contains("小熊历险记"));

		// the daily alarm: the favourites are checked against the catalogue and updates noticed
		Robolectric.buildService(com.obdano.multiscreenHelper.receiver.MainService.class).create();
		// The service is created before the notice broadcast is sent; the check is driven by that
		// broadcast, not by a real alarm.
		app().sendBroadcast(new Intent(com.obdano.multiscreenHelper.onlineVideo.checkupdate.VideoUpdateChecker2.ACTION_VIDEO_NOTICE));
		android.app.NotificationManager nm = (android.app.NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		assertFalse("an update notice", shadowOf(nm).getAllNotifications().isEmpty());
		// Only the first posted notification is examined.
		android.app.Notification n = shadowOf(nm).getAllNotifications().get(0);
		// the data set stores 38 episodes of this favourite; the catalogue has 40 now
		assertEquals("长安十二时", String.valueOf(shadowOf(n).getContentTitle()));
		assertTrue(String.valueOf(shadowOf(n).getContentText()).contains("40"));

		StandinServer.clearReceived();
		LXHistoryShowAcitivity history = open(LXHistoryShowAcitivity.class, new Intent());
		waitFor(() -> screen(history).contains("星河漫游"));
		assertTrue(screen(history), screen(history).contains("星河漫游"));
		assertTrue(StandinServer.lastReceived("minitv/getwatchhistory").toString().contains("userid=1"));
		// delete the one row through its swipe menu
		android.widget.ListView list = (android.widget.ListView) history.findViewById(R.id.listview_lxhistory_show);
		// Takes the menu cell of the first laid-out row, which is the history row being deleted.
		View cell = swipeMenuCell(list.getChildAt(0));
		assertNotNull(cell);
		cell.performClick();
		waitForRequest("minitv/delwatchhistory");
		assertTrue(StandinServer.lastReceived("minitv/delwatchhistory").toString().contains("userid=1"));
		// the server no longer has it
		LXHistoryShowAcitivity again = open(LXHistoryShowAcitivity.class, new Intent());
		// A fixed 2 s settle is used because the absence of a row cannot be waited for.
		AppRun.settle(2000);
		assertFalse(screen(again), screen(again).contains("星河漫游"));

		// a user with more favourites than a page of 15: the next page loads when a scroll ends
		logout();
		loginByPassport("xiaoli");
		// Adds favourites 101 to 117, 17 in all, straight through the store URL with the new
		// user's id, bypassing the UI. Each request must return 200.
		for (int video = 101; video <= 117; video++) {
			assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(ApiUrls.addStoreUrl()
					+ "?userid=" + uid() + "&videoid=" + video).openConnection()).getResponseCode());
		}
		LXCollectShowActivity many = open(LXCollectShowActivity.class, new Intent());
		android.widget.ListView rows = (android.widget.ListView) many.findViewById(R.id.listview_lxcollect_show);
		waitFor(() -> rows.getAdapter().getCount() == 15);
		// Calls the list's scroll listener with SCROLL_STATE_IDLE directly, in place of a real
		// scroll end. The second page then adds the 2 remaining favourites to the first 15, giving
		// 17.
		shadowOf(rows).getOnScrollListener().onScrollStateChanged(rows, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> rows.getAdapter().getCount() == 17);
		assertEquals(17, rows.getAdapter().getCount());
	}

	/**
	 * Writes one local history entry for a video, both as a history entity and as a row in the
	 * history-video table. The play time and the 600 seek are the same for every entry.
	 */
	static void localHistory(String videoId, String name) {
		com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.MESDatabase db =
				com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.MESDatabase.getMESDatabase(app());
		com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.MesHistoryColumnEntity e =
				new com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.MesHistoryColumnEntity();
		// The entries are stored under user id -1, and the logged-out history screen in the next
		// test lists them.
		e.setUserID("-1");
		e.setVideoID(videoId);
		e.setVideoName(name);
		e.setVideoUrl("http://detail/" + videoId);
		e.setPlayTime("2026-12-17 06:00:00");
		e.setCurrentEpisodeSeek(600);
		db.insertOrUpdateHistory(e);
		db.insertHistoryVideo("-1", videoId, "2026-12-17 06:00:00");
	}

	@Test
	public void loggedOutHistoryIsLocalAndDeletesOneThenAll() throws Exception {
		localHistory("102", "星河漫游");
		localHistory("105", "长安十二时");
		localHistory("111", "小熊历险记");
		StandinServer.clearReceived();
		LXHistoryShowAcitivity history = open(LXHistoryShowAcitivity.class, new Intent());
		waitFor(() -> screen(history).contains("小熊历险记"));
		String shown = screen(history);
		assertTrue(shown, shown.contains("星河漫游") && shown.contains("长安十二时") && shown.contains("小熊历险记"));
		// A null result proves the logged-out screen asked the server for nothing.
		assertNull("logged out, no server history asked", StandinServer.lastReceived("getwatchhistory"));

		android.widget.ListView list = (android.widget.ListView) history.findViewById(R.id.listview_lxhistory_show);
		// Remembers the first row's name, so the check below can show that this row alone was
		// deleted.
		String first = ((TextView) list.getChildAt(0).findViewById(R.id.txt_name_lxhistory_item)).getText().toString();
		swipeMenuCell(list.getChildAt(0)).performClick();
		AppRun.settle(1000);
		LXHistoryShowAcitivity again = open(LXHistoryShowAcitivity.class, new Intent());
		// Waits until any text is shown, using the " | " separator that texts adds, then settles
		// so the list can fill.
		waitFor(() -> screen(again).contains("|"));
		AppRun.settle(1000);
		assertEquals(2, ((android.widget.ListView) again.findViewById(R.id.listview_lxhistory_show)).getAdapter().getCount());
		assertFalse(first + " deleted: " + screen(again), screen(again).contains(first));

		// The clear-all icon opens a confirmation dialog, and pressing its positive button removes
		// every local row.
		again.findViewById(R.id.img_delete_lxhistory_show).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.settle(1000);
		LXHistoryShowAcitivity empty = open(LXHistoryShowAcitivity.class, new Intent());
		AppRun.settle(1500);
		assertEquals(0, ((android.widget.ListView) empty.findViewById(R.id.listview_lxhistory_show)).getAdapter().getCount());
		// Neither delete reached the server while logged out.
		assertNull(StandinServer.lastReceived("delwatchhistory"));
		assertTrue(screen(empty), screen(empty).contains(app().getString(R.string.lx_no_history)));
	}

	// ------------------------------------------------------------------ J17

	@Test
	public void j17MyCommentsAndRepliesToMeWithTheNewCommentBadge() throws Exception {
		loginByPassport("xiaoming");
		LXDiscussShowActivity mine = open(LXDiscussShowActivity.class, new Intent());
		waitFor(() -> screen(mine).contains("结尾其实埋了续集的伏笔"));
		assertTrue(screen(mine), screen(mine).contains("结尾其实埋了续集的伏笔") && screen(mine).contains("星河漫游"));

		// another user (3) replies to my comment 5
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
				"http://api.example/KKINTEF/KKMOBILE/minitv/addcomment").openConnection();
		// Posts the reply straight to the server as user 3, answering comment 5 and addressed to
		// user 1, with a UTF-8 form body. Closing the response stream ends the exchange.
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.getOutputStream().write(("userid=3&commentid=5&atuserid=1&content="
				+ java.net.URLEncoder.encode("谢谢剧透", "UTF-8")).getBytes("UTF-8"));
		assertEquals(200, c.getResponseCode());
		c.getInputStream().close();

		com.obdano.multiscreenHelper.MainActivity main = Robolectric.buildActivity(com.obdano.multiscreenHelper.MainActivity.class).setup().get();
		// MainActivity's static totalCount is read after the screen starts; it must reach exactly
		// one unread reply.
		waitFor(() -> com.obdano.multiscreenHelper.MainActivity.totalCount > 0);
		assertEquals(1, com.obdano.multiscreenHelper.MainActivity.totalCount);
		LXDiscussShowActivity withTip = open(LXDiscussShowActivity.class, new Intent());
		AppRun.settle(1000);
		// The badge is the news_tips_count format filled with 1, the same text the comments screen
		// must show.
		String badge = String.format(app().getString(R.string.news_tips_count), 1);
		assertTrue(screen(withTip), screen(withTip).contains(badge));
		View tip = withTip.findViewById(R.id.tips_layout);
		assertNotNull(tip);
		tip.performClick();
		Intent replies = shadowOf(withTip).getNextStartedActivity();
		org.robolectric.android.controller.ActivityController<com.obdano.multiscreenHelper.me.NewDiscusssDetail> repliesRun =
				Robolectric.buildActivity(com.obdano.multiscreenHelper.me.NewDiscusssDetail.class, replies).setup();
		Activity repliesPage = repliesRun.get();
		waitFor(() -> screen(repliesPage).contains("谢谢剧透"));
		// who replied, what, and to which comment
		assertTrue(screen(repliesPage), screen(repliesPage).contains("谢谢剧透") && screen(repliesPage).contains("追剧达人"));

		// leaving the replies marks them read: the badge is gone
		StandinServer.clearReceived();
		// Pausing the replies activity is what sends the mark-read request, and totalCount must
		// fall to 0 after it.
		repliesRun.pause();
		waitForRequest("minitv/delremindcommentbyuserid");
		assertEquals(0, com.obdano.multiscreenHelper.MainActivity.totalCount);
		LXDiscussShowActivity read = open(LXDiscussShowActivity.class, new Intent());
		AppRun.settle(1000);
		assertFalse(screen(read), screen(read).contains(badge));
	}

	// ------------------------------------------------------------------ rules

	@Test
	public void loggedOutPeopleActionsAskForALoginAndSendNothing() throws Exception {
		LXFriendDetailActivity page = open(LXFriendDetailActivity.class, new Intent().putExtra("userID", "2"));
		waitFor(() -> "影迷阿华".equals(text(page, R.id.txt_person_name_lxeachfriend)));
		assertEquals("影迷阿华", text(page, R.id.txt_person_name_lxeachfriend));
		StandinServer.clearReceived();
		page.findViewById(R.id.txt_isAttention_lxeachfriend).performClick();
		// While logged out, the follow tap starts LXLoginActivity instead of sending a request.
		Intent next = shadowOf(page).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(LXLoginActivity.class.getName(), next.getComponent().getClassName());
		AppRun.settle(500);
		assertNull(StandinServer.lastReceived("attentionuser"));

		// the same screen logged in follows without asking
		loginByPassport("xiaoming");
		LXFriendDetailActivity in = open(LXFriendDetailActivity.class, new Intent().putExtra("userID", "4"));
		waitFor(() -> "动漫控".equals(text(in, R.id.txt_person_name_lxeachfriend)));
		StandinServer.clearReceived();
		in.findViewById(R.id.txt_isAttention_lxeachfriend).performClick();
		waitForRequest("minitv/attentionuser");
		// When logged in, no screen is started.
		assertNull(shadowOf(in).getNextStartedActivity());
		waitFor(() -> "取消关注".equals(text(in, R.id.txt_isAttention_lxeachfriend)));
		StandinServer.clearReceived();
		// Unfollows user 4 again, leaving the data set as the other tests expect it.
		in.findViewById(R.id.txt_isAttention_lxeachfriend).performClick();
		waitForRequest("minitv/cancelattentionuser");
		AppRun.settle(500);
	}

	@Test
	public void aFailedReplyIsSaidAndNoReplyShowsTheErrorStateWithRetry() throws Exception {
		// a login kept from an account the server no longer knows: it answers successful=no
		UserInfo.getInstance().setUserid("999");
		StandinServer.clearReceived();
		LXEditNickNameActivity nick = open(LXEditNickNameActivity.class, new Intent());
		((EditText) nick.findViewById(R.id.et_input_nickname)).setText("谁");
		nick.findViewById(R.id.img_ok_edit_nickname).performClick();
		waitForRequest("minitv/uploaduserinfo");
		waitFor(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
		// the screen stays with the failure said, and the name is not taken
		assertEquals("修改失败", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// The screen stays open after the failure.
		assertFalse(nick.isFinishing());
		assertFalse("谁".equals(UserInfo.getInstance().getUserName(app())));
		// Clears the 999 id before the real login below.
		UserInfo.getInstance().cleanAllInfo(app());

		// no reply at all (the server unreachable): the favourites show the error, a tap retries
		loginByPassport("xiaoming");
		String port = System.getProperty("http.proxyPort");
		int dead;
		// The same free-port approach as the unreachable-login test: the favourites load fails and
		// shows the error view. The old port is restored before the retry tap, so the retry
		// reaches the server.
		try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
			dead = free.getLocalPort();
		}
		LXCollectShowActivity favourites;
		System.setProperty("http.proxyPort", String.valueOf(dead));
		try {
			favourites = open(LXCollectShowActivity.class, new Intent());
			waitFor(() -> screen(favourites).contains(app().getString(R.string.lx_loading_error)));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertTrue(screen(favourites), screen(favourites).contains(app().getString(R.string.lx_loading_error)));
		assertFalse(screen(favourites).contains("长安十二时"));
		// Tapping the loading container retries the load, this time through the restored proxy.
		favourites.findViewById(R.id.loading_container).performClick();
		waitFor(() -> screen(favourites).contains("长安十二时"));
		assertTrue(screen(favourites), screen(favourites).contains("长安十二时"));
	}
}
