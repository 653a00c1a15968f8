/*
 * Shows a web page whose address comes from the "loading_url" intent extra in a WebView with
 * JavaScript, DOM storage, zoom and plugins turned on. Links clicked in the page load in the same
 * WebView, downloads go to another app through an ACTION_VIEW intent, and all cookies are removed
 * when the activity is destroyed.
 */
package com.obdano.multiscreenHelper;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obdano.multiscreenHelper.util.Logger;
import com.umeng.analytics.MobclickAgent;

public class WebActivity extends BaseActivity {
    private static String PAGE_NAME = "WebActivity";
    private WebView webView;
    private static final String GROUP_URL = "http://community.example/reflow/100000000?_wv=1&filterType=&source=appmessage&from=groupmessage&isappinstalled=0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wsq_layout);

        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true); //允许javascript脚本
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(true); //适应屏幕
        webView.getSettings().setUseWideViewPort(true);
        webView.requestFocusFromTouch();
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON); //支持插件
        webView.requestFocus();
        webView.getSettings().setDomStorageEnabled(true);

        Intent intent = getIntent();
        String loadUrl = intent.getStringExtra("loading_url");
        webView.loadUrl(loadUrl);//加载web资源
        webView.setWebViewClient(new WebUrlClient());
        webView.setDownloadListener(new WebDownloadListener());
    }

    @Override
    protected void onDestroy() {
        // CookieManager is process-wide, so this removes both session and persistent cookies of
        // every WebView in the app, not only this page's.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity instead of stepping back through the page history; false is
        // returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(PAGE_NAME);
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd(PAGE_NAME);
        super.onPause();
    }

    /**
     * Loading the URL here and returning true keeps every navigation inside this WebView instead
     * of opening a browser.
     */
    private class WebUrlClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            Logger.error(url);
            return true;
        }
    }

    /**
     * Hands download links to whatever app handles ACTION_VIEW for the URL; if none exists, only
     * the URL is logged.
     */
    private class WebDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
            String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logger.error(url);
            }
        }
    }
}
