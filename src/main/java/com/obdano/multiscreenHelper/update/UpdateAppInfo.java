/*
 * Serializable holder for one update description from the server, filled through its setters and
 * read by the update code. UpdateUtil.getUpdate compares versionName and the parsed versionCode
 * with the installed app. UpdateDownloader.checkAndDownLoad joins serverAddr, a slash and
 * downloadUrl into the APK address, then checks a downloaded APK against versionCode.
 */
package com.obdano.multiscreenHelper.update;

import java.io.Serializable;

public class UpdateAppInfo implements Serializable {

	/**
	 * Fixed so instances serialized earlier still deserialize; changing it makes such stored data
	 * unreadable.
	 */
	private static final long serialVersionUID = 7898347981698390222L;
	
	private boolean succeed;
	private String productId;
	private String productName;
	private String apkName;
	private String versionName;
	/**
	 * Kept as text but parsed with Integer.valueOf or Integer.parseInt, so it must hold a decimal
	 * integer such as "42"; getUpdate(context, info) catches a bad value and reports no update.
	 */
	private String versionCode;
	private String downloadUrl;
	private String fileSize;
	private String fileContent;
	private String fileDate;
	private String serverAddr;

	public void setSucceed(boolean succeed)
	{
		this.succeed = succeed;
	}

	public boolean getSucceed()
	{
		return this.succeed;
	}

	public void setProductid(String productId)
	{
		this.productId = productId;
	}

	public String getProductid()
	{
		return this.productId;
	}

	public void setProductname(String productName)
	{
		this.productName = productName;
	}

	public String getProductname()
	{
		return this.productName;
	}

	public void setApkname(String apkName)
	{
		this.apkName = apkName;
	}

	public String getApkname()
	{
		return this.apkName;
	}

	public void setVersionName(String versionName)
	{
		this.versionName = versionName;
	}

	public String getVersionName()
	{
		return this.versionName;
	}

	public void setVersionCode(String versionCode)
	{
		this.versionCode = versionCode;
	}

	public String getVersionCode()
	{
		return this.versionCode;
	}

	public void setDownloadurl(String downloadUrl)
	{
		this.downloadUrl = downloadUrl;
	}

	public String getDownloadurl()
	{
		return this.downloadUrl;
	}

	public void setFilesize(String fileSize)
	{
		this.fileSize = fileSize;
	}

	public String getFilesize()
	{
		return this.fileSize;
	}

	public void setFilecontent(String fileContent)
	{
		this.fileContent = fileContent;
	}

	public String getFilecontent()
	{
		return this.fileContent;
	}

	public void setFiledate(String fileDate)
	{
		this.fileDate = fileDate;
	}

	public String getFiledate()
	{
		return this.fileDate;
	}

	public void setServeraddr(String serverAddr)
	{
		this.serverAddr = serverAddr;
	}

	public String getServeraddr()
	{
		return this.serverAddr;
	}
}
