/*
 * Runs one cloud sync pass on a background thread, choosing which MainService method to call by
 * matching the platform stored in AppContext against two CloudPlatform values. When AppContext has
 * no children it only logs. Any exception from the sync is printed, not rethrown, so the thread
 * ends quietly either way.
 */
package com.belretro.yjxyue.service;

import com.belretro.androidcore.f.Logger;
import com.belretro.open.cloud.CloudPlatform;
import com.belretro.yjxyue.AppContext;

final class CloudInitThread extends Thread {
    final MainService service;
    CloudInitThread(MainService service){
        this.service=service;
    }
    @Override
    public final void run(){
        if(AppContext.getChildren() != null) {
            try {
                if (AppContext.getPlatform() == CloudPlatform.BAIDU.getValue()) {
                    service.syncDiffFiles();
                } else if (AppContext.getPlatform() == CloudPlatform.BIG_CLOUD_DISK.getValue()) {
                    service.pullPcsFileList();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            Logger.debug("MainService","onCreate","AppContext.children == null");
        }
    }
}
