package com.obdano.multiscreenHelper.onlineVideo.servicedatatemp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * The local store of the online-video area (database "microeyeshotdb", made by DatabaseHelper):
 * the watch history (mes_history, one row per video), each play (mes_history_video) and the
 * favourites with their episode counts (mes_favorite). One instance serves the whole app; every
 * call opens the database again if close() has closed it.
 */
public class MESDatabase {

	private static final String TABLE_HISTORY = "mes_history";
	private static final String TABLE_FAVORITE = "mes_favorite";
	private static final String TABLE_HISTORY_VIDEO = "mes_history_video";

	private static MESDatabase instance;

	private final DatabaseHelper helper;

	private MESDatabase(Context context) {
		helper = new DatabaseHelper(context.getApplicationContext());
	}

	public static synchronized MESDatabase getMESDatabase(Context context) {
		if (instance == null) {
			instance = new MESDatabase(context);
		}
		return instance;
	}

	private SQLiteDatabase db() {
		return helper.getWritableDatabase();
	}

	/** NOT NULL text columns get "" where the caller has no value. */
	private static String notNull(String value) {
		return value == null ? "" : value;
	}

	/**
	 * @return the history row of the video, or null if it was never played
	 */
	public synchronized MesHistoryColumnEntity queryHistoryByVideoID(String videoID) {
		return queryHistory(MESColumns.VIDEO_ID + "=?", videoID);
	}

	/**
	 * @return the history row of the video whose detail address is url, or null
	 */
	public synchronized MesHistoryColumnEntity queryHistoryByUrl(String url) {
		return queryHistory(MESColumns.VIDEO_URL + "=?", url);
	}

	private MesHistoryColumnEntity queryHistory(String where, String arg) {
		if (arg == null) {
			return null;
		}
		Cursor c = db().query(TABLE_HISTORY, null, where, new String[]{arg}, null, null,
				MESColumns.PLAY_TIME + " DESC", "1");
		try {
			return c.moveToFirst() ? readHistory(c) : null;
		} finally {
			c.close();
		}
	}

	private static MesHistoryColumnEntity readHistory(Cursor c) {
		MesHistoryColumnEntity e = new MesHistoryColumnEntity();
		e.setUserID(c.getString(c.getColumnIndex(MESColumns.USER_ID)));
		e.setVideoID(c.getString(c.getColumnIndex(MESColumns.VIDEO_ID)));
		e.setVideoImg(c.getString(c.getColumnIndex(MESColumns.VIDEO_IMG)));
		e.setVideoName(c.getString(c.getColumnIndex(MESColumns.VIDEO_NAME)));
		e.setVideoUrl(c.getString(c.getColumnIndex(MESColumns.VIDEO_URL)));
		e.setVideoBvp(c.getString(c.getColumnIndex(MESColumns.VIDEO_BVP)));
		e.setVideoFormat(c.getString(c.getColumnIndex(MESColumns.VIDEO_FORMAT)));
		e.setVideoType(c.getInt(c.getColumnIndex(MESColumns.VIDEO_TYPE)));
		e.setCurrentEpisodeLength(c.getInt(c.getColumnIndex(MESColumns.CURRENT_EPISODE_LENGTH)));
		e.setCurrentEpisodeSeek(c.getInt(c.getColumnIndex(MESColumns.CURRENT_EPISODE_SEEK)));
		e.setCurrentEpisodeSite(c.getString(c.getColumnIndex(MESColumns.CURRENT_EPISODE_SITE)));
		e.setCurrentEpisodeUrl(c.getString(c.getColumnIndex(MESColumns.CURRENT_EPISODE_URL)));
		e.setCurrentEpisodeTitle(c.getString(c.getColumnIndex(MESColumns.CURRENT_EPISODE_TITLE)));
		e.setCurrentEpisodePosition(c.getInt(c.getColumnIndex(MESColumns.CURRENT_EPISODE_POSITION)));
		e.setPlayTime(c.getString(c.getColumnIndex(MESColumns.PLAY_TIME)));
		return e;
	}

	/** the episode columns that every history write carries */
	private static void putEpisode(ContentValues v, MesHistoryColumnEntity e) {
		v.put(MESColumns.CURRENT_EPISODE_LENGTH, e.getCurrentEpisodeLength());
		v.put(MESColumns.CURRENT_EPISODE_SEEK, e.getCurrentEpisodeSeek());
		v.put(MESColumns.CURRENT_EPISODE_POSITION, e.getCurrentEpisodePosition());
		if (e.getCurrentEpisodeSite() != null) {
			v.put(MESColumns.CURRENT_EPISODE_SITE, e.getCurrentEpisodeSite());
		}
		if (e.getCurrentEpisodeUrl() != null) {
			v.put(MESColumns.CURRENT_EPISODE_URL, e.getCurrentEpisodeUrl());
		}
		if (e.getCurrentEpisodeTitle() != null) {
			v.put(MESColumns.CURRENT_EPISODE_TITLE, e.getCurrentEpisodeTitle());
		}
		if (e.getPlayTime() != null) {
			v.put(MESColumns.PLAY_TIME, e.getPlayTime());
		}
		if (e.getUserID() != null) {
			v.put(MESColumns.USER_ID, e.getUserID());
		}
	}

