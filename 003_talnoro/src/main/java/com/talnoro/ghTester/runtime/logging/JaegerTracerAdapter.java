/*
 * Creates span adapters backed by an OpenTelemetry tracer and keeps a per-node map of open spans,
 * so each new node span is parented on the span of its nearest ancestor node. The node-based
 * newSpan calls look up the parent in the map, build the adapter with this object as its listener,
 * and register it under its node. When that adapter ends it calls spanEnded, which drops the
 * entry. The label-only newSpan is never registered and uses the given parent span directly. Map
 * access goes through synchronized methods.
 */
package com.talnoro.ghTester.runtime.logging;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;

import io.opentelemetry.trace.Tracer;

import java.util.WeakHashMap;

/**
 * This TracerAdapter creates {@link JaegerSpanAdapter}s, parenting each new span
 * on the span of the nearest ancestor node that has one.
 */
public class JaegerTracerAdapter extends TracerAdapter implements SpanListener {

    /** The tracer we will create spans from */
    private final Tracer delegate;

    /** The open spans, by node */
    private final WeakHashMap<Node<?>,SpanAdapter> span = new WeakHashMap<Node<?>,SpanAdapter>();

    public JaegerTracerAdapter(final Tracer delegate) {
        this.delegate = delegate;
    }

    protected Tracer delegate() {
        return delegate;
    }

    @Override
    public SpanAdapter newSpan(final LogType type,
                               final SpanAdapter parentSpan,
                               final Node<?> node,
                               final TestTask task,
                               final ActionDefinitionDescriptor actionDescriptor) {
        // Registering under the node replaces any earlier span for the same node, so descendants
        // created later attach to this newest span.
        return setSpan(
                node,
                new JaegerSpanAdapter(
                        getSpan(node, parentSpan),
                        delegate.spanBuilder(actionDescriptor.getLogType()),
                        node,
                        task,
                        actionDescriptor,
                        this)
        );
    }

    @Override
    public SpanAdapter newSpan(final LogType type,
                               final SpanAdapter parentSpan,
                               final Node<?> node,
                               final IApplicationItem resource,
                               final String actionLabel,
                               final long timestamp) {
        return setSpan(
                node,
                new JaegerSpanAdapter(
                        getSpan(node, parentSpan),
                        delegate.spanBuilder(actionLabel),
                        node,
                        resource,
                        actionLabel,
                        timestamp,
                        this)
        );
    }

    @Override
    public SpanAdapter newSpan(final LogType type, final SpanAdapter parentSpan, final String actionLabel) {
        // With no node, nothing is added to the map, and the start time comes from the current
        // clock.
        return new JaegerSpanAdapter(
                parentSpan,
                delegate.spanBuilder(actionLabel),
                null,
                null,
                actionLabel,
                System.currentTimeMillis(),
                this);
    }

    @Override
    public synchronized void spanEnded(final Node<?> node) {
        if (span.containsKey(node)) {
            span.remove(node);
        }
    }

    @Override
    public void logConsoleEvents() {
        // Serializes the saved console events and stores them as one string attribute on the test
        // span, decoded with the platform default charset.
        byte[] consoleBytes  = ConsoleEventFactory.serialize(fetchSavedEvents());
        // Record the console output in the span.
        getTestSpan().setAttribute("console", new String(consoleBytes));
    }

    /**
     * Walks up from the node's parent, not the node itself, until it finds an ancestor with an
     * open span. For example, for C under B under A, where only A has a span, it returns A's span.
     * It falls back to parentSpan when it passes the root or when node is null.
     */
    private synchronized SpanAdapter getSpan(Node<?> node, SpanAdapter parentSpan) {
        if (node != null) {
            SpanAdapter s;
            do {
                node = node.getParent();
                if (node == null) {
                    return parentSpan;
                }
                s = span.get(node);
            }
            while (s == null);
            return s;
        }
        return parentSpan;
    }

    private synchronized SpanAdapter setSpan(final Node<?> node, final SpanAdapter span) {
        this.span.put(node,span);
        return span;
    }
}
