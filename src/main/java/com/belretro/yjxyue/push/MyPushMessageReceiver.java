/*
 * Handles callbacks from the push library: bind results are saved through PushPrefs, and
 * pass-through messages are parsed as JSON and routed by their "t" field. Types 1 and 2 go to
 * dispatchMessage, which checks that the message is addressed to the stored elder and builds a
 * pooled task message. That message goes to MainService when the app is in front, or otherwise
 * rides in the launch intent of a posted notification. Type 8 adds a Child to AppContext and the
 * "elderAndYoungs" preference, type 7 posts a PushLoginTask to the current LoginActivity's
 * handler, type 10 marks the push status as received, and type 11 marks a stored file as a
 * directory. The static notificationId counter is shared by every notification the class posts.
 */
package com.belretro.yjxyue.push;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.belretro.androidcore.f.CommonUtil;
import com.belretro.androidcore.f.Logger;
import com.belretro.yjxyue.AppContext;
import com.belretro.yjxyue.AppCoreContext;
import com.belretro.yjxyue.R;
import com.belretro.yjxyue.activity.LoginActivity;
import com.belretro.yjxyue.dao.PutyFileDao;
import com.belretro.yjxyue.model.Child;
import com.belretro.yjxyue.model.MessagePool;
import com.belretro.yjxyue.model.PutyFile;
import com.belretro.yjxyue.service.MainService;
import com.belretro.yjxyue.task.StartFaceDownloadTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push消息处理receiver。 onBind用来处理startWork返回值；
 * onMessage用来接收透传消息； onSetTags、onDelTags、onListTags是tag相关操作的回调；
 * onNotificationClicked在通知被点击时回调； onUnbind是stopWork接口的返回值回调
 */
public class MyPushMessageReceiver extends FrontiaPushMessageReceiver {
    /**
     * TAG to Log
     */
    public static final String TAG = MyPushMessageReceiver.class.getSimpleName();
    /**
     * 通知id，每条通知递增
     */
    public static int notificationId = 20140909;
    /**
     * 调用PushManager.startWork后的绑定结果回调。
     *
     * @param context   BroadcastReceiver的执行Context
     * @param errorCode 绑定接口返回值，0 - 成功
     * @param appid     应用id
     * @param userId    应用user id
     * @param channelId 应用channel id
     * @param requestId 向服务端发起的请求id
     */
    @Override
    public void onBind(Context context, int errorCode, String appid,
                       String userId, String channelId, String requestId) {
        String responseString = "onBind errorCode=" + errorCode + " appid="
                + appid + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId;

        Logger.info(TAG, responseString);

        // 绑定成功，设置已绑定flag
        if (errorCode == 0) {
            // Only a zero error code persists anything; each setter ignores null or empty values,
            // so an earlier stored ID survives a bind that returns an empty one.
            PushPrefs.setBindFlag(context, true);
            PushPrefs.setAppId(context, appid);
            PushPrefs.setChannelId(context, channelId);
            PushPrefs.setUserId(context, userId);
            PushPrefs.setRequestId(context, requestId);
        }
    }

