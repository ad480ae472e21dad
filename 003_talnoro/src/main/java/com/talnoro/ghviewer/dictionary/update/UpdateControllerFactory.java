/*
 * Static factory for the default updaters: subsource series, time series data and log measurement
 * counters. Each call returns a new instance and passes on the SQL handler and polling interval.
 * The counter updater also takes the execution id and the connection pool it queries with.
 */
package com.talnoro.ghviewer.dictionary.update;

import com.talnoro.ghviewer.dictionary.ISQLHandler;
import com.talnoro.jdbc.DbConnectionPool;

public class UpdateControllerFactory {

	public static ISubsourceSeriesUpdater createSubsourceSeriesUpdater(
			ISQLHandler sqlHandler, long pollingMillis) {
		
		return new DefaultSubsourceSeriesUpdater(sqlHandler, pollingMillis);

	}
	
	public static ITimeSeriesDataUpdater createTimeSeriesDataUpdater(
			ISQLHandler sqlHandler, long pollingMillis) {
		
		return new DefaultTimeSeriesDataUpdater(sqlHandler, pollingMillis);

	}
	
	public static LogMeasurementCounterUpdater createLogMeasurementCounterUpdater(
			ISQLHandler sqlHandler, long pollingMillis, long instanceId, DbConnectionPool conPool) {
		
		return new DefaultLogMeasurementCounterUpdater(sqlHandler, pollingMillis, instanceId, conPool);

	}
	
}
