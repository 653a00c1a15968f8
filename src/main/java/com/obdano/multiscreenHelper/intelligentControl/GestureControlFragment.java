/*
 * Gesture-mode remote page. Volume, power, home, back, menu and source buttons send key codes
 * through ProtocolCommands and log each press to analytics. A two-page pager holds the navigation
 * keys and a playback progress page. ProgressEvent posts from EventBus fill the progress text and
 * seek bar, and releasing a dragged seek bar sends a seek command. A long press on a volume button
 * starts a thread that repeats the key every 120 ms until a touch-up or cancel clears the shared
 * pressed flag. Views are looked up in onActivityCreated, so methods that use them, such as
 * setGestureBackground, depend on it having run.
 */
package com.obdano.multiscreenHelper.intelligentControl;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.adapter.MenuAdapter;
import com.obdano.multiscreenHelper.intelligentControl.playback.ProgressEvent;
import com.obdano.multiscreenHelper.intelligentControl.playback.VolumeEvent;
import com.obdano.multiscreenHelper.network.ProtocolCommands;
import com.obdano.multiscreenHelper.onlineVideo.entity.PlayStateReporter;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;
import com.obdano.multiscreenHelper.util.RemoteInputController;
import com.obdano.multiscreenHelper.views.CirclePageIndicator;
import com.obdano.multiscreenHelper.views.FadingTextView;
import com.obdano.multiscreenHelper.views.GestureControlView;
import com.obdano.multiscreenHelper.views.InputMethodAssistEditText;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import obdano.network.constants.RemoteKeyCodes;

import java.util.ArrayList;
import java.util.List;

/**
 * 新手势控制窗口
 */
public class GestureControlFragment extends Fragment {


    /**
     * These values are used here only as analytics labels in onMobclickAgentEvent. They share a
     * switch with RemoteKeyCodes constants, so they must differ from those codes or the duplicate
     * case labels will not compile.
     */
    public static final int KEY_VOICE_FLOAT = 0x4;
    public static final int KEY_VIDEO_PRE = 0x5;
    public static final int KEY_VIDEO_BACK = 0x6;
    public static final int KEY_VIDEO_FLOAT = 0x7;
    public static final int KEY_VOICE_INPUT = 0x8;
    private static String PAGE_NAME = "NewGestureControlFragment";
    private View pendingView;
    private int pendingKey;
    private Toast toast;
    private boolean isInitialized = false;
    private List<View> pageViews;
    private View rootView;
    private GestureControlView gestureView;
    private ImageView prevButton, backwardButton, voiceButton;
    private ImageView powerButton;
    private ImageView extraButton;

