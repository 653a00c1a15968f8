/*
 * Implements ChannelDao over the dsj_collection table, which stores entries as name and url pairs
 * keyed by name. Each instance takes its database handle from the shared ChannelDbHelper when it
 * is built.
 */
package com.obdano.multiscreenHelper.live.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdano.multiscreenHelper.live.data.Channel;

import java.util.ArrayList;
import java.util.List;

public class DsjCollectionDao implements ChannelDao {
    private String tableName = ChannelDbHelper.TABLE_DSJ_COLLECTION;
    private ChannelDbHelper dbHelper;
    private SQLiteDatabase database;

    public DsjCollectionDao(Context context, boolean writable) {
        dbHelper = ChannelDbHelper.getInstance(context);
        if (writable) {
            database = dbHelper.getWritableDatabase();
        } else {
            database = dbHelper.getReadableDatabase();
        }
    }

    public DsjCollectionDao(Context context) {
        this(context, true);
    }

    /**
     * 增加一个对象
     */
    @Override
    public void add(Channel channel) {
        // An entry whose name is already stored is ignored, even when its url differs. With a null
        // name the lookup searches for the text "null" and the insert is skipped, but the empty
        // transaction still commits.
        if (query(channel.name) == null) {
            database.beginTransaction();
            if (channel.name != null) {
                database.execSQL("INSERT INTO " + tableName + " VALUES(?, ?)", new Object[]{channel.name, channel.url});
            }
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    /**
     * 删除一个对象
     */
    @Override
    public void delete(Channel channel) {
        // The row is matched by name alone, so the url plays no part in the delete.
        database.delete(tableName, "name = ?", new String[]{channel.name});
    }

    /**
     * 查询所有数据
     */
    @Override
    public List<Channel> query() {
        // Only name and url are read, and the other Channel fields keep their defaults.
        List<Channel> channels = new ArrayList<Channel>();
        Cursor cursor = database.rawQuery("SELECT * FROM " + tableName, null);
        while (cursor.moveToNext()) {
            Channel channel = new Channel();
            channel.name = cursor.getString(cursor.getColumnIndex("name"));
            channel.url = cursor.getString(cursor.getColumnIndex("url"));
            channels.add(channel);
        }
        cursor.close();
        return channels;
    }

    /**
     * 依据主键name查询频道
     */
    @Override
    public Channel query(String name) {
        // String.valueOf turns a null name into "null", which matches only a row stored with that
        // text.
        Cursor cursor = database.rawQuery("SELECT * FROM " + tableName + " WHERE name = ?",
                new String[]{String.valueOf(name)});
        Channel channel = null;
        if (cursor.moveToNext()) {
            channel = new Channel();
            channel.name = cursor.getString(cursor.getColumnIndex("name"));
            channel.url = cursor.getString(cursor.getColumnIndex("url"));
        }
        cursor.close();
        return channel;
    }

    /**
     * 查询频道是否存在于数据库
     */
    @Override
    public boolean hasChannel(Channel channel) {
        // Presence depends on the name alone, so two channels with the same name and different
        // urls count as the same entry.
        return query(channel.name) != null;
    }

    /**
     * 关闭数据库
     */
    @Override
    public void closeDB() {
        // The database object is shared through the helper, so closing it affects every DAO that
        // uses it.
        database.close();
    }
}