	/**
	 * Writes the whole history row of a video (a new play from the detail page), replacing the
	 * video's earlier row.
	 */
	public synchronized long insertOrUpdateHistory(MesHistoryColumnEntity e) {
		ContentValues v = new ContentValues();
		v.put(MESColumns.VIDEO_ID, e.getVideoID());
		v.put(MESColumns.VIDEO_IMG, notNull(e.getVideoImg()));
		v.put(MESColumns.VIDEO_NAME, notNull(e.getVideoName()));
		v.put(MESColumns.VIDEO_URL, notNull(e.getVideoUrl()));
		v.put(MESColumns.VIDEO_BVP, notNull(e.getVideoBvp()));
		v.put(MESColumns.VIDEO_FORMAT, notNull(e.getVideoFormat()));
		v.put(MESColumns.VIDEO_TYPE, e.getVideoType());
		putEpisode(v, e);
		return db().insertWithOnConflict(TABLE_HISTORY, null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Records one play of a video.
	 */
	public synchronized long insertHistoryVideo(String userId, String videoId, String playTime) {
		ContentValues v = new ContentValues();
		v.put(MESColumns.USER_ID, userId);
		v.put(MESColumns.VIDEO_ID, videoId);
		v.put(MESColumns.PLAY_TIME, playTime);
		return db().insert(TABLE_HISTORY_VIDEO, null, v);
	}

	/**
	 * Updates the progress (episode, position, time) of a video already in the history; the name
	 * and address are updated where given.
	 *
	 * @return the number of rows changed (0 when the video has no history row)
	 */
	public synchronized int updateHistory(MesHistoryColumnEntity e) {
		if (e.getVideoID() == null) {
			return 0;
		}
		ContentValues v = new ContentValues();
		putEpisode(v, e);
		if (e.getVideoName() != null) {
			v.put(MESColumns.VIDEO_NAME, e.getVideoName());
		}
		if (e.getVideoUrl() != null) {
			v.put(MESColumns.VIDEO_URL, e.getVideoUrl());
		}
		return db().update(TABLE_HISTORY, v, MESColumns.VIDEO_ID + "=?", new String[]{e.getVideoID()});
	}

	/**
	 * @return the user's history rows, latest play first, count rows from offset; the caller
	 *         closes the cursor
	 */
	public synchronized Cursor queryHistoryList(String userId, int offset, int count) {
		return db().query(TABLE_HISTORY, null, MESColumns.USER_ID + "=?", new String[]{userId},
				null, null, MESColumns.PLAY_TIME + " DESC", offset + "," + count);
	}

	/**
	 * Deletes the given videos of the user from the history (isHistory, with their plays) or from
	 * the favourites.
	 */
	public synchronized int deleteVideoInfo(List<String> videoIds, boolean isHistory, String userId) {
		SQLiteDatabase db = db();
		int count = 0;
		db.beginTransaction();
		try {
			for (String id : videoIds) {
				String[] args = new String[]{id, userId};
				String where = MESColumns.VIDEO_ID + "=? AND " + MESColumns.USER_ID + "=?";
				if (isHistory) {
					count += db.delete(TABLE_HISTORY, where, args);
					db.delete(TABLE_HISTORY_VIDEO, where, args);
				} else {
					count += db.delete(TABLE_FAVORITE, where, args);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return count;
	}

	/**
	 * Deletes all of the user's history (isHistory, with the plays) or favourites.
	 */
	public synchronized int clearVideoInfo(boolean isHistory, String userId) {
		String[] args = new String[]{userId};
		String where = MESColumns.USER_ID + "=?";
		if (isHistory) {
			db().delete(TABLE_HISTORY_VIDEO, where, args);
			return db().delete(TABLE_HISTORY, where, args);
		}
		return db().delete(TABLE_FAVORITE, where, args);
	}

	/**
	 * Writes a favourite: updates the video's row, or inserts it when there is none. The latest
	 * episode is kept when the entity has none.
	 */
	public synchronized long insertOrUpdateFavorite(MesFavoriteColumnEntity e) {
		ContentValues v = new ContentValues();
		v.put(MESColumns.VIDEO_ID, e.getVideoID());
		if (e.getUserID() != null) {
			v.put(MESColumns.USER_ID, e.getUserID());
		}
		v.put(MESColumns.VIDEO_NAME, e.getVideoName());
		v.put(MESColumns.VIDEO_URL, notNull(e.getVideoUrl()));
		v.put(MESColumns.VIDEO_BVP, notNull(e.getVideoBvp()));
		v.put(MESColumns.VIDEO_COUNT, e.getVideoCount());
		v.put(MESColumns.VIDEO_LAST_COUNT, e.getVideoLastCount());
		if (e.getVideoLasted() != null) {
			v.put(MESColumns.VIDEO_LASTED, e.getVideoLasted());
		}
		SQLiteDatabase db = db();
		int n = db.update(TABLE_FAVORITE, v, MESColumns.VIDEO_ID + "=?", new String[]{e.getVideoID()});
		if (n > 0) {
			return n;
		}
		return db.insert(TABLE_FAVORITE, null, v);
	}

	/**
	 * @return the favourites that have more episodes now than when the user last saw them; the
	 *         caller closes the cursor
	 */
	public synchronized Cursor queryFavoriteUpdate() {
		return db().query(TABLE_FAVORITE, null,
				MESColumns.VIDEO_COUNT + ">" + MESColumns.VIDEO_LAST_COUNT, null, null, null, null);
	}

	public synchronized void close() {
		helper.close();
	}
}
