/*
 * Collects test-run events into an in-memory JUnit XML model and writes it to one file when asked;
 * most of the other result hooks it accepts do nothing. Each getNext*Pk call takes a new ID from a
 * shared counter, wraps it in an already-completed Future and passes it to the matching
 * setNext*Pk. For a scenario that registers a TestSuite, and for a test or stub a TestCase. Action
 * IDs are linked to the latest test execution of their resource, so console events saved per
 * action are grouped under that test and split into stdout and stderr. When a test or stub ends,
 * its time, failure and console text are copied onto its TestCase, or the TestCase is dropped in
 * errors-only mode unless the run failed.
 */
package com.talnoro.ghTester.results.model;

import com.talnoro.config.Config;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.performance.db.TestExecutionSummary;
import com.talnoro.ghTester.performance.db.TransactionDetail;
import com.talnoro.ghTester.performance.model.NameValuePair;
import com.talnoro.ghTester.performance.model.NameValueType;
import com.talnoro.ghTester.performance.stats.AgentDBStats;
import com.talnoro.ghTester.plotting.ChartManager;
import com.talnoro.ghTester.plotting.StyledChart;
import com.talnoro.ghTester.plotting.data.CounterChartingQuery;
import com.talnoro.ghTester.plotting.io.ChartIOException;
import com.talnoro.ghTester.plotting.io.ChartWriterDAO;
import com.talnoro.ghTester.results.model.unitOutput.Failure;
import com.talnoro.ghTester.results.model.unitOutput.TestCase;
import com.talnoro.ghTester.results.model.unitOutput.TestSuite;
import com.talnoro.ghTester.results.model.unitOutput.TestSuites;
import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.ghTester.runtime.actions.GHTesterAction;
import com.talnoro.ghTester.runtime.jobs.JobState;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.ghTester.system.console.ConsoleCategory;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;

public class JUnitXMLResultsWriter implements com.talnoro.ghTester.results.model.JUnitXMLResultsWriterInterface {

	/**
	 * Non-error console events, keyed by the test execution PK they were routed to through
	 * primaryKeyMap; emptied per execution by cleanupTestExecution and wholesale at suite end.
	 */
	private final Map<Object, List<ConsoleEvent>> sysOutConsoleStore = new ConcurrentHashMap<Object, List<ConsoleEvent>>();
	/**
	 * Same as the non-error store, but holding only events in the ERROR category.
	 */
	private final Map<Object, List<ConsoleEvent>> sysErrConsoleStore = new ConcurrentHashMap<Object, List<ConsoleEvent>>();
	/**
	 * Maps a scenario execution PK to its TestSuite so saveExecutionTime can find it; only
	 * scenario registration adds entries here.
	 */
	private final Map<Object, Object>             keyToObjectStore   = new ConcurrentHashMap<Object, Object>();
	/**
	 * Source of every ID this writer hands out; incrementAndGet makes the first ID 1 and keeps IDs
	 * distinct across threads and across scenarios, tests, stubs, actions and the other kinds.
	 */
	private final AtomicLong                      uniqueKey          = new AtomicLong(0);
	private final TestSuites                      testSuites         = new TestSuites();
	private final Logger                          logger             = LoggerFactory.getLogger(JUnitXMLResultsWriter.class.getName());

	/**
	 * Stored per action ID, linking the action to the test execution it belongs to and to that
	 * test's parent scenario, so later saves can reach the TestCase at
	 * suites[scenario].testCases[test].
	 */
	public final class ExecutionPrimaryKeyMap {
		public Long TestExecutionPK;
		public Long ScenarioExecutionPK;

		public Long getTestExecutionPK() {
			return TestExecutionPK;
		}

		public void setTestExecutionPK(Long testExecutionPK) {
			TestExecutionPK = testExecutionPK;
		}

		public Long getScenarioExecutionPK() {
			return ScenarioExecutionPK;
		}

		public void setScenarioExecutionPK(Long scenarioExecutionPK) {
			ScenarioExecutionPK = scenarioExecutionPK;
		}
	}

	/**
	 * A Future that is complete from construction and returns the given ID from both get methods;
	 * cancel only sets a flag and does not stop get from returning the value.
	 */
	public static final class PreOrdainedLong implements Future<Long> {

		private boolean cancelled = false;
		private final Long id;

		public PreOrdainedLong(final long id) {
			this.id = id;
		}

		@Override
		public boolean cancel(final boolean mayInterruptIfRunning) {
			this.cancelled = true;
			return true;
		}

		@Override
		public Long get() throws InterruptedException, ExecutionException {
			return this.id;
		}

		@Override
		public Long get(final long timeout, final TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
			return this.id;
		}

		@Override
		public boolean isCancelled() {
			return this.cancelled;
		}

		@Override
		public boolean isDone() {
			return true;
		}

		@Override
		public String toString() {
			return "PreOrdainedLong [id=" + this.id + "]";
		}
	}

