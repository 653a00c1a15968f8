/*
 * Parses XML app-store responses into per-instance results. These are status strings (cmd,
 * successful, serveraddr, total, current), a home list from zd_info records, an app list from
 * sy_info records, and categories from app_sort_info. parse walks the pull-parser events once, and
 * which block handles a tag depends on which of the three collections already exists. zd_info
 * records are collected only until sy_info appears, and sy_info records only until app_sort_info
 * appears, so section order in the response matters. parseDBSort and parseSFSort load bundled
 * category XML through parseSort into a caller's SparseArray, and static helpers encode URL paths,
 * strip markup and test for digit-only strings.
 */
package com.obdano.multiscreenHelper.app.util;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.Xml;

import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.app.entity.AppInfo;
import com.obdano.multiscreenHelper.app.entity.AppInfo2;
import com.obdano.multiscreenHelper.app.entity.Device;
import com.obdano.multiscreenHelper.util.Logger;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.xmlpull.v1.XmlPullParser;

/**
 * 
 * Description:应用列表解析类
 */
public class AppListInfoParser {

    private static final String TAG = "AppListInfoParse";

    private String cmd;
    private String successful;
    private String serverAddr;
    private List<AppInfo> appInfos;
    private String total;
    private String current;
    private List<AppInfo2> homeAppInfos;
    /**
     * Keys are 0-based positions in document order, taken from a counter in parse, with capacity 6
     * as the initial size hint.
     */
    private SparseArray<SortInfo> sortAppInfos;

    /**
     * Reads the stream as UTF-8 and throws on malformed XML. The three collections are reset to
     * null first, but cmd, successful, serverAddr, total and current keep their earlier values if
     * the new response lacks those tags.
     */
    public void parse(InputStream in) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        int eventType = parser.getEventType();

        appInfos = null;
        homeAppInfos = null;
        AppInfo appInfo = null;
        sortAppInfos = null;
        SortInfo sortInfo = null;
        Device device = null;
        List<Device> deviceList = null;
        List<String> cutPics = null;
        AppInfo2 appInfo2 = null;
        // flag and flag2 record whether the current record had an appid. A record without one is
        // dropped at its end tag.
        boolean flag = false;
        boolean flag2 = false;
        // Counts categories created in this parse and supplies each one's SparseArray key.
        int i = 0;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
            case XmlPullParser.START_DOCUMENT:

                break;
            case XmlPullParser.START_TAG:
                // The tag chain below and the three section blocks after it are independent ifs,
                // so one start tag can be seen by several of them. A tag read with nextText leaves
                // the parser on its end tag, and the loop's next() then moves past it. Such end
                // tags never reach the END_TAG case.
                String startTagName = parser.getName();
                if ("result".equals(startTagName)) {
                }

                else if ("cmd".equals(startTagName)) {
                    this.setCmd(parser.nextText());
                }

                else if ("successful".equals(startTagName)) {
                    this.setSuccessful(parser.nextText());
                }

                else if ("serveraddr".equals(startTagName)) {
                    this.setServeraddr(parser.nextText());
                }

                else if ("total".equals(startTagName)) {
                    this.setTotal(parser.nextText());
                }

                else if ("current".equals(startTagName)) {
                    this.setCurrent(parser.nextText());
                }

                else if ("zd_info".equals(startTagName)) {
                    if (null == homeAppInfos) {
                        homeAppInfos = new ArrayList<AppInfo2>();
                    }
                }

                else if ("sy_info".equals(startTagName)) {
                    if (null == appInfos) {
                        appInfos = new ArrayList<AppInfo>();
                    }
                }

                else if ("app_sort_info".equals(startTagName)) {
                    if (null == sortAppInfos) {
                        sortAppInfos = new SparseArray<SortInfo>(6);
                    }
                }

                /*******************************************************************************
                 * 首页应用信息
                 *******************************************************************************/

