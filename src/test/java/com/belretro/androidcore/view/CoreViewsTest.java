/*
 * Checks that LoadingDialog and ToastUtil fill in their custom layouts. Robolectric shadows fetch
 * the latest dialog and toast shown from a real Activity, and the text views are looked up by ids
 * from ViewIds.
 */
package com.belretro.androidcore.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.belretro.androidcore.ViewIds;
import com.belretro.androidcore.f.ToastUtil;
import com.belretro.yjxyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CoreViewsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void loadingDialogShowsItsMessageOrTheDefault() {
        new LoadingDialog(activity, "正在登录").show();
        TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(ViewIds.loadingMessage);
        assertEquals("正在登录", text.getText().toString());

        // A message of only a space counts as blank, so the default loading string appears
        // instead.
        new LoadingDialog(activity, " ").show();
        text = (TextView) ShadowDialog.getLatestDialog().findViewById(ViewIds.loadingMessage);
        assertEquals(activity.getString(R.string.default_loading_message), text.getText().toString());
    }

    @Test
    public void toastsShowCentredInTheCustomLayout() {
        ToastUtil.showToast(activity, "已收藏", Toast.LENGTH_LONG);
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("已收藏", ((TextView) toast.getView().findViewById(ViewIds.toast_text)).getText().toString());
        // The toast is centred and keeps the duration passed in.
        assertEquals(Gravity.CENTER, toast.getGravity());
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());

        // The resource-id overload must resolve the string and show it in the same custom text
        // view.
        ToastUtil.showToast(activity, R.string.toast_login_fail, Toast.LENGTH_SHORT);
        assertTrue(ShadowToast.showedCustomToast(activity.getString(R.string.toast_login_fail), ViewIds.toast_text));
    }
}