	/**
	 * Object-typed twin of PreOrdainedLong, used for the Future<Object> IDs of scenarios, tests,
	 * stubs, actions and application items.
	 */
	public static final class PreOrdained implements Future<Object> {

		private boolean cancelled = false;
		private final Long id;

		public PreOrdained(final long id) {
			this.id = id;
		}

		@Override
		public boolean cancel(final boolean mayInterruptIfRunning) {
			this.cancelled = true;
			return true;
		}

		@Override
		public Object get() throws InterruptedException, ExecutionException {
			return this.id;
		}

		@Override
		public Object get(final long timeout, final TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
			return this.id;
		}

		@Override
		public boolean isCancelled() {
			return this.cancelled;
		}

		@Override
		public boolean isDone() {
			return true;
		}

		@Override
		public String toString() {
			return "PreOrdained [id=" + this.id + "]";
		}
	}

	/**
	 * Chooses which half of a console event list filterConsoleLogEvents keeps: ERROR-category
	 * events, or all the others.
	 */
	private enum ConsoleLogFilter { ERRORS, NON_ERRORS };

	private final TestSuites.FileWriter fileWriter;
	/**
	 * When true, a finished test or stub stays in the output only if its status is FAILED; when
	 * false, every one is kept.
	 */
	private boolean logErrorsOnlyflag = false;

	/**
	 * Test or stub execution ID mapped to the ID of the parent it was filed under, which is null
	 * when it was registered with no parent.
	 */
	Map<Long, Long> executionIdToScenarioMap = Collections.synchronizedMap(new HashMap<Long, Long>());
    /**
     * Action ID mapped to its test and scenario PKs; filled by setNextActionExecutionPk and read
     * when console events and test outcomes are saved.
     */
    Map<Long, ExecutionPrimaryKeyMap> primaryKeyMap = Collections.synchronizedMap(new HashMap<Long, ExecutionPrimaryKeyMap>());
    /**
     * Resource ID mapped to the execution ID of its most recent test or stub registration;
     * registering the same resource again replaces the earlier entry.
     */
    private final Map<String, Long> resourceIdToExecutionIdMap = new ConcurrentHashMap<String, Long>();

	/**
	 * fileWriter receives the file name and the model on each write; logErrorsOnly fixes
	 * errors-only filtering for the whole life of this writer.
	 */
	public JUnitXMLResultsWriter(TestSuites.FileWriter fileWriter, boolean logErrorsOnly) {
		this.fileWriter = fileWriter;
		this.logErrorsOnlyflag = logErrorsOnly;
		// The name guard starts unset, so the first scenario start or suite end to arrive names
		// the whole TestSuites.
		this.called = false;
	}

	@Override
	public void addAgentStats(AgentDBStats agentStats) {
		// not interested in this
	}

	@Override
	public void addMeasurementStats(long timestamp, long executionId,
			List<NameValuePair<String, String>> measurementIdentifiers,
			List<NameValueType<String, Object>> measuredStats) {
		// not interested in this for junit

	}

	/**
	 * Does nothing, so a file is produced only when writeResultsToFile is called.
	 */
	@Override
	public void close(boolean immediately) {
	}

	private String getFileName() {
	    // Builds "TEST-<suites name>_<UTC time>.xml". In the pattern, hh is the 12-hour clock and
	    // the final mmm repeats the minutes padded to three digits, so 14:05:09 UTC gives
	    // "02-05-09-005".
	    final DateFormat df = new SimpleDateFormat("yyyy-MM-dd_hh-mm-ss-mmm"); //$NON-NLS-1$
        df.setTimeZone(TimeZone.getTimeZone("UTC")); //$NON-NLS-1$
        final String suffix = df.format(new Date());

		final StringBuilder sb = new StringBuilder("TEST-"); //$NON-NLS-1$
		sb.append(testSuites.getName());
		sb.append('_').append(suffix);
		sb.append(".xml");

		return sb.toString();
	}

	@Override
	public void flush() throws InterruptedException {
        // Since this store updates local hashmaps, there is never anything to flush
	}

	@Override
	public void writeResultsToFile(){
	    logger.log(Level.DEBUG, "Writing JUnit results to file.");
		// update junit xml overall totals
		final String fileName = getFileName();
		// Runs before the write so the written counts reflect every test case added or removed so
		// far; the file name was taken just before, from the current suites name.
		testSuites.updateTotals();
		logger.log(Level.DEBUG, "Using log file name: %s", fileName);

		// write to the file
		fileWriter.write(fileName, testSuites);
	}

	@Override
    public Future<Object> setNextActionExecutionPk(final Future<Object> forcedId, final Future<Object> parent,
            final GHTesterAction action, final IApplicationItem applicationItem) {
        // The action itself plays no part in the mapping, which depends only on the application
        // item.
        return setNextActionExecutionPk(forcedId, parent, applicationItem);
    }

