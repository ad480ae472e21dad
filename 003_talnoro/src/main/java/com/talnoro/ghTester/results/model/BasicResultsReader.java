/*
 * Reads stored test-run results through JDBC for subclasses that supply only the child-listing
 * SQL. fetchChildren turns the rows under a scenario into test, stub, suite and scenario-level
 * detail objects, using a connection that the caller opens and closes. getConsoleEvents walks an
 * action-execution tree through parent_id, gathers every node's console events and sorts them by
 * timestamp. The resolve methods flatten a subtree into a FauxResultSet for buildActionXML. Every
 * method except getPersonFk logs its failures and returns null or partial results instead of
 * throwing, apart from reporting thread interruption.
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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * Subclasses implement fetchChildrenSQL; the query and close logic here use the pool field
 * inherited from the superclass.
 */
public abstract class BasicResultsReader extends AbstractResultsReader {

    /**
     * The pool is handed to the superclass, and each connection-owning method below borrows from
     * it and returns it in its finally block.
     */
    BasicResultsReader(final DataSource pool) {
        super(pool);
    }

    @Override
    protected void fetchChildren( Connection cn, AbstractExecutedResourceDetails scenarioExecutionId ) throws SQLException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // *Always* use the scheme spec part...  this may cause issues if the schemes change.
            Long scenarioPk = Long.valueOf(scenarioExecutionId.getURI().getSchemeSpecificPart());
            // The subclass SQL must take exactly one parameter, the scenario key, and return
            // columns in the positions read below; column 2 is never read.
            stmt = cn.prepareStatement(fetchChildrenSQL());
            stmt.setObject(1, scenarioPk);
            rs = stmt.executeQuery();

            Map<Long, AbstractExecutedResourceDetails> lookup = new HashMap<Long, AbstractExecutedResourceDetails>();
            lookup.put(scenarioPk, scenarioExecutionId);

