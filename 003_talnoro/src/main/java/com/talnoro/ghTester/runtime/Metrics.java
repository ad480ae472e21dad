/*
 * Declares the metric constants for stub events: incoming, matched and passthrough. All
 * passthrough metrics share one event ID and differ only by a type tag; discard and no_delay are
 * free, while delay and error are paid.
 */
package com.talnoro.ghTester.runtime;

import com.google.common.collect.ImmutableMap;
import com.ibm.greenhat.metric.client.FreeMetric;
import com.ibm.greenhat.metric.client.Metric;
import com.ibm.greenhat.metric.client.PaidMetric;

/**
 * Utility for working with metrics.
 */
public class Metrics {

	/**
	 * A plain Metric, neither the free nor the paid subclass.
	 */
	public static final Metric STUB_EVENT_IN = new Metric("rtvs.stub.evt_in");

	public static final Metric STUB_EVENT_MATCH = new PaidMetric("rtvs.stub.evt_match");
	
	private static final String TAG_KEY_PASSTHROUGH_TYPE = "type";
	
	private static final String PASSTHROUGH_EVENT_ID = "rtvs.stub.evt_passthrough";
	
	/**
	 * PASSTHROUGH_EVENT_ID and the tag key are compile-time constants, so they already have their
	 * values when these static initialisers call the factory methods.
	 */
	public static final Metric STUB_EVENT_PASSTHROUGH_DISCARD = newFreePassthroughMetric("discard");
	
	public static final Metric STUB_EVENT_PASSTHROUGH_NO_DELAY = newFreePassthroughMetric("no_delay");

    public static final Metric STUB_EVENT_PASSTHROUGH_DELAY = newPaidPassthroughMetric("delay");
    
    public static final Metric STUB_EVENT_PASSTHROUGH_ERROR = newPaidPassthroughMetric("error");

    /**
     * Builds a free metric under the shared passthrough ID with one tag; for example, "discard"
     * gives tags {type: discard}.
     */
    public static final Metric newFreePassthroughMetric(String type) {
    	return new FreeMetric(PASSTHROUGH_EVENT_ID
    			, ImmutableMap.<String, String>builder()
    			.put(TAG_KEY_PASSTHROUGH_TYPE, type)
    			.build());
    }

    public static final Metric newPaidPassthroughMetric(String type) {
    	return new PaidMetric(PASSTHROUGH_EVENT_ID
    			, ImmutableMap.<String, String>builder()
    			.put(TAG_KEY_PASSTHROUGH_TYPE, type)
    			.build());
    }

}
