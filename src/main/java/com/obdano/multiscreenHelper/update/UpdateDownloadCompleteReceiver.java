/*
 * Handles a finished-download broadcast: when the download is reported successful, it looks up the
 * local file and opens it with the package installer.
 */
package com.obdano.multiscreenHelper.update;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.util.Logger;

public class UpdateDownloadCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    	UpdateDownloader downloader = new UpdateDownloader(MyApplication.instance.getApplicationContext());
    	// Falls back to -1 when the broadcast carries no id.
    	long downloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
		if(DownloadManager.STATUS_SUCCESSFUL == downloader.getStatusById(downloadID)) {
			String filename = downloader.getFileName(downloadID);
			filename = filename.replace("file://", "");
			Logger.debug(downloadID + " filename: " + filename + " download success.");
			Intent it= new Intent();
			it.setAction(Intent.ACTION_VIEW);        
			// Needed because the activity is started from the application context rather than from
			// an activity.
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			it.setDataAndType(Uri.parse("file://"+filename),"application/vnd.android.package-archive");        
			MyApplication.instance.getApplicationContext().startActivity(it);
		}
    }
}
