/*
 * Implements ResultListener by posting each network result to MainService.uiHandler, so callers
 * can read it on the handler's thread.
 */
package com.belretro.yjxyue.network;

import android.os.Message;

import com.belretro.yjxyue.service.MainService;

import org.json.JSONObject;

/**
 * 网络结果转发器
 *
 */
public final class ResultForwarder implements ResultListener {

	@Override
	public final void onResult(int errorCode, JSONObject result, Message request) {
		// The message carries what 3, the result JSON as obj and the request's what as arg1;
		// errorCode is not copied, so receivers read it from the JSON.
		Message msg = Message.obtain();
        msg.what = 3;
        msg.obj = result;
        msg.arg1 = request.what;
        MainService.uiHandler.sendMessage(msg);
	}

}