	/**
	 * Links a pre-assigned action ID to the test or stub most recently registered for the same
	 * application item ID. If the item has no such registration, nothing is stored and
	 * saveActionExecution later discards that action's console events. The given Future is
	 * returned unchanged, also on failure, so callers get back the ID they passed in.
	 */
	public Future<Object> setNextActionExecutionPk(final Future<Object> forcedId, final Future<Object> parent,
	        final IApplicationItem applicationItem){

	    try {
	        logger.log(Level.DEBUG, "Obtaining next action execution pk for resource %s with parent %s.", applicationItem, parent);
            Long latestPk = resourceIdToExecutionIdMap.get(applicationItem.getID());
            if (latestPk != null) {
                // The scenario ID is null when the test was registered without a parent.
                final Long scenarioId = executionIdToScenarioMap.get(latestPk);
                final ExecutionPrimaryKeyMap executionPrimaryKeyMap = new ExecutionPrimaryKeyMap();
                executionPrimaryKeyMap.setScenarioExecutionPK(scenarioId);
                executionPrimaryKeyMap.setTestExecutionPK(latestPk);
                logger.log(Level.DEBUG, "Adding mapping for action ID %d to scenario ID %d and test execution ID %d", forcedId.get(), scenarioId, latestPk);
                // The cast needs forcedId to hold a Long; any other value throws, is logged below
                // and leaves no mapping.
                primaryKeyMap.put((Long) forcedId.get(), executionPrimaryKeyMap);
            }
        } catch (final Exception e) {
            logger.log(Level.ERROR, e, "Error setting jUnit next action execution primary key");
        }
        return forcedId;
	}

	@Override
    public Future<Object> getNextActionExecutionPk(final Future<Object> parent, final GHTesterAction action, final IApplicationItem applicationItem) {
        return getNextActionExecutionPk(parent, applicationItem);
    }

	public Future<Object> getNextActionExecutionPk(final Future<Object> parent, final IApplicationItem applicationItem) {
        // E.g. if 41 IDs were issued before, this action gets 42 and is then mapped as above.
        final long id = uniqueKey.incrementAndGet();
        final Future<Object> idObject = new PreOrdained(id);
        return setNextActionExecutionPk(idObject, parent, applicationItem);
    }

	@Override
	public Future<Long> setNextDistributedTestPk(final Future<Long> asFuture, final Future<Long> executionPK, final String dataServicesAgentURI, final String address) {
		long newPriKey = 0L;
		try {
		    // Re-wraps the ID held by asFuture in a completed Future; if reading it fails, the
		    // returned Future holds 0. Nothing else is recorded for distributed tests.
		    newPriKey = asFuture.get().longValue();
		}
		catch (final Exception e) {
		    logger.log(Level.ERROR, e, "Error setting jUnit next distributed test primary key");
		}

		return new PreOrdainedLong(newPriKey);
	}

	@Override
	public Future<Long> getNextDistributedTestPk(final Future<Long> executionPK, final String dataServicesAgentURI, final String address) {
		// Takes a fresh ID; the execution PK, agent URI and address are not stored.
		final long id = uniqueKey.incrementAndGet();

		final Future<Long> forcedId = new PreOrdainedLong(id);
		return setNextDistributedTestPk(forcedId, executionPK, dataServicesAgentURI, address);
	}

	@Override
	public Future<Object> setNextPerformanceExecutionPk(final Future<Object> forcedId, final IApplicationItem item, final IApplicationItem environment,
			final long startTime) {

		// Records a performance run as a plain test, passing its own ID as both root and parent;
		// unless a scenario suite is already keyed by that ID, a standalone suite is created under
		// it.
		return setNextTestExecutionPk(forcedId, item, environment, forcedId, forcedId, startTime);
	}

	@Override
	public Future<Object> getNextPerformanceExecutionPk(final IApplicationItem item, final IApplicationItem environment, final long startTime) {

		final long id = uniqueKey.incrementAndGet();

		final Future<Object> forcedId = new PreOrdained(id);
		return setNextPerformanceExecutionPk(forcedId, item, environment, startTime);
	}

