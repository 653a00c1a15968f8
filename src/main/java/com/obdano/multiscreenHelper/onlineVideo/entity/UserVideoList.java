/*
 * Parses a paged list of a user's stored videos from an XML reply, plus the inherited status
 * fields and the total and page counts. parse makes one pull-parser pass. Each store start tag
 * begins a VideoDataOfUser, the tags inside fill that object, and the store end tag appends it to
 * the list. The counts are kept as raw text, and getList returns an empty list when nothing was
 * parsed.
 */
package com.obdano.multiscreenHelper.onlineVideo.entity;

import android.util.Xml;

import com.obdano.multiscreenHelper.onlineVideo.response.BaseXmlResult;
import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.VideoDataOfUser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class UserVideoList extends BaseXmlResult {

    /** 总数 */
    private String                   mTotalCount;
    /** 页码数 */
    private String                   mPageCount;
    private List<VideoDataOfUser> videoList;

    public String getmTotalCount() {
        return mTotalCount;
    }

    public void setmTotalCount(String mTotalCount) {
        this.mTotalCount = mTotalCount;
    }

    public String getmPageCount() {
        return mPageCount;
    }

    public void setmPageCount(String mPageCount) {
        this.mPageCount = mPageCount;
    }

    /**
     * Created lazily, so a reply with no store elements, or a call before parse, yields an empty
     * list rather than null.
     */
    public List<VideoDataOfUser> getList() {
        if (videoList == null) {
            videoList = new ArrayList<VideoDataOfUser>();
        }
        return videoList;
    }

    @Override
    public void parse(InputStream in) throws Exception {

        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        int eventType = parser.getEventType();

        VideoDataOfUser oneVideo = null;

        while (XmlPullParser.END_DOCUMENT != eventType) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    // 在读取到开始元素的时候调用
                    String start_tag = parser.getName();
                    if ("result".equals(start_tag)) {
                        // result标签 无需处理
                    } else if ("cmd".equals(start_tag)) {
                        setCmd(readNextText(parser));
                    } else if ("successful".equals(start_tag)) {
                        // Only the exact text "no" gives false; "yes" or any other text gives
                        // true.
                        setSuccessful(!("no".equals(readNextText(parser)) ? true
                                : false));
                    } else if ("errorno".equals(start_tag)) {
                        setErrorno(readNextText(parser));
                    } else if ("totalcount".equals(start_tag)) {
                        setmTotalCount(readNextText(parser));
                    } else if ("pagecount".equals(start_tag)) {
                        setmPageCount(readNextText(parser));
                    } else if ("store".equals(start_tag)) {
                        if (videoList == null) {
                            videoList = new ArrayList<VideoDataOfUser>();
                        }
                        // If a video is already open, a further store start tag keeps filling the
                        // same object instead of starting a new one.
                        if (oneVideo == null) {
                            oneVideo = new VideoDataOfUser();
                        }
                    } else if (videoList != null && oneVideo != null) {
                        if ("storeid".equals(start_tag)) {
                            oneVideo.setmId_type(readNextText(parser));
                        } else if ("videoid".equals(start_tag)) {
                            oneVideo.setmId_video(readNextText(parser));
                        } else if ("store_date".equals(start_tag)) {
                            // 观看时间
                            oneVideo.setmData_watch(readNextText(parser));
                        } else if ("video_name".equals(start_tag)) {
                            oneVideo.setmName_video(readNextText(parser));
                        } else if ("vertical_poster".equals(start_tag)) {
                            oneVideo.setmPoster_vertical(readNextText(parser));
                        } else if ("source".equals(start_tag)) {
                            oneVideo.setmSource(readNextText(parser));
                        } else if ("sourceid".equals(start_tag)) {
                            oneVideo.setmId_source(readNextText(parser));
                        } else if ("source_url".equals(start_tag)) {
                            oneVideo.setmUrl_source(readNextText(parser));
                        } else if ("format".equals(start_tag)) {
                            oneVideo.setmFormat(readNextText(parser));
                        } else if ("video_type".equals(start_tag)) {
                            oneVideo.setmType_video(readNextText(parser));
                        } else if ("store_episodenum".equals(start_tag)) {
                            // The episode number falls back to 0 when the text is not an integer,
                            // because NumberFormatException is caught and ignored. For example,
                            // "12" gives 12, while "" or "abc" gives 0. The same value goes to
                            // both setVideoCount and setVideoLastCount.
                            int seriesNum = 0;
                            String videoSeriesNum = readNextText(parser);
                            try {
                                seriesNum = Integer.parseInt(videoSeriesNum);
                            } catch (NumberFormatException e) {
                            }
                            oneVideo.setVideoCount(seriesNum);
                            oneVideo.setVideoLastCount(seriesNum);
                        }
                    }

                    break;
                case XmlPullParser.END_TAG:
                    // 在结束元素的时候调用
                    String end_tag = parser.getName();

                    // The store start tag created the list. Appending and then clearing oneVideo
                    // lets the next store start a new object.
                    if ("store".equals(end_tag)) {
                        videoList.add(oneVideo);
                        oneVideo = null;
                    }
                    break;
            }

            eventType = parser.next();
        }

    }

}
