/*
 * Builds a Swing panel with a toolbar and a table in which the user gathers executed suite
 * scenario results for unified reporting. createContents must run first: it stores the parent
 * panel and creates the model, table and actions that the other methods read. Items arrive either
 * through setSuiteId, which loads one suite's runs, or through the select action, which opens
 * SelectSuiteRunsDialog, filters runs by date range and optionally by the current user's execution
 * ids from SQL, then appends only rows not already present. After items are added,
 * published-status lookups against the unified reporting server are queued on the AWT event queue
 * and repaint the table. Adding or deleting rows notifies registered IResultsModifyListener
 * instances and refreshes which toolbar actions are enabled.
 */
package com.talnoro.ghTester.unifiedreporting.ui;

import com.talnoro.ghTester.Activator;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.results.model.ExecutedScenarioDetails;
import com.talnoro.ghTester.suite.archive.policies.model.SuiteRunQuerySettings;
import com.talnoro.ghTester.suite.archive.policies.ui.SelectSuiteRunsDialog;
import com.talnoro.ghTester.unifiedreporting.model.URSuiteScenarioDetails;
import com.talnoro.ghTester.unifiedreporting.model.URSuiteScenarioDetailsModel;
import com.talnoro.permission.api.CurrentUser;
import com.talnoro.sql.QueryStatementExecutor;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;
import com.hcl.test.qs.URInstance;
import com.hcl.test.qs.resultsregistry.IPublishedResult;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.sql.DataSource;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;

/**
 * Lets the user pick suite run results to be used for unified reporting.
 */
public abstract class URResultsSelector {
	/**
	 * Replaced with a new instance when rows are deleted, so code must read this field each time
	 * rather than keep an older reference.
	 */
	private URSuiteScenarioDetailsModel m_model;
	private final Project m_project;
	private URSuiteScenarioDetailsTable m_table;
	/**
	 * Set in createContents and used as the owner of every dialog and message box, so it must be
	 * set before any action runs.
	 */
	private JPanel m_parent;

	/**
	 * Collects the execution ids found in the first column of the query
	 * result.
	 */
	private static class QueryExecutor extends
			QueryStatementExecutor<List<Long>> {

		/**
		 * @param datasource
		 * @param sql
		 */
		public QueryExecutor(DataSource datasource, String sql) {
			super(datasource, sql);
		}

		@Override
		protected List<Long> execute(ResultSet rs) throws SQLException {
			// Only the first column of each row is read, and ids keep the row order of the query.
			List<Long> items = Collections
					.synchronizedList(new ArrayList<Long>());

			while (rs.next()) {
				Long executionId = rs.getLong(1);
				if (executionId != null) {
					items.add(executionId);
				}
			}

			return items;
		}
	}

	@FunctionalInterface
	public interface IResultsModifyListener {
		/**
		 * Called with no arguments, so a listener must call getResults to see the current rows.
		 */
		public void modified();
	}

	/**
	 * Kept in registration order; a listener added twice is notified twice.
	 */
	private final Collection<IResultsModifyListener> listeners = new ArrayList<>();

	private Action m_selectAlreadyPublishedAction;

	/**
	 * Each place that installs a new model on the table sets this limit on column 0 again.
	 */
	private final int MAX_WIDTH_COL_ALREADY_PUBLISHED = 50;

	/**
	 * Constructor
	 */
	public URResultsSelector(Project project) {
		// The project supplies the application model, result reader, data source and server
		// settings used throughout.
		m_project = project;
	}

	/**
	 * A null return makes checkAlreadyPublished skip the server lookup, leaving every published
	 * flag unchanged.
	 */
	public abstract String getProjectId();

	/**
	 * Creates the toolbar and the results table.
	 *
	 * @param m_panel
	 * @return
	 */
	public Component createContents(JPanel m_panel) {
		m_parent = m_panel;
		// Begin by creating the toolbar
		JToolBar toolbar = X_createToolbar();

		JPanel main = new JPanel(new BorderLayout());
		main.add(toolbar, BorderLayout.NORTH);
		main.add(createTableComponent(main));
		// Must come after both the toolbar and the table are built, because it reads the actions,
		// the table's selection model and m_model.
		X_updateButtons();

		return main;
	}

