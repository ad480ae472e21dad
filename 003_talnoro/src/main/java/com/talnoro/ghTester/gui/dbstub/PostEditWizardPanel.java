package com.talnoro.ghTester.gui.dbstub;

import com.talnoro.ghTester.gui.DatabaseStubResource;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghv.jdbc.common.JDBCReport;
import com.talnoro.ghv.jdbc.common.JDBCRowSink;
import com.talnoro.ghv.jdbc.common.SQLProcessor;
import com.talnoro.ghv.jdbc.common.SimpleReport;
import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.talnoro.ghv.jdbc.common.file.ColumnDef;
import com.talnoro.ghv.jdbc.common.file.FileRowSource;
import com.talnoro.ghv.jdbc.common.file.NonEditableCellValueStore;
import com.talnoro.ghv.jdbc.common.file.TableState;
import com.talnoro.jdbc.DbConnectionFactory;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.WindowsApplicationList;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.wizard.Wizard;
import com.talnoro.wizard.WizardButtonMeditator;
import com.talnoro.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLSyntaxErrorException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * A wizard panel for launching the worksheet and for reloading it once the user
 * has finished editing the data.
 */
class PostEditWizardPanel extends DatabaseStubWizardPanel {

	/**
	 * Logger for the low-level details of waiting, locking and cleanup, all of which are logged at
	 * FINEST and otherwise ignored.
	 */
	private static final long serialVersionUID = 1L;

	private static final Logger log = Logger.getLogger(PostEditWizardPanel.class.getName());

	// This is how long on windows an excel spreadsheet may cause
	// the process to come back instantly; a process that returns
	// sooner than this is treated as not having opened the file.
	private final long externalProcessWaitTimeMillis = Long.getLong("greenhat.dbstub.external.editor.wait", 3000);
	

	// Holder to indicate to the wizard that the user needs to use us for input
	// for some reason such as the excel preadsheet hasn't been associated with
	// the spreadsheet program
	private boolean waitForUserInputToReload = false;

	/**
	 * A flag to indicate that the dialog has been cancelled - in this case the
	 * user interface should no longer be updated and the stub/db should be
	 * returned to its normal state.
	 */
	private boolean cancelled = false;

	/**
	 * The thread that processing is currently running. Only set if we are
	 * currently processing the wizard panel.
	 */
	private Thread processingThread;

	/**
	 * The excel command to execute.
	 */
	private String excelCmd;

	/**
	 * The queries, table or stored procedure we want to edit.
	 */
	private final List<SQLProcessor.ProcessedQuery> queries;
	/**
	 * Each constructor sets exactly one of queries, tableName or storedProcedureName. buildBody,
	 * processInit and reloadWorksheet use whichever is non-null to pick the edit mode.
	 */
	private final String tableName;
	private final String storedProcedureName;
	private final String storedProcedureResultId;

	/**
	 * The file to be edited.
	 */
	private File file;

	/**
	 * The editor used to manage the edit session.
	 */
	private DBSimulationDataEditor editor;

	/**
	 * The report output by the editor once the file is reloaded.
	 */
	private JDBCReport report;

	/**
	 * The spreadsheet process we have launched.
	 */
	private Process childProcess;

	/**
	 * Create a new panel for editing data related to the given collection of
	 * queries.
	 * 
	 * @param resource
	 *            the resource containing the stub definition
	 * @param params
	 *            connection parameters to the data source
	 * @param builder
	 *            the wizard banner
	 * @param queries
	 *            the collection of queries to edit
	 * @param action
	 *            used to handle exceptions
	 */
	PostEditWizardPanel(DatabaseStubResource resource, DbConnectionPoolParameters params, BannerPanel.BannerBuilder builder, List<SQLProcessor.ProcessedQuery> queries,
	        AbstractEditAction action) {
		super(resource, params, builder, action);
		this.queries = queries;

		this.tableName = null;
		this.storedProcedureName = null;
		this.storedProcedureResultId = null;
		this.file = null;
		setupExcelCmd();
		buildPanel();
	}

