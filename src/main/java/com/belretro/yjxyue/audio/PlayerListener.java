package com.belretro.yjxyue.audio;

/**
 * 声音播放的回调
 */
public interface PlayerListener {
	/**
	 * 播放进度
	 * @param position 当前位置（毫秒）
	 * @param duration 总时长（毫秒）
	 */
	public void onProgress(int position, int duration);

	/** 播放完成 */
	public void onCompletion();

	/** 播放所用的音频流类型 */
	public int getStreamType();
}
