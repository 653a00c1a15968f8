package com.obdano.multiscreenHelper.box.mediacloud;

import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.network.HttpClient2;

import java.io.File;
import java.io.Serializable;

public class MediaInfo implements Serializable {

    /**
     * An explicit serialVersionUID keeps the stream identity fixed, so a change to the class does
     * not alter a computed value.
     */
    private static final long serialVersionUID = 3373431944458266799L;
    private static final String HTTP_PREFIX = "http://";

    private String mediaId;// 唯一标示

    private String mediaName;// 文件名称

    private String filePath;// 所在目录

    private int fileLength;// 文件大小

    private String thumbMagic;

    private String albumId;// 专辑id

    private String thumbPath;

    private MediaType mediaType;

    private int duration;

    private int orientation; // 图片的方向

    public enum MediaType {
        IMAGE, AUDIO, VIDEO
    }

    public String getId() {
        return mediaId;
    }

    public void setId(String id) {
        this.mediaId = id;
    }

    public String getName() {
        return mediaName;
    }

    public void setName(String name) {
        this.mediaName = name;
    }

    public String getPath() {
        return filePath;
    }

    public void setPath(String path) {
        this.filePath = path;
    }

    public int getLength() {
        return fileLength;
    }

    public void setLength(int length) {
        this.fileLength = length;
    }

    public MediaType getType() {
        return mediaType;
    }

    public void setType(MediaType type) {
        mediaType = type;
    }

    public String getThumbMagic() {
        return thumbMagic;
    }

    public void setThumbMagic(String thumbMagic) {
        this.thumbMagic = thumbMagic;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Joins the directory and the file name with the platform separator. For example,
     * "/sdcard/DCIM" and "a.jpg" give "/sdcard/DCIM/a.jpg". If filePath was never set, string
     * concatenation makes the result begin with "null".
     */
    public String getAbsolutePath() {
        return filePath + File.separator + mediaName;
    }

    /**
     * Uses the app-wide temporary picture cache directory, not the thumbPath field. The result
     * depends only on mediaName, so files with the same name in different directories map to the
     * same path.
     */
    public String getThumbAbsolutePath() {
        return MyApplication.instance.getPicsTempCacheDir() + File.separator + mediaName;
    }

    public String getThumbShareUrl(String ip, String port) {
        return HTTP_PREFIX + ip + File.pathSeparator + port + getThumbAbsolutePath();
    }

    public String getDecodedThumbShareUrl(String ip, String port) {
        // Only the path goes through HttpClient2.encodeUrl; the host and port are appended
        // unchanged.
        String thumbPath = HttpClient2.encodeUrl(getThumbAbsolutePath());
        return HTTP_PREFIX + ip + File.pathSeparator + port + thumbPath;
    }

    public String getShareUrl(String hostAddress, String port) {
        return HTTP_PREFIX + hostAddress + File.pathSeparator + port + getAbsolutePath();
    }

    public String getDecodedShareUrl(String hostAddress, String port) {
        // Same construction as getDecodedThumbShareUrl, but for the media file's own path.
        String path = HttpClient2.encodeUrl(getAbsolutePath());
        return HTTP_PREFIX + hostAddress + File.pathSeparator + port + path;
    }

}
