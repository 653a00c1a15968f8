/*
 * Turns server text into video data models. Most parsers remove a leading "var yyitem=" or "var
 * yyitems=" assignment, parse the rest with fastjson, and copy selected keys onto either a model
 * the caller passes in or new models. parseJson does the same job generically by reflection,
 * walking the declared fields of a class and its superclasses. A second group cleans HTML detail
 * text: dislodgeHtmlTagAttribute strips tag attributes, and getVideoDetailHtmlText then splits the
 * result into a description and a list of info fields, using cleanDescription to trim labels.
 */
package com.obdano.multiscreenHelper.onlineVideo.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obdano.multiscreenHelper.onlineVideo.data.VideoDataModel;
import com.obdano.multiscreenHelper.onlineVideo.data.VideoCategory;
import com.obdano.multiscreenHelper.onlineVideo.data.PlayableItem;
import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.BaseJsonEntity;
import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.BigVideoCateDataModel;
import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.CategoryDataModel;
import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.EpgBvpDataModel;
import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.OnePointDataModel;
import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.RecommendVideoCate;
import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.VideoDescModel;
import com.obdano.multiscreenHelper.util.Logger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Json解析工具类
 */
public class JsonParseUtils {
	public static final String TAG = "JsonParseUtils";

	/**
	 * 解析一级分类页面的Json
	 */
	public static BaseJsonEntity parseCategoryJson(CategoryDataModel t,
			Class<? extends OnePointDataModel> clazz, String content) {

		// With empty content or a null target, t comes back as is (possibly null), so callers get
		// back the object they passed in.
		if (TextUtils.isEmpty(content) || t == null) {
			return t;
		}

		// replace removes every occurrence of the prefix, not only a leading one, so what remains
		// is bare JSON text.
		content = content.replace("var yyitem=", "");

		JSONObject jsonObject = JSON.parseObject(content);

		if (jsonObject != null) {
			t.setTitle(jsonObject.getString("title"));
			t.setFormat(jsonObject.getString("format"));
			// A missing total becomes 0 through getIntValue, while page is read with getInteger
			// and can be null.
			t.setTotal(jsonObject.getIntValue("total"));
			t.setPage(jsonObject.getInteger("page"));
			t.setUrl(jsonObject.getString("url"));

			JSONArray jsonArray = jsonObject.getJSONArray("cates");
			if (jsonArray != null && !jsonArray.isEmpty()) {
				// The array is serialized back to text and parsed again so that each element is
				// bound to clazz; cates stays untouched when the key is missing or the array is
				// empty.
				t.setCates(JSON.parseArray("" + jsonArray, clazz));
			}
		}

		return t;
	}

	/**
	 * 解析二级分类列表页面的Json，未给出tail时视为true
	 */
	public static VideoDataModel parseCategoryJson(VideoDataModel t,
			Class<? extends OnePointDataModel> clazz, String content) {

		if (TextUtils.isEmpty(content) || t == null) {
			return t;
		}

		content = content.replace("var yyitem=", "");

		JSONObject jsonObject = JSON.parseObject(content);


		if (jsonObject != null) {
			t.setTitle(jsonObject.getString("title"));
			t.setFormat(jsonObject.getString("format"));

			t.setTotal(jsonObject.getIntValue("total"));
			t.setPage(jsonObject.getInteger("page"));
			t.setUrl(jsonObject.getString("url"));

			t.setCountvi(jsonObject.getInteger("countvi"));
			t.setDescription(jsonObject.getString("description"));
			t.setFromSiteName(jsonObject.getString("fromSiteName"));

			t.setImg(jsonObject.getString("img"));
			t.setLasted(jsonObject.getString("lasted"));
			if (jsonObject.containsKey("tail")) {
				t.setTail(jsonObject.getBoolean("tail"));
			} else {
				t.setTail(true);
			}

			JSONArray jsonArray = jsonObject.getJSONArray("cates");
			if (jsonArray != null && !jsonArray.isEmpty()) {
				t.setCates(JSON.parseArray("" + jsonArray, clazz));
			}
		}
		return t;
	}

