/*
 * Plays a local audio file handed over by another app through a view or send intent, together with
 * the other tracks indexed in the same folder, using the shared playback controller held by
 * MainService. onCreate builds the views, and once storage permission is granted initData turns
 * the intent's URI into a file path and starts an audio scan. The scan's finish callback picks the
 * track list and starting index, then asks the application for MainService. serviceCallback then
 * attaches the listeners and starts playback. From there, control-bar actions drive the player and
 * player events update the toolbar, progress and album art; on destroy, playback moves to a
 * notification if it is still playing or sharing, or is released otherwise.
 */
package com.obdano.multiscreenHelper.box.mediacloud;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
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

public class MediaAudioPlugActivity extends AppCompatActivity {


    private static final String TAG = "MediaAudioPlugActivity";
    /**
     * Passed to setResult in finish, together with a "position" extra holding currentIndex.
     */
    private static final int RESULT_CODE = 2;
    private Toolbar toolbar;
    MediaStoreUtils mediaStoreUtils;
    /**
     * Position in mediaList; it stays 0 unless the scan finds a match or the player reports a
     * track through startPlay, and it is returned to the caller in finish.
     */
    private int currentIndex;
    /**
     * Null until the scan callback fills it; it is handed to the player unless the activity was
     * opened from the notification.
     */
    private List<MediaInfo> mediaList;
    private MainService mainService;
    private MainService.PlaybackController player;
    private MediaControllerView controlBar;
    private View controlBarView;
    private ImageView albumView;
    private String filePath;
    private Dialog dialog;
    /**
     * Read from the "from_notify" extra in initData; when true, serviceCallback leaves the
     * player's current list and track untouched and only syncs the UI.
     */
    private boolean fromNotify = false;

