/*
 * Checks the current user's favourite videos for new episodes, either on a daily alarm or on
 * request. The constructor opens MESDatabase and registers an inexact daily wake-up alarm that
 * broadcasts ACTION_VIDEO_NOTICE to AlarmBroadCastReceiver, and onHandleIntent turns intents
 * carrying EXTRA_VIDEO_UPDATE_CHECK into checkUpdate calls. checkUpdate throttles manual runs and
 * fetches the favourites list over HTTP. Its callback hands the JSON to parseVideoUpdate, which
 * rewrites the favourite rows, refreshes them with the latest episode data and queries the rows
 * marked as updated. Any updates post a sticky UpdateInfo(true) event and, for alarm runs, may
 * raise a notification, while onDestroy closes the database and cancels the alarm.
 */
package com.obdano.multiscreenHelper.onlineVideo.checkupdate;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.me.LXCollectShowActivity;
import com.obdano.multiscreenHelper.network.HttpClient2;
import com.obdano.multiscreenHelper.onlineVideo.data.UpdateInfo;
import com.obdano.multiscreenHelper.onlineVideo.data.UserInfo;
import com.obdano.multiscreenHelper.onlineVideo.entity.UserVideoList;
import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.BigVideoCateDataModel;
import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.EpgBvpDataModel;
import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.MESDatabase;
import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.MesFavoriteColumnEntity;
import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.VideoDataOfUser;
import com.obdano.multiscreenHelper.onlineVideo.utils.JsonParseUtils;
import com.obdano.multiscreenHelper.receiver.MainService;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;
import com.obdano.multiscreenHelper.util.ApiUrls;
import com.obdano.multiscreenHelper.util.Logger;
import com.obdano.multiscreenHelper.util.SharedPrefsHelper;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Description:
 * 收藏更新检测  剧集更新列表
 */
public class VideoUpdateChecker2 {
    public static final String EXTRA_VIDEO_UPDATE_CHECK = "extra_on_video_update_check";

    public static final String EXTRA_VIDEO_HISTORY_UPLOAD = "extra_on_video_history_upload";

    public static final String EXTRA_VIDEO_HISTORY_UPLOAD_ALL = "extra_on_video_history_upload_all";

    public static final String ACTION_VIDEO_NOTICE = "com.konka.MultiScreen.microEyeshot.services.action_video_notice";

    private static final int ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;
    /**
     * Serves both as the log tag and as the tag passed to HttpClient2 with the favourites request.
     */
    private String TAG = "VideoUpdateCheck";
    private MainService service;
    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;
    private MESDatabase database;

    /**
     * Holds the time of the last manual check. It is null until the first one and is reset to null
     * when the user id is empty, so the next request checks at once.
     */
    private AtomicLong lastCheckTime;

