/*
 * Shows a media list as a swipeable image pager and keeps it in step with the MainService playback
 * controller, which runs a slideshow and can share the current image. onCreate reads the screen
 * size, builds the views, loads the list and start index from the intent, and only then asks the
 * application for the service. The service callback either hands that list to the player (normal
 * launch) or adopts the player's list and index (launch with "from_notify"). The position and
 * isPlaying fields mirror the player: while a slideshow plays, swiping and previous/next are
 * locked, and the player's startPlay events move the pager. On destroy the player keeps running
 * with its notification if it is sharing, and is released otherwise.
 */
package com.obdano.multiscreenHelper.box.mediacloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
import com.obdano.multiscreenHelper.BaseActivity;
import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.receiver.MainService;
import com.obdano.multiscreenHelper.util.AsynctaskForExecutor;
import com.obdano.multiscreenHelper.util.Logger;
import com.obdano.multiscreenHelper.util.BitmapUtil;
import com.obdano.multiscreenHelper.util.MediaTipController;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;
import com.obdano.multiscreenHelper.views.ImagePreView;
import com.obdano.multiscreenHelper.views.TouchImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MediaImagePreActivity extends BaseActivity {
    private Toolbar toolbar;
    private View controlBar;
    private ImagePreView pager;
    private MediaControllerView mediaController;

    private PreViewAdapter adapter;

    private List<MediaInfo> mediaList;
    /**
     * Index into mediaList of the page on screen. onPageSelected updates it, and previous()/next()
     * compute the neighbouring page from it.
     */
    private int position;
    /**
     * True while the slideshow runs. A launch with a selection array sets it to true. While it is
     * true, the pager ignores touches and previous/next are disabled.
     */
    private boolean isPlaying = false;

    private MainService mainService;
    private MainService.PlaybackController player;

    private ExecutorService executor;
    private AsynctaskForExecutor<Object, Object, Void> loadTask;

    /**
     * Screen size in pixels, read once in onCreate and passed with every touch to
     * player.onImageTouch.
     */
    private int touchWidth, touchHeight;

    private View shareTipView;
    private MediaTipController sharePopup;

    /**
     * Set from the "from_notify" extra. When true, the list and index come from the player in the
     * service callback instead of from the intent.
     */
    private boolean fromNotify = false;
    /**
     * Cleared by the first onPlay or onPause from the controller.
     */
    private boolean isInitialPlay = true;

    /**
     * Runs once the application supplies the MainService. It reads mediaList, position, isPlaying
     * and fromNotify, so loadIntentData must have run first, as onCreate arranges.
     */
    private MyApplication.ServiceCallback serviceCallback = new MyApplication.ServiceCallback() {
        @Override
        public void callback(MainService service) {
            mainService = service;
            player = mainService.getPlayer();
            // The "is_share" extra overrides the player's sharing flag; without the extra the
            // current value is kept.
            player.sharing = getIntent().getBooleanExtra("is_share", player.sharing);
            player.autoPlay = true;
            player.setMediaPlayStateListener(playStateListener);
            player.setMediaSharedStateListener(sharedStateListener);
            if (!fromNotify) {
                if (player.sharing) {
                    mediaController.sharing();
                }
                // Normal launch: the player takes this screen's list and starts at position, then
                // is resumed or paused to match isPlaying. A launch with a selection array
                // therefore starts the slideshow at once.
                player.mediaList = mediaList;
                player.start(position, null);
                if (isPlaying) {
                    player.resume();
                } else {
                    player.pause();
                }
            } else {
                // Launch from the notification: the screen adopts the player's list and index and
                // builds the adapter here. If the player has no list, the pager stays without an
                // adapter.
                if (player.mediaList != null) {
                    mediaList = player.mediaList;
                    position = player.currentIndex;
                    MediaInfo media = mediaList.get(position);
                    // The player's looping flag stands for a running slideshow here.
                    isPlaying = player.looping;
                    toolbar.setTitle(media.getName());
                    adapter = new PreViewAdapter(MediaImagePreActivity.this);
                    pager.setAdapter(adapter);
                    pager.setCurrentItem(position);
                    mediaController.shareFinish();
                    mediaController.setPlayState(isPlaying);
                }
            }
            // Applied on both paths, so touch and previous/next locking always matches the play
            // state once the service is bound.
            pager.setTouchable(!isPlaying);
            mediaController.setEnabled(R.id.media_control_next, !isPlaying);
            mediaController.setEnabled(R.id.media_control_previous, !isPlaying);
            mediaController.setShareState(player.sharing);
            mediaController.setPlayState(player.looping);
            player.closeNotify();
        }
    };


    /**
     * Receives playback events from the player; registered in the service callback and removed in
     * onDestroy.
     */
    public MainService.PlayStateListener playStateListener = new MainService.PlayStateListener() {
        @Override
        public void startPlay(int position) {
            if (player.looping) {
                // position is set before the pager moves, so the resulting onPageSelected finds
                // position equal to the new index and does not call player.next or player.previous
                // back.
                MediaImagePreActivity.this.position = position;
                pager.setCurrentItem(position, true);
            }
        }

        @Override
        public void showProgress(int progress, int total) {
        }

        @Override
        public void onCompletion(int position) {

        }

        // The slideshow ran past the last image. The screen returns to the stopped state: manual
        // paging, previous/next and rotation are usable again.
        @Override
        public void onFinish(int position) {
            isPlaying = false;
            Toast.makeText(MediaImagePreActivity.this, R.string.no_next, Toast.LENGTH_SHORT).show();
            mediaController.updatePlayBtnState(false);
            mediaController.setEnabled(R.id.media_control_next, true);
            mediaController.setEnabled(R.id.media_control_previous, true);
            mediaController.setEnabled(R.id.media_control_image_rotation, true);
            pager.setTouchable(true);
        }

        @Override
        public void onError(int what, int extra) {

        }

        @Override
        public void release() {

        }

        @Override
        public void onVideoSizeChangeListener(int width, int height) {

        }

        @Override
        public void onPause() {
            mediaController.updatePlayBtnState(false);
        }

        @Override
        public void onResume() {
            mediaController.updatePlayBtnState(true);
        }
    };
    /**
     * Share events only adjust the controller's share indicators.
     */
    public MainService.ShareStateListener sharedStateListener = new MainService.ShareStateListener() {
        @Override
        public void onSharedFail(int reason) {

        }

        @Override
        public void onSharedSuccessed() {
            Logger.debug("image ", "onSharedSuccessed");
            mediaController.shareFinish();
        }

        @Override
        public void onStopShared() {
            mediaController.shareExit();
        }

        @Override
        public void onShareExit() {
            Logger.debug("MediaImagePreActivity", "onShareExit");
            mediaController.shareExit();
        }
    };

    /**
     * Actions from the control bar. Most return early while the service is not yet bound (player
     * is null).
     */
    private MediaControllerView.MediaControllerListener controllerListener = new MediaControllerView.MediaControllerListener() {
        @Override
        public void seek(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void previous() {
            if (player == null) return;
            // Only the pager is moved here. onPageSelected then advances the player: with position
            // 3, the pager goes to 2, onPageSelected sees 3 > 2 and calls player.previous, and
            // position becomes 2.
            if (player.hasPrevious()) {
                pager.setCurrentItem(position - 1, true);
                AnalyticsEvents.onMobclickAgentEvent(MyApplication.instance.getApplicationContext(), "ToolBox_Share_Photo", "Share_Photo_Number", "\u56fe\u7247\u6570\u91cf");
            } else {
                Toast.makeText(MediaImagePreActivity.this, R.string.no_previous, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void next() {
            if (player == null) return;
            if (player.hasNext()) {
                pager.setCurrentItem(position + 1, true);
                AnalyticsEvents.onMobclickAgentEvent(MyApplication.instance.getApplicationContext(), "ToolBox_Share_Photo", "Share_Photo_Number", "\u56fe\u7247\u6570\u91cf");
            } else {
                Toast.makeText(MediaImagePreActivity.this, R.string.no_next, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onPlay() {
            if (player == null) return;
            // isPlaying is set before the controls are updated, so next/previous are disabled and
            // swiping is locked for the whole slideshow.
            isPlaying = true;
            player.resume();
            pager.setTouchable(false);
            mediaController.setEnabled(R.id.media_control_next, !isPlaying);
            mediaController.setEnabled(R.id.media_control_previous, !isPlaying);
            if (isInitialPlay) isInitialPlay = false;
        }

        @Override
        public void onPause() {
            if (player == null) return;
            // Clearing isPlaying re-enables swiping, and manual page changes then drive the player
            // again through onPageSelected.
            isPlaying = false;
            isInitialPlay = false;
            player.pause();
            pager.setTouchable(true);
            mediaController.setEnabled(R.id.media_control_next, !isPlaying);
            mediaController.setEnabled(R.id.media_control_previous, !isPlaying);
        }

        @Override
        public void shared(boolean share, String ip) {
            if (player == null) return;
            // sharePopup.save() runs on both share and stop. Starting a share only updates the
            // controller later, through onSharedSuccessed; stopping resets the controller
            // immediately.
            sharePopup.save();
            if (share) {
                player.share();
                AnalyticsEvents.onMobclickAgentEvent(MyApplication.instance.getApplicationContext(), "ToolBox_Share_Photo", "Share_Photo_Number", "\u56fe\u7247\u6570\u91cf");
            } else {
                player.stopShare();
                mediaController.shareExit();
            }
        }

        @Override
        public void rotationLeft() {
            // The local view is always rotated. The rotation is sent to the player only while
            // sharing, so the shared image turns with it.
            pager.rotationLeft();
            if (player != null && player.sharing) {
                player.leftRotation();
            }
        }

        @Override
        public void rotationRight() {
            pager.rotationRight();
            if (player != null && player.sharing) {
                player.rightRotation();
            }
        }
    };
    /**
     * Page name reported to the analytics agent on each resume and pause.
     */
    private static String pageName = "MediaImagePreActivity";

    @Override
    protected void onResume() {
        MobclickAgent.onPageStart(pageName);
        super.onResume();
        // Shake detection runs only while the screen is in the foreground and is stopped in
        // onPause.
        mediaController.startListenShake();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd(pageName);
        super.onPause();
        mediaController.stopListenShake();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before super.onCreate and setContentView add
        // content, or the framework throws.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_image_pre_activity);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        touchWidth = dm.widthPixels;
        touchHeight = dm.heightPixels;

        // The order matters: loadIntentData uses the pager, mediaController and toolbar, so the
        // views and toolbar must be found first.
        initViews();
        toolbar = (Toolbar) findViewById(R.id.toolbar_image_pre_activity);

        loadIntentData();

        // The action bar is attached after loadIntentData has set the title.
        setSupportActionBar(toolbar);

        // The service is requested last, so its callback sees the list and position already
        // loaded.
        MyApplication.instance.getMainService(serviceCallback);
    }

    private void loadIntentData() {
        Intent intent = getIntent();
        fromNotify = intent.getBooleanExtra("from_notify", false);
        boolean isAll = intent.getBooleanExtra("is_all", true);
        boolean[] isSelectArray = intent.getBooleanArrayExtra("check_array");
        if (!fromNotify) {
            position = intent.getIntExtra("pos", 0);
            // "is_all" defaults to true, which picks the full list; otherwise the partial list is
            // used.
            mediaList = isAll ? MediaImageVideoActivity.allMediaList : MediaImageVideoActivity.partMediaList;
            boolean isListNull = mediaList == null;
            boolean isSelect = isSelectArray != null && isSelectArray.length != 0;
            // A null list, a selection array longer than the list or a "pos" outside the list
            // lands in the catch; the error is reported and the screen closes without an adapter.
            try {
                // The check array filters the list by index. For example, [true, false, true] over
                // A, B, C gives [A, C]. "pos" then indexes the filtered list.
                if (isSelect) {
                    List<MediaInfo> tempList = mediaList;

                    mediaList = new ArrayList<MediaInfo>();
                    for (int i = 0; i < isSelectArray.length; i++) {
                        if (isSelectArray[i])
                            mediaList.add(tempList.get(i));
                    }
                    isPlaying = true;
                }
                MediaInfo media = mediaList.get(position);
                toolbar.setTitle(media.getName());
            } catch (Exception e) {
                AnalyticsEvents.onReportError(this, AnalyticsEvents.ExceptionToString(e) + "   isAll=" + isAll + "    isSelectArray=" + isSelect + "    isListNull=" + isListNull);
                finish();
                return;
            }
            // Only the normal launch path builds the adapter here; the notification path builds it
            // in the service callback.
            adapter = new PreViewAdapter(this);
            pager.setAdapter(adapter);
            pager.setCurrentItem(position);
            mediaController.setPlayState(isPlaying);
        }
    }


    private void initViews() {
        controlBar = findViewById(R.id.media_image_control_bar);
        pager = (ImagePreView) findViewById(R.id.pre_pager);
        // The fading edges are switched off on both axes.
        pager.setVerticalFadingEdgeEnabled(false);
        pager.setHorizontalFadingEdgeEnabled(false);
        // The controller wraps the control bar for the image media type and reports actions to
        // controllerListener.
        mediaController = new MediaControllerView(MediaImagePreActivity.this, controlBar, MediaInfo.MediaType.IMAGE);
        mediaController.setMediaControllerListener(controllerListener);
        initSharePopup();
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int index) {
                pager.revert();
                // swiping by hand while not in slideshow moves the player along
                if (!isPlaying && player != null) {
                    if (position < index) player.next();
                    else if (position > index) player.previous();
                }
                // position is updated only after the comparison above, because that comparison
                // needs the previous index.
                position = index;

                toolbar.setTitle(mediaList.get(position).getName());
                // While sharing, each page change calls sharing() on the controller again.
                if (player != null && player.sharing)
                    mediaController
                            .sharing();
            }
        });
    }

    private void initSharePopup() {
        shareTipView = findViewById(R.id.media_image_share_tip);
        sharePopup = new MediaTipController(this, shareTipView);
    }

    /**
     * Uses one lazily created single-thread executor, so decodes run one at a time. A running task
     * is cancelled before a new one starts, which leaves only the latest image pending. The
     * executor is shut down in onDestroy.
     */
    private void loadImage(MediaInfo media, ImageView imageView) {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(1);
        }
        if (loadTask != null && loadTask.getStatus() == AsynctaskForExecutor.Status.RUNNING) {
            loadTask.cancel(true);
        }
        loadTask = new LoadImageTask();
        loadTask.executeOnExecutor(executor, media, imageView);
    }

    /**
     * Decodes a sampled bitmap from the file off the main thread and sets it on the view when the
     * task finishes.
     */
    class LoadImageTask extends AsynctaskForExecutor<Object, Object, Void> {

        MediaInfo media;
        ImageView imageView;
        Bitmap bitmap;

        @Override
        protected Void doInBackground(Object... params) {
            media = (MediaInfo) params[0];
            imageView = (ImageView) params[1];
            // The decode is requested with 480 by 800 bounds.
            bitmap = BitmapUtil.decodeSampledBitmapFromFile(media.getAbsolutePath(), 480, 800);
            publishProgress();
            return null;
        }

        @Override
        protected void onPostExecute(Object... result) {
            // The view is left unchanged when decoding produced no bitmap or no view was passed.
            if (bitmap != null && imageView != null)
                imageView.setImageBitmap(bitmap);
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (media != null)
                Logger.debug("MediaImagePreActivity", "cancel decode pic " + media.getName());
        }
    }

    /**
     * Pages are built straight from the activity's mediaList field. getCount reads that list on
     * every call, so the service callback builds a new adapter after replacing the list.
     */
    public class PreViewAdapter extends PagerAdapter {
        private Context context;

        public TouchImageView currentView;
        public TouchImageView lastView;

        public PreViewAdapter(Context context) {
            super();
            this.context = context;
        }

        @Override
        public int getCount() {
            return mediaList.size();
        }

        @Override
        public View instantiateItem(ViewGroup viewGroup, int position) {
            MediaInfo media = mediaList.get(position);
            // Each page gets a new TouchImageView that shows the empty-image drawable until Glide
            // delivers a small 180 by 300 version of the file.
            TouchImageView view = new TouchImageView((Activity) context);
            view.setImageResource(R.drawable.media_image_empty);
            int orientation = media.getOrientation();
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Glide.with(MediaImagePreActivity.this).load("file:///" + media.getAbsolutePath()).dontAnimate().override(180, 300).into(view);

            // Every page shares the activity's touchListener, so touches on any page reach the
            // player.
            view.setOnImageTouchListener(touchListener);

            viewGroup.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the page view itself, as returned by instantiateItem.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the view as the page key, so identity is enough here.
            return arg0 == arg1;
        }

        /**
         * Called by the pager for the current page, possibly more than once. The old current view
         * is kept as lastView before the new one replaces it.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (currentView != null)
                lastView = currentView;
            currentView = (TouchImageView) object;
            // The path comes from the activity's position, not the parameter. The tag records
            // which image the view is expected to show, and the Glide callback checks it.
            final String path = mediaList.get(MediaImagePreActivity.this.position).getAbsolutePath();
            currentView.setTag(path);
            // only the selected page gets the larger version of its image
            if (MediaImagePreActivity.this.position == position) {
                // This loads a 240 by 400 version. The current small drawable serves as the
                // placeholder, so the page does not flash empty while the larger image loads.
                Glide.with(MediaImagePreActivity.this).load("file:///" + mediaList.get(MediaImagePreActivity.this.position).getAbsolutePath()).placeholder(currentView.getDrawable()).dontAnimate().override(240, 400).into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        // skip results for a page that is no longer current
                        if (path.equals(currentView.getTag())) {
                            Bitmap bitmap1 = drawableToBitmap(glideDrawable);
                            currentView.setImageBitmap(bitmap1);
                        }
                    }

                    // Redraws the drawable into a bitmap scaled to fit 400 by 800. For example,
                    // 240 by 400 gives scale max(0.6, 0.5) = 0.6, so the result is 400 by 666.
                    public Bitmap drawableToBitmap(Drawable drawable) {
                        int w = drawable.getIntrinsicWidth();
                        int h = drawable.getIntrinsicHeight();
                        float scale = Math.max(w * 1.0f / 400, h * 1.0f / 800);
                        w = (int) (w / scale);
                        h = (int) (h / scale);
                        // Non-opaque drawables get ARGB_8888 to keep alpha; opaque ones get
                        // RGB_565, which uses half the memory per pixel.
                        Bitmap bitmap = Bitmap.createBitmap(w, h,
                                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                                        : Bitmap.Config.RGB_565);
                        Canvas canvas = new Canvas(bitmap);

                        drawable.setBounds(0, 0, w, h);
                        drawable.draw(canvas);
                        return bitmap;
                    }
                });
            }
            // Calls the base setPrimaryItem after this class's handling.
            super.setPrimaryItem(container, position, object);
        }

        public TouchImageView getCurrentItem() {
            return currentView;
        }


        public TouchImageView getLastView() {
            return lastView;
        }
    }

    /**
     * Forwards image touches to the player, which can act on them while sharing. onTouch also
     * passes the screen size read in onCreate.
     */
    private ImagePreView.ImageTouchListener touchListener = new ImagePreView.ImageTouchListener() {

        @Override
        public void onUp() {
            if (player != null)
                player.onTouchUp();
        }

        @Override
        public void onSingleTap() {
        }

        @Override
        public void onTouch(MotionEvent event) {
            if (player != null)
                player.onImageTouch(event, touchWidth, touchHeight);
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = false;
        switch (item.getItemId()) {
            // The toolbar's home button closes the screen, and the event is reported as handled.
            case android.R.id.home:
                finish();
                flag = true;
                break;

            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }
        return flag;
    }

    /**
     * A sharing player keeps running and shows its notification, so reopening from that
     * notification restores this screen's state. Otherwise the player is released. Both listeners
     * are removed either way, and shutdownNow interrupts any running decode.
     */
    @Override
    protected void onDestroy() {
        mediaController.destroy();
        if (player != null) {
            if (player.sharing){
                player.showNotify();
            } else {
                player.release();
            }
            player.removeMediaPlayStateListener(playStateListener);
            player.removeMediaSharedStateListener(sharedStateListener);
        }
        if (executor != null) {
            executor.shutdownNow();
        }
        super.onDestroy();
    }
}