    /**
     * Registered in serviceCallback and removed in onDestroy, so these callbacks only reach the
     * activity while it is attached to the player.
     */
    public MainService.PlayStateListener playStateListener = new MainService.PlayStateListener() {

        @Override
        public void showProgress(int totalMillis, int progress) {
            controlBar.progressChange(totalMillis, progress);
        }

        @Override
        public void startPlay(int index) {
            // The player's index is looked up in this activity's list, so this relies on the
            // player playing from the same list that serviceCallback gives it.
            MediaInfo mediaInfo = mediaList.get(index);
            currentIndex = index;
            toolbar.setTitle(mediaInfo.getName());
            controlBar.updatePlayBtnState(true);
            controlBar.setProgress(0);
            controlBar.setDuration(mediaInfo.getDuration());
            // Glide.with(activity) ties the thumbnail request to this activity's lifecycle, so a
            // late load is dropped once the activity is destroyed.
            Glide.with(MediaAudioPlugActivity.this)
                    .load(mediaInfo.getThumbPath())
                    .into(albumView);

        }

        @Override
        public void onCompletion(int index) {
            controlBar.updatePlayBtnState(false);
        }

        @Override
        public void onError(int what, int extra) {
        }

        @Override
        public void onVideoSizeChangeListener(int width, int height) {

        }

        @Override
        public void onFinish(int index) {
            Logger.debug(TAG, "audio plug onFinish");
            // When the player is sharing, sharing is stopped before the activity closes; either
            // way the overridden finish returns the current index to the caller.
            if (player.sharing) {
                player.stopShare();
                finish();
            } else {
                finish();
            }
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

        @Override
        public void release() {

        }
    };

    /**
     * Every outcome except success returns the control bar to its non-sharing state; success
     * copies the player's play and share flags onto the bar.
     */
    public MainService.ShareStateListener sharedStateListener = new MainService.ShareStateListener() {
        @Override
        public void onStopShared() {
            controlBar.shareExit();
        }

        @Override
        public void onSharedSuccessed() {
            controlBar.setPlayState(player.isPlaying());
            controlBar.setShareState(player.sharing);
            controlBar.shareFinish();
        }

        @Override
        public void onSharedFail(int err) {
            controlBar.shareExit();
        }

        @Override
        public void onShareExit() {
            controlBar.shareExit();
        }
    };

    /**
     * Runs only after audioLoadListener has set mediaList and currentIndex, which this method
     * reads without checks.
     */
    private MyApplication.ServiceCallback serviceCallback = new MyApplication.ServiceCallback() {
        @Override
        public void callback(MainService service) {
            mainService = service;
            player = mainService.getPlayer();
            // The state listener is attached before start so that the startPlay event for the
            // first track reaches this activity.
            player.setMediaPlayStateListener(playStateListener);
            player.autoPlay = true;
            // When the activity was opened from the notification, the player keeps its list and
            // current track and is not restarted.
            if (!fromNotify) {
                player.mediaList = mediaList;
                player.start(currentIndex, null);
            }
            MediaInfo mediaInfo = mediaList.get(currentIndex);
            player.setMediaSharedStateListener(sharedStateListener);
            controlBar.setPlayState(player.isPlaying());
            controlBar.setDuration(mediaInfo.getDuration());
            controlBar.setShareState(player.sharing);
            // The notification is hidden while this screen shows the controls; onDestroy shows it
            // again if playback or sharing continues.
            player.closeNotify();
        }
    };
    private MediaControllerView.MediaControllerListener controllerListener = new MediaControllerView.MediaControllerListener() {

        @Override
        public void seek(SeekBar seekBar, int value, boolean fromUser) {
            // SeekBar reports changes made by code, such as progress updates, with fromUser false;
            // ignoring them keeps those updates from being sent back as seeks.
            if (fromUser) {
                player.seek(value);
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
            // At either end of the list a toast is shown and the player is not called.
            if (player.hasNext()) {
                // While sharing, the bar shows its sharing indicator until the share listener
                // reports the result for the new track.
                if (player.sharing) {
                    controlBar.sharing();
                }
                player.next();
                AnalyticsEvents.onMobclickAgentEvent(MyApplication.instance.getApplicationContext(),"ToolBox_Share_Music",
                        "Share_Music_Number","音乐数量");
            } else {

                Toast.makeText(MediaAudioPlugActivity.this, R.string.no_next, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void previous() {
            if (player.hasPrevious()) {
                if (player.sharing) {
                    controlBar.sharing();
                }
                player.previous();
                AnalyticsEvents.onMobclickAgentEvent(MyApplication.instance.getApplicationContext(),"ToolBox_Share_Music",
                        "Share_Music_Number","音乐数量");

            } else {
                Toast.makeText(MediaAudioPlugActivity.this, R.string.no_previous, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void shared(boolean share, String ip) {
            // The sharing indicator is shown both when starting and when stopping;
            // sharedStateListener clears it or finishes it once the player reports back.
            controlBar.sharing();
            if (share) {
                player.share();
                AnalyticsEvents.onMobclickAgentEvent(MyApplication.instance.getApplicationContext(),"ToolBox_Share_Music",
                        "Share_Music_Number","音乐数量");
            } else {
                 player.stopShare();
            }
        }

        @Override
        public void rotationLeft() {

        }

        @Override
        public void rotationRight() {

        }
    };


    /**
     * initViews must run before initData, because the scan callback and onResume use toolbar and
     * controlBar. Request code 11 is matched in onRequestPermissionsResult.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.media_audio_pre_activity);
        initViews();
        if (ContextCompat.checkSelfPermission(getApplication(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            initData();
        } else {
            ActivityCompat.requestPermissions(MediaAudioPlugActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
        }
        Logger.debug(TAG, "onCreate");

    }

    @Override
    protected void onResume() {
        Logger.debug(TAG, "onResume");
        super.onResume();
        // Shake detection runs only while the activity is in the foreground and is stopped again
        // in onPause.
        controlBar.startListenShake();
        AnalyticsEvents.onMobclickAgentEvent(this,"Media_Plug","type","音乐");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.debug(TAG, "onPause");
        controlBar.stopListenShake();
    }


    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String permissions[],
            int[] grantResults) {
        switch (requestCode) {
            case 11: {
                if (permissions.length > 0 && grantResults.length > 0
                        && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initData();
                } else {
                    // After a denial, a false rationale flag means the system will no longer show
                    // the prompt, so the user is sent to NSDialogActivity instead. It is started
                    // from the application context, which needs FLAG_ACTIVITY_NEW_TASK. The
                    // activity finishes on any denial.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Intent i = new Intent(getApplicationContext(),NSDialogActivity.class);
                        Bundle bundle =new Bundle();
                        bundle.putString("message",getApplicationContext().getResources().getString(R.string.media_permissions_remind));
                        bundle.putString("ok", getApplicationContext().getResources().getString(R.string.ns_go_ok));
                        i.putExtras(bundle);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplicationContext().startActivity(i);
                    }
                    finish();
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        Logger.debug(TAG, "onDestroy");
        controlBar.destroy();
        // player stays null if the service was never reached, for example when permission was
        // denied or the file was not found.
        if (player != null) {
            // Playback that is still running or shared is handed to a notification instead of
            // being stopped.
            if (player.sharing || player.isPlaying()) {
                player.showNotify();
            } else {
                player.release();
            }
            player.removeMediaPlayStateListener(playStateListener);
            player.removeMediaSharedStateListener(sharedStateListener);
        }
        super.onDestroy();
    }

    /**
     * Overridden so that every exit (back key, home button, onFinish and the error dialog) sets
     * the result with the current position.
     */
    @Override
    public void finish() {
        Intent playerIntent = new Intent();
        playerIntent.putExtra("position", currentIndex);
        setResult(RESULT_CODE, playerIntent);
        super.finish();
    }

    /**
     * Sets filePath and fromNotify, then starts a scan that reports through audioLoadListener. A
     * view intent whose scheme is neither content nor file leaves filePath null, so the listener
     * shows the error dialog.
     */
    public void initData() {
        mediaStoreUtils = new MediaStoreUtils();
        mediaStoreUtils.setAudioLoadFinished(audioLoadListener);
        Intent intent = getIntent();
        fromNotify = intent.getBooleanExtra("from_notify", false);
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Logger.debug(TAG, intent.getData().getPath());
            Uri uri = intent.getData();
            String scheme = uri.getScheme();
            Logger.debug(TAG, "initData intent Bundle scheme" + scheme);
            // Content URIs are resolved to a file path through MediaStoreUtils.dataPath; file URIs
            // already carry the path.
            if (scheme.equals("content")) {
                filePath = MediaStoreUtils.dataPath(getContentResolver(), uri);
            } else if (scheme.equals("file")) {
                filePath = uri.getPath();
            }
            mediaStoreUtils.scanMediaDir(this, 1, false);
        } else if (Intent.ACTION_SEND.equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            if (bundle.containsKey(Intent.EXTRA_STREAM)) {
                Uri uri = bundle.getParcelable(Intent.EXTRA_STREAM);
                Logger.debug(TAG, "initData intent Bundle uri" + uri.toString());

                String scheme = uri.getScheme();
                Logger.debug(TAG, "initData intent Bundle uri scheme" + scheme);
                if (scheme.equals("content")) {
                    filePath = MediaStoreUtils.dataPath(getContentResolver(), uri);
                } else if (scheme.equals("file")) {
                    filePath = uri.getPath();
                }
                mediaStoreUtils.scanMediaDir(this, 1, false);
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
        }
    }

    /**
     * The list is chosen by folder name. For example, "/sdcard/Music/Jazz/a.mp3" gives path
     * "/sdcard/Music/Jazz" and dirName "Jazz", which is the key into audioFolderMap.
     */
    private MediaStoreUtils.AudioLoadListener audioLoadListener = new MediaStoreUtils.AudioLoadListener() {
        @Override
        public void finish() {
            if (filePath == null) {
                showFileErrorDialog();
                return;
            }
            String path = filePath.substring(0, filePath.lastIndexOf("/"));
            String dirName = path.substring(path.lastIndexOf("/") + 1);
            mediaList = MediaStoreUtils.audioFolderMap.get(dirName);
            // An empty or missing folder entry falls back to a one-item list built from the file
            // itself; the service is requested only if the file exists.
            if (mediaList == null || mediaList.size() == 0) {
                // Folder not indexed: play the single file on its own if it exists
                File file = new File(filePath);
                if (file.exists() && file.isFile()) {
                    mediaList = new ArrayList<>();
                    MediaInfo audio = new MediaInfo();
                    audio.setId("1");
                    audio.setName(file.getName());
                    audio.setLength((int) file.length());
                    audio.setType(MediaInfo.MediaType.AUDIO);
                    audio.setPath(path);
                    mediaList.add(audio);
                    currentIndex = 0;
                    if (toolbar != null)
                        toolbar.setTitle(audio.getName());
                    MyApplication.instance.getMainService(serviceCallback);
                } else {
                    showFileErrorDialog();
                }
            } else {
                // The loop keeps the last entry whose absolute path equals filePath. If nothing
                // matches, currentIndex keeps its earlier value, 0 by default, so the first track
                // in the folder plays.
                for (int i = 0; i < mediaList.size(); i++) {
                    MediaInfo mediaInfo = mediaList.get(i);
                    if (mediaInfo.getAbsolutePath().equals(filePath)) {
                        currentIndex = i;
                    }
                }
                MediaInfo mediaInfo = mediaList.get(currentIndex);
                toolbar.setTitle(mediaInfo.getName());
                MyApplication.instance.
                        getMainService(serviceCallback);
            }

        }
    };

    /**
     * controlBar wraps the included control-bar layout and gets its listener here, before any
     * permission or scan work.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_audio_pre_activity);
        setSupportActionBar(toolbar);
        controlBarView = findViewById(R.id.meida_audio_control_bar);
        albumView = (ImageView) findViewById(R.id.media_audio_pre_album);
        controlBar = new MediaControllerView(this, controlBarView, MediaInfo.MediaType.AUDIO);
        controlBar.setMediaControllerListener(controllerListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through the overridden finish so that the result carries the current
        // position.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Any dialog still showing is cancelled first so that only one stays open. The new dialog
     * cannot be cancelled, so only the confirm button closes it, and that button also finishes the
     * activity.
     */
    private void showFileErrorDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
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
