/*
 * Flattens per-item watch-history lists into one parameter map for an add-watch-history request,
 * joining the entries of each list with "_". The sign is the MD5 from Md5Util of the user id and
 * the joined video ids, followed by MeHttpUtils.SIGN_KEY; the other lists are sent unsigned. One
 * StringBuilder is reused for every joined field and cleared after each value is stored.
 */
package com.obdano.multiscreenHelper.me.api;

import com.obdano.multiscreenHelper.util.Md5Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WatchHistoryParams {

    /**
     * 添加播放历史
     *
     * @param userid         用户id
     * @param videoIds       视频id
     * @param episodenums    集数
     * @param totaltimes     播放的总时间
     * @param playtime       播放到的时间
     * @param episodetitles  集数标题
     * @param ep_urls        集数链接
     * @param sites          站点
     * @param watchdates     观看日期
     */
    public static Map<String, String> getAddWatchHistoryParmes(String userid, List<String> videoIds, List<String> episodenums, List<String> totaltimes, List<String> playtime, List<String> episodetitles, List<String> ep_urls, List<String> sites, List<String> watchdates) {
        // Despite its name, this buffer builds every joined field, not only the video ids.
        StringBuilder videoids = new StringBuilder();
        StringBuilder sb = new StringBuilder();
        // The signed text takes the form "userid=u&videoid=a_b&key=...". If videoIds is null,
        // "&videoid=" is followed directly by the key.
        sb.append("userid=").append(userid).append("&videoid=");

        if (videoIds == null) ;
        else {
            for (int i = 0; i < videoIds.size(); i++) {
                String string = videoIds.get(i);
                // A null entry becomes an empty string, so the positions of the others are kept:
                // ["a", null, "c"] joins to "a__c".
                if (string == null)
                    string = "";

                if (i == 0) {
                    sb.append(string);
                    videoids.append(string);
                } else {
                    sb.append("_").append(string);
                    videoids.append("_").append(string);
                }
            }
        }

        sb.append("&key=").append(MeHttpUtils.SIGN_KEY);
        String strSign = Md5Util.MD5Encode(sb.toString());

        Map<String, String> params = new HashMap<String, String>();
        // userid is stored even when it is null, and the signed text then reads "userid=null".
        params.put("userid", userid);
        params.put("videoid", videoids.toString());
        // toString has already produced a separate String for the map, so clearing the buffer
        // leaves that stored value intact.
        videoids.delete(0, videoids.length());


        if (episodenums == null) ;
        else {

            for (int i = 0; i < episodenums.size(); i++) {

                String string = episodenums.get(i);

                if (string == null)
                    string = "";

                if (i == 0) {
                    videoids.append(string);

                } else {
                    videoids.append("_").append(string);

                }
            }

        }
        params.put("episodenum", videoids.toString());
        videoids.delete(0, videoids.length());

        if (totaltimes == null) ;
        else {

            for (int i = 0; i < totaltimes.size(); i++) {

                String string = totaltimes.get(i);

                // Times fall back to "0" instead of an empty string: ["120", null] joins to
                // "120_0".
                if (string == null)
                    string = "0";

                if (i == 0) {

                    videoids.append(string);

                } else {

                    videoids.append("_").append(string);

                }
            }
        }

        params.put("total_time", videoids.toString());
        videoids.delete(0, videoids.length());

        if (playtime == null) ;
        else {

            for (int i = 0; i < playtime.size(); i++) {

                String string = playtime.get(i);

                // As with total_time, a null play time becomes "0".
                if (string == null)
                    string = "0";

                if (i == 0) {

                    videoids.append(string);

                } else {

                    videoids.append("_").append(string);

                }
            }
        }

        params.put("play_time", videoids.toString());
        videoids.delete(0, videoids.length());


        if (episodetitles == null) ;
        else {

            for (int i = 0; i < episodetitles.size(); i++) {

                String string = episodetitles.get(i);

                if (string == null)
                    string = "";

                if (i == 0) {

                    videoids.append(string);

                } else {
                    videoids.append("_").append(string);

                }
            }
        }

        params.put("episode_title", videoids.toString());
        videoids.delete(0, videoids.length());

        if (ep_urls == null) ;
        else {

            for (int i = 0; i < ep_urls.size(); i++) {
                String string = ep_urls.get(i);

                if (string == null)
                    string = "";
                if (i == 0) {

                    videoids.append(string);
                } else {

                    videoids.append("_").append(string);
                }
            }
        }
        params.put("episode_url", videoids.toString());
        videoids.delete(0, videoids.length());

        if (sites == null) ;
        else {

            for (int i = 0; i < sites.size(); i++) {

                String string = sites.get(i);

                if (string == null)
                    string = "";

                if (i == 0) {

                    videoids.append(string);

                } else {
                    videoids.append("_").append(string);

                }

            }
        }
        params.put("site", videoids.toString());
        videoids.delete(0, videoids.length());

        if (watchdates == null) ;
        else {
            for (int i = 0; i < watchdates.size(); i++) {
                String string = watchdates.get(i);

                if (string == null)
                    string = "";

                if (i == 0) {

                    videoids.append(string);

                } else {

                    videoids.append("_").append(string);

                }

            }
        }
        params.put("watch_date", videoids.toString());


        // Only userid and the video ids feed this sign; episode, time, title, URL, site and date
        // values are not covered.
        params.put("sign", strSign);
        return params;
    }
}
