/*
 * Finds the executions of one project that started before a given date and deletes them through
 * the AbstractDeleteInstancesJob hooks. Two query texts are supplied. One covers performance and
 * suite executions and has the archive-policy clause for the given criteria appended; the other
 * covers performance executions only. Both go to CalculateProjectInstancesExecutor, which binds
 * the date and project uniqueid and collects the first column of each row. Executions whose parent
 * is an open test cycle, or that have an execution_lock row, are never selected.
 */
package com.talnoro.ghTester.results.model;

import com.talnoro.sql.QueryStatementExecutor;

import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import javax.sql.DataSource;

public class DeleteProjectInstancesJob extends AbstractDeleteInstancesJob {
    /**
     * Two SELECTs joined by UNION, one for perform_execution rows and one for suite_execution
     * rows. Each takes the date and then the project uniqueid, so the text has four placeholders,
     * and the UNION also drops duplicate ids.
     */
    private static final String FIND_IDS_SQL =
            "SELECT id" +
            " FROM execution, perform_execution per" +
            " WHERE per.execution_id = id" +
            " AND start_time < ?" +
            " AND (parent_id IS NULL OR parent_id IN ( SELECT c.execution_id from test_cycle c where c.is_closed = 'Y' ))" +
            " AND EXISTS ( SELECT pe.execution_id" +
            " FROM project p, appmodelitem a, perform_execution pe" +
            " WHERE ? = p.uniqueid" +
            " AND p.id = a.project_id" +
            " AND a.id = pe.appmodelitem_id" +
            " AND pe.execution_id = execution.id )" +
            " AND NOT EXISTS ( SELECT l.execution_id FROM execution_lock l WHERE l.execution_id = id )" +
            " UNION" +
            " SELECT id" +
            " FROM execution, suite_execution sue" +
            " WHERE sue.execution_id = id" +
            " AND start_time < ?" +
            " AND (parent_id IS NULL OR parent_id IN ( SELECT c.execution_id from test_cycle c where c.is_closed = 'Y' ))" +
            " AND EXISTS ( SELECT s.execution_id" +
            " FROM project p, appmodelitem a, suite_execution s" +
            " WHERE ? = p.uniqueid" +
            " AND p.id = a.project_id" +
            " AND a.id = s.appmodelitem_id" +
            " AND s.execution_id = execution.id )" +
            " AND NOT EXISTS ( SELECT l.execution_id FROM execution_lock l WHERE l.execution_id = id )";

    /**
     * Performance executions only, with two parameters. As in FIND_IDS_SQL, a parent test cycle
     * must be closed.
     */
    private static final String FIND_PERF_IDS_SQL =
            "SELECT per.execution_id" +
            " FROM execution e, project p, appmodelitem a, perform_execution per" +
            " WHERE per.execution_id = e.id" +
            " AND e.start_time < ?" +
            " AND (e.parent_id IS NULL OR e.parent_id IN ( SELECT c.execution_id from test_cycle c where c.is_closed = 'Y' ))" +
            " AND ? = p.uniqueid" +
            " AND p.id = a.project_id" +
            " AND a.id = per.appmodelitem_id" +
            " AND NOT EXISTS ( SELECT l.execution_id FROM execution_lock l WHERE l.execution_id = e.id )";

    protected static class CalculateProjectInstancesExecutor extends QueryStatementExecutor<Collection<Object>> {

        private final Date   m_before;
        private final String m_projectUuid;

        public CalculateProjectInstancesExecutor(DataSource pool, String sql, Date before, String projectUuid) {
            super(pool, sql);

            m_before = before;
            m_projectUuid = projectUuid;
        }

        @Override
        protected Collection<Object> execute(ResultSet rs) throws SQLException {
            Collection<Object> ret = new ArrayList<Object>();
            // Ids are returned as the driver's objects, in result order; an empty result gives an
            // empty collection, not null.
            while (rs.next()) {
                ret.add(rs.getObject(1));
            }

            return ret;
        }

        @Override
		protected void prepare(PreparedStatement stmt) throws SQLException {
            // The date is bound as epoch milliseconds, so a Date whose getTime() is 1000 selects
            // rows with start_time below 1000.
            stmt.setLong(1, m_before.getTime());
            stmt.setString(2, m_projectUuid);

            // The UNION query repeats the date and project parameters
            ParameterMetaData pm = stmt.getParameterMetaData();
            // Counting placeholders lets one class serve both texts: FIND_PERF_IDS_SQL reports 2
            // and gets only the first pair, while FIND_IDS_SQL reports 4 and gets the same pair
            // again in the same order.
            if (pm.getParameterCount() == 4) {
                stmt.setLong(3, m_before.getTime());
                stmt.setString(4, m_projectUuid);
            }
        }
    }

    public DeleteProjectInstancesJob(DataSource pool, Date before, String projectUuid, DeletionCriteria criteria) {
        super("All Projects", pool, before, criteria);

        m_projectUuid = projectUuid;
    }

    @Override
    protected QueryStatementExecutor<Collection<Object>> createCalculateInstancesExecutor(DataSource pool, Date before, DeletionCriteria criteria) {
        return new CalculateProjectInstancesExecutor(pool,
                        new StringBuilder(FIND_IDS_SQL).append(getArchivePolicyWhereClauseExtension(criteria)).toString(), before, m_projectUuid);
    }

    @Override
    protected QueryStatementExecutor<Collection<Object>> createCalculatePerfInstancesExecutor(DataSource pool,
                                                                                               Date       before, DeletionCriteria criteria) {
        // The criteria are not used here, so this query gets no archive-policy clause.
        return new CalculateProjectInstancesExecutor(pool, FIND_PERF_IDS_SQL, before, m_projectUuid);
    }

    /**
     * Exposed because the field is private and subclasses build their own executors with it.
     */
    protected String getProjectUuid() {
        return m_projectUuid;
    }

    private final String m_projectUuid;
}