	/**
	 * 解析源到所有的上的路径
	 */
	public static VideoDataModel parseAllCategoryJson(VideoDataModel t, Class<PlayableItem>
			clazz, String content) {

		if (TextUtils.isEmpty(content) || t == null) {
			return t;
		}

		content = content.replace("var yyitem=", "");
		JSONObject jsonObject = JSON.parseObject(content);

		if (jsonObject != null) {
			// Only tail and cates are read here. A missing tail key is treated as true.
			if (jsonObject.containsKey("tail")) {
				t.setTail(jsonObject.getBoolean("tail"));
			} else {
				t.setTail(true);
			}

			JSONArray jsonArray = jsonObject.getJSONArray("cates");
			if (jsonArray != null && !jsonArray.isEmpty()) {
				// Each cates element is copied key by key into a fresh PlayableItem, keeping
				// title, img, playtype, format and url. The list is presized to the array length.
				List<PlayableItem> playableItemList = new ArrayList<PlayableItem>(jsonArray.size());
				for (int i = 0; i < jsonArray.size(); i++) {
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					PlayableItem playableItem = new PlayableItem();
					playableItem.setTitle(jsonObj.getString("title"));
					playableItem.setImg(jsonObj.getString("img"));
					playableItem.setPlaytype(jsonObj.getInteger("playtype"));
					playableItem.setFormat(jsonObj.getString("format"));
					playableItem.setUrl(jsonObj.getString("url"));
					playableItemList.add(playableItem);
				}
				t.setCates(playableItemList);
			}
		}

		return t;

	}

	/**
	 * 解析推荐的json
	 */
	public static List<CategoryDataModel> parseRecommendJson(String content) {
		// Stays null unless the parsed array has at least one element, so callers must handle a
		// null result for empty content or an empty array.
		ArrayList<CategoryDataModel> mlist = null;
		if (!TextUtils.isEmpty(content)) {
			// Unlike parseRecommendVideoData, content is parsed even when this prefix is absent.
			content = content.replace("var yyitems=", "");
			JSONArray jsonArray = JSON.parseArray(content);
			if (jsonArray != null && !jsonArray.isEmpty()) {
				mlist = new ArrayList<CategoryDataModel>();
				for (int i = 0; i < jsonArray.size(); i++) {
					CategoryDataModel t = new CategoryDataModel();
					JSONObject jsonObject = jsonArray.getJSONObject(i);

					t.setFormat(jsonObject.getString("format"));
					t.setTitle(jsonObject.getString("title"));
					t.setUrl(jsonObject.getString("url"));

					JSONArray jsonObj = jsonObject.getJSONArray("cates");
					if (jsonObj != null && !jsonObj.isEmpty()) {
						// Inner cates are always bound to RecommendVideoCate; they are left unset
						// when the key is missing or the array is empty.
						t.setCates(JSON.parseArray("" + jsonObj, RecommendVideoCate.class));
					}
					mlist.add(t);
				}
			}
		}

		return mlist;
	}

	/**
	 * 解析推荐的json数据，只处理以varyyitems=开头的内容
	 */
	public static List<CategoryDataModel> parseRecommendVideoData(String content) {
		ArrayList<CategoryDataModel> mlist = null;
		// Content must begin with the prefix written without a space; anything else returns null
		// without any parsing.
		if (!TextUtils.isEmpty(content) && content.startsWith("varyyitems=")) {
			content = content.replace("varyyitems=", "");
			JSONArray jsonArray = JSON.parseArray(content);
			if (jsonArray != null && !jsonArray.isEmpty()) {
				mlist = new ArrayList<CategoryDataModel>();
				for (int i = 0; i < jsonArray.size(); i++) {
					CategoryDataModel t = new CategoryDataModel();
					JSONObject jsonObject = jsonArray.getJSONObject(i);

					t.setFormat(jsonObject.getString("format"));
					t.setTitle(jsonObject.getString("title"));
					t.setUrl(jsonObject.getString("url"));

					JSONArray jsonObj = jsonObject.getJSONArray("cates");
					if (jsonObj != null && !jsonObj.isEmpty()) {
						t.setCates(JSON.parseArray("" + jsonObj, RecommendVideoCate.class));
					}
					mlist.add(t);
				}
			}
		}

		return mlist;
	}

