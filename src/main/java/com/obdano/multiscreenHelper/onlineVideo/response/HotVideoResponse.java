/*
 * Parses a paged hot-video reply: the status tags go to the BaseXmlResult fields, count and
 * pagecount fill totalCount and pageNum, and each data element becomes one VideoInfo. The loop
 * keeps one video under construction: a data start tag creates it, the child tags fill it, and the
 * data end tag appends it to hotVideos and clears it. reset drops the list but not the two totals,
 * and parse does not call reset itself.
 */
package com.obdano.multiscreenHelper.onlineVideo.response;

import android.util.Xml;

import com.obdano.multiscreenHelper.onlineVideo.data.VideoInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class HotVideoResponse extends BaseXmlResult {

	private int totalCount = 0;
	private int pageNum = 0;
	private List<VideoInfo> hotVideos;

	@Override
	public void reset() {
		super.reset();
		hotVideos = null;
	}

	public int getmTotalCount() {
		return totalCount;
	}

	public void setmTotalCount(int mTotalCount) {
		this.totalCount = mTotalCount;
	}

	public int getmPageNum() {
		return pageNum;
	}

	public void setmPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public List<VideoInfo> getmHotVideoList() {
		return hotVideos;
	}

	public void setmHotVideoList(List<VideoInfo> mVideoList) {
		this.hotVideos = mVideoList;
	}

	@Override
	public void parse(InputStream is) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "UTF-8");

		int event = parser.getEventType();
		VideoInfo video = null;
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				String tag = parser.getName();
				if ("result".equals(tag))
					break;
				if ("cmd".equals(tag)) {
					this.setCmd(readNextText(parser));
				} else if ("successful".equals(tag)) {
					this.setSuccessful(!"no".equals(readNextText(parser)));
				} else if ("errorno".equals(tag)) {

					this.setErrorno(readNextText(parser));
				} else if ("count".equals(tag)) {
					this.setmTotalCount(Integer.parseInt(readNextText(parser)));

				} else if ("pagecount".equals(tag)) {
					this.setmPageNum(Integer.parseInt(readNextText(parser)));

				} else if ("data".equals(tag)) {
					// The list is created lazily, so a reply with no data element leaves
					// getmHotVideoList returning null.
					if (hotVideos == null)
						hotVideos = new ArrayList<VideoInfo>();
					if (video == null) {
						video = new VideoInfo();
					}
				} else {
					// Because count and pagecount are matched above, before this branch, those
					// names are never treated as video fields, even inside a data element.
					if (hotVideos != null && video != null) {
						if ("numid".equals(tag)) {
							// numid, source, type_name, heat_rate, watch_count, comment_count and
							// type all go through Integer.parseInt, so text like 12 gives 12,
							// while an empty or non-numeric value throws and ends the parse.
							video.setNumID(Integer.parseInt(readNextText(parser)));
						} else if ("video_name".equals(tag)) {
							video.setVideo_name(readNextText(parser));
						} else if ("vertical_poster".equals(tag)) {
							video.setVertical_poster(readNextText(parser));
						} else if ("cross_poster".equals(tag)) {
							video.setCross_poster(readNextText(parser));
						} else if ("source".equals(tag)) {
							video.setSource(Integer.parseInt(readNextText(parser)));
						} else if ("sourceid".equals(tag)) {
							video.setSourceid(readNextText(parser));
						} else if ("source_url".equals(tag)) {
							video.setSource_url(readNextText(parser));
						} else if ("format".equals(tag)) {
							video.setFormat(readNextText(parser));
						} else if ("type_name".equals(tag)) {
							video.setType_name(Integer.parseInt(readNextText(parser)));
						} else if ("description".equals(tag)) {
							video.setDesc(readNextText(parser));
						} else if ("actor".equals(tag)) {
							video.setActor(readNextText(parser));
						} else if ("director".equals(tag)) {
							video.setDirector(readNextText(parser));
						} else if ("heat_rate".equals(tag)) {
							video.setHeat_rate(Integer.parseInt(readNextText(parser)));
						} else if ("watch_count".equals(tag)) {
							video.setmWatch_count(Integer.parseInt(readNextText(parser)));
						} else if ("comment_count".equals(tag)) {
							video.setmComment_count(Integer.parseInt(readNextText(parser)));
						}
						else if("type".equals(tag)){
							video.setType(Integer.parseInt(readNextText(parser)));
						}
					}
				}
				break;
			case XmlPullParser.END_TAG:
				String name = parser.getName();
				if ("data".equals(name)) {
					// Adding here relies on the data start tag having already created both the
					// list and the video.
					hotVideos.add(video);
					video = null;
				}
				break;
			}
			event = parser.next();
		}
	}

}
