package com.obdano.multiscreenHelper.box.mediacloud;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.util.Logger;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Cover art of a song from the phone's media store: the album's art first, then the art stored
 * with the song, then the picture embedded in the file; optionally a default picture when the song
 * has none.
 */
public class MediaArtwork {
    private static final String TAG = "MediaArtwork";

    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    /** Art is decoded no larger than this on its longer side. */
    private static final int MAX_ART_SIZE = 300;

    /**
     * @param context      any context
     * @param songId       the song's id in MediaStore.Audio.Media, or a negative value if unknown
     * @param albumId      the song's album id, or a negative value if unknown
     * @param allowDefault whether to return the default cover when the song has no art
     * @return the cover, or null when there is none and allowDefault is false
     */
    public static Bitmap getArtwork(Context context, long songId, long albumId, boolean allowDefault) {
        Bitmap bitmap = null;
        ContentResolver resolver = context.getContentResolver();
        if (albumId >= 0) {
            bitmap = decodeUri(resolver, ContentUris.withAppendedId(ALBUM_ART_URI, albumId));
        }
        if (bitmap == null && songId >= 0) {
            Uri songUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);
            bitmap = decodeUri(resolver, Uri.withAppendedPath(songUri, "albumart"));
            if (bitmap == null) {
                bitmap = decodeEmbedded(context, songUri);
            }
        }
        if (bitmap == null && allowDefault) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.media_audio_default_bg);
        }
        return bitmap;
    }

    private static Bitmap decodeUri(ContentResolver resolver, Uri uri) {
        ParcelFileDescriptor pfd = null;
        try {
            pfd = resolver.openFileDescriptor(uri, "r");
            if (pfd == null) {
                return null;
            }
            FileDescriptor fd = pfd.getFileDescriptor();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fd, null, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            return BitmapFactory.decodeFileDescriptor(fd, null, options);
        } catch (Exception e) {
            // no art stored for this album or song
            Logger.debug(TAG, "no artwork at " + uri);
            return null;
        } finally {
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static Bitmap decodeEmbedded(Context context, Uri songUri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, songUri);
            byte[] picture = retriever.getEmbeddedPicture();
            if (picture == null || picture.length == 0) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(picture, 0, picture.length, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(picture, 0, picture.length, options);
        } catch (Exception e) {
            Logger.debug(TAG, "no embedded artwork in " + songUri);
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** Power of two that brings the longer side down to MAX_ART_SIZE or a little above. */
    private static int sampleSize(int width, int height) {
        int sample = 1;
        int longer = Math.max(width, height);
        while (longer / (sample * 2) >= MAX_ART_SIZE) {
            sample *= 2;
        }
        return sample;
    }
}
