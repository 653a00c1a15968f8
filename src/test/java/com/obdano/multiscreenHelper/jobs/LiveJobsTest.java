package com.obdano.multiscreenHelper.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdano.multiscreenHelper.AppRun;
import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.live.CollectionActivity;
import com.obdano.multiscreenHelper.live.HDPInstallActivity;
import com.obdano.multiscreenHelper.setting.LivePlatformSettingActivity;
import com.obdano.multiscreenHelper.live.LiveActivity;
import com.obdano.multiscreenHelper.live.data.Channel;
import com.umeng.onlineconfig.OnlineConfigAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import standin.tv.TvStandin;

/** J27: live TV - recommendations, categories with what is on, play on the TV, collections, platforms. */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {

	@BeforeClass
	public static void standins() throws Exception {
		AppRun.startStandins();
	}

	/** Closes this test's TV link before the next test starts another application in this JVM. */
	@After
	public void closeTheTvLink() {
		TvLinkSetup.closeTheTvLink();
	}

	@Before
	public void defaultPlatform() {
		TvLinkSetup.restartEventBusPoster();
		// the platform in use is process-wide; each test starts on the default one (电视家)
		MyApplication.selectedChannel = "";
		MyApplication.livePlatform = "";
	}

	static void until(String what, BooleanSupplier cond) {
		for (int i = 0; i < 120 && !cond.getAsBoolean(); i++) {
			AppRun.settle(250);
		}
		assertTrue(what, cond.getAsBoolean());
	}

	/** online, with the TV's installed apps read (the live app among them) */
	static void tvReady() {
		until("auto-connected to the TV stand-in", () -> MyApplication.instance.deviceManager.getDevOnlineState());
		until("the TV's apps are known", () -> !MyApplication.installedApks.isEmpty());
	}

	/** the category page's list (the one whose first channel is first), once its rows are laid out */
	static ListView categoryList(ViewPager pager, int page, String first) {
		pager.setCurrentItem(page);
		ListView[] found = new ListView[1];
		until("the category's channels are listed", () -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				ListView lv = (ListView) pager.getChildAt(i).findViewById(R.id.listview_category_live);
				if (lv != null && lv.getChildCount() > 0 && first.equals(((Channel) lv.getAdapter().getItem(0)).name)) {
					found[0] = lv;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	static String rowText(ListView lv, int row, int id) {
		return ((TextView) lv.getChildAt(row).findViewById(id)).getText().toString();
	}

	@Test
	public void j27NowShowingCategoriesPlayOnTheTvCollectAndTheCollectionsScreen() {
		tvReady();
		TvStandin tv = TvStandin.get();
		LiveActivity live = Robolectric.buildActivity(LiveActivity.class).setup().get();
		ViewPager pager = (ViewPager) live.findViewById(R.id.live_viewpager);
		until("the categories are shown", () -> pager.getAdapter().getCount() > 1);
		assertEquals("正在热播", pager.getAdapter().getPageTitle(0));
		assertEquals("央视频道", pager.getAdapter().getPageTitle(1));
		// page 0: what is on now, recommended
		GridView now = (GridView) live.findViewById(R.id.gridview_recommend_live);
		until("the now-showing recommendations are shown", () -> now.getChildCount() > 0);
		// page 1: the channels with the programme on now
		ListView cctv = categoryList(pager, 1, "CCTV-1 综合");
		assertEquals("CCTV-1 综合", rowText(cctv, 0, R.id.title_category_list));
		until("the programme on now is shown", () -> rowText(cctv, 0, R.id.epg_category_list)
				.matches("\\d\\d:\\d\\d  \\S.*"));
		// tap the channel: the TV's live app plays it
		cctv.performItemClick(cctv.getChildAt(0), 0, 0);
		until("the TV plays the channel", () -> "CCTV-1 综合".equals(tv.media().title()) && tv.media().playState() == 1);
		assertEquals("live", tv.media().playType());
		assertEquals("com.dianshijia.newlive", tv.apps().foreground());
		// collect CCTV-2, and see it on the collections screen
		cctv.getChildAt(1).findViewById(R.id.collect_btn).performClick();
		AppRun.settle(200);
		CollectionActivity collections = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		ListView kept = (ListView) collections.findViewById(R.id.listview_collect_live);
		until("the collection lists the channel", () -> kept.getAdapter().getCount() == 1);
		assertEquals("CCTV-2 财经", ((Channel) kept.getAdapter().getItem(0)).name);
		// playing from the collections screen
		AppRun.settle(300);
		kept.performItemClick(kept.getChildAt(0), 0, 0);
		until("the TV plays the collected channel", () -> "CCTV-2 财经".equals(tv.media().title()));
		// uncollect from the category list: the collections screen is empty again
		cctv.getChildAt(1).findViewById(R.id.collect_btn).performClick();
		CollectionActivity again = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		ListView none = (ListView) again.findViewById(R.id.listview_collect_live);
		AppRun.settle(500);
		assertEquals(0, none.getAdapter().getCount());
	}

	@Test
	public void choosingHdpListsItsChannelsAndATvWithoutItsAppIsOfferedTheInstallThenPlays() {
		tvReady();
		TvStandin tv = TvStandin.get();
		assertTrue(!tv.apps().isInstalled("hdpfans.com"));
		// settings: the live platform, with a third one from the online "LiveSource" list
		MyApplication.instance.getSharedPreferences("umeng_online_config", 0).edit().putString("LiveSource",
				"[{\"sourceName\":\"电视家\"},{\"sourceName\":\"新直播\"}]").commit();
		OnlineConfigAgent.getInstance().updateOnlineConfig(MyApplication.instance);
		LivePlatformSettingActivity platforms = Robolectric.buildActivity(LivePlatformSettingActivity.class).setup().get();
		ListView choices = (ListView) platforms.findViewById(R.id.live_platform_list);
		assertEquals("电视家", choices.getAdapter().getItem(0));
		assertEquals("HDP直播", choices.getAdapter().getItem(1));
		assertEquals("新直播", choices.getAdapter().getItem(2));
		choices.performItemClick(choices.getChildAt(1), 1, 1);
		assertEquals("HDP直播", MyApplication.selectedChannel);
		// the live screen now lists HDP's channels (its own categories)
		LiveActivity live = Robolectric.buildActivity(LiveActivity.class).setup().get();
		ViewPager pager = (ViewPager) live.findViewById(R.id.live_viewpager);
		until("HDP's categories are shown", () -> pager.getAdapter().getCount() > 1
				&& "卫视频道".equals(pager.getAdapter().getPageTitle(2)));
		// (its radio stations are left out)
		assertEquals(8, pager.getAdapter().getCount());
		assertEquals("浙江地方台", pager.getAdapter().getPageTitle(7));
		ListView cctv = categoryList(pager, 1, "CCTV-1 综合");
		// the TV lacks HDP: tapping a channel offers to install it
		cctv.performItemClick(cctv.getChildAt(2), 2, 2);
		Intent offer = shadowOf(live).getNextStartedActivity();
		assertEquals(HDPInstallActivity.class.getName(), offer.getComponent().getClassName());
		HDPInstallActivity install = Robolectric.buildActivity(HDPInstallActivity.class, offer).setup().get();
		assertEquals("电视上还没有安装“HDP直播”直播应用，安装后即可在电视上观看直播。是否立即安装？",
				((TextView) install.findViewById(R.id.message)).getText().toString());
		install.findViewById(R.id.update_right_now).performClick();
		assertTrue(install.isFinishing());
		until("the TV installed HDP", () -> tv.apps().isInstalled("hdpfans.com"));
		until("then the chosen channel plays in it", () -> "CCTV-3 综艺".equals(tv.media().title())
				&& tv.media().playState() == 1);
		assertEquals("hdpfans.com", tv.apps().foreground());
	}
}
