/*
 * Checks a server for a newer app version and shows the dialogs that report the result. start() or
 * startDirect() builds a fresh worker thread through init(). That thread fetches the update XML
 * over HTTP, and parseUpdateInfo turns the reply into an UpdateAppInfo. The result is saved
 * through UpdatePrefs, then a message is posted to mHandler, which shows the update, failure or
 * new-version-hint UI on the handler's thread. One shared instance holds the latest context given
 * to getInstance, and mDialog tracks the single dialog on screen, so each new dialog cancels the
 * previous one.
 */
package com.obdano.multiscreenHelper.update;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import com.obdano.multiscreenHelper.MainActivity;
import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.network.HttpClient2;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;
import com.obdano.multiscreenHelper.util.Logger;

import java.io.StringReader;
import java.text.DecimalFormat;

import org.xmlpull.v1.XmlPullParser;

public class UpdateManager {
	private final static String TAG = "Update";
	private static UpdateManager sInstance;
	/**
	 * Replaced on every getInstance call and used by the handler and every dialog, so dialogs
	 * attach to whichever context asked most recently.
	 */
	private static Context sContext;
	private UpdateDownloader mDownloader;
	private Dialog mDialog;
	private Thread mThread;
	/**
	 * False while a check thread is in flight; the HTTP callback sets it back to true on both its
	 * failure and success paths.
	 */
	public boolean mReady = false;
	/**
	 * True for the automatic check from start(), so failure and timeout messages show nothing;
	 * startDirect() clears it so the user sees failures.
	 */
	private boolean mSilent = false;

