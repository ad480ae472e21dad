/*
 * Stores and reads test cycles, their links to projects, and the environment and user rows
 * attached to each link, using plain JDBC against a DataSource given at construction. Each public
 * method borrows its own connection and closes it in a finally block. The protected and private
 * helpers instead take the caller's connection, so several statements can share one transaction.
 * Flags are kept as 'Y'/'N' strings and timestamps as epoch milliseconds. Closing a cycle or
 * unjoining a project marks test_cycle_project rows as not joined and then deletes the env and
 * user rows under them, while editing an association rewrites its env rows wholesale.
 */
package com.talnoro.ghTester.testrun.db;

import com.talnoro.ghTester.testrun.TestCycleAssociationDefinition;
import com.talnoro.ghTester.testrun.TestCycleDefinition;
import com.talnoro.ghTester.testrun.TestCycleManager;
import com.talnoro.ghTester.testrun.TestCycleProject;
import com.talnoro.ghTester.testrun.TestCycleUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * Abstract base implementing the read, edit, close, reopen, delete and join operations of
 * TestCycleDataSource. It declares no abstract method of its own, and the protected helpers
 * (connection source, generated keys, environment saving, joining and activation) are the pieces
 * subclasses can reuse.
 */
public abstract class AbstractTestCycleDataSource implements TestCycleDataSource {

    /**
     * Source of every connection used here; public methods take a fresh connection from it per
     * call and close it before returning.
     */
    private final DataSource m_dataSource;

    public AbstractTestCycleDataSource(DataSource dataSource) {
        m_dataSource = dataSource;
    }

    protected DataSource getDataSource() {
        return m_dataSource;
    }

