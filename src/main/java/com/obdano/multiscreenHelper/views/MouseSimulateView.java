/*
 * Turns drags on this touch area into relative mouse moves for a remote device, and turns taps
 * into clicks or OK key presses. onTouchEvent feeds a GestureDetector whose MouseGestureListener
 * scales each drag step to a 960-unit width, smooths it with moving averages and sends it through
 * ProtocolCommands. The listener also moves a cursor bitmap under the finger. That bitmap is drawn
 * with a shared Paint that is fully opaque while dragging and fades out after a tap or lift. A tap
 * sends a mouse click if a drag happened recently enough, and an OK key otherwise.
 */
package com.obdano.multiscreenHelper.views;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.adhoc.adhocsdk.AdhocTracker;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.network.ProtocolCommands;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;
import com.obdano.multiscreenHelper.util.Logger;
import com.obdano.multiscreenHelper.util.MovingAverage;

import obdano.network.constants.RemoteKeyCodes;

public class MouseSimulateView extends View {
	private static final String TAG = "MouseSimulateView";
	private MouseGestureListener gestureListener;
	private GestureDetector gestureDetector = null;
	private Paint paint = null;
	private Bitmap cursorBitmap = null;
	/**
	 * True after construction and after resetBackground. The next finger lift then clears the
	 * background to transparent once.
	 */
	private boolean backgroundPending = true;
	private final int cursorPadding = 8;
	/**
	 * The top-left corner at which the cursor bitmap is drawn. It is the touch point minus half
	 * the bitmap size, so the bitmap is centred on the finger.
	 */
	private Point cursorPosition = new Point();
	/**
	 * The fade currently running, if any. It is cancelled before a new fade starts and whenever a
	 * drag resumes, so a stale fade cannot dim the moving cursor.
	 */
	private ObjectAnimator cursorFade = null;
	
	public MouseSimulateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		DisplayMetrics displayMetrics = new  DisplayMetrics();
		displayMetrics = getResources().getDisplayMetrics();
		gestureListener = new MouseGestureListener();
		// The scale factor depends on this phone's width in pixels; see SetFactorValue.
		gestureListener.SetFactorValue(displayMetrics.widthPixels);
		
