/*
 * Wraps one MediaRecorder in a small state machine in which each step runs only from the expected
 * RecorderState and otherwise moves to ERROR, which no method leaves. The instance is single-use,
 * since stop releases the MediaRecorder and leaves STOPPED.
 */
package com.belretro.androidcore.audio;

import android.media.MediaRecorder;

import com.belretro.androidcore.f.Logger;

/**
 * 用MediaRecorder从麦克风录音到AMR文件：create、setOutputPath、prepare、start、stop，
 * 顺序不对时状态变为ERROR。
 */
public final class AudioRecorder
{
	private MediaRecorder mediaRecorder;
	private String outputPath;
	private RecorderState state;

	/**
	 * @param compressed 压缩录音（AMR），只支持压缩录音
	 */
	public static AudioRecorder create(Boolean compressed)
	{
		return new AudioRecorder();
	}

	private AudioRecorder()
	{
		try
		{
			mediaRecorder = new MediaRecorder();
			// Sets the source first, then the output format, then the encoder, the order
			// MediaRecorder requires.
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			state = RecorderState.INITIALIZING;
		}
		catch (Exception e)
		{
			Logger.error("AudioRecorder", "create", "初始化录音出错：" + e);
			state = RecorderState.ERROR;
		}
	}

	public RecorderState getState()
	{
		return state;
	}

	public void setOutputPath(String path)
	{
		// Outside INITIALIZING the path is ignored without changing state.
		if (state == RecorderState.INITIALIZING)
		{
			outputPath = path;
			mediaRecorder.setOutputFile(path);
		}
	}

	public void prepare()
	{
		try
		{
			if (state == RecorderState.INITIALIZING && outputPath != null)
			{
				mediaRecorder.prepare();
				state = RecorderState.READY;
			}
			else
			{
				state = RecorderState.ERROR;
			}
		}
		catch (Exception e)
		{
			Logger.error("AudioRecorder", "prepare", "准备录音出错：" + e);
			state = RecorderState.ERROR;
		}
	}

	public void start()
	{
		if (state == RecorderState.READY)
		{
			mediaRecorder.start();
			state = RecorderState.RECORDING;
		}
		else
		{
			state = RecorderState.ERROR;
		}
	}

	/**
	 * 当前的最大振幅（自上次调用以来），不在录音时为0
	 */
	public int getAmplitude()
	{
		if (state == RecorderState.RECORDING)
		{
			return mediaRecorder.getMaxAmplitude();
		}
		return 0;
	}

	/**
	 * 停止录音并释放MediaRecorder
	 */
	public void stop()
	{
		if (state == RecorderState.RECORDING)
		{
			try
			{
				// A failed stop is only logged; the recorder is still released and marked STOPPED.
				mediaRecorder.stop();
			}
			catch (Exception e)
			{
				Logger.error("AudioRecorder", "stop", "停止录音出错：" + e);
			}
			mediaRecorder.release();
			state = RecorderState.STOPPED;
		}
		else
		{
			// Calling stop in any other state does not release the MediaRecorder.
			state = RecorderState.ERROR;
		}
	}
}
