/*
 * Holds the view side of the one-key accelerate screen: three stacked layouts for before, during
 * and after acceleration, a ring progress bar, text for the percentage and the freed memory, and a
 * status field that the subclass reads. Subclasses supply event bus registration, the info
 * request, the start command and timeout cancelling. onCreateView wires the views, registers and
 * starts at once. Reaching the accelerated state requests fresh info and schedules a 3 s timer
 * whose message finishes the activity if the state is still accelerated.
 */
package com.obdano.multiscreenHelper.box.oneKeyAccelerate;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.box.oneKeyAccelerate.uiassistant.ActivityHandler;
import com.obdano.multiscreenHelper.box.oneKeyAccelerate.uiassistant.AnimatorBuilder;
import com.obdano.multiscreenHelper.box.oneKeyAccelerate.uiassistant.LoopProgressBar;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class OneKeyAccelerateFragmentUI extends Fragment implements View.OnClickListener {
	private static final String TAG = "CommonToolsFramentUINew";

	private ActionBar actionBar = null;
	
	private View rootView = null;
	
	/**
	 * 加速完成3秒后，返回。
	 */
	private TimerTask finishTask = null;
	private Timer finishTimer = null;
	/**
	 * 负责加速过程的环形进度条的转动
	 */
	private AnimatorBuilder animatorBuilder = null;
	/**
	 * 负责加速界面旋转图片的转动
	 */
	protected Animation rotateAnimation = null;
	/**
	 * 分别对应进场加速前，加速中，加速后的View
	 */
	private View initialLayout = null;//开始的UI
	private View acceleratingLayout = null;//一键加速中的UI
	private View acceleratedLayout = null;//加速完的UI
	/**
	 * 显示已用和总存储空间
	 */
	private TextView storageText = null;
	/**
	 * 加速前按钮
	 */
	protected ImageView centralRound = null;//一键加速页面的按钮
	protected LoopProgressBar progressBar = null; //环形进度条
	/**
	 * 加速中显示加速百分比
	 */
	private TextView percentText = null;
	private ImageView acceleratingRound = null;//一键加速中的背景图
	private ImageView acceleratingCentral = null;//一键加速中中间的按钮
	/**
	 * 加速后显示释放的内存
	 */
	private TextView releasedText = null;
	private ImageView acceleratedRound = null;//加速完的背景图
	
	/**
	 * 界面属性
	 */
	protected enum Status{
		INITIAL,
		ACCELERATING,
		ACCELERATED,
	}
	/**
	 * Changes to ACCELERATING in startAccelerating and to ACCELERATED in switchAccelerated; the
	 * subclass and the host activity base their actions on it.
	 */
	public Status status = Status.INITIAL;//初始的状态
	public static final int MSG_FINISH = 1000;
	public static final int MSG_PROGRESS = 1001;
	/**
	 * Handles MSG_FINISH posted by the timer task. It finishes only while the state is still
	 * accelerated and the fragment is attached, so a late message does nothing on a detached
	 * fragment.
	 */
	private Handler finishHandler = new ActivityHandler( getActivity() ){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_FINISH:
				if( status == Status.ACCELERATED ){
					if( getActivity() != null ){
						getActivity().finish();
					}
				}
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * 显示加速前的界面,initialLayout在最上层显示
	 */
	protected void switchInitial(){
		Log.v(TAG, "switchInitial");
		status = Status.INITIAL;

		requestAccelerateInfo();
		
		acceleratedLayout.setVisibility(View.GONE);
		acceleratingLayout.setVisibility(View.GONE);
		showPercent(0);
		initialLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 开始加速
	 */
	protected void startAccelerating(){
		status = Status.ACCELERATING;
		
		// The accelerating layout is shown over the initial one without hiding it, and the rotate
		// animation spins its background image.
		acceleratingLayout.setVisibility(View.VISIBLE);
		acceleratingRound.startAnimation(rotateAnimation);
		
		// The ring restarts from zero at each start.
		setProgressAngle(0);
	}
	
	/**
	 * 加速完成
	 */
	protected void switchAccelerated(){
		status = Status.ACCELERATED;

		// Clearing the animation stops the spin that startAccelerating began.
		acceleratingLayout.setVisibility(View.GONE);
		acceleratedLayout.setVisibility(View.VISIBLE);
		acceleratingRound.clearAnimation();
		
		// Requested after status becomes ACCELERATED, so the subclass applies the reply to the
		// ring and the storage text.
		requestAccelerateInfo();
		//加速完3秒中后自动返回
		scheduleFinish();
	}
	/**
	 * 设置角度
	 */
	protected void setProgressAngle(float angle){
		// Each call sets the target angle and restarts the ARC_PROGRESS_SURROUND animator on the
		// progress bar.
		animatorBuilder.setRotateAngle( angle );
		animatorBuilder.startAnimator(AnimatorBuilder.AnimatorType.ARC_PROGRESS_SURROUND);
	}
	
	
	public boolean isAccelerated(){
		return status == Status.ACCELERATED;
	}
	/**
	 * 设置加速完成后自动返回
	 */
	private void scheduleFinish() {
		finishTask = new TimerTask() {
			
			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.what = MSG_FINISH;
				finishHandler.sendMessage(msg);
			}
		};
		
		// Cancelling any earlier timer leaves at most one pending finish; new Timer(true) runs its
		// task on a daemon thread, so the timer does not keep the process alive.
		if (finishTimer != null) {
			finishTimer.cancel();
		}
		finishTimer = new Timer( true );
		finishTimer.schedule(finishTask, 3000);
	}
	
	protected abstract void registerEventBus();
	protected abstract void unregisterEventBus();
	protected abstract void cancelTimeoutMessage();
	protected abstract void requestAccelerateInfo();
	
	protected void showStorage(long storageUsedBytes, long storageTotalBytes) {
		// Formatter.formatFileSize renders both sizes in the device locale before they fill the
		// storage_status string.
		String usedStorage = Formatter.formatFileSize(getActivity(), storageUsedBytes);
		String totalStorage = Formatter.formatFileSize(getActivity(), storageTotalBytes);
		String text = String.format(getResources().getString( R.string.storage_status ), usedStorage, 
				totalStorage);
		
		storageText.setText(text);
	}

	protected abstract void startAccelerate();
	
	protected void showPercent(int percent) {
		percentText.setText(percent + "%");
	}
	protected void showFreeMemory(long memSize) {
		String sizeText = formatMemory(memSize);
		String text = String.format(getResources().getString( R.string.free_number_memory), 
				sizeText);
		
		releasedText.setText(text);
	}
	/**
	 * 对空间大小进行格式化
	 */
	private String formatMemory(long memorySize) {
		DecimalFormat format = new DecimalFormat("#");
		String sizeText = null;
		if (memorySize < 1*1024) {
			sizeText = format.format((double)memorySize)+"B";
		} else if (memorySize < 1*1024*1024) {
			sizeText = format.format(memorySize/(double)(1*1024))+"KB";
		} else if (memorySize < 1*1024*1024*1024) {
			sizeText = format.format(memorySize/(double)(1*1024*1024))+"MB";
		} else {
			sizeText = format.format(memorySize/(double)(1*1024*1024*1024))+"GB";
		}
		return sizeText;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated();");
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView();");
		rootView = inflater.inflate(
				R.layout.common_tools_fragment, container, false);
		
		findViews();
		registerEventBus();
		// Acceleration starts as soon as the view exists, after findViews has set the fields and
		// the bus is registered, so the begin event reaches the subclass.
		startAccelerate();
		
		return rootView;
	}
	

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// A hidden fragment stops receiving events; when it is shown again, fresh info is
		// requested and events resume.
		if (hidden) {
			unregisterEventBus();
		} else {
			requestAccelerateInfo();
			registerEventBus();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterEventBus();
		// Drops a pending timeout, so its message cannot show a toast or finish the activity after
		// the fragment is gone.
		cancelTimeoutMessage();
		if (finishTimer != null) {
			// Stops the finish timer, so its task does not post after destroy.
			finishTimer.cancel();
			finishTimer = null;
		}
	}

	private void findViews() {
		initialLayout = rootView.findViewById(R.id.commontools_fragment_top_layout_initial);
		acceleratingLayout = rootView.findViewById(R.id.commontools_fragment_top_layout_accelerating);
		acceleratedLayout = rootView.findViewById(R.id.commontools_fragment_top_layout_accelerated);
		//已用和总存储空间
		storageText = (TextView) rootView.findViewById(R.id.commontools_fragment_top_text_storageHasUsedAndTotal);
		//一键加速页面的按钮和加速的进度按钮
		centralRound = (ImageView) rootView.findViewById(R.id.commontools_fragment_top_central_round);
		progressBar = (LoopProgressBar) rootView.findViewById(R.id.commontools_fragment_top_loopprogresstool);
		centralRound.setOnClickListener( this );

		percentText = (TextView) rootView.findViewById(R.id.commontools_fragment_top_accelerating_textview_acceleratingpercentage);
		acceleratingRound = (ImageView) rootView.findViewById(R.id.commontools_fragment_top_imageview_acceleratinground);
		acceleratingCentral = (ImageView) rootView.findViewById(R.id.commontools_fragment_top_imageview_accelerating_central_round);
		acceleratingCentral.setAlpha( 1f);
		
		/**
		 * 加速后的界面
		 */
		releasedText = (TextView) rootView.findViewById(R.id.commontools_fragment_top_accelerated_textview_howMuchStorageReleased);
		acceleratedRound = (ImageView) rootView.findViewById(R.id.commontools_fragment_top_accelerated_imageview_round);
		acceleratedRound.setOnClickListener( this );
		
		// Built after progressBar is found because the animator drives that view, and
		// setProgressAngle relies on it.
		animatorBuilder = new AnimatorBuilder( getActivity(), progressBar );
		rotateAnimation = AnimationUtils.loadAnimation( getActivity(), R.anim.commontools_rotate);
	}



	@Override
	public void onClick(View v) {
		// Only the initial central button has an action here; taps on the accelerated ring fall
		// through to the default case.
		switch (v.getId()) {
		case R.id.commontools_fragment_top_central_round:
			startAccelerate();
			break;

		default:
			break;
		}
	}
}