	/**
	 * 解析视频详情的上端播放地址json
	 */
	public static EpgBvpDataModel parseVideoDetailEpgJson(EpgBvpDataModel t, String content) {

		// Only content starting with "var yyitem" is parsed; anything else returns t untouched.
		if (t == null || TextUtils.isEmpty(content) || !content.startsWith("var yyitem")) {
			return t;
		}

		content = content.replace("var yyitem=", "");

		JSONObject jsonObject = JSON.parseObject(content);

		if (jsonObject != null) {
			List<BigVideoCateDataModel> btmList = null;

			t.setLasted(jsonObject.getString("lasted"));
			JSONArray jsonArray = null;
			// Any exception while reading cates is swallowed, leaving videoCates unset; lasted has
			// already been applied by then.
			try {
				jsonArray = jsonObject.getJSONArray("cates");
			} catch (Exception e) {

			}

			if (jsonArray != null && !jsonArray.isEmpty()) {
				btmList = new ArrayList<BigVideoCateDataModel>(jsonArray.size());
				for (int i = 0; i < jsonArray.size(); i++) {
					JSONObject child = jsonArray.getJSONObject(i);
					BigVideoCateDataModel temp = new BigVideoCateDataModel();
					temp.setCountvi(child.getInteger("countvi"));
					temp.setFromSiteName(child.getString("fromSiteName"));
					temp.setLasted(child.getString("lasted"));
					temp.setUrl(child.getString("url"));
					temp.setFormat(child.getString("format"));
					temp.setTitle(child.getString("title"));
					temp.setImg(child.getString("img"));
					btmList.add(temp);
				}
				t.setVideoCates(btmList);
			}
		}

		return t;
	}

	/**
	 * 解析Json
	 * 
	 * @param bigClass
	 *            要解析成的大类
	 * @param smallClass
	 *            要解析成的小类
	 * @param content
	 *            需要解析的内容
	 * @return 解析之后的对象
	 */
	public static BaseJsonEntity parseJson(Class<? extends OnePointDataModel> bigClass,
			Class<? extends OnePointDataModel> smallClass, String content) {
		// For empty content or content without the "var yyitem" start, the result is null, not an
		// empty entity.
		if (TextUtils.isEmpty(content) || !content.startsWith("var yyitem")) {
			return null;
		}

		content = content.replace("var yyitem=", "");

		JSONObject jsonObject = JSON.parseObject(content);

		if (jsonObject != null) {
			try {
				// bigClass needs a no-arg constructor that can be reached. Otherwise newInstance
				// throws and null is returned. A class that is not a BaseJsonEntity fails the cast
				// with a ClassCastException, which is not caught here.
				BaseJsonEntity t = (BaseJsonEntity) bigClass.newInstance();
				Class<?> clazz = bigClass;
				// 向上寻找父类
				do {
					Logger.debug(TAG, "className:" + clazz.getName());
					Field[] fields = clazz.getDeclaredFields();
					// Apart from cates, only primitive int fields, primitive boolean fields and
					// String fields are filled. Any other field type, including boxed Integer,
					// keeps its default value.
					for (Field field : fields) {
						Logger.debug(TAG, "name:" + field.getName() + " | type:"
								+ field.getType().toString());
						// 字段名称
						if ("cates".equals(field.getName())) {
							// cates is first read as text so that a missing value or a literal
							// "[]" is skipped before the elements are bound to smallClass.
							String cates = jsonObject.getString(field.getName());
							if (TextUtils.isEmpty(cates) || cates.equals("[]")) {// 这里去掉不规则json

							} else {
								JSONArray jsonArray = jsonObject.getJSONArray("cates");
								if (jsonArray != null && !jsonArray.isEmpty()) {
									field.setAccessible(true);
									field.set(t, JSON.parseArray("" + jsonArray, smallClass));
								}
							}

						} else {
							// 字段类型
							if (field.getType().isPrimitive()) {// 基本数据类型
								// Keys missing from the JSON leave the field at its default. A
								// present key goes through getIntValue, so a JSON null sets 0.
								if (field.getType() == int.class
										|| field.getType() == Integer.class) {// 整型
									if (jsonObject.containsKey(field.getName())) {
										field.setAccessible(true);
										Logger.debug(TAG, field.getName() + "="
												+ jsonObject.getIntValue(field.getName()));
										field.setInt(t, jsonObject.getIntValue(field.getName()));
									}
								}
								// A present key goes through getBooleanValue, so a JSON null sets
								// false.
								if (field.getType() == boolean.class) {// boolean类型
									if (jsonObject.containsKey(field.getName())) {
										field.setAccessible(true);
										Logger.debug(TAG, field.getName() + "="
												+ jsonObject.getBooleanValue(field.getName()));
										field.setBoolean(t,
												jsonObject.getBooleanValue(field.getName()));
									}
								}
							} else {// 引用数据类型
								// 字符串
								if (field.getType() == String.class) {
									if (jsonObject.containsKey(field.getName())) {
										field.setAccessible(true);
										Logger.debug(TAG, field.getName() + "="
												+ jsonObject.getString(field.getName()));
										field.set(t, jsonObject.getString(field.getName()));
									}
								}
							}
						}
					}
					// 向上寻找父类
					clazz = clazz.getSuperclass();

				} while (clazz != null && clazz != BaseJsonEntity.class);

				return t;
			} catch (InstantiationException e1) {
				e1.printStackTrace();
				return null;
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
				return null;
			}

		}

		return null;
	}

