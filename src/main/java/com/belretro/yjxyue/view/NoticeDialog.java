/*
 * A notice dialog that shows the given message with one confirm button. The button's
 * ActionDialogClickListener gets this dialog and, through package access, the
 * OnDialogActionListener passed to the constructor. The message is shown once in onCreate from the
 * text stored at construction.
 */
package com.belretro.yjxyue.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.belretro.yjxyue.R;

public final class NoticeDialog extends Dialog {
    private String message;
    private Button ensureButton;
    private TextView noticeView;

    /**
     * Package-private so click listeners in this package can read it when the confirm button is
     * pressed.
     */
    OnDialogActionListener listener;

    public NoticeDialog(Context context, String message, OnDialogActionListener listener){
        super(context, R.style.chatPageDialog);
        this.listener = listener;
        this.message = message;
    }
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.alert_dialog);
        this.noticeView = (TextView) this.findViewById(R.id.notice_message);
        noticeView.setText(this.message);
        this.ensureButton = (Button) this.findViewById(R.id.alert_ensure);

        // The confirm button's only behavior comes from this listener, which gets this dialog.
        ensureButton.setOnClickListener(new ActionDialogClickListener(this));
    }

}
