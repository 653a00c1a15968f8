package com.obdano.multiscreenHelper.util;

import com.umeng.socialize.PlatformConfig;

/**
 * @ClassName: SocialPlatformConfig 
 * @Description: UmengSDK share platform config file
 */
public class SocialPlatformConfig {

	/**
	 * These IDs and keys reach Umeng only through initUMThirdPartySsoLogin; each ID is paired
	 * there with the key or secret of the same platform.
	 */
	private static String QQ_APP_ID = "YOUR_QQ_APP_ID";
	private static String QQ_APP_KEY = "YOUR_QQ_APP_KEY";
	private static String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	private static String WEIXIN_APP_SECRET = "YOUR_WEIXIN_APP_SECRET";
	private static String SINA_WEIBO_APP_KEY = "YOUR_SINA_WEIBO_APP_KEY";
	private static String SINA_WEIBO_APP_SECRET = "YOUR_SINA_WEIBO_APP_SECRET";

	/**
	 * <p>@Title: initUMThirdPartySsoLogin</p>
	 * <p>@Description: config app id and key</p>
	 */
	public static void initUMThirdPartySsoLogin() {
		// 微信
		PlatformConfig.setWeixin(WEIXIN_APP_ID, WEIXIN_APP_SECRET);
		// 新浪微博
		PlatformConfig.setSinaWeibo(SINA_WEIBO_APP_KEY,
				SINA_WEIBO_APP_SECRET);
		// QQ空间
		PlatformConfig.setQQZone(QQ_APP_ID, QQ_APP_KEY);
	}
	
}
