/*
 * Shows the user's watch history in a swipeable list, read from the local database when signed out
 * or page by page from the server when signed in. onResume resets paging and calls getHistory,
 * which starts a LoadHistoryTask; for server loads the task issues an HTTP request whose callback
 * appends the parsed rows to the shared historyList and hands that list to the adapter and the
 * loading view. Swiping a row, or confirming the delete-all dialog, queues video ids in deletedIds
 * and starts a DeleteHistoryTask, which either sends a server delete request or removes the rows
 * from the local database. onCreate must run initView, initOnClick and initData before onResume
 * touches historyList and userManager.
 */
package com.obdano.multiscreenHelper.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdano.multiscreenHelper.BaseActivity;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.adapter.VideoHistoryAdapter;
import com.obdano.multiscreenHelper.me.api.WatchHistoryParams;
import com.obdano.multiscreenHelper.network.HttpClient2;
import com.obdano.multiscreenHelper.onlineVideo.VideoDetailActivity;
import com.obdano.multiscreenHelper.onlineVideo.data.MenuCreateCallback;
import com.obdano.multiscreenHelper.onlineVideo.data.MenuGroup;
import com.obdano.multiscreenHelper.onlineVideo.data.MenuItem2;
import com.obdano.multiscreenHelper.onlineVideo.data.UserInfo;
import com.obdano.multiscreenHelper.onlineVideo.entity.WatchHistoryResult;
import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.MESDatabase;
import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.VideoDataOfUser;
import com.obdano.multiscreenHelper.util.ApiUrls;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;
import com.obdano.multiscreenHelper.util.Logger;
import com.obdano.multiscreenHelper.views.LoadingView;
import com.obdano.multiscreenHelper.views.SwipeMenuListView;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LXHistoryShowAcitivity extends BaseActivity {

	/**
	 * Used both as the analytics page name and as the tag every HTTP request here is sent under,
	 * so onDestroy can cancel them all by it.
	 */
	private static final String TAG = LXHistoryShowAcitivity.class.getCanonicalName();

	private SwipeMenuListView listView;
	private VideoHistoryAdapter adapter;
	private UserInfo userManager;
	private String userId;
	/**
	 * Rows on screen; each server page is appended to it, and it is emptied on resume, on
	 * delete-all and at the start of every local read.
	 */
	private ArrayList<VideoDataOfUser> historyList;
	private LinearLayout backLayout;
	private TextView deleteButton;
	/**
	 * Video ids removed from the screen but not yet deleted; guarded by synchronizing on this list
	 * because DeleteHistoryTask copies and trims it on a background thread.
	 */
	private List<String> deletedIds;
	private static final int PAGE_SIZE = 10;
	/**
	 * One-based page index sent to the server; raised before each further page request and reset
	 * to 1 on retry, and on resume when rows are shown.
	 */
	private int pageNumber = 1;
	/**
	 * Total row count from the server's last successful reply; scrolling stops asking for pages
	 * once the adapter holds this many.
	 */
	private int totalCount;
	private int pageCount = 1;
	/**
	 * Handles to the latest load and delete tasks, kept so a new request can cancel one still
	 * running and onDestroy can cancel both.
	 */
	private AsyncTask<?, ?, ?> historyTask;
	private AsyncTask<?, ?, ?> deleteTask;

	private LoadingView loadingView;

	/**
	 * Set by the first type-2 load so its local-database step runs at most once per activity
	 * instance.
	 */
	private boolean localLoaded = false;
	private String deleteResult = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//*****本Activity将会强制竖屏显示
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		setContentView(R.layout.lx_history_show_activity);

		initView();
		initOnClick();
		initData();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onPageStart(TAG);
		super.onResume();

		// Paging restarts on each resume: rows from before the pause are dropped and page 1 is
		// fetched again instead of being appended after them. If the list is already empty,
		// pageNumber is left as it is.
		if (historyList != null && historyList.size() != 0) {
			historyList.clear();
			pageNumber = 1;
		}
		// Signed-in users load from the server (type 3); signed-out users read the local database
		// (type 1).
		if (isLogin()) {
			getHistory(3);
		} else {
			getHistory(1);
		}

	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(TAG);
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Running tasks are cancelled first, then every HTTP request tagged with TAG, so no
		// callback works on this finished screen.
		if (historyTask != null && historyTask.getStatus() == AsyncTask.Status.RUNNING) {
			historyTask.cancel(true);
		}

		if (deleteTask != null && deleteTask.getStatus() == AsyncTask.Status.RUNNING) {
			deleteTask.cancel(true);
		}

		HttpClient2.cancerRequest(TAG);
	}

	public void initView() {
		listView = (SwipeMenuListView) findViewById(R.id.listview_lxhistory_show);
		backLayout = (LinearLayout) findViewById(R.id.layout_back_lxhistory_show);
		deleteButton = (TextView) findViewById(R.id.img_delete_lxhistory_show);

		// The adapter starts without a list; setmList later gives it historyList itself.
		adapter = new VideoHistoryAdapter(this, null);
		adapter.setmFrom("HistoryShow");
		listView.setAdapter(adapter);

		loadingView = (LoadingView) findViewById(R.id.konka_loading_view);
		// LoadingView calls retryListener when the user retries after an error or an empty result.
		loadingView.setmLoadCallBack(retryListener);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Clicks whose position lies past the end of historyList are ignored, for example
				// a stale click right after delete-all emptied it.
				if (historyList != null && historyList.size() > position && adapter != null && adapter.getCount() > 0) {

					VideoDataOfUser mVideoData = (VideoDataOfUser) adapter.getItem(position);
					Intent intent = new Intent(LXHistoryShowAcitivity.this, VideoDetailActivity.class);
					intent.setAction("com.konka.MultiScreen.microEyeshot.action_video_detail");
					intent.putExtra("videoID", mVideoData.getmId_video());
					intent.putExtra("title", mVideoData.getmName_video());
					intent.putExtra("url", mVideoData.getmUrl_source());
					String videoType = mVideoData.getmType_video();
					// An empty type is sent as 0; any other value must be numeric, or
					// Integer.parseInt throws.
					intent.putExtra("videoType",
							TextUtils.isEmpty(videoType) ? 0 : Integer.parseInt(videoType));
					intent.putExtra("format", mVideoData.getmFormat());
					startActivity(intent);

					AnalyticsEvents.onMobclickAgentEvent(LXHistoryShowAcitivity.this, "Video_Video_Detail_Enter", "Video_Detail_Enter_Way", getResources().getString(R.string.umeng_from_saw));
					AnalyticsEvents.onMobclickAgentEvent(LXHistoryShowAcitivity.this, "My_Seen", "Operate_Type", getResources().getString(R.string.umeng_person_saw_detail));

				}
			}

		});

		// Each row gets a single swipe-menu item, which is why onMenuItemClick handles only index
		// 0.
		MenuCreateCallback mCallBack = new MenuCreateCallback() {

			@Override
			public void create(MenuGroup menu) {
				// create "delete" item
				MenuItem2 deleteItem = new MenuItem2(getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0x81, 0xdc, 0x00)));
				// set item width
				deleteItem.setWidth(dpToPx(70));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};

		listView.setMenuCreator(mCallBack);

		// set MenuItemClickListener
		listView.setOnMenuItemClickListener(new SwipeMenuListView.MenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, MenuGroup menu, int index) {

				switch (index) {
				case 0:
					// delete
					onItemDelete(position);
					break;
				}
			}
		});

		// set SwipeListener
		listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
				// swipe start
			}

			@Override
			public void onSwipeEnd(int position) {
				// swipe end
			}

			// Unlike the scroll listener, this does not compare against totalCount, and for a
			// signed-out user it rereads the whole local list, because the local query does not
			// use pageNumber.
			@Override
			public void LoadMore() {
				pageNumber++;
				if (isLogin()) {
					getHistory(3);
				} else {
					getHistory(1);
				}
			}

		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// The next page is requested only for a logged-in user when scrolling stops at the
				// last row, and only
				// while the adapter holds fewer rows than the server's totalCount. For example,
				// with pageNumber 2 and 20 of 25 rows shown, page 3 is fetched.
				if (isLogin()
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() >= adapter.getCount() - 1
						&& adapter.getCount() < totalCount) {
					synchronized ("" + pageNumber) {
						pageNumber++;
						if (isLogin()) {
							getHistory(3);
						} else {
							getHistory(1);
						}
					} // ***synchronized
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * applyDimension multiplies dp by the display density and the cast truncates, e.g. 70 dp at
	 * density 1.5 gives 105.
	 */
	private int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	public void initOnClick() {
		backLayout.setOnClickListener(viewClickListener);
		deleteButton.setOnClickListener(viewClickListener);
	}

	/**
	 * Posts local history rows to the server under TAG; both outcomes are ignored.
	 */
	private void addWatchHistory(Map<String, String> params) {

		HttpClient2.httpPostString(ApiUrls.getAddWatchHistoryUrl(), TAG,

				new HttpClient2.HttpCallback<String>() {
					@Override
					public void onSuccess(String response) {
					}

					@Override
					public void onFail() {

					}

				}, params);
	}

	/**
	 * Requests one page for the user, parses the body into a WatchHistoryResult and appends its
	 * rows to historyList. A parse exception marks the result unsuccessful, which shows the
	 * failure view. A network failure shows that view only when no rows are on screen yet.
	 */
	public void GetHistoryFromNet(String mUserId, String pageNumber, String pageSize) {

		String url = ApiUrls.getWatchHistoryUrl(mUserId, pageNumber, pageSize);
		Logger.debug(TAG, "ThirdPartyLogIn url:" + url);

		HttpClient2.httpGetotherString(url, TAG,

				new HttpClient2.HttpCallback<String>() {
					@Override
					public void onSuccess(String response) {
						// An empty body leaves the loading view as it was.
						if (!TextUtils.isEmpty(response)) {
							Logger.debug(TAG, "Data----" + response);

							WatchHistoryResult rs = new WatchHistoryResult();
							try {
								// String.getBytes uses the platform default charset, so the parser
								// sees the body in that encoding.
								rs.parse(new ByteArrayInputStream(response.getBytes()));
							} catch (Exception e) {
								rs.setSuccessful(false);
								e.printStackTrace();
							}
							if (rs != null && rs.isSuccessful()) {

								// The server sends both counts as strings; they are parsed to ints
								// here.
								totalCount = Integer.parseInt(rs.getmTotalCount());
								pageCount = Integer.parseInt(rs.getmPageCount());

								List<VideoDataOfUser> list = rs.getList();

								// SUCCESS is set first and is overridden by OWN_NO_DATA below when
								// no page so far has produced a row.
								loadingView.loadState(LoadingView.LoadState.SUCCESS);

								if (list != null && !list.isEmpty()) {
									// Pages accumulate: with 25 rows in total, pages 1, 2 and 3
									// leave 10, 20 and then 25 rows in the list.
									historyList.addAll(list);
								}

								if (historyList.size() == 0) {
									Logger.debug(TAG, "mList.size() == 0");
									loadingView.loadState(LoadingView.LoadState.OWN_NO_DATA);
								} else if (adapter != null) {
									adapter.setmList(historyList);
									deleteButton.setVisibility(View.VISIBLE);
								}
							} else if (rs == null || rs.isSuccessful() == false) {
								loadingView.loadState(LoadingView.LoadState.OWNFAIL);
							}
						}

					}

					@Override
					public void onFail() {
						// A failed later page leaves the rows already loaded visible, with no
						// error view.
						if (historyList.isEmpty()) {
							loadingView.loadState(LoadingView.LoadState.OWNFAIL);
						}
					}
				});
	};

	/**
	 * Sends a delete request and keeps the raw reply in deleteResult. Only delete-all (type 3)
	 * changes the loading view, to ALL_DELETED. A failed request is ignored, and the rows already
	 * taken off the screen stay off.
	 */
	private void sendDeleteRequest(String url, final int requestType) {
		HttpClient2.httpGetotherString(url, TAG,

				new HttpClient2.HttpCallback<String>() {
					@Override
					public void onSuccess(String response) {
						deleteResult = response;

						if (requestType == 3) {
							loadingView.loadState(LoadingView.LoadState.ALL_DELETED);
						}
					}

					@Override
					public void onFail() {

					}

				});
	}

	/**
	 * Cancels a load still running before starting the next. The loading view is shown only while
	 * the list is empty, so later pages load without covering rows already shown.
	 */
	public void getHistory(int requestType) {
		if (historyTask != null && historyTask.getStatus() == AsyncTask.Status.RUNNING) {
			historyTask.cancel(true);
		}

		historyTask = new LoadHistoryTask().execute(requestType);

		if (historyList.isEmpty()) {
			loadingView.loadState(LoadingView.LoadState.LOADING);
		}

	}

	/**
	 * Type 1 sends the queued ids to the server, type 2 deletes them from the local database, and
	 * type 3 asks the server to delete all history.
	 */
	public void deleteHistory(int requestType) {

		if (deleteTask != null && deleteTask.getStatus() == AsyncTask.Status.RUNNING) {
			deleteTask.cancel(true);
		}

		deleteTask = new DeleteHistoryTask().execute(requestType);
	}

	/**
	 * Replaces historyList with the rows stored locally for the current user, or for "-1" when no
	 * user id is set, and returns true when none were found. The cursor is closed in finally even
	 * if reading a column throws.
	 */
	public boolean getLocalHistory() {
		if (!historyList.isEmpty()) {
			historyList.clear();
		}

		// 查数据库
		MESDatabase mesDatabase = MESDatabase.getMESDatabase(this);
		String uid = userManager.getUserid(this);
		Cursor cursor = mesDatabase.queryHistoryList(TextUtils.isEmpty(uid) ? "-1" : uid, 0, 100);

		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					VideoDataOfUser vodu = new VideoDataOfUser();
					vodu.setCurrent_length(cursor.getString(cursor
							.getColumnIndex("current_episode_length")));
					vodu.setCurrent_position(cursor.getInt(cursor
							.getColumnIndex("current_episode_position")));
					vodu.setCurrent_seek(cursor.getString(cursor.getColumnIndex("current_episode_seek")));
					vodu.setCurrent_site(cursor.getString(cursor.getColumnIndex("current_episode_site")));
					vodu.setCurrent_title(cursor.getString(cursor.getColumnIndex("current_episode_title")));
					vodu.setmData_watch(cursor.getString(cursor.getColumnIndex("play_time")));
					vodu.setmFormat(cursor.getString(cursor.getColumnIndex("video_format")));
					// The video_url column fills both mId_source and mUrl_source, and
					// current_episode_seek below fills both current_seek and watched_time.
					vodu.setmId_source(cursor.getString(cursor.getColumnIndex("video_url")));
					// The numeric id is turned into a string, the form that onItemDelete and the
					// delete dialog put into deletedIds.
					vodu.setmId_video(cursor.getLong(cursor.getColumnIndex("video_id")) + "");
					vodu.setmName_video(cursor.getString(cursor.getColumnIndex("video_name")));
					vodu.setmPoster_vertical(cursor.getString(cursor.getColumnIndex("video_img")));
					// Every row read here gets source "0".
					vodu.setmSource("0");
					vodu.setmType_video(cursor.getInt(cursor.getColumnIndex("video_type")) + "");
					vodu.setmUrl_source(cursor.getString(cursor.getColumnIndex("video_url")));
					vodu.setmWatched_time(cursor.getString(cursor.getColumnIndex("current_episode_seek")));

					historyList.add(vodu);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return historyList.isEmpty();
	}

	/**
	 * userId is captured only here, so all server requests on this screen use the id that was
	 * current when it was created.
	 */
	public void initData() {
		userManager = UserInfo.getInstance();
		userId = userManager.getUserid(this);
		historyList = new ArrayList<VideoDataOfUser>();
		deletedIds = new ArrayList<String>();
		localLoaded = false;
	}

	/**
	 * Deletes every queued id from the local database for the current user, or "-1"; with an empty
	 * queue nothing happens. DeleteHistoryTask calls it while holding the deletedIds lock.
	 */
	public void deleteLocalHistory() {

		if (deletedIds.size() != 0) {
			// 查数据库
			MESDatabase mesDatabase = MESDatabase.getMESDatabase(this);
			String uid = userManager.getUserid(this);
			uid = TextUtils.isEmpty(uid) ? "-1" : uid;
			mesDatabase.deleteVideoInfo(deletedIds, true, uid);
		}
	}

	/**
	 * Login state is read from userManager on each call, not cached.
	 */
	public boolean isLogin() {
		return userManager.getLoginOrNot();
	}

	/**
	 * Asks for confirmation before deleting all rows; both buttons go to dialogClickListener.
	 */
	public void showTipsDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.notice))
				.setMessage(getResources().getString(R.string.delete_sure));

		builder.setPositiveButton(getResources().getString(R.string.sure), dialogClickListener);

		builder.setNegativeButton(getResources().getString(R.string.regret), dialogClickListener);

		AlertDialog alert = builder.create();
		alert.show();
	}

	/*********************
	 * dialog Btn点击
	 ***********************************/
	private DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// Every shown id is queued and the list is emptied on screen at once, before the
				// delete request runs. Signed in, type 3 deletes all rows on the server and
				// ignores the queued ids; signed out, type 2 removes the queued ids locally.
				if (historyList != null && historyList.size() != 0) {

					synchronized (deletedIds) {
						for (int index = 0; index < historyList.size(); index++) {
							deletedIds.add(historyList.get(index).getmId_video());
						}
					}

					historyList.clear();
					adapter.notifyDataSetChanged();
					deleteButton.setVisibility(View.GONE);
					if (isLogin()) {
						deleteHistory(3);
					} else {
						deleteHistory(2);
					}

				} else if (historyList == null || historyList.size() == 0) {
					deleteButton.setVisibility(View.GONE);
				}
				dialog.dismiss();

				AnalyticsEvents.onMobclickAgentEvent(getApplicationContext(), "My_Seen", "Operate_Type", getResources().getString(R.string.umeng_person_saw_delete_all));
				break;
			case DialogInterface.BUTTON_NEGATIVE:

				dialog.dismiss();
				break;
			default:
				break;
			}
		}

	};

	/*********************
	 * view点击监听：
	 **********************************************/
	private View.OnClickListener viewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The back row closes the screen; the delete button opens the confirmation dialog.
			switch (v.getId()) {
			case R.id.layout_back_lxhistory_show:
				finish();
				break;
			case R.id.img_delete_lxhistory_show:
				showTipsDialog();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Position must index into historyList. The id is queued before the row is removed, and the
	 * adapter is refreshed with the shortened list; removing the last row switches to the empty
	 * view. Signed in, type 1 sends the queued ids to the server; otherwise type 2 deletes them
	 * locally.
	 */
	public void onItemDelete(int position) {
		synchronized (deletedIds) {
			deletedIds.add(historyList.get(position).getmId_video());
		}
		historyList.remove(position);
		adapter.setmList(historyList);
		if (historyList.size() == 0) {
			loadingView.loadState(LoadingView.LoadState.OWN_NO_DATA);
			deleteButton.setVisibility(View.GONE);
		}

		if (isLogin()) {
			deleteHistory(1);
		} else {
			deleteHistory(2);
		}

		AnalyticsEvents.onMobclickAgentEvent(getApplicationContext(), "My_Seen", "Operate_Type", getResources().getString(R.string.umeng_person_saw_delete_single));
	}

	/**
	 * 删除 观看记录操作
	 * 
	 */
	private class DeleteHistoryTask extends AsyncTask<Integer, Void, Void> {

		@Override
		protected Void doInBackground(Integer... params) {
			int requestType = params[0];
			List<String> taken;
			// The copy is taken under the lock, so ids queued on the main thread during this run
			// do not disturb the loops below.
			synchronized (deletedIds) {
				taken = new ArrayList<String>(deletedIds);
			}

			if (1 == requestType) { // delete item from lx
				if (taken.size() != 0) {
					List<String> list = new ArrayList<String>();

					for (int i = 0; i < taken.size(); i++) {
						list.add(taken.get(i));
					}

					// Ids are joined with underscores, e.g. 11, 12 and 13 become "11_12_13".
					String idsJoin = "";

					for (int i = 0; i < list.size(); i++) {
						if (i == 0) {
							idsJoin = list.get(i);
						} else {
							idsJoin += "_" + list.get(i);
						}
					}

					String url = ApiUrls.delWatchHistoryUrl(userId, idsJoin);

					sendDeleteRequest(url, requestType);
				}

			} else if (2 == requestType) { // delete local item NO lx
				synchronized (deletedIds) {
					deleteLocalHistory();
				}
			} else if (3 == requestType) { // delete all item fom lx
				// Passing null ids builds the URL that deletes all history for the user.
				String url = ApiUrls.delWatchHistoryUrl(userId, null);
				sendDeleteRequest(url, requestType);
			}

			// The ids taken by this task are removed for every type, including type 3, which
			// ignores them. Ids queued later are left for the next task.
			synchronized (deletedIds) {
				deletedIds.removeAll(taken);
			}

			return null;
		}

	}

	/**
	 * 加载 观看记录 tasks 任务
	 * 
	 */
	private class LoadHistoryTask extends AsyncTask<Integer, Void, WatchHistoryResult> {

		/**
		 * Set in doInBackground and read in onLoadResult on the main thread, so onLoadResult knows
		 * which request finished.
		 */
		private int requestType;

		@Override
		protected WatchHistoryResult doInBackground(Integer... params) {
			requestType = params[0];

			// Type 1 does no background work; onLoadResult reads the local database after the task
			// ends.
			if (1 == requestType) { // get local item
				// Read in onLoadResult on the main thread, where the adapter uses the list.
			} else { // get lx item

				// 首次请求时，获取本地记录
				if (localLoaded == false && 2 == requestType) {
					localLoaded = true;
					if (getLocalHistory()) { // updata to server
						if (historyList != null && historyList.size() != 0) {

							List<String> mVideo_ID = new ArrayList<String>();
							List<String> current_episode_position = new ArrayList<String>();
							List<String> current_episode_length = new ArrayList<String>();
							List<String> current_episode_seek = new ArrayList<String>();
							List<String> current_episode_title = new ArrayList<String>();
							List<String> current_episode_url = new ArrayList<String>();
							List<String> current_episode_site = new ArrayList<String>();
							List<String> play_time = new ArrayList<String>();
							for (int i = 0; i < historyList.size(); i++) {

								mVideo_ID.add(historyList.get(i).getmId_video());
								current_episode_position.add(historyList.get(i).getCurrent_position() + "");
								current_episode_length.add(historyList.get(i).getCurrent_length());
								current_episode_seek.add(historyList.get(i).getCurrent_seek());
								current_episode_title.add(historyList.get(i).getCurrent_title());
								current_episode_url.add(historyList.get(i).getCurrentEpisodeUrl());
								current_episode_site.add(historyList.get(i).getCurrent_site());
								play_time.add(historyList.get(i).getmData_watch() + "");
							}

							Map<String, String> params1 = WatchHistoryParams.getAddWatchHistoryParmes(
									userId, mVideo_ID, current_episode_position, current_episode_length,
									current_episode_seek, current_episode_title, current_episode_url,
									current_episode_site, play_time);

							addWatchHistory(params1);
							historyList.clear();
						}
					}
				}

				// The page size is sent as the literal 10. This task returns null in every case:
				// server rows reach the screen through GetHistoryFromNet's callback, not through
				// onPostExecute.
				GetHistoryFromNet(userId, pageNumber + "", 10 + "");
			}

			return null;
		}

		@Override
		protected void onPostExecute(WatchHistoryResult result) {
			onLoadResult(result);
		}

		/**
		 * Only a local load (type 1) acts here: it rereads the database and shows either the rows
		 * with the delete button or the empty view. Server loads are handled by
		 * GetHistoryFromNet's callback, so nothing happens here for them.
		 */
		protected void onLoadResult(WatchHistoryResult result) {

			if (1 == requestType) {
				getLocalHistory();
				if (historyList.size() == 0) {
					// 显示加载空白提示View：
					loadingView.loadState(LoadingView.LoadState.OWN_NO_DATA);
				} else {
					deleteButton.setVisibility(View.VISIBLE);
					if (adapter != null) {
						adapter.setmList(historyList);
					}
					// 这里显示加载成功view：
					loadingView.loadState(LoadingView.LoadState.SUCCESS);
				}
			}

		}
	}

	/******************** 加载数据的回调 **************************/
	private final LoadingView.RetryListener retryListener = new LoadingView.RetryListener() {
		@Override
		public void onRetry() {
			// Signed in, retry restarts paging at page 1 before reloading from the server; signed
			// out, it rereads the local list.
			if (isLogin()) { // updata from server
				pageNumber = 1;
				getHistory(3);
			} else { // get from local
				getHistory(1);
			}

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back closes the screen directly; returning false means super.onKeyDown is not called for
		// this key.
		case KeyEvent.KEYCODE_BACK:
			finish();
			return false;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

}
