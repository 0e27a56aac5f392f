/*
 * Each run queues a message with what 16, no payload and 5 through
 * MainService.handleStorageMessage; PushTestCallback schedules it every ten minutes.
 */
package com.belretro.yjxyue.service;

import com.belretro.yjxyue.model.MessagePool;

final class PollTask implements Runnable {
    final PushTestCallback callback;
    PollTask(PushTestCallback callback){
        this.callback = callback;
    }
    @Override
    public final void run() {
        MainService.handleStorageMessage(1, MessagePool.obtain(16, null, 5));
    }
}
