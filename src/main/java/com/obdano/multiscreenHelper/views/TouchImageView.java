/*
 * An ImageView that draws its bitmap through its own matrix and lets the user pinch-zoom, pan,
 * double-tap and rotate it while sitting inside a ViewPager, whose type its parent is cast to.
 * Touch events go first to a ScaleGestureDetector, and only when no pinch is in progress to a
 * GestureDetector, whose scroll and double-tap callbacks pan, revert or scale. Scale and
 * translation changes are built in tempMatrix from a snapshot in savedMatrix, checked by
 * isOutOfBounds, and only then copied into drawMatrix, which onDraw uses. currentScale,
 * translateX/Y and rotation record the user's accumulated changes so setImageBitmap can reapply
 * them to a new bitmap after fitting and centering it.
 */
package com.obdano.multiscreenHelper.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

public class TouchImageView extends ImageView {

	float downX = 0, downY = 0;
	/**
	 * Pivot for pinch and double-tap scaling; it stays at (0,0) until the first pinch begins,
	 * after which it holds the view center.
	 */
	PointF pivot = new PointF();

	/**
	 * Matrix onDraw draws the bitmap with; every accepted transform ends up here.
	 */
	Matrix drawMatrix = new Matrix();
	/**
	 * Scratch matrix holding the candidate transform that isOutOfBounds inspects.
	 */
	Matrix tempMatrix = new Matrix();
	/**
	 * Snapshot of drawMatrix taken before each change; ZoomAnimation rebuilds every frame from it.
	 */
	Matrix savedMatrix = new Matrix();
	/**
	 * Fitted and centered matrix captured by setImageBitmap, restored by revert.
	 */
	Matrix originalMatrix = new Matrix();

	Animation animation;

	private boolean touchable = true;
	private boolean animating = false;
	/**
	 * Cumulative user scale relative to the fitted image; above 1 the view keeps touches from the
	 * pager and scrolling pans.
	 */
	private float currentScale = 1f;

	private float translateX = 0;
	private float translateY = 0;
	/**
	 * Accumulated degrees from rotationLeft/Right, so it can be negative or beyond 360.
	 */
	private int rotation = 0;

	private int baseDegree = 0;

	public Bitmap bitmap;
	boolean outOfBounds = false;
	double distance;
	boolean dirty = false;
	/**
	 * Holds whether the previous bitmap was non-null, because it is set before the field is
	 * replaced; destroy recycles only when it is true.
	 */
	private boolean hasBitmap = false;

	Rect bounds = new Rect();
	private ImagePreView.ImageTouchListener touchListener;

	/**
	 * Uses the full display size, not the laid-out size, as the view size for fitting, centering
	 * and bounds checks.
	 */
	public TouchImageView(final Activity activity) {
		super(activity);
		// get device width and height
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		viewWidth = metrics.widthPixels;
		viewHeight = metrics.heightPixels;
		gestureDetector = new GestureDetector(activity, gestureListener);
		scaleDetector = new ScaleGestureDetector(activity, scaleListener);
	}

	public void setBaseDegree(int baseDegree) {
		this.baseDegree = baseDegree;
	}

	public void setOnImageTouchListener(ImagePreView.ImageTouchListener touchListener) {
		this.touchListener = touchListener;
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		if (animation != null)
			animation.cancel();
		drawMatrix.reset();

		// Because this reads the old bitmap, the first bitmap is fitted without rotation and
		// baseDegree applies only when replacing an existing one.
		if (this.bitmap == null)
			hasBitmap = false;
		else
			hasBitmap = true;
		this.bitmap = bitmap;
		if (hasBitmap) {
			rotate(baseDegree);
			// At 90 or 270 degrees the fit swaps width and height: a 1000x500 bitmap in a
			// 1080x1920 view gives min(1080/500, 1920/1000) = 1.92.
			fitToView(baseDegree); // fit the new image to view

		} else {
			fitToView(0); // fit the new image with no rotation
		}
		layoutToCenter();

		// Captured after fit and centering but before user state is reapplied, so revert returns
		// to the plain fitted image.
		originalMatrix.set(drawMatrix);
		// recover the last state for the scale, translation and rotation
		tryScale(currentScale);
		tryTranslate(translateX, translateY);
		rotate(rotation);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// With no bitmap the ImageView draws normally; otherwise drawMatrix is used and a bitmap
		// already recycled by destroy is skipped.
		if (bitmap == null) {
			super.onDraw(canvas);
		} else {
			canvas.save();
			if (!bitmap.isRecycled())
				canvas.drawBitmap(bitmap, drawMatrix, null);
			canvas.restore();
		}
	}

