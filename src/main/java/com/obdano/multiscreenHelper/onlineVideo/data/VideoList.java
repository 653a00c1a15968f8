/*
 * Named list of videos with public fields. videos starts as an empty ArrayList, so items can be
 * added without a null check.
 */
package com.obdano.multiscreenHelper.onlineVideo.data;

import java.util.ArrayList;
import java.util.List;

public class VideoList {
    public String name;
    public String cover;
    public String id;
    public String url;
    public int count;
    public String date;
    public List<VideoInfo> videos = new ArrayList<>();
}