	/**
	 * Create a new panel for editing a worksheet under the given dialog.
	 * 
	 * @param resource
	 *            the resource containing the stub definition
	 * @param params
	 *            connection parameters to the data source
	 * @param builder
	 *            the wizard banner
	 * @param action
	 *            used to handle exceptions
	 * @param tableName
	 *            the name of the table to be exported
	 * @param file
	 *            the file into which data will be exported
	 */
	PostEditWizardPanel(DatabaseStubResource resource, DbConnectionPoolParameters params, BannerPanel.BannerBuilder builder, AbstractEditAction action,
	        String tableName, File file) {
		super(resource, params, builder, action);

		this.queries = null;
		this.tableName = tableName;
		this.storedProcedureName = null;
		this.storedProcedureResultId = null;
		// In table mode the file is supplied up front. The query and stored procedure modes get
		// their file from the editor in processInit.
		this.file = file;
		setupExcelCmd();
		buildPanel();
	}
	
	/**
	 * Create a new panel for editing data related to the given stored procedure.
	 * 
	 * @param resource
	 *            the resource containing the stub definition
	 * @param params
	 *            connection parameters to the data source
	 * @param builder
	 *            the wizard banner
	 * @param storedProcedureName
	 *            the name of the stored procedure to export
	 * @param storedProcedureResultId
	 *            the unique id of the stored procedure invocation result that we want to edit data for
	 * @param action
	 *            used to handle exceptions
	 */
	PostEditWizardPanel(DatabaseStubResource resource, DbConnectionPoolParameters params, BannerPanel.BannerBuilder builder, String storedProcedureName, 
			String storedProcedureResultId, AbstractEditAction action) {
		super(resource, params, builder, action);

		this.queries = null;
		this.tableName = null;
		this.storedProcedureName = storedProcedureName;
		this.storedProcedureResultId = storedProcedureResultId;
		this.file = null;
		setupExcelCmd();
		buildPanel();
	}

	private void setupExcelCmd() {
		// This is the launcher registered for the "xls" extension in the user profile. On Windows
		// it may be an application name rather than a command line.
		excelCmd = UserProfile.getInstance().getAppLaunchers().get("xls");

		// Try and resolve any registry related name if on windows
		if (GeneralUtils.isWindowsPlatform() && !StringUtils.isBlank(excelCmd)) {
			if (WindowsApplicationList.containsApplication(excelCmd)) {
				// getCommand may return null, in which case the blank check below falls back to
				// the default command.
				excelCmd = WindowsApplicationList.getCommand(excelCmd);

				if (excelCmd != null) { // scrape off the filename - we will
										// add it later
					int index = excelCmd.indexOf("\"%1\"");
					if (index < 0) {
						index = excelCmd.indexOf("%1");
					}
					// The registered command line may have a quoted "%1" or unquoted %1 file
					// placeholder, and everything before it is kept. For example, "C:\app.exe" /e "%1" becomes
					// "C:\app.exe" /e. The file path is added later as a separate process
					// argument.
					if (index >= 0) {
						excelCmd = excelCmd.substring(0, index).trim();
					}
				}
			}
		}

		// A blank or unresolved launcher falls back to a fixed executable name, which must then be
		// found by the operating system.
		if (StringUtils.isBlank(excelCmd)) {
			excelCmd = "excel.exe";
		}
	}

	@Override
	protected JComponent buildBody() {
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());

		String message = null;
		// The stored procedure is checked first, so a null tableName after it means query mode.
		if (storedProcedureName != null) {
			// editing a stored procedure
			message = GHMessages.PostEditWizardPanel_anEditor1;
		} else if(tableName == null) {
			// editing a query
			message = GHMessages.PostEditWizardPanel_anEditor2;
		} else {
			// editing a table
			message = GHMessages.PostEditWizardPanel_anEditor3;
		}

		JTextArea text = new JTextArea(message);

		text.setBackground(panel.getBackground());
		text.setEditable(false);

		text.setLineWrap(true);
		text.setWrapStyleWord(true);

		panel.add(text, BorderLayout.CENTER);

