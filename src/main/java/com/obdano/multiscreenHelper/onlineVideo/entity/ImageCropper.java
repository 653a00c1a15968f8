package com.obdano.multiscreenHelper.onlineVideo.entity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops a picked photo into a square avatar: the centre square of the picture, scaled to
 * OUTPUT_SIZE x OUTPUT_SIZE. The work runs off the UI thread; the result (null when the picture
 * can't be read) is handed on the UI thread to the activity, which must implement
 * {@link OnCropListener}, with the request code that startCrop was given.
 */
public class ImageCropper {

    /** Width and height of the cropped avatar, in pixels. */
    public static final int OUTPUT_SIZE = 300;

    /** The largest side that a photo is decoded at before cropping, to bound the memory used. */
    private static final int MAX_DECODE_SIDE = 1024;

    public interface OnCropListener {
        /**
         * @param requestCode the code given to startCrop
         * @param bitmap      the square avatar, or null when the picture couldn't be read
         */
        void onCropFinished(int requestCode, Bitmap bitmap);
    }

    /**
     * @param activity     the screen that receives the result; it must implement OnCropListener
     * @param path         the picture file to crop
     * @param requestCode  handed back with the result
     * @param deleteSource whether the picture file is deleted once it has been read
     */
    public static void startCrop(final Activity activity, final String path, final int requestCode,
                                 final boolean deleteSource) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap cropped = cropSquare(path, OUTPUT_SIZE);
                if (deleteSource && !TextUtils.isEmpty(path)) {
                    new File(path).delete();
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (activity instanceof OnCropListener && !activity.isFinishing()) {
                            ((OnCropListener) activity).onCropFinished(requestCode, cropped);
                        }
                    }
                });
            }
        }, "ImageCropper").start();
    }

    /**
     * Decodes the picture at path (sampled down so that its larger side stays near
     * MAX_DECODE_SIDE), cuts out the centre square and scales it to size x size.
     *
     * @return the square bitmap, or null when path is empty or not a readable picture
     */
    public static Bitmap cropSquare(String path, int size) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_DECODE_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap source = BitmapFactory.decodeFile(path, options);
        if (source == null) {
            return null;
        }
        int side = Math.min(source.getWidth(), source.getHeight());
        int left = (source.getWidth() - side) / 2;
        int top = (source.getHeight() - side) / 2;
        Bitmap square = Bitmap.createBitmap(source, left, top, side, side);
        Bitmap scaled = Bitmap.createScaledBitmap(square, size, size, true);
        if (square != source && square != scaled) {
            square.recycle();
        }
        if (source != scaled) {
            source.recycle();
        }
        return scaled;
    }

    /**
     * Writes a bitmap as a JPEG file (used for a camera shot that came back as a bitmap).
     *
     * @return the file, or null when it could not be written
     */
    public static File saveJpeg(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) {
            return null;
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                return null;
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