	/**
	 * Shows the suite run selection dialog and queries the matching items.
	 *
	 * @param parent
	 * @return the matching items, or null if the dialog was cancelled
	 */
	private List<URSuiteScenarioDetails> selectSuiteRunSettings(
			Component parent) {
		// Stays null when the dialog is cancelled, while an empty list means nothing matched;
		// selectSuiteRuns handles the two cases differently.
		List<URSuiteScenarioDetails> ret = null;

		final SelectSuiteRunsDialog dlg = new SelectSuiteRunsDialog(
				SwingUtilities.getWindowAncestor(parent), m_project);
		dlg.setVisible(true);
		if (!dlg.wasCancelled()) {
			ret = X_querySuiteScenarioDetails(parent, dlg.getSelection());
		}

		return ret;
	}

	/**
	 * Adds the suite runs chosen by the user to the model.
	 */
	private void selectSuiteRuns() {
		// A null result does nothing; an empty result shows an information message and leaves the
		// model untouched.
		List<URSuiteScenarioDetails> items = selectSuiteRunSettings(m_parent);

		if (items != null) {
			if (items.size() == 0) {
				JOptionPane.showMessageDialog(m_parent,
						GHMessages.ResultsSelector_No_TestSuiteRun_Found,
						GHMessages.URBulkPublishDialog_Title,
						JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			// Copies the current rows so they keep their order and new rows are appended after
			// them.
			List<URSuiteScenarioDetails> newValues = new ArrayList<URSuiteScenarioDetails>();
			for (URSuiteScenarioDetails d : m_model.getValues()) {
				newValues.add(d);
			}

			// Drops query results equal to a row already shown; for example, with rows A and B and
			// a query returning B and C, only C is appended.
			items = items.stream().filter(s -> !newValues.contains(s))
					.collect(Collectors.toList());

			// The lookup is queued, so it runs after setSuiteScenarioDetails below and sets flags
			// on the same objects that are then in the model.
			checkAlreadyPublished(items);

			for (URSuiteScenarioDetails item : items) {
				newValues.add(item);
			}
			m_model.setSuiteScenarioDetails(newValues);
			notifySelectionChanged();
			X_updateButtons();
		}
	}

	/**
	 * Marks the items that have already been published.
	 *
	 * @param details
	 */
	private void checkAlreadyPublished(
			final Collection<URSuiteScenarioDetails> details) {
		// Deferred with invokeLater, so the server lookups and the repaint run on the AWT event
		// queue after the caller has finished updating the model.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				String projectId = getProjectId();
				if (projectId == null) {
					return;
				}
				URInstance instance;
				try {
					// The server URL comes from the project's automation server settings; a
					// malformed URL or URI stops the whole pass, is logged and skips the repaint.
					instance = new URInstance(new URL(URUtils
							.getUnifiedReportingURL(m_project
									.getProjectDefinition()
									.getServerSettings()
									.getAutomationServerSettings())));
					for (URSuiteScenarioDetails item : details) {
						String testId = item.getResult().getTestId();
						Date startDate = item.getResult().getStartDate();
						// An IOException for one item is logged and the loop goes on, leaving that
						// item's flag as it was.
						try {
							IPublishedResult result = instance
									.getResultsRegistry().getResult(projectId,
											testId, startDate,
											new NullProgressMonitor());
							// The item counts as published when the registry returns a result for
							// this project id, test id and start date.
							item.getResult().setAlreadyPublished(result != null);
						} catch (IOException e) {
							Activator
									.getDefault()
									.getLog()
									.log(new Status(Status.ERROR,
											"com.talnoro.ghTester", e.getMessage(),
											e));
						}
					}
					// Repaint is needed because flags are changed on the items directly, with no
					// model event; the buttons are refreshed so select-published can become
					// enabled.
					m_table.repaint();
					X_updateButtons();
				} catch (MalformedURLException | URISyntaxException e) {
					Activator
							.getDefault()
							.getLog()
							.log(new Status(Status.ERROR, "com.talnoro.ghTester",
									e.getMessage(), e));
				}

			}
		});
	}

	/**
	 * Creates the toolbar
	 */
	private JToolBar X_createToolbar() {

		// Create the select action
		m_selectAction = new AbstractAction(null,
				ImageRegistry.getImage(SharedImages.VIEW)) {
			@Override
			public void actionPerformed(ActionEvent e) {
				selectSuiteRuns();
			}
		};
		// The action has a null name, so its toolbar button shows only the icon and this tooltip.
		m_selectAction.putValue(AbstractAction.SHORT_DESCRIPTION,
				GHMessages.ResultsSelector_SelectTheSuiteRunHistoryItems);

		// Create the delete action
		m_deleteAction = new AbstractAction(
				GHMessages.SuiteRunHistoryPanel_Delete_Action,
				ImageRegistry.getImage(SharedImages.DELETE_2)) {
			@Override
			public void actionPerformed(ActionEvent e) {
				X_deleteSelectedSuiteRun();
			}
		};
		m_deleteAction.putValue(AbstractAction.SHORT_DESCRIPTION,
				GHMessages.ResultsSelector_RemoveSelected);

		// Create the delete all action
		m_deleteAllAction = new AbstractAction(
				GHMessages.SuiteRunHistoryPanel_Delete_All_Action,
				ImageRegistry.getImage(SharedImages.DELETE_2_ALL)) {
			@Override
			public void actionPerformed(ActionEvent e) {
				X_deleteAllSuiteRuns();
			}
		};
		m_deleteAllAction.putValue(AbstractAction.SHORT_DESCRIPTION,
				GHMessages.ResultsSelector_RemoveAll);

		// Select already published
		m_selectAlreadyPublishedAction = new AbstractAction(
				GHMessages.ThirdPartyWizardPanel_selectAll,
				GeneralGUIUtils.getIcon("com.talnoro.ghTester", SELECT_PUBLISHED_ACTION_ICON_PATH)) {
			@Override
			public void actionPerformed(ActionEvent e) {
				X_selectAlreadyPublished();
			}
		};
		m_selectAlreadyPublishedAction
				.putValue(AbstractAction.SHORT_DESCRIPTION,
						GHMessages.ThirdPartyWizardPanel_selectAll);

		m_tagAction = new AbstractAction(GHMessages.ResultSelector_TAG_ACTION,
				GeneralGUIUtils.getIcon("com.talnoro.ghTester", TAG_ACTION_ICON_PATH)) {
			@Override
			public void actionPerformed(ActionEvent e) {
				X_tagRuns();
			}
		};
		m_tagAction.putValue(AbstractAction.SHORT_DESCRIPTION,
				GHMessages.ResultSelector_TAG_ACTION);

		// Not floatable, so the toolbar cannot be dragged out of the panel.
		JToolBar toolbar = new JToolBar();
		toolbar.setFloatable(false);

		// Selection actions come first, then the two delete actions, then tagging, with separators
		// between the groups.
		toolbar.add(m_selectAction);
		toolbar.add(m_selectAlreadyPublishedAction);
		toolbar.addSeparator();
		toolbar.add(m_deleteAction);
		toolbar.add(m_deleteAllAction);
		toolbar.addSeparator();
		toolbar.add(m_tagAction);

		return toolbar;
	}

	/**
	 * Resolved through GeneralGUIUtils.getIcon under the plugin id given with it in
	 * X_createToolbar.
	 */
	public static String TAG_ACTION_ICON_PATH = "com/talnoro/ghTester/ur/urlabel16.png";

	public static String SELECT_PUBLISHED_ACTION_ICON_PATH = "com/talnoro/ghTester/ur/selectpublished.png";

	private AbstractAction m_deleteAction;

	private AbstractAction m_deleteAllAction;

	private AbstractAction m_selectAction;

	private AbstractAction m_tagAction;

	private void X_tagRuns() {
		// The input dialog returns null when cancelled; cancelled or empty input changes nothing.
		String np = JOptionPane.showInputDialog(m_parent,
				GHMessages.ResultsSelector_EnterTagsMessage,
				GHMessages.ResultsSelector_EnterTagsTitle,
				JOptionPane.PLAIN_MESSAGE);
		if (np != null && !np.isEmpty()) {
			// Trims the whole input, splits it on TAGS_SEPARATOR, drops empty pieces and then
			// trims each remaining piece.
			List<String> addedTags = Arrays
					.asList(np.trim().split(
							URSuiteScenarioDetailsModel.TAGS_SEPARATOR))
					.stream().filter(tag -> tag.length() > 0)
					.map(item -> item.trim()).collect(Collectors.toList());

			// Each selected row gets the same tags appended after its existing ones; tags already
			// present are not removed or merged.
			for (int row : m_table.getSelectedRows()) {
				URSuiteScenarioDetails result = m_model.getItemAt(row);
				List<String> tags = result.getResult().getTags();
				if (tags == null) {
					tags = new ArrayList<>();
				}
				tags.addAll(addedTags);
				// Written back at column 5 through setValueAt, so the model stores the list even
				// when a new list was created above.
				m_model.setValueAt(tags, row, 5);
			}

			// One data-changed event is fired after all rows are updated; results listeners are
			// not notified of tag changes.
			m_model.fireTableDataChanged();
		}
	}

	/**
	 * Callback that deletes all the items.
	 */
	private void X_deleteAllSuiteRuns() {
		// A fresh empty model replaces the old one, so the column width limit must be set again.
		m_model = new URSuiteScenarioDetailsModel();
		m_table.setModel(m_model);
		m_table.getColumnModel().getColumn(0)
				.setMaxWidth(MAX_WIDTH_COL_ALREADY_PUBLISHED);
		notifySelectionChanged();
		X_updateButtons();
	}

	/**
	 * Callback that deletes the selected items.
	 */
	private void X_deleteSelectedSuiteRun() {
		// Array positions match table row indexes here, so selected rows are set to null and then
		// skipped; for rows A, B, C with row 1 selected, A and C remain.
		URSuiteScenarioDetails[] items = m_model.getValues();
		for (int row : m_table.getSelectedRows()) {
			items[row] = null;
		}

		List<URSuiteScenarioDetails> keep = new ArrayList<>();
		for (URSuiteScenarioDetails detail : items) {
			if (detail != null) {
				keep.add(detail);
			}
		}

		// Installing a new model clears the table selection, and the width limit on column 0 is
		// set again afterwards.
		URSuiteScenarioDetailsModel newModel = new URSuiteScenarioDetailsModel();

		newModel.setSuiteScenarioDetails(keep);
		m_model = newModel;
		m_table.setModel(m_model);
		m_table.getColumnModel().getColumn(0)
				.setMaxWidth(MAX_WIDTH_COL_ALREADY_PUBLISHED);
		notifySelectionChanged();
		X_updateButtons();
	}

	/**
	 * Linear search using equals; returns -1 when no row matches.
	 */
	private int getRowIndexForValue(URSuiteScenarioDetails value) {
		for (int i = 0; i < m_table.getRowCount(); i++) {
			if (m_model.getItemAt(i).equals(value)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Adds each published row to the current selection without clearing rows already selected.
	 */
	private void X_selectAlreadyPublished() {
		for (URSuiteScenarioDetails detail : m_model.getValues()) {
			if (detail.getResult().isAlreadyPublished()) {
				int row = getRowIndexForValue(detail);
				m_table.getSelectionModel().addSelectionInterval(row, row);
			}
		}
	}

	/**
	 * Stops at the first published item.
	 */
	private boolean hasAlreadyPublishedResults() {
		for (URSuiteScenarioDetails detail : m_model.getValues()) {
			if (detail.getResult().isAlreadyPublished()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Updates the statuses of the buttons.
	 */
	private void X_updateButtons() {
		// Delete and tag need a selection, delete-all needs at least one row, and select-published
		// needs at least one published item.
		m_deleteAction.setEnabled(!m_table.getSelectionModel()
				.isSelectionEmpty());
		m_deleteAllAction.setEnabled(m_model.getRowCount() > 0);
		m_tagAction.setEnabled(!m_table.getSelectionModel()
				.isSelectionEmpty());
		m_selectAlreadyPublishedAction.setEnabled(hasAlreadyPublishedResults());
	}

	/**
	 * Create the component that will hold the table.
	 *
	 * @param parent
	 * @return
	 */
	private Component createTableComponent(Component parent) {
		// The model and table exist only from here on, so nothing that reads them may run before
		// createContents.
		m_model = new URSuiteScenarioDetailsModel();
		m_table = new URSuiteScenarioDetailsTable(m_project, m_model);
		// With reordering off, view column 0 stays the column whose width is limited below.
		m_table.getTableHeader().setReorderingAllowed(false);
		m_table.getSelectionModel().setSelectionMode(
				ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Every selection change refreshes which actions are enabled.
		m_table.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					@Override
					public void valueChanged(ListSelectionEvent e) {
						X_updateButtons();
					}
				});

		m_table.getColumnModel().getColumn(0)
				.setMaxWidth(MAX_WIDTH_COL_ALREADY_PUBLISHED);

		// Create an action that will map to the delete key.
		final KeyStroke delete = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);

		// Map the delete keystroke to the action
		m_table.getInputMap(JComponent.WHEN_FOCUSED).put(delete,
				GHMessages.SuiteRunHistoryPanel_deleteSelection);

		// The same message string is the key in both the input map and the action map, linking the
		// Delete key to this action while the table has focus; with no selection it does nothing.
		m_table.getActionMap().put(
				GHMessages.SuiteRunHistoryPanel_deleteSelection,
				new AbstractAction() {
					@Override
					public void actionPerformed(ActionEvent e) {
						if (m_table.getSelectedRowCount() > 0) {
							X_deleteSelectedSuiteRun();
						}
					}
				});

		JScrollPane scrollPane = new JScrollPane(m_table);

		return scrollPane;
	}

	/**
	 * Loads the runs of the given suite, or lets the user select suite runs
	 * when no suite is given.
	 *
	 * @param suiteId
	 * @param scenario
	 */
	public void setSuiteId(String suiteId, ExecutedScenarioDetails scenario) {
		// Get the items
		if (suiteId != null) {
			// With a suite id, the model's rows are replaced by that suite's runs, and a publish
			// check is queued for all of them.
			m_model.setSuiteScenarioDetails(X_getSuiteScenarioDetailsItems(
					m_parent, suiteId, scenario));
			checkAlreadyPublished(Arrays.asList(m_model.getValues()));
			notifySelectionChanged();
		} else {
			// Without a suite id, the selection dialog is queued so it opens only after the
			// current call returns.
			EventQueue.invokeLater(new Runnable() {
				@Override
				public void run() {
					selectSuiteRuns();
				}
			});
		}
		X_updateButtons();
	}

	/**
	 * Gets a list of {@link URSuiteScenarioDetails} items for the suite.
	 *
	 * @param parent
	 * @param suiteId
	 * @param scenario
	 * @return
	 */
	private List<URSuiteScenarioDetails> X_getSuiteScenarioDetailsItems(
			Component parent, String suiteId, ExecutedScenarioDetails scenario) {
		// Callers in this class always pass a non-null id.
		if (suiteId == null) {
			return null;
		}

		IApplicationItem tsuite = m_project.getApplicationModel().getItem(
				suiteId);
		// Errors reported to the callback are ignored.
		List<ExecutedScenarioDetails> scenarii = m_project.getResultReader()
				.getExecutedSuiteDetailsOfApplicationModelItem(tsuite,
						m_project, exception -> {
						});
		// With a scenario, only runs whose execution id equals the scenario's are kept, and runs
		// with a null duration are always dropped; for scenario id 7 and runs 5 and 7, only run 7
		// remains if its duration is set.
		List<URSuiteScenarioDetails> items = scenarii.stream()
				.filter(i -> scenario != null ? scenario.getExecutionId()
						.equals(i.getExecutionId()) : true)
				.filter(i -> i.getDuration() != null)
				.map(i -> new URSuiteScenarioDetails(tsuite, i))
				.collect(Collectors.toList());

		// An empty result becomes Collections.emptyList(), which cannot be modified.
		if (items == null || items.size() < 1) {
			items = Collections.emptyList();
		}

		return items;
	}

	/**
	 * Performs the query.
	 *
	 * @param monitor
	 * @return
	 * @throws SQLException
	 */
	private List<Long> X_doQuery(IProgressMonitor monitor) throws SQLException {
		// Single quotes in the user name are doubled before it is placed inside the quoted
		// literal, so ab'c becomes ab''c.
		String userName = CurrentUser.getInstance().getUserName();
		StringBuilder sb = new StringBuilder();
		sb.append(
				"select yy.execution_id from detail_execution yy where yy.username = '")
				.append(userName == null ? null : userName.replace("'", "''"))
				.append("'");

		// The ids returned are compared against each item's first test execution ids in
		// X_querySuiteScenarioDetails.
		return new QueryExecutor(m_project.getProjectDefinition()
				.createDataSource(), sb.toString()).execute();
	}

	/**
	 * Gets the list of {@link URSuiteScenarioDetails} items which is the
	 * meta-data for a suite scenario.
	 *
	 * @param parent
	 * @param settings
	 * @return
	 */
	private List<URSuiteScenarioDetails> X_querySuiteScenarioDetails(
			Component parent, SuiteRunQuerySettings settings) {
		List<URSuiteScenarioDetails> ret = new ArrayList<URSuiteScenarioDetails>();
		// Every suite chosen in the dialog is loaded and then filtered by the date settings.
		for (String sid : settings.getSuiteIds()) {
			ret.addAll(X_getSuiteScenarioDetailsItems(parent, sid, null)
					.stream()
					.filter(item -> {
						// A run must start strictly after the start setting; a run starting
						// exactly at it, say 1000 ms against 1000 ms, is excluded.
						if (settings.getStartDate() != null
								&& item.getResult().getStartDate().getTime() <= settings
										.getStartDate()) {
							return false;
						}
						// A run is kept only if it ends before the end setting plus 86,400,000 ms;
						// with an end date of midnight, a run ending at 23:00 that day (82,800,000
						// ms later) is kept.
						if (settings.getEndDate() != null
								&& item.getResult().getStartDate().getTime()
										+ item.getResult().getDuration() >= settings
										.getEndDate() + 24 * 60 * 60 * 1000) {
							// add 24 hours to the end date because it is not
							// inclusive
							return false;
						}
						return true;
					}).collect(Collectors.toList()));
		}

		// Keeps runs sharing any first test execution id with the user's ids; if the query fails,
		// the error is logged and the unfiltered list is returned.
		if (settings.isRunOnlyByMe()) {
			try {
				List<Long> userExecutionIds = X_doQuery(new NullProgressMonitor());
				ret = ret
						.stream()
						.filter(i -> i.getFirstTestExecutionId().stream()
								.anyMatch(userExecutionIds::contains))
						.collect(Collectors.toList());
			} catch (SQLException e) {
				Activator
						.getDefault()
						.getLog()
						.log(new Status(Status.ERROR, "com.talnoro.ghTester",
								e.getMessage(), e));
			}
		}
		return ret;
	}

	/**
	 * Returns the selected results.
	 *
	 * @return
	 */
	public List<URSuiteScenarioDetails> getResults() {
		// Arrays.asList gives a fixed-size list, so adding or removing through it throws.
		return Arrays.asList(m_model.getValues());
	}

	/**
	 * Add a listener.
	 *
	 * @param listener
	 */
	public void addResultsChangedListener(IResultsModifyListener listener) {
		listeners.add(listener);
	}

	/**
	 * Remove a listener.
	 *
	 * @param listener
	 */
	public void removeResultsChangedListener(IResultsModifyListener listener) {
		listeners.remove(listener);
	}

	private void notifySelectionChanged() {
		// Listeners run in registration order on the calling thread.
		for (IResultsModifyListener listener : listeners) {
			listener.modified();
		}
	}
}
