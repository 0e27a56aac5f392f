/*
 * Processes one page of older messages: each entry is stored as read, either by updating the local
 * row with the same net path or by saving it as new and announcing it with what 1. The oldest
 * sendTime in the page is saved per elder in the appConfig preferences. When the server reports
 * more pages, that time becomes the cursor of the next what-17 request, so paging walks backwards
 * until hasMore is false or a page gives no usable sendTime.
 */
package com.belretro.yjxyue.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;

import com.belretro.yjxyue.AppContext;
import com.belretro.yjxyue.dao.PutyFileDao;
import com.belretro.yjxyue.model.MessagePool;
import com.belretro.yjxyue.model.PutyFile;
import com.belretro.yjxyue.network.ResultListener;

import org.json.JSONArray;
import org.json.JSONObject;

final class SyncMessagesCallback implements ResultListener {
    final MainService service;
    SyncMessagesCallback(MainService service){
        this.service=service;
    }
    @Override
    public final void onResult(int errCode, JSONObject data, Message request) {
        if(errCode==0){
            boolean hasMore=data.optBoolean("hasMore",false);
            long oldestSendTime=0;
            JSONArray messages = data.optJSONArray("msgList");
            if(messages != null){
                for(int i=0;i<messages.length();i++){
                    JSONObject messageJson = messages.optJSONObject(i);
                    //存储离线消息，并发送消息分发
                    long sendTime = messageJson.optLong("sendTime",0l);
                    // Keeps the smallest non-zero sendTime seen so far; a message with no sendTime
                    // is skipped. Example: 300, 200, 0, 250 gives 200.
                    if(sendTime > 0 && (sendTime < oldestSendTime || oldestSendTime == 0)){
                        oldestSendTime = sendTime;
                    }
                    PutyFile message = PutyFile.fromJson(messageJson);
                    // Marked read before the lookup so that a newly saved row is stored as read as
                    // well.
                    message.markRead();
                    PutyFileDao putyFileDao = PutyFileDao.create(service);
                    PutyFile existMessage = putyFileDao.getByPath(message.getNetPath());
                    // A known row keeps its local fields and only takes the ids, the read flag
                    // and, for type 1, the text; it is not announced again.
                    if(existMessage != null){
                        existMessage.setMsgId(message.getMsgId());
                        existMessage.setFromId(message.getFromId());
                        existMessage.setToId(message.getToId());
                        existMessage.markRead();
                        if(1 == existMessage.getType()){
                            existMessage.setText(message.getText());
                            existMessage.markDone();
                        }
                        putyFileDao.save(existMessage);
                        continue;
                    }

                    long newRowId = putyFileDao.save(message);
                    // -1 means the insert failed, so the message gets no id and is not passed on.
                    if(newRowId != -1){
                        message.setId(newRowId);
                        MainService.handleStorageMessage(1, MessagePool.obtain(1, message, 5));
                    }
                }
                // An empty page, or one with no sendTimes, leaves the stored cursor as it was and
                // stops paging even when hasMore is true.
                if(oldestSendTime > 0){
                    // The elder id is part of the key so each elder keeps its own cursor, e.g.
                    // elder 7 uses oldestSendTime7.
                    String key = "oldestSendTime" + AppContext.getElderId();
                    SharedPreferences prefs = service.getSharedPreferences("appConfig",Context.MODE_PRIVATE);
                    // commit writes synchronously, so the cursor is stored before the next page is
                    // requested.
                    prefs.edit().putLong(key,oldestSendTime).commit();
                    if(hasMore){
                        Bundle requestData = new Bundle();
                        requestData.putLong("sendTime",oldestSendTime);
                        MainService.handleStorageMessage(1, MessagePool.obtain(17, requestData, 5));
                    }
                }
            }
        }
    }
}