	/**
	 * Maps the bitmap's bounds through drawMatrix and shifts them so their center lands on the
	 * view center; a mapped center of (300,400) in a 1080x1920 view moves by (240,560).
	 */
	public void layoutToCenter() {
		RectF mTempSrc = new RectF();
		RectF mTempDst = new RectF();
		mTempSrc.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
		drawMatrix.mapRect(mTempDst, mTempSrc);
		drawMatrix.postTranslate(viewWidth / 2f - mTempDst.centerX(),
				viewHeight / 2f - mTempDst.centerY());
	}

	/**
	 * Each frame moves the image center toward pivot and scales it; with start 0.5 and end 1 the
	 * factor at time 1 is 1 + (0.5/0.5) = 2, bringing 0.5 back to 1.
	 */
	public class ZoomAnimation extends Animation {

		float startScale, endScale;
		PointF center;
		int frames;

		public ZoomAnimation(float startScale, float endScale) {
			this.startScale = startScale;
			this.endScale = endScale;
			this.center = getImageCenter();
		}

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {

			if (!animating)
				return;
			// Starting every frame from savedMatrix keeps frames from compounding.
			tempMatrix.set(savedMatrix);

			if (interpolatedTime == 0)
				frames = 0;

			if (interpolatedTime != 0) {
				frames++;

				float scale = 1 + ((endScale - startScale) / startScale)
						* interpolatedTime;

				tempMatrix.postTranslate(-(center.x - pivot.x)
						* interpolatedTime, -(center.y - pivot.y)
						* interpolatedTime);

				// getImageCenter reads drawMatrix, which still holds the previous frame.
				PointF newCenter = getImageCenter();
				tempMatrix.postScale(scale, scale, newCenter.x, newCenter.y);
				drawMatrix.set(tempMatrix);
				invalidate();

			}

		}
	}

	int viewWidth, viewHeight;

	/**
	 * Applies one uniform scale, the smaller of the two ratios, so the whole bitmap fits; with a
	 * null bitmap or a degree outside the four cases both ratios stay 0 and the scale applied is
	 * 0.
	 */
	private void fitToView(int rotationDegrees) {
		float scalex = 0, scaley = 0;
		if (this.bitmap != null) {
			switch (rotationDegrees) {
			case 0:
			case 180:
				scalex = (float) viewWidth / (float) bitmap.getWidth();
				scaley = (float) viewHeight / (float) bitmap.getHeight();
				break;
			case 90:
			case 270:
				scalex = (float) viewWidth / (float) bitmap.getHeight();
				scaley = (float) viewHeight / (float) bitmap.getWidth();
				break;
			}
		}

		float scale = Math.min(scalex, scaley);
		drawMatrix.postScale(scale, scale);
	}

	private GestureDetector gestureDetector;

	@Override
	public boolean onTouchEvent(MotionEvent mv) {
		try {
			ViewPager parent = (android.support.v4.view.ViewPager) TouchImageView.this
					.getParent();

			// When disabled, the pager may intercept and the event is not consumed.
			if (!touchable) {
				parent.requestDisallowInterceptTouchEvent(false);
				return false;
			}

			// Events arriving during the zoom-back animation are consumed and ignored.
			if (this.animating)
				return true;

			if (bitmap == null) {
				/*
				 * let the pager handle the event while no bitmap is loaded
				 */
				parent.requestDisallowInterceptTouchEvent(false);
				return false;
			}

			scaleDetector.onTouchEvent(mv);

			// While pinching or zoomed in, the pager is told not to intercept so swipes pan
			// instead of paging; the gesture detector only sees events outside a pinch.
			if (scaleDetector.isInProgress()) {
				parent.requestDisallowInterceptTouchEvent(true);
				if (touchListener != null)
					touchListener.onTouch(mv);

			} else {
				if (currentScale > 1f) {
					parent.requestDisallowInterceptTouchEvent(true);
					if (touchListener != null)
						touchListener.onTouch(mv);
				} else {
					parent.requestDisallowInterceptTouchEvent(false);
				}
				gestureDetector.onTouchEvent(mv);
			}

		} catch (IllegalArgumentException e) {
			return false;
		}

		return true;
	}

