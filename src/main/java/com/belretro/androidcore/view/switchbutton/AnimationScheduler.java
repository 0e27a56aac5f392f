/*
 * Posts one frame to the main thread's looper after 16 ms, about 62 frames per second; each call
 * schedules a single run.
 */
package com.belretro.androidcore.view.switchbutton;

import android.os.Handler;
import android.os.Looper;

/**
 * 动画帧调度：在主线程上每16毫秒执行一帧
 */
public final class AnimationScheduler
{
	/**
	 * 每帧的时长（毫秒），与SwitchButton每帧前进的时间一致
	 */
	private static final int FRAME_DURATION = 16;

	public static void schedule(Runnable frame)
	{
		new Handler(Looper.getMainLooper()).postDelayed(frame, FRAME_DURATION);
	}
}
