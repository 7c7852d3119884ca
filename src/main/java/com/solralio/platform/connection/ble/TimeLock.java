/*
 * Lets one thread wait, with an optional timeout, until another thread calls release. Each lock
 * call arms a fresh one-shot CountDownLatch and clears it on wake-up, and release counts down
 * whichever latch is armed at that moment. lock returns true only if a release reached it, and
 * false on timeout.
 */
package com.solralio.platform.connection.ble;

import com.solralio.platform.LogLevel;
import com.solralio.platform.logger.Logger;

import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class TimeLock
{
    private volatile CountDownLatch _semafore;
    private String         _name;
    private int            _id;

    TimeLock( String name )
    {
        _name = name;
        // Field initializers run before the constructor body, so random is already set here even
        // though it is declared at the end. The id only tags log lines.
        _id   = random.nextInt(1000);
    }

    public boolean lock(int timeoutMillis)
    {
        return lock(true, timeoutMillis);
    }
    public void release()
    {
        lock(false, 0);
    }

    // --------------------- PRIVATE ------------------------------------
    boolean res = false;
    /**
     * Shared by both public methods: doWait true is the waiting side, false the releasing side.
     * res is cleared by lock and set by release, so lock(500) released after 100 ms returns true,
     * and one with no release returns false after 500 ms.
     */
    private boolean lock(boolean doWait, int timeoutMillis)
    {
        String aTag = "TimeLock Lock " + _id + " " + _name + " ";
        if( doWait )
        {
            _semafore = new CountDownLatch(1);
            res       = false;
            try
            {
                Logger.log(LogLevel.LOG_TRACE, aTag + "waiting ( " + timeoutMillis + " msec)." );
                // A timeout of 0 waits with no limit.
                if (0 != timeoutMillis)
                {
                    if( _semafore.await( timeoutMillis, TimeUnit.MILLISECONDS ) )
                    {
                        Logger.log(LogLevel.LOG_TRACE, aTag + "released before expiring." );
                    }
                    else
                    {
                        Logger.log(LogLevel.LOG_TRACE, aTag + "expired ( " + timeoutMillis + " msec)." );
                    }
                }
                else
                {
                    _semafore.await();
                }
            }
            catch(Exception e)
            {}
            // Clearing the latch makes any later release do nothing until the next lock. An
            // interrupt is swallowed, and the current res is returned.
            _semafore = null;
        }
        else
        {
            CountDownLatch semafore = _semafore;
            // A release with no waiting lock finds no latch and is lost; it does not let a later
            // lock pass.
            if( null != semafore )
            {
                Logger.log(LogLevel.LOG_TRACE, aTag + "release." );
                res = true;
                semafore.countDown();
            }
        }
        return res;
    }

    private final Random random = new Random();
}
