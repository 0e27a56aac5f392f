/*
 * Thread with a volatile stop flag. Another thread sets it through requestStop, and run code can
 * poll it through isStopped.
 */
package com.belretro.androidcore.e;

public class StoppableThread extends Thread
{
    private volatile boolean stopped = false;

    public final boolean isStopped()
    {
        return stopped;
    }

    public final void requestStop()
    {
        stopped = true;
    }
}
