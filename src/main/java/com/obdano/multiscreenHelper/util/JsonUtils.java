/*
 * Thin wrappers around fastjson that convert lists and maps to JSON text and back, returning null
 * whenever the input is null.
 */
package com.obdano.multiscreenHelper.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.List;
import java.util.Map;

public class JsonUtils {

	public static String dataFormatToJsonString(List<Map<String, Object>> list) {
		if(list!=null){
			return JSON.toJSONString(list);
		}
		return null;
	}

	public static List<Map<String, Object>> JsonStringToData(String jsonString) {
		if(jsonString!=null){
			// The anonymous TypeReference keeps the generic type at runtime, so nested objects
			// come back as maps inside the list.
			List<Map<String,Object>> list = JSON.parseObject(jsonString, new TypeReference<List<Map<String, Object>>>() {});
			return list;
		}
		return null;
	}
	
	
	public static String dataFormatToJson(List<KeyValue> list) {
		if(list!=null){
			// fastjson serializes each KeyValue through its getters, giving objects with "key" and
			// "value" members.
			return JSON.toJSONString(list);
		}
		return null;
	}

	public static Map<String, Object> JsonToData(String jsonString) {
		if(jsonString!=null){
			Map<String,Object> map = JSON.parseObject(jsonString, new TypeReference<Map<String, Object>>() {});
			return map;
		}
		return null;
	}

	
	public static String dataFormatToJson(Map<String, Object> map) {
		if(map!=null){
			return JSON.toJSONString(map);
		}
		return null;
	}
}
