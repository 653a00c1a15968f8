package com.obdano.multiscreenHelper.util;

import com.obdano.multiscreenHelper.onlineVideo.response.ResultResponse;

import java.io.InputStream;

/**
 * The reply to a profile change (uploaduserinfo): the common cmd / successful / errorno of
 * {@link ResultResponse}. One object is reused for several submissions, so each parse starts
 * from a clean state, and a reply that could not be read counts as "not updated".
 */
public class UpdateResponse extends ResultResponse {

    private boolean read = false;

    @Override
    public void parse(InputStream is) throws Exception {
        reset();
        read = false;
        super.parse(is);
        read = true;
    }

    /** True when the last reply was read and did not say successful = "no". */
    public boolean isUpdata() {
        return read && isSuccessful();
    }
}
