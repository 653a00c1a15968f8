/*
 * Plays one video from a list passed in the starting intent on a SurfaceView, through a playback
 * controller fetched asynchronously from the main service, and switches between local playback and
 * a shared mode where the surface is hidden and the album image shown instead. Control runs from
 * lifecycle methods and the control panel's callbacks into the player, and back from the player
 * through the play-state and share-state listeners, which update the panel, title and flags.
 * Showing and hiding the toolbar and controls all goes through one UI Handler, whose pending
 * messages are removed and re-sent to restart the five-second auto-hide. The flags playEnded,
 * shareExited, savedProgress and firstSurface, shared by the listeners and surface callbacks,
 * decide whether pressing play or recreating the surface restarts the video or resumes it.
 */
package com.obdano.multiscreenHelper.box.mediacloud;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.obdano.multiscreenHelper.BaseActivity;
import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.network.ProtocolCommands;
import com.obdano.multiscreenHelper.receiver.MainService;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;
import com.obdano.multiscreenHelper.util.Logger;
import com.obdano.multiscreenHelper.util.MediaTipController;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MediaVideoPreActivity extends BaseActivity implements SurfaceHolder.Callback {

    private static final String TAG = "MediaVideoPreActivity";

    /**
     * Message codes handled by uiHandler; the same handler is also handed to the main service in
     * onCreate, so the service can post these codes too.
     */
    private static final int MSG_SHOW_CONTROLS = 0;
    private static final int MSG_HIDE_CONTROLS = 1;
    private static final int MSG_PLAY_ERROR = 2;
    private static final int MSG_CHECK_FOREGROUND = 3;

    private int screenWidth , screenHeight;
    private int videoWidth , videoHeight;

    int touchSlop;
    private View controlView;
    private MediaControllerView controlPanel;
    private MediaTipController shareTipHelper;
    private View shareTipView;

    private List<MediaInfo> mediaList;
    private MainService.PlaybackController player;
    private Toolbar toolbar;

    private int currentPosition;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private ImageView albumImage;
    private GestureDetector gestureDetector;
    /**
     * True until the first surfaceCreated call, so the first surface does not start playback a
     * second time; the service callback's PlayVideoTask starts it.
     */
    private boolean firstSurface = true;

    /**
     * Last position reported by showProgress; nonzero means playback had begun, which onResume
     * uses to resume and surfaceCreated uses to restore the position.
     */
    private int savedProgress = 0;
    /**
     * Holds either the loading spinner or the error alert, so one cancel call in dismissDialog or
     * showPlayError closes whichever is showing.
     */
    private Dialog progressDialog;

    private PlayVideoTask playTask;
    private MainService mainService;
    /**
     * Set when the player reports the end, or a share exits at the full duration; together with
     * shareExited it makes onPlay restart the video instead of resuming.
     */
    private boolean playEnded = false;
    private boolean shareExited = false;

    private boolean playError = false;
    /**
     * True when the screen was opened from the notification, in which case the player is already
     * running and only needs this surface, not a restart.
     */
    private boolean fromNotify = false;

    /**
     * Guards startListenShake so it runs once per foreground period; onPause clears it after
     * stopping the listener.
     */
    private boolean shakeListening = false;

    /**
     * Checked before building a dialog so none is shown after onDestroy, since a dialog on a
     * destroyed activity's window fails.
     */
    private boolean destroyed = false;

    private Handler uiHandler = new Handler(){
        @Override public void handleMessage(Message msg) {
            switch (msg.what){
                // Shows the toolbar and controls and leaves full screen; the auto-hide is queued
                // only for local playback, so controls stay visible while sharing.
                case MSG_SHOW_CONTROLS:
                    toolbar.setVisibility(View.VISIBLE);
                    controlView.setVisibility(View.VISIBLE);

                    if (player != null && !player.sharing) {
                        sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, 5000);
                    }

                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getWindow().setAttributes(params);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                    break;

                case MSG_HIDE_CONTROLS:
                    // Controls stay visible while sharing, while paused, or while the share tip is
                    // up; otherwise they are hidden and the window goes full screen behind them.
                    if (player != null && (player.sharing || !player.isPlaying())) {
                        return;
                    }

                    if (shareTipView.getVisibility() == View.VISIBLE) {
                        return;
                    }

                    toolbar.setVisibility(View.INVISIBLE);
                    controlView.setVisibility(View.GONE);
                    controlPanel.disMissPopuWindow();

                    WindowManager.LayoutParams lp =  getWindow().getAttributes();
                    lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    getWindow().setAttributes(lp);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                    break;

                // The error path reaches the UI thread through this message, because onError posts
                // it rather than touching views directly.
                case MSG_PLAY_ERROR:
                    showPlayError();
                    controlPanel.updatePlayBtnState(false);
                    break;

                case MSG_CHECK_FOREGROUND:
                    // The check keeps progress polling from restarting when a message arrives
                    // while another activity covers this one.
                    if (isActivityOnTop(MediaVideoPreActivity.this,
                            "com.obdano.multiscreenHelper.box.mediacloud.MediaVideoPreActivity")) {
                        ProtocolCommands.getStartProgressOrState("Media");
                    }
                    break;
            }
        }
    };

    public MainService.PlayStateListener playStateListener = new MainService.PlayStateListener() {
        // savedProgress and playError are updated here on each tick, so the last known position
        // survives a pause or surface loss.
        @Override public void showProgress(int position, int duration) {
            controlPanel.progressChange(position, duration);
            savedProgress = position;
            playError = false;
        }

        // Called when the player begins an item; pos comes from the player, so currentPosition is
        // resynced here even after next or previous already moved it.
        @Override public void startPlay(int pos) {
            dismissDialog();
            MediaInfo mediaInfo = mediaList.get(pos);

            currentPosition = pos;
            toolbar.setTitle(mediaInfo.getName());
            controlPanel.updatePlayBtnState(true);
            controlPanel.setDuration(mediaInfo.getDuration());
            // Clears any queued show or hide and restarts the five-second hide, so the controls
            // fade shortly after a new item begins.
            uiHandler.removeMessages(MSG_SHOW_CONTROLS);
            uiHandler.removeMessages(MSG_HIDE_CONTROLS);
            uiHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, 5 * 1000);

            loadAlbumImage(mediaInfo, albumImage);
            playEnded = false;
            if(player.sharing) {
                albumImage.setVisibility(View.VISIBLE);
            }else{
                albumImage.setVisibility(View.GONE);
            }
        }

        @Override public void onFinish(int pos) {
            Logger.debug(TAG, "onFinish");
            // Rewinding the player's position to 0 and setting playEnded means the next press of
            // play restarts the item through onPlay.
            player.position = 0;
            controlPanel.setProgress(0);
            playEnded = true;
            controlPanel.updatePlayBtnState(false);
        }

        @Override public void onCompletion(int pos) {
            Logger.debug(TAG, "onCompletion");

            controlPanel.updatePlayBtnState(false);
        }

        @Override public void onError(int i, int i2) {
            // Sent to the handler so the error dialog is built on the UI thread; playError stays
            // true until the next progress tick.
            uiHandler.sendEmptyMessage(MSG_PLAY_ERROR);
            playError = true;
        }

        @Override public void onPause() {
            controlPanel.updatePlayBtnState(false);
        }

        @Override public void onResume() {
            controlPanel.updatePlayBtnState(true);
        }

        @Override public void release() {

        }

        // Stores the decoded video size and rescales the surface; adjustSurfaceSize does nothing
        // until both dimensions are nonzero.
        @Override public void onVideoSizeChangeListener(int width, int height) {
            videoWidth = width;
            videoHeight = height;

            adjustSurfaceSize();
        }
    };

    /**
     * Runs once the main service is available; this is where player is first set, so earlier code
     * must tolerate a null player.
     */
    private MyApplication.ServiceCallback serviceCallback = new MyApplication.ServiceCallback() {
        @Override public void callback(MainService mainService) {
            MediaVideoPreActivity.this.mainService = mainService;
            player = MediaVideoPreActivity.this.mainService.getPlayer();
            player.setMediaPlayStateListener(playStateListener);
            player.setMediaSharedStateListener(sharedStateListener);
            player.closeNotify();
            // Handing over the list lets the player's next and previous move through the same
            // items this screen shows.
            player.autoPlay = true;

            player.mediaList = mediaList;
            if (!fromNotify) {//播放列表中视频
                // A still running start task is cancelled before a new one so two tasks do not
                // both start the player.
                if (playTask != null && playTask.getStatus() == AsyncTask.Status.RUNNING) {
                    playTask.cancel(true);
                }
                playTask = new PlayVideoTask();
                playTask.execute();
            }else{//通知栏显示
                // Opened from the notification: playback already exists, so only the surface is
                // attached and the loading dialog removed.
                player.setSurfaceHolder(surfaceHolder);
                dismissDialog();
            }

            // Sharing locks portrait; local playback follows the sensor, which drives
            // onConfigurationChanged between layouts.
            if (player.sharing) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }

            if (!shakeListening) {
                shakeListening = true;
                controlPanel.startListenShake();
            }

            // Syncs the panel with the player's current state, which matters when returning to a
            // share or playback already in progress.
            controlPanel.setShareState(player.sharing);
            controlPanel.setPlayState(player.isPlaying());
        }
    };

    private MainService.ShareStateListener sharedStateListener = new MainService.ShareStateListener() {
        @Override public void onStopShared() {

        }

        // On a successful share the controls are shown and, since sharing is on, the handler does
        // not queue an auto-hide.
        @Override public void onSharedSuccessed() {
            controlPanel.shareFinish();
            uiHandler.sendEmptyMessage(MSG_SHOW_CONTROLS);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            shareExited = false;
        }

        // A failed share restores local viewing: surface visible, album image hidden, orientation
        // released to the sensor.
        @Override public void onSharedFail(int i) {
            surfaceView.setVisibility(View.VISIBLE);
            albumImage.setVisibility(View.GONE);
            controlPanel.shareExit();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        @Override public void onShareExit() {
            Logger.debug(TAG, "onShareExit");
            shareExited = true;

            // If the share ended with the position equal to the duration, the video is treated as
            // finished, so the next play restarts it.
            if (!playEnded) {
                int duration = player.getDuration();
                if (player.position == duration) {
                    controlPanel.setProgress(0);
                    playEnded = true;
                    player.position = 0;
                    controlPanel.updatePlayBtnState(false);
                }
            }
            surfaceView.setVisibility(View.VISIBLE);
            albumImage.setVisibility(View.GONE);
            controlPanel.shareExit();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    };

    @Override public void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate");

        getWindow().setBackgroundDrawableResource(android.R.color.background_dark);
        // The overlay feature must be requested before super.onCreate and setContentView, as
        // window features cannot be added after content is set.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        super.onCreate(savedInstanceState);

        ViewConfiguration configuration = ViewConfiguration.get(getApplicationContext());
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);

        setContentView(R.layout.media_video_pre_activity);
        // Screen pixel size is read once here and again on each configuration change, and
        // adjustSurfaceSize scales against it.
        DisplayMetrics display = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(display);
        screenWidth = display.widthPixels;
        screenHeight = display.heightPixels;

        initViews();
        gestureDetector = new GestureDetector(this, gestureListener);
        initData();
        // The loading dialog stays up until startPlay, or the notification path, dismisses it, or
        // the user presses back.
        showLoadingDialog();

        // Service lookup is asynchronous; serviceCallback sets up the player when it is ready.
        MyApplication.instance.getMainService(serviceCallback);
        destroyed = false;
        if(MyApplication.mainService != null){
            MyApplication.mainService.setmVideoHandler(uiHandler);
        }
    }

    @Override protected void onStart() {
        Logger.debug(TAG, "onStart");
        super.onStart();
    }

    @Override protected void onResume() {
        MobclickAgent.onPageStart(TAG);
        super.onResume();
        // Progress polling starts on resume and stops in onPause, so updates arrive only while
        // this screen is in front.
        ProtocolCommands.getStartProgressOrState("Media");
        Logger.debug(TAG, "onResume");
        if (player != null) {
            if (!shakeListening) {
                shakeListening = true;
                controlPanel.startListenShake();

                // Local playback resumes only if it had progressed; a shared video is left to the
                // remote side.
                if (savedProgress != 0 && !player.sharing) {
                    if (player != null) {
                        player.resume();
                    }
                }
            }
        }
    }

    @Override protected void onPause() {
        MobclickAgent.onPageEnd(TAG);
        super.onPause();
        // Stops the progress polling and shake listener begun in onResume, and clears the flag so
        // the next onResume starts them again.
        ProtocolCommands.getStopProgressOrState("Media");
        controlPanel.stopListenShake();
        shakeListening = false;
        Logger.debug(TAG, "onPause");
        // only local playback is paused; a shared video keeps playing
        if (player != null && !player.sharing && player.isPlaying()) {
            player.pause();
        }
    }

    @Override protected void onStop() {
        Logger.debug(TAG, "onStop");
        super.onStop();
    }

    @Override protected void onDestroy() {
        Logger.debug(TAG, "onDestroy");
        super.onDestroy();

        // Teardown order: the panel first, then the player is released and both listeners removed,
        // so the player no longer calls back into this activity.
        controlPanel.destroy();

        if (player != null) {
            // When sharing, the player's notification is shown before release, leaving a way to
            // reach the share after this screen closes.
            if (player.sharing) {
                player.showNotify();
            }
            player.release();
            player.autoPlay = false;
            player.removeMediaPlayStateListener(playStateListener);
            player.removeMediaSharedStateListener(sharedStateListener);
        }

        // A null token removes every pending message, so no show, hide or error message runs after
        // destroy.
        uiHandler.removeCallbacksAndMessages(null);
        if (MyApplication.mainService != null) {
            MyApplication.mainService.setmVideoHandler(null);
        }

        savedProgress = 0;
        destroyed = true;
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        //get the screen resolution
        DisplayMetrics display = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(display);
        screenWidth = display.widthPixels;
        screenHeight = display.heightPixels;

        // Width and height swap on rotation, so they are re-read first; landscape hides controls
        // immediately for a full view, portrait shows them.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            uiHandler.removeMessages(MSG_HIDE_CONTROLS);
            uiHandler.removeMessages(MSG_SHOW_CONTROLS);
            uiHandler.sendEmptyMessage(MSG_HIDE_CONTROLS);
            adjustSurfaceSize();
            toolbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_transparent_actoin_bg));
        } else {
            uiHandler.removeMessages(MSG_HIDE_CONTROLS);
            uiHandler.removeMessages(MSG_SHOW_CONTROLS);
            uiHandler.sendEmptyMessage(MSG_SHOW_CONTROLS);
            adjustSurfaceSize();
            toolbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_actoin_bg));
        }

        super.onConfigurationChanged(newConfig);
    }

    @Override public boolean onTouchEvent(MotionEvent ev) {
        // Taps go to the gesture detector first, which toggles the controls on a single tap.
        gestureDetector.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    /**
     * The intent must carry "list" and a valid "pos" index into it; the title and album image are
     * filled in before the player exists.
     */
    public void initData() {
        Intent intent = getIntent();
        currentPosition = intent.getIntExtra("pos", -1);
        mediaList = (List<MediaInfo>) intent.getSerializableExtra("list");
        fromNotify = intent.getBooleanExtra("from_notify", false);

        MediaInfo mediaInfo = mediaList.get(currentPosition);
        loadAlbumImage(mediaInfo, albumImage);
        toolbar.setTitle(mediaInfo.getName());
    }

    private void loadAlbumImage(MediaInfo mediaInfo, ImageView imageView) {
        // Loads the image from the media's absolute path as a file URI into the given view.
        Glide.with(this)
                .load("file:///" + mediaInfo.getAbsolutePath())
                    .into(imageView);
    }

    private void initViews() {
        initToolbar();
        controlView = findViewById(R.id.meida_video_pre_control);
        surfaceView = (SurfaceView) findViewById(R.id.media_video_view);
        albumImage = (ImageView) findViewById(R.id.media_video_pre_album);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // 480 by 270 is a 16:9 starting buffer, used until the video reports its size and
        // adjustSurfaceSize replaces it.
        surfaceHolder.setFixedSize(480, 270); //set Fixed by default
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Keeps the display awake for as long as this surface is shown.
        surfaceHolder.setKeepScreenOn(true);

        controlPanel = new MediaControllerView(this, controlView, MediaInfo.MediaType.VIDEO);
        controlPanel.setMediaControllerListener(controlListener);

        initShareTip();

        // Tapping the control area shows the controls and restarts the auto-hide countdown.
        controlView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                uiHandler.removeMessages(MSG_HIDE_CONTROLS);
                uiHandler.removeMessages(MSG_SHOW_CONTROLS);
                uiHandler.sendEmptyMessage(MSG_SHOW_CONTROLS);
            }
        });
    }

    private void initShareTip() {
        shareTipView = findViewById(R.id.media_video_share_tip);
        shareTipHelper = new MediaTipController(this, shareTipView);
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_video_pre_activity);
        setSupportActionBar(toolbar);
    }

    /**
     * Sizes the surface to fit the screen
     * according to the proportion of video size
     */
    private void adjustSurfaceSize(){
        // Picks the dimension that limits the fit: each rate is the video side over the screen
        // side, and the larger rate decides. Example: a 1920x1080 video on a 1080x1920 portrait
        // screen gives rates 1.78 and 0.56, so width fills and height is 1080 / 1.78 = 607, a
        // 1080x607 surface.
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }
        float video_rate = (float) videoWidth / (float)screenWidth;
        float screen_rate = (float) videoHeight / (float)screenHeight;
        if( video_rate > screen_rate ){
            //以宽填充屏幕
            int height = (int) ((float) videoHeight / video_rate);
            surfaceHolder.setFixedSize(screenWidth,height);
        }
        else{
            //以高填充屏幕
            int width = (int) (((float)videoWidth / screen_rate));
            surfaceHolder.setFixedSize(width,screenHeight);
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's home arrow closes the screen, and onDestroy then releases the
                // player.
                finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            // Back closes the screen directly instead of passing the key to the default handling.
            case KeyEvent.KEYCODE_BACK:
                finish();
                result = false;
                break;

            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }

        return result;
    }

    private MediaControllerView.MediaControllerListener controlListener = new MediaControllerView.MediaControllerListener() {
        @Override public void rotationLeft() {

        }

        @Override public void rotationRight() {

        }

        // Marks the panel as sharing and saves the tip state either way; success hides the local
        // surface and shows the album image in portrait, failure stops the share and restores
        // local viewing.
        @Override public void shared(boolean success, String msg) {
            controlPanel.sharing();
            shareTipHelper.save();
            if(success) {
                player.share();
                uiHandler.removeMessages(MSG_HIDE_CONTROLS);
                uiHandler.sendEmptyMessage(MSG_SHOW_CONTROLS);
                surfaceView.setVisibility(View.INVISIBLE);
                albumImage.setVisibility(View.VISIBLE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                AnalyticsEvents.onMobclickAgentEvent(MyApplication.instance.getApplicationContext(),
                        "ToolBox_Share_Video",
                        "Share_Video_Number",
                        "\u89c6\u9891\u6570\u91cf");
            }else{
                player.stopShare();
                uiHandler.sendEmptyMessage(MSG_SHOW_CONTROLS);
                surfaceView.setVisibility(View.VISIBLE);
                albumImage.setVisibility(View.GONE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }

        @Override public void seek(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // Only drags by the user seek; progress set from showProgress also fires this
                // callback with fromUser false.
                player.seek(progress);
            }
        }

        @Override public void next() {
            // currentPosition moves with the player so the title can be set at once; startPlay
            // later overwrites it with the player's own index. The placeholder image shows until
            // that item starts.
            if (player.hasNext()) {
                if(player.sharing){
                    controlPanel.sharing();
                }
                player.next();
                currentPosition += 1;
                MediaInfo mediaInfo = mediaList.get(currentPosition);
                toolbar.setTitle(mediaInfo.getName());
                albumImage.setImageResource(R.drawable.media_video_empty);
                albumImage.setVisibility(View.VISIBLE);
                controlPanel.updatePlayBtnState(false);

                AnalyticsEvents.onMobclickAgentEvent(MyApplication.instance.getApplicationContext(),
                        "ToolBox_Share_Video",
                        "Share_Video_Number",
                        "\u89c6\u9891\u6570\u91cf");
            } else {
                Toast.makeText(MediaVideoPreActivity.this,
                        R.string.no_next, Toast.LENGTH_SHORT).show();
            }
        }

        @Override public void previous() {
            // Mirrors next: steps the index back with the player and shows the placeholder image
            // until startPlay loads the real one.
            if (player.hasPrevious()) {
                if(player.sharing){
                    controlPanel.sharing();
                }
                player.previous();
                currentPosition -= 1;
                MediaInfo mediaInfo = mediaList.get(currentPosition);
                toolbar.setTitle(mediaInfo.getName());
                albumImage.setImageResource(R.drawable.media_video_empty);
                albumImage.setVisibility(View.VISIBLE);
                controlPanel.updatePlayBtnState(false);

                AnalyticsEvents.onMobclickAgentEvent(MyApplication.instance.getApplicationContext(),
                        "ToolBox_Share_Video",
                        "Share_Video_Number",
                        "\u89c6\u9891\u6570\u91cf");
            } else {
                Toast.makeText(MediaVideoPreActivity.this,
                        R.string.no_previous, Toast.LENGTH_SHORT).show();
            }
        }

        @Override public void onPlay() {
            // Restarts only when the video ended and a share has exited since; in every other case
            // play means resume, and playEnded is cleared.
            if (playEnded && shareExited) { //播放结束，按了播放，需要重新播放视频
                if (playTask != null && playTask.getStatus() == AsyncTask.Status.RUNNING) {
                    playTask.cancel(true);
                }
                playTask = new PlayVideoTask();
                playTask.execute();
            } else {
                playEnded = false;
                player.resume();
            }
            // Cleared after every press so a later end of playback must be followed by a new share
            // exit before play restarts again.
            shareExited = false;
        }

        @Override public void onPause() {
            player.pause();
        }
    };

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        // A tap toggles controls by whether the toolbar is shown; during sharing taps change
        // nothing, as controls stay visible.
        @Override public boolean onSingleTapUp(MotionEvent e) {
            uiHandler.removeMessages(MSG_HIDE_CONTROLS);
            uiHandler.removeMessages(MSG_SHOW_CONTROLS);

            if (!player.sharing) {
                if(!toolbar.isShown()) {
                    uiHandler.sendEmptyMessage(MSG_SHOW_CONTROLS);
                }else{
                    uiHandler.sendEmptyMessage(MSG_HIDE_CONTROLS);
                }
            }

            return false;
        }
    };

    @Override public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Logger.debug(TAG, "surfaceCreated");
        // Only a recreated surface is handled: after an ended video with a share exit it just
        // shows the play button; otherwise playback restarts on the new surface at the current
        // item and the saved position.
        if (!firstSurface) {
            System.out.println("isStoped " + playEnded);
            System.out.println("isShareExited " + shareExited);
            if (playEnded && shareExited) {
                controlPanel.updatePlayBtnState(false);
            } else { //之前已经有了画面，但是又重新创建了 surface，可能是界面恢复了
                if (player != null) {
                    player.start(currentPosition, surfaceHolder);
                    player.position = savedProgress;
                }
            }
        }

        firstSurface = false;
    }

    @Override public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        Logger.debug(TAG, "surfaceChanged");
    }

    @Override public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (player != null ) {
            // The player cannot keep drawing without a surface, so it is released; surfaceCreated
            // restarts it when a surface comes back.
            player.release();
        }
        Logger.debug(TAG, "surfaceDestroyed");
    }

    class PlayVideoTask extends AsyncTask<Void, Void, Void> {
        /**
         * Starts the current item off the UI thread on the surface from initViews; publishProgress
         * leads to onProgressUpdate, which adds nothing.
         */
        @Override protected Void doInBackground(Void... voids) {

            player.start(currentPosition, surfaceHolder);
            publishProgress();

            return null;
        }

        @Override protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    private void showPlayError(){
        // Any loading dialog is closed first, then replaced by a non-cancelable error alert stored
        // in the same field.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }

        if (!destroyed) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.play_error));
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.play_error_info));
            builder.setNegativeButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            progressDialog = builder.create();
            progressDialog.show();
        }
    }

    private void showLoadingDialog(){
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        if (!destroyed) {
            progressDialog = new ProgressDialog(MediaVideoPreActivity.this, R.style.Mydialog);
            ((ProgressDialog)progressDialog).setProgressStyle(ProgressDialog.STYLE_SPINNER);
            ((ProgressDialog)progressDialog).setMessage(getText(R.string.loading));
            progressDialog.setCanceledOnTouchOutside(false);
            // Back on the spinner cancels it and closes the screen; returning true consumes every
            // key so others do not reach the dialog.
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.cancel();
                        finish();
                    }
                    return true;
                }
            });
            progressDialog.show();
        }
    }

    private void dismissDialog(){
        // Closes whichever dialog the field holds, whether the spinner or the error alert.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    /**
     * Whether the activity with the given class name is at the top of the running task.
     */
    private boolean isActivityOnTop(Context context, String cls) {
        // Null context or empty class name means no answer can be given, so both count as not on
        // top.
        if (context == null) return false;
        if (TextUtils.isEmpty(cls)) return false;

        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningTaskInfo> tasks = am
                .getRunningTasks(1);
        if (tasks != null && tasks.size() > 0) {
            ComponentName topActivity = tasks.get(0).topActivity;
            return cls.equals(topActivity.getClassName());
        }

        return false;

    }

}
