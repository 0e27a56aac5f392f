/*
 * States AudioRecorder moves through; once ERROR is reached it is never left.
 */
package com.belretro.androidcore.audio;

/**
 * AudioRecorder的状态
 */
public enum RecorderState
{
	INITIALIZING, READY, RECORDING, ERROR, STOPPED
}
