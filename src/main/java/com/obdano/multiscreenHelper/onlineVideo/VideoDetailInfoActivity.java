/*
 * Opens one of two screens depending on the intent action. ACTION_DETAILS shows a poster, info
 * lines and a description built from intent extras. ACTION_PERSON shows a HaveSawPersonFragment
 * for a video id. The nested detail fragment either displays the passed info strings directly or
 * treats them as URLs and fetches details. It tries those URLs one after another until a request
 * succeeds, all under the activity's TAG so onDestroy can cancel them together.
 */
package com.obdano.multiscreenHelper.onlineVideo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obdano.multiscreenHelper.BaseFragment;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.network.HttpClient2;
import com.obdano.multiscreenHelper.onlineVideo.data.PlayableItem;
import com.obdano.multiscreenHelper.onlineVideo.data.VideoDataModel;
import com.obdano.multiscreenHelper.onlineVideo.servicedatatemp.VideoDescModel;
import com.obdano.multiscreenHelper.onlineVideo.utils.JsonParseUtils;

public class VideoDetailInfoActivity extends AppCompatActivity {
    
    public  static final String TAG = "VideoDetailInfoActivity";
	/**
	 * 跳转页面需要携带intent
	 */
	public static final String ACTION_DETAILS = "com.konka.MultiScreen.microEyeshot.action_details";

	public static final String ACTION_EPISODE = "com.konka.MultiScreen.microEyeshot.action_episode";

	public static final String ACTION_PERSON = "com.konka.MultiScreen.microEyeshot.action_person";
    
    private int videoId = -1;

    private String actionName;
    
    private Toolbar toolbar;
    
    private String title;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        // Without an intent there is nothing to show, so the activity closes before any layout is
        // set.
        Intent intent = getIntent();
        if (intent == null) {
        	finish();
        	return;
        }
        
        title = intent.getStringExtra("title");
        
