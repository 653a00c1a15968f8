/*
 * Builds request URLs as plain strings for the app's backend, a forum, a search host and a region
 * service; nothing here sends a request. Most backend builders follow one pattern: join query
 * parameters in a fixed order, append "&key=" plus a signing key, hash that text with
 * Md5Util.MD5Encode, and attach the hash as a sign parameter, while the key itself stays out of
 * the URL. The host comes from getServerAddr, which reads the shared static serverIndex, so every
 * backend URL switches environment together. Parameterless variants return bare endpoints with no
 * query string or signature.
 */
package com.obdano.multiscreenHelper.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.obdano.multiscreenHelper.onlineVideo.utils.Md5Utils;

/**
 * Holds only static members; the one non-final piece of state is serverIndex, which every builder
 * that calls getServerAddr depends on.
 */
public class ApiUrls {
	
	/**
	 * Only ever hashed, never placed in a URL: builders append "&key=" and this value to their
	 * parameter text before calling MD5Encode, so it affects the sign value alone.
	 */
	public static final String minitvSignKey = "YOUR_MINITV_SIGN_KEY";
	/**
	 * Used instead of minitvSignKey only by getProvinceList and getCityInfoByProviceID, the two
	 * builders that target smartGuideBaseUrl.
	 */
	public static final String regionSignKey = "YOUR_REGION_SIGN_KEY";
	/**
	 * Some builders join these constants (minitvPath + loginPath gives "/minitv/login") while
	 * others write the same paths as literals, so editing a constant changes only the builders
	 * that reference it.
	 */
	public static final String minitvPath = "/minitv";
	public static final String passportLoginPath = "/minitvPassportLogin";
	public static final String loginPath = "/login";
	public static final String videoDetailPath = "/videodetail";
	public static final String mobileSearchPath = "/mobilesearch";
	public static final String getVideoDetailPath = "/getvideodetail";
	public static final String selectVideoPath = "/selectvideo";
	public static final String uploadHeadPhotoPath = "/uploadheadphoto";
	public static final String getProvinceInfoPath = "/getprovinceinfo";
	public static final String getCityByProvincePath = "/getcitybyprov";

	/**
	 * Fixed base for the region lookups; unlike the backend builders it does not follow
	 * serverIndex.
	 */
	public static final String smartGuideBaseUrl = "http://api.example/KKINTEF/KKMOBILE/smartguide";
	
	public static final String testServerAddr = "http://test.api.example/KKINTEF/KKMOBILE"; // 测试环境
	public static final String nonTvServerAddr = "http://api.example/KKINTEF/KKMOBILE"; // 正式环境
	public static final String ipServerAddr = "http://203.0.113.10:8080/KKINTEF/KKMOBILE"; // ip地址环境
	
