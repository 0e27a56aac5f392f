package com.belretro.yjxyue.network;

import android.content.Context;

import com.belretro.androidcore.f.CommonUtil;

/**
 * URL构建器
 *
 */
public final class UrlBuilder {
	/**
     * 构建完整Url
     * @param u 相对Url
     */
    public static String buildUrl(Context c, String u)
    {
    	String z = c.getSharedPreferences("appConfig", Context.MODE_PRIVATE)
                .getString("baseUrl", null);
        if (CommonUtil.isBlank(z))
            // 使用内置的地址
            z = "http://api.service.example/api/";
        return new StringBuilder(z).append(u).toString();
    }
}