		gestureDetector = new GestureDetector(gestureListener);
		paint = new Paint();
		// Alpha 0 keeps the cursor invisible until the first drag or tap.
		paint.setAlpha(0);
		cursorBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.home_mouse_press)).getBitmap();
	}
	
	private void moveCursor(Point position){
		// For example, with a 40x40 bitmap a touch at (100, 200) draws the bitmap at (80, 180).
		cursorPosition.x = position.x - cursorBitmap.getWidth() / 2;
		cursorPosition.y = position.y - cursorBitmap.getHeight() / 2;
		invalidate();
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// The cursor is drawn after the view's own background, using the paint's current alpha.
		canvas.drawBitmap(cursorBitmap, cursorPosition.x, cursorPosition.y, paint);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// On lift the cursor fades from wherever the finger left, and the event still goes on to
		// the gesture detector below.
		if(event.getAction() == MotionEvent.ACTION_UP){
			Logger.debug("MouseSimulateView", "鼠标结束");
			AnalyticsEvents.onMobclickAgentEvent(getContext(), "Rmote_Mouse_Counts", "Mouse_Type", getResources().getString(R.string.umeng_mouse_ok));
			showClickAt(new Point((int)event.getX(), (int)event.getY()));
			
			if (backgroundPending) {
				this.setBackgroundResource(android.R.color.transparent);
				backgroundPending = false;
			}
		}
		
		// onDown returns true, so the detector accepts the gesture and the view keeps receiving
		// its move and up events.
		return gestureDetector.onTouchEvent(event);
	}
	
	public void resetBackground(){
		backgroundPending = true;
	}
	
	private class MouseGestureListener implements GestureDetector.OnGestureListener {

		/**
		 * Stays at 2 only until the constructor calls SetFactorValue.
		 */
		private float scaleFactor = 2;
		/**
		 * Set by every sent move. onDown clears it only after more than idleTimeout ms without a
		 * scroll, which decides whether a tap is a click or an OK key.
		 */
		private boolean scrollHappened = false;
		private MovingAverage xTracker = new MovingAverage();
		private MovingAverage yTracker = new MovingAverage();
		private long downTime = 0;
		private long lastEventTime = 0;
		/**
		 * Set on each down, so the first onScroll after every touch-down is dropped and is neither
		 * sent nor used to move the cursor.
		 */
		private boolean ignoreNextScroll = false;
		private final int idleTimeout = 15000;
		
		private MouseGestureListener() {
			super();
		}
		
		// Scale the movement based on the screen width of the phone
		public void SetFactorValue(float ScreenWidth) {
			// Float division. For example, a 1080 px wide screen gives 960/1080 ≈ 0.889, so a 108
			// px drag step becomes about 96 units.
			this.scaleFactor = 960 / ScreenWidth;
		}
		
		@Override
		public boolean onDown(MotionEvent e) {
			Log.d(TAG,"onDown");	
			xTracker.clear();
			yTracker.clear();
			ignoreNextScroll = true;
			downTime = e.getEventTime();
			// lastEventTime is updated only by scrolls. For example, a down 20000 ms after the
			// last drag exceeds 15000, so the next tap sends an OK key instead of a click.
			if (downTime - lastEventTime > idleTimeout)
				scrollHappened = false;
			return true;			
		}

		@Override
		public boolean onFling(MotionEvent go, MotionEvent e1, float arg2, float arg3) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {}

		

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

			if (ignoreNextScroll) {
				ignoreNextScroll = false;
				return false;
			}
			// GestureDetector reports distance as previous minus current position, so negating
			// gives movement in the finger's direction before scaling.
			dealScroll(-distanceX * scaleFactor, -distanceY * scaleFactor);
			if (MouseSimulateView.this.cursorFade != null)
				MouseSimulateView.this.cursorFade.cancel();
			// The cursor is shown fully opaque while dragging, overriding any fade that was
			// cancelled.
			MouseSimulateView.this.paint.setAlpha(255);
			Point position = new Point((int)e2.getX(), (int)e2.getY());
			MouseSimulateView.this.moveCursor(position);
			lastEventTime = e2.getEventTime();
			return false;
		}
		
		private void dealScroll(float x, float y) {
			// The values sent are the trackers' outputs after each push, not the raw scaled steps.
			xTracker.push(x);
			yTracker.push(y);
			Logger.debug("MultiScreenHelper", "dealScrollEvent:x" + xTracker.get() + "  y:" + yTracker.get());
			// The int casts truncate toward zero, so an average of 0.7 or -0.7 sends 0.
			ProtocolCommands.sendMouseCmd(1, (int) xTracker.get(), (int) yTracker.get(), 0);
			scrollHappened = true;
		}
			
		@Override
		public void onShowPress(MotionEvent e) {
			Log.d(TAG,"onShowPress");
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			MouseSimulateView.this.showClickAt(new Point((int)e.getX(), (int)e.getY()));
			// Click coordinates are this view's raw touch position, without scaleFactor.
			if (scrollHappened) {
				ProtocolCommands.sendMouseCmd(11, (int) e.getX(), (int) e.getY(), 0);
				AnalyticsEvents.onMobclickAgentEvent(getContext(), "Rmote_Mouse_Counts", "Mouse_Type", getResources().getString(R.string.umeng_mouse_click));
			}
			else{
				ProtocolCommands.sendIntellCmd(RemoteKeyCodes.KEY_OK_CODE);
				AnalyticsEvents.onMobclickAgentEvent(getContext(), "Rmote_Mouse_Counts", "Mouse_Type", getResources().getString(R.string.umeng_mouse_ok));
			
				AdhocTracker.incrementStat(getContext(), "gesture_ok", 1);
			}
			return false;
		}
	}

	/**
	 * Unlike moveCursor it does not invalidate directly. The fade's update listener triggers the
	 * redraws.
	 */
	private void showClickAt(Point point) {
		cursorPosition.x = point.x - cursorBitmap.getWidth() / 2;
		cursorPosition.y = point.y - cursorBitmap.getHeight() / 2;
		fadeCursor(paint);
		
	}
	
	private void fadeCursor(Paint paint) {
		if (cursorFade != null)
			cursorFade.cancel();
		// The animator sets the paint's alpha from 200 down to 0 over 500 ms. Each frame
		// invalidates the view so the cursor is redrawn dimmer.
		ObjectAnimator alphaAnimate = ObjectAnimator.ofInt(paint, "alpha", 200,
				0);
		cursorFade = alphaAnimate;
		alphaAnimate.setDuration(500).addUpdateListener(
				new ValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						invalidate();
					}
				});
		alphaAnimate.start();
	}
	

	
}
