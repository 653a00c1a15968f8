/*
 * Toolbox screen listing one-key accelerate, image, music and video sharing, an optional live TV
 * entry and a blank spacer row. onCreateView inflates the list and registers on the EventBus.
 * onActivityCreated builds parallel title and icon lists and hands them to BoxListAdapter, and
 * onResume sends an accelerate-info request on each resume. When a GetTVSystemInfoEvent arrives,
 * it becomes a percentage (100 minus the reported value) and a colour that are shown on the first
 * row. Row clicks are dispatched by comparing the clicked row's text with the string resources,
 * and each match opens its screen.
 */
package com.obdano.multiscreenHelper.box;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.box.adapter.BoxListAdapter;
import com.obdano.multiscreenHelper.box.mediacloud.MediaAudioActivity;
import com.obdano.multiscreenHelper.box.mediacloud.MediaImageVideoActivity;
import com.obdano.multiscreenHelper.box.oneKeyAccelerate.OneKeyAccelerateActivity;
import com.obdano.multiscreenHelper.box.oneKeyAccelerate.event.GetTVSystemInfoEvent;
import com.obdano.multiscreenHelper.live.LiveActivity;
import com.obdano.multiscreenHelper.network.ProtocolCommands;
import com.obdano.multiscreenHelper.util.AnalyticsEvents;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class BoxFragment extends Fragment{
	
	private View rootView;
	private ListView listView;
	private BoxListAdapter adapter;
	private final String TAG = "BoxFragment";
    private List<String> titles;
    private List<Drawable> icons;
    private boolean isActive = true;
    private boolean isVisible = true;

    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
    }  
  
    @Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  
            Bundle savedInstanceState) {  
    	rootView = inflater.inflate(R.layout.box_fragment, container, false);
        listView = (ListView) rootView.findViewById(R.id.box_fragment_listView);
        // Paired with unregister in onDestroy; between the two calls, onEventMainThread receives
        // GetTVSystemInfoEvent on the main thread.
        EventBus.getDefault().register(this);
    	return rootView;  
    }  
  

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Both lists must exist before the adapter is built, because it reads them by the same
		// position.
		initTitles();
		initIcons();
        adapter=new BoxListAdapter(titles, icons,getActivity());
		listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickListener());
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
        // The request is sent on every resume, not only when the fragment is first created.
        ProtocolCommands.sendAccelerateInfo();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
        EventBus.getDefault().unregister(this);
	}

	
	private void initTitles() {
		titles = new ArrayList<String>();
		titles.add(getResources().getString(R.string.box_oneKeyAccelerate));
		titles.add(getResources().getString(R.string.box_image_share));
		titles.add(getResources().getString(R.string.box_music_share));
		titles.add(getResources().getString(R.string.box_video_share));
		// When liveShow is false, titles has five entries against six icons, so the blank spacer
		// sits at index 4, whose icon the adapter never draws.
		if (MyApplication.liveShow)
		 titles.add(getResources().getString(R.string.live_tv));
		// This empty last title is what the adapter draws as the hidden spacer row.
		titles.add("");
	}
	
    private void initIcons() {
        icons = new ArrayList<Drawable>();
        icons.add(getResources().getDrawable(R.drawable.box_onekey_accelerate));
        icons.add(getResources().getDrawable(R.drawable.box_picture_share));
        icons.add(getResources().getDrawable(R.drawable.box_music_share));
        icons.add(getResources().getDrawable(R.drawable.box_video_share));
        icons.add(getResources().getDrawable(R.drawable.live_icon));
        // The null icon pairs with the spacer title when live TV is shown.
        icons.add(null);
    }


	/**
	 * 点击一键加速项
	 * 
	 */
	private void openOneKeyAccelerate() {
		// Needs a device manager that reports the TV online; otherwise a long toast asks the user
		// to connect the TV first, and nothing opens.
		if (MyApplication.instance.deviceManager == null||!(MyApplication.instance.deviceManager.getDevOnlineState())) {
			Log.i(TAG, "ONE_KEY_ACCELERATE dev not connect !!!");
			Toast.makeText(getActivity(), getResources().getString(R.string.connectTv_first), Toast.LENGTH_LONG).show();
			return;
		}
			Intent intent = new Intent(getActivity(), OneKeyAccelerateActivity.class);
            startActivity(intent);

        //统计点击一键加速菜单的次数
        AnalyticsEvents.onMobclickAgentEvent(getContext(), "ToolBox_OneKey_Accelerate_Counts");
	}
	
	
	private void openLive() {
	    
        Intent intent = new Intent(getActivity(), LiveActivity.class);
        startActivity(intent);
        AnalyticsEvents.onMobclickAgentEvent(getContext(), "Live_Into", "Action", getResources().getString(R.string.live_from_box));
	}
	
	
	/**
	 * 打开分享类活动的通用方法
	 * @param type
	 */
	private void openShareActivity(int type) {
		Intent intent = new Intent();	
		Bundle bundle = new Bundle();
		// Every share screen receives is_all=true inside the "args" bundle extra.
		bundle.putBoolean("is_all", true);
		switch(type) {
		
		// Type 0 and type 1 both open MediaImageVideoActivity with mediaType 0 or 1, while type 2
		// opens MediaAudioActivity with no mediaType.
		case 0:
			intent.setClass(getActivity(), MediaImageVideoActivity.class);
			bundle.putInt("mediaType", 0);
			AnalyticsEvents.onMobclickAgentEvent(getContext(), "ToolBox_Share_Photo", "Enter_Counts", getResources().getString(R.string.umeng_into));

			break;
		case 1:
			intent.setClass(getActivity(), MediaImageVideoActivity.class);
			bundle.putInt("mediaType", 1);
			AnalyticsEvents.onMobclickAgentEvent(getContext(), "ToolBox_Share_Music", "Enter_Counts", getResources().getString(R.string.umeng_into));

			break;
		case 2:
			intent.setClass(getActivity(),MediaAudioActivity.class);
			AnalyticsEvents.onMobclickAgentEvent(getContext(), "ToolBox_Share_Video", "Enter_Counts", getResources().getString(R.string.umeng_into));

			break;
		}
		
		intent.putExtra("args", bundle);
		startActivity(intent);	
	}

	public void onMobclickAgentEvent(String eventName) {
	}

    public void onEventMainThread(GetTVSystemInfoEvent event ) {
        // Example: a reported value of 70 gives 30, which falls in the 21–40 band and gets the
        // medium colour.
        int percent = 100 - event.getMemInfo();
        int rgb = getMemColor(percent);

        // Depends on adapter having been created in onActivityCreated before any event arrives.
        adapter.setCurrentMem(String.valueOf(percent) + "%", rgb);
        adapter.notifyDataSetChanged();
    }

    private int getMemColor(int percent) {
        int rgb = 0;
        // Bands: 20 or below is bad, 21 to 40 is medium, and above 40 is normal.
        if (percent <= 20) {
            rgb = getResources().getColor(R.color.mem_percent_bad);
        } else if (percent <= 40) {
            rgb = getResources().getColor(R.color.mem_percent_medium);
        } else {
            rgb = getResources().getColor(R.color.mem_percent_normal);
        }

        return rgb;
    }

    /**
     * 点击每个page item注册监听事件并执行对应的动作
     *
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            // Matching goes by the displayed text, not by position, so clicks still route
            // correctly whether or not the live row is present; the spacer's empty text matches
            // none of the titles.
            String name = ((TextView) arg1.findViewById(R.id.box_name_listview)).getText().toString();
            if(name.equals(getResources().getString(R.string.box_oneKeyAccelerate))) {
                openOneKeyAccelerate();
            }
            if(name.equals(getResources().getString(R.string.box_image_share))) {
                openShareActivity(0);
            }
            if(name.equals(getResources().getString(R.string.box_music_share))) {
                // Music maps to type 2 (MediaAudioActivity) and video to type 1, so the type
                // numbers do not follow the order of the titles.
                openShareActivity(2);
            }
            if(name.equals(getResources().getString(R.string.box_video_share))) {
                openShareActivity(1);
            }
            if(name.equals(getResources().getString(R.string.live_tv))){
                // Writing the flag false makes the adapter hide the live row's new badge on later
                // redraws.
                clearPreferenceFlag("TvLive", "isNew");
                openLive();
            }
        }

    }


    /**
     * Writes false with apply, which saves asynchronously; the adapter's isFlagSet reads the same
     * file and key with a default of true.
     */
    private void clearPreferenceFlag(String fileName, String key){
        SharedPreferences settings = getActivity().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, false);
        editor.apply();
    }

}
