/*
 * Shows the detail page for one video and lets the user play it on the TV, store it, and read or
 * post comments. The URL in the launching intent is fetched and parsed into one of two entity
 * models, chosen by videoFormat. That entity then drives three further loads: the episode list
 * (with extra pages merged later), the server video info (store state, watched count, last
 * episode) and the comments. Each finished step sets a bit in loadFlags, so loadContent, called on
 * each resume and on retry, only restarts unfinished steps. Play requests go through playCallback,
 * and store and history requests go through historyCallback. Comment actions go through
 * discussCallback, and all HTTP calls share one tag that onDestroy cancels.
 */
package com.obdano.multiscreenHelper.onlineVideo;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adhoc.adhocsdk.AdhocTracker;
import com.adhoc.adhocsdk.ExperimentFlags;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.obdano.multiscreenHelper.BaseActivity;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.me.LXLoginActivity;
import com.obdano.multiscreenHelper.network.HttpClient2;
import com.obdano.multiscreenHelper.onlineVideo.adapter.DiscussAdapter;
import com.obdano.multiscreenHelper.onlineVideo.adapter.EpisodeAdapter;
import com.obdano.multiscreenHelper.onlineVideo.adapter.EpisodeListAdapter;
import com.obdano.multiscreenHelper.onlineVideo.callback.DiscussActions;
import com.obdano.multiscreenHelper.onlineVideo.callback.VideoActions;
import com.obdano.multiscreenHelper.onlineVideo.data.Constants;
import com.obdano.multiscreenHelper.onlineVideo.data.Discuss;
import com.obdano.multiscreenHelper.onlineVideo.data.ReplyDiscuss;
import com.obdano.multiscreenHelper.onlineVideo.data.DiscussLevel;
import com.obdano.multiscreenHelper.onlineVideo.data.PlayStatus;
import com.obdano.multiscreenHelper.onlineVideo.data.PlayableItem;
import com.obdano.multiscreenHelper.onlineVideo.data.UserBrief;
import com.obdano.multiscreenHelper.onlineVideo.data.UserInfo;
import com.obdano.multiscreenHelper.onlineVideo.data.VideoDataModel;
import com.obdano.multiscreenHelper.onlineVideo.data.VideoJsonDescModel;
import com.obdano.multiscreenHelper.onlineVideo.data.VideoType;
import com.obdano.multiscreenHelper.onlineVideo.entity.PlayStateReporter;
import com.obdano.multiscreenHelper.onlineVideo.response.BaseXmlResult;
import com.obdano.multiscreenHelper.onlineVideo.response.CommandResultXmlParser;
import com.obdano.multiscreenHelper.onlineVideo.response.CommentIdResponse;
import com.obdano.multiscreenHelper.onlineVideo.response.CommentListResponse;
import com.obdano.multiscreenHelper.onlineVideo.response.ResultResponse;
import com.obdano.multiscreenHelper.onlineVideo.response.CommentListResponse2;
import com.obdano.multiscreenHelper.onlineVideo.response.VideoIdResponse;
import com.obdano.multiscreenHelper.onlineVideo.response.VideoInfoResponse;
import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.BaseJsonEntity;
import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.BigVideoCateDataModel;
import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.EpgBvpDataModel;
import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.MESDatabase;
import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.MesHistoryColumnEntity;
import com.obdano.multiscreenHelper.onlineVideo.utils.ActionControl;
import com.obdano.multiscreenHelper.onlineVideo.utils.BlurredImageTarget;
import com.obdano.multiscreenHelper.onlineVideo.utils.EpisodeLayoutManager;
import com.obdano.multiscreenHelper.onlineVideo.utils.JsonParseUtils;
import com.obdano.multiscreenHelper.onlineVideo.utils.Md5Utils;
import com.obdano.multiscreenHelper.onlineVideo.views.DetailLayoutBuilder;
import com.obdano.multiscreenHelper.onlineVideo.DiscussInputDialog;
import com.obdano.multiscreenHelper.onlineVideo.views.LoadingView;
import com.obdano.multiscreenHelper.views.PullToRefreshView;
import com.obdano.multiscreenHelper.onlineVideo.views.RootLayout;
import com.obdano.multiscreenHelper.onlineVideo.views.ScrollableListView;
import com.obdano.multiscreenHelper.onlineVideo.views.scroll.ScrollCallback;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;
import com.obdano.multiscreenHelper.util.ApiUrls;
import com.obdano.multiscreenHelper.util.EventFromEvent;
import com.obdano.multiscreenHelper.util.FloatButtonHelper;
import com.obdano.multiscreenHelper.util.Logger;
import com.obdano.multiscreenHelper.views.ButtonFloat;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 详情界面
 * 首页等列表界面点击视频，进入到此页面。
 */
public class VideoDetailActivity extends BaseActivity implements View.OnClickListener {
    public static final String logTag = "VideoDetailActivity";
    /**
     * Static; initViews sets it and onDestroy sets it to null. FloatButtonHelper gets it on
     * create, on each resume and on each EventFromEvent.
     */
    public static ButtonFloat floatButton;
    private LinearLayout contentBar;
    /**
     * Index into the EpgBvpDataModel source list (getCates). resolveSourceUrl reads it to pick the
     * episode URL, and playVideo reads it to pick the source site. loadNextSourcePage advances it
     * when a source's episode request fails.
     */
    private int sourceIndex = 0;
    /**
     * Set on the first description failure, so fetchDescription's onFail retries at most once for
     * the life of the activity.
     */
    private boolean descriptionRetried;
    /**
     * Taken from the server video info and passed to ActionControl.sendUrlToTv; it is 1 until that
     * info arrives.
     */
    private int playSwitch = 1;

    // 加载状态位：0x01 详情，0x02 分集，0x04 视频信息，0x08 视频编号，0x10 评论
    private int loadFlags = 0;

    /**
     * Total episode count reported by the episode JSON (countvi). It sets how many 42-item pages
     * EpisodePageTask requests, and it is sent as store_episodenum. It is forced to 1 for a single
     * playable item.
     */
    private int episodeCount = 1;

    /**
     * True while the first episode page holds fewer items than episodeCount. pullCallback reports
     * it, and mergeEpisodePages clears it once the merged list is installed.
     */
    private boolean hasMoreEpisodes = false;

    private LinearLayout detailInfoLayout;

    public Constants.PullState pullState = Constants.PullState.DEFAULT;

    private RelativeLayout episodeContainer;

    private TextView commentCountText;
    private ScrollableListView commentListView;

    private TextView commentNoneText;
    private TextView commentMoreText;

    public static final String actionVideoDetail = "com.konka.MultiScreen.microEyeshot.action_video_detail";

    private String detailUrl;
    private String videoFormat;
    private VideoType videoType;
    private String videoTitle;
    private int videoID;

    /**
     * Episode URL last chosen by resolveSourceUrl. fetchDescription reads its description from it,
     * and buildSendParams sends it for non-item formats.
     */
    private String sourceUrl;
    private String sourceFormat;

    private ImageView posterImage;
    private ImageView posterSmallImage;
    private TextView videoTypeText;
    private TextView episodeUpdateText;
    private RecyclerView episodeRecycler;
    private TextView havesawCountText;
    private TextView videoNameText;
    private TextView havesawTipText;
    private TextView actorsTitleText;
    private TextView directorTitleText;
    private TextView actorsText;
    private TextView directorText;
    private TextView episodeCountText;

    private DetailLayoutBuilder headerLayout;

    /**
     * Added to a strip index to get a grid index and subtracted for the reverse. Nothing in this
     * class changes it from 0, so both index spaces are the same.
     */
    private int episodeOffset = 0;

    private RootLayout rootLayout;
    private FrameLayout fabTopContainer;

    private AsyncTask<?, ?, ?> videoInfoTask;
    private AsyncTask<?, ?, ?> commentTask;
    /**
     * The only one of these task fields this class assigns; loadPages cancels it if it is still
     * running before starting a new one.
     */
    private AsyncTask<?, ?, ?> pageTask;


    private MESDatabase database;

    private LoadingView loadingView;

    private Button commentButton;

    private ImageView storeButton;

    private RelativeLayout littleContainer;
    private LinearLayout haveSawLayout;
    private TextView descText;
    private LinearLayout descTopDown;
    /**
     * Starts with the description from the detail entity and may be replaced by parseDescription.
     * The text view only shows it when the description toggle is clicked.
     */
    private String descContent = "";
    private ImageView descMoreImage;
    private boolean descExpanded = false;
    private Drawable descDownDrawable = null;
    private Drawable descUpDrawable = null;

    /**
     * Episode list shared by both adapters. It holds the first page at first, then the merged list
     * of every page once mergeEpisodePages has run.
     */
    private List<PlayableItem> episodes;

    /**
     * Merged result of every episode page. EpisodePageTask resets it before each run so an older
     * merge is never installed again.
     */
    private List<PlayableItem> allEpisodes;

    /**
     * Parsed detail document. Its runtime type (EpgBvpDataModel for "bigvideo", VideoJsonDescModel
     * for "vp" or "item") decides almost every later branch. It stays null until onDetailResponse
     * succeeds.
     */
    private BaseJsonEntity detailEntity;

    /**
     * Local play-history row for this video, queried again on each onStart. It seeds playback, the
     * episode selection and the "last watched" text.
     */
    private MesHistoryColumnEntity historyEntity;

    /**
     * Adapter for the full-screen grid of every episode; mergeEpisodePages creates it once and
     * updates it after that.
     */
    private EpisodeListAdapter gridAdapter;

    /**
     * Adapter for the horizontal strip of episodes; onEpisodeResponse builds it from the first
     * page.
     */
    private EpisodeAdapter listAdapter;

    /**
     * At most one comment dialog is kept: each new dialog cancels the previous one, and posting a
     * comment or reply cancels it as well.
     */
    private DiscussInputDialog discussDialog;

    /**
     * Server-side store flag. onStoreClick reads it to choose between add and delete, and
     * onStoreResult changes it only after a parsed success.
     */
    private boolean isStored;

    private Toolbar toolbar;

    private LinearLayout episodeLayout;
    private TextView detailEpisodeUpdateText;
    private TextView detailEpisodeCountText;
    private PullToRefreshView episodeRefreshView;
    private GridView episodeGridView;

    /**
     * Either 6 or 1, set by setEpisodeHeader. With 6 the last-watched title is wrapped as "第N集";
     * with 1 it is shown as is.
     */
    private int episodeColumns;

    /**
     * Action-bar alpha saved when the episode grid opens, and restored by each of the three paths
     * that close it.
     */
    private int actionBarAlpha;

    /**
     * Resume state from the server's last-watched episode: playVideo() continues at
     * currentEpisodeIndex, and the three-argument playVideo sends playDuration when it is the same
     * episode.
     */
    private String currentEpisodeTitle;
    private String lastEpisodeInfo;
    private int playDuration;
    private int totalDuration;
    private int currentEpisodeIndex;

    /**
     * The no-argument playVideo chooses an episode and returns it, or null if nothing was sent. In
     * the three-argument form, state 2 maps the index through the grid (plus episodeOffset) and
     * state 1 through the strip; any other state only records the index.
     */
    public static interface PlayCallback {
        public PlayableItem playVideo();

        public boolean playVideo(PlayableItem playable, int index, int state);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// A window feature has to be requested before the content view is set, so this comes ahead
    	// of super.onCreate and setContentView.
    	this.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The builder joins the header, its overlay and the content layout into one scrolling
        // view. createView has to run before the toolbar and the other views can be found by id.
        headerLayout = new DetailLayoutBuilder()
        .actionBarBackground(R.drawable.video_actionbar_bg)
        .headerLayout(R.layout.mes_details_activity_layout_header)
        .headerOverlayLayout(R.layout.mes_details_activity_layout_header_overlay)
        .contentLayout(R.layout.mes_details_activity_layout_content_new);
        setContentView(headerLayout.createView(this));
    	toolbar = (Toolbar) findViewById(R.id.toolbar_video_detail_activity);
        toolbar.setTitle(" ");
        setSupportActionBar(toolbar);
        headerLayout.initActionBar(this);
        // Order matters: initEvent sets listeners on views that initViews finds, and initData
        // writes into the toolbar and text views.
        initViews();
        initEvent();
        initData();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, after initData has set videoID and detailUrl. When the server id is
        // unknown (-1), the history row is matched by the detail URL.
        historyEntity = videoID > -1 ? database.queryHistoryByVideoID(videoID + "")
                : database.queryHistoryByUrl(detailUrl);
    }


