/*
 * Parcelable copy of AppInfo for passing an entry between Android components. The AppInfo
 * constructor copies its fields, writeToParcel flattens them, CREATOR rebuilds them through the
 * Parcel constructor, and toAPPInfo turns the result back into an AppInfo. The Parcel constructor
 * must read fields in exactly the order writeToParcel writes them, or later values land in the
 * wrong fields. The icon is never written to the parcel, and serverAddr is not carried at all.
 */
package com.obdano.multiscreenHelper.app.entity;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AppInfoParce implements Parcelable{
	private String id;
	private String name;
	private String packageName;
	private String versionName;
	private Drawable icon;
	private String size;
	/**
	 * Byte count taken from AppInfo.getByteSize; toAPPInfo rebuilds the size from this rather than
	 * from the size text.
	 */
	private long sizeLong;
	private String iconUrl;
	private String downLoadCount;
	private String version; // 版本号
	private String versionCode; //版本号
	private List<String> cutPic; // 应用截图
	private String description; // 应用描述
	private String downLoadUrl; // 应用的下载地址
	private String md5Value; //md5校验码
	private String createTime; // 应用的上架时间
	private String updateTime; //应用的最新更新时间
	private int type; // 所属类型
	private String channel; // 所属渠道
	private float point; // 应用评分
	private int count; // 下载个数
	private String shortDesc; // 短描述
	private String author; // 应用作者
	private float price; // 应用价格
	private int orderid; // 应用排序索引(大的排前面)
	private List<Device> devicelist; // 支持的安装设备列表

	/**
	 * Copies each field. cutPic gets a new list, but devicelist still refers to the source's list.
	 * icon is not copied and stays null. updateTime comes through getUpdateTime, so it holds the
	 * create time when the source has no update time.
	 */
	public AppInfoParce(AppInfo appInfo) {
		id = appInfo.getId();
		name = appInfo.getName();
		packageName = appInfo.getPackageName();
		versionName = appInfo.getVersionName();
		iconUrl = appInfo.getIconUrl();
		size = appInfo.getSize();
		downLoadCount = appInfo.getDownLoadCount();
		version = appInfo.getVersion();
		versionCode = appInfo.getVersionCode();
		// A null screenshot list stays null here.
		if(appInfo.getCutPic() != null) {
			cutPic = new ArrayList<String>();
			for(int i = 0; i < appInfo.getCutPic().size(); i++) {
				cutPic.add(new String(appInfo.getCutPic().get(i)));
			}
		}
		description = appInfo.getDescription();
		downLoadUrl = appInfo.getDownLoadUrl();
		md5Value= appInfo.getMd5Value();
		createTime = appInfo.getCreateTime();
		updateTime = appInfo.getUpdateTime();
		sizeLong = appInfo.getByteSize();
		type = appInfo.getType();
		point = appInfo.getPoint();
		count = appInfo.getCount();
		shortDesc = appInfo.getShortDesc();
		author = appInfo.getAuthor();
		price = appInfo.getPrice();
		orderid = appInfo.getOrderid();
		devicelist = appInfo.getDevicelist();
		channel=appInfo.getChannel();
	}
	
	/**
	 * Reads fields in the same order as writeToParcel. Removing or reordering a field on one side
	 * without the other makes every later value wrong.
	 */
	public AppInfoParce(Parcel source) {
		id = source.readString();
		name = source.readString();
		packageName = source.readString();
		versionName = source.readString();
		iconUrl = source.readString();
		size = source.readString();
		downLoadCount = source.readString();
		version = source.readString();
		versionCode = source.readString();
		// Always true, because the field is still null when the constructor runs. readStringList
		// fills an existing list, so one has to be created first; the rebuilt object therefore
		// always has a non-null list.
		if(cutPic == null) {
			cutPic = new ArrayList<String>();
		}
		source.readStringList(cutPic);
		description = source.readString();
		downLoadUrl = source.readString();
		md5Value = source.readString();
		createTime = source.readString();
		updateTime = source.readString();
		sizeLong = source.readLong();
		type = source.readInt();
		point = source.readFloat();
		count = source.readInt();
		shortDesc = source.readString();
		author = source.readString();
		price = source.readFloat();
		orderid = source.readInt();
		// Same reason as cutPic: readTypedList fills the given list and builds each element with
		// Device.CREATOR.
		if(devicelist == null) {
			devicelist = new ArrayList<Device>();
		}
		source.readTypedList(devicelist, Device.CREATOR);
		channel = source.readString();
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getDownLoadCount() {
		return downLoadCount;
	}

	public void setDownLoadCount(String downLoadCount) {
		this.downLoadCount = downLoadCount;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public List<String> getCutPic() {
		return cutPic;
	}

	public void setCutPic(List<String> cutPic) {
		this.cutPic = cutPic;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDownLoadUrl() {
		return downLoadUrl;
	}

	public void setDownLoadUrl(String downLoadUrl) {
		this.downLoadUrl = downLoadUrl;
	}

	public String getMd5Value() {
		return md5Value;
	}

	public void setMd5Value(String md5Value) {
		this.md5Value = md5Value;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public long getSizeLong() {
		return sizeLong;
	}

	public void setSizeLong(long sizeLong) {
		this.sizeLong = sizeLong;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public float getPoint() {
		return point;
	}

	public void setPoint(float point) {
		this.point = point;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getShortDesc() {
		return shortDesc;
	}

	public void setShortDesc(String shortDesc) {
		this.shortDesc = shortDesc;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public int getOrderid() {
		return orderid;
	}

	public void setOrderid(int orderid) {
		this.orderid = orderid;
	}

	public List<Device> getDevicelist() {
		return devicelist;
	}

	public void setDevicelist(List<Device> devicelist) {
		this.devicelist = devicelist;
	}

	/**
	 * Sets the size through AppInfo.setSize with the byte count as a bare number, so the display
	 * text is regenerated. For example, 1572864 becomes "1.5 M" and 0 becomes "0 B". The time
	 * strings are trimmed again by AppInfo's setters. cutPic and devicelist are passed by
	 * reference, and serverAddr is left unset.
	 */
	public AppInfo toAPPInfo() {
		AppInfo appInfo=new AppInfo();
		appInfo.setId(id);
		appInfo.setName(name);
		appInfo.setPackageName(packageName);
		appInfo.setVersionName(versionName);
		appInfo.setIcon(icon);
		appInfo.setIconUrl(iconUrl);
		appInfo.setSize(""+sizeLong);
		appInfo.setDownLoadCount(downLoadCount);
		appInfo.setVersion(version);
		appInfo.setVersionCode(versionCode);
		appInfo.setCutPic(cutPic);
		appInfo.setDescription(description);
		appInfo.setDownLoadUrl(downLoadUrl);
		appInfo.setMd5Value(md5Value);
		appInfo.setCreateTime(createTime);
		appInfo.setUpdateTime(updateTime);
		appInfo.setType(type);
		appInfo.setPoint(point);
		appInfo.setCount(count);
		appInfo.setShortDesc(shortDesc);
		appInfo.setAuthor(author);
		appInfo.setPrice(price);
		appInfo.setOrderid(orderid);
		appInfo.setDevicelist(devicelist);
		appInfo.setChannel(channel);
		return appInfo;
	}
	
	
	/**
	 * 0 because no file descriptors are written.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(packageName);
		dest.writeString(versionName);
		dest.writeString(iconUrl);
		dest.writeString(size);
		dest.writeString(downLoadCount);
		dest.writeString(version);
		dest.writeString(versionCode);
		dest.writeStringList(cutPic);
		dest.writeString(description);
		dest.writeString(downLoadUrl);
		dest.writeString(md5Value);
		dest.writeString(createTime);
		dest.writeString(updateTime);
		dest.writeLong(sizeLong);
		dest.writeInt(type);
		dest.writeFloat(point);
		dest.writeInt(count);
		dest.writeString(shortDesc);
		dest.writeString(author);
		dest.writeFloat(price);
		dest.writeInt(orderid);
		dest.writeTypedList(devicelist);
		dest.writeString(channel);
	}
	
	/**
	 * Android calls this to rebuild single objects and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<AppInfoParce> CREATOR = new Creator<AppInfoParce>() {
		@Override
		public AppInfoParce[] newArray(int size) {
			return new AppInfoParce[size];
		}

		@Override
		public AppInfoParce createFromParcel(Parcel source) {
			return new AppInfoParce(source);
		}
	};
}
