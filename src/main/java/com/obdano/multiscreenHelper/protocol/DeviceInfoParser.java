/*
 * Reads a device description in XML into a DeviceInfo object and can print it as one
 * comma-separated line. parserData walks the pull-parser events and, for each recognised start
 * tag, stores that element's text in the matching field of the shared info object. printf reads
 * the same object back, so it reflects whatever the last parse set.
 */
package com.obdano.multiscreenHelper.protocol;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DeviceInfoParser { 

    /**
     * info is created here so that parserData always has an object to write into.
     */
    public DeviceInfoParser(){
    	info=new DeviceInfo();
    } 
 
    /**
     * Public and reused across calls, so a second parse only overwrites the fields whose tags
     * appear in the new XML.
     */
    public DeviceInfo info = null; 
    /**
     * Joins eleven fields with commas in a fixed order, for example
     * "name,cpu,memory,...,port,path". A field that was never set prints as "null", and a missing
     * port as 0. The serial number is not included.
     */
    public String printf(){
    	StringBuilder sb = new StringBuilder();
    	sb.append(info.getTvName());sb.append(",");
    	sb.append(info.getTvCPU());sb.append(",");
    	sb.append(info.getTvMemery());sb.append(",");
    	sb.append(info.getScreenSize());sb.append(",");
    	sb.append(info.getExternalSize());sb.append(",");
    	sb.append(info.getResolution());sb.append(",");
    	sb.append(info.getTvSystem());sb.append(",");
    	sb.append(info.getTvApkNum());sb.append(",");
    	sb.append(info.getTvMAC());sb.append(",");
    	sb.append(info.getTvHttpPort());sb.append(",");
    	sb.append(info.getTvpath());
    
    	return sb.toString();
    }
    /**
     * configFile holds the XML text itself. Tags that are not recognised are skipped, and their
     * children are still visited.
     */
    public void parserData(String configFile) { 
        XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例  
        try {    
            parser.setInput(new StringReader(configFile));
            int eventType=parser.getEventType();
            while(eventType!=XmlPullParser.END_DOCUMENT){
               switch(eventType){
                  case XmlPullParser.START_DOCUMENT:
                	  break;
                  case XmlPullParser.START_TAG:
                	  // The deviceinfo element gets no handling of its own; its children are
                	  // caught by the branches below.
                	  if("deviceinfo".equals(parser.getName())){
                	
                      }else if("name".equals(parser.getName())){
                    	  // nextText reads the element's text and leaves the parser on its end
                    	  // tag, so the next call to next moves past that element.
                    	  info.setTvName(parser.nextText());
                      }else if("cpu".equals(parser.getName())){
                    	  info.setTvCPU(parser.nextText());
                      }else if("memery".equals(parser.getName())){
                    	  info.setTvMemery(parser.nextText());
                      }else if("screen_size".equals(parser.getName())){
                    	  info.setScreenSize(parser.nextText());
                      }else if("external_size".equals(parser.getName())){
                    	  info.setExternalSize(parser.nextText());
                      }else if("resolution".equals(parser.getName())){
                    	  info.setResolution(parser.nextText());
                      }else if("system".equals(parser.getName())){
                    	  info.setTvSystem(parser.nextText());
                      }else if("apknum".equals(parser.getName())){
                      	  info.setTvApkNum(parser.nextText());
                        }else if("macaddress".equals(parser.getName())){
                        	  info.setTvMAC(parser.nextText());
                          }else if("serialnumber".equals(parser.getName())){
                        	  info.setTvNumber(parser.nextText());
                          }else if("httpport".equals(parser.getName())){
                        	// A non-numeric port throws NumberFormatException, which neither catch
                        	// handles, so it reaches the caller and the fields set so far are
                        	// kept.
                        	int  port=Integer.parseInt(parser.nextText());
                           	  info.setTvHttpPort(port);
                             }
                          	else if("tvpath".equals(parser.getName())){
                      	  info.setTvpath(parser.nextText());
                        }
                      break;
               }
               eventType=parser.next();
        }
       
    
        } catch (XmlPullParserException e) { 
        // Parsing stops at the first malformed element. Fields filled before that point stay in
        // info.
        e.printStackTrace(); 
        } catch (IOException e) { 
        e.printStackTrace(); 
        } 
    } 
    
   /**
    * An inner, non-static class, so creating one needs an enclosing DeviceInfoParser.
    */
   public class DeviceInfo{
	   private String tvName;
	   private String tvCpu;
	   private String tvMemory;
	   private String screenSize;
	   private String externalSize;
	   private String resolution;
	   private String tvSystem;
	   private String tvApkNum;
	   private String tvMac;
	   private String tvNumber;
	   /**
	    * Stays 0 when the XML has no httpport element.
	    */
	   private int tvHttpPort;
	   private String tvPath;
	
	public String getTvName() {
		return tvName;
	}
	public void setTvName(String tvName) {
		this.tvName = tvName;
	}
	public String getTvCPU() {
		return tvCpu;
	}
	public void setTvCPU(String tvCpu) {
		this.tvCpu = tvCpu;
	}
	public String getTvMemery() {
		return tvMemory;
	}
	public void setTvMemery(String tvMemory) {
		this.tvMemory = tvMemory;
	}
	public String getScreenSize() {
		return screenSize;
	}
	public void setScreenSize(String screenSize) {
		this.screenSize = screenSize;
	}
	public String getExternalSize() {
		return externalSize;
	}
	public void setExternalSize(String externalSize) {
		this.externalSize = externalSize;
	}
	public String getResolution() {
		return resolution;
	}
	public void setResolution(String resolution) {
		this.resolution = resolution;
	}
	public String getTvSystem() {
		return tvSystem;
	}
	public void setTvSystem(String tvSystem) {
		this.tvSystem = tvSystem;
	}
	public String getTvApkNum() {	
		return tvApkNum;
	}
	public void setTvApkNum(String tvApkNum) {
		this.tvApkNum = tvApkNum;
	}
	public String getTvMAC() {
		return tvMac;
	}
	public void setTvMAC(String tvMac) {
		this.tvMac = tvMac;
	}
	public String getTvNumber() {
		return tvNumber;
	}
	public void setTvNumber(String tvNumber) {
		this.tvNumber = tvNumber;
	}
	public int getTvHttpPort() {
		return tvHttpPort;
	}
	public void setTvHttpPort(int tvHttpPort) {
		this.tvHttpPort = tvHttpPort;
	}
	public String getTvpath() {
		return tvPath;
	}
	public void setTvpath(String tvPath) {
		this.tvPath = tvPath;
	}
	
  }
}
