/*
 * Callback that DownloadThread invokes on its own thread after a download returns 0.
 */
package com.belretro.androidcore.e;

public interface SuccessCallback
{
    public void onSuccess();
}
