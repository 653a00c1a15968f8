/*
 * Overlay that covers content with a status message and an image, and swallows every touch so
 * nothing beneath receives it. Callers report progress through loadState, which records the state
 * and switches the text, visibility, image animation and whether the message area accepts taps.
 * While loading, the image moves with an endless animation and taps are ignored. In failure and
 * empty states, a tap opens system settings if the network is disconnected and unavailable;
 * otherwise it calls the RetryListener and returns to loading. SUCCESS hides the overlay.
 */
package com.obdano.multiscreenHelper.onlineVideo.views;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.util.NetStateUtils;

public class LoadingView extends RelativeLayout {

    public enum LoadState {
        LOADING,//加载中 
        SUCCESS,//加载成功，也即是消除此页面
        NETDISCONN,//网络断开
        FAIL,//加载失败 
        NO_DATA ,//无数据
        UNKNOW,
        OWNFAIL,//使用该自定义view 的失败
        OWN_NO_DATA ,//无历史记录
        OWN_COLLECT_NODATA//无收藏
    }

    /**
     * Stays SUCCESS until loadState is first called; the click listener reads it to choose between
     * settings and retry.
     */
    private LoadState loadState = LoadState.SUCCESS;
    private RelativeLayout loadingContainer;
    private TextView stateText;
    private TranslateAnimation loadingAnimation;
    private ImageView loadingImage;

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(getResources().getColor(android.R.color.white));
        LayoutInflater.from(context).inflate(R.layout.microeyeshot_loading_layout, this);
        loadingContainer = (RelativeLayout) findViewById(R.id.loading_container);
        loadingImage = (ImageView) findViewById(R.id.loading_image);
        stateText = (TextView) findViewById(R.id.loading_state);
        // The cast assumes the image's parent in the inflated layout is a RelativeLayout; the
        // added rule centres the image there.
        LayoutParams params = (LayoutParams) loadingImage.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingImage.setLayoutParams(params);
        loadingContainer.setOnClickListener(clickListener);
        setOnTouchListener(touchListener);
        // Moves the image down by a tenth of its own height over one second, repeating without
        // end; it runs only in the loading state.
        loadingAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, 
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.1f);
        loadingAnimation.setDuration(1000);
        loadingAnimation.setRepeatCount(Animation.INFINITE);
    }

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    /**
     * Set through setmLoadCallBack; if it stays null, a tap only switches to loading.
     */
    private RetryListener retryListener;
    //吞将所有事件
    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    public interface RetryListener {
        void onRetry();
    }

    public void setmLoadCallBack(RetryListener retryListener) {
        this.retryListener = retryListener;
    }

        /**
         * Field initializers run before the constructor body, so this listener already exists when
         * the constructor registers it, even though it is declared later.
         */
        private OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadState == LoadState.NETDISCONN 
                        && NetStateUtils.getAPNType(MyApplication.instance) == NetStateUtils.NetState.NONE) {//在没有无法连接网络的情况下,直接转向设置
                    // API level 11 and above opens the general settings screen; older levels open
                    // the wireless settings screen.
                    if (Build.VERSION.SDK_INT > 10 ) {
                        getContext().startActivity(new Intent(Settings.ACTION_SETTINGS));
                    } else {
                        getContext().startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                } else { //给个回调,其他重试
                    if (retryListener != null) {
                        retryListener.onRetry();
                    }
                    // Switching to loading makes the message area unclickable until the next state
                    // arrives.
                    loadState(LoadState.LOADING);
                }
            }
        };
    /**
     * 使用者 应该在拿到数据后 调用这个方法
     * @param loadState 要显示的加载状态
     */
    public void loadState(LoadState loadState) {
        // Every enum value except UNKNOW has its own case, so the default branch is reached only
        // for UNKNOW, which hides the view. A null argument throws NullPointerException from the
        // switch.
        switch (loadState) {
        case LOADING:
            this.loadState = LoadState.LOADING;
            showLoading();
            break;
        case SUCCESS:
            this.loadState = LoadState.SUCCESS;
            hideLoading();
            break;
        case NETDISCONN:
            this.loadState = LoadState.NETDISCONN;
            showNetDisconnected();
            break;
        case FAIL:
            this.loadState = LoadState.FAIL;
            showFail();
            break;
        case OWNFAIL:
            this.loadState = LoadState.OWNFAIL;
            showError();
            break;
        case NO_DATA:
            this.loadState = LoadState.NO_DATA;
            showNoData();
            break;
        case OWN_NO_DATA:
            this.loadState = LoadState.OWN_NO_DATA;
            showNoHistory();
            break;
        case OWN_COLLECT_NODATA:
            this.loadState = LoadState.OWN_COLLECT_NODATA;
            showNoCollect();
            break;
        default:
            this.loadState = LoadState.UNKNOW;
            //在未知的情况下系统默认隐藏
            setVisibility(View.GONE);
            break;
        }
    }
    /**
     * Each show method makes the message area tappable, makes the overlay visible, sets its text
     * and stops the image animation; they differ only in the string.
     */
    private void showNoCollect(){
        loadingContainer.setClickable(true);
        setVisibility(View.VISIBLE);
        stateText.setText(getResources().getString(R.string.lx_no_collect));
        loadingImage.clearAnimation();
    }
    private void showLoading() {
        // Taps are disabled while loading, so tapping does not start another retry while one is in
        // progress.
        loadingContainer.setClickable(false);
        setVisibility(View.VISIBLE);
        stateText.setText(getResources().getString(R.string.lx_loading_loading));
        loadingImage.startAnimation(loadingAnimation);
    }

    /**
     * Hiding also stops the animation and disables taps, so nothing keeps running while the
     * overlay is gone.
     */
    private void hideLoading() {
        setVisibility(View.GONE);
        loadingContainer.setClickable(false);
        loadingImage.clearAnimation();
    }
    private void showFail() {
        loadingContainer.setClickable(true);
        setVisibility(View.VISIBLE);
        stateText.setText(getResources().getString(R.string.load_state_fail));
        loadingImage.clearAnimation();
    }

    private void showNetDisconnected() {
        loadingContainer.setClickable(true);
        setVisibility(View.VISIBLE);
        stateText.setText(getResources().getString(R.string.load_state_net_disconn));
        loadingImage.clearAnimation();
    }

    private void showNoData() {
        loadingContainer.setClickable(true);
        setVisibility(View.VISIBLE);
        stateText.setText(getResources().getString(R.string.load_state_no_data));
        loadingImage.clearAnimation();
    }
    
    private void showError() {
        loadingContainer.setClickable(true);
        setVisibility(View.VISIBLE);
        stateText.setText(getResources().getString(R.string.lx_loading_error));
        loadingImage.clearAnimation();
    }
    private void showNoHistory() {
        loadingContainer.setClickable(true);
        setVisibility(View.VISIBLE);
        stateText.setText(getResources().getString(R.string.lx_no_history));
        loadingImage.clearAnimation();
    }
    
    
    
    
    
}
