/*
 * Fills summary and time-series tables for one test execution from the dt, dt_history,
 * iter_history and trans_history tables, overriding the hooks of DbSummaryGenerator.
 * summariseValues reads the iteration and transaction counts with their average and maximum
 * durations, then writes them onto the execution's perform_execution row. The MRV methods register
 * each sequence and transaction name seen in the execution against its appmodelitem_id. The TS
 * methods bucket iteration and transaction history by start and end time and join on those MRV
 * rows, so a name only gets time-series rows once its MRV entry exists. Every method builds its
 * SQL with the execution id written into the text.
 */
package com.talnoro.ghTester.results.model;

import com.talnoro.ghTester.performance.db.DbSummaryGenerator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class BasicSummaryGenerator extends DbSummaryGenerator {

  /**
   * Reads at most one aggregate row for the execution and copies it onto perform_execution; if the
   * execution has no dt row with a dt_history entry, the query returns nothing and no update is
   * made.
   */
  @Override
  protected void summariseValues(Connection p_cn, long p_testInstanceId) throws SQLException {

    ResultSet rs = null;
    PreparedStatement prepStmt = null;
    Statement stmt = null;

    try {

      // Both derived tables start from the inner join of dt and dt_history, and the left outer
      // joins keep histories that have no iterations or transactions, so COUNT gives 0 and AVG and
      // MAX give NULL for them; for example, iterations lasting 100 and 204 give it 2, avgIt 152
      // and maxIt 204, and grouping by execution id leaves one row per half, paired on that id.
      final String qry = "SELECT dtd.id1, dtd.it, dtd.avgIt, dtd.maxIt, t.tr, t.avgTr, t.maxTr "
          + "FROM  ( "
          + " SELECT C.execution_id id1, COUNT(E.dt_hist_id) it, ROUND(AVG(E.duration), 0) avgIt, MAX(E.duration) maxIt "
          + "  FROM dt C, dt_history D "
          + "  LEFT OUTER JOIN iter_history E ON D.id = E.dt_hist_id "
          + "  WHERE C.id = D.dt_id "
          + "    AND C.execution_id = " + p_testInstanceId
          + "  GROUP BY C.execution_id"
          + ") as dtd, "
          + "("
          + "  SELECT C.execution_id id2, COUNT(F.iter_hist_id) tr, ROUND(AVG(F.duration), 0) avgTr, MAX(F.duration) maxTr "
          + "  FROM dt C, dt_history D "
          + "  LEFT OUTER JOIN iter_history E ON D.id = E.dt_hist_id "
          + "  LEFT OUTER JOIN trans_history F ON E.id = F.iter_hist_id"
          + "  WHERE C.id = D.dt_id "
          + "    AND C.execution_id = " + p_testInstanceId
          + "  GROUP BY C.execution_id"
          + ") as t "
          + "WHERE dtd.id1 = t.id2";

      stmt = p_cn.createStatement();
      rs = stmt.executeQuery(qry);

      // -1 marks that no row came back; once a row is read, the counts are fetched with 0 as the
      // fallback and the duration figures with null, since those columns are NULL when nothing
      // joined.
      long id = -1;
      long iterations = -1;
      Long averageIterationDuration = null;
      Long maximumIterationDuration = null;

      long transactions = -1;
      Long averageTransactionDuration = null;
      Long maximumTransactionDuration = null;

      if (rs.next()) {
        id = rs.getLong(1);
        iterations = getLong(rs, 2, 0L);
        averageIterationDuration = getLong(rs, 3, null);
        maximumIterationDuration = getLong(rs, 4, null);
        transactions = getLong(rs, 5, 0L);
        averageTransactionDuration = getLong(rs, 6, null);
        maximumTransactionDuration = getLong(rs, 7, null);
      }

      // Without a row there is nothing to write, so the existing perform_execution row is left
      // untouched.
      if (id == -1) {
        return;
      }

      String update = "update perform_execution set iterations = ?, " +
          "avg_iter_dur = ?, max_iter_dur = ?, transactions = ?, " +
          "avg_trans_dur = ?, max_trans_dur = ? " +

          "where execution_id = ?";

      // Placeholders 1 to 6 follow the SET order and 7 is the where key; id equals
      // p_testInstanceId because the query filtered on it.
      prepStmt = p_cn.prepareStatement(update);

      setLong(prepStmt, 1, iterations);
      setLong(prepStmt, 2, averageIterationDuration);
      setLong(prepStmt, 3, maximumIterationDuration);
      setLong(prepStmt, 4, transactions);
      setLong(prepStmt, 5, averageTransactionDuration);
      setLong(prepStmt, 6, maximumTransactionDuration);
      setLong(prepStmt, 7, id);

      prepStmt.executeUpdate();
    }
    finally {
      // Close failures are swallowed so they cannot replace an exception thrown by the query or
      // the update; rs needs no separate close because JDBC closes a ResultSet when its Statement
      // is closed.
      if (stmt != null) {
        try {
          stmt.close();
        }
        catch (SQLException consumed) {
        }
      }

      if (prepStmt != null) {
        try {
          prepStmt.close();
        }
        catch (SQLException consumed) {
        }
      }
    }
  }

  /**
   * @see com.talnoro.ghTester.performance.db.DbSummaryGenerator#updateSequenceTS(Statement, long, double)
   */
  @Override
  protected void updateSequenceTS(Statement p_statement, long p_instanceId, double p_interval)
      throws SQLException {

    // Groups the execution's iterations into buckets of p_interval * 1000 start_time units and
    // divides the bucket counts by p_interval; with p_interval 5.0 a start_time of 12400 gives
    // round(2.48) = 2, so TIME is 10000, and 20 iterations in that bucket give RATE_STARTED 4.0.
    // Each duration aggregate runs over every iteration in the bucket, with those of another
    // result counted as 0, and the inner join on tester_seq_mrv drops sequences that have no MRV
    // row for the item.
    String sql = "insert into TESTER_SEQ_TS " +
        "select 1 as IDX, tsm.id as ID, pth.execution_id as execution_id, round( ith.start_time / %%INTERVAL%%, 0 ) * %%INTERVAL%% as TIME, " +
        "AVG( CASE result WHEN 0 THEN ith.duration ELSE 0 END ) as AVG_DURATION, " +
        "MAX( CASE result WHEN 0 THEN ith.duration ELSE 0 END ) as MAX_DURATION, " +
        "MIN( CASE result WHEN 0 THEN ith.duration ELSE 0 END ) as MIN_DURATION, " +
        "AVG( CASE result WHEN 1 THEN ith.duration ELSE 0 END ) as AVG_DURATION_FAIL, " +
        "MAX( CASE result WHEN 1 THEN ith.duration ELSE 0 END ) as MAX_DURATION_FAIL, " +
        "MIN( CASE result WHEN 1 THEN ith.duration ELSE 0 END ) as MIN_DURATION_FAIL, " +
        "COUNT( ith.start_time ) / %%RATE_INTERVAL%% as RATE_STARTED, " +
        "SUM(CASE result WHEN 0 THEN 1 ELSE 0 END) / %%RATE_INTERVAL%% as RATE_PASSED, " +
        "SUM(CASE result WHEN 1 THEN 1 ELSE 0 END) / %%RATE_INTERVAL%% as RATE_FAILED, " +
        "SUM(CASE result WHEN 2 THEN 1 ELSE 0 END) / %%RATE_INTERVAL%% as RATE_TIMEOUT " +
        "from perform_execution pth, dt, dt_history dth, iter_history ith, tester_seq_mrv tsm " +
        "where dt.execution_id = pth.execution_id " +
        "and dth.dt_id = dt.id " +
        "and ith.dt_hist_id = dth.id " +
        "and tsm.appmodelitem_id = pth.appmodelitem_id " +
        "and tsm.seq_name = dt.name " +
        "and dt.execution_id = %%INSTANCE_ID%% " +
        "group by round( ith.start_time / %%INTERVAL%%, 0 ), tsm.id, pth.execution_id";

    // %%INTERVAL%% can be replaced first because %%RATE_INTERVAL%% has an underscore before
    // INTERVAL and so never matches it; the patterns hold no regex metacharacters, and
    // Double.toString output holds no $ or backslash, so replaceAll behaves as a plain text
    // replacement.
    sql = sql.replaceAll("%%INTERVAL%%", Double.toString(p_interval * 1000.0));
    sql = sql.replaceAll("%%RATE_INTERVAL%%", Double.toString(p_interval));
    sql = sql.replaceAll("%%INSTANCE_ID%%", Long.toString(p_instanceId));

    // Runs on the caller's Statement, which this method neither opens nor closes.
    p_statement.execute(sql);

    // The same aggregation keyed on end_time and written to TESTER_SEQ_END_TS, so an iteration
    // lands in the bucket of the time it ended; names come from tester_seq_end_mrv, which
    // updateSequenceMRV fills separately from tester_seq_mrv.
    sql = "insert into TESTER_SEQ_END_TS " +
        "select 1 as IDX, tsm.id as ID, pth.execution_id as execution_id, round( ith.end_time / %%INTERVAL%%, 0 ) * %%INTERVAL%% as TIME, " +
        "AVG( CASE result WHEN 0 THEN ith.duration ELSE 0 END ) as AVG_DURATION, " +
        "MAX( CASE result WHEN 0 THEN ith.duration ELSE 0 END ) as MAX_DURATION, " +
        "MIN( CASE result WHEN 0 THEN ith.duration ELSE 0 END ) as MIN_DURATION, " +
        "AVG( CASE result WHEN 1 THEN ith.duration ELSE 0 END ) as AVG_DURATION_FAIL, " +
        "MAX( CASE result WHEN 1 THEN ith.duration ELSE 0 END ) as MAX_DURATION_FAIL, " +
        "MIN( CASE result WHEN 1 THEN ith.duration ELSE 0 END ) as MIN_DURATION_FAIL, " +
        "COUNT( ith.end_time ) / %%RATE_INTERVAL%% as RATE_ENDED, " +
        "SUM(CASE result WHEN 0 THEN 1 ELSE 0 END) / %%RATE_INTERVAL%% as RATE_PASSED, " +
        "SUM(CASE result WHEN 1 THEN 1 ELSE 0 END) / %%RATE_INTERVAL%% as RATE_FAILED, " +
        "SUM(CASE result WHEN 2 THEN 1 ELSE 0 END) / %%RATE_INTERVAL%% as RATE_TIMEOUT " +
        "from perform_execution pth, dt, dt_history dth, iter_history ith, tester_seq_end_mrv tsm " +
        "where dt.execution_id = pth.execution_id " +
        "and dth.dt_id = dt.id " +
        "and ith.dt_hist_id = dth.id " +
        "and tsm.appmodelitem_id = pth.appmodelitem_id " +
        "and tsm.seq_name = dt.name " +
        "and dt.execution_id = %%INSTANCE_ID%% " +
        "group by round( ith.end_time / %%INTERVAL%%, 0 ), tsm.id, pth.execution_id";

    sql = sql.replaceAll("%%INTERVAL%%", Double.toString(p_interval * 1000.0));
    sql = sql.replaceAll("%%RATE_INTERVAL%%", Double.toString(p_interval));
    sql = sql.replaceAll("%%INSTANCE_ID%%", Long.toString(p_instanceId));

    p_statement.execute(sql);
  }

  /**
   * @see com.talnoro.ghTester.performance.db.DbSummaryGenerator#updateTransactionTS(Statement, long, double)
   */
  @Override
  protected void updateTransactionTS(Statement p_statement, long p_instanceId, double p_interval)
      throws SQLException {

    // Works one level below the sequence series: each trans_history row is tied through its
    // iteration to the execution, and its transaction's name must match a tester_trans_mrv entry
    // for the execution's appmodelitem_id. Bucketing and rates follow updateSequenceTS, using
    // trh.result and trh.duration in place of the iteration's.
    String sql = "insert into TESTER_TRANS_TS " +
        "select 1 as IDX, ttm.id as ID, pth.execution_id as execution_id, round( trh.start_time / %%INTERVAL%%, 0 ) * %%INTERVAL%% as TIME, " +
        "AVG( CASE trh.result WHEN 0 THEN trh.duration ELSE 0 END ) as AVG_DURATION, MAX( CASE trh.result WHEN 0 THEN trh.duration ELSE 0 END ) as MAX_DURATION, MIN( CASE trh.result WHEN 0 THEN trh.duration ELSE 0 END ) as MIN_DURATION, " +
        "AVG( CASE trh.result WHEN 1 THEN trh.duration ELSE 0 END ) as AVG_DURATION_FAIL, MAX( CASE trh.result WHEN 1 THEN trh.duration ELSE 0 END ) as MAX_DURATION_FAIL, MIN( CASE trh.result WHEN 1 THEN trh.duration ELSE 0 END ) as MIN_DURATION_FAIL, " +
        "COUNT( trh.start_time ) / %%RATE_INTERVAL%% as RATE_STARTED, " +
        "SUM(CASE trh.result WHEN 0 THEN 1 ELSE 0 END) / %%RATE_INTERVAL%% as RATE_PASSED, " +
        "SUM(CASE trh.result WHEN 1 THEN 1 ELSE 0 END) / %%RATE_INTERVAL%% as RATE_FAILED, " +
        "SUM(CASE trh.result WHEN 2 THEN 1 ELSE 0 END) / %%RATE_INTERVAL%% as RATE_TIMEOUT " +
        "from perform_execution pth, dt, dt_history dth, iter_history ith, tester_trans_mrv ttm, trans_history trh, transaction t " +
        "where dt.execution_id = pth.execution_id " +
        "and dth.dt_id = dt.id " +
        "and ith.dt_hist_id = dth.id " +
        "and t.id=trh.trans_id " +
        "and trh.iter_hist_id = ith.id " +
        "and ttm.appmodelitem_id = pth.appmodelitem_id " +
        "and ttm.trans_name = t.name " +
        "and dt.execution_id = %%INSTANCE_ID%% " +
        "group by round( trh.start_time / %%INTERVAL%%, 0 ), ttm.id, pth.execution_id";

    // Substitution in the same order and for the same reasons as in updateSequenceTS.
    sql = sql.replaceAll("%%INTERVAL%%", Double.toString(p_interval * 1000.0));
    sql = sql.replaceAll("%%RATE_INTERVAL%%", Double.toString(p_interval));
    sql = sql.replaceAll("%%INSTANCE_ID%%", Long.toString(p_instanceId));

    p_statement.execute(sql);

    // End-time variant of the transaction series; it reads its names from tester_trans_end_mrv, so
    // a transaction is missing here until updateTransactionMRV has added it to that table too.
    sql = "insert into TESTER_TRANS_END_TS " +
        "select 1 as IDX, ttm.id as ID, pth.execution_id as execution_id, round( trh.end_time / %%INTERVAL%%, 0 ) * %%INTERVAL%% as TIME, " +
        "AVG( CASE trh.result WHEN 0 THEN trh.duration ELSE 0 END ) as AVG_DURATION, MAX( CASE trh.result WHEN 0 THEN trh.duration ELSE 0 END ) as MAX_DURATION, MIN( CASE trh.result WHEN 0 THEN trh.duration ELSE 0 END ) as MIN_DURATION, " +
        "AVG( CASE trh.result WHEN 1 THEN trh.duration ELSE 0 END ) as AVG_DURATION_FAIL, MAX( CASE trh.result WHEN 1 THEN trh.duration ELSE 0 END ) as MAX_DURATION_FAIL, MIN( CASE trh.result WHEN 1 THEN trh.duration ELSE 0 END ) as MIN_DURATION_FAIL, " +
        "COUNT( trh.end_time ) / %%RATE_INTERVAL%% as RATE_ENDED, " +
        "SUM(CASE trh.result WHEN 0 THEN 1 ELSE 0 END) / %%RATE_INTERVAL%% as RATE_PASSED, " +
        "SUM(CASE trh.result WHEN 1 THEN 1 ELSE 0 END) / %%RATE_INTERVAL%% as RATE_FAILED, " +
        "SUM(CASE trh.result WHEN 2 THEN 1 ELSE 0 END) / %%RATE_INTERVAL%% as RATE_TIMEOUT " +
        "from perform_execution pth, dt, dt_history dth, iter_history ith, tester_trans_end_mrv ttm, trans_history trh, transaction t " +
        "where dt.execution_id = pth.execution_id " +
        "and dth.dt_id = dt.id " +
        "and ith.dt_hist_id = dth.id " +
        "and t.id=trh.trans_id " +
        "and trh.iter_hist_id = ith.id " +
        "and ttm.appmodelitem_id = pth.appmodelitem_id " +
        "and ttm.trans_name = t.name " +
        "and dt.execution_id = %%INSTANCE_ID%% " +
        "group by round( trh.end_time / %%INTERVAL%%, 0 ), ttm.id, pth.execution_id";

    sql = sql.replaceAll("%%INTERVAL%%", Double.toString(p_interval * 1000.0));
    sql = sql.replaceAll("%%RATE_INTERVAL%%", Double.toString(p_interval));
    sql = sql.replaceAll("%%INSTANCE_ID%%", Long.toString(p_instanceId));

    p_statement.execute(sql);
  }

  /**
   * @see com.talnoro.ghTester.performance.db.DbSummaryGenerator#updateSequenceMRV(Statement, long)
   */
  @Override
  protected void updateSequenceMRV(Statement p_statement, long p_instanceId) throws SQLException {

    // Adds a row with time 0 for each sequence name in the execution that has no TESTER_SEQ_MRV
    // entry yet for its appmodelitem_id; the count(*) = 0 subquery keeps a rerun for the same
    // execution from inserting that pair again.
    String sql = "insert into TESTER_SEQ_MRV (appmodelitem_id, seq_name, time) "
        + "select appmodelitem_id, dt.name, 0 as time "
        + "from perform_execution pth, dt "
        + "where dt.execution_id = pth.execution_id "
        + "and (select count(*) from tester_seq_mrv mrv "
        + "where mrv.appmodelitem_id = pth.appmodelitem_id "
        + "and mrv.seq_name = dt.name ) = 0 "
        + "and dt.execution_id = " + p_instanceId;

    p_statement.execute(sql);

    // The end-time table is checked and filled on its own, so the two MRV tables can gain the same
    // pairs independently.
    sql = "insert into TESTER_SEQ_END_MRV (appmodelitem_id, seq_name, time) "
        + "select appmodelitem_id, dt.name, 0 as time "
        + "from perform_execution pth, dt "
        + "where dt.execution_id = pth.execution_id "
        + "and (select count(*) from tester_seq_end_mrv mrv "
        + "where mrv.appmodelitem_id = pth.appmodelitem_id "
        + "and mrv.seq_name = dt.name ) = 0 "
        + "and dt.execution_id = " + p_instanceId;

    p_statement.execute(sql);
  }

  /**
   * @see com.talnoro.ghTester.performance.db.DbSummaryGenerator#updateTransactionMRV(Statement, long)
   */
  @Override
  protected void updateTransactionMRV(Statement p_statement, long p_instanceId) throws SQLException {

    // distinct is needed because the join yields one row per trans_history entry, so a transaction
    // run in many iterations would otherwise give many identical rows in one insert; the count(*)
    // = 0 subquery only guards against pairs already in the table.
    String sql = "insert into TESTER_TRANS_MRV (appmodelitem_id, trans_name, time) "
        + "select distinct pth.appmodelitem_id as id1, tra.name as name, 0 as time "
        + "from perform_execution pth, dt, dt_history dth, iter_history ith, trans_history trh, transaction tra "
        + "where dt.execution_id = pth.execution_id "
        + "and dth.dt_id = dt.id "
        + "and ith.dt_hist_id = dth.id "
        + "and trh.iter_hist_id = ith.id "
        + "and trh.trans_id = tra.id "
        + "and (select count(*) from tester_trans_mrv mrv "
        + "where mrv.appmodelitem_id = pth.appmodelitem_id "
        + "and mrv.trans_name = tra.name ) = 0 "
        + "and dt.execution_id = " + p_instanceId;

    p_statement.execute(sql);

    // The end-time counterpart, with the same distinct and existence check against
    // tester_trans_end_mrv.
    sql = "insert into TESTER_TRANS_END_MRV (appmodelitem_id, trans_name, time) "
        + "select distinct pth.appmodelitem_id as id1, t.name as name, 0 as time "
        + "from perform_execution pth, dt, dt_history dth, iter_history ith, trans_history trh, transaction t "
        + "where dt.execution_id = pth.execution_id "
        + "and dth.dt_id = dt.id "
        + "and ith.dt_hist_id = dth.id "
        + "and trh.iter_hist_id = ith.id "
        + "and trh.trans_id = t.id "
        + "and (select count(*) from tester_trans_end_mrv mrv "
        + "where mrv.appmodelitem_id = pth.appmodelitem_id "
        + "and mrv.trans_name = t.name ) = 0 "
        + "and dt.execution_id = " + p_instanceId;

    p_statement.execute(sql);
  }
}
