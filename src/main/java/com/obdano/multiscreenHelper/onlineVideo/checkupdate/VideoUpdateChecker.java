/*
 * Fetches the current server response for each video URL and stores it back on the caller's
 * objects. Both batch methods build one proxy-aware client and send every request through parse.
 * They shut the client's connection manager down in a finally block, so each client serves exactly
 * one batch. getLasted keys its results by URL, while getVideoLasted first stores raw JSON and
 * then replaces it with the parsed lasted value.
 */
package com.obdano.multiscreenHelper.onlineVideo.checkupdate;

import android.text.TextUtils;

import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.BigVideoCateDataModel;
import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.EpgBvpDataModel;
import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.VideoDataOfUser;
import com.obdano.multiscreenHelper.onlineVideo.utils.JsonParseUtils;
import com.obdano.multiscreenHelper.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class VideoUpdateChecker {

	/** Routes like the platform's other HTTP clients: through the system proxy, if one is set. */
	private static HttpClient newClient() {
		DefaultHttpClient client = new DefaultHttpClient();
		client.setRoutePlanner(new org.apache.http.impl.conn.ProxySelectorRoutePlanner(
				client.getConnectionManager().getSchemeRegistry(), java.net.ProxySelector.getDefault()));
		return client;
	}
	
	/**
	 * Items with empty URLs are skipped. For duplicate URLs only the first item is fetched and
	 * kept, and later ones keep their old value. A failed fetch stores null as the value. Example:
	 * URLs a, a, b give two requests and a map of size two.
	 */
	public final static HashMap<String,VideoUrlInfo> getLasted(List<VideoUrlInfo> list) {
		HttpClient httpClient = newClient();
		HashMap<String,VideoUrlInfo> result=new HashMap<String,VideoUrlInfo>();
		try {
			for (int i = 0; list != null && i < list.size(); i++) {
				VideoUrlInfo info=list.get(i);
				if(TextUtils.isEmpty(info.getVideoUrl())){
					continue;
				}
				if(result.containsKey(info.getVideoUrl())){
					continue;
				}
				String value= parse(info.getVideoUrl(), httpClient);
				info.setValue(value);
				result.put(info.getVideoUrl(), info);
			}
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}

	/**
	 * Works in two passes, network first and parsing second, so the connection manager is shut
	 * down before any JSON work. The second pass treats whatever getVideoLasted holds as JSON,
	 * including values not set in the first pass, and a failed fetch leaves null, which that pass
	 * skips.
	 */
	public final static void getVideoLasted(List<VideoDataOfUser> list) {
		HttpClient httpClient = newClient();
		try {
			for (int i = 0; list != null && i < list.size(); i++) {
				VideoDataOfUser info = list.get(i);
				if (TextUtils.isEmpty(info.getmUrl_source())) {
					continue;
				}
				String value = parse(info.getmUrl_source(), httpClient);
				info.setVideoLasted(value);
			}
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		for (int i = 0; list != null && i < list.size(); i++) {
			VideoDataOfUser info = list.get(i);
			String json = info.getVideoLasted();
			if (!TextUtils.isEmpty(json)) {
				EpgBvpDataModel data = new EpgBvpDataModel();
				JsonParseUtils.parseVideoDetailEpgJson(data, json);
				if (data == null) {
					continue;
				}
				// The top-level lasted value is the fallback; when categories exist, the first
				// category's lasted value and count override it.
				info.setVideoLasted(data.getLasted());

				List<BigVideoCateDataModel> cvi = data.getVideoCates();
				if (null != cvi && !cvi.isEmpty()) {
					BigVideoCateDataModel dd = cvi.get(0);
					info.setVideoLasted(dd.getLasted());
					info.setVideoCount(dd.getCountvi());
				}
			}
		}
	}
	/**
	 * Reads the whole body in 4 KB chunks and decodes it as UTF-8. It returns null when the entity
	 * has no stream or any exception occurs. The finally block consumes the entity so the
	 * connection is released back to the client's manager.
	 */
	public final static  String parse(String url,HttpClient httpClient) {
		HttpResponse resp=null;
		HttpEntity content = null;
		try {
			 HttpGet get=new HttpGet(url);
			 resp= httpClient.execute(get);
			 get.addHeader("Accept-Encoding", "identity");
			 get.addHeader("Connection", "Keep-Alive");
			content = resp.getEntity();
			InputStream stream = content.getContent();
			if (stream == null) {
				return null;
			}
			byte[] buffer = new byte[4096];
			ByteArrayOutputStream outstream = new ByteArrayOutputStream();
			while (true) {
				int len = stream.read(buffer);
				if (len == -1)
					break;
				outstream.write(buffer, 0, len);
			}
			String respcontent = new String(outstream.toByteArray(), "UTF-8");
			Logger.debug("VideoUpdateCheck  ", "respcontent  :"+respcontent );
			return respcontent;
		} catch (Exception e) {
			e.printStackTrace();
			Logger.info("VideoUpdateCheck  Exception  " + e.getMessage());
		}finally{
			if(content!=null){
				try {
					content.consumeContent();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
 	}
}
