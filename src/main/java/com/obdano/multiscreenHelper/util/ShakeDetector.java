/*
 * Reports a shake to an OnShakeListener from accelerometer samples, and offers helpers that
 * vibrate and play a click sound. resume registers this listener with the sensor service and pause
 * unregisters it, so samples arrive only between the two calls. onSensorChanged looks at samples
 * at least 100 ms apart and turns the change in the sum of the three axes into a speed. It counts
 * fast samples and fires once three have arrived within 500 ms of each other and more than 1000 ms
 * after the previous shake.
 */
package com.obdano.multiscreenHelper.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.widget.Toast;

public class ShakeDetector implements SensorEventListener {
	private static final int SHAKE_THRESHOLD = 950;
	private static final int MIN_TIME_GAP = 100;// 限定间隔，加速度传感器过于灵敏，会重复触发间隔时间太短的点击
	private static final int SHAKE_RESET_TIME = 500;// 超过此间隔未检测到摇晃则重置计数
	private static final int SHAKE_COOLDOWN = 1000;// 冷却时间，超过这个时间触发才有效
	private static final int SHAKE_COUNT_THRESHOLD = 3;// 摇晃检测的点击次数
	private OnShakeListener listener;
	private SensorManager sensorManager;
	private long lastUpdateTime;
	/**
	 * With these starting at -1 and the time at 0, the first sample is divided by a huge time gap,
	 * so it only seeds these values.
	 */
	private float lastX = -1.0f;
	private float lastY = -1.0f;
	private float lastZ = -1.0f;
	private long lastTriggerTime;
	private long lastShakeTime;
	private Context context;
	private int shakeCount = 0;

	public ShakeDetector(Context context) {
		this.context = context;
	}

	public void setOnShakeListener(OnShakeListener listener) {
		this.listener = listener;
	}

	/**
	 * Throws when there is no sensor service; if registration returns false or throws, the
	 * listener is unregistered again.
	 */
	public void resume() {
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager == null) {
			throw new UnsupportedOperationException("Sensors not supported");
		}
		boolean supported = false;

		try {
			// 建立SensorEventListener监听器进行监听
			supported = sensorManager.registerListener(this,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_GAME);
		} catch (Exception e) {
			Toast.makeText(context, "不支持晃动", Toast.LENGTH_LONG).show();
		}
		if (!supported && sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	public void pause() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
			// Nulling the manager means resume must be called again before any samples arrive.
			sensorManager = null;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// Do nothing.
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER)
			return;
		long now = System.currentTimeMillis();
		// A gap of more than 500 ms since the last fast sample starts the count over.
		if ((now - lastTriggerTime) > SHAKE_RESET_TIME) {
			shakeCount = 0;
		}
		if ((now - lastUpdateTime) > MIN_TIME_GAP) {
			long timeDiff = now - lastUpdateTime;
			// Example: an axis sum rising from 9.8 to 21.8 over 120 ms gives 12 / 120 * 10000 =
			// 1000, above 950, so it counts; a rise of 10.2 gives 850 and does not.
			float speed = Math.abs(event.values[0] + event.values[1]
					+ event.values[2] - lastX - lastY - lastZ)
					/ timeDiff * 10000;
			if (speed > SHAKE_THRESHOLD) {
				shakeCount++;
				// During the 1000 ms cooldown the count keeps growing, unless the 500 ms reset
				// clears it, and fires on the first fast sample after the cooldown ends.
				if (shakeCount >= SHAKE_COUNT_THRESHOLD && now - lastShakeTime > SHAKE_COOLDOWN) {
					lastShakeTime = now;
					shakeCount = 0;
					if (listener != null) {
						listener.onShake();
					}
					Logger.debug("ShakeDetector", Float.toString(speed) + "|"
							+ Long.toString(timeDiff) + "sc");
				}

				// Updated on every fast sample, including the one that fired, so the 500 ms reset
				// window is measured from the most recent fast sample.
				lastTriggerTime = now;
			}
			lastUpdateTime = now;
			lastX = event.values[0];
			lastY = event.values[1];
			lastZ = event.values[2];
		}
	}

	public void Vibrate(long milliseconds) {
		((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE))
				.vibrate(milliseconds);
	}

	public void shootSound() {
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		int volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

		// Plays only when the notification volume is not zero; the player releases itself on
		// completion, and the vibration starts together with the sound.
		if (volume != 0) {
			MediaPlayer shootMP = MediaPlayer.create(context,
					Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
			if (shootMP != null) {
				shootMP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				shootMP.start();
				Vibrate(200);
			}
		}
	}

	public interface OnShakeListener {
		void onShake();
	}

}
