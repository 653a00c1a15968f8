/*
 * Shows the detail page for one app that can be installed on a connected TV, and sends install or
 * open requests for it. onCreate takes the app either as an id, which is then fetched over HTTP
 * through fetchAppDetail and onDetailParsed, or as a parcelled record that may be shown as is;
 * loadAppData chooses between these by the record's channel. showAppInfo fills the views, looks
 * the package up in MyApplication.installedApks and the shared download manager, and labels the
 * button open or install. The handler is stored in a static field of TvApkDownloadManager, so
 * install results and download progress come back as messages 32 and 34.
 */
package com.obdano.multiscreenHelper.app;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.obdano.multiscreenHelper.BaseActivity;
import com.obdano.multiscreenHelper.MainActivity;
import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.app.base.CategoryAppListInfoParse;
import com.obdano.multiscreenHelper.app.entity.AppInfoParce;
import com.obdano.multiscreenHelper.app.entity.TvInstalledApkInfo;
import com.obdano.multiscreenHelper.app.entity.WeakHandler;
import com.obdano.multiscreenHelper.app.entity.AppInfo;
import com.obdano.multiscreenHelper.app.util.TvApkDownloadManager;
import com.obdano.multiscreenHelper.app.util.AppFactory;
import com.obdano.multiscreenHelper.app.util.AppRecordStore;
import com.obdano.multiscreenHelper.app.util.TvAssistantControl;
import com.obdano.multiscreenHelper.network.HttpClient2;
import com.obdano.multiscreenHelper.network.ProtocolCommands;
import com.obdano.multiscreenHelper.util.Logger;
import com.obdano.multiscreenHelper.util.FloatButtonHelper;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;
import com.obdano.multiscreenHelper.views.ButtonFloat;
import com.obdano.multiscreenHelper.views.MyProgress;

import java.util.List;

/**
 * Detail screen for one TV app. The install button's text doubles as its state: onInstallClicked
 * reads the label to choose between opening and installing, and showAppInfo and
 * handleInstallResult are the only places that set it.
 */
public class TVApkInfoDetailActivity extends BaseActivity implements View.OnClickListener
{
    private TextView contentText, versionText;
    private TextView nameText, installInfoText;
    private TextView installButton;
    private MyProgress installProgress;
    private ImageView iconView;
    private TextView updateTimeText, fileSizeText;
    private View loadingLayout;
    private TextView loadingText;
    private ButtonFloat floatButton;

    private ViewGroup pagerLayout;
    private AppInfo appInfo;
    private static final String TAG = "TVApkInfoDetailActivity";
    /**
     * Values read from the intent; they only seed the views in initViews until showAppInfo
     * overwrites them with the loaded record.
     */
    private String appId = null, appName= null, downloadCount=null;
    private String iconUrl=null, versionName = null, category = null;
    
    /**
     * Base prefixed to relative icon, screenshot and download paths. It comes from the intent
     * first and is replaced by the parser's value after a successful fetch.
     */
    private String serverAddr;
    
    /**
     * Published to TvApkDownloadManager.detailHandler in onCreate; it is the route by which
     * download and install events reach this page.
     */
    private final Handler handler = new DetailHandler(this, TAG);    
    
    private static class DetailHandler extends WeakHandler<TVApkInfoDetailActivity> {

        public DetailHandler(TVApkInfoDetailActivity ref, String tag) {
            super(ref, tag);
           
        }
        