    @Override
    protected void onResume(){
    	super.onResume();
        // loadContent returns at once when all five load bits are set, so each resume only retries
        // steps that failed or were never reached.
        loadContent();
        FloatButtonHelper.floatBtnChange(this, floatButton);
    }

	@Override
	protected void onRestart() {
		super.onRestart();
	
	}

    private void initViews() {
        // Registered only for EventFromEvent, and unregistered in onDestroy. Matching events reach
        // onEventMainThread.
        EventBus.getDefault().register(this,EventFromEvent.class);
        rootLayout = (RootLayout) findViewById(R.id.fab_root_layout);
        fabTopContainer = (FrameLayout) findViewById(R.id.fab_top_container);
        // Clears the container before inflating so its children are not duplicated; the loading
        // view is inflated last and so sits above the episode overlay.
        if (fabTopContainer.getChildCount() > 0) {
            fabTopContainer.removeAllViews();
        }
        getLayoutInflater().inflate(R.layout.mes_detail_episode_layout, fabTopContainer, true);
        getLayoutInflater().inflate(R.layout.microeyeshot_loadview_layout, fabTopContainer, true);

        loadingView = (LoadingView) findViewById(R.id.konka_loading_view);


        posterImage = ((ImageView)findViewById(R.id.microeyeshot_image));
        posterSmallImage = ((ImageView)findViewById(R.id.microeyeshot_image_small));

        littleContainer = (RelativeLayout) findViewById(R.id.little_container);
    	storeButton = (ImageView) findViewById(R.id.new_store);
        descText = (TextView) findViewById(R.id.txt_desc_detail);
        descTopDown = (LinearLayout) findViewById(R.id.desc_top_down);
        contentBar = (LinearLayout) findViewById(R.id.mes_content_bar);
        descMoreImage = (ImageView) findViewById(R.id.img_desc_go_more);
    	actorsText = (TextView)findViewById(R.id.actors);
    	directorText = (TextView)findViewById(R.id.director);
    	detailInfoLayout = (LinearLayout)findViewById(R.id.detail_info);
    	haveSawLayout = (LinearLayout)findViewById(R.id.have_saw_layout);
    	videoTypeText = (TextView)findViewById(R.id.txt_video_type);
        commentCountText = (TextView) findViewById(R.id.comment_count);
        episodeContainer = (RelativeLayout) findViewById(R.id.episode_container);
        episodeCountText = (TextView) findViewById(R.id.episode_count);
        episodeUpdateText = (TextView) findViewById(R.id.episode_update);
        episodeRecycler = (RecyclerView) findViewById(R.id.episode_detail);
        havesawCountText = (TextView) findViewById(R.id.havesaw_count);
        videoNameText = (TextView) findViewById(R.id.txt_video_name);
        havesawTipText = (TextView) findViewById(R.id.txt_video_havesaw);
        actorsTitleText = (TextView) findViewById(R.id.actors_title);
        directorTitleText = (TextView) findViewById(R.id.director_title);
        commentMoreText = (TextView) findViewById(R.id.comment_more);
        commentNoneText = (TextView) findViewById(R.id.comment_none);
        commentButton = (Button) findViewById(R.id.comment_btn);
        commentListView = (ScrollableListView) findViewById(R.id.comment_list_view);

        episodeLayout = (LinearLayout) findViewById(R.id.detail_episode_ll);
        detailEpisodeUpdateText = (TextView) findViewById(R.id.detail_episode_update);
        detailEpisodeCountText = (TextView) findViewById(R.id.detail_episode_count);
        episodeRefreshView = (PullToRefreshView) findViewById(R.id.episode_refresh_view);
        episodeGridView = (GridView) findViewById(R.id.episode_grid_view);
        floatButton = (ButtonFloat) findViewById(R.id.float_button_video_detail);
        // Horizontal layout manager for the episode strip under the header.
        EpisodeLayoutManager layoutManager = new EpisodeLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        episodeRecycler.setLayoutManager(layoutManager);
        getResources().getDisplayMetrics();
        headerLayout.setmScrollerCallBack(scrollCallback);
        descDownDrawable = getResources().getDrawable(R.drawable.icon_description_down);
        descUpDrawable = getResources().getDrawable(R.drawable.icon_more_up);
        // The description starts collapsed, so the arrow starts pointing down; the click toggle
        // switches it between the two drawables.
        descMoreImage.setBackgroundDrawable(descDownDrawable);
    }

