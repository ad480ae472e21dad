package com.talnoro.ghTester.runtime.logging;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.tags.TagReplacer;

import io.grpc.Context;
import io.opentelemetry.OpenTelemetry;
import io.opentelemetry.context.ContextUtils;
import io.opentelemetry.context.Scope;
import io.opentelemetry.context.propagation.HttpTextFormat;
import io.opentelemetry.trace.EndSpanOptions;
import io.opentelemetry.trace.Span;

import java.util.HashMap;
import java.util.Map;

/**
 * When a top level span is created, the system properties (and then the environment) are checked
 * for a trace context stored under keys starting with "OPENTRACING_CTX_".
 *
 * When this trace context is available, it is used to create this top-level span as a continuation
 * of the external trace, otherwise a new top level trace is created.
 *
 * The span builder is kept until the span is started, so attributes can be set before and after
 * the span is created. Ending sets the "message" attribute, starts the span if needed and ends it
 * with the recorded end time.
 */
public class JaegerSpanAdapter extends SpanAdapter {

    /**
     * Only names with this prefix are read, and the prefix is stripped, so "OPENTRACING_CTX_abc"
     * is looked up by the propagator as "abc".
     */
    private static final String OPENTRACING_CTX_PREFIX = "OPENTRACING_CTX_";

    /** The parent span */
    private final SpanAdapter parent;

    // store the builder until we create the span, this allows us to
    // set tags at any point and not just at creation.
    private final Span.Builder builder;
    /**
     * Stays null until startSpan runs; while null, attributes are buffered on the builder.
     */
    private Span span;
    /**
     * Makes repeated end calls no-ops, so the span is ended and the listener notified only once.
     */
    private boolean ended = false;
    private final SpanListener spanListener;
    private final Node<?> node;
    private static HttpTextFormat.Getter<Map<String, String>> textMapGetter =
            new HttpTextFormat.Getter<Map<String, String>>() {
                @Override
                public String get(Map<String, String> map, String s) {
                    return map.get(s);
                }
            };

    /**
     * Create a top level span for a test, or as a child of a specified parent span
     * @param parent the parent span
     * @param builder the builder used to create the span
     * @param node the node the span belongs to
     * @param testTask the test task
     * @param actionDescriptor the action descriptor
     * @param spanListener notified when the span has ended
     */
    JaegerSpanAdapter(final SpanAdapter parent,
                      final Span.Builder builder,
                      final Node<?> node,
                      final TestTask testTask,
                      final ActionDefinitionDescriptor actionDescriptor,
                      final SpanListener spanListener) {
        super(node, testTask, actionDescriptor);
        this.parent = parent;
        // Fixes the start time now, though the span is only started later in startSpan or end.
        this.builder = builder.setStartTimestamp(ms2ns(getStartTimestamp()));
        this.node = node;
        this.spanListener = spanListener;
    }

    /**
     * Create a top level span for a test or as a child of a specified parent span
     * @param parent the parent span
     * @param builder the builder used to create the span
     * @param node the node the span belongs to
     * @param resource the resource
     * @param tagReplacer the tag replacer
     * @param actionDescriptor the action descriptor
     */
    JaegerSpanAdapter(final SpanAdapter parent,
                      final Span.Builder builder,
                      final Node<?> node,
                      final IApplicationItem resource,
                      final TagReplacer tagReplacer,
                      final ActionDefinitionDescriptor actionDescriptor) {
        super(node, resource, tagReplacer, actionDescriptor);
        this.parent = parent;
        this.builder = builder.setStartTimestamp(ms2ns(getStartTimestamp()));
        this.node = node;
        // Without a listener, ending this span never tells the tracer adapter to drop its node
        // entry.
        this.spanListener = null;
    }