        @Override
        public void handleMessage(Message msg) {
            // A null owner means the activity is no longer reachable, so the message is dropped
            // rather than touching its views.
            TVApkInfoDetailActivity ref = getOwner();
            if(ref == null)
                return;
            
            switch (msg.what) {
                // arg1 carries the install state and obj the package name; both are checked in
                // handleInstallResult.
                case 32: // install result from the TV
                    Logger.debug(TAG, "installed success, apkName: " + msg.obj);
                    ref.handleInstallResult(msg.arg1, (String)msg.obj, ref);
                    break;
                case 34: // download progress
                    ref.refreshProgress(msg.arg1);
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Applies an install result only if it names the package on display; for example, a result for
     * "a.b" while "c.d" is shown returns at once. State 1 hides the progress bar and offers open,
     * state 3 restores install, and any other state leaves the progress bar as it is.
     */
    private void handleInstallResult(int installResultState, String pkgName, TVApkInfoDetailActivity ref){
        Logger.debug("MultiScreenHelper", "installResultState pkaName:" + pkgName);
        
        if (pkgName == null || appInfo == null || !pkgName.equals(appInfo.getPackageName())) {
            return;
        }
        
        if (installResultState == 1) {
            ref.installProgress.setVisibility(View.GONE);
            ref.installButton.setText(ref.getString(R.string.tv_action_open));
            ref.installButton.setVisibility(View.VISIBLE);
        } else if (installResultState == 3) {
            ref.installProgress.setVisibility(View.GONE);
            ref.installButton.setText(ref.getString(R.string.tv_action_install));
            ref.installButton.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_apk_info_detail_activity);
        // Each new detail page overwrites this static reference, so messages go only to the most
        // recently created page.
        TvApkDownloadManager.detailHandler = handler;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_apkInfo_detail_activity);
        toolbar.setTitle(R.string.recommend_detail_title);
        setSupportActionBar(toolbar);
        
        // The page is started in one of two ways: with an "app_id" extra, or with an "appinfo"
        // parcelable. When neither is present finish() is called, but it only schedules the close,
        // so the rest of onCreate still runs.
        appId = getIntent().getStringExtra("app_id");
        serverAddr = getIntent().getStringExtra("serveraddr");
        if (appId == null) {
            AppInfoParce _temp = getIntent().getParcelableExtra("appinfo");
            if (_temp != null) {
                appId = _temp.getId();
                downloadCount = _temp.getDownLoadCount();                
                iconUrl = _temp.getIconUrl();
                versionName = _temp.getVersion();
                appName= _temp.getName();               
                appInfo = _temp.toAPPInfo();
            } else {
                this.finish();
            }
        } else {
            appName = getIntent().getStringExtra("app_name");
            downloadCount = getIntent().getStringExtra("app_download_count");
            // Defaults stop the format strings in initViews from printing "null" before the
            // fetched data arrives.
            if(downloadCount == null) {
                downloadCount = "0";
            }
            if(versionName == null) {
                versionName = "0.0.0";
            }
        }
        
        initViews();
        loadAppData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ProtocolCommands.getStartProgressOrState("App");
        // Re-marking this page as current on every resume lets the download manager tell which
        // page is in front after returning from another screen.
        TvApkDownloadManager.currentPage = TvApkDownloadManager.WhichPage.TVDETAILACT;
        FloatButtonHelper.floatBtnChange(this, floatButton);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // fetchAppDetail issues its request under TAG, the same tag cancelled here.
        HttpClient2.cancerRequest(TAG);
    }

    
    private void initViews()
    {
        pagerLayout = (ViewGroup) findViewById(R.id.tv_pager_layout);
        
        installButton = (TextView) findViewById(R.id.tv_app_detail_install_btn);
        // The button stays inert until showAppInfo has a record; it is enabled there.
        installButton.setEnabled(false);
        installButton.setClickable(false);
        installButton.setOnClickListener(this);
        
        installProgress = (MyProgress) findViewById(R.id.tv_list_item_install_progressBar);
        installProgress.setProgress(0);
        
        nameText = (TextView) findViewById(R.id.tv_app_detail_name);
        nameText.setText(appName);
        installInfoText = (TextView) findViewById(R.id.tv_app_detial_install_info);
        installInfoText.setMovementMethod(ScrollingMovementMethod.getInstance()); 
        installInfoText.setText(String.format(getString(R.string.tv_detail_install_info), downloadCount));
        contentText = (TextView) findViewById(R.id.tv_app_detail_info_content);
       
        iconView = (ImageView) findViewById(R.id.tv_app_detail_icon);
        
        updateTimeText=(TextView)findViewById(R.id.tv_app_update_time);
        // Update time and file size start empty and are filled in by showAppInfo.
        updateTimeText.setText(String.format(getString(R.string.update_time), ""));
        
        versionText = (TextView) findViewById(R.id.tv_app_detail_version);
        versionText.setText(String.format(getString(R.string.tv_detail_version), versionName));
        
        fileSizeText=(TextView)findViewById(R.id.tv_app_file_size);
        fileSizeText.setText(String.format(getString(R.string.file_size), ""));
        
        loadingLayout = findViewById(R.id.tv_loading_cut_pic_lay);
        loadingText = (TextView) findViewById(R.id.tv_loading_cut_pic_txt);
        
        floatButton = (ButtonFloat)findViewById(R.id.float_button_app_detail);
        floatButton.setOnClickListener(this);
    }
    
    /**
     * Picks the data source. With no record the detail is fetched with source "kk". A channel
     * containing "db" or "sf" is fetched with that source, and "db" is tested first, so a channel
     * containing both uses "db". Any other record is shown directly without a request.
     */
    private void loadAppData() {
        if(appInfo == null) {
            fetchAppDetail("kk");
        } else {
            if(appInfo.getChannel() != null && appInfo.getChannel().contains("db")) {
                fetchAppDetail("db");
            } else if(appInfo.getChannel() != null && appInfo.getChannel().contains("sf")) {
                fetchAppDetail("sf");
            } else {
                showAppInfo(appInfo);
            }
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        
        return ret;
    }
      
    private void fetchAppDetail(final String source) {
        // The same source string selects both the URL builder here and the parser in onSuccess, so
        // the two always match.
        String url = AppFactory.getDataApi(source).getAppDetailInfo(appId);
        Logger.info(TAG, url);
        HttpClient2.httpGetData(url, TAG, new HttpClient2.HttpCallback2<String>() {
            @Override
            public void onSuccess(String xml) {
                CategoryAppListInfoParse categoryParser = AppFactory.getAppInfoParser(source);
                categoryParser.setType(CategoryAppListInfoParse.XMLTYPE.getappinfobyappid);
                try {
                    // A null body or a parse exception marks the parser "no" instead of returning,
                    // so onDetailParsed is reached on every success callback and can show the
                    // failure toast.
                    if(xml != null) {
                        categoryParser.parseDetail(xml);
                    } else {
                        categoryParser.setSuccessful("no");
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    categoryParser.setSuccessful("no");
                }
                onDetailParsed(categoryParser);
            }
        });
    }
    
    /**
     * Three outcomes: a failed parse or a null list gives a load-failure toast; a first entry with
     * a non-null id replaces appInfo and serverAddr and is shown; an empty list or a null id gives
     * the offline toast. Only element 0 is ever used.
     */
    private void onDetailParsed(CategoryAppListInfoParse detailParser) {
        if(detailParser == null || (!"yes".equals(detailParser.getSuccessful()) || detailParser.getAppInfos() == null)) {
            Toast.makeText(this, R.string.load_data_fail, Toast.LENGTH_SHORT).show();
        } else if(detailParser.getAppInfos().size() > 0 && detailParser.getAppInfos().get(0).getId() != null) {
            appInfo = detailParser.getAppInfos().get(0);
            serverAddr = detailParser.getServeraddr();
            showAppInfo(appInfo);
        } else {
            Toast.makeText(this, R.string.app_offline, Toast.LENGTH_SHORT).show();
        }
    }
    
    private void showAppInfo(AppInfo appInfo) {
        if (appInfo == null) {
            Toast.makeText(this, R.string.load_data_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        if (appInfo.getIconUrl() == null || !appInfo.getIconUrl().contains("http://") && !appInfo.getIconUrl().contains("https://")) {
            iconUrl = serverAddr + "/" + appInfo.getIconUrl();
        } else {
            iconUrl = appInfo.getIconUrl();
        }
        
        nameText.setText(appInfo.getName());
        installInfoText.setText(String.format(getString(R.string.tv_detail_install_info), appInfo.getDownLoadCount()));
        contentText.setText(Html.fromHtml(appInfo.getDescription()));
        fileSizeText.setText(String.format(getString(R.string.file_size), appInfo.getSize()));
        versionText.setText(String.format(getString(R.string.tv_detail_version), appInfo.getVersion()));
        updateTimeText.setText(String.format(getString(R.string.update_time), appInfo.getUpdateTime()));        
       
        Glide.with(this).load(iconUrl).placeholder(R.drawable.apk_cover_image).error(R.drawable.apk_cover_image)
                .into(iconView);
        
        boolean installed = false;
        // Linear scan matching on package name; the matched entry's category is kept for
        // openInstalledApp, which branches on it.
        if(MyApplication.installedApks != null && !MyApplication.installedApks.isEmpty()){
            for (int i=0; i<MyApplication.installedApks.size(); i++) {
                TvInstalledApkInfo _appTemp = MyApplication.installedApks.get(i);
                if (_appTemp != null) {
                    if (_appTemp.getPkgname().equals(appInfo.getPackageName())) {
                    	category = _appTemp.getCategory();
                        installed = true;
                        break;
                    }
                }
            }
        }

        installButton.setEnabled(true);
        installButton.setClickable(true);
        
        // A download task for this package wins over installed state: the progress bar is shown
        // and the button text is left unchanged. A finished task is pinned at 100 before
        // updateProgress runs.
        TvApkDownloadManager.DownloadTask task = MyApplication.apkDownloadManager.query(appInfo.getPackageName());
        if(task != null){
            installProgress.setVisibility(View.VISIBLE);
            if(task.finished){
                installProgress.setProgress(100);
            }
            updateProgress(appInfo.getPackageName(), MyApplication.pendingCount);
        }else {
            installProgress.setVisibility(View.GONE);
            if (installed) {
                installButton.setText(getString(R.string.tv_action_open));
            } else {
                installButton.setText(getString(R.string.tv_action_install));
            }
        }
                
        showCutPics(appInfo.getCutPic());
    }
    
    private void showCutPics(final List<String> pics) {
        if(pics == null || pics.isEmpty()) {
            loadingText.setText(getString(R.string.load_data_fail));
            return;
        }
        
        final String[] urls = new String[pics.size()];
        for(int i=0; i<pics.size(); i++) {
            String _temp = pics.get(i);
            if (!TextUtils.isEmpty(_temp)) {
                if (!_temp.contains("http://")) {
                    _temp = serverAddr + '/' + _temp;
                }
            }
            urls[i] = _temp;
        }
        
        loadingLayout.setVisibility(View.GONE);
        
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                        getResources().getDimensionPixelSize(R.dimen.tv_detail_cut_pic_width),
                                        getResources().getDimensionPixelSize(R.dimen.tv_detail_cut_pic_height));
        int gap = getResources().getDimensionPixelSize(R.dimen.page_margin);
        lp.setMargins(gap, 0, gap, 0);
        
        // Clearing first keeps repeated calls from stacking a second set of thumbnails.
        pagerLayout.removeAllViews();    
        pagerLayout.setVisibility(View.VISIBLE);

        for(int i=0; i<urls.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.recommend_detail_default_bg);
            pagerLayout.addView(imageView, lp);
            
            Glide.with(this).load(urls[i]).placeholder(R.drawable.recommend_detail_default_bg)
                    .error(R.drawable.recommend_detail_default_bg).into(imageView);

            // The index is stored in the tag so that the shared listener code can pass it as "pos"
            // together with the whole urls array; the viewer then opens at the tapped image.
            imageView.setTag(i);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TVApkInfoDetailActivity.this, TVApkInfoDetailImageViewActivity.class);
                    intent.putExtra("pos", (Integer) v.getTag());
                    intent.putExtra("imgs", urls);
                    startActivityForResult(intent, 1);
                }
            });
        }
    }
    
    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.tv_app_detail_install_btn:
                onInstallClicked(view);
                break;
            case R.id.float_button_app_detail:
                FloatButtonHelper.UmengRecord(this);
                FloatButtonHelper.floatButtonClick(this);
                break;
        }
    }
    
    /**
     * Moves the bar only when the download manager's current task key equals this package; it sets
     * the value from MyApplication.pendingCount.
     */
    private void updateProgress(String pykName, int pendingCount) {
        if(MyApplication.apkDownloadManager.size() > 0 && pykName != null){
            TvApkDownloadManager.DownloadTask task = MyApplication.apkDownloadManager.getCurrentTask();
            if(task != null && task.key.equals(pykName)){
                installProgress.setProgress(MyApplication.pendingCount);
            }
        }
    }
    
    /**
     * Handles message 34. It does nothing when no tasks are queued or the device reports offline,
     * and it swallows any exception, so a failed progress update never reaches the handler.
     */
    private void refreshProgress(int progress) {
        try {
            if( MyApplication.apkDownloadManager.size() > 0) {
                if(!MyApplication.instance.deviceManager.getDevOnlineState()) {
                    return;
                }
                if(appInfo != null)
                    updateProgress(appInfo.getPackageName(), progress);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Requires a device manager reporting online, otherwise it shows a connect notice. After that
     * it acts only if TvAssistantControl supports the assistant, and then chooses open or install
     * by comparing the button text to the open string.
     */
    private void onInstallClicked(View view) {
        try {
            if (MyApplication.instance.deviceManager == null || !MyApplication.instance.deviceManager.getDevOnlineState()) {
                Toast.makeText(this, getString(R.string.tv_notv_notice_to_conn), Toast.LENGTH_LONG).show();
                return;
            }
            
            if (TvAssistantControl.isSupportTvAssistant()) {
                if (appInfo != null) {
                    TextView textview = (TextView)view;
                    if (getString(R.string.tv_action_open).equals(textview.getText())) {
                        openInstalledApp();
                    } else {
                        installApp();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.get_app_data_failed), Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void openInstalledApp() {
		// An empty or "launcher" category records the app in AppRecordStore, calls unInstallApk
		// with 2, switches to MainActivity with the control action and closes this page. "theme"
		// and "service" only show a toast, and any other category does nothing.
		if (TextUtils.isEmpty(category) || category.equals("launcher")) {
	        TvInstalledApkInfo apk = new TvInstalledApkInfo();
	        apk.setAppname(appInfo.getName());
	        apk.setPkgname(appInfo.getPackageName());
	        apk.setCategory(category);
	        // The icon link is a fixed local path made from the package name plus ".png".
	        apk.setIconlink("data/data/com.konka.kkmultiscreen/files/"+appInfo.getPackageName() + ".png");

	        apk.setVersion(appInfo.getVersion());
	        apk.setVersioncode(appInfo.getVersionCode());
	        AppRecordStore.insertData(apk);

	        TvAssistantControl.unInstallApk(appInfo.getName(), appInfo.getPackageName(), 2);

	        Intent intent = new Intent(TVApkInfoDetailActivity.this, MainActivity.class);
        	intent.setAction("com.konka.MultiScreen.tvAssistant.ACTION_CONTROL_FROM_TV");
        	TVApkInfoDetailActivity.this.startActivity(intent);
        	Toast.makeText(MyApplication.instance, getString(R.string.opening_tv_app) + appInfo.getName(), Toast.LENGTH_LONG).show();
	        AnalyticsEvents.onMobclickAgentEvent(this, "Appcation_Start_App", "App_Name", appInfo.getName());
	        TVApkInfoDetailActivity.this.finish();
		} else if (category.equals("theme")) {
			Toast.makeText(MyApplication.instance, getResources().getString(R.string.tv_open_theme_toast), Toast.LENGTH_LONG).show();
		} else if (category.equals("service")) {
			Toast.makeText(MyApplication.instance, getResources().getString(R.string.tv_open_service_toast), Toast.LENGTH_LONG).show();
		}
    }

    /**
     * Queues a silent download only if none exists yet for this package, so repeated taps while a
     * task is pending add nothing.
     */
    private void installApp() {
        if(MyApplication.apkDownloadManager.query(appInfo.getPackageName()) == null) {
            installProgress.setVisibility(View.VISIBLE);
            installButton.setVisibility(View.GONE);
            installProgress.setProgress(0);
            
            // DownloadTask is an inner class, so it has to be created through the manager
            // instance.
            TvApkDownloadManager.DownloadTask task = MyApplication.apkDownloadManager.new DownloadTask();
            if(!appInfo.getDownLoadUrl().startsWith("http://") && !appInfo.getDownLoadUrl().startsWith("https://")) {
                appInfo.setDownLoadUrl(serverAddr+"/"+appInfo.getDownLoadUrl());
            }
            task.data = appInfo;
            task.title = serverAddr;
            task.savePath = serverAddr+"/"+appInfo.getDownLoadUrl();
            // The package name is the key that query, updateProgress and handleInstallResult all
            // match on.
            task.key = appInfo.getPackageName();
            task.page = TvApkDownloadManager.WhichPage.TVDETAILACT;
            task.silent = true;
            MyApplication.apkDownloadManager.add(task);
            AnalyticsEvents.onMobclickAgentEvent(this, "Appcation_App_Install_List", 
                    "App_Name", appInfo.getName());
        }
    }
}
