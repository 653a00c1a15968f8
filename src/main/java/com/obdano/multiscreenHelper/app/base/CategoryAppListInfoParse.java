/*
 * Abstract base for parsers that turn a server response into a list of AppInfo entries plus status
 * and paging fields. Subclasses implement parse and parseDetail to fill the protected fields, and
 * callers then read them through the getters. Every call to getAppInfos sorts the shared list in
 * place by orderid, highest first. Two static helpers turn a JSON array string into a list of maps
 * and a millisecond timestamp string into a yyyy-MM-dd date.
 */
package com.obdano.multiscreenHelper.app.base;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obdano.multiscreenHelper.app.entity.AppInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public abstract class CategoryAppListInfoParse {
	protected static final String TAG = "CategoryAppListInfoParse";

	public enum XMLTYPE {
		defaulttype, getappinfobyappid, gethotapplistinfo, getapplistinfobysortid
	}

	public abstract void parse(String content) throws Exception;

	public abstract void parseDetail(String content) throws Exception;

	protected String cmd;
	protected String successful;
	protected String serverAddr;
	protected String total;
	protected String current;
	protected List<AppInfo> appInfos = new ArrayList<AppInfo>();
	protected XMLTYPE type = XMLTYPE.defaulttype;

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String getSuccessful() {
		return successful;
	}

	public void setSuccessful(String successful) {
		this.successful = successful;
	}

	public String getServeraddr() {
		return serverAddr;
	}

	public void setServeraddr(String serveraddr) {
		this.serverAddr = serveraddr;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getCurrent() {
		return current;
	}

	public void setCurrent(String current) {
		this.current = current;
	}
	public List<AppInfo> getAppInfos() {
		return sortByOrderidDesc(appInfos);
	}

	/**
	 * Exchange sort on the caller's list: it reorders that same list and returns it, in O(n²)
	 * steps. Orderids [1,3,2] go: i=0 swaps with 3 to give [3,1,2]; i=1 swaps 1 and 2 to give
	 * [3,2,1]. Entries with equal orderid are never swapped with each other, but their final order
	 * is not guaranteed.
	 */
	private List<AppInfo> sortByOrderidDesc(List<AppInfo> appinfos) {
		if(appinfos==null||appinfos.isEmpty()){
			return appinfos;
				}
		for(int i=0;i<appinfos.size()-1;i++){
			for(int j=(i+1);j<appinfos.size();j++){
				if(appinfos.get(i).getOrderid()<appinfos.get(j).getOrderid()){
					AppInfo temp=appinfos.get(i);
					appinfos.set(i,appinfos.get(j));
					appinfos.set(j,temp);
				}
			}
		}
		return appinfos;
	}

	public XMLTYPE getType() {
		return type;
	}

	public void setType(XMLTYPE type) {
		this.type = type;
	}

	/**
	 * Returns null for null input, and fastjson's parse exceptions propagate to the caller; each
	 * array element becomes a map of its keys.
	 */
	public static List<Map<String, Object>> JsonStringToData(String s) {
		List<Map<String, Object>> photoInfoList=null;
		if(s!=null){
			photoInfoList = JSON.parseObject(s,
					new TypeReference<List<Map<String,Object>>>(){});
		}
		return photoInfoList;
	}

	/**
	 * Returns "" unless the text is all digits, so a negative value such as "-5" also gives "".
	 * The date uses the device's default time zone; for example "86400000" is one day after the
	 * epoch.
	 */
	public static String longToDate(String createTime) {
		String time = "";
		if(!TextUtils.isEmpty(createTime)&&TextUtils.isDigitsOnly(createTime)){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			time = sdf.format(new Date(Long.parseLong(createTime)));
		}
		return time;
	}
}
