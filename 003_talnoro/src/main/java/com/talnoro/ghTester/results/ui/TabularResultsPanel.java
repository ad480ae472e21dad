/*
 * Shows a table of results loaded from the project database for the current resource, with a
 * toolbar above it, and rebuilds the whole view each time the resource is set or Refresh is
 * pressed. A refresh saves the table's state, then `X_build` replaces every child and calls
 * `buildResultComponent`. That method opens a short-lived connection pool, runs `LoadResultsJob`
 * under a modal progress dialog, and hands the rows to the subclass's `setModel`. Renderers,
 * column tweaks and comparators are applied in that order. Subclasses supply the loader, the
 * model, the selected IDs and the tooltips, and may hook mouse events, toolbar items and
 * comparators.
 */
package com.talnoro.ghTester.results.ui;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eclipse.swt.widgets.CommandBar;
import com.talnoro.ghTester.component.ui.actions.ResourceSelection;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ProjectDBConnectionFactory;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.jobs.JobState;
import com.talnoro.jdbc.DbConnectionPool;
import com.talnoro.lang.Provider;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.progressmonitor.ProgressDialogBuilder;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;
import com.talnoro.utils.genericGUI.table.TableSorter;
import com.talnoro.utils.throwable.GHException;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public abstract class TabularResultsPanel<T> extends JPanel implements Provider<ResourceSelection>
{
	private final Component m_parentComponent;
	private final Project m_project;
	private final ResultsTable m_resultsTable = new ResultsTable();
	private EditableResource m_resource;

	/**
	 * Mouse presses are forwarded with the table and releases without it, so subclasses can react
	 * through the two no-op hooks.
	 */
	public TabularResultsPanel(Component parent, Project project)
	{
		m_parentComponent = parent;
		m_project = project;

		m_resultsTable.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				doMousePressed(m_resultsTable, e);
			};
			public void mouseReleased(MouseEvent e) {
				doMouseReleased(e);
			};
		});
	}

	@Override
	public ResourceSelection get() {
		return new ResourceSelection() {

			@Override
			public boolean isSelectionEmpty() {
				// Empty only when no row is selected and no resource is set.
				if(getResultsTable().getSelectedRow() == -1 && getResource() == null){
					return true;
				}
				return false;
			}

			@Override
			public List<String> getSelectedResourceIDs() {
				List<String> resourceIds = new ArrayList<String>();
				ResultsTable table = getResultsTable();
				// Selected rows take precedence; only with no row selected does the panel's own
				// resource ID become the single entry.
				if (table.getSelectedRowCount() != 0){
					resourceIds.addAll(getSelectedResourceIds());
				}else{
					resourceIds.add(getResource().getID());
				}
				return resourceIds;
			}
		};
	}


	protected Component getParentComponent()
	{
		return m_parentComponent;
	}

	protected Project getProject()
	{
		return m_project;
	}

	protected EditableResource getResource()
	{
		return m_resource;
	}

	/**
	 * Setting the resource triggers a full rebuild and reload from the database.
	 */
	protected void setResource(EditableResource resource)
	{
		m_resource = resource;
		refresh();
	}

	protected ResultsTable getResultsTable()
	{
		return m_resultsTable;
	}

	/**
	 * The same ResultsTable instance is reused across rebuilds, so the state saved into a fresh
	 * config here is restored onto it once its new model is in place.
	 */
	protected void refresh()
	{
		Config state = new SimpleXMLConfig();
		getResultsTable().saveState(state);
		X_build();
		getResultsTable().restoreState(state);
	}

	protected void getToolBarContributions(CommandBar toolBar)
	{
	}

	private JComponent buildResultComponent(HistoryItems<T> historyItemsFactory)
	{
		// With no resource there is nothing to query, so the generic error panel is shown without
		// a message.
		if(getResource() == null){
			return X_createErrorPanel(null);
		}

		// A new pool is created per build and closed in the finally block below, so no connection
		// outlives one load.
		DbConnectionPool pool = new DbConnectionPool(getProject().getProjectDefinition().getDatabaseConnectionPoolParameters(), new ProjectDBConnectionFactory(getProject()));

		try
		{
			Connection conn = pool.getConnection();
			try {
				LoadResultsJob<T> load = new LoadResultsJob<T>(conn, historyItemsFactory);

				ProgressDialog dialog = new ProgressDialogBuilder(
						new JobInfo(GHMessages.TabularResultsPanel_processingResult,
								GHMessages.TabularResultsPanel_pleaseWaitWhilst,
								GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/RIT_48.png"))
				).parent(getParentComponent()).build();

				// Blocks until the job finishes; only an OK status yields a table, and any other
				// status gives the error panel without detail.
				dialog.invokeAndWait(load);
				if (load.getResult().isOK())
				{
					return new JScrollPane(X_refreshResultsTable(load.getHistory()));
				}
				else
				{
					return X_createErrorPanel(null);
				}
			}
			finally {
				pool.releaseConnection(conn);
				pool.close();
			}
		}
		catch (SQLException e)
		{
			// Only SQL failures reach here; their localized message, if any, is shown under the
			// generic error text.
			return X_createErrorPanel(e);
		}
	}

	@SuppressWarnings("unused")
	protected void doMousePressed(JTable resultTable, MouseEvent e) {
		// Default, do nothing.
	}

	@SuppressWarnings("unused")
	protected void doMouseReleased(MouseEvent e) {
		// Default, do nothing.
	}

	protected abstract List<String> getSelectedResourceIds();
	
	protected abstract HistoryItems<T> getHistoryItems();
	
	protected abstract void setModel(JTable table, List<T> history);
	
	protected abstract String getToolTipForBacking(Object backingObject);

	/**
	 * The model is set first so the column count and column classes read below come from the new
	 * history.
	 */
	private JTable X_refreshResultsTable(List<T> history) {
		JTable table = getResultsTable();

		setModel(table, history);

		ResultsTableRenderer renderer = new ResultsTableRenderer();
		TableCellRenderer stateRenderer = new JobStateRenderer(WorkspacePreferences.getInstance());

        for (int i = 0; i < table.getColumnCount(); i++) {

            // Columns whose class is JobState get the preference-aware state renderer; every other
            // column gets ResultsTableRenderer.
            if (table.getColumnClass(i).equals(JobState.class)) {

                table.getColumnModel().getColumn(i).setCellRenderer(stateRenderer);
            } else {
                table.getColumnModel().getColumn(i).setCellRenderer(renderer);
            }
        }

        // Runs after the renderers are set, so subclass changes here are not overwritten by the
        // loop above.
        customiseColumns();
        X_setColumnComparators();
		return table;
	}

	private void X_setColumnComparators() {
		TableModel model = getResultsTable().getModel();
		// Comparators are registered by column class, and only when the model is a TableSorter;
		// otherwise the table keeps the model's own behaviour.
		if (model instanceof TableSorter) {
			TableSorter sorter = (TableSorter)model;
			sorter.setColumnComparator(Date.class, new Comparator<Date>() {

				@Override
				public int compare(Date t1, Date t2) {
					return t1.compareTo(t2);
				}
			});

			sorter.setColumnComparator(Integer.class, new Comparator<Integer>() {

				@Override
				public int compare(Integer o1, Integer o2) {
					return o1.compareTo(o2);
				}
			});
			sorter.setColumnComparator(Long.class, new Comparator<Long>() {

				@Override
				public int compare(Long o1, Long o2) {
					return o1.compareTo(o2);
				}
			});

			// Called after the Date, Integer and Long comparators, so a subclass's registration is
			// made last.
			contributeColumnComparator(sorter);
		}
	}

	protected void contributeColumnComparator(TableSorter sorter) {
		// Default, do nothing.
	}

	protected void customiseColumns(){
		// Default, do nothing. Subclasses may customise the columns, other than their cell renderers.
	}

	private void X_build()
	{
		removeAll();
		// One filling column and three rows: the toolbar at preferred height, a 5-pixel gap, then
		// the results filling the rest. Hence the constraints "0,0" and "0,2".
		setLayout(new TableLayout(new double[][] { { TableLayout.FILL }, { TableLayout.PREFERRED, 5, TableLayout.FILL } }));
		add(X_buildToolBar(), "0,0");
		add(buildResultComponent(getHistoryItems()), "0,2");
		// Needed after removeAll and add so the new children are laid out and drawn.
		validate();
		repaint();
	}

	private CommandBar X_buildToolBar()
	{
		CommandBar toolBar = new CommandBar();
		X_populateToolBar(toolBar);
		return toolBar;
	}

	private void X_populateToolBar(CommandBar toolBar)
	{
		// Refresh always comes first, ahead of any subclass contributions.
		toolBar.add(X_getRefreshAction());
		getToolBarContributions(toolBar);
	}

	private Action X_getRefreshAction()
	{
		Action refreshAction = new AbstractAction(GHMessages.TabularResultsPanel_refresh1, ImageRegistry.getImage(SharedImages.REFRESH))
		{
			private static final long serialVersionUID = -5070672896610993262L;

			public void actionPerformed(ActionEvent e)
			{
				refresh();
			}
		};
		refreshAction.putValue(AbstractAction.SHORT_DESCRIPTION, GHMessages.TabularResultsPanel_refresh2);
		return refreshAction;
	}

	private JPanel X_createErrorPanel(SQLException e)
	{
		JPanel mainPanel = new JPanel(new BorderLayout());
		JPanel errorPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		errorPanel.add(new JLabel(GHMessages.TabularResultsPanel_errGetting));
		mainPanel.add(errorPanel, BorderLayout.NORTH);

		// A detail line is added only for an exception that carries a localized message.
		if(e!=null && e.getLocalizedMessage()!=null) {
			JPanel msgPanel = new JPanel( new FlowLayout(FlowLayout.CENTER) );
			msgPanel.add(new JLabel(e.getLocalizedMessage()));
			mainPanel.add(msgPanel, BorderLayout.CENTER);
		}

		return mainPanel;
	}

	/**
	 * Loads the rows through the supplied HistoryItems on a job, using a connection the caller
	 * owns and releases.
	 */
	protected static class LoadResultsJob<T> extends Job
	{
		private List<T> m_history;
		private final Connection m_connection;
		private final HistoryItems<T> m_testHistoryItems;

		public LoadResultsJob(Connection conn, HistoryItems<T> historyItems)
		{
			super(GHMessages.TabularResultsPanel_loadResult);
			m_connection = conn;
			m_testHistoryItems = historyItems;
		}

		protected IStatus run(IProgressMonitor monitor) {
			try {
				m_history = m_testHistoryItems.get(m_connection);
				return Status.OK_STATUS;
			}catch (GHException e)
			{
				// On failure the history is cleared, and the error status carries the exception's
				// message and cause; callers should read getHistory only after an OK result.
				m_history = null;
				return new Status(IStatus.ERROR, "com.talnoro.ghTester", e.getMessage(), e);
			}
		}

		public List<T> getHistory()
		{
			return m_history;
		}
	}

	public class ResultsTableRenderer extends DefaultTableCellRenderer
	{
		private static final long serialVersionUID = 809141349353938897L;

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			JLabel label = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// Dates are shown as hour:minute followed by day/month/year. Negative Long values are
			// shown blank, so a cell holding -1 displays nothing.
			if(value instanceof Date)
			{
				label.setText(new SimpleDateFormat("HH:mm dd/MM/yyyy").format(value)); //$NON-NLS-1$
			}
			else if(value instanceof Long && ((Long)value) < 0)
			{
				label.setText("");
			}
			// Column -1 of the row is asked for; a non-null answer is turned into a tooltip by the
			// subclass's getToolTipForBacking, and otherwise any earlier tooltip is cleared.
			Object rowBacking = getResultsTable().getValueAt(row, -1);
			if (rowBacking != null){
				label.setToolTipText(MessageFormat.format(GHMessages.TabularResultsPanel_instanceId, getToolTipForBacking(rowBacking)));
			} else {
				label.setToolTipText(null);
			}

			return label;
		}
	}

	/**
	 * Supplies the rows for one load from an open connection; a GHException makes the load fail
	 * with an error status.
	 */
	public interface HistoryItems<T> {
		List<T> get(Connection connection) throws GHException;
	}
}