	/**
	 * Set under the instance lock by whichever of scenario start or suite end runs first, so the
	 * suites name is taken once from that item; createFakeSuiteToContainStandaloneTest sets the
	 * name without checking this flag.
	 */
	private boolean called;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Future<Object> setNextScenarioExecutionPk(final Future<Object> forcedId,
	                                                 final IApplicationItem item, final IApplicationItem environment,
	                                                 final Future<Object> rootExecutionId, final Future<Object> parent,
	                                                 final String suitePath,
	                                                 final String scenarioPath, final long startTime) {

		logger.log(Level.DEBUG, "Recording start of scenario: %s (ID: %s, parent ID: %s, root ID: %s)", item.getName(), forcedId, parent, rootExecutionId);

		// Stays 0 if the ID cannot be read, so a failed registration returns a Future holding 0
		// instead of the forced ID.
		long newPriKey = 0L;
		try {
		    // Set name once
		    synchronized(this) {
		        if (! called) {
		            called = true;
		            testSuites.setName(item.getName());
		        }
		    }

		    // A scenario becomes a TestSuite named by its suite path, stored under its ID both in
		    // the XML model and in keyToObjectStore, so tests can attach to it and
		    // saveExecutionTime can time it.
		    final TestSuite suite = new TestSuite();
			suite.name = suitePath;
			newPriKey = (Long) forcedId.get();

			testSuites.suites.put(newPriKey, suite);
			keyToObjectStore.put(newPriKey, suite);

		} catch (final Exception e) {
		    logger.log(Level.ERROR, e, "Error setting jUnit next scenario execution primary key");
		}

		return new PreOrdained(newPriKey);
	}

	@Override
	public Future<Object> getNextScenarioExecutionPk(final IApplicationItem item, final IApplicationItem environment,
			                                         final Future<Object> rootExecutionId, final Future<Object> parent,
			                                         final String suitePath,
			                                         final String scenarioResourcePath, final long startTime) {
		// The counter is shared with tests, stubs and actions, so scenario IDs are unique but not
		// consecutive.
		final long toSet = uniqueKey.incrementAndGet();

		final Future<Object> forcedId = new PreOrdained(toSet);
		return setNextScenarioExecutionPk(forcedId, item, environment, rootExecutionId, parent, suitePath, scenarioResourcePath, startTime);
	}

	@Override
	public Future<Object> setNextStubExecutionPk(final Future<Object> forcedId, final IApplicationItem item, final IApplicationItem environment, final Future<Object> rootExecutionId, final Future<Object> parent, final long startTime) {
		try {
		    // Stub registration builds its TestCase the same way setNextTestExecutionPk does for a
		    // test; here the ID is read before the name counter is bumped.
		    final long executionId = (Long) forcedId.get();
		    testNameIteratingValue++;

		    logger.log(Level.DEBUG, "Setting execution ID for stub: %d", executionId);
		    resourceIdToExecutionIdMap.put(item.getID(), executionId);
			final TestCase testCase = new TestCase();
			// E.g. item "Login" as the third test or stub registered gives "Login-0000003"; the
			// counter is zero-padded to seven digits.
			testCase.name = item.getName() + '-' + String.format("%07d", testNameIteratingValue);

			testCase.classname = getSafeJUnitClassname(item);
			Long parentExecutionId = null;
			if (parent != null) {
			    parentExecutionId = (Long) parent.get();
			}

			// A null or unknown parent ID gets a new standalone suite registered under that ID, so
			// the test case has a suite to go into.
			TestSuite testSuite;
			if (testSuites.suites.containsKey(parentExecutionId)) {
			    testSuite = testSuites.suites.get(parentExecutionId);
			} else {
			    testSuite = createFakeSuiteToContainStandaloneTest(item.getName(),
                        parentExecutionId);
			}

			testSuite.testCases.put(executionId, testCase);
			// Remembers the parent so a later action on this resource can be mapped back to the
			// scenario that holds this TestCase.
			this.executionIdToScenarioMap.put(executionId, parentExecutionId);

		} catch (final Exception e) {
		    logger.log(Level.ERROR, e, "Error setting jUnit next stub execution primary key");
		}

		return forcedId;
	}

	@Override
	public Future<Object> getNextStubExecutionPk(final IApplicationItem item, final IApplicationItem environment,
			final Future<Object> rootExecutionId, final Future<Object> parent, final long timeNow) {
		final long toSet = uniqueKey.incrementAndGet();
		final Future<Object> forcedId = new PreOrdained(toSet);
		return setNextStubExecutionPk(forcedId, item, environment, rootExecutionId, parent, timeNow);
	}

	@Override
	public Future<Object> setNextTestExecutionPk(final Future<Object> forcedId, final IApplicationItem item,
			final IApplicationItem environment, final Future<Object> rootExecutionId,
			final Future<Object> parent, final long startTime){
	    logger.log(Level.DEBUG, "Recording start of test: %s (ID: %s, parent ID: %s, root ID: %s)", item.getName(), forcedId, parent, rootExecutionId);

		try {
		    // The counter is bumped before the ID is read, so a failed read still uses up a
		    // number.
		    testNameIteratingValue++;

		    final long executionId = (Long) forcedId.get();
		    logger.log(Level.DEBUG, "Setting execution ID for stub: %d", executionId);
		    // Makes this execution the one that later actions on the same resource attach to,
		    // replacing any earlier mapping for that resource ID.
		    resourceIdToExecutionIdMap.put(item.getID(), executionId);
			final TestCase testCase = new TestCase();
			testCase.name = item.getName() + '-' + String.format("%07d", testNameIteratingValue);

			testCase.classname = getSafeJUnitClassname(item);
			Long parentExecutionId = null;
			if (parent != null) {
			    parentExecutionId = (Long) parent.get();
			}

			TestSuite testSuite;
			if (testSuites.suites.containsKey(parentExecutionId)) {
			    testSuite = testSuites.suites.get(parentExecutionId);
			} else {
			    testSuite = createFakeSuiteToContainStandaloneTest(item.getName(),
                        parentExecutionId);
			}

			testSuite.testCases.put(executionId, testCase);
			// Kept so setNextActionExecutionPk can find the scenario whose suite holds this
			// TestCase.
			this.executionIdToScenarioMap.put(executionId, parentExecutionId);

		} catch (final Exception e) {
		    logger.log(Level.ERROR, e, "Error setting jUnit next test execution primary key");
		}

		return forcedId;
	}

