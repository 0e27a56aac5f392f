/*
 * Records audio for LeaveWordsDialog as an AsyncTask: the worker thread creates and starts the
 * dialog's recorder writing to dialog.filePath, then polls every 100 ms while dialog.recording is
 * true, publishing elapsed time and half the amplitude. Progress updates the duration label and
 * level meter on the UI thread; when the loop ends the recorder is stopped and the status text and
 * meter are reset.
 */
package com.belretro.yjxyue.view;

import android.os.AsyncTask;
import android.text.format.DateFormat;

import com.belretro.androidcore.audio.AudioRecorder;
import com.belretro.androidcore.f.Logger;
import com.belretro.yjxyue.R;

final class RecordTask extends AsyncTask {
	final LeaveWordsDialog dialog ;
	RecordTask( LeaveWordsDialog dialog ) {
		this.dialog = dialog ;
	}
	private Void recordInBackground() {
		int duration = 0 ;
		// The recorder is kept on the dialog, so the dialog can reach the same instance while this
		// task runs.
		dialog.recorder = AudioRecorder.create( true ) ;
		dialog.recorder.setOutputPath( dialog.filePath ) ;
		dialog.recorder.prepare();
		dialog.recorder.start();
		while( dialog.recording ) {
			try {
				Thread.sleep( 100 ) ;
				duration += 100 ;
				// The Integer[] itself becomes the varargs array, so onProgressUpdate can cast
				// values back to Integer[]; after five passes duration is 500.
				publishProgress( new Integer[] { duration , dialog.recorder.getAmplitude() /2 } ) ;
			} catch ( InterruptedException e ) {
				e.printStackTrace() ;
			} 
			// recording is limited to one minute
			if( duration >= 60*1000 ) {
				// From 60000 ms, after 600 passes, stopRecord is called on each further pass for
				// as long as dialog.recording stays true.
				dialog.stopRecord() ;
			}
		}
		dialog.recorder.stop() ;
		return null ;
	}
	@Override
	protected final Object doInBackground( Object ... params ) {
		return recordInBackground();
	}
	@Override
	protected final void onPostExecute( Object result ) {
		super.onPostExecute( result ) ;
		// Runs on the UI thread after the recorder has stopped: shows the stopped status and
		// empties the level meter.
		dialog.captureStatus.setText( R.string.leave_words_layout_capture_status_stoped );
		dialog.clipDrawable.setLevel( 0 );
	}
	@Override
	protected final void onProgressUpdate( Object ... values ) {
		Integer[] vs = ( Integer[] )values ;
		super.onProgressUpdate( vs ) ;
		// Formats elapsed milliseconds as minutes and seconds, so 65000 shows 01:05; vs[1] sets
		// the ClipDrawable level, whose full range is 0 to 10000.
		dialog.durationLabel.setText( DateFormat.format( "mm:ss",vs[0].intValue() ) ) ;
		dialog.clipDrawable.setLevel( vs[1] );
		Logger.log("RecordDialog","onProgressUpdate","values[0] = "+vs[0]+"，" +
				" values[1] = "+vs[1] ) ;
	}
}
