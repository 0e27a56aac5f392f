package com.belretro.androidcore.f;

import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public final class QueryParser
{
    /**
     * Parses "a=1&b=2" into a Bundle of decoded strings. Null input gives an empty Bundle.
     */
    public static Bundle parseQuery(String url)
        throws UnsupportedEncodingException
    {
        Bundle b = new Bundle();
        if (url != null)
        {
            String[] paras = url.split("&");
            for (String str : paras)
            {
                // Pairs without exactly one "=" or with a blank key or value are skipped, so
                // "a=b=c" and "a=" are dropped.
                String[] ps = str.split("=");
                if (ps == null || ps.length != 2)
                    continue;
                String key = ps[0];
                String value = ps[1];
                if (CommonUtil.isBlank(key) || CommonUtil.isBlank(value))
                    continue;
                // A repeated key keeps its last value.
                b.putString(URLDecoder.decode(key, "UTF-8"),
                        URLDecoder.decode(value, "UTF-8"));
            }
        }
        return b;
    }
}
