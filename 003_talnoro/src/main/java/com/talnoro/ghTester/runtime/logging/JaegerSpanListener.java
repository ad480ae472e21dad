/*
 * Callback contract notified when an engine node's tracing span ends.
 */
package com.talnoro.ghTester.runtime.logging;

import com.talnoro.ghTester.engine.Node;

public interface JaegerSpanListener {
    void spanEnded(Node<?> node);
}
