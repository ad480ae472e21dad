/*
 * Summarises one Oracle test execution. summariseValues reads iteration and transaction counts and
 * durations from the dt, dt_history, iter_history and trans_history tables, then writes them onto
 * the matching perform_execution row. The MRV methods register each sequence or transaction name
 * once per appmodelitem_id. The TS methods aggregate durations and rates into time buckets and
 * join on those registered rows, so a name only gets time-series rows once its MRV row exists.
 * Each TS and MRV method writes a plain table and its END twin through the given Statement; the TS
 * twins bucket by end_time instead of start_time.
 */
package com.talnoro.ghTester.results.model;

import com.talnoro.ghTester.performance.db.DbSummaryGenerator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class OracleSummaryGenerator extends DbSummaryGenerator {

    /**
     * Fills the summary columns of perform_execution for one execution with a single read query
     * followed by one parameterised update; nothing is written when the read returns no row.
     */
    @Override
    protected void summariseValues(Connection p_cn, long p_testInstanceId) throws SQLException {
        ResultSet rs = null;
        PreparedStatement prepStmt = null;
        Statement stmt = null;
        try {
            // Two grouped subqueries are joined on execution id: the first counts iterations and
            // takes their average and maximum duration, the second does the same for transactions.
            // The Oracle (+) outer joins keep dt_history rows with no iterations, and iterations
            // with no transactions, so count() over the nullable side yields 0 for them. For
            // example, one dt_history row with no iterations gives it = 0 and null avgIt and
            // maxIt. Because dt and dt_history are inner-joined, an execution with no dt_history
            // rows yields no row at all.
            String qry = "select id1, it, avgIt, maxIt, tr, avgTr, maxTr from "
                    + "(select C.execution_id id1, count(E.dt_hist_id) it, round(avg(E.duration)) avgIt, max(E.duration) maxIt "
                    + "from dt C, dt_history D, iter_history E where C.id = D.dt_id and D.id = E.dt_hist_id(+) "
                    + "and C.execution_id = " + p_testInstanceId + " group by C.execution_id), "
                    + "(select C.execution_id id2, count(F.iter_hist_id) tr, round(avg(F.duration)) avgTr, max(F.duration) maxTr "
                    + "from trans_history F, dt C, dt_history D, iter_history E "
                    + "where C.id = D.dt_id and D.id = E.dt_hist_id(+) "
                    + "and E.id = F.iter_hist_id(+) " + "and C.execution_id = " + p_testInstanceId
                    + " group by C.execution_id) " + "where id1 = id2";
            stmt = p_cn.createStatement();
            rs = stmt.executeQuery(qry);

            // -1 marks that no row was read; column 1 of a real row replaces it.
            long id = -1;
            long iterations = -1;
            Long averageIterationDuration = null;
            Long maximumIterationDuration = null;
            long transactions = -1;
            Long averageTransactionDuration = null;
            Long maximumTransactionDuration = null;

            if (rs.next()) {
                id = rs.getLong(1);
                // Count columns are read with a 0L default and duration columns with a null
                // default, which is why the duration locals are boxed Long.
                iterations = getLong(rs, 2, 0L);
                averageIterationDuration = getLong(rs, 3, null);
                maximumIterationDuration = getLong(rs, 4, null);
                transactions = getLong(rs, 5, 0L);
                averageTransactionDuration = getLong(rs, 6, null);
                maximumTransactionDuration = getLong(rs, 7, null);
            }
    
            // No row means there is nothing to summarise, so perform_execution is left unchanged
            // for this execution.
            if (id == -1) {
                return;
            }
    
    
            String update = "update perform_execution set iterations = ?, avg_iter_dur = ?, max_iter_dur = ?, transactions = ?, avg_trans_dur = ?, max_trans_dur = ? where execution_id = ?";
            prepStmt = p_cn.prepareStatement(update);
            // Parameters 1 to 6 follow the column order of the update text; parameter 7 is the
            // execution id in the where clause.
            setLong(prepStmt, 1, iterations);
            setLong(prepStmt, 2, averageIterationDuration);
            setLong(prepStmt, 3, maximumIterationDuration);

            setLong(prepStmt, 4, transactions);
            setLong(prepStmt, 5, averageTransactionDuration);
            setLong(prepStmt, 6, maximumTransactionDuration);

            setLong(prepStmt, 7, id);
            prepStmt.executeUpdate();
        } finally {
            // Close failures are swallowed, so a close error never replaces an exception thrown by
            // the query or the update.
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                }
            }
            if (prepStmt != null) {
                try {
                    prepStmt.close();
                } catch (SQLException e) {
                }
            }
        }
    }

    /**
     * Aggregates the execution's iteration rows per registered sequence name into buckets
     * p_interval * 1000 wide on the time columns: by start_time into TESTER_SEQ_TS and by end_time
     * into TESTER_SEQ_END_TS.
     */
    @Override
    protected void updateSequenceTS(Statement p_statement, long p_instanceId, double p_interval) throws SQLException {
        // Rows with result 0 feed the first three duration aggregates and rows with result 1 feed
        // the _FAIL ones. Each RATE column is a per-bucket count divided by p_interval, and IDX is
        // inserted as null. Only dt names that have a tester_seq_mrv row for the execution's
        // appmodelitem_id produce rows.
        String sql =
        		 "insert into TESTER_SEQ_TS "
        		+ "select null as IDX, tsm.id as ID, pth.execution_id as execution_id, round( ith.start_time / %%INTERVAL%% ) * %%INTERVAL%% as TIME, "
        		+ "AVG( CASE result WHEN 0 THEN ith.duration ELSE null END ) as AVG_DURATION, "
        		+ "MAX( CASE result WHEN 0 THEN ith.duration ELSE null END ) as MAX_DURATION, "
        		+ "MIN( CASE result WHEN 0 THEN ith.duration ELSE null END ) as MIN_DURATION, "
        		+ "AVG( CASE result WHEN 1 THEN ith.duration ELSE null END ) as AVG_DURATION_FAIL, "
        		+ "MAX( CASE result WHEN 1 THEN ith.duration ELSE null END ) as MAX_DURATION_FAIL, "
        		+ "MIN( CASE result WHEN 1 THEN ith.duration ELSE null END ) as MIN_DURATION_FAIL, "
        		+ "COUNT( ith.start_time ) / %%RATE_INTERVAL%% as RATE_STARTED, "
        		+ "SUM(CASE result WHEN 0 THEN 1 ELSE 0 END) / %%RATE_INTERVAL%% as RATE_PASSED, "
        		+ "SUM(CASE result WHEN 1 THEN 1 ELSE 0 END) / %%RATE_INTERVAL%% as RATE_FAILED, "
        		+ "SUM(CASE result WHEN 2 THEN 1 ELSE 0 END) / %%RATE_INTERVAL%% as RATE_TIMEOUT "
        		+ "from perform_execution pth, dt, dt_history dth, iter_history ith, tester_seq_mrv tsm "
        		+ "where dt.execution_id = pth.execution_id "
        		+ "and dth.dt_id = dt.id "
        		+ "and ith.dt_hist_id = dth.id "
        		+ "and tsm.appmodelitem_id = pth.appmodelitem_id "
        		+ "and tsm.seq_name = dt.name "
        		+ "and dt.execution_id = %%INSTANCE_ID%% "
        		+ "group by round( ith.start_time / %%INTERVAL%% ), tsm.id, pth.execution_id";

        // Worked example: p_interval 5 makes %%INTERVAL%% 5000.0 and %%RATE_INTERVAL%% 5.0. A
        // start_time of 12345 lands in bucket round(12345 / 5000.0) * 5000.0 = 10000, and 20
        // iterations in that bucket give RATE_STARTED 4. The text %%INTERVAL%% does not occur
        // inside %%RATE_INTERVAL%%, so the order of replacement does not matter.
        sql = sql.replaceAll( "%%INTERVAL%%", Double.toString( p_interval * 1000 ) );
        sql = sql.replaceAll( "%%RATE_INTERVAL%%", Double.toString( p_interval ) );
        sql = sql.replaceAll( "%%INSTANCE_ID%%", Long.toString( p_instanceId ) );
        p_statement.execute( sql );
        
        
        // Same aggregation, bucketed by end_time, matched through tester_seq_end_mrv and written
        // to TESTER_SEQ_END_TS; RATE_ENDED counts end times instead of start times.
        sql = "insert into TESTER_SEQ_END_TS "
        		+ "select null as IDX, tsm.id as ID, pth.execution_id as execution_id, round( ith.end_time / %%INTERVAL%% ) * %%INTERVAL%% as TIME, "
        		+ "AVG( CASE result WHEN 0 THEN ith.duration ELSE null END ) as AVG_DURATION, "
        		+ "MAX( CASE result WHEN 0 THEN ith.duration ELSE null END ) as MAX_DURATION, "
        		+ "MIN( CASE result WHEN 0 THEN ith.duration ELSE null END ) as MIN_DURATION, "
        		+ "AVG( CASE result WHEN 1 THEN ith.duration ELSE null END ) as AVG_DURATION_FAIL, "
        		+ "MAX( CASE result WHEN 1 THEN ith.duration ELSE null END ) as MAX_DURATION_FAIL, "
        		+ "MIN( CASE result WHEN 1 THEN ith.duration ELSE null END ) as MIN_DURATION_FAIL, "
        		+ "COUNT( ith.end_time ) / %%RATE_INTERVAL%% as RATE_ENDED, "
        		+ "SUM(CASE result WHEN 0 THEN 1 ELSE 0 END) / %%RATE_INTERVAL%% as RATE_PASSED, "
        		+ "SUM(CASE result WHEN 1 THEN 1 ELSE 0 END) / %%RATE_INTERVAL%% as RATE_FAILED, "
        		+ "SUM(CASE result WHEN 2 THEN 1 ELSE 0 END) / %%RATE_INTERVAL%% as RATE_TIMEOUT "
        		+ "from perform_execution pth, dt, dt_history dth, iter_history ith, tester_seq_end_mrv tsm "
        		+ "where dt.execution_id = pth.execution_id "
        		+ "and dth.dt_id = dt.id "
        		+ "and ith.dt_hist_id = dth.id "
        		+ "and tsm.appmodelitem_id = pth.appmodelitem_id "
        		+ "and tsm.seq_name = dt.name "
        		+ "and dt.execution_id = %%INSTANCE_ID%% "
        		+ "group by round( ith.end_time / %%INTERVAL%% ), tsm.id, pth.execution_id";

        sql = sql.replaceAll( "%%INTERVAL%%", Double.toString( p_interval * 1000 ) );
        sql = sql.replaceAll( "%%RATE_INTERVAL%%", Double.toString( p_interval ) );
        sql = sql.replaceAll( "%%INSTANCE_ID%%", Long.toString( p_instanceId ) );
        p_statement.execute( sql );
    }

    /**
     * Same bucketing as updateSequenceTS, but over the trans_history rows of the execution, keyed
     * by transaction name through tester_trans_mrv, using trh.result and trh.duration.
     */
    @Override
    protected void updateTransactionTS(Statement p_statement, long p_instanceId, double p_interval) throws SQLException {
        // The transaction table maps trh.trans_id to the name matched against ttm.trans_name; ith
        // serves only to tie each transaction row to the execution's dt rows.
        String sql =
        		  "insert into TESTER_TRANS_TS "
        		+ "select null as IDX, ttm.id as ID, pth.execution_id as execution_id, round( trh.start_time / %%INTERVAL%% ) * %%INTERVAL%% as TIME, "
        		+ "AVG( CASE trh.result WHEN 0 THEN trh.duration ELSE null END ) as AVG_DURATION, "
        		+ "MAX( CASE trh.result WHEN 0 THEN trh.duration ELSE null END ) as MAX_DURATION, "
        		+ "MIN( CASE trh.result WHEN 0 THEN trh.duration ELSE null END ) as MIN_DURATION, "
        		+ "AVG( CASE trh.result WHEN 1 THEN trh.duration ELSE null END ) as AVG_DURATION_FAIL, "
        		+ "MAX( CASE trh.result WHEN 1 THEN trh.duration ELSE null END ) as MAX_DURATION_FAIL, "
        		+ "MIN( CASE trh.result WHEN 1 THEN trh.duration ELSE null END ) as MIN_DURATION_FAIL, "
        		+ "COUNT( trh.start_time ) / %%RATE_INTERVAL%% as RATE_STARTED, "
        		+ "SUM(CASE trh.result WHEN 0 THEN 1 ELSE 0 END) / %%RATE_INTERVAL%% as RATE_PASSED, "
        		+ "SUM(CASE trh.result WHEN 1 THEN 1 ELSE 0 END) / %%RATE_INTERVAL%% as RATE_FAILED, "
        		+ "SUM(CASE trh.result WHEN 2 THEN 1 ELSE 0 END) / %%RATE_INTERVAL%% as RATE_TIMEOUT "
        		+ "from perform_execution pth, dt, dt_history dth, iter_history ith, tester_trans_mrv ttm, trans_history trh, transaction trans "
        		+ "where dt.execution_id = pth.execution_id "
        		+ "and dth.dt_id = dt.id "
        		+ "and ith.dt_hist_id = dth.id "
        		+ "and trans.id=trh.trans_id "
        		+ "and trh.iter_hist_id = ith.id "
        		+ "and ttm.appmodelitem_id = pth.appmodelitem_id "
        		+ "and ttm.trans_name = trans.name "
        		+ "and dt.execution_id = %%INSTANCE_ID%% "
        		+ "group by round( trh.start_time / %%INTERVAL%% ), ttm.id, pth.execution_id";

        sql = sql.replaceAll( "%%INTERVAL%%", Double.toString( p_interval * 1000 ) );
        sql = sql.replaceAll( "%%RATE_INTERVAL%%", Double.toString( p_interval ) );
        sql = sql.replaceAll( "%%INSTANCE_ID%%", Long.toString( p_instanceId ) );
        p_statement.execute( sql );
        
        
        // End-time variant, matched through tester_trans_end_mrv and written to
        // TESTER_TRANS_END_TS.
        sql = "insert into TESTER_TRANS_END_TS "
        		+ "select null as IDX, ttm.id as ID, pth.execution_id as execution_id, round( trh.end_time / %%INTERVAL%% ) * %%INTERVAL%% as TIME, "
        		+ "AVG( CASE trh.result WHEN 0 THEN trh.duration ELSE null END ) as AVG_DURATION, "
        		+ "MAX( CASE trh.result WHEN 0 THEN trh.duration ELSE null END ) as MAX_DURATION, "
        		+ "MIN( CASE trh.result WHEN 0 THEN trh.duration ELSE null END ) as MIN_DURATION, "
        		+ "AVG( CASE trh.result WHEN 1 THEN trh.duration ELSE null END ) as AVG_DURATION_FAIL, "
        		+ "MAX( CASE trh.result WHEN 1 THEN trh.duration ELSE null END ) as MAX_DURATION_FAIL, "
        		+ "MIN( CASE trh.result WHEN 1 THEN trh.duration ELSE null END ) as MIN_DURATION_FAIL, "
        		+ "COUNT( trh.end_time ) / %%RATE_INTERVAL%% as RATE_ENDED, "
        		+ "SUM(CASE trh.result WHEN 0 THEN 1 ELSE 0 END) / %%RATE_INTERVAL%% as RATE_PASSED, "
        		+ "SUM(CASE trh.result WHEN 1 THEN 1 ELSE 0 END) / %%RATE_INTERVAL%% as RATE_FAILED, "
        		+ "SUM(CASE trh.result WHEN 2 THEN 1 ELSE 0 END) / %%RATE_INTERVAL%% as RATE_TIMEOUT "
        		+ "from perform_execution pth, dt, dt_history dth, iter_history ith, tester_trans_end_mrv ttm, trans_history trh, transaction trans "
        		+ "where dt.execution_id = pth.execution_id "
        		+ "and dth.dt_id = dt.id "
        		+ "and ith.dt_hist_id = dth.id "
        		+ "and trans.id=trh.trans_id "
        		+ "and trh.iter_hist_id = ith.id "
        		+ "and ttm.appmodelitem_id = pth.appmodelitem_id "
        		+ "and ttm.trans_name = trans.name "
        		+ "and dt.execution_id = %%INSTANCE_ID%% "
        		+ "group by round( trh.end_time / %%INTERVAL%% ), ttm.id, pth.execution_id";

        sql = sql.replaceAll( "%%INTERVAL%%", Double.toString( p_interval * 1000 ) );
        sql = sql.replaceAll( "%%RATE_INTERVAL%%", Double.toString( p_interval ) );
        sql = sql.replaceAll( "%%INSTANCE_ID%%", Long.toString( p_instanceId ) );
        p_statement.execute( sql );
    }

    /**
     * Registers each dt name of the execution, paired with its appmodelitem_id, in TESTER_SEQ_MRV
     * and TESTER_SEQ_END_MRV with time 0 and an id from each table's Oracle sequence.
     */
    @Override
    protected void updateSequenceMRV( Statement p_statement, long p_instanceId ) throws SQLException {
        // The correlated count(*) = 0 skips pairs already registered before this statement runs,
        // so repeating it for the same or a later execution adds no second row for those pairs.
        String sql =
                "insert into TESTER_SEQ_MRV " + "select tester_seq_mrv_seq.nextval as id, appmodelitem_id, name, 0 as time "
                        + "from perform_execution pth, dt " + "where dt.execution_id = pth.execution_id "
                        + "and (select count(*) from tester_seq_mrv mrv where mrv.appmodelitem_id = pth.appmodelitem_id and mrv.seq_name = dt.name ) = 0 "
                        + "and dt.execution_id = " + p_instanceId;

        p_statement.execute( sql );
        
        sql =
                "insert into TESTER_SEQ_END_MRV " + "select tester_seq_end_mrv_seq.nextval as id, appmodelitem_id, name, 0 as time "
                        + "from perform_execution pth, dt " + "where dt.execution_id = pth.execution_id "
                        + "and (select count(*) from tester_seq_end_mrv mrv where mrv.appmodelitem_id = pth.appmodelitem_id and mrv.seq_name = dt.name ) = 0 "
                        + "and dt.execution_id = " + p_instanceId;

        p_statement.execute( sql );
    }

    /**
     * Registers the transaction names run in the execution, per appmodelitem_id, in
     * TESTER_TRANS_MRV and TESTER_TRANS_END_MRV, skipping pairs already present.
     */
    @Override
    protected void updateTransactionMRV( Statement p_statement, long p_instanceId ) throws SQLException {
        // distinct is needed because every trans_history row of the execution matches; 50 runs of
        // one transaction would otherwise give 50 candidate rows. Unlike the sequence tables, id
        // is inserted as null rather than taken from nextval.
        String sql = "insert into TESTER_TRANS_MRV "
                + "select distinct null as id, pth.appmodelitem_id as id1, tra.name as name, 0 as time "
                + "from perform_execution pth, dt, dt_history dth, iter_history ith, trans_history trh, transaction tra "
                + "where dt.execution_id = pth.execution_id " + "and dth.dt_id = dt.id " + "and ith.dt_hist_id = dth.id "
                + "and trh.iter_hist_id = ith.id " + "and trh.trans_id = tra.id "
                
                + "and (select count(*) from tester_trans_mrv mrv where mrv.appmodelitem_id = pth.appmodelitem_id and mrv.trans_name = tra.name ) = 0 "
                + "and dt.execution_id = " + p_instanceId;

        p_statement.execute( sql );
        
        
        sql = "insert into TESTER_TRANS_END_MRV "
                + "select distinct null as id, pth.appmodelitem_id as id1, tra.name as name, 0 as time "
                + "from perform_execution pth, dt, dt_history dth, iter_history ith, trans_history trh, transaction tra "
                + "where dt.execution_id = pth.execution_id " + "and dth.dt_id = dt.id " + "and ith.dt_hist_id = dth.id "
                + "and trh.iter_hist_id = ith.id " + "and trh.trans_id = tra.id "
                + "and (select count(*) from tester_trans_end_mrv mrv where mrv.appmodelitem_id = pth.appmodelitem_id and mrv.trans_name = tra.name ) = 0 "
                + "and dt.execution_id = " + p_instanceId;

        p_statement.execute( sql );
    }
}
