package com.hcl.onetest.results.stats.plan;

/** The statistics kept of an event. */
public enum StatType {
	COUNT
}
