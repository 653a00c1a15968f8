package com.obdano.multiscreenHelper.update;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.app.DownloadManager.Request;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.network.HttpClient2;
import com.obdano.multiscreenHelper.util.Logger;

import java.io.File;

public class UpdateDownloader {
    private Context context;
    private DownloadManager downloadManager;
    private DownloadStatusHelper statusHelper;
    
    public UpdateDownloader(Context context) {
        super();
        this.context = context;
        downloadManager=(DownloadManager)this.context.getSystemService(Context.DOWNLOAD_SERVICE);
        statusHelper = new DownloadStatusHelper(downloadManager);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public  Long downLoad(String url){
    	if(url == null || "".equals(url))
    		return -1L;
    	
    	String fileName = url.substring(url.lastIndexOf("/") + 1);
    	String encodedfileName = HttpClient2.encodeUrl(fileName); 
    	url = url.substring(0,  url.lastIndexOf("/") + 1 ) + encodedfileName;
        Uri uri = Uri.parse(url);
        Request request = new Request(uri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        // Whether the download through the recommended system interface is displayed in the notification bar
        if (Build.VERSION.SDK_INT >= 11) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        } else {
            request.setShowRunningNotification(true);
        }
        request.setVisibleInDownloadsUi(true);
        // Sets the title on the system download management interface
        request.setTitle(fileName);
        // Set the local directory where the file is saved
        File dir = new File(context.getExternalFilesDir(null), "multiscreenHelper/cache/apps");
        if(!dir.exists() || !dir.isDirectory()) {
    		dir.mkdirs();
    	}
    	request.setDestinationInExternalPublicDir("multiscreenHelper/cache/apps", getFileNameFromUrl(url));

        // Put this request into the download queue and get the download ID
        long id= downloadManager.enqueue(request);
        return id;
    }    
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public  Long downLoadNoUI(String url, String fileDir, String filename){
    	if(url == null || "".equals(url))
    		return -1L;
    	
        Uri uri = Uri.parse(url);
        Request request = new Request(uri);
        request.setAllowedNetworkTypes(Request.NETWORK_MOBILE | Request.NETWORK_WIFI);
        
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        // Set the local directory where the file is saved
        Long ret = -1L;
        try {
	        File dir = new File(Environment.getExternalStorageDirectory(), fileDir);
	        if(!dir.exists() || !dir.isDirectory()) {
	    		dir.mkdirs();
	    	}
	    	request.setDestinationInExternalPublicDir(fileDir, filename);
	    	
	        // Put this request into the download queue and get the download ID
	        ret = downloadManager.enqueue(request);
        } catch(Exception e) {
        	e.printStackTrace();
        }
        
        return ret;
    } 
    
    /**
     * @param url the apk file to download's url
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private  Long downloadApk(String url){
    	if(url == null || "".equals(url))
    		return -1L;
    	
        Uri uri = Uri.parse(url);
        Request request = new Request(uri);
        request.setAllowedNetworkTypes(Request.NETWORK_MOBILE | Request.NETWORK_WIFI);
        // Whether the download through the recommended system interface is displayed in the notification bar
        if (Build.VERSION.SDK_INT >= 11) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        } else {
            request.setShowRunningNotification(true);
        }
        request.setVisibleInDownloadsUi(true);
        // Sets the title on the system download management interface
        request.setTitle(context.getResources().getString(R.string.app_name));
        // Sets the description on the system download management interface
        request.setDescription(context.getResources().getString(R.string.update_download_description));
        // Set the local directory where the file is saved
        File myDir = new File(android.os.Environment.getExternalStorageDirectory(), UpdateUtil.updateDir);
    	if(!myDir.exists() || !myDir.isDirectory()) {
    		myDir.mkdirs();
    	}
        request.setDestinationInExternalPublicDir(UpdateUtil.updateDir, UpdateUtil.apkFileName);

        // Put this request into the download queue and get the download ID
        MyApplication.instance.downloadId=downloadManager.enqueue(request);
        
        UpdatePrefs.updateDownloadId(context, MyApplication.instance.downloadId);
        Toast.makeText(context, context.getResources().getString(R.string.update_download_begin), Toast.LENGTH_LONG).show();
		return MyApplication.instance.downloadId;
    }    
    
    /**
	 * check download status 
	 * @param appInfo
	 */
    public void checkAndDownLoad(UpdateAppInfo appInfo) {

		boolean isdownloadInitiated = false;
		// check if already downloading
		Cursor cur = null;
		Uri uri = Uri.parse(appInfo.getServeraddr() + "/" + appInfo.getDownloadurl());
		Logger.debug("MultiScreenHelper", "update download address:" + uri);
		try {
			// check if already downloading
			Query query = new DownloadManager.Query();
			if(MyApplication.instance.downloadId!=-1L){
			     query.setFilterById(MyApplication.instance.downloadId);
			     cur = downloadManager.query(query);
			   }
			while (cur != null && cur.moveToNext()  &&  !isdownloadInitiated) {
				int status = cur
						.getInt(cur.getColumnIndex(DownloadManager.COLUMN_STATUS));
				switch (status) {
				case DownloadManager.STATUS_FAILED:
					isdownloadInitiated = checkDownloadedFile(cur, appInfo);
					break;
				case DownloadManager.STATUS_PENDING:
					Toast.makeText(context, context.getResources().getString(R.string.update_download_exist), Toast.LENGTH_SHORT).show();
					isdownloadInitiated = true;
					break;
				case DownloadManager.STATUS_RUNNING:
					Toast.makeText(context, context.getResources().getString(R.string.update_download_exist), Toast.LENGTH_SHORT).show();
					isdownloadInitiated = true;
					break;
				case DownloadManager.STATUS_SUCCESSFUL:
					isdownloadInitiated = checkDownloadedFile(cur, appInfo);
					break;
				case DownloadManager.STATUS_PAUSED:
					if(DownloadManager.PAUSED_UNKNOWN == cur.getInt(cur.getColumnIndex(DownloadManager.COLUMN_REASON))){
						isdownloadInitiated = checkDownloadedFile(cur, appInfo);
					}
					else
					{
						Toast.makeText(context, context.getResources().getString(R.string.update_download_exist), Toast.LENGTH_SHORT).show();
						isdownloadInitiated = true;
					}
					break;
				}
			}
            
		} catch (Exception possibleEx) {
		} finally {
			// start a new download unless one is already in progress or handled
			if(!isdownloadInitiated)
            try {
				downloadApk(uri.toString());
			} catch (Exception e) {
				///if download manager returns an exception allow user to launch from browser
				if(null != context) {
    				//Build intent
    				Intent ie = new Intent();
    				ie.setAction(Intent.ACTION_VIEW);
    				ie.setData(uri);
    				//launch intent
    				context.startActivity(ie);
				}
			}
			if(cur != null)
				cur.close();
		}
	}
	
    /**
     * @return true if the downloaded apk is up to date and was handed to the installer
     */
    private boolean checkDownloadedFile(Cursor cur, UpdateAppInfo appInfo) {
    	boolean result = false;
    	try {
	        String filename = cur.getString(cur
	        		.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
	        if (filename == null) {
	        	return false;
	        }
	        filename = filename.replace("file://", "");
	        File f = new File(filename);
	        if(f.exists()){
	        	//compare version with downloaded file
	        	//获取未安装apk的信息
	        	PackageManager pm = context.getPackageManager();
	        	PackageInfo info = pm.getPackageArchiveInfo(f.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
	        	if(info != null && info.versionCode >= Integer.parseInt(appInfo.getVersionCode())){
	        		installApk(f);
	        		result = true;
	        	} else {
	            	deleteFileAndRemove(cur, f);
	            	result = false;
	        	}
	        }
	        else
	        {
	        	removeDownload(cur);
	        	result = false;
	        }
    	} catch(Exception e) {
    		result = false;
    	}
    	  
        return result;
    }

	private void installApk(File f) {
    	Intent intent = new Intent("android.intent.action.VIEW");
      	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      	intent.setAction(android.content.Intent.ACTION_VIEW);
      	intent.setDataAndType(Uri.fromFile(f),
      			"application/vnd.android.package-archive");
      	context.startActivity(intent);
	}

	private void deleteFileAndRemove(Cursor cur, File f) {
		f.delete();
		removeDownload(cur);
	}

	private void removeDownload(Cursor cur) {
		downloadManager.remove(cur.getLong(cur
				.getColumnIndex(DownloadManager.COLUMN_ID)));
	}
	
	/**
     * Gets the file name from the url
     */
    private String getFileNameFromUrl(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }
    
    public int[] getBytesAndStatus(Long downloadId) {
        return statusHelper.getBytesAndStatus(downloadId);
    }
    
    public boolean isHasPauseAndResumse() {
        return DownloadStatusHelper.isExistPauseAndResumeMethod();
    }
    
    public int getStatusById(long downloadId){
    	return statusHelper.getStatusById(downloadId);
    }
    
    public String getFileName(long downloadId){
    	return statusHelper.getFileName(downloadId);
    }
    
	public void cancle(long downloadId) {
    	downloadManager.remove(downloadId);
    }
    
    
}
