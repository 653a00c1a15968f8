/*
 * Shows a message with confirm and cancel buttons, taking the message and the confirm label from
 * the launching intent's "message" and "ok" extras, or from the ns_tips and ns_go_help resources
 * when the intent has no extras. A click on the confirm button is dispatched by comparing its
 * displayed label to resource strings: the help label opens the help page in WebActivity, and the
 * OK label sends the power key to the device. Cancel only closes the activity.
 */
package com.obdano.multiscreenHelper.intelligentControl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.WebActivity;
import com.obdano.multiscreenHelper.network.ProtocolCommands;

import obdano.network.constants.RemoteKeyCodes;

/**
 * Dialog-styled activity showing a message with an OK and a cancel button.
 */
public class NSDialogActivity extends Activity implements View.OnClickListener{
	
	private TextView messageText,okText,cancelText;
	private String message = null;
	private String okLabel = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.nsdialog_layout);
		initView();
	}

	private String extraText = null;
	public void initView(){
		
		Intent it = getIntent();
		Bundle bundle = it.getExtras();
		System.out.println("bundle" + bundle);
		// If extras exist but lack a key, the matching field stays null.
		if(bundle != null){
			message = bundle.getString("message");
			okLabel = bundle.getString("ok");

		}else{
			message = getResources().getString(R.string.ns_tips);
			okLabel = getResources().getString(R.string.ns_go_help);
		}
		messageText = (TextView)findViewById(R.id.message);
		okText = (TextView) findViewById(R.id.txt_btn_ok);
		cancelText = (TextView) findViewById(R.id.txt_btn_cancle);
		messageText.setText(message);
		okText.setText(okLabel);
		cancelText.setText(getResources().getString(R.string.cancel));
		okText.setOnClickListener(this);
		cancelText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_btn_ok:
			TextView textView = (TextView)v;
			String label = textView.getText().toString();
			// Dispatch relies on the label's exact text, so an "ok" extra that matches neither
			// resource makes the button do nothing, not even close.
			if(getResources().getString(R.string.ns_go_help).equals(label)){
				finish();
				Intent intent = new Intent(NSDialogActivity.this,WebActivity.class);
				// The help page address is passed to WebActivity under the "loading_url" extra.
				intent.putExtra("loading_url", "http://help.example/android/app/10001/mshtml/index.html");
				startActivity(intent);
			}else if(getResources().getString(R.string.ns_go_ok).equals(label)){
				finish();
				// The media-permission reminder only closes. Every other message confirmed with
				// ns_go_ok sends KEY_POWER_CODE.
				if(message != null && message.equals(getResources().getString(R.string.media_permissions_remind))){
					
				}else{	
					ProtocolCommands.sendIntellCmd(RemoteKeyCodes.KEY_POWER_CODE);
				}
			}
			break;
		case R.id.txt_btn_cancle:
			finish();
			break;
		default:
			break;
		}
	}
}
