/*
 * Builds load-versus-throughput data sets for each transaction from the embedded repository's
 * history tables. One SQL query buckets transaction start and end times, counts starts and
 * completions per bucket, and averages completions for each start count. The rows are turned into
 * one IlvDefaultDataSet per transaction name, each handed to the inherited addDataSet. SQL
 * failures become a GHException, and errors while closing are only printed.
 */
package com.talnoro.ghTester.performance.model;

import com.talnoro.utils.throwable.GHException;

import ilog.views.chart.data.IlvDefaultDataSet;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class EmbeddedRepositoryTransactionLoadModel extends TransactionLoadModel {

	@Override
	public void loadFromDB(Connection cn, long perfTestInstanceId)
			throws GHException {
        // truncate(t, -3) rounds a time down to a multiple of 1000, for example 12345 to 12000. J2
        // counts starts (load1) and J3 counts ends (completed) per transaction per bucket. Only
        // buckets having both starts and ends survive the join. J1 then averages completions for
        // each start count. For example, buckets with 5, 5 and 7 starts and 4, 6 and 7 ends give
        // (5, 5) and (7, 7).
        String qry =
            "select load1, completed, name from transaction" +
            "     inner join" +
            "     (" +
            "       select load1, round(avg(completed)) completed, ifnull(trans1, trans2) trans" +
            "       from" +
            "         (" +
            "           select A.trans_id as trans1, truncate(A.start_time, -3) as time1, count(*) as load1" +
            "           from trans_history A, iter_history B, dt_history C, dt D" +
            "           where A.iter_hist_id = B.id" +
            "             and B.dt_hist_id = C.id" +
            "             and C.dt_id = D.id" +
            "             and D.execution_id = ?" +
            "           group by A.trans_id, truncate(A.start_time, -3)" +
            "         ) as J2" +
            "       inner join" +
            "         (" +
            "           select A.trans_id as trans2, truncate(A.end_time, -3) time2, count(*) completed" +
            "           from trans_history A, iter_history B, dt_history C, dt D" +
            "           where A.iter_hist_id = B.id" +
            "             and B.dt_hist_id = C.id" +
            "             and C.dt_id = D.id" +
            "             and D.execution_id = ?" +
            "           group by A.trans_id, truncate(A.end_time, -3)" +
            "         ) as J3" +
            "       on (time1 = time2 and trans1 = trans2)" +
            "       group by trans1, trans2, load1" +
            "     ) as J1" +
            "     on trans = id order by name";

        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
        	stmt = cn.prepareStatement(qry);
            // The same execution ID fills both placeholders, one in each subquery.
            stmt.setLong(1, perfTestInstanceId);
            stmt.setLong(2, perfTestInstanceId);
            rs = stmt.executeQuery();

            IlvDefaultDataSet ds = null;
            String currTrans = null;
            while (rs.next()) {
                // Columns are read by position: 1 is the load, 2 the rounded average completions,
                // 3 the transaction name.
                String trans = rs.getString(3);
                long load = rs.getLong(1);
                long completed = rs.getLong(2);
                // Rows are ordered by name, so each transaction's rows are contiguous and get one
                // data set.
                if (currTrans == null || !currTrans.equals(trans)) {
                    currTrans = trans;
                    
                    // Closes the batch of the previous transaction before starting a new data set.
                    if(ds != null) {
                    	ds.endBatch();
                    }
                    
                    ds = new IlvDefaultDataSet(trans);
                    addDataSet(ds);
                    
                    // Each data set is registered first and then filled inside a
                    // startBatch/endBatch pair.
                    ds.startBatch();
                }
                // Adds a point with the start count on the x axis and the average completions on
                // the y axis.
                ds.addData(load, completed);
            }
            // Needed because the last transaction's batch is never closed inside the loop; with no
            // rows, ds stays null.
            if (ds != null) {
                ds.endBatch();
            }
        } catch (SQLException e) {
            throw new GHException("Failed to 'performance test history' data from DB", e);
        } finally {
            // Close failures are printed and swallowed, so they never hide the result or an
            // exception already thrown.
            try {
                if (rs != null)
                    rs.close();
                if (stmt != null)
                    stmt.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }	
	}

}
