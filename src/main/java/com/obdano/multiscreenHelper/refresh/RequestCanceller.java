/*
 * Wraps a Volley request so MVCHelper can cancel it through the RequestHandle interface.
 */
package com.obdano.multiscreenHelper.refresh;

import com.android.volley.Request;
import com.shizhefei.mvc.RequestHandle;

public class RequestCanceller implements RequestHandle {
    private Request<?> request;

    public RequestCanceller(Request<?> request) {
        this.request = request;
    }

    @Override
    public void cancle() {
        request.cancel();
    }

    @Override
    public boolean isRunning() {
        return false;
    }

}
