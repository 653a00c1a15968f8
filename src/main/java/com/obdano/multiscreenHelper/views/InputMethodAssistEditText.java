/*
 * An EditText that sends a close-input command over ProtocolCommands in two cases: when Back is
 * pressed while its soft keyboard is up, and when its window loses focus. In both hooks normal
 * handling then continues.
 */
package com.obdano.multiscreenHelper.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.obdano.multiscreenHelper.network.ProtocolCommands;
import com.obdano.multiscreenHelper.util.Logger;

@SuppressLint("NewApi")
public class InputMethodAssistEditText extends EditText {

	private static final String TAG = "MSEditText";

	public InputMethodAssistEditText(Context context) {
		super(context);
	}

	public InputMethodAssistEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public InputMethodAssistEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Only ACTION_DOWN is matched, so one Back press sends one close command rather than one
		// each for the down and up events.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			ProtocolCommands.sendCloseInput();
			Logger.debug(TAG, "inputMethod exit");
		}
		// Passing the event on lets the local keyboard still close as usual.
		return super.onKeyPreIme(keyCode, event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		if (!hasWindowFocus) { // close inputMethod when exit
			Logger.debug(TAG, "closeTVInputMethod");
			ProtocolCommands.sendCloseInput();
		}
		super.onWindowFocusChanged(hasWindowFocus);
	}
}
