package com.talnoro.ghTester.gui;

/**
 * The names of the task properties under which a running stub holds the permit issuer and the tracker
 * of its metric (set when the stub is initialised, cleared when it is torn down).
 */
public final class StubMetricFilter {

	public static final String ISSUER_PROPERTY = "_permit.issuer"; //$NON-NLS-1$
	public static final String TRACKER_PROPERTY = "stub.metric.tracker"; //$NON-NLS-1$

	private StubMetricFilter() {
	}
}
