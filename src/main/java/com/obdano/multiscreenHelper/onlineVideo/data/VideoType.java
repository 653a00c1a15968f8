/*
 * Enum of video categories, each pairing a Chinese name with a numeric value, with a lookup by
 * either one.
 */
package com.obdano.multiscreenHelper.onlineVideo.data;

public enum VideoType {

    OTHER("其他", 0), FILM("电影", 1), TV("电视剧", 2), VARIETYSHOW("综艺", 3), CARTOON("动漫", 4),
    RECOMMEND("精选推荐",9);

    private String name;
    private int value;

    private VideoType(String name, int value) {
        this.name = name;
        this.value = value;
    }

    private VideoType() {
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }

    /**
     * Requires an exact name match, and any unmatched text, including null, gives OTHER.
     */
    public static VideoType getVideoType(String type) {
        for (VideoType item : VideoType.values()) {
            if (item.getName().equals(type)) {
                return item;
            }
        }
        return OTHER;
    }

    /**
     * Values run from 0 to 4 and then 9. So 9 gives RECOMMEND, while 5 to 8 or any other unlisted
     * value gives OTHER.
     */
    public static VideoType getVideoType(int value) {
        for (VideoType item : VideoType.values()) {
            if (item.getValue() == value) {
                return item;
            }
        }
        return OTHER;
    }
}
