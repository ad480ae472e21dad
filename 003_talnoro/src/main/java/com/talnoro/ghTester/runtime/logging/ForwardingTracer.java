/*
 * Implements the tracer interface by passing every call it overrides, unchanged, to the tracer a
 * subclass returns from delegate(). A subclass supplies that tracer and overrides only what it
 * needs to change.
 */
package com.talnoro.ghTester.runtime.logging;

import io.opentelemetry.context.Scope;
import io.opentelemetry.trace.Span;
import io.opentelemetry.trace.Tracer;

/**
 * A {@link ForwardingTracer} forwards all its method calls to another tracer.
 */
public abstract class ForwardingTracer implements Tracer {

    protected abstract Tracer delegate();

    @Override
    public Span getCurrentSpan() {
        return delegate().getCurrentSpan();
    }

    @Override
    public Span.Builder spanBuilder(String spanName) {
        return delegate().spanBuilder(spanName);
    }

    @Override
    public Scope withSpan(Span span) {
        return delegate().withSpan(span);
    }
}
