/*
 * Parses JSON app data from an external open API into AppInfo objects tagged with channel "db".
 * These are appended to the appInfos list used by the base class, and the successful flag is set
 * to "yes" once an app is read. parse handles list responses whose apps sit under the keys "1",
 * "2" and so on, with the count under "allnum". parseDetail handles a single-app object that also
 * carries a summary and a screenshot list.
 */
package com.obdano.multiscreenHelper.app.util;

import android.text.TextUtils;

import com.obdano.multiscreenHelper.app.base.CategoryAppListInfoParse;
import com.obdano.multiscreenHelper.app.entity.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DbAppListInfoParser extends CategoryAppListInfoParse{

    @Override
    public void parse(String json) throws Exception {
        JSONObject jsonObject = new JSONObject(json);
        int length = jsonObject.length();
        
        // Tries keys "1" through length-1, which assumes one non-app key such as allnum. An object
        // with allnum and apps 1..20 has length 21, so i runs 1..20; a missing number is skipped
        // by the null check, and keys numbered length or more are not visited.
        for(int i = 1; i < length; i++) {
            JSONObject optJSONObject = jsonObject.optJSONObject(""+i);
            if(null != optJSONObject) {
                AppInfo appInfo = new AppInfo();
                appInfo.setChannel("db");
                // optString returns "" for a missing key, so baoming is used whenever packname is
                // absent or empty.
                if(!TextUtils.isEmpty(optJSONObject.optString("packname"))) {
                    appInfo.setPackageName(optJSONObject.optString("packname"));
                }
                else
                {
                    appInfo.setPackageName(optJSONObject.optString("baoming"));
                }
                appInfo.setId(optJSONObject.optString("appid"));
                appInfo.setName(optJSONObject.optString("apptitle"));
                appInfo.setVersion(optJSONObject.optString("appver"));
                appInfo.setVersionCode(optJSONObject.optString("versionCode"));
                appInfo.setIconUrl(optJSONObject.optString("appico"));
                appInfo.setSize(optJSONObject.optString("appsize"));
                appInfo.setUpdateTime(optJSONObject.optString("lastapp"));
                appInfo.setDownLoadCount(optJSONObject.optString("downnum"));
                appInfo.setDownLoadUrl(optJSONObject.optString("downurl"));
                appInfos.add(appInfo);
                
                // Set for each app read, so a response with no apps leaves successful at its
                // earlier value.
                this.setSuccessful("yes");
            }
        }
        
        // Expects allnum as a JSON string, and an absent key leaves total null.
        String total = (String)jsonObject.opt("allnum");
        this.setTotal(total);
    }

    @Override
    public void parseDetail(String json) throws Exception {
        JSONObject optJSONObject = new JSONObject(json);
        if(null != optJSONObject) {
            AppInfo appInfo = new AppInfo();
            appInfo.setChannel("db");
            appInfo.setId(optJSONObject.optString("appid"));
            appInfo.setName(optJSONObject.optString("apptitle"));
            appInfo.setPackageName(optJSONObject.optString("packname"));
            appInfo.setVersion(optJSONObject.optString("appver"));
            appInfo.setVersionCode(optJSONObject.optString("versionCode"));
            appInfo.setIconUrl(optJSONObject.optString("appico"));
            appInfo.setSize(optJSONObject.optString("appsize"));
            appInfo.setUpdateTime(optJSONObject.optString("lastapp"));
            appInfo.setDownLoadCount(optJSONObject.optString("downnum"));
            appInfo.setDownLoadUrl(optJSONObject.optString("downurl"));
            appInfo.setDescription(optJSONObject.optString("summary"));
            // optString gives "" for a missing piclist, which yields an empty list. Empty segments
            // are skipped, so "a.jpg,,b.jpg" gives [a.jpg, b.jpg].
            String optJSONArray = optJSONObject.optString("piclist");
            if(null != optJSONArray) {
                String[] split = optJSONArray.split(",");
                List<String> list = new ArrayList<String>();
                for(int i = 0; i < split.length; i++)
                    if(!TextUtils.isEmpty(split[i])) list.add(split[i]);
                
                appInfo.setCutPic(list);
            }
            
            appInfos.add(appInfo);
            this.setSuccessful("yes");
        }
    }

    
}
