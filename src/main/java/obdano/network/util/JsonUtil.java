/*
 * Converts between JSON text and lists, maps or NamedValue lists using fastjson. A null argument
 * gives null back in both directions.
 */
package obdano.network.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.List;
import java.util.Map;

public class JsonUtil {

	public static String dataFormatToJsonString(List<Map<String, Object>> datas) {
		if (datas != null) {
			return JSON.toJSONString(datas);
		}
		return null;
	}

	@SuppressWarnings("serial")
	public  static List<Map<String, Object>> JsonStringToData(String json){

		// The anonymous TypeReference subclass keeps the generic List<Map> type at runtime, so
		// fastjson builds a list of maps instead of a raw JSON array.
		return json != null ? JSON.parseObject(json,new TypeReference<List<Map<String, Object>>>() {}) : null;
	}
	
	public static String dataFormatToJson(List<NamedValue> namedValues) {
		if (namedValues != null) {
			return JSON.toJSONString(namedValues);
		}
		return null;
	}

	@SuppressWarnings("serial")
	public  static Map<String, Object> JsonToData(String json){

		return json != null ? JSON.parseObject(json,new TypeReference<Map<String, Object>>() {}) : null;
	}
	
	
	public static String dataFormatToJson(Map<String,Object> map) {
		return  map != null ? JSON.toJSONString(map) : null;

	}
	
}
