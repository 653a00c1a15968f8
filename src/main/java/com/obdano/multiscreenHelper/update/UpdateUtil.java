/*
 * Static helpers that decide whether a server update is newer than the installed app, and that
 * build the signed version-check address. getVerCode and getVerName read the installed package's
 * version. getUpdate passes these, with the server's UpdateAppInfo, to getVersionUpdate.
 * getSeverAddr appends a type and an MD5 signature to versionUrl.
 */
package com.obdano.multiscreenHelper.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.util.Md5Util;

public class UpdateUtil {
	
    private static final String logTag = "Config";
    public static final String updateDir = "multiscreenHelper/update";
    public static final String apkName = "MultiscreenHelper.apk";
    /**
     * File name that UpdateDownloader.downloadApk uses inside updateDir.
     */
    public static final String apkFileName = "MultiscreenHelper.apk";
    public static final String versionUrl = "http://updates.example/BUSINESS/mall/getmultiscreenversion";
    
    static public int getVerCode(Context context)
    {
        // Stays -1 if the package manager cannot find this package.
        int verCode = -1;
        try
        {
            verCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e1)
        {
            Log.e(logTag, e1.getMessage());
        }
        
        return verCode;
    }
    
    static public String getVerName(Context context)
    {
        String verName = "";
        try
        {
            verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e1)
        {
            Log.e(logTag, e1.getMessage());
        }
        return verName;
        
    }
    
    static public String getAppName(Context context)
    {
        String appName = context.getResources().getText(R.string.app_name).toString();
        return appName;
        
    }

    static public boolean getUpdate(Context context, UpdateAppInfo info)
    {
    	// Any exception, such as a non-numeric version code or name part, lands in the empty catch
    	// and yields false.
    	try {
            // Missing or empty server version fields mean no update.
            if(info.getVersionName() == null || null == info.getVersionCode() || 
            		0 == info.getVersionName().length() || 0 == info.getVersionCode().length())
            {
                return false;
            } else
            {
                String localVerName = getVerName(context);
                return getVersionUpdate(info.getVersionName(), localVerName, Integer.valueOf(info.getVersionCode()).intValue(), getVerCode(context));
            }
        } catch (Exception localException) {
        		
			}

        return false;

    }
    
    static public boolean getVersionUpdate(String newVersionName, String curVersionName, int newVersionCode, int curVersionCode)
    {
        // Equal names skip straight to the version-code check.
        if(!newVersionName.equals(curVersionName))
        {
            String[] newParts = newVersionName.split("\\.");
            String[] curParts = curVersionName.split("\\.");
            int newLength = newParts.length;
            int curLength = curParts.length;
            int index = 0;
            // Compares dotted parts as integers from left to right, with absent parts counted as
            // 0. For example, "1.10" against "1.9" gives 10 > 9 and returns true. "1.0" against
            // "1" ties on every part and falls through to the code check.
            for (int maxLength = Math.max(newLength, curLength);index < maxLength;++index)
            {
                int newPart = 0;
                if(index < newLength)
                {
                    newPart = Integer.valueOf(newParts[index]);
                }
                int curPart = 0;
                if(index < curLength)
                {
                    curPart = Integer.valueOf(curParts[index]);
                }
                if(newPart > curPart)
                {
                    return true; //update for version name
                }
                if(newPart < curPart)
                {
                    return false; //installed version name is newer
                }
            }
        }

        // Reached when names are equal or numerically tied; for example, code 12 against installed
        // 11 returns true.
        if(newVersionCode <= curVersionCode)
        {
            return false; //no update is needed
        }

        return true; //same version name, but updated for version code
    }

    static public boolean getUpdate(Context context, UpdateAppInfo newInfo, UpdateAppInfo oldInfo)
    {
        // Unlike the two-argument getUpdate, missing fields here count as an update.
        if(newInfo.getVersionName() == null || newInfo.getVersionCode() == null || 0 == newInfo.getVersionName().length() || 0 == newInfo.getVersionCode().length())
        {
            return true;
        }

        // Names are compared only for equality, so any difference returns true without parsing.
        if(!newInfo.getVersionName().equals(oldInfo.getVersionName()))
        {
            return true;
        }

        // Both codes are parsed here without a catch, so a non-numeric value throws to the caller.
        if(Integer.valueOf(newInfo.getVersionCode()).intValue() > Integer.valueOf(oldInfo.getVersionCode()).intValue())
        {
            return true;
        }

        return false;
    }
    
    static public String getSeverAddr()
    {
        int type = 1003;
        String signKey = "YOUR_SIGN_KEY";
        // The sign parameter is the Md5Util.MD5Encode result of this string, so the key is not
        // placed in the query directly.
        String signSource = "type=" + type + "&key=" + signKey;
        return versionUrl + "?type=" + type + "&sign=" + Md5Util.MD5Encode(signSource);
    }
    
}
