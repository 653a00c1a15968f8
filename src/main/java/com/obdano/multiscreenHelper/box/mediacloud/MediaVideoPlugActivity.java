/*
 * Plays a local video that another app opened or shared with this screen, rendering it on a
 * SurfaceView through a playback controller owned by a shared service, and lets the user hand
 * playback off to another screen and back. onCreate gates on the storage permission, initData
 * turns the intent URI into a file path and starts a media scan, and the scan's finish callback
 * builds the playlist and asks the application for the service. serviceCallback then wires
 * listeners and launches PlayTask, which starts playback on the surface. Playback and sharing
 * callbacks update the controller view, while messageHandler shows and hides the controls and
 * fullscreen flags. The flags playFinished, shareExited and playError decide whether pressing play
 * restarts from scratch or merely resumes.
 */
package com.obdano.multiscreenHelper.box.mediacloud;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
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
import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.intelligentControl.NSDialogActivity;
import com.obdano.multiscreenHelper.receiver.MainService;
import com.obdano.multiscreenHelper.util.Logger;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频播放
 */
public class MediaVideoPlugActivity extends AppCompatActivity implements
        SurfaceHolder.Callback {
    private static final String TAG = "MediaVideoPlugActivity";
    /**
     * Codes for messageHandler; every show or hide request first removes pending ones of both
     * kinds so only the latest toggle takes effect.
     */
    private static final int MSG_SHOW_CONTROLS = 0;
    private static final int MSG_HIDE_CONTROLS = 1;
    private static final int MSG_PLAY_ERROR = 2;
    private static final int MSG_START_PLAYBACK = 3;
    private Toolbar toolbar;
    private View controlView;
    private MediaControllerView mediaController;
    private SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView;
    private ImageView albumView;
    /**
     * Filled in videoLoadListener and handed to player.mediaList in serviceCallback, so both sides
     * index the same list with playIndex.
     */
    private List<MediaInfo> mediaList;//视频列表
    private int playIndex;//播放位置
    private String filePath;//当前播放视频的路径
    private PlayTask playTask;
    MediaStoreUtils mediaStoreUtils;
    /**
     * Null until serviceCallback runs after the scan finishes, which is why most callbacks check
     * it before use.
     */
    private MainService.PlaybackController player;
    private MainService mainService;

    /**
     * Refreshed in onCreate and onConfigurationChanged; updateSurfaceSize fits the video into
     * these bounds.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Zero until the player reports a size through onVideoSizeChangeListener, and
     * updateSurfaceSize does nothing while either is zero.
     */
    private int videoWidth;//当前播放视频的宽
    private int videoHeight;//当前播放视频的高

    /**
     * One slot shared by the loading, play-error and file-not-found dialogs; each show method
     * cancels the current one before replacing it.
     */
    private Dialog dialog;
    /**
     * The first surface creation is skipped in surfaceCreated because PlayTask starts the initial
     * playback; only later recreations restart the player.
     */
    private boolean firstSurface = true;
    /**
     * Last position from showProgress; surfaceCreated writes it back into player.position, and
     * onResume only resumes when it is non-zero.
     */
    private int lastProgress = 0;
    private boolean playFinished = false;//是否已经播放完成
    private boolean shareExited = false;//分享实体电视退出标记
    private boolean playError = false;//播放错误动作

    /**
     * When true, serviceCallback reattaches the surface to playback already owned by the service
     * instead of starting a new PlayTask.
     */
    private boolean fromNotify = false;//是否是从通知栏页面启动
    /**
     * Guards startListenShake so onResume and serviceCallback never start shake listening twice;
     * onPause clears it.
     */
    private boolean shakeListening = false;//摇晃监听
    private GestureDetector gestureDetector;
    /**
     * Set in onDestroy so the dialog methods stop creating windows for a finished activity.
     */
    private boolean destroyed = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate");
        // requestFeature must run before setContentView, otherwise Android throws; the overlay
        // lets the toolbar float over the video.
        getWindow().setBackgroundDrawableResource(android.R.color.background_dark);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(getApplicationContext()));
        setContentView(R.layout.media_video_pre_activity);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        initViews();
        gestureDetector = new GestureDetector(this, gestureListener);

        // Data loading is gated on storage access; without it the request uses code 11, which
        // onRequestPermissionsResult matches before calling initData.
        int permission = ContextCompat.checkSelfPermission(getApplication(), "android.permission.WRITE_EXTERNAL_STORAGE");
        if (permission == PackageManager.PERMISSION_GRANTED) {
            initData();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                    11);
        }
        // Shown in every case; it is dismissed in startPlay or in the notification branch of
        // serviceCallback, or replaced by an error dialog.
        showLoadingDialog();
        destroyed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults) {
        if (requestCode == 11) {
            // Only a grant for the first requested permission counts; any other outcome finishes
            // the activity.
            if (permissions.length > 0 && grantResults.length > 0 && permissions[0].equals(
                    "android.permission.WRITE_EXTERNAL_STORAGE")
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initData();
            } else {
                // A false rationale after a denial means the system will not ask again, so a
                // separate dialog screen explains and offers a way on; NEW_TASK is needed because
                // it starts from the application context.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,"android.permission.WRITE_EXTERNAL_STORAGE")) {
                    Intent intent = new Intent(getApplicationContext(),
                            NSDialogActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString(
                            "message",
                            getApplicationContext().getResources().getString(R.string.media_permissions_remind));
                    bundle.putString("ok", getApplicationContext().getResources().getString(R.string.ns_go_ok));
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplicationContext().startActivity(intent);
                }
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug(TAG, "onResume");
        // Before the service arrives player is null and nothing resumes; afterwards local playback
        // resumes only if it had progressed and is not being shared.
        if (player != null && !shakeListening) {
            shakeListening = true;
            mediaController.startListenShake();
            if(lastProgress != 0 && !player.sharing && player != null){
                player.resume();
            }
        }
        AnalyticsEvents.onMobclickAgentEvent(this,"Media_Plug","type","视频");
    }

    @Override
    protected void onPause() {
        super.onPause();
        mediaController.stopListenShake();
        shakeListening = false;
        Logger.debug(TAG, "onPause");
        // Sharing playback is left running so the other screen keeps playing while this activity
        // is in the background.
        if (player != null && !player.sharing && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    protected void onStop() {
        Logger.debug(TAG, "onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Logger.debug(TAG, "onDestroy");
        super.onDestroy();
        mediaController.destroy();
        if (player != null) {
            // While still sharing, the service's notification is shown before release so the
            // shared session stays reachable after this screen is gone.
            if(player.sharing){
                player.showNotify();
            }
            player.release();
            player.autoPlay = false;
            // Listeners are removed so the service stops calling into this destroyed activity and
            // its views.
            player.removeMediaPlayStateListener(playStateListener);
            player.removeMediaSharedStateListener(sharedStateListener);
        }
        lastProgress = 0;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        destroyed = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // Landscape hides the controls at once for fullscreen viewing and portrait shows them;
        // both drop pending toggles first and refit the surface to the new screen size.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            messageHandler.removeMessages(MSG_HIDE_CONTROLS);
            messageHandler.removeMessages(MSG_SHOW_CONTROLS);
            messageHandler.sendEmptyMessage(MSG_HIDE_CONTROLS);
            updateSurfaceSize();
            toolbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_transparent_actoin_bg));
        } else {
            messageHandler.removeMessages(MSG_HIDE_CONTROLS);
            messageHandler.removeMessages(MSG_SHOW_CONTROLS);
            messageHandler.sendEmptyMessage(MSG_SHOW_CONTROLS);
            updateSurfaceSize();
            toolbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_actoin_bg));
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Taps reach gestureListener to toggle the controls; the default return value is kept.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    public void initData() {
        mediaStoreUtils = new MediaStoreUtils();
        mediaStoreUtils.setVideoLoadFinished(videoLoadListener);//加入扫描file监听
        Intent intent = getIntent();
        // Set when the activity was opened from the service's notification, with playback already
        // in progress.
        fromNotify = intent.getBooleanExtra("from_notify", false);
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Logger.debug(TAG, intent.getData().getPath());
            Uri uri = intent.getData();
            String scheme = uri.getScheme();
            // A URI without a scheme is treated as a plain file path; a scheme other than content
            // or file leaves filePath null, which the scan callback reports as file not found.
            if (scheme == null)
                scheme = ContentResolver.SCHEME_FILE;
            if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                filePath = MediaStoreUtils.dataPath(getContentResolver(), uri);
            } else if (scheme.equals(ContentResolver.SCHEME_FILE)) {
                filePath = uri.getPath();
            }
            // The scan reports back through videoLoadListener.finish, where the playlist is built
            // from filePath.
            mediaStoreUtils.scanMediaDir(this,2,false);
        } else if (Intent.ACTION_SEND.equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            // A shared item must carry EXTRA_STREAM; its URI is resolved the same way as for
            // ACTION_VIEW.
            if (bundle.containsKey(Intent.EXTRA_STREAM)) {
                Uri uri = (Uri) bundle.getParcelable(Intent.EXTRA_STREAM);
                String scheme = uri.getScheme();
                Logger.debug(TAG, "initData intent Bundle uri scheme" + scheme);
                if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                    filePath = MediaStoreUtils.dataPath(getContentResolver(), uri);
                } else if (scheme.equals(ContentResolver.SCHEME_FILE)) {
                    filePath = uri.getPath();
                }
                Logger.debug(TAG, "initData intent mfilePath:" + filePath);
                mediaStoreUtils.scanMediaDir(this,2,false);
            }

        } else if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
        }
    }

    private void initViews() {
        initToolbar();
        controlView = findViewById(R.id.meida_video_pre_control);
        surfaceView = (SurfaceView) findViewById(R.id.media_video_view);
        albumView = (ImageView) findViewById(R.id.media_video_pre_album);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // Placeholder buffer size until the player reports the video size and updateSurfaceSize
        // replaces it.
        surfaceHolder.setFixedSize(480, 270);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mediaController = new MediaControllerView(this, controlView, MediaInfo.MediaType.VIDEO);
        mediaController.setMediaControllerListener(controlListener);
        // Tapping the control area re-shows the controls, which also restarts the five-second
        // auto-hide when not sharing.
        controlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageHandler.removeMessages(MSG_HIDE_CONTROLS);
                messageHandler.removeMessages(MSG_SHOW_CONTROLS);
                messageHandler.sendEmptyMessage(MSG_SHOW_CONTROLS);
            }
        });


    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_video_pre_activity);
        setSupportActionBar(toolbar);
    }

    /**
     * Fits the video inside the screen keeping its aspect ratio by dividing both sides by the
     * larger ratio. Example: a 1920x1080 video on a 1080x1920 screen gives ratios 1.78 and 0.56,
     * so the surface becomes 1080x607; a 640x480 video on a 1920x1080 screen gives 0.33 and 0.44,
     * so it becomes 1440x1080.
     */
    private void updateSurfaceSize() {
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }
        float widthRatio = (float) videoWidth / (float) screenWidth;
        float heightRatio = (float) videoHeight / (float) screenHeight;
        if (widthRatio > heightRatio) {
            int height = (int) ((float) videoHeight / widthRatio);
            surfaceHolder.setFixedSize(screenWidth, height);
        } else {
            int width = (int) ((float) videoWidth / heightRatio);
            surfaceHolder.setFixedSize(width, screenHeight);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                //头页面返回方法
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;

        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean back;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back always closes the screen; onDestroy then releases the player or hands a
                // shared session to the notification.
                finish();
                back = false;
                break;
            default:
                back = super.onKeyDown(keyCode, event);
                break;
        }
        return back;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.debug(TAG, "surfaceCreated");
        // A recreated surface, for example after returning to the screen, restarts the current
        // item and restores lastProgress; after a finished video whose sharing has exited it only
        // resets the play button and waits for the user.
        if (!firstSurface) {
            //播放完成后，重新点击播放
            if (playFinished && shareExited) {
                mediaController.updatePlayBtnState(false);
            } else if (player != null) {
                player.start(playIndex, holder);
                player.position = lastProgress;
            }
        }
        firstSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        Logger.debug(TAG, "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Playback renders into this surface, so the player is released when it goes away and
        // surfaceCreated starts it again.
        if (player != null) {
            player.release();
        }
        Logger.debug(TAG, "surfaceDestroyed");
    }

    /**
     * 播放出错提示弹窗
     */
    private void showPlayErrorDialog() {
        // Acknowledging only closes the dialog; playError stays set so the next play press builds
        // a new PlayTask.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
        if (!destroyed) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.play_error));
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.play_error_info));
            builder.setNegativeButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * 文件错误提示弹窗
     */
    private void showFileNotFoundDialog() {
        // Without a playable file there is nothing to show, so acknowledging also finishes the
        // activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
        if (!destroyed) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.file_error));
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.file_no_found));
            builder.setNegativeButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            dialog = builder.create();
            dialog.show();
        }
    }

    private void showLoadingDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
        if (!destroyed) {
            dialog = new ProgressDialog(this, R.style.Mydialog);
            ((ProgressDialog) dialog).setProgressStyle(ProgressDialog.STYLE_SPINNER);
            ((ProgressDialog) dialog).setMessage(getText(R.string.loading));
            dialog.setCanceledOnTouchOutside(false);
            // Back while loading cancels and leaves the screen; returning true consumes every key
            // so the dialog cannot be closed any other way.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.cancel();
                        finish();
                    }
                    return true;
                }
            });
            dialog.show();
        }
    }

    private void dismissDialog() {
        // Cancels whichever of the three dialogs currently occupies the slot.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap flips the controls according to the toolbar's visibility; while sharing it
            // only drops pending toggles, since the controls stay up then.
            messageHandler.removeMessages(MSG_HIDE_CONTROLS);
            messageHandler.removeMessages(MSG_SHOW_CONTROLS);
            if (!player.sharing) {
                if (toolbar.isShown()) {
                    messageHandler.sendEmptyMessage(MSG_HIDE_CONTROLS);
                } else {
                    messageHandler.sendEmptyMessage(MSG_SHOW_CONTROLS);
                }
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
            return false;
        }
    };

    int touchSlop;

    public MainService.PlayStateListener playStateListener = new MainService.PlayStateListener() {

        @Override
        public void showProgress(int position, int duration) {
            // Any progress report means playback works, so the error flag that forces a restart in
            // onPlay is cleared.
            mediaController.progressChange(position, duration);
            lastProgress = position;
            playError = false;
        }

        @Override
        public void startPlay(int playIndex) {
            // The loading dialog closes once playback really starts; the index from the service
            // overwrites the local one, keeping previous/next in step.
            dismissDialog();
            if (mediaList != null && mediaList.size() > playIndex) {
                MediaInfo playItem = mediaList.get(playIndex);
                MediaVideoPlugActivity.this.playIndex = playIndex;
                toolbar.setTitle(playItem.getName());
                mediaController.updatePlayBtnState(true);
                mediaController.setDuration(playItem.getDuration());
                messageHandler.removeMessages(MSG_HIDE_CONTROLS);
                messageHandler.removeMessages(MSG_SHOW_CONTROLS);
                // Controls hide automatically five seconds after playback starts.
                messageHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, 5000);
                // The video file itself is loaded as the cover image, visible only while sharing
                // because the surface is hidden then.
                Glide.with(MediaVideoPlugActivity.this).load(playItem.getAbsolutePath()).into(albumView);
                playFinished = false;
                if (!player.sharing) {
                    albumView.setVisibility(View.GONE);
                } else {
                    albumView.setVisibility(View.VISIBLE);
                }

            }
        }

        @Override
        public void onCompletion(int type) {
            mediaController.updatePlayBtnState(false);
        }

        @Override
        public void onFinish(int type) {
            Logger.debug(TAG, "onFinish");
            // Progress and player.position reset to zero and playFinished is set, so after sharing
            // exits the next play press restarts through PlayTask.
            mediaController.setProgress(0);
            playFinished = true;
            player.position = 0;
            mediaController.updatePlayBtnState(false);
        }

        @Override
        public void onPause() {
            mediaController.updatePlayBtnState(false);
        }

        @Override
        public void onResume() {
            mediaController.updatePlayBtnState(true);
        }

        @Override
        public void onError(int playIndex, int error) {
            // The error dialog is built through messageHandler, which was created with the
            // activity and so runs on the main thread.
            messageHandler.sendEmptyMessage(MSG_PLAY_ERROR);
            playError = true;
        }

        @Override
        public void release() {

        }

        @Override
        public void onVideoSizeChangeListener(int width, int height) {
            // Recorded so later screen changes can refit the surface as well.
            videoWidth = width;
            videoHeight = height;
            updateSurfaceSize();
        }
    };

    private MyApplication.ServiceCallback serviceCallback = new MyApplication.ServiceCallback() {

        @Override
        public void callback(MainService service) {
            mainService = service;
            player = mainService.getPlayer();

            // The player and this activity share one playlist, so playIndex means the same item to
            // both.
            player.mediaList = mediaList;

            player.setMediaPlayStateListener(playStateListener);
            player.setMediaSharedStateListener(sharedStateListener);

            // Cleared again in onDestroy.
            player.autoPlay = true;

            player.closeNotify();
            if(!fromNotify) {
                // An AsyncTask can run only once, so a new task is built each time, cancelling a
                // still-running one first.
                if (playTask != null && playTask.getStatus() == AsyncTask.Status.RUNNING) {
                    playTask.cancel(true);
                }
                playTask = new PlayTask();
                playTask.execute(new Void[0]);
            }else{
                // Playback already exists in the service, so it only needs this screen's surface
                // and the loading dialog can go.
                player.setSurfaceHolder(surfaceHolder);
                dismissDialog();
            }
            // Sharing locks portrait, where the controls stay visible; local playback follows the
            // sensor.
            if(player.sharing){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }else{
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
            if (!shakeListening) {
                shakeListening = true;
                mediaController.startListenShake();
            }
            // Syncs the controller's buttons with the service's current state, which matters when
            // returning from the notification.
            mediaController.setShareState(player.sharing);
            mediaController.setPlayState(player.isPlaying());
            Logger.debug(TAG, "initData intent callback:" + player.isPlaying() + "|" + player.sharing);
        }
    };
    /**
     * Starts playback at playIndex on the surface away from the main thread; publishProgress only
     * reaches onProgressUpdate, which adds nothing to the default.
     */
    class PlayTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return startPlayback((Void[])params);
        }
        protected Void startPlayback(Void ...params){
            player.start(playIndex, surfaceHolder);
            publishProgress();
            return null;
        }
        protected void onProgressUpdate(Object... progress) {
            super.onProgressUpdate(progress);
        }

    }

    private MainService.ShareStateListener sharedStateListener = new MainService.ShareStateListener() {

        @Override
        public void onStopShared() {
        }

        @Override
        public void onSharedSuccessed() {
            mediaController.shareFinish();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            shareExited = false;
        }

        @Override
        public void onSharedFail(int type) {
            surfaceView.setVisibility(View.VISIBLE);
            albumView.setVisibility(View.GONE);
            mediaController.shareExit();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        @Override
        public void onShareExit() {
            shareExited = true;
            if(!playFinished) {
                // If the other screen stopped exactly at the end, this counts as finished:
                // progress and position reset to zero so the next play press restarts the video.
                int duration = player.getDuration();
                if (player.position == duration) {
                    mediaController.setProgress(0);
                    playFinished = true;
                    player.position = 0;
                    mediaController.updatePlayBtnState(false);
                }
            }
            // Local display is restored whether or not the video had finished.
            surfaceView.setVisibility(View.VISIBLE);
            albumView.setVisibility(View.GONE);
            mediaController.shareExit();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    };

    private MediaControllerView.MediaControllerListener controlListener = new MediaControllerView.MediaControllerListener() {

        @Override
        public void shared(boolean isShared, String mediaName) {
            if (player != null) {
                if (mediaController != null) {
                    mediaController.sharing();
                }
                // Sharing hides the local surface, shows the cover and keeps the controls up
                // without an auto-hide; stopping sharing reverses each of these.
                if (isShared) {
                    player.share();
                    messageHandler.removeMessages(MSG_HIDE_CONTROLS);
                    messageHandler.sendEmptyMessage(MSG_SHOW_CONTROLS);
                    surfaceView.setVisibility(View.GONE);
                    albumView.setVisibility(View.VISIBLE);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    AnalyticsEvents.onMobclickAgentEvent(MyApplication.instance.getApplicationContext(),
                            "ToolBox_Share_Video", "Share_Music_Number", "视频数量");
                } else {
                    player.stopShare();
                    messageHandler.sendEmptyMessage(MSG_SHOW_CONTROLS);
                    surfaceView.setVisibility(View.VISIBLE);
                    albumView.setVisibility(View.GONE);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }
        }

        @Override
        public void rotationLeft() {

        }

        @Override
        public void rotationRight() {

        }

        @Override
        public void seek(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags seek, so progress updates from the player moving the bar never loop
            // back into seeks.
            if (fromUser && player != null) {
                player.seek(progress);
            }
        }

        @Override
        public void previous() {
            if (player == null || !player.hasPrevious()) {
                Toast.makeText(MediaVideoPlugActivity.this, R.string.no_previous, Toast.LENGTH_SHORT).show();
            } else {
                // The controller is put into its sharing state again so the new item continues on
                // the other screen.
                if (player.sharing) {
                    mediaController.sharing();
                }
                player.previous();
                // Moves the local index with the player; startPlay later overwrites it with the
                // service's value, and the placeholder cover stays until startPlay hides it when
                // not sharing.
                playIndex--;
                MediaInfo playItem = mediaList.get(playIndex);
                toolbar.setTitle(playItem.getName());
                albumView.setImageResource(R.drawable.media_video_empty);
                albumView.setVisibility(View.VISIBLE);
                mediaController.updatePlayBtnState(false);
                AnalyticsEvents.onMobclickAgentEvent(MyApplication.instance.getApplicationContext(),
                "ToolBox_Share_Video", "Share_Music_Number", "视频数量");
            }
        }

        @Override
        public void onPlay() {
            // Parsed as (playFinished && shareExited) || playError: a video that finished after
            // sharing exited, or one that failed, needs a fresh start through a new PlayTask;
            // otherwise the player just resumes.
            if (playFinished && shareExited || playError) {
                if (playTask != null && playTask.getStatus() == AsyncTask.Status.RUNNING) {
                    playTask.cancel(true);
                }
                playTask = new PlayTask();
                playTask.execute(new Void[0]);
            } else {
                playFinished = false;
                if (player != null) {
                    player.resume();
                }
            }
            // Cleared on every press so only the first press after a share exit can trigger a
            // restart.
            shareExited = false;
        }

        @Override
        public void onPause() {
            if (player != null) {
                player.pause();
            }
        }

        @Override
        public void next() {
            // Same steps as previous, moving one item forward.
            if (player == null || !player.hasNext()) {
                Toast.makeText(MediaVideoPlugActivity.this, R.string.no_next, Toast.LENGTH_SHORT).show();
            } else {
                if (player.sharing) {
                    mediaController.sharing();
                }
                player.next();
                playIndex++;
                MediaInfo playItem = mediaList.get(playIndex);
                toolbar.setTitle(playItem.getName());
                albumView.setImageResource(R.drawable.media_video_empty);
                albumView.setVisibility(View.VISIBLE);
                mediaController.updatePlayBtnState(false);
                AnalyticsEvents.onMobclickAgentEvent(MyApplication.instance.getApplicationContext(),
                "ToolBox_Share_Video", "Share_Music_Number", "视频数量");
            }
        }
    };

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Showing the controls also brings back the status bar and stops the window from
                // drawing under it; outside sharing the controls hide again after five seconds.
                case MSG_SHOW_CONTROLS: {
                    toolbar.setVisibility(View.VISIBLE);
                    controlView.setVisibility(View.VISIBLE);
                    if (player != null && !player.sharing) {
                        sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, 5000);
                    }
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;//清除透明栏，显示状态栏
                    getWindow().setAttributes(attrs);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);//通知栏不覆盖ActionBar
                    break;
                }
                case MSG_HIDE_CONTROLS: {
                    // Controls are never hidden while sharing; otherwise the window goes
                    // fullscreen and may draw under the status bar.
                    if (player == null || !player.sharing) {
                        toolbar.setVisibility(View.INVISIBLE);
                        controlView.setVisibility(View.GONE);
                        mediaController.disMissPopuWindow();
                        WindowManager.LayoutParams attrs = getWindow().getAttributes();
                        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;//设置透明栏，屏蔽状态栏
                        getWindow().setAttributes(attrs);
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);//通知栏覆盖ActionBar
                    }
                    break;
                }
                case MSG_PLAY_ERROR: {
                    showPlayErrorDialog();
                    mediaController.updatePlayBtnState(false);
                    break;
                }
                // 出错后不自动重新播放，等待用户点击播放
                case MSG_START_PLAYBACK:
                    // Starts playback at playIndex on the current surface.
                    player.start(playIndex, surfaceHolder);
                    break;
            }
        }
    };

    private MediaStoreUtils.AudioLoadListener videoLoadListener = new MediaStoreUtils.AudioLoadListener() {

        @Override
        public void finish() {
            Logger.debug(TAG, "initData intent LoadFinished");
            // A null path means the intent could not be resolved to a file, so there is nothing to
            // play.
            if (filePath == null) {
                showFileNotFoundDialog();
                return;
            }
            // Derives the folder name used as the key of the scanned videos. Example:
            // /storage/emulated/0/Movies/a.mp4 gives dir /storage/emulated/0/Movies and folder
            // Movies.
            String dir = filePath.substring(0, filePath.lastIndexOf("/"));
            String folder = dir.substring(dir.lastIndexOf("/") + 1);
            mediaList = MediaStoreUtils.folderVideos.get(folder);
            // With no scanned videos for that folder, an existing file still plays as a
            // single-item list at index 0.
            if (mediaList == null || mediaList.size() == 0) {
                File file = new File(filePath);
                if (file.exists() && file.isFile()) {
                    Logger.debug(TAG, "initData intent file.exists()");
                    mediaList = new ArrayList<>();
                    MediaInfo info = new MediaInfo();
                    info.setId("1");
                    info.setName(file.getName());
                    info.setLength((int) file.length());
                    info.setType(MediaInfo.MediaType.VIDEO);
                    info.setPath(dir);
                    mediaList.add(info);
                    playIndex = 0;
                    toolbar.setTitle(info.getName());
                    MyApplication.instance.getMainService(serviceCallback);
                } else {
                    showFileNotFoundDialog();
                }
            } else {
                boolean isExist = false;
                // Finds the opened file by absolute path; with duplicates the last match wins.
                for (int i = 0; i < mediaList.size(); i++) {
                    if (mediaList.get(i).getAbsolutePath().equals(filePath)) {
                        playIndex = i;
                        isExist = true;
                    }
                }
                if (isExist) {
                    Logger.debug(TAG, "initData intent isExist:" + isExist);
                    MediaInfo playItem = mediaList.get(playIndex);
                    toolbar.setTitle(playItem.getName());
                    MyApplication.instance.getMainService(serviceCallback);
                } else {
                    // A file missing from its folder's scan results falls back to a single-item
                    // list, the same as when the folder has no videos at all.
                    File file = new File(filePath);
                    if (file.exists() && file.isFile()) {
                        mediaList = new ArrayList<>();
                        MediaInfo info = new MediaInfo();
                        info.setId("1");
                        info.setName(file.getName());
                        info.setLength((int) file.length());
                        info.setType(MediaInfo.MediaType.VIDEO);
                        info.setPath(dir);
                        mediaList.add(info);
                        playIndex = 0;
                        toolbar.setTitle(info.getName());
                        MyApplication.instance.getMainService(serviceCallback);
                    } else {
                        showFileNotFoundDialog();
                    }
                }
            }
        }
    };

}
