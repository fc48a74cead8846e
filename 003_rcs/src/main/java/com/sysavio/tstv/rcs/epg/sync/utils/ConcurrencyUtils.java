package com.sysavio.tstv.rcs.epg.sync.utils;

public class ConcurrencyUtils {
    /**
     * Sleeping through an instance method lets a subclass replace the wait. InterruptedException
     * is passed on to the caller.
     */
    public void sleep(long time) throws InterruptedException {
        // Wrapper method to Thread.sleep()
        Thread.sleep(time);
    }
}