    /**
     * Running count of test and stub registrations, used only as the numeric suffix of TestCase
     * names.
     */
    private int testNameIteratingValue = 0;

    /**
     * Turns the display path into a dotted JUnit class name: each forward slash becomes a dot and
     * one leading dot is dropped, so "/Project/Tests/Login" becomes "Project.Tests.Login".
     */
    private String getSafeJUnitClassname(final IApplicationItem item) {
        String ret = item.getDisplayPath().replaceAll("[\\/]", ".");
        if (ret.startsWith(".")) {
            ret = ret.substring(1);
        }
        return ret;
    }

    /**
     * Creates an unnamed TestSuite keyed by the given parent ID for a test run outside any
     * registered scenario, and renames the whole TestSuites after the test, which also changes the
     * output file name.
     */
    private TestSuite createFakeSuiteToContainStandaloneTest(final String testNameSuggestion, final Long parentExecutionId)
            throws InterruptedException, ExecutionException {
        logger.log(Level.DEBUG, "Creating a dummy test suite in results data, to hold an individual test run. Name: %s, ID: %s", testNameSuggestion, parentExecutionId);
        final TestSuite testSuite = new TestSuite();
        testSuites.setName(testNameSuggestion);
        testSuites.suites.put(parentExecutionId, testSuite);
        return testSuite;
    }

	@Override
	public Future<Object> getNextTestExecutionPk(final IApplicationItem item, final IApplicationItem environment, final Future<Object> rootExecutionId, final Future<Object> parent, final long timeNow) {
		final long toSet = uniqueKey.incrementAndGet();

		final Future<Object> forcedId = new PreOrdained(toSet);
		return setNextTestExecutionPk(forcedId, item, environment, rootExecutionId, parent, timeNow);
	}

	@Override
	public Future<Object> setNextApplicationItemPk(final Future<Object> forcedId, final IApplicationItem item) {
		// Application items get an ID but no record in the model.
		return forcedId;
	}

	@Override
	public Future<Object> getNextApplicationItemPk(final IApplicationItem item) {
		final long toSet = uniqueKey.incrementAndGet();

		final Future<Object> forcedId = new PreOrdained(toSet);
		return setNextApplicationItemPk(forcedId, item);
	}

	@Override
	public int getNumOfPendingOperations() {
		// All work happens synchronously on local maps, so nothing is ever pending.
		return 0;
	}

	@Override
	public Long getProjectPk() {
		return null;
	}


	@Override
	public void saveActionExecution(final Future<Object> executionId, final DefaultLogNode actionRecord, final Iterable<ConsoleEvent> console) {
	    try {
	        // Routes one action's console events to the test execution the action was mapped to,
	        // appending to what earlier actions of that test stored; an action with no mapping is
	        // dropped with a debug message.
	        final Object actionId = executionId.get();
	        if (logger.isDebugEnabled()) {
	            logger.log(Level.DEBUG, "Saving action execution for action with ID: %s and console events %s", actionId, console);
	        }

            final ExecutionPrimaryKeyMap actionToExecutionMapping = primaryKeyMap.get(actionId);
            if (actionToExecutionMapping == null) {
                logger.log(Level.DEBUG, "Could not find action to execution mapping for action with ID: %s. Will not write action events to results log.", actionId);
                return;
            }

            final Long correspondingExecutionId = actionToExecutionMapping.getTestExecutionPK();

            // The first action of a test stores its filtered list directly and later ones append
            // to it, which works because filterConsoleLogEvents returns a new mutable LinkedList.
            final List<ConsoleEvent> sysOutEvents = filterConsoleLogEvents(console, ConsoleLogFilter.NON_ERRORS);
            final List<ConsoleEvent> existingSysOutEvents = sysOutConsoleStore.get(correspondingExecutionId);
            if (existingSysOutEvents == null) {
                sysOutConsoleStore.put(correspondingExecutionId, sysOutEvents);
            } else {
                existingSysOutEvents.addAll(sysOutEvents);
            }

            final List<ConsoleEvent> sysErrEvents = filterConsoleLogEvents(console, ConsoleLogFilter.ERRORS);
            final List<ConsoleEvent> existingSysErrEvents = sysErrConsoleStore.get(correspondingExecutionId);
            if (existingSysErrEvents == null) {
                sysErrConsoleStore.put(correspondingExecutionId, sysErrEvents);
            } else {
                existingSysErrEvents.addAll(sysErrEvents);
            }
        } catch (final Exception e) {
            logger.log(Level.ERROR, e, "Error saving jUnit action execution");
        }
	}

