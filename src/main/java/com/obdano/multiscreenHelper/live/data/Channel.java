package com.obdano.multiscreenHelper.live.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播频道。name/url come from the platform's channel list, id is the key of the HDP collection
 * table, the hdp* fields are the HDP app's own channel number, name, code and logo
 * (channel_matching), and isLive / liveStartTime / programs cache the EPG: isLive stays null until
 * the programme guide of the channel has been fetched, then holds the title of the programme on
 * air.
 */
public class Channel implements Parcelable {

    public String id;
    public String name;
    public String icon;
    public String url;

    public int hdpNumber;
    public String hdpName;
    public String hdpCode;
    public String hdpLogo;

    public String isLive;
    public long liveStartTime;
    /** Current and coming programmes; never null. */
    public List<PlayRecord> programs = new ArrayList<PlayRecord>();

    public Channel() {
    }

    /**
     * A channel of an XML (HDP) channel list. Its url is the address the live app tunes to, and it
     * also serves as the channel's id, the key under which the channel is collected.
     */
    public Channel(String name, String url) {
        this.name = name;
        this.url = url;
        this.id = url;
    }

    protected Channel(Parcel in) {
        id = in.readString();
        name = in.readString();
        icon = in.readString();
        url = in.readString();
        hdpNumber = in.readInt();
        hdpName = in.readString();
        hdpCode = in.readString();
        hdpLogo = in.readString();
        isLive = in.readString();
        liveStartTime = in.readLong();
        in.readTypedList(programs, PlayRecord.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeString(url);
        dest.writeInt(hdpNumber);
        dest.writeString(hdpName);
        dest.writeString(hdpCode);
        dest.writeString(hdpLogo);
        dest.writeString(isLive);
        dest.writeLong(liveStartTime);
        dest.writeTypedList(programs);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Channel> CREATOR = new Creator<Channel>() {
        @Override
        public Channel createFromParcel(Parcel in) {
            return new Channel(in);
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };
}
