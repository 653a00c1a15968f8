/*
 * Base for XML response parsers: subclasses fill the shared cmd, successful and errorno fields in
 * parse, and reset restores the defaults, with successful true, before an instance is reused.
 */
package com.obdano.multiscreenHelper.onlineVideo.response;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class BaseXmlResult {

	public abstract void parse(InputStream in) throws Exception;

	private String cmd;
	private boolean successful = true;
	private String errorno;// 错误编号

	public void reset() {
		cmd = null;
		successful = true;
		errorno = null;
	}

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public boolean isSuccessful() {
		return successful;
	}

	public void setSuccessful(boolean successful) {
		this.successful = successful;
	}

	public String getErrorno() {
		return errorno;
	}

	public void setErrorno(String errorno) {
		this.errorno = errorno;
	}

	/**
	 * Returns the text of the current element, leaving the parser on that element's end tag so the
	 * caller's next() steps past it without skipping a sibling.
	 */
	protected static String readNextText(XmlPullParser parser) throws XmlPullParserException, IOException {
		String result = parser.nextText();

		// 如果当前的事件类型是结束标签那么parser.nextText()已将指针移到下一个event
		if (parser.getEventType() != XmlPullParser.END_TAG) {
			parser.nextTag();
		}
		return result;
	}
	
};
