package com.obdano.multiscreenHelper.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of an app's supported-device list (the server's devicelist/device elements): the
 * device id and name. Travels inside AppInfoParce as a typed list.
 */
public class Device implements Parcelable {
	private int id;
	private String name;

	public Device() {
	}

	private Device(Parcel source) {
		id = source.readInt();
		name = source.readString();
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Same order as the Parcel constructor reads back.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
	}

	public static final Parcelable.Creator<Device> CREATOR = new Creator<Device>() {
		@Override
		public Device[] newArray(int size) {
			return new Device[size];
		}

		@Override
		public Device createFromParcel(Parcel source) {
			return new Device(source);
		}
	};
}