                if (null != homeAppInfos && null == appInfos) {
                    if ("record".equals(startTagName)) {
                        appInfo2 = new AppInfo2();
                        flag2 = false;
                    }

                    if (null != appInfo2) {
                        if ("billname".equals(startTagName)) {
                            appInfo2.setBillname(parser.nextText());
                        }

                        else if ("pic".equals(startTagName)) {
                            appInfo2.setPic(parser.nextText());
                        }

                        else if ("appid".equals(startTagName)) {
                            flag2 = true;
                            appInfo2.setAppid(parser.nextText());
                        }

                        else if ("platformid".equals(startTagName)) {
                            appInfo2.setPlatformid(parser.nextText());
                        }

                        else if ("seat".equals(startTagName)) {
                            appInfo2.setSeat(parser.nextText());
                        }

                        else if ("md5value".equals(startTagName)) {
                            appInfo2.setMd5value(parser.nextText());
                        }
                    }
                }

                /*******************************************************************************
                 * 应用列表信息
                 *******************************************************************************/

                if (null != appInfos && null == sortAppInfos) {
                    if ("record".equals(startTagName)) {
                        appInfo = new AppInfo();
                        flag = false;
                    }

                    if (null != appInfo) {
                        if ("appid".equals(startTagName)) {
                            flag = true;
                            appInfo.setId(parser.nextText());
                        }

                        else if ("appname".equals(startTagName)) {
                            appInfo.setName(parser.nextText());
                        }

                        else if ("point".equals(startTagName)) {
                            // Text that does not parse as a float, including an empty string,
                            // becomes 0 and the parse continues. For example, "4.5" gives 4.5f and
                            // "" gives 0f.
                            String point = parser.nextText();
                            try {
                                appInfo.setPoint(Float.valueOf(point));
                            } catch (NumberFormatException e) {
                                appInfo.setPoint(0f);
                            }
                        }

                        else if ("count".equals(startTagName)) {
                            String count = parser.nextText();
                            try {
                                appInfo.setCount(Integer.parseInt(count));
                            } catch (NumberFormatException e) {
                                appInfo.setCount(0);
                            }
                        }

                        else if ("version".equals(startTagName)) {
                            appInfo.setVersion(parser.nextText());
                        }

                        else if ("code".equals(startTagName)) {
                            appInfo.setVersionCode(parser.nextText());
                        }

                        else if ("package".equals(startTagName)) {
                            appInfo.setPackageName(parser.nextText());
                        }

                        else if ("titlepic".equals(startTagName)) {
                            appInfo.setIconUrl(parser.nextText());
                        }

                        else if ("cutpic".equals(startTagName)) {
                            // cutpic opens a screenshot list, and pic tags are added only while it
                            // exists. A pic outside cutpic in a record is therefore skipped.
                            if (null == cutPics) {
                                cutPics = new ArrayList<String>();
                            }
                        }

                        else if ("pic".equals(startTagName)) {
                            if (null != cutPics) {
                                cutPics.add(parser.nextText());
                            }
                        }

                        else if ("shortdesc".equals(startTagName)) {
                            appInfo.setShortDesc(parser.nextText());
                        }

                        else if ("description".equals(startTagName)) {
                            appInfo.setDescription(parser.nextText());
                        }

                        else if ("downloadurl".equals(startTagName)) {
                            appInfo.setDownLoadUrl(parser.nextText());
                        }

                        else if ("filesize".equals(startTagName)) {
                            appInfo.setSize(parser.nextText());
                        }

                        else if ("md5value".equals(startTagName)) {
                            appInfo.setMd5Value(parser.nextText());
                        }

                        else if ("author".equals(startTagName)) {
                            appInfo.setAuthor(parser.nextText());
                        }

                        else if ("price".equals(startTagName)) {
                            String price = parser.nextText();
                            try {
                                appInfo.setPrice(Float.valueOf(price));
                            } catch (NumberFormatException e) {
                                appInfo.setPrice(0f);
                            }
                        }

                        else if ("devicelist".equals(startTagName)) {
                            if (null == deviceList) {
                                deviceList = new ArrayList<Device>();
                            }
                        }

                        else if ("device".equals(startTagName)) {
                            // One Device is created per device element and cleared at its end tag.
                            // id and name tags seen while no device is open are ignored.
                            if (null == device) {
                                device = new Device();
                            }
                        }

                        else if ("id".equals(startTagName)) {
                            if (null != device) {
                                String id = parser.nextText();
                                try {
                                    device.setId(Integer.parseInt(id));
                                } catch (NumberFormatException e) {
                                    device.setId(0);
                                }
                            }
                        }

                        else if ("name".equals(startTagName)) {
                            if (null != device) {
                                device.setName(parser.nextText());
                            }
                        }

                        else if ("type".equals(startTagName)) {
                            // This catch covers any Exception, not only number format errors, and
                            // falls back to 0.
                            String type = parser.nextText();
                            try {
                                appInfo.setType(Integer.parseInt(type));
                            } catch (Exception e) {
                                appInfo.setType(0);
                            }
                        }

                        else if ("orderid".equals(startTagName)) {
                            // orderid later drives the descending sort in getAppInfos, and
                            // unparsable values become 0.
                            String orderId = parser.nextText();
                            try {
                                Logger.debug(TAG, "orderid = " + orderId);
                                appInfo.setOrderid(Integer.parseInt(orderId));
                            } catch (Exception e) {
                                appInfo.setOrderid(0);
                            }
                        }

                        else if ("downloadcount".equals(startTagName)) {
                            appInfo.setDownLoadCount(parser.nextText());
                        }

                        else if ("create_date".equals(startTagName)) {
                            appInfo.setCreateTime(parser.nextText());
                        }

                        else if ("update_date".equals(startTagName)) {
                            appInfo.setUpdateTime(parser.nextText());
                        }
                    }
                }

