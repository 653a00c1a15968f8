/*
 * Data holder for one application entry, with mostly plain accessors. setSize keeps a display
 * string and a byte count in step. The create and update time setters keep only the text before
 * the first space, and getUpdateTime falls back to the create time. Equality and hashing use only
 * packageName, so hash-based collections treat entries with the same package as one.
 */
package com.obdano.multiscreenHelper.app.entity;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.List;

public class AppInfo {
	private String id;//id
	private String name; // 应用名称
	private String packageName; // 应用包名
	private String versionName; // 版本名
	private Drawable icon; // 应用Icon
	private String size;//大小
	/**
	 * Only setSize writes this, so it is 0 until a size has been parsed.
	 */
	private long byteSize;//字节为单位
	private String iconUrl;
	
	private String downLoadCount;
	
	private String version; // 版本号
	private String versionCode; //版本号
	private List<String> cutPic; // 应用截图
	private String description; // 应用描述
	private String downLoadUrl; // 应用的下载地址
	private String md5Value; //md5校验码
	private String createTime; // 应用的上架时间
	private String updateTime; //应用的更新时间
	private int type; // 所属类型
	private String channel; // 所属渠道
	private float point; // 应用评分
	private int count; // 下载个数
	private String shortDesc; // 短描述
	private String author; // 应用作者
	private float price; // 应用价格
	/**
	 * CategoryAppListInfoParse.getAppInfos sorts by this value, highest first.
	 */
	private int orderid; // 应用排序索引(大的排前面)
	private List<Device> devicelist; // 支持的安装设备列表
	private String serverAddr;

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
	
	public void setIcon(Drawable image) {
		this.icon = image;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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
	
	public long getByteSize(){
		return byteSize;
	}

	/**
	 * Unit letters are tested in the order M, K, B, so "10MB" is read as 10 MiB (10485760) and
	 * "512KB" as 524288. "1.5M" keeps its text and gives 1572864; "12b" gives 12. A bare number
	 * such as "2048" sets byteSize to 2048 and rewrites size as "2 K", with a space before the
	 * unit.
	 */
	public void setSize(String size) {
		if(size!=null&&!size.equals("")){
			try {
				if (size.contains("M")||size.contains("m")) {
					this.size=size;
					String temps=size.toLowerCase();
					// Converts the number before the first "m" of the lowercased text; "1.5m"
					// gives 1.5 × 1048576 = 1572864.
					long lsize=(long)(Double.valueOf(temps.substring(0, temps.indexOf("m")))*1024*1024);
					this.byteSize=lsize;
				} else if (size.contains("K")||size.contains("k")) {
					this.size=size;
					String temps=size.toLowerCase();
					long lsize=(long)(Double.valueOf(temps.substring(0, temps.indexOf("k")))*1024);
					this.byteSize=lsize;
				} else if (size.contains("B")||size.contains("b")) {
					this.size=size;
					String temps=size.toLowerCase();
					long lsize=Double.valueOf(temps.substring(0, temps.indexOf("b"))).longValue();
					this.byteSize=lsize;
				} else {
					// Long.valueOf runs first, so a bare decimal such as "1.5" throws here before
					// either field changes.
					byteSize=Long.valueOf(size);
					Float sizeFloat = Float.parseFloat(String.valueOf(size));
					if (sizeFloat >= 1024 * 1024) {
						sizeFloat = sizeFloat / (1024 * 1024);
						this.size = new DecimalFormat("###.##").format(sizeFloat) + " M";
					} else if (sizeFloat < 1 * 1024 * 1024 && sizeFloat >= 1024) {
						sizeFloat = sizeFloat / 1024;
						this.size = new DecimalFormat("###.##").format(sizeFloat) + " K";
					} else {
						this.size = new DecimalFormat("###.##").format(sizeFloat) + " B";
					}
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}else{
			this.size = "0 B";
			byteSize=0;
		}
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

	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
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
		// Keeps only the part before the first space, for example the date part of a "date time"
		// string. An empty or null value is stored as null.
		if(createTime!=null&&!"".equals(createTime)){
		int indexof=createTime.indexOf(" ");
		if(-1!=indexof)
			{
			this.createTime = createTime.substring(0, indexof);
			}else
			{
				this.createTime = createTime;
			}
		}else
			{
			this.createTime=null;
			}
			
		
	}

	/**
	 * An update time that is null, including one set from "", falls back to the create time.
	 */
	public String getUpdateTime() {
		if(updateTime==null){
			return this.createTime;
		}else{
			return updateTime;
		}
	}

	/**
	 * Same trimming as setCreateTime: text before the first space, and null for empty input.
	 */
	public void setUpdateTime(String updateTime) {
		if(updateTime!=null&&!"".equals(updateTime)){
			int indexof=updateTime.indexOf(" ");
			if(-1!=indexof){
			this.updateTime = updateTime.substring(0, indexof);
			}else{
				this.updateTime = updateTime;
			}
			}else{
				this.updateTime = null;
			}
			
		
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

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getServerAddr() {
		return serverAddr;
	}

	public void setServerAddr(String serverAddr) {
		this.serverAddr = serverAddr;
	}

	@Override
	public boolean equals(Object object) {
		boolean isequals = false;
		if (!TextUtils.isEmpty(this.packageName)&&object instanceof AppInfo) {
			AppInfo appInfo=(AppInfo) object;
			isequals=this.packageName.equals(appInfo.getPackageName());
		}
		return isequals;
	}

	@Override
	public int hashCode() {
		return packageName == null ? 0 : packageName.hashCode();
	}
	
	
	
}
