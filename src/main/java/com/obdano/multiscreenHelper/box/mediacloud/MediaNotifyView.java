/*
 * Drives a compact media bar bound to a MainService.PlaybackController; the bar has a title, a
 * thumbnail, and play, previous, next, close and share buttons. initData fills the bar for one
 * MediaInfo. It loads a 90x90 thumbnail with Glide, builds the title from a type label and the
 * file name, and sets the play and share icons from the controller's looping and sharing flags.
 * Clicks go straight to the controller, and a tap on the thumbnail opens the matching preview
 * activity at the controller's current index. setPlayer must be called before initData or any
 * click, because both read the controller.
 */
package com.obdano.multiscreenHelper.box.mediacloud;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.receiver.MainService;

import java.io.Serializable;

public class MediaNotifyView implements View.OnClickListener {
	private Context context;
	private View rootView;

	private TextView titleView;
	private ImageView thumbView;
	private ImageView previousButton;
	private ImageView nextButton;
	/**
	 * The tag holds a Boolean saying whether playback is running. onClick reads it to choose
	 * between pause and resume, so every path that swaps the icon also sets the tag.
	 */
	private ImageView playButton;
	private ImageView closeButton;
	private ImageView cloudButton;
	private ImageView lineView;

	private MediaInfo mediaInfo;
	private MainService.PlaybackController player;

	public MediaNotifyView(Context context, View rootView) {
		this.context = context;
		this.rootView = rootView;

		bindViews(); // 初始化内部控件
	}

	private void bindViews() {
		titleView = (TextView) rootView.findViewById(R.id.media_notify_title);
		thumbView = (ImageView) rootView.findViewById(R.id.media_notify_img);

		nextButton = (ImageView) rootView.findViewById(R.id.media_notify_next_btn);
		previousButton = (ImageView) rootView.findViewById(R.id.media_notify_previous_btn);

		playButton = (ImageView) rootView.findViewById(R.id.media_notify_play_btn);
		closeButton = (ImageView) rootView.findViewById(R.id.media_notify_close_btn);
		cloudButton = (ImageView) rootView.findViewById(R.id.media_notify_cloud_btn);
		lineView = (ImageView) rootView.findViewById(R.id.media_notify_line);

		// Each call reapplies the background, padding and listeners, so the repeated call from
		// initData rebinds the same views.
		rootView.setBackgroundResource(R.drawable.media_control_bg);
		cloudButton.setVisibility(View.VISIBLE);
		nextButton.setOnClickListener(this);
		previousButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		cloudButton.setOnClickListener(this);
		thumbView.setOnClickListener(this);

		titleView.setTextColor(context.getResources().getColor(android.R.color.white));
		rootView.setPadding(10, 5, 10, 5);

		// Clicks on the bar background reach onClick but match no case, so they are consumed
		// without any action.
		rootView.setOnClickListener(this);

	}

	public void initData(MediaInfo mediaInfo) {
		bindViews(); // 初始化内部控件
		if (mediaInfo != null) {
			this.mediaInfo = mediaInfo;
			String typeTitle = context.getResources().getString(R.string.image);
			// Defaults to the playing state with the pause icon. Only an image whose controller is
			// not looping is switched back to the play icon.
			playButton.setTag(true);
			playButton.setImageDrawable(context.getResources().getDrawable(R.drawable.media_pause_btn_selector));
			lineView.setVisibility(View.VISIBLE);

			switch (mediaInfo.getType()) {
			case IMAGE:
				typeTitle = context.getResources().getString(R.string.image);

				Glide.with(context.getApplicationContext()).load("file:///" + mediaInfo.getAbsolutePath())
						.asBitmap().placeholder(R.drawable.media_image_empty).error(R.drawable.media_image_destroy)
						.override(90, 90).centerCrop().into(thumbView);

				if (!player.looping) {
					playButton.setTag(false);
					playButton.setImageDrawable(context.getResources().getDrawable(R.drawable.media_play_btn_selector));
				}
				break;

			case AUDIO:

				typeTitle = context.getResources().getString(R.string.music);

				Glide.with(context.getApplicationContext()).load(mediaInfo.getThumbPath())
						.placeholder(R.drawable.media_audio_empty).error(R.drawable.media_audio_empty).override(90, 90)
						.centerCrop().into(thumbView);

				cloudButton.setVisibility(View.VISIBLE);
				// Only audio sets the share icon from the controller's sharing flag; images and
				// video keep whatever icon the share button already shows.
				if (player.sharing) {
					cloudButton.setImageResource(R.drawable.media_control_share_on_btn);
				} else {
					cloudButton.setImageResource(R.drawable.media_control_share_off_btn);
				}

				break;

			case VIDEO:
				typeTitle = context.getResources().getString(R.string.video);

				Glide.with(context.getApplicationContext()).load("file:///" + mediaInfo.getAbsolutePath())
						.placeholder(R.drawable.media_video_empty).error(R.drawable.media_video_empty).override(90, 90)
						.centerCrop().into(thumbView);
				break;
			default:
				break;

			}

			// The title is formatted from the type label and the media name. It falls back to the
			// image label when the type matches no case.
			String title = context.getResources().getString(R.string.notify_title, typeTitle, mediaInfo.getName());
			titleView.setText(title);
		}
	}

