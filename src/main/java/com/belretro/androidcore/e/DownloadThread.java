/*
 * Background thread that downloads the file named by the Bundle's "url" entry to its "localPath"
 * entry through the shared FileDownloader. result stays -1 when either entry is blank. Otherwise
 * it holds downloadFile's return value, and the callback runs on this thread only when that value
 * is 0.
 */
package com.belretro.androidcore.e;

import android.os.Bundle;

import com.belretro.androidcore.net.FileDownloader;
import com.belretro.androidcore.f.CommonUtil;

public final class DownloadThread extends JsonThread
{
    private Bundle params = null;
    /**
     * Public so a starting thread can read the outcome after join; -1 means no download was tried.
     */
    public int result = -1;
    private SuccessCallback callback = null;

    public DownloadThread(Bundle params, SuccessCallback callback)
    {
        this.params = params;
        this.callback = callback;
    }

    @Override
    public final void run()
    {
        // Runs Thread.run through JsonThread; with no Runnable target this does nothing.
        super.run();

        String url = params.getString("url");
        if (CommonUtil.isBlank(url))
        {
            return;
        }

        String localPath = params.getString("localPath");
        if (CommonUtil.isBlank(localPath))
        {
            return;
        }

        result = FileDownloader.getInstance().downloadFile(url, localPath);

        if (callback != null)
        {
            if (result == 0)
            {
                callback.onSuccess();
            }
        }
    }
}
