/*
 * Reads keywords from a JSON object keyed by position numbers 1, 2, 3 and so on, each entry
 * holding a modtitle, into the inherited record list. It fills successful and total as it goes.
 */
package com.obdano.multiscreenHelper.search;

import java.util.ArrayList;

import org.json.JSONObject;

import com.obdano.multiscreenHelper.util.Logger;

/**
 * 以json格式返回的关键词解析类
 * <p>
 * 项目名称：MultiScreenHelper <br>
 * 类功能描述：数据库中关键字的解析类
 */
public class JsonKeywordParser extends KeywordResultParser {

    /**
     * 解析方法
     *
     * @param xmlStr 关键词的json字符串
     * @throws Exception 可能会抛出异常
     */
    @Override
    public void parse(String xmlStr) throws Exception {
        JSONObject allResultJsonObj = new JSONObject(xmlStr);
        int length = allResultJsonObj.length();
        // Stays null when no entry matches, and then successful and total are left untouched.
        keyWordList = null;
        // Keys are probed from 1 to length, so {"1":{...},"3":{...}} has length 2 and key 3 is
        // never read. Non-object entries are skipped, and total ends as the last index that held
        // an object.
        for (int i = 1; i <= length; i++) {
            JSONObject jsonObject = allResultJsonObj.optJSONObject(i + "");
            if (jsonObject != null) {
                KeywordRecord record = new KeywordRecord();
                record.keyword = jsonObject.optString("modtitle");
                record.orderId = i;

                if (keyWordList == null) {
                    keyWordList = new ArrayList<KeywordRecord>();
                }

                keyWordList.add(record);
                Logger.debug("MultiScreenHelper",
                        "get db keyword list[" + i + "]:" + record.keyword);
                setSuccessful("yes");
                setTotal(i + "");
            }
        }
    }
}
