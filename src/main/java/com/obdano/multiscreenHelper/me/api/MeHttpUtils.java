/*
 * Builds signed parameter maps for a profile update and for a second-level comment, uploads a
 * profile image as a multipart POST, and parses a simple XML reply into a map from id to text.
 * Each sign is the MD5 from Md5Utils of a "name=value&..." string that ends in "&key=" plus
 * SIGN_KEY, and it is computed over only some of the fields that are sent. Uploads go through one
 * lazily built, pooled Apache HttpClient that all callers share.
 */
package com.obdano.multiscreenHelper.me.api;

import com.obdano.multiscreenHelper.onlineVideo.utils.Md5Utils;
import com.obdano.multiscreenHelper.util.ApiUrls;
import com.obdano.multiscreenHelper.util.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class MeHttpUtils {

    /**
     * Appended as the last "key=" field of every signed string in this class, and also read by
     * WatchHistoryParams.
     */
    public static final String SIGN_KEY = "YOUR_SIGN_KEY";

    /**
     * Built once by createHttpClient and reused by every upload.
     */
    private static HttpClient httpClient;
    private static String TAG="MeHttpData";

    /**
     * The sign covers only userid, head_photo, sex and birthday. nickname, location and
     * introduction go into the map but are not signed.
     */
    public static Map<String, String> uploaduserinfo(String userid, String head_photo, String nickname, String sex,
                                                     String birthday, String location, String introduction) {

        StringBuilder sb = new StringBuilder();
        sb.append("userid=").append(userid).append("&head_photo=").append(head_photo).append("&sex=").append(sex).append("&birthday=")
        .append(birthday);
        // This is logged before spaces are removed, so it can differ from the text that is
        // actually hashed.
        Logger.debug(TAG,"paramStr:"+ sb);
        // Spaces are removed only from the signed text; the map values keep them. For example, a
        // head_photo of "a b.png" is signed as "ab.png" but sent as "a b.png".
        String paramStr = sb.toString().replace(" ","");
        String strSign = Md5Utils.MD5Encode(paramStr + "&key=" + SIGN_KEY);

        Map<String, String> params = new HashMap<String, String>();
        // userid is left out when it is null or empty. Each other field falls back to an empty
        // string, so its key is always present.
        if(userid!=null && !userid.equals("")){
            params.put("userid", userid);
        }
        if(head_photo !=null){
            params.put("head_photo", head_photo);
        }else{
            params.put("head_photo", "");
        }

        if(nickname!=null){
            params.put("nickname", nickname);
        }else{
            params.put("nickname", "");
        }

        if(sex!=null){
            params.put("sex", sex);
        }else{
            params.put("sex", "");
        }
        if(birthday!=null){
            params.put("birthday", birthday);
        }else{
            params.put("birthday", "");
        }

        if(location!=null){
            params.put("location", location);
        }else{
            params.put("location", "");
        }

        if(introduction!=null){
            params.put("introduction", introduction);
        }else{
            params.put("introduction", "");
        }

        if(strSign!=null && !strSign.equals("")){
            params.put("sign", strSign);
        }


        return params;

    }


    /**
     * Returns null when strSource is null, or when it lacks either the success marker or an
     * opening "<node id". Otherwise it returns one entry per element.
     */
    public static Map<Integer, String> parse(String strSource, String node) {
        Map<Integer, String> mapInfo = null;
        String[] allStr;
        if (strSource == null) {
            Logger.debug(TAG, "strSource is null");
        } else {
            Logger.debug(TAG, strSource);
            if (strSource.contains("<successful>yes</successful>") && strSource.contains("<" + node + " id")) {
                mapInfo = new HashMap<Integer, String>();
                // The cut runs from the first opening tag to just before the last closing tag. For
                // "<item id="3">abc</item><item id="5">def</item>", it yields `<item
                // id="3">abc</item><item id="5">def`, which splits into two chunks with no empty
                // trailing piece.
                String strMap = strSource.substring(strSource.indexOf("<" + node + " id"), strSource.lastIndexOf("</" + node + ">"));
                allStr = strMap.split("</" + node + ">");
                Integer key;
                String value;
                for (int i = 0; i < allStr.length; i++) {
                    // The key is the text between the first two double quotes of the chunk, so id
                    // must be the first quoted attribute. The value is everything after the first
                    // '>'. The example gives {3=abc, 5=def}, and a repeated id keeps the later
                    // value.
                    key = Integer.parseInt(allStr[i].substring(allStr[i].indexOf("\"") + 1, allStr[i].indexOf("\"", allStr[i].indexOf("\"") + 1)));
                    value = allStr[i].substring(allStr[i].indexOf(">") + 1, allStr[i].length());
                    mapInfo.put(key, value);
                }
            }
        }
        return mapInfo;
    }


    /**
     * @param userid       用户id
     * @param videoid      视频id
     * @param content      发表内容
     * @param commentid    评论id
     * @param atuserid     @“@”用户id
     */
    public static Map<String, String> getAddTwoLevelContentParams(String userid, String videoid, String content, String commentid, String atuserid) {
        // The signed text covers userid, videoid, commentid and atuserid, with null commentid or
        // atuserid written as empty. content is sent but not signed.
        StringBuilder sb = new StringBuilder();
        sb.append("userid=").append(userid).append("&videoid=").append(videoid).append("&commentid=").append(commentid == null ? "" : commentid).append
                ("&atuserid=").append(atuserid == null ? "" : atuserid);
        sb.append("&key=").append(SIGN_KEY);
        String strSign = Md5Utils.MD5Encode(sb.toString());
        ApiUrls.addContentUrl();

        Map<String, String> params = new HashMap<String, String>();
        if (userid != null && !userid.equals("")) {
            params.put("userid", userid);
        }
        if (videoid != null && !videoid.equals("")) {
            params.put("videoid", videoid);
        }
        if (content != null && !content.equals("")) {
            params.put("content", content);
        }

        if (commentid != null && !commentid.equals("")) {
            params.put("commentid", commentid);
        }

        // Unlike the other fields, atuserid is added even when it is an empty string.
        if (atuserid != null) {
            params.put("atuserid", atuserid);
        }

        if (strSign != null && !strSign.equals("")) {
            params.put("sign", strSign);
        }
        Logger.debug("", "mobileSearch sign:" + strSign);
        return params;

    }


    /**
     * The sign covers only "userid=<id>&key=<SIGN_KEY>". The file name and the file bytes are not
     * part of it.
     */
    public static String postIcon(String filePath, String userId, String fileName) {

        String postUrl = ApiUrls.postIconUrl();
        StringBuilder sb = new StringBuilder();
        sb.append("userid=").append(userId);
        sb.append("&key=").append(SIGN_KEY);
        String sign = Md5Utils.MD5Encode(sb.toString());
        return uploadFile(postUrl, filePath, fileName, userId, sign);
    }

    /**
     * Returns the response body as UTF-8 text only for HTTP 200. Any other status, or any
     * exception, which is caught and printed, gives null.
     */
    private static String uploadFile(String postUrl, String filePath, String fileName, String userId, String sign) {

        String uploadFileInfo = null;

        HttpClient httpclient = createHttpClient();

        HttpPost httppost = new HttpPost(postUrl);

        FileBody fileBody = new FileBody(new File(filePath));
        StringBody userIdBody = null;
        StringBody fileNameBody = null;
        StringBody signBody = null;
        HttpResponse response = null;
        HttpEntity resEntity = null;
        MultipartEntity reqEntity = null;
        try {
            userIdBody = new StringBody(userId);
            signBody = new StringBody(sign);

            // The server-side name is prefixed with the user id; for example, userId "42" and
            // fileName "a.jpg" give "42_a.jpg".
            fileNameBody = new StringBody(userId+"_"+fileName);

            reqEntity = new MultipartEntity();

            reqEntity.addPart("userid", userIdBody);
            reqEntity.addPart("file_name", fileNameBody);
            reqEntity.addPart("sign", signBody);
            reqEntity.addPart("file", fileBody);

            httppost.setEntity(reqEntity);
            response = httpclient.execute(httppost);
            int statusCode = response.getStatusLine().getStatusCode();
            if (HttpStatus.SC_OK == statusCode) {
                resEntity = response.getEntity();
                if (reqEntity != null) {
                    uploadFileInfo = EntityUtils.toString(resEntity, "utf-8");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Any unread content is consumed so that the pooled connection goes back to
            // ThreadSafeClientConnManager for the next upload.
            if (response != null && response.getEntity() != null) {
                try {
                    response.getEntity().consumeContent();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return uploadFileInfo;
    }


    /**
     * Synchronized so that simultaneous first calls build only one shared client.
     */
    private synchronized static HttpClient createHttpClient() {
        if (httpClient == null) {
            final HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            // With Expect: 100-continue, the server can reject the request before the file body is
            // sent.
            HttpProtocolParams.setUseExpectContinue(params, true);
            HttpProtocolParams.setUserAgent(params,
                    "Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");

            // The client waits 1000 ms for a pooled connection, 1000 ms to connect and 4000 ms
            // between socket reads.
            ConnManagerParams.setTimeout(params, 1000);

            HttpConnectionParams.setConnectionTimeout(params, 1000);

            HttpConnectionParams.setSoTimeout(params, 4000);

            SchemeRegistry schReg = new SchemeRegistry();
            schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            // A thread-safe manager is needed because the single client is shared across every
            // caller's thread.
            ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
            httpClient = new DefaultHttpClient(conMgr, params);
            // Routes like the platform's other HTTP clients: through the system proxy, if one is set.
            ((DefaultHttpClient) httpClient).setRoutePlanner(new ProxySelectorRoutePlanner(schReg, java.net.ProxySelector.getDefault()));
        }
        return httpClient;
    }

}
