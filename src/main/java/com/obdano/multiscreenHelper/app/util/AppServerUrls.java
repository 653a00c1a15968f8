/*
 * Builds request URLs for the app store server. Each URL is the base address chosen by
 * serverIndex, the shared tvassistant path, an endpoint path, a query string and a sign parameter.
 * sign is the MD5 of a subset of the parameters followed by "&key=" and signKey, and the subset
 * differs per endpoint. An empty platname is replaced by a fixed default before use. getUpdate is
 * delegated to ZnDsAppApi.
 */
package com.obdano.multiscreenHelper.app.util;

import com.obdano.multiscreenHelper.app.base.AppInfoApi;
import com.obdano.multiscreenHelper.onlineVideo.utils.Md5Utils;

public class AppServerUrls implements AppInfoApi{
	
	public static final String testServerAddr = "http://172.20.4.230/KKINTEF/KKMOBILE";
	public static final String nonTvServerAddr = "http://nontv.example/KKINTEF/KKMOBILE";
	public static final String backupServerAddr = "http://203.0.113.52:8080/KKINTEF/KKMOBILE";
	// 所用的签名时的固定的key
	public static final String signKey = "YOUR_SIGN_KEY";
	/**
	 * Static, so one choice applies to every instance. It starts at 1, and getServerAddr maps any
	 * value other than 0 or 1, including negatives, to the backup address.
	 */
	private static int serverIndex = 1;

	// URL 公共部分创建
	public static String tvAssistantPath = "/tvassistant";
	public static String sortInfoPath = "/getsortinfo";
	public static String appListBySortIdPath = "/getapplistinfobysortid";
	public static String appInfoByIdPath = "/getappinfobyappid";
	public static String hotAppListPath = "/gethotapplistinfo";
	
	public static String keywordListPath = "/getkeywordlist";
	public static String searchResultsPath = "/getsearchresults";
	public static String downloadCountPath = "/setdownloadcount";

	public static String getServerAddr() {
		return  serverIndex == 0 ? testServerAddr : (
				serverIndex == 1 ? nonTvServerAddr : backupServerAddr);
	}

	/**
	 * 设置所用服务器地址的索引:0为测试服务器,1为nontv服务器,其他为备用服务器
	 */
	public static void setUseServerFlag(int index) {
		serverIndex = index;
	}


	/**
	 * 根据分类名、界面加载所需的应用个数和偏移量加载对应页码内的内容,
	 * 签名为参数串加上key后的MD5
	 */
	@Override
	public String getSortAppListInfo(String sortName, String orderBy,
			int position, int initNum, String platname) {

		// Example: sortName "game", position 2, initNum 20, platname "tv". sign is the MD5 of
		// "pagesize=20&page=2&platname=tv&key=" plus signKey. The query is
		// "sortname=game&pagesize=20&page=2&platname=tv&sign=…". sortname is sent but not signed.
		platname=platname.equals("")?"6a918":platname;
		String notSignResult = "pagesize=" + initNum + "&page=" + position
				+ "&platname=" + platname;

		String sign = Md5Utils.MD5Encode(notSignResult + "&key=" + signKey);

		String partParam = "sortname=" + sortName + "&" + notSignResult;

		return getServerAddr() + tvAssistantPath
				+ appListBySortIdPath + "?" + partParam + "&sign=" + sign;
	}

	/**
	 * 获取搜索结果列表
	 */
	@Override
	public String getSearchResults(String keyword, int position, int initNum,String platname) {
		platname=platname.equals("")?"6a918":platname;
		String notSignResult = "pagesize=" + initNum + "&page=" + position + "&platname=" + platname;
		String sign = Md5Utils.MD5Encode(notSignResult + "&key=" + signKey);
		String partSignResult = "keyword=" + keyword + "&" + notSignResult;

		return getServerAddr() + tvAssistantPath
				+ searchResultsPath + "?" + partSignResult + "&sign=" + sign;
	}

	/**
	 * 获取关键词列表,platname不参与签名
	 */
	@Override
	public String getKeywordList( int position ,int initNum,String platname) {

		platname=platname.equals("")?"6a918":platname;
		// Here only pagesize and page are signed; platname is appended to the query afterwards.
		String notSignResult = "pagesize=" + initNum + "&page=" + position;
		String sign = Md5Utils.MD5Encode(notSignResult + "&key=" + signKey);
		String partParam=notSignResult+"&platname="+platname;
		return getServerAddr() + tvAssistantPath
				+ keywordListPath + "?" + partParam + "&sign=" + sign;
	}

	/**
	 * 根据应用id获取应用的详细信息
	 */
	@Override
	public String getAppDetailInfo(String appId) {

		// For detail lookups, appid is the only signed parameter and the only one sent besides
		// sign.
		String notSignResult = "appid=" + appId;
		notSignResult = notSignResult + "&key=" + signKey;
		String sign = Md5Utils.MD5Encode(notSignResult);

		String partParam = "appid=" + appId;

		return getServerAddr() + tvAssistantPath
				+ appInfoByIdPath + "?" + partParam + "&sign=" + sign;
	}

	@Override
	public String getUpdate() {
		ZnDsAppApi zn = new ZnDsAppApi();
		return zn.getUpdate();
	}
}
