/*
 * Runs a forced login for a type-7 push message on the current LoginActivity's handler. It reads
 * the account and plain password from the message, RSA-encrypts the password with the public key
 * stored in "appConfig" or a built-in fallback, and hex-encodes the result. It then starts
 * LoginTask with login type 4.
 */
package com.belretro.yjxyue.push;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.belretro.androidcore.d.RsaEncryptor;
import com.belretro.androidcore.f.CommonUtil;
import com.belretro.yjxyue.task.LoginTask;

import org.json.JSONObject;

final class PushLoginTask implements Runnable {

    final MyPushMessageReceiver receiver;
    private final JSONObject message;
    private final Context context;
    private final Activity activity;

    PushLoginTask(MyPushMessageReceiver receiver, JSONObject message, Context context, Activity activity) {
        this.receiver = receiver;
        this.message = message;
        this.context = context;
        this.activity = activity;
    }

    /**
     * 执行强制登陆操作
     */
    @Override
    public final void run() {
        // optInt defaults to 0, so a message without "r" also triggers the login; any other value
        // skips it.
        if(message.optInt("r", 0) == 0) {
            try {
                //强制登陆
                String account = message.optString("a", null);
                String strPwd = message.optString("p", null);

                //加密密码
                String publicKey = context.getSharedPreferences("appConfig", Context.MODE_PRIVATE).getString("publicKey", null);
                // When "appConfig" holds no key, the built-in key below is used instead.
                if(CommonUtil.isBlank(publicKey)) {
                    publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCkw1z2Z6pIpWgLTWd3d5/CLIEYUfYIcC4FMeI1TCxty59jN3O4Wg5Bxid0G6K+KCkMRtTquX4I883Bm41X+ttqQnLgPfER2yOgz26dYUuOPijgEp0BGdtUTws7wj59D8OSdW3eaYe1J8L1KQE8DTwWAxayd2qUctPrsVGspdF7PQIDAQAB";
                }
                // getBytes uses the platform default charset. If "p" is absent, strPwd is null,
                // this line throws, and the catch below stops the login from starting.
                byte[] password = strPwd.getBytes();
                byte[] result = RsaEncryptor.encryptWithPublicKey(password, publicKey);

                StringBuilder sb = new StringBuilder();
                for(byte singleByte : result) {
                    // Each byte becomes two lowercase hex digits, high nibble first. For the byte
                    // 0xA5 (-91 as a Java byte), 0xf0 & -91 is 0xA0, and shifting right by 4 gives
                    // 10, written "a"; the low nibble is 5, so the pair is "a5". The string is
                    // therefore twice as long as the ciphertext.
                    int high = ((0xf0 & singleByte) >>> 4);
                    int low = 0x0f & singleByte;
                    sb.append(Integer.toString(high, 16)).append(Integer.toString(low, 16));
                }
                strPwd = sb.toString();

                // The hex string is blank only when the encryptor returned an empty array, in
                // which case no login is started.
                if(!CommonUtil.isBlank(strPwd)) {
                    Bundle loginParams = new Bundle();
                    loginParams.putString("account", account);
                    loginParams.putString("password", strPwd);
                    loginParams.putString("loginType", String.valueOf(4));

                    // LoginTask is tied to the activity that was current when the task was posted,
                    // which shows the login progress text.
                    LoginTask loginTask = new LoginTask(activity, "正在登录...");
                    loginTask.execute(loginParams);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
