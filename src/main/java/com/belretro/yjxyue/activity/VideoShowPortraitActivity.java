/*
 * Uses the same layout and view ids as VideoShowActivity, but wires its own listener classes, and
 * plays a local file named by the launch intent. A blank or missing path shows a non-cancelable
 * notice dialog whose listener handles exit. Otherwise the view gets error, touch, completion and
 * media-controller wiring, and a duration runnable is posted after 800 ms. The static helpers
 * start or pause playback and keep the play button's selected state and text matched to it.
 */
package com.belretro.yjxyue.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.belretro.androidcore.activity.BaseActivity;
import com.belretro.androidcore.f.CommonUtil;
import com.belretro.yjxyue.R;
import com.belretro.yjxyue.service.MainService;
import com.belretro.yjxyue.stat.TrackEvent;
import com.belretro.yjxyue.view.NoticeDialog;

import java.io.File;

/**
 * 视屏详情显示界面，竖屏
 */
public class VideoShowPortraitActivity extends BaseActivity {

	/**
	 * 视频组件
	 */
	VideoView videoView;

	/**
	 * 回退按钮
	 */
	private Button backButton;

	/**
	 * 播放/暂停按钮
	 */
	Button playButton;

	/**
	 * 当前播放时间
	 */
	TextView currentTimeView;

	/**
	 * 总时长
	 */
	TextView totalTimeView;

	/**
	 * 播放进度
	 */
	ProgressBar progressBar;

	/**
	 * Pausing clears the selected state and shows the play label, the inverse of startPlayback.
	 */
	static void pausePlayback(VideoShowPortraitActivity activity) {
		activity.videoView.pause();
		activity.playButton.setSelected(false);
		activity.playButton.setText(R.string.play_with_space);
	}

	/**
	 * Total time is rounded up to whole seconds before formatting: a 9001 ms video gives 9.001,
	 * which rounds up to 10, shown as 00:10. Each call also starts a new portrait progress thread.
	 */
	static void startPlayback(VideoShowPortraitActivity activity) {
		activity.videoView.start();
		activity.playButton.setSelected(true);
		activity.playButton.setText(R.string.pause_with_space);
		// 总时长向上取整到秒
		activity.totalTimeView.setText(DateFormat.format("mm:ss",
				(long) (Math.ceil(1.0 * activity.videoView.getDuration() / 1000.0) * 1000.0)));
		new VideoPortraitProgressThread(activity).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_show);

		videoView = (VideoView) findViewById(R.id.activity_video_show_main);

		backButton = (Button) findViewById(R.id.activity_video_show_goback_btn);
		backButton.setOnClickListener(new VideoPortraitBackClickListener(this));

		playButton = (Button) findViewById(R.id.activity_video_show_play_btn);
		playButton.setOnClickListener(new VideoPortraitPlayPauseClickListener(
				this));

		currentTimeView = (TextView) findViewById(R.id.activity_video_show_currenttime);

		totalTimeView = (TextView) findViewById(R.id.activity_video_show_totaltime_label);

		progressBar = (ProgressBar) findViewById(R.id.activity_video_show_progressBar);

		Intent intent = getIntent();

		String videoPath = intent.getStringExtra("videoPath");

		// With setCancelable(false), back presses and outside touches do not dismiss the dialog,
		// so leaving goes through VideoShowExitListener.
		if (CommonUtil.isBlank(videoPath) || !new File(videoPath).exists()) {

			NoticeDialog noticeDialog = new NoticeDialog(this, "抱歉，找不到文件，播放失败。",
					new VideoShowExitListener(this));
			noticeDialog.setCancelable(false);
			noticeDialog.show();
		} else {

			// 加载本地视频文件
			videoView.setVideoPath(videoPath);
			videoView.setOnErrorListener(new VideoPlayErrorListener(this));

			// 播放器控制器
			MediaController mediaController = new MediaController(this);
			videoView.setMediaController(mediaController);
			videoView.setOnTouchListener(new VideoTouchBlocker(this));

			videoView
					.setOnCompletionListener(new VideoPortraitCompletionListener(
							this, videoPath));

			videoView.requestFocus();
			// The duration runnable is posted through the inherited handler with the same 800 ms
			// delay.
			handler.postDelayed(new VideoDurationUpdater(this), 800);
		}
	}

	@Override
	protected void onStop() {
		MainService.recordEvent(this, TrackEvent.ON_STOP_STATE);
		super.onStop();
	}
}
