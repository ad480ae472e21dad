/*
 * Builds SQL Server statements that fill transaction summary tables for one execution instance by
 * overriding two hooks of BasicSummaryGenerator. updateTransactionMRV records each new pairing of
 * application model item and transaction name in TESTER_TRANS_MRV and TESTER_TRANS_END_MRV.
 * updateTransactionTS aggregates transaction history into time buckets, once keyed on start time
 * and once on end time. Its joins keep only pairs already in those MRV tables, so a pair missing
 * there gets no time-series rows. Both methods run on the caller's Statement and let SQLException
 * propagate.
 */
package com.talnoro.ghTester.results.model;

import java.sql.SQLException;
import java.sql.Statement;

public class MSSQLSummaryGenerator extends BasicSummaryGenerator {

	/**
	 * Runs two INSERT ... SELECT statements that differ only in start versus end time, in the
	 * target table and in the MRV table joined. Placeholders are filled by text replacement, not
	 * bound parameters.
	 */
	@Override
	protected void updateTransactionTS(Statement p_statement, long p_instanceId,
			double p_interval) throws SQLException {
		StringBuilder sbStartTS = new StringBuilder();
		sbStartTS.append("insert into TESTER_TRANS_TS "); //$NON-NLS-1$
		// Buckets are p_interval*1000 units of start_time wide, and each time is labelled by
		// rounding to the nearest bucket. With p_interval 5, a start_time of 12345 gives
		// round(2.469)=2, so TIME is 10000, and 13000 gives round(2.6)=3, so TIME is 15000.
		sbStartTS.append("select 1 as IDX, ttm.id as ID, pth.execution_id as execution_id, round( trh.start_time / %%INTERVAL%%, 0 ) * %%INTERVAL%% as TIME, "); //$NON-NLS-1$ 
		sbStartTS.append("AVG( CASE trh.result WHEN 0 THEN trh.duration ELSE 0 END ) as AVG_DURATION, "); //$NON-NLS-1$
		sbStartTS.append("MAX( CASE trh.result WHEN 0 THEN trh.duration ELSE 0 END ) as MAX_DURATION, "); //$NON-NLS-1$
		sbStartTS.append("MIN( CASE trh.result WHEN 0 THEN trh.duration ELSE 0 END ) as MIN_DURATION, "); //$NON-NLS-1$
		sbStartTS.append("AVG( CASE trh.result WHEN 1 THEN trh.duration ELSE 0 END ) as AVG_DURATION_FAIL, "); //$NON-NLS-1$
		sbStartTS.append("MAX( CASE trh.result WHEN 1 THEN trh.duration ELSE 0 END ) as MAX_DURATION_FAIL, "); //$NON-NLS-1$
		sbStartTS.append("MIN( CASE trh.result WHEN 1 THEN trh.duration ELSE 0 END ) as MIN_DURATION_FAIL, "); //$NON-NLS-1$
		// Counts per bucket are divided by p_interval, not by p_interval*1000, so 12 transactions
		// with p_interval 5 give RATE_STARTED 2.4. Result 0 counts as passed, 1 as failed and 2 as
		// timeout.
		sbStartTS.append("COUNT( trh.start_time ) / %%RATE_INTERVAL%% as RATE_STARTED, "); //$NON-NLS-1$
		sbStartTS.append("SUM(CASE trh.result WHEN 0 THEN 1 ELSE 0 END) / %%RATE_INTERVAL%% as RATE_PASSED, "); //$NON-NLS-1$
		sbStartTS.append("SUM(CASE trh.result WHEN 1 THEN 1 ELSE 0 END) / %%RATE_INTERVAL%% as RATE_FAILED, "); //$NON-NLS-1$
		sbStartTS.append("SUM(CASE trh.result WHEN 2 THEN 1 ELSE 0 END) / %%RATE_INTERVAL%% as RATE_TIMEOUT "); //$NON-NLS-1$
		// The join chain runs from the execution through dt, dt_history and iter_history to
		// trans_history. It then finds the MRV row by the execution's appmodelitem_id and the
		// transaction name, and that row supplies ID.
		sbStartTS.append("from perform_execution pth, dt, dt_history dth, iter_history ith, "); //$NON-NLS-1$
		sbStartTS.append("tester_trans_mrv ttm, trans_history trh, [transaction] t where "); //$NON-NLS-1$
		sbStartTS.append("dt.execution_id = pth.execution_id and dth.dt_id = dt.id and "); //$NON-NLS-1$ 
		sbStartTS.append("ith.dt_hist_id = dth.id and t.id=trh.trans_id and trh.iter_hist_id = ith.id and "); //$NON-NLS-1$
		sbStartTS.append("ttm.appmodelitem_id = pth.appmodelitem_id and ttm.trans_name = t.name and "); //$NON-NLS-1$
		sbStartTS.append("dt.execution_id = %%INSTANCE_ID%% group by round( trh.start_time / %%INTERVAL%%, 0 ), ttm.id, pth.execution_id"); //$NON-NLS-1$
		String sql = sbStartTS.toString();
		// replaceAll treats its arguments as regex. These placeholders hold no special characters,
		// and Double.toString and Long.toString output contains no $ or backslash, so the
		// substitution is literal.
		sql = sql.replaceAll( "%%INTERVAL%%", Double.toString( p_interval * 1000 ) ); //$NON-NLS-1$
		sql = sql.replaceAll( "%%RATE_INTERVAL%%", Double.toString( p_interval ) ); //$NON-NLS-1$
		sql = sql.replaceAll( "%%INSTANCE_ID%%", Long.toString( p_instanceId ) ); //$NON-NLS-1$
		p_statement.execute(sql);

		// Repeats the aggregation keyed on end_time into TESTER_TRANS_END_TS, with RATE_ENDED in
		// place of RATE_STARTED.
		StringBuilder sbEndTS = new StringBuilder();
		sbEndTS.append("insert into TESTER_TRANS_END_TS "); //$NON-NLS-1$ 
		sbEndTS.append("select 1 as IDX, ttm.id as ID, pth.execution_id as execution_id, round( trh.end_time / %%INTERVAL%%, 0 ) * %%INTERVAL%% as TIME, "); //$NON-NLS-1$ 
		sbEndTS.append("AVG( CASE trh.result WHEN 0 THEN trh.duration ELSE 0 END ) as AVG_DURATION, "); //$NON-NLS-1$
		sbEndTS.append("MAX( CASE trh.result WHEN 0 THEN trh.duration ELSE 0 END ) as MAX_DURATION, "); //$NON-NLS-1$
		sbEndTS.append("MIN( CASE trh.result WHEN 0 THEN trh.duration ELSE 0 END ) as MIN_DURATION, "); //$NON-NLS-1$
		sbEndTS.append("AVG( CASE trh.result WHEN 1 THEN trh.duration ELSE 0 END ) as AVG_DURATION_FAIL, "); //$NON-NLS-1$
		sbEndTS.append("MAX( CASE trh.result WHEN 1 THEN trh.duration ELSE 0 END ) as MAX_DURATION_FAIL, "); //$NON-NLS-1$
		sbEndTS.append("MIN( CASE trh.result WHEN 1 THEN trh.duration ELSE 0 END ) as MIN_DURATION_FAIL, "); //$NON-NLS-1$
		sbEndTS.append("COUNT( trh.end_time ) / %%RATE_INTERVAL%% as RATE_ENDED, "); //$NON-NLS-1$
		sbEndTS.append("SUM(CASE trh.result WHEN 0 THEN 1 ELSE 0 END) / %%RATE_INTERVAL%% as RATE_PASSED, "); //$NON-NLS-1$
		sbEndTS.append("SUM(CASE trh.result WHEN 1 THEN 1 ELSE 0 END) / %%RATE_INTERVAL%% as RATE_FAILED, "); //$NON-NLS-1$
		sbEndTS.append("SUM(CASE trh.result WHEN 2 THEN 1 ELSE 0 END) / %%RATE_INTERVAL%% as RATE_TIMEOUT "); //$NON-NLS-1$
		sbEndTS.append("from perform_execution pth, dt, dt_history dth, iter_history ith, "); //$NON-NLS-1$
		// Joins the end-time MRV table, so IDs here come from TESTER_TRANS_END_MRV.
		sbEndTS.append("tester_trans_end_mrv ttm, trans_history trh, [transaction] t where "); //$NON-NLS-1$
		sbEndTS.append("dt.execution_id = pth.execution_id and dth.dt_id = dt.id and "); //$NON-NLS-1$
		sbEndTS.append("ith.dt_hist_id = dth.id and t.id=trh.trans_id and trh.iter_hist_id = ith.id and "); //$NON-NLS-1$
		sbEndTS.append("ttm.appmodelitem_id = pth.appmodelitem_id and ttm.trans_name = t.name and "); //$NON-NLS-1$
		sbEndTS.append("dt.execution_id = %%INSTANCE_ID%% group by round( trh.end_time / %%INTERVAL%%, 0 ), ttm.id, pth.execution_id"); //$NON-NLS-1$
		sql = sbEndTS.toString();
		sql = sql.replaceAll( "%%INTERVAL%%", Double.toString( p_interval * 1000 ) ); //$NON-NLS-1$
		sql = sql.replaceAll( "%%RATE_INTERVAL%%", Double.toString( p_interval ) ); //$NON-NLS-1$
		sql = sql.replaceAll( "%%INSTANCE_ID%%", Long.toString( p_instanceId ) ); //$NON-NLS-1$
		p_statement.execute(sql);
	}

