/*
 * Shows a portrait audio preview screen for one item of a media list passed in the launching
 * intent, and drives its playback through a player obtained from a service. onCreate reads the
 * intent extras and builds the toolbar, album image and control bar, then asks the application for
 * the service. When the service arrives, the callback stores the player and registers play and
 * share listeners; unless the screen was opened from a notification, it also hands the player the
 * list and starts at the chosen position. Control-bar events go to the player, and player events
 * come back to update the title, album art, progress and buttons. onDestroy either releases the
 * player or shows its notification, and detaches the listeners and the handler.
 */
package com.obdano.multiscreenHelper.box.mediacloud;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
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

import java.util.List;

public class MediaAudioPreActivity extends BaseActivity {

    private final static String TAG = "MediaAudioPreActivity";

    /**
     * Index into mediaList of the shown item; it starts from the "pos" extra, moves when startPlay
     * reports a new track, and goes back to the caller in finish.
     */
    private int position;
    /**
     * Read from the "list" extra and indexed with position without a bounds check in initViews,
     * initToolbar and the service callback.
     */
    private List<MediaInfo> mediaList;

    private Toolbar toolbar;
    private View controlBarView;
    private View sharePromptView;
    private MediaControllerView controlBar;
    private MediaTipController sharePromptHelper;
    private MainService mainService;
    /**
     * Stays null until serviceCallback runs; the controller listener calls it without null checks,
     * so it relies on the callback having run first.
     */
    private MainService.PlaybackController player;
    private ImageView albumView;//専辑封面

