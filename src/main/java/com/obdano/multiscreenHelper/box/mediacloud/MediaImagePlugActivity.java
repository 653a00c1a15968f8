/*
 * Shows the images of one folder in a swipeable pager, opened from a view or send intent and
 * linked to the shared playback controller. initData resolves the file path and starts a media
 * scan, and imageLoadListener uses the result to fill mediaList, select the opened file and
 * request MainService. serviceCallback then hands the list and index to the controller and
 * registers play and share listeners, so a slideshow or sharing session drives the pager and
 * control bar. Control bar actions and swipes go to the controller; swipes are forwarded only
 * while no slideshow is running. currentIndex and isPlaying are shared by the pager callbacks, the
 * controller listeners and the adapter.
 */
package com.obdano.multiscreenHelper.box.mediacloud;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.intelligentControl.NSDialogActivity;
import com.obdano.multiscreenHelper.receiver.MainService;
import com.obdano.multiscreenHelper.util.AsynctaskForExecutor;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;
import com.obdano.multiscreenHelper.util.BitmapUtil;
import com.obdano.multiscreenHelper.util.Logger;
import com.obdano.multiscreenHelper.views.ImagePreView;
import com.obdano.multiscreenHelper.views.TouchImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MediaImagePlugActivity extends AppCompatActivity {
    private static final String TAG = "MediaImagePlugActivity";

    private Toolbar toolbar;
    private View controlBar;
    private MediaControllerView mediaControl;

    /**
     * Absolute path of the opened image, set in initData from a content or file URI; if it is
     * still null when the scan finishes, the file-not-found dialog is shown.
     */
    private String filePath;

    /**
     * True while the slideshow runs. While set, pager touch and the previous/next buttons are
     * disabled, and page changes are not forwarded to the controller.
     */
    private boolean isPlaying = false;
    /**
     * Read from the "from_notify" extra; when true, serviceCallback keeps the controller's current
     * list and position instead of restarting it.
     */
    private boolean fromNotify = false;

    /**
     * Null until serviceCallback runs, which is why the touch and rotation handlers check it
     * first.
     */
    private MainService.PlaybackController player;
    private ImagePreView imagePager;
    private PreViewAdapter adapter;
    /**
     * Images of the opened file's folder, or a single entry for a lone file; the adapter reads
     * this field directly, so it must be assigned before the adapter is attached.
     */
    private List<MediaInfo> mediaList;
    /**
     * Index of the page shown, updated by onPageSelected, and by startPlay while the controller
     * loops.
     */
    private int currentIndex;

    /**
     * Screen size in pixels, read once in onCreate; used as decode bounds and passed along with
     * touch events to the controller.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Single-thread executor created lazily by loadImage, so decodes run one after another; shut
     * down in onDestroy.
     */
    private ExecutorService executor;
    /**
     * Most recent decode task, kept so that a running one can be cancelled when a newer load
     * starts.
     */
    private AsynctaskForExecutor<Object, Object, Void> loadTask;
    /**
     * Last file-not-found dialog, cancelled before a new one is built so that only one is on
     * screen at a time.
     */
    private Dialog dialog;

    private MainService mainService;

    /**
     * Runs once MainService is available; it is requested only at the end of
     * imageLoadListener.finish, after mediaList and currentIndex are set. It binds the controller,
     * loads the list unless opened from the notification, and then syncs pager touch, buttons,
     * share state and play state with the controller.
     */
    private MyApplication.ServiceCallback serviceCallback = new MyApplication.ServiceCallback() {
        @Override
        public void callback(MainService service) {
            mainService = service;
            player = mainService.getPlayer();
            // Falls back to the controller's current sharing flag when the intent carries no
            // "is_share" extra.
            player.sharing = getIntent().getBooleanExtra("is_share", player.sharing);
            player.autoPlay = true;
            player.setMediaPlayStateListener(playStateListener);
            player.setMediaSharedStateListener(shareStateListener);
            if (!MediaImagePlugActivity.this.fromNotify) {
                player.mediaList = mediaList;
                // The list is started first so that the following resume or pause applies to the
                // newly loaded position.
                player.start(currentIndex, null);
                if (isPlaying) {
                    player.resume();
                } else {
                    player.pause();
                }
            }

            // While playing, touch and manual navigation are blocked so that the user cannot move
            // pages against the slideshow.
            imagePager.setTouchable(!isPlaying);
            mediaControl.setEnabled(R.id.media_control_next, !isPlaying);
            mediaControl.setEnabled(R.id.media_control_previous, !isPlaying);
            mediaControl.setShareState(player.sharing);
            mediaControl.setPlayState(player.looping);
            // Counterpart of showNotify in onDestroy, which raises the notification when the
            // activity goes away while sharing.
            player.closeNotify();
        }
    };

    /**
     * Callbacks from the controller that keep the pager and play button in step with playback.
     */
    public MainService.PlayStateListener playStateListener = new MainService.PlayStateListener() {
        @Override
        public void showProgress(int duration, int position) {
        }

        @Override
        public void startPlay(int currentIndex) {

            // currentIndex is set before setCurrentItem, so the resulting onPageSelected sees
            // equal values and issues no extra next or previous. Example: looping reaches index 3,
            // currentIndex becomes 3, and the pager animates to page 3.
            if (player.looping) {
                MediaImagePlugActivity.this.currentIndex = currentIndex;
                imagePager.setCurrentItem(currentIndex, true);
            }
        }

        @Override
        public void onCompletion(int current) {

        }

        // End of the list reached: a toast is shown and the play button shows the paused state.
        @Override
        public void onFinish(int currentIndex) {
            Toast.makeText(MediaImagePlugActivity.this, R.string.no_next, Toast.LENGTH_SHORT).show();
            mediaControl.updatePlayBtnState(false);
        }

        @Override
        public void onError(int what, int current) {

        }

        @Override
        public void onVideoSizeChangeListener(int width, int height) {

        }

        // Both state callbacks only flip the play button, so it follows pauses and resumes that
        // start in the controller as well.
        @Override
        public void onPause() {
            mediaControl.updatePlayBtnState(false);
        }

        @Override
        public void onResume() {
            mediaControl.updatePlayBtnState(true);
        }

        @Override
        public void release() {

        }
    };

    /**
     * Stopping and exiting a share both reset the control bar's share toggle.
     */
    public MainService.ShareStateListener shareStateListener = new MainService.ShareStateListener() {
        @Override
        public void onStopShared() {
            mediaControl.shareExit();
        }

        @Override
        public void onSharedSuccessed() {

        }

        @Override
        public void onSharedFail(int reason) {

        }

        @Override
        public void onShareExit() {
            mediaControl.shareExit();
        }
    };

    /**
     * Receives control bar actions. Navigation moves only the pager, and the pager's page change
     * listener then tells the controller.
     */
    private MediaControllerView.MediaControllerListener mediaControllerListener = new MediaControllerView.MediaControllerListener() {
        @Override
        public void shared(boolean isChecked, String ip) {
            // Checking the toggle starts sharing through the controller and records an analytics
            // event; unchecking stops it.
            if (isChecked) {
                player.share();
                AnalyticsEvents.onMobclickAgentEvent(MyApplication.instance.getApplicationContext(), "ToolBox_Share_Photo", "Share_Photo_Number", "图片数量");
            } else {
                player.stopShare();
            }
        }

        @Override
        public void seek(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void previous() {
            // Example: currentIndex 4 gives setCurrentItem(3); onPageSelected(3) sees 4 > 3 and
            // calls player.previous(), then sets currentIndex to 3.
            if (player.hasPrevious()) {
                imagePager.setCurrentItem(currentIndex - 1, true);
                AnalyticsEvents.onMobclickAgentEvent(MyApplication.instance.getApplicationContext(), "ToolBox_Share_Photo", "Share_Photo_Number", "图片数量");
            } else {
                Toast.makeText(MediaImagePlugActivity.this, R.string.no_previous, Toast.LENGTH_SHORT).show();
            }
        }

        // isPlaying is set before the buttons are updated, because setEnabled reads !isPlaying.
        @Override
        public void onPlay() {
            isPlaying = true;
            player.resume();
            imagePager.setTouchable(false);
            mediaControl.setEnabled(R.id.media_control_next, !isPlaying);
            mediaControl.setEnabled(R.id.media_control_previous, !isPlaying);
        }

        // Mirror of onPlay: pauses the controller and gives touch and manual navigation back.
        @Override
        public void onPause() {
            isPlaying = false;
            player.pause();
            imagePager.setTouchable(true);
            mediaControl.setEnabled(R.id.media_control_next, !isPlaying);
            mediaControl.setEnabled(R.id.media_control_previous, !isPlaying);
        }

        @Override
        public void next() {
            // Same path as previous: the pager moves to currentIndex + 1 and onPageSelected calls
            // player.next().
            if (player.hasNext()) {
                imagePager.setCurrentItem(currentIndex + 1, true);
                AnalyticsEvents.onMobclickAgentEvent(MyApplication.instance.getApplicationContext(), "ToolBox_Share_Photo", "Share_Photo_Number", "图片数量");
            } else {
                Toast.makeText(MediaImagePlugActivity.this, R.string.no_next, Toast.LENGTH_SHORT).show();
            }
        }

        // The local view always rotates; the controller is told only while sharing, so the shared
        // image turns with it.
        @Override
        public void rotationLeft() {
            imagePager.rotationLeft();
            if (player != null && player.sharing) {
                player.leftRotation();
            }
        }

        @Override
        public void rotationRight() {
            imagePager.rotationRight();
            if (player != null && player.sharing) {
                player.rightRotation();
            }
        }
    };

    /**
     * The orientation and the overlay action bar feature are requested before super.onCreate and
     * setContentView; Android rejects requestFeature once content has been set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.media_image_pre_activity);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // Views are built before the permission check because initData and the listeners it
        // triggers use the pager, toolbar and control bar.
        initViews();

        // Without storage permission, the request uses code 11 and initData waits for
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getApplication(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    11);
        } else {
            initData();
        }

    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_image_pre_activity);
        setSupportActionBar(toolbar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mediaControl.startListenShake();
        AnalyticsEvents.onMobclickAgentEvent(this, "Media_Plug", "type", "图片");
    }

    @Override
    protected void onPause() {
        super.onPause();
        mediaControl.stopListenShake();
    }


    /**
     * Handles request code 11 from onCreate: if granted, initData runs; if denied, the activity
     * finishes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 11: {
                if (permissions.length > 0 && grantResults.length > 0
                        && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    initData();

                } else {

                    // shouldShowRequestPermissionRationale returns false when the user chose not
                    // to be asked again; only then is the reminder dialog activity opened.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        Intent intent = new Intent(getApplicationContext(), NSDialogActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("message", getApplicationContext().getResources().getString(R.string.media_permissions_remind));
                        bundle.putString("ok", getApplicationContext().getResources().getString(R.string.ns_go_ok));
                        intent.putExtras(bundle);
                        // NEW_TASK is required because the activity is started from the
                        // application context rather than from this activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplicationContext().startActivity(intent);

                    }

                    finish();
                }
                break;
            }
        }

    }


    /**
     * Tears down the control bar and detaches both listeners from the controller, which outlives
     * this activity.
     */
    @Override
    protected void onDestroy() {
        mediaControl.destroy();
        if (player != null) {
            if (player.sharing) {
                player.showNotify();
            }
            player.removeMediaPlayStateListener(playStateListener);
            player.removeMediaSharedStateListener(shareStateListener);
        }
        if (executor != null) {
            // shutdownNow interrupts a decode that is still running on the executor.
            executor.shutdownNow();
        }
        super.onDestroy();
    }

    /**
     * Created in initData; its scan reports completion through imageLoadListener.
     */
    MediaStoreUtils mediaStoreUtils;

    /**
     * Resolves filePath from the intent's data URI (view) or its EXTRA_STREAM (send) and starts a
     * scan. A content URI with no data path shows the dialog and skips the scan. Schemes other
     * than content and file leave filePath null, so the listener shows the dialog once the scan
     * ends.
     */
    private void initData() {

        mediaStoreUtils = new MediaStoreUtils();
        mediaStoreUtils.setImageLoadFinished(imageLoadListener);

        // Reset here; imageLoadListener later moves it to the opened file.
        currentIndex = 0;

        Intent intent = getIntent();
        Logger.debug(TAG, "type:" + intent.getType());

        // Read before the scan so that serviceCallback, which runs later, sees it.
        fromNotify = intent.getBooleanExtra("from_notify", false);

        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Logger.debug(TAG, intent.getData().getPath());
            Uri uri = intent.getData();
            String media_scheme = uri.getScheme();
            Logger.debug(TAG, "initData intent Bundle scheme" + media_scheme);
            if (media_scheme.equals("content")) {
                filePath = MediaStoreUtils.dataPath(getContentResolver(), uri);
                if (filePath == null) {
                    showFileNotFoundDialog();
                    return;
                }
            } else if (media_scheme.equals("file")) {
                filePath = uri.getPath();
            }
            mediaStoreUtils.scanMediaDir(this, 0, false);
        } else if (Intent.ACTION_SEND.equals(intent.getAction())) {
            Bundle bundle_send = intent.getExtras();
            if (bundle_send.containsKey(Intent.EXTRA_STREAM)) {
                Uri ImagePath = (Uri) bundle_send.getParcelable(Intent.EXTRA_STREAM);
                Logger.debug(TAG, "initData intent Bundle uri" + ImagePath.toString());
                String scheme = ImagePath.getScheme();
                Logger.debug(TAG, "initData intent Bundle uri scheme" + scheme);

                if (scheme.equals("content")) {
                    filePath = MediaStoreUtils.dataPath(getContentResolver(), ImagePath);
                    if (filePath == null) {
                        showFileNotFoundDialog();
                        return;
                    }
                } else if (scheme.equals("file")) {
                    filePath = ImagePath.getPath();
                }
                mediaStoreUtils.scanMediaDir(this, 0, false);
            } else {
                // A send intent without a stream has nothing to open.
                showFileNotFoundDialog();
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
        }

    }

    private void initViews() {
        initToolbar();
        controlBar = findViewById(R.id.media_image_control_bar);
        imagePager = (ImagePreView) findViewById(R.id.pre_pager);
        imagePager.setVerticalFadingEdgeEnabled(false);
        imagePager.setHorizontalFadingEdgeEnabled(false);
        mediaControl = new MediaControllerView(this, controlBar, MediaInfo.MediaType.IMAGE);
        mediaControl.setMediaControllerListener(mediaControllerListener);
        // Swipes and programmatic moves both arrive in onPageSelected, the single place that syncs
        // the controller and the title.
        imagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                imagePager.revert();

                // The old currentIndex is compared with the new position to find the direction,
                // before it is overwritten; during a slideshow the controller moves the pages
                // itself, so nothing is forwarded.
                if (!isPlaying && player != null) {
                    if (currentIndex < position) {
                        player.next();
                    } else if (currentIndex > position) {
                        player.previous();
                    }
                }
                currentIndex = position;
                toolbar.setTitle(mediaList.get(currentIndex).getName());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * A still-running task is cancelled with interrupt before the new one starts, so only the
     * newest request ends up on its view; the item and view are passed as task parameters.
     */
    private void loadImage(MediaInfo item, ImageView imageView) {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(1);
        }

        if (loadTask != null && loadTask.getStatus() == AsynctaskForExecutor.Status.RUNNING) {
            loadTask.cancel(true);
        }

        loadTask = new LoadImageTask();
        loadTask.executeOnExecutor(executor, item, imageView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * The dialog cannot be cancelled, so its only button is the way out, and that button also
     * finishes the activity.
     */
    private void showFileNotFoundDialog() {

        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.file_error));
        // Not cancellable, so back and outside taps cannot leave the activity empty behind a
        // dismissed dialog.
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.file_no_found));
        builder.setNegativeButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                MediaImagePlugActivity.this.finish();
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Runs when the scan finishes. The lookup key is the name of the file's folder. Example:
     * "/sdcard/DCIM/Camera/a.jpg" gives fileDir "/sdcard/DCIM/Camera" and key "Camera" in
     * imageDirMap.
     */
    private MediaStoreUtils.AudioLoadListener imageLoadListener = new MediaStoreUtils.AudioLoadListener() {
        @Override
        public void finish() {
            if (filePath == null) {
                showFileNotFoundDialog();
                return;
            }
            String fileDir = filePath.substring(0, filePath.lastIndexOf("/"));
            String fileName = fileDir.substring(fileDir.lastIndexOf("/") + 1);
            Logger.debug(TAG, "fileDir " + fileName);
            mediaList = MediaStoreUtils.imageDirMap.get(fileName);
            // When the folder has no scanned entry, the file is checked on disk and wrapped in a
            // single-entry list, with the folder as its path.
            if (mediaList == null || mediaList.size() == 0) {
                Logger.debug(TAG, "mfilePath " + filePath);
                File file = new File(filePath);
                if (!file.exists() || !file.isFile()) {
                    showFileNotFoundDialog();
                    return;
                }
                mediaList = new ArrayList<>();
                MediaInfo info = new MediaInfo();
                info.setId(file.getName());
                info.setName(file.getName());
                // File length is cast to int, matching the setter's parameter.
                info.setLength((int) file.length());
                info.setType(MediaInfo.MediaType.IMAGE);
                info.setPath(filePath.substring(0, filePath.lastIndexOf("/")));
                mediaList.add(info);
                currentIndex = 0;

                // The adapter is created on the first result; after that, the existing one is
                // notified that the list changed.
                if (adapter == null) {
                    adapter = new PreViewAdapter(MediaImagePlugActivity.this);
                    imagePager.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }

                imagePager.setCurrentItem(currentIndex);
                mediaControl.setPlayState(isPlaying);
                toolbar.setTitle(info.getName());
                // The service is requested only now, because serviceCallback hands mediaList and
                // currentIndex to the controller.
                MyApplication.instance.getMainService(serviceCallback);

            } else {
                if (adapter == null) {
                    adapter = new PreViewAdapter(MediaImagePlugActivity.this);
                    imagePager.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                // The loop does not break, so the last matching entry wins; with no match,
                // currentIndex stays at 0 from initData.
                for (int i = 0; i < mediaList.size(); i++) {
                    if (mediaList.get(i).getAbsolutePath().equals(filePath)) {
                        currentIndex = i;
                    }
                }

                MediaInfo info = mediaList.get(currentIndex);
                toolbar.setTitle(info.getName());
                imagePager.setCurrentItem(currentIndex);
                mediaControl.setPlayState(isPlaying);
                MyApplication.instance.getMainService(serviceCallback);
            }
        }
    };

    /**
     * Decodes a bitmap bounded by the screen size on the executor and keeps it in a field;
     * onPostExecute sets it on the view passed in.
     */
    class LoadImageTask extends AsynctaskForExecutor {

        MediaInfo info;
        ImageView imageView;
        Bitmap bitmap;

        @Override
        protected Object doInBackground(Object[] params) {
            return decodeBitmap(params);
        }

        protected Void decodeBitmap(Object... params) {
            info = (MediaInfo) params[0];
            imageView = (ImageView) params[1];

            // The result is carried in the bitmap field, not in the return value, which is always
            // null.
            bitmap = BitmapUtil.decodeSampledBitmapFromFile(info.getAbsolutePath(), screenWidth, screenHeight);

            publishProgress();

            return null;
        }

        @Override
        protected void onPostExecute(Object... result) {
            // The bitmap is applied only if decoding produced one and a view was passed.
            if (bitmap != null && imageView != null) {
                imageView.setImageBitmap(bitmap);
            }

            super.onPostExecute(result);
        }

        /**
         * info is null when the task was cancelled before decoding began, so the log is skipped.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (info != null) {
                Logger.debug("MediaImagePreActivity", "cancel decode pic " + info.getName());
            }
        }
    }

    /**
     * Attached to every page view in instantiateItem; forwards taps, moves and releases to the
     * controller along with the screen size once the service is bound.
     */
    private ImagePreView.ImageTouchListener imageTouchListener = new ImagePreView.ImageTouchListener() {
        @Override
        public void onSingleTap() {

        }

        @Override
        public void onUp() {
            if (MediaImagePlugActivity.this.player != null) {
                player.onTouchUp();
            }
        }

        @Override
        public void onTouch(MotionEvent motionEvent) {
            if (MediaImagePlugActivity.this.player != null) {
                player.onImageTouch(motionEvent, screenWidth, screenHeight);
            }
        }
    };


    /**
     * While not playing, forwards every event of a multi-finger gesture and only the final up
     * event of a single-finger touch. multiTouch is set on a pointer down and cleared after the
     * pointer up is forwarded. It always returns true, consuming the event.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        private boolean multiTouch = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!isPlaying) {
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
                    multiTouch = true;
                }

                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) {
                    player.onImageTouch(event, screenWidth, screenHeight);
                    multiTouch = false;
                } else if (multiTouch) {
                    player.onImageTouch(event, screenWidth, screenHeight);
                } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    player.onImageTouch(event, screenWidth, screenHeight);
                }
            }
            return true;
        }
    };


    /**
     * Creates one TouchImageView per page on demand from the live mediaList, so getCount follows
     * the list after notifyDataSetChanged.
     */
    public class PreViewAdapter extends PagerAdapter {
        private Context context;
        public TouchImageView currentView;
        public TouchImageView lastView;

        public PreViewAdapter(Context c) {
            this.context = c;
        }

        @Override
        public int getCount() {
            return mediaList.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {

            MediaInfo info = mediaList.get(position);

            TouchImageView imageView = new TouchImageView((Activity) context);
            // A placeholder is shown until Glide delivers the small preview.
            imageView.setImageResource(R.drawable.media_image_empty);

            info.getOrientation();

            loadPreview(info, imageView);
            imageView.setOnImageTouchListener(imageTouchListener);

            // Each page fills the whole pager.
            container.addView(imageView, ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);

            return imageView;
        }

        private void loadPreview(MediaInfo info, ImageView imageView) {

            // A low-resolution preview at 180x300, loaded through a file URI built from the
            // absolute path.
            Glide.with(MediaImagePlugActivity.this)
                    .load("file:///" + info.getAbsolutePath())
                    .override(180, 300)
                    .into(imageView);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page views themselves serve as the adapter's keys.
            return view == object;
        }

        /**
         * Keeps the previous primary view in lastView before the new one replaces it, then
         * upgrades the new one's image.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (currentView != null) {
                lastView = currentView;
            }
            currentView = (TouchImageView) object;
            OptimizationImage(container, position, object);
            super.setPrimaryItem(container, position, object);
        }

        /**
         * Tags the current view with the path of the image at currentIndex and reloads it at
         * 240x400, using its current drawable as the placeholder. dontAnimate avoids a cross-fade
         * over the preview. The load runs only when currentIndex matches the primary position.
         */
        private void OptimizationImage(ViewGroup container, int position, Object object) {

            final String path = mediaList.get(currentIndex).getAbsolutePath();

            currentView.setTag(path);
            if (currentIndex == position) {

                Glide.with(MediaImagePlugActivity.this)
                        .load("file:///" + mediaList.get(currentIndex).getAbsolutePath())
                        .placeholder(currentView.getDrawable())
                        .dontAnimate()
                        .override(240, 400)
                        .into(new SimpleTarget<GlideDrawable>() {
                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {

                                // Only apply if the view still shows the same image
                                if (path.equals(currentView.getTag())) {
                                    // currentView is read when the callback fires, which may be a
                                    // different page than the one tagged when the request started.
                                    Bitmap loadedImage = drawableToBitmap(resource);
                                    currentView.setImageBitmap(loadedImage);
                                }
                            }

                            // Scales the drawable to fit within 400x800
                            public Bitmap drawableToBitmap(Drawable drawable) {
                                int width = drawable.getIntrinsicWidth();
                                int height = drawable.getIntrinsicHeight();
                                // The larger ratio keeps both sides within 400x800 while keeping
                                // the aspect ratio. Example: 1200x1600 gives max(3, 2) = 3 and a
                                // 400x533 bitmap; 200x400 gives 0.5 and is scaled up to 400x800.
                                float scaleMax = Math.max(width * 1.0f / 400, height * 1.0f / 800);
                                int scaleWidth = (int) (width / scaleMax);
                                int scaleHeight = (int) (height / scaleMax);
                                // Opaque drawables use RGB_565, half the memory of ARGB_8888;
                                // others keep alpha.
                                Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
                                Bitmap bitmap = Bitmap.createBitmap(scaleWidth, scaleHeight, config);
                                Canvas canvas = new Canvas(bitmap);
                                drawable.setBounds(0, 0, scaleWidth, scaleHeight);
                                drawable.draw(canvas);
                                return bitmap;
                            }
                        });

            }
        }


        /**
         * Return the current and previous primary page views tracked by setPrimaryItem.
         */
        public TouchImageView getCurrentItem() {
            return currentView;
        }

        public TouchImageView getLastView() {
            return lastView;
        }
    }

    /**
     * Sends an event with its attribute map to the analytics agent.
     */
    public void onMobclickAgentEvent(String ID_VALUE, HashMap<String, String> map) {
        MobclickAgent.onEvent(this, ID_VALUE, map);
    }
}