            while (rs.next()) {
                // Parent is reset to the scenario on every row, so a suite created for one row
                // wraps only that row.
                AbstractExecutedResourceDetails parent = scenarioExecutionId;
                Long pk = getLong(rs, 1);
                Long startTime = getLong(rs, 3);
                Long endTime = getLong(rs, 4);
                String type = rs.getString(5);
                Integer totalIterations = getInteger(rs, 6);
                String many = rs.getString(7);
                Integer numberFailed = getInteger(rs, 8);
                String execType = rs.getString(9);
                String name = rs.getString(10);
                String storedName = rs.getString(11);
                String functionalTestName = rs.getString(12);
                String storedPath = rs.getString(13);
                // The notes key is only tested for null, which tells NotesSupport whether notes
                // exist for this row.
                Object notesFk = rs.getObject(14);

                // Column 9 holds the key of the job state, which is resolved to a JobState before
                // any detail object is built.
                JobState exec = JobState.fromKey(execType);

                // Test and stub rows are built directly under the scenario and skip the suite and
                // factory handling further down.
                if ("test_resource".equals(type)) {
                    // this is a TEST
                    new ExecutedTestDetails(parent, pk, functionalTestName, startTime, endTime, totalIterations, many, numberFailed, exec, storedPath, new NotesSupport(this, pk, null != notesFk), null);
                    continue;
                }

                if ("stub_resource".equals(type)) {
                    // this is a STUB
                    new ExecutedStubDetails(parent, pk, functionalTestName, startTime, endTime, totalIterations, many, numberFailed, exec, storedPath, new NotesSupport(this, pk, null != notesFk));
                    continue;
                }

                // suite
                if (null != functionalTestName) {
                    // A row that is neither test nor stub but carries a functional test name gets
                    // a suite detail under the scenario, and that suite becomes the parent of the
                    // project, folder or scenario built for the row.
                    ExecutedSuiteDetails suite = factorySuiteDetails(parent, functionalTestName, storedPath, null, null, null);
                    parent = suite;
                }

                // Can be PROJECT / FOLDER / SCENARIO - we delegate to the ScenarioDetaillsFactory.
                getScenarioDetailsFactoryLazyChildren().newInstance(parent, pk, storedName, name, startTime, endTime, notesFk, exec);
            }
        }
        catch (Exception e) {
            // Any failure, including a bad URI or SQL error, is logged and swallowed, so the
            // caller keeps whatever children were built before it.
            Logger.getLogger( MySQLResultsReader.class.getName() ).log(Level.SEVERE, null, e);
        }
        finally {
            // The result set and statement are closed in separate try blocks so that a failure on
            // one still lets the other close; the connection belongs to the caller and stays open.
            try {
                if (null != rs) {
                    rs.close();
                }
            }
            catch (SQLException ex) {
                Logger.getLogger( MySQLResultsReader.class.getName() ).log( Level.SEVERE, null, ex );
            }

            try {
                if (null != stmt) {
                    stmt.close();
                }
            }
            catch (SQLException ex) {
                Logger.getLogger( MySQLResultsReader.class.getName() ).log( Level.SEVERE, null, ex );
            }
        }

    }

    /**
     * Must return SQL with one parameter (the scenario key) and, per row, the key, start and end
     * times, resource type, iteration counts, job-state key, names, stored path and notes key, in
     * the column order fetchChildren reads.
     */
    protected abstract String fetchChildrenSQL();

    /**
     * Returns the console events of the execution and all nested action executions, sorted by
     * timestamp, or null when there are none or an error was logged; interruption is reported as
     * InterruptedException.
     */
    @Override
    public Iterable<ConsoleEvent> getConsoleEvents( Object executionId, CancellablePreparedStatementExecutor executor, ResultContext resultContext ) throws InterruptedException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Connection cn = null;
        try {
            cn = pool.getConnection();
            // The inner subquery finds the single root action execution linked from
            // detail_execution; the left join keeps that row even when its action, action type or
            // model item does not all match, leaving columns 2 to 6 null. Column 7 is the
            // action-execution id used for recursion.
            stmt = cn.prepareStatement("SELECT t.console, a.id, a.display, a.uniqueid, a.type, a.resource_id, t.pk FROM ( " +
                    "SELECT ae.id pk, ae.console console, ae.action_id action_id " +
                    "FROM action_execution ae WHERE ae.id = ( select te.action_execution_id from detail_execution te where te.execution_id = ? ) " +
                    ") t LEFT OUTER JOIN ( " +
                    "SELECT a.id, a.uniqueid, a.display, at.uniqueid as type, ai.uniqueid as resource_id  FROM action a, actiontype at, appmodelitem ai  WHERE a.appmodelitem_id = ai.id AND a.actiontype_id = at.id " +
                    ") a ON t.action_id = a.id ");

            stmt.setObject(1, executionId);
            // The query runs through the executor, which can throw InterruptedException; that
            // exception is handled below.
            rs = executor.executeQuery(stmt);

            List<ConsoleEvent> consoleEvents = new ArrayList<ConsoleEvent>();

            // Only the first row is used; the equality subquery picks one root action execution.
            if (rs.next()) {
                // Descendant events are collected before the root's own, and the final sort
                // decides their order.
                X_getConsoleEventsRecursively( cn, consoleEvents, Long.valueOf(rs.getLong(7)), executor, resultContext );

                if (null == rs.getString(2)) {
                    // No model item. No interpertation required.
                    ConsoleEventFactory.deserialize( consoleEvents, rs.getBytes(1) );
                }
                else {
                    // Resolve the actual action.
                    BasicActionDefinitionDescriptor aDesc = new BasicActionDefinitionDescriptor(rs.getString(4), rs.getString(3), null, rs.getString(5));
                    // The context key is the fixed prefix plus the id, so action execution 17
                    // gives "action-execution-data:17".
                    ConsoleEventFactory.deserialize( consoleEvents, rs.getBytes(1), new ConsoleEventDeserialiseContext( aDesc, rs.getString(6), "action-execution-data:" + rs.getLong(7), resultContext ) );
                }

                // The sort is ascending by timestamp and stable, so equal timestamps keep
                // collection order, with descendants ahead of their parent. Every event needs a
                // non-null timestamp.
                Collections.sort(consoleEvents, new Comparator<ConsoleEvent>() {
                    @Override
                    public int compare( ConsoleEvent o1, ConsoleEvent o2 ) {
                        return o1.getTimestamp().compareTo(o2.getTimestamp());
                    }
                });
            }

            // An empty list is turned into null, so callers test for null rather than for
            // emptiness.
            return consoleEvents.size() > 0 ? consoleEvents : null;
        }
        catch (InterruptedException ie) {
            // Restore the thread interruption status.
            Thread.currentThread().interrupt();
        }
        catch (Exception e) {
            Logger.getLogger( MySQLResultsReader.class.getName() ).log(Level.SEVERE, null, e);
        }
        finally {
            try {
                if (null != rs) {
                    rs.close();
                }
            }
            catch (SQLException ex) {
                Logger.getLogger( MySQLResultsReader.class.getName() ).log( Level.SEVERE, null, ex );
            }

            try {
                if (null != stmt) {
                    stmt.close();
                }
            }
            catch (SQLException ex) {
                Logger.getLogger( MySQLResultsReader.class.getName() ).log( Level.SEVERE, null, ex );
            }

            // Only this method's own connection is closed here, after the result set and statement
            // that depend on it.
            try {
                if (null != cn) {
                    cn.close();
                }
            }
            catch (SQLException ex) {
                Logger.getLogger( MySQLResultsReader.class.getName() ).log( Level.SEVERE, null, ex );
            }
        }

        // Reflect the thread interruption status (preferring InterruptedException if interrupted / restored).
        if ( Thread.interrupted() ) {
            // This check runs only on the exception paths, because a normal return leaves from
            // inside the try. Thread.interrupted clears the flag that the catch restored, and the
            // exception then reports the interruption to the caller.
            throw new InterruptedException();
        }

        // Reached only after a non-interrupt exception was logged.
        return null;
    }

    /**
     * Depth-first over rows whose parent_id is the given id, adding each child's descendants'
     * events and then the child's own. The query has no ORDER BY, so the caller's sort fixes the
     * order. The parent's result set stays open while children are queried on the same connection,
     * so the driver must allow several open result sets at once.
     */
    private void X_getConsoleEventsRecursively( Connection cn, Collection<ConsoleEvent> consoleEvents, Number actionExecutionId, CancellablePreparedStatementExecutor executor, ResultContext resultContext ) throws InterruptedException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = cn.prepareStatement("SELECT t.console, a.id, a.display, a.uniqueid, a.type, a.resource_id, t.pk FROM ( " +
                    "SELECT ae.id pk, ae.console console, ae.action_id action_id " +
                    "FROM action_execution ae WHERE ae.parent_id = ? " +
                    ") t LEFT OUTER JOIN ( " +
                    "SELECT a.id, a.uniqueid, a.display, at.uniqueid as type, ai.uniqueid as resource_id  FROM action a, actiontype at, appmodelitem ai  WHERE a.appmodelitem_id = ai.id AND a.actiontype_id = at.id " +
                    ") a ON t.action_id = a.id ");

            stmt.setObject(1, actionExecutionId);
            rs = executor.executeQuery(stmt);
            while (rs.next()) {
                // Checks between rows let a cancelled read stop early; the break falls through to
                // the throw at the end.
                if ( Thread.currentThread().isInterrupted() ) {
                    break;
                }

                X_getConsoleEventsRecursively( cn, consoleEvents, Long.valueOf(rs.getLong(7)), executor, resultContext );

                if (null == rs.getString(2)) {
                    // No model item. No interpertation required.
                    ConsoleEventFactory.deserialize( consoleEvents, rs.getBytes(1) );
                }
                else {
                    // Resolve the actual action.
                    BasicActionDefinitionDescriptor aDesc = new BasicActionDefinitionDescriptor(rs.getString(4), rs.getString(3), null, rs.getString(5));
                    ConsoleEventFactory.deserialize( consoleEvents, rs.getBytes(1), new ConsoleEventDeserialiseContext( aDesc, rs.getString(6), "action-execution-data:" + rs.getLong(7), resultContext ) );
                }
            }
        }
        catch (InterruptedException ie) {
            // Restore the thread interruption status.
            Thread.currentThread().interrupt();
        }
        catch (Exception e) {
            // Other failures are logged, and events already added stay in the shared collection
            // for the caller.
            Logger.getLogger( MySQLResultsReader.class.getName() ).log(Level.SEVERE, null, e);
        }
        finally {
            try {
                if (null != rs) {
                    rs.close();
                }
            }
            catch (SQLException ex) {
                Logger.getLogger( MySQLResultsReader.class.getName() ).log( Level.SEVERE, null, ex );
            }

            try {
                if (null != stmt) {
                    stmt.close();
                }
            }
            catch (SQLException ex) {
                Logger.getLogger( MySQLResultsReader.class.getName() ).log( Level.SEVERE, null, ex );
            }
        }

        // Reflect the thread interruption status (preferring InterruptedException if interrupted / restored).
        if ( Thread.interrupted() ) {
            // A nested InterruptedException rethrown here is caught one level up, where the flag
            // is restored and rethrown again, up to getConsoleEvents.
            throw new InterruptedException();
        }
    }

    /**
     * Flattens the given action execution and its subtree into rows and renders them with
     * buildActionXML; returns null when no row matches or an error was logged.
     */
    @Override
    protected String resolveActionExection( Number actionExecutionId ) {
        Connection cn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
	        cn = pool.getConnection();
            stmt = cn.prepareStatement(
            		"SELECT ae.id, ae.parent_id, ae.received, " +
            		"(SELECT a.uniqueid FROM action a WHERE ae.action_id = a.id) " +
            		"FROM action_execution ae WHERE ae.id = ? ");
            // The id is bound as a string, whatever numeric type it came in as.
            stmt.setString( 1, actionExecutionId.toString() );

            rs = stmt.executeQuery();
            if (rs.next())
            {
	            FauxResultSet frs = new FauxResultSet();
	            // An action's root starts at level 2, one deeper than a test root, and its
	            // children are numbered from the next level.
	            int level = 2;
	            // Row layout shared with the recursive rows: id, parent id, received bytes, level,
	            // action uniqueid. A null parent_id reads as 0 through getLong.
	            frs.addRow(new Object[]{rs.getLong(1), rs.getLong(2), rs.getBytes(3), level, rs.getString(4)});
	            resolveChildrenRecursively(cn, frs, actionExecutionId, level+1);

	            return buildActionXML( frs );
            }
        }
        catch (Exception e) {
            Logger.getLogger( MySQLResultsReader.class.getName() ).log(Level.SEVERE, null, e);
        }
        finally {
            try {
                if (null != rs) {
                    rs.close();
                }
            }
            catch (SQLException ex) {
                Logger.getLogger( MySQLResultsReader.class.getName() ).log( Level.SEVERE, null, ex );
            }

            try {
                if (null != stmt) {
                    stmt.close();
                }
            }
            catch (SQLException ex) {
                Logger.getLogger( MySQLResultsReader.class.getName() ).log( Level.SEVERE, null, ex );
            }

            try {
                if (null != cn) {
                    cn.close();
                }
            }
            catch (SQLException ex) {
                Logger.getLogger( MySQLResultsReader.class.getName() ).log( Level.SEVERE, null, ex );
            }
        }

        return null;
    }

    /**
     * A stub execution is resolved through the same detail_execution lookup as a test.
     */
    @Override
	protected String resolveStubExecution(Number testExecutionId) {
		return resolveTestExecution(testExecutionId);
	}

    /**
     * Maps a test execution through detail_execution to its root action execution at level 1, then
     * flattens its subtree in the same way as resolveActionExection.
     */
    @Override
	protected String resolveTestExecution( Number testExecutionId ) {
        Connection cn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
	        cn = pool.getConnection();
            stmt = cn.prepareStatement(
            		"SELECT ae.id, ae.parent_id, ae.received, " +
            		"(SELECT a.uniqueid FROM action a WHERE ae.action_id = a.id) " +
            		"FROM action_execution ae WHERE ae.id = ( select te.action_execution_id from detail_execution te where te.execution_id = ? )");
            stmt.setString( 1, testExecutionId.toString() );

            rs = stmt.executeQuery();
            if (rs.next())
            {
	            FauxResultSet frs = new FauxResultSet();
	            Long actionExecutionId = Long.valueOf(rs.getLong(1));
	            int level = 1;
	            frs.addRow(new Object[]{actionExecutionId, rs.getLong(2), rs.getBytes(3), level, rs.getString(4)});
	            resolveChildrenRecursively(cn, frs, actionExecutionId, level+1);

	            return buildActionXML( frs );
            }
        }
        catch (Exception e) {
            Logger.getLogger( MySQLResultsReader.class.getName() ).log(Level.SEVERE, null, e);
        }
        finally {
            try {
                if (null != rs) {
                    rs.close();
                }
            }
            catch (SQLException ex) {
                Logger.getLogger( MySQLResultsReader.class.getName() ).log( Level.SEVERE, null, ex );
            }

            try {
                if (null != stmt) {
                    stmt.close();
                }
            }
            catch (SQLException ex) {
                Logger.getLogger( MySQLResultsReader.class.getName() ).log( Level.SEVERE, null, ex );
            }

            try {
                if (null != cn) {
                    cn.close();
                }
            }
            catch (SQLException ex) {
                Logger.getLogger( MySQLResultsReader.class.getName() ).log( Level.SEVERE, null, ex );
            }
        }

        return null;
    }

    /**
     * Adds rows in pre-order sorted by id, each child followed by its own subtree. For root 10
     * with children 11 (which has child 13) and 12, the rows come out as 10, 11, 13, 12 at levels
     * 1, 2, 3, 2. Exceptions propagate to the caller, which logs them.
     */
    private void resolveChildrenRecursively(Connection cn, FauxResultSet fauxResultSet , Number actionExectuionId, int level) throws Exception {
    	PreparedStatement stmt = null;
    	ResultSet rs = null;
    	try {
    		stmt = cn.prepareStatement(
            		"SELECT ae.id, ae.parent_id, ae.received, " +
            		"(SELECT a.uniqueid FROM action a WHERE ae.action_id = a.id) " +
            		"FROM action_execution ae WHERE ae.parent_id = ? ORDER BY ae.id");
    		stmt.setString( 1, actionExectuionId.toString() );
    		rs = stmt.executeQuery();
    		while ( rs.next())
    		{
    			fauxResultSet.addRow(new Object[]{rs.getLong(1), rs.getLong(2), rs.getBytes(3), level, rs.getString(4)});
    			// The child's id becomes the parent_id filter of the next, deeper query.
    			resolveChildrenRecursively( cn, fauxResultSet, Integer.valueOf( rs.getInt(1) ), level + 1);
    		}
    	} finally
    	{
    		// The connection belongs to the calling resolve method and is closed there.
    		try
    		{
    			if (null != rs)
    				rs.close();
    			if (null != stmt)
    				stmt.close();
    		} catch (SQLException e) {
    			Logger.getLogger(MySQLResultsReader.class.getName()).log(Level.SEVERE, "Error closing resource.", e); //$NON-NLS-1$
    		}
    	}
    }

    /**
     * Returns the person key for the username, passing a lookup statement and an insert statement
     * to X_getPkOrInsert. Unlike the other methods, it lets an SQLException from that call reach
     * the caller.
     */
    @Override
    protected Object getPersonFk( String username ) throws SQLException {
        // Taken outside the try, so a failure to get a connection propagates with nothing to
        // close.
        Connection cn = pool.getConnection();
        try {
            return BasicResultsWriter.X_getPkOrInsert(cn, "SELECT id FROM person WHERE username = ?", "INSERT INTO person(username) VALUES(?)", username);
        }
        finally {
            if (null != cn) {
                try {
                    cn.close();
                }
                catch (SQLException ex) {
                    Logger.getLogger( OracleResultsReader.class.getName() ).log( Level.SEVERE, null, ex );
                }
            }
        }
    }
}