	public static final int MSG_UPDATE_FOUND = 106;
	public static final int MSG_CHECK_FAILED = 107;
	public static final int MSG_CHECK_DONE = 108;
	public static final int MSG_NEW_VERSION_HINT = 109;
	public static final int MSG_CHECK_TIMEOUT = 110;

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the manager, so
	 * the dialogs below run there rather than on the HTTP callback's thread.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_FOUND:
				final UpdateAppInfo applicationInfo = (UpdateAppInfo) msg
						.obj;
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.cancel();
				}
				// UpdateUtil.getUpdate decides whether the fetched version counts as an update;
				// only then is networkReady set and the update dialog shown.
				if (UpdateUtil.getUpdate(sContext, applicationInfo)) {
					MyApplication.networkReady = true;
					if(sContext instanceof MainActivity){
					}
					showUpdateDialog(applicationInfo);
				} else {
					// When there is nothing new, the toast appears only for contexts other than
					// MainActivity, so the automatic check from the main screen stays quiet.
					if(!(sContext instanceof MainActivity))
					Toast.makeText(sContext, "已经是最新版本", Toast.LENGTH_SHORT).show();
				}
				break;
			case MSG_CHECK_FAILED:
				if (!mSilent) {
					showFailedDialog();
				}
				break;
			case MSG_NEW_VERSION_HINT:
				// Posted by start() when a newer version is already known from an earlier check;
				// only a MainActivity context reacts, by calling hasNewVersion().
				MyApplication.networkReady = true;
				if(sContext instanceof MainActivity){
					((MainActivity)sContext).hasNewVersion();
				}
				break;
			case MSG_CHECK_TIMEOUT:
				if (!mSilent) {
					showFailedDialog();
				}
				break;
			default:
				break;
			}
		};
	};

	public UpdateManager(Context context) {
		setContext(context);
		mDownloader = new UpdateDownloader(context);
		mReady = true;
	}
	
	
	private static void setContext(Context context){
		sContext = context;
	}

	/**
	 * The context is replaced even when the instance already exists, but mDownloader keeps the
	 * context from the first construction.
	 */
	public static UpdateManager getInstance(Context context) {
		setContext(context);
		if (sInstance == null) {
			sInstance = new UpdateManager(context);
		}
		return sInstance;
	}

	/**
	 * A Thread can be started only once, so each call builds a new unstarted thread through init()
	 * before the start paths call start().
	 */
	public Thread getThreadInstance() {
		init();
		return mThread;
	}

	public void init() {
		mReady = false;
		// The thread only issues the request; all UI work is posted to mHandler from the callback.
		mThread = new Thread() {
			public void run() {
				Logger.debug(TAG, "init run()");
				String url = UpdateUtil.getSeverAddr();
				Logger.debug("MultiScreenHelper", "update address:" + url);
				HttpClient2.httpGetString(url, TAG,
						new HttpClient2.HttpCallback2() {

							@Override
							public void onSuccess(Object response) {
								String retContent = (String) response;
								Message msg = new Message();
								// The message defaults to failure, so the early return below
								// reports a failed check.
								msg.what = MSG_CHECK_FAILED;
								// Both a null body and a server reply flagged as unsuccessful
								// count as a failed check.
								if (retContent == null
										|| retContent.contains("<successful>no</successful>")) {
									Logger.debug(TAG,
											"onPostExecute statusCode != 200");
									mReady = true;
									mHandler.sendMessage(msg);
									return;
								}

								final UpdateAppInfo applicationInfo = parseUpdateInfo(retContent);
								// All four fields must be present for MSG_UPDATE_FOUND; if any is
								// missing the check is reported as failed, though the parsed info
								// is still attached.
								if (applicationInfo.getVersionName() != null
										&& applicationInfo.getVersionCode() != null
										&& applicationInfo.getDownloadurl() != null
										&& applicationInfo.getServeraddr() != null) {
									msg.what = MSG_UPDATE_FOUND;
								} else {
									msg.what = MSG_CHECK_FAILED;
								}
								msg.obj = applicationInfo;
								mHandler.sendMessage(msg);

								// Storing the server's version and the current time restarts the
								// one-day wait in isNeedToPoint and lets isVersionCodeNewer later
								// compare it with the installed version.
								if(applicationInfo.getVersionCode() != null) {
									UpdatePrefs.updateVersion(sContext,
											Integer.parseInt(applicationInfo.getVersionCode()),
											applicationInfo.getVersionName());

									UpdatePrefs.updateDate(sContext,
											System.currentTimeMillis());
								}

								mReady = true;
							}
						});

			};
		};
	}

	/**
	 * Does nothing while an update download is pending or running. If more than a day has passed
	 * since the stored check time, it runs a silent network check; otherwise it only posts the
	 * hint when an earlier check already found a newer version.
	 */
	public void start() {
		if (!isDownloading()) {
			if (UpdatePrefs.isNeedToPoint(sContext)) {
				mSilent = true;
				getThreadInstance();
				mThread.start();
			} else if (UpdatePrefs.isVersionCodeNewer(sContext)) {
				Message msg = Message.obtain();
				msg.what = MSG_NEW_VERSION_HINT;
				mHandler.sendMessage(msg);
			}
		}
	}
	
	public void closeDlg(){
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
	
	/**
	 * User-triggered check: it runs regardless of the one-day interval or any download in
	 * progress, and failures and timeouts show the failure dialog.
	 */
	public void startDirect() {

		mSilent = false;
		getThreadInstance();
		mThread.start();

	}

	// Whether a previously started update download is still pending or running
	@SuppressLint("NewApi")
	private boolean isDownloading() {
		boolean bDownloading = false;
		Cursor cursor = null;
		// DownloadManager exists only from API 9, so older devices always report no download.
		if (Build.VERSION.SDK_INT >= 9) {
			Long id = UpdatePrefs.getDownloadId(sContext);
			try {
				// -1 is the default from getDownloadId, meaning no download has been recorded.
				if (id != -1) {
					DownloadManager dm = (DownloadManager) sContext
							.getSystemService(Context.DOWNLOAD_SERVICE);
					DownloadManager.Query query = new DownloadManager.Query();
					query.setFilterById(id);
					cursor = dm.query(query);
					if (null != cursor) {
						// The status of the last row read wins.
						while (cursor.moveToNext()) {
							int status = cursor.getInt(cursor
									.getColumnIndex(DownloadManager.COLUMN_STATUS));
							switch (status) {
							case DownloadManager.STATUS_SUCCESSFUL:
								bDownloading = false;
								break;
							case DownloadManager.STATUS_FAILED:
								bDownloading = false;
								break;
							case DownloadManager.STATUS_PENDING:
							case DownloadManager.STATUS_RUNNING:
								bDownloading = true;
								break;
							// A pause with an unknown reason counts as finished; any other pause
							// reason counts as still downloading.
							case DownloadManager.STATUS_PAUSED:
								int reason = cursor.getInt(cursor
										.getColumnIndex(DownloadManager.COLUMN_REASON));
								if (DownloadManager.PAUSED_UNKNOWN == reason) {
									bDownloading = false;
								} else {
									bDownloading = true;
								}
								break;
							}
						}
					}
				}
			} catch (Exception e) {
				// Any error while querying is only logged, and the method then reports no
				// download.
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return bDownloading;
	}

	public void showCheckingDialog(String msg) {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.cancel();
		}
		mDialog = new ProgressDialog(sContext);

		// The timeout fires 30000 ms (30 s) later unless the spinner is cancelled first.
		// Cancelling runs the listener below, which removes the pending timeout; the update-found
		// path cancels mDialog this way.
		mHandler.sendEmptyMessageDelayed(MSG_CHECK_TIMEOUT, 30000);

		((ProgressDialog) mDialog)
				.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		((ProgressDialog) mDialog).setMessage(msg);
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {


				dialog.dismiss();
				Log.v(TAG, "取消更新！！！！");
				mHandler.removeMessages(MSG_CHECK_TIMEOUT);

			}
		});
		mDialog.show();
	}

	private void showFailedDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.cancel();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(sContext);

		builder.setTitle("升级信息");
		// Not cancellable, so the only way to close it is the confirm button.
		builder.setCancelable(false);
		builder.setMessage("获取新版本失败，请稍后再试！");

		builder.setNegativeButton(
				sContext.getResources().getText(R.string.confirm),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		mDialog = builder.create();
		mDialog.show();
	}


	@SuppressLint("NewApi")
	private void showUpdateDialog(final UpdateAppInfo applicationInfo) {
		// Stays "0" when the server sent no size; otherwise the size string is parsed as an int
		// and formatted by getSizeStr.
		String fileSize = "0";
		if (applicationInfo.getFilesize() != null) {
			fileSize = UpdateManager.this.getSizeStr(Integer
					.valueOf(applicationInfo.getFilesize()));
		}


		AlertDialog.Builder builder = new AlertDialog.Builder(sContext);
		builder.setTitle("发现新版本");

		String msg;
		String FILE_CONTENT = "";
		String VERSION = "";
		if (applicationInfo.getFilecontent() != null) {
			FILE_CONTENT = applicationInfo.getFilecontent();
		}
		if (applicationInfo.getVersionCode() != null
				&& applicationInfo.getVersionName() != null) {
			VERSION = "\n\n版本：" + applicationInfo.getVersionName();
		}
		String FILE_DATE = "";
		if (applicationInfo.getFiledate() != null) {
			// Keeps only the first ten characters of the update time, for example the yyyy-MM-dd
			// part of a longer timestamp.
			FILE_DATE = "\n更新日期:"
					+ applicationInfo.getFiledate().substring(0, 10);
		}

		String FILE_SIZE = null;
		if (fileSize != null) {
			FILE_SIZE = "\n软件大小:" + fileSize;
		}
		msg = FILE_CONTENT + VERSION + FILE_DATE + FILE_SIZE;
		builder.setMessage(msg);

		builder.setNegativeButton("立即更新",
				new DialogInterface.OnClickListener() {
					@SuppressLint("NewApi")
					public void onClick(DialogInterface dialog, int which) {

						// Below API 9 tapping this button only closes the dialog, because the
						// download relies on DownloadManager.
						if (Build.VERSION.SDK_INT >= 9) {
							try {
								mDownloader.checkAndDownLoad(applicationInfo);
								AnalyticsEvents.onMobclickAgentEvent(
										MyApplication.instance
												.getApplicationContext(),
										"Notice_Update_APP", "action", "更新");
								MyApplication.networkReady = false;
							} catch (Exception e) {
								e.printStackTrace();
								System.out.println("error");
								Toast.makeText(sContext, "更新失败，请稍后再试！", Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
		builder.setPositiveButton("下次再说",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						MyApplication.networkReady = false;
						AnalyticsEvents.onMobclickAgentEvent(
								MyApplication.instance.getApplicationContext(),
								"Notice_Update_APP", "Operate_Type", "取消");
					}
				});
		mDialog = builder.create();
		mDialog.show();
		// Logged each time the dialog is shown, separately from the button events.
		AnalyticsEvents.onMobclickAgentEvent(MyApplication.instance
				.getApplicationContext(), "Notice_Update_APP",
				"Operate_Type", "弹出新版本更新通知次数");
	}

	/**
	 * Uses 1024-based units with at most two decimals, for example 1536 gives 1536/1024 = 1.5, so
	 * "1.5KB"; 1048576 gives "1MB"; 0 gives "0".
	 */
	public String getSizeStr(int sizeStr) {
		float size = (float) sizeStr;
		DecimalFormat df = new DecimalFormat("0.##");
		if (sizeStr == 0) {
			return "0";
		} else if (sizeStr > 0 && sizeStr < 1024) {
			return df.format(size) + "Bytes";
		} else if (sizeStr < 1024 * 1024) {
			return df.format(size / 1024) + "KB";
		} else if (sizeStr < 1024 * 1024 * 1024) {
			return df.format(size / (1024 * 1024)) + "MB";
		} else {
			return df.format(size / (1024 * 1024 * 1024)) + "GB";
		}

	}

	/**
	 * Walks the pull-parser events and copies the text of each known tag into a new UpdateAppInfo,
	 * skipping unknown tags. If an error stops the loop, the fields read so far are kept.
	 */
	private UpdateAppInfo parseUpdateInfo(String retContent) {
		Logger.debug(TAG, "retContent = " + retContent);
		XmlPullParser pullParser = Xml.newPullParser();
		UpdateAppInfo app = null;
		try {
			pullParser.setInput(new StringReader(retContent));
			int event = pullParser.getEventType();
			app = new UpdateAppInfo();

			while (event != XmlPullParser.END_DOCUMENT) {
				try {
					switch (event) {

					case XmlPullParser.START_DOCUMENT:
						break;

					case XmlPullParser.START_TAG:
						String name = pullParser.getName();
						if ("successful".equals(name)) {
							// nextText() leaves the parser on the matching END_TAG, so the guarded
							// nextTag() calls below run only if it did not.
							if (!"yes".equals(pullParser.nextText())) {
								app.setSucceed(false);
							} else {
								if(pullParser.getEventType() != XmlPullParser.END_TAG)
								 pullParser.nextTag();
							}
						} else if ("serveraddr".equals(name)) {
							app.setServeraddr(pullParser.nextText());
							if(pullParser.getEventType() != XmlPullParser.END_TAG)
								 pullParser.nextTag();
						} else if ("productid".equals(name)) {
							app.setProductid(pullParser.nextText());
							if(pullParser.getEventType() != XmlPullParser.END_TAG)
								 pullParser.nextTag();
						} else if ("productname".equals(name)) {
							app.setProductname(pullParser.nextText());
							if(pullParser.getEventType() != XmlPullParser.END_TAG)
								 pullParser.nextTag();
						} else if ("apkname".equals(name)) {
							app.setApkname(pullParser.nextText());
							if(pullParser.getEventType() != XmlPullParser.END_TAG)
								 pullParser.nextTag();
						} else if ("versionName".equals(name)) {
							app.setVersionName(pullParser.nextText());
							if(pullParser.getEventType() != XmlPullParser.END_TAG)
								 pullParser.nextTag();
						} else if ("versionCode".equals(name)) {
							app.setVersionCode(pullParser.nextText());
							if(pullParser.getEventType() != XmlPullParser.END_TAG)
								 pullParser.nextTag();
						} else if ("downloadurl".equals(name)) {
							app.setDownloadurl(pullParser.nextText());
							if(pullParser.getEventType() != XmlPullParser.END_TAG)
								 pullParser.nextTag();
						} else if ("filesize".equals(name)) {
							app.setFilesize(pullParser.nextText());
							Log.v(TAG, "filesize = "
									+ app.getFilesize());
							if(pullParser.getEventType() != XmlPullParser.END_TAG)
								 pullParser.nextTag();
						} else if ("updatecontent".equals(name)) {
							app.setFilecontent(pullParser.nextText());
							if(pullParser.getEventType() != XmlPullParser.END_TAG)
								 pullParser.nextTag();
						} else if ("updatetime".equals(name)) {
							app.setFiledate(pullParser.nextText());
							if(pullParser.getEventType() != XmlPullParser.END_TAG)
								 pullParser.nextTag();
						}

						break;

					case XmlPullParser.END_TAG:
						break;
					}

					// If advancing fails, the loop stops and returns what has been parsed so far.
					try {
						event = pullParser.next();
					} catch (Exception e) {
						e.printStackTrace();
						break;
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return app;

	}

}
