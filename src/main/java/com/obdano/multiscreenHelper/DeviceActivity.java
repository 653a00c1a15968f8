/*
 * Finds TV devices on the phone's Wi-Fi network and lets the user pick one to connect to or
 * install to. Each time the activity resumes, startScan starts a background ScanThread that checks
 * Wi-Fi and drives the device manager's search, and it also starts the IP scanner and the install
 * scanner. Progress is posted as messages to UiHandler, which rebuilds the list on the main
 * thread. The final list appears only once two static flags are both true: searchInProgress, set
 * when polling ends, and scanDone, set by a PageInfo event. Tapping a row starts a ConnectThread
 * that either posts an InstallInfo event or connects through the device manager, then finishes the
 * activity.
 */
package com.obdano.multiscreenHelper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obdano.multiscreenHelper.install.InstallDeviceScanner;
import com.obdano.multiscreenHelper.install.InstallInfo;
import com.obdano.multiscreenHelper.install.InstallManualActivity;
import com.obdano.multiscreenHelper.install.PageInfo;
import com.obdano.multiscreenHelper.install.ipscanner.DeviceRecord;
import com.obdano.multiscreenHelper.install.ipscanner.IpScanner;
import com.obdano.multiscreenHelper.network.TvConnectionManager;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;
import com.obdano.multiscreenHelper.util.Logger;
import com.obdano.multiscreenHelper.util.StatsFileUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import obdano.network.protocol.DiscoveryInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DeviceActivity extends BaseActivity implements OnClickListener {

	/**
	 * Header actions, stored as the header view's tag; the header's click listener switches on the
	 * tag to decide what a tap does.
	 */
	private final static int ACTION_REFRESH = 0;
	private final static int ACTION_WIFI_SETTINGS = 1;
	private static final int REQUEST_WIFI_SETTINGS = 3;

	/**
	 * Message codes that UiHandler.handleMessage switches on; the two status codes carry their
	 * text in Message.obj.
	 */
	private static final int MSG_SHOW_LIST = 4;
	private static final int MSG_SHOW_CONNECTED_INFO = 5;
	private static final int MSG_SHOW_NO_WIFI = 6;

	private static String LOG_TAG = "DeviceActivity ";
	/**
	 * Static, so the value outlives one instance. The scan thread sets it, setListAdapter clears
	 * it after showing the final list, and onDestroy also resets it.
	 */
	private static boolean searchInProgress = false;
	// the ui is displayed when scan task is done
	private static boolean scanDone = false;

	/**
	 * Device attribute value that marks an entry as an install target. ConnectThread and the
	 * adapter compare getDevAttr() against it.
	 */
	public static int installDevAttr = 0x300;
	/**
	 * Counts one-second polling rounds in searchDevices. The scan thread writes it, and so does
	 * the item click listener, which pushes it past the loop bound to end polling early.
	 */
	private int searchStep = 0;

	private ListView deviceListView;
	private RelativeLayout deviceListHeader;
	private DeviceListAdapter deviceAdapter;

	public ProgressBar searchProgress;
	public TextView wifiInfoText;
	public TextView scanRemindText;
	public ImageView wifiNotImage;
	public LinearLayout scanFailedLayout;
	public TextView resetScanText;
	private TextView linkDirectionText;

	private ScanThread scanThread;
	private ConnectThread connectThread;

	/**
	 * Created with the activity on the main thread, so its messages run on the main looper;
	 * background threads change views only through it.
	 */
	private final UiHandler uiHandler = new UiHandler(this);
	private InstallDeviceScanner scannerManager;
	// store all of devices that support manual install
	private List<DiscoveryInfo> scannerResults;

	private Map<Long, DeviceRecord> ipScanTasks;
	/**
	 * Intent flags from launch; onResume treats the value 1 as opened from the remote control page
	 * when it picks the analytics label.
	 */
	private int launchFlags;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.device_layout);
		Intent intent = getIntent();
		launchFlags = intent.getFlags();
		initViews();
		// Enables onEventMainThread delivery; onDestroy unregisters, so each registration here
		// must be matched there.
		EventBus.getDefault().register(this);
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Clearing first keeps repeated prepare calls from adding the same items again.
		menu.clear();
		getMenuInflater().inflate(R.menu.net_ping_menu, menu);
		return true;
	}

	private void initViews() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.device_layout_toolbar);
		toolbar.setTitle(R.string.device_title);
		setSupportActionBar(toolbar);

		deviceListHeader = (RelativeLayout) findViewById(R.id.device_list_header);
		searchProgress = (ProgressBar) deviceListHeader.findViewById(R.id.search_devive_bar);

		wifiInfoText = (TextView) deviceListHeader.findViewById(R.id.phone_wifi_info);
		scanRemindText = (TextView) deviceListHeader
				.findViewById(R.id.txt_scan_load_remind);
		wifiNotImage = (ImageView) deviceListHeader.findViewById(R.id.wifi_not_img);
		deviceListHeader.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// The tag stays null until searchDevices first sets it, so taps before the first
				// scan do nothing.
				if (view.getTag() == null)
					return;
				int action = (Integer) view.getTag();
				switch (action) {
				case ACTION_REFRESH:
					startScan();
					break;
				case ACTION_WIFI_SETTINGS:
					Intent intent = new Intent();
					intent.setAction(android.provider.Settings.ACTION_WIFI_SETTINGS);
					// On return from settings, onResume runs and starts a new scan, so a newly
					// joined network is searched without further action.
					startActivityForResult(intent, REQUEST_WIFI_SETTINGS);
					break;
				}
			}
		});
		deviceListHeader.setVisibility(View.VISIBLE);

		deviceListView = (ListView) findViewById(R.id.dev_list);
		deviceListView.setOnItemClickListener(new ItemClickListener());

		linkDirectionText = (TextView) findViewById(R.id.txt_link_direction);
		linkDirectionText.setOnClickListener(this);

		scanFailedLayout = (LinearLayout) findViewById(R.id.layout_scan_failed);
		resetScanText = (TextView) findViewById(R.id.txt_reset_scan);
		resetScanText.setOnClickListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the foreground, so each visit, including a return from Wi-Fi
		// settings or another opened screen, starts a fresh search.
		startScan();
		MobclickAgent.onPageStart(LOG_TAG);
		// flags 1: opened from the remote control page
		if(launchFlags == 1){
			AnalyticsEvents.onMobclickAgentEvent(DeviceActivity.this,
					"Rmote_Enter_Devices_List","Way_Type",
					getResources().getString(R.string.umeng_control_page));
		}else{
			AnalyticsEvents.onMobclickAgentEvent(DeviceActivity.this,
					"Rmote_Enter_Devices_List","Way_Type",
					getResources().getString(R.string.umeng_float_control));
		}
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd(LOG_TAG);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopScan();
		if (deviceAdapter != null) {
			deviceAdapter = null;
		}
		if (deviceListView != null) {
			deviceListView = null;
		}
		if (wifiInfoText != null) {
			wifiInfoText = null;
		}
		if (searchProgress != null) {
			searchProgress.setVisibility(View.GONE);
			searchProgress = null;
		}
		if (deviceListHeader != null) {
			deviceListHeader.setVisibility(View.GONE);
			deviceListHeader = null;
		}
		// The flag is static; resetting it keeps a later instance from starting with a
		// finished-polling state left over from this one.
		searchInProgress = false;
		// Drops messages the scan thread already queued, so the handler does not touch views that
		// were just released.
		uiHandler.removeCallbacksAndMessages(null);
		EventBus.getDefault().unregister(this);

		if (MyApplication.instance != null
				&& MyApplication.instance.deviceManager != null) {
			MyApplication.instance.deviceManager.stopSearch();
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.tv_net_ping:
				AnalyticsEvents.onMobclickAgentEvent(DeviceActivity.this, "Devices_Net_Ping",
						"Ping_Result", getResources().getString(R.string.umeng_into));
				Intent pingIntent = new Intent(DeviceActivity.this,PingActivity.class);
				startActivity(pingIntent);
				break;
			case R.id.tv_install:
				Intent intent = new Intent(this,InstallManualActivity.class);
				startActivity(intent);
				AnalyticsEvents.onMobclickAgentEvent(DeviceActivity.this, "Install_Type",
						"Type", getResources().getString(R.string.install_umeng_manual));
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	@SuppressWarnings("unused")
	public void onEventMainThread(PageInfo pageInfo) {
		// page 2: the install scanner has finished
		if(pageInfo.getmPage() == 2){
			// Only one of the two conditions setListAdapter waits for; the final list appears when
			// searchInProgress is also true, whichever of the two is set first.
			scanDone = true;
			Logger.debug(LOG_TAG + " 扫描结束");
			sendRefreshMessage();
		}
	}

	/**
	 * Runs on ScanThread and blocks it with sleeps. The header tag starts as the Wi-Fi settings
	 * action and switches to refresh only when a search actually begins. The Wi-Fi state comes
	 * from the Wi-Fi interface, or from the active network when that network is Wi-Fi. A connected
	 * phone with a non-empty SSID gets a search followed by polling; without a connection only the
	 * no-Wi-Fi status is posted.
	 */
	private void searchDevices() {
		deviceListHeader.setTag(ACTION_WIFI_SETTINGS);
		ConnectivityManager connectivityManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		State deviceState = wifiInfo.getState();
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetworkInfo != null
				&& activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			// The active network's state overrides the interface state when Wi-Fi is the active
			// network.
			deviceState = activeNetworkInfo.getState();
		}
		if (deviceState != null && deviceState == State.CONNECTED) {
			WifiManager wifiManager = (WifiManager) this
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo2 = wifiManager.getConnectionInfo();

			String ssidName;
			String connStr = null;
			if (wifiInfo2 != null) {
				ssidName = wifiInfo2.getSSID();
				if (ssidName != null) {
					connStr = String.format(getString(R.string.phone_connect_info),
							ssidName);
					// Posted before the search starts, so the header shows the network name and
					// progress while polling runs.
					sendStatusMessage(connStr, MSG_SHOW_CONNECTED_INFO);

					if (MyApplication.instance != null && !ssidName.isEmpty()) {
						deviceListHeader.setTag(ACTION_REFRESH);
						searchStep = 1;
						// 搜索设备
						MyApplication.instance.deviceManager.initSearch();
						MyApplication.instance.deviceManager.sendSearch();

						// refresh the list once a second while devices are being found
						while (searchStep <= 4) {
							SystemClock.sleep(1000);
							if (TvConnectionManager.discoveredDevices != null
									&& !TvConnectionManager.discoveredDevices.isEmpty()) {
								sendRefreshMessage();
							}
							searchStep++;
						}
						// Marks polling as finished. From now on setListAdapter merges
						// install-scanner results, and once scanDone is also true it shows the
						// final list or the failure layout.
						searchInProgress = true;
						sendRefreshMessage();
					}
				} else {
					// When the SSID is null there is a single search and a single refresh after
					// one second, and searchInProgress stays false, so setListAdapter only binds
					// the discovered devices and never reaches its final display from this path.
					MyApplication.instance.deviceManager.initSearch();
					MyApplication.instance.deviceManager.sendSearch();
					SystemClock.sleep(1000);
					sendRefreshMessage();
				}
			}
		} else {
			// The header tag stays as the Wi-Fi settings action here, so tapping the header opens
			// the system Wi-Fi screen.
			String notConnStr = this.getString(R.string.phone_connect_info2);
			sendStatusMessage(notConnStr, MSG_SHOW_NO_WIFI);
			AnalyticsEvents.onMobclickAgentEvent(DeviceActivity.this,
					"Devices_Search",
					"Search_Result",getResources().getString(R.string.umeng_device_nowifi));
		}
	}

	private void sendStatusMessage(String msgString, int action) {
		// Message.obtain takes a message from the platform pool rather than allocating a new one
		// on each call.
		Message msg = Message.obtain();
		msg.what = action;
		msg.obj = msgString;
		uiHandler.sendMessage(msg);
	}

	private void sendRefreshMessage() {
		Message msg = Message.obtain();
		msg.what = MSG_SHOW_LIST;
		uiHandler.sendMessage(msg);
	}

	/**
	 * Runs on the main thread. It first resets the views to the scanning state (header and list
	 * visible, failure layout hidden), then launches ScanThread, the IP scanner and the install
	 * scanner. The install scanner reports completion through a PageInfo event, which sets
	 * scanDone.
	 */
	private void startScan() {
		if (deviceListHeader != null) {
			deviceListHeader.setVisibility(View.VISIBLE);
		}
		if (deviceListView != null) {
			deviceListView.setVisibility(View.VISIBLE);
		}
		if (scanFailedLayout != null) {
			scanFailedLayout.setVisibility(View.GONE);
		}
		stopScan();
		scanThread = new ScanThread();
		scanThread.start();
		IpScanner.getInstance().scan(this);
		scannerManager = InstallDeviceScanner.getInstance();
		scannerManager.scanner();
	}

	private void stopScan() {
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			// Retry from the failure layout goes through the same path as a resume.
			case R.id.txt_reset_scan:
				startScan();
				break;
			case R.id.txt_link_direction:
				Intent intent = new Intent(this, WebActivity.class);
				intent.putExtra("loading_url", "http://connect-guide.example/android/app/appassistant/mshtml/index.html");
				startActivity(intent);
				AnalyticsEvents.onMobclickAgentEvent(DeviceActivity.this,
						"Devices_Connect_Guide", "into",
						getResources().getString(R.string.umeng_into));
				break;
		}
	}

	class ScanThread extends Thread {
		public ScanThread() {
		}

		@Override
		public void run() {
			super.run();
			Logger.error(LOG_TAG, "find devices start:" + System.currentTimeMillis());
			// Blocks this thread for the whole search, including the one-second polling sleeps.
			searchDevices();
		}
	}

	/**
	 * Runs the connect or install step for one tapped entry off the main thread.
	 */
	class ConnectThread extends Thread {
		DiscoveryInfo discoveryInfo;

		public ConnectThread(DiscoveryInfo discoveryInfo) {
			this.discoveryInfo = discoveryInfo;
		}

		@Override
		public void run() {
			super.run();
			if (discoveryInfo != null) {
				String ip = discoveryInfo.getLocalIp();
				Logger.info("MultiScreenHelper", "connect to ip:" + ip);

				// Install targets are not connected to. Instead an InstallInfo with the IP and
				// business info is posted to EventBus subscribers, the activity closes and the
				// device manager's heartbeat stops.
				if (discoveryInfo.getDevAttr() == installDevAttr) {
					Logger.debug(LOG_TAG + " start install to:" + ip);
					EventBus.getDefault().post(new InstallInfo(ip, discoveryInfo.getBusinessInfo()));
					DeviceActivity.this.finish();
					MyApplication.instance.deviceManager.stopHeartbeat();
					AnalyticsEvents.onMobclickAgentEvent(DeviceActivity.this,
							"Install_Type",
							"Type",
							DeviceActivity.this.getResources().getString(R.string.install_umeng_search));

				} else if (ip == null || ip.indexOf(".") <= 0) {
					// Nothing to do.
					Logger.debug(LOG_TAG + " nothing to do.");
				} else {
					// Reached only when the IP contains a dot after its first character; an IP
					// that is null, has no dot, or starts with a dot ends in the branch above.
					Logger.debug(LOG_TAG + " connect to ip:" + ip + " BusinessInfo:"
							+ discoveryInfo.getBusinessInfo());

					// Already online with an entry equal to the tapped one: the activity just
					// closes and no second connection is made. Equality is whatever
					// DiscoveryInfo.equals defines.
					if (MyApplication.instance.deviceManager != null
							&& MyApplication.instance.deviceManager
									.getDevOnlineState()
							&& MyApplication.instance.deviceManager
									.getmDevInfo().equals(discoveryInfo)) {
						Logger.info("The device is online,no need to connect again.");
						DeviceActivity.this.finish();
						return;
					}
					try {
						// The activity closes only when startConncet returns normally; if it
						// throws, the trace is printed and the list stays open.
						MyApplication.instance.deviceManager.startConncet(
								discoveryInfo, false);
						DeviceActivity.this.finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	class ItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// ends the search loop in searchDevices
			searchStep = 5;
			// The count check keeps a position beyond the adapter's current list from reaching
			// getItem.
			DiscoveryInfo discoveryInfo = null;
			if (deviceAdapter != null && deviceAdapter.getCount() > position) {
				discoveryInfo = (DiscoveryInfo) deviceAdapter.getItem(position);
				if (discoveryInfo != null) {
					// Each tap starts a new thread, and the field keeps only the latest one.
					connectThread = new ConnectThread(discoveryInfo);
					connectThread.start();
				}
			}
		}
	}

	class UiHandler extends Handler {

		/**
		 * A weak reference lets the activity be collected while messages are still queued;
		 * handleMessage drops any message whose activity is gone.
		 */
		private final WeakReference<DeviceActivity> activityRef;

		public UiHandler(DeviceActivity deviceActivity) {
			activityRef = new WeakReference<DeviceActivity>(deviceActivity);
		}

		@Override
		public void handleMessage(Message msg) {

			DeviceActivity deviceActivity = activityRef.get();
			if (deviceActivity == null)
				return;
			String message = null;
			switch (msg.what) {
			// A list refresh also keeps the progress bar visible and hides the no-Wi-Fi image.
			case MSG_SHOW_LIST:
				if (deviceActivity.searchProgress != null) {
					deviceActivity.searchProgress.setVisibility(View.VISIBLE);
				}
				if (deviceActivity.wifiNotImage != null) {
					deviceActivity.wifiNotImage.setVisibility(View.GONE);
				}
				setListAdapter(deviceActivity);
				break;
			case MSG_SHOW_CONNECTED_INFO:
				message = null;
				if (deviceActivity.wifiInfoText != null) {
					if (msg.obj != null) {
						message = (String) msg.obj;
						deviceActivity.wifiInfoText.setText(message);
					}
				}
				if (deviceActivity.searchProgress != null) {
					deviceActivity.searchProgress.setVisibility(View.VISIBLE);
				}
				if (deviceActivity.wifiNotImage != null) {
					deviceActivity.wifiNotImage.setVisibility(View.GONE);
				}
				if (deviceActivity.scanRemindText != null) {
					deviceActivity.scanRemindText.setVisibility(View.VISIBLE);
				}
				break;
			// No Wi-Fi: progress and scan reminder hidden, the no-Wi-Fi image shown, and the list
			// made invisible while keeping its layout space.
			case MSG_SHOW_NO_WIFI:
				message = null;
				if (deviceActivity.wifiInfoText != null) {
					if (msg.obj != null) {
						message = (String) msg.obj;
						deviceActivity.wifiInfoText.setText(message);
					}
				}

				if (deviceActivity.searchProgress != null) {
					deviceActivity.searchProgress.setVisibility(View.GONE);
				}
				if (deviceActivity.wifiNotImage != null) {
					deviceActivity.wifiNotImage.setVisibility(View.VISIBLE);
				}
				if (deviceActivity.deviceListView != null) {
					deviceActivity.deviceListView.setVisibility(View.INVISIBLE);
				}
				if (deviceActivity.scanRemindText != null) {
					deviceActivity.scanRemindText.setVisibility(View.GONE);
				}
				break;
			}
		}

		public void setListAdapter(DeviceActivity deviceActivity) {
			if (deviceActivity.deviceAdapter == null) {
				// Created lazily on the first refresh and reused for later ones until onDestroy
				// drops it.
				deviceActivity.deviceAdapter = new DeviceListAdapter(deviceActivity);
			}

			if (deviceActivity.deviceAdapter != null
					&& TvConnectionManager.discoveredDevices != null) {
				deviceActivity.deviceAdapter
						.setDeviceList((ArrayList<DiscoveryInfo>) TvConnectionManager.discoveredDevices);
				if (deviceActivity.deviceListView != null) {
					deviceActivity.deviceListView
							.setAdapter(deviceActivity.deviceAdapter);
				}
			}
			// Stays empty unless polling has finished, so the empty test below judges the merged
			// list, not the adapter's contents.
			List<DiscoveryInfo> devicesInfoList = new ArrayList<DiscoveryInfo>();
			if (searchInProgress) {
				devicesInfoList.addAll(TvConnectionManager.discoveredDevices);
				scannerResults = InstallDeviceScanner.getInstance().getScannerResult();
				if(scannerResults != null && !scannerResults.isEmpty()){
					for(DiscoveryInfo discoveryInfo:scannerResults){
						boolean exists = false;
						for(DiscoveryInfo deviceInfo:TvConnectionManager.discoveredDevices){
							// Entries are matched by local IP only; other fields of a scanner
							// result are not compared.
							if(discoveryInfo.getLocalIp().equals(deviceInfo.getLocalIp())){
								exists = true;
								break;
							}
						}
						if(!exists){
							devicesInfoList.add(discoveryInfo);
							Logger.debug("can install type:["+discoveryInfo.getLocalIp()+"]"+discoveryInfo.getBusinessInfo());
						}
					}
					// Replaces the adapter's list only when there are scanner results; otherwise
					// the adapter keeps the discovered-device list bound above.
					deviceActivity.deviceAdapter.setDeviceList((ArrayList<DiscoveryInfo>) devicesInfoList);
				}
			}
			// Final display: runs once per search, because both flags are cleared at the end of
			// this block.
			if (searchInProgress && scanDone) {
				if (!devicesInfoList.isEmpty()) {
					if (deviceActivity.deviceListView != null) {
						deviceActivity.deviceListView.setVisibility(View.VISIBLE);
						Animation animation = AnimationUtils.loadAnimation(deviceActivity,
								R.anim.slide_up_in);
						deviceActivity.deviceListView.startAnimation(animation);
						if (deviceActivity.deviceListHeader != null) {
							deviceActivity.deviceListHeader.setVisibility(View.GONE);
						}
						if (deviceActivity.scanFailedLayout != null) {
							deviceActivity.scanFailedLayout.setVisibility(View.GONE);
						}
						// The count in this event is the discovered devices only; appended install
						// targets are not included.
						final SpannableStringBuilder stringBuilder = new SpannableStringBuilder(
								String.format(getResources().getString(R.string.umeng_device_count),
										TvConnectionManager.discoveredDevices.size()));
						AnalyticsEvents.onMobclickAgentEvent(DeviceActivity.this,
								"Devices_Search",
								"Search_Result",
								stringBuilder.toString());
						StatsFileUtil.saveSearchTimes(true);
					}
				} else {
					if (deviceActivity.deviceListView != null) {
						deviceActivity.deviceListView.setVisibility(View.GONE);
					}
					if (deviceActivity.deviceListHeader != null) {
						deviceActivity.deviceListHeader.setVisibility(View.GONE);
					}
					if (deviceActivity.scanFailedLayout != null) {
						deviceActivity.scanFailedLayout.setVisibility(View.VISIBLE);
					}
					AnalyticsEvents.onMobclickAgentEvent(DeviceActivity.this,
							"Devices_Search",
							"search_result",
							getResources().getString(R.string.umeng_device_no));
					StatsFileUtil.saveSearchTimes(false);
				}
				// Sent once per search, after the success or failure event.
				reportInstallSearch();

				// Clearing both flags makes the next search start hidden behind the header again
				// until its own polling and install scan finish.
				searchInProgress = false;
				scanDone = false;
				Logger.error(LOG_TAG, "find devices stop:" + System.currentTimeMillis());
			}
		}
	}

	/**
	 * Static, so it holds the activity only through its own field; it renders one row per entry
	 * with the device name and IP.
	 */
	private static class DeviceListAdapter extends BaseAdapter {

		private DeviceActivity activity;
		private LayoutInflater inflater;
		private ArrayList<DiscoveryInfo> devices;

		public DeviceListAdapter(DeviceActivity activity) {
			this.activity = activity;
			inflater = this.activity.getLayoutInflater();
		}

		public void setDeviceList(ArrayList<DiscoveryInfo> devices) {
			if (devices != null) {
				// ArrayList.clone is a shallow copy, so later changes to the caller's list do not
				// reach the adapter until setDeviceList is called again; the DiscoveryInfo objects
				// themselves are shared.
				this.devices = (ArrayList<DiscoveryInfo>) devices.clone();
			}
			else {
				this.devices = null;
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the list shows no rows.
			return devices == null ? 0 : devices.size();
		}

		@Override
		public Object getItem(int position) {
			// No bounds check here; callers must pass a position below getCount().
			return devices != null ? devices.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			if (vi == null) {
				// Rows are reused through convertView and inflated only when none is given.
				vi = inflater.inflate(R.layout.device_list_item, null);
			}
			TextView textName = (TextView) vi.findViewById(R.id.tv_name);
			TextView textIp = (TextView) vi.findViewById(R.id.tv_ip);

			// For a position outside the list the method returns null instead of a row.
			if (devices == null || !(devices.size() > position)) {
				vi = null;
			}

			else {
				DiscoveryInfo info = devices.get(position);
				if (info != null) {
					String ip = info.getLocalIp();
					String name = info.getDevName();
					try {
						// Only while the manager reports online with a current device does a row
						// equal to that device get the connecting suffix. Any exception while
						// building the row is printed and leaves the row's text as it was.
						if (MyApplication.instance.deviceManager != null
								&& MyApplication.instance.deviceManager
										.getDevOnlineState()
								&& MyApplication.instance.deviceManager
										.getmDevInfo() != null) {
							// Uses DiscoveryInfo.equals, the same comparison ConnectThread uses to
							// skip reconnecting.
							if (info.equals(MyApplication.instance.deviceManager
									.getmDevInfo())) {
								name = name
										+ " ("
										+ activity
												.getResources()
												.getString(
														R.string.notify_connecting)
										+ ")";
								textName.setText(name);
							} else {
								if (info.getDevAttr() == installDevAttr) {
									textName.setText(name);
								} else {
									textName.setText(name);
								}
							}
							textIp.setText(ip);
						}

						else {
							if (info.getDevAttr() == installDevAttr) {
								textName.setText(name);
							} else {
								textName.setText(name);
							}
							textIp.setText(ip);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			return vi;
		}
	}

	/**
	 * Sends one analytics event per install type of each install-scanner result. Each result's
	 * business info is parsed as JSON with fastjson, and its InstallType string is parsed again as
	 * a JSON array of integer codes. A code without a case below still sends an event, with an
	 * empty label.
	 */
	private void reportInstallSearch() {
		scannerResults = InstallDeviceScanner.getInstance().getScannerResult();
		if (scannerResults != null && !scannerResults.isEmpty()) {

			for (DiscoveryInfo discoveryInfo : scannerResults) {
				String businessInfo = discoveryInfo.getBusinessInfo();
				JSONObject object = JSON.parseObject(businessInfo);
				JSONArray typeArray = JSON.parseArray(object.getString("InstallType"));

				for (int i = 0; i < typeArray.size(); i++) {
					int type = typeArray.getIntValue(i);
					String msg = "";
					switch (type) {
					case 102:
						msg = getResources().getString(R.string.install_umeng_xiaomi);
						break;
					case 105:
						msg = getResources().getString(R.string.install_umeng_kankna);
						break;
					case 106:
						msg = getResources().getString(R.string.install_umeng_tvpi);
						break;
					case 107:
						msg = getResources().getString(R.string.install_umeng_adb);
						break;
					case 108:
						msg = getResources().getString(R.string.install_umeng_wukong);
						break;
					case 109:
						msg = getResources().getString(R.string.install_umeng_shafa);
						break;
					case 110:
						msg = getResources().getString(R.string.install_umeng_dangbei);
						break;
					}
					// Sent inside the inner loop, so a device listing several install types
					// produces one event per type.
					AnalyticsEvents
							.onMobclickAgentEvent(DeviceActivity.this,
									"Install_Search",
									"Search_Result",
									msg);
				}

			}
		}
	}
}
