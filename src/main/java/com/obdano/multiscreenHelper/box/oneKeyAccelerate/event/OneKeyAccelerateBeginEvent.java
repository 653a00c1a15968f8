/*
 * Parses the response to a one-key acceleration start command; it keeps only the return code, and
 * isOK reports whether that code was 0.
 */
package com.obdano.multiscreenHelper.box.oneKeyAccelerate.event;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class OneKeyAccelerateBeginEvent extends BaseEvent {
    private int returnCode = 1;  // 0是成功返回码

    public OneKeyAccelerateBeginEvent(int cmd, String data) {
        super(cmd, data);
        Log.i(TAG, "OKOneKeyAcceleratBeginEvent");
        parse();
    }

    @Override
    protected void parse() {
        JSONObject jo = JSON.parseObject(data);
        logResponse(jo);
        if (jo != null) {
            try {
                // A missing or non-numeric "return" throws into the catch, leaving returnCode at
                // 1, so isOK is false.
                returnCode = jo.getInteger("return");
                Log.v(TAG, "" + returnCode);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "parse Event error !");
            }
        }
    }

    public boolean isOK() {
        return returnCode == 0;
    }
}
