/*
 * Sends one push test request carrying the stored device token, user id and push message, and
 * hands the result to a new PushTestCallback. The attempt counter is raised first, so every run
 * counts, including one where building the URL fails.
 */
package com.belretro.yjxyue.service;

import android.os.Bundle;

import com.belretro.yjxyue.model.MessagePool;
import com.belretro.yjxyue.network.RequestDispatcher;
import com.belretro.yjxyue.network.UrlBuilder;
import com.belretro.yjxyue.push.PushPrefs;

import org.json.JSONException;

final class PushTestThread extends Thread{
    final MainService service;
    PushTestThread(MainService service){
        this.service=service;
    }
    @Override
    public final void run(){
        MainService.startAttempts++;
        Bundle params=new Bundle();
        params.putString("deviceToken",PushPrefs.getChannelId(service));
        params.putString("userId",PushPrefs.getUserId(service));
        params.putString("pushMsg",PushPrefs.getPushMsg(service));
        params.putInt("platform", 5);
        try {
            String requestUrl= UrlBuilder.buildUrl(service, "pushTest");
            // From here the retry decision moves to PushTestCallback once the result arrives.
            RequestDispatcher.postRequest(service,requestUrl, MessagePool.obtain(15, params, 5), new PushTestCallback(this));
        }catch (JSONException e){
            e.printStackTrace();
            //最多重试3次
            if(MainService.startAttempts <= 3){
                // Resubmits the service's shared pushTestThread instance, not this object.
                service.pushTestExecutor.submit(service.pushTestThread);
            }else{
                service.onStartFailed();
            }
        }
    }
}
