/*
 * Parses a TV system-info response into memory and storage figures. The constructor runs parse at
 * once, so the getters are ready as soon as the object exists. isOK tells whether the response
 * carried return code 0; otherwise the figures stay 0.
 */
package com.obdano.multiscreenHelper.box.oneKeyAccelerate.event;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class GetTVSystemInfoEvent extends BaseEvent {
	private int memInfo = 0;
	private int storageInfo = 0;
	private long memoryUsed = 0;
	private long memoryTotal = 0;
	private int appNumber = 0;
	private int returnCode = 1; // 0是成功返回码

	public GetTVSystemInfoEvent(int cmd, String data) {
		super(cmd, data);
		Log.i(TAG, "GetTVSystemInfoEvent");
		parse();
	}

	@Override
	protected void parse() {
		JSONObject jo = JSON.parseObject(data);
		if (jo != null) {
			try {
				// A missing "return" key yields null, and unboxing it throws into the catch,
				// leaving returnCode at 1 and isOK false. If a later key is missing after a 0
				// return, parsing stops midway and keeps the fields it has already read.
				returnCode = jo.getInteger("return");
				if (returnCode == 0) {
					memInfo = jo.getInteger("mem_info");
					storageInfo = jo.getInteger("storage_info");
					memoryUsed = jo.getLong("mem_used_size");
					memoryTotal = jo.getLong("mem_total_size");
					Log.d(TAG, memoryUsed + "......" + memoryTotal);

				}
				Log.i(TAG, memInfo + "  " + storageInfo);
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG, "parse Event error !");
			}
		}
	}

	public int getMemInfo() {
		return memInfo;
	}

	public int getStorageInfo() {
		return storageInfo;
	}

	public long getMemoryUsed() {
		return memoryUsed;
	}

	public long getMemoryTotal() {
		return memoryTotal;
	}

	public int getAppNumber() {
		return appNumber;
	}

	public boolean isOK() {
		return returnCode == 0;
	}
}
