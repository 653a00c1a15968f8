/*
 * Mirrors edits in a text field to a remote input by comparing each change. beforeTextChanged
 * saves the old text, and afterTextChanged compares it with the new text. It then sends through
 * ProtocolCommands only the appended characters, delete keys for trailing characters that were
 * removed, or deletes followed by retyping from the first position that differs. When constructed
 * with a TextView, each string that is sent is also appended to that view.
 */
package com.obdano.multiscreenHelper.views;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.obdano.multiscreenHelper.network.ProtocolCommands;
import com.obdano.multiscreenHelper.util.Logger;

public class InputMethodTextWatcher implements TextWatcher {
	private static final String TAG = "InputMethodTextWatcher";
	private String previousText = null;
	String currentText;
	private TextView textView = null;

	public InputMethodTextWatcher() {
	}
	
	public InputMethodTextWatcher(TextView tv) {
		textView = tv;
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Saved before every edit; afterTextChanged compares against it, so both callbacks must
		// fire in this order for each change.
		previousText = s.toString();
	}

	@SuppressLint("NewApi")
	@Override
	public void afterTextChanged(Editable s) {
		currentText = s.toString();

		// Pure append, e.g. "ab" becoming "abc": only the suffix "c" is sent and appended.
		if (currentText.startsWith(previousText)) {
			if (!currentText.substring(previousText.length()).isEmpty()) {
				Logger.debug(TAG, "1 send " + currentText.substring(previousText.length()));
				ProtocolCommands.sendInputString(currentText.substring(previousText.length()));
				if (null != textView) {
					textView.append(currentText.substring(previousText.length()));
				}
			}
		} else if (previousText.startsWith(currentText)) {
			// Pure trailing deletion, e.g. "abcd" becoming "ab": two delete keys are sent.
			sendDeleteKeys(previousText.length() - currentText.length());
		} else {
			Logger.debug(TAG, "Before: " + previousText);
			Logger.debug(TAG, "After: " + currentText);
			String t = String.valueOf(currentText.charAt(currentText.length() - 1));
			if (t.isEmpty()) {
				return;
			}
			// Neither text is a prefix of the other, so a mismatch exists before the shorter
			// length; e.g. "abc" to "abxy" gives no = 2, so one delete removes "c" and then "xy"
			// is sent.
			int no = findDifferenceIndex();
			Logger.debug(TAG, "no: " + no);
			int diff = previousText.length() - no;
			sendDeleteKeys(diff);
			t = currentText.substring(no, currentText.length());
			ProtocolCommands.sendInputString(t);
			if (null != textView) {
				textView.append(t);
			}
			Logger.debug(TAG, "2 send " + t);
		}
	}

	/**
	 * Sends count presses of key 14, pausing 50 ms after each on the calling thread, so five
	 * deletes block about 250 ms; a zero or negative count sends nothing.
	 */
	private void sendDeleteKeys(int count) {
		while(count > 0) {
			count--;
			// 14: 删除键
			ProtocolCommands.sendInputKey(14);
			Logger.debug(TAG, "sendDeleteKey()");
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * 返回修改前后文本第一个不同字符的位置，没有则返回0
	 */
	private int findDifferenceIndex() {
		// Only called when a mismatch lies before the end of the shorter text, so reading
		// currentText here stays in range and the fallback 0 is not reached from afterTextChanged.
		for (int i = 0; i < previousText.length(); i++) {
			if (previousText.charAt(i) != currentText.charAt(i)) {
				return i;
			}
		}
		return 0;
	}
}
