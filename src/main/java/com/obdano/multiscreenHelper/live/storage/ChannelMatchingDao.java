/*
 * Reads and writes the channel_matching table, which pairs an HDP channel (number, name, code,
 * logo) with a local channel id and name, keyed by h_number. Each instance takes a database handle
 * from the shared ChannelDbHelper when it is built and uses it for every call until closeDB.
 */
package com.obdano.multiscreenHelper.live.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdano.multiscreenHelper.live.data.Channel;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道表的数据访问对象
 */
public class ChannelMatchingDao {
    private String tableName = ChannelDbHelper.TABLE_CHANNEL_MATCHING;
    private ChannelDbHelper dbHelper;
    private SQLiteDatabase database;

    /**
     * The writable flag chooses which handle is opened, and the one-argument constructor asks for
     * a writable one.
     */
    public ChannelMatchingDao(Context context, boolean writable) {
        dbHelper = ChannelDbHelper.getInstance(context);
        if (writable) {
            database = dbHelper.getWritableDatabase();
        } else {
            database = dbHelper.getReadableDatabase();
        }
    }

    public ChannelMatchingDao(Context context) {
        this(context, true);
    }

    /**
     * 增加一组对象
     */
    public void add(List<Channel> channels) {
        // The whole batch runs in one transaction. A channel is skipped when its id is null or its
        // h_number already has a row. If the list holds the same number twice, only the first is
        // inserted, because query runs on this connection inside the open transaction and sees the
        // earlier insert.
        database.beginTransaction();
        for (Channel channel : channels) {
            if (channel.id!=null&&query(channel.hdpNumber) == null) {
                // The values must follow the table's column order: h_number, h_name, h_code,
                // h_logo, id, name.
                database.execSQL("INSERT INTO " + tableName + " VALUES(?, ?, ?, ?, ?, ?)",
                        new Object[]{channel.hdpNumber, channel.hdpName, channel.hdpCode, channel.hdpLogo, channel.id, channel.name});
            }
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * 删除一个对象
     */
    public void delete(Channel channel) {
        // The int hdpNumber is turned into a string to fill the where argument.
        database.delete(tableName, "h_number = ?", new String[]{channel.hdpNumber + ""});
    }

    /**
     * 更新HDP频道对应的id和名称
     */
    public void updateHDPInfo(Channel channel) {
        ContentValues cv = new ContentValues();
        cv.put("id", channel.id);
        cv.put("name", channel.name);
        // Only id and name change, in the row matched by h_number. When no row has that number,
        // nothing is updated.
        database.update(tableName, cv, "h_number = ?", new String[]{channel.hdpNumber + ""});
    }

    /**
     * 查询所有数据
     */
    public List<Channel> query() {
        List<Channel> channels = new ArrayList<Channel>();
        // Every row becomes a Channel with fields mapped by column name, and an empty table gives
        // an empty list.
        Cursor cursor = database.rawQuery("SELECT * FROM " + tableName, null);
        while (cursor.moveToNext()) {
            Channel channel = new Channel();
            channel.name = cursor.getString(cursor.getColumnIndex("name"));
            channel.id = cursor.getString(cursor.getColumnIndex("id"));
            channel.hdpName = cursor.getString(cursor.getColumnIndex("h_name"));
            channel.hdpCode = cursor.getString(cursor.getColumnIndex("h_code"));
            channel.hdpNumber = cursor.getInt(cursor.getColumnIndex("h_number"));
            channel.hdpLogo = cursor.getString(cursor.getColumnIndex("h_logo"));
            channels.add(channel);
        }
        cursor.close();
        return channels;
    }

    /**
     * 依据HDP频道号查询频道
     */
    public Channel query(int h_number) {
        // The int number is placed into the SQL as an integer literal. When no row matches, the
        // method returns null.
        Cursor cursor = database.rawQuery("SELECT * FROM " + tableName + " WHERE h_number = "
                + h_number, null);
        Channel channel = null;
        if (cursor.moveToNext()) {
            channel = new Channel();
            channel.name = cursor.getString(cursor.getColumnIndex("name"));
            channel.id = cursor.getString(cursor.getColumnIndex("id"));
            channel.hdpName = cursor.getString(cursor.getColumnIndex("h_name"));
            channel.hdpCode = cursor.getString(cursor.getColumnIndex("h_code"));
            channel.hdpNumber = cursor.getInt(cursor.getColumnIndex("h_number"));
            channel.hdpLogo = cursor.getString(cursor.getColumnIndex("h_logo"));
            cursor.close();
            return channel;
        } else {
            cursor.close();
            return channel;
        }
    }

    /**
     * 依据HDP-id查频道
     */
    public Channel queryByCode(String code) {
        // String.valueOf turns a null code into the text "null", so a null code matches only a row
        // whose h_code is that text.
        Cursor cursor = database.rawQuery("SELECT * FROM " + tableName + " WHERE h_code = ?",
                new String[]{String.valueOf(code)});
        Channel channel = null;
        if (cursor.moveToNext()) {
            channel = new Channel();
            channel.name = cursor.getString(cursor.getColumnIndex("name"));
            channel.id = cursor.getString(cursor.getColumnIndex("id"));
            channel.hdpName = cursor.getString(cursor.getColumnIndex("h_name"));
            channel.hdpCode = cursor.getString(cursor.getColumnIndex("h_code"));
            channel.hdpNumber = cursor.getInt(cursor.getColumnIndex("h_number"));
            channel.hdpLogo = cursor.getString(cursor.getColumnIndex("h_logo"));
            cursor.close();
            return channel;
        } else {
            cursor.close();
            return channel;
        }
    }

    /**
     * 关闭数据库
     */
    public void closeDB() {
        // The helper hands the same database object to every DAO built from it, so closing it here
        // closes it for all of them until a later get call reopens it.
        database.close();
    }
}