    @Override
    public List<TestCycleDefinition> getTestCycles(boolean includeInactive) throws SQLException {
        // The same nine columns are selected in X_getTestRun, so both queries hand
        // TestCycleDefinition.fromResultSet the same row shape.
        String sql = "SELECT " +
                "id, execution_id, display, comments, is_closed, created_by, " +
                "create_date, closed_by, closed_date " +
                "FROM test_cycle";
        // With includeInactive false, only open cycles (is_closed = 'N') are returned; with true,
        // closed cycles are included as well.
        if (!includeInactive) {
            sql += " WHERE is_closed = 'N'";
        }
        // The newest cycles come first; an empty table yields an empty list, not null.
        sql +=  " ORDER BY create_date desc";

        Connection cn = null;
        Statement stmt = null;
        ResultSet rs = null;
        List<TestCycleDefinition> list = new ArrayList<TestCycleDefinition>();
        try {
            cn = m_dataSource.getConnection();
            stmt = cn.createStatement();
            rs = stmt.executeQuery(sql);
            while (rs.next()) {
                TestCycleDefinition def = TestCycleDefinition.fromResultSet(rs);
                list.add(def);
            }
            return list;
        }
        finally {
            // Closes in reverse order of opening. A close failure is logged rather than thrown, so
            // it cannot replace the list being returned or an exception already in flight.
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (cn != null) {
                    cn.close();
                }
            }
            catch (SQLException exception) {
                Logger.getLogger(AbstractTestCycleDataSource.class.getName()).log(Level.SEVERE, null, exception);
            }
        }
    }

    /**
     *Retrieve the generated key after an insert.
     */
    protected long getReturnKey(PreparedStatement preparedStatement) throws SQLException {

        ResultSet resultSet = null;
        try {
            // Only column 1 of the first key row is read. The statement has to have been prepared
            // with generated keys requested for the driver to return any.
            resultSet = preparedStatement.getGeneratedKeys();

            if (resultSet.next()) {
                return resultSet.getLong(1);
            } else {
                // No key row is reported as an SQLException rather than a sentinel value, so
                // callers never get a made-up id.
                throw new SQLException("Failed to retrieve GeneratedKey after insert.");
            }
        }
        finally {
            if (resultSet != null) {
                resultSet.close();
            }
        }
    }

    @Override
    public void editTestCycle(TestCycleDefinition def) throws SQLException {
        // Null is rejected with an unchecked IllegalArgumentException before any connection is
        // taken; the other public methods follow the same rule.
        if (def == null) {
            throw new IllegalArgumentException("The Test Cycle definition cannot be null.");
        }

        Connection cn = null;
        PreparedStatement stmt = null;
        // Only name and comment are editable. The id picks the row, and an id that matches no row
        // updates nothing without raising an error.
        String sql = "UPDATE test_cycle SET display = ?, comments = ? WHERE id = ?";
        try {
            cn = getDataSource().getConnection();

            stmt = cn.prepareStatement(sql);
            stmt.setString(1, def.getName());
            stmt.setString(2, def.getComment());
            stmt.setLong(3, def.getId());
            stmt.execute();
        }
        finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
                if (cn != null) {
                    cn.close();
                }
            }
            catch (SQLException exception) {
                Logger.getLogger(AbstractTestCycleDataSource.class.getName()).log(Level.SEVERE, null, exception);
            }
        }
    }

    @Override
    public void closeTestCycle(TestCycleDefinition def, String closedBy) throws SQLException {
        if (def == null) {
            throw new IllegalArgumentException("The Test Cycle definition cannot be null.");
        }

        Connection cn = null;
        PreparedStatement stmt = null;
        // Marks the cycle closed with the closer's name and the current time in ms. The connection
        // stays in auto-commit mode, so this update is committed on its own.
        String sql = "UPDATE test_cycle SET is_closed = 'Y', closed_by = ?, closed_date = ? WHERE id = ?";
        try {
            cn = getDataSource().getConnection();

            stmt = cn.prepareStatement(sql);
            stmt.setString(1, closedBy);
            stmt.setLong(2, new Date().getTime());
            stmt.setLong(3, def.getId());
            stmt.execute();

            // Runs after the close update has already been committed and on a separate connection,
            // so if this cleanup throws, the cycle row is left closed while the exception
            // propagates.
            X_unjoinAllAssociations(def);
        }
        finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
                if (cn != null) {
                    cn.close();
                }
            }
            catch (SQLException exception) {
                Logger.getLogger(AbstractTestCycleDataSource.class.getName()).log(Level.SEVERE, null, exception);
            }
        }
    }

    /**
     * Sets every project link of the cycle to not joined and deletes the env and user rows under
     * each link. All of this happens in one transaction, so either every change commits or the
     * rollback restores them all.
     */
    private void X_unjoinAllAssociations(TestCycleDefinition def) throws SQLException {
        if (def == null) {
            throw new IllegalArgumentException("The Test Cycle definition cannot be null.");
        }

        Connection cn = null;
        PreparedStatement stmt = null;
        String sql = "UPDATE test_cycle_project SET is_joined = 'N' WHERE test_cycle_id = ?";
        try {
            cn = getDataSource().getConnection();
            // Auto-commit off makes the UPDATE and the later deletes one unit of work up to the
            // commit call.
            cn.setAutoCommit(false);

            stmt = cn.prepareStatement(sql);
            stmt.setLong(1, def.getId());
            stmt.execute();

            X_deleteAllEnvsAndUsersForTestRun(cn, def.getId());

            cn.commit();
        }
        catch (SQLException e) {
            if (cn != null) {
                cn.rollback();
            }
            // The original error is kept as the cause. The message names test_cycle_project even
            // when it was the env or user delete that failed.
            throw new SQLException("Failed to update test_cycle_project record.", e);
        }
        finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
                if (cn != null) {
                    // Auto-commit is restored before close so the connection is handed back in its
                    // default mode.
                    cn.setAutoCommit(true);
                    cn.close();
                }
            }
            catch (SQLException exception) {
                Logger.getLogger(AbstractTestCycleDataSource.class.getName()).log(Level.SEVERE, null, exception);
            }
        }
    }

    @Override
    public void reopenTestCycle(TestCycleDefinition def) throws SQLException {
        if (def == null) {
            throw new IllegalArgumentException("The Test Cycle definition cannot be null.");
        }

        Connection cn = null;
        PreparedStatement stmt = null;
        // Clears the closer and the close date. The test_cycle_project rows unjoined by
        // closeTestCycle, and the env and user rows it deleted, are left as they are.
        String sql = "UPDATE test_cycle SET is_closed = 'N', closed_by = null, closed_date = null where id = ?";
        try {
            cn = getDataSource().getConnection();

            stmt = cn.prepareStatement(sql);
            stmt.setLong(1, def.getId());
            stmt.execute();
        }
        finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
                if (cn != null) {
                    cn.close();
                }
            }
            catch (SQLException exception) {
                Logger.getLogger(AbstractTestCycleDataSource.class.getName()).log(Level.SEVERE, null, exception);
            }
        }
    }

    @Override
    public void deleteTestCycle(TestCycleDefinition def) throws SQLException {
        if (def == null) {
            throw new IllegalArgumentException("The Test Cycle definition cannot be null.");
        }

        Connection cn = null;
        PreparedStatement stmt = null;
        // The cycle row is deleted first, then the execution row named by def's execution id. Each
        // statement is auto-committed separately on the shared connection.
        String sql = "DELETE FROM test_cycle WHERE id = ?";
        try {
            cn = getDataSource().getConnection();

            stmt = cn.prepareStatement(sql);
            stmt.setLong(1, def.getId());
            stmt.execute();

            X_deleteExecution(cn, def.getExecutionId());
        }
        finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
                if (cn != null) {
                    cn.close();
                }
            }
            catch (SQLException exception) {
                Logger.getLogger(AbstractTestCycleDataSource.class.getName()).log(Level.SEVERE, null, exception);
            }
        }
    }

    /**
     * Uses the caller's connection and leaves it open. Whether the delete commits at once depends
     * on the caller's auto-commit setting.
     */
    private void X_deleteExecution(Connection cn, long executionId) throws SQLException {
        PreparedStatement stmt = null;
        String sql = "DELETE FROM execution WHERE id = ?";
        try {
            stmt = cn.prepareStatement(sql);
            stmt.setLong(1, executionId);
            stmt.execute();
        }
        finally  {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch (SQLException exception) {
                Logger.getLogger(AbstractTestCycleDataSource.class.getName()).log(Level.SEVERE, null, exception);
            }
        }
    }

    /**
     * Reads the project key held by the TestCycleManager singleton and returns null for any
     * negative value; for example, -1 gives null, while 0 and 42 are returned boxed.
     */
    protected Long ensureProjectExists() {
        long pk = TestCycleManager.getInstance().getProjectPk();
        return pk < 0 ? null : Long.valueOf(pk);
    }

    /**
     * Inserts one test_cycle_project_env row per environment on the caller's connection without
     * committing, so the inserts join whatever transaction the caller has open. A null or empty
     * environment collection inserts nothing.
     */
    protected void saveEnvironments(Connection cn, long assocId, TestCycleAssociationDefinition assoc) throws SQLException {
        if (assoc == null) {
            throw new IllegalArgumentException("The Test Cycle association definition cannot be null.");
        }

        if (assoc.getEnvironments() == null || assoc.getEnvironments().size() < 1) {
            return;
        }

        PreparedStatement stmt = null;
        String sql = "INSERT INTO test_cycle_project_env (test_cycle_project_id, environment) VALUES( ?, ? )";
        try {
            for (String env : assoc.getEnvironments()) {
                // A fresh statement is made on each pass, then closed and nulled right after it
                // runs. This way the finally block only closes a statement left open by a failure
                // partway through. With three environments and a failure on the second, the first
                // row stays inserted unless the caller rolls back.
                stmt = cn.prepareStatement(sql);
                stmt.setLong(1, assocId);
                stmt.setString(2, env);
                stmt.execute();
                stmt.close();
                stmt = null;
            }
        }
        finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch (SQLException exception) {
                Logger.getLogger(AbstractTestCycleDataSource.class.getName()).log(Level.SEVERE, null, exception);
            }
        }
    }

    @Override
    public void joinUser(TestCycleAssociationDefinition assoc, String user) throws SQLException {
        if (assoc == null) {
            throw new IllegalArgumentException("The Test Cycle association definition cannot be null.");
        }

        Connection cn = null;
        try {
            cn = getDataSource().getConnection();
            // The connection is left in auto-commit mode, so the user row is committed as soon as
            // it is inserted.
            joinCurrentUser(cn, assoc.getId(), user);
        }
        finally {
            try {
                if (cn != null) {
                    cn.close();
                }
            }
            catch (SQLException exception) {
                Logger.getLogger(AbstractTestCycleDataSource.class.getName()).log(Level.SEVERE, null, exception);
            }
        }
    }

    /**
     * Adds a user row stamped with the current time in ms. Nothing here looks for an earlier row
     * for the same user, and userHasJoined counts rows, so one or more rows reads as joined.
     */
    protected void joinCurrentUser(Connection cn, long assocId, String currentUser) throws SQLException {
        PreparedStatement stmt = null;
        String sql = "INSERT INTO test_cycle_project_user (test_cycle_project_id, username, joined_date) VALUES( ?, ?, ? )";

        try {
            stmt = cn.prepareStatement(sql);
            stmt.setLong(1, assocId);
            stmt.setString(2, currentUser);
            stmt.setLong(3, new Date().getTime());
            stmt.execute();
        }
        finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch (SQLException exception) {
                Logger.getLogger(AbstractTestCycleDataSource.class.getName()).log(Level.SEVERE, null, exception);
            }
        }
    }

    @Override
    public List<TestCycleProject> getJoinedProjectsForTestCycle(TestCycleDefinition def, boolean isJoined) throws SQLException {
        if (def == null) {
            throw new IllegalArgumentException("The Test Cycle definition cannot be null.");
        }

        // Lists the projects linked to one cycle, where isJoined selects joined ('Y') or unjoined
        // ('N') links, sorted by project name.
        String sql = "SELECT p.id, p.name FROM project p, test_cycle_project t WHERE p.id = t.project_id " +
                "AND t.test_cycle_id = ? AND t.is_joined = ? ORDER BY p.name";
        Connection cn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<TestCycleProject> list = new ArrayList<TestCycleProject>();
        try {
            cn = m_dataSource.getConnection();
            stmt = cn.prepareStatement(sql);
            stmt.setLong(1, def.getId());
            stmt.setString(2, isJoined ? "Y" : "N");
            rs = stmt.executeQuery();
            while (rs.next()) {
                long id = rs.getLong(1);
                String projectName = rs.getString(2);
                // Rows with a null name or an id of zero or less are skipped. getLong maps SQL
                // NULL to 0, so a null id is dropped by the same test.
                if (projectName != null && id > 0) {
                    list.add(new TestCycleProject(id, projectName));
                }
            }
            return list;
        }
        finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (cn != null) {
                    cn.close();
                }
            }
            catch (SQLException exception) {
                Logger.getLogger(AbstractTestCycleDataSource.class.getName()).log(Level.SEVERE, null, exception);
            }
        }
    }

    @Override
    public TestCycleAssociationDefinition getTestCycleAssociation(String projectUUID) throws SQLException {
        TestCycleAssociationDefinition def = null;
        Connection cn = null;
        try {
            // SQLException passes through unchanged, while any other Throwable from getConnection,
            // runtime errors included, is wrapped. Callers therefore only ever see SQLException
            // from this step.
            try {
                cn = m_dataSource.getConnection();
            }
            catch (SQLException e) {
                throw e;
            }
            catch (Throwable t) {
                throw new SQLException(t);
            }
            // A testRunId of -1 disables the cycle filter and true asks for joined links only, so
            // this returns the first joined link of the project, or null when there is none.
            def = getTestRunAssociationInternal(cn, -1, projectUUID, true);
        }
        finally {
            try {
                if (cn != null) {
                    cn.close();
                }
            }
            catch (SQLException exception) {
                Logger.getLogger(AbstractTestCycleDataSource.class.getName()).log(Level.SEVERE, null, exception);
            }
        }
        return def;
    }

    /**
     * Finds one link for the project with the given uniqueid, filtered by join state and, when
     * testRunId > 0, by cycle. Only the first row is used if several match, and null is returned
     * when none does. The cycle and its environments are loaded by further queries on the same
     * connection while this result set is still open.
     */
    protected TestCycleAssociationDefinition getTestRunAssociationInternal(Connection cn, long testRunId, String projectUUID, boolean isJoined) throws SQLException {

        String sql = "SELECT id, test_cycle_id, project_id, all_environments, allow_external_tools " +
                "FROM test_cycle_project WHERE project_id = (SELECT p.id FROM project p WHERE p.uniqueid = ?) AND is_joined = ?";
        // Parameter 3 is bound only when this clause is appended; the check here and the one at
        // binding must stay in step, or the statement gets a missing or surplus parameter.
        if (testRunId > 0) {
            sql += " AND test_cycle_id = ?";
        }

        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = cn.prepareStatement(sql);
            stmt.setString(1, projectUUID);
            stmt.setString(2, isJoined ? "Y" : "N");
            if (testRunId > 0) {
                stmt.setLong(3, testRunId);
            }
            rs = stmt.executeQuery();
            if (!rs.next()) {
                return null;
            }

            // Java evaluates the arguments before fromResultSet runs, so the nested queries first
            // read column 2 (test_cycle_id) and column 1 (the link id) of the current row.
            return TestCycleAssociationDefinition.fromResultSet(
                    rs,
                    X_getTestRun(cn, rs.getLong(2)),
                    X_getEnvironments(cn, rs.getLong(1)));
        }
        finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch (SQLException exception) {
                Logger.getLogger(AbstractTestCycleDataSource.class.getName()).log(Level.SEVERE, null, exception);
            }
        }
    }

    /**
     * Returns a HashSet, so the ORDER BY is not kept in iteration order. Null environments are
     * skipped, and an empty set is returned when there are no rows.
     */
    private Set<String> X_getEnvironments(Connection cn, long assocId) throws SQLException {
        String sql = "SELECT environment FROM test_cycle_project_env WHERE test_cycle_project_id = ? ORDER BY environment";
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Set<String> set = new HashSet<String>();
        try {
            stmt = cn.prepareStatement(sql);
            stmt.setLong(1, assocId);
            rs = stmt.executeQuery();
            while (rs.next()) {
                String env = rs.getString(1);
                if (env != null) {
                    set.add(env);
                }
            }

            return set;
        }
        finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch (SQLException exception) {
                Logger.getLogger(AbstractTestCycleDataSource.class.getName()).log(Level.SEVERE, null, exception);
            }
        }
    }

    /**
     * Returns null when no cycle has that id; otherwise it maps the single matching row.
     */
    private TestCycleDefinition X_getTestRun(Connection cn, long testRunId) throws SQLException {
        String sql = "SELECT id, execution_id, display, comments, is_closed, created_by, " +
                "create_date, closed_by, closed_date FROM test_cycle WHERE id = ?";
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = cn.prepareStatement(sql);
            stmt.setLong(1, testRunId);
            rs = stmt.executeQuery();
            if (!rs.next()) {
                return null;
            }
            return TestCycleDefinition.fromResultSet(rs);
        }
        finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch (SQLException exception) {
                Logger.getLogger(AbstractTestCycleDataSource.class.getName()).log(Level.SEVERE, null, exception);
            }
        }
    }

    @Override
    public void editAssociation(TestCycleAssociationDefinition assoc) throws SQLException {
        if (assoc == null) {
            throw new IllegalArgumentException("The Test Cycle association definition cannot be null.");
        }

        Connection cn = null;
        PreparedStatement stmt = null;
        // Updates both flags, then replaces every env row with the association's current set, all
        // in one transaction. For example, stored {a, b} and new {b, c} end as {b, c}, and a new
        // empty set leaves no rows at all.
        String sql = "UPDATE test_cycle_project SET all_environments = ?, allow_external_tools = ? WHERE id = ?";
        try {
            cn = getDataSource().getConnection();
            cn.setAutoCommit(false);

            stmt = cn.prepareStatement(sql);
            stmt.setString(1, assoc.isAllEnvironments() ? "Y" : "N");
            stmt.setString(2, assoc.isAllowExternalTools() ? "Y" : "N");
            stmt.setLong(3, assoc.getId());
            stmt.execute();

            // The delete has to come before the save; otherwise rows already stored would be
            // inserted again alongside the new ones.
            X_deleteAllEnvironments(cn, assoc.getId());
            saveEnvironments(cn, assoc.getId(), assoc);

            cn.commit();
        }
        catch (SQLException e) {
            if (cn != null) {
                cn.rollback();
            }
            throw new SQLException("Failed to update test_cycle_project record.", e);
        }
        finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
                if (cn != null) {
                    cn.setAutoCommit(true);
                    cn.close();
                }
            }
            catch (SQLException exception) {
                Logger.getLogger(AbstractTestCycleDataSource.class.getName()).log(Level.SEVERE, null, exception);
            }
        }
    }

    /**
     * Runs on the caller's connection without committing, so it follows the caller's transaction;
     * an id with no rows deletes nothing.
     */
    private void X_deleteAllEnvironments(Connection cn, long assocId) throws SQLException {
        String sql = "DELETE FROM test_cycle_project_env WHERE test_cycle_project_id = ?";
        PreparedStatement stmt = null;
        try {
            stmt = cn.prepareStatement(sql);
            stmt.setLong(1, assocId);
            stmt.execute();
        }
        finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch (SQLException exception) {
                Logger.getLogger(AbstractTestCycleDataSource.class.getName()).log(Level.SEVERE, null, exception);
            }
        }
    }

    /**
     * Same pattern as X_deleteAllEnvironments, but removes the user rows that record who joined
     * the link.
     */
    private void X_deleteAllUsers(Connection cn, long assocId) throws SQLException {
        String sql = "DELETE FROM test_cycle_project_user WHERE test_cycle_project_id = ?";
        PreparedStatement stmt = null;
        try {
            stmt = cn.prepareStatement(sql);
            stmt.setLong(1, assocId);
            stmt.execute();
        }
        finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch (SQLException exception) {
                Logger.getLogger(AbstractTestCycleDataSource.class.getName()).log(Level.SEVERE, null, exception);
            }
        }
    }

    /**
     * Only link ids above zero are cleaned, and each one has its env and user rows deleted. The
     * select's statement and result set stay open while those deletes run on the same connection.
     */
    private void X_deleteAllEnvsAndUsersForTestRun(Connection cn, long testRunId) throws SQLException {
        String sql = "SELECT id FROM test_cycle_project WHERE test_cycle_id = ?";
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = cn.prepareStatement(sql);
            stmt.setLong(1, testRunId);
            rs = stmt.executeQuery();
            while (rs.next()) {
                long assocId = rs.getLong(1);
                if (assocId > 0) {
                    X_deleteAllEnvironments(cn, assocId);
                    X_deleteAllUsers(cn, assocId);
                }
            }
        }
        finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch (SQLException exception) {
                Logger.getLogger(AbstractTestCycleDataSource.class.getName()).log(Level.SEVERE, null, exception);
            }
        }
    }

    @Override
    public void unjoinProjectFromTestCycle(TestCycleAssociationDefinition assoc) throws SQLException {
        if (assoc == null) {
            throw new IllegalArgumentException("The Test Cycle association definition cannot be null.");
        }

        Connection cn = null;
        try {
            cn = getDataSource().getConnection();
            cn.setAutoCommit(false);
            // assoc.getTestRun() must be non-null; the cycle id and the project id pick the link
            // row to deactivate.
            deactivateProjectAssociation(cn, assoc.getTestRun().getId(), assoc.getProjectId());
            cn.commit();
        }
        catch (SQLException e) {
            if (cn != null) {
                cn.rollback();
            }
            throw new SQLException("Failed to update test_cycle_project record.", e);
        }
        finally {
            try {
                if (cn != null) {
                    cn.setAutoCommit(true);
                    cn.close();
                }
            }
            catch (SQLException exception) {
                Logger.getLogger(AbstractTestCycleDataSource.class.getName()).log(Level.SEVERE, null, exception);
            }
        }
    }

    @Override
    public boolean userHasJoined(TestCycleAssociationDefinition assoc, String user) throws SQLException {
        // Both arguments are required; a null user would otherwise bind as NULL and never match
        // any row.
        if (assoc == null || user == null) {
            throw new IllegalArgumentException("The Test Cycle association definition and the user cannot be null.");
        }

        String sql = "SELECT count(*) FROM test_cycle_project_user WHERE test_cycle_project_id = ? AND username = ?";
        Connection cn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            cn = m_dataSource.getConnection();
            stmt = cn.prepareStatement(sql);
            stmt.setLong(1, assoc.getId());
            stmt.setString(2, user);
            rs = stmt.executeQuery();
            // count(*) without GROUP BY yields exactly one row, so this false branch only covers a
            // result set that returns none.
            if (!rs.next()) {
                return false;
            }

            return rs.getLong(1) > 0;
        }
        finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (cn != null) {
                    cn.close();
                }
            }
            catch (SQLException exception) {
                Logger.getLogger(AbstractTestCycleDataSource.class.getName()).log(Level.SEVERE, null, exception);
            }
        }
    }

    /**
     * Unjoins the link for the cycle and project, then looks up its id and deletes its env and
     * user rows. All three steps run on the caller's connection, so the caller's transaction
     * covers them. When no link exists, the update changes nothing and no delete runs.
     */
    protected void deactivateProjectAssociation(Connection cn, long testRunId, long projectId) throws SQLException {
        PreparedStatement stmt = null;
        String sql = "UPDATE test_cycle_project SET is_joined = ? WHERE test_cycle_id = ? AND project_id = ?";
        try {
            stmt = cn.prepareStatement(sql);
            stmt.setString(1, "N");
            stmt.setLong(2, testRunId);
            stmt.setLong(3, projectId);
            stmt.execute();

            long assocId = X_getAssocId(cn, testRunId, projectId);
            if (assocId > -1) {
                X_deleteAllEnvironments(cn, assocId);
                X_deleteAllUsers(cn, assocId);
            }
        }
        finally  {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch (SQLException exception) {
                Logger.getLogger(AbstractTestCycleDataSource.class.getName()).log(Level.SEVERE, null, exception);
            }
        }
    }

    /**
     * Sets the link to joined with joined_date set to now in ms. Env and user rows removed by an
     * earlier deactivation are not restored here.
     */
    protected void activateProjectAssociation(Connection cn, long testRunId, long projectId) throws SQLException {
        PreparedStatement stmt = null;
        String sql = "UPDATE test_cycle_project SET is_joined = ?, joined_date = ? WHERE test_cycle_id = ? AND project_id = ?";
        try {
            stmt = cn.prepareStatement(sql);
            stmt.setString(1, "Y");
            stmt.setLong(2, new Date().getTime());
            stmt.setLong(3, testRunId);
            stmt.setLong(4, projectId);
            stmt.execute();
        }
        finally  {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch (SQLException exception) {
                Logger.getLogger(AbstractTestCycleDataSource.class.getName()).log(Level.SEVERE, null, exception);
            }
        }
    }

    /**
     * Returns -1 both when no row matches and when the stored id is zero or less, so callers test
     * for > -1. When several rows match, only the first id is returned.
     */
    private long X_getAssocId(Connection cn, long testRunId, long projectId) throws SQLException {
        String sql = "SELECT id FROM test_cycle_project WHERE test_cycle_id = ? AND project_id = ?";
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = cn.prepareStatement(sql);
            stmt.setLong(1, testRunId);
            stmt.setLong(2, projectId);
            rs = stmt.executeQuery();

            if (!rs.next()) {
                return -1;
            }

            long id = rs.getLong(1);
            if (id <= 0) {
                return -1;
            }
            return id;
        }
        finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch (SQLException exception) {
                Logger.getLogger(AbstractTestCycleDataSource.class.getName()).log(Level.SEVERE, null, exception);
            }
        }
    }

    @Override
    public List<TestCycleUser> getJoinedUsersForProject(long testRunId, long projectId) throws SQLException {
        // Lists the users of the link between the given cycle and project, sorted
        // case-insensitively by name. Each TestCycleUser gets the link id, the username and the
        // joined time in ms.
        String sql = "SELECT u.test_cycle_project_id, u.username, u.joined_date " +
        		"FROM test_cycle_project_user u, test_cycle_project p WHERE " +
        		"u.test_cycle_project_id = p.id AND " +
        		"p.test_cycle_id = ? AND p.project_id = ? ORDER BY LOWER(username)";
        Connection cn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<TestCycleUser> list = new ArrayList<TestCycleUser>();
        try {
            cn = m_dataSource.getConnection();
            stmt = cn.prepareStatement(sql);
            stmt.setLong(1, testRunId);
            stmt.setLong(2, projectId);
            rs = stmt.executeQuery();
            while (rs.next()) {
                long id = rs.getLong(1);
                String username = rs.getString(2);
                long joinedDate = rs.getLong(3);

                // Rows with a null username are skipped; a NULL joined_date reads as 0 through
                // getLong.
                if (username != null) {
                    list.add(new TestCycleUser(id, username, joinedDate));
                }
            }
            return list;
        }
        finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (cn != null) {
                    cn.close();
                }
            }
            catch (SQLException exception) {
                Logger.getLogger(AbstractTestCycleDataSource.class.getName()).log(Level.SEVERE, null, exception);
            }
        }
    }

    @Override
    public TestCycleDefinition getTestCycle(long testRunId) throws SQLException {
        Connection cn = null;
        try {
            cn = m_dataSource.getConnection();
            // Returns null when no cycle has that id; the connection is closed either way.
            return X_getTestRun(cn, testRunId);
        }
        finally {
            try {
                if (cn != null) {
                    cn.close();
                }
            }
            catch (SQLException exception) {
                Logger.getLogger(AbstractTestCycleDataSource.class.getName()).log(Level.SEVERE, null, exception);
            }
        }
    }

    @Override
    public Long getNotesPK(long executionId) throws SQLException {
        // The outer join makes an existing execution yield a row even when it has no note. An
        // unknown execution id yields no row, and the method returns null.
        String sql = "SELECT n.execution_id FROM execution e LEFT OUTER JOIN execution_note n " +
                    "ON e.id = n.execution_id WHERE e.id = ?";
        Connection cn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            cn = m_dataSource.getConnection();
            stmt = cn.prepareStatement(sql);
            stmt.setLong(1, executionId);
            rs = stmt.executeQuery();

            if (!rs.next()) {
                return null;
            }

            // When the execution exists but has no note, n.execution_id is NULL and getLong
            // returns 0, so 0 comes back rather than null. When a note exists, the value equals
            // executionId.
            return rs.getLong(1);
        }
        finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (cn != null) {
                    cn.close();
                }
            }
            catch (SQLException exception) {
                Logger.getLogger(AbstractTestCycleDataSource.class.getName()).log(Level.SEVERE, null, exception);
            }
        }
    }

}
