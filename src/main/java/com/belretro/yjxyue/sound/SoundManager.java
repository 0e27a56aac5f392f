/*
 * Process-wide singleton that plays one sound file at a time. play stops any current player,
 * prepares a new MediaPlayer synchronously and starts a thread that reports progress every 200 ms.
 * On completion the player is released before the listener is told. Every public method locks the
 * instance, as does the progress thread, so swapping players and reporting progress never
 * interleave.
 */
package com.belretro.yjxyue.sound;

import android.content.Context;
import android.media.MediaPlayer;

import com.belretro.androidcore.f.Logger;
import com.belretro.yjxyue.audio.PlayerListener;

/**
 * 声音播放管理：按设置的音量（0-10）播放语音
 */
public final class SoundManager {

	private static SoundManager instance = null;

	/**
	 * Volume before init; play uses level / 10 for both channels, so 7 gives 0.7.
	 */
	private int level = 7;
	private PlayerListener listener;
	private MediaPlayer player;

	public static synchronized SoundManager getInstance() {
		if (instance == null) {
			instance = new SoundManager();
		}
		return instance;
	}

	/**
	 * 设置音量等级和回调
	 * @param level 0-10
	 */
	public final synchronized void init(Context context, int level, PlayerListener listener) {
		this.level = level;
		this.listener = listener;
	}

	public final synchronized boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	/**
	 * 播放声音文件，正在播放的先停止
	 */
	public final synchronized void play(String path) {
		stop();
		// Captured once, so a later init does not redirect the callbacks of a sound already
		// playing.
		final PlayerListener l = listener;
		try {
			final MediaPlayer mp = new MediaPlayer();
			if (l != null) {
				// The stream type has to be set before prepare to take effect.
				mp.setAudioStreamType(l.getStreamType());
			}
			mp.setDataSource(path);
			mp.setVolume(level / 10f, level / 10f);
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer p) {
					stop();
					if (l != null) {
						l.onCompletion();
					}
				}
			});
			mp.prepare();
			mp.start();
			player = mp;
			new Thread() {
				@Override
				public void run() {
					// 播放期间每200毫秒报告一次进度
					while (true) {
						synchronized (SoundManager.this) {
							// The identity check comes first, so once stop or a newer play has
							// replaced this player, the loop ends without querying the released
							// one.
							if (player != mp || !mp.isPlaying()) {
								return;
							}
							if (l != null) {
								l.onProgress(mp.getCurrentPosition(), mp.getDuration());
							}
						}
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			}.start();
		} catch (Exception e) {
			// Failures are logged rather than thrown, so callers never get an exception from play.
			Logger.error("SoundManager", "play", e.toString());
			stop();
		}
	}

	/**
	 * 停止播放
	 */
	public final synchronized void stop() {
		if (player != null) {
			try {
				player.stop();
			} catch (Exception e) {
			}
			player.release();
			player = null;
		}
	}
}
