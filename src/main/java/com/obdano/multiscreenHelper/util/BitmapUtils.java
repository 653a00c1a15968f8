package com.obdano.multiscreenHelper.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Bitmap shapes for avatars.
 */
public class BitmapUtils {

    /**
     * A round copy of bitmap: its centred square, cut to a circle (the corners are transparent).
     * @return the round bitmap, or null for a null bitmap
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int size = Math.min(width, height);
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        RectF dstRect = new RectF(0, 0, size, size);
        int left = (width - size) / 2;
        int top = (height - size) / 2;
        Rect srcRect = new Rect(left, top, left + size, top + size);

        canvas.drawARGB(0, 0, 0, 0);
        float radius = size / 2f;
        canvas.drawRoundRect(dstRect, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
        return output;
    }
}
