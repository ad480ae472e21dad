/*
 * Reads executed test results back from an Oracle schema, using CONNECT BY queries to walk the
 * execution and action_execution trees. fetchChildren rebuilds a details tree below a known root
 * node from a single query, relying on id order so that each parent is registered before its
 * children. getConsoleEvents decodes the console blobs stored on action executions into
 * ConsoleEvent objects and honours thread interruption. The resolve methods load an
 * action-execution subtree and pass it to buildActionXML, and getPersonFk finds or creates a
 * person row. Most failures are logged and reported as a null return rather than thrown.
 */
package com.talnoro.ghTester.results.model;

import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.ghTester.runtime.ConsoleEventDeserialiseContext;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.actions.BasicActionDefinitionDescriptor;
import com.talnoro.ghTester.runtime.jobs.JobState;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * Each public or overridden reader method takes a connection from pool and closes it before
 * returning, except fetchChildren, which uses the caller's connection.
 */
public class OracleResultsReader extends AbstractResultsReader {

    OracleResultsReader(DataSource dataSource) {
        super(dataSource);
    }

    /* (non-Javadoc)
     * @see com.talnoro.ghTester.results.model.AbstractResultsReader#fetchChildren(java.sql.Connection, com.talnoro.ghTester.results.model.AbstractExecutedResourceDetails)
     */
    @Override
    protected void fetchChildren(Connection cn, AbstractExecutedResourceDetails rootParent) {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {

            // The root URI's scheme-specific part holds the execution primary key, so a URI such
            // as "x:42" gives rootPk 42; a part that is not numeric throws and is logged by the
            // catch below.
            long rootPk = Long.valueOf(rootParent.getURI().getSchemeSpecificPart());

            // Walks every execution under the root. DECODE(de.type, NULL, a, b) yields a when no
            // detail_execution row joined, which marks a scenario: name and uniqueid come from
            // scenario, and path and resource_id come from the enclosing suite. Detail rows get
            // NULL name, a "/parent/item" path and the item's own uniqueid. Column 14 is non-null
            // when an execution_note exists for the row.
            stmt = cn.prepareStatement(
                "SELECT "
                + "e.id, "
                + "e.parent_id, "
                + "e.start_time, "
                + "e.end_time, "
                + "de.type, "
                + "de.total_iterations, "
                + "de.failed_iterations, "
                + "de.failed_count, "
                + "de.status, " + "DECODE( de.type, NULL, (SELECT display FROM scenario, scenario_execution sce WHERE scenario.id = sce.scenario_id AND sce.execution_id = e.id), NULL ) name, "
                + "DECODE( de.type, NULL, (SELECT uniqueid FROM scenario, scenario_execution sce WHERE scenario.id = sce.scenario_id AND sce.execution_id = e.id), NULL ) uniqueid,"
                + "DECODE( de.type, NULL, (SELECT su.display FROM appmodelitem su, suite_execution sue WHERE e.id = sue.execution_id AND sue.appmodelitem_id = su.id), de.path ) path, "
                + "DECODE( de.type, NULL, (SELECT su.uniqueid FROM appmodelitem su, suite_execution sue WHERE e.id = sue.execution_id AND sue.appmodelitem_id = su.id),  de.uniqueid ) resource_id, "
                + "n.execution_id "
                + "FROM ("
                + "    SELECT e.id, e.parent_id, e.start_time, e.end_time"
                + "    FROM execution e"
                + "    START WITH e.id = ?"
                + "    CONNECT BY PRIOR e.id = e.parent_id"
                + "    ORDER SIBLINGS BY e.id"
                + " ) e LEFT OUTER JOIN ("
                + "    SELECT de.execution_id, at.uniqueid as type, de.total_iterations, de.failed_iterations, de.failed_count, s.display as status, '/'||aip.display||'/'||ai.display as path, ai.uniqueid"
                + "    FROM execution e, detail_execution de, appmodelitem aip, appmodelitem ai, appmodeltype at, status s"
                + "    WHERE e.id = de.execution_id AND de.appmodelitem_id = ai.id AND ai.appmodeltype_id = at.id AND e.status_id = s.id AND aip.id = ai.parent_id"
                + " ) de ON e.id = de.execution_id "
                + "LEFT OUTER JOIN execution_note n ON e.id = n.execution_id "
                + "ORDER BY id");

            stmt.setLong(1, rootPk);

            rs = stmt.executeQuery();

            // The first row is consumed without being read; with ORDER BY id it is the row with
            // the lowest id. An empty result leaves rootParent untouched.
            if (rs.next()) {
                // Maps execution ids to their details nodes. Only the root and scenario nodes are
                // added, so tests and stubs can never act as parents.
                Map<Long, AbstractExecutedResourceDetails> parents = newHashMap(rootPk, rootParent);

                while (rs.next()) {
                    long parentPk = rs.getLong(2);

                    // Because rows come in id order, a parent is found only when it has a lower id
                    // than the child and was registered as a scenario; otherwise parent is null.
                    AbstractExecutedResourceDetails parent = parents.get(parentPk);

                    Long id = getLong(rs, 1);
                    Long startTime = getLong(rs, 3);
                    Long endTime = getLong(rs, 4);
                    String type = rs.getString(5);
                    Integer totalIterations = getInteger(rs, 6);
                    String failedIterations = rs.getString(7);
                    Integer failedIterationCount = getInteger(rs, 8);
                    String statusKey = rs.getString(9);
                    String name = rs.getString(10);
                    String scenarioId = rs.getString(11);
                    String path = rs.getString(12);
                    String resourceId = rs.getString(13);
                    Object notesPk = rs.getObject(14);

                    JobState status = JobState.fromKey(statusKey);

                    // The type value is the appmodeltype uniqueid of the detail's app model item,
                    // so only these two keys become test or stub nodes.
                    if ("test_resource".equals(type)) {
                        new ExecutedTestDetails(parent, id, path, startTime, endTime, totalIterations, failedIterations, failedIterationCount, status, resourceId, new NotesSupport(this, id, notesPk != null), null);
                    } else if ("stub_resource".equals(type)) {
                        new ExecutedStubDetails(parent, id, path, startTime, endTime, totalIterations, failedIterations, failedIterationCount, status, resourceId, new NotesSupport(this, id, notesPk != null));
                    } else {
                        // Rows with no type and no scenario name create no node at all.
                        if (name != null) { // scenario case
                            // When the scenario belongs to a suite, factorySuiteDetails is given
                            // the suite path and id and its result becomes the scenario's parent.
                            if (path != null) { // scenario under suite case
                                parent = factorySuiteDetails(parent, // parent
                                    path,
                                    resourceId,
                                    null,
                                    null,
                                    null);
                            }

                            AbstractExecutedResourceDetails child = getScenarioDetailsFactoryNoChildren().newInstance(parent, id, scenarioId, name, startTime, endTime, notesPk, status);
                            // Registering the scenario lets later rows whose parent_id equals this
                            // id attach beneath it.
                            parents.put(id, child);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure stops the walk; nodes built before the failure remain attached to the
            // tree.
            Logger.getLogger(OracleResultsReader.class.getName()).log(Level.SEVERE, null, e);
            return;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException e) {
                Logger.getLogger(OracleResultsReader.class.getName()).log(Level.SEVERE, null, e);
            }
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
                Logger.getLogger(OracleResultsReader.class.getName()).log(Level.SEVERE, null, e);
            }
        }
    }

    /**
     * Builds a mutable single-entry map so more entries can be added later.
     */
    private <K, V> Map<K, V> newHashMap(K key, V value) {
        Map<K, V> map = new HashMap<K, V>();
        map.put(key, value);
        return map;
    }

    /* (non-Javadoc)
     * @see com.talnoro.ghTester.results.model.AbstractResultsReader#getConsoleEvents(java.lang.Object, com.talnoro.ghTester.results.model.CancellablePreparedStatementExecutor, com.talnoro.ghTester.results.model.ResultContext)
     */
    @Override
    public Iterable<ConsoleEvent> getConsoleEvents(Object executionId, CancellablePreparedStatementExecutor executor, ResultContext resultContext) throws InterruptedException {
        Connection cn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            cn = pool.getConnection();
            // Starts at the action execution linked to the given execution's detail row and
            // returns only rows with console data. The inner query numbers rows with rownum while
            // ordering siblings by descending id, and the outer query sorts by that number
            // descending. Actions are joined with LEFT OUTER JOIN, so column 2 is null when no
            // action matches.
            stmt = cn.prepareStatement(
                "SELECT t.console, a.id, a.display, a.uniqueid, a.type, a.resource_id, t.pk "
              + "FROM ( SELECT ae.id pk, ae.console console, ae.action_id action_id, rownum rn FROM action_execution ae START WITH ae.id = ( select de.action_execution_id from detail_execution de where de.execution_id = ? ) CONNECT BY PRIOR ae.id = ae.parent_id ORDER SIBLINGS BY ae.id DESC "
              + ") t LEFT OUTER JOIN ( SELECT a.id, a.uniqueid, a.display, at.uniqueid as type, ai.uniqueid as resource_id FROM action a, actiontype at, appmodelitem ai WHERE a.appmodelitem_id = ai.id AND a.actiontype_id = at.id) a ON t.action_id = a.id "
              + "WHERE t.console IS NOT NULL ORDER BY t.rn DESC");
            // setObject is used because the execution id arrives as an untyped Object.
            stmt.setObject(1, executionId);

            // The query runs through the supplied executor rather than directly on the statement.
            rs = executor.executeQuery(stmt);
            Collection<ConsoleEvent> events = new ArrayList<ConsoleEvent>();
            // The loop stops early once the current thread is interrupted, leaving the remaining
            // rows unread.
            while (rs.next() && !Thread.currentThread().isInterrupted()) {
                // Rows without an action are decoded with no context; rows with one get an action
                // descriptor, a resource id and an "action-execution-data:<pk>" key built from
                // column 7.
                if (rs.getString(2) == null) {
                    ConsoleEventFactory.deserialize(events, rs.getBytes(1));
                } else {
                    BasicActionDefinitionDescriptor actionDescr = new BasicActionDefinitionDescriptor(
                        rs.getString(4),
                        rs.getString(3), null, rs.getString(5));
                    ConsoleEventFactory.deserialize(events, rs.getBytes(1), new ConsoleEventDeserialiseContext(actionDescr, rs.getString(6), "action-execution-data:" + rs.getLong(7), resultContext));
                }
            }
            // Thread.interrupted() clears the interrupt flag, and the InterruptedException thrown
            // here is rethrown by the catch below so callers still see the interruption.
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }

            // No decoded events gives null rather than an empty collection.
            return (events.size() > 0) ? events : null;
        } catch (SQLException e) {
            // SQL errors with code 1013 are logged only at FINEST; all other SQL errors are logged
            // as SEVERE. Both return null.
            if (e.getErrorCode() == 1013) {
                Logger.getLogger(OracleResultsReader.class.getName()).log(Level.FINEST, null, e);
            } else {
                Logger.getLogger(OracleResultsReader.class.getName()).log(Level.SEVERE, null, e);
            }
            return null;
        } catch (InterruptedException e) {
            throw e;
        } catch (Exception e) {
            Logger.getLogger(OracleResultsReader.class.getName()).log(Level.SEVERE, null, e);
            return null;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException e) {
                Logger.getLogger(OracleResultsReader.class.getName()).log(Level.SEVERE, null, e);
            }
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
                Logger.getLogger(OracleResultsReader.class.getName()).log(Level.SEVERE, null, e);
            }
            try {
                if (cn != null) {
                    cn.close();
                }
            } catch (SQLException e) {
                Logger.getLogger(OracleResultsReader.class.getName()).log(Level.SEVERE, null, e);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.talnoro.ghTester.results.model.AbstractResultsReader#resolveActionExection(java.lang.Number)
     */
    @Override
    protected String resolveActionExection(Number actionExecutionId) {
        Connection cn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            cn = pool.getConnection();
            // LEVEL gives each row's depth in the tree starting at the given action execution;
            // siblings are ordered by id so buildActionXML sees a depth-first sequence.
            stmt = cn.prepareStatement(
                "SELECT ae.id, ae.parent_id, ae.received, LEVEL, (SELECT a.uniqueid FROM action a WHERE ae.action_id = a.id) " +
                "FROM action_execution ae START WITH ae.id = ? CONNECT BY PRIOR ae.id = ae.parent_id ORDER SIBLINGS BY ae.id");
            // The id is bound as its decimal string form, for example 42 becomes "42".
            stmt.setString(1, actionExecutionId.toString());
            rs = stmt.executeQuery();

            // The result set is closed in finally, so buildActionXML must finish reading it before
            // returning.
            return buildActionXML(rs);

        } catch (Exception e) {
            Logger.getLogger(OracleResultsReader.class.getName()).log(Level.SEVERE, null, e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException e) {
                Logger.getLogger(OracleResultsReader.class.getName()).log(Level.SEVERE, null, e);
            }
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
                Logger.getLogger(OracleResultsReader.class.getName()).log(Level.SEVERE, null, e);
            }
            try {
                if (cn != null) {
                    cn.close();
                }
            } catch (SQLException e) {
                Logger.getLogger(OracleResultsReader.class.getName()).log(Level.SEVERE, null, e);
            }
        }
        // Reached only when an exception was caught and logged.
        return null;
    }

    /* (non-Javadoc)
     * @see com.talnoro.ghTester.results.model.AbstractResultsReader#resolveStubExecution(java.lang.Number)
     */
    @Override
    protected String resolveStubExecution(Number testExecutionId) {
        // Stub executions are stored the same way as test executions, rooted through
        // detail_execution, so the test query serves both.
        return resolveTestExecution(testExecutionId);
    }

    /* (non-Javadoc)
     * @see com.talnoro.ghTester.results.model.AbstractResultsReader#resolveTestExecution(java.lang.Number)
     */
    @Override
    protected String resolveTestExecution(Number testExecutionId) {
        Connection cn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            cn = pool.getConnection();
            // Like resolveActionExection, but the root is the action execution recorded on the
            // detail_execution row for the given execution id; an execution without such a row
            // gives an empty result.
            stmt = cn.prepareStatement(
                        "SELECT ae.id, ae.parent_id, ae.received, LEVEL, (SELECT a.uniqueid FROM action a WHERE ae.action_id = a.id) "
                    + "FROM action_execution ae "
                    + "START WITH ae.id = ( SELECT te.action_execution_id FROM detail_execution te WHERE te.execution_id = ? ) "
                    + "CONNECT BY PRIOR ae.id = ae.parent_id "
                    + "ORDER SIBLINGS BY ae.id");
            stmt.setString(1, testExecutionId.toString());
            rs = stmt.executeQuery();

            return buildActionXML(rs);

        } catch (Exception e) {
            Logger.getLogger(OracleResultsReader.class.getName()).log(Level.SEVERE, null, e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException e) {
                Logger.getLogger(OracleResultsReader.class.getName()).log(Level.SEVERE, null, e);
            }
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
                Logger.getLogger(OracleResultsReader.class.getName()).log(Level.SEVERE, null, e);
            }
            try {
                if (cn != null) {
                    cn.close();
                }
            } catch (SQLException e) {
                Logger.getLogger(OracleResultsReader.class.getName()).log(Level.SEVERE, null, e);
            }
        }
        return null;
    }

    @Override
    protected Object getPersonFk(String username) throws SQLException {
        Connection cn = pool.getConnection();
        try
        {
            // The lookup query and the PL/SQL insert both bind the username, and the insert
            // returns the new id through its second parameter.
            Object pk = OracleResultsWriter.X_getPkOrInsert(cn,
                    "SELECT id FROM person WHERE username = ?",
                    "begin "
                    + "INSERT INTO person(id, username) VALUES(person_seq.nextval, ?) "
                    + "returning id INTO ?; "
                    + "end;",
                    username);
            return pk;
        } finally {
            // A SQLException from getConnection propagates before this try, so only the close
            // failure is caught and logged here.
            if (cn != null) {
                try {
                    cn.close();
                } catch (SQLException e) {
                    Logger.getLogger(OracleResultsReader.class.getName()).log(Level.SEVERE, null, e);
                }
            }
        }
    }

}
