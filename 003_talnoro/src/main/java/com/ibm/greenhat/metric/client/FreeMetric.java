package com.ibm.greenhat.metric.client;

import java.util.Map;

/** A metered event that is counted but not charged. */
public class FreeMetric extends Metric {

	public FreeMetric(String id, Map<String, String> tags) {
		super(id, tags);
	}

	@Override
	public boolean isFree() {
		return true;
	}
}
