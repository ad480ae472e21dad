/*
 * Reads test-run results from a relational database through a pooled DataSource and turns the rows
 * into trees of executed-resource details, performance history items, XML fragments and background
 * jobs. The static helpers take a Connection from the caller and close only the statements and
 * result sets they open. Instance methods borrow connections from the pool through the Pooled
 * executor classes declared at the end. Subclasses supply the database-specific parts: fetching
 * child details, building test, stub and action XML, and looking up a person key. The URI resolver
 * maps custom schemes such as test-execution-data to those builders, so an XSLT transform can pull
 * results in as documents. Notes and locks are written by inserting first and updating when the
 * insert hits an integrity-constraint violation.
 */
package com.talnoro.ghTester.results.model;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.gui.testrun.TestCycleUtils;
import com.talnoro.ghTester.performance.model.PerformanceTestHistoryItem;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectDefinition;
import com.talnoro.ghTester.project.resultpublisher.SimpleHistoryItem;
import com.talnoro.ghTester.results.ui.DeletableTestResults;
import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.ghTester.runtime.jobs.JobState;
import com.talnoro.ghTester.suite.archive.policies.db.QuerySuiteRunArchivePolicyJob;
import com.talnoro.ghTester.suite.archive.policies.db.QuerySuiteRunHistoryItemsJob;
import com.talnoro.ghTester.suite.archive.policies.db.UpdateSuiteRunHistoryExpiration;
import com.talnoro.ghTester.suite.archive.policies.model.SuiteRunQuerySettings;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.sql.QueryStatementExecutor;
import com.talnoro.sql.SQLUtils;
import com.talnoro.sql.UpdateStatementExecutor;
import com.talnoro.utils.FileLocalisingEntityReolver;
import com.talnoro.utils.FileUtilities;
import com.talnoro.utils.throwable.GHException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamSource;

import nu.xom.Attribute;
import nu.xom.Element;

import org.apache.commons.dbcp2.BasicDataSource;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.jobs.Job;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Base ResultsReader whose only instance state is the pool. Every job factory, every pooled
 * executor and the lazy child fetch share that one DataSource, and close() releases it, so the
 * reader must not be used after close().
 */
public abstract class AbstractResultsReader implements ResultsReader {

    /**
     * Written in place of each character in the range 0x7f to 0x9f when a resolved document is
     * tagged with the html fragment.
     */
    private static final char     ILLEGAL_CHAR_REPLACEMENT = '?';
    /**
     * Attribute name that buildActionXML adds to an action element when column 5 of the row is
     * non-empty.
     */
    public static final String HACK_ID = "id"; //$NON-NLS-1$

    /**
     * Shared by every instance query, the lazy child fetch and the jobs created below. It may be
     * null: fetchChildren and isValidConnection test for that, while the pooled executors pass it
     * on unchecked.
     */
    protected final DataSource pool;

    /**
     * A null alias yields the bare table name "scenario_executions". Alias "e" goes through the
     * no-argument form, which calls back here with null, giving "scenario_executions e". Both
     * forms dispatch through this protected method, so a subclass override changes the FROM clause
     * of every suite query and of the job created in createQuerySuiteRunHistoryItemsJob.
     */
    protected String getScenarioExecutionsSQL( final String alias ) {
        return alias == null ? "scenario_executions" : getScenarioExecutionsSQL() + " " + alias; //$NON-NLS-1$ //$NON-NLS-2$
    }

    private String getScenarioExecutionsSQL() {
        return getScenarioExecutionsSQL( null );
    }

