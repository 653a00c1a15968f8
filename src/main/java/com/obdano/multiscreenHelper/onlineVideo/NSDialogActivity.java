/*
 * Shows a dialog-style screen with a message, an OK button and a cancel button, where what the OK
 * button does depends on its label. initView takes the message and the OK label from the intent
 * extras "message" and "ok", or from resource defaults when there are no extras. onClick compares
 * the OK label with known resource strings: one opens a help page in WebActivity, one sends a
 * power key command through ProtocolCommands, and one just closes the dialog.
 */
package com.obdano.multiscreenHelper.onlineVideo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.WebActivity;
import com.obdano.multiscreenHelper.network.ProtocolCommands;

import obdano.network.constants.RemoteKeyCodes;

public class NSDialogActivity extends Activity implements View.OnClickListener {

    private TextView messageView;
    private TextView okButton;
    private TextView cancelButton;



    private String messageText = null;
    private String okText = null;
    private String extraLabel = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nsdialog_layout);

        initView();

    }

    /**
     * When a bundle is present, a missing "message" or "ok" key gives null from getString rather
     * than the resource default, because the defaults are used only when the bundle itself is
     * null.
     */
    public void initView(){
        Bundle bundle=getIntent().getExtras();
        System.out.println("bundle"+bundle);
        if(bundle != null) {
            messageText = bundle.getString("message");
            okText = bundle.getString("ok");
        } else {
            messageText = getResources().getString(R.string.ns_tips);
            okText = getResources().getString(R.string.ns_go_help);
        }

        messageView = (TextView) findViewById(R.id.message);
        okButton = (TextView) findViewById(R.id.txt_btn_ok);
        cancelButton = (TextView) findViewById(R.id.txt_btn_cancle);

        messageView.setText(messageText);
        okButton.setText(okText);
        cancelButton.setText(getResources().getString(R.string.ns_go_cancle));

        // Both buttons share this activity as their listener, and onClick tells them apart by view
        // id.
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.txt_btn_ok:
            TextView tv = (TextView)v;
            // The action is chosen from the text shown, not from a separate flag. An OK label that
            // matches none of the three resource strings falls through, and the dialog stays open.
            if (getResources().getString(R.string.ns_go_help).equals(tv.getText().toString())) {
                this.finish();
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("loading_url", "http://tv.vendor.example/android/app/10001/mshtml/index.html");
                startActivity(intent);

            } else if (getResources().getString(R.string.ns_go_ok).equals(tv.getText().toString())) {
                // The dialog closes first, then KEY_POWER_CODE is sent through ProtocolCommands.
                this.finish();
                //发送遥控事件
                ProtocolCommands.sendIntellCmd(RemoteKeyCodes.KEY_POWER_CODE);                  //发送按键value

            } else if(getResources().getString(R.string.media_permissions_remind).equals(tv.getText().toString())){
                this.finish();
            }
            break;
        // Cancel only closes the dialog, whatever label the OK button carries.
        case R.id.txt_btn_cancle:
            finish();
            break;
        default:
            break;
        }
    }
}
