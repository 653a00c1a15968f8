/*
 * A bound and started Android service that keeps a foreground notification for a connected remote
 * device and plays a media list either locally or by casting each item to that device. Start
 * requests are queued onto a worker HandlerThread and passed to a VideoUpdateChecker2. EventBus
 * delivers device state reports and disconnect events on the main thread to both the
 * PlaybackController and the PlayStateReporter. PlaybackController runs the list with one local
 * MediaPlayer or, while sharing, casts items through MediaCloudControl and follows the device's
 * reports, and it notifies the registered PlayStateListener and ShareStateListener objects either
 * way. One broadcast receiver, guarded by a token generated when the class loads, serves the
 * buttons of both notifications, and the status notification is hidden while the media
 * notification is shown.
 */
package com.obdano.multiscreenHelper.receiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.RemoteViews;

import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.box.mediacloud.MediaArtwork;
import com.obdano.multiscreenHelper.box.mediacloud.MediaCloudControl;
import com.obdano.multiscreenHelper.box.mediacloud.MediaInfo;
import com.obdano.multiscreenHelper.box.mediacloud.MediaInfo.MediaType;
import com.obdano.multiscreenHelper.box.mediacloud.MediaStoreUtils;
import com.obdano.multiscreenHelper.box.mediacloud.PlayerState;
import com.obdano.multiscreenHelper.network.ProtocolCommands;
import com.obdano.multiscreenHelper.onlineVideo.checkupdate.VideoNoticeEvent;
import com.obdano.multiscreenHelper.onlineVideo.checkupdate.VideoUpdateChecker2;
import com.obdano.multiscreenHelper.onlineVideo.entity.PlayStateReporter;
import com.obdano.multiscreenHelper.onlineVideo.utils.MultiScreenControl;
import com.obdano.multiscreenHelper.util.BitmapUtil;
import com.obdano.multiscreenHelper.util.EventFromEvent;
import com.obdano.multiscreenHelper.util.Logger;
import com.obdano.multiscreenHelper.util.SharedPrefsHelper;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import obdano.network.constants.RemoteKeyCodes;
import obdano.network.protocol.MediaPlayState;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainService extends Service {

    /**
     * Action of the broadcasts sent by the status notification's key buttons; notifyReceiver is
     * registered for it in createNotification.
     */
    public final static String STATUS_BAR_ACTION = "status_bar_action";
    /**
     * Foreground id of the status notification; the media notification is posted under
     * PlaybackController.notifyId instead.
     */
    public final static int NOTIFICATION_ID = 111;
    private static final String NOTIFY_TOKEN_EXTRA = "token";
    /**
     * Random for each load of the class, so notifyReceiver drops any broadcast whose token extra
     * was not placed there by the PendingIntents built in this class.
     */
    private static final String NOTIFY_TOKEN = UUID.randomUUID().toString();

    /**
     * Worker-thread handler and looper created in onCreate; both must exist before onStart or
     * onVideoCanShowNoticeEvent post to them.
     */
    private volatile ServiceHandler serviceHandler;
    private volatile Looper serviceLooper;
    /**
     * Created lazily by getPlayer and public, so bound clients reach the controller directly.
     */
    public PlaybackController player;
    private PlayStateReporter videoMessageReceiver;
    /**
     * Handlers set by clients; each receives message 3 once per shared audio or video item, from
     * handleSharedProgress.
     */
    private Handler audioHandler;
    private Handler videoHandler;
    private Notification notification;
    /**
     * Listener lists shared with PlaybackController; they are initialised here and never
     * reassigned, so the null checks on them always pass.
     */
    private List<ShareStateListener> shareListeners = new ArrayList<>();
    private List<PlayStateListener> playListeners = new ArrayList<>();
    private VideoUpdateChecker2 videoUpdateChecker;

    private String serviceName;
    /**
     * Chooses what onStartCommand returns; false by default.
     */
    private boolean redeliverIntent;
    /**
     * True until the first progress report of a shared non-image item; it is set again whenever a
     * share ends, so the next share sends message 3 again.
     */
    private boolean firstPlay = true;

    /**
     * @param name Used to name the worker thread, important only for debugging.
     */
    public MainService(String name) {
        super();
        serviceName = name;
        // Subscribes only to the two event types that the onEventMainThread methods take; EventBus
        // calls those on the main thread.
        EventBus.getDefault().register(this,MediaPlayState.class);
        EventBus.getDefault().register(this,EventFromEvent.class);
    }

    /**
     * 点击通知栏按钮时广播跳转
     */
    BroadcastReceiver notifyReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The token comes only from PendingIntents built in this class, so other broadcasts
            // with the same action are ignored.
            if (!NOTIFY_TOKEN.equals(intent.getStringExtra(NOTIFY_TOKEN_EXTRA))) {
                return;
            }
            // For text_lay or an unknown command, sender stays 0 and the name stays empty; both
            // are still logged and, when the device is online, sent.
            int sender=0;
            String notifyBtnName="";
            if (intent.getAction().equals(STATUS_BAR_ACTION)) {// 点击通知栏跳转
                String command = intent.getStringExtra("com");
                Log.e("NotificationService", command);
                // 发送按键
                if (command.equals("voice_up")) {
                    sender = RemoteKeyCodes.KEY_VOLUME_UP_CODE;
                    notifyBtnName=getResources().getString(R.string.umeng_notification_voice_up);
                } else if (command.equals("voice_down")) {
                    sender = RemoteKeyCodes.KEY_VOLUME_DOWN_CODE;
                    notifyBtnName=getResources().getString(R.string.umeng_notification_voice_down);
                } else if (command.equals("home")) {
                    sender = RemoteKeyCodes.KEY_HOME_CODE;
                    notifyBtnName=getResources().getString(R.string.umeng_notification_home);
                } else if (command.equals("menu")) {
                    sender = RemoteKeyCodes.KEY_MENU_CODE;
                    notifyBtnName=getResources().getString(R.string.umeng_notification_menu);
                } else if (command.equals("text_lay")) {
                }

                // The analytics event is recorded even when the device is offline and no key goes
                // out.
                HashMap<String,String> keymap = new HashMap<>();
                keymap.put("key",notifyBtnName);
                MobclickAgent.onEvent(getApplicationContext(), "notification_key", keymap);

                // 发送按键
                if (null != MyApplication.instance
                        && null != MyApplication.instance.deviceManager
                        && MyApplication.instance.deviceManager.getDevOnlineState()) {
                    // The key code goes to the device only when the device manager exists and
                    // reports it online, with a 50 ms vibration as feedback.
                    ProtocolCommands.sendIntellCmd(sender);
                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(50);
                }
            }else if ("media_notify".equals(intent.getAction())) {
                // The key extra is the drawable or view id put there by showNotify or
                // updateNotifyPlayBtnState; -1 matches no case, so only the analytics event is
                // logged. The media notification is only built by a PlaybackController, so player
                // exists whenever these buttons fire.
                int key=intent.getIntExtra("key",-1);
                switch (key) {
                    // Play was pressed: resume, then switch the button to show pause, which also
                    // swaps in the pause PendingIntent.
                    case R.drawable.media_play_btn_selector:
                        notifyBtnName=getResources().getString(R.string.umeng_notification_play);
                        player.resume();
                        player.updateNotifyPlayBtnState(true);
                        break;
                    case R.drawable.media_pause_btn_selector:
                        notifyBtnName=getResources().getString(R.string.umeng_notification_pause);
                        player.pause();
                        player.updateNotifyPlayBtnState(false);
                        break;
                    case R.id.media_notify_next_btn:
                        notifyBtnName=getResources().getString(R.string.umeng_notification_back);
                        player.next();
                        break;
                    case R.id.media_notify_previous_btn:
                        notifyBtnName=getResources().getString(R.string.umeng_notification_pre);
                        player.previous();
                        break;
                    // Close removes the media notification first, ends any running share
                    // (stopShare may restart local playback when autoPlay is set), then release
                    // stops and frees the local player and tells the listeners.
                    case R.id.media_notify_close_btn:
                        notifyBtnName=getResources().getString(R.string.umeng_notification_close);
                        player.closeNotify();
                        if(player.sharing){
                            player.stopShare();
                        }
                        player.release();
                        break;
                    default:
                        break;
                }

                HashMap<String,String> keymap = new HashMap<>();
                keymap.put("key",notifyBtnName);
                MobclickAgent.onEvent(getApplicationContext(), "notification_key", keymap);
            }
        }
    };
    /**
     * No-argument constructor, as the platform requires to create the service; it names the worker
     * thread MainService.
     */
    public MainService() {
        this("MainService");
    }

    /**
     * Each device state report goes to both the player and the video message receiver.
     */
    public void onEventMainThread(MediaPlayState pm) {
        updatePlayState(pm);
    }
    public void onEventMainThread(EventFromEvent eventFrom) {
        // Only an EventFromEvent whose source value is 4 ends the share; other values are ignored.
        if (eventFrom.getmEventFrom() == 4)
            closeExitPlay();
    }
    /**
     * Must be set before a start request arrives for it to change what onStartCommand returns.
     */
    public void setIntentRedelivery(boolean enabled) {
        redeliverIntent = enabled;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Logger.debug("MultiScreenHelper","MainService onStart!!!");
        // Queues the intent for the worker thread. arg1 keeps the start id for stopSelf, and arg2
        // is 0, which handleIntent receives as its startId.
        Message msg = serviceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.arg2 = 0;
        msg.obj = intent;
        serviceHandler.sendMessage(msg);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug("MultiScreenHelper","MainService onCreate!!!");
        Logger.error("MainService onCreate!!!");
        // The worker thread handles queued intents one at a time, in the order they arrive.
        HandlerThread thread = new HandlerThread("IntentService[" + serviceName + "]");
        thread.start();

        serviceLooper = thread.getLooper();
        serviceHandler = new ServiceHandler(serviceLooper);
        // The sticky registration delivers at once a VideoNoticeEvent posted before this point. It
        // comes after serviceHandler exists because the handler method posts to it.
        if(null == videoUpdateChecker){
            EventBus.getDefault().registerSticky(this,"onVideoCanShowNoticeEvent", VideoNoticeEvent.class);
            videoUpdateChecker = new VideoUpdateChecker2( this);
        }

    }

    /**
     * Acts only on events that allow showing. It queues a made-up intent onto the worker thread
     * with three request extras, each valued with its own key.
     */
    public void onVideoCanShowNoticeEvent(VideoNoticeEvent event){
        if(null == event || !event.isCanShow()){
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("extra_on_video_update_check","extra_on_video_update_check");
        intent.putExtra("extra_on_video_history_upload_all","extra_on_video_history_upload_all");
        intent.putExtra("extra_on_video_history_upload","extra_on_video_history_upload");

        Message msg = serviceHandler.obtainMessage();
        // arg1 1 is the id stopSelf gets after handling, which stops the service only if 1 is
        // still the latest start id; arg2 4 reaches handleIntent as its startId.
        msg.arg1 = 1;
        msg.arg2 = 4;
        msg.obj = intent;
        serviceHandler.sendMessage(msg);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        Logger.debug("MultiScreenHelper","MainService onbind!!!");
        // Each bind returns a new binder, and every one of them hands in-process clients the same
        // service instance.
        return new ServiceBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug("MultiScreenHelper","MainService onStartCommand!!!      " +startId);
        // Starts the main processing loop.
        onStart(intent, startId);
        // With redelivery off, the system does not restart the service after killing it; with it
        // on, the last intent is delivered again after a restart.
        return redeliverIntent ? START_REDELIVER_INTENT : START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Releasing stops playback and notifies listeners; shutdownNow then interrupts a share
        // task still running on the executor.
        if(player != null){
            player.release();
        }
        if(player != null){
            player.shareExecutor.shutdownNow();
        }


        // Quitting the looper drops any intents still queued for the worker thread.
        serviceLooper.quit();
        super.onDestroy();
        Logger.debug("MultiScreenHelper","onDestroy!!!");
        // Removes the EventBus subscriptions made in the constructor and in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the worker thread. startId here is the message's arg2, not the service's start id.
     */
    protected void handleIntent(Intent intent, int startId) {

        Logger.error("MultiScreenHelper", "onHandleIntent!!!");
        if(null != videoUpdateChecker){
            videoUpdateChecker.onHandleIntent(intent,startId);
        }else{
            Logger.error("MultiScreenHelper", "null == mVideoUpdateCheck!!!");
        }

    }


    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Handles the intent, then asks to stop with the start id held in arg1; a service that
            // is still bound keeps running until it is unbound.
            handleIntent((Intent) msg.obj, msg.arg2);
            stopSelf(msg.arg1);
        }
    }

    /**
     * Creates the controller on first use. Its progressHandler binds to the looper of the calling
     * thread, so the first call must come from a thread that has one, such as the main thread.
     */
    public PlaybackController getPlayer() {
        if (player == null)
            player = new PlaybackController();
        return player;
    }

    /**
     * Created on first use with this service as its context.
     */
    public PlayStateReporter getVideoMessageReceiver() {
        if (videoMessageReceiver == null) {
            videoMessageReceiver = new PlayStateReporter(MainService.this);
        }
        return videoMessageReceiver;
    }

    public void setmAudioHandler (Handler handler){this.audioHandler = handler;}
    public void setmVideoHandler (Handler handler){this.videoHandler =handler;}

    /**
     * Calling the getters first makes sure both receivers exist, so the null checks that follow
     * always pass.
     */
    public void updatePlayState(MediaPlayState state) {
        getPlayer();
        if (player != null) {
            player.updateState(state);
        }
        getVideoMessageReceiver();
        if (videoMessageReceiver != null) {
            videoMessageReceiver.updateState(state);
        }
    }

	/**
	 * Ends sharing in the player through disConnceted and tells the video message receiver the
	 * same.
	 */
	public void closeExitPlay() {
		getPlayer();
        if (player != null) {
            player.closeExitPlay();
        }
        getVideoMessageReceiver();
        if (videoMessageReceiver != null) {
            videoMessageReceiver.closeExitPlay();
        }
	}

    /**
     * Set once createNotification has posted the status notification. It stays true after
     * removeNotification, so notifyReceiver is not registered for STATUS_BAR_ACTION again.
     */
    private boolean notificationShown = false;

    public void removeNotification() {
        // stopForeground(true) removes whichever notification holds the foreground at that moment
        // and leaves the foreground state.
        if (notificationShown)
            stopForeground(true);
    }

    @SuppressLint("NewApi")
    public void createNotification() {
        // The status notification is built only when it is enabled in preferences and a device is
        // online with known info; otherwise nothing is posted and notificationShown keeps its
        // value.
        if (SharedPrefsHelper.getOpenNotification(this)) {
            if (null != MyApplication.instance
                    && MyApplication.instance.deviceManager != null) {

                if (MyApplication.instance.deviceManager.getDevOnlineState()
                        && null != MyApplication.instance.deviceManager.getmDevInfo()) {

                    String deviceName=MyApplication.instance.deviceManager.getmDevInfo()
                            .getDevName();
                    // The fallback name feeds only the ticker; the text view below reads
                    // getDevName again.
                    if (deviceName == null || deviceName.isEmpty()) {
                        deviceName = "DEFAULT_DEVICE";
                    }

                    Log.e("MultiScreenHelper",deviceName);

                    RemoteViews views = new RemoteViews(this.getPackageName(),
                            R.layout.notification_layout);
                    views.setImageViewResource(R.id.icon,R.drawable.notify_big_icon);
                    views.setTextViewText(R.id.text2, MyApplication.instance.deviceManager
                            .getmDevInfo().getDevName());
                    // On API 21 and up the title colour comes from a resource.
                    if(Build.VERSION.SDK_INT >= 21) {
                        views.setTextColor(R.id.text2,getResources().getColor(R.color.notify_title));
                    }
                    // Tapping the notification body opens the launcher activity.
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setClassName("com.obdano.multiscreenHelper", "com.obdano.multiscreenHelper.MainActivity");
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(STATUS_BAR_ACTION);
                    // Registered once: each further registration would deliver every button press again.
                    if (!notificationShown) {
                        this.registerReceiver(notifyReceiver, filter);
                    }

                    // One Intent is changed in turn for all five buttons. The request codes 0 to 4
                    // keep their PendingIntents apart, because extras do not count when the system
                    // matches them, and with flags 0 an existing PendingIntent keeps the extras it
                    // was first made with.
                    Intent notificationIntent = new Intent(STATUS_BAR_ACTION);
                    notificationIntent.setPackage(getPackageName());
                    notificationIntent.putExtra(NOTIFY_TOKEN_EXTRA, NOTIFY_TOKEN);
                    PendingIntent pcurrent1 = PendingIntent.getBroadcast(
                            MainService.this, 0,
                            notificationIntent.putExtra("com", "voice_up"),
                            0);
                    PendingIntent pcurrent2 = PendingIntent.getBroadcast(
                            MainService.this, 1,
                            notificationIntent.putExtra("com", "voice_down"),
                            0);
                    PendingIntent pcurrent3 = PendingIntent.getBroadcast(
                            MainService.this, 2,
                            notificationIntent.putExtra("com", "home"),
                            0);
                    PendingIntent pcurrent4 = PendingIntent.getBroadcast(
                            MainService.this, 3,
                            notificationIntent.putExtra("com", "menu"),
                            0);
                    PendingIntent pcurrent5 = PendingIntent.getBroadcast(
                            MainService.this, 4,
                            notificationIntent.putExtra("com", "text_lay"),
                            0);
                    views.setOnClickPendingIntent(R.id.notification_voice_up, pcurrent1);
                    views.setOnClickPendingIntent(R.id.notification_voice_down, pcurrent2);
                    views.setOnClickPendingIntent(R.id.notification_home, pcurrent3);
                    views.setOnClickPendingIntent(R.id.notification_menu, pcurrent4);
                    views.setOnClickPendingIntent(R.id.text_lay, pcurrent5);

                    // Ongoing, so the user cannot swipe it away while a device is connected.
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                    builder.setContent(views)
                            .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                            .setWhen(System.currentTimeMillis())
                            .setTicker(deviceName + getResources().getString(R.string.notify_connecting))
                            .setTicker(getResources().getString(R.string.notify_connecting))
                            .setPriority(Notification.PRIORITY_DEFAULT)
                            .setOngoing(true).setSmallIcon(R.drawable.notify_icon);
                    notification = builder.build();
                    // On API 21 and up the built notification's small icon is replaced directly.
                    if (Build.VERSION.SDK_INT >= 21) {
                        notification.icon = R.drawable.notify_icon5;
                    }
                    // Posts the notification and makes this a foreground service under
                    // NOTIFICATION_ID.
                    startForeground(NOTIFICATION_ID, notification);
                    notificationShown = true;

                }
            }else{
                // Reached only when the application instance or its device manager is missing.
                Log.e("MultiScreenHelper","mNotification ssss");
            }
        }
    }

    /**
     * Returns a small thumbnail, or null for a null item, an unhandled type, or an audio item
     * without ids. An id that is null or not a long, for example "abc", makes parsing throw
     * NumberFormatException, which is caught, so the result is null.
     */
    public static Bitmap getThumbBitmap(MediaInfo info, Context context) {
        Bitmap bitmap = null;
        try {
            if (info != null) {
                long id = Long.parseLong(info.getId());
                if (info.getType() == MediaType.IMAGE) {
                    // RGB_565 without dithering keeps the micro thumbnail small in memory.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inDither = false;
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), id,
                            MediaStore.Images.Thumbnails.MICRO_KIND, options);
                } else if (info.getType() == MediaType.VIDEO) {
                    // Video thumbnails are decoded from the file path rather than from the store
                    // id.
                    bitmap = ThumbnailUtils.createVideoThumbnail(info.getAbsolutePath(),
                            MediaStore.Video.Thumbnails.MICRO_KIND);
                } else if (info.getType() == MediaType.AUDIO && info != null && info.getId() != null
                        && info.getAlbumId() != null) {
                    bitmap = MediaArtwork.getArtwork(context,
                            Long.valueOf(info.getId()), Long.valueOf(info.getAlbumId()), true);
                }
            }
        } catch (NumberFormatException e) {
        }
        return bitmap;
    }

    /**
     * Holds the playlist, the current index and the position, and plays them locally with one
     * MediaPlayer or, while sharing is true, casts them to the device and follows its reports.
     * progressHandler carries four message kinds: 0 for the 1000 ms progress loop, 1 for the image
     * slideshow step, 2 for a state bundle and 1000 for a MediaPlayState. The controller also owns
     * the media notification and its play button.
     */
    public class PlaybackController {
        private static final int STATE_STOPPED = 0;
        private static final int STATE_PLAYING = 1;
        private static final int STATE_PAUSED = 2;
        /**
         * Delay between slideshow steps, for both local and shared images.
         */
        private static final int PLAY_DELAY_MS = 3000;
        /**
         * Set directly by clients before start; methods index it with currentIndex, and most check
         * it for null and range first.
         */
        public List<MediaInfo> mediaList;
        public int currentIndex = 0;
        /**
         * Serves as the auto-advance flag for audio lists and as the running flag of an image
         * slideshow; set from the media type in start and prepareMedia, and by updatePlayingState.
         */
        public boolean looping = false;
        /**
         * True from a successful ShareTask until stopShare, handleSharedStop or disConnceted; it
         * switches each control between the local player and the device.
         */
        public boolean sharing = false;
        /**
         * Play state as last reported by the device; read only while sharing.
         */
        private boolean playing;
        private int duration = 0;
        private MediaPlayer mediaPlayer;
        private SurfaceHolder surfaceHolder;
        /**
         * Position in ms carried across switches: share reads it from the local player, device
         * reports update it, and onPrepared seeks to it.
         */
        public int position = 0;
        /**
         * Whether the media notification is posted; most notification updates return early without
         * it.
         */
        private boolean notifyShown = false;
        /**
         * Makes sure notifyReceiver is registered for media_notify only once per controller.
         */
        private boolean mediaNotifyRegistered = false;
        private RemoteViews remoteViews;
        private PendingIntent contentIntent;
        private Notification notification;
        private MediaInfo currentMedia;
        /**
         * Set when showNotify hid the status notification, so that closeNotify rebuilds it.
         */
        private boolean recreateNotify = false;
        private AsyncTask<Object, Object, Void> task;
        /**
         * A single thread, so share tasks run one after another in the order they are submitted.
         */
        private ExecutorService shareExecutor = Executors.newFixedThreadPool(1);
        /**
         * When true, ending a share resumes the item locally from position.
         */
        public boolean autoPlay = true;
        /**
         * Makes onSharedSuccessed fire once per shared audio or video item.
         */
        private boolean sharedNotified = false;
        /**
         * -1 means no seek is pending on the device.
         */
        private int seekTarget = -1;
        /**
         * Foreground id of the media notification.
         */
        int notifyId = 1;

        public PlaybackController() {
        }

        // play the selected position
        public void start(int pos, SurfaceHolder holder) {

            // pos must be a valid index into a non-null mediaList, since the type lookup here runs
            // before any bounds check.
            currentIndex = pos;
            if (mediaList.get(currentIndex).getType() == MediaType.AUDIO) {
                looping = true;
            } else {
                looping = false;
            }
            // Cancels a slideshow step still pending from the previous item.
            progressHandler.removeMessages(1);
            surfaceHolder = holder;

            // The position survives only when the same item is started again, so returning to it
            // resumes where it stopped; any other item starts at 0.
            if (currentMedia == null || !currentMedia.equals(mediaList.get(currentIndex))) {
                position = 0;
            }
            // The 0 argument only reaches the cast path; local playback seeks to the position
            // field in onPrepared.
            playCurrent(0);

        }

        private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {

            // Runs when prepareAsync completes: reads the duration, seeks to the saved position,
            // attaches the surface, starts playback and restarts the progress loop.
            @Override
            public void onPrepared(MediaPlayer mp) {
                duration = mediaPlayer.getDuration();
                Logger.debug("MultiScreenHelper","mainservice player prepared" + position + "__" + duration);

                mediaPlayer.seekTo(position);
                if (playListeners != null) {
                    for (PlayStateListener listener : playListeners) {
                        listener.startPlay(currentIndex);
                    }
                }
                // A null or not yet valid surface is skipped, and playback then runs without video
                // output.
                if (surfaceHolder != null && surfaceHolder.getSurface().isValid()) {
                    mediaPlayer.setDisplay(surfaceHolder);
                }
                mediaPlayer.start();
                // The loop of an earlier prepare is removed, so one 1000 ms progress loop runs.
                progressHandler.removeMessages(REPORTPROGRESS);
                progressHandler.sendEmptyMessage(REPORTPROGRESS);
                updateNotifyPlayBtnState(true);

            }
        };

        private MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {

            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (playListeners != null) {
                    for (PlayStateListener listener : playListeners) {
                        listener.onVideoSizeChangeListener(width, height);
                    }
                }

            }
        };

        private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                System.out.println("mIsLooping" + looping);

                // Only audio sets looping, so a finished audio item moves to the next one and
                // reports onCompletion, while the last item, or any video, reports onFinish.
                if (looping) {
                    boolean next = next();
                    if (!next) {
                        if (playListeners != null) {
                            for (PlayStateListener listener : playListeners) {
                                listener.onFinish(currentIndex);
                            }
                        }
                    } else {
                        if (playListeners != null) {
                            for (PlayStateListener listener : playListeners) {
                                listener.onCompletion(currentIndex);
                            }
                        }
                    }

                } else {
                    if (playListeners != null) {
                        for (PlayStateListener listener : playListeners) {
                            listener.onFinish(currentIndex);
                        }
                    }
                }

            }
        };

        private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (playListeners != null) {
                    for (PlayStateListener listener : playListeners) {
                        listener.onError(what, extra);
                    }
                    // Returning true marks the error handled, so MediaPlayer does not call the
                    // completion listener afterwards; since the list is never null, this branch is
                    // always taken.
                    return true;
                } else {
                    return false;
                }

            }
        };

        private static final int REPORTPROGRESS = 0;

        public Handler progressHandler = new PlayerHandler();


        private void prepareMedia(MediaInfo info) {

            try {
                // The player and its listeners are set up once; later items reuse the same player
                // after reset.
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setOnCompletionListener(completionListener);
                    mediaPlayer.setOnErrorListener(errorListener);
                    mediaPlayer.setOnPreparedListener(preparedListener);
                    mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
                } else {
                    // Asking for the item already loaded does nothing, so its prepare or playback
                    // keeps running.
                    if (currentMedia != null && currentMedia.equals(info)) {
                        return;
                    }

                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    // reset returns the player to the idle state, which setDataSource requires.
                    mediaPlayer.reset();

                }

                if (info.getType() == MediaType.AUDIO) {
                    looping = true;
                } else {
                    looping = false;
                }
                mediaPlayer.setDataSource(info.getAbsolutePath());
                // Preparation is asynchronous; preparedListener starts playback when it completes.
                mediaPlayer.prepareAsync();
                // currentMedia changes only after setDataSource and prepareAsync have succeeded.
                currentMedia = info;
            } catch (Exception e) {
                e.printStackTrace();
                releasePlayer();
                if (playListeners != null) {
                    for (PlayStateListener listener : playListeners) {
                        listener.onError(0, 0);
                    }

                }
            }

        }

        private void releasePlayer() {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            // Only the progress report is cancelled here. A pending slideshow advance (1)
            // remains.
            progressHandler.removeMessages(REPORTPROGRESS);
        }

        @SuppressLint("NewApi")
        private void playCurrent(Integer pos) {
            if (mediaList == null || mediaList.size() <= currentIndex) {
                return;
            }
            MediaInfo info = mediaList.get(currentIndex);
            // Rebuilds the notification so it shows the new item.
            if (notifyShown) {
                showNotify();
            }

            if (sharing) {
                // The local player is freed whenever sharing, so only the device plays.
                releasePlayer();

                // The same item is not cast twice; a new item cancels a running share task, then a
                // new task is queued that starts at pos.
                if (currentMedia == null || !currentMedia.equals(info)) {

                    if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
                        task.cancel(true);
                    }
                    task = new ShareTask();
                    if (Build.VERSION.SDK_INT >= 11) {
                        task.executeOnExecutor(shareExecutor, info, pos);
                    } else {
                        task.execute(info, pos);
                    }
                }
            } else {
                switch (info.getType()) {
                    case IMAGE:
                        // Images need no player, so it is released and the item is only marked as
                        // current.
                        releasePlayer();
                        currentMedia = info;
                        break;
                    case AUDIO:
                    case VIDEO:
                        prepareMedia(info);
                        break;
                    default:
                        break;
                }

            }

        }

        /**
         * For images this restarts the slideshow. While sharing it sends a resume command to the
         * device, naming "music" for audio and "local_video" otherwise; locally it restarts the
         * player and updates the listeners and the button.
         */
        public void resume() {

            if (mediaList == null || mediaList.size() <= currentIndex) {
                return;
            }
            MediaInfo info = mediaList.get(currentIndex);

            if (info.getType() == MediaType.IMAGE) {
                updatePlayingState(true);
                return;
            }
            if (sharing) {
                MediaCloudControl.resume(info.getType() == MediaType.AUDIO ? "music" : "local_video");
            } else {
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                }
                if (playListeners != null) {
                    for (PlayStateListener listener : playListeners) {
                        listener.onResume();
                    }
                }
                if (notifyShown) {
                    updateNotifyPlayBtnState(true);
                }
            }

        }

        /**
         * Mirrors resume: stops the slideshow for images, sends a pause command while sharing, and
         * otherwise pauses the local player and updates the listeners and the button.
         */
        public void pause() {

            if (mediaList == null || mediaList.size() <= currentIndex) {
                return;
            }
            MediaInfo info = mediaList.get(currentIndex);
            if (info.getType() == MediaType.IMAGE) {
                updatePlayingState(false);
                return;
            }
            if (sharing) {
                MediaCloudControl.pause(info.getType() == MediaType.AUDIO ? "music" : "local_video");
            } else {
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                }
                if (playListeners != null) {
                    for (PlayStateListener listener : playListeners) {
                        listener.onPause();
                    }
                }
                if (notifyShown) {
                    updateNotifyPlayBtnState(false);
                }
            }

        }

        /**
         * Steps forward and plays from 0; at the end of the list it returns false and changes
         * nothing.
         */
        public boolean next() {

            if (hasNext()) {

                currentIndex = currentIndex + 1;
                position = 0;
                playCurrent(position);
                return true;
            }
            return false;

        }

        /**
         * Steps back and plays from 0; at index 0 it returns false and changes nothing.
         */
        public boolean previous() {
            Log.i("PlaybackLog", "mainservice previous");

            if (hasPrevious()) {
                currentIndex = currentIndex - 1;
                position = 0;
                playCurrent(position);
                return true;

            }
            return false;

        }

        /**
         * Runs on the looper that progressHandler was created on; message kinds are listed on
         * PlaybackController.
         */
        private class PlayerHandler extends Handler {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case REPORTPROGRESS:
                        reportProgress();
                        break;
                    // Slideshow step: advance and tell listeners, then queue the next step for
                    // local playback; while sharing, the device's image reports queue it instead.
                    case 1:
                        if (hasNext()) {
                            next();
                            if (playListeners != null) {
                                for (PlayStateListener listener : playListeners) {
                                    listener.startPlay(currentIndex);
                                }
                            }
                            if (!sharing)
                                sendEmptyMessageDelayed(1, PLAY_DELAY_MS);
                        } else {
                            // At the last image the slideshow stops and listeners get onFinish.
                            looping = false;
                            if (playListeners != null) {
                                for (PlayStateListener listener : playListeners) {
                                    listener.onFinish(currentIndex);
                                }
                            }
                        }
                        break;
                    case 2:
                        parseStateMessage(msg);
                        break;
                    case 1000:
                        updatePlayState((MediaPlayState) msg.obj);
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        }

        /**
         * True when an item follows currentIndex: for a list of 3 it is true at index 1 and false
         * at index 2.
         */
        public boolean hasNext() {

            if (mediaList != null && mediaList.size() != 0 && currentIndex + 1 < mediaList.size()) {
                return true;
            }
            return false;
        }

        public boolean hasPrevious() {
            if (mediaList != null && mediaList.size() != 0 && currentIndex - 1 >= 0) {
                return true;
            }
            return false;

        }

        /**
         * While sharing, the target is kept so handleSharedProgress holds back progress until a
         * report lands within 2000 ms of it.
         */
        public void seek(int pos) {
            if (sharing) {
                seekTarget = pos;
                MediaCloudControl.seek(mediaList.get(currentIndex).getType() == MediaType.AUDIO ? "music" : "local_video", pos);
            } else if (mediaPlayer != null) {
                mediaPlayer.seekTo(pos);
            }

        }

        /**
         * Also cancels the slideshow step, so a stopped image list stays on its item.
         */
        public void stop() {
            // remove progress change report

            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            progressHandler.removeMessages(REPORTPROGRESS);
            progressHandler.removeMessages(1);
        }

        /**
         * While sharing, the media notification is left in place.
         */
        public void release() {

            stop();
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }

            if (notifyShown && !sharing) {
                closeNotify();
            }
            if (playListeners != null) {
                for (PlayStateListener listener : playListeners) {
                    listener.release();
                }
            }

        }

        /**
         * While sharing, the answer is the device's last report, since the local player has been
         * released.
         */
        public Boolean isPlaying() {
            if (sharing) {
                return playing;
            }
            return mediaPlayer == null ? false : mediaPlayer.isPlaying();
        }

        /**
         * Reflects only the local player; while sharing, the position field holds the device's
         * position.
         */
        public int getCurrentPos() {
            return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
        }

        public int getDuration() {
            return duration;
        }

        /**
         * Turns the image slideshow on or off. For example, pause on an image sets looping to
         * false, removes the pending step and shows play; resume queues a step 3000 ms ahead and
         * shows pause.
         */
        private void updatePlayingState(boolean playing) {
            looping = playing;
            if (looping) {
                progressHandler.sendEmptyMessageDelayed(1, PLAY_DELAY_MS);
                updateNotifyPlayBtnState(true);
            } else {
                progressHandler.removeMessages(1);
                updateNotifyPlayBtnState(false);
            }

        }

        public void leftRotation() {
            MediaCloudControl.leftRotation();
        }

        public void rightRotation() {
            MediaCloudControl.rightRotation();
        }

        /**
         * Starts casting the current item from the local position: saves it, frees the player,
         * cancels a running share task and queues a new ShareTask.
         */
        @SuppressLint("NewApi")
        public void share() {
            if (mediaPlayer != null) {
                // Must be read before releasePlayer discards the player.
                this.position = mediaPlayer.getCurrentPosition();
            }
            Logger.debug("MultiScreenHelper","mainservice share by user from position" + position);
            releasePlayer();

            if (mediaList == null || mediaList.size() <= currentIndex) {
                return;
            }
            MediaInfo info = mediaList.get(currentIndex);


            if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
                task.cancel(true);
            }

            task = new ShareTask();
            if (Build.VERSION.SDK_INT >= 11) {
                task.executeOnExecutor(shareExecutor, info, position);
            } else {
                task.execute(info, position);
            }

        }

        /**
         * Ends sharing at the user's request: resets the per-share flags, tells the device to
         * quit, saves the recent list, resumes locally if autoPlay is set, clears the picture
         * cache and tells share listeners.
         */
        public void stopShare() {

            sharedNotified = false;
            firstPlay = true;
            MediaCloudControl.mediaQuit();
            sharing = false;
            Logger.debug("MultiScreenHelper","mainservice stop share by user");
            MediaStoreUtils.saveRecently();
            if (autoPlay) {
                playCurrent(position);
            }
            MyApplication.instance.clearCacheFiles(MyApplication.instance.getPicsTempCacheDir());
            if (shareListeners != null) {
                for (ShareStateListener listener : shareListeners) {
                    listener.onShareExit();
                }
            }
            if (notifyShown) {
                // Audio keeps its notification after a share; other types lose it.
                if (mediaList.size() > currentIndex && mediaList.get(currentIndex).getType() != MediaType.AUDIO) {
                    closeNotify();
                }
            }


        }

        /**
         * A duplicate registration is ignored, so each listener is called once per event.
         */
        public void setMediaPlayStateListener(PlayStateListener listener) {
            if (!playListeners.contains(listener)) {
                playListeners.add(listener);
            }
        }

        public void setMediaSharedStateListener(ShareStateListener listener) {
            if (!shareListeners.contains(listener)) {
                shareListeners.add(listener);
            }

        }

        public void removeMediaPlayStateListener(PlayStateListener listener) {
            if (playListeners.contains(listener)) {
                playListeners.remove(listener);
            }
        }

        public void removeMediaSharedStateListener(ShareStateListener listener) {
            if (shareListeners.contains(listener)) {
                shareListeners.remove(listener);
            }

        }

        /**
         * The third argument is 1 when an audio list will continue or the item is an image, and 0
         * otherwise.
         */
        private boolean castFile(MediaInfo info, int pos) throws Exception {

            return MediaCloudControl.playFile(info, pos,
                    (looping && hasNext()) || info.getType() == MediaType.IMAGE ? 1 : 0);

        }

        private void reportProgress() {
            if (playListeners != null) {
                for (PlayStateListener listener : playListeners) {
                    listener.showProgress(getCurrentPos(), getDuration());
                }
            }
            // This reschedules itself every 1000 ms until REPORTPROGRESS is removed.
            progressHandler.sendEmptyMessageDelayed(REPORTPROGRESS, 1000);
        }

        /**
         * Handles a device report while sharing. A report for another file is dropped: its play
         * URL must contain the current item's share or thumbnail URL, built on the local IP
         * address and port 8086.
         */
        public void updateState(MediaPlayState state) {

            // Outside sharing, or without a valid current item, reports are ignored.
            if (mediaList == null || mediaList.isEmpty() || mediaList.size() < (currentIndex + 1) || !sharing) {
                return;
            }
            MediaInfo current = mediaList.get(currentIndex);
            String thumb = current.getThumbShareUrl(MyApplication.instance.getLocalIpAddress(), "8086");
            String share = current.getShareUrl(MyApplication.instance.getLocalIpAddress(), "8086");
            Logger.verbose("MultiScreenHelper", thumb);
            Logger.verbose("MultiScreenHelper", share);
            if (!state.getPlayUrl().contains(share) && !state.getPlayUrl().contains(thumb)) {
                Logger.debug("MultiScreenHelper","mainservice no the same file");
                return;
            }

            Logger.verbose("MultiScreenHelper", "duration=" + state.getMaxDuration()
                    + "position=" + state.getCurrentPos() + "playstate=" + state.getPlayState());


            // A URL containing &MP or &mp is taken as an image; the media type and the raw play
            // state give an index from 0 to 4 that selects the handler.
            PlayerState.MediaType mediaType = state.getPlayUrl().contains("&MP") || state.getPlayUrl().contains("&mp") ? PlayerState.MediaType.MEDIA_TYPE_IMAGE : PlayerState.MediaType.MEDIA_TYPE_MUSICORVIDEO;
            int stateIndex = PlayerState.getPlayerStateIndex(mediaType, state.getPlayState());
            switch (stateIndex) {
                case 0:
                    handleSharedPlayState(state);
                    break;
                case 1:
                    handleSharedProgress(state, current);
                    break;
                case 2:
                    handleSharedPause();
                    break;
                case 3:
                    handleSharedFinish();
                    break;
                case 4:
                    handleSharedStop(state);
                    break;
                default:
                    break;
            }

        }

        /**
         * For images, keeps a running slideshow going and updates the button; for other media, a
         * report of this kind goes to share listeners as FAIL_GENERAL.
         */
        private void handleSharedPlayState(MediaPlayState state) {
            if (state.getPlayUrl().contains("&MP") || state.getPlayUrl().contains("&mp")) {
                if (looping) {
                    // as for progress reports: one pending advance, however often the TV reports
                    if (!progressHandler.hasMessages(1))
                        progressHandler.sendEmptyMessageDelayed(1, PLAY_DELAY_MS);
                    updateNotifyPlayBtnState(true);
                } else {
                    updateNotifyPlayBtnState(false);
                }
            }else{
                if (shareListeners != null) {
                    for (ShareStateListener listener : shareListeners) {
                        listener.onSharedFail(ShareStateListener.FAIL_GENERAL);
                    }
                }
            }
        }

        /**
         * Handles a playing report. Images keep the slideshow going and report success on every
         * report; audio and video update position, progress, the button and, once per item, share
         * success.
         */
        private void handleSharedProgress(MediaPlayState state, MediaInfo current) {
            if (state.getPlayUrl().contains("&MP") || state.getPlayUrl().contains("&mp")) {
                if (looping) {
                    // The TV reports every second, so a report queues the advance only when none
                    // is pending.
                    if (!progressHandler.hasMessages(1))
                        progressHandler.sendEmptyMessageDelayed(1, PLAY_DELAY_MS);
                    updateNotifyPlayBtnState(true);
                } else {
                    updateNotifyPlayBtnState(false);
                }

                for (ShareStateListener listener : shareListeners) {
                    listener.onSharedSuccessed();
                }
            }else {

                // Message 3 goes to the audio and video handlers once per shared item. firstPlay
                // is set again when the share finishes, is stopped by the TV or the user, or its
                // link drops.
                if (firstPlay) {
                    firstPlay = false;

                    if (null != audioHandler) {
                        audioHandler.sendEmptyMessage(3);
                    }
                    if (null != videoHandler) {
                        videoHandler.sendEmptyMessage(3);
                    }
                }

                // A report without a duration keeps the previous position.
                if (state.getMaxDuration() > 0) {
                    position = state.getCurrentPos();
                }

                // while a seek is pending, only report progress once the position is near the target
                if ((seekTarget == -1 || Math.abs(seekTarget - position) <= 2000) && playListeners != null) {
                    for (PlayStateListener listener : playListeners) {
                        // The item's own duration is used when the device reports none.
                        int duration = current.getDuration();
                        if (state.getMaxDuration() > 0) {
                            duration = state.getMaxDuration();
                        }
                        listener.showProgress(position, duration);
                        seekTarget = -1;
                    }
                }

                if (playListeners != null) {
                    for (PlayStateListener listener : playListeners) {
                        listener.onResume();
                    }
                }
                updateNotifyPlayBtnState(true);
                if (!sharedNotified) {
                    if (shareListeners != null) {
                        for (ShareStateListener listener : shareListeners) {
                            listener.onSharedSuccessed();
                        }
                    }
                    sharedNotified = true;
                }
            }
            // Any progress report marks the share as playing.
            playing = true;

        }

        /**
         * The device finished the item: a looping list moves on and casts the next, otherwise
         * listeners get onFinish.
         */
        private void handleSharedFinish() {
            firstPlay = true;

            if (hasNext() && looping) {
                next();
            } else {
                if (playListeners != null) {
                    for (PlayStateListener listener : playListeners) {
                        listener.onFinish(currentIndex);
                    }
                }
                playing = false;
            }

        }

        private void handleSharedPause() {

            if (playListeners != null) {
                for (PlayStateListener listener : playListeners) {
                    listener.onPause();
                }
            }
            updateNotifyPlayBtnState(false);
            playing = false;

        }

        /**
         * The device stopped sharing: flags are reset as in stopShare, but no quit is sent to the
         * device.
         */
        private void handleSharedStop(MediaPlayState state) {

            firstPlay = true;
            sharedNotified = false;
            sharing = false;


            if (autoPlay) {
                // A stop at the end, for example position 180000 of 180000, counts as finished and
                // does not resume locally; a stop at position 0 never counts as finished.
                if (state.getCurrentPos() >= state.getMaxDuration() && state.getCurrentPos() != 0) {
                    duration = state.getMaxDuration();
                    closeNotify();
                } else {
                    if(!state.getPlayUrl().contains("&MA") && !state.getPlayUrl().contains("&ma")) {//Music's Stop return
                        closeNotify();
                    }
                    // Resumes the item locally from the last reported position.
                    playCurrent(position);
                }
            } else {
                closeNotify();
            }


            if (shareListeners != null) {
                for (ShareStateListener listener : shareListeners) {
                    listener.onShareExit();
                }
            }

            MyApplication.instance.clearCacheFiles(MyApplication.instance.getPicsTempCacheDir());
            playing = false;
        }

        private void handleSharedResume() {

            if (playListeners != null) {
                for (PlayStateListener listener : playListeners) {
                    listener.onResume();
                }
            }
            updateNotifyPlayBtnState(true);
            playing = true;

        }

        private void handleSharedProgressOnly(MediaPlayState state) {
            if (state.getMaxDuration() > 0) {
                position = state.getCurrentPos();
                playing = true;
            }

            if (playListeners != null) {
                for (PlayStateListener listener : playListeners) {
                    listener.showProgress(position, state.getMaxDuration());
                }
            }

        }

        /**
         * Turns the bundle of message 2 into a MediaPlayState and handles it as a device report.
         * The position is raised by 1000 and capped at the duration: 179500 of 180000 becomes
         * 180000, and 50000 becomes 51000.
         */
        private void parseStateMessage(Message msg) {
            int playState = msg.getData().getInt("play_state");
            int currentPos = msg.getData().getInt("current_pos") + 1000;
            int maxDuration = msg.getData().getInt("max_duration");
            int pos = currentPos >= maxDuration ? maxDuration : currentPos;
            String fileUrl = msg.getData().getString("file_url");
            MediaPlayState state = new MediaPlayState();
            state.setCurrentPos(pos);
            state.setMaxDuration(maxDuration);
            state.setPlayState(playState);
            state.setPlayUrl(fileUrl);
            updateState(state);
        }

        /**
         * Casts one item off the main thread on shareExecutor and reports the result once, through
         * onProgressUpdate on the main thread.
         */
        private class ShareTask extends AsyncTask<Object, Object, Void> {

            MediaInfo current;
            Boolean share = false;
            int pos = 0;
            boolean error = false;


            @Override
            protected Void doInBackground(Object... info) {
                // Cleared before casting, so the new item gets its own onSharedSuccessed.
                sharedNotified = false;
                current = (MediaInfo) info[0];
                pos = (Integer) info[1];
                try {
                    // When the getYuanTu preference is false, an image is first written as a
                    // smaller JPEG copy into the picture cache directory.
                    if(!SharedPrefsHelper.getYuanTu(getApplicationContext())) {
                        Logger.debug("MultiScreenHelper", "快速模式，压缩图片");
                        if (current.getType() == MediaType.IMAGE) {
                            saveThumbnail(current);
                        }
                    }
                    // error tells an exception apart from castFile returning false.
                    share = castFile(current, pos);
                } catch (Exception e) {
                    e.printStackTrace();
                    share = false;
                    error = true;
                }
                seekTarget = -1;
                // publishProgress posts nothing once the task has been cancelled, so a share task
                // replaced by a newer one reports no result.
                publishProgress();
                return null;
            }

            @Override
            protected void onProgressUpdate(Object... values) {
                // Success switches the controller into sharing and records the item as current and
                // as recently used.
                if (share) {
                    sharing = true;
                    if (playListeners != null) {
                        for (PlayStateListener listener : playListeners) {
                            listener.startPlay(currentIndex);
                        }

                    }
                    currentMedia = current;
                    MediaStoreUtils.addToRecently(current);
                } else {
                    // An exception maps to FAIL_EXCEPTION, and a refused cast to FAIL_GENERAL.
                    if (error) {
                        if (shareListeners != null) {
                            for (ShareStateListener listener : shareListeners) {
                                listener.onSharedFail(ShareStateListener.FAIL_EXCEPTION);
                            }
                        }
                    } else {
                        if (shareListeners != null) {
                            for (ShareStateListener listener : shareListeners) {
                                listener.onSharedFail(ShareStateListener.FAIL_GENERAL);
                            }
                        }
                    }

                }
                super.onProgressUpdate(values);
            }

            /**
             * Writes a copy decoded through BitmapUtil with bounds 720 and 960, as JPEG quality
             * 60, then copies the source EXIF orientation onto it, since a compressed bitmap
             * carries no EXIF data.
             */
            private void saveThumbnail(MediaInfo item) {
                File thumbFile = new File(MyApplication.instance.getPicsTempCacheDir(), item.getName());
                // The cache file is named after the item only, so a file left under that name (by
                // a picture of the same name in another folder, or by a failed decode) is deleted
                // and written again for this item.
                if (!thumbFile.exists() || thumbFile.delete()) {
                    int degree = -1;
                    FileOutputStream out = null;
                    try {
                        Logger.debug("MultiScreenHelper","thumb starttime:" + System.currentTimeMillis());
                        out = new FileOutputStream(thumbFile);
                        String path = item.getAbsolutePath();
                        Bitmap bitmap = BitmapUtil.decodeSampledBitmapFromFile(path, 720, 960);
                        degree = getExifOrientation(path);
                        if (bitmap != null) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
                            Logger.debug("MultiScreenHelper","thumb endtime:" + System.currentTimeMillis());
                            bitmap.recycle();
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs even when decoding failed, writing -1 when the source orientation
                        // could not be read.
                        setExifOrientation(thumbFile.getAbsolutePath(), degree);
                        if (out != null)
                            try {
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                    }
                }
            }

        }

        /**
         * Called for the disconnect event and ends sharing through disConnceted.
         */
        public void closeExitPlay() {
            disConnceted();
        }

        public void setExifOrientation(String filepath, int degree) {
            try {
                ExifInterface exif = new ExifInterface(filepath);
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(degree));
                exif.saveAttributes();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Returns -1 when the file cannot be read or has no orientation tag.
         */
        public int getExifOrientation(String filepath) {
            int orientation = -1;
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(filepath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (exif != null) {
                orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            }
            return orientation;
        }

        /**
         * Ends sharing when the link to the device drops, without sending anything to the device,
         * and does nothing unless sharing. The finished check uses the item's own duration:
         * position 240000 of a 240000 ms item closes the notification and does not resume.
         */
        public void disConnceted() {

            if (sharing) {
                firstPlay = true;
                sharedNotified = false;
                sharing = false;

                if (mediaList.size() > currentIndex) {
                    MediaInfo current = mediaList.get(currentIndex);

                    if (autoPlay) {

                        if (position >= current.getDuration() && position != 0) {
                            duration = current.getDuration();
                            closeNotify();
                        } else {
                            // Audio keeps its notification while it resumes locally; other types
                            // lose it and resume too.
                            if (current.getType() != MediaType.AUDIO) {
                                closeNotify();
                            }
                            playCurrent(position);

                        }

                    } else {
                        closeNotify();
                    }


                    if (shareListeners != null) {
                        for (ShareStateListener listener : shareListeners) {
                            listener.onShareExit();
                        }
                    }

                }

                MyApplication.instance.clearCacheFiles(MyApplication.instance.getPicsTempCacheDir());
                playing = false;
            }
        }

        /**
         * Swaps the play button's icon and PendingIntent and reposts the media notification; it
         * does nothing unless the notification is shown. The request codes are the drawable ids,
         * as in showNotify, so each state reuses one PendingIntent.
         */
        public void updateNotifyPlayBtnState(boolean isPlaying) {
            if (!notifyShown) {
                return;
            }
            Intent mediaNotifyAction = new Intent("media_notify");
            mediaNotifyAction.setPackage(getPackageName());
            mediaNotifyAction.putExtra(NOTIFY_TOKEN_EXTRA, NOTIFY_TOKEN);
            if (isPlaying) {

                remoteViews.setImageViewResource(R.id.media_notify_play_btn, R.drawable.media_pause_btn_selector);
                remoteViews.setOnClickPendingIntent(
                        R.id.media_notify_play_btn,
                        PendingIntent.getBroadcast(
                                MainService.this,
                                R.drawable.media_pause_btn_selector, mediaNotifyAction.putExtra("key",
                                        R.drawable.media_pause_btn_selector), 0));
            } else {
                remoteViews.setImageViewResource(R.id.media_notify_play_btn, R.drawable.media_play_btn_selector);
                remoteViews.setOnClickPendingIntent(
                        R.id.media_notify_play_btn,
                        PendingIntent.getBroadcast(
                                MainService.this,
                                R.drawable.media_play_btn_selector, mediaNotifyAction.putExtra("key",
                                        R.drawable.media_play_btn_selector), 0));
            }
            notification.contentView = player.remoteViews;
            notification.contentIntent = contentIntent;
            // startForeground with the same id updates the posted notification in place.
            startForeground(notifyId, player.notification);
        }

        /**
         * Builds the media notification for the current item and posts it as the foreground
         * notification, hiding the status notification while it is shown.
         */
        public void showNotify() {

            if (mediaList == null || mediaList.isEmpty() || mediaList.size() < (currentIndex + 1)) {
                return;
            }

            // The service keeps one foreground notification, so the status one is removed and
            // marked for closeNotify to rebuild.
            if (notificationShown) {
                removeNotification();
                recreateNotify = true;
            }
            String targetAcitvity = "com.konka.MultiScreen.ui.MediaImagePreActivity";
            Intent intent = new Intent();
            intent.putExtra("pos", currentIndex);
            intent.putExtra("from_notify", true);
            MediaInfo info = mediaList.get(currentIndex);
            switch (info.getType()) {
                case IMAGE:
                    targetAcitvity = "com.obdano.multiscreenHelper.box.mediacloud.MediaImagePreActivity";
                    break;
                case AUDIO:
                    // Audio and video previews get the whole list; images get only the index.
                    intent.putExtra("list", (Serializable) mediaList);
                    targetAcitvity = "com.obdano.multiscreenHelper.box.mediacloud.MediaAudioPreActivity";
                    break;
                case VIDEO:
                    intent.putExtra("list", (Serializable) mediaList);
                    targetAcitvity = "com.obdano.multiscreenHelper.box.mediacloud.MediaVideoPreActivity";
                    break;
                default:
                    break;
            }

            intent.setClassName("com.obdano.multiscreenHelper", targetAcitvity);
            // The request code is the item index, and FLAG_UPDATE_CURRENT refreshes the extras, so
            // tapping the body opens the current item.
            contentIntent = PendingIntent.getActivity(MainService.this, currentIndex, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews = new RemoteViews(getPackageName(), R.layout.media_notify_bar);
            notification = new NotificationCompat.Builder(MainService.this).setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.media_control_share_off_btn).setTicker(info.getName(), remoteViews).build();


            remoteViews.setTextViewText(R.id.media_notify_title, getString(R.string.notify_title, getTypeLabel(info), info.getName()));
            if(Build.VERSION.SDK_INT >= 21) {
                remoteViews.setTextColor(R.id.media_notify_title,getResources().getColor(R.color.notify_title));
            }
            // Falls back to a placeholder for each type when no thumbnail can be made.
            Bitmap thumb = getThumbBitmap(info, MainService.this);
            if (thumb == null) {
                switch (info.getType()) {
                    case IMAGE:
                        remoteViews.setImageViewResource(R.id.media_notify_img, R.drawable.media_image_empty);
                        break;
                    case AUDIO:
                        remoteViews.setImageViewResource(R.id.media_notify_img, R.drawable.media_audio_empty);
                        break;
                    case VIDEO:
                        remoteViews.setImageViewResource(R.id.media_notify_img, R.drawable.media_video_empty);
                        break;
                    default:
                        break;
                }

            } else {
                remoteViews.setImageViewBitmap(R.id.media_notify_img, thumb);
            }

            Intent mediaNotifyAction = new Intent("media_notify");
            mediaNotifyAction.setPackage(getPackageName());
            mediaNotifyAction.putExtra(NOTIFY_TOKEN_EXTRA, NOTIFY_TOKEN);
            // The button shows pause while media plays or an image slideshow runs, and play
            // otherwise.
            if (isPlaying()) {
                remoteViews.setImageViewResource(R.id.media_notify_play_btn, R.drawable.media_pause_btn_selector);
                // The request codes (the drawable id for play/pause, as updateNotifyPlayBtnState
                // uses, and 0, 1 and 4 for previous, next and close) keep the intents apart, which
                // all share one mutated Intent. The "key" extra is a resource id that
                // notifyReceiver switches on.
                remoteViews.setOnClickPendingIntent(
                        R.id.media_notify_play_btn,
                        PendingIntent.getBroadcast(
                                MainService.this,
                                R.drawable.media_pause_btn_selector, mediaNotifyAction.putExtra("key",
                                        R.drawable.media_pause_btn_selector), 0));
            } else if (info.getType() == MediaType.IMAGE && looping) {
                remoteViews.setImageViewResource(R.id.media_notify_play_btn, R.drawable.media_pause_btn_selector);
                remoteViews.setOnClickPendingIntent(
                        R.id.media_notify_play_btn,
                        PendingIntent.getBroadcast(
                                MainService.this,
                                R.drawable.media_pause_btn_selector, mediaNotifyAction.putExtra("key",
                                        R.drawable.media_pause_btn_selector), 0));
            } else {
                remoteViews.setImageViewResource(R.id.media_notify_play_btn, R.drawable.media_play_btn_selector);
                remoteViews.setOnClickPendingIntent(
                        R.id.media_notify_play_btn,
                        PendingIntent.getBroadcast(
                                MainService.this,
                                R.drawable.media_play_btn_selector, mediaNotifyAction.putExtra("key",
                                        R.drawable.media_play_btn_selector), 0));
            }
            remoteViews.setOnClickPendingIntent(R.id.media_notify_previous_btn,
                    PendingIntent.getBroadcast(
                            MainService.this,
                            0, mediaNotifyAction.putExtra("key",
                                    R.id.media_notify_previous_btn), 0));
            remoteViews.setOnClickPendingIntent(R.id.media_notify_next_btn,
                    PendingIntent.getBroadcast(
                            MainService.this,
                            1, mediaNotifyAction.putExtra("key",
                                    R.id.media_notify_next_btn), 0));
            remoteViews.setOnClickPendingIntent(R.id.media_notify_img, contentIntent);
            remoteViews.setOnClickPendingIntent(R.id.media_notify_close_btn,
                    PendingIntent.getBroadcast(
                            MainService.this,
                            4, mediaNotifyAction.putExtra("key",
                                    R.id.media_notify_close_btn), 0));

            notification.contentView = remoteViews;
            notification.contentIntent = contentIntent;

            IntentFilter filter = new IntentFilter();
            filter.addAction("media_notify");
            // Registered once: each further registration would deliver every button press again.
            if (!mediaNotifyRegistered) {
                MainService.this.registerReceiver(notifyReceiver, filter);
                mediaNotifyRegistered = true;
            }
            // Posted under notifyId, apart from NOTIFICATION_ID; the foreground now belongs to
            // this notification.
            startForeground(notifyId, notification);
            notifyShown = true;

        }

        /**
         * Types without a label of their own get the image label.
         */
        private String getTypeLabel(MediaInfo info) {
            switch (info.getType()) {
                case IMAGE:
                    return getString(R.string.image);
                case AUDIO:
                    return getString(R.string.music);
                case VIDEO:
                    return getString(R.string.video);
                default:
                    break;
            }
            return getString(R.string.image);
        }

        /**
         * Removes the media notification and, if showNotify hid the status notification, rebuilds
         * it; createNotification can still post nothing when the preference is off or no device is
         * online.
         */
        public void closeNotify() {
            if (notifyShown) {


                stopForeground(true);
                notifyShown = false;
            }
            if (recreateNotify) {
                createNotification();
                recreateNotify = false;
            }

        }

        /**
         * Touches go to the device only while sharing; otherwise they are ignored.
         */
        public void onImageTouch(MotionEvent ev, int width, int height) {
            if (sharing) {
                MultiScreenControl.imageTouch(ev, width, height);
            }

        }

        public void onTouchUp() {

            if (sharing) {
                MultiScreenControl.touchUp();
            }

        }

        /**
         * Takes effect at the next prepare, in onPrepared; it does not attach the surface to a
         * player that is already running.
         */
        public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
            this.surfaceHolder = surfaceHolder;
        }
    }

    /**
     * Gives in-process clients the service itself, through which they reach getPlayer and the
     * listener setters.
     */
    public class ServiceBinder extends Binder {
        public MainService getService() {
            return MainService.this;
        }
    }


    /**
     * Casting callbacks: onSharedSuccessed once the device reports the item playing, onSharedFail
     * with FAIL_EXCEPTION when casting threw and FAIL_GENERAL otherwise, and onShareExit when
     * sharing ends.
     */
    public interface ShareStateListener {
        int FAIL_GENERAL = 0;
        int FAIL_EXCEPTION = 1;

        void onSharedSuccessed();

        void onSharedFail(int code);

        void onShareExit();

        void onStopShared();

    }

    public interface ConnectionListener {
        int CODE_ROUTER = 0;
        int CODE_DEVICE = 1;

        public void connectFailed(int code);

        public void connectToRouter(String ssid);

        public void connectToDevice(String ip, String ssid);

    }

    /**
     * Playback callbacks, fired by the local MediaPlayer and, while sharing, by the device's
     * reports; showProgress gets the position and duration from whichever source is active.
     */
    public interface PlayStateListener {
        public void release();

        public void startPlay(int pos);

        public void onPause();

        public void onResume();

        public void onFinish(int curIndex);

        public void onError(int what, int extra);

        /*
         * called when one file is completed, but would continue
         */
        public void onCompletion(int curIndex);

        public void showProgress(int currentPos, int duration);

        public void onVideoSizeChangeListener(int width, int height);

    }

}
