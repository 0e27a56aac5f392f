/*
 * Handles the reply to sending a leave message: success hands the reply and the original request
 * to a SendResultTask on the service's uploadExecutor, and failure posts a toast message through
 * MainService.uiHandler.
 */
package com.belretro.yjxyue.service;

import android.os.Message;

import com.belretro.androidcore.net.BasicHttpClient;
import com.belretro.yjxyue.model.MessagePool;
import com.belretro.yjxyue.network.ResultListener;

import org.json.JSONObject;

final class SendMessageCallback implements ResultListener {
    final MainService service;
    SendMessageCallback(MainService service){
        this.service=service;
    }
    @Override
    public final void onResult(int errCode, JSONObject data, Message request) {
        if(errCode==0){
            service.uploadExecutor.submit(new SendResultTask(this,data, request));
        }else{
            // The text depends on whether a network is currently reported; the 0 in arg1 is passed
            // on to ToastUtil by ServiceHandler's case 2.
            if(!BasicHttpClient.isNetworkAvailable(service)){
                MainService.uiHandler.sendMessage(MessagePool.obtain(2, "留言发送失败，网络暂不可用",0));
            }else{
                MainService.uiHandler.sendMessage(MessagePool.obtain(2, "留言发送失败，请检查是否联网正常",0));
            }
        }
    }
}
