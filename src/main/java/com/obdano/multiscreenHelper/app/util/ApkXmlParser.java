/*
 * Turns an XML app list sent by the TV into AppDetailInfo objects and copies them into a list the
 * caller supplies. getApkXmlParser hands out one shared instance. formatResponseApkUpdate wraps
 * parserData, which walks the pull-parser events and builds one AppDetailInfo per apk element from
 * its child tags via readElementText. Only at the end does it swap the collected entries into the
 * caller's list, under a lock on that list. The apkType, resultType and result values are plain
 * getter/setter holders that the parsing path does not read.
 */
package com.obdano.multiscreenHelper.app.util;

import android.text.TextUtils;
import android.util.Xml;

import com.obdano.multiscreenHelper.app.entity.AppDetailInfo;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 解析TV端返回的信息（xml格式）
 */
public class ApkXmlParser {

    private ApkXmlParser() {
    }

    private static ApkXmlParser instance = null;

    /**
     * Creates the instance on first use; the method is synchronized so concurrent first calls
     * still share a single object.
     */
    public static synchronized ApkXmlParser getApkXmlParser() {
        if (instance == null) {
            instance = new ApkXmlParser();
        }
        return instance;
    }

    /**
     * 将apk包xml数据转换成对象
     *
     * @param response     数据
     * @param localAppList 要返回的数据列表
     */
    public void formatResponseApkUpdate(String response, List<AppDetailInfo> localAppList) {
        try {
            // Runtime exceptions from parserData are printed here; one raised before its final
            // copy leaves the caller's list unchanged.
            parserData(response, localAppList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int apkType;

    public int getApkType() {
        return apkType;
    }

    public void setApkType(int apkType) {
        this.apkType = apkType;
    }

    public void formatResponseOptResult(byte[] json) {
    }

    private int resultType = 0;

    public int getResultType() {
        return resultType;
    }

    public void setResultType(int resultType) {
        this.resultType = resultType;
    }

    private String result = null;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * 解析XML
     *
     * @param response 解析xml
     */
    public void parserData(String response, List<AppDetailInfo> localAppList) {
        // A null list or a null or empty response returns at once and leaves the list untouched.
        if (localAppList == null || TextUtils.isEmpty(response)) {
            return;
        }
        XmlPullParser xmlPullParser = Xml.newPullParser();
        //使用正则表达式替换xml中的&
        response = response.replaceAll("&", "");
        List<AppDetailInfo> apkInfoList = null;
        AppDetailInfo appDetailInfo = null;
        // A pkgName tag sets this, and a blank or "null" displayName or versionName clears it.
        // Each tag overwrites it, so a pkgName that comes after those tags sets it back to true.
        // An apk is kept only if the flag is true at its end tag.
        boolean hasPkgName = false;
        try {
            xmlPullParser.setInput(new StringReader(response));
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT://文档解析开始
                        break;
                    case XmlPullParser.START_TAG://文档标签
                        // Each apkinfo start tag begins a fresh result list, so only entries after
                        // the last one are kept; with no apkinfo tag nothing is collected and the
                        // caller's list is untouched.
                        if ("apkinfo".equals(xmlPullParser.getName())) {
                            apkInfoList = new ArrayList<>();
                        } else if ("apk".equals(xmlPullParser.getName())) {
                            appDetailInfo = new AppDetailInfo();
                        }
                        // Child tags are read only inside an apk element, because appDetailInfo is
                        // null before the first apk and after each apk end tag; unknown tag names
                        // are ignored.
                        if (appDetailInfo != null) {
                            if ("id".equals(xmlPullParser.getName())) {
                                // readElementText leaves the parser on this element's end tag, so
                                // the next() at the bottom of the loop moves past it.
                                appDetailInfo.setId(readElementText(xmlPullParser));
                            } else if ("pkgName".equals(xmlPullParser.getName())) {
                                appDetailInfo.setPackageName(readElementText(xmlPullParser));
                                hasPkgName = true;
                            } else if ("displayName".equals(xmlPullParser.getName())) {
                                String dName = readElementText(xmlPullParser);
                                if (dName.isEmpty() || dName.equals("null")) {
                                    hasPkgName = false;
                                }
                                appDetailInfo.setName(dName);
                            } else if ("pkgSize".equals(xmlPullParser.getName())) {
                                appDetailInfo.setSize(readElementText(xmlPullParser));
                            } else if ("versionCode".equals(xmlPullParser.getName())) {
                                String versioncode = readElementText(xmlPullParser);
                                try {
                                    appDetailInfo.setVersionCode(versioncode);
                                } catch (NumberFormatException e) {
                                    //避免一个异常而影响全部应用的升级
                                    appDetailInfo.setVersionCode("0");
                                }
                            } else if ("versionName".equals(xmlPullParser.getName())) {
                                String vName = readElementText(xmlPullParser);
                                if (vName.isEmpty() || vName.equals("null")) {
                                    hasPkgName = false;
                                }
                                appDetailInfo.setVersionName(vName);
                            } else if ("upgradeType".equals(xmlPullParser.getName())) {
                                appDetailInfo.setUpgradeType(readElementText(xmlPullParser));
                            } else if ("link".equals(xmlPullParser.getName())) {
                                appDetailInfo.setLink(readElementText(xmlPullParser));
                            } else if ("iconLink".equals(xmlPullParser.getName())) {
                                appDetailInfo.setIconLink(readElementText(xmlPullParser));
                            } else if ("installStatus".equals(xmlPullParser.getName())) {
                                // Boolean.parseBoolean gives true only for "true" in any letter
                                // case; empty or other text gives false.
                                boolean installStatus = Boolean.parseBoolean(readElementText(xmlPullParser));
                                appDetailInfo.setInstallStatus(installStatus);
                            } else if ("apkpath".equals(xmlPullParser.getName())) {
                                appDetailInfo.setDownLoadUrl(readElementText(xmlPullParser));
                            } else if ("category".equals(xmlPullParser.getName())) {
                                appDetailInfo.setCategory(readElementText(xmlPullParser));
                            } else if ("open".equals(xmlPullParser.getName())) {
                                appDetailInfo.setOpen(readElementText(xmlPullParser));
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG://文档标签结束
                        if ("apk".equals(xmlPullParser.getName())) {
                            if (apkInfoList != null) {
                                // For example,
                                // <apk><pkgName>a</pkgName><displayName>null</displayName></apk>
                                // is dropped here.
                                if (appDetailInfo != null && hasPkgName) {
                                    apkInfoList.add(appDetailInfo);
                                }
                            }
                            appDetailInfo = null;
                            hasPkgName = false;
                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            // Even after a parse error, apk entries already completed are copied into the caller's
            // list below.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (apkInfoList != null) {
            // Code that synchronizes on the same list sees either the old or the new contents, not
            // a half-replaced list.
            synchronized (localAppList) {
                localAppList.clear();
                localAppList.addAll(apkInfoList);
            }
        }
    }

    /**
     * nextText needs the parser on a start tag whose content is only text, and returns "" for an
     * empty element; an element holding a child tag throws, which ends the whole parse in
     * parserData's catch.
     */
    private static String readElementText(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        String text = parser.nextText();

        // nextText()之后若未停在结束TAG上，再执行一次 nextTag()
        if (parser.getEventType() != XmlPullParser.END_TAG) {
            parser.nextTag();
        }
        return text;
    }
}