    public void initEvent() {
        storeButton.setOnClickListener(this);
        posterSmallImage.setOnClickListener(this);
        detailInfoLayout.setOnClickListener(this);
        havesawCountText.setOnClickListener(this);
        commentMoreText.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        detailEpisodeCountText.setOnClickListener(this);
        descMoreImage.setOnClickListener(this);
        contentBar.setOnClickListener(this);
        haveSawLayout.setOnClickListener(this);
        episodeRefreshView.setCallback(pullCallback);
    
        // The episode overlay takes every touch, so taps on empty parts of it never reach the
        // detail page underneath.
        episodeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Retry reruns loadContent, which restarts at the first load bit that is still unset.
        loadingView.setmLoadCallBack(new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                loadContent();
            }
        });
        FloatButtonHelper.floatBtnChange(this, floatButton);
        floatButton.setOnClickListener(this);
    }

    public void initData() {
        Intent intent = getIntent();
        // A missing intent or an empty detail URL ends the activity, because every later load
        // depends on that URL.
        if (intent == null) {
            finish();
            return;
        }

        detailUrl = intent.getStringExtra("url");
        if (TextUtils.isEmpty(detailUrl)) {
            finish();
            return;
        }
        String id = intent.getStringExtra("videoID");
        if (TextUtils.isEmpty(id)) {
            videoID = -1;
        } else {
            // The extra must be a decimal integer string, since Integer.parseInt throws on
            // anything else; an empty or missing extra means the server id is still unknown (-1).
            videoID = Integer.parseInt(id);
        }
        videoFormat = intent.getStringExtra("format");
        if (TextUtils.isEmpty(videoFormat))
        {
        	// Format fallback when the extra is missing: a URL containing "hdv" gives "vp", and
        	// any other URL gives "bigvideo". That choice later selects the parser in
        	// parseSourceResponse.
        	if(detailUrl.contains("hdv")){
        		videoFormat = "vp";
        	}else{
        		videoFormat = "bigvideo";
        	}
        }
        videoTitle = intent.getStringExtra("title");
        if (TextUtils.isEmpty(videoTitle)) {
            // One space is the same placeholder used to blank the toolbar title, and
            // scrollCallback tests for exactly that string.
            videoTitle = " ";
        }
        toolbar.setTitle(videoTitle);

        videoType = VideoType.getVideoType(intent.getIntExtra("videoType", -1));

        // Watched and comment counters start at 0 until the video info and comment responses
        // replace them.
        String havesawText = String.format(getResources().getString(R.string.mes_havesaw_count), 0);
        havesawCountText.setText(havesawText);
        String commentText = String.format(getResources().getString(R.string.mes_comment_count), 0);
        commentCountText.setText(commentText);

        database = MESDatabase.getMESDatabase(this);

    }

    /**
     * Loads in stages. With bit 0x01 clear only the detail document is fetched; the rest waits for
     * it. Example: flags 0x05 fetch only the episodes. Flags 0x07 fetch nothing here, because 0x08
     * and 0x10 are reached only through onVideoInfoResponse.
     */
    private void loadContent() {
        if ((loadFlags & 0x1F) == 0x1F) {
            return;
        }

        if ((loadFlags & 0x01) != 0x01) {
        	loadingView.loadState(LoadingView.LoadState.LOADING);
            loadVideoSource();
        } else {
            if ((loadFlags & 0x02) != 0x02) {
                loadEpisodes();
            }

            if ((loadFlags & 0x04) != 0x04) {
                queryVideoInfo(buildQueryParams());
            }
        }
    }

    /**
     * Receives a load bit and a code: -1 for an empty or unparsable response, -2 for a
     * server-reported failure, -3 for missing input. The body does nothing with either.
     */
    private void onLoadStatus(int flags, int status) {
    }

    private void showToastText(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    private void showToastById(int resid) {
        Toast.makeText(this, getString(resid), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.detail_episode_count:
            {
                // Closing the episode grid restores the saved alpha. The title comes back only
                // when that alpha is above 250, which means the bar was almost opaque.
                episodeLayout.setVisibility(View.GONE);
                headerLayout.setActionBarBackgroundDrawableAlpha(actionBarAlpha);
                if (actionBarAlpha > 250) {
                    toolbar.setTitle(videoTitle);
                } else {
                    toolbar.setTitle(" ");
                }
            }
            break;
            case R.id.episode_count: // More Episode
            {
                // Opening the grid saves the current alpha, then forces the bar opaque so the
                // "more episodes" title can be read.
                episodeLayout.setVisibility(View.VISIBLE);
                actionBarAlpha = headerLayout.getAlpha();
                headerLayout.setActionBarBackgroundDrawableAlpha(255);
                toolbar.setTitle(getResources().getString(R.string.mes_more_episode));
            }
            break;
            case R.id.havesaw_count:
            case R.id.have_saw_layout: {
            	openPersonList();
            	AnalyticsEvents.onMobclickAgentEvent(this, "Video_Detail_Person_Read");
            }
            break;
            case R.id.comment_count:
            case R.id.comment_more: {
                openDiscussList();
            }
            break;
            case R.id.comment_btn: {
                onCommentClick();
            }
            break;
            case R.id.detail_info:
            // Both branches set the same text; only the extra description block and the arrow
            // drawable change, and descExpanded records which state is showing.
            case R.id.img_desc_go_more: {
                if (descExpanded) {
                	descTopDown.setVisibility(View.GONE);
                	descText.setText(descContent);
                    if (descDownDrawable != null) {
                        descMoreImage.setBackgroundDrawable(descDownDrawable);
                    }
                    descExpanded = false;
                } else {
                	descTopDown.setVisibility(View.VISIBLE);
                	descText.setText(descContent);
                    if (descUpDrawable != null) {
                        descMoreImage.setBackgroundDrawable(descUpDrawable);
                    }
                    descExpanded = true;
                }
                AnalyticsEvents.onMobclickAgentEvent(this, "Video_Detail_Show_Introduct");
            }
            break;
            case R.id.microeyeshot_image_small: {
                // The poster opens the image viewer with a one-element array, and nothing happens
                // until the detail entity has given an image URL.
                if (detailEntity != null) {
                    String img = null;
                    if (detailEntity instanceof EpgBvpDataModel) {
                        img = ((EpgBvpDataModel)detailEntity).getImg();
                    } else if(detailEntity instanceof VideoJsonDescModel){
                        img = ((VideoJsonDescModel)detailEntity).getImg();
                    }

                    if (!TextUtils.isEmpty(img)) {
                        Intent intent = new Intent(VideoDetailActivity.this, ImageViewActivity.class);
                        intent.putExtra("position", 0);
                        intent.putExtra("imgs", new String[] { img });
                        startActivity(intent);
                    }
                }
            }
            break;
            case R.id.mes_content_bar: //从总播放按钮开始播放
            {
                // The main play button lets playCallback choose the episode itself; see the order
                // of choice in the no-argument playVideo.
                if (playCallback != null) {
                    playCallback.playVideo();
                }
                AdhocTracker.incrementStat(this, "PlayOnTv_inPage", 1);
                AnalyticsEvents.onMobclickAgentEvent(this, "Video_Detail_Play_Way", "Play_Way", getResources().getString(R.string.umeng_video_play_button));
            }
            break;
        	case R.id.new_store:{
                onStoreClick();
                break;
            }
        	case R.id.mes_actionbar_img:{
        		this.finish();
        		break;
        	}	

            case R.id.float_button_video_detail:{
                FloatButtonHelper.UmengRecord(this);
                FloatButtonHelper.floatButtonClick(this);
                break;
            }
        }
    }

    /**
     * Only footer pulls are offered, and "more data" follows hasMoreEpisodes, so pulling for more
     * ends once the merged episode list is installed.
     */
    private PullToRefreshView.PullCallback pullCallback = new PullToRefreshView.PullCallback() {
        @Override
        public boolean isEnableFooterPull() {
            return true;
        }

        @Override
        public boolean isEnableHeaderPull() {
            return false;
        }

        @Override
        public boolean isCanRefresh() {
            return false;
        }

        @Override
        public boolean isHaveMoreData() {
            return hasMoreEpisodes;
        }

        @Override
        public boolean isFooterProgressBarVisible() {
            return true;
        }

        @Override
        public boolean isHeaderProgressBarVisible() {
            return false;
        }
    };


    private PlayCallback playCallback = new PlayCallback() {
        private boolean autoPlay = true;

        @Override
        public boolean playVideo(PlayableItem playable, int index, int state) {
            // State 2 comes from the grid: its highlight and scroll use the index plus
            // episodeOffset.
            if (state == 2) {
                if (episodeGridView != null && gridAdapter != null) {
                    gridAdapter.setPosition(episodeOffset + index);
                    episodeGridView.setSelected(true);
                    episodeGridView.setSelection(episodeOffset + index);
                }
            }

            // State 1 comes from the strip: its index is turned back into strip space by
            // subtracting episodeOffset.
            if (state == 1) {
                if (episodeRecycler != null && listAdapter != null) {
                    listAdapter.setPosition(index - episodeOffset);
                    episodeRecycler.setSelected(true);
                    episodeRecycler.smoothScrollToPosition(index - episodeOffset);
                }
            }

            boolean success = false;
            // Needs a non-null item with a URL; otherwise it returns false without sending
            // anything or recording history.
            if (playable != null && !TextUtils.isEmpty(playable.getUrl())) {
                if (playable.getTitle() == null) playable.setTitle("");

                PlayStatus ps = new PlayStatus();
                if (videoID > -1) {
                    ps.setVideoID(videoID + "");
                } else {
                    ps.setVideoID("");
                }

                String userId = UserInfo.getInstance().getUserid(VideoDetailActivity.this);
                // Users who are not logged in are reported as "-1".
                ps.setUserID(TextUtils.isEmpty(userId) ? "-1" : userId);
                ps.setMainUrl(detailUrl);
                ps.setPlayState(1);
                ps.setPlayUrl(playable.getUrl());
                // The play number stored in history and sent to the TV is in grid space for state
                // 2 and taken as given for any other state.
                if(state == 2){
                    ps.setCurrentPlayNumber(episodeOffset + index);
                }else if(state == 1){
                    ps.setCurrentPlayNumber(index);
                }else {
                    ps.setCurrentPlayNumber(index);
                }
                ps.setCurrentPlayTitle(playable.getTitle());

                ps.setFormat(videoFormat);
                ps.setVideoType(videoType.getValue());
                // For multi-source entities the site comes from the source currently selected by
                // sourceIndex.
                if (detailEntity != null && detailEntity instanceof EpgBvpDataModel) {
                    ps.setSrcSite(((EpgBvpDataModel)detailEntity).getCates().get(sourceIndex)
                            .getFromSiteName());
                } else if (detailEntity != null && detailEntity instanceof VideoJsonDescModel) {
                    ps.setSrcSite(((VideoJsonDescModel)detailEntity).getFromSiteName());
                }
                ps.setVideoName(videoTitle);

                // Resume position: the server's last play duration is sent for strip plays (state
                // 1) or when the index equals the last-watched episode, and zero otherwise.
                // Example: currentEpisodeIndex 3, grid tap on index 3 resumes at playDuration; a
                // tap on index 5 starts at 0.
                if(state != 1 && currentEpisodeIndex != index){
                    ps.setTotalDuration(0);
                    ps.setCurrentPlayDuration(0);
                }else{
                    ps.setTotalDuration(totalDuration);
                    ps.setCurrentPlayDuration(playDuration);
                }
                autoPlay = true;
                // The result of sendUrlToTv is returned, but history and the watch count are
                // recorded whether or not the send succeeded.
                success = ActionControl.sendUrlToTv(ps, playSwitch);
                if (historyCallback != null) {
                    historyCallback.addHistory(ps);
                    historyCallback.addWatchCount();
                }
                AnalyticsEvents.onMobclickAgentEvent(VideoDetailActivity.this, "Video_Detail_Play", "Video_Name", videoTitle);
            }
            return success;
        }

        @Override
        public PlayableItem playVideo() {
            // Chooses what to play in this order: the server's last episode; media already shared
            // to the TV under this title; the local history row; the first episode. Example: 10
            // episodes and currentEpisodeIndex 4 play episodes[4] as state 2. Index 0 always falls
            // through to the later cases.
            autoPlay = false;

            PlayableItem playable = null;
            int index = 0;

            if (currentEpisodeIndex != 0 && episodes.size() > 1 && currentEpisodeIndex < episodes.size()) {//continue play
                index = currentEpisodeIndex;
                playable = episodes.get(index);
                // A failed send turns the result into null for the caller.
                if (!playCallback.playVideo(playable, index, 2)) {
                    playable = null;
                }
            } else {
                // Static shared-playback state is matched by video title only; its play number
                // becomes the index.
                if (PlayStateReporter.mediaShared && PlayStateReporter.sharedVideoName.equals(videoTitle)) {
                    index = PlayStateReporter.sharedPlayNumber;
                    playable = new PlayableItem();
                    playable.setUrl(PlayStateReporter.sharedPlayUrl);
                    playable.setTitle(PlayStateReporter.sharedVideoName);
                } else if (historyEntity != null && !TextUtils.isEmpty(historyEntity.getCurrentEpisodeUrl())) {//play from history
                    index = historyEntity.getCurrentEpisodePosition();
                    playable = new PlayableItem();
                    playable.setUrl(historyEntity.getCurrentEpisodeUrl());
                    playable.setTitle(historyEntity.getCurrentEpisodeTitle());
                } else if (episodes != null && !episodes.isEmpty()) {//play first episodes
                    // The first episode plays with index 0.
                    playable = episodes.get(0);
                } else {
                    // With nothing to play, playable stays null, so the call below returns false
                    // and this method returns null.
                    Logger.error(logTag, "episodeTotal == null || episodeTotal.isEmpty");
                }

                if (!playCallback.playVideo(playable, index, 0)) {
                    playable = null;
                }
            }

            return playable;
        }


    };


    /**
     * Used by the comment list adapter and by onCommentClick. Every write action needs a known
     * videoID and a logged-in user; otherwise it does nothing.
     */
    private DiscussActions discussCallback = new DiscussActions() {
        @Override
        public int getVideoID() {
            return videoID;
        }

        @Override
        public void addDiscuss() {
            final String userId = UserInfo.getInstance().getUserid(VideoDetailActivity.this);
            if (videoID != -1 && (!TextUtils.isEmpty(userId))) {
                DiscussInputDialog.SendListener sendCallback = new DiscussInputDialog.SendListener() {
                    @Override
                    public void doSomethingAfterPressSendDiscuss(DiscussInputDialog discussDialog) {
                        String content = discussDialog.getContent();
                        // The dialog's content is posted by addComment, which also cancels the
                        // dialog.
                        addComment(userId, content);
                    }
                };
                if (discussDialog != null) {
                    discussDialog.cancel();
                }
                discussDialog = new DiscussInputDialog(VideoDetailActivity.this, sendCallback);
                discussDialog.show();
            }
        }

        @Override
        public void addLevelBDiscuss(final int cid, final String atuid, String commentcontent) {
            final String userId = UserInfo.getInstance().getUserid(VideoDetailActivity.this);
            if (videoID != -1 && (!TextUtils.isEmpty(userId))) {
                DiscussInputDialog.SendListener sendCallback = new DiscussInputDialog.SendListener() {
                    @Override
                    public void doSomethingAfterPressSendDiscuss(DiscussInputDialog discussDialog) {
                        String content = discussDialog.getContent();
                        // Replies carry the parent comment id and the user being answered; the
                        // replied-to text is passed to the dialog.
                        addReply(userId, cid + "", content, atuid);
                    }
                };
                if (discussDialog != null) {
                    discussDialog.cancel();
                }
                discussDialog = new DiscussInputDialog(VideoDetailActivity.this, sendCallback, commentcontent);
                discussDialog.show();
            }

        }

        @Override
        public void addDiscussPraise(int commentID) {
            String userId = UserInfo.getInstance().getUserid(VideoDetailActivity.this);
            if (videoID != -1 && (!TextUtils.isEmpty(userId))) {
                addGoodComment(userId, commentID + "");
            }
        }

        @Override
        public void addMoreReply(int commentID, int page, int size) {
            // Paging numbers are turned into strings for the URL builder; the result replaces that
            // comment's replies in onMoreRepliesResult.
            loadMoreReplies(commentID, page + "", size + "");
        }

        // Folds an expanded thread back to its first four replies, then calls setList so the
        // adapter redraws. The kept list is a subList view over the earlier one.
        @Override
        public void cancelMoreReply(int commentID, int page, int size) {
            DiscussAdapter discussAdapter = (DiscussAdapter) commentListView.getAdapter();
            if(discussAdapter != null){
                List<DiscussLevel> list =  discussAdapter.getList();
                for(DiscussLevel level : list){
                    Discuss discussLevelA = level.getDiscussLevelA();
                    if (discussLevelA != null) {
                        if (discussLevelA.getCommentID() == commentID) {
                            List<ReplyDiscuss> discussLevelBs = level.getDiscussLevelBs();
                            level.setDiscussLevelBs(discussLevelBs.subList(0,4));
                            break;
                        }
                    }
                }
                discussAdapter.setList(list);
            }

        }
    };


    /**
     * Store, history and watch-count actions all need a server videoID; with -1 each one is
     * skipped.
     */
    private VideoActions historyCallback = new VideoActions() {
        @Override
        public void cancelStore() {
            if (videoID != -1) {
                updateStore("delete");
            }
        }

        @Override
        public void addStore() {
            if (videoID != -1) {
                updateStore("add");
            }
        }

        @Override
        public void addHistory(PlayStatus ps) {
            if (videoID != -1 && ps != null) {
                recordWatch(ps);
            }
        }


        @Override
        public void addWatchCount() {
            if (videoID != -1) {
                uploadWatchLog();
            }
        }
    };

    private ScrollCallback scrollCallback = new ScrollCallback() {
        @Override
        public void onScroll(int actionBarAlpha) {

        }

        // With isTop true the video title replaces the one-space placeholder; with isTop false any
        // other title is blanked.
        @Override
        public void onHeaderScroll(boolean isTop) {
            if (toolbar != null) {
                if(isTop){
                    if(" ".equals(toolbar.getTitle())){
                        toolbar.setTitle(videoTitle);
                    }
                }else {
                    // The length check adds nothing: the condition holds for every title except
                    // the single space.
                    if (toolbar.getTitle().length() > 1 || !" ".equals(toolbar.getTitle())) {
                        toolbar.setTitle(" ");
                    }
                }

            }
        }
    };

    protected void onReady() {

    }


    private void loadPages(String url) {
        // A running page task is cancelled first so two merges do not race over allEpisodes.
        if (pageTask != null && pageTask.getStatus() == AsyncTask.Status.RUNNING) {
            pageTask.cancel(true);
        }

        pageTask = new EpisodePageTask().execute(url);
    }

    /**
     * Cuts the URL after its last "_p" and appends page numbers, then requests every page. Each
     * reply is stored by page index and a merge is attempted. doInBackground returns once the
     * requests are issued; the merging happens in the callbacks. Example: ".../x_p1.js" becomes
     * ".../x_p", and a null or empty URL merges nothing but still installs the current episodes.
     */
    private class EpisodePageTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            String url = params[0];

            // Cleared before any page arrives so an earlier merge is not mistaken for this one.
            allEpisodes = null;

            if (!TextUtils.isEmpty(url)) {
                int pos1 = url.lastIndexOf("_p", url.length());
                if (pos1 > -1) {
                    url = url.substring(0, pos1 + 2);
                    // 每页42集
                    int size = (episodeCount - 1) / 42 + 1;
                    // Page count is ceil(episodeCount / 42). For example 42 gives 1, 43 gives 2,
                    // and 100 gives 3 pages: "x_p1.js", "x_p2.js", "x_p3.js".
                    final String[] pageUrls = new String[size];
                    for (int i = 1; i <= size; ++i) {
                        pageUrls[i - 1] = url + i + ".js";
                    }

                    final SparseArray<String> pages = new SparseArray<String>();
                    final int pageCount = size;
                    try {

                        for (int j = 0; j < pageUrls.length; j++) {
                            final int index = j;
                            HttpClient2.httpGetString(pageUrls[j],"VideoDetailActivity",new HttpClient2.HttpCallback2<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    // The string is turned into bytes with the platform charset,
                                    // which is UTF-8 on Android, and decoded as UTF-8 again, so
                                    // the text is unchanged.
                                    InputStream stream = new ByteArrayInputStream(result.getBytes());
                                    byte[] buffer = new byte[4096];
                                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                    try {
                                        int length = 0;
                                        while ((length = stream.read(buffer)) != -1) {
                                            bos.write(buffer, 0, length);
                                        }

                                        String str = new String(bos.toByteArray(), "UTF-8");
                                        // Keyed by page index, so pages can arrive in any order
                                        // and still merge in sequence.
                                        pages.put(index, str);
                                        // Called after each page; mergeEpisodePages returns
                                        // without merging until every page is present.
                                        mergeEpisodePages(pages, pageCount, pageUrls.length);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // With no URL there is nothing to fetch, so the current episodes go straight to
                // the grid.
                mergeEpisodePages(null, 0, 0);
            }

            return null;
        }

    }

    /**
     * Reads the description from the episode document. On success descContent is replaced; on the
     * first failure the URL is resolved again and fetched once more.
     */
    private void fetchDescription(String jsonurl) {
        HttpClient2.httpGetotherString(jsonurl,"VideoDetailActivity", new HttpClient2.HttpCallback<String>() {
            @Override
            public void onSuccess(String str) {
                parseDescription(str);
            }

            @Override
            public void onFail() {
                // one retry, so an unreachable source is not asked again and again
                if (!descriptionRetried) {
                    descriptionRetried = true;
                    retryFetchDescription();
                }
            }
        });
    }

    /**
     * A parse failure or a null model leaves descContent as the detail document set it. The new
     * text shows only on the next description toggle.
     */
    private void parseDescription(String str) {
        VideoDataModel videoDataModel = null;

        try {
            videoDataModel = parseVideoJson(str);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        if (videoDataModel != null) {
            descContent = JsonParseUtils.getVideoDetailHtmlText(videoDataModel.getDescription()).getDesc();
        }

    }

    private void retryFetchDescription() {
        // Resolving again uses the current sourceIndex, so a retry follows a source switch made
        // since the first attempt.
        String jsurl = resolveSourceUrl();

        fetchDescription(jsurl);
    }
    /**
     * 解析json中对应分集的字段
     */
    protected VideoDataModel parseVideoJson(String json) throws Throwable {
        // Same parse as parseEpisodeJson: parseCategoryJson fills a new VideoDataModel with
        // PlayableItem entries.
        VideoDataModel video = new VideoDataModel();

        return JsonParseUtils.parseCategoryJson(video, PlayableItem.class, json);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 256 is the request code openDiscussList uses. Comments are reloaded only after the video
        // info step (0x04) has run, since that step settles videoID.
        if (requestCode == 256 && resultCode == 256) {
            if ((loadFlags & 0x04) == 0x04) {
                loadComments();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the episode overlay and restores the toolbar; only when the overlay is
        // hidden does it end the activity. The key is consumed in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(episodeLayout.getVisibility() == View.VISIBLE) {
                episodeLayout.setVisibility(View.GONE);
                headerLayout.setActionBarBackgroundDrawableAlpha(actionBarAlpha);
                if(actionBarAlpha > 250){
                    toolbar.setTitle(videoTitle);
                }else {
                    toolbar.setTitle(" ");
                }

            } else {
                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The up button behaves the same as the back key above.
            case android.R.id.home:
                if(episodeLayout.getVisibility() == View.VISIBLE) {
                    episodeLayout.setVisibility(View.GONE);
                    headerLayout.setActionBarBackgroundDrawableAlpha(actionBarAlpha);
                    if (actionBarAlpha > 250) {
                        toolbar.setTitle(videoTitle);
                    } else {
                        toolbar.setTitle(" ");
                    }
                }else {
                    finish();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Handles the detail document. It records bit 0x01 and the entity, loads the posters, title
     * and description, infers the video type if unknown, and starts the episode load. Then it
     * binds the header and queries the video info. An unparsable reply leaves 0x01 clear and shows
     * the failure view, whose retry fetches the detail again.
     */
    private void onDetailResponse(String str)
    {
        BaseJsonEntity entity = null;

        try {
            entity = parseSourceResponse(str);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        if (entity != null)
        {
        	String img = null;
        	String jsUrl = null;
            loadFlags |= 0x01;

            detailEntity = entity;
            if(entity instanceof EpgBvpDataModel)
            {
                img = ((EpgBvpDataModel) entity).getImg();
                videoTitle = ((EpgBvpDataModel) entity).getTitle();
                descContent = ((EpgBvpDataModel) entity).getDesc();
            }else if(entity instanceof  VideoJsonDescModel){
                img = ((VideoJsonDescModel) entity).getImg();
                videoTitle = ((VideoJsonDescModel) entity).getTitle();
                jsUrl = ((VideoJsonDescModel) entity).getJsurl();
                descContent = ((VideoJsonDescModel) entity).getDesc();
            }

            // The big background poster is decoded at 120x200 and blurred by BlurredImageTarget;
            // the small poster is loaded at normal size. Both fall back to placeholders.
            Glide.with(getApplicationContext()).load(img)
                    .placeholder(R.drawable.micro_detail_load_image21)
                    .error(R.drawable.micro_detail_load_image21)
                    .dontAnimate()
                    .override(120, 200)
                    .into(new BlurredImageTarget(posterImage));

            Glide.with(getApplicationContext()).load(img)
                    .placeholder(R.drawable.micro_detail_load_image)
                    .error(R.drawable.micro_detail_load_image)
                    .dontAnimate()
                    .into(posterSmallImage);

            videoNameText.setText(videoTitle);
            toolbar.setTitle(videoTitle);
            // Type inference for unknown "bigvideo" items. A host (emcee) means variety show;
            // otherwise "lasted" containing the all-film string means film, an actor equal to the
            // unknown string means cartoon, and anything else means TV. The cast is sound because
            // parseSourceResponse always parses "bigvideo" as EpgBvpDataModel.
            if(VideoType.OTHER == videoType)
            {
				if(videoFormat.equals("bigvideo"))
				{
					EpgBvpDataModel epgBvpDataModel = (EpgBvpDataModel) entity;
					if(TextUtils.isEmpty(epgBvpDataModel.getEmcee()))
					{
						String lasted = epgBvpDataModel.getLasted();
						if(lasted != null && lasted.contains(getString(R.string.all_film)))
						{
							videoType = VideoType.FILM;
						}
						else
						{
							String actor = epgBvpDataModel.getActor();
							if(actor != null && actor.trim().equals(getString(R.string.unknow)))
							{
								videoType = VideoType.CARTOON;
							}
							else
							{
								videoType = VideoType.TV;
							}
						}
					}
					else
					{
						videoType = VideoType.VARIETYSHOW;
					}
				}
				else if(videoFormat.equals("vp"))
				{
					VideoJsonDescModel videoJsonDescModel = (VideoJsonDescModel) entity;
				}
			}

            if(entity instanceof EpgBvpDataModel){
                loadEpisodes();
            } else if(entity instanceof VideoJsonDescModel)
            {
                VideoJsonDescModel videoJsonDescModel = (VideoJsonDescModel) entity;
                // A "vp" item with an episode URL loads episodes like the multi-source case.
                // Without one, the entity itself becomes the only playable item: count 1, bit 0x02
                // set, and the strip hidden.
                if(!TextUtils.isEmpty(jsUrl)){
                    loadEpisodes();
                }else {
                    episodeCount = 1;
                    loadFlags |= 0x02;
                    episodeContainer.setVisibility(View.GONE);

                    if (episodes == null) {
                        episodes = new ArrayList<PlayableItem>(episodeCount);
                    } else {
                        episodes.clear();
                    }
                    PlayableItem info = new PlayableItem();

                    info.setFormat(videoJsonDescModel.getFormat());
                    info.setImg(videoJsonDescModel.getImg());
                    info.setPlaytype(4);
                    info.setTitle("播放");
                    info.setUrl(videoJsonDescModel.getUrl());
                    episodes.add(info);
                }
            }

            bindHeader(entity);

            // A null or short parameter array from buildQueryParams makes queryVideoInfo report -3
            // and return.
            if ((loadFlags & 0x04) != 0x04) {
                queryVideoInfo(buildQueryParams());
            }

            // Detail and episodes are both done here only on the single-item path; otherwise
            // onEpisodeResponse finishes loading once the episodes arrive.
            if ((loadFlags & 0x03) == 0x03) {
                onLoadSuccess();
                tryAutoStore();
            }
        }
        else
        {
        	onLoadStatus(1, -1);
        	loadingView.loadState(LoadingView.LoadState.FAIL);
        }
    }
    private void showLoadFail() {
    	loadingView.loadState(LoadingView.LoadState.FAIL);
    }

    private void onCommentClick() {
        // Not logged in opens the login screen. Logged in but with no server video id, the user
        // gets a failure toast instead of a dialog.
        final String userId = UserInfo.getInstance().getUserid(this);
        if (!TextUtils.isEmpty(userId)) {
            if (discussCallback == null || discussCallback.getVideoID() == -1) {
                showToastById(R.string.operate_fail);
            } else {
                discussCallback.addDiscuss();
                AnalyticsEvents.onMobclickAgentEvent(VideoDetailActivity.this, "Video_Detail_Comment", "Comment_Type", getResources().getString(R.string.umeng_video_comment_new));
            }
        } else {
            openLogin();
        }
    }

    private void openPersonList() {
        Intent searchDetailIntent = new Intent(this, VideoDetailInfoActivity.class);
        searchDetailIntent.setAction("com.konka.MultiScreen.microEyeshot.action_person");
        searchDetailIntent.putExtra("title", getString(R.string.mes_more_people));
        // videoID goes as an int extra, unlike the string extra this activity reads from its own
        // intent.
        searchDetailIntent.putExtra("videoID", videoID);
        searchDetailIntent.putExtra("fromwhere",0);
        startActivity(searchDetailIntent);
    }

    private void openLogin() {
        Intent intent = new Intent();
        intent.setClass(this, LXLoginActivity.class);
        startActivity(intent);
    }



    /**
     * Chooses delete or add from isStored. The "added" toast shows before the server answers, and
     * the click statistic is counted on every click whatever the outcome.
     */
    private void onStoreClick() {
        final String userId = UserInfo.getInstance().getUserid(this);
        if (!TextUtils.isEmpty(userId)) {
            if (historyCallback == null || videoID == -1) {
                showToastById(R.string.operate_fail);
            } else {
                if (isStored) {
                    historyCallback.cancelStore();
                    AnalyticsEvents.onMobclickAgentEvent(this, "Video_Detail_Favorite_Videos", "Operate_type", getResources().getString(R.string.umeng_video_store_cancle));
                } else {
                    historyCallback.addStore();
                    AnalyticsEvents.onMobclickAgentEvent(this, "Video_Detail_Favorite_Videos", "Operate_type", getResources().getString(R.string.umeng_video_store));
                    Toast.makeText(this, getResources().getString(R.string.add_favorite),Toast.LENGTH_LONG).show();
                }
            }
        } else {
            openLogin();
            AnalyticsEvents.onMobclickAgentEvent(this, "Video_Detail_Favorite_Videos", "Operate_type", getResources().getString(R.string.umeng_me_unlogin));
        }
        AdhocTracker.incrementStat(this, "store_click", 1);
    }


    private void openDiscussList() {
        Intent commentIntent = new Intent(this, DiscussActivity.class);
        commentIntent.putExtra("title", videoTitle);
        commentIntent.putExtra("videoID", videoID);
        // Result code 256 from this screen triggers a comment reload in onActivityResult.
        startActivityForResult(commentIntent, 256);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every HttpClient2 request in this class uses this tag, so this one call cancels all of
        // them together.
        HttpClient2.cancerRequest("VideoDetailActivity");
        EventBus.getDefault().unregister(this,EventFromEvent.class);
        FloatButtonHelper.onDestroy(this, floatButton);
        floatButton = null;
    }

    /**
     * EventBus calls this method on the main thread by its name, for each EventFromEvent posted,
     * to refresh the float button.
     */
    public void onEventMainThread(EventFromEvent event){
        FloatButtonHelper.floatBtnChange(this, floatButton);
    }

    private BaseJsonEntity parseSourceResponse(String str) throws Throwable {
        Logger.debug("MultiScreenHelper", "parseVideoSourceResponse:" + str);
		// The format chooses the model class; any other format returns null, which
		// onDetailResponse treats as a failed load.
		if (videoFormat.equals("bigvideo")) {
			return JsonParseUtils
					.parseJson(EpgBvpDataModel.class, BigVideoCateDataModel.class, str);
		} else if (videoFormat.equals("vp") || videoFormat.equals("item")) {
			return JsonParseUtils
					.parseJson(VideoJsonDescModel.class, BigVideoCateDataModel.class, str);
		}
        return null;
    }

    private void loadVideoSource()
    {
        Logger.info("VideoDetailActivity", "load video source Time: begin:" + System.currentTimeMillis());
        if (!TextUtils.isEmpty(detailUrl)) {

            System.out.println("video_top_url  " + detailUrl);

            // Success parses the detail in onDetailResponse. Failure shows the retry view and logs
            // an open-error event with the title and URL.
            HttpClient2.httpGetotherString(detailUrl ,"VideoDetailActivity", new HttpClient2.HttpCallback<String>() {
                @Override
                public void onSuccess(String str) {
                    onDetailResponse(str);
                }

                @Override
                public void onFail() {
                    showLoadFail();
                	AnalyticsEvents.onMobclickAgentEvent(VideoDetailActivity.this, "Video_Detail_Open_Error", "VideoName", videoTitle + ":" + detailUrl);
                }
            });
        } else {
            loadingView.loadState(LoadingView.LoadState.FAIL);
        }
    }

    /**
     * Fills the info rows. Host entries relabel them as host and TV station; other entries use
     * actor, director and category with an "unknown" fallback. VideoJsonDescModel values are set
     * as given, with no fallback.
     */
    private void bindHeader(Object videoItem)
    {
        if (videoItem != null)
        {
            if(videoItem instanceof VideoJsonDescModel){
                VideoJsonDescModel vjm = (VideoJsonDescModel) videoItem;

                actorsTitleText.setText(getString(R.string.actors));
                directorTitleText.setText(getString(R.string.director));

                actorsText.setText(vjm.getActor());
                directorText.setText(vjm.getDirector());
                videoTypeText.setText(vjm.getCategory());

            }else if(videoItem instanceof  EpgBvpDataModel){

                EpgBvpDataModel epgBvpDataModel = (EpgBvpDataModel) videoItem;

                if(TextUtils.isEmpty(epgBvpDataModel.getEmcee())){
                    String actor = epgBvpDataModel.getActor();
                    String director = epgBvpDataModel.getDirector();
                    String category = epgBvpDataModel.getCategory();
                    epgBvpDataModel.getCates();
                    epgBvpDataModel.getTvchannel();

                    if(TextUtils.isEmpty(actor)){
                        actor = getString(R.string.unknow);
                    }

                    actorsTitleText.setText(getString(R.string.actors));
                    actorsText.setText(actor);

                    if(TextUtils.isEmpty(director)){
                        director = getString(R.string.unknow);
                    }

                    directorTitleText.setText(getString(R.string.director));
                    directorText.setText(director);

                    if(TextUtils.isEmpty(category)){
                        category = getString(R.string.unknow);
                    }
                    videoTypeText.setText(category);

                }else {
                    String emcee = epgBvpDataModel.getEmcee();
                    String tvchannel = epgBvpDataModel.getTvchannel();
                    String category = epgBvpDataModel.getCategory();

                    if(TextUtils.isEmpty(emcee)){
                        emcee = getString(R.string.unknow);
                    }
                    if(TextUtils.isEmpty(tvchannel)){
                        tvchannel = getString(R.string.unknow);
                    }
                    if(TextUtils.isEmpty(category)){
                        category = getString(R.string.unknow);
                    }
                    videoTypeText.setText(category);
                    actorsTitleText.setText(getString(R.string.host));
                    directorTitleText.setText(getString(R.string.tv_station));
                    actorsText.setText(emcee);
                    directorText.setText(tvchannel);
                }
            }
        }
    }

    /**
     * Handles the episode document. It sets episodeCount and bit 0x02 and copies the first page
     * into episodes. If more episodes exist it fetches the other pages; otherwise it merges at
     * once. Example: countvi 100 with 42 items on the page starts loadPages and sets
     * hasMoreEpisodes.
     */
    private void onEpisodeResponse(String str) {
        VideoDataModel videoDataModel = null;

        try {
            videoDataModel = parseEpisodeJson(str);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        if (videoDataModel != null) {
            episodeCount = videoDataModel.getCountvi();
            loadFlags |= 0x02;

            // 分集处理
            List<PlayableItem> episodeTotal = videoDataModel.getCates();

            if (episodeTotal != null && !episodeTotal.isEmpty()) {

                if (episodes == null) {
                    episodes = new ArrayList<PlayableItem>(episodeCount);
                } else {
                    episodes.clear();
                }

                episodes.addAll(episodeTotal);

                if (episodeCount > episodes.size()) {
                    Logger.error(logTag,videoDataModel.getUrl());
                    loadPages(videoDataModel.getUrl());

                    hasMoreEpisodes = true;

                } else {
                    Logger.error(logTag,"mVideoCount  " + episodeCount + " episodeTotal.size()" + episodes.size());
                    //合并全部分集
                    loadPages(null);

                    hasMoreEpisodes = false;

                }
                // The strip adapter gets the first-page list; mergeEpisodePages later hands it the
                // full list through setData.
                listAdapter = new EpisodeAdapter( VideoDetailActivity.this,episodeTotal, videoType);
                listAdapter.setmPlayVideo(playCallback);

                // The strip and its header appear only for more than one episode; the first
                // episode's title decides the grid column count.
                if (episodeTotal.size() > 1) {
                    episodeContainer.setVisibility(View.VISIBLE);
                    episodeRecycler.setAdapter(listAdapter);
                    episodeRecycler.setSelected(true);
                    episodeRecycler.smoothScrollToPosition(listAdapter.getPosition());
                    episodeRecycler.setVisibility(View.VISIBLE);
                    setEpisodeHeader(episodeTotal.get(0), videoDataModel.getLasted());
                } else {
                    episodeContainer.setVisibility(View.GONE);
                }

            } else {
                episodeContainer.setVisibility(View.GONE);
            }

            // Loading counts as finished even when the episode list is empty, and the description
            // is then read from the same episode URL.
            onLoadSuccess();
            tryAutoStore();

            fetchDescription(sourceUrl);
        }

    }

    /**
     * Failover when an episode request fails: try the next source; when the sources run out, one
     * more pass from source 0 if the history position lies past the first 42-item page. Example:
     * position 50 gives 50/42+1 = 2, so a retry; position 10 fails. Clearing historyEntity makes
     * that pass happen only once.
     */
    private void loadNextSourcePage() {
        if (detailEntity != null && detailEntity instanceof EpgBvpDataModel) {
            EpgBvpDataModel bvpModel = (EpgBvpDataModel) detailEntity;
            // The null check comes first, so sourceIndex is not advanced when there is no source
            // list.
            if (bvpModel.getCates() != null && ++sourceIndex < bvpModel.getCates().size()) {
                loadEpisodes();
            } else if (historyEntity != null && (historyEntity.getCurrentEpisodePosition() / 42 + 1) > 1) {
                historyEntity = null;
                sourceIndex = 0;
                loadEpisodes();
            } else {
                loadingView.loadState(LoadingView.LoadState.FAIL);
            }
        } else {
            loadingView.loadState(LoadingView.LoadState.FAIL);
        }

    }


    /**
     * 解析json中对应分集的字段
     */
    protected VideoDataModel parseEpisodeJson(String json) throws Throwable {
        // Same parse as parseVideoJson, used for the episode document.
        VideoDataModel video = new VideoDataModel();

        return JsonParseUtils.parseCategoryJson(video, PlayableItem.class, json);
    }

    /**
     * 加载集数列表
     */
    private void loadEpisodes() {
        // Uses the URL of the current source; a failure moves to the next source through
        // loadNextSourcePage.
        String jsurl = resolveSourceUrl();

        if (!TextUtils.isEmpty(jsurl)) {

            HttpClient2.httpGetotherString(jsurl, "VideoDetailActivity",new HttpClient2.HttpCallback<String>() {
                @Override
                public void onSuccess(String str) {
                    onEpisodeResponse(str);

                }

                @Override
                public void onFail() {
                    loadNextSourcePage();
                }
            });
        } else {
            // No episode URL was found for the current entity, so the -3 status is reported and no
            // request is made.
            onLoadStatus(2, -3);
        }

    }

    private void setEpisodeHeader(PlayableItem episode, String emitTitle) {
        detailEpisodeCountText.setText(emitTitle);
        episodeCountText.setText(emitTitle);

        if (episode != null) {
            // Six columns for short titles; one column for variety shows or when the first title
            // is six characters or longer. Example: "12" gives 6 columns and an eight-character
            // title gives 1.
            episodeColumns = 6;
            if(videoType == VideoType.VARIETYSHOW || episode.getTitle().length() >= 6){
                episodeColumns = 1;
                episodeGridView.setNumColumns(1);
            }else {
                episodeGridView.setNumColumns(6);
            }

            if (historyEntity != null) {

                String lastTitle = historyEntity.getCurrentEpisodeTitle();
                String episodeUpdate = null;
                // A title of "0" counts as no history, and so does an empty one.
                if (!TextUtils.isEmpty(lastTitle) && !"0".equals(lastTitle)) {

                    String temp = getResources().getString(R.string.mes_episode_update);
                    if(episodeColumns == 1) {
                        episodeUpdate = String.format(temp, historyEntity.getCurrentEpisodeTitle());
                    }else {
                        episodeUpdate = String.format(temp, "第" + historyEntity.getCurrentEpisodeTitle() + "集");
                    }
                }
                episodeUpdateText.setVisibility(View.VISIBLE);
                episodeUpdateText.setText(episodeUpdate);
                detailEpisodeUpdateText.setText(episodeUpdate);
            }
            // The count text only becomes clickable here, which is how the "More Episode" case in
            // onClick is reached.
            episodeCountText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.mes_icon_more), null);
            episodeCountText.setOnClickListener(this);

        }

    }

    /**
     * Picks the episode URL and its format from the entity: the source at sourceIndex, or the
     * entity's jsurl. It overwrites sourceUrl whenever an entity exists, even with null, and
     * returns null when nothing fits.
     */
    private String resolveSourceUrl() {
        String jsurl = null;

        if (detailEntity != null) {
            if (detailEntity instanceof EpgBvpDataModel) {
                EpgBvpDataModel bvpModel = (EpgBvpDataModel) detailEntity;

                if (bvpModel != null && bvpModel.getCates() != null && !bvpModel.getCates().isEmpty()
                        && sourceIndex < bvpModel.getCates().size()) {
                    BigVideoCateDataModel firstSource = bvpModel.getCates().get(sourceIndex);
                    jsurl = firstSource.getUrl();
                    sourceFormat = firstSource.getFormat();
                }
            } else if (detailEntity instanceof VideoJsonDescModel) {
                VideoJsonDescModel VjsonModel = (VideoJsonDescModel) detailEntity;

                if (VjsonModel != null && !TextUtils.isEmpty(VjsonModel.getJsurl()))
                {
                    jsurl = VjsonModel.getJsurl();
                    sourceFormat = VjsonModel.getFormat();
                }
            }
            sourceUrl = jsurl;
        }

        return jsurl;

    }

    /**
     * Applies the server video info. It sets the store icon, then the last-watched text, resume
     * duration and strip selection when a last title exists, then the watched-user counters. With
     * no last title the update text is set to null.
     */
    private void applyVideoInfo(VideoInfoResponse vi)
    {
        isStored = vi.isIsstore();
        if (isStored) {
            storeButton.setBackgroundResource(R.drawable.icon_mes_store);

        } else {
            storeButton.setBackgroundResource(R.drawable.icon_mew_cancle_store);
        }

        String lastTitle = vi.getEpisode_title();
        String title = null;
        if (!TextUtils.isEmpty(lastTitle) && !"".equals(lastTitle)) {
            String temp = getResources().getString(R.string.mes_episode_update);

            if(episodeColumns == 1) {
                title = String.format(temp, lastTitle);
            }else {
                title = String.format(temp, "第" + lastTitle + "集");
            }
            playDuration = vi.getPlay_time();
            currentEpisodeTitle = lastTitle;
            currentEpisodeIndex = vi.getEpisodenum();
            if(listAdapter != null) listAdapter.setPosition(currentEpisodeIndex);
            episodeRecycler.setSelected(true);
            episodeRecycler.smoothScrollToPosition(currentEpisodeIndex);
        }

        episodeUpdateText.setVisibility(View.VISIBLE);
        episodeUpdateText.setText(title);
        detailEpisodeUpdateText.setText(title);

        List<UserBrief> people = vi.getPeople();
        if (people != null && !people.isEmpty()) {
            String havesawText = String.format(getResources().getString(R.string.mes_havesaw_count), vi.getHistoryCount());
            String tipText = String.format(getResources().getString(R.string.mes_havesaw), vi.getHistoryCount());
            havesawCountText.setText(havesawText);
            havesawTipText.setText(tipText);
            // More than 9 watchers shows the arrow icon; 9 or fewer removes it.
            if (vi.getHistoryCount() > 9) {
                havesawCountText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.mes_icon_more), null);
                havesawCountText.setOnClickListener(this);
            } else {
                havesawCountText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

        } else {
            String havesawText = String.format(getResources().getString(R.string.mes_havesaw_count), 0);
            String tipText = String.format(getResources().getString(R.string.mes_havesaw), 0);
            havesawCountText.setText(havesawText);
            havesawTipText.setText(tipText);
        }
    }

    /**
     * 请求单个视频的详情信息
     *
     */
    private void onVideoInfoResponse(String str) {
        // Success takes the server's videoID and play switch and sets bit 0x04. A known id also
        // sets 0x08 and loads comments; id -1 registers the video with sendVideoInfo, whose reply
        // then fetches the id.
        if (!TextUtils.isEmpty(str)) {
            Logger.info("zhengceyuanyin",str);
            VideoInfoResponse vi = new VideoInfoResponse();
            parseXmlResponse(vi, str);

            if (vi.isSuccessful()) {
                videoID = vi.getVideoid();
                playSwitch = vi.getVideoPlaySwitch();
                loadFlags |= 0x04;

                if (videoID > -1) {
                    loadFlags |= 0x08;
                    loadComments();
                }else {
                    sendVideoInfo(buildSendParams());
                }

                applyVideoInfo(vi);

            } else {
                onLoadStatus(0x04, -2);
                storeButton.setBackgroundResource(R.drawable.icon_mew_cancle_store);
                Logger.error(logTag, "queryVideoInfo: cmd=" + vi.getCmd() + "; errorNo=" + vi.getErrorno());
            }
        } else {
            onLoadStatus(0x04, -1);
        }
    }

    /**
     * 请求服务器更新视频的详细信息如：简介、收藏、点播次数等
     */
    private void queryVideoInfo(String... params)
    {
        Logger.info("VideoDetailActivity", "queryVideoInfo begin: " + System.currentTimeMillis());
        // Needs the five values from buildQueryParams: poster, source id, source, source URL, user
        // id.
        if (params == null || params.length < 5) {
            onLoadStatus(0x04, -3);
            Logger.error(logTag, "queryVideoInfo params error");
            return;
        }

        //params: vertical_poster,sourceid,source,sourceurl,userID;
        final String url = ApiUrls.getVideoDetailUrls();
        Logger.debug(logTag, "queryVideoInfo url=" + url);

        String[] par = new String[5];
        par[0] = "vertical_poster";
        par[1] = "sourceid";
        par[2] = "source";
        par[3] = "sourceurl";
        par[4] = "userid";

        StringBuilder param = new StringBuilder();
        // The sign covers fields 1 to 4 only, without the poster. Spaces are removed and the key
        // suffix is added before MD5. Example: "sourceid=123&source=1&sourceurl=u&userid=7".
        for (int i = 1; i < par.length; i++) {
            if (i == 1) {
                param.append(par[i]).append("=").append(params[i]);
            } else {
                param.append("&").append(par[i]).append("=").append(params[i]);
            }
        }
        System.out.println("getVideoHttpEntity  paramStr:" + param.toString());
        String mobileSearchSign = Md5Utils.MD5Encode(param.toString().replace(" ", "") + "&key=YOUR_SIGN_KEY");
        Logger.debug("", "mobileSearch sign:" + mobileSearchSign);

        Map<String, String> map = new HashMap<String, String>();
        // An empty user id is posted as an empty string.
        if (TextUtils.isEmpty(params[4])) {
            params[4] = "";
        }
        map.put(par[0], params[0]);
        map.put(par[1], params[1]);
        map.put(par[2], params[2]);
        map.put(par[3], params[3]);
        map.put(par[4], params[4]);
        map.put("sign", mobileSearchSign);
        // Failures are ignored here; bit 0x04 stays clear, so the next loadContent asks again.
        HttpClient2.httpPostString(url,"VideoDetailActivity", new HttpClient2.HttpCallback<String>() {
            @Override
            public void onSuccess(String str) {
                onVideoInfoResponse(str);
            }

            @Override
            public void onFail() {

            }
        },map);


    }


    /**
     * On success with an id, loadFlags goes back to 0x01 so loadContent fetches the episodes and
     * the video info again, this time with the id. Bits 0x08 and 0x10 are set only after that
     * call, and the comment area shows zero comments.
     */
    private void onVideoSendResponse(String str) {
        if (!TextUtils.isEmpty(str)) {
            VideoIdResponse vi = new VideoIdResponse();
            parseXmlResponse(vi, str);

            if (vi.isSuccessful()) {
                videoID = vi.getVideoid();
                if (videoID != -1) {
                    loadFlags = 0x01;
                    // 加载简介和集数信息
                    loadContent();
                }
                loadFlags |= (0x08 | 0x10); //videoinfo or comment
                String commentText = String.format(getResources().getString(R.string.mes_comment_count), 0);
                commentCountText.setText(commentText);
                commentNoneText.setVisibility(View.VISIBLE);
                commentListView.setVisibility(View.GONE);
                commentMoreText.setVisibility(View.GONE);
            } else {
                onLoadStatus(0x08, -2);
                Logger.error(logTag, "sendVideoInfo: cmd=" + vi.getCmd() + "; errorNo=" + vi.getErrorno());
            }

            tryAutoStore();
        } else {
            onLoadStatus(0x08, -1);
        }
    }


    /**
     * Needs two values, source and source URL; each empty one becomes "" before the sign is made
     * over "vdosource=...&vdosourceurl=...".
     */
    private void sendVideoInfo(String... params) {
        Logger.info("VideoDetailActivity", "sendVideoInfo begin: " + System.currentTimeMillis());

        if (params == null || params.length < 2) {
            onLoadStatus(0x08, -3);
            Logger.error(logTag, "sendVideoInfo params error");
            return;
        }

        String[] par = new String[2];
        par[0] = "vdosource";
        par[1] = "vdosourceurl";

        if (TextUtils.isEmpty(params[0])) {
            params[0] = "";
        }
        if (TextUtils.isEmpty(params[1])) {
            params[1] = "";
        }
        StringBuilder param = new StringBuilder();
        for (int i = 0; i < par.length; i++) {
            if (i == 0) {
                param.append(par[i]).append("=").append(params[i]);
            } else {
                param.append("&").append(par[i]).append("=").append(params[i]);
            }
        }
        Logger.debug("", "mobileSearch paramStr:" + param.toString());
        String mobileSearchSign = Md5Utils.MD5Encode(param.toString().replace(" ", "") + "&key=YOUR_SIGN_KEY");
        Logger.debug("", "mobileSearch sign:" + mobileSearchSign);
        Map<String, String> map = new HashMap<String, String>();
        map.put(par[0], params[0]);
        map.put(par[1], params[1]);
        map.put("sign", mobileSearchSign);
        HttpClient2.httpPostString(ApiUrls.mobileSearchUrl(),"VideoDetailActivity", new HttpClient2.HttpCallback<String>() {
            @Override
            public void onSuccess(String str) {
                onVideoSendResponse(str);
            }

            @Override
            public void onFail() {

            }
        }, map);
    }

    /**
     * reset clears any earlier result; an empty response or a parse exception marks the object
     * unsuccessful rather than throwing.
     */
    private void parseXmlResponse(BaseXmlResult bxr, String response) {
        bxr.reset();
        Logger.debug(logTag, "mobileReport result:" + response);
        if (!TextUtils.isEmpty(response)) {
            try {
                bxr.parse(new ByteArrayInputStream(response.getBytes()));
            } catch (Exception e) {
                bxr.setSuccessful(false);
                e.printStackTrace();
            }
        } else {
            bxr.setSuccessful(false);
        }
    }

    /**
     * Builds the query values. For multi-source entities the id is the last URL segment minus its
     * last three characters, taken after the first "_" if there is one. Example: "x/abc_123.js"
     * gives "123" and "x/789.js" gives "789". Returns null with no entity or no entity URL.
     */
    private String[] buildQueryParams() {
        String[] param = null;
        if (detailEntity != null) {
            Logger.debug("MultiScreenHelper", "setQueryInfo");

            String user_id = UserInfo.getInstance().getUserid(VideoDetailActivity.this);
            if (detailEntity instanceof EpgBvpDataModel) {
                EpgBvpDataModel epgBvpDataModel = (EpgBvpDataModel) detailEntity;

                String url = epgBvpDataModel.getUrl();
                if (TextUtils.isEmpty(url)) {
                    return null;
                }

                String key = url.substring(url.lastIndexOf("/") + 1, url.length() - 3);
                String[] objKey = key.split("_");
                param = new String[5];
                param[0] = epgBvpDataModel.getImg();
                if (objKey.length > 1) {
                    param[1] = objKey[1];
                } else {
                    param[1] = key;
                }
                String format = epgBvpDataModel.getFormat();
                // Format "item" sends source "1"; others send the Insite ordinal.
                if (!TextUtils.isEmpty(format) && "item".equals(format)) {
                    param[2] = "1";// 渠道来源
                } else {
                    param[2] = Constants.VideoSource.Insite.ordinal() + "";// 渠道来源
                }
                param[3] = epgBvpDataModel.getUrl();
                param[4] = user_id;
                Logger.debug("MultiScreenHelper", "setQueryInfo param11:" + param[0] + "|" + param[1] + "|" + param[2] + "|" + param[2] + "|" + param[4]);
            } else if (detailEntity instanceof VideoJsonDescModel) {
                VideoJsonDescModel videoJsonDescModel = (VideoJsonDescModel) detailEntity;

                param = new String[5];
                // Item-format entries carry their own source id and URL; other formats take the id
                // from the detail URL, minus its last three characters, without splitting on "_".
                if ("item".equals(videoFormat)) {

                    param[0] = videoJsonDescModel.getImg();
                    param[1] = videoJsonDescModel.getSourceid();
                    param[2] = "1";
                    param[3] = videoJsonDescModel.getSourceUrl();
                    param[4] = user_id;
                } else {
                    param[0] = videoJsonDescModel.getImg();
                    param[1] = detailUrl.substring(detailUrl.lastIndexOf("/") + 1, detailUrl.length() - 3);
                    param[2] = Constants.VideoSource.Insite.ordinal() + "";
                    param[3] = detailUrl;
                    param[4] = user_id;
                }
                Logger.debug("MultiScreenHelper", "setQueryInfo param22:" + param[0] + "|" + param[1] + "|" + param[2] + "|" + param[2] + "|" + param[4]);
            }
        }

        return param;
    }

    /**
     * Values for registering the video: format "item" sends "1" and the detail URL. Other formats
     * send the Insite ordinal and the entity URL, or sourceUrl for VideoJsonDescModel. Null when
     * there is no entity.
     */
    private String[] buildSendParams() {
        String[] params = null;
        if (detailEntity != null) {
            if (detailEntity instanceof EpgBvpDataModel) {
                EpgBvpDataModel epgBvpDataModel = (EpgBvpDataModel) detailEntity;
                if (TextUtils.isEmpty(epgBvpDataModel.getActor())) {
                    epgBvpDataModel.getEmcee();
                }
                if (TextUtils.isEmpty(epgBvpDataModel.getDirector())) {
                    epgBvpDataModel.getTvchannel();
                }
                if (TextUtils.isEmpty(epgBvpDataModel.getThumbnail())) {
                    epgBvpDataModel.getImg();
                }

                String format = epgBvpDataModel.getFormat();

                params = new String[2];
                if (!TextUtils.isEmpty(format) && "item".equals(format)) {
                    params[0] = "1";// 渠道来源
                    params[1] = detailUrl;
                } else {
                    params[0] = Constants.VideoSource.Insite.ordinal() + "";// 渠道来源
                    params[1] = epgBvpDataModel.getUrl();
                }

            } else if (detailEntity instanceof VideoJsonDescModel) {
                params = new String[2];
                if (!TextUtils.isEmpty(videoFormat) && "item".equals(videoFormat)) {
                    params[0] = "1";// 渠道来源
                    params[1] = detailUrl;
                } else {
                    params[0] = Constants.VideoSource.Insite.ordinal() + "";// 渠道来源
                    params[1] = sourceUrl;
                }
            }

        }

        return params;
    }


    private void onCommentsResponse(String str)
    {
        // The reply is parsed as UTF-8. Success sets bit 0x10 whether or not the list is empty.
        if (!TextUtils.isEmpty(str))
        {
            CommentListResponse comment = new CommentListResponse();

            try {
                comment.parse(new ByteArrayInputStream(str.getBytes("utf-8")));
            } catch (Exception e) {
                comment.setSuccessful(false);
                e.printStackTrace();
            }

            if (comment.isSuccessful()) {

                loadFlags |= 0x10;

                List<DiscussLevel> list = comment.getCommentList();
                if (list != null && !list.isEmpty()) {
                    String commentText = String.format(getResources().getString(R.string.mes_comment_count), comment.getCount());
                    commentCountText.setText(commentText);
                    commentNoneText.setVisibility(View.GONE);
                    commentListView.setVisibility(View.VISIBLE);
                    // Only the first 20 comments are requested, so a larger count adds the arrow
                    // and the "more" link to the full list.
                    if (comment.getCount() > 20) {
                        commentCountText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.mes_icon_more), null);
                        commentCountText.setOnClickListener(this);
                        commentMoreText.setVisibility(View.VISIBLE);
                    } else {
                        commentCountText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        commentMoreText.setVisibility(View.GONE);
                    }

                    // The adapter is created once and refreshed with setList after that; the
                    // callback is attached again on each refresh.
                    DiscussAdapter listAdapter = (DiscussAdapter) commentListView.getAdapter();
                    if (listAdapter == null) {
                        listAdapter = new DiscussAdapter(this, list);
                        commentListView.setAdapter(listAdapter);
                        commentListView.setOnItemClickListener(listAdapter);
                    } else {
                        listAdapter.setList(list);
                    }
                    listAdapter.setDiscussCallback(this.discussCallback);

                } else {
                    String commentText = String.format(getResources().getString(R.string.mes_comment_count), 0);
                    commentCountText.setText(commentText);
                    commentNoneText.setVisibility(View.VISIBLE);
                    commentListView.setVisibility(View.GONE);
                    commentMoreText.setVisibility(View.GONE);
                }

                tryAutoStore();
            } else {
                Logger.error(logTag, "getCommentError: cmd=" + comment.getCmd() + "; errorNo=" + comment.getErrorno());
                onLoadStatus(0x10, -2);
            }
        }
        else
        {
            onLoadStatus(0x10, -1);
        }
    }

    /**
     * 视频评论信息列表
     *
     */
    private void loadComments()
    {
        // Requests page 1 with 20 comments; with no server id only the -3 status is reported.
        if (videoID > -1) {
            final String userId = UserInfo.getInstance().getUserid(this);
            String url = ApiUrls.getVideoCommentUrl(videoID,userId, 1, 20);
            Logger.debug(logTag, "getComment url="+url);

            HttpClient2.httpGetString(url, "VideoDetailActivity",new HttpClient2.HttpCallback2<String>() {
                @Override
                public void onSuccess(String result) {
                    onCommentsResponse(result);

                }
            });
        } else {
        	onLoadStatus(0x10, -3);
            Logger.error(logTag, "videoID == -1");
        }
    }

    private void addComment(String userId, final String content) {
        final CommentIdResponse response = new CommentIdResponse();
        // The sign covers the user, the video and empty comment and at-user fields, but not the
        // content.
        String signSource = "userid=" + userId + "&videoid=" + videoID + "&commentid=&atuserid=";
        String sign = Md5Utils.MD5Encode(signSource + "&key=YOUR_SIGN_KEY");
        Map<String, String> map = new HashMap<String, String>();
        map.put("userid", userId);
        map.put("videoid", videoID + "");
        map.put("content", content);
        map.put("sign", sign);
        HttpClient2.httpPostString(ApiUrls.addContentUrl(), "VideoDetailActivity", new HttpClient2.HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    response.parse(new ByteArrayInputStream(result.getBytes("utf-8")));
                } catch (Exception e) {
                    response.setSuccessful(false);
                    e.printStackTrace();
                }
                onAddCommentResult(response);
            }

            @Override
            public void onFail() {
                // 发送失败时把评论内容复制到剪贴板
                if (Build.VERSION.SDK_INT > 11) {
                    ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setText(content);
                } else {
                    ((android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setText(content);
                }
            }
        }, map);
        // The dialog closes as soon as the request is posted, before any reply.
        if (discussDialog != null) {
            discussDialog.cancel();
        }
    }

    private void onAddCommentResult(CommentIdResponse response) {
        // Only a parsed success with a real comment id reloads the list; anything else shows the
        // save-failed toast.
        if (response.isSuccessful() && response.getCommentid() != -1) {
            loadComments();
        } else {
            Toast.makeText(this, getString(R.string.operate_faile_save), Toast.LENGTH_SHORT).show();
        }
    }

    private void addReply(String userId, String commentId, final String content, String atUserId) {
        final CommentIdResponse response = new CommentIdResponse();
        // Unlike a top-level comment, the reply sign includes the parent comment id and the user
        // being answered.
        String signSource = "userid=" + userId + "&videoid=" + videoID + "&commentid=" + commentId + "&atuserid=" + atUserId;
        String sign = Md5Utils.MD5Encode(signSource + "&key=YOUR_SIGN_KEY");
        Map<String, String> map = new HashMap<String, String>();
        map.put("userid", userId);
        map.put("videoid", videoID + "");
        map.put("commentid", commentId);
        map.put("content", content);
        map.put("atuserid", atUserId);
        map.put("sign", sign);
        HttpClient2.httpPostString(ApiUrls.addContentUrl(), "VideoDetailActivity", new HttpClient2.HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    response.parse(new ByteArrayInputStream(result.getBytes("utf-8")));
                } catch (Exception e) {
                    response.setSuccessful(false);
                    e.printStackTrace();
                }
                onAddReplyResult(response);
            }

            @Override
            public void onFail() {
                // 发送失败时把回复内容复制到剪贴板
                if (Build.VERSION.SDK_INT > 11) {
                    ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setText(content);
                } else {
                    ((android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setText(content);
                }
            }
        }, map);
        if (discussDialog != null) {
            discussDialog.cancel();
        }
    }

    private void onAddReplyResult(CommentIdResponse response) {
        if (response.isSuccessful() && response.getCommentid() != -1) {
            loadComments();
        } else {
            Toast.makeText(this, getString(R.string.operate_faile_save), Toast.LENGTH_SHORT).show();
        }
    }

    private void addGoodComment(String userId, String commentId) {
        // A GET request; a successful praise reloads the comments so the new count shows, and a
        // failure shows a toast.
        HttpClient2.httpGetString(ApiUrls.getAddgoodCommentUrl(userId, commentId), "VideoDetailActivity", new HttpClient2.HttpCallback2<String>() {
            @Override
            public void onSuccess(String result) {
                ResultResponse response = new ResultResponse();
                try {
                    response.parse(new ByteArrayInputStream(result.getBytes()));
                } catch (Exception e) {
                    response.setSuccessful(false);
                    e.printStackTrace();
                }
                onPraiseResult(response);
            }
        });
    }

    private void onPraiseResult(ResultResponse response) {
        if (!response.isSuccessful()) {
            Toast.makeText(this, getString(R.string.operate_fail), Toast.LENGTH_SHORT).show();
        } else {
            loadComments();
        }
    }

    private void loadMoreReplies(final int commentId, String page, String size) {
        String url = ApiUrls.getMoreSecondCommentUrl("" + commentId, page, size);
        final CommentListResponse2 response = new CommentListResponse2();
        // The page and size are strings already; the parsed reply goes to onMoreRepliesResult with
        // the parent comment id.
        HttpClient2.httpGetString(url, "VideoDetailActivity", new HttpClient2.HttpCallback2<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    response.parse(new ByteArrayInputStream(result.getBytes()));
                } catch (Exception e) {
                    response.setSuccessful(false);
                    e.printStackTrace();
                }
                onMoreRepliesResult(response, commentId);
            }
        });
    }

    private void onMoreRepliesResult(CommentListResponse2 response, int commentId) {
        // Replaces the reply list and reply count of the matching top-level comment, then calls
        // setList so the adapter redraws. A failure toast adds the server error number.
        if (response.isSuccessful()) {
            DiscussAdapter discussAdapter = (DiscussAdapter) commentListView.getAdapter();
            if (discussAdapter != null) {
                List<DiscussLevel> list = discussAdapter.getList();
                for (DiscussLevel level : list) {
                    Discuss discussLevelA = level.getDiscussLevelA();
                    if (discussLevelA != null && discussLevelA.getCommentID() == commentId) {
                        discussLevelA.setSecondcommentcount(response.getCount());
                        level.setDiscussLevelBs(response.getDiscussLevelBs());
                        break;
                    }
                }
                discussAdapter.setList(list);
            }
        } else {
            Toast.makeText(this, getString(R.string.operate_fail) + response.getErrorno(), Toast.LENGTH_SHORT).show();
        }
    }

    // 保存播放历史记录到本地数据库
    private void saveHistory(PlayStatus ps) {
        // Writes the local history row from the PlayStatus just sent. The time uses pattern
        // "yyyy-MM-dd kk:mm:ss", where kk is the hour from 1 to 24. Users not logged in are stored
        // as "-1", and the watched-video row is inserted as well.
        MesHistoryColumnEntity entity = new MesHistoryColumnEntity();
        entity.setCurrentEpisodeLength(ps.getTotalDuration());
        entity.setCurrentEpisodePosition(ps.getCurrentPlayNumber());
        entity.setCurrentEpisodeSeek(ps.getCurrentPlayDuration());
        entity.setCurrentEpisodeSite(ps.getSrcSite());
        entity.setCurrentEpisodeTitle(ps.getCurrentPlayTitle());
        entity.setCurrentEpisodeUrl(ps.getPlayUrl());
        CharSequence playTime = DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis());
        entity.setPlayTime("" + playTime);
        String userId = UserInfo.getInstance().getUserid(this);
        if (TextUtils.isEmpty(userId)) {
            userId = "-1";
        }
        entity.setUserID(userId);
        if (detailEntity != null && detailEntity instanceof EpgBvpDataModel) {
            entity.setVideoImg(((EpgBvpDataModel) detailEntity).getImg());
        } else if (detailEntity != null && detailEntity instanceof VideoJsonDescModel) {
            entity.setVideoImg(((VideoJsonDescModel) detailEntity).getImg());
        }
        entity.setVideoType(videoType.getValue());
        entity.setVideoFormat(videoFormat);
        entity.setVideoID("" + videoID);
        entity.setVideoName(videoTitle);
        entity.setVideoUrl(detailUrl);
        database.insertOrUpdateHistory(entity);
        database.insertHistoryVideo(userId, "" + videoID, "" + playTime);
    }

    private void updateStore(String action) {
        final CommandResultXmlParser result = new CommandResultXmlParser();
        String userId = UserInfo.getInstance().getUserid(this);
        // Add changes the icon at once and posts a signed request; a transport failure sets it
        // back. isStored changes only when the reply parses as successful.
        if ("add".equals(action)) {
            CharSequence storeDate = DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis());
            String sign = Md5Utils.MD5Encode(("userid=" + userId + "&videoid=" + videoID).replace(" ", "") + "&key=YOUR_SIGN_KEY");
            Map<String, String> map = new HashMap<String, String>();
            map.put("userid", userId);
            map.put("videoid", "" + videoID);
            map.put("store_episodenum", "" + episodeCount);
            map.put("store_date", storeDate.toString());
            map.put("sign", sign);
            storeButton.setBackgroundResource(R.drawable.icon_mes_store);
            HttpClient2.httpPostString(ApiUrls.addStoreUrl(), "VideoDetailActivity", new HttpClient2.HttpCallback<String>() {
                @Override
                public void onSuccess(String str) {
                    try {
                        result.parse(new ByteArrayInputStream(str.getBytes("utf-8")));
                    } catch (Exception e) {
                        result.setSuccessful(false);
                        e.printStackTrace();
                    }
                    onStoreResult(result, true);
                }

                @Override
                public void onFail() {
                    storeButton.setBackgroundResource(R.drawable.icon_mew_cancle_store);
                }
            }, map);
        } else if ("delete".equals(action)) {
            // Delete also changes the icon at once and uses a GET URL; a transport failure
            // restores the stored icon.
            String url = ApiUrls.delStoreUrl(userId, "" + videoID);
            storeButton.setBackgroundResource(R.drawable.icon_mew_cancle_store);
            HttpClient2.httpGetotherString(url, "VideoDetailActivity", new HttpClient2.HttpCallback<String>() {
                @Override
                public void onSuccess(String str) {
                    try {
                        result.parse(new ByteArrayInputStream(str.getBytes()));
                    } catch (Exception e) {
                        result.setSuccessful(false);
                        e.printStackTrace();
                    }
                    onStoreResult(result, false);
                }

                @Override
                public void onFail() {
                    storeButton.setBackgroundResource(R.drawable.icon_mes_store);
                }
            });
        }
    }

    private void onStoreResult(CommandResultXmlParser result, boolean added) {
        // A failed or unparsable reply is only logged; the icon keeps the state set when the
        // request started.
        if (result != null && result.isSuccessful()) {
            if (added) {
                isStored = true;
            } else {
                isStored = false;
            }
        } else {
            Logger.error(logTag, "AddStoreTask fail");
        }
    }

    /**
     * 增加用户点播浏览日志
     */
    private void recordWatch(PlayStatus ps) {
        // 保存播放历史记录
        saveHistory(ps);

        // Local history is always saved; the remote watch log is posted only for logged-in users,
        // and its reply is ignored.
        final String userId = UserInfo.getInstance().getUserid(this);
        if (!TextUtils.isEmpty(userId)) {

            CharSequence watchDate = DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis());
            String sign = Md5Utils.MD5Encode(("userid=" + userId + "&videoid=" + videoID).replace(" ", "") + "&key=YOUR_SIGN_KEY");

            Map<String, String> map = new HashMap<String, String>();
            map.put("userid", userId);
            map.put("videoid", videoID + "");
            map.put("watch_date", watchDate.toString());
            map.put("sign", sign);

            HttpClient2.httpPostString(ApiUrls.addVideoHistoryUrl(),"VideoDetailActivity", new HttpClient2.HttpCallback<String>() {
                @Override
                public void onSuccess(String str) {
                }

                @Override
                public void onFail() {
                }
            }, map);
        }

    }

    /**
     * Logs a play on the server. Users not logged in go as "0" here, not "-1" as elsewhere, and
     * the date uses "yyyy_MM_dd HH:mm:ss". The reply is ignored.
     */
    private void uploadWatchLog() {
        // 上传播放记录
        String userId = UserInfo.getInstance().getUserid(this);
        if (TextUtils.isEmpty(userId)) {
            userId = "0";
        }

        Date d = new Date();
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy_MM_dd HH:mm:ss");
        String dateStr = sdf1.format(d);
        String sign = Md5Utils.MD5Encode(("userid=" + userId + "&videoid=" + videoID).replace(" ", "") + "&key=YOUR_SIGN_KEY");
        Map<String, String> map = new HashMap<String, String>();
        map.put("userid", userId);
        map.put("videoid", videoID + "");
        map.put("watch_date", dateStr);
        map.put("sign", sign);
        HttpClient2.httpPostString(ApiUrls.uploadVideoPlayLog(),"VideoDetailActivity", new HttpClient2.HttpCallback<String>() {
            @Override
            public void onSuccess(String str) {
            }

            @Override
            public void onFail() {
            }
        }, map);
    }

    /**
     * Blanks the title, makes the action bar transparent and shows the content. The store tip is
     * requested only when the experiment flags are present and "store_tip_on" is false.
     */
    private void onLoadSuccess() {
    	toolbar.setTitle(" ");
    	headerLayout.setActionBarBackgroundDrawableAlpha(0);
        loadingView.loadState(LoadingView.LoadState.SUCCESS);

        ExperimentFlags experimentFlags = AdhocTracker.getExperimentFlags(this);
        if (experimentFlags != null && !experimentFlags.getBooleanFlag("store_tip_on", false)) {
            showStoreTip();
        }
    }

    /**
     * Posts "add store" again once all five load bits are set, the count is positive and the video
     * is already stored. Each caller that finishes a step checks this, so it can fire more than
     * once.
     */
    private void tryAutoStore() {
        if ((loadFlags & 0x1F) == 0x1F && episodeCount > 0 && isStored && historyCallback != null) {
            historyCallback.addStore();
        }
    }


    /**
     * Runs on the UI thread. Until every page is present it returns early, since pageSize equals
     * count in the only caller. Then pages are parsed in index order; only texts with the expected
     * "var yyitem" prefix count. A non-empty merge replaces episodes and clears hasMoreEpisodes.
     */
    private void mergeEpisodePages(final SparseArray<String> texts, final int count, final int pageSize) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (texts != null) {
                    if (texts.size() < pageSize) return;
                    allEpisodes = null;

                    if (texts.size() > 0) {
                        allEpisodes = new ArrayList<PlayableItem>();
                        List<PlayableItem> subList = null;
                        for (int i = 1; i <= count; i++) {
                            String str = texts.get(i - 1);
                            if (!TextUtils.isEmpty(str) && str.startsWith("var yyitem")) {
                                VideoDataModel vdm = JsonParseUtils.parseAllCategoryJson(new VideoDataModel(), PlayableItem.class, str);
                                if (vdm != null && vdm.getCates() != null) {
                                    subList = vdm.getCates();
                                    if (subList != null) {
                                        allEpisodes.addAll(subList);
                                    }
                                }
                            }
                        }
                    }
                }

                if (allEpisodes != null && !allEpisodes.isEmpty()) {
                    episodes.clear();
                    episodes.addAll(allEpisodes);
                    hasMoreEpisodes = false;
                }

                // The grid adapter is created on the first merge and then only refreshed; the
                // strip gets the same list.
                if (episodes != null && !episodes.isEmpty()) {
                    if (gridAdapter != null) {
                        gridAdapter.setList(episodes);
                    } else {
                        gridAdapter = new EpisodeListAdapter(VideoDetailActivity.this, episodes);
                        gridAdapter.setmPlayVideo(playCallback);
                        gridAdapter.setVideoType(videoType);
                        episodeGridView.setAdapter(gridAdapter);
                        episodeGridView.setOnItemClickListener(gridAdapter);
                        episodeGridView.setOnScrollListener(gridAdapter);
                    }

                    if (listAdapter != null) {
                        listAdapter.setData(episodes);
                    }

                    // The history position is highlighted only when it falls inside the merged
                    // list; the strip scroll turns it back into strip space.
                    if (historyEntity != null && historyEntity.getCurrentEpisodePosition() < episodes.size()) {
                        int position = historyEntity.getCurrentEpisodePosition();
                        if (episodeGridView != null && gridAdapter != null) {
                            gridAdapter.setPosition(position);
                            episodeGridView.setSelected(true);
                            episodeGridView.setSelection(position);
                        }

                        if (episodeRecycler != null && listAdapter != null) {
                            listAdapter.setPosition(position);
                            episodeRecycler.setSelected(true);
                            episodeRecycler.smoothScrollToPosition(position - episodeOffset);
                        }
                    }
                }
            }
        });
    }

    private void showStoreTip() {
    }

    /**
     * The "StoreTip" preferences default to first-time true; markStoreTipShown writes false with a
     * synchronous commit.
     */
    private boolean isFirstStoreTip() {
        SharedPreferences sp = VideoDetailActivity.this.getSharedPreferences("StoreTip", Context.MODE_PRIVATE);
        return sp.getBoolean("isFirst", true);
    }

    private void markStoreTipShown() {
        SharedPreferences sp = VideoDetailActivity.this.getSharedPreferences("StoreTip", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isFirst", false);
        editor.commit();
    }


}
