/*
 * Drives the one-key accelerate flow against the connected TV through ProtocolCommands and
 * EventBus. startAccelerate sends the command and arms a 10 s timeout. The begin event switches
 * the UI to accelerating and starts AccelerateThread, which posts progress percentages to
 * uiHandler; the end event shows the freed size and lets the thread jump to 100. At 100 the
 * handler cancels the timeout and switches to the accelerated state, after which a system info
 * reply draws memory use on the ring. If the timeout fires first, the thread is stopped and the
 * screen closes.
 */
package com.obdano.multiscreenHelper.box.oneKeyAccelerate;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.box.oneKeyAccelerate.event.GetTVSystemInfoEvent;
import com.obdano.multiscreenHelper.box.oneKeyAccelerate.event.OneKeyAccelerateBeginEvent;
import com.obdano.multiscreenHelper.box.oneKeyAccelerate.event.OneKeyAccelerateEndEvent;
import com.obdano.multiscreenHelper.network.ProtocolCommands;

import de.greenrobot.event.EventBus;

public class OneKeyAccelerateFragment extends OneKeyAccelerateFragmentUI {
	private static final String TAG = "CommonToolsFragmentNew";
	private int memPercent = 0;
	private long memUsed = 0l;
	private long memTotal = 0l;
	
	private AccelerateThread accelerateThread = null;
	
	private enum UI_MSG{
		ONEKEYACC_PROGRESS,
		ACC_TIMEOUT,
	}

	@Override
	protected void registerEventBus() {
		EventBus.getDefault().register( this );
	}

	@Override
	protected void unregisterEventBus() {
		EventBus.getDefault().unregister( this );
	}

	@Override
	protected void cancelTimeoutMessage() {
		uiHandler.removeMessages(UI_MSG.ACC_TIMEOUT.ordinal());
	}

	@Override
	protected void requestAccelerateInfo() {
		Log.i(TAG, "getTvSystemInfo");
		ProtocolCommands.sendAccelerateInfo();
	}
	
	
	/**
	 * EventBus calls onEventMainThread methods on the main thread, matched by event type. Memory
	 * replies are used only in the accelerated state; the ring spans 270 degrees, so 60 percent
	 * gives 162 degrees.
	 */
	public void onEventMainThread(GetTVSystemInfoEvent event) {
		Log.i("MultiScreenHelper", "OneKeyAccelerate: onGetTVSystemInfoEvent();");
		if( status == Status.ACCELERATED ){
			memPercent = event.getMemInfo();
			memUsed = event.getMemoryUsed();
			memTotal = event.getMemoryTotal();
			
			showStorage(memUsed, memTotal);
			float ang = (float) (memPercent * 0.01 * 270);
			progressBar.setVisibility(View.VISIBLE);
			setProgressAngle(ang);
			
		}
		
	}
	@Override
	protected void startAccelerate() {
	    Log.i("MultiScreenHelper", "OneKeyAccelerate: oneKeyAccelerateBegin();");
	    try {
            // Without an online device nothing is sent and no timeout is armed, so the screen
            // stays in its initial state.
            if (MyApplication.instance.deviceManager.getDevOnlineState()) {
                Log.i("MultiScreenHelper", "OneKeyAccelerate: dev connected !!!");
                ProtocolCommands.aKeyToAccelerate();
                uiHandler.sendEmptyMessageDelayed(UI_MSG.ACC_TIMEOUT.ordinal(), 10000);
            }else{
                Log.i("MultiScreenHelper", "OneKeyAccelerate: dev not connect !!!");
                Toast.makeText(getActivity(), getResources().getString(R.string.connectTv_first), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

	}
	public void onEventMainThread(OneKeyAccelerateBeginEvent event) {
		Log.i("MultiScreenHelper", "OneKeyAccelerate: onOneKeyAccelerateBeginEvent();");
		if( event.isOK() ){
			startAccelerating();
			
			accelerateThread = new AccelerateThread();
			accelerateThread.start();
		}
		
	}
	public void onEventMainThread(OneKeyAccelerateEndEvent event) {
		Log.i("MultiScreenHelper", "OneKeyAccelerate: onOneKeyAccelerateEndEvent();");
		long size = event.getMemSize();
		Log.i(TAG, "OneKeyAccelerate: size" + size);
		showFreeMemory(size);
		
		// Sets the flag that releases the thread's hold at 90 percent and raises its step to 4.
		accelerateThread.accOver();
	}

	@SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler(){
	    @Override
	    public void handleMessage(Message msg) {
		switch (UI_MSG.values()[msg.what]) {
		case ONEKEYACC_PROGRESS:
		    int progress = msg.arg1;
		    showPercent(progress);
		    // Only the final step ends the run, so the timeout stays armed while the thread holds
		    // at 90.
		    if(progress==100){
			uiHandler.removeMessages(UI_MSG.ACC_TIMEOUT.ordinal());
		    switchAccelerated();
		    }
		    break;
		case ACC_TIMEOUT:
		    Log.d(TAG, "Handler："+UI_MSG.values()[msg.what]+"，加速超时。");
		    Toast.makeText(getActivity(), getString( R.string.tool_acc_out_time), Toast.LENGTH_SHORT).show();
		    if(accelerateThread!=null)
			accelerateThread.running = false;
		    if(getActivity()!=null)
			getActivity().finish();
		    break;
		default:
		    break;
		}
		
	    }
	    
	};
	
	/**
	 * Counts i from 1 to 100, posting each value and sleeping 50 ms, so reaching 90 at step 1
	 * takes about 4.5 s. Above 90 it holds i at 90 until accOver raises the step to 4; the next
	 * pass lands on 94, is set to 100 and posted, and the loop ends at 104. If accOver comes
	 * early, e.g. at 40, the steps run 44, 48 ... 88, 92, and the jump to 100 follows the same
	 * way.
	 */
	private class AccelerateThread extends Thread{
		
		private volatile boolean running = true;
		
		private volatile boolean finishing = false;
		
		private volatile int step = 1;
		
		public void accOver(){
			finishing = true;
			step = 4;
		}
		
		@Override
		public void run() {
			for (int i=1; running && i<=100; i+=step) {
				// hold at 90% until the end event arrives
				if( i>90 ){
					if( finishing==false ){
						i = 90;
						continue;
					}else{
						i = 100;
					}
				}
				
				Message msg = new Message();
				msg.what = UI_MSG.ONEKEYACC_PROGRESS.ordinal();
				msg.arg1 = i;
				uiHandler.sendMessage( msg );
				
				// Checked after posting, so a timeout that clears running stops the thread before
				// its next sleep.
				if( running == false  ){
					break;
				}
				
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			super.run();
		}
	}
}
