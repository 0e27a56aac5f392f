/*
 * Prepares one PutyFile from a Message for MainService.processPutyFile: it records arg1 as the
 * transfer type, downloads the file from its net path to its local path when needed, and calls
 * processPutyFile only when that step reports err_code 0. Exceptions are printed and the file is
 * then left unprocessed.
 */
package com.belretro.yjxyue.service;

import android.os.Message;

import com.belretro.androidcore.f.CommonUtil;
import com.belretro.open.cloud.CloudApi;
import com.belretro.open.cloud.CloudApiFactory;
import com.belretro.yjxyue.AppContext;
import com.belretro.yjxyue.model.PutyFile;

import java.util.HashMap;
import java.util.Map;

final class TranslateTask implements Runnable {
    final MainService service;
    private final Message message;
    TranslateTask(MainService service,Message message){
        this.service=service;
        this.message=message;
    }
    @Override
    public final void run() {
        PutyFile putyFile = (PutyFile)message.obj;
        putyFile.setTransferType(message.arg1);
        try {
            Map<String, Object> jsonData = null;
            //已有文字内容的消息无需从云端下载
            if(1 == putyFile.getType() && !CommonUtil.isBlank(putyFile.getText())){
                jsonData = new HashMap<String,Object>();
                jsonData.put("err_code", 0);
            }else{
                // The client is built on each run from the current AppContext platform and access
                // token.
                CloudApi cloudApi = CloudApiFactory.create(AppContext.getPlatform(), AppContext.getAccessToken());
                HashMap<String, Object> opts = new HashMap<String, Object>();
                opts.put("source", putyFile.getNetPath());
                opts.put("target", putyFile.getLocalPath());
                jsonData = cloudApi.download(opts);
            }
            if(jsonData != null && ((Integer)jsonData.get("err_code")).intValue() == 0) {
                service.processPutyFile(putyFile);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
