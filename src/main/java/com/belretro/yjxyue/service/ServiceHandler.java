/*
 * Carries out UI-side work for the service on this handler's thread, switching on msg.what: a
 * toast, a command result or chat event forwarded to the current activity, an AutoLoginTask, or a
 * sound size report. Work aimed at an activity is dropped when the top activity is not of the
 * expected type.
 */
package com.belretro.yjxyue.service;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.belretro.androidcore.AppManager;
import com.belretro.androidcore.activity.BaseActivity;
import com.belretro.androidcore.f.ToastUtil;
import com.belretro.yjxyue.activity.ChatPageActivity;
import com.belretro.yjxyue.task.AutoLoginTask;

import org.json.JSONObject;

final class ServiceHandler extends Handler {
    @Override
    public final void handleMessage(Message msg) {
        switch(msg.what){
            case 2:
                // Expects a String in obj and passes arg1 through unchanged; SendMessageCallback
                // posts these with arg1 0.
                ToastUtil.showToast(MainService.instance,(String)msg.obj,msg.arg1);
                break;
            case 3:
                // Forwards arg1 together with obj, which must be a JSONObject.
                Activity currentPage= AppManager.getInstance().currentActivity();
                if(currentPage instanceof BaseActivity){
                    ((BaseActivity)currentPage).handleCmdResult(msg.arg1, (JSONObject) msg.obj);
                }
                break;
            case 4:
                // obj must hold the Message that AutoLoginTask receives as its single argument.
                new AutoLoginTask(MainService.instance).execute(new Message[]{(Message)msg.obj});
                break;
            case 5:
                Activity topActivity=AppManager.getInstance().currentActivity();
                if(topActivity instanceof ChatPageActivity){
                    ((ChatPageActivity)topActivity).onNewMessageReceived();
                }
                break;
            case 6:
                Activity topPage = AppManager.getInstance().currentActivity();
                if(topPage instanceof ChatPageActivity) {
                    ((ChatPageActivity) topPage).onMessageSent();
                }
                break;
            case 1:
                // Like cases 2 and 4, relies on the static MainService.instance being set.
                MainService.reportSoundSize(MainService.instance);
                break;
            default:
                break;
        }
    }
}