	/**
	 * A null value comes back as null, which string concatenation later prints as "null";
	 * otherwise the value is form-encoded in UTF-8, so a space becomes "+" and "&" becomes "%26".
	 * The catch branch returns the raw value, but UTF-8 is a charset every Java platform must
	 * support.
	 */
	private static String encode(String value) {
		if (value == null) {
			return value;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
	/**
	 * Read on every getServerAddr call, so changing it affects all URLs built afterwards; any
	 * value other than 0 or 1, for example 5, falls through to ipServerAddr.
	 */
	private static int serverIndex = 1; // 服务地址标志：0：测试环境，1：正式环境，2：ip地址环境
	public static String getServerAddr() {
		if (serverIndex == 0) {
			return testServerAddr;
		} else if (serverIndex == 1) {
			return nonTvServerAddr;
		} else {
			return ipServerAddr;
		}
	}
	
	/**
	 * id：kkPassportLogin
	 * 功能：帐号登录
	 * 说明：格式：passname=级联&password=密码
	 * 返回：成功或失败，头像地址
	 */
	public static String kkPassportLogin(String userName, String password) {
		// Values are joined unencoded so the text sent equals the text signed; with userName "a"
		// and password "b" the hashed string is "passname=a&password=b&key=" followed by the key.
		String params = "passname=" + userName + "&password=" + password;
		String sign = Md5Util.MD5Encode(params + "&key=" + minitvSignKey);
		// The literal path equals minitvPath + passportLoginPath.
		return getServerAddr() + "/minitv/minitvPassportLogin?" + params + "&sign=" + sign;
	}
	
	/**
	 * id：kkPassportLogin
	 * 功能：帐号登录
	 * 说明：格式：passname=级联&password=密码
	 * 返回：成功或失败，头像地址
	 */
	public static String kkPassportLogin() {
		// Bare endpoint: no parameters and no sign are added here.
		return getServerAddr() + "/minitv/minitvPassportLogin";
	}
	
	/**
	 * id：postIconUrl()
	 * 功能：上传头像
	 * 返回：成功或失败
	 */
	public static String postIconUrl() {
		return getServerAddr() + "/minitv/uploadheadphoto";
	}
	
	/**
	 * id：KonkaForumLogin
	 * 功能：论坛登录
	 * 说明：格式：username=用户名&amp;password=密码
	 * 返回：失败：登录失败，请重新登录。成功："Authkey","uid","username","nickname","headphoto","email","true",  
	 */
	public static String KonkaForumLogin(String userName, String password) {
		// No signature is added, and both values are URL-encoded; a null argument ends up as the
		// text "null" in the query because encode passes null through.
		return "http://forum.example/kkms/forum_user.php?username=" + encode(userName) + "&password=" + encode(password);
	}
	
	/**
	 * id：KonkaForumLogin
	 * 功能：论坛登录
	 * 说明：格式：username=用户名&amp;password=密码
	 * 返回：失败：登录失败，请重新登录。成功："Authkey","uid","username","nickname","headphoto","email","true",  
	 */
	public static String KonkaForumLogin() {
		return "http://forum.example/kkms/forum_user.php";
	}
	
	/**
	 * id：KonkaForumHeadUrl
	 * 功能：论坛用户头像地址
	 * 说明：格式：uid=用户id
	 */
	public static String KonkaForumHeadUrl(String uid) {
		// uid is appended as given, without encoding or signing.
		return "http://forum.example/uc_server/avatar.php?uid=" + uid;
	}

	/**
	 * id：authLoginUrl
	 * 功能：第三方登录接口地址
	 * 说明：格式：openid，source，nickname，headphoto(base64)
	 * 返回：result:登录用户信息
	 */
	public static String authLoginUrl() {
		// Yields getServerAddr() + "/minitv/login", the same endpoint authLogin signs parameters
		// for.
		return getServerAddr() + minitvPath + loginPath;
	}
	
	/**
	 * id：authLogin
	 * 功能：第三方登录接口
	 * 说明：格式：openid，source，nickname，headphoto(base64)
	 * 返回：result:登录用户信息
	 */
	public static String authLogin(String openId, int source, String nickName, String headPhoto) {
		// The signed text holds openid, source and headphoto raw and in this order; nickname is
		// not part of it.
		String params = "openid=" + openId + "&source=" + source + "&headphoto=" + headPhoto;
		String sign = Md5Util.MD5Encode(params + "&key=" + minitvSignKey);
		// The URL carries encoded copies of the signed values plus nickname, so an openId
		// containing a space is signed with the space but sent with "+".
		return getServerAddr() + minitvPath + loginPath + "?openid=" + encode(openId) + "&source=" + source
				+ "&headphoto=" + encode(headPhoto) + "&nickname=" + encode(nickName) + "&sign=" + sign;
	}

	/**
	 * id：getVideoDetails
	 * 功能：获取视频详细信息
	 * 说明：格式：userId,videoId
	 * 返回：视频的详细信息
	 */
	public static String getVideoDetails(String userId, int videoId) {
		// For getVideoDetails("u1", 5) the hashed text is "userid=u1&videoid=5&key=" plus the key,
		// and the URL ends in "/minitv/videodetail?userid=u1&videoid=5&sign=" plus that hash.
		String params = "userid=" + userId + "&videoid=" + videoId;
		String sign = Md5Util.MD5Encode(params + "&key=" + minitvSignKey);
		return getServerAddr() + minitvPath + videoDetailPath + "?" + params + "&sign=" + sign;
	}

	/**
	 * id：mobileSearch
	 * 功能：根据视频的名称等信息来查询视频
	 * 说明：格式：videoName,poster,posterVertical,typeName,source,
	 * 			  sourceId,videoUrl,sourceUrl,format
	 * 返回：视频的详细信息
	 */
	public static String mobileSearch(String videoName, String poster, String posterVertical, 
			String typeName, String source, String sourceId, String videoUrl, String sourceUrl, String format) {
		// params starts with "&" because video_name is placed ahead of it in the URL but is not
		// part of the signed text.
		String params = "&cross_poster=" + poster + "&vertical_poster=" + posterVertical + "&type_name=" + typeName +
				"&source=" + source + "&sourceid=" + sourceId + "&video_url=" + videoUrl +
				"&source_url=" + sourceUrl + "&format=" + format;
		// Spaces are stripped from both the signed and the sent copy of params, so a type_name of
		// "tv show" is signed and sent as "tvshow"; videoName skips this step and keeps its
		// spaces.
		String waitForEncode = params.replace(" ", "") + "&key=" + minitvSignKey;
		String sign = Md5Util.MD5Encode(waitForEncode);
		return getServerAddr() + minitvPath + mobileSearchPath + "?video_name=" + videoName + params.replace(" ", "") +
				"&sign=" + sign;
	}
	
	/**
	 * id：mobileSearch
	 * 功能：视频查询接口地址
	 */
	public static String mobileSearchUrl() {
		return getServerAddr() + "/minitv/mobilesearch";
	}

	/**
	 * id：getVideoDetail
	 * 功能：得到视频的详细信息
	 * 说明：strings依次为：vertical_poster,sourceid,source,sourceurl,userid
	 * 返回：视频的详细信息
	 */
	public static String getVideoDetail(String[] strings) {
		// strings needs at least five elements or an ArrayIndexOutOfBoundsException is thrown;
		// element 0 is left out of the signature.
		StringBuilder params = new StringBuilder("sourceid=");
		params.append(strings[1]).append("&source=").append(strings[2]).
			append("&sourceurl=").append(strings[3]).append("&userid=").append(strings[4]);
		// Hashes "sourceid=…&source=…&sourceurl=…&userid=…&key=" plus the key before
		// vertical_poster is added.
		String sign = Md5Util.MD5Encode(params.toString() + "&key=" + minitvSignKey);
		params.append("&sign=").append(sign);
		// The three inserts at position 0 apply in reverse, leaving "?vertical_poster=" +
		// strings[0] + "&sourceid=…&sign=…"; changing their order would scramble the query.
		params.insert(0, "&");
		params.insert(0, strings[0]);
		params.insert(0, "?vertical_poster=");
		return getServerAddr() + minitvPath + getVideoDetailPath + params.toString();
	}
	

	/**
	 * id：selectvideo
	 * 功能：根据查询词查询minitv上的视频信息
	 * 说明：格式：source,sourceid
	 * 	
	 */
	public static String queryVideo(String source,String sourceid){
		String params = "source=" + source + "&sourceid=" + sourceid;
		String sign = Md5Util.MD5Encode(params + "&key=" + minitvSignKey);
		String url = getServerAddr() + minitvPath + selectVideoPath + "?" + params + "&sign=" + sign;
		// Logs the finished URL, sign included, at debug level.
		Logger.debug("", "queryVideo url:"+url);
		return url;
	}
	
	/**
	 * 推荐列表
	 * 
	 * 说明：格式：userId,mPageIndex,pagesize
	 */
	public static String getRecommendVideoUrl(String userId, String mPageIndex, String pagesize){
		// Paging values arrive as strings and go in unchanged, so mPageIndex "2" and pagesize "20"
		// sign as "userid=…&pagenum=2&pagesize=20&key=" plus the key.
		String params = "userid=" + userId + "&pagenum=" + mPageIndex + "&pagesize=" + pagesize;
		String sign = Md5Util.MD5Encode(params + "&key=" + minitvSignKey);
		return getServerAddr() + "/minitv/getrecommend?" + params + "&sign=" + sign;
	}
	
	/**
	 * 添加推荐列表
	 * 
	 * 说明：格式：userid,videoid
	 */
	public static String addRecommendVideoUrl(String userid, String videoid){
		// Same two-field layout as delRecommendVideoUrl; only the path differs.
		String params = "userid=" + userid + "&videoid=" + videoid;
		String sign = Md5Util.MD5Encode(params + "&key=" + minitvSignKey);
		return getServerAddr() + "/minitv/addrecommend?" + params + "&sign=" + sign;
	}
	
	/**
	 * 删除推荐列表
	 * 
	 * 说明：格式：userid,videoid
	 */
	public static String delRecommendVideoUrl(String userid, String videoid){
		String params = "userid=" + userid + "&videoid=" + videoid;
		String sign = Md5Util.MD5Encode(params + "&key=" + minitvSignKey);
		return getServerAddr() + "/minitv/cancelrecommend?" + params + "&sign=" + sign;
	}
	
	/**
	 * 观看记录
	 * 
	 * 说明：格式：userId,mPageIndex,pagesize
	 */
	public static String getWatchHistoryUrl(String userId, String mPageIndex, String pagesize){
		String params = "userid=" + userId + "&pagenum=" + mPageIndex + "&pagesize=" + pagesize;
		String sign = Md5Util.MD5Encode(params + "&key=" + minitvSignKey);
		return getServerAddr() + "/minitv/getwatchhistory?" + params + "&sign=" + sign;
	}
	
	/**
	 * 添加观看记录
	 * 
	 * 说明：格式：userid,videoid
	 */
	public static String addWatchHistoryUrl(String userid, String videoid){
		String params = "userid=" + userid + "&videoid=" + videoid;
		String sign = Md5Util.MD5Encode(params + "&key=" + minitvSignKey);
		// Same signed text as delStoreUrl for equal arguments; only the path separates the
		// actions.
		return getServerAddr() + "/minitv/addwatchhistory?" + params + "&sign=" + sign;
	}
	
	/**
	 * 添加观看记录的地址
	 */
	public static String getAddWatchHistoryUrl(){
		// Bare endpoint for the same path addWatchHistoryUrl signs parameters for.
		return getServerAddr() + "/minitv/addwatchhistory";
	}
	
	/**
	 * 添加最近播放历史记录
	 */
	public static String getAddVideoHistoryUrl() {
		return getServerAddr() + "/minitv/addvideohistory";
	}
	
	/**
	 * 上传视频播放日志
	 */
	public static String uploadVideoPlayLog() {
		return getServerAddr() + "/minitv/uploadvideoplaylog";
	}
	
	/**
	 * 删除观看记录
	 * 
	 * 说明：格式：userid,videoid
	 */
	public static String delWatchHistoryUrl(String userId, String videoid){
		String params;
		// Only a null videoid drops the field; an empty string still sends "&videoid=" with
		// nothing after it.
		if(videoid == null){
			params = "userid=" + userId ;
		}else{
			params = "userid=" + userId + "&videoid=" + videoid;
		}
		// Whichever branch ran, the hashed text is exactly the query that precedes sign.
		String sign = Md5Util.MD5Encode(params + "&key=" + minitvSignKey);
		return getServerAddr() + "/minitv/delwatchhistory?" + params + "&sign=" + sign;
	}

	/**
	 * 删除最新动态，主要是新鲜事
	 */
	public static String delNewDisTips(String remindId){
		// A single-field signature: "remindid=…&key=" plus the key.
		String params = "remindid=" + remindId;
		String sign = Md5Util.MD5Encode(params + "&key=" + minitvSignKey);
		return getServerAddr() + "/minitv/delremindcomment?" + params + "&sign=" + sign;
	}
	
	/**
	 * 收藏列表
	 * 
	 * 说明：格式：userId,mPageIndex,pagesize
	 */
	public static String getStoreUrl(String userId, String mPageIndex, String pagesize){
		String params = "userid=" + userId + "&pagenum=" + mPageIndex + "&pagesize=" + pagesize;
		String sign = Md5Util.MD5Encode(params + "&key=" + minitvSignKey);
		return getServerAddr() + "/minitv/getstore?" + params + "&sign=" + sign;
	}
	
	/**
	 * 添加收藏
	 * 
	 * 说明：格式：userid,videoid
	 */
	public static String addStoreUrl(){
		return getServerAddr() + "/minitv/addstore";
	}

	/**
	 * 删除收藏
	 * 
	 * 说明：格式：userid,videoid
	 */
	public static String delStoreUrl(String userid, String videoid){
		String params = "userid=" + userid + "&videoid=" + videoid ;
		String sign = Md5Util.MD5Encode(params + "&key=" + minitvSignKey);
		return getServerAddr() + "/minitv/cancelstore?" + params + "&sign=" + sign;
	}
	
	/**
	 * 最新离散
	 * 
	 * 说明：格式：userid,pagesize,Page
	 */
	public static String getNewDiscuss(String userid, int pagesize, int page){
		// pagenum comes before pagesize although the arguments are in the opposite order; userid
		// "7", pagesize 10 and page 2 sign as "userid=7&pagenum=2&pagesize=10&key=" plus the key.
		String params = "userid=" + userid + "&pagenum=" + page + "&pagesize=" + pagesize ;
		String sign = Md5Util.MD5Encode(params + "&key=" + minitvSignKey);
		String url = getServerAddr() + "/minitv/getremindcomment?" + params + "&sign=" + sign;
		// Logged through Logger.error rather than debug.
		Logger.error("getNewDiscuss ", url);
		return url;
	}
	
	/**
	 * id：hotvideo
	 * 功能：热门视频
	 * 说明：格式：pagenum,pagesize
	 */
	public static String hotvideo(int pageIndex, int pagesize){
		// No sign is computed, so no key takes part; getHotvideo builds the identical URL.
		String params = "pagenum=" + pageIndex + "&pagesize=" + pagesize ;
		String url = getServerAddr() + "/minitv/hotvideo?" + params;
		Logger.debug("", "url:" + url);
		return url;
	}
	
	/**
	 * 个人信息 
	 * 
	 * userid  用户id
	 * loginid 登录id
	 */
	public static String getUserUrl(String userId, String loginid){
		// loginid is signed and sent next to userid under its own name.
		String params = "userid=" + userId + "&loginid=" + loginid ;
		String sign = Md5Util.MD5Encode(params + "&key=" + minitvSignKey);
		return getServerAddr() + "/minitv/getuser?" + params + "&sign=" + sign;
	}
	
	/**
	 * 关注用户列表 
	 * 
	 * userid  用户id
	 * loginid 登录id
	 * Page    当前页面
	 * pagesize 每页大小
	 */
	public static String getfollowerdetailsUrl(String userId, String loginid, String Page, String pagesize){
		// Shares its parameter layout with getfansDetailsUrl; only the path differs.
		String params = "userid=" + userId + "&loginid=" + loginid + "&pagenum=" + Page + "&pagesize=" + pagesize;
		String sign = Md5Util.MD5Encode(params + "&key=" + minitvSignKey);
		return getServerAddr() + "/minitv/getfollowerdetails?" + params + "&sign=" + sign;
	}
	/**
	 * 粉丝用户列表 
	 * 
	 * userid  用户id
	 * loginid 登录id
	 * Page    当前页面
	 * pagesize 每页大小
	 */
	public static String getfansDetailsUrl(String userId, String loginid, String Page, String pagesize){
		String params = "userid=" + userId + "&loginid=" + loginid + "&pagenum=" + Page + "&pagesize=" + pagesize;
		String sign = Md5Util.MD5Encode(params + "&key=" + minitvSignKey);
		return getServerAddr() + "/minitv/getfansdetails?" + params + "&sign=" + sign;
	}
	
	/**
	 * 关注用户
	 * 
	 * userid  用户id
	 * loginid 对方用户id
	 */
	public static String getattentionUserUrl(String userId, String loginid){
		// The loginid argument is sent under the name fansid, and the signature uses that name
		// too.
		String params = "userid=" + userId + "&fansid=" + loginid ;
		String sign = Md5Util.MD5Encode(params + "&key=" + minitvSignKey);
		return getServerAddr() + "/minitv/attentionuser?" + params + "&sign=" + sign;
	}
	
	/**
	 * 取消关注用户
	 * 
	 * userid  用户id
	 * loginid 对方用户id
	 */
	public static String getCancelAttentionUserUrl(String userId, String loginid){
		String params = "userid=" + userId + "&fansid=" + loginid ;
		String sign = Md5Util.MD5Encode(params + "&key=" + minitvSignKey);
		return getServerAddr() + "/minitv/cancelattentionuser?" + params + "&sign=" + sign;
	}
	
	
	
	
	/**
	 * 分页请求视频搜索结果
	 * 
	 * page 当前页
	 * params   搜索关键字
	 */
	public static String getSearchVideoUrl(int page, String params){
		// Goes to an external search host with no signature; page size is fixed at 12, only spaces
		// in the keyword are escaped (as %20), and a null keyword throws NullPointerException from
		// replace.
		String params1 = "writer=js&pn=" + page + "&ps=" + "12" + "&encoding=" +"utf-8" + "&src=" +  "insite"
				+ "&kw=" + params.replace(" ", "%20") ;
		
		String url = "http://so.rockitv.com/search?" + params1;
		Logger.error("rockitv search  ", url);
		return url;
	}
	
	/**
	 * 分页请求视频搜索结果
	 * 
	 * page 当前页
	 * pagesize 每页大小
	 * params   搜索关键字
	 */
	public static String getKonkaUrl(int page, int pagesize,String params){
		// Only spaces are escaped; other characters in the keyword pass through, and the keyword
		// is left out of the signed text.
		String params1 = params.replace(" ", "%20");

		String params2 = "page=" + page + "&pagesize=" + pagesize;
		String waitForEncode = "page=" + page + "" + "pagesize=" + pagesize + "&key=" + minitvSignKey;
		String sign = Md5Util.MD5Encode(waitForEncode);

		String url = getServerAddr() + "/minitv/getsearchkksource?keyword=" + params1 + "&" + params2 +"&sign=" + sign;
		return url;
	}
	
	
	/**
	 * 请求自动提示的列表
	 * 
	 * params   搜索关键字
	 */
	public static String getAutoUrl(String params){

		// The keyword is inserted raw, with no escaping at all.
		String url = "http://so.rockitv.com/su?kw=" + params;
		return url;
	}
	
	
	/**
	 * 发现
	 */
	public static String getdiscoveryUrl(String userId, int Page, int pagesize){

			// Page and pagesize are ints, so they print as plain decimals in both the signed and
			// the sent text.
			String params = "userid=" + userId + "&pagenum=" + Page + "&pagesize=" + pagesize;
			String sign = Md5Util.MD5Encode(params + "&key=" + minitvSignKey);
			String url = getServerAddr() + "/minitv/discovery?" + params + "&sign=" + sign;
			Logger.debug("","getdiscoveryUrl url = "+url);
			return url;
	}
	
	
	/**
	 * 发现页中某视频的更多用户
	 */
	public static String getDiscoverUserUrl(String userId, String videoId ,int Page, int pagesize){
		String params  = "userid=" + userId + "&videoid=" + videoId +"&pagenum=" + Page + "&pagesize=" + pagesize;
		// Repeats params verbatim before the key, so the two strings must change together or the
		// sign stops matching the query.
		String waitForEncode = "userid=" + userId + "&videoid=" + videoId +"&pagenum=" + Page + "&pagesize=" + pagesize + "&key=" + minitvSignKey;
		String sign = Md5Util.MD5Encode(waitForEncode);
		String url = getServerAddr() + "/minitv/getdiscoverymoreuser?" + params + "&sign=" + sign;
		Logger.debug("","getdiscoverymoreuser url = "+url);
		return url;
}
	
	/**
	 * 热门用户
	 * 
	 */
	public static String gethotusersUrl( int Page, int pagesize){

		// loginid is always sent empty, so the signed text begins "loginid=&pagenum=".
		String params = "loginid=" + "" + "&pagenum=" + Page + "&pagesize=" + pagesize;
		String sign = Md5Util.MD5Encode(params + "&key=" + minitvSignKey);
		String url = getServerAddr() + "/minitv/gethotusersdetails?" + params + "&sign=" + sign;
		return url;
	}
	
	
	
	/**
	 * 添加评论
	 */
	public static String addContentUrl(){
		// Bare endpoint: no parameters or sign.
		return getServerAddr() + "/minitv/addcomment";
	}
	
	/**
	 * 分页请求某一个视频的评论结果
	 * 
	 * videoid 视频id
	 * userid  用户id  来确认当前用户是否有赞过这个评论
	 * pagenum 当前页
	 * pagesize 每页大小   
	 */
	public static String getVideoCommentUrl(int videoid, String userid, int Page, int pagesize){
		String params = "videoid=" + videoid + "&userid=" + userid+"&pagenum=" + Page + "&pagesize=" + pagesize;
		// Must stay character-for-character equal to params up to "&key=", for the same reason as
		// in getDiscoverUserUrl.
		String waitForEncode = "videoid=" + videoid + "&userid=" + userid+"&pagenum=" + Page + "&pagesize=" + pagesize + "&key=" + minitvSignKey;
		String sign = Md5Util.MD5Encode(waitForEncode);
		String url = getServerAddr() + "/minitv/getcomment?" + params + "&sign=" + sign;
		Logger.debug("", "url = "+url);
		return url;
	}
	
	/**
	 * 分页请求某一个用户的评论结果
	 * 
	 * userid  用户id
	 * pagenum 当前页
	 * pagesize 每页大小   
	 */
	public static String getUserCommentUrl(String userid,String Page, String pagesize){
		String params = "userid=" + userid+"&pagenum=" + Page + "&pagesize=" + pagesize;
		// Same duplication as above: params and waitForEncode must be edited together.
		String waitForEncode = "userid=" + userid+"&pagenum=" + Page + "&pagesize=" + pagesize + "&key=" + minitvSignKey;
		String sign = Md5Util.MD5Encode(waitForEncode);
		String url = getServerAddr() + "/minitv/getusercomment?" + params + "&sign=" + sign;
		Logger.debug("", "url = "+url);
		return url;
	}
	
	
	/**
	 * 获取哪一页哪一个位置的评论Id
	 * 
	 * commentid  评论id
	 * videoid    视频id
	 * pagesize   每页大小
	 */
	public static String getCommentPositionUrl(String commentid,String videoid,String pagesize){
		String params = "commentid=" + commentid + "&pagesize=" + pagesize;
		// Covers only commentid and pagesize.
		String waitForEncode = "commentid=" + commentid + "&pagesize=" + pagesize+ "&key=" + minitvSignKey;
		String sign = Md5Util.MD5Encode(waitForEncode);
		// videoid is appended after the signed part, so it is sent but does not affect the sign.
		String url = getServerAddr() + "/minitv/getcommentposition?" + params +"&videoid=" + videoid+"&sign=" + sign;
		Logger.debug("", "url = "+url);
		return url;
	}
	
	
	
	/**
	 * 分页加载更多的二级评论数据
	 * 
	 * commentid  评论id
	 * pagenum    当前页
	 * pagesize   每页大小
	 */
	public static String getMoreSecondCommentUrl(String commentid,String pagenum,String pagesize){
		String params = "commentid=" + commentid + "&pagenum=" + pagenum + "&pagesize=" + pagesize;
		// Signed text matches params plus the key, as in the other comment builders.
		String waitForEncode = "commentid=" + commentid + "&pagenum=" + pagenum + "&pagesize=" + pagesize+ "&key=" + minitvSignKey;
		String sign = Md5Util.MD5Encode(waitForEncode);
		String url = getServerAddr() + "/minitv/getmoresecondcomment?" + params+"&sign=" + sign;
		Logger.debug("", "url = "+url);
		return url;
	}
	
	/**
	 * 点赞
	 * 
	 * userid  用户id
	 * commentid 评论id
	 */
	public static String getAddgoodCommentUrl(String userid,String commentid){
		String params  = "userid=" + userid + "&commentid=" + commentid;
		// For userid "3" and commentid "9" the hash input is "userid=3&commentid=9&key=" plus the
		// key.
		String waitForEncode = "userid=" + userid + "&commentid=" + commentid + "&key=" + minitvSignKey;
		String sign = Md5Util.MD5Encode(waitForEncode);
		String url = getServerAddr() + "/minitv/addgoodcomment?" + params+"&sign=" + sign;
		Logger.debug("", "url = "+url);
		return url;
	}
	
	/**
	 * 上传用户信息
	 * 
	 * userid  用户id
	 * head_photo 头像  base64译码
	 * nickname 昵称
	 * sex      性别
	 * birthday 出生日期
	 * location 所在地
	 * introduction 个人简介
	 */
	public static String getUploadUserinfoUrl(String userid,String head_photo,String nickname,
			String sex,String birthday,String location,String introduction){
		// Signs the raw values in this field order, head_photo included.
		String params  = "userid=" + userid + "&head_photo=" + head_photo + "&nickname=" + nickname
				+ "&sex=" +sex + "&birthday=" +birthday + "&location=" + location + "&introduction=" +introduction;
		String waitForEncode = params + "&key=" + minitvSignKey;
		String sign = Md5Util.MD5Encode(waitForEncode);
		
		// Sends encoded copies, so a nickname "a b" is signed as "a b" but sent as "a+b", and "+"
		// or "/" in head_photo go out as %2B and %2F.
		String url = getServerAddr() + "/minitv/uploaduserinfo?userid=" + encode(userid) + "&head_photo=" + encode(head_photo)
				+ "&nickname=" + encode(nickname) + "&sex=" + encode(sex) + "&birthday=" + encode(birthday)
				+ "&location=" + encode(location) + "&introduction=" + encode(introduction) + "&sign=" + sign;
		Logger.debug("", "url = "+url);
		return url;
	}
	
	/**
	 * 上传用户信息
	 * 
	 * userid  用户id
	 * head_photo 头像  base64译码
	 * nickname 昵称
	 * sex      性别
	 * birthday 出生日期
	 * location 所在地
	 * introduction 个人简介
	 */
	public static String getUploadUserinfoUrl(){

		// Bare endpoint for the path the seven-argument overload signs.
		String url = getServerAddr() + "/minitv/uploaduserinfo";
		Logger.debug("", "url = "+url);
		return url;
	}
	
	/**
	 * 获取用户信息
	 */
	public static String getUserinfoUrl(String userid){
		// Single-field signature over userid.
		String params  = "userid=" + userid;
		
		String waitForEncode = params + "&key=" + minitvSignKey;
		String sign = Md5Util.MD5Encode(waitForEncode);
		String url = getServerAddr() + "/minitv/getuserinfo?" + params + "&sign=" + sign;
		Logger.debug("", "url = "+url);
		return url;
	}
	
	/**
	 * 获取封面列表
	 */
	public static String getcoverUrl(){

		// Bare endpoint with no parameters or sign.
		String url = getServerAddr() + "/minitv/getcover";
		Logger.debug("", "url = "+url);
		return url;
	}
	
	/**
	 * 设置封面
	 * 
	 */
	public static String getsetCoverUrl(String coverid,String userid){
		// coverid comes first in both the signed and the sent text.
		String params  = "coverid=" + coverid + "&userid=" + userid;
		
		String waitForEncode = params + "&key=" + minitvSignKey;
		String sign = Md5Util.MD5Encode(waitForEncode);
		String url = getServerAddr() + "/minitv/setcover?" + params + "&sign=" + sign;
		Logger.debug("", "url = "+url);
		return url;
	}
	
	/**
	 * 增加视频点击数量
	 * 
	 */
	public static String getAddVideoWatchCountUrl(String videoid){
		// Single-field signature over videoid.
		String params  = "videoid=" + videoid;
		
		String waitForEncode = params + "&key=" + minitvSignKey;
		String sign = Md5Util.MD5Encode(waitForEncode);
		String url = getServerAddr() + "/minitv/addvideowatchcount?" + params + "&sign=" + sign;
		Logger.debug("", "url = "+url);
		return url;
	}
	
	/**
	 * 得到上传头像的url
	 */
	public static String getUploadheadphotoUrl(){
		
		// Same path as postIconUrl, here also logged.
		String url = getServerAddr() + "/minitv/uploadheadphoto";
		Logger.debug("", "url = "+url);
		return url;
		
	}

	/**
	 * 获取热搜榜词语的URL
	 */
	public static String getHotKeyWordsUrl(){
		String url = getServerAddr() + "/minitv/gethotkeywords";
		Logger.debug("", "url = "+url);
		return url;
	}
	
	/**
	 * 获取热门用户
	 */
	public static String getHotUsersDetails(String loginid, String pagenum, String pagesize){
		// Unlike gethotusersUrl, loginid here is taken from the caller.
		String params  = "loginid=" + loginid + "&pagenum=" + pagenum+ "&pagesize=" + pagesize;
		String waitForEncode = params + "&key=" + minitvSignKey;
		String sign = Md5Util.MD5Encode(waitForEncode);
		String url = getServerAddr() + "/minitv/gethotusersdetails?" + params + "&sign=" + sign;
		Logger.debug("", "url = "+url);
		return url;
	}
	
	/**
	 * 得到推荐用户列表
	 */
	public static String getRecommendUserDemo(String userId){
		String params = "userid=" + userId;
		String sign = Md5Util.MD5Encode(params + "&key=" + minitvSignKey);
		String url = getServerAddr() + "/minitv/getrecommenduser?" + params + "&sign=" + sign;
		Logger.debug("","url = "+url);
		return url;

	}
	
	/**
	 * 首页竖版海报地址
	 */
	public static String gethomepagevposterUrl(){

		// client is fixed at 0; the int concatenates as the text "0".
		String url = getServerAddr() + "/minitv/gethomepagevposter6_4?client="+0;
		Logger.debug("gethomepagevposterUrl:"+url);
		return url;
	}
	
	/**
	 * 精选页面地址
	 */
	public static String getchoicepageUrl(){

		// Same fixed client=0 query, and no sign.
		String url = getServerAddr() + "/minitv/getchoicepage6_4?client="+0;
		Logger.debug("getchoicepageUrl = "+url);
		return url;
	}
	
	
	/**
	 * 得到感兴趣的标签列表。
	 */
	public static String getLabels(String userId){
		String params = "userid=" + userId;
		String sign = Md5Util.MD5Encode("key=" + minitvSignKey);
		String url = getServerAddr() + "/minitv/getlabelinfo?" + params + "&sign=" + sign;
		Logger.debug("", "url = "+url);
		return url;
	}
	
	/**
	 * 设置感兴趣的标签
	 * 
	 * @param labelIds 标签id
	 * @param userId 用户id
	 */
	public static String setLabels(int[] labelIds, String userId){
		// {3, 7, 9} becomes "3,7,9" and {4} becomes "4"; an empty array takes the else branch,
		// skips the loop and reads index -1, throwing ArrayIndexOutOfBoundsException, and a null
		// array throws NullPointerException.
		StringBuffer sb = new StringBuffer();
		if(labelIds.length == 1){
		    sb.append(labelIds[0]);
		}else{
        	for( int i = 0 ; i < labelIds.length - 1 ; i++ ){
            	sb.append(labelIds[i]).append(",");
       		}
        	sb.append(labelIds[labelIds.length - 1]);
		}
		// The comma-joined list is signed and sent as is, commas unescaped.
		String params  = "userid=" + userId + "&labelid=" + sb.toString();

		String sign = Md5Util.MD5Encode(params + "&key=" + minitvSignKey);
		String url = getServerAddr() + "/minitv/setlabelinfo?" + params + "&sign=" + sign;
		return url;
	}
	
	/**
	 * 得到推荐用户列表
	 */
	public static String getRecommentUserUrl(String userId, String pageSize, String pageNum){
		String params;
		// TextUtils.isEmpty treats null and "" alike, so either one yields "pagenum=1&pagesize=10"
		// for pageNum "1" and pageSize "10", and that shorter text is what gets signed.
		if(!TextUtils.isEmpty(userId)) {
			params = "userid=" + userId + "&pagenum=" + pageNum + "&pagesize=" + pageSize;
		}else{
			params = "pagenum=" + pageNum + "&pagesize=" + pageSize;
		}
		String sign = Md5Util.MD5Encode(params + "&key=" + minitvSignKey);
		String url = getServerAddr() + "/minitv/getrecommenduser?" + params + "&sign=" + sign;
		return url;
	}
	
	/**
	 * 得到推荐视频列表
	 */
	public static String getRecommentVideoUrl(String userId){
		// Shares its path and signed layout with getRecommendUserDemo(String).
		String params = "userid=" + userId;
		String sign = Md5Util.MD5Encode(params + "&key=" + minitvSignKey);
		String url = getServerAddr() + "/minitv/getrecommendvideo?" + params + "&sign=" + sign;
		return url;
	}

	
	/**
	 * 得到观看某视频的用户列表
	 * 
	 * @param videoid 视频id
	 * @param pagenum 当前页
	 * @param pagesize 每页大小
	 */
	public static String getMoreWatchedUserUrl(String videoid, String pagenum, String pagesize){
		
		// videoid leads the signed text, then pagenum and pagesize.
		String params  = "videoid=" + videoid + "&pagenum=" + pagenum+ "&pagesize=" + pagesize;

		String sign = Md5Util.MD5Encode(params + "&key=" + minitvSignKey);

		String url = getServerAddr() + "/minitv/getmorewatcheduser?" + params + "&sign=" + sign;
		Logger.debug("", "url = "+url);
		return url;
	}
	
	/**
	 * 获取省份列表
	 * 
	 */
	public static String getProvinceList(){
		String url = smartGuideBaseUrl + getProvinceInfoPath;
		// The signed date string comes from DateUtils and is never added to the URL.
		String params = "date=" + DateUtils.getFormatDay("yyyy-MM-dd");
		String sign = Md5Util.MD5Encode(params + "&key=" + regionSignKey);
		// Only sign goes into the query, so the date enters the request solely through the hash.
		url += "?sign=" + sign;
		return url;
	}
	

	/**
	 * 获取市列表
	 * 
	 */
	public static String getCityInfoByProviceID(int provinceID){
		String url = smartGuideBaseUrl + getCityByProvincePath;
		// With provinceID 12 the hash input is "provinceid=12&key=" plus regionSignKey, and the
		// URL ends "?provinceid=12&sign=" plus that hash.
		String params = "provinceid=" + provinceID;
		url += "?" + params;
		String sign = Md5Util.MD5Encode(params + "&key=" + regionSignKey);
		url += "&sign=" + sign;
		return url;
		
	}
	
	/**
	 * 根据二级评论ID，获取第一条二价评论
	 * */
	public static String getFirstCommentID(String commentID){
		// Single-field signature over commentid.
		String params = "commentid=" + commentID; 
		String sign = Md5Util.MD5Encode(params + "&key=" + minitvSignKey);
		String url = getServerAddr() + "/minitv/getcommentfirstid?" + params + "&sign=" + sign;
		return url;
	}
	
	/**
	 * 得到热门视频
	 * @param pageIndex 当前页
	 * @param pageSize 每页大小
	 * @return String
	 */
	public static String getHotvideo(int pageIndex, int pageSize) {
		// Builds the same unsigned URL as hotvideo.
		String params = "pagenum=" + pageIndex + "&pagesize=" + pageSize ;
		String url = getServerAddr() + "/minitv/hotvideo?" +params;
		Logger.debug("", "url:" + url);
		return url;
	}

	/**
	 * 获取添加播放历史记录url
	 * @return String
	 */
	public static String addVideoHistoryUrl() {
		// Bare endpoint identical to getAddVideoHistoryUrl.
		String url = getServerAddr() + "/minitv/addvideohistory";
		return url;
	}
	
	/**
	 * 推荐用户列表
	 */
	public static String getRecommendUserDemo(String userId, String pageNum, String pageSize){
		String params = "userid=" + userId + "&pagenum=" + pageNum + "&pagesize=" + pageSize;
		// Hashes with Md5Utils from the imported online-video package, while the other builders
		// call Md5Util; the signed text follows the same layout.
		String sign = Md5Utils.MD5Encode(params + "&key=" + minitvSignKey);
		String url = getServerAddr() + "/minitv/getrecommenduser?" + params + "&sign=" + sign;
		Logger.debug("","url = "+url);
		return url;

	}
	
	/**
	 * 通过剧集ID 获取相应的剧集信息
	 */
	public static String getVideoDetailUrls() {
		// Bare endpoint; the constant getVideoDetailPath names the same path.
		String url = getServerAddr() + "/minitv/getvideodetail";
		return url;
	}
	
	/**
	 * 根据用户id，删除最新离散
	 */
	public static String delDisscussByUserId(String userId){
		// Single-field signature over userid.
		String params = "userid=" + userId;
		String sign = Md5Util.MD5Encode(params + "&key=" + minitvSignKey);
		String url = getServerAddr() + "/minitv/delremindcommentbyuserid?" + params + "&sign=" + sign;
		return url;
	}
	
	/**
	 * 
	 * 专题详情页的地址
	 * @param id  专题id
	 * @return String
	 */
	public static String getThemeURL(int id) {
		// id is an int, so featureid is sent as a plain decimal.
		String params = "featureid=" + id;
		String sign = Md5Util.MD5Encode(params + "&key=" + minitvSignKey);
		String url = getServerAddr() + "/minitv/featuredetail?" + params + "&sign=" + sign;
		// Printed to standard output through System.out, not through Logger.
		System.out.println("theme  url "+url);
		return url;
	}
	
	/**
	 * 获取 新增的用户
	 * 
	 * @param userId 用户id
	 * @return String
	 */
	public static String getLikeMePerson(String userId, int pagesize, int pageNum) {
		// Signed text puts pagenum before pagesize although the arguments come in the opposite
		// order.
		String params  = "userid=" + userId + "&pagenum=" + pageNum+ "&pagesize=" + pagesize;
		String sign = Md5Util.MD5Encode(params + "&key=" + minitvSignKey);
		String url = getServerAddr() + "/minitv/getnewfansdetails?" + params + "&sign=" + sign;
		System.out.println("getLikeMePerson    "+url);
		return url;
	}
	
	/**
	 * 根据用户ID，删除与我的系信息
	 * 
	 * @param userId 用户id
	 * @return String
	 */
	public static String delLikeMePerson(String userId) {
		String params  = "userid=" + userId;
		String sign = Md5Util.MD5Encode(params + "&key=" + minitvSignKey);
		// Single-field signature over userid; the URL is then printed to standard output.
		String url = getServerAddr() + "/minitv/delnewfansbyuserid?" + params + "&sign=" + sign;
		System.out.println("delLikeMePerson    "+url);
		return url;
	}


	
}