    /**
     * 接收透传消息的函数。
     *
     * @param context             上下文
     * @param message             推送的消息
     * @param customContentString 自定义内容,为空或者json字符串
     */
    @Override
    public void onMessage(Context context, String message,
                          String customContentString) {
        Logger.infoWithMethod(TAG, "onMessage", "透传消息 customContentString = " + customContentString);

        // A blank payload is dropped before parsing; a non-JSON payload throws in the constructor
        // below and ends in the catch at the bottom.
        if(CommonUtil.isBlank(message)) {
            return;
        }

        try {
            JSONObject msg = new JSONObject(message);

            //消息类型
            int msgType = msg.optInt("t");
            // optInt yields 0 when "t" is missing or not numeric, and 0 falls through to the
            // default branch.
            switch (msgType) {
                case 2:
                    //老人通过推送获得添加的新文件
                    dispatchMessage(context, 2, msg);
                    break;
                case 8:
                    //老人通过推送获得添加的新子女
                    saveElderAndYoungs(context, msg);
                    break;
                case 1:
                    //老人通过推送获得添加的新文件夹消息
                    dispatchMessage(context, 1, msg);
                    break;
                case 7:
                    //强制老人退出登陆
                    Activity activity = AppCoreContext.getInstance().getCurrentActivity();
                    // The message is acted on only while a LoginActivity is current; otherwise it
                    // is dropped. postAtFrontOfQueue runs the task on that activity's handler
                    // ahead of messages already queued there.
                    if(activity instanceof LoginActivity) {
                        LoginActivity loginAct = (LoginActivity) activity;
                        Handler handler = loginAct.getHandler();
                        handler.postAtFrontOfQueue(new PushLoginTask(this, msg, context, activity));
                    }
                    break;
                case 10:
                    //强制老人登陆
                    String pushMsg = msg.optString("m", null);
                    // The status becomes 2 only when "m" equals the message saved earlier by
                    // PushPrefs.setPushMsg; if nothing was saved, equals(null) is false and
                    // nothing changes.
                    if(!CommonUtil.isBlank(pushMsg) && pushMsg.equals(PushPrefs.getPushMsg(context))) {
                        PushPrefs.setStatusReceived(context);
                    }
                    break;
                case 11:
                    //老人通过推送获得文件夹消息
                    String dirMsgId = msg.optString("id", null);
                    if(CommonUtil.isBlank(dirMsgId)) {
                        break;
                    }

                    // markAsDir returns a count, and a result of zero or less means no local row
                    // had this message id, so the id is treated as a new folder.
                    PutyFileDao putyFileDao = PutyFileDao.create(context);
                    //没有更新到文件夹消息时
                    if(putyFileDao.markAsDir(dirMsgId) <= 0) {
                        //查看该文件夹消息是不是自己的
                        SharedPreferences elderInfo = context.getSharedPreferences("elderInfo", Context.MODE_PRIVATE);
                        String elderId = elderInfo.getString("elderId", null);
                        String to = msg.optString("to", null);
                        if(!CommonUtil.isBlank(elderId) && elderId.equals(to)) {
                            // A new folder is announced only to the foreground app, using the same
                            // type-9 message with a "msgId" Bundle that dispatchMessage builds; in
                            // the background this branch does nothing.
                            if(isAppInForeground(context)) {
                                Bundle data = new Bundle();
                                data.putString("msgId", dirMsgId);

                                MainService.handleStorageMessage(1, MessagePool.obtain(9, data, 5));
                            }
                        }
                    }
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            // Every failure, including JSON errors and exceptions from the DAO or handler, is
            // printed and swallowed, so one bad message never escapes the receiver.
            e.printStackTrace();
        }
    }

    /**
     * 通知的执行方法
     * @param type 2添加文件，1添加文件夹
     */
    private static void dispatchMessage(Context context, int type, JSONObject msg) {

        /**
         * 这里要注意，如果要后台运行，还需要判断app当前是否是在前台运行
         */
        Intent resultIntent = context.getPackageManager().getLaunchIntentForPackage("com.belretro.yjxyue");

        //查看老人是不是自己的
        SharedPreferences elderInfo = context.getSharedPreferences("elderInfo", Context.MODE_PRIVATE);
        // saveElderAndYoungs and the type-11 branch repeat this ownership check: the "to" field
        // must equal the elderId in the "elderInfo" preferences, and a missing elderId drops every
        // message.
        String elderId = elderInfo.getString("elderId", null);
        String to = msg.optString("to", null);
        if(CommonUtil.isBlank(elderId) || !elderId.equals(to)) {
            //说明老人id不存在，或者这条消息不属于自己，啥也不做
            return;
        }

        //如果是添加文件
        Message sendMsg = null;
        if(2 == type) {
            //判断数据库里面有没有该文件的信息，有的话就不需要通知
            PutyFile putyFile = PutyFile.fromShortJson(msg);
            PutyFileDao putyFileDao = PutyFileDao.create(context);
            // A file whose network path is already recorded locally needs no notice, so the method
            // returns before building any message.
            if(putyFileDao.existsByPath(putyFile.getNetPath())) {
                return;
            }

            /**
             * 先判断下，在本地有没有该文件存在
             */
            long id = putyFileDao.exists(putyFile) ? putyFileDao.getByPath(putyFile.getNetPath()).getId() : -1;
            // The id stays -1 unless exists(putyFile) is true. A known file sends message 1
            // carrying the PutyFile with its local id; an unknown one sends message 9 carrying
            // only its message id.
            if(id != -1) {
                //说明本地有该文件的记录
                putyFile.setId(id);

                sendMsg = MessagePool.obtain(1, putyFile, 5);
            } else {
                //发现新的文件
                Bundle data = new Bundle();
                data.putString("msgId", putyFile.getMsgId());

                sendMsg = MessagePool.obtain(9, data, 5);
            }

        } else if(1 == type){
            // Folder messages carry their id under "id"; a blank id ends the method without any
            // message or notification.
            String msgId = msg.optString("id", null);
            if(CommonUtil.isBlank(msgId)) {
                return;
            }

            /**
             * 出现新的文件夹
             */
            Bundle data = new Bundle();
            data.putString("msgId", msgId);

            sendMsg = MessagePool.obtain(9, data, 5);

        } else {
            // Any type other than 1 or 2 returns here, before any notification code runs.
            return;
        }

        // In the background, ++notificationId is used as the intent extra, the PendingIntent
        // request code and the notify id. Each notification therefore gets its own PendingIntent,
        // and FLAG_UPDATE_CURRENT cannot overwrite an earlier one's task extra. Starting from
        // 20140909, the first notification uses 20140910.
        if(isAppInForeground(context)) {
            //app在前台运行，这时候要做的就是在前台提醒一下
            MainService.handleStorageMessage(1, sendMsg);
        } else {
            //老人不在运行中，或者在后台运行，都只做普通的通知

            resultIntent.putExtra("task", sendMsg);

            //保证每一条通知的id都不同
            resultIntent.putExtra("id", ++notificationId);
            //延时意图
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, notificationId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            //发布通知
            NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel id is TAG, so the channel is created on the first call; later calls
            // reuse the existing channel rather than adding another.
            nm.createNotificationChannel(new NotificationChannel(TAG, "您有新的信息", NotificationManager.IMPORTANCE_DEFAULT));
            Notification n = new Notification.Builder(context, TAG)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setTicker("您有新的信息")
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentTitle("您有新的信息")
                    .setContentIntent(resultPendingIntent)
                    .setAutoCancel(true)
                    .build();

            //发布
            nm.notify(notificationId, n);
        }

    }

    /**
     * 保存老人和对应小孩信息
     */
    private static void saveElderAndYoungs(Context context, JSONObject msg) throws JSONException {
        //获取老人id
        SharedPreferences elderInfo = context.getSharedPreferences("elderInfo", Context.MODE_PRIVATE);
        String elderId = elderInfo.getString("elderId", null);
        String to = msg.optString("to", null);
        // Messages for another elder, or arriving with no stored elderId, are ignored before
        // anything is saved.
        if(CommonUtil.isBlank(elderId) || !elderId.equals(to)) {
            return;
        }

        // optString without a default yields an empty string when "id" or "c" is missing, so a
        // Child with empty fields is still added.
        String youngId = msg.optString("id");
        String juniorCall = msg.optString("c");

        Child child = new Child();
        child.setId(youngId);
        child.setJuniorCall(juniorCall);
        // The face version is set to 0 here, and the check at the end reads it to decide whether
        // to download this child's avatar.
        child.setYfaceVersion(0);

        //添加到static对象中去
        AppContext.addChild(child);

        //添加到本地sp中去
        JSONArray elderAndYoungs = new JSONArray();
        // The whole stored list is rebuilt from AppContext's children, including the one just
        // added, and replaces the previous JSON. Null entries are skipped.
        for(Child node : (ArrayList<Child>) AppContext.getChildren()) {
            if(node != null) {
                JSONObject one = new JSONObject();
                one.put("userId", node.getId());
                one.put("ynickname", node.getJuniorCall());
                one.put("yfaceVersion", node.getYfaceVersion());

                elderAndYoungs.put(one);
            }
        }
        // commit() writes synchronously on the receiver's thread, so the list is on disk before
        // the download task starts.
        elderInfo.edit().putString("elderAndYoungs", elderAndYoungs.toString()).commit();

        if(child.getYfaceVersion() == 0) {
            //下载头像
            ArrayList<Child> children = new ArrayList<Child>();
            children.add(child);
            // The task receives its list as the first element of an array, holding only the new
            // child.
            new StartFaceDownloadTask(context).execute(new ArrayList[]{children});
        }
    }

    /**
     * 判断程序是否在前台运行
     */
    private static boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asking for one task returns at most the frontmost task, so the loop below returns on its
        // first pass.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        Logger.debug(TAG, "size = " + runningTaskInfos.size());
        for(ActivityManager.RunningTaskInfo info : runningTaskInfos){
            Logger.debug(TAG, "1、topActivity = " + info.topActivity.getPackageName());
            Logger.debug(TAG, "2、baseActivity = " + info.baseActivity.getPackageName());
            // only the first task, the one in front, counts
            return info.topActivity.getPackageName().equals("com.belretro.yjxyue") && info.baseActivity.getPackageName().equals("com.belretro.yjxyue");
        }

        // Reached only when no running task is returned, which is treated as background.
        return false;
    }

