package com.belretro.yjxyue.activity;

import android.app.Dialog;

import com.belretro.yjxyue.model.Child;

/**
 * Dialog action callback.
 */
public interface DialogActionCallback {
    /**
     * When some dialog action is performed, this method will be called.
     * @param dialog current dialog.
     * @param child associated child
     */
    void onDialogAction(Dialog dialog, Child child);
}
