/*
 * Reads an XML response with a pull parser, storing top-level values such as cmd, successful,
 * serveraddr, total and current on the base class, and appending AppInfo entries to the inherited
 * appInfos list. The inherited type field decides which element opens and closes an entry: record
 * in defaulttype mode, appinfo in getappinfobyappid mode. Child elements fill the open AppInfo.
 * Screenshot URLs and devices are gathered in temporary lists that are attached when their closing
 * tags arrive. An entry is kept only if an appid element appeared inside it.
 */
package com.obdano.multiscreenHelper.app.util;

import android.util.Xml;

import com.obdano.multiscreenHelper.app.base.CategoryAppListInfoParse;
import com.obdano.multiscreenHelper.app.entity.AppInfo;
import com.obdano.multiscreenHelper.app.entity.Device;
import com.obdano.multiscreenHelper.util.Logger;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class AppListXmlParser extends CategoryAppListInfoParse{

	@Override
	public void parse(String xmlstr) throws Exception {
		
		// The string is turned into bytes with the platform default charset, and the next line has
		// the parser decode those bytes as UTF-8.
		ByteArrayInputStream input = new ByteArrayInputStream(xmlstr.getBytes());
		
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(input, "UTF-8");
		int event = parser.getEventType();
		String tag = null;
		String element = null;
		AppInfo appinfo = null;
		List<Device> devicelist = null;
		Device device = null;
		boolean shouldInsertAppInfo = false;
		List<String> cutPics = null;
		// Each pass handles one event and then advances. Leaf elements read with nextText() leave
		// the parser on their own END_TAG, and next() steps past it, so the END_TAG branch below
		// only sees container tags such as record, cutpic, devicelist and device.
		while (XmlPullParser.END_DOCUMENT != event) {
			switch (event) {
			case XmlPullParser.START_TAG:
				tag = parser.getName();
				// result is matched only so that it does not fall through to the other top-level
				// branches; the entry check below still runs for it.
				if ("result".equals(tag)) {
					
				} else if ("cmd".equals(tag)) {
					setCmd(parser.nextText());
				} else if ("successful".equals(tag)) {
					setSuccessful(parser.nextText());
				} else if ("serveraddr".equals(tag)) {
					setServeraddr(parser.nextText());
				} else if ("total".equals(tag)) {
					setTotal(parser.nextText());
				} else if ("current".equals(tag)) {
					setCurrent(parser.nextText());
				} else if("record".equals(tag) && type==CategoryAppListInfoParse.XMLTYPE.defaulttype){
					appinfo = new AppInfo();
					appinfo.setChannel("kk");
					shouldInsertAppInfo=false;
				}else if("appinfo".equals(tag) && type==CategoryAppListInfoParse.XMLTYPE.getappinfobyappid){
					appinfo = new AppInfo();
					shouldInsertAppInfo=false;
				}
				// Field tags are read only while an entry is open. An appid that appears before
				// any record or appinfo start is skipped entirely.
				if (appinfo != null) {
					if ("appid".equals(tag)) {
						element=parser.nextText();
						Logger.debug("CategoryAppListInfoParse","appid = "+element);
						appinfo.setId(element);
						shouldInsertAppInfo=true;
					} else if ("appname".equals(tag)) {
						element=parser.nextText();
						Logger.debug("CategoryAppListInfoParse","appname = "+element);
						appinfo.setName(element);
					} else if ("point".equals(tag)) {
						element=parser.nextText();
						Logger.debug("CategoryAppListInfoParse","point = "+element);
						// Text that is not a number, including an empty element, stores 0 instead
						// of aborting the whole parse.
						try{
							
							appinfo.setPoint(Float.valueOf(element));
						}catch(NumberFormatException e){
							appinfo.setPoint(0f);
						}
					} else if ("count".equals(tag)) {
						element=parser.nextText();
						Logger.debug("CategoryAppListInfoParse","count = "+element);
						try{
							appinfo.setCount(Integer.parseInt(element));
						}catch(NumberFormatException e){
							appinfo.setCount(0);
						}
					} else if ("version".equals(tag)) {
						element=parser.nextText();
						Logger.debug("CategoryAppListInfoParse","version = "+element);
						appinfo.setVersion(element);
					} else if ("code".equals(tag)) {
						element=parser.nextText();
						Logger.debug("CategoryAppListInfoParse","code = "+element);
						appinfo.setVersionCode(element);
					} else if ("package".equals(tag)) {
						element=parser.nextText();
						Logger.debug("CategoryAppListInfoParse","package = "+element);
						appinfo.setPackageName(element);
					} else if ("titlepic".equals(tag)) {
						element=parser.nextText();
						Logger.debug("CategoryAppListInfoParse","titlepic = "+element);
						appinfo.setIconUrl(element);
					} else if ("cutpic".equals(tag)) {
						// A cutpic start opens the screenshot list. pic elements are read only
						// while that list exists, so a pic outside cutpic is not consumed here.
						if(cutPics==null){
							cutPics = new ArrayList<String >();
						}
					} else if ("pic".equals(tag)) {
						if(cutPics!=null){
							element=parser.nextText();
							Logger.debug("CategoryAppListInfoParse","pic = "+element);
							cutPics.add(element);
						}
					} else if ("shortdesc".equals(tag)) {
						element=parser.nextText();
						Logger.debug("CategoryAppListInfoParse","shortdesc = "+element);
						appinfo.setShortDesc(element);
					} else if ("description".equals(tag)) {
						appinfo.setDescription(parser.nextText());
					} else if ("downloadurl".equals(tag)) {
						element=parser.nextText();
						appinfo.setDownLoadUrl(element);
						Logger.debug("CategoryAppListInfoParse","downloadurl = "+element);
					} else if ("filesize".equals(tag)) {
						element=parser.nextText();
						appinfo.setSize(element);
						Logger.debug("CategoryAppListInfoParse","filesize = "+element);
					} else if ("md5value".equals(tag)) {
						appinfo.setMd5Value(parser.nextText());
					} else if ("author".equals(tag)) {
						appinfo.setAuthor(parser.nextText());
					} else if ("price".equals(tag)) {
						element=parser.nextText();
						try{
							appinfo.setPrice(Float.valueOf(element));
						}catch(NumberFormatException e){
							appinfo.setPrice(0f);
						}
						Logger.debug("CategoryAppListInfoParse","price = "+element);
					} else if ("devicelist".equals(tag)) {
						Logger.debug("CategoryAppListInfoParse","devicelist = "+(devicelist==null));
						if(devicelist==null){
							devicelist=new ArrayList<Device>();
						}
					} else if ("device".equals(tag)) {
						Logger.debug("CategoryAppListInfoParse","device = "+(device==null));
						// A Device is created only if none is pending. The id and name tags below
						// fill it only while a device is open, so name here is the device name,
						// not the app name.
						if(device==null){
							device = new Device();
						}
					} else if ("id".equals(tag)) {
						if(device!=null){
							element=parser.nextText();
							Logger.debug("CategoryAppListInfoParse","id = "+element);
							try{
								device.setId(Integer.parseInt(element));
							}catch(NumberFormatException e){
								device.setId(0);
							}
						}
					} else if ("name".equals(tag)) {
						if(device!=null){
							element=parser.nextText();
							Logger.debug("CategoryAppListInfoParse","name = "+element);
							device.setName(element);
						}
					} else if ("type".equals(tag)) {
						// This is the app's own type element. It is unrelated to the inherited
						// type field that chooses the parse mode.
						element=parser.nextText();
						try{
							appinfo.setType(Integer.parseInt(element));
						}catch(NumberFormatException e){
							appinfo.setType(0);
						}
					} else if ("orderid".equals(tag)) {
						element=parser.nextText();
						try{
							appinfo.setOrderid(Integer.parseInt(element));
						}catch(NumberFormatException e){
							appinfo.setOrderid(0);
						}
					} else if("downloadcount".equals(tag)){
						appinfo.setDownLoadCount(parser.nextText());
					}else if ("create_date".equals(tag)) {
						appinfo.setCreateTime(parser.nextText());
					} else if ("update_date".equals(tag)) {
						appinfo.setUpdateTime(parser.nextText());
					}
				}
				break;
			case XmlPullParser.END_TAG:
				tag = parser.getName();
				// This closes an entry in the active mode. The entry is appended only if appid was
				// seen, then the open-entry state is cleared. The break skips the container checks
				// below for this tag.
				if(type==CategoryAppListInfoParse.XMLTYPE.defaulttype &&"record".equals(tag)){
					if (appinfo != null && shouldInsertAppInfo) {

						appInfos.add(appinfo);
					}
					shouldInsertAppInfo=false;
					appinfo=null;
					break;
				}else if(type==CategoryAppListInfoParse.XMLTYPE.getappinfobyappid &&"appinfo".equals(tag)){
					if (appinfo != null && shouldInsertAppInfo) {
						
						appInfos.add(appinfo);
					}
					shouldInsertAppInfo=false;
					appinfo=null;
					break;
				}
				if ("cutpic".equals(tag)) {
					if(cutPics!=null){
						appinfo.setCutPic(cutPics);
					}
					cutPics=null;
				} else if ("devicelist".equals(tag)) {
					if(appinfo!=null)
						appinfo.setDevicelist(devicelist);
					devicelist=null;
				} else if ("device".equals(tag)) {
					// The finished device goes into the open device list, if there is one. It is
					// then cleared so that the next device start creates a new object.
					if(devicelist!=null)
						devicelist.add(device);
					device=null;
				}  else if ("result".equals(tag)) {
					Logger.debug("CategoryAppListInfoParse","appInfos.size = "+appInfos.size());
				}
				break;
			}
			event = parser.next();
		}
		
	}


	/**
	 * Runs the same logic as parse; which element delimits an entry still depends on the inherited
	 * type.
	 */
	@Override
	public void parseDetail(String xmlstr) throws Exception {
		parse(xmlstr);
	}
}
