/*
 * Shows the user's personal center: an avatar over a blurred background, the name, watch, follow
 * and fan counts, badge counts for comments, favorites, settings and new friends, and rows that
 * open other screens. On each resume it redraws from the shared UserInfo singleton, then fetches
 * the profile and the likes-me total over HttpClient2; a profile reply is written back into the
 * singleton and redrawn through refreshUserState. Badges also follow EventBus: TipInfo events
 * reach tipsCountShow and sticky UpdateInfo events reach onVideoUpdateEvent, registered in
 * initView and unregistered in onDestroy. onActivityCreated runs initView before initOnClick, and
 * onResume relies on the views and userSession that initView sets. Every row except history and
 * settings sends a logged-out user to the login screen.
 */
package com.obdano.multiscreenHelper.me;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adhoc.adhocsdk.AdhocTracker;
import com.bumptech.glide.Glide;
import com.obdano.multiscreenHelper.MainActivity;
import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.network.HttpClient2;
import com.obdano.multiscreenHelper.me.date.NewFlag;
import com.obdano.multiscreenHelper.onlineVideo.response.UserInfoXmlParser;
import com.obdano.multiscreenHelper.onlineVideo.data.TipInfo;
import com.obdano.multiscreenHelper.onlineVideo.data.UserInfo;
import com.obdano.multiscreenHelper.onlineVideo.data.UserDetail;
import com.obdano.multiscreenHelper.onlineVideo.data.UpdateInfo;
import com.obdano.multiscreenHelper.onlineVideo.entity.AttentionAndFans;
import com.obdano.multiscreenHelper.onlineVideo.utils.BlurredImageTarget;
import com.obdano.multiscreenHelper.setting.SettingActivity;
import com.obdano.multiscreenHelper.util.Logger;
import com.obdano.multiscreenHelper.util.BitmapUtils;
import com.obdano.multiscreenHelper.util.ApiUrls;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;

public class LXPersonCenterFragment extends Fragment {

    /**
     * Serves as the analytics page name and as the tag on both HTTP requests, which onDestroy
     * cancels by this same tag.
     */
    private static String logTag = "LXPersonCenterFragment :";
    /**
     * View fields below are filled by initView from the host activity's view tree and stay null
     * until then.
     */
    private FrameLayout headLayout;
    private LinearLayout userInfoLayout;
    private LinearLayout historyLayout;
    private LinearLayout attentionLayout;
    private LinearLayout fansLayout;
    private TextView historyCount;
    private TextView attentionCount;
    private TextView fansCount;
    private RelativeLayout friendsLayout;
    private RelativeLayout editLayout;
    private RelativeLayout collectLayout;
    private RelativeLayout discussLayout;
    private RelativeLayout settingLayout;
    private Context context;

    /**
     * Badge on the settings row; onResume shows a count built from the network and recommend flags
     * and saved feedback.
     */
    public TextView settingTip;

    /**
     * Replaced on every click; each case builds and starts its own Intent instead.
     */
    private Intent launchIntent;
    private UserInfo userSession;

    private TextView discussTip;
    private TextView collectTip;

    /**
     * Mirrors the latest UpdateInfo's update flag so onResume can redraw the favorites badge;
     * cleared when the favorites row is opened.
     */
    private boolean showCollectTip = false;
    private boolean firstLoad = true;


    private ImageView bgImage;
    /**
     * Static, so it is shared by every instance; after the first blurred background drawn from the
     * cached avatar file it is set false and nothing in this class sets it back.
     */
    public static boolean shouldLoadAvatar = true;
    private TextView newFriendCountView;
    /**
     * Total from the last successful likes-me reply with a total above zero; handed to the
     * new-friends screen and zeroed when that screen opens.
     */
    private int newFriendCount;

    /**
     * Last comment-tip count, taken from TipInfo events or from MainActivity.totalCount in
     * refreshUserState.
     */
    private int tipCount = 0;
    private ImageView  personIcon;
    private ImageView  moreIcon;
    private TextView userNameView;

