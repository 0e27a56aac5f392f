/*
 * Shows a dialog in the loading dialog theme whose text view shows the message given at
 * construction. The message is kept until onCreate, where a blank one is replaced by the default
 * loading string resource.
 */
package com.belretro.androidcore.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.belretro.androidcore.LayoutIds;
import com.belretro.androidcore.StringResources;
import com.belretro.androidcore.ThemeResources;
import com.belretro.androidcore.ViewIds;
import com.belretro.androidcore.f.CommonUtil;

/**
 * A dialog showing a message, or a default text when the message is blank
 */
public final class LoadingDialog extends Dialog {
    private String message;

    public LoadingDialog(Context context, String message) {
        super(context, ThemeResources.loadingDialog);
        this.message = message;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before findViewById, or the message view lookup finds nothing.
        setContentView(LayoutIds.loadingDialog);
        TextView messageView = (TextView) findViewById(ViewIds.loadingMessage);
        if (CommonUtil.isBlank(this.message)) {
            messageView.setText(StringResources.defaultLoadingMessage);
        } else {
            messageView.setText(this.message);
        }
    }
}
