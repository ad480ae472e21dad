package com.talnoro.ghviewer.plugins.testmetrics;

import com.talnoro.config.Config;
import com.talnoro.config.ConfigException;
import com.talnoro.ghTester.GHTesterCore;
import com.talnoro.ghviewer.api.AbstractDatasource;
import com.talnoro.ghviewer.api.DatasourceException;
import com.talnoro.ghviewer.api.DatasourceSchemaException;
import com.talnoro.ghviewer.api.IDatasourceData;
import com.talnoro.ghviewer.api.IDatasourceSchema;
import com.talnoro.ghviewer.api.IDatasourceSchemaFactory;
import com.talnoro.ghviewer.api.ISubsourceRow;
import com.talnoro.ghviewer.api.unit.UnitConstants;
import com.talnoro.ghviewer.plugins.testmetrics.execution.TestDuration;
import com.talnoro.ghviewer.plugins.testmetrics.execution.TestManagerTask;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

/**
 * Datasource probe that periodically runs tests and publishes the
 * durations and results of the tests and their transactions.
 *
 */
public class GHTesterRunAnalysisDatasource extends AbstractDatasource {
	
	private final static String SS_TESTER        = "tests";
	private final static String SS_TRANSACTION   = "transaction";
	
	private final static String COUNTER_TEST_HOST   = "hostname";
	private final static String COUNTER_TEST_NAME   = "test_name";
	private final static String COUNTER_TEST_LENGTH = "test_length";
	private final static String COUNTER_TEST_RESULT = "test_result";
	
	private final static String COUNTER_TRANS_NAME   = "transaction_name";
	private final static String COUNTER_TRANS_PARENT = "transaction_parent";
	private final static String COUNTER_TRANS_LENGTH = "transaction_len";
	private final static String COUNTER_TRANS_RESULT = "transaction_result";

	/**
	 * Default of 60 000 ms, replaced by prepareDatasource when the config holds an interval.
	 */
	private long m_interval = (60 * 1000); // Poll every minute 
	private Timer m_timer;
	private TestManagerTask m_testManager;
	private Config m_testsConfig;
	private String m_host;

	/**
	 * Retrieve customer properties from Config file.
	 * <ul>
	 * <li>Interval - the interval in seconds at which the tests are run.</li>
	 * </ul>
	 * @param p_config     The customer configuration element. 
	 * @throws ConfigException Thrown if an error occurs interpreting the customer configuration.
	 */
	public void prepareDatasource(Config p_config) throws ConfigException {

		// Get the interval property
		if (p_config.getString("interval", "60") != null &&
			!p_config.getString("interval", "60").isEmpty()) {

			// The config value is in seconds, so "30" gives 30 000 ms. A missing value falls back
			// to "60". A non-numeric value throws NumberFormatException rather than
			// ConfigException.
			m_interval = Long.parseLong(p_config.getString("interval","60")) * 1000;
		}
		// The whole config is kept and handed to TestManagerTask at startup.
		m_testsConfig = p_config;
	}

	/**
	 * Creates the schema that will be provided by this datasource, the main source, subsource and counters.
	 * @return The schema for this datasource.
	 * @throws ConfigException   Thrown if an error occurs interpreting the customer configuration.
	 */
	public IDatasourceSchema createSchema() throws ConfigException {

		try {

			IDatasourceSchemaFactory schemaFactory = getDatasourceSchemaFactory();

			// Create a new schema and add the subsources with the source
			IDatasourceSchema schema = schemaFactory.createDatasourceSchema(
					SS_TESTER, 
					"Test durations",
					"The duration of tests and the times they were run.");
			// The counters added below refer to both subsource ids, so the subsources must exist
			// first.
			schema.addSubSource(
					SS_TRANSACTION,
					"Transaction durations",
					"The duration of transactions with tests and the times they were run.");

			// Add the counters to the subsource
			X_addCounters(schema);

			return schema;

		} catch (DatasourceSchemaException se) {
			String message = "Failed to create GHTesterRunAnalysisDatasource schema";
			getLOG().log(Level.SEVERE, message, se);
			throw new ConfigException(message, se);
		}

	}

	/**
	 * Called by the Datasource Engine to startup the datasource.
	 * @throws DatasourceException   Thrown if an error occurs starting up the connection.
	 */
	public void startupDatasource() throws DatasourceException {

		getLOG().log(Level.FINEST, "Starting IBM Rational Integration Tester probe for GH Viewer");

		// Start up GHTester
		new GHTesterCore();
		// GHTesterCore is built first and only for its side effects; the instance is not kept.
		m_testManager = new TestManagerTask(m_testsConfig);

		// Retrieve data on the thread
		m_timer = new Timer();

		try {
			// The host name is resolved once and published in every tests row.
			m_host = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException uhe) {
			// Fall back to a placeholder host name
			m_host = "Unknown";
		}
		
		// The first run starts at once and later runs use a fixed delay of m_interval ms. Timer
		// uses one thread, so runs never overlap, and a run longer than the interval pushes back
		// the next one.
		m_timer.schedule(new TestTimerTask(), 0, m_interval);

	}

