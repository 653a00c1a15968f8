/*
 * Parses a command response by walking pull-parser events and copying known element texts into the
 * base fields and storeflag; unknown tags, including the result wrapper, are passed over.
 */
package com.obdano.multiscreenHelper.onlineVideo.response;

import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class CommandResultXmlParser extends BaseXmlResult {

    private int storeflag;

    public int getStoreflag() {
        return storeflag;
    }

    public void setStoreflag(int storeflag) {
        this.storeflag = storeflag;
    }

    @Override
    public void parse(InputStream in) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    if ("result".equals(name)) {
                        break;
                    } else if ("cmd".equals(name)) {
                        setCmd(readNextText(parser));
                    } else if ("successful".equals(name)) {
                        // Any value except exactly "no", including an empty one, counts as
                        // success.
                        setSuccessful(!"no".equals(readNextText(parser)));
                    } else if ("errorno".equals(name)) {
                        setErrorno(readNextText(parser));
                    } else if ("storeflag".equals(name)) {
                        // A missing or non-numeric storeflag throws NumberFormatException out of
                        // parse, and fields already set stay in place.
                        setStoreflag(Integer.parseInt(readNextText(parser)));
                    }
                    break;
            }
            eventType = parser.next();
        }
    }
}