	@Override
	public void saveDistributedTestData(final Long testID, final long iterationNumber,
			final long timeNow, final long iterationStart,
			final long iterationEnd, final long iterationDuration,
			final int iterationResult,
			final Collection<TransactionDetail> transactions) {
	}

	@Override
	public void saveExecutionTime(final Future<Object> executionId, final long finish,
			final long duration, final JobState outcome) {
		// Milliseconds to seconds for the JUnit time attribute, e.g. 1500 becomes 1.5.
		final double secondDuration = duration / 1000.0;

		try {
			final Object object = keyToObjectStore.get(executionId.get());

			// Only scenario suites live in keyToObjectStore, so times for tests, stubs and other
			// IDs are ignored here; test times come from the test and stub save methods.
			if (object instanceof TestSuite) {
				final TestSuite suite = (TestSuite) object;
				suite.setTime(secondDuration);
				keyToObjectStore.put(executionId.get(), suite);
			}
		} catch (final Exception e) {
		    logger.log(Level.ERROR, e, "Error saving jUnit execution time");
		}
	}

	@Override
	public void savePerformanceExecution(final Future<Object> executionId, final long finish) {
	}

	@Override
	public void saveStubExecution(final Future<Object> stubExecutionId, final Future<Object> parentExecutionId,
			final TestExecutionSummary summary) {
	    // Completes a finished stub's TestCase with the same steps saveTestExecution uses for a
	    // test.
	    logger.log(Level.DEBUG, "Saving stub execution results for stub with execution ID: %s and action ID: %s", stubExecutionId, parentExecutionId);

        try {
            // parentExecutionId is the action ID registered through setNextActionExecutionPk; if
            // it has no mapping the lookup gives null, the call throws and is logged, and only the
            // cleanup below runs.
            final Long scenarioExecutionId = primaryKeyMap.get(parentExecutionId.get()).getScenarioExecutionPK();
            final long testExecutionId = primaryKeyMap.get(parentExecutionId.get()).getTestExecutionPK();

            // Amounts to "not errors-only, or failed": with the flag off every outcome is kept;
            // with it on, a passed stub is removed from its suite.
            final boolean logEvent = (logErrorsOnlyflag && summary.getStatus() == JobState.FAILED) || !logErrorsOnlyflag;

            if (logEvent) {
                // E.g. a duration of 2340 becomes 2.34.
                final double secondsTime = summary.getDuration().longValue() / 1000.0; // convert to seconds

                testSuites.suites.get(scenarioExecutionId).testCases.get(testExecutionId).setTime(secondsTime);

                // set the failed test, error and error message
                if (summary.getStatus() == JobState.FAILED) {
        			//setup the error message
        			final Failure testFailure = new Failure();
        			testFailure.message = GHMessages.JUnitXMLResultsWriter_failureMessage;
        			testFailure.type = GHMessages.JUnitXMLResultsWriter_failureType;

        			testSuites.suites.get(scenarioExecutionId).testCases.get(testExecutionId).setFailure(testFailure);
        		}

        		// Events are looked up under the stub's own execution ID, the key
        		// saveActionExecution used for actions mapped to it; the text is set only when
        		// that list has events.
        		final List<ConsoleEvent> sysOutEventsForStub = sysOutConsoleStore.get(stubExecutionId.get());
                if (sysOutEventsForStub.size() > 0) {
                    final String consoleOutput = consoleLogEventsToString(sysOutEventsForStub);
                    testSuites.suites.get(scenarioExecutionId).getTestCases().get(testExecutionId).stdout = consoleOutput;
                }

                final List<ConsoleEvent> sysErrEventsForStub = sysErrConsoleStore.get(stubExecutionId.get());
                if (sysErrEventsForStub.size() > 0) {
                    final String consoleOutput = consoleLogEventsToString(sysErrEventsForStub);
                    testSuites.suites.get(scenarioExecutionId).getTestCases().get(testExecutionId).stderr = consoleOutput;
                }

            } else {
                // get rid of test object, so that it is not logged
                testSuites.suites.get(scenarioExecutionId).testCases.remove(testExecutionId);
            }

        } catch (final Exception e) {
            logger.log(Level.ERROR, e, "Error saving jUnit stub execution");
        }

        // Runs after success or failure alike, so console lists and the resource mapping for this
        // stub are released either way.
        cleanupTestExecution(stubExecutionId, parentExecutionId);
	}

