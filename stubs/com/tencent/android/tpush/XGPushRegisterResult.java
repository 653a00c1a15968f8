/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush.XGPushRegisterResult): the result
 * of a registration, handed to XGPushBaseReceiver.onRegisterResult (it carries the device token).
 */
package com.tencent.android.tpush;

public class XGPushRegisterResult {

    private final String token;

    public XGPushRegisterResult(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return "XGPushRegisterResult[token=" + token + "]";
    }
}
