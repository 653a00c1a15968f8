/*
 * Holds the EPG index and category-home URLs plus two enums: VideoSource, which pairs each site
 * key with a Chinese display name, and PullState.
 */
package com.obdano.multiscreenHelper.onlineVideo.data;

public class Constants {

    public static final class EpgUrls {
        public static final String INDEX_URL = "http://epg.tvportal.example/index2.1.js";
        public static final String CATE_HOME_URL = "http://epg.tvportal.example/hdv/cate_home_p1.js";
    }

    public enum VideoSource {
        Insite("insite", "一点"), Soku("soku", "优酷"), Sohu("sohu", "搜狐"), Qiyi("qiyi", "奇艺"), Letv(
                "letv", "乐视"), Tencent("tencent", "腾讯"), Tudou("tudou", "土豆");

        private String name;
        private String chineseName;

        private VideoSource(String name, String chineseName) {
            this.name = name;
            this.chineseName = chineseName;

        }

        public String getName() {
            return name;
        }

        public String getChineseName() {
            return chineseName;
        }

        /**
         * Matches either the Chinese display name or the key, so both sohu and its Chinese name
         * give Sohu. Anything unmatched, including null, falls back to Insite.
         */
        public static VideoSource getVideoSource(String name) {
            for (VideoSource item : values()) {
                if (item.getChineseName().equals(name) || item.getName().equals(name)) {
                    return item;
                }
            }
            return Insite;
        }

    }

    public enum PullState {
        DEFAULT, PULL_HEADER, PULL_FOOTER
    }
}