	/**
	 * Maps the bitmap's four corners through tempMatrix using the affine entries; the candidate is
	 * rejected if the mapped top edge is under a third or over three times the view width, for
	 * 1080 px outside 360..3240, or if all corners lie in the outer third past one side.
	 */
	private boolean isOutOfBounds() {
		boolean out = false;
		float[] values = new float[9];
		tempMatrix.getValues(values);
		float x00 = (values[0] * 0 + values[1] * 0 + values[2]);
		float y00 = (values[3] * 0 + values[4] * 0 + values[5]);

		float x10 = (values[0] * bitmap.getWidth() + values[1] * 0 + values[2]);

		float y10 = (values[3] * bitmap.getWidth() + values[4] * 0 + values[5]);

		float x01 = (values[0] * 0 + values[1] * bitmap.getHeight() + values[2]);
		float y01 = (values[3] * 0 + values[4] * bitmap.getHeight() + values[5]);

		float x11 = (values[0] * bitmap.getWidth() + values[1]
				* bitmap.getHeight() + values[2]);
		float y11 = (values[3] * bitmap.getWidth() + values[4]
				* bitmap.getHeight() + values[5]);

		distance = Math.sqrt((x00 - x10) * (x00 - x10) + (y00 - y10)
				* (y00 - y10));

		if (distance < viewWidth / 3 || distance > viewWidth * 3)
			return true;

		if ((x00 < viewWidth / 3 && x10 < viewWidth / 3 && x01 < viewWidth / 3 && x11 < viewWidth / 3)
				|| (x00 > viewWidth * 2 / 3 && x10 > viewWidth * 2 / 3
						&& x01 > viewWidth * 2 / 3 && x11 > viewWidth * 2 / 3)
				|| (y00 < viewHeight / 3 && y10 < viewHeight / 3
						&& y01 < viewHeight / 3 && y11 < viewHeight / 3)
				|| (y00 > viewHeight * 2 / 3 && y10 > viewHeight * 2 / 3
						&& y01 > viewHeight * 2 / 3 && y11 > viewHeight * 2 / 3))
			return true;

		return out;
	}

	/**
	 * Midpoint of the mapped (0,0) and (width,height) corners, which stays the center under
	 * rotation.
	 */
	private PointF getImageCenter() {
		float[] values = new float[9];
		drawMatrix.getValues(values);
		float x00 = (values[0] * 0 + values[1] * 0 + values[2]);
		float y00 = (values[3] * 0 + values[4] * 0 + values[5]);

		float x10 = (values[0] * bitmap.getWidth() + values[1]
				* bitmap.getHeight() + values[2]);
		float y10 = (values[3] * bitmap.getWidth() + values[4]
				* bitmap.getHeight() + values[5]);

		return new PointF(x00 + (x10 - x00) / 2, y00 + (y10 - y00) / 2);
	}

	/**
	 * Horizontal extent of the image under the given matrix: the top edge's x-span at 0/180/360
	 * and the diagonal's x-span at 90/270.
	 */
	private float getHorizontalOverflow(Matrix matrix) {
		float overflow = 0f;
		float[] values = new float[9];
		matrix.getValues(values);
		float x00 = (values[0] * 0 + values[1] * 0 + values[2]);
		float x10 = (values[0] * bitmap.getWidth() + values[1] * 0 + values[2]);
		float x01 = (values[0] * 0 + values[1] * bitmap.getHeight() + values[2]);
		float x11 = (values[0] * bitmap.getWidth() + values[1]
				* bitmap.getHeight() + values[2]);

		int degree = rotation;
		switch (degree) {
		case 0:
		case 180:
		case 360:
			overflow = Math.abs(x00 - x10);
			break;
		case 270:
		case 90:
			overflow = Math.abs(x11 - x00);
			break;
		default:
			overflow = Math.abs(x00 - x10);
		}
		return overflow;
	}