	/**
	 * Built with userInfoListener, whose profile callback writes into userSession and redraws.
	 */
	private AttentionAndFans attentionAndFans;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null parent means the root's XML layout parameters are not resolved against a
        // container here.
        return inflater.inflate(R.layout.lx_person_center_fragment,null);
    }

    @Override
    public void onAttach(Context activity) {
        // Stored before super so Glide and AttentionAndFans have a Context; it is the host passed
        // to onAttach.
        context = activity;
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // userInfoListener is an instance field initialized at construction, so it is already
        // non-null here.
        attentionAndFans = new AttentionAndFans(context, userInfoListener);
        initView();
        initOnClick();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same logTag page name.
        MobclickAgent.onPageStart(logTag);
        refreshUserState();
        // Worked example: both flags true and 2 saved feedback entries give a badge of 3; only
        // recommendDone with no feedback still shows 0; neither flag hides it.
        if(!MyApplication.networkReady && !MyApplication.recommendDone){
            settingTip.setVisibility(View.GONE);
        } else {
            int num = 0;
            if(MyApplication.networkReady){
                num ++;
            }
            if(MyApplication.recommendDone){
                num += readFbNum();
            }
            settingTip.setText(num + "");
            settingTip.setVisibility(View.VISIBLE);
        }


        // Read before the login branch; the sticky UpdateInfo stays on the bus until the favorites
        // row removes it.
        UpdateInfo videoUpdateInfo = EventBus.getDefault().getStickyEvent(UpdateInfo.class);
        if (!isLogin()) {
            showLoggedOutState();
        } else {
        	showUserPanel();

            String userId = UserInfo.getInstance().getUserid(getActivity());
            // With no sticky update, or an empty count, the favorites badge keeps whatever
            // visibility it already has.
            if (null != videoUpdateInfo && !TextUtils.isEmpty(videoUpdateInfo.getmCount())) {
                if (showCollectTip) {
                    collectTip.setVisibility(View.VISIBLE);
                    collectTip.setText(videoUpdateInfo.getmCount());
                } else {
                    collectTip.setVisibility(View.GONE);
                }
            }
            // Both requests reply later, so the NewFlag check below sees the badges as they stand
            // before any reply.
            fetchUserInfo();
            // Page 1 with size 1: only the reply's total is used, for the new-friends badge.
            fetchLikeMe(userId, 1, 1);
            // The new-friends badge is not part of this check.
            if(collectTip.getVisibility() == View.GONE &&
                    discussTip.getVisibility() == View.GONE && settingTip.getVisibility() == View.GONE){
                EventBus.getDefault().postSticky(new NewFlag(false));
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(logTag);
    }

    public boolean isDisplayCollectTip(){
        return showCollectTip;
    }

    public void initView() {
        // EventBus binds these handlers by method name, so renaming tipsCountShow or
        // onVideoUpdateEvent stops their delivery without a compile error.
        EventBus.getDefault().register(LXPersonCenterFragment.this, "tipsCountShow", TipInfo.class);
        // A pending sticky UpdateInfo can arrive during this registration, before collectTip is
        // looked up; onVideoUpdateEvent still records the flag and onResume redraws the badge from
        // the sticky event.
        EventBus.getDefault().registerSticky(LXPersonCenterFragment.this, "onVideoUpdateEvent", UpdateInfo.class);

        // Shared singleton; isLogin and refreshUserState read through this reference.
        userSession = UserInfo.getInstance();
        // Lookups go through the activity, so they find these views only once the inflated layout
        // is part of the activity's views.
        headLayout = (FrameLayout) getActivity().findViewById(R.id.head_layout);
        personIcon = (ImageView) getActivity().findViewById(R.id.img_person_icon_lxcenter);
        bgImage = (ImageView) getActivity().findViewById(R.id.img_bg);
        userNameView = (TextView) getActivity().findViewById(R.id.txt_user_name);
        moreIcon = (ImageView) getActivity().findViewById(R.id.icon_more);
        userInfoLayout= (LinearLayout) getActivity().findViewById(R.id.user_info_layout);
        historyLayout= (LinearLayout) getActivity().findViewById(R.id.history_layout);
        attentionLayout= (LinearLayout) getActivity().findViewById(R.id.attention_layout);
        fansLayout= (LinearLayout) getActivity().findViewById(R.id.fans_layout);
        historyCount= (TextView) getActivity().findViewById(R.id.history_count);
        attentionCount= (TextView) getActivity().findViewById(R.id.have_attention);
        fansCount= (TextView) getActivity().findViewById(R.id.have_fans);
        friendsLayout= (RelativeLayout) getActivity().findViewById(R.id.friends_layout);
        editLayout= (RelativeLayout) getActivity().findViewById(R.id.edit_layout);
        settingLayout= (RelativeLayout) getActivity().findViewById(R.id.setting_layout);
        collectLayout= (RelativeLayout) getActivity().findViewById(R.id.layout_collect_lxcenter);
        discussLayout= (RelativeLayout) getActivity().findViewById(R.id.layout_discuss_lxcenter);
        discussTip= (TextView) getActivity().findViewById(R.id.discuss_tips);
        collectTip = (TextView) getActivity().findViewById(R.id.mes_person_center_collect_tip);
        settingTip = (TextView) getActivity().findViewById(R.id.mes_person_center_setting_tip);
        newFriendCountView = (TextView)getActivity().findViewById(R.id.new_friend_count);
    }

    /**
     * Records the update flag even when collectTip is not yet found, then shows the count or hides
     * the badge.
     */
    public void onVideoUpdateEvent(UpdateInfo videoUpdateEvent) {
        System.out.println("onVideoUpdateEvent");
        if (null != videoUpdateEvent) {
            showCollectTip = videoUpdateEvent.isHasUpdate();
            System.out.println("mVideoUpdateEntity.isHasUpdate()  " + videoUpdateEvent.isHasUpdate());
            if (videoUpdateEvent.isHasUpdate()) {
                if (null != collectTip) {
                    collectTip.setVisibility(View.VISIBLE);
                    collectTip.setText(videoUpdateEvent.getmCount());
                    System.out.println("mVideoUpdateEntity.getmCount()  " + videoUpdateEvent.getmCount());
                }
            } else if (!videoUpdateEvent.isHasUpdate() && null != collectTip) {
                collectTip.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A nonzero count shows the comment badge; zero only updates tipCount and leaves the badge as
     * it is, which refreshUserState hides when MainActivity.totalCount is 0.
     */
    public void  tipsCountShow(TipInfo tipInfo) {

        if (null != discussTip && tipInfo.getTipCount()!=0) {
            discussTip.setVisibility(View.VISIBLE);
            discussTip.setText("" + tipInfo.getTipCount());
            tipCount = tipInfo.getTipCount();
        }else {
            tipCount = tipInfo.getTipCount();
        }

    }



    /**
     * Every view shares one listener, which dispatches on the clicked view's id.
     */
    public void initOnClick() {
        headLayout.setOnClickListener(clickListener);
        historyLayout.setOnClickListener(clickListener);
        attentionLayout.setOnClickListener(clickListener);
        fansLayout.setOnClickListener(clickListener);

        historyCount.setOnClickListener(clickListener);
        attentionCount.setOnClickListener(clickListener);
        fansCount.setOnClickListener(clickListener);

        friendsLayout.setOnClickListener(clickListener);
        editLayout.setOnClickListener(clickListener);
        discussLayout.setOnClickListener(clickListener);
        collectLayout.setOnClickListener(clickListener);
        settingLayout.setOnClickListener(clickListener);


    }
    /**
     * Resets the avatar to the default, then shows or hides the user info panel by login state.
     */
    public void initData() {
        {
            setDefaultAvatar();
            if (!isLogin()){
                showLoggedOutState();
            }else {
            	showUserPanel();
            }
        }
    }

    /**
     * Each case checks login first where needed and starts its screen; analytics calls follow the
     * launch.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            launchIntent = new Intent();
            switch (v.getId()) {
                case R.id.head_layout://头像

                    if (!isLogin()) {
                        goLoginPager();
                    } else {
                        Intent intent = new Intent(getContext(), LXFriendDetailActivity.class);
                        // Opens the detail screen on the user's own id.
                        intent.putExtra("userID", userSession.getUserid(getContext().getApplicationContext()));
                        getContext().startActivity(intent);
                        AnalyticsEvents.onMobclickAgentEvent(getActivity().getApplicationContext(), "Video_User_Detail_Enter", "User_Detail_Enter_Way", getResources().getString(R.string.umeng_user_from_me));
                        AnalyticsEvents.onMobclickAgentEvent(getActivity().getApplicationContext(), "My_MyPage_Enter_Counts");
                    }
                    break;
                case R.id.history_layout://历史记录
                    {
                        Intent intent = new Intent(getActivity(), LXHistoryShowAcitivity.class);
                        startActivity(intent);
                        AnalyticsEvents.onMobclickAgentEvent(getActivity().getApplicationContext(), "My_Seen", "Operate_Type", getResources().getString(R.string.umeng_into));
                    }
                    break;
                case R.id.attention_layout://关注

                    if (!isLogin()) {
                        goLoginPager();
                    } else {
                        Intent intent = new Intent(getActivity(), AttentionListActivity.class);
                        // Passes the cached follow count under personCount; the fans case passes
                        // the cached fan count the same way.
                        intent.putExtra("personCount", userSession.getFollowersCount());
                        intent.putExtra("userID", userSession.getUserid(getActivity()));
                        startActivity(intent);
                    }
                    break;
                case R.id.fans_layout://粉丝

                    if (!isLogin()) {

                        goLoginPager();
                    } else {
                        Logger.debug("", "layout_fans_lxcenter:");
                        Intent intent = new Intent(getActivity(), FansListActivity.class);
                        intent.putExtra("personCount", UserInfo.getInstance().getFansCount());
                        intent.putExtra("userID", UserInfo.getInstance().getUserid(getActivity()));
                        startActivity(intent);
                    }
                    break;
                case R.id.edit_layout://编辑
                    if (!isLogin()) {
                        goLoginPager();
                    } else {
                        Intent intent = new Intent(getActivity(), LXEditPersonInfo.class);
                        intent.putExtra("mClassName", "PersonCenter");
                        startActivity(intent);
                        AnalyticsEvents.onMobclickAgentEvent(getActivity().getApplicationContext(), "My_Edit_Information", "Edit_Type", getResources().getString(R.string.umeng_into));
                    }
                    break;
                case R.id.friends_layout:
                    if (!isLogin()) {
                        goLoginPager();
                    } else {
                        Intent intent = new Intent(getActivity(), RecommendFriendActivity.class);
                        intent.putExtra("title", getResources().getString(R.string.new_friend));
                        // The count is sent, then zeroed, so a later open sends 0 until a new
                        // likes-me reply with a total above zero arrives; the badge view itself is
                        // left showing.
                        intent.putExtra("mNewFriendCount",newFriendCount);
                        startActivity(intent);
                        newFriendCount = 0;
                    }
                    break;
                case R.id.layout_collect_lxcenter://收藏

                    if (!isLogin()) {
                        goLoginPager();
                    } else {
                        // Removing the sticky event first keeps onResume and any later sticky
                        // registration from showing the favorites badge again.
                        EventBus.getDefault().removeStickyEvent(UpdateInfo.class);
                        collectTip.setVisibility(View.GONE);
                        showCollectTip = false;
                        Intent intent = new Intent(getActivity(),LXCollectShowActivity.class);
                        startActivity(intent);
                        AdhocTracker.incrementStat(getActivity(), "store_into", 1);
                        AnalyticsEvents.onMobclickAgentEvent(getActivity().getApplicationContext(), "My_Favorite", "Operate_Type", getResources().getString(R.string.umeng_into));
                    }
                    break;
                case R.id.layout_discuss_lxcenter:
                    if (!isLogin()) {
                        goLoginPager();
                    } else {
                        Intent intent = new Intent(getActivity(),LXDiscussShowActivity.class);
                        startActivity(intent);
                        AnalyticsEvents.onMobclickAgentEvent(getActivity().getApplicationContext(), "My_Comment", "Comment_Type", getResources().getString(R.string.umeng_into));
                    }
                    break;

                // Settings opens with no login check.
                case R.id.setting_layout://设置
                    Intent intent = new Intent(getActivity(), SettingActivity.class);
                    startActivity(intent);
                    AnalyticsEvents.onMobclickAgentEvent(getActivity().getApplicationContext(), "My_Set", "Operate_Type", getResources().getString(R.string.umeng_into));

                    break;

            }
        }
    };

    // 检查用户是否登录
    public boolean isLogin() {
        // Needs userSession, which initView assigns.
        return userSession.getLoginOrNot();
    }
    private void refreshUserState() {
        Logger.debug("LXPersonCenterFragment","refreshUserState");
        if (userSession==null)
            userSession = UserInfo.getInstance();
        userSession.getUserid(getActivity());
        String currentUserName = userSession.getUserName(getActivity());
        String imageUrl = userSession.getHeadUrl(getActivity());
        int fans = userSession.getFansCount();
        int attention = userSession.getFollowersCount();
        // Holds the cached avatar file path at index 0 and its file name at index 1, both empty
        // when detached or unsaved.
        String[] iconInfor = readPrefer();

        if (!isLogin()) {
            showLoggedOutState();
        } else {
        	showUserPanel();

            // Takes the text after the last slash, e.g. a URL ending in /a/b.jpg gives b.jpg; with
            // no slash lastIndexOf is -1, so the whole string is used.
            String imageName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1, imageUrl.length());
            attentionCount.setText(attention + "");
            fansCount.setText(fans + "");
            historyCount.setText(userSession.getWatchCount() + "");

            // A matching name means the saved file should hold the current avatar; if it will not
            // decode, both images come from the network instead.
            if (imageName.equals(iconInfor[1])) {
                Bitmap bm = BitmapFactory.decodeFile(iconInfor[0]);
                if (bm==null){
                    loadAvatar(personIcon,imageUrl);
                }else {
                    personIcon.setImageBitmap(bm);
                    // The blurred background is drawn from the network only once per process on
                    // this path; loadAvatar redraws it on every call.
                    if (shouldLoadAvatar == true) {
                        Glide.with(context)
                                .load(imageUrl)
                                .placeholder(R.drawable.default_avatar_boy)
                                .error(R.drawable.default_avatar_boy)
                                .override(120, 200)
                                .into(new BlurredImageTarget(bgImage));
                        shouldLoadAvatar = false;
                    }
                }
            } else {
                loadAvatar(personIcon,imageUrl);
            }

            userNameView.setText(currentUserName);
            // Comment badge follows the count held in MainActivity, overriding any value from
            // tipsCountShow.
            tipCount = MainActivity.totalCount;
            if(tipCount != 0) {
                discussTip.setVisibility(View.VISIBLE);
                discussTip.setText("" + tipCount);
            } else {
                discussTip.setVisibility(View.GONE);
            }
        }
    }

    private void showLoggedOutState() {
        collectTip.setVisibility(View.GONE);
        userNameView.setText(getResources().getText(R.string.lxcenter_no_login));
        userInfoLayout.setVisibility(View.GONE);
        discussTip.setVisibility(View.GONE);
        // NewFlag(false) is posted only when neither settings-badge source is active, matching the
        // case where onResume hides that badge.
        if(!MyApplication.networkReady && !MyApplication.recommendDone){
            EventBus.getDefault().postSticky(new NewFlag(false));
        }
        setDefaultAvatar();//显示没有登录的情况
    }

    private void showUserPanel() {
        userInfoLayout.setVisibility(View.VISIBLE);
    }

    private void setDefaultAvatar() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel against 4 for ARGB_8888, halving the default avatar's
        // memory before it is rounded.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_avatar_boy, options);
        Bitmap circleAvatarBitmap = BitmapUtils.getRoundedCornerBitmap(bitmap);
        personIcon.setImageBitmap(circleAvatarBitmap);
    }
    private void loadAvatar(ImageView imgView,String url){
        // Two requests for one URL: this one, scaled to 120 by 200, feeds the blurred background;
        // the next fills the avatar view without a fade animation.
        Glide.with(context)
                .load(url)
                .placeholder(R.drawable.default_avatar_boy)
                .error(R.drawable.default_avatar_boy)
                .override(120, 200)
                .into(new BlurredImageTarget(bgImage));
        Glide.with(context)
                .load(url)
                .placeholder(R.drawable.default_avatar_boy)
                .error(R.drawable.default_avatar_boy)
                .dontAnimate()
                .into(imgView);
    }
    public void goLoginPager() {
        Intent intent = new Intent(getActivity(), LXLoginActivity.class);
        startActivity(intent);
    }

    private void fetchUserInfo(){
        final String userId = userSession.getUserid(getActivity());
        // The current user's id fills both arguments.
        String url = ApiUrls.getUserUrl(userId, userId);
        Logger.error("getUserInfo ",url);

		HttpClient2.httpGetotherString(url, logTag, new HttpClient2.HttpCallback<String>() {
			public void onSuccess(String str) {
				// An empty reply, an unparsable one, or a failure changes nothing on screen.
				if(!TextUtils.isEmpty(str)){
					UserDetail userDetail = AttentionAndFans.interpretUserInfoXml(str);
					if(userDetail!=null){
						// Counts are shown at once, then saved to the singleton; refreshUserState
						// redraws from it without issuing another fetch, so this does not loop.
						attentionCount.setText(userDetail.getFollowersCount()+"");
						fansCount.setText(userDetail.getFansCount()+"");
						historyCount.setText(userDetail.getWatchCount()+"");
						userSession.setHeadUrl(userDetail.getHeadUrl());
						userSession.setFollowersCount(userDetail.getFollowersCount());
						userSession.setFansCount(userDetail.getFansCount());
						userSession.setWatchCount(userDetail.getWatchCount());
						refreshUserState();
					}
				}
			}

			@Override
			public void onFail() {
			}
		});
    }

    /**
     * Returns the cached avatar file path and file name from the iconpath preferences, or two
     * empty strings when detached or unset.
     */
    public String[] readPrefer(){
        FragmentActivity act = getActivity();
        String[] iconInformation= {"",""};
        if(act!=null){
            SharedPreferences preferences = act.getSharedPreferences("iconpath",Context.MODE_PRIVATE);
            iconInformation[0] = preferences.getString("path","");
            iconInformation[1] = preferences.getString("name","");
        }
        return iconInformation;
    }

    /**
     * Unread feedback count from the Feedback preferences; 0 when detached or unset.
     */
    public int readFbNum(){
        FragmentActivity act = getActivity();
        int  num=0;
        if(act!=null){
            SharedPreferences preferences = act.getSharedPreferences("Feedback",Context.MODE_PRIVATE);
            num = preferences.getInt("newfeedback",0);
        }
        return num;

    }

    @Override
    public void onDestroy() {
        // Drops both EventBus handlers and cancels requests issued under logTag, the tag both
        // fetches use.
        EventBus.getDefault().unregister(LXPersonCenterFragment.this);
        HttpClient2.cancerRequest(logTag);
        super.onDestroy();
    }

    /**
     * A failed request leaves the new-friends badge untouched.
     */
    private void fetchLikeMe(String userId, int page, int amount){
        String url = ApiUrls.getLikeMePerson(userId, page, amount);
        HttpClient2.httpGetotherString(url, logTag, new HttpClient2.HttpCallback<String>() {
			public void onSuccess(String str) {
				applyLikeMeResult(str);
			}

			@Override
			public void onFail() {
			}
		});
    }

    private void applyLikeMeResult(String str){
        UserInfoXmlParser payLoad = new UserInfoXmlParser();
        if(!TextUtils.isEmpty(str)){
            try {
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                payLoad.parse(new ByteArrayInputStream(str.getBytes()));
            }catch (Exception e){
                // A parse error marks the result failed, so the badge and count below are left
                // unchanged.
                payLoad.setSuccessful(false);
                e.printStackTrace();
            }
        }
        // For an empty reply no parse runs, and the outcome rests on the parser's own initial
        // success flag.
        if(payLoad != null && payLoad.isSuccessful()){
            int total = payLoad.getmTotal();
            // A total above zero shows the badge and stores the count; zero hides the badge but
            // keeps the previous newFriendCount.
            if(total > 0){
                newFriendCountView.setVisibility(View.VISIBLE);
                newFriendCountView.setText(""+total);
                newFriendCount = total;
            } else {
                newFriendCountView.setVisibility(View.GONE);
            }

        }
    }
    /**
     * Profile results from AttentionAndFans take the same path as fetchUserInfo: write into the
     * singleton, then redraw; a null profile is ignored.
     */
    AttentionAndFans.UserInfoCallback userInfoListener=new AttentionAndFans.UserInfoCallback() {
        @Override
        public void CompletionGetUserInfo(UserDetail oProfile) {
            if (oProfile!=null){
                userSession.setHeadUrl(oProfile.getHeadUrl());
                userSession.setFollowersCount(oProfile.getFollowersCount());
                userSession.setFansCount(oProfile.getFansCount());
                userSession.setWatchCount(oProfile.getWatchCount());
                refreshUserState();
            }
        }
    };
}
