/*
 * Lets the user pick a province and a city on two wheel pickers and saves the combined location to
 * the user profile. Provinces are fetched once on creation, and the cities of the first province
 * load right away. Every finished province scroll reloads the city wheel. The cityLoaded flag and
 * the cityRequestSeq counter together gate the OK button, so a choice is only submitted while the
 * city wheel holds the cities of the chosen province. Saving posts the location string, shows a
 * result toast and closes the screen on success.
 */
package com.obdano.multiscreenHelper.me;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.obdano.multiscreenHelper.BaseActivity;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.adapter.ArrayWheelAdapter;
import com.obdano.multiscreenHelper.me.api.MeHttpUtils;
import com.obdano.multiscreenHelper.network.HttpClient2;
import com.obdano.multiscreenHelper.onlineVideo.data.UserInfo;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;
import com.obdano.multiscreenHelper.util.ApiUrls;
import com.obdano.multiscreenHelper.util.Logger;
import com.obdano.multiscreenHelper.util.UpdateResponse;
import com.obdano.multiscreenHelper.views.WheelView;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class EditLocationActivity extends BaseActivity {

	private static String TAG = EditLocationActivity.class.getSimpleName();
	private WheelView provinceWheelView;
	private WheelView cityWheelView;
	private Button backButton;
	private Button okButton;
	private String[] provinces;
	private String[] cities;

	private Map<Integer, String> provinceMap;

	/**
	 * Created on the first upload response and reused for later ones.
	 */
	private UpdateResponse updateResponse;
	/**
	 * True only while the city wheel holds the cities of the current province; it is cleared on
	 * every province scroll and set when the latest city response is applied.
	 */
	private boolean cityLoaded = false;
	/**
	 * Grows by one with each city request; a response is applied only if its number is still the
	 * latest.
	 */
	private int cityRequestSeq = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView below, because a window feature cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.micro_eyes_shot_edit_birthday_activity);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Views must be found before listeners are bound and before initData, whose callbacks fill
		// the wheels.
		initViews();
		setupListeners();
		initData();
	}
	private void initViews() {
		provinceWheelView = (WheelView) findViewById(R.id.province_wheel_view);
		cityWheelView = (WheelView) findViewById(R.id.city_wheel_view);
		initWheelSizes();
		backButton = (Button) findViewById(R.id.back_btn);
		okButton = (Button) findViewById(R.id.ok_btn);
	}

	private void initWheelSizes() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Text sizes scale with screen width against a 480-pixel base, multiplying first to keep
		// integer precision; e.g. a 720-pixel width gives 36*720/480 = 54 and 23*720/480 = 34
		// (34.5 truncated).
		provinceWheelView.largeTextSize = 36 * metrics.widthPixels / 480;
		cityWheelView.largeTextSize = 36 * metrics.widthPixels / 480;
		provinceWheelView.smallTextSize = 23 * metrics.widthPixels / 480;
		cityWheelView.smallTextSize = 23 * metrics.widthPixels / 480;
	}

	private void setupListeners() {
		bindWheelListeners();
		bindButtonListeners();
	}

	private void bindWheelListeners() {
		provinceWheelView.setOnFinishScrollingListeing(provinceScrollListener);
		cityWheelView.setOnFinishScrollingListeing(cityScrollListener);
	}

	private void bindButtonListeners() {
		backButton.setOnClickListener(clickListener);
		okButton.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_btn: {
				finish();
				break;
			}

			case R.id.ok_btn: {
				submitSelection();
				break;
			}
			}

		}
	};

	protected void submitSelection() {
		// Ignored while cities are loading or after a failed city request, so the city index
		// refers to the list of the selected province.
		if (cityLoaded) {
			String province = provinces[provinceWheelView.getCurrentItem()];
			String city = cities[cityWheelView.getCurrentItem()];
			// Sends the city alone when the province entry is "全国" or has the same name as its
			// city; otherwise joins them, e.g. province "A" and city "B" give "A-B".
			if (province.equals("全国")||province.equals(city)) {
				submitLocation(city);
			}else {
				submitLocation(province + "-" + city);
			}
		}
	}

	/**初始化数据*/
	private void initData() {
		loadProvinces();
	}

	/**当省/直辖市被选中后*/
	private void onProvinceSelected(int provinceId) {
		loadCities(provinceId);
	}

	/**提交省市信息*/
	private void submitLocation(String location) {
		uploadLocation(location);
	}

	WheelView.OnFinishScrollListener provinceScrollListener = new WheelView.OnFinishScrollListener() {
		@Override
		public void OnFinishScroll(int currentItem) {
			Logger.debug(TAG, "provinceWheelFinishScrolling()被回调了。item:"
					+ currentItem);
			String provinceName = provinces[currentItem];
			// Resolved by name because wheel positions follow the array from valuesOf, not the map
			// keys; an unknown name yields -1.
			int provinceId = findProvinceId(provinceMap, provinceName);
			// Cleared before the request so OK is ignored until the new province's cities arrive.
			cityLoaded = false;
			loadCities(provinceId);
		}
	};

	WheelView.OnFinishScrollListener cityScrollListener = new WheelView.OnFinishScrollListener() {
		@Override
		public void OnFinishScroll(int currentItem) {
			Logger.debug(TAG, "cityWheelFinishScrolling()被回调了。item:"
					+ currentItem);
		}
	};

	/**加载省级行政单位列表*/
	private void loadProvinces() {
		String url =ApiUrls.getProvinceList();
		System.out.println("url  "+ url);
		Logger.debug(TAG, "ThirdPartyLogIn url:" + url);
		HttpClient2.httpGetotherString(url, TAG, new HttpClient2.HttpCallback<String>() {

			@Override
			public void onSuccess(String data) {
				// A null result leaves both wheels empty and provinceMap null, so no cities load
				// and OK stays inert.
				final Map<Integer, String> map = MeHttpUtils.parse(data, "province");
				Logger.debug(TAG, "GetProvincesAsyncTask data:" + map);
				if (map != null) {
					provinceMap = map;
					provinces = valuesOf(map);
					provinceWheelView.setAdapter(new ArrayWheelAdapter<String>(provinces));
					// Loads cities for the first entry so the city wheel is filled before any
					// scroll.
					String provinceName = provinces[0];
					int provinceId = findProvinceId(provinceMap, provinceName);
					onProvinceSelected(provinceId);
				}
			}

			@Override
			public void onFail() {

			}
		});
	}

	/**加载城市列表*/
	private void loadCities(int provinceId) {
		String url = ApiUrls.getCityInfoByProviceID(provinceId);
		// Pre-increment gives this request the newest number; e.g. scrolling to two provinces
		// makes requests 1 and 2, and if response 1 arrives later it is dropped because
		// cityRequestSeq is already 2.
		final int requestSeq = ++cityRequestSeq;
		 
		Logger.debug(TAG, "ThirdPartyLogIn url:" + url);
		HttpClient2.httpGetotherString(url, TAG, new HttpClient2.HttpCallback<String>() {

			@Override
			public void onSuccess(String data) {
				if (requestSeq != cityRequestSeq) {
					return;
				}
				Map<Integer, String> map = MeHttpUtils.parse(data, "city");
				Logger.debug(TAG, "GetProvincesAsyncTask data:" + map);

				if (map != null) {
					cities = valuesOf(map);

					cityWheelView.setAdapter(new ArrayWheelAdapter<String>(
							cities));
					// Resets the city wheel to the first entry so its index fits the new, possibly
					// shorter list.
					cityWheelView.setCurrentItem(0);
					cityLoaded = true;
				}
			}

			// A failure leaves cityLoaded false, so OK does nothing until a later province scroll
			// succeeds.
			@Override
			public void onFail() {

			}
		});
	}

	/**提交城市信息*/
	private void uploadLocation(String location) {
		String url = ApiUrls.getUploadUserinfoUrl();
		Logger.debug(TAG, "ThirdPartyLogIn url:" + url);
		// The request body is built from the user id, with the location in its sixth slot and
		// empty strings elsewhere.
		HttpClient2.httpPostString(url, TAG, new HttpClient2.HttpCallback<String>() {
			@Override
			public void onSuccess(String data) {
				Logger.debug(TAG, "data:" + data);
				if (updateResponse == null) {
					updateResponse = new UpdateResponse();
				}
				try {
					// A parse exception is only printed; the isUpdata check below then reads the
					// response object as it stands.
					updateResponse.parse(new ByteArrayInputStream(data.getBytes()));
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (updateResponse.isUpdata()) {
					Toast.makeText(EditLocationActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
					AnalyticsEvents.onMobclickAgentEvent(getApplicationContext(), "My_Edit_Information", "Edit_Type",getResources().getString(R.string.umeng_person_edit_birthday));

					finish();
				} else {
					Toast.makeText(EditLocationActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFail() {

			}
		}, MeHttpUtils.uploaduserinfo(UserInfo.getInstance().getUserid(this), "", "", "", "", location, ""));
	}
	/**
	 * Copies the entries in the map's own iteration order, so wheel index i matches the i-th
	 * entry; that order is set by the map returned from MeHttpUtils.parse.
	 */
	protected String[] valuesOf(Map<Integer, String> map) {
		Set<Map.Entry<Integer, String>> entries = map.entrySet();
		Map.Entry<Integer, String>[] entryAry = new Map.Entry[map.size()];
		int index = 0;
		for (Iterator<Map.Entry<Integer, String>> it = entries.iterator(); it
				.hasNext();) {
			Map.Entry<Integer, String> entry = it.next();
			entryAry[index++] = entry;
		}

		String[] values = new String[map.size()];
		index = 0;
		for (Map.Entry<Integer, String> entry : entryAry) {
			values[index++] = entry.getValue();
		}

		return values;
	}

	/**根据省份名称查找省份id*/
	protected int findProvinceId(Map<Integer, String> provinceMap,
			String provinceName) {
		// Linear scan by value; returns the first matching key in key-set order, or -1 when the
		// map is null, empty or lacks the name.
		if (provinceMap != null && provinceMap.size() > 0) {
			Set<Integer> keys = provinceMap.keySet();
			for (Integer key : keys) {
				String value = provinceMap.get(key);
				if (provinceName.equals(value)) {
					return key;
				}
			}
		}
		return -1;
	}

	@Override
	public void onResume() {
		MobclickAgent.onPageStart(TAG);
		super.onResume();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd(TAG);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Asks HttpClient2 to cancel requests tagged TAG, the tag every request in this class is
		// sent with.
		HttpClient2.cancerRequest(TAG);
		super.onDestroy();
	}
}
