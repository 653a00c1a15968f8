/*
 * Turns app-search responses from three sources into AppInfo lists held by one parser instance.
 * parse walks an XML stream event by event, collecting top-level status fields and a list of
 * SearchRecord entries, each with its own nested AppInfo list. DBparse and SFparse read JSON
 * bodies into separate per-channel lists. Each parsing method also stores a per-source count as a
 * string, which getTotal later parses and sums. Callers pick one source's results through
 * getRecordList with a TYPE constant, and reset empties the three result lists but keeps the
 * status and count fields.
 */
package com.obdano.multiscreenHelper.app.util;

import android.util.Xml;

import com.obdano.multiscreenHelper.app.entity.AppInfo;
import com.obdano.multiscreenHelper.app.entity.Device;
import com.obdano.multiscreenHelper.util.Logger;

import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class SearchResultParser {
	/* 0 代表 db 渠道 1 代表 kk 记录 2 代表 sf 渠道*/
	public static final int TYPE_DB = 0;
	public static final int TYPE_KK = 1;
	public static final int TYPE_SF = 2;
	
	private static final String TAG = "SearchResultParser";
	private String cmd;
	private String successful;
	private String serverAddr;
	private int total;
	
	/**
	 * Counts are kept as the raw strings received; getTotal parses them, and a null or non-numeric
	 * count adds 0.
	 */
	private String kkTotal;
	private String dbTotal;
	private String sfTotal;
	private String current;
	/**
	 * Filled only by parse, which clears it first; getRecordList(TYPE_KK) flattens the AppInfo
	 * lists of these records.
	 */
	private List<SearchRecord> records = new ArrayList<SearchResultParser.SearchRecord>();
	/*db 渠道的结果集*/
	private List<AppInfo> dbAppList = new ArrayList<AppInfo>();
	private List<AppInfo> sfAppList = new ArrayList<AppInfo>();
	/**
	 * Created on first use and then reused by every getRecordList call, which clears and refills
	 * it, so a list returned earlier changes on the next call.
	 */
	private List<AppInfo> recordList = null;
	
	/**
	 * Uses local working state instead of a tree: searchRecord, appInfoList, appInfo, cutPicList,
	 * devicelist and device are created on their start tags and attached or dropped on their end
	 * tags. Leaf values are read with nextText, which leaves the parser on that element's end tag,
	 * so the next() at the bottom of the loop steps past it and the END_TAG case only sees
	 * container tags.
	 */
	public void parse(InputStream is) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		
		parser.setInput(is, "UTF-8");
		// Only records is cleared here; cmd, successful, the counts and the lists filled by
		// DBparse and SFparse keep earlier values unless this document overwrites them.
		records.clear();
		
		int eventType = parser.getEventType();
		//当前 record 自身带有 appid
		boolean isInOnNewLineTag = false;
		//当前 appinfo 带有 appid
		boolean appInfoHasId = false;
		Device device = null;
		List<Device> devicelist = null;
		List<String> cutPicList = null;
		AppInfo appInfo = null;
		List<AppInfo> appInfoList = null;
		SearchRecord searchRecord = null;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				
				break;
			case XmlPullParser.START_TAG:
				String name = parser.getName();
				// The five status names below are matched at any depth, not only directly under
				// result.
				if(!"result".equals(name)) {
					if("cmd".equals(name)) {
						setCmd(parser.nextText());
					} else if("successful".equals(name)) {
						String nextText = parser.nextText();
						
						setSuccessful(nextText);
					} else if("serveraddr".equals(name)) {
						setServeraddr(parser.nextText());
					} else if("total".equals(name)) {
						// The total tag feeds kkTotal, the count that getTotal reports as kknum.
						setKktotal(parser.nextText());
					} else if("current".equals(name)) {
						setCurrent(parser.nextText());
					} 
				
					//记录节点
					if("record".equals(name) && searchRecord == null) {
						// A record start tag while a record is already open is ignored, so records
						// never nest.
						searchRecord = new SearchRecord();
					}
					
					//记录节点存在
					if(searchRecord != null) {
						
						//查询结果节点
						if("appid".equals(name) && appInfoList == null) {
							// A record-level appid is what makes the record kept; a record that
							// closes without one is discarded at its end tag.
							isInOnNewLineTag = true;
							searchRecord.setAppid(parser.nextText());
						} else if("appname".equals(name) && appInfoList == null) {
							searchRecord.setAppname(parser.nextText());
						} else if("titlepic".equals(name) && appInfoList == null){
							searchRecord.setTitlepic(parser.nextText());
						} else if("appinfo".equals(name) && appInfoList == null) {
							// The list is made once per record and outlives each appinfo end tag,
							// so several appinfo elements in one record all land in it. Because
							// the branches above need appInfoList to be null and the block below
							// needs it non-null, a tag such as appid goes to the record before the
							// first appinfo and to the current AppInfo afterwards.
							appInfoList = new ArrayList<AppInfo>();
						}
						
						//查询结果节点存在
						if(appInfoList != null) {
							// Any start tag once the list exists, including the appinfo tag itself
							// in the same event, creates a pending AppInfo if none is open.
							if(appInfo == null) {
								appInfo = new AppInfo();
							}
							
							if("appid".equals(name)) {
								// Only AppInfo entries that carried an appid are added to the list
								// when their appinfo tag closes.
								appInfoHasId = true;
								String appid = parser.nextText();
								Logger.debug(TAG, "appid = " + appid);
								appInfo.setId(appid);
							} else if("appname".equals(name)) {
								String appname = parser.nextText();
								Logger.debug(TAG, "appname = " + appname);
								appInfo.setName(appname);
							} else if("point".equals(name)) {
								String point = parser.nextText();
								Logger.debug(TAG, "point = " + point);
								try{
									// Empty or non-numeric text falls back to 0; count, price,
									// device id, type and orderid follow the same pattern.
									appInfo.setPoint(Float.valueOf(point));
								} catch (NumberFormatException e) {
									appInfo.setPoint(0.0f);
								}
							} else if("count".equals(name)) {
								String count = parser.nextText();
								Logger.debug(TAG, "count = " + count);
								try{
									appInfo.setCount(Integer.parseInt(count));
								}catch (NumberFormatException e) {
									appInfo.setCount(0);
								}
							} else if("version".equals(name)) {
								String version = parser.nextText();
								Logger.debug(TAG, "version = " +version);
								appInfo.setVersion(version);
							} else if("code".equals(name)) {
								String code = parser.nextText();
								Logger.debug(TAG, "code = " + code);
								appInfo.setVersionCode(code);
							} else if("package".equals(name)) {
								String Package = parser.nextText();
								Logger.debug(TAG, "package = " + Package);
								appInfo.setPackageName(Package);
							} else if("titlepic".equals(name)) {
								String titlepic = parser.nextText();
								Logger.debug(TAG, "titlepic = " + titlepic);
								appInfo.setIconUrl(titlepic);
							} else if("cutpic".equals(name)) {
								// cutpic opens the picture list; a pic tag outside one is ignored
								// and its text is not read.
								if(cutPicList == null) {
									cutPicList = new ArrayList<String>();
								}
							} else if("pic".equals(name)) {
								if(cutPicList != null) {
									String pic = parser.nextText();
									Logger.debug(TAG, "pic = " + pic);
									cutPicList.add(pic);
								}
							} else if("shortdesc".equals(name)) {
								String shortdesc = parser.nextText();
								Logger.debug(TAG, "shortdesc = " + shortdesc);
								appInfo.setShortDesc(shortdesc);
							} else if("description".equals(name)) {
								appInfo.setDescription(parser.nextText());
							} else if("downloadurl".equals(name)) {
								appInfo.setDownLoadUrl(parser.nextText());
							} else if("filesize".equals(name)) {
								appInfo.setSize(parser.nextText());
							} else if("md5value".equals(name)) {
								appInfo.setMd5Value(parser.nextText());
							} else if("author".equals(name)) {
								appInfo.setAuthor(parser.nextText());
							} else if("price".equals(name)) {
								String price = parser.nextText();
								try{
									appInfo.setPrice(Float.valueOf(price));
								} catch (NumberFormatException e) {
									appInfo.setPrice(0.0f);
								}
							} else if("devicelist".equals(name)){
								Logger.debug(TAG, "devicelist = " + (devicelist == null));
								if(devicelist == null) {
									devicelist = new ArrayList<Device>();
								}
							} else if("device".equals(name)) {
								Logger.debug(TAG, "device = " + (device == null));
								// Device id and name are only read while a Device is open; the
								// Device joins devicelist on its end tag and is dropped if no
								// devicelist was opened.
								if(device == null) {
									device = new Device();
								}
							} else if("id".equals(name)) {
								if(device != null) {
									String id = parser.nextText();
									Logger.debug(TAG, "id = " + id);
									try{
										device.setId(Integer.parseInt(id));
									} catch (NumberFormatException e) {
										device.setId(0);
									}
									
								}
							} else if("name".equals(name)) {
								if(device != null) {
									String dname = parser.nextText();
									Logger.debug(TAG, "name = " + dname);
									device.setName(dname);
								}
							} else if("type".equals(name)) {
								// type and orderid are written to the AppInfo, even when the tag
								// sits inside a device element.
								String dtype = parser.nextText();
								try{
									appInfo.setType(Integer.parseInt(dtype));
								} catch(Exception e){
									appInfo.setType(0);
								}
							} else if("orderid".equals(name)) {
								String orderid = parser.nextText();
								try{
									appInfo.setOrderid(Integer.parseInt(orderid));
								} catch(Exception e) {
									appInfo.setOrderid(0);
								}
							} else if("downloadcount".equals(name)) {
								appInfo.setDownLoadCount(parser.nextText());
							} else if("create_date".equals(name)) {
								appInfo.setCreateTime(parser.nextText());
							} else if("update_date".equals(name)) {
								appInfo.setUpdateTime(parser.nextText());
							}
						}
					}
				}
				break;
			case XmlPullParser.END_TAG:
				String endTagName = parser.getName();
				
				// A closing record attaches its AppInfo list and is kept only if it had its own
				// appid; the record state is reset either way so the next record starts empty.
				if("record".equals(endTagName)) {
					if(searchRecord != null){
						if(appInfoList != null){
							searchRecord.setAppInfos(appInfoList);
							appInfoList = null;
						}
						if(isInOnNewLineTag){
							records.add(searchRecord);
						}
					}
					isInOnNewLineTag = false;
					searchRecord = null;
				} 
				
				// Container end tags are handled only while an AppInfo is open; after a record
				// closes searchRecord is null, so this block is skipped for the record tag itself.
				if(searchRecord != null && appInfoList != null && appInfo != null){
					if("appinfo".equals(endTagName)) {
						if(appInfoHasId) { //每个appinfo必须包含appid
							appInfoList.add(appInfo);
						}
						// The pending AppInfo and its appid flag are reset whether or not it was
						// kept, so its fields never carry into the next appinfo.
						appInfo = null;
						appInfoHasId = false;
					} else if("cutpic".equals(endTagName)) {
						if(cutPicList != null) {
							appInfo.setCutPic(cutPicList);
						}
						cutPicList = null;
					} else if("devicelist".equals(endTagName)) {
						appInfo.setDevicelist(devicelist);
						devicelist = null;
					} else if("device".equals(endTagName)) {
						if(devicelist != null) {
							devicelist.add(device);
						}
						device = null;
					}
				}
				break;
			default:
				break;
			}
			
			eventType = parser.next();
		}
	}
	
	/**
	 * Reads keys "1" through length()-1 of a JSON object, one fewer than its key count; with keys
	 * "1", "2" and "allnum", length is 3 and i runs over 1 and 2. Keys that are missing or not
	 * objects are skipped. Any exception is printed and swallowed, leaving the state as far as the
	 * method got.
	 */
	public void DBparse(String bodys){
		try {
			//拿到值
			JSONObject json = new JSONObject(bodys);
			List<AppInfo> temp_app_list = new ArrayList<AppInfo>();
			int index = 1;
			int size = json.length();
			for (int i = index; i < size; i++) {
				JSONObject all = json.optJSONObject("" + i);
				if(all == null) continue;
				AppInfo app = new AppInfo();
				app.setChannel("db");//设置频道(渠道)
				app.setId(all.optString("appid"));
				app.setName(all.optString("apptitle"));
				app.setPackageName(all.optString("baoming"));
				app.setVersion(all.optString("appver"));
				app.setVersionCode(all.optString("versionCode"));
				app.setIconUrl(all.optString("appico"));
				app.setSize(all.optString("appsize"));
				app.setUpdateTime(all.optString("lastapp"));
				app.setDownLoadCount(all.optString("downnum"));
				app.setDownLoadUrl(all.optString("downurl"));

				temp_app_list.add(app);
				// successful becomes yes only once an entry is built; with no entries it keeps its
				// earlier value.
				setSuccessful("yes");
			}
			
			//保存值
			if (!temp_app_list.isEmpty()) {
				// An empty result keeps the previous dbAppList instead of clearing it.
				dbAppList.clear();
				dbAppList.addAll(temp_app_list);
			}
			
			//设置总共有多少个
			setDbtotal((String) json.opt("allnum"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * sf 渠道搜索结果解析
	 * @param body
	 */
	public void SFparse(String body) {
		// A false or missing status sets successful to no and leaves the list and count untouched;
		// exceptions are printed and swallowed.
		try {			
			List<AppInfo> tem_app_list = new ArrayList<AppInfo>();
			//拿到值
			JSONObject jour = new JSONObject(body);
			if(jour.optBoolean("status")){
				setSuccessful("yes");
				JSONArray data = jour.optJSONArray("data");
				int size = data.length();
				for (int i = 0; i < size; i++) {
					JSONObject item = data.optJSONObject(i);
					if(item == null) continue;
					
					AppInfo app = new AppInfo();
					app.setChannel("sf");//设置频道(渠道)
					app.setId(item.optString("id"));
					app.setPackageName(item.optString("package_name"));
					String url = item.optString("download_url");
					int urlStart = url.lastIndexOf("http");
					int apkIndex = url.indexOf(".apk");
					if (urlStart >= 0 && apkIndex >= urlStart) {
						app.setDownLoadUrl(URLDecoder.decode(url.substring(urlStart, apkIndex + 4), "utf-8"));
					} else {
						app.setDownLoadUrl(url);
					}
					app.setName(item.optString("title"));
					app.setVersionCode(item.optString("version_code"));
					app.setVersion(item.optString("version_name"));
					app.setUpdateTime(item.optString("update_time"));
					app.setSize(item.optString("file_size"));
					app.setIconUrl(item.optString("icon"));
					app.setDescription(item.optString("description"));
					app.setAuthor(item.optString("publisher"));
					// Every 次 character is removed, so "1200次" becomes "1200".
					app.setDownLoadCount(item.optString("downloads").replaceAll("次", ""));
					
					// Screenshots are optional; without the array no picture list is set.
					JSONArray screenshots = item.optJSONArray("screenshots");
					
					if (screenshots != null) {
						List<String> shorcuts = new ArrayList<String>();
						
						int screenshotSize = screenshots.length();
						for (int j = 0; j < screenshotSize; j++) {
							shorcuts.add(screenshots.optString(j));
						}
						
						app.setCutPic(shorcuts);
					}
						
					tem_app_list.add(app);
				}
				
				//保存值
				if (!tem_app_list.isEmpty()) {
					// As in DBparse, an empty page keeps the previous sfAppList.
					sfAppList.clear();
					sfAppList.addAll(tem_app_list);
				}
				
				//设置总共有多少个
				JSONObject extra_data = jour.optJSONObject("extra_data");
				if(extra_data != null){
					// optInt gives 0 when total is absent or not numeric, so sfTotal becomes "0";
					// without extra_data, sfTotal keeps its old value.
					setSFtotal("" + extra_data.optInt("total"));
				}
				
			}else{
				setSuccessful("no");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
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

	/**
	 * Recomputes total on every call from the three stored strings; each counter starts at 0 and a
	 * null or failed parse leaves it there. Example: kkTotal "20", dbTotal "5" and sfTotal null
	 * give 25. Any value given to setTotal is overwritten here.
	 */
	public int getTotal() {
		int kknum = 0;
		int dbnum = 0;
		int sfnum = 0;
		try{
			if(kkTotal != null) {
				kknum = Integer.parseInt(kkTotal);
			}else{
				kknum = 0;
			}
		} catch(NumberFormatException e) {
			e.printStackTrace();
		}
		try{
			if(dbTotal != null) {
				dbnum = Integer.parseInt(dbTotal);
			}else{
				dbnum = 0;
			}
		} catch(NumberFormatException e) {
			e.printStackTrace();
		}
		try{
			if(sfTotal != null) {
				sfnum = Integer.parseInt(sfTotal);
			}
		} catch(NumberFormatException e) {
			e.printStackTrace();
		}
		total = kknum + dbnum + sfnum;
		Logger.debug("MultiScreenHelper", "search app result kknum:" + kknum + "  dbnum:" + dbnum);
		return total;
	}
	
	public void setTotal(int total) {
		this.total = total;
	}

	public String getKktotal() {
		return kkTotal;
	}

	public void setKktotal(String total) {
		this.kkTotal = total;
	}

	public String getDbtotal() {
		return dbTotal;
	}
	
	public void setDbtotal(String total){
		this.dbTotal = total;
	}

	public void setSFtotal(String total) {
		this.sfTotal = total;
	}
	public String getCurrent() {
		return current;
	}

	public void setCurrent(String current) {
		this.current = current;
	}

	public List<SearchRecord> getRecords() {
		return records;
	}

	/**
	 * Replaces the list object itself; later parse calls clear and fill whichever list was set
	 * here.
	 */
	public void setRecords(List<SearchRecord> records) {
		this.records = records;
	}
	
	/**
	 * TYPE_KK joins the AppInfo lists of every kept record in record order, each sorted by
	 * getAppInfos; TYPE_DB and TYPE_SF copy their channel lists; any other type gives an empty
	 * list.
	 */
	public List<AppInfo> getRecordList(int type) {
		if(recordList == null) {
			recordList = new ArrayList<AppInfo>();
		} else {
			recordList.clear();
		}
		
		if(type == TYPE_KK) {
			for (SearchRecord record : records) {
				if(record != null && record.getAppInfos() != null
						&& record.getAppInfos().size() > 0) {
					List<AppInfo> kkAppList = record.getAppInfos();
					recordList.addAll(kkAppList);
				}
			}
		}else if(type == TYPE_DB){
			recordList.addAll(dbAppList);
		} else if(type == TYPE_SF){
			recordList.addAll(sfAppList);
		}
		return recordList;
	}
	/**
	 * Leaves cmd, successful, the count strings and the last contents of recordList as they were.
	 */
	public void reset(){
		records.clear();
		dbAppList.clear();
		sfAppList.clear();
	}
	/**
	 * One kept result record: its own appid, name and title picture, plus the AppInfo entries
	 * nested under it.
	 */
	public class SearchRecord {
		//搜索结果 
		private  String appId;
		private  String appName;
		private  String  titlePic;
		private List<AppInfo> appInfos;
		
		public String getAppid() {
			return appId;
		}
		public void setAppid(String appId) {
			this.appId = appId;
		}
		public String getAppname() {
			return appName;
		}
		public void setAppname(String appName) {
			this.appName = appName;
		}
		public String getTitlepic() {
			return titlePic;
		}
		public void setTitlepic(String titlepic) {
			this.titlePic = titlepic;
		}

		/**
		 * Sorts in place by descending orderid, exchanging pairs in O(n²). Example with orderids
		 * [1, 3, 2]: i=0 swaps to [3, 1, 2], then i=1 swaps to [3, 2, 1]. Null or empty input is
		 * returned unchanged.
		 */
		private List<AppInfo> sortByOrderid(List<AppInfo> appInfos){
			if(appInfos == null || appInfos.isEmpty()) return appInfos;

			for (int i = 0; i < appInfos.size() - 1; i++) {
				for (int j = i + 1; j < appInfos.size(); j++) {
					if(appInfos.get(i).getOrderid()<appInfos.get(j).getOrderid()){
						AppInfo temp =appInfos.get(i); 
						appInfos.set(i, appInfos.get(j)); 
						appInfos.set(j, temp); 
					}
				}
			}
			
			return appInfos;
		}
		
		/**
		 * Sorts the stored list itself on every call, so the new order stays in the record.
		 */
		public List<AppInfo> getAppInfos() {
			return sortByOrderid(appInfos);
		}
		public void setAppInfos(List<AppInfo> appInfos) {
			this.appInfos = appInfos;
		}
		
	}
}
