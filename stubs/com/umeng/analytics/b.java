/*
 * Stand-in for the Umeng analytics SDK under the name the decompiler gave MobclickAgent
 * (com.umeng.analytics.b): the same static calls (onEvent etc.), inherited from MobclickAgent,
 * which logs them locally and sends nothing.
 */
package com.umeng.analytics;

public class b extends MobclickAgent {

    protected b() {
    }
}
