/*
 * Connects a local text field to a remote device's input. Tapping the trigger, either a button
 * found in rootView or an ImageView passed in, reports an analytics event, toggles the soft
 * keyboard, shows and focuses the edit field and sends an open-input command through
 * ProtocolCommands. Typed text goes to an InputMethodTextWatcher tied to the fading text view, and
 * a key listener forwards delete and enter as remote key commands. The second constructor wires
 * the same behaviour but also shows a one-time notice and consumes Enter.
 */
package com.obdano.multiscreenHelper.util;

import android.app.Activity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.network.ProtocolCommands;
import com.obdano.multiscreenHelper.views.FadingTextView;
import com.obdano.multiscreenHelper.views.InputMethodAssistEditText;
import com.obdano.multiscreenHelper.views.InputMethodTextWatcher;

import obdano.network.constants.RemoteKeyCodes;

public class RemoteInputController {

	private static final String TAG = "MSInputMethodManager";
	private View rootView = null;
	private FadingTextView fadingTextView = null;
	private ImageView imageView;
	final InputMethodAssistEditText inputEdit;
	public RemoteInputController(View rootView,final Activity activity,int marginT) {
		this.rootView = rootView;
		Button inputMethodButton = (Button) rootView.findViewById(R.id.tvremoteInputMothodButton);
		fadingTextView = (FadingTextView)rootView.findViewById(R.id.fadingTextView);
		inputEdit = (InputMethodAssistEditText)rootView.findViewById(R.id.inputMothodEdit);

		inputMethodButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AnalyticsEvents.onMobclickAgentEvent(activity.getApplicationContext(),"Remote_Other_Buttons","Button_Type",activity.getResources().getString(R.string.umeng_key_input));
				Log.d(TAG, "输入法");
				InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
				inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				InputMethodAssistEditText input = (InputMethodAssistEditText)RemoteInputController.this.rootView.findViewById(R.id.inputMothodEdit);
				input.setVisibility(View.VISIBLE);
				input.setFocusable(true);
				input.requestFocus();
				ProtocolCommands.sendOpenInput();
			}
		});
		// The cast needs the edit field's parent to be a RelativeLayout; marginT becomes its top
		// margin.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)inputEdit.getLayoutParams();
		lp.setMargins(0, marginT, 0, 0);
		inputEdit.addTextChangedListener(new InputMethodTextWatcher(fadingTextView));
		inputEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				Log.i(TAG, keyCode +"");
				// Only ACTION_DOWN is handled, so each press sends one command rather than one for
				// down and another for up.
				if(event.getAction() == KeyEvent.ACTION_DOWN){
					switch (keyCode) {
					case KeyEvent.KEYCODE_DEL:
						// Delete is forwarded only when the local field is already empty, so
						// presses beyond the local text reach the remote device as delete keys.
						if(inputEdit.getText().length()==0)
							ProtocolCommands.sendInputKey(RemoteKeyCodes.KEY_DEL_CODE);
						break;
					case KeyEvent.KEYCODE_ENTER:
						ProtocolCommands.sendIntellCmd(RemoteKeyCodes.KEY_OK_CODE);
						break;
					}
				}
				// Returning false lets the edit field handle every key normally as well, including
				// Enter.
				return false;
			}
		});
	}

	public RemoteInputController(ImageView v, FadingTextView fadingTextView, InputMethodAssistEditText inputEdit,
			final Activity activity,int marginT) {
		this.imageView = v;
		this.fadingTextView = fadingTextView;
		this.inputEdit = inputEdit;
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "输入法");
				AnalyticsEvents.onMobclickAgentEvent(activity.getApplicationContext(),"Remote_Other_Buttons","Button_Type",activity.getResources().getString(R.string.umeng_key_input));
				InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
				inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				RemoteInputController.this.inputEdit.setVisibility(View.VISIBLE);
				RemoteInputController.this.inputEdit.setFocusable(true);
				RemoteInputController.this.inputEdit.requestFocus();
				ProtocolCommands.sendOpenInput();
				
				// wifiEnabled works as a one-shot switch: the notice shows on the first tap while
				// it is set, and clearing it stops the notice from repeating.
				if (MyApplication.instance.wifiEnabled) {
					MyApplication.instance.wifiEnabled = false;
					Toast.makeText(activity, activity.getResources().getString(R.string.input_info), Toast.LENGTH_LONG).show();
				}
			}
		});
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)this.inputEdit.getLayoutParams();
		lp.setMargins(0, marginT, 0, 0);
		this.inputEdit.addTextChangedListener(new InputMethodTextWatcher(fadingTextView));
		this.inputEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				Log.i(TAG, keyCode +"");
				if(event.getAction() == KeyEvent.ACTION_DOWN){
					switch (keyCode) {
					case KeyEvent.KEYCODE_DEL:
						if(RemoteInputController.this.inputEdit.getText().length()==0)
							ProtocolCommands.sendInputKey(RemoteKeyCodes.KEY_DEL_CODE);
						break;
					case KeyEvent.KEYCODE_ENTER:
						ProtocolCommands.sendIntellCmd(RemoteKeyCodes.KEY_OK_CODE);
						// Unlike the first constructor, Enter is consumed here, so the edit field
						// does not process it after the OK command is sent.
						return true;
					}
				}
				return false;
			}
		});
	}
}
