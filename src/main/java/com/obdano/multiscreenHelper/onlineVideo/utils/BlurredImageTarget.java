/*
 * Shows a blurred, shrunk piece of an image that Glide delivers. onResourceReady draws the
 * drawable into a bitmap, reduce cuts a piece shaped like the view and halves it,
 * BitmapBlur.doBlur blurs a copy of that piece, and the copy is set on the view while the reduced
 * piece is recycled.
 */
package com.obdano.multiscreenHelper.onlineVideo.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * A Glide target that shows a blurred cut of the loaded image in an ImageView (the poster
 * backgrounds of the video detail page, the hot list and the user pages). Moved here from
 * VideoDetailActivity so that all of them use one class.
 */
public class BlurredImageTarget extends SimpleTarget<GlideDrawable> {

    /**
     * onResourceReady casts this view to ImageView; for any other view, the ClassCastException
     * falls into the Exception catch and no image is set.
     */
    View targetView;

    public BlurredImageTarget(View targetView) {
        this.targetView = targetView;
    }

    @Override
    public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> glideAnimation) {

        Bitmap originBitmap = drawableToBitmap(drawable);
        if (originBitmap != null) {

            Bitmap reduceBitmap = reduce(originBitmap, targetView);
            Bitmap blurBitmap = null;
            try {
                // With canReuseInBitmap false, doBlur always blurs a new copy, so reduceBitmap can
                // be recycled in finally without touching the image shown.
                blurBitmap = BitmapBlur.doBlur(reduceBitmap, 3, false);

                if (blurBitmap != null) {
                    ImageView targetImageView = (ImageView) targetView;
                    targetImageView.setImageBitmap(blurBitmap);
                }
            } catch (OutOfMemoryError oome) {
                if (blurBitmap != null) {
                    blurBitmap.recycle();
                    blurBitmap = null;
                }
                System.gc();
            } catch (Exception e) {
                if (blurBitmap != null) {
                    blurBitmap.recycle();
                    blurBitmap = null;
                }
            } finally {
                // This also runs after success, because the view holds the blurred copy. When
                // reduce returned the original bitmap, that original is the one recycled.
                if (reduceBitmap != null) {
                    reduceBitmap.recycle();
                    reduceBitmap = null;
                }

            }
        }

    }

    public Bitmap drawableToBitmap(Drawable drawable) {
        // 取drawable的长宽
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // 取drawable的颜色格式
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;
        // 建立对应bitmap
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        // 建立对应bitmap的画布
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        // 把drawable内容画到画布中
        drawable.draw(canvas);
        return bitmap;
    }

    public Bitmap reduce(Bitmap origin, View view) {
        Bitmap reduceBitmap = null;
        // A view that has not been measured has size 0, so there is no shape to cut by and the
        // whole original bitmap is blurred.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            reduceBitmap = origin;
            return reduceBitmap;
        }

        int deltHeight = origin.getHeight();
        // For a view wider than tall, the cut takes the view's shape. An origin of 900x1200 in a
        // 1080x600 view gives deltHeight 900*600/1080 = 500, a 180x100 cut at (300, 400), scaled
        // to 90x50. A taller view keeps deltHeight at 1200, which gives a 180x240 cut and a 90x120
        // result.
        if (view.getWidth() > view.getHeight()) {
            deltHeight = origin.getWidth() * view.getHeight() / view.getWidth();
        }
        Bitmap cutBitmap = Bitmap.createBitmap(origin, origin.getWidth() / 3, origin.getHeight() / 3,
                origin.getWidth() / 5, deltHeight / 5);
        reduceBitmap = Bitmap.createScaledBitmap(cutBitmap, cutBitmap.getWidth() / 2, cutBitmap.getHeight() / 2, true);

        return reduceBitmap;
    }

}
