package com.obdano.multiscreenHelper.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes image files no larger than needed.
 */
public class BitmapUtil {

    /**
     * The largest power-of-two sample size that keeps the decoded image at least reqWidth by
     * reqHeight (the image may be turned, so either orientation of the request counts).
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int width = options.outWidth;
        int height = options.outHeight;
        if (reqWidth <= 0 || reqHeight <= 0 || width <= 0 || height <= 0) {
            return 1;
        }
        // Compare long side with long side, so a portrait request fits a landscape photo too.
        int reqLong = Math.max(reqWidth, reqHeight);
        int reqShort = Math.min(reqWidth, reqHeight);
        int imgLong = Math.max(width, height);
        int imgShort = Math.min(width, height);
        int inSampleSize = 1;
        while ((imgLong / (inSampleSize * 2)) >= reqLong && (imgShort / (inSampleSize * 2)) >= reqShort) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * Decodes the file at path, subsampled so it is not much larger than reqWidth by reqHeight.
     * @return the bitmap, or null when the file is missing or not an image, or memory ran out
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            Logger.error("BitmapUtil", "out of memory decoding " + path);
            options.inSampleSize *= 2;
            try {
                return BitmapFactory.decodeFile(path, options);
            } catch (OutOfMemoryError e2) {
                return null;
            }
        }
    }
}
