/*
 * Runs a configured TestDrive script or action map as a test action. doExecute opens a data source
 * for the configured connection and writes a launch file, plus a results file when fields are
 * tracked. It pushes the resolved data set into the script's variables, launches Play.exe on the
 * launch file and waits for it to exit. Afterwards it applies tracked field values from the
 * results XML, finds the playback's record in the Application event log to get a run ID, and looks
 * up that run's status in the data source. The temp file fields are written by generateTBCFile and
 * read later in the same doExecute call, so the steps must keep their order.
 */
package com.talnoro.ghTester.runtime.actions;

import com.talnoro.a3.a3utils.MessageCompilationUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultList;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.MessageActionProcessor;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.testdrive.TestDriveConnection;
import com.talnoro.ghTester.resources.gui.testdrive.TestDriveDataSource;
import com.talnoro.ghTester.resources.guiinteraction.GUIInteractionActionDefinition;
import com.talnoro.ghTester.resources.guiinteraction.IntegrationAction;
import com.talnoro.ghTester.resources.testdrive.LaunchFileGenerator;
import com.talnoro.ghTester.resources.testdrive.ScriptDataSet;
import com.talnoro.ghTester.resources.testdrive.ScriptIdentifier;
import com.talnoro.ghTester.resources.testdrive.TestDriveActionProperties;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.logging.TextNode;
import com.talnoro.ghTester.utils.eventlog.EventLog;
import com.talnoro.ghTester.utils.eventlog.EventLogException;
import com.talnoro.ghTester.utils.eventlog.EventRecord;
import com.talnoro.ghTester.utils.eventlog.EventType;
import com.talnoro.ghTester.utils.testdrive.TDConnectionManager;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.utils.registry.RegistryKey;
import com.talnoro.utils.registry.RegistryValue;
import com.talnoro.utils.registry.RootKey;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import nu.xom.Attribute;
import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Elements;
import nu.xom.Node;
import nu.xom.ParsingException;
import nu.xom.ValidityException;

import org.apache.commons.lang.StringUtils;
import org.xml.sax.SAXException;

public class TestDriveAction  extends IntegrationAction {
	/**
	 * Element name of the node that X_createDataSetLogNode appends to the log node.
	 */
	private static final String ACTION_MESSAGE_LOG_NODE_NAME = "actionMessage";

	/**
	 * Provider name an event log record must carry before getRunIdFromEventLog will consider it.
	 */
	private final static String ORIGINAL_SOFTWARE_PROVIDER = GHMessages.TestDriveAction_originalSoftwareUnattendedPlayback;
	private final TestDriveActionProperties m_properties;
	/**
	 * Set by generateTBCFile and passed to createLaunchCommand; the file is deleted only when the
	 * JVM exits.
	 */
	private File m_launchFile = null;
	/**
	 * Stays null unless tracked fields exist; processResults uses null as the signal that there is
	 * nothing to read back.
	 */
	private File m_resultsFile = null;

	/**
	 * passed maps to NEXT_ACTION, failed to a failed iteration, and unknown to the fail action
	 * without marking the iteration failed (see logStatus).
	 */
	private enum ScriptPlayStatus { passed, failed, unknown };

	public TestDriveAction(final GUIInteractionActionDefinition definition, final Project project) {
		super(definition);
		this.m_properties = (TestDriveActionProperties) definition.getProperties();
	}

	/**
	 * Each step below either succeeds or reports its own error and throws FailureException, so
	 * later steps never run on a half-built launch. Only FailureException is caught here; other
	 * exceptions propagate, but the finally block still closes the data source.
	 */
	@Override
	protected TaskControl doExecute(final TestTask task) {
		TestDriveDataSource dataSource = null;

		TaskControl ret;

		try {
			dataSource = getDataSource(task);

			X_logScriptAndConnection();

			// Must come after getDataSource, because the launch file embeds the data source's
			// username and password.
			generateTBCFile(task, dataSource, this.m_properties.hasTrackedFields());

			// Variables are written to the data source before Play.exe starts, so the playback
			// sees this iteration's data set.
			replaceScriptDataSet(task, dataSource);

			final String command = createLaunchCommand(task, this.m_launchFile);
			runProcess(task, command);

			// Runs only after runProcess has waited for Play.exe to exit, so the results file is
			// complete when it is read.
			processResults(task);
			// The event log lookup also depends on playback having finished and written its
			// completion record.
			ret = logScriptPlayStatus(task, dataSource);
		} catch (final FailureException e) {
			task.setIterationStatus(Status.FAILED);
			ret = task.getFailAction();
		}
		finally {
			// Null when getDataSource threw; a SQLException on close is dropped so it cannot
			// replace the action's result.
			if (dataSource != null) {
				try {
					dataSource.close();
				} catch (final SQLException ignore) {}
			}
		}

		return ret;
	}

