package com.talnoro.ghviewer.plugins.logvalue;

import com.talnoro.ghviewer.plugins.logvalue.LogMeasurementMetadataException.Reason;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;

/**
 * Counts the slots of the log measurement tables: ctr_id_N columns of logmeasurement_ts (numeric
 * counters), strctr_id_N columns (string counters) and attr_id_N columns of logmeasurement_mrv.
 */
public class LogMeasurementDbUtils {

	private static final String TS_TABLE = "logmeasurement_ts";
	private static final String MRV_TABLE = "logmeasurement_mrv";

	public static LogMeasurementMetaData getLogMeasurementMetaData(Connection con) throws LogMeasurementMetadataException {
		DatabaseMetaData metaData;
		try {
			metaData = con.getMetaData();
		} catch (SQLException e) {
			throw new LogMeasurementMetadataException(Reason.FAILED_TO_RETRIEVE_DB_METADATA, e.getMessage(), e);
		}
		LogMeasurementMetaData result = new LogMeasurementMetaData();
		result.setDbSupportedCounters(X_count(metaData, TS_TABLE, "ctr_id_", Reason.FAILED_TO_RETRIEVE_TS_METADATA_1, Reason.TS_TABLE_DOES_NOT_EXIST_1, Reason.FAILED_TO_RETRIEVE_NUM_COUNTERS));
		result.setDbSupportedStringCounters(X_count(metaData, TS_TABLE, "strctr_id_", Reason.FAILED_TO_RETRIEVE_TS_METADATA_2, Reason.TS_TABLE_DOES_NOT_EXIST_2, Reason.TS_TABLE_DOES_NOT_EXIST_3));
		result.setDbSupportedAttributes(X_count(metaData, MRV_TABLE, "attr_id_", Reason.FAILED_TO_RETRIEVE_MRV_METADATA, Reason.MRV_TABLE_DOES_NOT_EXIST, Reason.FAILED_TO_RETRIEVE_NUM_ATTRIBUTES));
		return result;
	}

	/**
	 * Counts the columns of the table whose names start with the prefix. The table is looked for
	 * under its name as given and in upper and lower case, as databases store names differently.
	 */
	private static int X_count(DatabaseMetaData metaData, String table, String prefix, Reason metadataFailed, Reason noTable, Reason countFailed) throws LogMeasurementMetadataException {
		String found = null;
		try {
			for (String name : new String[] { table, table.toUpperCase(Locale.ROOT) }) {
				try (ResultSet rs = metaData.getTables(null, null, name, null)) {
					if (rs.next()) {
						found = name;
						break;
					}
				}
			}
		} catch (SQLException e) {
			throw new LogMeasurementMetadataException(metadataFailed, e.getMessage(), e);
		}
		if (found == null) {
			throw new LogMeasurementMetadataException(noTable, table, null);
		}
		int count = 0;
		try (ResultSet rs = metaData.getColumns(null, null, found, null)) {
			while (rs.next()) {
				if (rs.getString("COLUMN_NAME").toLowerCase(Locale.ROOT).startsWith(prefix)) {
					count++;
				}
			}
		} catch (SQLException e) {
			throw new LogMeasurementMetadataException(countFailed, e.getMessage(), e);
		}
		return count;
	}
}