    /**
     * Test and stub details are answered by the three-argument overload using a database lookup.
     * Scenario details get one synthetic event built in memory. Any other type, and a
     * NumberFormatException during the lookup, give null, so callers must handle a null result.
     * For stub details all three ids in the ResultContext stay null.
     */
    @Override
    public final Iterable<ConsoleEvent> getConsoleEvents(final ExecutedResourceDetails executedResourceDetails) throws InterruptedException{
        if ( executedResourceDetails instanceof ExecutedTestDetails || executedResourceDetails instanceof ExecutedStubDetails){
            try{
                String suiteId = null;
                String suiteExecutionId = null;
                String resourceExecutionId = null;
                if (executedResourceDetails instanceof ExecutedTestDetails) {
                    ExecutedTestDetails executedTestDetails = (ExecutedTestDetails) executedResourceDetails;
                    // The scheme-specific part of a test's URI is its execution id as text. For
                    // example, a URI whose part after the scheme is "42" gives "42".
                    resourceExecutionId = executedTestDetails.getURI().getSchemeSpecificPart();
                    // Both suite lookups walk the same parent chain, so the suite id and the suite
                    // execution id always come from the nearest ExecutedSuiteDetails ancestor, or
                    // are both null when there is none.
                    suiteId = getSuiteIdForExecutedTestDetails(executedTestDetails);
                    suiteExecutionId = getSuiteExecutionIdForExecutedTestDetails(executedTestDetails);
                }

                ResultContext resultContext = new ResultContext(suiteId, suiteExecutionId, resourceExecutionId);

                // Each call builds a new CancellablePreparedStatementExecutor, so no statement
                // state carries over between lookups.
                return getConsoleEvents(executedResourceDetails.getURI().getSchemeSpecificPart(),
                                        new CancellablePreparedStatementExecutor(),
                                        resultContext
                );
            }
            catch (final NumberFormatException e){
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, e);
                return null;
            }
        }
        else if (executedResourceDetails instanceof ExecutedScenarioDetails) {
            final ExecutedScenarioDetails details = (ExecutedScenarioDetails) executedResourceDetails;
            // Double-brace initialisation creates an anonymous ArrayList subclass holding one
            // event. The status text must match a ConsoleEventType constant name, or valueOf
            // throws IllegalArgumentException. A null status falls back to COMPILATION. The
            // message is the scenario URI in square brackets.
            return new ArrayList<ConsoleEvent>() {{
                add(new ConsoleEvent(ConsoleEvent.DEFAULT_RENDERER, new Date(details.getStartTime()), ConsoleEventType.valueOf(details.getStatus() != null ? details.getStatus().toString() : ConsoleEventType.COMPILATION.toString()),"[" + details.getURI().toString() + "]"));
            }};
        }
        return null;
    }

    /**
     * Climbs parent links until the first ExecutedSuiteDetails is found and returns the
     * scheme-specific part of its URI. It returns null when the chain ends without a suite. The
     * loop stops as soon as a value is set, so the nearest suite ancestor wins.
     */
    private static String getSuiteExecutionIdForExecutedTestDetails(ExecutedTestDetails executedTestDetails) {
        AbstractExecutedResourceDetails parentDetails = executedTestDetails.getParent();
        String suiteExecutionId = null;
        while(parentDetails != null && suiteExecutionId == null) {
            if (parentDetails instanceof ExecutedSuiteDetails) {
                ExecutedSuiteDetails executedSuiteDetails = (ExecutedSuiteDetails) parentDetails;
                suiteExecutionId = executedSuiteDetails.getURI().getSchemeSpecificPart();
            }
            parentDetails = parentDetails.getParent();
        }
        return suiteExecutionId;
    }

    /**
     * Uses the same climb as the suite execution lookup but returns the resource ID of the nearest
     * suite ancestor. Keep both walks identical so the two values describe the same suite.
     */
    private static String getSuiteIdForExecutedTestDetails(ExecutedTestDetails executedTestDetails) {
        AbstractExecutedResourceDetails parentDetails = executedTestDetails.getParent();
        String suiteId = null;
        while(parentDetails != null && suiteId == null) {
            if (parentDetails instanceof ExecutedSuiteDetails) {
                ExecutedSuiteDetails executedSuiteDetails = (ExecutedSuiteDetails) parentDetails;
                suiteId = executedSuiteDetails.getResourceID();
            }
            parentDetails = parentDetails.getParent();
        }
        return suiteId;
    }

    /**
     * The caller owns the Connection and must close it; this method closes only its statement and
     * result set. Rows come newest first. For each row a further probe_config query runs on the
     * same connection while the outer result set is still open. A null resourceId lists the
     * history of every item in the project.
     */
    public static List<PerformanceTestHistoryItem> getPerformanceHistory( final Connection connection, final String resourceId, final Project project ) throws GHException {
        final List<PerformanceTestHistoryItem> rval = new ArrayList<PerformanceTestHistoryItem>();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            // The path is computed even for the project-wide case, but it is only used when
            // resourceId is set. Any failure here is wrapped in the same GHException as a query
            // failure.
            final String path = ApplicationModelPathUtils.getDisplayPathForID( resourceId, project.getApplicationModel() );

            // if the resource ID is null then that means we need to just show ALL
            // history for the project. If it is set then we need to show only the history
            // for the given resource.
            if( resourceId == null ) {
                // Project-wide form. Column 11, the item's display name, becomes the display path
                // of each row, because there is no single resolved path.
                stmt = connection.prepareStatement( "select A.id, A.start_time, A.end_time, B.iterations, B.avg_iter_dur, B.max_iter_dur, B.transactions, B.avg_trans_dur, B.max_trans_dur, C.uniqueid, C.display from execution A, perform_execution B, appmodelitem C, project D where A.id = B.execution_id and B.appmodelitem_id = C.id and C.project_id = D.id and D.uniqueid = ? order by A.start_time desc" ); //$NON-NLS-1$
                stmt.setString( 1, X_getProjectUUID( project ) );
            }
            else {
                // The resource uniqueid is parameter 1 and the project UUID is parameter 2,
                // matching the order of the placeholders in the WHERE clause.
                stmt = connection.prepareStatement( "select A.id, A.start_time, A.end_time, B.iterations, B.avg_iter_dur, B.max_iter_dur, B.transactions, B.avg_trans_dur, B.max_trans_dur, C.uniqueid, C.display from execution A, perform_execution B, appmodelitem C, project D where A.id = B.execution_id and B.appmodelitem_id = C.id and ? = C.uniqueid and C.project_id = D.id and D.uniqueid = ? order by A.start_time desc" ); //$NON-NLS-1$
                stmt.setString( 1, resourceId );
                stmt.setString( 2, X_getProjectUUID( project ) );
            }

            rs = stmt.executeQuery();

            while( rs.next() ) {
                final long id = rs.getLong( 1 );
                // Start and end are stored as epoch milliseconds in numeric columns. A NULL column
                // reads as 0, giving the epoch instant rather than null.
                final java.sql.Date start = new java.sql.Date( rs.getLong( 2 ) );
                final java.sql.Date end = new java.sql.Date( rs.getLong( 3 ) );

                final PerformanceTestHistoryItem item =
                    new PerformanceTestHistoryItem( id, start, end, AbstractResultsReader.saveProbeState( connection, id ), rs.getString( 10 ), resourceId == null ? rs.getString( 11 ) : path );

                // A NULL iterations column leaves every metric unset. Columns 5, 6, 8 and 9 are
                // checked with getObject because getLong returns 0 for SQL NULL. Column 7 is read
                // unconditionally, so a NULL transaction count becomes 0 once iterations is
                // present.
                final Long iterations = rs.getLong( 4 );
                if( ! rs.wasNull() ) {
                    item.setIterations( iterations );

                    if ( rs.getObject( 5 ) != null) {
                        item.setAverageIterationDuration( rs.getLong( 5 ) );
                    }
                    if ( rs.getObject( 6 ) != null) {
                        item.setMaximumIterationDuration( rs.getLong( 6 ) );
                    }
                    item.setTransactions( rs.getLong( 7 ) );
                    if ( rs.getObject( 8 ) != null) {
                        item.setAverageTransactionDuration( rs.getLong( 8 ) );
                    }
                    if ( rs.getObject( 9 ) != null) {
                        item.setMaximumTransactionDuration( rs.getLong( 9 )  );
                    }
                }

                rval.add( item );
            }
        }
        catch( final Exception e ) {
            // Every exception, including a failed path lookup or a failed probe query, is rethrown
            // as GHException with the original as its cause.
            throw new GHException( "Failed to get 'performance test history' from database", e ); //$NON-NLS-1$
        }
        finally {
            // The result set is closed before its statement. Close failures are only logged, so
            // they cannot replace an exception already thrown from the try block.
            if( rs != null ) {
                try {
                    rs.close();
                } catch( SQLException ex ) {
                    Logger.getLogger( AbstractResultsReader.class.getName() ).log( Level.SEVERE, "Could not close results set", ex ); //$NON-NLS-1$
                }
            }

            if( stmt != null ) {
                try {
                    stmt.close();
                } catch( SQLException ex ) {
                    Logger.getLogger( AbstractResultsReader.class.getName() ).log( Level.SEVERE, "Could not close statement", ex ); //$NON-NLS-1$
                }
            }
        }

        return rval;
    }

    /**
     * Looks up a single execution by id and returns null when no row matches. The execution id is
     * bound as a string parameter. The item's resource id and path come from the arguments rather
     * than from the row.
     */
    public static PerformanceTestHistoryItem getPerformanceHistoryItem( final Connection connection, final String resourceId, final String executionId, final Project project ) throws GHException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        PerformanceTestHistoryItem item = null;

        try {
            final String path = ApplicationModelPathUtils.getDisplayPathForID( resourceId, project.getApplicationModel() );

            stmt = connection.prepareStatement( "select ex.id, ex.start_time, ex.end_time, pex.iterations, pex.avg_iter_dur, pex.max_iter_dur, pex.transactions, pex.avg_trans_dur, pex.max_trans_dur from execution ex, perform_execution pex where ex.id = pex.execution_id and ex.id = ?" ); //$NON-NLS-1$
            stmt.setString( 1, executionId );

            rs = stmt.executeQuery();

            if( rs.next() ) {
                final long id = rs.getLong( 1 );
                final java.sql.Date start = new java.sql.Date( rs.getLong( 2 ) );
                final java.sql.Date end = new java.sql.Date( rs.getLong( 3 ) );

                // Unlike the list version, the id passed to the item is resourceId itself, not
                // column 10, because this query does not join appmodelitem.
                item = new PerformanceTestHistoryItem( id, start, end, saveProbeState( connection, id ), resourceId, path );

                final Long iterations = rs.getLong( 4 );
                if( ! rs.wasNull() ) {
                    item.setIterations( iterations );

                    if ( rs.getObject( 5 ) != null) {
                        item.setAverageIterationDuration( rs.getLong( 5 ) );
                    }
                    if ( rs.getObject( 6 ) != null) {
                        item.setMaximumIterationDuration( rs.getLong( 6 ) );
                    }
                    item.setTransactions( rs.getLong( 7 ) );
                    if ( rs.getObject( 8 ) != null) {
                        item.setAverageTransactionDuration( rs.getLong( 8 ) );
                    }
                    if ( rs.getObject( 9 ) != null) {
                        item.setMaximumTransactionDuration( rs.getLong( 9 )  );
                    }
                }
            }
        }
        catch( final Exception e ) {
            throw new GHException( "Failed to get 'performance test history' from database", e ); //$NON-NLS-1$
        }
        finally {
            if( rs != null ) {
                try {
                    rs.close();
                } catch( SQLException ex ) {
                    Logger.getLogger( AbstractResultsReader.class.getName() ).log( Level.SEVERE, "Could not close results set", ex ); //$NON-NLS-1$
                }
            }

            if( stmt != null ) {
                try {
                    stmt.close();
                } catch( SQLException ex ) {
                    Logger.getLogger( AbstractResultsReader.class.getName() ).log( Level.SEVERE, "Could not close statement", ex ); //$NON-NLS-1$
                }
            }
        }

        return item;
    }

    /**
     * Gets a list of SimpleHistoryItem for a suite from the database
     * @param connection  database connection
     * @param resourceId  suite UID
     * @param project  the project
     * @return  list of SimpleHistoryItem items, never null
     * @throws GHException
     */
    public static List<SimpleHistoryItem> getSimpleSuiteHistory( final Connection connection, final String resourceId, final Project project ) throws GHException {
        // Parameter 1 is the suite id and parameter 2 is the project UUID, the order in which
        // X_getSimpleHistory binds them.
        final String sql = "SELECT e.execution_id, e.start_time FROM scenario_executions e, project p " + //$NON-NLS-1$
                           "WHERE e.suite_id = ? AND e.project_pk = p.id AND p.uniqueid = ? " + //$NON-NLS-1$
                           "ORDER BY e.start_time DESC"; //$NON-NLS-1$

        return X_getSimpleHistory(connection, resourceId, project, sql);
    }



    public static List<SimpleHistoryItem> getSimplePerformanceTestHistory( final Connection connection, final String resourceId, final Project project ) throws GHException {
        // The resource placeholder comes first in the WHERE clause, so this query fits the fixed
        // binding order of X_getSimpleHistory.
        final String sql = "select A.id, A.start_time from execution A, perform_execution B, appmodelitem C, project D where A.id = B.execution_id and B.appmodelitem_id = C.id and ? = C.uniqueid and C.project_id = D.id and D.uniqueid = ? order by A.start_time desc" ; //$NON-NLS-1$

        return X_getSimpleHistory(connection, resourceId, project, sql);
    }

    /**
     * Shared runner for the two simple-history queries. The SQL must have exactly two parameters,
     * resource id then project UUID, and must select an id then a start time in epoch
     * milliseconds. Each start time is formatted with the project's date-time pattern. For
     * example, with pattern "yyyy-MM-dd", a value of 0 becomes the epoch date in the local zone.
     */
    private static List<SimpleHistoryItem> X_getSimpleHistory(final Connection connection, final String resourceId, final Project project,
            final String sql) throws GHException {
        final List<SimpleHistoryItem> rval = new ArrayList<>();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // SimpleDateFormat is not thread-safe, so a new formatter is created for each call instead
        // of being shared.
        SimpleDateFormat dateFormatter = new SimpleDateFormat(
                project.getProjectDefinition().getDateTimeFormatterSettings().getDateTimeFormat());

        try {
            stmt = connection.prepareStatement(sql);
            stmt.setString( 1, resourceId );
            stmt.setString( 2, X_getProjectUUID( project ) );

            rs = stmt.executeQuery();

            String startString;
            long id;
            while( rs.next() ) {
                id = rs.getLong( 1 );
                Date start = new Date( rs.getLong( 2 ) );
                startString = dateFormatter.format(start);

                rval.add( new SimpleHistoryItem(startString, Long.valueOf(id) ) );
            }
        }
        catch( final Exception e ) {
            throw new GHException( "Failed to get 'performance test history' from database", e ); //$NON-NLS-1$
        }
        finally {
            if( rs != null ) {
                try {
                    rs.close();
                } catch( SQLException ex ) {
                    Logger.getLogger( AbstractResultsReader.class.getName() ).log( Level.SEVERE, "Could not close results set", ex ); //$NON-NLS-1$
                }
            }

            if( stmt != null ) {
                try {
                    stmt.close();
                } catch( SQLException ex ) {
                    Logger.getLogger( AbstractResultsReader.class.getName() ).log( Level.SEVERE, "Could not close statement", ex ); //$NON-NLS-1$
                }
            }
        }

        return rval;
    }

    /**
     * Builds one ExecutedTestDetails per detail_execution row of the resource in the project. The
     * project is matched on project.getId(), while the other history queries use the UUID. Left
     * joins let each row exist even when it has no status, note, environment, root suite, scenario
     * or test cycle.
     */
    public static List<ExecutedTestDetails> getTestHistory( final Connection connection, final String resourceId, final Project project ) throws GHException {
        final List<ExecutedTestDetails> rval = new ArrayList<>();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            // Column map: 1 to 3 execution id, start and end; 4 to 6 iteration counts; 7 status
            // key; 8 note presence; 9 environment display; 10 and 11 root suite; 12 and 13 root
            // scenario; 14 and 15 parent scenario; 16 to 20 test cycle; 21 the root suite's type
            // uniqueid. The two builder methods read these positions.
            final String sql = "SELECT ex.id, ex.start_time, ex.end_time, de.total_iterations, de.failed_iterations, de.failed_count, sta.display, en.execution_id, e_ap.display, r_ap.uniqueid, r_ap.display, r_sc_e.execution_id, r_sc.display, p_sc_e.execution_id, p_sc.display, tc.display, tc.id, tc.create_date, tc.closed_date, tc.execution_id, r_ap_t.uniqueid " +
                               "FROM execution ex " +
                                   "INNER JOIN detail_execution de ON ex.id = de.execution_id " +
                                   "INNER JOIN appmodelitem de_ap ON de.appmodelitem_id = de_ap.id " +
                                   "LEFT JOIN project pr ON pr.id = de_ap.project_id " +
                                   "LEFT JOIN status sta ON ex.status_id = sta.id " +
                                   "LEFT JOIN execution_note en ON ex.id = en.execution_id " +
                                   "LEFT JOIN appmodelitem e_ap ON ex.environment = e_ap.id " +
                                   "LEFT JOIN suite_execution r_su_e ON ex.root_id = r_su_e.execution_id " +
                                   "LEFT JOIN appmodelitem r_ap ON r_su_e.appmodelitem_id = r_ap.id " +
                                   "LEFT JOIN appmodeltype r_ap_t ON r_ap.appmodeltype_id = r_ap_t.id " +
                                   "LEFT JOIN scenario_execution r_sc_e ON ex.root_id = r_sc_e.execution_id " +
                                   "LEFT JOIN scenario r_sc ON r_sc_e.scenario_id = r_sc.id " +
                                   "LEFT JOIN scenario_execution p_sc_e ON ex.parent_id = p_sc_e.execution_id " +
                                   "LEFT JOIN scenario p_sc ON p_sc_e.scenario_id = p_sc.id " +
                                   "LEFT JOIN test_cycle tc ON ex.parent_id = tc.execution_id " +
                               "WHERE de_ap.uniqueid = ? AND pr.uniqueid = ?";

            stmt = connection.prepareStatement( sql );

            stmt.setString( 1, resourceId );
            stmt.setString( 2, project.getId() );

            rs = stmt.executeQuery();
            // The display path is resolved once and shared by every row, since all rows belong to
            // the same resource.
            final String path = ApplicationModelPathUtils.getDisplayPathForID( resourceId, project.getApplicationModel() );

            while( rs.next() ) {
                // getLong returns 0 for a NULL tc.id, so a row without a test cycle gives 0 and
                // takes the plain-scenario branch. Any id of 1 or more builds a test-cycle parent
                // instead.
                final Long testCycleId = rs.getLong(17);
                ExecutedTestDetails details;
                if (testCycleId < 1) {
                    details = X_createExecutedScenarioDetails(project, rs, path, resourceId);
                } else {
                    details = X_createTestCycleExecutedScenarioDetails(project, rs, testCycleId, path, resourceId);
                }
                rval.add( details);
            }
        }
        catch( final Exception e ) {
            throw new GHException( "Failed to get 'test history' from database", e ); //$NON-NLS-1$
        }
        finally {
            if( rs != null ) {
                try {
                    rs.close();
                } catch( SQLException ex ) {
                    Logger.getLogger( AbstractResultsReader.class.getName() ).log( Level.SEVERE, "Could not close results set", ex ); //$NON-NLS-1$
                }
            }

            if( stmt != null ) {
                try {
                    stmt.close();
                } catch( SQLException ex ) {
                    Logger.getLogger( AbstractResultsReader.class.getName() ).log( Level.SEVERE, "Could not close statement", ex ); //$NON-NLS-1$
                }
            }
        }

        return rval;
    }

    /**
     * Builds the test under a synthetic scenario made by TestCycleUtils from the cycle name, id,
     * create and closed dates and cycle execution id. It ignores the suite and scenario columns 10
     * to 15. The execution id is boxed as a Long here, while the other builder passes the raw
     * column object.
     */
    private static ExecutedTestDetails X_createTestCycleExecutedScenarioDetails(final Project project, final ResultSet rs, final Long testCycleId, final String path, final String resourceId) throws SQLException {
        final Long executionId = rs.getLong(1);
        final Long createDate = rs.getLong(18);
        final Long closedDate = rs.getLong(19);
        final Long tsExecutionId = rs.getLong(20);

        final ExecutedScenarioDetails parentScenario = TestCycleUtils.createTestCycleExecutedScenarioDetails(project, rs.getString(16), testCycleId, createDate, closedDate, tsExecutionId);

        // The status key from column 7 is turned into a JobState. A NULL status from the left join
        // passes null to fromKey.
        JobState state = JobState.fromKey(rs.getString(7));
        return new ExecutedTestDetails(parentScenario,
                                       executionId,
                                       path,
                                       rs.getLong(2),
                                       rs.getLong(3),
                                       rs.getInt(4),
                                       rs.getString(5),
                                       rs.getInt(6),
                                       state,
                                       resourceId,
                                       new NotesSupport(project.getResultReader(),
                                               rs.getObject(1),
                                               rs.getString(8) != null),
                                               rs.getString(9)
        );
    }

    /**
     * Rebuilds a minimal ancestry of root suite, root scenario and parent scenario from the joined
     * columns. When the root suite's type is either stub type named below, columns 10 to 15 are
     * skipped. The test then has no scenario parent and its suite carries only nulls.
     */
    private static ExecutedTestDetails X_createExecutedScenarioDetails(final Project project, final ResultSet rs, final String path, final String resourceId) throws SQLException {
        String suiteType = rs.getString(21);
        String suiteResourceId = null;
        String suitePath = null;
        String rootScenarioId = null;
        String rootScenarioName = null;
        String parentScenarioId = null;
        String parentScenarioName = null;

        if (!"stub_resource".equals(suiteType) && !"datbase_stub_resource".equals(suiteType)) {
            suiteResourceId = rs.getString(10);
            suitePath = rs.getString(11);
            rootScenarioId = rs.getString(12);
            rootScenarioName = rs.getString(13);
            parentScenarioId = rs.getString(14);
            parentScenarioName = rs.getString(15);
        }

        // The suite object is always created, but it becomes part of the chain only when a root
        // scenario exists to hold it.
        ExecutedSuiteDetails rootSuite = new ExecutedSuiteDetails(null, suitePath, suiteResourceId, null, null, null);
        ExecutedScenarioDetails parentScenario = null;
        if (rootScenarioId != null) {
            final ExecutedScenarioDetails rootScenario = new ExecutedScenarioDetails(rootSuite, rootScenarioId, null, rootScenarioName, null, null, null, null);

            // When the parent scenario is the root scenario itself, the same object is reused so
            // the chain has no duplicate level. Otherwise a parent node is nested under the root,
            // even when parentScenarioId is null.
            if (parentScenarioId != null && parentScenarioId.equals(rootScenarioId)) {
                parentScenario = rootScenario;
            } else {
                parentScenario = new ExecutedScenarioDetails(rootScenario, parentScenarioId, null, parentScenarioName, null, null, null, null);
            }
        }

        JobState state = JobState.fromKey(rs.getString(7));
        return new ExecutedTestDetails(parentScenario,
                                       rs.getObject(1),
                                       path,
                                       rs.getLong(2),
                                       rs.getLong(3),
                                       rs.getInt(4),
                                       rs.getString(5),
                                       rs.getInt(6),
                                       state,
                                       resourceId,
                                       new NotesSupport(project.getResultReader(),
                                               rs.getObject(1),
                                               rs.getString(8) != null),
                                               rs.getString(9)
        );
    }

    /**
     * Loads the probe configuration stored for an execution on the caller's connection and closes
     * only its own statement and result set. With no matching row the result is an empty
     * SimpleXMLConfig rather than null. SQLExceptions from the query reach the caller.
     */
    private static Config saveProbeState( final Connection connection, final long id ) throws SQLException {
        PreparedStatement statement = null;
        ResultSet resultsSet = null;

        try {
            statement = connection.prepareStatement( "select config from probe_config where execution_id = ?" );
            statement.setLong( 1, id );
            resultsSet = statement.executeQuery();

            Clob clob = null;
            if( resultsSet.next() ) {
                clob = resultsSet.getClob( 1 );
            }

            // Only the first row is used. A missing row leaves clob null, which X_createConfig
            // turns into an empty config.
            return X_createConfig(clob);
        }
        finally {
            try {
                if( resultsSet != null ) {
                    resultsSet.close();
                }
            }
            catch( final SQLException e ) {
                Logger.getLogger( AbstractResultsReader.class.getName() ).log( Level.SEVERE, null, e );
            }

            try {
                if( statement != null ) {
                    statement.close();
                }
            }
            catch( final SQLException e ) {
                Logger.getLogger( AbstractResultsReader.class.getName() ).log( Level.SEVERE, null, e );
            }
        }
    }

    /**
     * CLOB positions start at 1, so getSubString(1, length) reads the whole value, which is parsed
     * as XML into a new SimpleXMLConfig. A GHException from load is logged and the config is
     * returned as it stands, so callers always get a non-null Config.
     */
    private static Config X_createConfig(final Clob clob) throws SQLException {
        final SimpleXMLConfig config = new SimpleXMLConfig();
        if( clob != null ) {
            try {
                config.load( clob.getSubString( 1, (int) clob.length() ) );
            }
            catch( final GHException e ) {
                Logger.getLogger( AbstractResultsReader.class.getName() ).log( Level.SEVERE, null, e );
            }
        }

        return config;
    }

    protected AbstractResultsReader( DataSource dataSource ) {
        this.pool = dataSource;
    }

    /**
     * Splits an element into the opening part, which is appended to sb, and the closing tag, which
     * is returned. For <a x="1"/>, close is 9 and the '/' is at 8, so sb gets <a x="1"> and the
     * name between '<' and the first space gives "</a>". For <b/> there is no space, so the name
     * ends at close minus 1 and the result is "</b>". A non-self-closing element such as <a>t</a>
     * is split at its last '<', appending <a>t and returning "</a>".
     */
    private String appendXMLHeaderAndReturnFooter( StringBuilder sb, String xml ) {
        int close = xml.lastIndexOf( '>' );
        if ( xml.lastIndexOf( '/', close ) + 1 == close ) {
            // Element is self-closing, so ignore the '/'
            sb.append( xml, 0, close - 1 ).append( '>' );
            int start = xml.indexOf( '<' );
            int end = xml.indexOf( ' ', start );
            return "</"
                + xml.substring( start + 1, end == -1 || end > close ? close - 1 : end )
                + ">"; //$NON-NLS-1$ //$NON-NLS-2$
        }
        close = xml.lastIndexOf( '<' );
        sb.append( xml, 0, close );
        return xml.substring( close );
    }

    /**
     * Turns an ordered result set of action rows into one nested XML string. Column 3 holds UTF-8
     * element bytes, column 4 the depth and column 5 an optional id. Rows must arrive in document
     * order, with a child directly after its parent at a greater depth. The first row is read here
     * to find the starting depth. An empty result set, or one whose rows have no bytes, gives
     * null.
     */
    protected String buildActionXML( final ResultSet resultSet ) throws Exception {
        if ( resultSet.next() ) {
            StringBuilder sb = new StringBuilder();
            // These callables read whatever row the cursor is on when they are called, so the
            // nester can re-evaluate them after each next().
            final Callable<Integer> depth = new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    return Integer.valueOf(resultSet.getInt( 4 ));
                }
            };
            final Callable<String> xmlElement = new Callable<String>() {
                @Override
                public String call() throws Exception {
                    // A row with NULL bytes produces no element. Its depth still takes part in
                    // nesting, so its children are written at the enclosing level.
                    byte[] bytes = resultSet.getBytes( 3 );
                    if ( bytes == null ) {
                        return null;
                    }
                    String xml = new String( bytes, "UTF-8" ); //$NON-NLS-1$
                    String id = resultSet.getString( 5 );
                    // Example: with xml <?xml version="1.0"?><step/> and id 7, the first '>'
                    // follows '?' and is skipped. The next '>' follows '/', so the text becomes
                    // <?xml version="1.0"?><step id="7"/>. When no insertion point is found the
                    // xml is returned without an id.
                    if ( StringUtils.isNotEmpty( id ) ) {
                        int insert = findIdInsertionPoint( xml );
                        if ( insert != -1 ) {
                            return xml.substring( 0, insert ) + " " + HACK_ID + "=\"" + id + "\"" + xml.substring( insert );
                        }
                    }
                    return xml;
                }

                // Scans each '>' in turn. It returns the index of a '/' that closes a self-closing
                // tag, or the index of the first '>' that does not end a processing instruction,
                // and -1 when no such position exists.
                private int findIdInsertionPoint( String xml ) {
                    int insert = xml.indexOf( '>' );
                    while ( insert != -1 ) {
                        char before = xml.charAt( insert - 1 );
                        if ( '/' == before ) {
                            // If self-closing tag, add ID before '/'
                            return insert - 1;
                        }
                        else if ( '?' != before ) {
                            // If not header tag, add ID before '>'
                            return insert;
                        }
                        insert = xml.indexOf( '>', insert + 1 );
                    }
                    return insert;
                }
            };
            // Recursion starts at the first row's depth, and the cursor is already on that row.
            xmlElementNester( sb, depth.call().intValue(), resultSet, depth, xmlElement );
            // An empty builder becomes null, so callers never receive an empty string.
            return sb.length() > 0 ? sb.toString() : null;
        } else {
            return null;
        }
    }

    /**
     * Shuts down the pool only when it is a BasicDataSource. Other DataSource types are left for
     * their owner to close. A failure while closing is only logged.
     */
    @Override
    public void close() {
        if ( pool instanceof BasicDataSource ) {
            BasicDataSource bds = (BasicDataSource) pool;
            try {
                bds.close();
            } catch ( SQLException exception ) {
                Logger.getLogger( AbstractResultsReader.class.getName() ).log( Level.SEVERE, null, exception );
            }
        }
    }

    /**
     * Creates details whose getChildren returns only what is already attached. Their NotesSupport
     * is bound to this reader and reports whether the row carried a notes key.
     */
    protected ScenarioDetailsFactory getScenarioDetailsFactoryNoChildren() {
        return new ScenarioDetailsFactory() {
            @Override
            public ExecutedScenarioDetails newInstance( AbstractExecutedResourceDetails parent, Long scenarioExecutionId, String scenarioId, String scenario, Long startTime, Long endTime, Object notesPk, JobState status ) {
                return new ExecutedScenarioDetails( parent, scenarioExecutionId, scenarioId, scenario, startTime, endTime, new NotesSupport( AbstractResultsReader.this, scenarioExecutionId, notesPk != null), status );
            }
        };
    }

    /**
     * Creates details that load their children from the database on the first getChildren call.
     * The flag is set under the details' own lock before the fetch, so concurrent callers fetch
     * once. Because the flag is already set, a fetch whose errors were logged inside fetchChildren
     * is not retried.
     */
    @Override
    public ScenarioDetailsFactory getScenarioDetailsFactoryLazyChildren() {
        return new ScenarioDetailsFactory() {
            @Override
            public ExecutedScenarioDetails newInstance( AbstractExecutedResourceDetails parent, Long scenarioExecutionId, String scenarioId, String scenario, Long startTime, Long endTime, Object notesPk, JobState status ) {
                return new ExecutedScenarioDetails( parent, scenarioExecutionId, scenarioId, scenario, startTime, endTime, new NotesSupport( AbstractResultsReader.this, scenarioExecutionId, notesPk != null ), status ){
                    private boolean fetched = false;

                    @Override
                    public List<AbstractExecutedResourceDetails> getChildren(){
                        synchronized( this ){
                            if( !fetched ){
                                fetched = true;
                                AbstractResultsReader.this.fetchChildren( this );
                            }
                        }
                        return super.getChildren();
                    }
                };
            }
        };
    }

    /**
     * Maps one row with the twelve-column layout shared by the three suite queries below:
     * execution id, start, end, scenario name and id, suite id and name, label, lock user, lock
     * date, notes key and status. A suite parent is created only when the suite id is non-null.
     * The lock date is used only when a lock user is present, because getLong reads NULL as 0.
     */
    private ExecutedScenarioDetails factoryScenarioDetails( ResultSet rs, ScenarioDetailsFactory factory ) throws SQLException {
        // getLong keeps SQL NULL as null, so a missing start or end time stays null instead of
        // becoming 0.
        Long scenarioExecutionId = getLong( rs, 1 );
        Long startTime = getLong( rs, 2 );
        Long endTime = getLong( rs, 3 );
        String scenario = rs.getString( 4 );
        String scenarioId = rs.getString( 5 );
        String resourceId = rs.getString( 6 );
        String display = rs.getString( 7 );
        String label = rs.getString( 8 );
        String lockBy = rs.getString( 9 );
        long lockDate = rs.getLong( 10 );
        Object notesPk = rs.getObject( 11 );
        String statusKey = rs.getString(12);
        JobState status = JobState.fromKey( statusKey );

        if ( resourceId != null ) {
            return factory.newInstance( factorySuiteDetails( null, display, resourceId, lockBy, ( lockBy == null ? null : new Date( lockDate ) ), label ), scenarioExecutionId, scenarioId, scenario, startTime, endTime, notesPk, status );
        } else {
            return factory.newInstance( null, scenarioExecutionId, scenarioId, scenario, startTime, endTime, notesPk, status );
        }
    }

    /**
     * Protected hook so a subclass can return its own ExecutedSuiteDetails for rows that name a
     * suite.
     */
    protected ExecutedSuiteDetails factorySuiteDetails( AbstractExecutedResourceDetails parent, String suite, String resourceId, String lockedBy, Date lockedDate, String label ) {
        return new ExecutedSuiteDetails( parent, suite, resourceId, label, lockedBy, lockedDate );
    }

    /**
     * Fetches all of the children for the given details using a connection from the pool.
     *
     * @param scenarioDetails
     *            the details for which we want to get all children.
     */
    private void fetchChildren( AbstractExecutedResourceDetails scenarioDetails ) {
        if ( scenarioDetails == null || pool == null) {
            return;
        }

        Connection connection = null;
        try {
            connection = pool.getConnection();
            fetchChildren( connection, scenarioDetails );
        } catch ( SQLException e ) {
            Logger.getLogger( AbstractResultsReader.class.getName() ).log( Level.SEVERE, null, e );
        } finally {
            try {
                if ( connection != null ) {
                    connection.close();
                }
            } catch ( SQLException exception ) {
                Logger.getLogger( AbstractResultsReader.class.getName() ).log( Level.SEVERE, null, exception );
            }
        }
    }

    /**
     * Fetch children for scenario details.
     *
     * @param connection the connection to use; the caller closes it afterwards.
     * @param scenarioDetails the scenario details for which children will be fetched.
     * @throws SQLException
     */
    protected abstract void fetchChildren( Connection connection, AbstractExecutedResourceDetails scenarioDetails ) throws SQLException;

    /**
     * Builds a TestSuite element for a scenario execution with its display label and start time.
     * End time and duration are added only when the result has a duration. Times use the local
     * zone in yyyy-MM-dd'T'HH:mm:ss form. Any other details type yields an empty TestSuite
     * element.
     */
    private Element fetchSuiteElement( final ExecutedResourceDetails testDetails ) {
        if(testDetails instanceof ExecutedScenarioDetails) {
            final Element scenario = new Element( "TestSuite" ); //$NON-NLS-1$

            scenario.addAttribute( new Attribute( "resource", testDetails.getDisplayLabel() ) ); //$NON-NLS-1$

            scenario.addAttribute( new Attribute( "startTime", new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss" ).format( new Date(testDetails.getResult().getStartTime().longValue()) ) ) ); //$NON-NLS-1$ //$NON-NLS-2$
            if(testDetails.getResult().getDuration() != null) {
                scenario.addAttribute( new Attribute( "endTime", new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss" ).format( new Date(testDetails.getResult().getEndTime().longValue()) ) ) ); //$NON-NLS-1$ //$NON-NLS-2$
                scenario.addAttribute( new Attribute( "duration", Long.toString(testDetails.getResult().getDuration().longValue()) ) ); //$NON-NLS-1$
            }

            return scenario;
        }
        else {
            return new Element( "TestSuite" ); //$NON-NLS-1$
        }
    }

    /**
     * Builds a PerfTest element in which every missing metric becomes "0" and missing times become
     * empty strings. Duration is end minus start in milliseconds; for example, start 1000 and end
     * 4500 give "3500". The environment attribute appears only when an environment was read.
     */
    private Element fetchPerfTestElement( final PerformanceTestHistoryItem item ) {
        final Element element = new Element( "PerfTest" ); //$NON-NLS-1$

        element.addAttribute( new Attribute( "resource", item.getDisplayPath() == null ? "Unknown" : item.getDisplayPath() ) ); //$NON-NLS-1$ //$NON-NLS-2$

        if( item.getStartTime() != null ) {
            element.addAttribute( new Attribute( "startTime", new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss" ).format( item.getStartTime() ) ) ); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            element.addAttribute( new Attribute( "startTime", "" ) ); //$NON-NLS-1$
        }

        if( item.getEndTime() != null ) {
            element.addAttribute( new Attribute( "endTime", new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss" ).format( item.getEndTime() ) ) ); //$NON-NLS-1$ //$NON-NLS-2$
            final long duration = item.getEndTime().getTime() - item.getStartTime().getTime();
            element.addAttribute( new Attribute( "duration", duration + "" ) );
        } else {
            element.addAttribute( new Attribute( "endTime", "" ) ); //$NON-NLS-1$
            element.addAttribute( new Attribute( "duration", "0" ) );
        }

        element.addAttribute( new Attribute( "iterations", item.getIterations() == null ? "0" : item.getIterations() + "" ) ); //$NON-NLS-1$ //$NON-NLS-2$
        element.addAttribute( new Attribute( "avgIterDur", item.getAverageIterationDuration() == null ? "0" : item.getAverageIterationDuration() + "" ) ); //$NON-NLS-1$ //$NON-NLS-2$
        element.addAttribute( new Attribute( "maxIterDur", item.getMaximumIterationDuration() == null ? "0" : item.getMaximumIterationDuration() + "" ) ); //$NON-NLS-1$ //$NON-NLS-2$
        element.addAttribute( new Attribute( "transactions", item.getTransactions() == null ? "0" : item.getTransactions() + "" ) ); //$NON-NLS-1$ //$NON-NLS-2$
        element.addAttribute( new Attribute( "avgTransDur", item.getAverageTransactionDuration() == null ? "0" : item.getAverageTransactionDuration() + "" ) ); //$NON-NLS-1$ //$NON-NLS-2$
        element.addAttribute( new Attribute( "maxTransDur", item.getMaximumTransactionDuration() == null ? "0" : item.getMaximumTransactionDuration() + "" ) ); //$NON-NLS-1$ //$NON-NLS-2$

        if( item.getEnvironment() != null ) {
            element.addAttribute( new Attribute( "environment", item.getEnvironment() ) ); //$NON-NLS-1$
        }

        return element;
    }

    /**
     * Walks the tree depth-first and adds a task for each ExecutedTestDetails after the tasks of
     * its descendants, so nested tests come before their own entry. With lazy details, each
     * getChildren call here can start a database fetch.
     */
    private void fetchTaskElements( final List<AbstractExecutedResourceDetails> testDetails, final Collection<Element> target ) {
        for( final ExecutedResourceDetails detail : testDetails ) {
            fetchTaskElements( detail.getChildren(), target );

            if( detail instanceof ExecutedTestDetails ) {
                final Element task = new Element( "task" ); //$NON-NLS-1$

                task.addAttribute( new Attribute( "name", detail.getDisplayLabel() ) ); //$NON-NLS-1$

                task.addAttribute( new Attribute( "logLocation", detail.toString() ) ); //$NON-NLS-1$

                target.add( task );
            }
        }
    }

    /**
     * Lists every execution of a suite in the project, newest first by execution id, with children
     * loaded lazily. A null resource gives an empty list. A SQLException is logged, passed to
     * exceptionHandler, and then an empty list is returned.
     */
    @Override
    public List<ExecutedScenarioDetails> getExecutedSuiteDetailsOfApplicationModelItem( final IApplicationItem resource, final Project project, final Consumer<SQLException> exceptionHandler ) {
        if( resource == null ) {
            return Collections.emptyList();
        }

        String sql = "SELECT e.execution_id, e.start_time, e.end_time, e.scenario_name, e.scenario_id, e.suite_id, e.suite_name, e.label, e.lockby, e.lockdate, e.notes_pk, e.status " +
                "FROM " + getScenarioExecutionsSQL( "e" ) + ", project p " +
                "WHERE e.suite_id = ? AND e.project_pk = p.id AND p.uniqueid = ? " +
                "ORDER BY 1 DESC";

        return new SuiteDetails(sql, getScenarioDetailsFactoryLazyChildren()) {

            @Override
            public void prepare( PreparedStatement preparedStatement ) throws SQLException {
                preparedStatement.setString( 1, resource.getID() );
                preparedStatement.setString( 2, X_getProjectUUID( project ) );
            }
        }.execute(exceptionHandler);
    }

    @Override
    public ExecutedScenarioDetails getExecutedSuiteDetailsOfExecutionPk(final Object scenarioExecId) {
        if(scenarioExecId == null) {
            return null;
        }

        String sql = "SELECT execution_id, start_time, end_time, scenario_name, scenario_id, suite_id, suite_name, label, lockby, lockdate, notes_pk, status " +
                "FROM " + getScenarioExecutionsSQL() + " " +
                "WHERE execution_id = ? " +
                "ORDER BY 1 DESC";

        final List<ExecutedScenarioDetails> match = new SuiteDetails( sql, getScenarioDetailsFactoryLazyChildren() ) {
            @Override
            public void prepare( final PreparedStatement preparedStatement ) throws SQLException {
                preparedStatement.setObject( 1, scenarioExecId );
            }
        }.execute( s -> {} );

        if (match.size() > 0) {
            return match.get(0);
        }

        return null;
    }

    @Override
    public List<ExecutedScenarioDetails> getExecutedSuiteDetailsOfApplicationModelItemPk( final Object rowId ) {
        if( rowId == null ) {
            return Collections.emptyList();
        }

        String sql = "SELECT execution_id, start_time, end_time, scenario_name, scenario_id, suite_id, suite_name, label, lockby, lockdate, notes_pk, status " +
                "FROM " + getScenarioExecutionsSQL() + " " +
                "WHERE suite_pk = ? " +
                "ORDER BY 1 DESC";

        return new SuiteDetails( sql, getScenarioDetailsFactoryLazyChildren() ) {
            @Override
            public void prepare( final PreparedStatement preparedStatement ) throws SQLException {
                preparedStatement.setObject( 1, rowId );
            }
        }.execute( s -> {} );
    }

    /**
     * getInt returns 0 for SQL NULL, so the column is first checked with getObject. A NULL then
     * gives null instead of 0.
     */
    protected Integer getInteger( ResultSet rs, int columnIndex ) throws SQLException {
        return rs.getObject(columnIndex) == null ? null : Integer.valueOf( rs.getInt(columnIndex) );
    }

    /**
     * Same NULL handling as getInteger, for long columns.
     */
    protected Long getLong( ResultSet rs, int columnIndex ) throws SQLException {
        return rs.getObject(columnIndex) == null ? null : Long.valueOf( rs.getLong(columnIndex) );
    }

    @Override
    public Config saveProbeState( final ExecutedScenarioDetails details ) {
        Connection connection = null;
        try {
            connection = pool.getConnection();
            long testId = Long.parseLong(details.getURI().getRawSchemeSpecificPart());

            return saveProbeState( connection, testId );
        } catch ( final SQLException e ) {
            throw new RuntimeException( e );
        } finally {
            try {
                if ( connection != null ) {
                    connection.close();
                }
            } catch ( SQLException e ) {
                Logger.getLogger( AbstractResultsReader.class.getName() ).log( Level.SEVERE, null, e );
            }
        }
    }

    @Override
    public URIResolver getURIResolver(){
        return new BasicObservableURIResolver(){
            @Override
            public Source resolve( final String href, final String base ) throws TransformerException{

                try{
                    String source=null;
                    URI uri = new URI(href);

                    // For each result scheme the scheme-specific part is parsed as a long. For
                    // example, "test-execution-data:15" calls resolveTestExecution(15). A
                    // non-numeric part ends in the NumberFormatException handler below.
                    if("test-execution-data".equals(uri.getScheme())){
                        source = resolveTestExecution(Long.parseLong(uri.getSchemeSpecificPart()));
                    }
                    else if("stub-execution-data".equals(uri.getScheme())){
                        source = resolveStubExecution(Long.parseLong(uri.getSchemeSpecificPart()));
                    }
                    else if("scenario-execution-data".equals(uri.getScheme())){
                        source = resolveScenarioExecution(Long.parseLong(uri.getSchemeSpecificPart()));
                    }
                    else if("perf-execution-data".equals(uri.getScheme())){
                        source = resolvePerfTestExecution(Long.parseLong(uri.getSchemeSpecificPart()));
                    }
                    else if("action-execution-data".equals(uri.getScheme())){
                        source = resolveActionExection(Long.parseLong(uri.getSchemeSpecificPart()));
                    }
                    else{
                        // A relative href is resolved against the base. For example, href
                        // common.xsl with base file:/x/y/main.xsl becomes file:/x/y/common.xsl.
                        if ( !uri.isAbsolute() ) {
                            final URI baseUri = new URI( base );
                            uri = baseUri.resolve( uri );
                            Logger.getLogger( AbstractResultsReader.class.getName() ).log( Level.FINEST, "Resolved href=" + href + " base=" + base + " -> " + uri );
                        }

                        // Local .xsl files are read through a SAX reader with
                        // FileLocalisingEntityReolver as its entity resolver. The system id is set
                        // so relative includes inside that stylesheet resolve against the file. A
                        // SAX or missing-file error is logged and falls through to a plain
                        // StreamSource.
                        if (    "file".equals(uri.getScheme())
                                && FileUtilities.getExtension(href).equals("xsl")) {
                            try {
                                final SAXSource saxSource = new SAXSource(new InputSource(new FileReader(new File(uri))));
                                final XMLReader reader = XMLReaderFactory.createXMLReader();
                                reader.setEntityResolver(new FileLocalisingEntityReolver());
                                saxSource.setXMLReader(reader);
                                saxSource.setSystemId(uri.toString());
                                return saxSource;
                            }
                            catch (final SAXException sax) {
                                Logger.getLogger(getClass().getName()).log( Level.SEVERE, null, sax );
                            }
                            catch (final FileNotFoundException fileNotFound) {
                                Logger.getLogger(getClass().getName()).log( Level.SEVERE, null, fileNotFound );
                            }
                        }

                        // Every other href is returned as a stream source on the resolved URI.
                        // These results are not reported through the resolved callback.
                        return new StreamSource(uri.toString());
                    }

                    if (source != null) {
                        // Reports the href, base and built XML through the inherited resolved
                        // callback before the text is wrapped.
                        resolved(href, base, source);
                        if ( "html".equalsIgnoreCase( uri.getFragment() ) ) {
                            // The fragment doesn't really belong in this URI.  It is simply
                            // here as a hint to indicate that this data should be processed in
                            // a different way - i.e., treat unicode characters as having no
                            // meaning.
                            source = removeIllegalHTMLChars( source );
                        }
                        return new StreamSource( new StringReader( source ) );
                    } else {
                        Logger.getLogger( AbstractResultsReader.class.getName() ).log( Level.INFO, "not resolved: href=" + href + " base=" + base );
                        // Data that could not be built becomes a minimal <Running/> document, so
                        // the transform continues instead of failing.
                        return new StreamSource( new StringReader( "<Running/>" ) );
                    }
                }
                catch ( final NumberFormatException e ) {
                    Logger.getLogger( OracleResultsReader.class.getName() ).log( Level.SEVERE, null, e );
                }
                catch ( final URISyntaxException e ) {
                    Logger.getLogger( AbstractResultsReader.class.getName() ).log( Level.SEVERE, null, e );
                }
                // Under the URIResolver contract a null result lets the transformer fall back to
                // its default resolution of the href.
                return null;
            }
        };
    }

    private String removeIllegalHTMLChars( final String text ) {
        if( text == null || text.length() == 0 ) {
            return text;
        }

        char[] charArray = text.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            final char c = charArray[ i ];
            if ( c >= 0x7f  && c <= 0x9f) {
                charArray[ i ] = ILLEGAL_CHAR_REPLACEMENT;
            }
        }

        return new String( charArray );
    }

    protected abstract String resolveActionExection( Number number );

    /**
     * Loads the execution by primary key with lazy children, then appends every test task found in
     * its subtree directly under one TestSuite element. The tasks are flat rather than nested.
     * Returns null when no execution matches.
     */
    private String resolveScenarioExecution( Long id ) {
        ExecutedResourceDetails details = getExecutedSuiteDetailsOfExecutionPk( id );
        if( details == null ) {
            return null;
        }


        final Element scenario = fetchSuiteElement( details );

        final Collection<Element> tasks = new ArrayList<Element>();
        fetchTaskElements( details.getChildren(), tasks );
        for( final Element task : tasks ) {
            scenario.appendChild( task );
        }

        return scenario.toXML();
    }

    private String resolvePerfTestExecution( final Long id ) {
        // The inner join on e.environment means an execution without an environment row returns
        // nothing, so the resolver then emits <Running/>.
        final String sql = "select e.id, e.start_time, e.end_time, pe.iterations, pe.avg_iter_dur, pe.max_iter_dur, pe.transactions, pe.avg_trans_dur, pe.max_trans_dur, ami.display from execution e, perform_execution pe, appmodelitem ami where e.id = pe.execution_id and e.id = ? and e.environment = ami.id";

        final PerformanceTestHistoryItem item = new PerfTestDetails( sql, id ).execute();
        if( item == null ) {
            return null;
        }

        final Element element = fetchPerfTestElement( item );

        return element.toXML();
    }

    protected abstract String resolveStubExecution( Number number );

    protected abstract String resolveTestExecution( Number number );

    @Override
    public void setArchived( final IApplicationItem resource, final Project project ) {
        try {
            new PooledUpdateStatementExecutor( "UPDATE appmodelitem SET archived = 'Y' WHERE uniqueid = ? AND project_id = ( SELECT id FROM project WHERE uniqueid = ?)" ) {
                @Override
                protected void prepare( final PreparedStatement stmt ) throws SQLException {
                    stmt.setString( 1, resource.getID() );
                    stmt.setObject( 2, X_getProjectUUID( project ) );
                }
            }.execute();
        } catch (final Exception e) {
            Logger.getLogger(AbstractResultsReader.class.getName()).log(Level.SEVERE, null, e);
        }
    }

    /**
     * Construct a nested xml element from the result set. Resulting xml can be appended to an existing document.
     */
    private int xmlElementNester( final StringBuilder sb, int currentDepth, final ResultSet resultSet, final Callable<Integer> depth, final Callable<String> xmlElementSupplier ) throws Exception {

        String xmlElement;
        while ( true ) {

            // The element is read before next() moves the cursor, because the supplier always
            // reads the current row.
            xmlElement = xmlElementSupplier.call();

            if ( resultSet.next() ) {

                int nodeDepth = depth.call().intValue();

                if ( nodeDepth > currentDepth ) {
                    String end = null;
                    if ( xmlElement != null ) {
                        // removing the ending tag
                        end = appendXMLHeaderAndReturnFooter( sb, xmlElement );
                    }

                    // next items are child of this one
                    int childLevel = xmlElementNester( sb, nodeDepth, resultSet, depth, xmlElementSupplier );
                    if ( xmlElement != null ) {
                        sb.append( end );
                    }
                    // When the recursion stopped at a depth shallower than this level, this level
                    // is also finished and passes that depth upward. Each level appends its
                    // closing tag on the way out.
                    if ( childLevel < currentDepth ) {
                        return childLevel;
                    }
                } else if ( currentDepth > nodeDepth ) {
                    if ( xmlElement != null ) {
                        sb.append( xmlElement );
                    }
                    // The row at nodeDepth has not been read yet. Returning its depth lets the
                    // matching ancestor level read it as that level's next sibling.
                    return nodeDepth;
                } else {
                    // siblings
                    if ( xmlElement != null ) {
                        sb.append( xmlElement );
                    }
                }
            } else {
                break;
            }
        }

        if ( xmlElement != null ) {
            sb.append( xmlElement );
        }

        // Returning 0 at the end of the rows lies below any positive depth, so every open level
        // closes its tag and returns in turn.
        return 0;
    }

    /**
     * Queries match projects on this UUID from the project definition.
     */
    private static String X_getProjectUUID( final ProjectDefinition project ) {
        return project.getUUID();
    }

    private static String X_getProjectUUID( final Project project ) {
        return X_getProjectUUID(project.getProjectDefinition());
    }

    @Override
    public String getNotes( final Object executionId ) {
        try {
            return new PooledQueryStatementExecutor<String>( "SELECT note FROM execution_note WHERE execution_id = ?" )  {
                @Override
                protected void prepare( final PreparedStatement stmt ) throws SQLException {
                    stmt.setObject( 1, executionId );
                }

                @Override
                protected String execute( final ResultSet rs ) throws SQLException {
                    if( rs.next() ) {
                        return rs.getString( 1 );
                    }

                    return null;
                }
            }.execute();
        } catch (final SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Maps a user name to the key stored in execution_lock.person_id.
     */
    protected abstract Object getPersonFk( String user ) throws SQLException;

    /**
     * Sets the notes for the given execution ID.
     */
    @Override
    public boolean setNotes( final Object executionId, final String notes ) {
        // A blank note deletes the row, while a non-blank note is inserted, or updated when the
        // insert violates a constraint because a row already exists. Any other error is logged and
        // swallowed. The return value only reflects whether the notes were non-blank, not whether
        // the write succeeded.
        final boolean isNotBlank = StringUtils.isNotBlank( notes );

        try {
            if( isNotBlank ) {
                try {
                    X_insertNotes( executionId, notes );
                }
                catch( final SQLException e ) {
                    if( !SQLUtils.isIntegrityConstraintViolation( e ) ) {
                        throw e;
                    }
                    X_updateNotes( executionId, notes );
                }
            }
            else {
                X_deleteNotes( executionId );
            }
        }
        catch( final Exception e ) {
            Logger.getLogger( AbstractResultsReader.class.getName() ).log( Level.SEVERE, null, e );
        }

        return isNotBlank;
    }

    /**
     * Removes an execution's note row. Deleting a missing row changes nothing.
     */
    private void X_deleteNotes( final Object executionId ) throws SQLException {
        new PooledUpdateStatementExecutor( "DELETE FROM execution_note WHERE execution_id = ?" ) {
            @Override
            protected void prepare( final PreparedStatement stmt ) throws SQLException {
                stmt.setObject( 1, executionId );
            }
        }.execute();
    }

    /**
     * Used only after an insert failed on a constraint, so a row for this execution is expected to
     * exist.
     */
    private void X_updateNotes( final Object executionId, final String notes ) throws SQLException {
        new PooledUpdateStatementExecutor( "UPDATE execution_note SET note = ? WHERE execution_id = ?" ) {
            @Override
            protected void prepare( final PreparedStatement stmt ) throws SQLException {
                stmt.setString( 1, notes );
                stmt.setObject( 2, executionId );
            }
        }.execute();
    }

    /**
     * Relies on a uniqueness constraint on execution_id to signal an existing note to setNotes.
     */
    private void X_insertNotes( final Object executionId, final String notes ) throws SQLException {
        new PooledUpdateStatementExecutor( "INSERT INTO execution_note( execution_id, note ) VALUES ( ?, ? )" ) {
            @Override
            protected void prepare( final PreparedStatement stmt ) throws SQLException {
                stmt.setObject( 1, executionId );
                stmt.setString( 2, notes );
            }
        }.execute();
    }

    @Override
    public void lock( final ExecutedSuiteDetails target, final String user, final Date when ) {
        try {
            final Object personFk = getPersonFk( user );

            try {
                X_insertLock( target, personFk, when );
            }
            catch( final SQLException e ) {
                if( !SQLUtils.isIntegrityConstraintViolation( e ) ) {
                    throw e;
                }
                X_updateLock( target, personFk, when );
            }
        }
        catch( final Exception e ) {
            Logger.getLogger( AbstractResultsReader.class.getName() ).log( Level.SEVERE, null, e );
        }
    }

    private void X_updateLock( final ExecutedSuiteDetails target, final Object personFk, final Date when ) throws SQLException {
        new PooledUpdateStatementExecutor( "UPDATE execution_lock SET person_id = ?, time = ? WHERE execution_id = ?" ) {
            @Override
            protected void prepare( final PreparedStatement stmt ) throws SQLException {
                stmt.setObject( 1, personFk );
                // Lock time is stored as epoch milliseconds.
                stmt.setLong( 2, when.getTime() );
                stmt.setObject( 3, target.getExecutionId() );
            }
        }.execute();
    }

    private void X_insertLock( final ExecutedSuiteDetails target, final Object personFk, final Date when ) throws SQLException {
        new PooledUpdateStatementExecutor( "INSERT INTO execution_lock( execution_id, person_id, time ) VALUES ( ?, ?, ? )" ) {
            @Override
            protected void prepare( final PreparedStatement stmt ) throws SQLException {
                stmt.setObject( 1, target.getExecutionId() );
                stmt.setObject( 2, personFk );
                stmt.setLong( 3, when.getTime() );
            }
        }.execute();
    }

    @Override
    public void unlock( final ExecutedSuiteDetails target ) {
        try {
            new PooledUpdateStatementExecutor( "DELETE FROM execution_lock WHERE execution_id = ?" ) {
                @Override
                protected void prepare( final PreparedStatement stmt ) throws SQLException {
                    stmt.setObject( 1, target.getExecutionId() );
                }
            }.execute();
        }
        catch( final Exception e ) {
            Logger.getLogger( AbstractResultsReader.class.getName() ).log( Level.SEVERE, null, e );
        }
    }

    @Override
    public Job createDeleteInstancesJob(String projectUuid, String resourceId, Date before, AbstractDeleteInstancesJob.DeletionCriteria criteria, DeletableTestResults.DeletableResultType deletableResultType){
        switch(deletableResultType){
            case Stub:
                if(projectUuid == null){
                    return new DeleteAllStubInstancesJob(pool, before);
                }
                else{
                    return new DeleteProjectStubInstancesJob(pool, before, projectUuid);
                }
            case Suite:
            default:
                if(projectUuid == null){
                    return new DeleteAllInstancesJob(pool, before, criteria);
                }
                else if(resourceId == null){
                    return new DeleteProjectInstancesJob(pool, before, projectUuid, criteria);
                }
                else{
                    return new DeleteSuiteInstancesJob(pool, before, projectUuid, resourceId, criteria);
                }
        }
    }

    @Override
    public Job createPurgeResultsDatabaseJob(String projectUUID) {
        PurgeResultsDatabaseJob job =  new PurgeResultsDatabaseJob(pool);
        if(projectUUID != null){
            job.setProjectUUID(projectUUID);
        }
        return job;
    }

    @Override
    public Job createDeleteInstanceJob(Object executionId) {
        return new DeleteInstanceJob(pool, executionId);
    }

    @Override
    public Job createDeleteSpecifiedInstancesJob(Collection<Object> instanceIds) {
        return new DeleteSpecifiedInstancesJob(pool,instanceIds);
    }

    @Override
    public Job createQuerySuiteRunHistoryItemsJob(Project project, SuiteRunQuerySettings settings) {
        // The job receives the same aliased table expression the reader uses, so an overridden
        // getScenarioExecutionsSQL also applies to it.
        return new QuerySuiteRunHistoryItemsJob(project, pool, settings, getScenarioExecutionsSQL("e"));
    }

    @Override
    public Job createQuerySuiteRunArchivePolicyJob(Object suiteExecutionId) {
        return new QuerySuiteRunArchivePolicyJob(pool, suiteExecutionId);
    }

    @Override
    public Job createUpdateSuiteRunPolicyExpirationJob(Collection<Object> suiteExecIds, Long expires) {
        return new UpdateSuiteRunHistoryExpiration(pool, suiteExecIds, expires);
    }

    @Override
    public boolean isValidConnection() {
        boolean isValid = false;
        if (pool == null) {
            return isValid;
        }

        try {
            final Connection conn = pool.getConnection();
            Statement stmt = null;
            try {
                stmt = conn.createStatement();
                stmt.executeQuery("select property from db_details");
                isValid = true;
            } finally {
                if (stmt != null) {
                    stmt.close();
                }
                if (conn != null) {
                    conn.close();
                }
            }
        } catch (final SQLException e) {
            Logger.getLogger(AbstractResultsWriter.class.getName()).log(Level.SEVERE, "Invalid database connection.", e);
        }

        return isValid;
    }

    /**
     * Runs one of the twelve-column suite queries and maps each row with the factory it was given,
     * so the factory decides whether children load lazily.
     */
    private class SuiteDetails extends PooledQueryStatementExecutor<List<ExecutedScenarioDetails> > {
        private final ScenarioDetailsFactory factory;

        private SuiteDetails( final String sql, final ScenarioDetailsFactory factory ) {
            super( sql );
            this.factory = factory;
        }

        @Override
        protected List<ExecutedScenarioDetails> execute( final ResultSet rs ) throws SQLException {
            List<ExecutedScenarioDetails> executionIds = new ArrayList<ExecutedScenarioDetails>();
            while( rs.next() ) {
                executionIds.add( factoryScenarioDetails( rs, factory ) );
            }
            return executionIds;
        }

        /**
         * Logs a SQLException, hands it to exceptionHandler, then returns an empty immutable list,
         * so callers cannot add to the result in the error case.
         */
        public List<ExecutedScenarioDetails> execute(Consumer<SQLException> exceptionHandler) {
            try {
                return super.execute();
            } catch (final SQLException e) {
                Logger.getLogger( AbstractResultsReader.class.getName() ).log( Level.SEVERE, null, e );
                exceptionHandler.accept(e);
            }

            return Collections.<ExecutedScenarioDetails>emptyList();
        }
    }

    /**
     * Lets each caller choose how scenario details are built, for example with or without lazy
     * child loading.
     */
    public interface ScenarioDetailsFactory {
        public ExecutedScenarioDetails newInstance( AbstractExecutedResourceDetails parent, Long scenarioExecutionId, String scenarioId, String scenario, Long startTime, Long endTime, Object notesPk, JobState status );
    }

    /**
     * Pooled counterpart of the static probe_config lookup. A missing row gives an empty config,
     * and a SQLException is logged and gives null.
     */
    protected class ProbeConfigDetails extends PooledQueryStatementExecutor<Config> {
        private final long id;

        private ProbeConfigDetails( final String sql, final long id ) {
            super( sql );
            this.id = id;
        }

        @Override
        protected void prepare( final PreparedStatement stmt ) throws SQLException {
            stmt.setLong( 1, id );
        }

        @Override
        protected Config execute( final ResultSet rs ) throws SQLException {
            Clob clob = null;
            if( rs.next() ) {
                clob = rs.getClob( 1 );
            }

            return X_createConfig(clob);
        }

        @Override
        public Config execute() {
            try {
                return super.execute();
            } catch (final SQLException e) {
                Logger.getLogger( AbstractResultsReader.class.getName() ).log( Level.SEVERE, null, e );
            }

            return null;
        }
    }

    /**
     * Binds every update statement to this reader's pool, so each execute borrows its own
     * connection.
     */
    private class PooledUpdateStatementExecutor extends UpdateStatementExecutor {
        private PooledUpdateStatementExecutor( final String sql ) {
            super( AbstractResultsReader.this.pool, sql );
        }
    }

    /**
     * Query counterpart that uses the same pool; subclasses bind parameters and map the result
     * set.
     */
    private abstract class PooledQueryStatementExecutor<T> extends QueryStatementExecutor<T> {
        private PooledQueryStatementExecutor( final String sql ) {
            super( AbstractResultsReader.this.pool, sql );
        }
    }

    /**
     * Builds a performance item for one execution, fetching its probe configuration through a
     * separate pooled query. The resource id and display path are empty strings. The environment
     * from column 10 is set only when iterations is non-null. A SQLException is logged and gives
     * null, as does a missing row.
     */
    protected class PerfTestDetails extends PooledQueryStatementExecutor<PerformanceTestHistoryItem> {
        private final long id;

        private PerfTestDetails( final String sql, final long id ) {
            super( sql );
            this.id = id;
        }

        @Override
        protected void prepare( final PreparedStatement stmt ) throws SQLException {
            stmt.setLong( 1, id );
        }

        @Override
        protected PerformanceTestHistoryItem execute( final ResultSet rs ) throws SQLException {
            if( rs.next() ) {
                final long id = rs.getLong( 1 );
                final java.sql.Date start = new java.sql.Date( rs.getLong( 2 ) );
                final java.sql.Date end = new java.sql.Date( rs.getLong( 3 ) );

                final PerformanceTestHistoryItem item =
                        new PerformanceTestHistoryItem( id, start, end, new ProbeConfigDetails( "select config from probe_config where execution_id = ?", id ).execute(), "", "" );

                final Long iterations = rs.getLong( 4 );
                if( ! rs.wasNull() ) {
                    item.setIterations( iterations );

                    if ( rs.getObject( 5 ) != null) {
                        item.setAverageIterationDuration( rs.getLong( 5 ) );
                    }
                    if ( rs.getObject( 6 ) != null) {
                        item.setMaximumIterationDuration( rs.getLong( 6 ) );
                    }
                    item.setTransactions( rs.getLong( 7 ) );
                    if ( rs.getObject( 8 ) != null) {
                        item.setAverageTransactionDuration( rs.getLong( 8 ) );
                    }
                    if ( rs.getObject( 9 ) != null) {
                        item.setMaximumTransactionDuration( rs.getLong( 9 )  );
                    }
                    if ( rs.getObject( 10 ) != null) {
                        item.setEnvironment( rs.getString( 10 ) );
                    }
                }

                return item;
            }

            return null;
        }

        @Override
        public PerformanceTestHistoryItem execute() {
            try {
                return super.execute();
            } catch (final SQLException e) {
                Logger.getLogger( AbstractResultsReader.class.getName() ).log( Level.SEVERE, null, e );
            }

            return null;
        }
    }

    protected static class SelectActionExecutionOrphansExecutor extends QueryStatementExecutor<Collection<Long>> {
        /**
         * An orphan is an action_execution with no parent that no suite_execution or
         * detail_execution refers to.
         */
        private static final String SELECT_ORPHANS = "SELECT id FROM action_execution WHERE parent_id IS NULL AND NOT EXISTS ( SELECT s.action_execution_id FROM suite_execution s WHERE s.action_execution_id = id ) AND NOT EXISTS ( SELECT d.action_execution_id FROM detail_execution d WHERE d.action_execution_id = id )";

        public SelectActionExecutionOrphansExecutor( final DataSource dataSource ) {
            super( dataSource, SELECT_ORPHANS );
        }

        @Override
        protected Collection<Long> execute( final ResultSet rs ) throws SQLException {
            List<Long> ret =  new ArrayList<Long>();
            while (rs.next()) {
                ret.add(Long.valueOf(rs.getLong(1)));
            }
            return ret;
        }
    }

    protected static class DeleteOrphansExecutor extends UpdateStatementExecutor {
        /**
         * Uses the same orphan predicate as the select above; change both together so the count
         * and the delete match.
         */
        private static final String DELETE_ORPHANS = "DELETE FROM action_execution WHERE parent_id IS NULL AND NOT EXISTS ( SELECT s.action_execution_id FROM suite_execution s WHERE s.action_execution_id = id ) AND NOT EXISTS ( SELECT d.action_execution_id FROM detail_execution d WHERE d.action_execution_id = id )";

        DeleteOrphansExecutor( final DataSource pool ) {
            super( pool, DELETE_ORPHANS );
        }
    }


    protected static class DeleteActionExecutionIdsExecutor extends UpdateStatementExecutor {
        /**
         * Deletes the given ids one statement execution at a time and returns the total rows
         * removed. For example, three ids that each match one row return 3, and an empty
         * collection returns 0.
         */
        private static final String DELETE_ORPHAN = "DELETE FROM action_execution WHERE id = ?";

        private final Collection<Long> orphans;

        public DeleteActionExecutionIdsExecutor( final DataSource dataSource, final Collection<Long> orphans ) {
            super( dataSource, DELETE_ORPHAN );

            this.orphans = orphans;
        }

        @Override
        protected Integer execute( final PreparedStatement stmt ) throws SQLException {
            int tot = 0;

            for (final Long id : this.orphans) {
                stmt.setLong( 1, id.longValue() );
                tot += stmt.executeUpdate();
            }

            return tot;
        }
    }
}
