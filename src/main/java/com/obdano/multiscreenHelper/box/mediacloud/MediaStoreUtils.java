package com.obdano.multiscreenHelper.box.mediacloud;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.util.Logger;
import com.obdano.multiscreenHelper.util.SharedPrefsHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Scans the phone's pictures, music and videos through MediaStore and groups them by the name of
 * the folder that holds them, e.g. /sdcard/DCIM/Camera/a.jpg goes under "Camera" (folders of the
 * same name in different places share one entry).
 * <p>
 * The results are kept in the static fields below, which every screen reads: the map per folder
 * name, the folder names in order, and per folder whether it is shared (chosen in
 * MediaShareDirSettingDialog and kept in preferences as a comma-separated list of names). While
 * no folder has been chosen for a type, every folder of that type is shared.
 * <p>
 * The scan runs on a worker thread; the static fields are replaced and the listener's finish()
 * called on the main thread.
 * <p>
 * It also keeps the list of media recently shared to the TV, stored in the app's files.
 */
public class MediaStoreUtils {
    private static final String TAG = "MediaStoreUtils";

    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_VIDEO = 2;

    /** Pictures by folder name. */
    public static Map<String, List<MediaInfo>> imageDirMap = new LinkedHashMap<String, List<MediaInfo>>();
    /** Music by folder name; audioFolderMap is the same map. */
    public static Map<String, List<MediaInfo>> audioDirMap = new LinkedHashMap<String, List<MediaInfo>>();
    public static Map<String, List<MediaInfo>> audioFolderMap = audioDirMap;
    /** Videos by folder name; folderVideos is the same map. */
    public static Map<String, List<MediaInfo>> videoDirMap = new LinkedHashMap<String, List<MediaInfo>>();
    public static Map<String, List<MediaInfo>> folderVideos = videoDirMap;

    /** Folder names of the last scan, sorted; null before the first scan of the type. */
    public static String[] imageDirNames;
    public static String[] audioDirNames;
    public static String[] videoDirNames;

    /** Whether the folder of the same index in *DirNames is shared. */
    public static boolean[] imageDirStates;
    public static boolean[] audioDirStates;
    public static boolean[] videoDirStates;

    /** The shared folder names as stored in preferences, comma-separated. */
    public static String sharedImageDirs;
    public static String sharedAudioDirs;
    public static String sharedVideoDirs;

    private static final boolean[] scanned = new boolean[3];

    private static final String RECENTLY_FILE = "media_recently.dat";
    private static final int RECENTLY_MAX = 100;
    private static List<MediaInfo> recentlyList;

    private static final ExecutorService scanExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            // a daemon, so an idle scanner never keeps the process alive
            Thread thread = new Thread(runnable, "MediaStoreScan");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static Handler mainHandler;

    private AudioLoadListener imageLoadListener;
    private AudioLoadListener audioLoadListener;
    private AudioLoadListener videoLoadListener;

    /**
     * Told on the main thread when a scan has finished and the static fields hold its result.
     */
    public interface AudioLoadListener {
        void finish();
    }

    public void setImageLoadFinished(AudioLoadListener listener) {
        imageLoadListener = listener;
    }

    public void setAudioLoadFinished(AudioLoadListener listener) {
        audioLoadListener = listener;
    }

    public void setVideoLoadFinished(AudioLoadListener listener) {
        videoLoadListener = listener;
    }