	/**
	 * Vertical counterpart: the diagonal's y-span at 0/180/360 and the top edge's y-span at
	 * 90/270.
	 */
	private float getVerticalOverflow(Matrix matrix) {
		float overflow = 0;
		float[] values = new float[9];
		matrix.getValues(values);
		float y00 = (values[3] * 0 + values[4] * 0 + values[5]);
		float y10 = (values[3] * bitmap.getWidth() + values[4] * 0 + values[5]);
		float y01 = (values[3] * 0 + values[4] * bitmap.getHeight() + values[5]);
		float y11 = (values[3] * bitmap.getWidth() + values[4]
				* bitmap.getHeight() + values[5]);

		int degree = rotation;
		switch (degree) {
		case 0:
		case 180:
		case 360:
			overflow = Math.abs(y00 - y11);
			break;
		case 270:
		case 90:
			overflow = Math.abs(y00 - y10);
			break;
		default:
			overflow = Math.abs(y00 - y11);
		}
		return overflow;
	}

	private ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
		float startSpan = 0;

		public boolean onScale(ScaleGestureDetector detector) {
			if (animating)
				return false;
			// The detector's factor is relative to the previous event, so zoom multiplies it into
			// currentScale.
			zoom(detector.getScaleFactor());
			return true;
		};

		public boolean onScaleBegin(ScaleGestureDetector detector) {
			if (animating)
				return false;
			// 预先初始化图片归位时的参数
			pivot.x = viewWidth / 2f;
			pivot.y = viewHeight / 2f;
			startSpan = detector.getCurrentSpan();
			return super.onScaleBegin(detector);
		};

