/*
 * Marks a metric as charged. Because Metric.equals compares classes, PaidMetric("a") never equals
 * Metric("a").
 */
package com.ibm.greenhat.metric.client;

import java.util.Map;

/** A metered event that is charged. */
public class PaidMetric extends Metric {

	public PaidMetric(String id) {
		super(id);
	}

	public PaidMetric(String id, Map<String, String> tags) {
		super(id, tags);
	}

	@Override
	public boolean isFree() {
		return false;
	}
}