    /**
     * 接收通知点击的函数。
     *
     * @param context             上下文
     * @param title               推送的通知的标题
     * @param description         推送的通知的描述
     * @param customContentString 自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationClicked(Context context, String title,
                                      String description, String customContentString) {
        // Notification clicks are only logged; opening the app is handled by the PendingIntent set
        // in dispatchMessage.
        String notifyString = "通知点击 title=\"" + title + "\" description=\"" + description + "\" customContent=" + customContentString;
        Log.d(TAG, notifyString);
    }

    /**
     * setTags() 的回调函数。
     *
     * @param context    上下文
     * @param errorCode  错误码
     * @param successTags 设置成功的tag
     * @param failTags   设置失败的tag
     * @param requestId  分配给对云推送的请求的id
     */
    @Override
    public void onSetTags(Context context, int errorCode,
                          List<String> successTags, List<String> failTags, String requestId) {
        // Tag callbacks only log their results and change no stored state.
        String responseString = "onSetTags errorCode=" + errorCode + " sucessTags=" + successTags + " failTags=" + failTags
                + " requestId=" + requestId;
        Log.d(TAG, responseString);
    }

    /**
     * delTags() 的回调函数。
     *
     * @param context    上下文
     * @param errorCode  错误码
     * @param successTags 成功删除的tag
     * @param failTags   删除失败的tag
     * @param requestId  分配给对云推送的请求的id
     */
    @Override
    public void onDelTags(Context context, int errorCode,
                          List<String> successTags, List<String> failTags, String requestId) {
        String responseString = "onDelTags errorCode=" + errorCode + " sucessTags=" + successTags + " failTags=" + failTags
                + " requestId=" + requestId;
        Log.d(TAG, responseString);
    }

    /**
     * listTags() 的回调函数。
     *
     * @param context   上下文
     * @param errorCode 错误码
     * @param tags      当前应用设置的所有tag。
     * @param requestId 分配给对云推送的请求的id
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
                           String requestId) {
        String responseString = "onListTags errorCode=" + errorCode + " tags=" + tags;
        Log.d(TAG, responseString);
    }

    /**
     * PushManager.stopWork() 的回调函数。
     *
     * @param context   上下文
     * @param errorCode 错误码。0表示从云推送解绑定成功
     * @param requestId 分配给对云推送的请求的id
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        String responseString = "onUnbind errorCode=" + errorCode
                + " requestId = " + requestId;
        Log.i(TAG,responseString);

        // 解绑定成功，设置未绑定flag，
        if (errorCode == 0) {
            // Only a successful unbind clears the flag, by writing "not". The stored IDs are left
            // in place.
            PushPrefs.setBindFlag(context, false);
        }
    }
}