		public void onScaleEnd(ScaleGestureDetector detector) {
			// A pinch that ends zoomed out, e.g. at 0.6, animates back from 0.6 to 1 using the
			// current matrix as the base.
			if (currentScale < 1f) {
				animating = true;
				savedMatrix.set(drawMatrix);
				animateZoom(currentScale, 1f, pivot.x, pivot.y);
			}

			if (touchListener != null)
				touchListener.onUp();
		};
	};

	/**
	 * Zeroes every recorded user change, so a later setImageBitmap reapplies nothing.
	 */
	public void revert() {
		drawMatrix.set(originalMatrix);
		savedMatrix.set(originalMatrix);
		currentScale = 1f;
		rotation = 0;
		translateX = 0f;
		translateY = 0f;
		if (animation != null)
			animation.cancel();
		invalidate();
	}

	public void setTouchable(boolean isTouchable) {
		touchable = isTouchable;
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		public boolean onScroll(android.view.MotionEvent e1,
				android.view.MotionEvent e2, float distanceX, float distanceY) {
			// Pans only when zoomed; distances are negated because they run from the new position
			// to the old one.
			if (currentScale > 1f) {
				translate(-distanceX, -distanceY);
				return true;
			}
			return false;
		};

		public boolean onDown(MotionEvent ev) {

			downX = ev.getX();
			downY = ev.getY();
			// Snapshot so later transforms start from the matrix at touch-down.
			savedMatrix.set(drawMatrix);
			return true;
		};

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {

			if (touchListener != null)
				touchListener.onSingleTap();
			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {

			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {

			// A double tap toggles: zoomed in reverts, otherwise it zooms 2.5x only when no touch
			// listener is set.
			if (currentScale > 1f)
				// the image is zoomed, so we need to return to its original
				// state
				revert();
			else {
				if (touchListener == null) {
					savedMatrix.set(drawMatrix);
					tempMatrix.set(savedMatrix);
					// This scale skips the bounds check.
					tempMatrix.postScale(2.5f, 2.5f, pivot.x, pivot.y);

					drawMatrix.set(tempMatrix);
					setImageMatrix(drawMatrix);
					invalidate();
					currentScale *= 2.5f;
					PointF now = getImageCenter();
					float cx = viewWidth / 2 - now.x;
					float cy = viewHeight / 2 - now.y;
					// drawMatrix is shared, so the recentering shift still reaches the next draw.
					drawMatrix.postTranslate(cx, cy);

				}
			}
			return true;
		};

	}; // end gesture listener

	public void destroy() {
		if (hasBitmap) {
			if (bitmap != null)
				bitmap.recycle();
		}
	}

	/**
	 * currentScale changes only when tryScale accepts, so it tracks drawMatrix: 1.5 with a factor
	 * of 1.2 becomes 1.8.
	 */
	private void zoom(float factor) {
		if (tryScale(factor))
			currentScale *= factor;
	}

	/**
	 * Snapshots drawMatrix, builds the candidate in tempMatrix and commits it only if it stays in
	 * bounds; returns whether it committed.
	 */
	private boolean tryScale(float scale) {
		savedMatrix.set(drawMatrix);
		tempMatrix.set(savedMatrix);
		tempMatrix.postScale(scale, scale, pivot.x, pivot.y);
		outOfBounds = isOutOfBounds();

		boolean done = false;
		if (!outOfBounds) {
			drawMatrix.set(tempMatrix);
			setImageMatrix(drawMatrix); // setting the image's new matrix
			invalidate();
			done = true;
		}
		return done;
	}

	/**
	 * Same snapshot, check and commit steps as tryScale, for a translation.
	 */
	private boolean tryTranslate(float tx, float ty) {

		savedMatrix.set(drawMatrix);
		tempMatrix.set(savedMatrix);
		tempMatrix.postTranslate(tx, ty);
		outOfBounds = isOutOfBounds();
		boolean done = false;
		if (!outOfBounds) {
			drawMatrix.set(tempMatrix);
			setImageMatrix(drawMatrix); // setting the image's new matrix
			invalidate();
			done = true;
		}
		return done;
	}

	private ScaleGestureDetector scaleDetector;

	private void translate(float tx, float ty) {

		// Offsets add up only when accepted, so setImageBitmap can replay the net pan.
		if (tryTranslate(tx, ty)) {
			translateX += tx;
			translateY += ty;
		}
	}

	/**
	 * Rotates about the image center without a bounds check and without touching the rotation
	 * field; the local pivot hides the scaling pivot.
	 */
	private void rotate(float degrees) {
		PointF pivot = new PointF();
		PointF now = getImageCenter();
		pivot.x = now.x;
		pivot.y = now.y;

		savedMatrix.set(drawMatrix);
		tempMatrix.set(savedMatrix);
		tempMatrix.postRotate(degrees, pivot.x, pivot.y);
		drawMatrix.set(tempMatrix);

		setImageMatrix(drawMatrix);
		invalidate();
	}

	private void addRotation(float degrees) {
		rotate(degrees);

		// The compound assignment narrows the float sum back to int.
		rotation += degrees;

	}

	public void rotationLeft() {
		// With no bitmap nothing rotates; the pager is only allowed to intercept again.
		if (bitmap == null) {
			ViewPager parent = (android.support.v4.view.ViewPager) TouchImageView.this
					.getParent();
			parent.requestDisallowInterceptTouchEvent(false);
		} else {
			addRotation(-90f);
		}

	}

	public void rotationRight() {
		if (bitmap == null) {
			ViewPager parent = (android.support.v4.view.ViewPager) TouchImageView.this
					.getParent();
			parent.requestDisallowInterceptTouchEvent(false);
		} else {
			addRotation(90f);

		}

	}

	/**
	 * Sets animating before starting so touches and pinch callbacks are ignored for the 100 ms
	 * run; currentScale is set to 1 at once rather than at the end.
	 */
	protected void animateZoom(float startScale, float endScale, float pivotX,
			float pivotY) {

		animation = new ZoomAnimation(startScale, endScale);
		animation.setDuration(100);
		animating = true;
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				animating = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animating = false;

			}
		});
		startAnimation(animation);
		currentScale = 1f;
	}

}
