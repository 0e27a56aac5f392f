/*
 * A dialog that records a voice message for the recipient toId and then sends or discards it.
 * onCreate builds an AMR path from toId and the current time and, if a path is available, starts
 * RecordTask. The shared recording flag is cleared by stopRecord, sendRecording and the cancel and
 * close listeners. sendRecording waits for the recorder to report STOPPED and queues the file
 * through MainService, while cancel and close delete the file instead.
 */
package com.belretro.yjxyue.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belretro.androidcore.audio.AudioRecorder;
import com.belretro.androidcore.audio.RecorderState;
import com.belretro.androidcore.f.ToastUtil;
import com.belretro.yjxyue.AppContext;
import com.belretro.yjxyue.R;
import com.belretro.yjxyue.model.MessagePool;
import com.belretro.yjxyue.service.MainService;
import com.belretro.yjxyue.stat.AppPaths;

import java.io.File;

public final class LeaveWordsDialog extends Dialog {
    private Button closeButton;
    private Button leaveWordsTab;
    private Button cancelButton;
    private Button sendButton;

    TextView durationLabel;
    private ImageView micClip;
    TextView captureStatus;

    private String toId;

    /**
     * Starts true for a new dialog and is only ever cleared; package access lets the listeners and
     * the recording task share it.
     */
    boolean recording = true;

    AudioRecorder recorder;
    /**
     * Local path of the recording; it is null when AppPaths gave no path, and then recording never
     * starts and the send and discard paths skip the file.
     */
    String filePath;

    Context context;
    ClipDrawable clipDrawable;

    public LeaveWordsDialog(Context context, String toId){
        super(context, R.style.chatPageDialog);
        this.toId = toId;
        this.context = context;
    }

    /**
     * Ends the recording as clearing the recording flag does; RecordTask calls it at one minute.
     */
    final void stopRecord() {
        this.recording = false;
    }

    /**
     * Runs on the click thread from LeaveWordsSendListener, so the wait below can hold it for up
     * to 15 sleeps of 100 ms before sending and closing.
     */
    protected final void sendRecording() {
        int waitTime = 0;

        this.recording = false;
        // When there is no recorder the wait is skipped; otherwise it ends at STOPPED or once 1500
        // ms of sleep have been counted.
        while(this.recorder != null && waitTime < 1500) {
            if(this.recorder.getState() == RecorderState.STOPPED) {
                break;
            }

            try {
                Thread.sleep(100L);
                waitTime += 100;
            } catch (InterruptedException e) {
                // An interrupted sleep adds nothing to waitTime, so an interrupt extends the wait.
                e.printStackTrace();
            }
        }

        // With no recording (filePath null when storage was short) nothing is sent either.
        File recordFile = filePath == null ? null : new File(filePath);
        // A missing file means nothing is sent, but the dialog is still dismissed below.
        if(recordFile != null && recordFile.exists()) {
            AppContext.getPlatform();
            // content is the path AppPaths builds from the elder id, the recipient and the file
            // name, while source below keeps the local path.
            String content = AppPaths.getLeaveWordsPath(AppContext.getElderId(), this.toId, recordFile.getName());

            String fileLength = String.valueOf(recordFile.length());
            Bundle data = new Bundle();
            data.putString("toId", this.toId);
            // All values travel as strings in the Bundle; type 11 matches the first argument given
            // to MessagePool.obtain.
            data.putString("type", String.valueOf(11));
            data.putString("content", content);
            data.putString("size", fileLength);
            data.putString("source", filePath);

            MainService.handleStorageMessage(1, MessagePool.obtain(11, data, 5));
        }
        dismiss();
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.leave_words_dialog);
        this.leaveWordsTab = (Button) this.findViewById(R.id.leave_words_dialog_leave_words);
        this.leaveWordsTab.setSelected(true);

        this.closeButton = (Button) this.findViewById(R.id.leave_words_dialog_close);
        this.closeButton.setOnClickListener(new LeaveWordsCloseListener(this));

        this.cancelButton = (Button) this.findViewById(R.id.leave_words_layout_cancel);
        this.cancelButton.setOnClickListener(new LeaveWordsCancelListener(this));

        this.sendButton = (Button) this.findViewById(R.id.leave_words_layout_send);
        this.sendButton.setOnClickListener(new LeaveWordsSendListener(this));

        this.durationLabel = (TextView) this.findViewById(R.id.leave_words_layout_duration_label);
        this.micClip = (ImageView) this.findViewById(R.id.leave_words_layout_mic_clip);
        this.captureStatus = (TextView) this.findViewById(R.id.leave_words_layout_capture_status);
        // The mic image's drawable in leave_words_dialog must be a ClipDrawable for this cast to
        // succeed.
        this.clipDrawable = (ClipDrawable) this.micClip.getDrawable();

        String currentTime = String.valueOf(System.currentTimeMillis());
        // The current time in milliseconds goes with toId into the path, so each opening gets its
        // own file name.
        this.filePath = AppPaths.getAmrPath(toId, currentTime);
        // A null path means there is no room: a long toast says so and no recording starts, but
        // the dialog stays open until closed.
        if(this.filePath == null) {
            ToastUtil.showToast(this.context, "平板电脑存储空间不足，无法留言", Toast.LENGTH_LONG);
        }
        else{
            new RecordTask(this).execute(new Void[0]);
        }
    }
}
