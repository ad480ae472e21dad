/*
 * Delegates to the viewer plugin's LogMeasurementDbUtils for log measurement metadata. Each
 * LogMeasurementMetadataException it raises becomes a GHException whose localized message is
 * picked by the exception's reason.
 */
package com.talnoro.ghTester.performance.db;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghviewer.plugins.logvalue.LogMeasurementMetaData;
import com.talnoro.ghviewer.plugins.logvalue.LogMeasurementMetadataException;
import com.talnoro.utils.throwable.GHException;

import java.sql.Connection;
import java.text.MessageFormat;

public class LogMeasurementDbUtils {
	/**
	 * Lower-case table names, used only in the missing-table messages.
	 */
	private static final String LOGMEASUREMENT_MRV_TBL = "logmeasurement_mrv";
	private static final String LOGMEASUREMENT_TS_TBL = "logmeasurement_ts";

	/**
	 * Interrogate the LogMeasurement tables to obtain metadata about the
	 * counters that will form part of the log measurements compared
	 * 
	 * @param con
	 * @return
	 * @throws GHException
	 */
	public static LogMeasurementMetaData getLogMeasurementMetaData(Connection con) throws GHException {
		try {
			return com.talnoro.ghviewer.plugins.logvalue.LogMeasurementDbUtils.getLogMeasurementMetaData(con);

		} catch (LogMeasurementMetadataException e) {
			// Retrieval failures put the plugin's message into the localized text and keep the
			// exception as the cause. For FAILED_TO_RETRIEVE_TS_METADATA_1 the message is appended
			// by concatenation rather than passed through MessageFormat.
			switch (e.getReason()) {
			case FAILED_TO_RETRIEVE_DB_METADATA:
				throw new GHException(MessageFormat.format(GHMessages.LogMeasurementDbUtils_failedToRetrieveDB1, e.getMessage()), e);
			case FAILED_TO_RETRIEVE_TS_METADATA_1:
				throw new GHException(GHMessages.LogMeasurementDbUtils_failedToRetrieveDB2 + e.getMessage(), e);
			case TS_TABLE_DOES_NOT_EXIST_1:
				// Missing-table reasons report the table name from the constants above and carry
				// no cause.
				throw new GHException(MessageFormat.format(GHMessages.LogMeasurementDbUtils_tableNotExist1, LOGMEASUREMENT_TS_TBL));
			case FAILED_TO_RETRIEVE_NUM_COUNTERS:
				throw new GHException(MessageFormat.format(GHMessages.LogMeasurementDbUtils_failedToRetrieveTable1, e.getMessage()), e);
			case FAILED_TO_RETRIEVE_TS_METADATA_2:
				throw new GHException(MessageFormat.format(GHMessages.LogMeasurementDbUtils_failedToRetrieveTable2, e.getMessage()), e);
			case FAILED_TO_RETRIEVE_MRV_METADATA:
				throw new GHException(MessageFormat.format(GHMessages.LogMeasurementDbUtils_failedToRetrieveDB3, e.getMessage()), e);
			case MRV_TABLE_DOES_NOT_EXIST:
				throw new GHException(MessageFormat.format(GHMessages.LogMeasurementDbUtils_tableNotExist3, LOGMEASUREMENT_MRV_TBL));
			case FAILED_TO_RETRIEVE_NUM_ATTRIBUTES:
				throw new GHException(MessageFormat.format(GHMessages.LogMeasurementDbUtils_failedToRetrieveTable4, e.getMessage()), e);
			case TS_TABLE_DOES_NOT_EXIST_3:
				throw new GHException(MessageFormat.format(GHMessages.LogMeasurementDbUtils_failedToRetrieveTable3, e.getMessage()), e);
			case TS_TABLE_DOES_NOT_EXIST_2:
				throw new GHException(MessageFormat.format(GHMessages.LogMeasurementDbUtils_tableNotExist2, LOGMEASUREMENT_TS_TBL));
			default:
				// Any reason without its own case falls back to the reason's enum name, with the
				// original exception as the cause.
				throw new GHException(e.getReason().name(), e);
			}
		}
	}
}
