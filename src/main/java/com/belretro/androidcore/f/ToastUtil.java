/*
 * Shows a centred toast whose view is inflated from the custom_toast layout, with the text placed
 * in its toast_text view. The two overloads differ only in taking a string resource id or plain
 * text. duration goes to Toast.setDuration, usually LENGTH_SHORT or LENGTH_LONG.
 */
package com.belretro.androidcore.f;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belretro.androidcore.LayoutIds;
import com.belretro.androidcore.ViewIds;

public final class ToastUtil
{
    public static void showToast(Context context, int resid, int duration)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With a null parent, the layout parameters on the layout's root are not applied.
        View layout = inflater.inflate(LayoutIds.custom_toast, null);
        // The cast requires toast_text to be a TextView in that layout.
        TextView textView = (TextView)layout.findViewById(ViewIds.toast_text);
        textView.setText(resid);

        // Building the Toast and calling setView replaces the default toast view. Like any toast,
        // this needs a thread with a Looper.
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(layout);
        toast.setDuration(duration);
        toast.show();
    }

    /**
     * Same steps as the resource-id overload, but with literal text.
     */
    public static void showToast(Context context, String text, int duration)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(LayoutIds.custom_toast, null);
        TextView textView = (TextView)layout.findViewById(ViewIds.toast_text);
        textView.setText(text);

        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(layout);
        toast.setDuration(duration);
        toast.show();
    }
}
