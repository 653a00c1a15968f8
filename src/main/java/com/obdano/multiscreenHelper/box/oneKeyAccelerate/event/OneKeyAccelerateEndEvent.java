/*
 * Parses the response sent when one-key acceleration ends: a return code plus memory and storage
 * sizes, read once in the constructor and exposed through getters.
 */
package com.obdano.multiscreenHelper.box.oneKeyAccelerate.event;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class OneKeyAccelerateEndEvent extends BaseEvent {
    private long memSize = 0;
    private long storageSize = 0;
    private int returnCode = 1;  // 0是成功返回码

    public OneKeyAccelerateEndEvent(int cmd, String data) {
        super(cmd, data);
        Log.i(TAG, "OKOneKeyAcceleratEndEvent");
        parse();
    }

    @Override
    protected void parse() {
        JSONObject jo = JSON.parseObject(data);
        logResponse(jo);
        if (jo != null) {
            try {
                returnCode = jo.getInteger("return");
                // Sizes are read only on return code 0. On any other code, or when parsing fails,
                // both stay 0 and isOK is false.
                if (returnCode == 0) {
                    memSize = jo.getInteger("mem_size");
                    storageSize = jo.getInteger("storage_size");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "parse Event error !");
            }
        }
    }

    public long getMemSize() {
        return memSize;
    }

    public long getStorageSize() {
        return storageSize;
    }

    //	任务正常完成
    public boolean isOK() {
        return returnCode == 0;
    }

}