        loadContent();
    }
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // Cancels all requests tagged with TAG, including those made by VideoInfoDetailFragment,
	    // since that nested class uses the same constant.
	    HttpClient2.cancerRequest(TAG);
	}

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
	
	/**
	 * 加载内容
	 */
	private void loadContent() {
		Intent intent = getIntent();
		actionName = intent.getAction();
		// Both branches inflate the same layout, which supplies the fragment container and the
		// toolbar looked up after the if/else.
		if (ACTION_DETAILS.equals(actionName)) {
			setContentView(R.layout.microeyeshot_video_detail_activity_layout);
			String[] infos = intent.getStringArrayExtra("info");
			String image = intent.getStringExtra("img");
			String description = intent.getStringExtra("description");
			boolean needToSearch = intent.getBooleanExtra("needsearch", false);
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			VideoInfoDetailFragment fragment = new VideoInfoDetailFragment();
			fragment.setValue(infos, image, description, needToSearch);
			fragmentTransaction.replace(R.id.konka_framelayout, fragment, "detail").commit();
		} else if (ACTION_PERSON.equals(actionName)) {
			videoId = intent.getIntExtra("videoID", videoId);
			this.setContentView(R.layout.microeyeshot_video_detail_activity_layout);
			// When no "videoID" extra is present the default -1 remains and no fragment is added,
			// leaving only the toolbar.
			if (videoId != -1) {
				FragmentTransaction fragmentTransaction2 = getSupportFragmentManager().beginTransaction();
				HaveSawPersonFragment fragment2 = new HaveSawPersonFragment();
				fragment2.setVideoID(videoId);
				// "fromwhere" defaults to 0 when the extra is missing.
				fragment2.setUrlType(intent.getIntExtra("fromwhere", 0));
				fragmentTransaction2.replace(R.id.konka_framelayout, fragment2, "people").commit();
			}
		}
		
		toolbar = (Toolbar) findViewById(R.id.toolbar_video_detail_info_activity);
		toolbar.setTitle(title);
		setSupportActionBar(toolbar);

	}
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            finish();
        	// The activity finishes itself on back but returns false, so the key is reported as
        	// not handled.
        	result = false;
            break;
        default:
			result = super.onKeyDown(keyCode, event);
			break;
        }
        
        return result;
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	boolean result;
    	
        switch(item.getItemId()){
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
            	result = super.onOptionsItemSelected(item);
            	break;
        }
        return result;
    }

    /**
     * Values arrive through setValue and live only in fields, so setValue must be called before
     * the fragment is committed. BaseFragment's createContentView, initView, initEvent and
     * initData hooks then use them.
     */
    public static class VideoInfoDetailFragment extends BaseFragment {
		private ImageView posterImage;
		private LinearLayout infoLayout;
		private String[] infos;
		private TextView textView;
		private String description;
		private String imageUrl;
		private boolean needSearch;
		/**
		 * Position in infos of the URL currently being requested when needSearch is true.
		 */
		private int index = 0;

		public void setValue(String[] infos, String imageUrl, String description,
				boolean needSearchinfo) {
			this.infos = infos;
			this.imageUrl = imageUrl;
			this.description = description;
			this.needSearch = needSearchinfo;
		}
		
		@Override
		protected View createContentView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			View convertView = inflater.inflate(
					R.layout.microeyeshot_video_detail_info_activity_layout,
					null);
			return convertView;
		}

		@Override
		protected void initView(View convertView) {
			// The views are looked up through the activity rather than convertView, so this finds
			// them only once the fragment's view is in the activity's hierarchy.
			posterImage = ((ImageView) getActivity().findViewById(
					R.id.poster_image));
			infoLayout = ((LinearLayout) getActivity().findViewById(
					R.id.info_ll));
			textView = ((TextView) getActivity().findViewById(
					R.id.description_text));
		}

		@Override
		protected void initEvent() {
			Glide.with(this)
					.load(imageUrl)
					.placeholder(R.drawable.micro_detail_load_image21)
					.error(R.drawable.micro_detail_load_image21)
					.into(posterImage);

			textView.setText(description);

			// When needSearch is true, infos holds URLs rather than display lines, so the lines
			// come later from showDetail.
			if (!needSearch) {

				addInfoViews(infos);
			}
		}

		private void addInfoViews(String[] infos) {
			TextView infoText;
			Context context = getActivity();
			if (infos != null && context != null) {
				// Clearing first lets showDetail replace any lines already shown instead of
				// appending to them.
				infoLayout.removeAllViews();
				for (int i = 0; i < infos.length; i++) {
					if (i >= 10) {
						break;
					}
					infoText = new TextView(context);
					// Each ':' is replaced by the app's colon string resource.
					infoText.setText(infos[i].replace(":", context.getString(R.string.colon)));
					infoText.setTextColor(context.getResources().getColor(
							R.color.detail_title_text));
					infoText.setTextSize(13);
					infoText.setEllipsize(TextUtils.TruncateAt.END);
					// The first line may wrap to two lines; the rest stay on one line, and both
					// are truncated with an ellipsis at the end.
					if (i == 0) {
						infoText.setMaxLines(2);
					} else {
						infoText.setSingleLine();
					}
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					infoText.setLayoutParams(layoutParams);
					infoLayout.addView(infoText, i);
				}

			}
		}

		@Override
		protected void initData() {
			if (needSearch) {
				// Starts with infos[0]. A failure moves to the next entry through
				// requestNextDetail.
				requestDetail(infos[index]);
			}

		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
		}

		// 请求详细页的数据
		private void requestDetail(String url) {
			HttpClient2.httpGetotherString(url, TAG,
					new HttpClient2.HttpCallback<String>() {

						@Override
						public void onSuccess(String t) {
							showDetail(t);

						}

						@Override
						public void onFail() {
							requestNextDetail();
						}

					});

		}
		
		private VideoDataModel parseDetail(String jsonString) throws Throwable {
			return JsonParseUtils.parseCategoryJson(new VideoDataModel(),
					PlayableItem.class, jsonString);
		}

		/** 展示详情 */
		private void showDetail(String jsonString) {
			VideoDataModel tvDetailData = null;
			try {
				tvDetailData = parseDetail(jsonString);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			// A parse failure is only logged and stops here; unlike a network failure it does not
			// try the next URL.
			if (tvDetailData == null) {
				return;
			}

			// The description field of the parsed model is turned into info lines and a plain
			// description, which replace the initial views.
			VideoDescModel videoDesc = JsonParseUtils
					.getVideoDetailHtmlText(tvDetailData
							.getDescription());

			addInfoViews(videoDesc.getInfos());

			textView.setText(videoDesc.getDesc());

		}

		// 请求下一个
		private void requestNextDetail() {
			// Pre-increments index and stops once it passes the end. With three URLs, failures
			// move index to 1, then 2, then 3, where the chain ends.
			if (infos != null && infos.length > ++index) {
				requestDetail(infos[index]);
			}

		}

		@Override
		public void setUserVisibleHint(boolean isVisibleToUser) {
			super.setUserVisibleHint(isVisibleToUser);
		}
	}
}