                /*******************************************************************************
                 * 应用分类信息
                 *******************************************************************************/

                if (null != sortAppInfos) {
                    if ("sortname".equals(startTagName)) {
                        String s = parser.getAttributeValue(null, "sortname");
                        sortInfo = new SortInfo();
                        sortInfo.sortName = s;
                        sortInfo.channel = "kk";
                        sortAppInfos.put(i, sortInfo);
                        i++;
                    }

                    else if ("appid".equals(startTagName)) {
                        String id = parser.nextText();
                        // Two appids "12" and "34" give "12|34|". This trailing "|" stays, while
                        // the one on appNames is cut at the category's end tag.
                        sortInfo.appIds = sortInfo.appIds + id + "|";
                    }

                    else if ("appname".equals(startTagName)) {
                        String name = parser.nextText();
                        // Names pass through analyzingDescription, which ends each piece with
                        // CRLF, so a name "Foo" is stored as "Foo\r\n|".
                        sortInfo.appNames = sortInfo.appNames
                                + analyzingDescription(name) + "|";
                    }
                }
                break;
            // Reached only for elements whose text was not consumed by nextText, such as record,
            // cutpic, devicelist, device, the section tags and sortname.
            case XmlPullParser.END_TAG:
                String endTagName = parser.getName();

                if ("zd_info".equals(endTagName)) {
                    Logger.debug(TAG, "homepage.size = " + homeAppInfos.size());
                }

                else if ("sy_info".equals(endTagName)) {
                    Logger.debug(TAG, "appInfos.size = " + appInfos.size());
                }

                else if ("app_sort_info".equals(endTagName)) {
                    Logger.debug(TAG,
                            "appSortInfo = " + sortAppInfos.size());
                }

                if (null != appInfos && null == sortAppInfos) {
                    if ("record".equals(endTagName)) {
                        // A record is kept only if an appid was seen. appInfo is cleared either
                        // way so later field tags outside a record are ignored.
                        if (null != appInfo && flag) {
                            appInfos.add(appInfo);
                        }

                        appInfo = null;
                    }

                    else if ("cutpic".equals(endTagName)) {
                        // Hands the collected screenshots to the current app and clears the list
                        // so the next cutpic starts empty.
                        if (null != cutPics) {
                            appInfo.setCutPic(cutPics);
                        }

                        cutPics = null;
                    }

                    else if ("devicelist".equals(endTagName)) {
                        if (null != appInfo) {
                            appInfo.setDevicelist(deviceList);
                        }

                        deviceList = null;
                    }

                    else if ("device".equals(endTagName)) {
                        // Adds the finished device to the open devicelist, then clears it so the
                        // next device tag builds a new one.
                        if (null != deviceList) {
                            deviceList.add(device);
                        }

                        device = null;
                    }
                }

                if (null != homeAppInfos && null == appInfos) {
                    if ("record".equals(endTagName)) {
                        if (null != appInfo2 && flag2) {
                            homeAppInfos.add(appInfo2);
                        }

                        appInfo2 = null;
                    }
                }

