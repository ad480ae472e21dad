/*
 * Finds executions of one suite resource in one project that started before a given date and
 * deletes them through the AbstractDeleteInstancesJob hooks. Only createCalculateInstancesExecutor
 * is overridden. It appends the archive-policy clause for the criteria to FIND_IDS_SQL and hands
 * the text to CalculateSuiteInstancesExecutor. That executor binds the date, project uniqueid and
 * resource uniqueid and collects the first column of each row.
 */
package com.talnoro.ghTester.results.model;

import com.talnoro.sql.QueryStatementExecutor;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import javax.sql.DataSource;

class DeleteSuiteInstancesJob extends AbstractDeleteInstancesJob {
    /**
     * Placeholders in order are the start time bound, the project uniqueid and the suite's
     * appmodelitem uniqueid; executions with an open parent test cycle or an execution_lock row
     * are excluded.
     */
    private static final String FIND_IDS_SQL =
        "SELECT id" +
        " FROM execution, suite_execution sue" +
        " WHERE sue.execution_id = id" +
        " AND start_time < ?" +
        " AND (parent_id IS NULL OR parent_id IN ( SELECT c.execution_id from test_cycle c where c.is_closed = 'Y' ))" +
        " AND EXISTS ( SELECT s.execution_id" +
        " FROM project p, appmodelitem a, suite_execution s" +
        " WHERE ? = p.uniqueid" +
        " AND p.id = a.project_id" +
        " AND a.uniqueid = ?" +
        " AND a.id = s.appmodelitem_id" +
        " AND s.execution_id = execution.id )" +
        " AND NOT EXISTS ( SELECT l.execution_id FROM execution_lock l WHERE l.execution_id = id )";

    private static class CalculateSuiteInstancesExecutor extends QueryStatementExecutor<Collection<Object>> {
        private final Date   m_before;
        private final String m_projectUuid;
        private final String m_resourceId;

        public CalculateSuiteInstancesExecutor(DataSource pool, String sql, Date before, String projectUuid, String resourceId) {
            super(pool, sql);

            m_before = before;
            m_projectUuid = projectUuid;
            m_resourceId = resourceId;
        }

        @Override
        protected Collection<Object> execute(ResultSet rs) throws SQLException {
            Collection<Object> ret = new ArrayList<Object>();
            while( rs.next()) {
                ret.add(rs.getObject(1));
            }

            return ret;
        }

        @Override
        protected void prepare(PreparedStatement stmt) throws SQLException {
            // The three values must match the placeholder order in FIND_IDS_SQL; the date goes in
            // as epoch milliseconds from getTime().
            stmt.setLong(1, m_before.getTime());
            stmt.setString(2, m_projectUuid);
            stmt.setString(3, m_resourceId);
        }
    }

    public DeleteSuiteInstancesJob(DataSource pool, Date before, String projectUuid, String resourceId, DeletionCriteria criteria) {
        // The project and resource ids are stored after super returns and are read when the ids
        // executor is built.
        super("All Suites", pool, before, criteria);

        m_projectUuid = projectUuid;
        m_resourceId = resourceId;
    }

    @Override
    protected QueryStatementExecutor<Collection<Object>> createCalculateInstancesExecutor(DataSource pool, Date before, DeletionCriteria criteria) {
        return new CalculateSuiteInstancesExecutor(pool,
                        new StringBuilder(FIND_IDS_SQL).append(getArchivePolicyWhereClauseExtension(criteria)).toString(), before, m_projectUuid, m_resourceId);
    }

    private final String m_projectUuid;
    private final String m_resourceId;
}
