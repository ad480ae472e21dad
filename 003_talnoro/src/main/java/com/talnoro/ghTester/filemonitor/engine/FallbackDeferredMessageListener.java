/*
 * A deferred listener that, if released before any delegate was set, installs the fallback first
 * so buffered messages are replayed to it before release.
 */
package com.talnoro.ghTester.filemonitor.engine;

import com.talnoro.ghTester.filemonitor.engine.event.MessageListener;

public class FallbackDeferredMessageListener<T> extends DeferredMessageListener<T>
{
    private final MessageListener<T> fallback;

    FallbackDeferredMessageListener(MessageListener<T> fallback)
    {
        this.fallback = fallback;
    }

    @Override
    public void release() {
        if (delegate() == null) {
            setDelegate(fallback);
        }
        super.release();
    }
}
