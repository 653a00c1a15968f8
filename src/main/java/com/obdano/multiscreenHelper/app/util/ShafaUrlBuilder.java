/*
 * Builds signed request URLs for an app catalogue HTTP API: category kinds, paged app lists,
 * keyword search, app detail and update checks. Each such method appends its query parameters to
 * the URL, then builds a second string from the same parameters ordered by key name followed by
 * the secret, and appends the result of Md5Utils.MD5Encode on it as sign. Keyword-list requests
 * are handed to ZnDsAppApi instead. The methods hold no state and share only the two constants.
 */
package com.obdano.multiscreenHelper.app.util;

import com.obdano.multiscreenHelper.app.base.AppInfoApi;
import com.obdano.multiscreenHelper.onlineVideo.utils.Md5Utils;

public class ShafaUrlBuilder implements AppInfoApi {
	private static final String APP_KEY = "YOUR_APP_KEY";
	private static final String APP_SECRET = "YOUR_APP_SECRET";

	public String getAppSorts() {
		StringBuilder url = new StringBuilder(64);
		url.append("http://openapi.shafa.com/v1/schemas/kind.json");
		url.append("?app_key=").append(APP_KEY);

		// The sign input lists the parameters sorted by key name and joined by &, with the secret
		// appended directly after and no separator, whatever order the URL itself uses.
		StringBuilder sb = new StringBuilder(64);
		sb.append("app_key=").append(APP_KEY);
		sb.append(APP_SECRET);

		url.append("&sign=").append(Md5Utils.MD5Encode(sb.toString()));
		return url.toString();
	}

	@Override
	public String getSortAppListInfo(String cmd, String channel, int page,
			int count, String sort) {
		StringBuilder url = new StringBuilder(64);
		url.append("http://openapi.shafa.com/v1/list.json");
		url.append("?");
		// Channel "1" is sent as type=1, and any other channel value is sent as kind. Example with
		// page 2, count 20 and channel "5": the URL query is page=2&count=20&kind=5&app_key=…,
		// while the signed string is app_key=…&count=20&kind=5&page=2 followed by the secret.
		if ("1".equals(channel)) {
			url.append("page=").append(page);
			url.append("&count=").append(count);
			url.append("&type=1");
			url.append("&app_key=").append(APP_KEY);

			StringBuilder sb = new StringBuilder(64);
			sb.append("app_key=").append(APP_KEY);
			sb.append("&count=").append(count);
			sb.append("&page=").append(page);
			sb.append("&type=1");
			sb.append(APP_SECRET);
			url.append("&sign=").append(Md5Utils.MD5Encode(sb.toString()));
		} else {
			url.append("page=").append(page);
			url.append("&count=").append(count);
			url.append("&kind=").append(channel);
			url.append("&app_key=").append(APP_KEY);

			StringBuilder sb = new StringBuilder(64);
			sb.append("app_key=").append(APP_KEY);
			sb.append("&count=").append(count);
			sb.append("&kind=").append(channel);
			sb.append("&page=").append(page);
			sb.append(APP_SECRET);
			url.append("&sign=").append(Md5Utils.MD5Encode(sb.toString()));
		}
		return url.toString();
	}

	@Override
	public String getSearchResults(String keyWord, int page, int count,
			String version) {
		StringBuilder url = new StringBuilder(64);
		url.append("http://openapi.shafa.com/v1/search.json");
		// The keyword goes into both the URL and the sign string exactly as passed, so the
		// signature covers the same text the URL carries.
		url.append("?kw=").append(keyWord);
		url.append("&page=").append(page);
		url.append("&count=").append(count);
		url.append("&app_key=").append(APP_KEY);

		StringBuilder sb = new StringBuilder(64);
		sb.append("app_key=").append(APP_KEY);
		sb.append("&count=").append(count);
		sb.append("&kw=").append(keyWord);
		sb.append("&page=").append(page);
		sb.append(APP_SECRET);
		url.append("&sign=").append(Md5Utils.MD5Encode(sb.toString()));
		return url.toString();
	}

	@Override
	public String getKeywordList(int page, int count, String version) {
		// This builder has no keyword endpoint of its own, so the call goes to ZnDsAppApi.
		return new ZnDsAppApi().getKeywordList(page, count, version);
	}

	@Override
	public String getAppDetailInfo(String appId) {
		StringBuilder url = new StringBuilder(64);
		url.append("http://openapi.shafa.com/v1/app.json");
		url.append("?app_key=").append(APP_KEY);
		url.append("&id=").append(appId);

		StringBuilder sb = new StringBuilder(64);
		sb.append("app_key=").append(APP_KEY);
		sb.append("&id=").append(appId);
		sb.append(APP_SECRET);
		url.append("&sign=").append(Md5Utils.MD5Encode(sb.toString()));
		return url.toString();
	}

	@Override
	public String getUpdate() {
		StringBuilder url = new StringBuilder(64);
		url.append("http://openapi.shafa.com/v1/check_update.json");
		url.append("?app_key=").append(APP_KEY);

		StringBuilder sb = new StringBuilder(64);
		sb.append("app_key=").append(APP_KEY);
		sb.append(APP_SECRET);

		url.append("&sign=").append(Md5Utils.MD5Encode(sb.toString()));
		return url.toString();
	}

}