    /**
     * Create a top level span for a test or as a child of a specified parent span
     * @param parent the parent span
     * @param builder the builder used to create the span
     * @param node the node the span belongs to
     * @param resource the resource
     * @param actionLabel text to appear on the span/action
     * @param timestamp start timestamp
     * @param spanListener notified when the span has ended
     */
    JaegerSpanAdapter(final SpanAdapter parent,
                      final Span.Builder builder,
                      final Node<?> node,
                      final IApplicationItem resource,
                      final String actionLabel,
                      final long timestamp,
                      final SpanListener spanListener) {
        super(node, resource, actionLabel, timestamp);
        this.parent = parent;
        this.builder = builder.setStartTimestamp(ms2ns(getStartTimestamp()));
        this.node = node;
        this.spanListener = spanListener;
    }


    /**
     * Set a string tag on the current span
     *
     * @param key
     *            the name of the tag
     * @param value
     *            the value of the tag
     */
    @Override
    public synchronized SpanAdapter setAttribute(String key, String value) {
        // This shares the lock with startSpan, so an attribute cannot be put on the builder after
        // the span was already built from it.
        if (null == span) {
            builder.setAttribute(key, value);
        } else {
            span.setAttribute(key, value);
        }
        return this;
    }

    @Override
    public void end(long millis) {
        if (! ended) {
            super.end(millis);
            // Set before startSpan, so an unstarted span gets the message on its builder.
            setAttribute("message", getText());
            // Starts the span here if nothing did before, then ends it at the recorded end time
            // rather than now.
            startSpan().end(EndSpanOptions.builder()
                    .setEndTimestamp(ms2ns(getEndTimestamp()))
                    .build());
            ended = true;
            fireSpanEnded();
        }
    }

    /**
     * Start the span before finishing the span. This allows tags to be set
     * on the builder before starting the span.
     *
     * @return Span
     */
    public synchronized Span startSpan() {
        // The parent must be a JaegerSpanAdapter or the cast fails; starting it first builds the
        // ancestor chain root-down before this child.
        if (parent != null) {
            builder.setParent(((JaegerSpanAdapter) parent).startSpan());
        } else if (span == null) {
            // Create the root span, continuing an external trace if one is available
            span = createRootSpan();
        }

        if (span == null) {
            span = builder.startSpan();
        }
        return span;
    }

    private Span createRootSpan() {
        // System properties win: the environment is only read when no property matched, and the
        // two sources are never merged.
        Span parentSpan = null;
        // If a trace context has been passed in through system properties or the environment,
        // the span we're creating continues that trace.
        Map<String,String> ctx = new HashMap<>();
        System.getProperties().forEach((key,value)->{
            // Properties may hold non-String keys or values; those entries are skipped.
            if (key instanceof String &&
                    value instanceof String) {
                String keyStr = (String) key;
                // Check if this looks like a context header that we've uploaded
                if (keyStr.startsWith(OPENTRACING_CTX_PREFIX)) {
                    ctx.put(keyStr.substring(OPENTRACING_CTX_PREFIX.length()), (String) value);
                }
            }
        });
        if (ctx.isEmpty()) {
            // If no properties were set, try environment
            System.getenv().forEach((key,value)->{
                // Check if this looks like a context header that we've uploaded
                if (key.startsWith(OPENTRACING_CTX_PREFIX)) {
                    ctx.put(key.substring(OPENTRACING_CTX_PREFIX.length()), value);
                }
            });
        }
        if (! ctx.isEmpty()) {
            Context spanContext = OpenTelemetry.getPropagators().getHttpTextFormat().extract(Context.current(), ctx, textMapGetter);
            // Makes the extracted remote context current only while building, so it parents this
            // span and is not left current afterwards.
            try (Scope scope = ContextUtils.withScopedContext(spanContext)) {
                // Parent of this span will be the new received span
                parentSpan = builder.startSpan();
            }
        }
        else {
            // New root span
            parentSpan = builder.setNoParent().startSpan();
        }
        return parentSpan;
    }

    private void fireSpanEnded() {
        if (spanListener != null) {
            spanListener.spanEnded(node);
        }
    }

    /**
     * Get the display text for the span
     * @return the String of the span in readable text form
     */
    @Override
    public String toString() {
        return getElement().getName();
    }

}
