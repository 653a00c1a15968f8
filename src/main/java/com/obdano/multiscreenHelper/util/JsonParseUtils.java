/*
 * Turns the server's JSON text into the app's video models and cleans HTML-like description text
 * for display. The three category parsers first remove the "var yyitem=" script assignment and
 * then parse with fastjson. parseCategoryJson and parseAllCategoryJson fill a caller-supplied
 * VideoDataModel and return that same instance. parseJson builds a new entity by reflection,
 * matching JSON keys to field names. parseSearchKK maps a bare JSON array of search results, and
 * the two description helpers work on plain strings without JSON.
 */
package com.obdano.multiscreenHelper.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.obdano.multiscreenHelper.onlineVideo.data.PlayableItem;
import com.obdano.multiscreenHelper.onlineVideo.data.VideoDataModel;
import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.BaseJsonEntity;
import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.OnePointDataModel;
import com.obdano.multiscreenHelper.search.SearchVideoItem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * JSON解析工具类
 */
public class JsonParseUtils {
	public static final String TAG = "JsonParseUtils";

	/**
	 * 
	 * 获取子分类列表
	 * 
	 * */
	public static VideoDataModel parseCategoryJson(VideoDataModel videoDataModel,
			Class<? extends OnePointDataModel> onePointDataModel, String jsonStr) {
		// Empty text or a null model returns the model unchanged, so the caller gets back whatever
		// it passed in.
		if (TextUtils.isEmpty(jsonStr) || videoDataModel == null) {
			return videoDataModel;
		}
		// The response is a script assignment, and removing the prefix leaves an object literal
		// fastjson can parse; String.replace removes every occurrence, not only a leading one.
		jsonStr = jsonStr.replace("var yyitem=", "");
		JSONObject itemJsonObject = JSON.parseObject(jsonStr);
		if (itemJsonObject == null) {
			return videoDataModel;
		}
		videoDataModel.setTitle(itemJsonObject.getString("title"));
		videoDataModel.setFormat(itemJsonObject.getString("format"));
		videoDataModel.setTotal(itemJsonObject.getIntValue("total"));
		videoDataModel.setPage(itemJsonObject.getInteger("page"));
		videoDataModel.setUrl(itemJsonObject.getString("url"));
		videoDataModel.setCountvi(itemJsonObject.getInteger("countvi"));
		videoDataModel.setDescription(itemJsonObject.getString("description"));
		videoDataModel.setFromSiteName(itemJsonObject.getString("fromSiteName"));
		videoDataModel.setImg(itemJsonObject.getString("img"));
		videoDataModel.setLasted(itemJsonObject.getString("lasted"));
		// A missing "tail" key sets tail to true rather than keeping the model's earlier value.
		if(itemJsonObject.containsKey("tail")){
			videoDataModel.setTail(itemJsonObject.getBoolean("tail"));
		}else{
			videoDataModel.setTail(true);
		}
		// With no "cates" array or an empty one, the fields set above stay written and the model's
		// existing cates are left untouched.
		JSONArray catesJsonArrays = itemJsonObject.getJSONArray("cates");
		if (catesJsonArrays == null || catesJsonArrays.isEmpty()) {
			return videoDataModel;
		}
		// The array is turned back into text and parsed again so fastjson can bind each entry to
		// the caller's OnePointDataModel subclass.
		videoDataModel.setCates(JSON.parseArray("" + catesJsonArrays, onePointDataModel));
		return videoDataModel;
	}

	/**
	 * 
	 * 获取有子分类的视频所有子分类列表
	 * 
	 * */
	public static VideoDataModel parseAllCategoryJson(VideoDataModel videoDataModel,
			Class<PlayableItem> onePointDataModel, String jsonStr) {
		if (TextUtils.isEmpty(jsonStr) || videoDataModel == null) {
			return videoDataModel;
		}
		jsonStr = jsonStr.replace("var yyitem=", "");
		JSONObject itemJsonObject = JSON.parseObject(jsonStr);
		if (itemJsonObject == null) {
			return videoDataModel;
		}
		// Only the tail flag and cates are read here; title, url and the model's other fields are
		// not touched.
		if(itemJsonObject.containsKey("tail")){
			videoDataModel.setTail(itemJsonObject.getBoolean("tail"));
		}else{
			videoDataModel.setTail(true);
		}
		JSONArray catesJsonArrays = itemJsonObject.getJSONArray("cates");
		if (catesJsonArrays == null || catesJsonArrays.isEmpty()) {
			return videoDataModel;
		}
		
		// Entries are built by hand as PlayableItem objects copying title, img, playtype, format
		// and url; any other keys in an entry are ignored.
		List<OnePointDataModel> categoryEntities = new ArrayList<OnePointDataModel>(
				catesJsonArrays.size());
		for (int i = 0; i < catesJsonArrays.size(); i++) {
			JSONObject secondJson = catesJsonArrays.getJSONObject(i);
			PlayableItem playableItem = new PlayableItem();
			playableItem.setTitle(secondJson.getString("title"));
			playableItem.setImg(secondJson.getString("img"));
			playableItem.setPlaytype(secondJson.getInteger("playtype"));
			playableItem.setFormat(secondJson.getString("format"));
			playableItem.setUrl(secondJson.getString("url"));
			categoryEntities.add(playableItem);
		}
		
		videoDataModel.setCates(categoryEntities);
		return videoDataModel;
	}

