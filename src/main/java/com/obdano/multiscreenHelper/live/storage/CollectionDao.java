/*
 * Implements ChannelDao over the collection table, which stores saved channels as id and name
 * pairs keyed by id. Each instance takes its database handle from the shared ChannelDbHelper when
 * it is built.
 */
package com.obdano.multiscreenHelper.live.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdano.multiscreenHelper.live.data.Channel;

import java.util.ArrayList;
import java.util.List;

public class CollectionDao implements ChannelDao {
    private String tableName = ChannelDbHelper.TABLE_COLLECTION;
    private ChannelDbHelper dbHelper;
    private SQLiteDatabase database;

    public CollectionDao(Context context, boolean writable) {
        dbHelper = ChannelDbHelper.getInstance(context);
        if (writable) {
            database = dbHelper.getWritableDatabase();
        } else {
            database = dbHelper.getReadableDatabase();
        }
    }

    public CollectionDao(Context context) {
        this(context, true);
    }

    /**
     * 增加一个对象
     */
    @Override
    public void add(Channel channel) {
        // A channel whose id is already stored is ignored. With a null id the lookup searches for
        // the text "null" and the insert is skipped, but the empty transaction still opens and
        // commits.
        if (query(channel.id) == null) {
            database.beginTransaction();
            if (channel.id != null) {
                database.execSQL("INSERT INTO " + tableName + " VALUES(?, ?)", new Object[]{channel.id, channel.name});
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
        // Concatenating with "" turns a null id into the text "null".
        database.delete(tableName, "id = ?", new String[]{channel.id + ""});
    }

    /**
     * 查询所有数据
     */
    @Override
    public List<Channel> query() {
        List<Channel> channels = new ArrayList<Channel>();
        // Only name and id are read, and the other Channel fields keep their defaults.
        Cursor cursor = database.rawQuery("SELECT * FROM " + tableName, null);
        while (cursor.moveToNext()) {
            Channel channel = new Channel();
            channel.name = cursor.getString(cursor.getColumnIndex("name"));
            channel.id = cursor.getString(cursor.getColumnIndex("id"));
            channels.add(channel);
        }
        cursor.close();
        return channels;
    }

    /**
     * 依据主键id查询频道
     */
    @Override
    public Channel query(String id) {
        // String.valueOf turns a null id into "null", which matches only a row stored with that
        // text.
        Cursor cursor = database.rawQuery("SELECT * FROM " + tableName + " WHERE id = ?",
                new String[]{String.valueOf(id)});
        Channel channel = null;
        if (cursor.moveToNext()) {
            channel = new Channel();
            channel.name = cursor.getString(cursor.getColumnIndex("name"));
            channel.id = cursor.getString(cursor.getColumnIndex("id"));
        }
        cursor.close();
        return channel;
    }

    /**
     * 查询频道是否存在于数据库
     */
    @Override
    public boolean hasChannel(Channel channel) {
        // Presence depends on the id alone, so a differing name does not matter.
        return query(channel.id) != null;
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
