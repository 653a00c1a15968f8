/*
 * Loads the grouped channel list for the selected source and passes it to the view.
 * fetchChannelList shows loading and reads the province from the last known location, then tries
 * in order: the static in-memory groups, the cache file if fresh, the network, and finally the
 * bundled raw resource. channelGroups is static, so every instance shares it and it outlives the
 * presenter; the parser is chosen once in the constructor from the source selected at that time.
 */
package com.obdano.multiscreenHelper.live.presenter;

import android.content.Context;
import android.location.Address;
import android.os.AsyncTask;

import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.live.LiveActivity;
import com.obdano.multiscreenHelper.live.data.Channel;
import com.obdano.multiscreenHelper.live.factory.ChannelParser;
import com.obdano.multiscreenHelper.live.factory.LiveFactory;
import com.obdano.multiscreenHelper.live.view.CategoryView;
import com.obdano.multiscreenHelper.network.HttpClient2;
import com.obdano.multiscreenHelper.receiver.LocationHelper;
import com.obdano.multiscreenHelper.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;

public class LivePresenter {
    private String logTag = "LivePresenter";

    private CategoryView view;
    private Context context;

    private ChannelParser parser;
    public static LinkedHashMap<String, List<Channel>> channelGroups;
    public static List<String> categoryNames;
    //省份信息
    private String province;

    public LivePresenter(CategoryView view, Context context) {
        this.view = view;
        this.context = context;
        parser = LiveFactory.getChannelListParser(MyApplication.selectedChannel);
    }

    /**
     * Cancels pending requests tagged with this presenter's logTag.
     */
    public void onDestroy() {
        HttpClient2.cancerRequest(logTag);
    }

    /*** 拉取频道列表 ***/
    public void fetchChannelList() {
        view.showLoading();
        loadProvince();
        loadChannels();
    }

    /**
     * If there is no address, province keeps its earlier value, which is null on a new instance;
     * longer names are cut to their first two characters, e.g. "广东省" becomes "广东".
     */
    private void loadProvince() {
        Address address = LocationHelper.address;
        if (address != null) {
            province = address.getAdminArea();
        }
        Logger.info("province = " + province);
        if(province != null && province.length() > 2){
            province = province.substring(0, 2);
        }
        Logger.info("province = " + province);
    }

    private void loadChannels() {
        // Cached groups are reused only if they were loaded for the currently selected source.
        // lastSetting is set before loading and the old groups are cleared, so the next call
        // loads again while the load is still running.
        if (channelGroups != null && LiveActivity.lastSetting.equals(MyApplication.selectedChannel)) {
            view.showSuccess(channelGroups, province);
        } else {
            LiveActivity.lastSetting = MyApplication.selectedChannel;
            channelGroups = null;
            // The file is created when missing so that a later save has a target; a newly created
            // file always sends the load to the network.
            File xmlFile = parser.getChannelFile();
            boolean isExsit = true;
            try {
                if (!xmlFile.exists()) {
                    xmlFile.createNewFile();
                    isExsit = false;
                    Logger.info(logTag, "===============================文件不存在");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            //isFileEffect自行判断
            if(isExsit && parser.isFileEffect(xmlFile)){
                Logger.info(logTag,"文件存在并且有效");
                new ChannelLoadTask().execute(xmlFile);
            }else{
                fetchFromNetwork(xmlFile);
            }
        }
    }

    private void fetchFromNetwork(final File xmlFile) {
        Logger.info(logTag,"发起请求");
        Logger.info(logTag, System.currentTimeMillis() + "====发起请求");
        // The request is tagged with logTag so that onDestroy can cancel it.
        HttpClient2.httpGetotherString(LiveFactory.getLiveUrl(MyApplication.selectedChannel), logTag, new HttpClient2.HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    channelGroups = parser.parseChannelInfo(context, result.getBytes());
                    // A response that parses to no groups falls back to the bundled resource and
                    // is not saved.
                    if (channelGroups == null || channelGroups.isEmpty()) {
                        loadFromRawResource();
                    } else {
                        view.showSuccess(channelGroups, province);

                        // The raw response is saved only after it parsed into at least one group,
                        // and only after the view has been updated, so the cache file only ever
                        // receives content that parsed and a failed write does not affect what is
                        // shown.
                        parser.saveXMLFile(xmlFile, result);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail() {
                Logger.info(logTag,"失败");
                loadFromRawResource();
            }
        });
    }

    /**
     * Last resort: parses the bundled raw resource for the selected source; if it yields no
     * groups, the view gets no further call after showLoading.
     */
    private void loadFromRawResource() {
        int channelFileId = LiveFactory.getChannelFileId(MyApplication.selectedChannel);

        InputStream ins = context.getResources().openRawResource(channelFileId); // 得到资源中的Raw数据流
        try {
            byte[] buffer = new byte[ins.available()];
            ins.read(buffer);
            channelGroups = parser.parseChannelInfo(context, buffer);
            if (channelGroups != null && !channelGroups.isEmpty()) {
                view.showSuccess(channelGroups, province);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                ins.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads and parses the cache file on a background thread, then on the main thread shows the
     * groups or falls back to the bundled resource when the file produced none.
     */
    private class ChannelLoadTask extends AsyncTask<File, Void, Void> {

        @Override
        protected Void doInBackground(File... files) {
            loadChannelFile(files);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            showChannels(aVoid);
        }

        protected Void loadChannelFile(File... files) {
            File xmlFile = files[0];
            FileInputStream ins = null;
            try {
                ins = new FileInputStream(xmlFile);
                byte[] buffer = new byte[ins.available()];
                ins.read(buffer);

                channelGroups = parser.parseChannelInfo(context, buffer);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if(ins != null)
                        ins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        protected void showChannels(Void aVoid) {
            if (channelGroups != null && !channelGroups.isEmpty()) {
                view.showSuccess(channelGroups, province);
            } else {
                loadFromRawResource();
            }
            super.onPostExecute(aVoid);
        }
    }

}
