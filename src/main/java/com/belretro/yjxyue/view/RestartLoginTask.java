package com.belretro.yjxyue.view;

import android.content.Intent;

import com.belretro.androidcore.AppManager;
import com.belretro.androidcore.e.DialogTask;
import com.belretro.yjxyue.activity.ChatPageActivity;
import com.belretro.yjxyue.activity.LoginActivity;
import com.belretro.yjxyue.service.MainService;

/**
 * Waits in the background for logout, then stops MainService and returns to the login screen.
 */
final class RestartLoginTask extends DialogTask {

    final MoreDialog host;

    RestartLoginTask(MoreDialog host) {
        this.host = host;
    }

    // polls up to 10 times, restarting the wait if interrupted
    private Void waitForReady() {
        int i = 0;
        while(true) {
            try {
                // Exits once loggedOut and locked are both set, or after 10 sleeps of 300 ms,
                // about 3 s in all; the counter is kept across interrupts, so the total stays
                // bounded.
                while (!(i >= 10 || (host.loggedOut && MoreDialog.locked))) {
                    ++i;
                    Thread.sleep(300L);
                }
                return null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return waitForReady();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The service is stopped before login starts, so the new login screen never runs alongside
        // the old service.
        super.onPostExecute(result);

        Intent mainServiceIntent = new Intent(host.activity, MainService.class);

        host.activity.stopService(mainServiceIntent);

        Intent loginPageIntent = new Intent(host.activity, LoginActivity.class);
        host.activity.startActivity(loginPageIntent);
        host.activity.finish();

        // ChatPageActivity is closed too, so Back from login cannot return to a logged-out chat.
        AppManager.getInstance().finishActivity(ChatPageActivity.class);
    }
}