		return panel;
	}

	public boolean hasNext() {
		return true;
	}

	public boolean canFinish() {
		return true;
	}

	@Override
	public boolean validateNext(List<String> list) {
		return true;
	}

	@Override
	public boolean validateFinish(List<String> list) {
		return true;
	}

	@Override
	public WizardPanel next() {
		AbstractWizardPanel panel;

		// The flag is set by waitForWorksheet when the launched editor never held the file. In
		// that case the reload has not happened yet.
		if (waitForUserInputToReload) {
			// This usually means that a) the excel application is already running
			// so our attempt to launch it didn't block or b) the user has not
			// associated the excel command with any application
			// The user must manually load the file into excel or associate the
			// excel command
			// and save the changes
			panel = new UserInputRequiredWizardPanel(project, params, builder, action);
		} else {
			// otherwise this is a simple summary panel because the job is done
			panel = new SummaryWizardPanel(project, params, builder, report, action);
		}

		return panel;

	}

	/*
	 * Automatically moves on to the next screen once this panel is displayed.
	 * 
	 * @see com.talnoro.ghTester.gui.dbstub.DatabaseStubWizardPanel#display()
	 */
	@Override
	public void display() {
		super.display();
		// The user never clicks through this panel. When the mediator is the Wizard itself, next
		// is triggered as soon as the panel is shown.
		WizardButtonMeditator mediator = getButtonMeditator();
		if (mediator instanceof Wizard) {
			((Wizard) mediator).next();
		}
	}

	@Override
	public boolean requiresProcessing() {
		return true;
	}

	@Override
	public void process(IProgressMonitor monitor) {
		// There are 5 units in total: 1 at start, 2 after waiting, and 2 handed to the reload
		// sub-monitor.
		monitor.beginTask(GHMessages.PostEditWizardPanel_launchingAnEditor, 5);

		try {
			// The thread is recorded so that cancel can interrupt a wait. It is cleared in finally
			// so a later cancel cannot interrupt an unrelated thread.
			this.processingThread = Thread.currentThread();

			monitor.worked(1);

			waitForWorksheet(file);
			monitor.worked(2);

			// cancel() has already stopped the stub and deleted the mode, so the worksheet must
			// not be reloaded.
			if (cancelled) {
				return;
			}

			// If the editor did not keep the file, the reload is left to
			// UserInputRequiredWizardPanel.process.
			if (!waitForUserInputToReload) {
				report = reloadWorksheet(new SubProgressMonitor(monitor, 2));
			}
		} catch (Exception e) {
			action.handleException(e);
		} finally {
			monitor.done();
			this.processingThread = null;
		}
	}

	@Override
	public boolean processInit(IProgressMonitor monitor) {
		// before we can go any further we need to setup the database in the way
		// that it needs to be
		// to require slicing a subset of the data out
		monitor.beginTask(GHMessages.PostEditWizardPanel_settingUpDB, 5);
		try {
			// Unselected queries are removed from the caller's list itself, so the editor and the
			// caller both see only the selected ones.
			if (queries != null) {
				Iterator<SQLProcessor.ProcessedQuery> queryIter = queries.iterator();
				while (queryIter.hasNext()) {
					SQLProcessor.ProcessedQuery query = queryIter.next();
					if (!query.isSelected()) {
						queryIter.remove();
					}
				}
				
				monitor.worked(1);

				// setMode is paired with deleteMode, which is called either at the end of
				// reloadWorksheet or in cancel.
				action.setMode();
				monitor.worked(1);

				// The returned context is kept so that reloadWorksheet can pass it to
				// loadDatabase.
				context = resource.startStub(params, null);
				monitor.worked(1);

				this.editor = new TableDataEditor(params, queries, context);
				// A null file from launchEdit means there is nothing to edit, and the method
				// returns false below.
				this.file = editor.launchEdit();
				monitor.worked(1);
			} else if (storedProcedureName != null) {
				monitor.worked(1);

				action.setMode();
				monitor.worked(1);

				context = resource.startStub(params, null);
				monitor.worked(1);

				this.editor = new StoredProcedureDataEditor(params, storedProcedureName, storedProcedureResultId, resource.getSnapshot());
				this.file = editor.launchEdit();
				monitor.worked(1);
			} else {
				// Table mode needs no setup but still reports 4 units, so the total reaches 5 with
				// the launch step.
				monitor.worked(4);
			}

			if (file == null) {
				return false;
			}

			// The executable and the path are separate arguments, so spaces in the path need no
			// quoting. The canonical path is absolute.
			ProcessBuilder builder = new ProcessBuilder(excelCmd, file.getCanonicalPath());
			// start returns without waiting for the process. waitForWorksheet waits on it later.
			this.childProcess = builder.start();
			monitor.worked(1);
		} catch (SQLSyntaxErrorException e) {
			// The message tells the user whether the syntax error came from the integrated
			// database or from the real vendor database.
			String result = null;
			if (params.getUseIntegratedDB()) {
				result = MessageFormat.format(GHMessages.DatabaseStubEdit_SQLSyntaxErrorUsingIDB, e.getLocalizedMessage());
			} else {
				result = MessageFormat.format(GHMessages.DatabaseStubEdit_SQLSyntaxErrorUsingRealVendor, e.getLocalizedMessage());
			}
			action.handleException(result);
			return false;
		} catch (Exception e) {
			action.handleException(e);
			return false;
		} finally {
			monitor.done();
		}
		return true;
	}

	@Override
	public void cancel() {
		super.cancel();

		// cancelled is set before the interrupt. The interrupted wait loops back, sees the flag
		// and returns.
		cancelled = true;
		Thread t = processingThread;
		if (t != null) {
			t.interrupt();
		}

		// These are separate try blocks, so a failure while stopping the stub still lets
		// deleteMode run.
		try {
			action.setMode();
			resource.stopStub(params, null);
		} catch (Exception e) {
			log.log(Level.FINEST, "Caught exception while cancelling", e); //$NON-NLS-1$
		}

		try {
			action.deleteMode();
		} catch (Exception e) {
			log.log(Level.FINEST, "Caught exception while cancelling", e); //$NON-NLS-1$
		}
	}

	/**
	 * Waits for the contents of the worksheet to be editable by this program
	 * again.
	 * 
	 * @param file
	 *            the file so synchronise with
	 */
	private void waitForWorksheet(File file) throws Exception {
		// Returns in four cases: on cancel; when the file is deleted, which is reported; when the
		// editor never held the file, which sets waitForUserInputToReload; or once an exclusive
		// lock on the file can be taken.
		long startTime = System.currentTimeMillis();
		long processFinishedTime = 0;
		for (;;) {
			if (cancelled) {
				return;
			}

			try {
				// Blocks until the launched process exits. An interrupt restarts the loop so that
				// the cancelled check runs first.
				this.childProcess.waitFor();
				processFinishedTime = System.currentTimeMillis();
			} catch (InterruptedException e) {
				log.log(Level.FINEST, "Interrupted while waiting for the process to exit", e); //$NON-NLS-1$
				continue;
			}

			FileOutputStream stream = null;
			FileLock lock = null;

			long processDuration = processFinishedTime - startTime;

			// process has finished but it returned rather quickly for some
			// tools such as excel on windows when the user
			// has not associated an application to read a file
			if (processFinishedTime > 0 && processDuration < externalProcessWaitTimeMillis) {
				// With the default 3000 ms and a process that exits after 800 ms, this sleeps 2200
				// ms before probing the file. The wait is read from the system property
				// greenhat.dbstub.external.editor.wait.
				try {
					// sleep the remainder of the designated time
					Thread.sleep(externalProcessWaitTimeMillis - processDuration);
				} catch (InterruptedException e) {
					log.log(Level.FINEST, "Interrupted while waiting slow external process", e); //$NON-NLS-1$
				}

				// check if file is deleted as an indication
				if (!file.exists()) {
					Exception e = new Exception(MessageFormat.format(GHMessages.PostEditWizardPanel_fileWasDeleted, file.getPath()));
					action.handleException(e);
					return;
				}

				// try to get a lock
				try {
					// The file is opened in append mode so that probing for a lock never truncates
					// it.
					stream = new FileOutputStream(file, true);
					FileChannel channel = stream.getChannel();
					// tryLock does not block. If it fails or throws, lock stays null and the
					// blocking loop below takes over.
					lock = channel.tryLock();
				} catch (Exception e) {
					// file is already locked
				} finally {
					// A lock taken this soon after the process exited means no other program has
					// the file open.
					if (lock != null) {
						// We were able to acquire a lock which means
						// that external application didn't open the file
						// so the user now has to reload it manually
						waitForUserInputToReload = true;

						try {
							lock.release();
						} catch (Exception e) {
							log.log(Level.FINEST, "Caught exception releasing lock", e); //$NON-NLS-1$
						}

						if (stream != null) {
							try {
								stream.close();
							} catch (Exception e) {
								log.log(Level.FINEST, "Caught exception closing stream", e); //$NON-NLS-1$
							}
						}

						return;
					}
				}
			}

			// Retries every 250 ms until the editor releases the file. Cancel and file deletion
			// are checked on every pass.
			for (;;) {
				if (cancelled) {
					return;
				}

				// check if file is deleted
				if (!file.exists()) {
					Exception e = new Exception(MessageFormat.format(GHMessages.PostEditWizardPanel_fileWasDeleted, file.getPath()));
					action.handleException(e);
					return;
				}

				try {
					stream = new FileOutputStream(file, true);
					FileChannel channel = stream.getChannel();
					// lock blocks until the lock is granted. An IOException is treated as the file
					// still being held.
					lock = channel.lock();
				} catch (IOException e) {
					try {
						Thread.sleep(250);
					} catch (InterruptedException interrupt) {
						log.log(Level.FINEST, "Interrupted while waiting for the file to become writable", interrupt); //$NON-NLS-1$
					}
					continue;
				} finally {
					// The lock is only a probe. It is released and the stream closed at once, on
					// both retry and success, so the reload can read the file.
					if (lock != null) {
						try {
							lock.release();
						} catch (Exception e) {
							log.log(Level.FINEST, "Caught exception releasing lock", e); //$NON-NLS-1$
						}
					}

					if (stream != null) {
						try {
							stream.close();
						} catch (Exception e) {
							log.log(Level.FINEST, "Caught exception closing stream", e); //$NON-NLS-1$
						}
					}
				}
				break;
			}

			// The outer loop runs only once unless waitFor is interrupted.
			break;
		}
	}

	/**
	 * Reloads the edited worksheet.
	 */
	private JDBCReport reloadWorksheet(IProgressMonitor monitor) throws Exception {
		// There are 8 units: 1 for setup, 3 for loading by either path, 1 for the database reload
		// (only when something changed), 1 for stopping, 1 for the mode and 1 for deleting the
		// file.
		monitor.beginTask(GHMessages.PostEditWizardPanel_readingTheSpreadsheet, 8);

		JDBCReport report = new SimpleReport();

		Connection connection = null;
		try {
			monitor.subTask(GHMessages.PostEditWizardPanel_checkingtheSimu);
			action.setMode();

			monitor.worked(1);

			// Only table mode has no editor. Its file is loaded into a new table built here.
			if (editor == null) {
				monitor.subTask(GHMessages.PostEditWizardPanel_connectingToTheSimu);

				// Connect to the simulation
				DbConnectionFactory factory = new DbConnectionFactory();
				connection = factory.getSimulationConnection(params);
				VendorSupport support = VendorSupport.getVendorSupport(connection);

				monitor.worked(1);
				monitor.subTask(GHMessages.PostEditWizardPanel_creatingTheNewTable);

				// Create a table definition based on the data we are about to load
				FileRowSource source = new WorkbookRowSource(file, tableName, new TableState(), new NonEditableCellValueStore(), connection);
				// Builds CREATE TABLE schema.table (name type,...). For example, columns A INT and
				// B INT give "CREATE TABLE S.T (A INT,B INT)". Column names go through
				// quoteIfNeeded, while the schema and table names are added as given.
				StringBuilder builder = new StringBuilder();
				builder.append("CREATE TABLE ");
				builder.append(params.getEffectiveStubSchema());
				builder.append(".");
				builder.append(tableName);
				builder.append(" (");

				boolean first = true;
				for (ColumnDef c : source.getAddedColumns()) {
					if (first) {
						first = false;
					} else {
						builder.append(",");
					}

					String name = c.getName();
					name = support.quoteIfNeeded(name);

					builder.append(name);
					builder.append(" ");
					builder.append(c.getType());
				}

				builder.append(")");
				String sql = builder.toString();

				log.log(Level.FINEST, "Creating table with SQL: " + sql);
				// A failure is logged with the full SQL and rethrown, so no rows are loaded and
				// the later cleanup steps are skipped.
				try {
					Statement s = connection.createStatement();
					s.execute(sql);
					s.close();
				} catch (Exception e) {
					log.log(Level.SEVERE, "Failed to create table with SQL: " + sql, e);
					throw e;
				}

				monitor.worked(1);

				report.tableCreated(tableName);

				monitor.subTask(GHMessages.PostEditWizardPanel_polulatingTheNewTable);

				// Populate the table in the simulation
				JDBCRowSink sink = new JDBCRowSink(connection, tableName, params.getEffectiveStubSchema(), report);
				// Writes the file's rows into the new table, recording the changes in report.
				sink.consume(source);

				monitor.worked(1);
			} else {
				monitor.subTask(GHMessages.PostEditWizardPanel_loadingTheEdited);

				// The editor's report replaces the empty one created above.
				report = editor.completeEdit();

				monitor.worked(3);
			}

			// The simulation is reloaded only when the report shows a change. Otherwise the stub
			// is just stopped.
			if (report.hasAnythingChanged()) {
				monitor.subTask(GHMessages.PostEditWizardPanel_updatingThisDB);

				// Reload the simulation, if we have made any changes to it
				resource.loadDatabase(params, null, context);

				monitor.worked(1);
			}

			monitor.subTask(GHMessages.PostEditWizardPanel_clearingTheSimu);
			// Stop the stub/resource
			resource.stopStub(params, null);
			monitor.worked(1);

			monitor.subTask(GHMessages.PostEditWizardPanel_releasingTheSimu);

			// Remove the mode
			action.deleteMode();
			monitor.worked(1);

			// Tidy up the file
			monitor.subTask(GHMessages.PostEditWizardPanel_deletingTheFile);

			// Remove the file
			file.delete();
			monitor.worked(1);
		} finally {
			// Close if we opened the connection
			if (connection != null) {
				// A connection is only opened in table mode.
				try {
					connection.close();
				} catch (SQLException e) {
					log.log(Level.WARNING, "Caught exception closing connection", e);
				}
			}

			monitor.done();
		}

		return report;
	}

	/**
	 * Excel command wasn't found so the user needs to choose an application to
	 * use
	 */
	private class UserInputRequiredWizardPanel extends AbstractWizardPanel {

		private static final long serialVersionUID = 1L;

		/**
		 * Shown when the launched editor did not hold the file. The user opens and saves the file
		 * themselves, then process on this panel does the reload that the outer panel skipped.
		 */
		protected UserInputRequiredWizardPanel(Project project, DbConnectionPoolParameters params, BannerPanel.BannerBuilder builder, AbstractEditAction action) {
			super(project, params, builder, action);

			buildPanel();
		}

		@Override
		public boolean validateNext(List<String> list) {
			return true;
		}

		@Override
		public boolean validateFinish(List<String> list) {
			return true;
		}

		public boolean hasNext() {
			return true;
		}

		public boolean canFinish() {
			return true;
		}

		/**
		 * This keeps the user from returning to the launch panel, which advances by itself as soon
		 * as it is displayed.
		 */
		public boolean canBack() {
			return false;
		}

		@Override
		protected JComponent buildBody() {
			JPanel panel = new JPanel();
			panel.setLayout(new BorderLayout());

			String message = null;
			if (storedProcedureName != null) {
				// editing a stored procedure
				message = GHMessages.PostEditWizardPanel_unableDetermineEditor1;
			} else if(tableName == null) {
				// editing a query
				message = GHMessages.PostEditWizardPanel_unableDetermineEditor2;
			} else {
				// editing a table
				message = GHMessages.PostEditWizardPanel_unableDetermineEditor3;
			}

			JTextArea text = new JTextArea(message);

			text.setBackground(panel.getBackground());
			text.setEditable(false);

			text.setLineWrap(true);
			text.setWrapStyleWord(true);

			panel.add(text, BorderLayout.CENTER);

			return panel;
		}

		@Override
		public boolean requiresProcessing() {
			return true;
		}

		@Override
		public void process(IProgressMonitor monitor) {
			monitor.beginTask(GHMessages.PostEditWizardPanel_launchingAnEditor, 2);

			try {
				// This sets the outer panel's field, so the outer cancel can interrupt this
				// reload.
				processingThread = Thread.currentThread();
				report = reloadWorksheet(new SubProgressMonitor(monitor, 2));
			} catch (Exception e) {
				action.handleException(e);
			} finally {
				monitor.done();
				processingThread = null;
			}
		}

		@Override
		public WizardPanel next() {
			// report is null here if reloadWorksheet threw.
			SummaryWizardPanel panel = new SummaryWizardPanel(project, params, builder, report, action);
			return panel;
		}
	}
}