    /**
     * True when launched from the notification; the player then keeps its own list and track
     * instead of being restarted.
     */
    private boolean fromNotify = false;
    private static final int MSG_CHECK_FOREGROUND = 3;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.media_audio_pre_activity);
        // initData must come before initViews, because the toolbar title and album art read
        // mediaList at position.
        initData();
        initViews();
        // The service is delivered later through serviceCallback, so player is not yet set when
        // onCreate returns.
        MyApplication.instance.getMainService(serviceCallback);
        Logger.debug(TAG, "onCreate");
        if (MyApplication.mainService != null) {
            // The handler is attached here only when the service already exists, and onDestroy
            // detaches it.
            MyApplication.mainService.setmAudioHandler(handler);
        }
    }

    @Override
    protected void onResume() {
        Logger.debug(TAG, "onResume");
        super.onResume();
        // Shake listening and "Media" progress reporting start here and are stopped in onPause, so
        // the two calls stay paired with the visible lifetime.
        controlBar.startListenShake();
        ProtocolCommands.getStartProgressOrState("Media");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.debug(TAG, "onPause");
        controlBar.stopListenShake();
        ProtocolCommands.getStopProgressOrState("Media");
    }

    @Override
    protected void onDestroy() {
        Logger.debug(TAG, "onDestroy");
        controlBar.destroy();
        // player is null if the service never called back.
        if (player != null) {
            // With no sharing and no playback the player has nothing left to do, so its list is
            // cleared and it is released; otherwise it keeps running and shows its notification.
            if (!player.sharing && !player.isPlaying()) {
                player.mediaList = null;
                player.release();
            } else {
                player.showNotify();
            }
            player.removeMediaPlayStateListener(playStateListener);
            player.removeMediaSharedStateListener(sharedStateListener);
        }
        if (MyApplication.mainService != null) {
            MyApplication.mainService.setmAudioHandler(null);
        }
        // Drops any pending MSG_CHECK_FOREGROUND message so the handler does not run after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("position", position);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    public void initData() {
        Intent i = getIntent();
        position = i.getIntExtra("pos", 0);
        mediaList = (List<MediaInfo>) i.getSerializableExtra("list");
        fromNotify = i.getBooleanExtra("from_notify", false);
    }

    private void initViews() {
        initToolbar();
        controlBarView = findViewById(R.id.meida_audio_control_bar);
        albumView = (ImageView) findViewById(R.id.media_audio_pre_album);
        controlBar = new MediaControllerView(this, controlBarView, MediaInfo.MediaType.AUDIO);
        controlBar.setMediaControllerListener(controllerListener);

        loadAlbumArt(mediaList.get(position), albumView);

        initShareTip();
    }

    private void initShareTip() {
        sharePromptView = findViewById(R.id.media_audio_share_tip);
        sharePromptHelper = new MediaTipController(this, sharePromptView);
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_audio_pre_activity);

        toolbar.setTitle(mediaList.get(position).getName());

        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            // Back is handled by calling finish directly, so the default back handling is skipped.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void loadAlbumArt(MediaInfo mediaInfo, ImageView albumView) {
        // While the thumbnail loads, and if it fails, the default audio background is shown
        // instead.
        Glide.with(this)
                .load(mediaInfo.getThumbPath())
                .placeholder(R.drawable.media_audio_default_bg)
                .error(R.drawable.media_audio_default_bg)
                .fitCenter()
                .into(albumView);
    }

    private MediaControllerView.MediaControllerListener controllerListener = new MediaControllerView.MediaControllerListener() {

        @Override
        public void shared(boolean checkNet, String errorInfo) {
            // The tip state is saved and the bar is put into its sharing state before checkNet
            // picks share or stopShare. The same analytics event is logged either way.
            sharePromptHelper.save();
            controlBar.sharing();
            if (checkNet) {
                player.share();
            } else {
                player.stopShare();
            }
            AnalyticsEvents.onMobclickAgentEvent(MyApplication.instance.getApplicationContext(),
                    "ToolBox_Share_Music", "Share_Music_Number", "\u97f3\u4e50\u6570\u91cf");
        }

        @Override
        public void seek(SeekBar seekBar, int progress, boolean fromUser) {
            // Only drags by the user seek the player, so progress set by the code does not feed
            // back into a seek.
            if (fromUser) {
                player.seek(progress);
            }
        }

        @Override
        public void previous() {
            // At the first track a toast is shown and nothing is sent to the player.
            if (player.hasPrevious()) {
                // While sharing, the bar is put back into its sharing state before the track
                // changes.
                if (player.sharing) {
                    controlBar.sharing();
                }
                player.previous();
                AnalyticsEvents.onMobclickAgentEvent(MyApplication.instance.getApplicationContext(),
                        "ToolBox_Share_Music", "Share_Music_Number", "\u97f3\u4e50\u6570\u91cf");
            } else {
                Toast.makeText(MediaAudioPreActivity.this, R.string.no_previous, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onPlay() {
            player.resume();
        }

        @Override
        public void onPause() {
            player.pause();
        }

        @Override
        public void next() {
            // At the last track a toast is shown instead of advancing.
            if (player.hasNext()) {
                if (player.sharing) {
                    controlBar.sharing();
                }
                player.next();
                AnalyticsEvents.onMobclickAgentEvent(MyApplication.instance.getApplicationContext(),
                        "ToolBox_Share_Music", "Share_Music_Number", "\u97f3\u4e50\u6570\u91cf");
            } else {
                Toast.makeText(MediaAudioPreActivity.this, R.string.no_next, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void rotationLeft() {
        }

        @Override
        public void rotationRight() {
        }

    };

    public MainService.PlayStateListener playStateListener = new MainService.PlayStateListener() {

        @Override
        public void showProgress(int progress, int bufferProgress) {
            controlBar.progressChange(progress, bufferProgress);
        }

        @Override
        public void startPlay(int pos) {
            // A position outside the list is ignored; with three items, pos 3 leaves the screen
            // unchanged. Otherwise the title, play button, progress, duration and album art are
            // reset for the new track.
            if (mediaList.size() > pos) {
                MediaInfo mediaInfo = mediaList.get(pos);
                position = pos;
                toolbar.setTitle(mediaInfo.getName());
                controlBar.updatePlayBtnState(true);
                controlBar.setProgress(0);
                controlBar.setDuration(mediaInfo.getDuration());
                loadAlbumArt(mediaInfo, albumView);
            }
        }

        @Override
        public void onCompletion(int pos) {
            controlBar.updatePlayBtnState(false);
        }

        @Override
        public void onFinish(int finishID) {
            Logger.debug(TAG, "audio pre onFinish");
            // Both branches close the screen, and an active share is stopped first.
            if (player.sharing) {
                player.stopShare();
                finish();
            } else {
                finish();
            }
        }

        @Override
        public void release() {
        }

        @Override
        public void onError(int what, int extra) {
        }

        @Override
        public void onVideoSizeChangeListener(int width, int height) {
        }

        @Override
        public void onPause() {
            Logger.debug(TAG, "MediaPlayStateListener.onPause");
            controlBar.updatePlayBtnState(false);
        }

        @Override
        public void onResume() {
            controlBar.updatePlayBtnState(true);
        }

    };

    public MainService.ShareStateListener sharedStateListener = new MainService.ShareStateListener() {

        @Override
        public void onStopShared() {
            controlBar.shareExit();
        }

        @Override
        public void onSharedSuccessed() {
            // On success the bar is refreshed from the player's actual play and share state before
            // the sharing state is cleared.
            controlBar.setPlayState(player.isPlaying());
            controlBar.setShareState(player.sharing);
            controlBar.shareFinish();
        }

        @Override
        public void onSharedFail(int status) {
            controlBar.shareExit();
        }

        @Override
        public void onShareExit() {
            controlBar.shareExit();
        }

    };

    private MyApplication.ServiceCallback serviceCallback = new MyApplication.ServiceCallback() {

        @Override
        public void callback(MainService service) {
            mainService = service;
            player = mainService.getPlayer();
            // The play listener is registered before start, so it is already in place when
            // playback begins.
            player.setMediaPlayStateListener(playStateListener);
            player.autoPlay = true;
            // From the notification, the player keeps its current list and track, and only the
            // controls are synced to it.
            if (!fromNotify) {
                player.mediaList = mediaList;
                player.start(position, null);
            }
            // The duration comes from the intent's list at position, not from the player.
            MediaInfo mediaInfo = mediaList.get(position);
            player.setMediaSharedStateListener(sharedStateListener);
            controlBar.setPlayState(player.isPlaying());
            controlBar.setDuration(mediaInfo.getDuration());
            controlBar.setShareState(player.sharing);
            // The notification is hidden while this screen shows the controls; onDestroy may show
            // it again.
            player.closeNotify();
        }
    };

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only MSG_CHECK_FOREGROUND is handled; other codes fall through and are ignored.
			switch (msg.what) {
			case MSG_CHECK_FOREGROUND:
				// Progress reports are requested again only when this activity is at the top of
				// the front task.
				if (isActivityOnTop(MediaAudioPreActivity.this,
						"com.obdano.multiscreenHelper.box.mediacloud.MediaAudioPreActivity")) {
					ProtocolCommands.getStartProgressOrState("Media");
				}
				break;
			}
		}
	};

	/**
	 * Compares the top activity of the most recent running task with className. It returns false
	 * for a null context, an empty name or an empty task list.
	 */
	private boolean isActivityOnTop(Context context, String className) {
		if (context != null && !TextUtils.isEmpty(className)) {
			ActivityManager mActivityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> mRunningActivities = mActivityManager
					.getRunningTasks(1);
			if (mRunningActivities != null && mRunningActivities.size() > 0
					&& className.equals(mRunningActivities.get(0).topActivity.getClassName())) {
				return true;
			} else
				return false;
		}
		return false;
	}
}
