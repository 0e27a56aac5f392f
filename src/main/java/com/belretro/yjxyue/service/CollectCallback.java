/*
 * Handles the server reply to a collect or uncollect request and, on success, writes the new state
 * to the local PutyFileDao row. The row id and flag come from the Bundle sent with the request,
 * and the collect id comes from the reply's msgId.
 */
package com.belretro.yjxyue.service;

import android.os.Bundle;
import android.os.Message;

import com.belretro.androidcore.f.Logger;
import com.belretro.yjxyue.dao.PutyFileDao;
import com.belretro.yjxyue.network.ResultListener;

import org.json.JSONObject;

final class CollectCallback implements ResultListener {
    final MainService service;
    CollectCallback(MainService service){
        this.service=service;
    }
    @Override
    public final void onResult(int errCode, JSONObject data, Message request) {
        if(errCode==0) {
            Logger.info("MainService", "collect", "收藏或取消收藏成功");
            Bundle requestData = (Bundle) request.obj;
            Long putyFileId = requestData.getLong("id", -1l);
            int isCollect = requestData.getInt("isCollect", -1);
            String collectId = data.optString("msgId", null);
            // -1 is the default used above when the Bundle lacks a key, so a request missing
            // either value leaves the database untouched.
            if(-1 != putyFileId && isCollect != -1) {
                PutyFileDao.create(service).updateCollected(putyFileId, isCollect, collectId);
            }
        }
    }
}