	/**
	 * Adds MRV rows for the transactions seen in this instance, first to the start-time table and
	 * then to the end-time table, each with time 0.
	 */
	@Override
	protected void updateTransactionMRV(Statement p_statement, long p_instanceId)
			throws SQLException {
		StringBuilder sbStart = new StringBuilder();
		sbStart.append("insert into TESTER_TRANS_MRV ("); //$NON-NLS-1$
		sbStart.append("appmodelitem_id, trans_name, time) select distinct pth.appmodelitem_id as id1, t.name as name, 0 as time from " ); //$NON-NLS-1$
		sbStart.append("perform_execution pth, dt, dt_history dth, iter_history ith, " );  //$NON-NLS-1$
		sbStart.append("trans_history trh, [transaction] t where "); //$NON-NLS-1$
		sbStart.append("dt.execution_id = pth.execution_id and dth.dt_id = dt.id and "); //$NON-NLS-1$
		sbStart.append("ith.dt_hist_id = dth.id and trh.iter_hist_id = ith.id and trh.trans_id = t.id and"); //$NON-NLS-1$
		// The correlated count skips pairs already stored, so repeat calls for the same instance
		// insert nothing new. DISTINCT stops one statement from inserting the same pair twice.
		sbStart.append(" (select count(*) from tester_trans_mrv mrv where mrv.appmodelitem_id = pth.appmodelitem_id and mrv.trans_name = t.name ) = 0 and "); //$NON-NLS-1$
		sbStart.append("dt.execution_id = "); //$NON-NLS-1$
		// The id is a long appended as text, so the statement needs no bound parameter.
		sbStart.append(p_instanceId);
		String sql = sbStart.toString();
		p_statement.execute(sql);

		StringBuilder sbEnd = new StringBuilder();
		sbEnd.append("insert into TESTER_TRANS_END_MRV (" ); //$NON-NLS-1$
		sbEnd.append("appmodelitem_id, trans_name, time) select distinct pth.appmodelitem_id as id1, t.name as name, 0 as time from " ); //$NON-NLS-1$
		sbEnd.append("perform_execution pth, dt, dt_history dth, iter_history ith, " ); //$NON-NLS-1$
		sbEnd.append("trans_history trh, [transaction] t where "); //$NON-NLS-1$
		sbEnd.append("dt.execution_id = pth.execution_id and dth.dt_id = dt.id and "); //$NON-NLS-1$
		sbEnd.append("ith.dt_hist_id = dth.id and trh.iter_hist_id = ith.id and trh.trans_id = t.id and"); //$NON-NLS-1$
		sbEnd.append(" (select count(*) from tester_trans_end_mrv mrv where mrv.appmodelitem_id = pth.appmodelitem_id and mrv.trans_name = t.name ) = 0 and "); //$NON-NLS-1$
		sbEnd.append("dt.execution_id = "); //$NON-NLS-1$
		sbEnd.append(p_instanceId);
		sql = sbEnd.toString();
		p_statement.execute(sql);
	}

}