                // At a category's end, drops the final "|" from a non-empty appNames. For example,
                // "Foo\r\n|Bar\r\n|" becomes "Foo\r\n|Bar\r\n".
                if (null != sortAppInfos && "sortname".equals(endTagName)) {
                    if (null != sortInfo) {
                        if (!TextUtils.isEmpty(sortInfo.appNames)) {
                            sortInfo.appNames = sortInfo.appNames.substring(0,
                                    sortInfo.appNames.length() - 1);
                        }
                    }

                    sortInfo = null;
                }

                break;
            }

            eventType = parser.next();
        }
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getSuccessful() {
        return successful;
    }

    public void setSuccessful(String successful) {
        this.successful = successful;
    }

    public String getServeraddr() {
        return serverAddr;
    }

    public void setServeraddr(String serverAddr) {
        this.serverAddr = serverAddr;
    }

    /**
     * Sorts the stored list in place on every call and returns that same list, or null if no
     * sy_info section was parsed.
     */
    public List<AppInfo> getAppInfos() {
        return sortByOrderId(appInfos);
    }

    /**
     * Exchange sort, descending by orderid, in O(n²) time. Tracing orderids [1,3,2]: swapping at
     * i=0,j=1 gives [3,1,2], and swapping at i=1,j=2 gives [3,2,1]. It is not stable: [a1,c1,b2]
     * ends as [b2,c1,a1], so equal orderids can be reordered.
     */
    private List<AppInfo> sortByOrderId(List<AppInfo> appInfos) {
        if (null != appInfos && !appInfos.isEmpty()) {
            for (int i = 0; i < appInfos.size() - 1; i++) {
                for (int j = i + 1; j < appInfos.size(); j++) {
                    if (appInfos.get(i).getOrderid() < appInfos.get(j)
                            .getOrderid()) {
                        AppInfo info = appInfos.get(i);
                        appInfos.set(i, appInfos.get(j));
                        appInfos.set(j, info);
                    }
                }
            }
        }

        return appInfos;
    }

    public void setAppInfos(List<AppInfo> appInfos) {
        this.appInfos = appInfos;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getCurrent() {
        return current;
    }

    public void setCurrent(String current) {
        this.current = current;
    }

    public List<AppInfo2> getHomeAppInfos() {
        return homeAppInfos;
    }

    public void setHomeAppInfos(List<AppInfo2> homepage) {
        this.homeAppInfos = homepage;
    }

    public SparseArray<SortInfo> getSortAppInfo() {
        return sortAppInfos;
    }

    /**
     * Builds a detached SortInfo from the arguments, with modId and channel left null.
     */
    public SortInfo getSortAppInfo(String sortName, String appIds,
            String appNames) {
        SortInfo sortInfo = new SortInfo();
        sortInfo.sortName = sortName;
        sortInfo.appIds = appIds;
        sortInfo.appNames = appNames;
        return sortInfo;
    }

    /**
     * A non-static inner class, so each instance needs an enclosing parser. appIds and appNames
     * start as "" so appending never yields "null" text.
     */
    public class SortInfo {
        /** 应用分类名称 */
        public String sortName;
        /** 应用分类的appids */
        public String appIds = "";
        /** 应用分类下的appnames */
        public String appNames = "";
        /** 分类的modId */
        public String modId;
        /** 渠道 */
        public String channel;
    }

    /**
     * Reads a bundled XML category resource with channel "db". The finally block closes the
     * resource parser even when parsing throws.
     */
    public void parseDBSort(Context context,
            SparseArray<SortInfo> sortAppInfos2)
            throws Exception {
        XmlResourceParser parser = context.getResources().getXml(
                R.xml.dangbeicategory);
        try {
            parseSort(context, sortAppInfos2, parser, "db");
        } finally {
            parser.close();
        }
    }

    public void parseSFSort(Context context, SparseArray<SortInfo> sortAppInfos)
            throws Exception {
        XmlResourceParser parser = context.getResources().getXml(
                R.xml.shafacategory);
        try {
            parseSort(context, sortAppInfos, parser, "sf");
        } finally {
            parser.close();
        }
    }

    /**
     * New entries are keyed from sortInfos.size() upward, so categories from earlier calls keep
     * their keys as long as those are 0..size-1. For example, after 5 "kk" categories, the first
     * entry added here gets key 5.
     */
    public void parseSort(Context context, SparseArray<SortInfo> sortInfos,
            XmlPullParser parser, String channel)
            throws Exception {

        if (null == sortInfos)
            sortInfos = new SparseArray<SortInfo>(13);

        int i = sortInfos.size();

        int eventType = parser.getEventType();
        SortInfo sortInfo = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
            case XmlPullParser.START_TAG:
                String startTagName = parser.getName();

                if (null != sortInfos) {
                    if ("sortname".equals(startTagName)) {
                        // The category name comes from the sortname attribute. A later modid
                        // element fills modId on the most recently created category.
                        String s = parser.getAttributeValue(null, "sortname");
                        sortInfo = new SortInfo();
                        sortInfo.sortName = s;
                        sortInfo.channel = channel;
                        sortInfos.put(i, sortInfo);
                        i++;
                    }

                    else if ("modid".equals(startTagName)) {
                        sortInfo.modId = parser.nextText();
                    }
                }
                break;
            }

            eventType = parser.next();
        }
    }

    /**
     * Splits on "/" and space while keeping the delimiters. Slashes stay literal, spaces become
     * %20, and every other segment goes through URLEncoder in UTF-8. The listed symbol branches
     * apply only when a whole segment is that single character. "a b/c&d" becomes "a%20b/c%26d".
     */
    public static String encodeUrl(String url) {
        String sentence = "";
        StringTokenizer stringTokenizer = new StringTokenizer(url, "/ ", true);
        while (stringTokenizer.hasMoreTokens()) {
            String token = stringTokenizer.nextToken();
            if (token.equals("/")) {
                sentence += "/";
            } else if (token.equals(" ")) {
                sentence += "%20";
            } else if (token.equals("!")) {
                sentence += "%21";
            } else if (token.equals("#")) {
                sentence += "%23";
            } else if (token.equals("$")) {
                sentence += "%24";
            } else if (token.equals("%")) {
                sentence += "%25";
            } else if (token.equals("&")) {
                sentence += "%26";
            } else if (token.equals("(")) {
                sentence += "%28";
            } else if (token.equals(")")) {
                sentence += "%29";
            } else if (token.equals("*")) {
                sentence += "%2a";
            } else if (token.equals("+")) {
                sentence += "%2b";
            } else if (token.equals("+")) {
                sentence += "%2B";
            } else if (token.equals("=")) {
                sentence += "%3D";
            } else if (token.equals("?")) {
                sentence += "%3F";
            } else {
                try {
                    sentence += URLEncoder.encode(token, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
        }

        return sentence;

    }

    /**
     * description must be non-null. It first splits on opening tags and on closing tags of two or
     * more letters, then joins the trimmed, non-blank pieces. Next, br tags and remaining closing
     * tags become CRLF, and anything between a "<" and the last ">" on a line is split away. Each
     * non-blank piece is trimmed and ends with CRLF. For example, "<p>Hello</p>" goes through
     * "Hello</p>" and "Hello\r\n" to return "Hello\r\n". Input made only of tags returns "".
     */
    public static String analyzingDescription(String description) {
        String[] temDesc = description.split("\\<[a-z|A-Z]+\\>|\\<\\/[a-z|A-Z]{2,}\\>");
        String temDescription = "";
        for (String string : temDesc) {
            if (!string.trim().equals("")) {
                temDescription = temDescription + string.trim();
            }
        }

        temDescription = temDescription.replaceAll(
                "\\<br\\ *\\/\\>|\\<\\/[a-z]+\\>", "\\\r\\\n");

        String[] tempStr2 = temDescription.split("\\<.*\\>");
        String str = "";
        for (String string : tempStr2) {
            if (!string.trim().equals("")) {
                if (string.contains("\r\n")) {
                    // Inside multi-line pieces, runs of three or more whitespace characters
                    // collapse into one CRLF.
                    string = string.replaceAll("\\s{3,}", "\r\n");
                }

                str = str + string.trim() + "\r\n";
            }
        }

        return str;
    }

    /**
     * Scans from the last character and returns false at the first non-digit. Character.isDigit
     * also accepts non-ASCII digits, but sign and decimal point are rejected, so "123" is true and
     * "-1" is false. An empty string returns true.
     */
    public static boolean isNumeric(String string) {
        int length = string.length();
        while (--length >= 0) {
            if (!Character.isDigit(string.charAt(length))) {
                return false;
            }
        }
        return true;
    }
}
