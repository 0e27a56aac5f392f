/*
 * Sends a blocking POST or GET through AppContext and turns the reply into a JSONObject, using a
 * local error object when the reply cannot be parsed. An errorCode of 110 is handed to
 * MainService.uiHandler, and the listener is not called for it. Every other code, including 0 for
 * a reply without errorCode, goes to the listener together with the original Message.
 */
package com.belretro.yjxyue.network;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.belretro.yjxyue.AppContext;
import com.belretro.yjxyue.service.MainService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求分发器
 *
 */
public final class RequestDispatcher {
	
	 /**
     * 执行一个post请求
     * @param url 请求的路由
     * @param msg 请求的包
     * @param listener 接收结果回调的对象
     */
    public static void postRequest(Context c, String url, Message msg, ResultListener listener) throws JSONException
    {
        // msg.obj must hold a Bundle of request parameters, or this cast throws ClassCastException
        // before any request is sent.
        String response = AppContext.getInstance(c).post(
                url, (Bundle) msg.obj);
        
        JSONObject json = null;
        try {
            // A null, empty or non-JSON reply throws here, and any exception falls through to the
            // local error object below.
            json = new JSONObject(response);
        } catch (Exception e) {
            e.printStackTrace();
            // The local reply has errorCode 2, so listeners handle a bad reply the same way as a
            // server error with that code.
            json = new JSONObject();
            json.put("errorCode", 2);
            json.put("errorMsg", "网络错误");
        }
        
        // A reply without errorCode counts as 0, which ResultListener documents as success.
        int errorCode = json.optInt("errorCode", 0);
        switch (errorCode)
        {
            // The original request Message travels as obj of a new Message with what 4, so the
            // handler can reissue it; the listener gets no callback in this case.
            case 110:
                // 转交主服务处理
                Message automsg = Message.obtain();
                automsg.what = 4;
                automsg.obj = msg;
                MainService.uiHandler.sendMessage(automsg);
                break;
            // Null listeners are allowed; the result is then dropped.
            default:
                // 回调结果
                if (listener != null)
                    listener.onResult(errorCode, json, msg);
                break;
        }
    }
    
    /**
     * 执行一个get请求
     * @param url 请求的路由
     * @param msg 请求的包
     * @param listener 接收结果回调的对象
     */
    public static void getRequest(Context c, String url, Message msg, ResultListener listener) throws JSONException
    {
        // Same parsing and 110 routing as postRequest; only the HTTP verb passed to AppContext
        // differs.
        String response = AppContext.getInstance(c).get(
                url, (Bundle) msg.obj);
        
        JSONObject json = null;
        try {
            json = new JSONObject(response);
        } catch (Exception e) {
            e.printStackTrace();
            json = new JSONObject();
            json.put("errorCode", 2);
            json.put("errorMsg", "网络错误");
        }
        
        int errorCode = json.optInt("errorCode", 0);
        switch (errorCode)
        {
            case 110:
                // 转交主服务处理
                Message automsg = Message.obtain();
                automsg.what = 4;
                automsg.obj = msg;
                MainService.uiHandler.sendMessage(automsg);
                break;
            default:
                // 回调结果
                if (listener != null)
                    listener.onResult(errorCode, json, msg);
                break;
        }
    }
}
