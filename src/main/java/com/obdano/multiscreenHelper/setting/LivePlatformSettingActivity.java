/*
 * Lists live platforms as a single-choice list: two built-in ones, then any extra names from an
 * online JSON config. The checked row is the saved preference, else the platform in use, else the
 * first built-in one. Tapping a row saves the name to SharedPreferences and sets
 * MyApplication.livePlatform and MyApplication.selectedChannel to it, then confirms with a toast.
 * The list is built once in onCreate, so changes to the online config appear only when the screen
 * is opened again.
 */
package com.obdano.multiscreenHelper.setting;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.obdano.multiscreenHelper.BaseActivity;
import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.app.entity.Constants2;
import com.obdano.multiscreenHelper.live.factory.LiveFactory;
import com.obdano.multiscreenHelper.util.Logger;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Picks the live platform (the TV app that plays live channels): the two known platforms and
 * whatever the online "LiveSource" list adds. The choice is saved in the preferences
 * "liveplatform" / "liveplatform" (read by MainActivity at start) and applied at once to
 * MyApplication.livePlatform and selectedChannel, which the live screens read.
 */
public class LivePlatformSettingActivity extends BaseActivity {

    private static final String TAG = "LivePlatformSettingActivity";
    /**
     * The preferences file and the key inside it have the same string; other code reading the
     * choice must use both constants.
     */
    public static final String PREFS_NAME = "liveplatform";
    public static final String KEY_PLATFORM = "liveplatform";

    private ListView listView;
    /**
     * The adapter reads this list directly, so a row position in a click matches an index here.
     */
    private final List<String> platforms = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_platform_setting_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_live_platform_activity);
        toolbar.setTitle(R.string.live_platform_setting);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        platforms.addAll(availablePlatforms());
        listView = (ListView) findViewById(R.id.live_platform_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_single_choice, platforms));
        // If the current platform is not in the list (for example a saved name dropped from the
        // online config), no row is checked.
        int current = platforms.indexOf(currentPlatform());
        if (current >= 0) {
            listView.setItemChecked(current, true);
        }
        // Single choice mode checks the tapped row itself; the listener only saves it.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(platforms.get(position));
            }
        });
    }

    /** The known platforms first, then any further ones from the online "LiveSource" list. */
    private List<String> availablePlatforms() {
        // The two built-in platforms always come first, so they keep rows 0 and 1 whatever the
        // online list holds.
        List<String> list = new ArrayList<String>();
        list.add(LiveFactory.dsjPlatform);
        list.add(LiveFactory.hdpPlatform);
        try {
            // If the config value is missing or not a JSON array, a JSONException is thrown and
            // the catch keeps just the built-in pair.
            JSONArray sources = new JSONArray(OnlineConfigAgent.getInstance().getConfigParams(this,
                    Constants2.LIVE_SOURCE_KEY));
            for (int i = 0; i < sources.length(); i++) {
                String source = sources.optJSONObject(i).optString("sourceName");
                // Blank names and names already listed are skipped. A config that repeats a
                // built-in platform therefore adds no second row.
                if (source.length() > 0 && !list.contains(source)) {
                    list.add(source);
                }
            }
        } catch (JSONException e) {
            // no online list: the known platforms only
        }
        return list;
    }

    /** The saved platform, else the one in use, else the default (电视家). */
    private String currentPlatform() {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String saved = prefs.getString(KEY_PLATFORM, "");
        // An empty saved value counts as nothing saved, and the lookup falls through to the
        // platform in use.
        if (saved.length() > 0) {
            return saved;
        }
        if (MyApplication.livePlatform != null && MyApplication.livePlatform.length() > 0) {
            return MyApplication.livePlatform;
        }
        return LiveFactory.dsjPlatform;
    }

    private void choose(String platform) {
        // commit writes synchronously, so the value is on disk before the toast appears. Choosing
        // the same platform again just rewrites it.
        getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putString(KEY_PLATFORM, platform).commit();
        MyApplication.livePlatform = platform;
        // Both globals get the same name, so the live screens read the new choice without a
        // restart.
        MyApplication.selectedChannel = platform;
        Logger.info(TAG, "live platform: " + platform);
        Toast.makeText(this, getString(R.string.live_platform_saved, platform), Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page timing for analytics starts here and ends in onPause, under this class's tag.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd(TAG);
        super.onPause();
    }
}
