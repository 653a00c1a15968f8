/*
 * Lets the user pick a birth date on three linked wheels and uploads it to the user-info endpoint.
 * The year runs from 1900 to the current year; when that last year is picked, the month list is
 * cut to the current month. Each month change rebuilds the day list from the month length and the
 * leap-year rule. Each wheel index plus its minimum gives the value, which submitBirthday joins as
 * "year-month-day" without zero padding. A parsed success shows a toast, logs an analytics event
 * and closes the screen. initViews must run before initWheels, and initMaxDate before the year
 * wheel is built.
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
import com.obdano.multiscreenHelper.util.UpdateResponse;
import com.obdano.multiscreenHelper.util.Logger;
import com.obdano.multiscreenHelper.util.ApiUrls;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;
import com.obdano.multiscreenHelper.views.WheelView;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.util.Calendar;

/**
 * 生日选择
 */
public class EditBirthdayActivity extends BaseActivity {
	private static String TAG = "EditBirthdayActivity";
	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;
	private Button backButton, okButton;
	private int maxYear;
	private int maxMonth;
	private int maxDay;
	private static int MIN_YEAR = 1900;
	private static int MIN_MONTH = 1;
	private static int MIN_DAY = 1;
	/**
	 * True while the month wheel is limited to the current year's months; the year listener only
	 * rebuilds months when this flips.
	 */
	private boolean isMaxYear = false;
	ArrayWheelAdapter<Integer> yearAdapter;
	ArrayWheelAdapter<Integer> monthAdapter;
	ArrayWheelAdapter<Integer> dayAdapter;
	/**
	 * Created on the first upload reply and reused for later ones.
	 */
	private UpdateResponse updateParser;

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.back_btn:
				EditBirthdayActivity.this.finish();
				break;
			case R.id.ok_btn:
				submitBirthday();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_birthday_activity);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		initViews();
		initWheels();
	}

	@Override
	protected void onDestroy() {
		HttpClient2.cancerRequest(TAG);
		super.onDestroy();
	}

	private void initViews() {
		yearWheel = (WheelView) findViewById(R.id.birth_year_wheel_view);
		monthWheel = (WheelView) findViewById(R.id.birth_month_wheel_view);
		dayWheel = (WheelView) findViewById(R.id.birth_day_wheel_view);
		setWheelSizes();
		backButton = (Button) findViewById(R.id.back_btn);
		okButton = (Button) findViewById(R.id.ok_btn);
	}

	private void setWheelSizes() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Scales the text to screen width against a 480 px base: at 1080 px the large size is
		// 1080*36/480 = 81 and the small size 1080*23/480 = 51 after integer division.
		yearWheel.LARGE_TEXT_SIZE = metric.widthPixels * 36 / 480;
		monthWheel.LARGE_TEXT_SIZE = metric.widthPixels * 36 / 480;
		dayWheel.LARGE_TEXT_SIZE = metric.widthPixels * 36 / 480;

		yearWheel.SMALL_TEXT_SIZE = metric.widthPixels * 23 / 480;
		monthWheel.SMALL_TEXT_SIZE = metric.widthPixels * 23 / 480;
		dayWheel.SMALL_TEXT_SIZE = metric.widthPixels * 23 / 480;
	}

	/**
	 * 初始化轮子
	 */
	private void initWheels() {
		setClickListeners();
		// The max date must be known before the year wheel sizes its array, and the year wheel
		// must exist before initDayWheel reads it through getDaysInMonth.
		initMaxDate();
		initYearWheel();
		initMonthWheel();
		initDayWheel();
	}

	private void setClickListeners() {
		backButton.setOnClickListener(clickListener);
		okButton.setOnClickListener(clickListener);
	}

	/**
	 * 初始化年轮子
	 */
	private void initYearWheel() {
		// One entry per year from MIN_YEAR to maxYear inclusive; index i holds MIN_YEAR + i.
		Integer[] s = new Integer[(maxYear - MIN_YEAR) + 1];
		for (int i = 0; i <= (maxYear - MIN_YEAR); i++) {
			int nextYear = MIN_YEAR + i;
			s[i] = nextYear;
			if (i == maxYear - MIN_YEAR)
				Logger.debug(TAG, "max:" + s[i]);
		}
		if (yearAdapter == null)
			yearAdapter = new ArrayWheelAdapter<Integer>(s);
		yearWheel.setAdapter(yearAdapter);
		yearWheel.setOnFinishScrollingListeing(yearScrollListener);
		// Preselects the year before the current one, so the full 12-month list built next matches
		// isMaxYear being false.
		yearWheel.setCurrentItem(s.length - 2);
	}

	/**
	 * 初始化月轮子
	 */
	private void initMonthWheel() {
		Integer[] m = new Integer[12];
		for (int i = 0; i < m.length; i++) {
			m[i] = i + 1;
		}
		if (monthAdapter == null)
			monthAdapter = new ArrayWheelAdapter<Integer>(m);
		monthWheel.setAdapter(monthAdapter);
		monthWheel.setOnFinishScrollingListeing(monthScrollListener);
	}

	/**
	 * 初始化日轮子
	 */
	private void initDayWheel() {
		// The wheel starts with the days of the preselected month; updateDays replaces the list
		// after the month wheel is scrolled.
		Integer[] d = new Integer[getDaysInMonth(monthWheel.getCurrentItem() + 1)];
		for (int i = 0; i < d.length; i++) {
			d[i] = i + 1;
		}
		if (dayAdapter == null)
			dayAdapter = new ArrayWheelAdapter<Integer>(d);
		dayWheel.setAdapter(dayAdapter);
		dayWheel.setOnFinishScrollingListeing(dayScrollListener);
	}

	/**
	 * 初始化最大时间:今年、本月、今天
	 */
	private void initMaxDate() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());

		// 获得年份的最大值
		maxYear = c.get(Calendar.YEAR);

		// 获得月份的最大值
		maxMonth = c.get(Calendar.MONTH) + 1;

		// 获得今天的日期
		maxDay = c.get(Calendar.DATE);

		Logger.debug(TAG, "maxYear:" + maxYear);
		Logger.debug(TAG, "maxMonthWhenMaxYear:" + maxMonth);
		Logger.debug(TAG, "maxDayWhenMaxMonthAndMaxYear:" + maxDay);
	}

	protected void setCyclicForWheel(WheelView wheel, int length) {
		// Wheels with fewer than 3 items do not wrap around; longer ones do.
		if (length < 3)
			wheel.setCyclic(false);
		else
			wheel.setCyclic(true);
	}

	protected void updateMonths(boolean isMaxYear) {
		Logger.debug(TAG, "limitMonth:" + isMaxYear);
		// For the current year only months 1 to maxMonth are offered; in both branches the adapter
		// is reused and the selection goes back to the first month.
		if (isMaxYear) {// 月依赖于年,月的最大值会变
			Integer[] m = new Integer[maxMonth];
			for (int i = 0; i < m.length; i++) {
				m[i] = i + 1;
			}
			Logger.debug(TAG, "months.length:" + m.length);
			monthAdapter.setItems(m);
			monthAdapter.setLength(m.length);
			monthWheel.setAdapter(monthAdapter);
			monthWheel.setCurrentItem(0);
		} else {
			Integer[] m = new Integer[12];
			for (int i = 0; i < m.length; i++) {
				m[i] = i + 1;
			}
			monthAdapter.setItems(m);
			monthAdapter.setLength(m.length);
			monthWheel.setAdapter(monthAdapter);
			monthWheel.setCurrentItem(0);
		}
	}

	protected void updateDays(int currentMonth) {
		// currentMonth is 1-based; the day list is rebuilt and the selection goes back to day 1.
		Integer[] d = new Integer[getDaysInMonth(currentMonth)];
		for (int i = 0; i < d.length; i++) {
			d[i] = i + 1;
		}
		dayAdapter.setItems(d);
		dayAdapter.setLength(d.length);
		dayWheel.setAdapter(dayAdapter);
		dayWheel.setCurrentItem(0);
	}

	private int getDaysInMonth(int month) {
		// The year comes from the year wheel, so this is only correct once that wheel has its
		// adapter and selection.
		int year = yearWheel.getCurrentItem() + MIN_YEAR;
		// Gregorian rule: MIN_YEAR 1900 is divisible by 100 but not by 400, so its February gets
		// 28 days.
		boolean leapYear = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
		int day = 30;
		if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8
				|| month == 10 || month == 12) {
			day = 31;
		} else if (month == 2 && leapYear) {
			day = 29;
		} else if (month == 2 && !leapYear) {
			day = 28;
		}
		return day;
	}

	protected void submitBirthday() {
		// The year sum runs before any string appears, while month and day need parentheses; year
		// index 90, month index 4 and day index 9 give "1990-5-10".
		String birthday = yearWheel.getCurrentItem() + MIN_YEAR + "-"
				+ (monthWheel.getCurrentItem() + MIN_MONTH) + "-"
				+ (dayWheel.getCurrentItem() + MIN_DAY);
		uploadBirthday(birthday);
	}

	private void uploadBirthday(String birthday) {
		String url = ApiUrls.getUploadUserinfoUrl();
		Logger.debug(TAG, "ThirdPartyLogIn url:" + url);
		// The POST body from MeHttpUtils.uploaduserinfo carries only the logged-in id and the
		// birthday; the other fields are empty strings.
		HttpClient2.httpPostString(url, TAG, new
				HttpClient2.HttpCallback<String>() {
					@Override
					public void onSuccess(String data) {
						Logger.debug(TAG, "data:" + data);
						if (updateParser == null)
							updateParser = new UpdateResponse();
						// A parse failure is only printed; isUpdata is still checked below on the
						// reused parser.
						try {
							// 解析
							updateParser.parse(new ByteArrayInputStream(data
									.getBytes()));
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (updateParser.isUpdata()) {
							Toast.makeText(EditBirthdayActivity.this, "修改成功",
									Toast.LENGTH_SHORT).show();
							// umeng统计事件
							String type = getResources().getString(
									R.string.umeng_person_edit_birthday);
							AnalyticsEvents.onMobclickAgentEvent(
									getApplicationContext(),
									"My_Edit_Information", "Edit_Type", type);
							finish();
						} else {
							Toast.makeText(EditBirthdayActivity.this, "修改失败",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFail() {

					}
				},
				MeHttpUtils.uploaduserinfo(UserInfo.getInstance().getUserid(
						this), "", "", "", birthday, "", ""));
	}

	WheelView.OnFinishScrollListener yearScrollListener = new WheelView.OnFinishScrollListener() {
		@Override
		public void OnFinishScroll(int item) {
			Logger.debug(TAG, "yearWheelFinishScrolling()被回调了。item:" + item);
			int year = yearWheel.getCurrentItem();
			// Only a change into or out of the current year rebuilds the month list.
			if (year == maxYear - MIN_YEAR && !isMaxYear) {
				isMaxYear = true;
				updateMonths(true);
			} else if (year != maxYear - MIN_YEAR && isMaxYear) {
				isMaxYear = false;
				updateMonths(false);
			}
			// Every year change resets the month to January and rebuilds the days for month 1,
			// giving 31 entries.
			monthWheel.setCurrentItem(0);
			updateDays(monthWheel.getCurrentItem() + 1);
		}
	};
	WheelView.OnFinishScrollListener monthScrollListener = new WheelView.OnFinishScrollListener() {
		@Override
		public void OnFinishScroll(int item) {
			Logger.debug(TAG, "monthWheelFinishScrolling()被回调了。item:" + item);
			// item is the 0-based month index, so adding 1 gives the month number that
			// getDaysInMonth expects.
			updateDays(item + 1);
		}
	};

	WheelView.OnFinishScrollListener dayScrollListener = new WheelView.OnFinishScrollListener() {
		@Override
		public void OnFinishScroll(int item) {
			Logger.debug(TAG, "dayWheelFinishScrolling()被回调了。item:" + item);
		}
	};

	@Override
	public void onResume() {
		MobclickAgent.onPageStart(TAG); // 统计页面
		super.onResume();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd(TAG);
		super.onPause();
	}

}
