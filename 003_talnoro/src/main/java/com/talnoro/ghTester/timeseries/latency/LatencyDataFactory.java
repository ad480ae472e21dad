/*
 * An immutable LatencyData built from a correlation id and a decimal timestamp string. The two
 * static factories set how far the decimal point moves, so that seconds input and milliseconds
 * input both give UTC milliseconds.
 */
package com.talnoro.ghTester.timeseries.latency;

import java.math.BigDecimal;

public final class LatencyDataFactory implements LatencyData {

	private final String correlationId;
	private final BigDecimal timestamp;
	private final long utcMilliseconds;
	
	private LatencyDataFactory(String id, BigDecimal timestamp, int decimalPointMove) {
		this.correlationId = id;
		this.timestamp = timestamp;
		
		// For example, seconds "12.3456" with a shift of 3 becomes 12345.6, and longValue
		// truncates it to 12345 ms.
		this.utcMilliseconds = timestamp.movePointRight(decimalPointMove).longValue();
	}

	public static LatencyData fromSecondsTimestamp(String id, String timestamp) {
		return new LatencyDataFactory(id, new BigDecimal(timestamp), 3);
	}
	
	public static LatencyData fromMillisecondsTimestamp(String id, String timestamp) {
		return new LatencyDataFactory(id, new BigDecimal(timestamp), 0);
	}
	
	@Override
	public String getCorrelationId() {
		return correlationId;
	}

	@Override
	public BigDecimal getTimestamp() {
		return timestamp;
	}

	@Override
	public long getMillisecondUtc() {
		return utcMilliseconds;
	}

}
