/*
 * Reads and updates test-drive project data (projects, testcases, scripts, action maps, script
 * data sets, tracked fields and run results) through one JDBC-ODBC connection that is opened
 * lazily. Each query method calls connect() first, which opens the connection once and reuses it
 * until close() or setConnection() clears it. Table names are prefixed with a schema qualifier
 * chosen from the database type, and string values are embedded in SQL text after sqlLiteral
 * doubles their quotes. Data set reads and writes first resolve a data set path into a separate
 * ScriptIdentifier, then handle row text one 1-based row at a time through ODBCBlobsAccess. Writes
 * check that the column and row counts match the database before any row is updated.
 */
package com.talnoro.ghTester.resources.gui.testdrive;

import com.talnoro.ghTester.resources.testdrive.ScriptDataSet;
import com.talnoro.ghTester.resources.testdrive.ScriptIdentifier;
import com.talnoro.ghTester.resources.testdrive.ScriptTrackedFields;
import com.talnoro.ghTester.utils.blobs.ODBCBlobsAccess;
import com.talnoro.ghTester.utils.blobs.ODBCBlobsException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class TestDriveDataSource
{
	/**
	 * Oracle form is schema only, so a table reads as TB_6PO.TBPPRO.
	 */
	private final static String ORACLE_QUALIFIER = "TB_6PO.";
	/**
	 * SQL Server form adds the owner part, so the same table reads as TB_6PO.DBO.TBPPRO.
	 */
	private final static String SQLSERVER_QUALIFIER = "TB_6PO.DBO.";

	/**
	 * Holds the DSN and credentials used by connect(), and is also handed to ODBCBlobsAccess for
	 * every row fetch and update.
	 */
	private TestDriveConnection m_connectionInfo = null;
	private String m_qualifier;
	/**
	 * Null means not connected; connect() opens it on demand and close() sets it back to null.
	 */
	private Connection m_jdbcConnection = null;

	public TestDriveDataSource(TestDriveConnection connection)
	{
		// Does not connect; the first query does, so a bad DSN only shows up then.
		setConnectionInfo(connection);
	}

	public void setConnection(TestDriveConnection connection) throws SQLException
	{
		// Closing first makes the next query reconnect with the new settings; if close throws, the
		// old connection info is kept.
		close();
		setConnectionInfo(connection);
	}

	public void close() throws SQLException
	{
		if (m_jdbcConnection != null) {
			m_jdbcConnection.close();
			// Clearing the field is what lets connect() open a fresh connection later.
			m_jdbcConnection = null;
		}
	}

	public String[][] getProjects() throws SQLException
	{
		Statement statement = null;
		ResultSet resultsSet = null;
		ArrayList<String[]> projects = new ArrayList<String[]>();

		connect();

		try {

			// Fetch all projects ordered alphabetically
			statement = m_jdbcConnection.createStatement();
			// Order comes from the SQL order by; the Java side only drops rows with a null or
			// empty PROJID.
			resultsSet = statement.executeQuery(String.format("select PROJID, PROTIT from %sTBPPRO order by PROJID", m_qualifier));
			while (resultsSet.next()) {
				String[] project = new String[2];
				project[0] = resultsSet.getString("PROJID");
				project[1] = resultsSet.getString("PROTIT");
				// Rows without an id are skipped, so the array can be shorter than the table.
				if (project[0] != null && !project[0].isEmpty())
					projects.add(project);
			}

			// Return in the array sorted by alphabetical order
			return projects.toArray(new String[projects.size()][2]);
		}
		finally {
			// Result set is closed before its statement, and both close even when the query
			// throws.
			if (resultsSet != null)
				resultsSet.close();
			if (statement != null)
				statement.close();
		}
	}

	public String[][] getTestcases(String projectName) throws SQLException
	{
		// Returns an empty array without touching the database.
		if (projectName == null || projectName.isEmpty())
			return new String[0][2];

		Statement statement = null;
		ResultSet resultsSet = null;
		ArrayList<String[]> testcases = new ArrayList<String[]>();

		connect();

		try {
			// Fetch all testcases of the project ordered alphabetically
			statement = m_jdbcConnection.createStatement();
			// The project name has its quotes doubled, so O'Neil is sent as 'O''Neil'.
			resultsSet = statement.executeQuery(String.format("select TCHID, TCHTIT from %sTBPTCH where PROJID = '%s' order by TCHID", m_qualifier, sqlLiteral(projectName)));
			while (resultsSet.next()) {
				String[] testcase = new String[2];
				testcase[0] = resultsSet.getString("TCHID");
				testcase[1] = resultsSet.getString("TCHTIT");
				if (testcase[0] != null && !testcase[0].isEmpty())
					testcases.add(testcase);
			}

			// Return in the array sorted by alphabetical order
			return testcases.toArray(new String[testcases.size()][2]);
		}
		finally {
			if (resultsSet != null)
				resultsSet.close();
			if (statement != null)
				statement.close();
		}

	}

	public String[] getScripts(String projectName, String testcaseName) throws SQLException
	{
		// Only testcaseName is checked; a null projectName passes through sqlLiteral as null and
		// %s writes it into the query as the text null.
		if (testcaseName == null || testcaseName.isEmpty())
			return new String[0];

		Statement statement = null;
		ResultSet resultsSet = null;
		ArrayList<String> scripts = new ArrayList<String>();
		String script;

		connect();

		try {

			// Fetch all the scripts in the testcase
			statement = m_jdbcConnection.createStatement();
			resultsSet = statement.executeQuery(String.format("select TDHNAM from %sTBPTDH " +
															  "where PROJID = '%s' and TCHID = '%s' order by TDHNAM", m_qualifier, sqlLiteral(projectName), sqlLiteral(testcaseName)));
			while (resultsSet.next()) {
				script = resultsSet.getString("TDHNAM");
				if (script != null && !script.isEmpty())
					scripts.add(script);
			}

			// Return in the array sorted by alphabetical order
			return scripts.toArray(new String[scripts.size()]);
		}
		finally {
			if (resultsSet != null)
				resultsSet.close();
			if (statement != null)
				statement.close();
		}
	}

	/**
	 * No empty check here, so a null or empty project simply matches no rows, or the text null as
	 * above.
	 */
	public String[] getActionMaps(String projectName) throws SQLException
	{
		Statement statement = null;
		ResultSet resultsSet = null;
		ArrayList<String> actionMaps = new ArrayList<String>();
		String script;

		connect();

		try {
			// Fetch all the action maps in the project
			statement = m_jdbcConnection.createStatement();
			resultsSet = statement.executeQuery(String.format("select APHID from %sTBPAPH " +
															  "where PROJID = '%s' order by APHID", m_qualifier, sqlLiteral(projectName)));
			while (resultsSet.next()) {
				script = resultsSet.getString("APHID");
				if (script != null && !script.isEmpty())
					actionMaps.add(script);
			}

			// Return in the array sorted by alphabetical order
			return actionMaps.toArray(new String[actionMaps.size()]);
		}
		finally {
			if (resultsSet != null)
				resultsSet.close();
			if (statement != null)
				statement.close();
		}
	}

	//- Retrieve data from database --------------------------------------------

	public ScriptDataSet getScriptDataSet(ScriptIdentifier script) throws SQLException
	{
		connect();

		ScriptDataSet vars = new ScriptDataSet();
		ScriptIdentifier dsInfo = new ScriptIdentifier();

		// dsInfo, not script, is used for all later lookups, since the data set may live under
		// another project, testcase or name.
		boolean isGlobal = getDataSetPath(script, dsInfo);
		vars.setGlobal(isGlobal);

		// Column names are appended first, then one appendRowValues call is made per stored row.
		getVariableNames(dsInfo, vars);
		getVariableValues(dsInfo, vars);

		return vars;
	}

	public ScriptTrackedFields getScriptTrackedFields(ScriptIdentifier script) throws SQLException
	{
		Statement statement = null;
		ResultSet resultsSet = null;
		ScriptTrackedFields fields = new ScriptTrackedFields();

		connect();

		try {
			// Fetch all the tracked fields for the script
			statement = m_jdbcConnection.createStatement();
			// Tracked fields are keyed by the script's own project, testcase and name, not by the
			// resolved data set path.
			resultsSet = statement.executeQuery(String.format("select TDHFNM from %sTBPTDT " +
															  "where PROJID = '%s' and TCHID = '%s' and TDHNAM = '%s' " +
															  "order by TDHFNM", m_qualifier, sqlLiteral(script.getProjectName()), sqlLiteral(script.getTestcaseName()), sqlLiteral(script.getScriptName())));
			while (resultsSet.next()) {
				// Unlike the other lists, null or empty field names are not filtered out here.
				fields.putField(resultsSet.getString("TDHFNM"));
			}
			return fields;
		}
		finally {
			if (resultsSet != null)
				resultsSet.close();
		}
	}

	//- Manipulate database ----------------------------------------------------

	public void replaceScriptVariables(ScriptIdentifier script, ScriptDataSet dataSet) throws Exception
	{
		ScriptIdentifier dsInfo;
		// Any failure in this phase, runtime errors included, is rethrown as an Exception prefixed
		// with "Script Data Set Error".
		try {
			connect();
			dsInfo = new ScriptIdentifier();
			getDataSetPath(script, dsInfo);
			validateDataSetSize(dsInfo, dataSet);
		}
		catch (Throwable t) {
			try {
				// Rollback is only tried when auto-commit is off, and its own failure is ignored
				// so the original error is what gets reported.
				if (m_jdbcConnection != null && !m_jdbcConnection.getAutoCommit())
					m_jdbcConnection.rollback();
			}
			catch (SQLException e) {
			}
			throw new Exception("Script Data Set Error: " + t.getMessage(), t);
		}

		try {
			String newData;
			// Row index 0 is written as row number 1, and each row goes out as one tab-delimited
			// string.
			for (int i = 0; i < dataSet.getData().size(); i++) {
				newData = dataSet.getRowAsTabDelimited(i);
				ODBCBlobsAccess.updateScriptDataSetRow(m_connectionInfo, dsInfo, i + 1, newData, m_qualifier);
			}
		}
		catch (ODBCBlobsException e) {
			// A failing row stops the loop, so later rows are not attempted.
			throw new Exception("Failed updating data source variables: " + e.getMessage(), e);
		}
	}


	public boolean runIdPassed(ScriptIdentifier script, int runId) throws SQLException
	{
		Statement statement = null;
		ResultSet resultsSet = null;

		connect();

		try {
			// Count the *TESTCASE level result rows of the run; the run passed
			// when there are none
			statement = m_jdbcConnection.createStatement();
			// runId is inserted unquoted as a number; the query counts *TESTCASE result rows for
			// the testcase, so a count of 3 returns false and 0 returns true.
			resultsSet = statement.executeQuery(String.format("select count(*) from %sTBPRRW " +
															  "where PROJID = '%s' and USAGE = '*TESTCASE' and USGID = '%s' and TRHID = %s",
															  m_qualifier, sqlLiteral(script.getProjectName()), sqlLiteral(script.getTestcaseName()), runId));

			if (resultsSet.next()) {
				long numRows = resultsSet.getLong(1);
				return numRows == 0;
			}
			// Only reached when count(*) yields no row at all.
			throw new SQLException("Failed to get row count of script results in the database.");
		}
		finally {
			if (resultsSet != null)
				resultsSet.close();
			if (statement != null)
				statement.close();
		}
	}

	/**
	 * Columns are checked before rows; the plain Exception for a mismatch is not an SQLException,
	 * so it passes through the catch unchanged.
	 */
	private void validateDataSetSize(ScriptIdentifier dsInfo, ScriptDataSet dataSet) throws Exception
	{
		try {
			// For example, four stored columns against three names in dataSet throws the column
			// mismatch error.
			int colCount = getDataSetColumnCount(dsInfo);
			if (colCount != dataSet.getColumnNames().size())
				throw new Exception("The Script data set column count does not match the database version.");
		}
		catch (SQLException e) {
			throw new Exception("Failed to get the Script Data Set's column count: " + e.getMessage(), e);
		}

		try {
			long rowCount = getDataSetRowCount(dsInfo);
			if (rowCount != dataSet.getData().size())
				throw new Exception("The Script data set row count does not match the database version.");
		}
		catch (SQLException e) {
			throw new Exception("Failed to get the Script Data Set's row count: " + e.getMessage(), e);
		}
	}

	//- JDBC data retrieval ----------------------------------------------------

	private long getDataSetRowCount(ScriptIdentifier dsInfo) throws SQLException
	{
		Statement statement = null;
		ResultSet resultsSet = null;

		connect();

		try {
			statement = m_jdbcConnection.createStatement();
			resultsSet = statement.executeQuery(String.format("select count(*) from %sTBPVDR " +
															  "where PROJID = '%s' and USGID = '%s' and VDHNAM = '%s'",
															  m_qualifier, sqlLiteral(dsInfo.getProjectName()), sqlLiteral(dsInfo.getTestcaseName()), sqlLiteral(dsInfo.getScriptName())));

			if (resultsSet.next())
				return resultsSet.getLong(1);
			// No row from count(*) is treated as zero rows.
			return 0;
		}
		finally {
			if (resultsSet != null)
				resultsSet.close();
			if (statement != null)
				statement.close();
		}
	}

	private int getDataSetColumnCount(ScriptIdentifier dsInfo) throws SQLException
	{
		Statement statement = null;
		ResultSet resultsSet = null;

		connect();

		try {
			statement = m_jdbcConnection.createStatement();
			resultsSet = statement.executeQuery(String.format("select count(*) from %sTBPVDC " +
															  "where PROJID = '%s' and USGID = '%s' and VDHNAM = '%s'",
															  m_qualifier, sqlLiteral(dsInfo.getProjectName()), sqlLiteral(dsInfo.getTestcaseName()), sqlLiteral(dsInfo.getScriptName())));

			if (resultsSet.next())
				return resultsSet.getInt(1);
			// Same fallback as the row count: no result means zero columns.
			return 0;
		}
		finally {
			if (resultsSet != null)
				resultsSet.close();
			if (statement != null)
				statement.close();
		}
	}

	/**
	 * Action map data sets always count as global; for every other type TDHVDT decides.
	 */
	private boolean getDataSetPath(ScriptIdentifier script, ScriptIdentifier dsInfo) throws SQLException
	{
		switch (script.getType()) {
			case ActionMap:
				getActionMapDataSetPath(script, dsInfo);
				return true;
			default:
				return getScriptDataSetPath(script, dsInfo);
		}
	}

	private void getActionMapDataSetPath(ScriptIdentifier script, ScriptIdentifier dsInfo) throws SQLException
	{
		Statement statement = null;
		ResultSet resultsSet = null;

		connect();

		try {
			statement = m_jdbcConnection.createStatement();
			resultsSet = statement.executeQuery(String.format("select APHDSN, APHEXT from %sTBPAPH " +
															  "where PROJID = '%s' and APHID = '%s'",
															  m_qualifier, sqlLiteral(script.getProjectName()), sqlLiteral(script.getScriptName())));

			// On a match, dsInfo takes the script's project, an empty testcase and APHDSN as the
			// data set name.
			if (resultsSet.next()) {
				String name = resultsSet.getString("APHDSN");
				String ext = resultsSet.getString("APHEXT");
				dsInfo.setProjectName(script.getProjectName());
				dsInfo.setTestcaseName("");
				dsInfo.setScriptName(name);
				// A blank data set name returns at once with the script's project left in place.
				if (StringUtils.isBlank(name)) {
					return;
				}
				// An extension ending in a letter gives the project: leading digits are skipped,
				// so 12PROJ yields PROJ, while one ending in a digit keeps the script's project.
				if (StringUtils.isNotEmpty(ext) && Character.isLetter(ext.charAt(ext.length() - 1))) {
					// Skip the leading digits of the extension; the rest is the project name
					int i = 0;
					for ( ; Character.isDigit(ext.charAt(i)); ++i) {
					}
					dsInfo.setProjectName(ext.substring(i));
					return;
				}
				return;
			}
			// No matching action map row is an error naming the script's full name.
			throw new SQLException("Failed to determine data set path for action map " + script.getFullName());
		}
		finally {
			if (resultsSet != null)
				resultsSet.close();
		}
	}

	private boolean getScriptDataSetPath(ScriptIdentifier script, ScriptIdentifier dsInfo) throws SQLException
	{
		Statement statement = null;
		ResultSet resultsSet = null;

		connect();

		try {
			statement = m_jdbcConnection.createStatement();
			resultsSet = statement.executeQuery(String.format("select TDHVDT, TDHDSN, TDHEXT from %sTBPTDH " +
															  "where PROJID = '%s' and TCHID = '%s' and TDHNAM = '%s'",
															  m_qualifier, sqlLiteral(script.getProjectName()), sqlLiteral(script.getTestcaseName()), sqlLiteral(script.getScriptName())));
			if (resultsSet.next()) {
				String type = resultsSet.getString("TDHVDT");
				String dataSet = resultsSet.getString("TDHDSN");
				String ext = resultsSet.getString("TDHEXT");
				int extSize = ext.length();

				// Characters 5 to 15 of the extension give the project: a 20-character extension
				// yields 10 characters, an 8-character one its last 3, and 5 or fewer keeps the
				// script's project.
				if (extSize > 5) {
					if (extSize < 15)
						dsInfo.setProjectName(ext.substring(5));
					else
						dsInfo.setProjectName(ext.substring(5, 15));
				}
				else
					dsInfo.setProjectName(script.getProjectName());

				boolean isGlobal = false;
				// A trimmed TDHVDT of 2 marks a global data set named by TDHDSN with no testcase;
				// any other value keeps the script's own testcase and name.
				if (type.trim().equals("2")) {
					dsInfo.setScriptName(dataSet);
					dsInfo.setTestcaseName("");
					isGlobal = true;
				}
				else {
					dsInfo.setScriptName(script.getScriptName());
					dsInfo.setTestcaseName(script.getTestcaseName());
				}
				return isGlobal;
			}
			throw new SQLException("Failed to determine data set path for script.");
		}
		finally {
			if (resultsSet != null)
				resultsSet.close();
		}
	}

	private void getVariableNames(ScriptIdentifier dsInfo, ScriptDataSet vars) throws SQLException
	{
		Statement statement = null;
		ResultSet resultsSet = null;

		connect();

		try {
			statement = m_jdbcConnection.createStatement();
			resultsSet = statement.executeQuery(String.format("select VDCID, VDCFLD from %sTBPVDC " +
															  "where PROJID = '%s' and USGID = '%s' and VDHNAM = '%s' order by VDCID",
															  m_qualifier, sqlLiteral(dsInfo.getProjectName()), sqlLiteral(dsInfo.getTestcaseName()), sqlLiteral(dsInfo.getScriptName())));

			// Names are appended in VDCID order, which fixes the column order of the data set.
			while (resultsSet.next()) {
				String variableName = resultsSet.getString("VDCFLD");
				vars.appendColumnName(variableName);
			}
		}
		finally {
			if (resultsSet != null)
				resultsSet.close();
		}
	}

	private void getVariableValues(ScriptIdentifier dsInfo, ScriptDataSet vars) throws SQLException
	{
		// The row count is narrowed to int before looping.
		int numRows = (int) getDataSetRowCount(dsInfo);

		String rowData;
		try {
			for (int i = 0; i < numRows; i++) {
				// Rows are fetched by number from 1 to numRows, matching the numbering used on
				// update.
				rowData = ODBCBlobsAccess.fetchScriptDataSetRow(m_connectionInfo, dsInfo, i + 1, m_qualifier);
				vars.appendRowValues(rowData);
			}
		}
		catch (Exception e) {
			// Any failure, including ODBCBlobsException, surfaces as an SQLException with the
			// cause attached.
			throw new SQLException("Failed retrieving data set row data: " + e.getMessage(), e);
		}
	}

	//- Internal data ----------------------------------------------------------

	private void setConnectionInfo(TestDriveConnection connection)
	{
		m_connectionInfo = connection;
		// The qualifier is fixed per connection info and changes only through setConnection.
		m_qualifier = m_connectionInfo.isOracleType() ? ORACLE_QUALIFIER : SQLSERVER_QUALIFIER;
	}

	// Doubles single quotes so the value can be embedded in a quoted SQL literal
	private static String sqlLiteral(String value)
	{
		// Null stays null instead of throwing.
		return value == null ? null : value.replace("'", "''");
	}

	private void connect() throws SQLException
	{
		// An open connection is reused; nothing checks whether it is still usable.
		if (m_jdbcConnection != null)
			return;

		try {
			// Loading the bridge driver class registers it with DriverManager before the URL is
			// resolved.
			Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
		}
		catch (ClassNotFoundException e) {
			throw new SQLException("The JDBC/ODBC bridge driver class could not be found.", e);
		}

		// The URL is jdbc:odbc: followed by the DSN, so a DSN of TD gives jdbc:odbc:TD.
		m_jdbcConnection = DriverManager.getConnection("jdbc:odbc:" + m_connectionInfo.getDsn(), m_connectionInfo.getUsername(),
				m_connectionInfo.getPassword());
	}

	//- Connection tests -------------------------------------------------------

	public void testConnection() throws SQLException
	{
		// Returns quietly when a connection is open or can be opened, and throws the SQLException
		// otherwise.
		connect();
	}

	//- Internal data ----------------------------------------------------------

	public String getUsername()
	{
		return m_connectionInfo.getUsername();
	}

	public String getPassword()
	{
		return m_connectionInfo.getPassword();
	}

	public String getActionMapResultStatusString(ScriptIdentifier script, int runId) throws SQLException
	{
		Statement statement = null;
		ResultSet resultsSet = null;

		connect();

		try {
			statement = m_jdbcConnection.createStatement();
			resultsSet = statement.executeQuery(String.format("select PRHSTS from %sTBPPRH " +
															  "where PROJID = '%s' and APHID = '%s' and PRHID = %s",
															  m_qualifier, sqlLiteral(script.getProjectName()), sqlLiteral(script.getScriptName()), runId));
			// Only the first matching row's PRHSTS is returned; runId is again inserted unquoted.
			if (resultsSet.next())
				return resultsSet.getString("PRHSTS");
			throw new SQLException("Failed to fetch Action Map run status record from the database for run id: " + runId);
		}
		finally {
			if (resultsSet != null)
				resultsSet.close();
			if (statement != null)
				statement.close();
		}
	}
}
