/*
 * Turns a single received message in the reply into a PutyFile and stores it unless a row with the
 * same net path already exists. Only a successful save, returning a row id other than -1, sets the
 * id and passes the message on through MainService.handleStorageMessage with what 1.
 */
package com.belretro.yjxyue.service;

import android.os.Message;

import com.belretro.yjxyue.dao.PutyFileDao;
import com.belretro.yjxyue.model.MessagePool;
import com.belretro.yjxyue.model.PutyFile;
import com.belretro.yjxyue.network.ResultListener;

import org.json.JSONObject;

final class ReceiveMessageCallback implements ResultListener {
    final MainService service;
    ReceiveMessageCallback(MainService service){
        this.service=service;
    }
    @Override
    public final void onResult(int errCode, JSONObject data, Message request) {
        if(errCode==0){
            PutyFile putyFile = PutyFile.fromJson(data);
            PutyFileDao putyFileDao = PutyFileDao.create(service);
            if(!putyFileDao.existsByPath(putyFile.getNetPath())){
                long rowId = putyFileDao.save(putyFile);//保存到本地数据库
                if(rowId != -1) {
                    putyFile.setId(rowId);
                    MainService.handleStorageMessage(1, MessagePool.obtain(1, putyFile, 5));
                }
            }
        }
    }
}
