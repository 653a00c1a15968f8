/*
 * Signs a user in either through QQ, Weixin or Sina OAuth via UMShareAPI, or with a name and
 * password against the KONKA_PASSPORT or KONKA_FORUM endpoints, and reports the outcome to a Login
 * callback. Each path turns the platform's reply into a map with openId, nickName and headUrl.
 * processLoginInfo then signs openid, source and headphoto with MD5 and posts them to the auth
 * endpoint. The XML answer yields a userid, which fetchUserInfo uses to load the profile XML, and
 * handleLoginResult fills the UserInfo singleton, saves the map with LoginPrefs, calls logfinish
 * and records analytics. loginMedia is shared state set by each login call and read when results
 * are reported, so a login method has to run before any result is handled.
 */
package com.obdano.multiscreenHelper.onlineVideo.entity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Xml;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.network.HttpClient2;
import com.obdano.multiscreenHelper.network.HttpClient2.HttpCallback;
import com.obdano.multiscreenHelper.onlineVideo.data.LoginPrefs;
import com.obdano.multiscreenHelper.onlineVideo.data.UserInfo;
import com.obdano.multiscreenHelper.onlineVideo.utils.Md5Utils;
import com.obdano.multiscreenHelper.util.ApiUrls;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;
import com.obdano.multiscreenHelper.util.Logger;
import com.obdano.multiscreenHelper.util.StringUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ThirdPartyLogin {
	/**
	 * Source ids are sent as the "source" form value. mediaToSource maps the three OAuth platforms
	 * onto the first three ids, and the passport and forum flows pass 3 and 4 directly.
	 */
	public static final int SOURCE_QQ = 0;
	public static final int SOURCE_WEIXIN = 1;
	public static final int SOURCE_SINA = 2;
	public static final int SOURCE_KKPORT = 3;
	public static final int SOURCE_KKFORUM = 4;
	/**
	 * These values go under the "flag" key of a result map, and handleLoginResult turns each into
	 * a failure finishState. ABNORMAL_DATA_FLAG covers OAuth replies without a usable openId.
	 * SERVER_ABNORMAL_DATA_FLAG covers an auth reply without a userid. The next two cover passport
	 * and forum replies without one.
	 */
	public static final String ABNORMAL_DATA_FLAG="abnormal_data";
	public static final String SERVER_ABNORMAL_DATA_FLAG="server_abnormal_data";
	public static final String KKPORT_ABNORMAL_DATA_FLAG="kkport_abnormal_data";
	public static final String KKFORUM_ABNORMAL_DATA_FLAG="kkforum_abnormal_data";
	public static final String LOGIN_TIMEOUT_FLAG="login_timeout";
	/**
	 * Appended as "&key=" + SIGN_KEY to the parameter string before MD5, both in the passport
	 * login and in the auth request sign.
	 */
	public static final String SIGN_KEY = "YOUR_SIGN_KEY";
	private static String LOG_TAG = "ThirdPartyLogin";
	private Activity activity;
	private String platformName;
	/**
	 * Set by both login overloads and read through name() in reportLoginEvent, so a result must
	 * not be handled before a login call has stored it.
	 */
	private LoginMedia loginMedia;
	private Boolean authDone = true;
	private UMShareAPI shareApi=null;
	private Login loginCallback;
	
	/**
	 * Static, so callers can sign out without an instance: it clears the stored user info through
	 * UserInfo and then records the sign-off analytics event.
	 */
	public static void logout(Context context){
		UserInfo.getInstance().cleanAllInfo(context);//清理用户信息
		AnalyticsEvents.onMobclickAgentSignOff();//友盟用户统计：注销
	}
	
	
	/**
	 * shareApi is bound to this activity, and the OAuth callbacks show toasts on the same activity
	 * and read its resources.
	 */
	public ThirdPartyLogin(Activity activity ,Login loginCallback) {
		this.activity = activity;
		this.loginCallback = loginCallback;
		shareApi = UMShareAPI.get(activity);
	}

	public UMShareAPI getUMShareAPI() {
		return shareApi;
	}
	
	
	/**
	 * Starts the OAuth flow for QQ, SINA or WEI_XIN; KONKA_FORUM and KONKA_PASSPORT match no case
	 * here and only update loginMedia. platformName is set after authorize returns, because
	 * authorize only starts the request and the result arrives later through its listener. An
	 * exception while starting is logged and no callback fires.
	 */
	public void login(LoginMedia media ){
		   loginMedia = media;
		   try {
		   switch (media) {
		   case QQ:
		    authorize(activity, SHARE_MEDIA.QQ);
		    platformName = "QQ";
		    break;
		   case SINA:
		        authorize(activity, SHARE_MEDIA.SINA);
		        platformName = "SINA";
		    break;
		   case WEI_XIN:
		       authorize(activity, SHARE_MEDIA.WEIXIN);
		       platformName="WEIXIN";
		    break;
		   }
		   } catch (Exception e) {
		       Logger.error(e.getMessage());
		   }
		}
	
	
	/**
	 * QQ, WEI_XIN and SINA go through login(LoginMedia), while KONKA_FORUM and KONKA_PASSPORT need
	 * login(LoginMedia, String, String). reportLoginEvent matches these names as strings, so
	 * renaming a constant changes its analytics label.
	 */
	public enum LoginMedia{
		QQ,WEI_XIN,SINA,KONKA_FORUM,KONKA_PASSPORT
	}


	/**
	 * Credential login for the two account media; any other value is only stored in loginMedia.
	 */
	public void login(LoginMedia loginMedia, String userName, String passWd) {
		this.loginMedia = loginMedia;
		switch (loginMedia) {
		case KONKA_FORUM:
			loginKonkaForum(userName, passWd);
			break;
		case KONKA_PASSPORT:
			loginKonkaPassport(userName, passWd);
			break;

		default:
			break;
		}
	}


	/**
	 * Receives the end state of a login. In this class only SUCCESS is passed with a map, the
	 * stored login result; every other state is passed null.
	 */
	public interface Login { 
	    enum finishState{
			SUCCESS,HTTP_TIMPOUT,LOGIN_SERVER_FAIL,AUTH_FAIL,KONKA_PASSPORT_FAIL,KONKA_FORUM_FAIL,UMENG_FAIL,UMENG_CANCEL
		}
		
		void logfinish(finishState status,Map<String,String> info);
	}


	/**
	 * Returns -1 for any platform other than QQ, SINA and WEIXIN, and that -1 then becomes the
	 * source string.
	 */
	private int mediaToSource(SHARE_MEDIA media) {
		int sourceId = -1;
		switch (media) {
		case QQ:
			sourceId = SOURCE_QQ;
			break;
		case SINA:
			sourceId = SOURCE_SINA;
			break;
		case WEIXIN:
			sourceId = SOURCE_WEIXIN;
			break;
		default:
			break;
		}
		return sourceId;
	}
			
	/**
	 * nextText() reads the text of the current START_TAG and normally leaves the parser on the
	 * matching END_TAG; the extra nextTag() runs only if it did not. The caller's loop then calls
	 * next() to move past that end tag.
	 */
	private static String readElementText(XmlPullParser parser) throws XmlPullParserException, IOException{
    	
    	   String result = parser.nextText();
    	          if (parser.getEventType() != XmlPullParser.END_TAG) {
    	             parser.nextTag();
    	          }
    	          
    	          return result;
    	}
	
	/**
	 * Two-step OAuth: doOauthVerify gets the authorization data including openid, then
	 * getPlatformInfo fetches the profile. An error or cancel at either step ends in UMENG_FAIL or
	 * UMENG_CANCEL, and a returned profile goes on to convertMediaInfo and processLoginInfo.
	 */
	private void authorize(final Activity activity, final SHARE_MEDIA mQq) {
	         shareApi.doOauthVerify(activity, mQq, new UMAuthListener() {

	             public void onError(SHARE_MEDIA platform, int action, Throwable t) {
	            	    Toast.makeText(activity, "授权错误", Toast.LENGTH_SHORT).show();
	            	    authDone = true;
	            	    // Authorization errors and cancels go straight to the callback without
	            	    // touching UserInfo or analytics.
	            	    loginCallback.logfinish(Login.finishState.UMENG_FAIL, null);
	            }

	            public void onCancel(SHARE_MEDIA platform, int action) {
	            	  Toast.makeText(activity, "授权取消", Toast.LENGTH_SHORT).show();
	            	  authDone = true;
	            	  loginCallback.logfinish(Login.finishState.UMENG_CANCEL, null);
	             }

	             @Override
	             public void onComplete(final SHARE_MEDIA platform, int action, final Map<String, String> data) {
	            	Toast.makeText(activity, "授权完成", Toast.LENGTH_SHORT).show();
	            	// only the keys are logged, the values carry access tokens
	            	Logger.info(LOG_TAG, "data:" + (data == null ? null : data.keySet()));
		             // When the first step completes with a null map, nothing further runs and
		             // logfinish is not called.
		             if(data!=null){
		     			 // The openid from the authorize step is kept for the profile step. It is
		     			 // copied into the profile map only when it is non-empty.
		     			 final String openId = data.get("openid");
		            	 shareApi.getPlatformInfo(activity, platform, new UMAuthListener() {
		     					 @Override
		     					 public void onError(SHARE_MEDIA media, int status, Throwable t) {				
		     						authDone = true;
		     						loginCallback.logfinish(Login.finishState.UMENG_FAIL, null);
		     					 }
		     
		     					@Override
		     					public void onCancel(SHARE_MEDIA media, int status) {			
		     						authDone = true;
		     						loginCallback.logfinish(Login.finishState.UMENG_CANCEL, null);
		     					}
		     
		     					@Override
		     					public void onComplete(final SHARE_MEDIA media, int status,final Map<String, String> info) {
		     						authDone = true;
		     						if (info != null) {
		     							// For QQ and WEIXIN, convertMediaInfo reads "openid" from
		     							// this map, so this copy sets their openId; SINA takes its
		     							// id from the "result" JSON instead.
		     							if(openId != null && !openId.equals(""))
		     								info.put("openid", openId);
		     							Logger.info(LOG_TAG, "info:" + info.keySet());
		     							 // platform comes from the outer callback and decides both
		     							 // the source id and which keys convertMediaInfo reads.
		     							 int sourceId = mediaToSource(platform);
		     							 Map<String,String> loginInfo = convertMediaInfo(info,platform);
		     		    				 processLoginInfo(loginInfo, sourceId);
		     						} else {
		     						       // A null profile is reported as UMENG_FAIL, the same
		     						       // state as an error.
		     						       Logger.debug("TestData", "发生错误：" + status);
		     						       loginCallback.logfinish(Login.finishState.UMENG_FAIL, null);
		     						       
		     						}
		     					}
		             		 });
		             }
	            }
		         });
  
	    }


	
	/**
	 * Signs "passname=<name>&password=<password>&key=" + SIGN_KEY with MD5 and posts the name,
	 * password and sign as form fields. For example, name u and password p sign
	 * "passname=u&password=p&key=" followed by SIGN_KEY. Null or empty fields are left out of the
	 * form, but the signed string is built from the raw values either way.
	 */
	private void loginKonkaPassport(String passname,String password){
		String key="passname="+passname+"&password="+password;//拼接用户名和密码
		String sign=Md5Utils.MD5Encode(key+"&key="+SIGN_KEY);//登录参数，需要编码
		Map<String, String> map = new HashMap<String, String>();
		if(passname!=null&&!passname.equals(""))
			map.put("passName", passname);
		if(password!=null&&!password.equals(""))
			map.put("password", password);
		if(sign!=null&&!sign.equals(""))
			map.put("sign", sign);
		postKonkaPassportLogin(passname, password,map);
	}
	
	
	/**
	 * A response is parsed and passed to processLoginInfo with SOURCE_KKPORT, and a failed request
	 * becomes handleLoginResult(null), reported as HTTP_TIMPOUT.
	 */
	private void postKonkaPassportLogin(final String passname ,final String password,final Map<String, String> loginInfo){
			
			     String postUrl=ApiUrls.kkPassportLogin();//效验接口URL，帐号、密码和签名在表单里

			                 HttpClient2.httpPostString(postUrl, LOG_TAG,
			                                 new HttpCallback<String>() {

			                                         @Override
			                                         public void onSuccess(String response) {
			                                                     Map<String,String> info = parsePassportResponse(response);
			                                                     processLoginInfo(info,SOURCE_KKPORT);
			                                         }

			                                         @Override
			                                         public void onFail() {
			                                                     handleLoginResult(null);
			                                         }
			                                 },loginInfo);
	}
	
	
	/**
	 * Reads id, nickname, headphoto and successful elements anywhere in the XML into openId,
	 * nickName, headUrl and successful; a later duplicate overwrites an earlier one. Returns null
	 * only for null input, and after a parse error it returns the entries read so far.
	 * processLoginInfo judges the reply by openId alone and does not read successful.
	 */
	private Map<String,String> parsePassportResponse(String xml){
    	Map<String,String>info = null;
   	 	if(xml == null)
   	 		return info;
   	 
    	XmlPullParser parser = Xml.newPullParser();
    	
    	String nickName = null;
        String headUrl = null;
        String openId = null;
        String successful = null;
        info = new HashMap<String,String>();
        try {
                parser.setInput(new StringReader(xml));
                int event = parser.getEventType();
                
                while(event != XmlPullParser.END_DOCUMENT){
               	 Logger.debug(LOG_TAG, LOG_TAG + "event:" + event);
                     switch (event) {
          			   case XmlPullParser.START_TAG:
          				   Logger.debug(LOG_TAG, "parser.getname:" + parser.getName());
          				   // Element names are compared exactly, so a name with different case is
          				   // skipped.
          				   if (parser.getName().equals("id")) {			
          					   openId = readElementText(parser);
          					   Logger.debug(LOG_TAG, "parser.id:" + openId);
          					   info.put("openId", openId);
          				   }			
          				   if (parser.getName().equals("nickname")) {			
          					 nickName = readElementText(parser);
          					 Logger.debug(LOG_TAG, "parser.nickname:" + nickName);
          					 info.put("nickName", nickName);
          				   }			
          				   if (parser.getName().equals("headphoto")) {			
          					   headUrl = readElementText(parser);
          					   Logger.debug(LOG_TAG, "parser.headUrl:" + headUrl);
          					   info.put("headUrl", headUrl);
          				   }
          				   if (parser.getName().equals("successful")) {
          					  successful = readElementText(parser);
          					  Logger.debug(LOG_TAG, "parser.successful:" + successful);
          					  info.put("successful", successful);
          				   }
          				   break;
                     }
                     
                         event = parser.next();
                 }
        } catch (XmlPullParserException e) {
                 e.printStackTrace();
         } catch (IOException e) {
                 e.printStackTrace();
         }
        return info;
	}
	
	/**
	 * Sends form fields username and password, each left out when null or empty; this path adds no
	 * signature.
	 */
	private void loginKonkaForum(String userName,String password){
        Map<String, String> map = new HashMap<String, String>();
        if(userName != null && !userName.equals(""))
        	map.put("username", userName);
        if(password != null && !password.equals(""))
        	map.put("password", password);
        postKonkaForumLogin(map);
	}
	
	/**
	 * Follows the same flow as postKonkaPassportLogin, but with SOURCE_KKFORUM.
	 */
	private void postKonkaForumLogin(final Map<String, String> loginInfo){
	     HttpClient2.httpPostString(ApiUrls.KonkaForumLogin(), LOG_TAG , new HttpCallback<String>() {

             @Override
             public void onSuccess(String response) {
            	Map<String,String> map = parseKonkaForumResponse(response);
            	processLoginInfo(map, SOURCE_KKFORUM);
             }

           @Override
           public void onFail() {
        	   handleLoginResult(null);
           }
          }, loginInfo);
	}
	
	/**
	 * Expects JSON with errno, uid and username. A missing errno or "0" counts as success and
	 * yields nickName, a head URL built from the uid, openId, successful "yes" and source "4". Any
	 * other errno yields only successful "no", and with no openId processLoginInfo then reports
	 * KKFORUM_ABNORMAL_DATA_FLAG. Empty input returns null, which processLoginInfo returns without
	 * any callback.
	 */
	private Map<String,String> parseKonkaForumResponse(String jsonString){
		Logger.debug(LOG_TAG, "jsonString:" + jsonString);
		Map<String,String> map = null;
		if(TextUtils.isEmpty(jsonString)){
			return map;
		}
		JSONObject jsonObj = JSON.parseObject(jsonString);
		String errno = jsonObj.getString("errno");
		String openId = null;
		String nickname = null;
		if(errno == null || errno.equals("0")){
			openId = jsonObj.getString("uid");
			// username is read with get().toString(), so a numeric JSON value also ends up as a
			// string.
			nickname = jsonObj.get("username").toString();
			Logger.debug(LOG_TAG, "jsonString openId:" + openId);
			Logger.debug(LOG_TAG, "jsonString nickName:" + nickname);
			map = new HashMap<String,String>();
			map.put("nickName", nickname);
			map.put("headUrl", ApiUrls.KonkaForumHeadUrl(openId));
			map.put("openId", openId);
			map.put("successful", "yes");
			// "4" equals SOURCE_KKFORUM; processLoginInfo uses its rsource argument, not this
			// entry.
			map.put("source", "4");
		}else{
			map = new HashMap<String,String>();
			map.put("successful", "no");
 		}
        
        return map;
	}
	
	
	/**
	 * Common step for all sources. With a usable openId it builds the signed auth request and
	 * hands it to postAuthLogin; otherwise it reports a source-specific abnormal flag. Null info
	 * returns null and reports nothing. The returned map is empty after a request is posted and
	 * holds the flag on failure; the callbacks in this class ignore it, and LoginTask passes it to
	 * handleLoginResult.
	 */
	private Map<String,String> processLoginInfo(Map<String,String> info,int rsource){
    	String openId;
    	String nickName;
    	String headUrl;
    	
    	Map<String,String> loginInfo = null;
   	 	if(info == null)
   	 		return loginInfo;
   	 	else
   	 		loginInfo = new HashMap<String,String>();
   	 
    	if(info != null){
   		   openId = info.get("openId");
   		    // A null or "" openId goes to the outer else, and the literal string "null" goes to
   		    // the inner else; both choose the same flag.
   		    if (openId != null && !openId.equals("")) {	
   	 			nickName = info.get("nickName");
   	 			headUrl = info.get("headUrl");
   	            String source = "" + rsource;
   	 		 if (!openId.equals("null")) { // 登录成功
   	 			try {
   	 				 // If truncateString throws UnsupportedEncodingException, the assignment is
   	 				 // skipped and the full nickname is sent.
   	 				 nickName=StringUtils.truncateString(nickName, 16);
   					Logger.debug(LOG_TAG, "ThirdPartyLogIn nickname2:" + nickName);
   				} catch (UnsupportedEncodingException e) {
   					e.printStackTrace();
   				}
   			    String authUrl = ApiUrls.authLoginUrl();
   				 //验证参数
 	   			String key = "openid=" + openId + "&source=" + rsource + "&headphoto=" + headUrl ;
 	   			Logger.debug("", "paramStr:" + key);
 	   			String sign = Md5Utils.MD5Encode(key + "&key=" + SIGN_KEY);//验证参数sign 
 	   			
 	   			// Each field is left out when empty; source never is, since it is built from an
 	   			// int.
 	   			Map<String, String> map = new HashMap<String, String>();
 	   			
 	   			if(!TextUtils.isEmpty(openId))
 	   			 	map.put("openid", openId);
 	   			if(!TextUtils.isEmpty(source))
 	   				map.put("source", source);
 	   			if(!TextUtils.isEmpty(headUrl))
 	   				map.put("headphoto", headUrl);
 	   			if(!TextUtils.isEmpty(nickName))
 	   				map.put("nickname", nickName);
 	   			if(!TextUtils.isEmpty(sign))
 	   				map.put("sign", sign);
 	   			
 	   			postAuthLogin(map,authUrl);
   				
   			} else {	
   				  // Uses the same source-to-flag choice as the outer else below: the forum flag,
   				  // the passport flag, or ABNORMAL_DATA_FLAG for the OAuth sources.
   				  loginInfo.put("flag", rsource==SOURCE_KKFORUM ? KKFORUM_ABNORMAL_DATA_FLAG
   						  : (rsource==SOURCE_KKPORT ? KKPORT_ABNORMAL_DATA_FLAG : ABNORMAL_DATA_FLAG));
   				  handleLoginResult(loginInfo);
   			}
   		} else {
                        String flag=ABNORMAL_DATA_FLAG;
   				  if(rsource==SOURCE_KKFORUM){
   					flag=KKFORUM_ABNORMAL_DATA_FLAG;
   				  }else if(rsource==SOURCE_KKPORT){
   					flag=KKPORT_ABNORMAL_DATA_FLAG;
   	   			 }
   				  loginInfo.put("flag", flag);
   				  handleLoginResult(loginInfo);
   		}
   	 }
   	 return loginInfo;
}
	
	/**
	 * The server answers with XML holding a userid. When one is present, the profile is fetched
	 * using the source and openid read back from this request map; otherwise
	 * SERVER_ABNORMAL_DATA_FLAG leads to LOGIN_SERVER_FAIL.
	 */
	private void postAuthLogin(final Map<String, String> authInfo,String url ){
     HttpClient2.httpPostString(url, LOG_TAG , new HttpCallback<String>() {

         @Override
         public void onSuccess(String response) {
        	Map<String,String>	info = new HashMap<String,String>();
             String xml = response;
            	Logger.debug(LOG_TAG, LOG_TAG + "xml:" + xml);
         	 String userId = parseUserIdFromXml(xml);
         	 if (userId != null) {
      	        fetchUserInfo(userId,  authInfo.get("source"),  authInfo.get("openid"));
         	   } else {
         		  info.put("flag", SERVER_ABNORMAL_DATA_FLAG);
         		  handleLoginResult(info);
         	   }
         }

       @Override
       public void onFail() {
    	   handleLoginResult(null);
       }
      }, authInfo);     
	}
	
	/**
	 * The same userId fills both arguments of getUserUrl. A successful response is parsed into the
	 * final result map, while a null body or a failed request becomes handleLoginResult(null),
	 * reported as HTTP_TIMPOUT.
	 */
	private void fetchUserInfo(final String userId, final String source, final String openId){
		HttpClient2.httpGetotherString(ApiUrls.getUserUrl(userId ,userId) , LOG_TAG, new HttpCallback<String>() {

			@Override
			public void onSuccess(String response) {
				Map<String,String>	info = new HashMap<String,String>();
				String xml = response;
            	Logger.debug(LOG_TAG, LOG_TAG + "xml:" + xml);
            	Map<String,String> userInfo = (xml == null)? null : parseUserInfo(xml, userId,  source, openId);
            	handleLoginResult(userInfo);
			}
			@Override
			public void onFail() {
				handleLoginResult(null);
				
			}
		});
               
	}
	
	/**
	 * Adds openId, source and userId to the parsed profile; these three come from the login chain,
	 * not from the profile XML. Returns null only for null xml.
	 */
	private Map<String,String> parseUserInfo(String xml,final String userId,final String source ,final String openId){
		Map<String,String> userInfo = null;
			        if (xml != null) {
				userInfo = parseUserXml(xml);
				userInfo.put("openId", openId);
				userInfo.put("source", source);
				userInfo.put("userId", userId);
			}
		return userInfo;
	}
	
	/**
	 * Reads nickname, user_photo, coverid, followersCount and fansCount elements. The map built
	 * below always holds these five keys, with null for any element that is absent or not reached
	 * before a parse error, and later duplicates overwrite earlier ones.
	 */
	private Map<String,String> parseUserXml(String xml){
    	
   	 	Map<String,String> info = null;
    	 XmlPullParser parser = Xml.newPullParser();  
            
		// 登录成功
		String nickName=null;
		String headUrl=null;
		String coverid=null;
		String followersCount=null;
		String fansCount=null;
				try {
					parser.setInput(new StringReader(xml));
					int event = parser.getEventType();
					while (event != XmlPullParser.END_DOCUMENT) {
						Logger.debug(LOG_TAG, LOG_TAG + "event:" + event);
						switch (event) {
						case XmlPullParser.START_TAG:
						   		Logger.debug(LOG_TAG,"parser.getname:"+ parser.getName());
								if (parser.getName().equals("nickname")) {
										nickName = readElementText(parser);
								}
								if (parser.getName().equals("user_photo")) {
										headUrl = readElementText(parser);
								}
								if (parser.getName().equals("coverid")) {
										coverid = readElementText(parser);
								}
								if (parser.getName().equals("followersCount")) {
										followersCount = readElementText(parser);
								}
								if (parser.getName().equals("fansCount")) {
										fansCount = readElementText(parser);
								}
								break;
						}
                      
						event = parser.next();
					}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}			
				info = new HashMap<String, String>();
				info.put("nickName", nickName);
				info.put("headUrl", headUrl);
				info.put("coverid",coverid);
				info.put("followersCount", followersCount);
				info.put("fansCount", fansCount);
        return info;
	

	}
	
	/**
	 * Maps each platform's profile keys onto nickName, headUrl, openId and source. QQ uses
	 * screen_name, openid and profile_image_url; SINA parses the JSON string under result and
	 * reads screen_name, id and profile_image_url from it; WEIXIN uses nickname, openid and
	 * headimgurl. Any other platform gives null fields and source "-1".
	 */
	private Map<String, String> convertMediaInfo(Map<String, String> info, SHARE_MEDIA media) {
		String openId = null;
		String nickName = null;
		String headUrl = null;
		int sourceId = mediaToSource(media);
		String source = "" + sourceId;
		switch (media) {
		case QQ:
			nickName = info.get("screen_name");
			openId = info.get("openid");
			headUrl = info.get("profile_image_url");
			break;
		case SINA:
			String possibleJsonResult = info.get("result");
			// All three SINA fields come from this parsed object, not from the top-level profile
			// map.
			JSONObject result = JSON.parseObject(possibleJsonResult);
			nickName = result.getString("screen_name");
			openId = result.getString("id");
			headUrl = result.getString("profile_image_url");
			break;
		case WEIXIN:
			nickName = info.get("nickname");
			openId = info.get("openid");
			headUrl = info.get("headimgurl");
			// trick:132的数字头像
			if (!TextUtils.isEmpty(headUrl) && headUrl.length() > 5) {
				headUrl = headUrl.substring(0, headUrl.length() - 2) + "/132";
			}
			break;
		default:
			break;
		}
		Map<String, String> loginInfo = new HashMap<String, String>();
		loginInfo.put("nickName", nickName);
		loginInfo.put("headUrl", headUrl);
		loginInfo.put("openId", openId);
		loginInfo.put("source", source);
		return loginInfo;
	}
	
	/**
	 * Returns the text of the last userid element, or null when the XML is null, has no userid, or
	 * fails to parse before one is read. The successful element is read only for logging, but
	 * reading it still moves the parser past its text.
	 */
	private String parseUserIdFromXml(String xml){
		String userId=null;
    	
	        if (xml != null) {
	        	 XmlPullParser parser = Xml.newPullParser();  
	                try { 
	                        parser.setInput(new StringReader(xml));
	                        int event = parser.getEventType();
	                        while(event != XmlPullParser.END_DOCUMENT){
	                       	 Logger.debug(LOG_TAG, LOG_TAG + "event:" + event);
	                                switch(event){
	                                case XmlPullParser.START_TAG:
	                               	 Logger.debug(LOG_TAG, "parser.getname:" + parser.getName());
	                                if(parser.getName().equals("successful")){
	                               	 Logger.debug(LOG_TAG, "parser.getText:" + readElementText(parser));
	                       
	                                }
	                                if(parser.getName().equals("userid")){
	                               	 userId = readElementText(parser);
	                                }
	                                break;
	                                }
	                                event = parser.next();
	                        }
	                }catch(XmlPullParserException e){
                        	e.printStackTrace();
                    }catch(IOException e){
                        	e.printStackTrace();
                    }
	        }
	    	return userId;
	}
	
	
	/**
	 * Turns a result into a finishState and an analytics event. Null means a failed request or an
	 * empty response: HTTP_TIMPOUT, event 2. A known flag gives its failure state, event 2. Any
	 * other map, including one whose flag matches none of the four, is treated as a successful
	 * profile.
	 */
	private void handleLoginResult(Map<String,String> loginResult){
		if (loginResult != null) {
			String flag = loginResult.get("flag");
			if(flag != null){
				   if (flag.equals(ABNORMAL_DATA_FLAG)) {
						 loginCallback.logfinish(Login.finishState.AUTH_FAIL, null);
						 reportLoginEvent(2);
						return; 
					}
				   if (flag.equals(SERVER_ABNORMAL_DATA_FLAG)) {
						 loginCallback.logfinish(Login.finishState.LOGIN_SERVER_FAIL, null);
						 reportLoginEvent(2);
						return; 
					}
				   if (flag.equals(KKPORT_ABNORMAL_DATA_FLAG)) {
						 loginCallback.logfinish(Login.finishState.KONKA_PASSPORT_FAIL, null);
						 reportLoginEvent(2);
						return; 
					}
				   if (flag.equals(KKFORUM_ABNORMAL_DATA_FLAG)) {
						 loginCallback.logfinish(Login.finishState.KONKA_FORUM_FAIL, null);
						 reportLoginEvent(2);
						return; 
					}
			}
					
			String userId=loginResult.get("userId");	
			String nickName=loginResult.get("nickName");	
			String headUrl =loginResult.get("headUrl");					
			 String coverid =loginResult.get("coverid");				
			String followersCount =loginResult.get("followersCount");
			String fansCount =loginResult.get("fansCount");
			Logger.info("cbb", "userId="+userId+"  nickName="+nickName+"  headUrl="+headUrl);
			Logger.info("cbb", "coverid="+coverid+"  followersCount="+followersCount+"  fansCount="+fansCount);
				 
				 // The UserInfo setters run before reportLoginEvent(1), which reads the user id
				 // and name back from UserInfo for the sign-in event.
				 UserInfo.getInstance().setCoverid(coverid);
				 
				 UserInfo.getInstance().setFollowersCount(followersCount);
				 UserInfo.getInstance().setFansCount(fansCount);	
				 
			//记录登录用户信息
			UserInfo.getInstance().setUserid(userId);
			UserInfo.getInstance().setUserName(nickName);
			UserInfo.getInstance().setHeadUrl(headUrl);

			//信息存入本地，保持程序登录状态
			LoginPrefs.saveLoginInfo(activity, loginResult);
			
			
			// The callback gets the same map that was handed to LoginPrefs, including openId,
			// source and userId.
			loginCallback.logfinish(Login.finishState.SUCCESS, loginResult);
			 
			reportLoginEvent(1);

		} else {
			loginCallback.logfinish(Login.finishState.HTTP_TIMPOUT, null);
			reportLoginEvent(2);
		}

	}

	/**
	 * Runs processLoginInfo off the UI thread on params[0] with the source id given here. It then
	 * passes the returned map to handleLoginResult on the UI thread, reading only the first
	 * parameter map.
	 */
	class LoginTask extends AsyncTask<Map<String ,String>, Integer, Map<String,String>>{
		int sourceId ;
		public LoginTask(int source){
		    this.sourceId = source;
		}
		 
		@Override
		protected Map<String,String> doInBackground(Map<String ,String> ... params ) {
			return computeLoginInfo(params);
		}
		
		protected Map<String,String> computeLoginInfo(Map<String ,String> ... params){
			Map<String,String> loginInfo = params[0];
			return processLoginInfo(loginInfo, sourceId);
		}
		
		 @Override  
	      protected void onPostExecute(Map<String,String> showInfo) { 
	         handleResult(showInfo);
	       }  
		 
		 protected void handleResult(Map<String,String> loginResult){
			 handleLoginResult(loginResult);
		 }
		 
		
	}
	
	
	/**
	 * Status 1 records success and a sign-in with the user id and name from UserInfo, and 2
	 * records failure; every call first records the login-count event. The label comes from a
	 * string resource chosen by loginMedia's constant name, and a name not listed leaves it empty.
	 * loginMedia must already be set by a login call, since its name() is read here.
	 */
	private void reportLoginEvent(int status){
		 String platform = loginMedia.name();
	 	 String media = "";
	 	if(platform.equals("QQ")){
	 		 media = activity.getResources().getString(R.string.umeng_socialize_text_qq_key);
	 	}else if(platform.equals("WEI_XIN")){
	 		 media = activity.getResources().getString(R.string.umeng_socialize_text_weixin_key);
	 	}else if(platform.equals("SINA")){
	 		 media = activity.getResources().getString(R.string.umeng_socialize_text_sina_key);
	 	}else if(platform.equals("KONKA_FORUM")){
	 		 media = activity.getResources().getString(R.string.lxlogin_konka_communicate_number);
	 	}else if(platform.equals("KONKA_PASSPORT")){
	 		 media = activity.getResources().getString(R.string.lxlogin_konka_pass_number);
	 	}
	 	 AnalyticsEvents.onMobclickAgentEvent(activity, "My_Login", activity.getResources().getString(R.string.umeng_person_login_count),media);
		 switch(status){
		 	case 1:
		 		AnalyticsEvents.onMobclickAgentEvent(activity, "My_Login", activity.getResources().getString(R.string.umeng_person_login_success),media);
		 		//友盟统计:登录成功
		 		AnalyticsEvents.onMobclickAgentSignIn(platform, UserInfo.getInstance().getUserid(activity), UserInfo.getInstance().getUserName(activity));
		 		
		 		break;
		 	case 2:
		 		AnalyticsEvents.onMobclickAgentEvent(activity, "My_Login", activity.getResources().getString(R.string.umeng_person_login_fail),media);
		            break;
		}
	}
	
	
}
