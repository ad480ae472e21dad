package com.talnoro.ghTester.timeseries.latency;

import java.math.BigDecimal;

/**
 * Encapsulates all the data required to record a latency value.
 * 
 * Handlers can be written to convert data in XML/CSV/etc to a Timestamp and an ID value.
 * 
 */
public interface LatencyData {

	/**
	 * A start record and an end record with equal ids form one latency sample.
	 */
	String getCorrelationId();
	
	/** @return the timestamp in seconds.msecs not necessarily UTC based: will often be relative time. */
	BigDecimal getTimestamp();
	
	/**
	 * Provides a macro index for recording data for summary purposes. This must be based on the UTC time in milliseconds.
	 *  
	 * @return the equivalent time as UTC milliseconds.
	 */
	long getMillisecondUtc();
}