	/**
	 * 解析搜索
	 */
	public static List<VideoCategory> parseSearchKK(String json) {
		// Always returns a list, which is empty when the text parses to nothing or to an empty
		// array. No prefix is stripped, so json must be a bare array.
		List<VideoCategory> mList = new ArrayList<VideoCategory>();

		JSONArray jsonArray = JSON.parseArray(json);
		if (jsonArray == null || jsonArray.size() == 0) {
			return mList;
		}
		for (int i = 0; i < jsonArray.size(); i++) {
			VideoCategory video = new VideoCategory();
			// Every element must be a JSON object; any other element makes this cast throw.
			JSONObject jsonObject = (JSONObject) jsonArray.get(i);
			video.setUrl(jsonObject.getString("source_url"));
			video.setImg(jsonObject.getString("vertical_poster"));
			video.setTitle(jsonObject.getString("video_name"));
			video.setNumId(jsonObject.getString("numid"));
			video.setFormat(jsonObject.getString("format"));
			mList.add(video);
		}
		return mList;

	}

	/**
	 * 解析描述
	 */
	public static String analyzingDescription(String str) {
		// 去除所有的起始<?>
		// 注意正则特殊阀值
		String t = null;
		// str must not be null. The first pass splits on opening tags made only of letters and on
		// closing tags of two or more letters, then joins the trimmed non-blank pieces. Example:
		// "<div> Plot </div><span>Cast</span>" becomes "PlotCast".
		String[] rolling = str.split("\\<[a-z|A-Z]+\\>|\\<\\/[a-z|A-Z]{2,}\\>");

		t = "";
		for (String string : rolling) {
			if (string.trim().equals("")) {
				continue;
			}
			t += string.trim();
		}

		// Turns <br/> (spaces are allowed before the slash) and lowercase closing tags left after
		// the first pass, such as </p>, into CRLF.
		t = t.replaceAll("\\<br\\ *\\/\\>|\\<\\/[a-z]+\\>", "\\\r\\\n");

		// The pattern is greedy, and '.' does not cross line breaks, so everything from the first
		// '<' to the last '>' on a line is dropped: "a<x>b<y>c" yields "a" and "c".
		rolling = t.split("\\<.*\\>");
		t = "";
		for (String string : rolling) {
			if (string.trim().equals("")) {
				continue;
			}
			if (string.contains("\r\n")) {
				// Whitespace runs of three or more, which includes a CRLF followed by a space,
				// collapse into a single CRLF.
				string = string.replaceAll("\\s{3,}", "\r\n");
			}
			// Each kept piece ends with CRLF, so a non-empty result always ends with a line break,
			// and input with no text gives "".
			t += string.trim() + "\r\n";
		}

		return t;
	}

	/**
	 * 未实现，始终返回null
	 */
	public static String changeHtmlTagToBlank(String html) {
		if (TextUtils.isEmpty(html))
			return null;

		return null;
	}

