/*
 * Parses a feature detail reply into one public VideoList, which is created when the result
 * element opens and then filled from the feature tags that follow. Each video element starts a new
 * VideoInfo held in a field; the video_ tags fill it, and the closing video tag appends it to
 * feature.videos and clears it. The feature tags therefore depend on a result element having come
 * first, and the video tags depend on an open video element.
 */
package com.obdano.multiscreenHelper.onlineVideo.response;

import android.util.Xml;

import com.obdano.multiscreenHelper.onlineVideo.data.VideoInfo;
import com.obdano.multiscreenHelper.onlineVideo.data.VideoList;
import com.obdano.multiscreenHelper.util.Logger;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class FeatureDetailResponse extends BaseXmlResult {

	public VideoList feature;
	private VideoInfo video;

	@Override
	public void parse(InputStream is) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "UTF-8");
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				String tag = parser.getName();
				// feature is created only once, so a later result element keeps filling the same
				// VideoList.
				if ("result".equals(tag)) {
					if (feature == null) {
						feature = new VideoList();
					}
				} else if ("cmd".equals(tag)) {
					this.setCmd(readNextText(parser));
				} else if ("successful".equals(tag)) {
					this.setSuccessful(!"no".equals(readNextText(parser)));
				} else if ("feature_name".equals(tag)) {
					feature.name = readNextText(parser);
				} else if ("cross_poster".equals(tag)) {
					feature.id = readNextText(parser);
				} else if ("vertical_poster".equals(tag)) {
					feature.url = readNextText(parser);
				} else if ("brief".equals(tag)) {
					feature.cover = readNextText(parser);
				} else if ("description".equals(tag)) {
					feature.date = readNextText(parser);
				} else if ("video_count".equals(tag)) {
					// Integer.parseInt throws NumberFormatException on non-numeric text, which
					// ends parse and leaves the fields already set in place.
					feature.count = Integer.parseInt(readNextText(parser));
				} else if ("video".equals(tag)) {
					video = new VideoInfo();
				} else if ("video_name".equals(tag)) {
					video.setVideo_name(readNextText(parser));
				} else if ("video_cross_poster".equals(tag)) {
					video.setCross_poster(readNextText(parser));
				} else if ("video_vertical_poster".equals(tag)) {
					video.setVertical_poster(readNextText(parser));
				} else if ("video_type_name".equals(tag)) {
					video.setType_name(Integer.parseInt(readNextText(parser)));
				} else if ("video_source".equals(tag)) {
					video.setSource(Integer.parseInt(readNextText(parser)));
				} else if ("video_sourceid".equals(tag)) {
					video.setSourceid(readNextText(parser));
				} else if ("video_source_url".equals(tag)) {
					video.setSource_url(readNextText(parser));
				} else if ("video_format".equals(tag)) {
					video.setFormat(readNextText(parser));
				} else if ("video_url".equals(tag)) {
					// video_url and way are read only to be logged; their text is not stored on
					// the video.
					Logger.info("========================" + readNextText(parser));
				} else if ("way".equals(tag)) {
					Logger.info("========================" + readNextText(parser));
				} else if ("video_brief".equals(tag)) {
					video.setDesc(readNextText(parser));
				} else if ("lasted".equals(tag)) {
					video.lasted = readNextText(parser);
				}
				break;
			case XmlPullParser.END_TAG:
				String name = parser.getName();
				// Appending on the closing tag rather than the opening one means a video joins the
				// list only after all its child tags are read.
				if ("video".equals(name)) {
					feature.videos.add(video);
					video = null;
				}
				break;
			}
			event = parser.next();
		}
	}

}
