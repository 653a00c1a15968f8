package com.obdano.multiscreenHelper.onlineVideo.entity;

import com.obdano.multiscreenHelper.onlineVideo.response.PageNumResponse;

/**
 * The reply of getcommentposition: the page (pagenum) on which a comment stands and its place on
 * that page (num, from 1), for the page size that was asked for.
 */
public class PageInfoResult extends PageNumResponse {

    /**
     * @param pageSize the page size that the request named
     * @return the comment's place in the whole list, counted from 1; 0 when the reply was not
     *         successful or held no position
     */
    public int getposition(int pageSize) {
        if (!isSuccessful()) {
            return 0;
        }
        try {
            int page = Integer.parseInt(getPagenum().trim());
            int num = Integer.parseInt(getNum().trim());
            return (page - 1) * pageSize + num;
        } catch (Exception e) {
            // no or unreadable pagenum/num
            return 0;
        }
    }
}
