/*
 * Processes one page of pulled messages: each entry is parsed into a PutyFile, then either merged
 * into the local row with the same net path or saved as new and announced through
 * MainService.handleStorageMessage with what 1. An empty page, when the elder has no stored
 * messages at all, queues a what-17 request instead. When the server reports more pages, the
 * newest sendTime seen becomes the cursor of a what-16 request, so paging goes on until hasMore is
 * false.
 */
package com.belretro.yjxyue.service;

import android.os.Bundle;
import android.os.Message;

import com.belretro.androidcore.f.CommonUtil;
import com.belretro.yjxyue.AppContext;
import com.belretro.yjxyue.dao.PutyFileDao;
import com.belretro.yjxyue.model.MessagePool;
import com.belretro.yjxyue.model.PutyFile;
import com.belretro.yjxyue.network.ResultListener;

import org.json.JSONArray;
import org.json.JSONObject;

final class PullMessagesCallback implements ResultListener {
    final MainService service;
    PullMessagesCallback(MainService service){
        this.service=service;
    }
    @Override
    public final void onResult(int errCode, JSONObject data, Message request){
        if(errCode==0){
            boolean hasMore=data.optBoolean("hasMore",false);
            // Tracked only while hasMore is true; left at 0 otherwise, which also suppresses the
            // follow-up request at the end.
            long latestSendTime=0;
            JSONArray messages = data.optJSONArray("msgList");
            if(messages==null||messages.length()==0){
                PutyFileDao putyFileDao = PutyFileDao.create(service);
                Long msgCount = putyFileDao.getMsgCount(AppContext.getElderId());
                // Only a completely empty local store triggers what 17; an empty page while
                // messages are already stored ends without any request.
                if(0 == msgCount){
                    MainService.handleStorageMessage(1, MessagePool.obtain(17, null, 3));
                }
            }else{
                for(int i=0;i<messages.length();i++){
                    JSONObject messageJson = messages.optJSONObject(i);
                    //存储离线消息，并发送消息分发
                    if(hasMore){
                        long sendTime = messageJson.optLong("sendTime",0l);
                        // Keeps the largest sendTime in the page; for 100, 300, 200 the cursor
                        // ends at 300.
                        if(sendTime > latestSendTime){
                            latestSendTime = sendTime;
                        }
                    }
                    PutyFile message = PutyFile.fromJson(messageJson);
                    PutyFileDao putyFileDao = PutyFileDao.create(service);
                    PutyFile existMessage = putyFileDao.getByPath(message.getNetPath());
                    // A row with this net path already exists, so it only takes the ids, and the
                    // text for type 1, and is not announced as new again.
                    if(existMessage != null){
                        existMessage.setMsgId(message.getMsgId());
                        existMessage.setFromId(message.getFromId());
                        existMessage.setToId(message.getToId());
                        if(1 == existMessage.getType()){
                            existMessage.setText(message.getText());
                            existMessage.markDone();
                        }
                        putyFileDao.save(existMessage);
                        // A message already read locally gets a what-14 request keyed by msgId,
                        // else by netPath; with neither there is nothing to identify it, so the
                        // loop skips to the next entry.
                        if(existMessage.isRead() == 1){
                            Bundle readParams = new Bundle();
                            if(!CommonUtil.isBlank(message.getMsgId())){
                                readParams.putString("msgId",message.getMsgId());
                            }else if(!CommonUtil.isBlank(message.getNetPath())){
                                readParams.putString("netPath",message.getNetPath());
                            }else{
                                continue;
                            }
                            MainService.handleStorageMessage(1, MessagePool.obtain(14, readParams, 5));
                        }
                        continue;
                    }

                    long newRowId = putyFileDao.save(message);
                    // -1 means the save produced no row; the message then gets no id and is not
                    // passed on.
                    if(newRowId != -1){
                        message.setId(newRowId);
                        MainService.handleStorageMessage(1, MessagePool.obtain(1, message, 5));
                    }
                }

                if(hasMore && latestSendTime > 0){
                    Bundle requestData = new Bundle();
                    requestData.putLong("sendTime",latestSendTime);
                    MainService.handleStorageMessage(1, MessagePool.obtain(16, requestData, 5));
                }
            }
        }
    }
}
