/*
 * Carries which step of describing the log measurement tables failed, along with the message and
 * cause.
 */
package com.talnoro.ghviewer.plugins.logvalue;

/**
 * The log measurement tables could not be described; the reason says which step failed.
 */
public class LogMeasurementMetadataException extends Exception {

	private static final long serialVersionUID = 1L;

	public enum Reason {
		FAILED_TO_RETRIEVE_DB_METADATA,
		FAILED_TO_RETRIEVE_TS_METADATA_1,
		TS_TABLE_DOES_NOT_EXIST_1,
		FAILED_TO_RETRIEVE_NUM_COUNTERS,
		FAILED_TO_RETRIEVE_TS_METADATA_2,
		TS_TABLE_DOES_NOT_EXIST_2,
		TS_TABLE_DOES_NOT_EXIST_3,
		FAILED_TO_RETRIEVE_MRV_METADATA,
		MRV_TABLE_DOES_NOT_EXIST,
		FAILED_TO_RETRIEVE_NUM_ATTRIBUTES
	}

	/**
	 * The reason lets callers branch on the failed step without reading the message text.
	 */
	private final Reason m_reason;

	public LogMeasurementMetadataException(Reason reason, String message, Throwable cause) {
		super(message, cause);
		m_reason = reason;
	}

	public Reason getReason() {
		return m_reason;
	}
}