    /**
     * Scans one type of media and then calls that type's listener.
     *
     * @param context  any context
     * @param type     0 pictures, 1 music, 2 videos
     * @param useCache true to keep the result of an earlier scan of this type, if there is one,
     *                 and only re-read which folders are shared; false to scan the phone again
     */
    public void scanMediaDir(Context context, final int type, boolean useCache) {
        if (type < TYPE_IMAGE || type > TYPE_VIDEO) {
            Logger.error(TAG, "unknown media type " + type);
            return;
        }
        final Context appContext = context.getApplicationContext();
        final AudioLoadListener listener = listenerFor(type);
        if (useCache && scanned[type]) {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    applyResult(appContext, type, getDirMap(type));
                    if (listener != null) {
                        listener.finish();
                    }
                }
            });
            return;
        }
        scanExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Map<String, List<MediaInfo>> result = query(appContext, type);
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            applyResult(appContext, type, result);
                        }
                        if (listener != null) {
                            listener.finish();
                        }
                    }
                });
            }
        });
    }

    private AudioLoadListener listenerFor(int type) {
        switch (type) {
            case TYPE_IMAGE:
                return imageLoadListener;
            case TYPE_AUDIO:
                return audioLoadListener;
            default:
                return videoLoadListener;
        }
    }

    private static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * Reads the media store on the worker thread. Rows whose file is gone are left out.
     * Returns null if the query failed.
     */
    private static Map<String, List<MediaInfo>> query(Context context, int type) {
        Map<String, List<MediaInfo>> dirMap = new LinkedHashMap<String, List<MediaInfo>>();
        Uri uri;
        String[] projection;
        String selection = null;
        MediaInfo.MediaType mediaType;
        switch (type) {
            case TYPE_IMAGE:
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.SIZE, MediaStore.Images.Media.ORIENTATION};
                mediaType = MediaInfo.MediaType.IMAGE;
                break;
            case TYPE_AUDIO:
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                projection = new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID};
                selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
                mediaType = MediaInfo.MediaType.AUDIO;
                break;
            default:
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                projection = new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION};
                mediaType = MediaInfo.MediaType.VIDEO;
                break;
        }

        String unknownArtist = context.getString(R.string.media_unknown_artist);
        Cursor cursor = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(uri, projection, selection, null,
                    MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
            if (cursor == null) {
                Logger.debug(TAG, "no media store for " + uri);
                return dirMap;
            }
            int idColumn = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
            int dataColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            int sizeColumn = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
            int orientationColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
            int durationColumn = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION);
            int artistColumn = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST);
            int albumIdColumn = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID);
            while (cursor.moveToNext()) {
                String data = dataColumn >= 0 ? cursor.getString(dataColumn) : null;
                if (TextUtils.isEmpty(data) || data.lastIndexOf('/') <= 0) {
                    continue;
                }
                File file = new File(data);
                if (!file.isFile()) {
                    continue;
                }
                String dir = data.substring(0, data.lastIndexOf('/'));
                String dirName = dir.substring(dir.lastIndexOf('/') + 1);

                MediaInfo info = new MediaInfo();
                info.setType(mediaType);
                info.setId(idColumn >= 0 ? cursor.getString(idColumn) : file.getName());
                info.setName(file.getName());
                info.setPath(dir);
                long size = sizeColumn >= 0 ? cursor.getLong(sizeColumn) : file.length();
                info.setLength((int) Math.min(size, Integer.MAX_VALUE));
                if (mediaType == MediaInfo.MediaType.IMAGE && orientationColumn >= 0) {
                    info.setOrientation(cursor.getInt(orientationColumn));
                }
                if (mediaType != MediaInfo.MediaType.IMAGE && durationColumn >= 0) {
                    info.setDuration(cursor.getInt(durationColumn));
                }
                if (mediaType == MediaInfo.MediaType.AUDIO) {
                    String artist = artistColumn >= 0 ? cursor.getString(artistColumn) : null;
                    if (TextUtils.isEmpty(artist) || MediaStore.UNKNOWN_STRING.equals(artist)) {
                        artist = unknownArtist;
                    }
                    // the music list shows this as the row's second line
                    info.setThumbMagic(artist);
                    if (albumIdColumn >= 0 && !cursor.isNull(albumIdColumn)) {
                        String albumId = cursor.getString(albumIdColumn);
                        info.setAlbumId(albumId);
                        info.setThumbPath("content://media/external/audio/albumart/" + albumId);
                    }
                }

                List<MediaInfo> list = dirMap.get(dirName);
                if (list == null) {
                    list = new ArrayList<MediaInfo>();
                    dirMap.put(dirName, list);
                }
                list.add(info);
            }
        } catch (Exception e) {
            Logger.error(TAG, "scan " + uri + " failed: " + e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dirMap;
    }

    /**
     * Main thread: stores a scan result and works out which of its folders are shared.
     */
    private static void applyResult(Context context, int type, Map<String, List<MediaInfo>> dirMap) {
        String[] names = dirMap.keySet().toArray(new String[dirMap.size()]);
        Arrays.sort(names, String.CASE_INSENSITIVE_ORDER);

        String shared;
        switch (type) {
            case TYPE_IMAGE:
                shared = SharedPrefsHelper.getSharedImageDir(context);
                break;
            case TYPE_AUDIO:
                shared = SharedPrefsHelper.getSharedAudioDir(context);
                break;
            default:
                shared = SharedPrefsHelper.getSharedVideoDir(context);
                break;
        }
        if (shared == null) {
            shared = "";
        }
        boolean[] states = new boolean[names.length];
        if (shared.isEmpty()) {
            // nothing chosen yet: every folder is shared, and that choice is stored
            Arrays.fill(states, true);
            shared = TextUtils.join(",", names);
            if (!shared.isEmpty()) {
                saveShared(context, type, shared);
            }
        } else {
            List<String> sharedNames = Arrays.asList(shared.split(","));
            for (int i = 0; i < names.length; i++) {
                states[i] = sharedNames.contains(names[i]);
            }
        }

        switch (type) {
            case TYPE_IMAGE:
                imageDirMap = dirMap;
                imageDirNames = names;
                imageDirStates = states;
                sharedImageDirs = shared;
                break;
            case TYPE_AUDIO:
                audioDirMap = dirMap;
                audioFolderMap = dirMap;
                audioDirNames = names;
                audioDirStates = states;
                sharedAudioDirs = shared;
                break;
            default:
                videoDirMap = dirMap;
                folderVideos = dirMap;
                videoDirNames = names;
                videoDirStates = states;
                sharedVideoDirs = shared;
                break;
        }
        scanned[type] = true;
    }

    private static void saveShared(Context context, int type, String dirs) {
        switch (type) {
            case TYPE_IMAGE:
                SharedPrefsHelper.saveSharedImageDir(context, dirs);
                break;
            case TYPE_AUDIO:
                SharedPrefsHelper.saveSharedAudioDir(context, dirs);
                break;
            default:
                SharedPrefsHelper.saveSharedVideoDir(context, dirs);
                break;
        }
    }

    public static Map<String, List<MediaInfo>> getDirMap(int type) {
        switch (type) {
            case TYPE_IMAGE:
                return imageDirMap;
            case TYPE_AUDIO:
                return audioDirMap;
            default:
                return videoDirMap;
        }
    }

    private static String[] getDirNames(int type) {
        switch (type) {
            case TYPE_IMAGE:
                return imageDirNames;
            case TYPE_AUDIO:
                return audioDirNames;
            default:
                return videoDirNames;
        }
    }

    private static boolean[] getDirStates(int type) {
        switch (type) {
            case TYPE_IMAGE:
                return imageDirStates;
            case TYPE_AUDIO:
                return audioDirStates;
            default:
                return videoDirStates;
        }
    }

    /**
     * File path of a content URI from its DATA column; null when there is no row or no such column.
     */
    public static String dataPath(ContentResolver resolver, Uri uri) {
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            return column != -1 && cursor.moveToFirst() ? cursor.getString(column) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Names of the shared folders of a type that hold media, in folder order.
     */
    public static List<String> getSharedDirNames(int type) {
        List<String> result = new ArrayList<String>();
        String[] names = getDirNames(type);
        boolean[] states = getDirStates(type);
        Map<String, List<MediaInfo>> dirMap = getDirMap(type);
        if (names == null || states == null) {
            return result;
        }
        for (int i = 0; i < names.length && i < states.length; i++) {
            List<MediaInfo> list = dirMap.get(names[i]);
            if (states[i] && list != null && !list.isEmpty()) {
                result.add(names[i]);
            }
        }
        return result;
    }

    /**
     * All media of a type in its shared folders, folder by folder.
     */
    public static List<MediaInfo> getSharedMedia(int type) {
        List<MediaInfo> result = new ArrayList<MediaInfo>();
        Map<String, List<MediaInfo>> dirMap = getDirMap(type);
        for (String name : getSharedDirNames(type)) {
            result.addAll(dirMap.get(name));
        }
        return result;
    }

    // ---- recently shared ----

    private static File recentlyFile() {
        if (MyApplication.instance == null) {
            return null;
        }
        return new File(MyApplication.instance.getFilesDir(), RECENTLY_FILE);
    }

    @SuppressWarnings("unchecked")
    private static synchronized List<MediaInfo> recently() {
        if (recentlyList == null) {
            recentlyList = new ArrayList<MediaInfo>();
            File file = recentlyFile();
            if (file != null && file.isFile()) {
                ObjectInputStream in = null;
                try {
                    in = new ObjectInputStream(new FileInputStream(file));
                    recentlyList.addAll((List<MediaInfo>) in.readObject());
                } catch (Exception e) {
                    Logger.error(TAG, "read recently shared failed: " + e);
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }
        return recentlyList;
    }

    /**
     * Puts a medium that has just been shared to the TV at the head of the recent list (once).
     */
    public static synchronized void addToRecently(MediaInfo info) {
        if (info == null) {
            return;
        }
        List<MediaInfo> list = recently();
        String path = info.getAbsolutePath();
        for (Iterator<MediaInfo> it = list.iterator(); it.hasNext(); ) {
            if (it.next().getAbsolutePath().equals(path)) {
                it.remove();
            }
        }
        list.add(0, info);
        while (list.size() > RECENTLY_MAX) {
            list.remove(list.size() - 1);
        }
    }

    /**
     * Writes the recent list to the app's files.
     */
    public static synchronized void saveRecently() {
        File file = recentlyFile();
        if (file == null) {
            return;
        }
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(new ArrayList<MediaInfo>(recently()));
        } catch (Exception e) {
            Logger.error(TAG, "save recently shared failed: " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * The recently shared media of one kind whose files are still there, newest first.
     */
    public static synchronized List<MediaInfo> getRecently(MediaInfo.MediaType type) {
        List<MediaInfo> result = new ArrayList<MediaInfo>();
        for (MediaInfo info : recently()) {
            if (info.getType() == type && new File(info.getAbsolutePath()).isFile()) {
                result.add(info);
            }
        }
        return result;
    }

    public static synchronized void clearRecently() {
        recently().clear();
        File file = recentlyFile();
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * Forgets every scan result and the shared folder choice held here (the preferences are
     * cleared by the caller); the next scan starts afresh.
     */
    public static synchronized void clearAllData() {
        imageDirMap = new LinkedHashMap<String, List<MediaInfo>>();
        audioDirMap = new LinkedHashMap<String, List<MediaInfo>>();
        audioFolderMap = audioDirMap;
        videoDirMap = new LinkedHashMap<String, List<MediaInfo>>();
        folderVideos = videoDirMap;
        imageDirNames = null;
        audioDirNames = null;
        videoDirNames = null;
        imageDirStates = null;
        audioDirStates = null;
        videoDirStates = null;
        sharedImageDirs = null;
        sharedAudioDirs = null;
        sharedVideoDirs = null;
        Arrays.fill(scanned, false);
    }
}
