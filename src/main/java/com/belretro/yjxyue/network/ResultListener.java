package com.belretro.yjxyue.network;

import android.os.Message;

import org.json.JSONObject;

/**
 * 网络结果回调
 *
 */
public interface ResultListener {
	/**
	 * 回调函数
	 * @param errorCode 错误码， 0表示成功，否则调用方应根据情况处理
	 * @param result 返回的结果包
	 * @param request 请求的包
	 */
	public void onResult(int errorCode, JSONObject result, Message request);
}
