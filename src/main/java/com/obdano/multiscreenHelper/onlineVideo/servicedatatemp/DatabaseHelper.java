/*
 * Creates and versions the local SQLite database named microeyeshotdb through Android's
 * SQLiteOpenHelper, which calls onCreate when no database file exists yet and onUpgrade when the
 * stored version is lower than DATABASE_VERSION. Both paths build the same three tables through
 * the three private create methods, so the schema is defined in one place. An upgrade drops the
 * tables and recreates them empty, so any stored history and favorites are lost.
 */
package com.obdano.multiscreenHelper.onlineVideo.servicedatatemp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "DatabaseHelper";
    /**
     * The constructor is package-private and passes a null cursor factory, so queries use the
     * default cursor.
     */
    DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Raising this value makes every existing database run onUpgrade on its next open, which wipes
     * all rows in these tables.
     */
    public static final int DATABASE_VERSION = 8;
    public static final String DATABASE_NAME = "microeyeshotdb";

    @Override
    public void onCreate(SQLiteDatabase db) {
    	createHistoryTable(db);
    	createFavoriteTable(db);
    	createVideoHistoryTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// Runs the drop-and-recreate only when the requested version is higher than the stored
    	// one.
    	if(newVersion>oldVersion){
			// mes_history_favorite is removed here, but none of the create methods below rebuilds
			// it.
			db.execSQL(" DROP TABLE IF EXISTS mes_history_favorite;");
			db.execSQL(" DROP TABLE IF EXISTS mes_history;");
			db.execSQL(" DROP TABLE IF EXISTS mes_favorite;");
			db.execSQL(" DROP TABLE IF EXISTS mes_history_video;");
			createHistoryTable(db);
			createFavoriteTable(db);
			createVideoHistoryTable(db);
		}
    }
    /**
     * video_id is the primary key, so mes_history keeps at most one row per video, and an insert
     * that leaves any NOT NULL column empty fails.
     */
    private void createHistoryTable(SQLiteDatabase db){
    	String sql="CREATE TABLE mes_history (" 
    			+ "user_id TEXT DEFAULT '-1',"
    			+ "video_id TEXT PRIMARY KEY,"
    			+ "video_img TEXT NOT NULL,"
    			+ "video_name TEXT NOT NULL," 
    			+ "video_url TEXT NOT NULL," 
    			+ "video_bvp TEXT NOT NULL," 
    			+ "video_format TEXT NOT NULL," 
    			+ "video_type INTEGER," 
    			+ "current_episode_length TEXT," 
    			+ "current_episode_seek TEXT,"
    			+ "current_episode_site TEXT," 
    			+ "current_episode_url TEXT," 
    			+ "current_episode_title TEXT," 
    			+ "current_episode_position INTEGER," 
    			+ "play_time TEXT" 
    			+ ");";
    	db.execSQL(sql);
    }
    /**
     * mes_favorite also keys on video_id, so each video appears at most once, and url and bvp are
     * required.
     */
    private void createFavoriteTable(SQLiteDatabase db){
    	String sql="CREATE TABLE mes_favorite (" 
    			+ "user_id TEXT DEFAULT '-1',"
    			+ "video_id TEXT PRIMARY KEY,"
    			+ "video_name TEXT," 
    			+ "video_url TEXT NOT NULL," 
    			+ "video_bvp TEXT NOT NULL," 
    			+ "video_count INTEGER," 
    			+ "video_last_count INTEGER," 
    			+ "video_lasted TEXT" 
    			+ ");";
    	db.execSQL(sql);
    }
    
    /**
     * The autoincrement _id key lets mes_history_video hold many rows with the same video_id, one
     * per play_time.
     */
    private void createVideoHistoryTable(SQLiteDatabase db) {
    	String sql="CREATE TABLE mes_history_video (" 
    			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
    			+ "user_id TEXT DEFAULT '-1',"
    			+ "video_id TEXT,"
    			+ "play_time TEXT" 
    			+ ");";
    	db.execSQL(sql);
	}
    
}
