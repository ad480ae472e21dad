package com.hcl.onetest.results.log.client;

import java.util.Map;

/**
 * A results log: it takes the records of activities and events (see
 * {@link com.hcl.onetest.results.log.fluent.FluentLog}) and delivers them to where its
 * configuration points.
 */
public interface IClientLog {

	/** Takes a record; it may be delivered later, and at the latest by {@link #flush()}. */
	void log(Map<String, Object> record);

	/** Delivers the records taken so far. */
	void flush();

	/** Delivers what is left and releases the log. */
	void close();
}
