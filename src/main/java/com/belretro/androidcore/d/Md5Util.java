/*
 * Computes the MD5 digest of a byte array and returns it as 32 lowercase hexadecimal characters.
 */
package com.belretro.androidcore.d;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Util
{
    public static String md5Hex(byte[] src)
    {
        StringBuffer sb = new StringBuffer();
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(src);

            byte[] digest = md.digest();
            for (byte b : digest)
            {
                // Each byte gives two hex digits, high nibble first; the 0xf mask removes sign
                // extension, e.g. byte -93 (0xA3) gives "a" then "3".
                sb.append(Integer.toString(((b >>> 4) & 0xf), 16))
                    .append(Integer.toString((b & 0xf), 16));
            }
        }
        catch (NoSuchAlgorithmException e)
        {
        }
        // If MD5 is unavailable, the catch leaves the buffer untouched and an empty string is
        // returned.
        return sb.toString();
    }
}
