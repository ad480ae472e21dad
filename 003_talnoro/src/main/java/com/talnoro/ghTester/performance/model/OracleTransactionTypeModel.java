/*
 * Loads, from Oracle history tables, per-transaction counts per time bucket for one execution. It
 * runs a start-count query and then a completion-count query, each passed to the inherited
 * X_doQuery with the execution ID and a series label. Buckets come from trunc(time, -3), for
 * example 12345 to 12000, and rows are ordered by name and then bucket. The second label comes
 * from GHMessages, and any exception is wrapped with a GHMessages text.
 */
package com.talnoro.ghTester.performance.model;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.throwable.GHException;

import java.sql.Connection;

public class OracleTransactionTypeModel extends TransactionTypeModel {

	@Override
	public void loadFromDB(Connection cn, long perfTestInstanceId) throws GHException {
        try {
            // Counts transactions started per bucket, as load1 for each transaction ID joined to
            // its name.
            String qry =
                "select name, time1, load1 from transaction" + 
                " inner join " +
                " (select A.trans_id, trunc(A.start_time, -3) time1, count(*) load1" +
                "  from trans_history A " + 
                "  inner join iter_history B on A.iter_hist_id = B.id " + 
                "  inner join dt_history C on B.dt_hist_id = C.id " +
                "  inner join dt D on C.dt_id = D.id and D.execution_id = ?" + 
                "  group by A.trans_id, trunc(A.start_time, -3))" + 
                " on trans_id = id order by name, time1";

            X_doQuery(cn, perfTestInstanceId, qry, "Started");

            // Counts transactions ended per bucket, as completed.
            qry =
                "select name, time1, completed from transaction" + 
                " inner join " +
                " (select A.trans_id, trunc(A.end_time, -3) time1, count(*) completed" +
                "  from trans_history A " + 
                "  inner join iter_history B on A.iter_hist_id = B.id " + 
                "  inner join dt_history C on B.dt_hist_id = C.id " +
                "  inner join dt D on C.dt_id = D.id and D.execution_id = ?" + 
                "  group by A.trans_id, trunc(A.end_time, -3))" + 
                " on trans_id = id order by name, time1";

            // Reached only if the start-count query did not throw.
            X_doQuery(cn, perfTestInstanceId, qry, GHMessages.OracleTransactionTypeModel_completed);

        } catch (Exception e) {
            throw new GHException(GHMessages.OracleTransactionTypeModel_failedToConstruct, e);
        }
	}
}
