package com.belretro.androidcore.f;

/**
 * Simulates a press of the BACK key from a background thread.
 */
public final class BackKeyHelper
{
    public static void sendBackKey()
    {
        new KeyDownThread().start();
    }
}
