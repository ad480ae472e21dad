/*
 * Span that records its results as attributes on its own element. setAttribute writes straight to
 * that element and returns the same span so calls can be chained. end lets the superclass finish
 * the span first, then stamps formatted start and end times and the elapsed milliseconds onto the
 * element. The three constructors only forward their arguments to the matching SpanAdapter
 * constructor.
 */
package com.talnoro.ghTester.runtime.logging;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.tags.TagReplacer;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ResultsWriterSpanAdapter extends SpanAdapter implements DefaultLogNode {
    /**
     * Local-time pattern with millisecond precision, formatted in the JVM's default time zone;
     * under UTC, epoch 0 prints as 1970-01-01T00:00:00.000.
     */
    private static final String LOG_DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS";

    ResultsWriterSpanAdapter(final Node<?> node, final TestTask testtask, final ActionDefinitionDescriptor actionDescriptor) {
        super(node, testtask, actionDescriptor);
    }

	ResultsWriterSpanAdapter(Node<?> node, IApplicationItem resource,
			TagReplacer tagReplacer, ActionDefinitionDescriptor descriptor) {
		super(node, resource, tagReplacer, descriptor);
	}
	
	ResultsWriterSpanAdapter(Node<?> node, IApplicationItem resource,
			String name, long startTime) {
		super(node, resource, name, startTime);
	}

    @Override
    public ResultsWriterSpanAdapter setAttribute(final String name, final String value) {
        getElement().addAttribute(name, value);
        return this;
    }

    private static String formatTime(final long time) {
        // A new formatter is built on every call because SimpleDateFormat is not thread-safe, so a
        // shared static instance could garble output when spans end on different threads.
        final SimpleDateFormat sdf = new SimpleDateFormat(LOG_DATE_PATTERN);
        return sdf.format(new Date(time));
    }

    @Override
    public void end(final long endTime) {
        super.end(endTime);
        getElement().addAttribute("startTime", formatTime(getStartTimestamp()));
        getElement().addAttribute("endTime", formatTime(getEndTimestamp()));
        // Elapsed time is end minus start in milliseconds, written as a plain number; for example,
        // start 1000 and end 1250 give "250".
        getElement().addAttribute("executionTime", Long.toString(getEndTimestamp() - getStartTimestamp()));
    }
}
