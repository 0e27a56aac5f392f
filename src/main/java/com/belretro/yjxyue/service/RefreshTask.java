/*
 * Calls CloudInitThread's run directly on the current thread, so the cloud sync has finished
 * before showSlidesIfIdle is called.
 */
package com.belretro.yjxyue.service;

/**
 * 定时刷新：按老人的云平台同步云文件，并在空闲时启动幻灯片
 */
final class RefreshTask implements Runnable {
    final MainService service;
    RefreshTask(MainService service){
        this.service=service;
    }
    @Override
    public final void run(){
        new CloudInitThread(service).run();
        MainService.showSlidesIfIdle(service);
    }
}
