/*
 * Sets the static skipSplash flag, which StartWaitTask polls to know that the splash wait is over.
 */
package com.belretro.yjxyue.activity;

/**
 * 闪屏显示满2.5秒后置位，等待闪屏的任务随后继续
 */
final class StartFlagRunnable implements Runnable {

	final StartActivity activity;

	StartFlagRunnable(StartActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		StartActivity.skipSplash = true;
	}
}