	/**
	 * 除去换行、制表符以及html标签中的属性
	 */
	public static String dislodgeHtmlTagAttribute(String html) {
		if (TextUtils.isEmpty(html))
			return null;
		html = html.replaceAll("[\n\t]", "");
		StringBuffer buff = new StringBuffer(html);
		// When only newlines and tabs were present, the result is "" rather than null.
		if (buff.length() == 0)
			return "";

		boolean isAttributeStart = false;

		int i = 0;
		int charTag = 0;
		// 标签属性起始位置
		int startAttr = 0;
		// 标签结束位置
		int endTag = 0;

		do {
			charTag = buff.charAt(i);
			// From each '<', the scan runs to the next '>' (or to the end of the buffer) and
			// records the first space as the start of the attributes.
			if (charTag == '<')// 是否为标签
			{
				isAttributeStart = false;

				startAttr = i;
				// 判断标签中是否有属性
				int accOut = i;
				for (; accOut < buff.length() && buff.charAt(accOut) != '>'; accOut++) {

					if (isAttributeStart == false && buff.charAt(accOut) == ' ') {
						isAttributeStart = true;
						startAttr = accOut;
					}

				}
				endTag = accOut;
				if (isAttributeStart) {
					// Deletes from the first space up to, but not including, the '>', so "<div
					// class=x>" becomes "<div>". In "<br >" the space sits right before '>', so
					// startAttr equals endTag-1 and the tag is kept.
					if (startAttr < endTag - 1) {
						buff = buff.delete(startAttr, endTag);
					}
					isAttributeStart = false;
				}

			}

		} while (++i < buff.length());

		return buff.toString().trim();
	}

	/**
	 * Returns null for empty input. Otherwise it strips attributes and <A> anchors, then splits
	 * the text case-sensitively. Text starting with lowercase "<div>" becomes a description as a
	 * whole. Other text is split on uppercase "<DIV>": the piece after the first one becomes the
	 * description, and the piece before it becomes the info fields.
	 */
	public static VideoDescModel getVideoDetailHtmlText(String htmlStr) {

		if (TextUtils.isEmpty(htmlStr))
			return null;

		htmlStr = dislodgeHtmlTagAttribute(htmlStr);
		htmlStr = htmlStr.replaceAll("<A>|</A>", "");

		VideoDescModel t = new VideoDescModel();
		if (htmlStr.startsWith("<div>")) {
			t.setDesc(cleanDescription(htmlStr));
		} else {
			// Only items[1] is used as the description; text after a second <DIV> is ignored.
			String[] items = htmlStr.split("<DIV>");

			if (items.length >= 2) {
				t.setDesc(cleanDescription(items[1]));
			}
			int index = 0;

			// The text before the first <DIV>, with its <UL> tags removed. substring drops a leading
			// four-character tag such as "<LI>"; a shorter text leaves nothing.
			String head = items[0].replaceAll("<UL>|</UL>", "").trim();
			items = head.substring(Math.min(4, head.length())).split("<LI>");
			for (int i = 0; i < items.length; i++) {
				// Removes opening or closing tags of one to six word characters from each info
				// entry.
				items[i] = items[i].replaceAll("</{0,1}\\w{1,6}>", "");
			}
			t.setInfos(items);

			// Fields are filled in a fixed order from the entries. With three entries, only actor,
			// area and director are set, and the rest keep the new model's defaults.
			t.setActor(items.length > index ? items[index++] : t.getActor());// 主演
			t.setArea(items.length > index ? items[index++] : t.getArea());// 地区
			t.setDirector(items.length > index ? items[index++] : t.getDirector());// 导演
			t.setType(items.length > index ? items[index++] : t.getType());// 类型
			t.setWriter(items.length > index ? items[index++] : t.getWriter());// 编剧
			t.setCompany(items.length > index ? items[index++] : t.getCompany());// 出品公司
			t.setSupervisor(items.length > index ? items[index++] : t.getSupervisor());// 监制
			t.setDisplayTime(items.length > index ? items[index++] : t.getDisplayTime());// 上映时间
			t.setOtherName(items.length > index ? items[index++] : t.getOtherName());// 又名
		}

		return t;
	}

	/**
	 * Removes short tags, then a leading five-character label and a trailing four-character
	 * suffix, each only when it matches exactly.
	 */
	private static String cleanDescription(String str) {
		str = str.replaceAll("</{0,1}\\w{1,6}>", "").trim();
		if (str.startsWith("剧情简介:")) {
			str = str.substring(5);
		}
		if (str.endsWith("视频详情") || str.endsWith("显示详情")) {
			str = str.substring(0, str.length() - 4);
		}

		return str;
	}

}
