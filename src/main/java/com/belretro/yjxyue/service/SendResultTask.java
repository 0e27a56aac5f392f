/*
 * Runs on uploadExecutor, taking msgId from the server reply and passing it with the original
 * request to MainService.sendLeaveMessage.
 */
package com.belretro.yjxyue.service;

import android.os.Message;

import org.json.JSONObject;

final class SendResultTask implements Runnable {
    final SendMessageCallback listener;
    private final JSONObject response;
    private final Message message;
    SendResultTask(SendMessageCallback listener,JSONObject response,Message message){
        this.listener=listener;
        this.response=response;
        this.message=message;
    }
    @Override
    public final void run() {
        // null when the reply has no msgId key.
        String msgId = response.optString("msgId",null);
        listener.service.sendLeaveMessage(message, msgId);
    }
}