    /**
     * Drops the console lists for this execution and the resource mapping that still points to it,
     * so later actions on that resource no longer attach to a finished run. If the resource was
     * registered again since, its entry points to the newer ID and is kept.
     */
    private void cleanupTestExecution(final Future<Object> stubExecutionId,
            final Future<Object> parentExecutionId) {
        try {
            sysOutConsoleStore.remove(stubExecutionId.get());
            sysErrConsoleStore.remove(stubExecutionId.get());

            String resourceKeyToRemove = null;
            synchronized(resourceIdToExecutionIdMap) {
                // Searches by value because the map is keyed by resource ID; the removal itself
                // happens after the loop, outside the lock.
                for (final Map.Entry<String, Long> resourceMapping : resourceIdToExecutionIdMap.entrySet()) {
                    if (resourceMapping.getValue().equals(stubExecutionId.get())) {
                        resourceKeyToRemove = resourceMapping.getKey();
                        logger.log(Level.DEBUG, "Removing resource ID to execution ID mapping after test/stub execution saved: %s->%s ", resourceKeyToRemove, stubExecutionId.get());
                        break;
                    }
                }
            }
            if (resourceKeyToRemove != null) {
                resourceIdToExecutionIdMap.remove(resourceKeyToRemove);
            }
        } catch (final Exception e) {
            logger.log(Level.WARNING, e, "Exception thrown clearing up JUnit test/stub execution");
        }
    }

	@Override
	public void saveSuiteExecution(final Future<Object> executionId, final IApplicationItem resourceExecuting,
			final Date startTime) {

	    logger.log(Level.DEBUG, "Recording end of suite. ID: %s", executionId);

		// A null ID records nothing, and the name guard is left untouched.
		if (executionId == null) {
			return;
		}

		// Names the suites after the executing resource only if no scenario start has named it
		// yet.
		synchronized(this) {
			if (! called) {
				called = true;
				testSuites.setName(resourceExecuting.getName()); // set name for test suite using the scenario name
			}
		}

		// clear out scenario stdout

		sysOutConsoleStore.clear();
		// Clears console events for every execution, not only this suite's, so events saved but
		// never claimed by a test do not carry into the next suite.
		sysErrConsoleStore.clear();
	}


	@Override
   public void saveTestExecution(final Future<Object> executionId, final Future<Object> parentExecutionId, final TestExecutionSummary summary) {
	    // Completes a test's TestCase once its summary arrives, finding it through the action ID
	    // passed as parentExecutionId, then cleans up console lists and the resource mapping for
	    // executionId.
	    logger.log(Level.DEBUG, "Recording end of test. ID: %s", executionId);

		final boolean logEvent = (logErrorsOnlyflag && summary.getStatus() == JobState.FAILED) || !logErrorsOnlyflag;

		try {
    		// Both lookups go through the action-to-test mapping; a missing mapping throws, is
    		// logged and leaves the TestCase as it was.
    		final Long scenarioExecutionId = primaryKeyMap.get(parentExecutionId.get()).getScenarioExecutionPK();
    		final long testExecutionId = primaryKeyMap.get(parentExecutionId.get()).getTestExecutionPK();

    		if (logEvent) {
    			// E.g. a duration of 2340 becomes 2.34.
    			final double secondsTime = summary.getDuration().longValue() / 1000.0; // convert to seconds

    			testSuites.suites.get(scenarioExecutionId).testCases.get(testExecutionId).setTime(secondsTime);

    			// set the failed test, error and error message
    			if (summary.getStatus() == JobState.FAILED) {
    				//setup the error message
    				final Failure testFailure = new Failure();
    				// Message and type come from the message bundle, not from the summary, so
    				// every failure reads the same.
    				testFailure.message = GHMessages.JUnitXMLResultsWriter_failureMessage;
    				testFailure.type = GHMessages.JUnitXMLResultsWriter_failureType;

    				testSuites.suites.get(scenarioExecutionId).testCases.get(testExecutionId).setFailure(testFailure);
    			}

    	        // Looked up under the test's own execution ID, the key saveActionExecution used
    	        // for actions mapped to this test.
    	        final List<ConsoleEvent> sysOutEventsForTest = sysOutConsoleStore.get(executionId.get());
                if (sysOutEventsForTest.size() > 0) {
                    final String consoleOutput = consoleLogEventsToString(sysOutEventsForTest);
                    testSuites.suites.get(scenarioExecutionId).getTestCases().get(testExecutionId).stdout = consoleOutput;
                }

                final List<ConsoleEvent> sysErrEventsForTest = sysErrConsoleStore.get(executionId.get());
                if (sysErrEventsForTest.size() > 0) {
                    final String consoleOutput = consoleLogEventsToString(sysErrEventsForTest);
                    testSuites.suites.get(scenarioExecutionId).getTestCases().get(testExecutionId).stderr = consoleOutput;
                }

    		} else {
    			// get rid of test object, so that it is not logged
    			testSuites.suites.get(scenarioExecutionId).testCases.remove(testExecutionId);
    		}
		} catch (final Exception e) {
		    logger.log(Level.ERROR, e, "Error saving jUnit test execution");
		}

		cleanupTestExecution(executionId, parentExecutionId);
    }

