/*
 * Runs a portrait remote-control screen that swaps among three control fragments (key, gesture,
 * mouse) in one container. The starting mode comes from a stored preference and an experiment
 * flag. switchMode builds one fragment transaction per switch: it creates each fragment the first
 * time it is needed, and after that only shows it and hides the others, so hidden fragments keep
 * their state. The options menu marks the current mode and sends choices to switchMode, and
 * currentMode is saved on destroy. The device manager's online state sets the title on resume and
 * on each DevConnectEvent, and leaves the screen when the device is offline.
 */
package com.obdano.multiscreenHelper.intelligentControl;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adhoc.adhocsdk.AdhocTracker;
import com.adhoc.adhocsdk.ExperimentFlags;
import com.obdano.multiscreenHelper.DeviceActivity;
import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.intelligentControl.playback.DevConnectEvent;
import com.obdano.multiscreenHelper.network.ProtocolCommands;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Method;

/**
 * 控制操作中的主窗口
 */

public class ControlActivity extends AppCompatActivity implements
        View.OnClickListener {
    /**
     * These numbers are the values stored under "modeNum" and the cases that switchMode and
     * onPrepareOptionsMenu branch on.
     */
    public static final int MODE_KEY = 0;
    public static final int MODE_GESTURE = 1;
    public static final int MODE_MOUSE = 2;
    private TextView tvremoteActionBarTitle;
    private LinearLayout title_layout;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private KeyBoardModeFragment keyBoardFragment;
    private GestureControlFragment gestureFragment;
    private MouseHomeFragment mouseFragment;
    /**
     * Stays MODE_KEY only until initViews replaces it with the result of loadMode.
     */
    private int currentMode = MODE_KEY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.control_activity_layout);
        Toolbar controlToolBar = (Toolbar)findViewById(R.id.main_activity_toolbar);
        setSupportActionBar(controlToolBar);
        initViews();
        // EventBus calls refreshDevConnectEvent by name for DevConnectEvent posts. onStop
        // unregisters and onRestart registers again, so events arrive only while the activity is
        // started.
        EventBus.getDefault().register(this, "refreshDevConnectEvent", DevConnectEvent.class);
    }

    private void initViews() {
        fragmentManager = getSupportFragmentManager();
        tvremoteActionBarTitle = (TextView) findViewById(R.id.actionbar_title);
        tvremoteActionBarTitle.setOnClickListener(this);
        title_layout = (LinearLayout) findViewById(R.id.title_layout);
        title_layout.setOnClickListener(this);
        // fragmentManager must be set before this point, because switchMode opens its transaction
        // from it.
        currentMode = loadMode();
        switchMode(currentMode);
    }

    /**
     * slect the control mode
     * @param mode
     */

    private void switchMode(int mode) {
        // A mode outside 0 to 2 matches no case, so no fragment is shown and the transaction is
        // never committed.
        transaction = fragmentManager.beginTransaction();
        switch (mode) {
            case MODE_KEY:
                if (keyBoardFragment == null) {
                    keyBoardFragment = new KeyBoardModeFragment();
                    // A fragment is added to main_layout only while its field is null, so each
                    // fragment is added once, and later switches only show or hide it.
                    transaction.add(R.id.main_layout, keyBoardFragment, "SmartControlFragment");
                }
                // The other two fragments are hidden only if they already exist; a mode never
                // opened has no fragment yet.
                transaction.show(keyBoardFragment);
                if (mouseFragment != null) {
                    transaction.hide(mouseFragment);
                }
                if (gestureFragment != null) {
                    transaction.hide(gestureFragment);
                }
                AnalyticsEvents.onMobclickAgentEvent(this, "Remote_Change_Mode", "Mode_Type", getResources().getString(R.string.umeng_key_mode));
                transaction.commit();
                break;
            case MODE_GESTURE:
                if (gestureFragment == null) {
                    gestureFragment = new GestureControlFragment();
                    transaction.add(R.id.main_layout, gestureFragment, "GestureControlFragment");
                } else {
                    // Only an existing fragment has its background reset. A new one has no
                    // gestureView yet, because its views are looked up in its onActivityCreated.
                    gestureFragment.setGestureBackground();
                }
                transaction.show(gestureFragment);
                if (keyBoardFragment != null) {
                    transaction.hide(keyBoardFragment);
                }
                if (mouseFragment != null) {
                    transaction.hide(mouseFragment);
                }
                AnalyticsEvents.onMobclickAgentEvent(this, "Remote_Change_Mode", "Mode_Type", getResources().getString(R.string.umeng_geuste_mode));
                transaction.commit();
                break;
            case MODE_MOUSE:
                if (mouseFragment == null) {
                    mouseFragment = new MouseHomeFragment();
                    transaction.add(R.id.main_layout, mouseFragment, "MouseHomeFragment");
                } else {
                    // As in the gesture branch, only a fragment created earlier gets
                    // setMouseBackground; a new one is still building its views.
                    mouseFragment.setMouseBackground();
                }
                transaction.show(mouseFragment);
                if (keyBoardFragment != null) {
                    transaction.hide(keyBoardFragment);
                }
                if (gestureFragment != null) {
                    transaction.hide(gestureFragment);
                }
                AnalyticsEvents.onMobclickAgentEvent(this, "Remote_Change_Mode", "Mode_Type", getResources().getString(R.string.umeng_mouse_mode));
                transaction.commit();
                break;
        }
    }

    /**
     * EventBus calls this. Online with device info shows the device name. Online without info
     * leaves the title as it is. Offline or with no device manager, it shows the default title and
     * closes. Any exception is printed and ignored.
     */
    public void refreshDevConnectEvent(DevConnectEvent event) {
        try {
            if (MyApplication.instance.deviceManager != null
                    && MyApplication.instance.deviceManager.getDevOnlineState()) {
                if (MyApplication.instance.deviceManager.getmDevInfo() != null) {
                    tvremoteActionBarTitle.setText(MyApplication.instance.deviceManager.getmDevInfo().getDevName());
                }
            } else {

                tvremoteActionBarTitle.setText(R.string.device_title);
                // Unlike onResume, this offline path only closes and does not open DeviceActivity.
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Both the title text and its layout open DeviceActivity with a slide-up animation and
        // finish this screen, so Back does not return here.
        switch (view.getId()) {
            case R.id.title_layout:
            case R.id.actionbar_title:
                Intent intent = new Intent();
                intent.setClass(ControlActivity.this, DeviceActivity.class);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_up_in_device, R.anim.slide_down_out);
                finish();
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // Asks for the current volume and calls getStartProgressOrState("Media"), which onPause
        // balances with getStopProgressOrState("Media").
        ProtocolCommands.getVolume();
        ProtocolCommands.getStartProgressOrState("Media");

        MobclickAgent.onResume(this);
        AnalyticsEvents.onMobclickAgentEvent(this, "Remote_Enter_Counts", "into",
                getResources().getString(R.string.umeng_into));

        // Same online check as refreshDevConnectEvent, but here an offline device also sends the
        // user to DeviceActivity before the screen finishes.
        try {
            if (MyApplication.instance.deviceManager != null
                    && MyApplication.instance.deviceManager.getDevOnlineState()) {
                if (MyApplication.instance.deviceManager.getmDevInfo() != null) {
                    tvremoteActionBarTitle.setText(MyApplication.instance.deviceManager.getmDevInfo().getDevName());
                }
            } else {
                tvremoteActionBarTitle.setText(R.string.device_title);

                Intent intent = new Intent();
                intent.setClass(ControlActivity.this, DeviceActivity.class);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
                finish();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 控制键盘快捷键功能重置
     */
    @Override
    protected void onRestart() {
        // Resets the static seek-bar state of the key and mouse fragments. Then it registers for
        // events again, because onStop unregistered them.
        KeyBoardModeFragment.resetSeekBar();
        MouseHomeFragment.resetSeekBar();
        super.onRestart();
        EventBus.getDefault().register(this, "refreshDevConnectEvent", DevConnectEvent.class);
    }


    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
        ProtocolCommands.getStopProgressOrState("Media");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters on every stop. onDestroy unregisters again, and onRestart restores the
        // registration.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt on each prepare: cleared, inflated, every mode icon set to
        // unselected, then the current mode's icon set to selected.
        menu.clear();
        getMenuInflater().inflate(R.menu.control_menu, menu);
        menu.findItem(R.id.key_mode).setIcon(R.drawable.menu_unselected);
        menu.findItem(R.id.gesture_mode).setIcon(R.drawable.menu_unselected);
        menu.findItem(R.id.mouse_mode).setIcon(R.drawable.menu_unselected);
        switch (currentMode) {
            case MODE_KEY:
                menu.findItem(R.id.key_mode).setIcon(R.drawable.album_selected1);
                break;
            case MODE_GESTURE:
                menu.findItem(R.id.gesture_mode).setIcon(R.drawable.album_selected1);
                break;
            case MODE_MOUSE:
                menu.findItem(R.id.mouse_mode).setIcon(R.drawable.album_selected1);
                break;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected boolean onPrepareOptionsPanel(View view, Menu menu) {
        if (menu != null) {
            // Only an exact MenuBuilder instance has its hidden setOptionalIconsVisible(true)
            // called by reflection, so icons show in the overflow menu. If the call fails, the
            // exception is dropped and the menu shows without icons.
            if (menu.getClass() == MenuBuilder.class) {
                try {
                    Method m = menu.getClass().getDeclaredMethod(
                            "setOptionalIconsVisible", Boolean.TYPE);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (Exception e) {
                }
            }
        }
        return super.onPrepareOptionsPanel(view, menu);
    }

    @Override
    public void openOptionsMenu() {
        super.openOptionsMenu();
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return super.onMenuOpened(featureId, menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Invalidating the panel makes onPrepareOptionsMenu run again, so the selected icon moves
        // to the newly chosen mode.
        getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);

        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                handled = true;
                break;
            case R.id.key_mode:
                switchMode(MODE_KEY);
                // switchMode takes the mode as its argument, but currentMode must also change,
                // because the menu icons and saveMode read it.
                currentMode = MODE_KEY;

                handled = true;
                break;
            case R.id.gesture_mode:
                switchMode(MODE_GESTURE);
                currentMode = MODE_GESTURE;

                handled = true;
                break;
            case R.id.mouse_mode:
                switchMode(MODE_MOUSE);
                currentMode = MODE_MOUSE;

                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }


    /**
     * Stores currentMode under "modeNum" in the private "hobit" preferences. commit writes
     * synchronously before onDestroy continues.
     */
    private void saveMode() {
        SharedPreferences settings = getSharedPreferences("hobit", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("modeNum", currentMode);
        editor.commit();
    }


    /**
     * When experiment flags exist, the stored mode is used. If nothing is stored, the default is
     * key mode (0) when "control_mode_on" is true, and gesture mode (1) when it is false. For
     * example, a first launch with the flag off returns 1. With no flags object, it returns 0 and
     * the stored mode is ignored.
     */
    private int loadMode() {
        SharedPreferences settings = getSharedPreferences("hobit", MODE_PRIVATE);
        ExperimentFlags flags = AdhocTracker.getExperimentFlags(this);
        if (flags != null) {
            boolean isFlags = flags.getBooleanFlag("control_mode_on", false);
            if (isFlags) {
                return settings.getInt("modeNum", 0);
            } else {
                return settings.getInt("modeNum", 1);
            }
        }
        return 0;
    }


    @Override
    protected void onDestroy() {
        // Saved before super.onDestroy, so the next loadMode sees the mode that was active last.
        saveMode();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
