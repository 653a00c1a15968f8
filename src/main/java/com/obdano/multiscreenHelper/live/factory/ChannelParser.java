/*
 * Base for the channel-list formats: each subclass names its own cache file and turns raw bytes
 * into groups of channels keyed by group name, while this class writes that cache and decides
 * whether it is still fresh.
 */
package com.obdano.multiscreenHelper.live.factory;

import android.content.Context;
import android.os.Environment;

import com.obdano.multiscreenHelper.live.data.Channel;
import com.obdano.multiscreenHelper.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class ChannelParser {

    public static String logTag = "HdpChannelParser";

    //创建的文件夹路径
    public static String cacheDirectory = Environment.getExternalStorageDirectory() + "";
    public static String xmlFileName = "hdpchannel.xml";
    public static String jsonFileName = "dsjchannel.json";

    public abstract File getChannelFile();

    public abstract LinkedHashMap<String,List<Channel>> parseChannelInfo(Context context, byte[] src);

    //存储到文件
    public void saveXMLFile(File xmlFile, String xml) throws IOException {
        FileOutputStream fos = new FileOutputStream(xmlFile);
        fos.write(xml.getBytes());
        fos.close();
    }

    /**
     * True only when the file was modified within the last seven days (7*24*60*60*1000 =
     * 604,800,000 ms, which fits in an int) and is not empty, so a freshly created empty file
     * counts as stale.
     */
    public boolean isFileEffect(File xmlFile) {
        long lastModified = System.currentTimeMillis() - xmlFile.lastModified();
        boolean isTime = lastModified <= 7 * 24 * 60 * 60 * 1000;
        boolean isFileLength = xmlFile.length() > 0;
        Logger.info("file.length() = " + xmlFile.length());
        return isTime && isFileLength;
    }
}
