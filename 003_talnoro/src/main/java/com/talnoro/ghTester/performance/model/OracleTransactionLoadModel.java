/*
 * Builds load-versus-throughput data sets for each transaction from Oracle history tables, for one
 * execution. It uses the same scheme as the embedded repository loader, with trunc and nvl in
 * place of truncate and ifnull. Start and end times are bucketed to multiples of 1000, and starts
 * and ends are counted per transaction and bucket. Buckets are joined where both exist, and
 * completions are averaged for each start count. Each transaction name gets one IlvDefaultDataSet,
 * filled in a batch and passed to the inherited addDataSet.
 */
package com.talnoro.ghTester.performance.model;

import com.talnoro.utils.throwable.GHException;

import ilog.views.chart.data.IlvDefaultDataSet;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class OracleTransactionLoadModel extends TransactionLoadModel {

	@Override
	public void loadFromDB(Connection cn, long perfTestInstanceId)
			throws GHException {
		// For example, trunc(12345, -3) is 12000. Inner subqueries yield start count "load" and
		// "completed" per bucket. The outer query returns (load, rounded average completed, name),
		// ordered by name.
		String qry = "select load, completed, name from transaction inner join (select load, round(avg(completed)) completed, nvl(trans1, trans2) trans from (select A.trans_id as trans1, trunc(A.start_time, -3) time1, count(*) load from trans_history A, iter_history B, dt_history C, dt D where A.iter_hist_id = B.id and B.dt_hist_id = C.id and C.dt_id = D.id and D.execution_id = ? group by A.trans_id, trunc(A.start_time, -3) ) inner join (select A.trans_id as trans2, trunc(A.end_time, -3) time2, count(*) completed from trans_history A, iter_history B, dt_history C, dt D where A.iter_hist_id = B.id and B.dt_hist_id = C.id and C.dt_id = D.id and D.execution_id = ? group by A.trans_id, trunc(A.end_time, -3) ) on (time1 = time2 and trans1 = trans2) group by trans1, trans2, load) on trans = id order by name";

        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
        	stmt = cn.prepareStatement(qry);
            stmt.setLong(1, perfTestInstanceId);
            // Both placeholders take the same execution ID.
            stmt.setLong(2, perfTestInstanceId);
            rs = stmt.executeQuery();

            IlvDefaultDataSet ds = null;
            String currTrans = null;
            while (rs.next()) {
                String trans = rs.getString(3);
                long load = rs.getLong(1);
                long completed = rs.getLong(2);
                // Rows are ordered by name, so each transaction's rows are contiguous and get one
                // data set.
                if (currTrans == null || !currTrans.equals(trans)) {
                    currTrans = trans;
                    
                    // Ends the previous transaction's batch before a new data set begins.
                    if(ds != null) {
                    	ds.endBatch();
                    }
                    
                    ds = new IlvDefaultDataSet(trans);
                    addDataSet(ds);
                    
                    ds.startBatch();
                }
                // x is the number of starts in a bucket, and y is the average number of
                // completions for that start count.
                ds.addData(load, completed);
            }
            // Closes the final batch; ds stays null when the query returned no rows.
            if (ds != null) {
            	ds.endBatch();
            }
        } catch (SQLException e) {
            throw new GHException("Failed to 'performance test history' data from DB", e);
        } finally {
            // Errors while closing are printed only, so a GHException already thrown still
            // propagates.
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
