/*
 * Parses a keyword XML response. The header tags cmd, successful, total, current and errorno fill
 * string fields, and each record element becomes a KeywordRecord with an orderId and a keyword.
 * JsonKeywordParser overrides parse but shares these fields and getters. getKeyWordList sorts the
 * stored list in place by orderId, largest first, while getKeywordList returns just the keyword
 * strings in the list's current order.
 */
package com.obdano.multiscreenHelper.search;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 关键词的返回结果的解析类
 * <p/>
 * 项目名称：MultiScreenHelper <br>
 */
public class KeywordResultParser {
    /**
     * 指令
     */
    protected String cmd;
    /**
     * 成功标志
     */
    protected String successful;
    /**
     * 总数量
     * 返回keyword的总数量值
     */
    protected String total;
    /**
     * 当前页
     */
    protected String current;
    /**
     * 出错信息
     * 对应错误的标识号
     */
    protected String errorno;
    /**
     * 最基本的元素
     * 其中包含了关键词及顺序id
     */
    protected List<KeywordRecord> keyWordList;

    /**
     * 搜索历史基本元素
     */
    public class KeywordRecord {
        /**
         * 关键字
         */
        public String keyword;
        /**
         * 序号id
         */
        public int orderId;
    }

    /**
     * 解析方法
     *
     * @param xmlStr xml文件的字符串
     * @throws Exception 可能会抛出异常
     */
    public void parse(String xmlStr) throws Exception {
        // 将xml文件读取出来的字符串解析成流
        ByteArrayInputStream buffer = new ByteArrayInputStream(xmlStr.getBytes());
        // XML解析器
        XmlPullParser parser = Xml.newPullParser();
        // 初始化解析器 输入流 第二个参数是编码格式
        parser.setInput(buffer, "UTF-8");
        // A new list on each call, so records from an earlier parse are discarded.
        keyWordList = new ArrayList<KeywordRecord>();

        int type = parser.getEventType();
        KeywordRecord keyResultRecord = null;
        // Marks that the open record received an orderid or keyword; a record element with neither
        // is not added.
        boolean setData = false;//剔除一些特殊的标签和数据
        // 如果不是文档结束的事件
        while (type != XmlPullParser.END_DOCUMENT) {
            switch (type) {
                // 如果遇到开始标签
                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    // nextText consumes the element's text and end tag, so the END_TAG branch
                    // below never sees these header elements.
                    if ("cmd".equals(name)) {
                        setCmd(parser.nextText());
                    } else if ("successful".equals(name)) {
                        setSuccessful(parser.nextText());
                    } else if ("total".equals(name)) {
                        setTotal(parser.nextText());
                    } else if ("current".equals(name)) {
                        setCurrent(parser.nextText());
                    } else if ("errorno".equals(name)) {
                        setErrorno(parser.nextText());
                    }
                    // 如果遇到子标签 为<record>的标签，实例化对象
                    if ("record".equals(name)) {
                        keyResultRecord = new KeywordRecord();
                    }
                    //处理有数据的子标签
                    if (keyResultRecord != null) {
                        if ("orderid".equals(name)) {
                            String orderid = parser.nextText();
                            try {
                                keyResultRecord.orderId = Integer.parseInt(orderid);
                                setData = true;
                            } catch (NumberFormatException e) {
                                keyResultRecord.orderId = 0;
                                setData = true;
                            }

                        } else if ("keyword".equals(name)) {
                            keyResultRecord.keyword = parser.nextText();
                            setData = true;
                        }
                    }

                    break;

                case XmlPullParser.END_TAG:
                    String endName = parser.getName();
                    // 如果遇到 子标签record 结束标签，需要将相应对象添加到集合中
                    if ("record".equals(endName)) {
                        if (keyWordList != null && setData) {
                            keyWordList.add(keyResultRecord);
                            setData = false;
                        }
                        keyResultRecord = null;
                    }
                    break;
                default:
                    break;
            }
            // 获取下一个事件类型
            type = parser.next();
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

    public String getErrorno() {
        return errorno;
    }

    public void setErrorno(String errorno) {
        this.errorno = errorno;
    }

    /**
     * 将关键字链表按顺序id从大到小排序
     *
     * @param keywordRecords 关键字链表
     * @return 按顺序id排序的关键字链表
     */
    private List<KeywordRecord> sortByOrderId(List<KeywordRecord> keywordRecords) {
        // A null or empty list is returned as given.
        if ((keywordRecords == null) || keywordRecords.isEmpty()) {
            return keywordRecords;
        }

        KeywordRecord tmpRecord;
        // Swaps the front slot with any later record that has a larger orderId, giving descending
        // order. Ids 1, 3, 2 become 3, 1, 2 after the first pass and 3, 2, 1 after the second.
        // Records with equal ids may still change their relative order.
        for (int i = 0; i < keywordRecords.size() - 1; i++) {
            for (int j = i + 1; j < keywordRecords.size(); j++) {
                if (keywordRecords.get(i).orderId < keywordRecords.get(j).orderId) {
                    tmpRecord = keywordRecords.get(i);
                    keywordRecords.set(i, keywordRecords.get(j));
                    keywordRecords.set(j, tmpRecord);
                }
            }
        }

        return keywordRecords;
    }

    public List<KeywordRecord> getKeyWordList() {
        // Sorts the stored list itself, so after this call getKeywordList also returns keywords in
        // descending orderId order.
        return sortByOrderId(keyWordList);
    }

    public void setKeyWordList(List<KeywordRecord> keyWordList) {
        this.keyWordList = keyWordList;
    }

    /**
     * 获取解析出来的关键词列表
     *
     * @return 关键词字符串列表
     */
    public List<String> getKeywordList() {
        // Returns a list even when nothing was parsed, empty in that case; a null keyword field is
        // copied as null.
        List<String> keywordList = new ArrayList<String>();
        if (keyWordList != null) {
            for (KeywordRecord keyword : keyWordList) {
                keywordList.add(keyword.keyword);
            }
        }
        return keywordList;
    }
}
