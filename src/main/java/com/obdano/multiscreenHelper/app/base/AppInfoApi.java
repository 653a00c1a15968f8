package com.obdano.multiscreenHelper.app.base;

/**
 * Each call returns the server response as a raw String.
 */
public interface AppInfoApi {
	/**
	 * 服务器版本更新
	 */
	public String getUpdate();

	/**
	 * 获取搜索结果关键词列表
	 */
	public String getKeywordList(int parentId, int pageIndex, String sign);
	
	/**
	 * 获取应用详情
	 * @param packaegname
	 */
	public String getAppDetailInfo(String packaegname);

	/**
	 * 根据分类id获取应用列表
	 * @param subsortid
	 * @param key
	 * @param sort
	 * @param page
	 * @param pagenum
	 */
	public String getSortAppListInfo(String subsortid, String key, int sort, int page,
			String pagenum);
	
	/**
	 * 根据搜索关键字获取应用列表
	 * @param key
	 * @param page
	 * @param pagenum
	 * @param sign
	 */
	public String getSearchResults(String key, int page, int pagenum,
			String sign);
}