	/**
	 * Called by the Datasource Engine to shutdown the datasource.
	 * @throws DatasourceException   Thrown if an error occurs shutting down the connection.
	 */
	public void shutdownDatasource() throws DatasourceException {

		getLOG().log(Level.FINEST, "Stopping IBM Rational Integration Tester probe for GH Viewer");
		// The workspace is closed before the timer is cancelled. Timer.cancel does not wait for a
		// run that is already executing.
		m_testManager.closeWorkspace();
		if (m_timer != null) {
			m_timer.cancel();
		}
		
	}

	/**
	 * Timer task that runs the tests and publishes their timings on a regular interval.
	 * @see TimerTask
	 *
	 */
	private class TestTimerTask extends TimerTask {

		@Override
		public void run() {
			
			TestDuration td = null;
			
			// Run the tests
			m_testManager.run();
			
			try {
					
				IDatasourceData data     = null;
				ISubsourceRow   row      = null;

				// Get the information to display.
				ArrayList<TestDuration> timings = m_testManager.getTimings();

				// Send all of the timings back.
				for (int i = 0; i < timings.size(); i++) {
					
					td = timings.get(i);
					
					// Date is the test start time
					data = getDatasourceDataFactory().createDatasourceData (
							new Date(td.getTestStart()));
					
					// DURATION_TEST is a test, anything else is a transaction within a test
					if (td.getType() == TestDuration.DURATION_TEST) {
						
						row = data.createSubsourceRow (SS_TESTER);
						row.addValue (
								COUNTER_TEST_HOST,
								m_host);
						row.addValue (
								COUNTER_TEST_NAME,
								td.getName());
						row.addValue (
								COUNTER_TEST_LENGTH,
								td.getTestDuration());
						row.addValue (
								COUNTER_TEST_RESULT,
								td.getResult());
						
					} else {
						
						// A transaction produces two rows in the same data item. The first is a
						// tests row with the host and the parent test name; the second is the
						// transaction row.
						row = data.createSubsourceRow (SS_TESTER);
						row.addValue (
								COUNTER_TEST_HOST,
								m_host);
						row.addValue (
								COUNTER_TEST_NAME,
							    td.getParent());
		
						row = data.createSubsourceRow (SS_TRANSACTION);
						row.addValue (
								COUNTER_TRANS_NAME,
								td.getName());
						row.addValue (
								COUNTER_TRANS_LENGTH,
								td.getTestDuration());
						row.addValue (
								COUNTER_TRANS_RESULT,
								td.getResult());
						row.addValue (
								COUNTER_TRANS_PARENT,
								td.getParent());
					
					}
					
					// Send the data to the clients
					onData (data);
				}
				
				// Clears the returned list after every timing is sent. This is skipped when a
				// schema exception ends the loop early.
				timings.clear();
				
			} catch (DatasourceSchemaException se) {
				// Only DatasourceSchemaException is caught, and it drops the remaining timings of
				// this run. An unchecked exception ends the Timer's thread and every later run.
				getLOG().log(Level.SEVERE, "Failed to create IDatasourceData for GHTesterRunAnalysisDatasource", se);
			}
		}
		
	}

	/**
	 * Add the counters for the schema.
	 * 
	 * @param schema  The schema to add the counters to.
	 * @throws DatasourceSchemaException    Thrown if an error occurs creating the schema.
	 */
	private void X_addCounters(IDatasourceSchema schema) throws DatasourceSchemaException {
		// The counter ids here must match the ids used in TestTimerTask's addValue calls.
		schema.addCounter (
				SS_TESTER,
				COUNTER_TEST_NAME,
				"Test Name",
				"The name of the test.",
				4,
				256,
				1669);
		schema.addCounter (
				SS_TESTER,
				COUNTER_TEST_HOST,
				"Host Name",
				"Host machine that the tests are running on.",
				4,
				256,
				1669,
				UnitConstants.UNIT_HOST);
		schema.addCounter (
				SS_TESTER,
				COUNTER_TEST_LENGTH,
				"Test Length",
				"Test duration in milliseconds.",
				0,
				0,
				298,
				UnitConstants.UNIT_MILLISECONDS);
		schema.addCounter (
				SS_TESTER,
				COUNTER_TEST_RESULT,
				"Test Result",
				"The result code returned from the test.",
				0,
				0,
				1322);
		schema.addCounter (
				SS_TRANSACTION,
				COUNTER_TRANS_NAME,
				"Transaction Name",
				"The name of the transaction.",
				4,
				256,
				1669);
		schema.addCounter (
				SS_TRANSACTION,
				COUNTER_TRANS_PARENT,
				"Parent Test Name",
				"The name of the test that contains this transaction.",
				4,
				256,
				1669);
		schema.addCounter (
				SS_TRANSACTION,
				COUNTER_TRANS_LENGTH,
				"Transaction Length",
				"Transaction duration in milliseconds.",
				0,
				0,
				294,
				UnitConstants.UNIT_MILLISECONDS);
		schema.addCounter (
				SS_TRANSACTION,
				COUNTER_TRANS_RESULT,
				"Transaction Result",
				"The result code returned from the transaction.",
				0,
				0,
				302);
	}
}
