/*
 * Shows one theme in portrait: a header with a poster image and title above a list of videos.
 * onCreate reads the theme id from the "numid" extra and closes at once when it is absent.
 * Otherwise it builds the request address with ApiUrls.getThemeURL and sets the toolbar title from
 * "videoname" before loading. loadTheme fetches the text, showTheme parses it into a
 * FeatureDetailResponse and fills the header and adapter. LoadingView reports loading, failure, no
 * data or no network, and its retry callback calls loadTheme again.
 */
package com.obdano.multiscreenHelper.onlineVideo;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obdano.multiscreenHelper.BaseActivity;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.network.HttpClient2;
import com.obdano.multiscreenHelper.onlineVideo.adapter.ThemeVideoAdapter;
import com.obdano.multiscreenHelper.onlineVideo.data.VideoList;
import com.obdano.multiscreenHelper.onlineVideo.response.FeatureDetailResponse;
import com.obdano.multiscreenHelper.util.ApiUrls;
import com.obdano.multiscreenHelper.util.Logger;
import com.obdano.multiscreenHelper.util.NetStateUtils;
import com.obdano.multiscreenHelper.views.LoadingView;

import java.io.ByteArrayInputStream;

public class ThemeActivity extends BaseActivity {
    private ImageView posterImage;
    private TextView titleView;
    private ListView listView;
    private ThemeVideoAdapter adapter;
    private LayoutInflater inflater;
    private FrameLayout posterContainer;
    private LoadingView loadingView;
    private String TAG = "ThemeActivity";

    private String themeUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        // initHeaderViews must add the header before initListView sets the adapter, since older
        // ListView versions reject addHeaderView after setAdapter.
        initHeaderViews();
        initListView();

        Intent intent = getIntent();
        int id = intent.getIntExtra("numid", -1);
        // Without an id, the activity finishes without loading, although the views have already
        // been built at this point.
        if (id == -1) {
            finish();
        } else {
            String title = intent.getStringExtra("videoname");
            themeUrl = ApiUrls.getThemeURL(id);
            Logger.info(TAG, "theme url = " + themeUrl);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_theme_activity);
            toolbar.setTitle(title);
            setSupportActionBar(toolbar);
            loadTheme();
        }
    }

    private void initHeaderViews() {
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The header is inflated without a parent, and only its FrameLayout is attached to the
        // list as the header view.
        View posterLayout = inflater.inflate(R.layout.poster_layout_theme_activity, null);
        posterContainer = (FrameLayout) posterLayout.findViewById(R.id.theme_poster);
        posterImage = (ImageView) posterLayout.findViewById(R.id.theme_poster_img);
        titleView = (TextView) posterLayout.findViewById(R.id.theme_title);
        listView = (ListView) findViewById(R.id.theme_list);
        loadingView = (LoadingView) findViewById(R.id.theme_loading_view);
        listView.addHeaderView(posterContainer);
    }

    private void initListView() {
        adapter = new ThemeVideoAdapter(this, null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        // A retry from the loading view calls loadTheme again through retryListener.
        loadingView.setmLoadCallBack(retryListener);
    }

    private void loadTheme() {
        // With no network, the disconnected state is shown and nothing is requested.
        if (NetStateUtils.getAPNType(this) != NetStateUtils.NetState.NONE) {
            // Request failure switches the loading view to FAIL so the user can retry.
            HttpClient2.httpGetotherString(themeUrl, TAG, new HttpClient2.HttpCallback() {
                @Override
                public void onSuccess(Object o) {
                    String s = (String) o;
                    Logger.info(TAG, s);
                    FeatureDetailResponse response = new FeatureDetailResponse();
                    try {
                        // A parse exception marks the response unsuccessful, so showTheme shows
                        // FAIL rather than partial data.
                        response.parse(new ByteArrayInputStream(s.getBytes("utf-8")));
                    } catch (Exception e) {
                        Logger.info(TAG, "解析失败");
                        response.setSuccessful(false);
                        e.printStackTrace();
                    }
                    showTheme(response);
                }

                @Override
                public void onFail() {
                    if (loadingView != null) {
                        loadingView.loadState(LoadingView.LoadState.FAIL);
                    }
                }
            });
        } else {
            loadingView.loadState(LoadingView.LoadState.NETDISCONN);

        }
    }

    private void showTheme(FeatureDetailResponse response) {
        // loadingView is null after onDestroy, so a response that arrives after the activity is
        // destroyed is ignored.
        if (loadingView == null) {
            return;
        }
        boolean success = response.isSuccessful();
        if (success) {
            VideoList data = response.feature;
            // A successful parse without a feature object shows NO_DATA instead of FAIL.
            if (data != null) {
                // The header title shows the feature's date field, and its id field is used as the
                // poster image address.
                titleView.setText(data.date);
                loadImage(data.id, posterImage, R.drawable.micro_detail_load_image21);
                adapter.setList(data.videos);
                loadingView.loadState(LoadingView.LoadState.SUCCESS);
            } else {
                loadingView.loadState(LoadingView.LoadState.NO_DATA);
            }
        } else {
            loadingView.loadState(LoadingView.LoadState.FAIL);
        }
    }

    private void loadImage(String url, ImageView imageView, int resId) {
        // Glide shows the same drawable while the image loads and when loading fails.
        Glide.with(this)
                .load(url)
                .placeholder(resId)
                .error(resId)
                .into(imageView);
    }

    /**
     * 重试事件
     */
    private LoadingView.RetryListener retryListener = new LoadingView.RetryListener() {
        @Override
        public void onRetry() {
            loadTheme();
        }
    };


    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy so pending request callbacks see null and skip their UI
        // updates.
        loadingView = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        switch (item.getItemId()) {
            // The toolbar's home button closes the activity.
            case android.R.id.home:
                this.finish();
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }
}
