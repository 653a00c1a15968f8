/*
 * Opens the single channel.db SQLite file that holds the collection, dsj_collection and
 * channel_matching tables, and hands the same helper to every DAO through getInstance.
 */
package com.obdano.multiscreenHelper.live.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ChannelDbHelper extends SQLiteOpenHelper {

    //收藏表
    public static final String TABLE_COLLECTION = "collection";
    public static final String TABLE_DSJ_COLLECTION = "dsj_collection";

    public static final String TABLE_CHANNEL_MATCHING = "channel_matching";

    public static final String TABLE_EPG = "epg";

    private static ChannelDbHelper instance = null;

    // 数据库的版本
    private static final int DB_VERSION = 3;

    // 数据库的名字
    private static final String DB_NAME = "channel.db";

    /**
     * The helper is created lazily on the first call and bound to the application context, so
     * holding it does not keep an Activity alive.
     */
    public static ChannelDbHelper getInstance(Context context){
        if (instance == null){
            instance = new ChannelDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    private ChannelDbHelper(Context context) {
        // SQLiteOpenHelper compares DB_VERSION (3) with the version stored in the file, and calls
        // onUpgrade on an existing file whose stored version is older.
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * 创建数据库，初始化一些对象
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The collection table is keyed by channel id, dsj_collection by name and channel_matching
        // by HDP channel number.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_COLLECTION + "(id VARCHAR PRIMARY KEY, name VARCHAR);");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_DSJ_COLLECTION + "(name VARCHAR PRIMARY KEY, url VARCHAR);");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CHANNEL_MATCHING + "(h_number INTEGER PRIMARY KEY, h_name VARCHAR, h_code VARCHAR, h_logo VARCHAR, id VARCHAR, name VARCHAR);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading repeats the same CREATE IF NOT EXISTS statements, so it only adds tables that
        // are missing. Existing tables keep their rows and columns unchanged.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_COLLECTION + "(id VARCHAR PRIMARY KEY, name VARCHAR);");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_DSJ_COLLECTION + "(name VARCHAR PRIMARY KEY, url VARCHAR);");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CHANNEL_MATCHING + "(h_number INTEGER PRIMARY KEY, h_name VARCHAR, h_code VARCHAR, h_logo VARCHAR, id VARCHAR, name VARCHAR);");
    }
}
