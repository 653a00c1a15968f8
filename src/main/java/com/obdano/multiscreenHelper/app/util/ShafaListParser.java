/*
 * Fills the inherited appInfos list from JSON responses of an app catalogue service and tags each
 * entry with channel "sf". parse handles a paged list, reading a status flag, a data array and an
 * optional total. parseDetail handles the detail object of one app, adding its description, change
 * log, publisher and screenshots.
 */
package com.obdano.multiscreenHelper.app.util;

import com.obdano.multiscreenHelper.app.base.CategoryAppListInfoParse;
import com.obdano.multiscreenHelper.app.entity.AppInfo;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShafaListParser extends CategoryAppListInfoParse {

	@Override
	public void parse(String body) throws Exception {
		JSONObject jour = new JSONObject(body);
		// A false or missing status sets successful to no and adds nothing; parse itself does not
		// clear appInfos, so entries from earlier calls remain.
		if(jour.optBoolean("status")){
			setSuccessful("yes");
			JSONArray data = jour.optJSONArray("data");
			int size = data.length();
			for (int i = 0; i < size; i++) {
				JSONObject item = data.optJSONObject(i);
				if(item == null) continue;
				
				AppInfo app = new AppInfo();
				app.setChannel("sf");//设置频道(渠道)
				app.setId(item.optString("id"));
				app.setPackageName(item.optString("package_name"));
				String url = item.optString("download_url");
				// Same link extraction as SFparse in SearchResultParser, except that ".apk" must
				// start strictly after the last "http".
				int start = url.lastIndexOf("http");
				int end = url.indexOf(".apk");
				if (start >= 0 && end > start) {
					app.setDownLoadUrl(URLDecoder.decode(url.substring(start, end + 4), "utf-8"));
				} else {
					app.setDownLoadUrl(url);
				}
				app.setName(item.optString("title"));
				app.setVersionCode(item.optString("version_code"));
				app.setVersion(item.optString("version_name"));
				app.setUpdateTime(item.optString("update_time"));
				app.setSize(item.optString("file_size"));
				app.setIconUrl(item.optString("icon"));
				app.setDownLoadCount(item.optString("downloads").replaceAll("次", ""));

				appInfos.add(app);
			}
			
			JSONObject extra_data = jour.optJSONObject("extra_data");
			if(extra_data != null){
				// optInt gives 0 when total is absent, so the total becomes "0".
				setTotal("" + extra_data.optInt("total"));
			}
		}else{
			setSuccessful("no");
		}
	}
	
	@Override
	public void parseDetail(String body) throws Exception {
		JSONObject all = new JSONObject(body);
		JSONObject data = all.optJSONObject("data");
		// Without a data object the method returns before setting successful, leaving it
		// unchanged.
		if(data == null) return;

		setSuccessful("yes");
		AppInfo app = new AppInfo();
		app.setChannel("sf");//设置频道(渠道)
		
		app.setId(data.optString("id"));
		app.setPackageName(data.optString("package_name"));
		app.setName(data.optString("title"));
		app.setVersion(data.optString("version_name"));
		app.setVersionCode(data.optString("version_code"));
		app.setUpdateTime(longToDate(data.optString("update_time") + "100"));
		
		app.setSize(data.optString("file_size"));
		
		// Unlike parse, the detail download_url is stored as given, with no extraction or
		// decoding.
		app.setDownLoadUrl(data.optString("download_url"));
		
		app.setIconUrl(data.optString("icon"));

		app.setDescription(data.optString("description"));

		app.setShortDesc(data.optString("change_logs"));

		app.setAuthor(data.optString("publisher"));

		app.setDownLoadCount(data.optString("downloads").replaceAll("次", ""));

		JSONArray screenshots = data.optJSONArray("screenshots");

		if (screenshots != null) {
			List<String> shorcuts = new ArrayList<String>();

			int size = screenshots.length();
			for (int i = 0; i < size; i++) {
				shorcuts.add(screenshots.optString(i));
			}

			app.setCutPic(shorcuts);
		}

		appInfos.add(app);
	}

}
