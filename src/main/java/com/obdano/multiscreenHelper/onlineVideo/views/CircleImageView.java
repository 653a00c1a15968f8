/*
 * Draws the drawable as a disc. onDraw turns the drawable into a bitmap and builds a BitmapShader
 * whose matrix scales the bitmap to cover the circle's square, centred on the padded centre. It
 * fills a circle of the outer radius minus the border with that shader, then strokes the border
 * ring around it. The ready flag chooses between this and ImageView's own drawing: the two
 * constructors with attributes set it at once, and the one-argument constructor leaves it false
 * until startReady. The border setters only store the value and invalidate, so the next draw picks
 * it up.
 */
package com.obdano.multiscreenHelper.onlineVideo.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its image cropped to a circle (centre crop), with an optional border
 * ring. Until startReady() is called it draws as a plain ImageView.
 */
public class CircleImageView extends ImageView {

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();

    private int borderColor = Color.BLACK;
    private int borderWidth = 0;
    /**
     * False only after the one-argument constructor and before startReady; while it is false,
     * onDraw falls back to ImageView.
     */
    private boolean ready;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ready = true;
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ready = true;
    }

    /**
     * Starts drawing the image as a circle.
     */
    public void startReady() {
        ready = true;
        invalidate();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    /**
     * @param borderWidth the ring's width in pixels; 0 for none
     */
    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        invalidate();
    }

    /**
     * A BitmapDrawable gives its own bitmap. Any other drawable is rendered at its intrinsic size
     * into a new ARGB_8888 bitmap, or at 2 by 2 pixels when it reports no positive size, so
     * createBitmap never gets a zero size.
     */
    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        if (w <= 0 || h <= 0) {
            w = 2;
            h = 2;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Any case that cannot form a circle (not ready, no drawable, no room inside the padding)
        // draws as a plain ImageView.
        if (!ready || drawable == null || width <= 0 || height <= 0) {
            super.onDraw(canvas);
            return;
        }
        Bitmap bitmap = toBitmap(drawable);
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            super.onDraw(canvas);
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        // The circle fits the smaller padded side. A 200 by 120 content area gives radius 60, and
        // with borderWidth 4 the image disc has radius 56.
        float radius = Math.min(width, height) / 2f;
        float imageRadius = radius - borderWidth;

        // centre crop: scale the bitmap so that it covers the circle's square
        float side = imageRadius * 2;
        // The larger of the two ratios makes the bitmap cover the square on both axes. For side
        // 112 and a 400 by 200 bitmap, scale is max(0.28, 0.56) = 0.56, giving 224 by 112; the
        // translation then centres it so the extra width is cropped evenly on both sides.
        float scale = Math.max(side / bitmap.getWidth(), side / bitmap.getHeight());
        shaderMatrix.reset();
        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        // CLAMP only matters outside the bitmap's edges; after the cover scale the circle lies
        // inside the bitmap.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(shaderMatrix);
        bitmapPaint.setShader(shader);
        canvas.drawCircle(cx, cy, imageRadius, bitmapPaint);

        if (borderWidth > 0) {
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
            // A stroke is centred on its path, so a radius of radius - borderWidth/2 puts the ring
            // between the image disc's edge and the outer radius.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
    }
}
