package com.ibm.greenhat.metric.client;

import com.ibm.greenhat.quota.PriceModel;

import java.util.Collection;

/** The metering of one process: it builds the trackers of metered resources. */
public interface Session {

	/**
	 * @param typeId the kind of resource (a stub's transport type)
	 * @param metricUnit the metric a plain {@link Permit#spend()} is counted in
	 * @param maxMetricPerTick the chargeable metric an event may use at most
	 * @param refs the resource's path, top level first
	 */
	Tracker.Builder newTrackerBuilder(PriceModel priceModel, String typeId, Metric metricUnit, Metric maxMetricPerTick,
			ResourceRef... refs);

	void launched(Collection<Tracker> trackers) throws IllegalStateException, IllegalArgumentException;

	void terminated(Collection<Tracker> trackers) throws IllegalStateException, IllegalArgumentException;
}
