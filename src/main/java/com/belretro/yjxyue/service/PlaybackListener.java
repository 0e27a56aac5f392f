/*
 * Supplies a PlayerListener that ignores progress, only logs on completion, and always reports
 * stream type 0.
 */
package com.belretro.yjxyue.service;

import com.belretro.androidcore.f.Logger;
import com.belretro.yjxyue.audio.PlayerListener;

final class PlaybackListener implements PlayerListener {
    @Override
    public final void onProgress(int position, int duration) {

    }
    @Override
    public final void onCompletion() {
        Logger.debug("MainService","onCompletion");
    }
    @Override
    public final int getStreamType(){
        return 0;
    }
}