	/**
	 * json解析。通过反射
	 * */
	public static BaseJsonEntity parseJson(Class<? extends OnePointDataModel> itemType, Class<? extends OnePointDataModel> cateType, String jsonStr) {
		// Unlike the two methods above, text that does not start with "var yyitem" is rejected
		// with null, as is empty text.
		if (TextUtils.isEmpty(jsonStr) || !jsonStr.startsWith("var yyitem")) {
			return null;
		}
		jsonStr = jsonStr.replace("var yyitem=", "");
		JSONObject itemJsonObject = JSON.parseObject(jsonStr);
		if (itemJsonObject == null) {
			return null;
		}
		try {
			// newInstance needs an accessible no-argument constructor; if it fails, the catch
			// blocks below make the method return null.
			BaseJsonEntity item = itemType.newInstance();
			// Walks the class chain upward from itemType, filling each declared field whose name
			// matches a JSON key. Example: for C extending B extending BaseJsonEntity, fields of C
			// and then B are filled, and the loop stops on reaching BaseJsonEntity, so fields
			// declared there are not filled here.
			do {
				Logger.debug(TAG, "className:" + itemType.getName());
				Field[] fields = itemType.getDeclaredFields();
				for (Field field : fields) {
					Logger.debug(TAG, "name:" + field.getName() + " | type:" + field.getType().toString());
					// The cates field is set only when its JSON text is neither empty nor "[]",
					// and is parsed into a list of cateType.
					if ("cates".equals(field.getName())) {
						if (!TextUtils.isEmpty(itemJsonObject.getString(field.getName()))
								&& !itemJsonObject.getString(field.getName()).equals("[]")) {
							JSONArray catesJsonArrays = itemJsonObject
									.getJSONArray("cates");
							if (catesJsonArrays == null
									|| catesJsonArrays.isEmpty()) {
								// continue moves on to the next field, leaving cates at its
								// initial value.
								continue;
							}
							field.setAccessible(true);
							field.set(item, JSON.parseArray(
									"" + catesJsonArrays, cateType));
						}
					} else if (field.getType().isPrimitive()) {
						// Among primitive fields only int and boolean are filled; other field
						// types, apart from cates and String, keep their constructed value.
						if (field.getType() == int.class || field.getType() == Integer.class) {
							// A key absent from the JSON leaves the field's initial value in
							// place.
							if (itemJsonObject.containsKey(field.getName())) {
								field.setAccessible(true);
								Logger.debug(TAG, field.getName() + "=" + itemJsonObject.getIntValue(field.getName()));
								field.setInt(item, itemJsonObject.getIntValue(field.getName()));
							}
						} else if (field.getType() == boolean.class) {
							if (itemJsonObject.containsKey(field.getName())) {
								field.setAccessible(true);
								Logger.debug(TAG, field.getName() + "=" + itemJsonObject.getBooleanValue(field.getName()));
								field.setBoolean(item, itemJsonObject.getBooleanValue(field.getName()));
							}
						}
					} else if (field.getType() == String.class) {
						if (itemJsonObject.containsKey(field.getName())) {
							field.setAccessible(true);
							Logger.debug(TAG, field.getName() + "=" + itemJsonObject.getString(field.getName()));
							field.set(item, itemJsonObject.getString(field.getName()));
						}
					}
				}
				// getSuperclass returns null above Object, which the loop condition also checks.
				itemType = (Class<? extends OnePointDataModel>) itemType.getSuperclass();
			} while (itemType != null && (Class<?>) itemType != BaseJsonEntity.class);
			return item;
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * json解析，用来解析KK搜索VideoItem
	 * @param jsonStr
	 * @return
	 */
	public static List<SearchVideoItem> parseSearchKK(String jsonStr) {
		JSONArray arrays = null;
		// The list is created up front, so a normal return is never null: it is empty when the
		// array is missing or empty or when parsing throws a JSONException.
		List<SearchVideoItem> list = new ArrayList<SearchVideoItem>();
		try {
			arrays = JSON.parseArray(jsonStr);
			if (arrays == null || arrays.size() == 0) {
			} else {
				SearchVideoItem videoItem = null;
				for (int i = 0; i < arrays.size(); i++) {
					videoItem = new SearchVideoItem();
					// Each element is cast to JSONObject; the server keys source_url,
					// vertical_poster, video_name and numid fill url, img, title and numId.
					JSONObject temp = (JSONObject) arrays.get(i);
					videoItem.setUrl(temp.getString("source_url"));
					videoItem.setImg(temp.getString("vertical_poster"));
					videoItem.setTitle(temp.getString("video_name"));
					videoItem.setNumId(temp.getString("numid"));
					videoItem.setFormat(temp.getString("format"));
					list.add(videoItem);
				}
			}
		} catch (JSONException e) {
			Logger.debug("MultiScreenHelper", "parseSearchKK JSONException");
		}
		return list;
	}

	/**
	 * 整理视频介绍的格式，去掉标签并按行分隔
	 * */
	public static String analyzingDescription(String description) {
		// 以标签为分隔符分割字符串
		String split = "\\<[a-z|A-Z]+\\>|\\<\\/[a-z|A-Z]{2,}\\>";
		// First pass splits on bare opening tags of letters and on closing tags of two or more
		// letters, then joins the trimmed pieces with no separator. Example: "<div>Hello</p>World"
		// splits only at <div>, because </p> has one letter, giving "Hello</p>World".
		String[] key = description.split(split);
		description = "";
		// 去掉首尾空白后拼接
		for (String str : key) {
			if (!str.trim().equals("")) {
				description += str.trim();
			}
		}
		// 换行
		description = description.replaceAll("\\<br\\ *\\/\\>|\\<\\/[a-z]+\\>",
				"\\\r\\\n");
		// 取出换行后的文字
		split = "\\<.*\\>";
		// The replace above turned <br/>, <br /> and any remaining lowercase closing tag into
		// CRLF, so the example now reads "Hello\r\nWorld"; this split on <.*> drops leftover tag
		// text, matching greedily within a single line.
		key = description.split(split);
		description = "";
		for (String str : key) {
			if (!str.trim().equals("")) {
				if (str.contains("\r\n")) {
					// Runs of three or more whitespace characters in a multi-line piece become one
					// line break; the example's lone CRLF is only two characters and stays, so the
					// result is "Hello\r\nWorld\r\n".
					str = str.replaceAll("\\s{3,}", "\r\n");
				}
				// Every kept piece ends with CRLF, so non-empty output ends with a line break, and
				// input with no text gives an empty string.
				description += str.trim() + "\r\n";
			}
		}
		return description;
	}

	/**
	 * 去掉html标签中的属性
	 */
	public static String dislodgeHtmlTagAttribute(String description) {
		// Null or empty input returns null rather than an empty string.
		if (TextUtils.isEmpty(description))
			return null;
		// 去掉换行符和制表符
		description = description.replaceAll("[\n\t]", "");
		StringBuffer sb = new StringBuffer(description);
		// 遍历所有标签，删除标签中的属性
		for (int i = 0; i < sb.length(); i++) {
			// Only characters from a '<' up to the next '>', or to the end of the text, are
			// examined, and the first space found there is remembered.
			if (sb.charAt(i) == '<') {
				int start = i;
				int end = i;
				boolean isFalg = false;
				for (; end < sb.length() && sb.charAt(end) != '>'; end++) {
					if (!isFalg) {
						if (sb.charAt(end) == ' ') {
							isFalg = true;
							start = end;
						}
					}
				}
				// end 为 '>' 的坐标，标签中有属性时才删除
				if (isFalg && start < (end - 1)) {
					// Deletes from that space up to but not including '>'. Example: "<br />" has
					// its space at 3 and '>' at 5, so delete(3,5) leaves "<br>"; "<p >" has the
					// space right before '>' and is kept as is. With no closing '>', everything
					// after the space is removed.
					sb.delete(start, end);
				}
			}
		}
		description = sb.toString().trim();
		return description;
	}
}
