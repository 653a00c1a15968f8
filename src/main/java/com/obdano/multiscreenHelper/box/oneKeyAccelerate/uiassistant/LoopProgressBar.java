/*
 * Custom view that draws a 270-degree arc progress ring with a percentage label that follows the
 * arc's tip. All drawing uses a fixed 700 by 700 coordinate space, which onDraw scales to the
 * measured size. An animator drives the view through onAnimationUpdate, which turns the current
 * sweep angle into a percentage and a label position and then asks for a redraw. setAngle and
 * setPercentage change the values without asking for a redraw.
 */
package com.obdano.multiscreenHelper.box.oneKeyAccelerate.uiassistant;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.obdano.multiscreenHelper.R;

@TargetApi(11)
public class LoopProgressBar extends View implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Full sweep of the ring in degrees: an angle of 270 shows 100% and 135 shows 50%.
     */
    private static final int ANGLE_RANGE = 270;
    private Paint paint = null;
    TextPosition textPosition = new TextPosition();

    /**
     * Ring bounds in the 700-unit space: center (350, 300), radius 265 both horizontally and
     * vertically.
     */
    private RectF arcRect = new RectF(85, 35, 615, 565);

    private float angle = 0;
    /**
     * Computed from angle when the field is initialised, so it starts at 0.
     */
    private float percentage = angle / ANGLE_RANGE;

    int width = 0;
    int height = 0;

    private enum paintType {
        ARC_PROGRESS_SURROUND,
        TEXT_PERCENTAGE,
    }

    public LoopProgressBar(Context context) {
        super(context);
    }

    public LoopProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoopProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void initArcPaint() {
        paint = new Paint();
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(15);

        Matrix matrix = new Matrix();
        // SweepGradient starts at the positive x axis; rotating it 135 degrees lines its start up
        // with the arc's 135-degree start.
        matrix.setRotate(135, 350, 350);
        int[] colors = new int[]{0x8000FF00, 0x80FFFF00, -R.attr.centered,
                0x8000FF00};
        // Four evenly spread stops; the first and last colors match, so the gradient joins where
        // it wraps.
        float[] positions = new float[]{0.0f, 1.0f / 3.0f, 2.0f / 3.0f, 1.0f};
        Shader shader = new SweepGradient(350, 350, colors, positions);
        shader.setLocalMatrix(matrix);

        paint.setAntiAlias(true);
        paint.setShader(shader);
    }

    private void initTextPaint() {
        paint = new Paint();
        paint.setColor(Color.parseColor("#ff6e6e6e"));
        paint.setTextSize(39);
        paint.setDither(true);
        paint.setAntiAlias(true);
    }

    /**
     * Each call replaces the shared paint field with a new Paint, so the arc must be drawn before
     * the text paint is set.
     */
    private void setPaint(paintType type) {
        switch (type) {
            case ARC_PROGRESS_SURROUND:
                initArcPaint();
                break;

            case TEXT_PERCENTAGE:
                initTextPaint();
                break;

            default:
                break;
        }

    }

    public void setAngle(float angle) {
        this.angle = angle;

    }

    public void setPercentage(float percentage) {
        this.percentage = percentage;

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec),
                measureHeight(heightMeasureSpec));
    }

    /**
     * EXACTLY uses the given size. AT_MOST caps the 700 default at the limit, so a 500-pixel limit
     * gives 500. UNSPECIFIED gives 700. The result is also stored in width for onDraw's scaling.
     */
    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {// match_parent , accurate
            width = specSize;
        } else {
            width = 700;
            if (specMode == MeasureSpec.AT_MOST) {// wrap_content
                width = Math.min(width, specSize);
            }
        }
        return width;
    }

    /**
     * Same rule as measureWidth, with the result stored in height.
     */
    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            height = specSize;
        } else {
            height = 700;
            if (specMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, specSize);
            }
        }
        return height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Maps the 700-unit design space onto the view. A 500 by 500 view scales by about 0.714,
        // so arcRect's 530-unit width draws as about 379 pixels.
        canvas.scale(width / (float) 700, height / (float) 700);

        // draw arc surround the progress bar
        setPaint(paintType.ARC_PROGRESS_SURROUND);
        // Starts at 135 degrees, lower left, and sweeps clockwise by angle degrees, so an angle of
        // 270 ends at 45 degrees, lower right.
        canvas.drawArc(arcRect, 135, angle, false, paint);

        // draw text percentage in the center of progress bar
        setPaint(paintType.TEXT_PERCENTAGE);
        // The cast truncates, so 0.999 shows as 99%.
        int textPer = (int) (percentage * 100);
        canvas.drawText(textPer + "%", textPosition.x, textPosition.y, paint);

    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // take the new angle from the animator
        angle = (float) animation.getAnimatedValue("angle");
        // For example, an angle of 135 gives 0.5, which shows as 50%.
        percentage = angle / ANGLE_RANGE;
        calcPointWithAngle(angle, textPosition);

        // request to redraw
        invalidate();
    }

    /**
     * Splits the sweep into four bands and measures an offset angle from each band's reference
     * point. It then places the label on a circle of radius 265 around (350, 300), with small
     * nudges per band. For angle 0, the offset is 45 and cos and sin are about 0.707, which gives
     * x ≈ 350 − 187.4 − 30 = 132.6 and y ≈ 300 + 187.4 − 15 = 472.4. Angles above 270 match no
     * branch and leave position unchanged.
     */
    public void calcPointWithAngle(float angle, TextPosition position) {
        // place the text near the arc at the given angle, per angle range
        if (angle <= 45) {
            angle = 45 - angle;
            double radian = Math.toRadians(angle);
            position.x = (float) (350 - Math.cos(radian) * 265 - 30);
            position.y = (float) (300 + Math.sin(radian) * 265 - 15);
        } else if (angle > 45 && angle <= 135) {
            angle -= 45;
            double radian = Math.toRadians(angle);
            position.x = (float) (350 - Math.cos(radian) * 265 * 1.1);
            position.y = (float) (300 - Math.sin(radian) * 265 - 5);
        } else if (angle > 135 && angle <= 225) {
            angle = 225 - angle;
            double radian = Math.toRadians(angle);
            position.x = (float) (350 + Math.cos(radian) * 265 * 1.04);
            position.y = (float) (300 - Math.sin(radian) * 265);
        } else if (angle > 225 && angle <= 270) {
            angle = angle - 225;
            double radian = Math.toRadians(angle);
            position.x = (float) (350 + Math.cos(radian) * 265 * 1.04);
            position.y = (float) (300 + Math.sin(radian) * 265 * 1.17);
        }
    }

    /**
     * Label baseline in the 700-unit space; these defaults apply until the first animation update.
     */
    private class TextPosition {
        public float x = 50;
        public float y = 350;
    }

}
