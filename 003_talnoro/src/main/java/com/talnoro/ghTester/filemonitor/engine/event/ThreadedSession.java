/*
 * Runs a session's work on its own thread. start launches a worker that calls init, then calls
 * work in a loop until stop clears run or a newer start replaces the generation. When work returns
 * false, the worker reinitialises if a Reinitialise is set and agrees, and otherwise it pauses.
 * When work returns true, a Reinitialise that is a ReinitialiseCallback is told done. start blocks
 * until init has finished or failed.
 */
package com.talnoro.ghTester.filemonitor.engine.event;

import com.talnoro.ghTester.filemonitor.engine.Reinitialise;
import com.talnoro.ghTester.filemonitor.engine.ReinitialiseCallback;
import com.talnoro.lang.Provider;

import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class ThreadedSession<T> extends SessionManager<T>
{
    private Reinitialise reinit = null;
    /**
     * Cleared by stop and checked by the worker before each work call, so the loop ends once the
     * current iteration finishes.
     */
    private volatile boolean run = false;
    /**
     * Identifies the worker started by the latest start; an older worker leaves its loop once this changes.
     */
    private volatile Object generation = null;

    protected void error(Throwable t)
    {
        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, t);
    }

    protected void init() throws Exception { /* empty... */ }

    /**
     * Default answer passed to Reinitialise: a provider whose value is always false.
     */
    protected Provider<Boolean> mayReinitialise()
    {
        return new Provider<Boolean>()
        {
            @Override
            public Boolean get() { return Boolean.FALSE;}
        };
    }

    protected void pause() throws InterruptedException
    {
        // Sleeping zero milliseconds barely waits, but it still throws InterruptedException if the
        // thread is interrupted.
        Thread.sleep(0L);
    }

    protected abstract boolean work() throws Exception;

    protected void reinit() throws Exception
    {
        destroy();
        /*
         * Any resources used previously must be freed before init is called.
         */
        init();
    }

    protected void destroy() { /* empty... */ }

    public void setReinitialise(Reinitialise reinit)
    {
        // Reinitialise may be set only once and only to a non-null value, and these checks run
        // only when assertions are enabled.
        assert reinit != null : "Not valid to set reinitialise to null";
        assert this.reinit == null :"Not valid to change reinitialise";
        this.reinit = reinit;
    }

    @Override
    protected void start()
    {
        super.start();
        this.run = true;
        final Object current = new Object();
        this.generation = current;
        final CountDownLatch latch = new CountDownLatch(1);
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    try
                    {
                        init();
                    }
                    finally
                    {
                        // Counted down in finally so that start is released even when init throws.
                        latch.countDown();
                    }

                    while(run && generation == current)
                    {
                        // False from work means no progress, which leads to a reinit or a pause;
                        // true leads on to the done callback and the next call.
                        boolean yield = !work();
                        if (yield)
                        {
                            if (reinit != null && reinit.mayReinitialise(mayReinitialise()))
                            {
                                reinit();
                            }
                            else
                            {
                                try
                                {
                                    pause();
                                }
                                catch (InterruptedException e)
                                {
                                    Thread.currentThread().interrupt(); // preserve interrupt status
                                    // An interrupted pause ends the loop and leaves the interrupt
                                    // flag set for whoever owns the thread.
                                    break;
                                }
                            }
                        }
                        else
                        {
                            Object o = reinit;
                            if (o instanceof ReinitialiseCallback)
                            {
                                ReinitialiseCallback callback = (ReinitialiseCallback) o;
                                callback.done();
                            }
                        }
                    }
                }
                catch (Throwable t)
                {
                    // Any throwable from init, work or reinit ends the thread. destroy runs
                    // afterwards, unless a newer worker has started and now owns the resources.
                    error(t);
                }
                finally
                {
                    if (generation == current)
                    {
                        destroy();
                    }
                }   
            }
        }, toString()).start();
        
        try
        {
            // Because acquire calls start while holding the lock, acquire returns only after init
            // has completed or failed. An interrupt ends the wait early and sets the flag again.
            latch.await();
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt(); // preserve interrupt status
        }
    }

    @Override
    protected void stop()
    {
        super.stop();
        this.run = false;
    }
}
