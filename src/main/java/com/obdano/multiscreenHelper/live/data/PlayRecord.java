/*
 * Lets a programme travel as a Parcelable: Channel writes its programme list with writeTypedList
 * and reads it back through CREATOR.
 */
package com.obdano.multiscreenHelper.live.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一档节目：标题、起止时间（秒）、节目地址和时长。
 * Filled from the EPG reply (t, st, et, showTime, duration) by BaseChannelAdapter; parcelled with
 * its Channel.
 */
public class PlayRecord implements Parcelable {

    public String title;
    public long startTime;
    public long endTime;
    public String url;
    public int position;

    public PlayRecord() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a field added or moved must
     * change in both places, or later values are read from the wrong place.
     */
    protected PlayRecord(Parcel in) {
        title = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
        url = in.readString();
        position = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeString(url);
        dest.writeInt(position);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Channel's readTypedList calls createFromParcel once per programme in the list; newArray only
     * allocates, leaving every entry null.
     */
    public static final Creator<PlayRecord> CREATOR = new Creator<PlayRecord>() {
        @Override
        public PlayRecord createFromParcel(Parcel in) {
            return new PlayRecord(in);
        }

        @Override
        public PlayRecord[] newArray(int size) {
            return new PlayRecord[size];
        }
    };
}
