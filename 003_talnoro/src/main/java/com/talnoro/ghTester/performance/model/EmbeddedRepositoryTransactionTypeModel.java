/*
 * Loads, for the embedded repository, per-transaction counts per time bucket for one execution.
 * The first query counts transactions started per bucket and the second counts those ended per
 * bucket. Each query goes to the inherited X_doQuery with the execution ID and a series label.
 * Bucketing uses truncate(time, -3), which rounds down to a multiple of 1000, for example 12345 to
 * 12000. Rows are ordered by name and then bucket. Any exception from either call is wrapped in
 * one GHException.
 */
package com.talnoro.ghTester.performance.model;

import com.talnoro.utils.throwable.GHException;

import java.sql.Connection;

public class EmbeddedRepositoryTransactionTypeModel extends TransactionTypeModel {

	@Override
	public void loadFromDB(Connection cn, long perfTestInstanceId) throws GHException {
        try {
            String qry =
                "select name, time1, load1 from transaction" + 
                " inner join " +
                " (select A.trans_id, truncate(A.start_time, -3) time1, count(*) load1" +
                "  from trans_history A " + 
                "  inner join iter_history B on A.iter_hist_id = B.id " + 
                "  inner join dt_history C on B.dt_hist_id = C.id " +
                "  inner join dt D on C.dt_id = D.id and D.execution_id = ?" + 
                "  group by A.trans_id, truncate(A.start_time, -3)) as J1 " + 
                " on trans_id = id order by name, time1";

            // Runs before the completed query, so a failure here skips the second query.
            X_doQuery(cn, perfTestInstanceId, qry, "Started");

            // Same shape as the first query, but bucketed on end_time and counted as completed.
            qry =
                "select name, time1, completed from transaction" + 
                " inner join " +
                " (select A.trans_id, truncate(A.end_time, -3) time1, count(*) completed" +
                "  from trans_history A " + 
                "  inner join iter_history B on A.iter_hist_id = B.id " + 
                "  inner join dt_history C on B.dt_hist_id = C.id " +
                "  inner join dt D on C.dt_id = D.id and D.execution_id = ?" + 
                "  group by A.trans_id, truncate(A.end_time, -3)) as J1 " + 
                " on trans_id = id order by name, time1";

            X_doQuery(cn, perfTestInstanceId, qry, "Completed");

        } catch (Exception e) {
            throw new GHException("Failed to construct the model data", e);
        }
	}

}
