/*
 * Decides what follows each push test result: another test on the service's pushTestExecutor, a
 * ten-minute polling schedule, or MainService.onStartFailed. It reads the static
 * MainService.startAttempts that PushTestThread raises before each request, so the result of the
 * fourth attempt, with the counter at 4, ends in onStartFailed whatever it says.
 */
package com.belretro.yjxyue.service;

import android.os.Message;

import com.belretro.yjxyue.network.ResultListener;
import com.belretro.yjxyue.push.PushPrefs;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

final class PushTestCallback implements ResultListener {
    final PushTestThread pushThread;
    PushTestCallback(PushTestThread pushThread){
        this.pushThread=pushThread;
    }
    @Override
    public final void onResult(int errCode, JSONObject data, Message request) {
        if(errCode==0){
            try{
                // Waits five seconds on the callback's thread before deciding, which spaces out
                // repeated tests.
                Thread.sleep(5000);
            }catch(InterruptedException e){
                e.printStackTrace();
            }
            if(MainService.startAttempts <= 3){
                // Only status 2 counts as push being usable; any other value starts another test.
                if(2 != PushPrefs.getStatus(pushThread.service)) {
                    pushThread.service.pushTestExecutor.submit(pushThread.service.pushTestThread);
                }else{
                    //推送可用时每10分钟定时拉取一次
                    if(pushThread.service.pollScheduler==null){
                        // Guarded by the null check above, so later successful results reuse the
                        // first scheduler; its first poll runs after 100 ms.
                        pushThread.service.pollScheduler = new ScheduledThreadPoolExecutor(1);
                        pushThread.service.pollScheduler.scheduleWithFixedDelay(new PollTask(this), 100, 10*60*1000, TimeUnit.MILLISECONDS);
                    }
                }
            }else{
                pushThread.service.onStartFailed();
            }
        }else{
            if(MainService.startAttempts <= 3){
                pushThread.service.pushTestExecutor.submit(pushThread.service.pushTestThread);
            }else{
                pushThread.service.onStartFailed();
            }
        }

    }
}
