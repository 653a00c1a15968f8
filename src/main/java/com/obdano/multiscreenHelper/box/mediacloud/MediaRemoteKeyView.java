package com.obdano.multiscreenHelper.box.mediacloud;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.obdano.multiscreenHelper.network.ProtocolCommands;

/**
 * A remote-control key in the media screens' mini remote and volume popup (media_voice_control_lay):
 * a tap sends the key named by the view's android:tag (e.g. "rck_vol_add", "rck_ok") to the TV.
 */
public class MediaRemoteKeyView extends ImageView implements View.OnClickListener {

    public MediaRemoteKeyView(Context context) {
        this(context, null);
    }

    public MediaRemoteKeyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaRemoteKeyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClickable(true);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Object key = getTag();
        if (key != null) {
            ProtocolCommands.sendIntellCmd(key.toString());
        }
    }
}
