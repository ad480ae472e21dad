package com.talnoro.ghTester.runtime.logging;

import com.talnoro.ghTester.engine.Node;

/**
 * Notified with the engine node whose span has just ended.
 */
public interface SpanListener {
    /**
     * @param source Engine Node of span ended
     */
    void spanEnded(Node<?> source);
}