    private ViewPager pager;
    private CirclePageIndicator pageIndicator;
    private ImageView voiceUpButton, voiceDownButton;
    private ImageView homeButton, backButton, menuButton;
    private TextView progressName, progressTime;
    private SeekBar progressSeek;
    private View firstPage, secondPage, thirdPage;
    private ImageView tipsView;
    private int screenHeight = 0;
    private int lastKeyCode = 0;
    private int lastValue = 0;
    private boolean isPaused = true;
    private long progressInterval = 100L;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. The tips image is found at once so refreshTipsView can use it
        // from onResume.
        rootView = inflater.inflate(R.layout.new_gesture_control_layout, null);
        tipsView = (ImageView)rootView.findViewById(R.id.tipsView_control);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run first: setupPager and setupListeners use the pages and buttons it
        // creates.
        initViews();
        setupPager();
        setupListeners();
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart(PAGE_NAME);
        // Refreshed on every resume so the tips image follows the current connection state.
        refreshTipsView();
    }


    @Override
    public void onPause() {
        super.onPause();

        isPaused = true;
        MobclickAgent.onPageEnd(PAGE_NAME);
    }

    private void initViews() {
        // EventBus calls these methods by name. onDestroy unregisters them.
        EventBus.getDefault().register(this, "setVolume", VolumeEvent.class);
        EventBus.getDefault().register(this, "updateProgressView", ProgressEvent.class);
        pageViews = new ArrayList<>();
        // These lookups go through getActivity().findViewById, which searches the whole window. By
        // onActivityCreated that window includes this fragment's view.
        gestureView = (GestureControlView) getActivity().findViewById(R.id.gestureControlView);
        pager = (ViewPager) getActivity().findViewById(R.id.new_gesPager);
        pageIndicator = (CirclePageIndicator) getActivity().findViewById(R.id.new_ges_divider);
        secondPage = LayoutInflater.from(getActivity()).inflate(
                R.layout.second_smart_home_pager, null);
        firstPage = LayoutInflater.from(getActivity()).inflate(
                R.layout.first_smart_home_pager, null);
        thirdPage = LayoutInflater.from(getActivity()).inflate(
                R.layout.third_pager_view_layout, null);
        voiceUpButton = (ImageView) getActivity().findViewById(R.id.new_ges_voice_up);
        voiceDownButton = (ImageView) getActivity().findViewById(R.id.new_ges_voice_down);
        voiceButton = (ImageView) secondPage.findViewById(R.id.voice_btn);
        powerButton = (ImageView) getActivity().findViewById(R.id.power_btn_gesture);
        extraButton = (ImageView) secondPage.findViewById(R.id.btn4);
        homeButton = (ImageView) firstPage.findViewById(R.id.home);
        backButton = (ImageView) firstPage.findViewById(R.id.back);
        menuButton = (ImageView) firstPage.findViewById(R.id.menu);
        progressName = (TextView) thirdPage.findViewById(R.id.pro_name);
        progressTime = (TextView) thirdPage.findViewById(R.id.pro_time);
        progressSeek = (SeekBar) thirdPage.findViewById(R.id.pro_seek);
        prevButton = (ImageView) thirdPage.findViewById(R.id.go_pre);
        backwardButton = (ImageView) thirdPage.findViewById(R.id.go_back);
        // A maximum of 0 holds the thumb at the start until the first ProgressEvent sets the real
        // length in seconds.
        progressSeek.setMax(0);
        progressSeek.setProgress(0);
        refreshTipsView();
        whileSeek();

        // The tip is marked as shown before it is launched, so it opens only on the first run.
        if (shouldShowTip()) {
            markTipShown();
            Intent intent = new Intent(getActivity(), IntelligentTipActivity.class);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        }
    }

    public void setVolume(VolumeEvent volumeEvent) {
    }

    /**
     * seeking is set when a drag starts on shared media and cleared in updateProgressView.
     * dragging is true only between the touch start and the release.
     */
    private boolean seeking = false;
    private boolean dragging = false;

    public static void resetSeekBar() {
    }


    public void updateProgressView(final ProgressEvent progressEvent) {
        // The view updates run on the UI thread, so events may be posted from any thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips events until initViews has inflated the progress page.
                if (thirdPage != null) {
                    progressName.setText(progressEvent.getmName());
                    // Milliseconds become whole seconds, and the seek bar works in seconds. For
                    // example, 3725000 ms gives 3725 s: 3725/3600 = 1 hour, 125/60 = 2 minutes,
                    // 3725%60 = 5 seconds, so the text is "01:02:05".
                    int curTime = progressEvent.getmCurrentTime() / 1000;
                    int maxTime = progressEvent.getmTotalTime() / 1000;


                    String curTimeStr = String.format("%02d:%02d:%02d", curTime / 3600,
                            curTime % 3600 / 60, curTime % 60);
                    String maxTimeStr = String.format("%02d:%02d:%02d", maxTime / 3600,
                            maxTime % 3600 / 60, maxTime % 60);
                    progressTime.setText(curTimeStr + "/" + maxTimeStr);
                    progressSeek.setMax(maxTime);
                    // While the user drags, reported positions do not move the thumb. After the
                    // finger is lifted, dragging counts as finished once a reported time is within
                    // 100 s of the thumb, and from then on updates move it again.
                    if (!seeking) {
                        progressSeek.setProgress(curTime);
                    }
                    if (!dragging && (Math.abs(curTime - progressSeek.getProgress())) < 100) {
                        seeking = false;
                    }



                }
            }
        });
    }


    @SuppressWarnings("deprecation")
    private void setupPager() {
        // Only two pages are added: index 0 holds the navigation keys and index 1 the playback
        // progress.
        pageViews.add(firstPage);
        pageViews.add(thirdPage);

        pager.setAdapter(new MenuAdapter(pageViews, getActivity()));
        pageIndicator.setViewPager(pager);
        // The indicator's own listener is cleared, and the pager sends its page changes to the
        // indicator instead.
        pageIndicator.setOnPageChangeListener(null);
        pager.setOnPageChangeListener(pageIndicator);
        pager.setOffscreenPageLimit(1);

        // While shared media is playing, the pager opens on the progress page with the shared
        // video's name.
        if (PlayStateReporter.mediaShared) {
            pager.setCurrentItem(1);
            progressName.setText(PlayStateReporter.sharedVideoName);
        } else {
            pager.setCurrentItem(0);
        }
    }

    private void setupListeners() {
        GestureTouchListener gestureTouchListener = new GestureTouchListener();
        // One listener object serves every button, so both volume buttons share its single pressed
        // flag.
        voiceDownButton.setOnClickListener(gestureTouchListener);
        voiceUpButton.setOnClickListener(gestureTouchListener);
        powerButton.setOnClickListener(gestureTouchListener);
        extraButton.setOnClickListener(gestureTouchListener);

        // The volume buttons also get touch and long-click handling, which drives the key repeat.
        voiceUpButton.setOnTouchListener(gestureTouchListener);
        voiceDownButton.setOnTouchListener(gestureTouchListener);

        voiceDownButton.setOnLongClickListener(gestureTouchListener);
        voiceUpButton.setOnLongClickListener(gestureTouchListener);

        homeButton.setOnClickListener(gestureTouchListener);
        backButton.setOnClickListener(gestureTouchListener);
        menuButton.setOnClickListener(gestureTouchListener);

        voiceButton.setOnClickListener(gestureTouchListener);

        ImageView tvremoteInputButton = (ImageView) getActivity().findViewById(R.id.tvremoteInputMothodButton_gesture);
        FadingTextView fadingTextView = (FadingTextView) rootView.findViewById(R.id.fadingTextView);
        InputMethodAssistEditText inputMethodAssistEditText = (InputMethodAssistEditText) rootView.findViewById(R.id.inputMothodEdit);
        // Display height in pixels goes to RemoteInputController. The controller is created for
        // its wiring of the input button and edit views, and no reference is kept.
        screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        new RemoteInputController(tvremoteInputButton, fadingTextView, inputMethodAssistEditText, getActivity(), screenHeight);
        onInputReady();
    }

    public void whileSeek() {
        progressSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private int seekValue;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release with shared media, the last thumb value is sent in milliseconds. For
                // example, a thumb at 90 seeks to 90000.
                dragging = false;
                if (PlayStateReporter.mediaShared) {
                    ProtocolCommands.seek("net_video", seekValue * 1000);
                    onMobclickAgentEvent(KEY_VIDEO_FLOAT);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Without shared media, the bar is reset to an empty state. The one toast is
                // reused with setText, so repeated touches do not stack toasts.
                if (!PlayStateReporter.mediaShared) {
                    progressSeek.setMax(0);
                    progressName.setText(getResources().getString(R.string.no_tv));
                    progressTime.setText("00:00:00");
                    if (toast == null) {
                        toast = Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_tv), Toast.LENGTH_SHORT);
                    } else {
                        toast.setText(getActivity().getResources().getString(R.string.no_tv));
                    }
                    toast.show();
                } else {
                    seeking = true;
                    dragging = true;
                }

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Records every change, including ones set by updateProgressView, so the value
                // sent on release is the last thumb position.
                seekValue = progress;
            }
        });

    }


    private void onInputReady() {

    }

    private class GestureTouchListener implements View.OnClickListener,
            View.OnLongClickListener, View.OnTouchListener {
        private volatile boolean pressed = false;

        @Override
        public void onClick(View view) {
            // Navigation keys are sent directly. Volume and source first record lastKeyCode.
            // go_back only logs an analytics event.
            switch (view.getId()) {
                case R.id.home:
                    sentKeyValue(RemoteKeyCodes.KEY_HOME_CODE);
                    break;
                case R.id.back:
                    sentKeyValue(RemoteKeyCodes.KEY_BACK_CODE);
                    break;
                case R.id.menu:
                    sentKeyValue(RemoteKeyCodes.KEY_MENU_CODE);
                    break;
                case R.id.new_ges_voice_down:
                    lastKeyCode = RemoteKeyCodes.KEY_VOLUME_DOWN_CODE;
                    sentKeyValue(lastKeyCode);
                    break;
                case R.id.new_ges_voice_up:
                    lastKeyCode = RemoteKeyCodes.KEY_VOLUME_UP_CODE;
                    sentKeyValue(lastKeyCode);
                    break;
                case R.id.power_btn_gesture:
                    // The power button sends no key. KEY_POWER_CODE only labels the analytics
                    // event, and the action goes through NSDialogActivity with message and ok
                    // texts.
                    lastKeyCode = RemoteKeyCodes.KEY_POWER_CODE;
                    onMobclickAgentEvent(lastKeyCode);
                    Intent myIntent = new Intent(getActivity(), NSDialogActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("message", getActivity().getResources().getString(R.string.ns_sleep_tips));
                    bundle.putString("ok", getActivity().getResources().getString(R.string.ns_go_ok));
                    myIntent.putExtras(bundle);
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(myIntent);
                    break;
                case R.id.btn4:
                    lastKeyCode = RemoteKeyCodes.KEY_SOURCE_CODE;
                    sentKeyValue(lastKeyCode);
                    break;
                case R.id.go_back:
                    onMobclickAgentEvent(KEY_VIDEO_BACK);
                    break;
                default:
                    break;

            }

        }

        @Override
        public boolean onLongClick(View v) {
            // Only the volume buttons have long-click listeners, so lastKeyCode is
            // KEY_VOLUME_DOWN_CODE or KEY_VOLUME_UP_CODE here. Returning true consumes the long
            // press, so no click follows the release.
            pressed = true;

            if (v.getId() == R.id.new_ges_voice_down) {
                lastKeyCode = RemoteKeyCodes.KEY_VOLUME_DOWN_CODE;
            } else if (v.getId() == R.id.new_ges_voice_up) {
                lastKeyCode = RemoteKeyCodes.KEY_VOLUME_UP_CODE;
            }

            // Each long press starts a new thread. Its loop reads the volatile pressed flag, so it
            // sees onTouch's write from the UI thread.
            RepeatKeyThread repeatKeyThread = new RepeatKeyThread(lastKeyCode);
            repeatKeyThread.start();
            return true;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Returning false leaves the event unconsumed, so click and long-click handling still
            // run on the same button.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP
                    || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                pressed = false;
            }
            return false;
        }

        /**
         * Repeats the volume key while the button stays pressed.
         */
        class RepeatKeyThread extends Thread {
            private int keyCode = 0;

            public RepeatKeyThread(int keyCode) {
                this.keyCode = keyCode;
            }

            @Override
            public void run() {
                // Sends once, then once per 120 ms sleep. A one-second hold sends about eight or
                // nine volume keys, and each send is also logged to analytics.
                while (pressed) {
                    if (keyCode == RemoteKeyCodes.KEY_VOLUME_DOWN_CODE) {
                        sentKeyValue(keyCode);
                    } else if (keyCode == RemoteKeyCodes.KEY_VOLUME_UP_CODE) {
                        sentKeyValue(keyCode);
                    }
                    try {
                        // An interrupt is only printed and the loop goes on, so only the pressed
                        // flag ends it.
                        Thread.sleep(120);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                super.run();
            }
        }
    }

    /**
     * The tips image shows when there is no device manager or the device is offline, and hides
     * when it is online.
     */
    public void refreshTipsView() {
        try {
            if (MyApplication.instance.deviceManager != null
                    && MyApplication.instance.deviceManager.getDevOnlineState()) {
                tipsView.setVisibility(View.GONE);
            } else {
                tipsView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Each key sent to the device is also logged to analytics, including the long-press repeats.
     */
    public void sentKeyValue(int keyvalue) {
        ProtocolCommands.sendIntellCmd(keyvalue);
        onMobclickAgentEvent(keyvalue);
    }

    @Override
    public void onDestroy() {
        isPaused = true;
        // Removes both EventBus registrations made in initViews.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    public void onMobclickAgentEvent(int keyValue) {
        // Codes with no case keep this empty name, and the analytics event is still sent with it.
        String keyName = "";

        switch (keyValue) {

            case RemoteKeyCodes.KEY_HOME_CODE:
                keyName = getResources().getString(R.string.umeng_keyname_home);
                break;
            case RemoteKeyCodes.KEY_VOLUME_UP_CODE:
                keyName = getResources().getString(R.string.umeng_keyname_voice_up);
                break;
            case RemoteKeyCodes.KEY_VOLUME_DOWN_CODE:
                keyName = getResources().getString(R.string.umeng_keyname_voice_down);
                break;
            case RemoteKeyCodes.KEY_POWER_CODE:
                keyName = getResources().getString(R.string.umeng_keyname_sleep);
                break;
            case RemoteKeyCodes.KEY_SOURCE_CODE:
                keyName = getResources().getString(R.string.umeng_keyname_source);
                break;
            case RemoteKeyCodes.KEY_BACK_CODE:
                keyName = getResources().getString(R.string.umeng_keyname_back);
                break;
            case RemoteKeyCodes.KEY_MENU_CODE:
                keyName = getResources().getString(R.string.umeng_keyname_menu);
                break;
            case KEY_VOICE_FLOAT:
                keyName = getResources().getString(R.string.umeng_keyname_voice_float);
                break;
            case KEY_VIDEO_PRE:
                keyName = getResources().getString(R.string.umeng_keyname_video_pre);
                break;
            case KEY_VIDEO_BACK:
                keyName = getResources().getString(R.string.umeng_keyname_video_back);
                break;
            case KEY_VIDEO_FLOAT:
                keyName = getResources().getString(R.string.umeng_keyname_video_float);
                break;
            case KEY_VOICE_INPUT:
                keyName = getResources().getString(R.string.umeng_keyname_voice_input);
                break;
        }
        AnalyticsEvents.onMobclickAgentEvent(getActivity().getApplicationContext(), "Remote_Other_Buttons", "Button_Type", keyName);

    }


    private boolean shouldShowTip() {
        SharedPreferences settings = getActivity().getSharedPreferences("ModeTip", Context.MODE_PRIVATE);
        // Defaults to true, so the tip shows until markTipShown writes false.
        boolean isFirst = settings.getBoolean("isFirst", true);
        return isFirst;
    }

    private void markTipShown() {
        SharedPreferences settings = getActivity().getSharedPreferences("ModeTip", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("isFirst", false);
        editor.commit();
    }

    public void setGestureBackground() {
        // gestureView is set in initViews, so this works only after onActivityCreated.
        // ControlActivity calls it only on a fragment that already exists.
        gestureView.resetBackground();
    }

}