	/**
	 * Looks up the connection by the DSN in the action properties. Any lookup error, including a
	 * missing connection manager entry, is written to the console and the log node and rethrown as
	 * FailureException.
	 */
	private TestDriveDataSource getDataSource(final TestTask task) throws FailureException {
		TestDriveDataSource dataSource;
		final TestDriveConnection conn;
		try {
			conn = TDConnectionManager.getInstance().getConnectionByDSN(
					this.m_properties.getConnection().getDsn());
		} catch (final Exception e) {
			final String message = MessageFormat.format(GHMessages.TestDriveAction_unableToRetrieveConnectionInformation, e.getMessage());
			task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.error(message, this, task));
			if (this.m_logNode != null) {
				this.m_logNode.setAttribute("error", message);
			}
			throw new FailureException(message);
		}
		dataSource = new TestDriveDataSource(conn);
		return dataSource;
	}

	/**
	 * Builds the console text from the results string and appends the warning on a new line when
	 * it is not empty, so the warning must be non-null. For example, failed with "TB-Error" writes
	 * an error event, records the error attribute, sets the iteration to FAILED and returns the
	 * task's fail action.
	 */
	private TaskControl logStatus(final TestTask task, final ScriptPlayStatus passed, final String resultsString, final String scriptPlayWarningMessage) {
		String message = MessageFormat.format(GHMessages.TestDriveAction_results, resultsString);

		if (!scriptPlayWarningMessage.isEmpty()) {
			message += "\n" + scriptPlayWarningMessage;
		}

		TaskControl ret;
		switch(passed) {
		case passed:
			task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.info(message, this, task));
			ret = TaskControl.NEXT_ACTION;
			break;
		case failed:
			task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.error(message, this, task));
			if (this.m_logNode != null) {
				this.m_logNode.setAttribute("error", message);
			}
			task.setIterationStatus(Status.FAILED);
			ret = task.getFailAction();
			break;
		// The unknown status is only a warning: the fail action is returned but the iteration
		// status is left as it was.
		default:
			task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.warn(message, this, task));
			ret = task.getFailAction();
		}
		return ret;
	}

	/**
	 * Writes the launch file, and when trackFieldValues is true also a results file that the
	 * launch file tells playback to fill with tracked field names and values. Both files get
	 * deleteOnExit only after generation succeeds. An IOException gets the temp file message; any
	 * other exception's own message is used as is.
	 */
	private void generateTBCFile(final TestTask task, final TestDriveDataSource dataSource, final boolean trackFieldValues)
			throws FailureException {

		String errorMessage = null;
		try {
			// Generate a tbc file
			this.m_launchFile = File.createTempFile("GHTDLaunchFile", ".tbc"); //$NON-NLS-1$ //$NON-NLS-2$
			final LaunchFileGenerator fileGenerator = new LaunchFileGenerator();
			if (trackFieldValues) {
				this.m_resultsFile = File.createTempFile("GHTDResultsFile", ".xml"); //$NON-NLS-1$ //$NON-NLS-2$
				fileGenerator.generateTrackedFieldNameValueQuery(this.m_properties, this.m_launchFile, this.m_resultsFile, dataSource.getUsername(), dataSource.getPassword());
				this.m_resultsFile.deleteOnExit();

				Logger.getLogger(TestDriveAction.class.getName()).log(Level.FINE,
						MessageFormat.format(GHMessages.TestDriveAction_resultsXML, this.m_resultsFile.getAbsolutePath()));
			} else {
				fileGenerator.generateLaunchFile(this.m_properties, this.m_launchFile, dataSource.getUsername(), dataSource.getPassword());
			}
			this.m_launchFile.deleteOnExit();

		} catch (final IOException ioe) {
			errorMessage = MessageFormat.format(GHMessages.TestDriveAction_failedToCreateTempFile, ioe.getMessage());
		} catch (final Exception e) {
			errorMessage = e.getMessage();
		}

		if (errorMessage != null) {
			task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.error(errorMessage, this, task));
			if (this.m_logNode != null) {
				this.m_logNode.setAttribute("error", errorMessage);
			}

			throw new FailureException(errorMessage);
		}
	}

	/**
	 * Resolves tags in the configured data set against the task's tag data store, then replaces
	 * the script's variables in the data source. Errors here are rethrown without a console
	 * message.
	 */
	private void replaceScriptDataSet(final TestTask task, final TestDriveDataSource dataSource) throws FailureException {
		final TagDataStoreTagReplacer tdr = new TagDataStoreTagReplacer(task.getContext().getTagDataStore());
		final ScriptDataSet dataSetToUse = this.m_properties.getDataset().getTagResolvedDataSet(tdr);
		try {
			dataSource.replaceScriptVariables(this.m_properties.getScript(), dataSetToUse);

			if (this.m_logNode != null) {
				this.m_logNode.appendChild(X_createDataSetLogNode(dataSetToUse));
			}
		} catch (final Exception e) {
			throw new FailureException(e.getMessage());
		}
	}

	/**
	 * Builds a log element listing the data set's column names and row values. For columns [a, b]
	 * and one row ["1", "2"], it produces columns/column/columnName a and b, then
	 * rows/row/data/value 1 and 2, plus containsDataSet="true". A null data set yields an empty
	 * element without the attribute.
	 */
	private static Node X_createDataSetLogNode(final ScriptDataSet dataSet) {
		final Element actionMessage = new Element(ACTION_MESSAGE_LOG_NODE_NAME);

		if (dataSet != null) {
			final Element columnData = new Element("columns");  //$NON-NLS-1$

			final List<String> columns = dataSet.getColumnNames();
			for(final String columnName : columns) {
				final Element column = new Element("column");  //$NON-NLS-1$
				column.appendChild(new TextNode("columnName", columnName)); //$NON-NLS-1$
				columnData.appendChild(column);
			}

			final Element rowData = new Element("rows"); //$NON-NLS-1$

			for(int rowIndex = 0; rowIndex < dataSet.getData().size(); rowIndex++){
				final Element row = new Element("row"); //$NON-NLS-1$

				final Element data = new Element("data"); //$NON-NLS-1$
				final String[] rowValues = dataSet.getData().get(rowIndex);
				// Reads exactly one value per column name, so every row array must be at least as
				// long as the column list.
				for (int columnIndex = 0; columnIndex < columns.size(); columnIndex++) {
					data.appendChild(new TextNode("value", rowValues[columnIndex])); //$NON-NLS-1$
				}
				row.appendChild(data);
				rowData.appendChild(row);
			}

			actionMessage.appendChild(columnData);
			actionMessage.appendChild(rowData);

			actionMessage.addAttribute(new Attribute("containsDataSet", Boolean.toString(Boolean.TRUE))); //$NON-NLS-1$
		}

		return actionMessage;
	}

	/**
	 * Records which script and connection the playback used, so the log shows the source even if a
	 * later step fails.
	 */
	private void X_logScriptAndConnection() {
		if (this.m_logNode != null) {
			this.m_logNode.setAttribute("tdSource", MessageFormat.format(GHMessages.TestDriveAction_from, //$NON-NLS-1$
					this.m_properties.getScript().getFullName(), this.m_properties.getConnection().getName()));
		}
	}

	/**
	 * Searches four places in turn: the connection manager's installation path, a registry value,
	 * a fixed default path, then each entry of the Path environment variable. A candidate is kept
	 * only if it exists and is executable. The result quotes both paths, for example
	 * "C:\td\Play.exe" "C:\tmp\GHTDLaunchFile1.tbc".
	 */
	private String createLaunchCommand(final TestTask testTask, final File launchFile)
	throws FailureException
	{
		File playExe = null;

		// First check the library manager data for a valid installation path.
		try {
			final String tdPath = TDConnectionManager.getInstance().getTDInstallationPath();
			if (tdPath != null) {
				// Found a valid TD installation while searching the connections.
				playExe = new File(tdPath + "\\Play.exe"); //$NON-NLS-1$
				if (!playExe.exists() || !playExe.canExecute()) {
					playExe = null;
				}
			}
		} catch (final Exception ex) {
			Logger.getLogger(TestDriveAction.class.getName()).log(Level.FINE, "Error getting TestDrive Play.exe installation path " + //$NON-NLS-1$
					"from the library manager data.", ex); //$NON-NLS-1$
			playExe = null;
		}

		// Then check the registry if we couldn't find Play.exe in the connections.
		if (playExe == null) {
			final RegistryKey regKey = new RegistryKey(RootKey.HKEY_CLASSES_ROOT, "TypeLib\\{7100F7A4-843A-4DA7-8B18-5AD8D0C0A156}\\1.0\\HELPDIR"); //$NON-NLS-1$
			if (regKey.exists() && regKey.hasValue("")) { //$NON-NLS-1$
				final RegistryValue helpDirRegVal = regKey.getValue(""); //$NON-NLS-1$
				playExe = new File(helpDirRegVal.getStringData() + "\\Play.exe"); //$NON-NLS-1$
				if (!playExe.exists() || !playExe.canExecute()) {
					playExe = null;
				}
			}
		}

		// If we still haven't found Play.exe, try the default installation location.
		if (playExe == null) {
			playExe = new File("C:\\Program Files\\Original Software\\Programs\\Play.exe"); //$NON-NLS-1$
			if (!playExe.exists() || !playExe.canExecute()) {
				playExe = null;
			}
		}

		// If we still haven't found Play.exe, check the windows Path variable to see if is in there someplace...
		if (playExe == null) {
			final String path = System.getenv("Path"); //$NON-NLS-1$
			if (path != null) {
				// Entries are tried in order, and the first directory holding an executable
				// Play.exe wins.
				final String[] paths = path.split(";");  //$NON-NLS-1$
				for (final String singlePath : paths) {
					playExe = new File(singlePath + "\\Play.exe"); //$NON-NLS-1$
					if (!playExe.exists() || !playExe.canExecute()) {
						//Didn't find Play.exe at this path trying the next...
						playExe = null;
					} else {
						// We found Play.exe in the Path! Skip checking any other paths...
						break;
					}
				}
			}
		}

		// Finally, if we still don't have a Play.exe, throw an exception to stop this action.
		if (playExe == null) {
			final String errorMessage = "Play.exe could not be located in the library manager, registry, " + //$NON-NLS-1$
					"default installation path, or windows Path environment."; //$NON-NLS-1$
			testTask.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.error(errorMessage, this, testTask));
			if (this.m_logNode != null) {
				this.m_logNode.setAttribute("error", errorMessage); //$NON-NLS-1$
			}
			throw new FailureException(errorMessage);
		}

		return String.format("\"%s\" \"%s\"",  //$NON-NLS-1$
				playExe.getAbsolutePath(),
				launchFile.getAbsolutePath());
	}

	/**
	 * Blocks until Play.exe exits and returns its exit code. Any Throwable, including an interrupt
	 * while waiting, becomes FailureException. The finally block destroys the process, which also
	 * covers the case where waiting was cut short.
	 */
	private int runProcess(final TestTask testTask, final String command)
	throws FailureException
	{
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(command);
			return process.waitFor();
		} catch (final Throwable t) {
			final String errorMessage = MessageFormat.format(GHMessages.TestDriveAction_failedWhilePlayingLaunchFile, t.getMessage());
			testTask.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.error(errorMessage, this, testTask));
			if (this.m_logNode != null) {
				this.m_logNode.setAttribute("error", errorMessage); //$NON-NLS-1$
			}
			throw new FailureException(errorMessage);
		}
		finally {
			if (process != null) {
				process.destroy();
			}
		}
	}

	/**
	 * A run ID of Integer.MIN_VALUE means no usable record was found, so the status is reported as
	 * unknown. Action maps are judged by the status string stored for the run, and other scripts
	 * by the data source's pass check. Any lookup exception, including an empty status string,
	 * also ends as unknown.
	 */
	private TaskControl logScriptPlayStatus(final TestTask task, final TestDriveDataSource dataSource)
	throws FailureException {
		// Find the run id of this playback in the event log
		final RunId runId = getRunIdFromEventLog(task);
		if (runId.runId == Integer.MIN_VALUE) {
			final String errorMessage = GHMessages.TestDriveAction_unableToLocateTestDrive;
			task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.error(errorMessage, this, task));
			if (this.m_logNode != null) {
				this.m_logNode.setAttribute("error", errorMessage); //$NON-NLS-1$
			}
			return logStatus(task, ScriptPlayStatus.unknown, ScriptPlayStatus.unknown.toString(), runId.warningMessage);
		}

		// Look up the result of the run in the data source
		try {
			final ScriptPlayStatus passFail;
			final String status;
			switch (this.m_properties.getScript().getType()) {
			case ActionMap:
				status = getActionMapResultStatusString(runId.runId, dataSource);
				passFail = statusCodePassed(status) ? ScriptPlayStatus.passed : ScriptPlayStatus.failed;
				break;
			default: {
				passFail = runIdPassed(runId.runId, dataSource) ? ScriptPlayStatus.passed : ScriptPlayStatus.failed;
				status = passFail.toString();
				break;
			}
			}
			return logStatus(task, passFail, status, runId.warningMessage);
		} catch (final Exception e) {
			final String errorMessage = MessageFormat.format(GHMessages.TestDriveAction_failedGettingTestDrive, e.getMessage());
			task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.error(errorMessage, this, task));
			if (this.m_logNode != null) {
				this.m_logNode.setAttribute("error", errorMessage); //$NON-NLS-1$
			}
			return logStatus(task, ScriptPlayStatus.unknown, ScriptPlayStatus.unknown.toString(), runId.warningMessage);
		}
	}

	/**
	 * Exact, case-sensitive match: only "Complete" passes. "TB-Error", "Abnormal", "Warnings" and
	 * any other text fail, and null or empty throws so the caller reports unknown.
	 */
	private boolean statusCodePassed(final String statusCode) throws Exception {
		if (StringUtils.isEmpty(statusCode)) {
			throw new Exception(GHMessages.TestDriveAction_actionMapRunStatusCode);
		} else if ( statusCode.equals("TB-Error") ||  //$NON-NLS-1$
				statusCode.equals("Abnormal") ||  //$NON-NLS-1$
				statusCode.equals("Warnings")) { //$NON-NLS-1$
			return false;
		} else if (statusCode.equals("Complete")) { //$NON-NLS-1$
			return true;
		} else {
			return false;
		}
	}

	private boolean runIdPassed(final int runId, final TestDriveDataSource dataSource) throws Exception {
		return dataSource.runIdPassed(this.m_properties.getScript(), runId);
	}

	private String getActionMapResultStatusString(final int runId, final TestDriveDataSource dataSource) throws Exception {
		return dataSource.getActionMapResultStatusString(this.m_properties.getScript(), runId);
	}

	/**
	 * Walks the records in the order getMostRecentEventLogRecords returns them and stops at the
	 * first one from the expected provider that isSameScript accepts. An Error record throws
	 * FailureException with the failure reason. A Warning record also carries warning text for
	 * logStatus. With no match, or on an EventLogException, the run ID is Integer.MIN_VALUE and
	 * the warning is empty.
	 */
	private RunId getRunIdFromEventLog(final TestTask task)
	throws FailureException
	{
		final EventLog events = new EventLog();
		try {
			events.openEventLog("Application"); //$NON-NLS-1$

			String warningMessage = ""; //$NON-NLS-1$
			final EventRecord[] records = events.getMostRecentEventLogRecords();

			for(final EventRecord record : records) {
				if (record.getProvider().equals(ORIGINAL_SOFTWARE_PROVIDER) && isSameScript(record)) {
					// If the record is an error type, report it and fail the action
					if (record.getEventType() == EventType.Error) {
						final String errorMessage = MessageFormat.format(GHMessages.TestDriveAction_scriptProducedError, getErrorMessageFromRecord(record.getMessage()));
						task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.error(errorMessage, this, task));
						if (this.m_logNode != null) {
							this.m_logNode.setAttribute("error", errorMessage); //$NON-NLS-1$
						}
						throw new FailureException(errorMessage);
					} else if (record.getEventType() == EventType.Warning) {
						// Get the warning message. This needs to be combined with the pass/fail results.
						warningMessage = getWarningMessageFromRecord(record.getMessage());
						if (warningMessage == null) {
							warningMessage = ""; //$NON-NLS-1$
						}
					}

					// Information and Warning records both reach here; getRunId may still return
					// Integer.MIN_VALUE if the message holds no run ID.
					return new RunId(getRunId(record), warningMessage);
				}
			}
		} catch (final EventLogException ex) {
			final String errorMessage = MessageFormat.format(GHMessages.TestDriveAction_failedToRetrieveTestDrive, ex.getMessage());
			task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.error(errorMessage, this, task));
			if (this.m_logNode != null) {
				this.m_logNode.setAttribute("error", errorMessage); //$NON-NLS-1$
			}
			return new RunId(Integer.MIN_VALUE, ""); //$NON-NLS-1$
		}
		finally {
			// The log is closed on every path, including when an Error record throws
			// FailureException from inside the loop.
			if (events.isOpen()) {
				try {
					events.closeEventLog();
				} catch (final EventLogException ignore) {}
			}
		}
		return new RunId(Integer.MIN_VALUE, ""); //$NON-NLS-1$
	}

	/**
	 * Returns the text between " completed. \r\n" and the run ID sentence. For "Playback of
	 * TestDrive script P/T/S completed. \r\nLow memory\r\nResults saved as Test Run ID 42" it
	 * returns "Low memory". It returns null when either marker is missing, and the caller turns
	 * null into an empty string.
	 */
	private String getWarningMessageFromRecord(final String recordMessage) {
		final ScriptIdentifier script = this.m_properties.getScript();

		final String suffix;
		final String prefix = " completed. \r\n"; //$NON-NLS-1$
		switch (script.getType()) {
		case ActionMap:
			suffix = "Results saved as Action Map Run ID "; //$NON-NLS-1$
			break;
		default: {
			suffix = "Results saved as Test Run ID "; //$NON-NLS-1$
			break;
		}
		}

		int index = recordMessage.indexOf(prefix);
		if (index > -1) {
			index += prefix.length();
			final int endIndex = recordMessage.indexOf(suffix);
			if (endIndex > -1) {
				return recordMessage.substring(index, endIndex).trim();
			}
		}
		return null;
	}

	/**
	 * Returns everything after "Failure reason is:", trimmed.
	 */
	private String getErrorMessageFromRecord(final String recordMessage) {
		final String prefix = "Failure reason is:"; //$NON-NLS-1$
		

		final int index = recordMessage.indexOf(prefix);
		return recordMessage.substring(index + prefix.length()).trim();
	}

	/**
	 * Pairs a run ID with any warning text. Integer.MIN_VALUE in runId means no run was found.
	 */
	static class RunId {

		String warningMessage;
		int runId;

		RunId(final int runId, final String warningMessage) {
			this.warningMessage = warningMessage;
			this.runId = runId;
		}

	}

	/**
	 * The marker text depends on both the record type and the script type. Information records for
	 * action maps use "Map Run ID" without a trailing space, which the trim covers. For
	 * "...Results saved as Test Run ID 42" the result is 42. A missing marker, non-numeric text,
	 * zero, or an Error or other record type all give Integer.MIN_VALUE.
	 */
	private int getRunId(final EventRecord record) {
		final String prefix;
		final ScriptIdentifier script = this.m_properties.getScript();
		switch (record.getEventType()) {
		case Warning: {
			switch (script.getType()) {
			case ActionMap:
				prefix = "Results saved as Action Map Run ID "; //$NON-NLS-1$
				break;
			default:
				prefix = "Results saved as Test Run ID "; //$NON-NLS-1$
			}
			break;
		}
		case Information: {
			switch (script.getType()) {
			case ActionMap:
				prefix = "Results saved as Map Run ID"; //$NON-NLS-1$
				break;
			default:
				prefix = "Results saved as Test Run ID"; //$NON-NLS-1$
			}
			break;
		}
		default:
			return Integer.MIN_VALUE;
		}

		final int index = record.getMessage().indexOf(prefix);
		if (index == -1) {
			return Integer.MIN_VALUE;

		}

		final String runId = record.getMessage().substring(index + prefix.length()).trim();

		try {

			final int rtn = Integer.parseInt(runId);
			if (rtn == 0){
				return Integer.MIN_VALUE;
			}
			return rtn;
		}catch(final NumberFormatException e){
			//if there is no number present
			return Integer.MIN_VALUE;
		}
	}

	/**
	 * Checks that the record's message names this script. The text between the start prefix and
	 * the end phrase is split on "/", or on backslashes when that gives fewer than two parts. An
	 * action map needs exactly project/script, and other scripts need project/testcase/script.
	 * Matching ignores case, so "Playback of TestDrive script Proj/Case/S1 completed." matches
	 * project "proj", testcase "case" and script "s1".
	 */
	private boolean isSameScript(final EventRecord record) {
		final ScriptIdentifier script = this.m_properties.getScript();
		final String messageStartPrefixNoProjectDIr;
		final String messageStartPrefixWithProjectDir;

		final String messageEnd;

		switch (record.getEventType()) {
		case Warning: //fall through
		case Information: {
			switch (script.getType()) {
			case ActionMap:
				messageStartPrefixWithProjectDir = "Playback of Action Map "; //$NON-NLS-1$
				messageStartPrefixNoProjectDIr = "Playback of Action Map "; //$NON-NLS-1$
				messageEnd = " completed."; //$NON-NLS-1$
				break;
			default:
				messageStartPrefixNoProjectDIr = "Playback of TestDrive script "; //$NON-NLS-1$
				messageStartPrefixWithProjectDir = "Playback of TestDrive script "; //$NON-NLS-1$
				messageEnd = " completed."; //$NON-NLS-1$
			}
			break;
		}
		case Error: {
			switch (script.getType()) {
			case ActionMap:
				messageStartPrefixWithProjectDir = "Playback of Action Map "; //$NON-NLS-1$
				messageStartPrefixNoProjectDIr = "Playback of Action Map "; //$NON-NLS-1$
				messageEnd = " did not complete."; //$NON-NLS-1$
				break;
			default:
				messageStartPrefixNoProjectDIr = "Playback of TestDrive script "; //$NON-NLS-1$
				messageStartPrefixWithProjectDir = "Playback of  "; //$NON-NLS-1$
				messageEnd = " did not complete."; //$NON-NLS-1$
			}
			break;
		}
		default:
			return false;
		}

		final String message = record.getMessage();

		final int startIndex;

		// The second prefix is tried only when the first is absent; the two prefixes differ only
		// for Error records of non-action-map scripts.
		int index = message.indexOf(messageStartPrefixNoProjectDIr);
		final int prefixLen;
		if (index < 0) {
			// try the prefix for when the script is from a project scripts directory
			index = message.indexOf(messageStartPrefixWithProjectDir);
			if (index < 0) {
				return false;
			}
			prefixLen = messageStartPrefixWithProjectDir.length();

		} else {
			prefixLen = messageStartPrefixNoProjectDIr.length();
		}

		final int endIndex = message.indexOf(messageEnd);
		if (endIndex < 0) {
			return false;
		}
		startIndex = index + prefixLen;
		// Guards against an end phrase found before the name, which would make substring throw.
		if (startIndex > endIndex) {
			return false;
		}
		final String scriptFullName = message.substring(startIndex,
				endIndex);

		if (scriptFullName.isEmpty()) {
			return false;
		}

		String[] pathTokens = scriptFullName.split("/"); //$NON-NLS-1$
		if (pathTokens.length < 2) {
			pathTokens = scriptFullName.split("\\\\"); //$NON-NLS-1$
		}

		switch (script.getType()) {
		case ActionMap:
			if (pathTokens.length != 2) {
				return false;
			}

			if (pathTokens[0].equalsIgnoreCase(script.getProjectName()) &&
					pathTokens[1].equalsIgnoreCase(script.getScriptName())) {
				return true;
			}
			return false;
		default:
			if (pathTokens.length != 3) {
				return false;
			}

			if (pathTokens[0].equalsIgnoreCase(script.getProjectName()) &&
					pathTokens[1].equalsIgnoreCase(script.getTestcaseName()) &&
					pathTokens[2].equalsIgnoreCase(script.getScriptName())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Reads the results XML into name/value pairs, copies them into a clone of the tracked fields
	 * message, and runs that message's validate and store actions against the copy. Any exception
	 * is reported and rethrown as FailureException, which doExecute catches.
	 */
	private void processResults(final TestTask testTask)
	{
		// If no results file, we must not be tracking anything...
		if (this.m_resultsFile == null) return;

		// Build the set of "expected" and "actual" message field nodes.
		try {
			final Map<String,String> results = parseResults(this.m_resultsFile);

			final MessageFieldNode expectedMessage = this.m_properties.getTrackedFieldsMessage();
			final MessageFieldNode actualMessage = buildActualMessage(expectedMessage, results);

			// Perform the storage actions...
			performStoreActions(testTask, expectedMessage, actualMessage);
		} catch (final Exception e) {
			final String errorMessage = MessageFormat.format(GHMessages.TestDriveAction_failedProcessingTracked, e.getMessage());
			testTask.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.error(errorMessage, this, testTask));
			if (this.m_logNode != null) {
				this.m_logNode.setAttribute("error", errorMessage); //$NON-NLS-1$
			}
			throw new FailureException(errorMessage);
		}
	}


	/**
	 * Validate and store actions are run with the expected message as the source of the actions
	 * and the actual message as the values they are applied to.
	 */
	private void performStoreActions(final TestTask testTask, final MessageFieldNode expected, final MessageFieldNode actual) {
		// Runs the validate and store actions of the expected message against the actual message.
		final ActionResultCollection resultSet = X_createActionResultSet();
		final MessageActionProcessor ma = new MessageActionProcessor(expected, actual);
		ma.process(resultSet, X_createMessageContext(testTask), new MessageCompilationUtils.MessageCompilationResults());
	}

	private ActionResultCollection X_createActionResultSet() {
		// FATAL, WARNING and PASS flags are all set on the result set.
		final ActionResultCollection resultSet = new ActionResultList(new ActionResultCollection.ResultLevel[0]);
		resultSet.setStatusFlag(ActionResultCollection.ResultLevel.FATAL, true);
		resultSet.setStatusFlag(ActionResultCollection.ResultLevel.WARNING, true);
		resultSet.setStatusFlag(ActionResultCollection.ResultLevel.PASS, true);
		return resultSet;
	}

	/**
	 * VALUE actions are off, so the actual values from playback are not overwritten. Only the
	 * VALIDATE and STORE actions run.
	 */
	private FieldActionProcessingContext X_createMessageContext(final TestTask testTask) {
		final FieldActionProcessingContext ret = testTask.createFieldActionProcessingContext(this);
		ret.setActionFlag(FieldActionCategory.VALUE, false);
		ret.setActionFlag(FieldActionCategory.VALIDATE, true);
		ret.setActionFlag(FieldActionCategory.STORE, true);
		return ret;
	}

	/**
	 * Only direct children of the cloned message are matched by name against the results. A field
	 * missing from the results keeps its cloned value, and every matched value is set as a string.
	 */
	private MessageFieldNode buildActualMessage(final MessageFieldNode expected, final Map<String, String> results)
	{
		// Set the values on the actual message based on the results that TestDrive+ has reported to
		// us via the generated XML file...
		final MessageFieldNode actual = expected.cloneNode();
		for (final Iterator<MessageFieldNode> fieldIter = actual.getChildren().iterator();
			fieldIter.hasNext();) {
			final MessageFieldNode currentActualField = fieldIter.next();
			final String fieldValue = results.get(currentActualField.getName());
			if (fieldValue != null) {
				currentActualField.setValue(fieldValue, getStringType());
			}
		}
		return actual;
	    }


	private Type getStringType() {
		return NativeTypes.STRING.getInstance();
	    }


	/**
	 * External entities and external DTD loading are turned off before XOM builds the document.
	 * The expected shape is a root element with Field children, each holding Name and Value
	 * elements.
	 */
	private Map<String, String> parseResults(final File resultsFile)
	throws ValidityException, ParsingException, IOException, ParserConfigurationException, SAXException
	{
		final Map<String, String> results = new HashMap<String, String>();
		// Parse without resolving external entities or DTDs
		final SAXParserFactory parserFactory = SAXParserFactory.newInstance();
		parserFactory.setNamespaceAware(true);
		parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
		parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
		parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
		final Builder parser = new Builder(parserFactory.newSAXParser().getXMLReader(), false);
		final Document resultsFileDocument = parser.build(resultsFile);
		final Element rootElement = resultsFileDocument.getRootElement();


		// Iterate over all "Field" Elements, getting the "Name" "Value" pair.
		final Elements fields = rootElement.getChildElements("Field"); //$NON-NLS-1$
		for (int fieldCount = 0; fieldCount < fields.size(); ++fieldCount) {
			final Element field = fields.get(fieldCount);
			final Elements fieldData = field.getChildElements();
			String name = null;
			String value = null;
			for (int i = 0; i < fieldData.size(); ++i) {
				final Element e = fieldData.get(i);
				final String elementName = e.getLocalName();
				if (elementName.equals("Name")) { //$NON-NLS-1$
					name = e.getValue();
				} else if (elementName.equals("Value")) { //$NON-NLS-1$
					value = e.getValue();
				}
			}
			// A Field without Name is skipped, and a missing Value is stored as "". When two
			// Fields share a name, the later one overwrites the earlier.
			if (name != null) {
				results.put(name, value == null ? "" : value); //$NON-NLS-1$
			}
		}
		return results;
	}

}
