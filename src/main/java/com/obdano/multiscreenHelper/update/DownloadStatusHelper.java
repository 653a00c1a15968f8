package com.obdano.multiscreenHelper.update;

import android.app.DownloadManager;
import android.database.Cursor;
import android.net.Uri;

import java.lang.reflect.Method;

/**
 * Reads the state of a DownloadManager download by its id.
 */
public class DownloadStatusHelper {

    private final DownloadManager downloadManager;

    public DownloadStatusHelper(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    /**
     * @return {bytes downloaded so far, total bytes (-1 while unknown), DownloadManager status};
     *         {-1, -1, 0} when there is no such download
     */
    public int[] getBytesAndStatus(long downloadId) {
        int[] result = new int[]{-1, -1, 0};
        Cursor c = query(downloadId);
        if (c == null) {
            return result;
        }
        try {
            if (c.moveToFirst()) {
                result[0] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                result[1] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                result[2] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            c.close();
        }
        return result;
    }

    /** The DownloadManager status (STATUS_SUCCESSFUL, ...), -1 when there is no such download. */
    public int getStatusById(long downloadId) {
        Cursor c = query(downloadId);
        if (c == null) {
            return -1;
        }
        try {
            return c.moveToFirst() ? c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) : -1;
        } finally {
            c.close();
        }
    }

    /**
     * Where the download is stored, as a "file://" URI string (callers strip the scheme), or
     * null when there is no such download or no file yet.
     */
    public String getFileName(long downloadId) {
        Cursor c = query(downloadId);
        if (c == null) {
            return null;
        }
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            String uri = c.getString(c.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
            if (uri == null) {
                return null;
            }
            String path = Uri.parse(uri).getPath();
            return path == null ? uri : "file://" + path;
        } finally {
            c.close();
        }
    }

    private Cursor query(long downloadId) {
        if (downloadManager == null || downloadId < 0) {
            return null;
        }
        try {
            return downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** True when this DownloadManager has the hidden pauseDownload / resumeDownload methods. */
    public static boolean isExistPauseAndResumeMethod() {
        try {
            Method pause = DownloadManager.class.getMethod("pauseDownload", long[].class);
            Method resume = DownloadManager.class.getMethod("resumeDownload", long[].class);
            return pause != null && resume != null;
        } catch (NoSuchMethodException e) {
            return false;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