	@Override
	public void saveProbeConfig(final Future<Object> executionId, final Config probeConfig) {
	}

	@Override
	public com.talnoro.ghTester.plotting.io.ChartWriterDAO getChartWriter(final ChartManager chartManager) {
		// Charts are never stored: each persist method does nothing and exists reports false for
		// any name.
		return new ChartWriterDAO() {

			@Override
			public void persistStyles(final List<StyledChart> charts) throws ChartIOException {
			}

			@Override
			public void persistQueries(final List<CounterChartingQuery> counters) throws ChartIOException {
			}

			@Override
			public void persist(final boolean overwrite, final String chartName, final Object executionID) throws ChartIOException {
			}

			@Override
			public boolean exists(final String chartName) throws ChartIOException {
				return false;
			}
		};
	}

	@Override
	public void setLabel(final Future<Object> appTransExecId, final String label) {
	}

	@Override
	public boolean willWrite() {
		// Reports that it will write, though output appears only when writeResultsToFile is
		// called.
		return true;
	}

	@Override
	public List<String> getWriterErrors() {
		return Collections.emptyList();
	}

	@Override
	public String getUri(final Future<Object> executionId) {
		try {
			// Builds "scenario-execution-data:" followed by the ID, e.g.
			// "scenario-execution-data:7"; a null Future or a failed read gives null.
			if (executionId == null) {
				return null;
			}
			return "scenario-execution-data:" + executionId.get(); //$NON-NLS-1$
		} catch (final Exception e) {
			logger.log(Level.ERROR, e, "Error getting jUnit uri for execitionId");
			return null;
		}
	}

	@Override
	public Future<Object> getFutureForLong(final Long longValue) {
	    // Wraps an existing ID without taking a number from the counter.
	    return new PreOrdained(longValue);
	}

	// Filter console events into sys out and sys err events
	private List<ConsoleEvent> filterConsoleLogEvents(final Iterable<ConsoleEvent> consoleEvents, final ConsoleLogFilter filter) {
		// Each event passes exactly one of the two filters: ERROR-category events pass ERRORS and
		// every other category passes NON_ERRORS; kept events stay in input order.
		final List<ConsoleEvent> events = new LinkedList<ConsoleEvent>();

		final boolean errorsOnly = filter == ConsoleLogFilter.ERRORS ? true : false;

		for (final ConsoleEvent event : consoleEvents) {
			final boolean eventIsError = event.getCategory() == ConsoleCategory.ERROR ? true : false;

			if ((eventIsError && errorsOnly) || ((!eventIsError) && !errorsOnly)) {
				events.add(event);
			}
		}

		return events;
	}

	/**
	 * Copies the events so sorting leaves the stored list untouched, orders them by timestamp and
	 * renders each as "[yyyy-MM-dd'T'HH:mm:ss.SSS] message" on its own line.
	 */
	private String consoleLogEventsToString(final Iterable<ConsoleEvent> consoleEvents) {
        final StringBuilder builder = new StringBuilder();
        final List<ConsoleEvent> sortedEvents = new LinkedList<ConsoleEvent>();

        for (final ConsoleEvent event : consoleEvents) {
            sortedEvents.add(event);
        }

        // Collections.sort is stable, so events with equal timestamps keep their stored order.
        Collections.sort(sortedEvents, new Comparator<ConsoleEvent>() {

            @Override
            public int compare(final ConsoleEvent event1, final ConsoleEvent event2) {
                return event1.getTimestamp().compareTo(event2.getTimestamp());
            }
        });

        for (final ConsoleEvent event : sortedEvents) {
            // Formatted in the JVM default time zone, unlike the UTC timestamp in the file name.
            builder.append("[" + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(event.getTimestamp()) + "] ");
            builder.append(event.getRenderedMessage());
            builder.append("\n");
        }

        return builder.toString();
    }

    @Override
    public void rename(IApplicationItem newItem) {
        // nothing to do here right now.
    }

    @Override
    public void move(IApplicationItem newItem, Runnable afterMoveCallback) {
        // nothing to do here right now.
    }

	@Override
	public void overrideLogLevelFromComandLine(boolean isCommandLineOverride) {
	    // Do nothing.
	}

    @Override
    public void updateAppmodelitems(IApplicationModel oldModel, AppmodelItemUpdateHandler appmodelItemUpdateHandler) {
        // nothing to do here as we don't deal in app model items
    }

    @Override
    public void setResultLoggingLevel(ResultLoggingLevel resultLoggingLevel) {
        // Do nothing.
    }

    @Override
    public ResultLoggingLevel getResultLoggingLevel() {
        return null;
    }
}
