/*
 * Thread that injects one BACK key press and release through Instrumentation. The synchronous send
 * cannot be called on the main thread, so it runs on this thread.
 */
package com.belretro.androidcore.f;

import android.app.Instrumentation;
import android.view.KeyEvent;

final class KeyDownThread extends Thread
{
    private final int keyCode;

    KeyDownThread()
    {
        this.keyCode = KeyEvent.KEYCODE_BACK;
    }
    
    @Override
    public final void run()
    {
        new Instrumentation().sendKeyDownUpSync(keyCode);
    }
}
