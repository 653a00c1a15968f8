/*
 * Reads the getwatchhistory XML reply with a pull parser. It fills the result fields from
 * BaseXmlResult, the total and page counts as raw text, and one VideoDataOfUser for each history
 * element. Events are handled in document order: a history start tag opens an entry, the tags
 * inside it fill it through the matching setters, and the history end tag appends it. getList is
 * therefore complete only after parse returns. The result-level tags are matched before the entry
 * tags, so they are taken as result-level wherever they appear.
 */
package com.obdano.multiscreenHelper.onlineVideo.entity;

import android.util.Xml;

import com.obdano.multiscreenHelper.onlineVideo.response.BaseXmlResult;
import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.VideoDataOfUser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * The reply of getwatchhistory: a page of the user's watch history (totalcount and pagecount as
 * text, one history element per video, with the episode and the position last watched; the
 * element names are those that addwatchhistory takes).
 */
public class WatchHistoryResult extends BaseXmlResult {

    /**
     * Kept as the text that arrived, unlike the integer counts of RemindCommentResult; null when
     * the reply has no such tag.
     */
    private String mTotalCount;
    private String mPageCount;
    /**
     * Appended to by parse and never cleared, so a second parse on the same object adds its videos
     * after the first page's.
     */
    private List<VideoDataOfUser> videoList = new ArrayList<VideoDataOfUser>();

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
     * Never null; empty when the page holds no video.
     */
    public List<VideoDataOfUser> getList() {
        return videoList;
    }

    @Override
    public void parse(InputStream in) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        int eventType = parser.getEventType();
        VideoDataOfUser video = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                if ("cmd".equals(tag)) {
                    setCmd(readNextText(parser));
                } else if ("successful".equals(tag)) {
                    // Any text other than exactly "no" counts as success.
                    setSuccessful(!"no".equals(readNextText(parser)));
                } else if ("errorno".equals(tag)) {
                    setErrorno(readNextText(parser));
                } else if ("totalcount".equals(tag)) {
                    setmTotalCount(readNextText(parser));
                } else if ("pagecount".equals(tag)) {
                    setmPageCount(readNextText(parser));
                } else if ("history".equals(tag)) {
                    // A second history start tag replaces an entry that is still open, so an
                    // earlier history element without its end tag is dropped.
                    video = new VideoDataOfUser();
                } else if (video != null) {
                    if ("historyid".equals(tag)) {
                        // The history id is stored through setmId_type.
                        video.setmId_type(readNextText(parser));
                    } else if ("videoid".equals(tag)) {
                        video.setmId_video(readNextText(parser));
                    } else if ("video_name".equals(tag)) {
                        video.setmName_video(readNextText(parser));
                    } else if ("vertical_poster".equals(tag)) {
                        video.setmPoster_vertical(readNextText(parser));
                    } else if ("source".equals(tag)) {
                        video.setmSource(readNextText(parser));
                    } else if ("sourceid".equals(tag)) {
                        video.setmId_source(readNextText(parser));
                    } else if ("source_url".equals(tag)) {
                        video.setmUrl_source(readNextText(parser));
                    } else if ("format".equals(tag)) {
                        video.setmFormat(readNextText(parser));
                    } else if ("video_type".equals(tag)) {
                        video.setmType_video(readNextText(parser));
                    } else if ("watch_date".equals(tag)) {
                        video.setmData_watch(readNextText(parser));
                    } else if ("episodenum".equals(tag)) {
                        // The episode number becomes the current position: "3" gives 3, while a
                        // non-numeric value such as "abc" gives 0.
                        String num = readNextText(parser);
                        try {
                            video.setCurrent_position(Integer.parseInt(num.trim()));
                        } catch (NumberFormatException e) {
                            video.setCurrent_position(0);
                        }
                    } else if ("total_time".equals(tag)) {
                        video.setCurrent_length(readNextText(parser));
                    } else if ("play_time".equals(tag)) {
                        // play_time fills both the current seek and the watched time with the same
                        // text, so the two always report the same point.
                        String seek = readNextText(parser);
                        video.setCurrent_seek(seek);
                        video.setmWatched_time(seek);
                    } else if ("episode_title".equals(tag)) {
                        video.setCurrent_title(readNextText(parser));
                    } else if ("episode_url".equals(tag)) {
                        video.setCurrentEpisodeUrl(readNextText(parser));
                    } else if ("site".equals(tag)) {
                        video.setCurrent_site(readNextText(parser));
                    }
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                // A video joins the list only on its end tag, so an unterminated history element
                // at the end of the document is never added.
                if ("history".equals(parser.getName()) && video != null) {
                    videoList.add(video);
                    video = null;
                }
            }
            eventType = parser.next();
        }
    }
}
