/*
 * Fetches lists of followed users and of fans, a single user's details, and the outcome of follow
 * and unfollow requests, then reports each result through a callback. Each public request method
 * builds a URL with ApiUrls and fetches it through HttpClient2 with the caller's cookie. It then
 * parses the XML reply with the static pull-parser helpers below and passes the result to one of
 * the callback interfaces given at construction. List replies become one UserDetail per data
 * element, a single-user reply fills one UserDetail, and follow replies are reduced to a flag
 * string mapped onto ActionResult. Failed requests produce no callback.
 */
package com.obdano.multiscreenHelper.onlineVideo.entity;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.network.HttpClient2;
import com.obdano.multiscreenHelper.onlineVideo.data.UserDetail;
import com.obdano.multiscreenHelper.onlineVideo.data.UserInfo;
import com.obdano.multiscreenHelper.util.ApiUrls;
import com.obdano.multiscreenHelper.util.Logger;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AttentionAndFans {
    private static String TAG = "AttentionAndFans";
    private Context context;
    /**
     * Each callback is set only by the constructors that take it and stays null otherwise, and
     * each request method calls exactly one of them, so an instance must be built with the
     * callback its requests will use.
     */
    private FollowersCallback followersCallback;
    private FansCallback fansCallback;
    private UserInfoCallback userInfoCallback;
    private AttentionUserCallback attentionCallback;
    private CancelUserCallback cancelCallback;

    public AttentionAndFans(Context context,FollowersCallback followersCallback){
        this.context=context;
        this.followersCallback=followersCallback;
    }

    public AttentionAndFans(Context context,FansCallback fansCallback){
        this.context=context;
        this.fansCallback=fansCallback;
    }

    public AttentionAndFans(Context context,UserInfoCallback userInfoCallback){
        this.context=context;
        this.userInfoCallback=userInfoCallback;
    }

    /**
     * Pairs the follow and unfollow callbacks so one instance can toggle a follow state;
     * getUserInfo, getFollowers and getFans need one of the other constructors.
     */
    public AttentionAndFans(Context context,AttentionUserCallback attentionCallback,CancelUserCallback cancelCallback){
        this.context=context;
        this.attentionCallback=attentionCallback;
        this.cancelCallback=cancelCallback;
    }

    /**
     * Adds the user-info callback so that getUserInfo, attentionUser and cancelUser can all be
     * used on one instance.
     */
    public AttentionAndFans(Context context, AttentionUserCallback attentionCallback, UserInfoCallback userInfoCallback, CancelUserCallback cancelCallback){
        this.context=context;
        this.attentionCallback=attentionCallback;
        this.userInfoCallback=userInfoCallback;
        this.cancelCallback=cancelCallback;
    }

    /**
     * 获取关注列表
     * @param userid
     * @param onlyuserid
     * @param cookie
     */
    public void getFollowers(String userid, String onlyuserid, int start, int end, final String cookie){
        // The paging bounds go into the URL as decimal strings, so start 0 and end 20 become "0"
        // and "20"; what the range means is left to the server.
        String url = ApiUrls.getfollowerdetailsUrl(userid, onlyuserid, "" + start, "" + end);
        Logger.debug(TAG, "ThirdPartyLogIn url:" + url);
        HttpClient2.httpGetotherString(url, cookie, new HttpClient2.HttpCallback<String>() {
            @Override
            public void onSuccess(String data) {
                // A null or empty body produces no callback at all, the same as a failed request,
                // so the caller sees no result in either case.
                if (!TextUtils.isEmpty(data)) {
                    // The list may be partial if the XML breaks part-way, because the parser
                    // returns the entries it completed before the error.
                    followersCallback.CompletionFollwers(AttentionAndFans.interpretUserInfoListXml(data));
                }
            }

            // Network failures end here without notifying followersCallback.
            @Override
            public void onFail() {

            }
        });
    }

    /**
     * 获取粉丝列表
     * @param touserid
     * @param onlyuserid
     * @param cookie
     */
    public void getFans(String touserid, String onlyuserid, int start, int end, final String cookie){
        // Same flow as getFollowers, but keyed by the user whose fans are listed, and reported
        // through fansCallback.
        String url = ApiUrls.getfansDetailsUrl(touserid, onlyuserid, "" + start, "" + end);
        Logger.debug(TAG, "ThirdPartyLogIn url:" + url);
        HttpClient2.httpGetotherString(url, cookie, new HttpClient2.HttpCallback<String>() {
            @Override
            public void onSuccess(String data) {
                if (!TextUtils.isEmpty(data)) {
                    fansCallback.CompletionFans(AttentionAndFans.interpretUserInfoListXml(data));
                }
            }

            @Override
            public void onFail() {

            }
        });
    }

    /**
     * 获取用户信息
     * @param touserid
     * @param onlyuserid
     * @param cookie
     */
    public void getUserInfo(String touserid, String onlyuserid,final String cookie){
        String url = ApiUrls.getUserUrl(touserid, onlyuserid);
        Logger.debug(TAG, "ThirdPartyLogIn url:" + url);
        HttpClient2.httpGetotherString(url, cookie, new HttpClient2.HttpCallback<String>() {
            @Override
            public void onSuccess(String data) {
                if (!TextUtils.isEmpty(data)) {
                    // interpretUserInfoXml returns a UserDetail even when none of its tags occur,
                    // so the callback can receive an object with no fields filled.
                    userInfoCallback.CompletionGetUserInfo(AttentionAndFans.interpretUserInfoXml(data));
                }
            }
            @Override
            public void onFail() {

            }
        });

    }

    /**
     * 关注用户
     * @param touserid
     * @param onlyuserid
     * @param cookie
     */
    public void attentionUser(String touserid, String onlyuserid, final String cookie){
        String url = ApiUrls.getattentionUserUrl(touserid, onlyuserid);
        Logger.debug(TAG, "ThirdPartyLogIn url:" + url);
        HttpClient2.httpGetotherString(url, cookie, new HttpClient2.HttpCallback<String>() {
            @Override
            public void onSuccess(String data) {
                // Unlike cancelUser, an empty body is filtered out here, so an empty reply yields
                // no callback instead of HTTP_TIMEOUT.
                if (!TextUtils.isEmpty(data)) {
                    Logger.debug(TAG,"data:"+data);
                    String attentionFlag = parseAttentionFlag(data);
                    // The flag maps "1" to ATTENTION_SUCCESS and "-1" to HAVE_ATTENTION_THE_USER.
                    // A missing attentionflag element, empty text or any other value such as "0"
                    // maps to HTTP_TIMEOUT.
                    if(TextUtils.isEmpty(attentionFlag)){
                        attentionCallback.CompetionAttentionUser(ActionResult.HTTP_TIMEOUT);
                    }else if(attentionFlag.equals("-1")){
                        attentionCallback.CompetionAttentionUser(ActionResult.HAVE_ATTENTION_THE_USER);
                    }else if(attentionFlag.equals("1")){
                        attentionCallback.CompetionAttentionUser(ActionResult.ATTENTION_SUCCESS);
                    }else{
                        attentionCallback.CompetionAttentionUser(ActionResult.HTTP_TIMEOUT);
                    }
                }
            }
            @Override
            public void onFail() {

            }
        });
    }

    /**
     * 取消关注用户
     * @param touserid
     * @param onlyuserid
     * @param cookie
     */
    public void cancelUser(String touserid, String onlyuserid,final String cookie){
        String url = ApiUrls.getCancelAttentionUserUrl(touserid, onlyuserid);
        Logger.debug(TAG, "ThirdPartyLogIn url:" + url);
        HttpClient2.httpGetotherString(url, cookie, new HttpClient2.HttpCallback<String>() {
            @Override
            public void onSuccess(String data) {
                // The body is parsed without an emptiness check; parseCancelAttentionFlag returns
                // null for empty input, and that is reported as HTTP_TIMEOUT.
                String attentionFlag = parseCancelAttentionFlag(data);
                Logger.debug(TAG,"cancelUser:"+attentionFlag);
                if(TextUtils.isEmpty(attentionFlag)){
                    cancelCallback.CompletioncancelUser(ActionResult.HTTP_TIMEOUT);
                }else if(attentionFlag.equals("-1")){
                    cancelCallback.CompletioncancelUser(ActionResult.HAVE_CANCEL_ATTENTION_THE_USER);
                }else if(attentionFlag.equals("1")){
                    cancelCallback.CompletioncancelUser(ActionResult.CANCEL_ATTENTION_SUCCESS);
                }else{
                    cancelCallback.CompletioncancelUser(ActionResult.HTTP_TIMEOUT);
                }
            }

            @Override
            public void onFail() {

            }
        });
    }

    /**
     * Collects one UserDetail per data element. Null or empty input gives null, and a document
     * with no data element gives an empty list. On a parse or IO error it returns the entries
     * completed before the failure.
     */
    public static List<UserDetail> interpretUserInfoListXml(String xmlString) {
        Log.v(TAG, "xmlString: " + xmlString);
        if (xmlString == null || xmlString.equals("")) return null;

        XmlPullParser parser = Xml.newPullParser();
        UserDetail userDetail = null;
        List<UserDetail> UserDetailList = new ArrayList<UserDetail>();

        try {
            int eventType = parser.getEventType();
            parser.setInput(new StringReader(xmlString));

            // Walks every event until END_DOCUMENT; the field helper consumes a field's text and
            // stops on its end tag, so next() here continues with the following sibling.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                Logger.debug(TAG, TAG + "event:" + eventType);
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        Logger.debug(TAG, "parser.getname:" + parser.getName());
                        // A data start tag opens a new entry; start tags seen while no entry is
                        // open, such as an outer wrapper, are ignored because userDetail is null.
                        if ("data".equals(parser.getName())) {
                            userDetail = new UserDetail();
                        } else if (userDetail != null) {
                            parseUserField(parser, userDetail);
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        // Closing data appends the entry and resets it, so field tags that appear
                        // between entries cannot overwrite an object already in the list.
                        if ("data".equals(parser.getName())) {
                            UserDetailList.add(userDetail);
                            userDetail = null;
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return UserDetailList;
    }
    /**
     * Sets one field from the current start tag by name. Unknown tag names are skipped without
     * consuming their text, and their children then arrive as separate start tags in the caller's
     * loop.
     */
    private static void parseUserField(XmlPullParser parser, UserDetail userDetail) throws XmlPullParserException, IOException {
        String element = parser.getName();
        // userid is checked in its own if rather than in the else-if chain; the later checks still
        // cannot match, because element was captured before reading and holds a different name.
        if ("userid".equals(element)) {
            {
                // readElementText returns an empty string rather than null for an empty element,
                // so equals is always called on a string. The comparison with the id held by
                // UserInfo flags the logged-in user's own entry.
                String userid = readElementText(parser);
                userDetail.setUserid(userid);
                // mark the entry that belongs to the logged-in user
                if (userid.equals(UserInfo.getInstance().getUserid(MyApplication
                        .instance.getApplicationContext()))) {
                    userDetail.setLoginUser(true);
                } else {
                    userDetail.setLoginUser(false);
                }
            }
        }
        if ("nickname".equals(element)) {
            userDetail.setUserName(readElementText(parser));
        } else if ("user_photo".equals(element)) {
            userDetail.setHeadUrl(readElementText(parser));
        } else if ("active_degree".equals(element)) {
            try {
                userDetail.setActive_degree(Integer.parseInt(readElementText(parser)));
            } catch (NumberFormatException e) {
                // an empty or non-numeric value keeps the default
            }
        } else if ("mutual_fan".equals(element)) {
            try {
                userDetail.setMutual_fan(Integer.parseInt(readElementText(parser)));
            } catch (NumberFormatException e) {
                // an empty or non-numeric value keeps the default
            }
        } else if ("fanscount".equals(element)) {
            String fanscount=readElementText(parser);
            // The literal text "null" counts as empty, so <fanscount>null</fanscount> and
            // <fanscount/> both store "", while "12" is stored as "12".
            if(!TextUtils.isEmpty(fanscount)&&!fanscount.equals("null")){
                userDetail.setFansCount(fanscount);
            }else{
                userDetail.setFansCount("");
            }
        } else if ("followercount".equals(element)) {
            // Same handling as fanscount: empty text or "null" becomes "".
            String followercount=readElementText(parser);
            if(!TextUtils.isEmpty(followercount)&&!followercount.equals("null")){
                userDetail.setFollowersCount(followercount);
            }else{
                userDetail.setFollowersCount("");
            }
        } else if ("isfan".equals(element)) {
            String isfan=readElementText(parser);
            // "0" and "1" set the follow state; any other text leaves the previous value in place.
            if(isfan.equals("0")){
                userDetail.setIsfollowers(false);
            }else if(isfan.equals("1")){
                userDetail.setIsfollowers(true);
            }
        }
    }
    /**
     * Fills a single UserDetail from a reply that describes one user. Every start tag is offered
     * to parseUserInfoField whatever its nesting, so a matching tag anywhere sets the field and a
     * later duplicate overwrites an earlier one. Null or empty input gives null, and a parse error
     * gives the partly filled object.
     */
    public static UserDetail interpretUserInfoXml(String xmlString) {
        if (TextUtils.isEmpty(xmlString)) return null;
        XmlPullParser parser = Xml.newPullParser();
        UserDetail userDetail = new UserDetail();
        try {
            int eventType = parser.getEventType();
            parser.setInput(new StringReader(xmlString));
            while (eventType != XmlPullParser.END_DOCUMENT) {
                Logger.debug(TAG, TAG + "event:" + eventType);
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        parseUserInfoField(parser, userDetail);
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return userDetail;
    }
    /**
     * Tag names here are followersCount and fansCount in camel case, unlike followercount and
     * fanscount in list replies. After readElementText the parser sits on the same element's end
     * tag, so getName() still returns that name and no later if can match a second time.
     */
    private static void parseUserInfoField(XmlPullParser parser, UserDetail userDetail) throws XmlPullParserException, IOException {
        Logger.debug(TAG, "parser.getname:" + parser.getName());
        if (parser.getName().equals("nickname")) {
            userDetail.setUserName(readElementText(parser));
        }
        if (parser.getName().equals("user_photo")) {
            userDetail.setHeadUrl(readElementText(parser));
        }
        if (parser.getName().equals("coverid")) {
            userDetail.setCoverid(readElementText(parser));
        }
        if (parser.getName().equals("followersCount")) {
            userDetail.setFollowersCount(readElementText(parser));
        }
        if (parser.getName().equals("fansCount")) {
            userDetail.setFansCount(readElementText(parser));
        }
        if (parser.getName().equals("watchcount")) {
            // A missing or non-numeric watchcount stores 0, whereas the list parser leaves
            // active_degree unchanged on bad numbers. The broad catch also swallows an XML error
            // raised while reading this element's text.
            int watchCount = 0;
            try {
                watchCount = Integer.parseInt(readElementText(parser));
            } catch (Exception e) {

            }

            userDetail.setWatchCount(watchCount);
        }
        if(parser.getName().equals("isfan")){
            String isfan=readElementText(parser);
            // Only "1" marks the user as followed; "0", empty or any other text stores false,
            // unlike the list parser, which ignores unknown values.
            if(isfan!=null&&isfan.equals("1")){
                userDetail.setIsfollowers(true);
            }else{
                userDetail.setIsfollowers(false);
            }
        }
    }
    /**
     * Returns the text of the attentionflag element, taking the last one if several appear. It
     * returns null when the input is empty, the element is absent, or the XML fails before the
     * element is reached.
     */
    private static String parseAttentionFlag(String xmlString){
        String attentionflag = null;
        if(!TextUtils.isEmpty(xmlString)){
            XmlPullParser parser = Xml.newPullParser();
            try {
                int eventType = parser.getEventType();
                parser.setInput(new StringReader(xmlString));
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    Logger.debug(TAG, TAG + "event:" + eventType);
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            Logger.debug(TAG,"parser.getname:"+parser.getName());
                            if(parser.getName().equals("attentionflag")){
                                attentionflag=readElementText(parser);
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            break;
                    }
                    eventType = parser.next();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return attentionflag;
    }
    /**
     * Same scan as parseAttentionFlag, but for the cancelattentionflag element.
     */
    private static String parseCancelAttentionFlag(String xmlString){
        String attentionflag = null;
        if(!TextUtils.isEmpty(xmlString)){
            XmlPullParser parser = Xml.newPullParser();
            try {
                int eventType = parser.getEventType();
                parser.setInput(new StringReader(xmlString));
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    Logger.debug(TAG, TAG + "event:" + eventType);
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            Logger.debug(TAG,"parser.getname:"+parser.getName());
                            if(parser.getName().equals("cancelattentionflag")){
                                attentionflag = readElementText(parser);
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            break;
                    }
                    eventType = parser.next();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return attentionflag;
    }
    /**
     * 获取节点内容
     *
     * @param parser
     * @return
     * @throws XmlPullParserException
     * @throws IOException
     */
    private static String readElementText(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        // nextText expects the parser on a start tag and returns the element's text, or an empty
        // string for an empty element. An element with child elements makes it throw, which ends
        // the whole parse in the caller's catch block.
        String result = parser.nextText();
        // Ensures the parser is left on the end tag, so the caller's next() moves past this
        // element rather than reading it again.
        if (parser.getEventType() != XmlPullParser.END_TAG) {
            parser.nextTag();
        }
        return result;
    }
    public enum ActionResult {
        /**
         * The request methods report this whenever a successful reply carries no recognised flag;
         * failed requests report nothing.
         */
        HTTP_TIMEOUT,//请求失败
        HAVE_ATTENTION_THE_USER,//已存在该关注用户
        HAVE_CANCEL_ATTENTION_THE_USER,//不存在该关注用户
        ATTENTION_SUCCESS,//关注成功
        CANCEL_ATTENTION_SUCCESS//取消成功
    }
    /**
     * 回调接口
     */
    public interface FollowersCallback {//获取关注列表回调
        /**
         * Receives the list from interpretUserInfoListXml, which is never null here because empty
         * bodies are filtered out before parsing.
         */
        public void CompletionFollwers(List<UserDetail> userDetails);
    }
    public interface FansCallback {//获取粉丝列表回调
        public void CompletionFans(List<UserDetail> userDetails);
    }
    public interface UserInfoCallback {//获取用户信息回调
        /**
         * Receives the object from interpretUserInfoXml, non-null for the same reason, though its
         * fields may be unset.
         */
        public void CompletionGetUserInfo(UserDetail userDetails);
    }

    public interface AttentionUserCallback{//关注用户回调
        public void CompetionAttentionUser(ActionResult result);
    }

    public interface CancelUserCallback{//取消关注用户回调
        public void CompletioncancelUser(ActionResult result);
    }
}
