package com.obdano.multiscreenHelper.onlineVideo.data;

/**
 * 类描述：创建侧滑菜单回调接口
 */
public interface MenuCreateCallback {

	/**
	 * @说明 创建MenuGroup对象
	 * @param menu
	 */
	void create(MenuGroup menu);

}