	public void updateSharedBtnState(boolean isShared) {
		if (isShared) {
			cloudButton.setImageResource(R.drawable.media_control_share_on_btn);
		} else {
			cloudButton.setImageResource(R.drawable.media_control_share_off_btn);
		}
	}

	public void setPlayer(MainService.PlaybackController player) {
		this.player = player;
	}

	public void updatePlayBtnState(boolean isPlaying) {
		if (isPlaying) {
			playButton.setTag(true);
			playButton.setImageDrawable(context.getResources().getDrawable(R.drawable.media_pause_btn_selector));
		} else {
			playButton.setTag(false);
			playButton.setImageDrawable(context.getResources().getDrawable(R.drawable.media_play_btn_selector));
		}
	}

	@Override
	public void onClick(View v) {
		boolean isPlaying;
		switch (v.getId()) {
		case R.id.media_notify_play_btn:
			// The tag is flipped to the opposite of its current value and the icon is swapped
			// before the controller is told to pause or resume.
			isPlaying = (Boolean) v.getTag();

			if (isPlaying) {
				playButton.setTag(false);
				playButton.setImageDrawable(context.getResources().getDrawable(R.drawable.media_play_btn_selector));
				player.pause();
			} else {
				playButton.setTag(true);
				playButton.setImageDrawable(context.getResources().getDrawable(R.drawable.media_pause_btn_selector));
				player.resume();
			}
			playButton.setTag(!isPlaying);
			break;
		case R.id.media_notify_next_btn:
			player.next();
			break;

		case R.id.media_notify_previous_btn:
			player.previous();
			break;

		case R.id.media_notify_close_btn:
			// Hides the bar and stops any active share first, then releases the controller and
			// clears its media list.
			rootView.setVisibility(View.GONE);
			if (player.sharing) {
				player.stopShare();
			}
			player.release();
			player.mediaList = null;
			break;

		case R.id.media_notify_cloud_btn:
			// A tap while sharing turns sharing off without an online check. Turning it on needs
			// an online device, which is checked only when the application and device manager
			// exist.
			if (player.sharing) {
				cloudButton.setImageResource(R.drawable.media_control_share_off_btn);
				player.stopShare();
				return;
			}

			if (MyApplication.instance != null && MyApplication.instance.deviceManager != null) {
				if (!MyApplication.instance.deviceManager.getDevOnlineState()) {
					Toast.makeText(context, context.getString(R.string.no_connect_yet), Toast.LENGTH_SHORT).show();
					return;
				}
			}

			cloudButton.setImageResource(R.drawable.media_control_share_on_btn);
			player.share();

			break;

		case R.id.media_notify_img:
			// 打开对应的预览界面
			Intent intent = new Intent();
			// pos carries the controller's current index, so the preview opens at the item now
			// playing. Audio and video also pass the controller's media list, while images pass
			// none.
			intent.putExtra("pos", player.currentIndex);
			intent.putExtra("from_notify", true);
			String targetActivity = "com.obdano.multiscreenHelper.box.mediacloud.MediaImagePreActivity";
			switch (mediaInfo.getType()) {
			case IMAGE:
				targetActivity = "com.obdano.multiscreenHelper.box.mediacloud.MediaImagePreActivity";
				break;
			case AUDIO:
				intent.putExtra("list", (Serializable) player.mediaList);
				targetActivity = "com.obdano.multiscreenHelper.box.mediacloud.MediaAudioPreActivity";
				break;
			case VIDEO:
				intent.putExtra("list", (Serializable) player.mediaList);
				targetActivity = "com.obdano.multiscreenHelper.box.mediacloud.MediaVideoPreActivity";
				break;

			default:
				break;
			}
			// The activity is chosen by class-name string; the image preview is the default for
			// any type not listed.
			intent.setClassName(context, targetActivity);
			context.startActivity(intent);
			break;
		default:
			break;
		}
	}
}
