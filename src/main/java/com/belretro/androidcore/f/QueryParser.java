/*
 * Turns a URL query string such as a=1&b=x%20y into a Bundle of decoded string pairs.
 */
package com.belretro.androidcore.f;

import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public final class QueryParser
{
    public static Bundle parseQuery(String query)
        throws UnsupportedEncodingException
    {
        Bundle bundle = new Bundle();
        if (query != null)
        {
            String[] pairs = query.split("&");
            for (String pair : pairs)
            {
                // split drops trailing empty strings, so "a=" gives one element and "a=b=c" gives
                // three, and the length check skips both.
                String[] keyValue = pair.split("=");
                if (keyValue == null || keyValue.length != 2)
                    continue;
                String key = keyValue[0];
                String value = keyValue[1];
                // Pairs with a blank key or value are skipped. A repeated key keeps its last
                // value, because putString overwrites.
                if (CommonUtil.isBlank(key) || CommonUtil.isBlank(value))
                    continue;
                // Decoding comes after splitting, so %26 and %3D inside a key or value become
                // literal & and = characters, and + becomes a space.
                bundle.putString(URLDecoder.decode(key, "UTF-8"),
                        URLDecoder.decode(value, "UTF-8"));
            }
        }
        return bundle;
    }
}
