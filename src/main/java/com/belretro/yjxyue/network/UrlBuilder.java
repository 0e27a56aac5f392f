/*
 * Joins a relative path onto a base URL, taking the base from the "baseUrl" entry in the appConfig
 * preferences or falling back to a built-in address when that entry is blank.
 */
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
     * @param relativeUrl 相对Url
     */
    public static String buildUrl(Context c, String relativeUrl)
    {
    	String baseUrl = c.getSharedPreferences("appConfig", Context.MODE_PRIVATE)
                .getString("baseUrl", null);
        if (CommonUtil.isBlank(baseUrl))
            // 使用内置的地址
            baseUrl = "http://api.service.example/api/";
        // Plain concatenation with no slash handling: a base ending in "/" plus "user/login" gives
        // base + "user/login", while a relative path that starts with "/" gives a double slash.
        return new StringBuilder(baseUrl).append(relativeUrl).toString();
    }
}
