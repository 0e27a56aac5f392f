/*
 * Drains queued messages into MainService for as long as its running flag stays true.
 */
package com.belretro.yjxyue.service;

import android.os.Message;

import com.belretro.yjxyue.model.MessagePool;

/**
 * 服务运行期间每隔500毫秒检查消息池，有消息时进行分发
 */
final class MessageLoopThread extends Thread{
    final MainService service;
    MessageLoopThread(MainService service){
        this.service=service;
    }
    @Override
    public final void run(){
        while (service.running) {
            try {
                if(MessagePool.totalPooled() > 0) {
                    // handleStorageMessage with 2 and null returns the message passed to
                    // dispatchMessage; one message is taken per pass, so a backlog of 3 takes
                    // three half-second rounds.
                    Message msg = MainService.handleStorageMessage(2,null);
                    service.dispatchMessage(msg);
                }
                sleep(500);
                // Runs after every sleep, even when nothing was dispatched; an exception anywhere
                // in the pass is printed and the loop goes on.
                service.logoffWhenEnd();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
}