    /**
     * Opens the database and registers the alarm as soon as it is built. The PendingIntent uses
     * the same intent and request code each time, so building a second checker replaces the
     * earlier alarm rather than adding another.
     */
    public VideoUpdateChecker2(MainService service) {
        this.service = service;
        database = MESDatabase.getMESDatabase(service);

        alarmManager = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(service, AlarmBroadCastReceiver.class);
        intent.setAction(ACTION_VIDEO_NOTICE);
        alarmIntent = PendingIntent.getBroadcast(service, 0, intent, 0);
        // 每天19:30触发一次检测
        Calendar calendar = Calendar.getInstance();
        // The start is 19:30 of the current day even when that time has already passed. In that
        // case AlarmManager delivers the first broadcast soon, then repeats roughly daily, and
        // inexact timing lets it drift.
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 19);
        calendar.set(Calendar.MINUTE, 30);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, alarmIntent);
    }

    /**
     * 展示Notification
     */
    private void showNotification(CharSequence title, CharSequence text) {
        // A null title falls back to the collect_notify_title string, and the text is shown as
        // given. Tapping the notification opens LXCollectShowActivity with extra
        // from=notification, and NEW_TASK is required because the activity is started from a
        // service context.
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        String notificationTitle = MyApplication.instance.getApplicationContext().getResources().getString(R.string.collect_notify_title);

        long when = System.currentTimeMillis();
        if (title == null) {
            title = notificationTitle;
        }

        Intent skip = new Intent(service, LXCollectShowActivity.class);
        skip.putExtra("from", "notification");
        skip.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent TimerIntent = PendingIntent.getActivity(service, 0, skip, 0);
        Notification notice;

        notice = new Notification.Builder(service)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(TimerIntent)
                .setSmallIcon(R.drawable.ic_launcher)
                .setWhen(when)
                .setOngoing(false)
                .getNotification();
        // This is assigned after build, so DEFAULT_SOUND replaces whatever defaults the builder
        // had set.
        notice.defaults = Notification.DEFAULT_SOUND;
        notice.flags |= Notification.FLAG_AUTO_CANCEL;
        // The fixed id 1 makes each new notification replace the previous one instead of stacking.
        nm.notify(1, notice);
        // An analytics event is recorded every time a notification is posted.
        AnalyticsEvents.onMobclickAgentEvent(MyApplication.instance.getApplicationContext(),
                "Bar_Favorite_Notice", "Operate_Type", MyApplication.instance.getApplicationContext().getResources().getString(R.string.umeng_store_toast_new));
    }

    /**
     * Only intents carrying EXTRA_VIDEO_UPDATE_CHECK start a check, and a null intent is ignored.
     * A flags value of 4 marks the run as alarm-driven, while any other value makes it a manual
     * run subject to the 24-hour throttle.
     */
    public void onHandleIntent(Intent intent, int flags) {
        if (intent != null) {
            if (intent.hasExtra(EXTRA_VIDEO_UPDATE_CHECK)) {
                if (flags == 4) {
                    checkUpdate(true);
                } else {
                    checkUpdate(false);
                }
            }
        }
    }

    /**
     * Call this only when no further checks are expected, because parseVideoUpdate writes to the
     * database closed here.
     */
    public void onDestroy() {
        database.close();
        if (alarmManager != null && alarmIntent != null) {
            alarmManager.cancel(alarmIntent);
        }
    }

    private void checkUpdate(final boolean byAlarm) {
        // Alarm runs skip the throttle and neither read nor update lastCheckTime.
        if (!byAlarm) {
            if (lastCheckTime == null) {
                lastCheckTime = new AtomicLong(System.currentTimeMillis());
            } else {
                long current = System.currentTimeMillis();
                long interval = current - lastCheckTime.get();
                // Integer division truncates to whole hours. With the last check at 10:00, a call
                // at 09:59 the next day gives 23 and returns, while a call at 10:00 gives 24,
                // proceeds and records the new time. The very first manual call only records the
                // time and then checks.
                if (interval / (60 * 60 * 1000) < 24) return;
                lastCheckTime.set(current);
            }
        }

        final String userId = UserInfo.getInstance().getUserid(MyApplication.instance.getApplicationContext());
        // Without a user id there is nothing to query. Clearing lastCheckTime means the next
        // manual call checks immediately instead of waiting 24 hours.
        if (TextUtils.isEmpty(userId)) {
            lastCheckTime = null;
            return;
        }
        String url = ApiUrls.getStoreUrl(userId, "1", "10");
        // The request is asynchronous, and all parsing and database writes happen in onSuccess,
        // which casts the result to String.
        HttpClient2.httpGetotherString(url, TAG, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object t) {
                String s2 = (String) t;
                parseVideoUpdate(s2, userId, byAlarm);
            }

            @Override
            public void onFail() {
                onCheckFailed();
            }
        });
    }

    private void onCheckFailed() {
    }

    /**
     * Rebuilds the user's favourite rows from the server list, refreshes each with its latest
     * episode info, then reads the rows the database reports as updated. An unsuccessful parse
     * leaves the database untouched. A successful but empty list still runs clearVideoInfo and
     * then stops.
     */
    private void parseVideoUpdate(String jsonStr, String userId, boolean byAlarm) {
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }

        if (TextUtils.isEmpty(jsonStr)) return;
        UserVideoList favoriteInfo = new UserVideoList();
        try {
            favoriteInfo.parse(new ByteArrayInputStream(jsonStr.getBytes("utf-8")));
        } catch (Exception e) {
            // Marking the result unsuccessful makes the method skip all of the database work
            // below.
            favoriteInfo.setSuccessful(false);
            e.printStackTrace();
        }
        List<VideoUrlInfo> videoDetailInfos;
        if (favoriteInfo.isSuccessful()) {
            List<VideoDataOfUser> videoItems = favoriteInfo.getList();
            videoDetailInfos = new ArrayList<VideoUrlInfo>();
            // This runs before any insert, so it acts on the rows stored by earlier checks, not on
            // this response's rows.
            database.clearVideoInfo(false, userId);
            for (VideoDataOfUser item : videoItems) {
                MesFavoriteColumnEntity entity = new MesFavoriteColumnEntity();
                entity.setVideoUrl(item.getmUrl_source());
                Logger.info(TAG, "jsonStr = " + item.getmUrl_source());
                entity.setUserID(userId);
                entity.setVideoID(item.getmId_video());
                // Count and last count both start at the server count. Only videoCount is changed
                // by the refresh below, from the first category's countvi.
                entity.setVideoCount(item.getVideoCount());
                entity.setVideoLastCount(item.getVideoCount());
                entity.setVideoName(item.getmName_video());
                database.insertOrUpdateFavorite(entity);
                // The VideoUrlInfo keeps this same entity instance, so the refresh below edits and
                // re-saves these objects.
                VideoUrlInfo info = new VideoUrlInfo();
                info.setMesFavoriteColumnEntity(entity);
                info.setVideoUrl(item.getmUrl_source());
                videoDetailInfos.add(info);
            }
            if (!videoDetailInfos.isEmpty()) {
                // getLasted returns a map keyed by URL, where each value holds the fetched JSON in
                // getValue() and the entity it belongs to. Entries with empty or unparsable JSON
                // keep the values inserted above.
                HashMap<String, VideoUrlInfo> result = VideoUpdateChecker.getLasted(videoDetailInfos);
                for (String url : result.keySet()) {
                    String jsonStr2 = result.get(url).getValue();
                    Logger.info(TAG, "jsonStr = " + jsonStr2);
                    if (!TextUtils.isEmpty(jsonStr2)) {
                        EpgBvpDataModel model = (EpgBvpDataModel) JsonParseUtils.parseJson(EpgBvpDataModel.class, BigVideoCateDataModel.class, jsonStr2);
                        if (model != null) {
                            MesFavoriteColumnEntity entity = result.get(url).getMesFavoriteColumnEntity();
                            entity.setVideoUrl(url);
                            entity.setUserID(userId);
                            entity.setVideoName(model.getTitle());
                            // The model's lasted value is set first, then overwritten by the first
                            // category's lasted value when the category list is non-empty. With no
                            // categories, the count also stays as inserted.
                            entity.setVideoLasted(model.getLasted());
                            List<BigVideoCateDataModel> bigVideoCateDataModels = model.getCates();
                            if (bigVideoCateDataModels != null && !bigVideoCateDataModels.isEmpty()) {
                                BigVideoCateDataModel categorys = bigVideoCateDataModels.get(0);
                                entity.setVideoLasted(categorys.getLasted());
                                entity.setVideoCount(categorys.getCountvi());
                            }
                            database.insertOrUpdateFavorite(entity);
                        }
                    }
                }

                // queryFavoriteUpdate decides which rows count as updated. The cursor is read by
                // column name and closed in finally even if reading throws.
                Cursor cursor = database.queryFavoriteUpdate();
                // Stays null when the query returns no cursor, which skips both the event and the
                // notification.
                List<MesFavoriteColumnEntity> updateItems = null;
                if (null != cursor) {
                    try {
                        updateItems = new ArrayList<MesFavoriteColumnEntity>();
                        while (cursor.moveToNext()) {
                            MesFavoriteColumnEntity entity = new MesFavoriteColumnEntity();
                            entity.setVideoID(cursor.getString(cursor.getColumnIndex("video_id")));
                            entity.setVideoLasted(cursor.getString(cursor.getColumnIndex("video_lasted")));
                            entity.setVideoName(cursor.getString(cursor.getColumnIndex("video_name")));
                            entity.setVideoCount(cursor.getInt(cursor.getColumnIndex("video_count")));
                            entity.setVideoLastCount(cursor.getInt(cursor.getColumnIndex("video_last_count")));
                            updateItems.add(entity);
                        }
                    } finally {
                        if (null != cursor) {
                            cursor.close();
                        }
                    }
                }

                if (updateItems != null && !updateItems.isEmpty()) {
                    // Posted sticky so that subscribers registering later still receive the update
                    // flag. This happens for manual and alarm runs alike.
                    EventBus.getDefault().postSticky(new UpdateInfo(true));
                    Logger.debug(TAG, "checkVideoUpdate: byAlarm?" + byAlarm + " " + SharedPrefsHelper.getVideoNotify(MyApplication.instance.getApplicationContext()));
                    // A system notification appears only for alarm runs, and only when the stored
                    // video-notify preference is on.
                    if (byAlarm && SharedPrefsHelper.getVideoNotify(MyApplication.instance.getApplicationContext())) {
                        String title = null;
                        String text = null;
                        // With several updates, the title formats collect_update_count with the
                        // count and the text joins the names, so items A, B and C give "A | B |
                        // C". A single update uses its name as the title and its lasted value as
                        // the text.
                        if (updateItems.size() > 1) {
                            title = String.format(MyApplication.instance.getApplicationContext().getResources().getString(R.string.collect_update_count), updateItems.size());
                            for (int i = 0; i < updateItems.size(); i++) {
                                MesFavoriteColumnEntity entity = updateItems.get(i);
                                if (i == 0) {
                                    text = entity.getVideoName();
                                } else {
                                    text += " | " + entity.getVideoName();
                                }
                            }
                        } else {
                            title = updateItems.get(0).getVideoName();
                            text = updateItems.get(0).getVideoLasted();
                        }
                        showNotification(title, text);
                    }
                }
            }
        }
    }


}
