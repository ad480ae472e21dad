/*
 * Shows the performance-test run history of one resource as a sortable table, and lets the user
 * chart, import or delete the selected runs. Row selection drives everything. Selected rows become
 * history items or SelectedTimeSeries, toolbar and delete state follow selection changes, and a
 * double click or the analyse button opens the charting frame. Charting and deleting each run as a
 * Job inside a ProgressDialog, and both build a probe dictionary from the project's database
 * settings through X_createDictionary. Table state is saved and restored under one named child
 * config.
 */
package com.talnoro.ghTester.gui.resourceviewer.performancetest;

import com.talnoro.common.Version;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.action.IAction;
import com.talnoro.eclipse.swt.widgets.CommandBar;
import com.talnoro.ghTester.component.ui.actions.ResourceSelection;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.link.DeepLink;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.performance.db.DbDelete;
import com.talnoro.ghTester.performance.model.PerformanceTestHistoryItem;
import com.talnoro.ghTester.performance.model.PerformanceTestHistoryTableModel;
import com.talnoro.ghTester.plotting.PlottingException;
import com.talnoro.ghTester.plotting.gui.PerformanceChartingPanel;
import com.talnoro.ghTester.plotting.gui.model.SelectedTimeSeries;
import com.talnoro.ghTester.plotting.util.resources.ChartingResourceManager;
import com.talnoro.ghTester.project.ProjectDBConnectionFactory;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.results.model.AbstractResultsReader;
import com.talnoro.ghTester.results.model.OracleResultsReader;
import com.talnoro.ghTester.results.ui.ResultsGalleryView;
import com.talnoro.ghTester.results.ui.ResultsTable;
import com.talnoro.ghTester.results.ui.TabularResultsPanel;
import com.talnoro.ghTester.testrun.TestCycleDefinition;
import com.talnoro.ghTester.timeseries.gui.TimeSeriesImporter;
import com.talnoro.ghviewer.dictionary.DictionaryFactoryException;
import com.talnoro.ghviewer.dictionary.IDictionary;
import com.talnoro.ghviewer.dictionary.impl.DictionaryFactoryImpl;
import com.talnoro.jdbc.DbConnectionPool;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.licence.Product;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ListDialog;
import com.talnoro.utils.genericGUI.table.TableSorter;
import com.talnoro.utils.throwable.GHException;
import com.google.common.base.Function;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.lang.NotImplementedException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class PerformanceTestResultsView extends TabularResultsPanel<PerformanceTestHistoryItem> implements ResultsGalleryView {

	private static final long serialVersionUID = 1L;
	/**
	 * Name of the child config node that holds this view's table state in saveState and
	 * restoreState.
	 */
	private static final String CONFIG_CONSTANT = "perfTestResultsViewConfig";
	/**
	 * Preferred size of the charting frame; the frame.pack() call in openResultsFrame sizes the
	 * frame from this preferred size.
	 */
	private static final int CHARTING_DLG_WIDTH = 1024;
	private static final int CHARTING_DLG_HEIGHT = 768;

	private final ChartingResourceManager m_resourceManager;
	private final IAction m_deleteAction;

	/**
	 * Define a monitorable to execute while the user waits
	 */
	private static class ChartingDialogMonitor extends Job {

		private final Logger log = Logger.getLogger("com.talnoro.ghTester.plotting.gui.ChartingDialogMonitor");
		/**
		 * Set during run; chartingPanel stays null if the panel could not be built, so callers
		 * read these only after an OK result.
		 */
		private JFrame chartingDialog;
		private PerformanceChartingPanel chartingPanel;

		private final List<SelectedTimeSeries> m_selectedSeries;
		private final EditableResource m_resource;
		private final ChartingResourceManager m_resourceManager;

		public ChartingDialogMonitor(final EditableResource resource, final List<SelectedTimeSeries> selectedSeries,
				ChartingResourceManager resourceManager) {
			super(GHMessages.PerformanceTestResultsView_chartingDialog);
			this.m_selectedSeries = selectedSeries;
			this.m_resource = resource;
			this.m_resourceManager = resourceManager;
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) throws OperationCanceledException {
			final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			this.chartingDialog = new JFrame(GHMessages.PerformanceTestResultsView_charting1);
			// The preferred size is fixed at 1024x768 while setSize below uses 80% of the screen;
			// the later pack() resizes the frame to the preferred size.
			this.chartingDialog.setPreferredSize(new Dimension(PerformanceTestResultsView.CHARTING_DLG_WIDTH, PerformanceTestResultsView.CHARTING_DLG_HEIGHT));
			this.chartingDialog.setTitle(MessageFormat.format(GHMessages.PerformanceTestResultsView_charting2, Version.APP_NAME));
			this.chartingDialog.setIconImage(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/RIT_16.png").getImage());
			this.chartingDialog.setSize(new Double(screenSize.width * 0.8).intValue(), new Double(screenSize.height * 0.8).intValue());
			this.chartingDialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

			try {
				// The panel is sized to 80% of the screen, e.g. 1536x864 on a 1920x1080 display,
				// with the cast dropping any fraction. It also gets the frame itself and a
				// dictionary from X_createDictionary, which is null if dictionary creation failed.
				this.chartingPanel = new PerformanceChartingPanel(this.m_resource.getProject(), this.m_resource, m_selectedSeries, new Dimension(
						(int) (screenSize.width * 0.8), (int) (screenSize.height * 0.8)), m_resourceManager,
						PerformanceTestResultsView.X_createDictionary(this.m_resource.getProject()), this.chartingDialog);

				// Cancellation is checked only once the slow panel construction has finished, so a
				// cancelled run never adds the panel to the frame.
				if (monitor.isCanceled()) {
					throw new OperationCanceledException();
				}
				chartingDialog.add(this.chartingPanel);
			} catch (PlottingException e) {
				( this.log).severe(new StringBuilder("Error Creating Charting Component ").append(e.getMessage()).toString());
				// An ERROR status carrying the exception is what openResultsFrame reports to the
				// user; exceptions other than PlottingException are not caught here.
				return new Status(Status.ERROR, "com.talnoro.ghTester", e.getMessage(), e);
			}

			return Status.OK_STATUS;
		}

		public PerformanceChartingPanel getChartingPanel() {
			return this.chartingPanel;
		}

		public JFrame getChartingDialog() {
			return this.chartingDialog;
		}
	}

	/**
	 * Non-static because run reads the view's current project, resource and table selection when
	 * the job executes, not when it is created. It deletes the selected history items through the
	 * given pool, then reads the performance history again on a borrowed connection.
	 */
	private class DeleteResultsJob extends Job {

		private final DbConnectionPool m_conPool;

		public DeleteResultsJob(DbConnectionPool conPool) {
			super(GHMessages.PerformanceTestResultsView_deleteResult);

			m_conPool = conPool;
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			IDictionary dictionary = X_createDictionary(getProject());
			// Without a dictionary the delete cannot go ahead, so the job fails by exception here
			// instead of returning a status.
			if (dictionary == null) {
				throw new RuntimeException(GHMessages.PerformanceTestResultsView_errCreatingDictionary);
			}
			Connection con = null;
			try {
				DbDelete.deletePerformanceTestInstances(m_conPool, X_getTestHistoryItems(), dictionary, monitor);
				con = m_conPool.getConnection();
				AbstractResultsReader.getPerformanceHistory(con, getResource().getID(), getProject());
			} catch (Exception e) {
				return new Status(Status.ERROR, "com.talnoro.ghTester", e.getMessage(), e);
			} finally {
				// The connection goes back to the pool even on failure; con is still null if the
				// failure came before it was borrowed.
				if (con != null) {
					m_conPool.releaseConnection(con);
				}
			}
			return Status.OK_STATUS;
		}
	}

	/**
	 * Opens a standalone charting frame for the given series, or, when the product check is true,
	 * only lists their execution IDs. The frame is built inside a job run by a ProgressDialog, and
	 * the job's result is checked before the frame is touched.
	 */
	public static void openResultsFrame(Component parent, final ChartingResourceManager manager, EditableResource resource, List<SelectedTimeSeries> series) {
		if (Product.getProduct().isHCL()) {
			showNoChartsDialog(parent, series);
			return;
		}

		final ChartingDialogMonitor monitor = new PerformanceTestResultsView.ChartingDialogMonitor(resource, series, manager);
		final ProgressDialog progressDialog = new ProgressDialog(parent, new JobInfo(GHMessages.PerformanceTestResultsView_processingResult, GHMessages.PerformanceTestResultsView_executingQuery, GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/RIT_48.png")));
		progressDialog.invokeAndWait(monitor);

		// ERROR results show the job's exception in an error dialog; any other non-OK result, such
		// as a cancel, returns quietly without showing the frame.
		if (monitor.getResult().getSeverity() == IStatus.ERROR) {
			GeneralGUIUtils.showErrorWithTitle(MessageFormat.format(GHMessages.PerformanceTestResultsView_anErrOccured, monitor.getResult().getException()), GHMessages.PerformanceTestResultsView_ghError, GeneralGUIUtils.getWindowForParent(parent));
			return;
		}

		if (!monitor.getResult().isOK()) return;

		final PerformanceChartingPanel content = monitor.getChartingPanel();
		final JFrame frame = monitor.getChartingDialog();
		frame.setLocationRelativeTo(null);
		// Ties the panel's life to the window: init runs once the window opens, and dispose runs
		// on both the closing and the closed events. It is attached before setVisible so the first
		// windowOpened event is not missed.
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				content.init();
			}

			@Override
			public void windowClosing(WindowEvent e) {
				windowClosed(e);
			}

			@Override
			public void windowClosed(WindowEvent e) {
				content.dispose();
			}
		});

		frame.pack();
		frame.setVisible(true);
	}

	private static void showNoChartsDialog(Component parent, List<SelectedTimeSeries> series) {
		// Shows each series' execution ID as a plain decimal string in a list dialog, e.g. an ID
		// of 42 appears as "42".
		ListDialog.create(parent, GHMessages.PerformanceTestResultsView_noChartsTitle, GHMessages.PerformanceTestResultsView_noChartsText, series, new Function<SelectedTimeSeries, String>() {

			@Override
			public String apply(SelectedTimeSeries selectedSeries) {
				return Long.toString(selectedSeries.getExecutionID());
			}

		}).setVisible(true);
	}

	public PerformanceTestResultsView(Component parent, Project project, ChartingResourceManager resourceManager) {
		super(parent, project);
		this.m_resourceManager = resourceManager;
		// run delegates to runWithEvent with no event, so both ways of invoking the action end in
		// X_deleteResults.
		this.m_deleteAction = new Action() {
			@Override
			public void run() {
				runWithEvent(null);
			}

			@Override
			public void runWithEvent(ActionEvent event) {
				X_deleteResults();
			}};
	}

	/**
	 * Does nothing when no row is selected. Each confirmed delete builds its own connection pool
	 * from the project's parameters, and closes it once the delete has run.
	 */
	private void X_deleteResults() {
		if (getResultsTable().getSelectedRowCount() > 0) {
			int option = GeneralGUIUtils.showConfirmYesNo(GHMessages.PerformanceTestResultsView_areYouWishToDelete, GHMessages.PerformanceTestResultsView_delete, this);
			// JOptionPane.OK_OPTION and YES_OPTION share the value 0, so this matches a Yes
			// answer.
			if (option == JOptionPane.OK_OPTION) {
				DbConnectionPool pool = new DbConnectionPool(getProject().getProjectDefinition().getDatabaseConnectionPoolParameters(), new ProjectDBConnectionFactory(getProject()));

				DeleteResultsJob deleteResultsMonitorable = new DeleteResultsJob(pool);
				final ProgressDialog progressDialog = new ProgressDialog(this, new JobInfo(GHMessages.PerformanceTestResultsView_deletingSelectedResult1, GHMessages.PerformanceTestResultsView_deletingSelectedResult2, GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/RIT_48.png")));
				progressDialog.invokeAndWait(deleteResultsMonitorable);
				// The pool is closed only after invokeAndWait returns, because the job borrows
				// connections from it while it runs.
				pool.close();
				if (!deleteResultsMonitorable.getResult().isOK()) {
					GeneralGUIUtils.showError(GHMessages.PerformanceTestResultsView_errDeletingResult, this);
				}
				// The table is refreshed whether or not the delete succeeded, so it shows whatever
				// the database now holds.
				refresh();
			}
		}
	}

	/**
	 * Reached from the analyse button and from a double click; with no selected rows it does
	 * nothing.
	 */
	private void X_analyseResults() {
		if (getResultsTable().getSelectedRowCount() > 0) {
			List<SelectedTimeSeries> series = getSelectedTimeSeries();

			openResultsFrame(this, m_resourceManager, getResource(), series);
		}
	}

	/**
	 * Maps each selected table row to its backing history item, in selection order; an empty
	 * selection yields an empty list. Column -1 is passed to getValueAt to obtain the row's item
	 * instead of a cell value.
	 */
	private List<PerformanceTestHistoryItem> X_getTestHistoryItems() {
		int[] indexes = this.getResultsTable().getSelectedRows();
		List<PerformanceTestHistoryItem> items = new ArrayList<PerformanceTestHistoryItem>();

		for (int i = 0; i < indexes.length; i++) {
			items.add( (PerformanceTestHistoryItem) this.getResultsTable().getModel()
			.getValueAt(indexes[i], -1));
		}
		return items;
	}

	/**
	 * Builds one SelectedTimeSeries per selected row. Each holds the item's id, its start and end
	 * times in epoch milliseconds, this view's resource id and display path, and the item's saved
	 * probe state.
	 */
	private synchronized List<SelectedTimeSeries> getSelectedTimeSeries() {
		int[] indexes = this.getResultsTable().getSelectedRows();
		List<SelectedTimeSeries> timeSeries = new ArrayList<SelectedTimeSeries>();

		for (int i = 0; i < indexes.length; i++) {
			final PerformanceTestHistoryItem item = (PerformanceTestHistoryItem) this.getResultsTable().getModel().getValueAt(indexes[i], -1);
			long id = item.getId().longValue();

			Config probeConfig = item.saveProbeState();
			long startTime = item.getStartTime().getTime();
			long endTime = item.getEndTime().getTime();
			timeSeries.add(new SelectedTimeSeries(startTime, endTime, id,
					this.getResource().getID(),
					this.getResource().getProject().getApplicationModel().getItem(getResource().getID()).getDisplayPath(),
					probeConfig));
		}

		return timeSeries;
	}

	/**
	 * Copies the project's database connection settings into a config in ALL_PROBES mode, then
	 * creates a dictionary that also receives the project's connection pool. Either failure is
	 * logged at SEVERE and null is returned, so callers must handle null.
	 */
	private static IDictionary X_createDictionary(Project project) {
		try {
			DbConnectionPoolParameters connectionParms = project.getProjectDefinition().getDatabaseConnectionPoolParameters();

			SimpleXMLConfig dictConfig = new SimpleXMLConfig();
			dictConfig.set("configMode", "ALL_PROBES");
			dictConfig.set("dbURL", connectionParms.getURL());
			dictConfig.set("dbDriver", connectionParms.getDriverClass());
			dictConfig.set("dbUser", connectionParms.getUser());
			dictConfig.set("dbPassword", connectionParms.getPassword().getPassword());
			dictConfig.set("maxConnections", connectionParms.getResolvedMaxConnections());

			return new DictionaryFactoryImpl().createDictionaryInstance(dictConfig, project.getDbConnectionPool());
		} catch (DictionaryFactoryException exception) {
			Logger.getLogger(PerformanceTestResultsView.class.getName()).log(Level.SEVERE, null, exception);
		} catch (GHException exception) {
			Logger.getLogger(PerformanceTestResultsView.class.getName()).log(Level.SEVERE, null, exception);
		}
		return null;
	}

	/**
	 * Uses only the first selected item; the import button is enabled only when exactly one row is
	 * selected, which keeps the list from being empty here.
	 */
	private void X_importTimeSeries() {
		PerformanceTestHistoryItem item = X_getTestHistoryItems().get(0);
		TimeSeriesImporter.run(GeneralGUIUtils.getWindowForParent(this), getProject(), item.getId().longValue(), item.getStartTime().getTime(), item.getEndTime().getTime());
	}

	@Override
	protected void getToolBarContributions(CommandBar toolBar) {

		final javax.swing.Action analyseAction = new AbstractAction(GHMessages.PerformanceTestResultsView_analyse1, GeneralGUIUtils.getIcon("com/talnoro/ghTester/report/chart16.png")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				X_analyseResults();
			}
		};
		analyseAction.putValue(javax.swing.Action.SHORT_DESCRIPTION, GHMessages.PerformanceTestResultsView_analyse2);
		// Initial enabled states follow the selection present when the toolbar is built; the
		// listener below keeps them current.
		analyseAction.setEnabled(!getResultsTable().getSelectionModel().isSelectionEmpty());

		final javax.swing.Action importTimeSeriesDataAction = new AbstractAction(GHMessages.PerformanceTestResultsView_importTimeSeries1, GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/Import16.gif")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				X_importTimeSeries();
			}
		};
		importTimeSeriesDataAction.putValue(javax.swing.Action.SHORT_DESCRIPTION, GHMessages.PerformanceTestResultsView_importTimeSeries2);
		importTimeSeriesDataAction.setEnabled(X_getTestHistoryItems().size() == 1);

		getResultsTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Intermediate events while a selection is still being dragged are skipped, so
				// states are recomputed once per finished selection change.
				if (!e.getValueIsAdjusting()) {
					ListSelectionModel selectionModel = (ListSelectionModel)e.getSource();
					boolean enabled = !selectionModel.isSelectionEmpty();
					// Old and new values are always opposite, so deleteProperty listeners are
					// notified on every final event; e.g. clearing the selection fires true to
					// false.
					firePropertyChange("deleteProperty", !enabled, enabled);
					analyseAction.setEnabled(!selectionModel.isSelectionEmpty());
					importTimeSeriesDataAction.setEnabled(X_getTestHistoryItems().size() == 1);
				}
			}
		});

		toolBar.add(analyseAction);
		toolBar.add(importTimeSeriesDataAction);

	}

	/**
	 * Selected rows are view indexes; modelIndex converts them through the sorter so the resource
	 * id is read from the matching unsorted model row.
	 */
	@Override
	protected List<String> getSelectedResourceIds() {
		List<String> resourceIds = new ArrayList<String>();
		ResultsTable table = getResultsTable();
		int[] selectedRows = table.getSelectedRows();
		for (int row : selectedRows) {
			resourceIds.add(((PerformanceTestHistoryTableModel)table.getTableModel()).getResourceId(((TableSorter)table.getModel()).modelIndex(row)));
		}
		return resourceIds;
	}

	@Override
	protected void setModel(JTable resultTable, List<PerformanceTestHistoryItem> history) {
		resultTable.setModel(new PerformanceTestHistoryTableModel(history));
	}

	@Override
	protected HistoryItems<PerformanceTestHistoryItem> getHistoryItems() {
		// Reads the history for the current resource each time get is called, using the connection
		// the caller supplies.
		return new HistoryItems<PerformanceTestHistoryItem>() {
			@Override
			public List<PerformanceTestHistoryItem> get(Connection connection) throws GHException {
				return OracleResultsReader.getPerformanceHistory(connection, getResource().getID(), getProject());
			}
		};
	}

	@Override
	protected String getToolTipForBacking(Object rowBacking) {
		// The tooltip for a row is the run's id.
		return ( (PerformanceTestHistoryItem) rowBacking).getId().toString();
	}

	@Override
	protected void contributeColumnComparator(TableSorter sorter) {
		// The end-time comparator is registered with its own class as the key.
		sorter.setColumnComparator( PerformanceTestHistoryTableModel.EndTimeComparator.class,  new PerformanceTestHistoryTableModel.EndTimeComparator());
	}

	@Override
	protected void doMousePressed(JTable resultTable, MouseEvent e) {
		// Only a left-button double click opens the charts; other presses are ignored.
		if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
			X_analyseResults();
		}
	}

	@Override
	public EditableResource getResource() {
		return super.getResource();
	}

	@Override
	public void setResource(EditableResource resource) {
		super.setResource(resource);
	}

	@Override
	public ResourceSelection getSelection() {
		return super.get();
	}

	@Override
	public JComponent getBodyComponent() {
		// The whole view is the body; getHeadComponent supplies no separate header.
		return this;
	}

	@Override
	public JComponent getHeadComponent() {
		return null;
	}

	@Override
	public void saveState(Config config) {
		// Table state goes into a new child named by CONFIG_CONSTANT, which is then attached to
		// the given config.
		Config perfTestResultsViewConfig = config.createNew(CONFIG_CONSTANT);
		getResultsTable().saveState(perfTestResultsViewConfig);
		config.addChild(perfTestResultsViewConfig);
	}

	@Override
	public void restoreState(Config config) {
		Config perfTestResultsViewConfig = config.getChild(CONFIG_CONSTANT);
		// A config without that child leaves the table's current state unchanged.
		if (perfTestResultsViewConfig != null) {
			getResultsTable().restoreState(perfTestResultsViewConfig);
		}
	}

	@Override
	public void setSelection(DeepLink link) {
		throw new NotImplementedException();
	}

	@Override
	public IAction getDeleteAction() {
		return m_deleteAction;
	}

	@Override
	public TestCycleDefinition getTestCycle() {
		// Performance results are not tied to a test cycle, so none is reported.
		return null;
	}

	@Override
	public void setTestCycle(TestCycleDefinition testCycle) {
		// ignore this for performance test results
	}
}
