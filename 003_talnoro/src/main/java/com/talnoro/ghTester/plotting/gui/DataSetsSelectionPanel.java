/*
 * Shows the time series chosen for charting in a three-column table of display path, start time
 * and end time, with Add, Select and Remove buttons underneath. A button click is turned into a
 * modification command. Add and Select first open a modal AvailableDataSetsDialog to pick series.
 * The command then runs as a Job inside a ProgressDialog, which changes the shared
 * TimeSeriesController, notifies the chart manager and refreshes the tree and the table. The table
 * model keeps no copy of the rows; it reads them from the controller each time, so the table
 * reflects the controller after each refresh.
 */
package com.talnoro.ghTester.plotting.gui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.plotting.data.ChartManagerTimeSeriesController;
import com.talnoro.ghTester.plotting.data.TimeSeriesController;
import com.talnoro.ghTester.plotting.gui.model.SelectedTimeSeries;
import com.talnoro.ghTester.plotting.gui.tree.model.PlotTreeModelProvider;
import com.talnoro.ghTester.plotting.gui.tree.model.PlotTreeModelProviderException;
import com.talnoro.ghTester.plotting.model.ChartingSession;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class DataSetsSelectionPanel extends JPanel implements ActionListener {

	/**
	 * What a button click asks the job to do: add picked series (Add), remove the selected rows
	 * (Remove), or replace the selected rows with picked series (Select).
	 */
	private enum DataSetModificationCommand {

		SERIES_UPDATED,
		SERIES_REMOVED,
		SERIES_UPDATED_REMOVED
	}

	/**
	 * This class contains data to display in the results table.
	 *
	 */
	public class TimeSeriesDetailsTableModel extends AbstractTableModel {

		/**
		 * Built once from the pattern given to the constructor and used for both date columns.
		 */
		private final SimpleDateFormat dateFormat;

		/**
		 * Construct the model with a date format.
		 *
		 * @param dateFormat The format for dates within this table
		 */
		public TimeSeriesDetailsTableModel(final String dateFormat) {

			this.dateFormat = new SimpleDateFormat(dateFormat);
		}

		@Override
		public int getColumnCount() {

			return 3;
		}

		@Override
		public String getColumnName(final int column) {

			switch (column) {
			case 0:
				return GHMessages.DataSetsSelectionPanel_test;
			case 1:
				return GHMessages.DataSetsSelectionPanel_start;
			case 2:
				return GHMessages.DataSetsSelectionPanel_end;
			default:
				return null;
			}
		}

		@Override
		public int getRowCount() {

			// Rows come straight from the controller's list, so the count only changes on screen
			// after fireTableDataChanged in updateTable.
			return timeSeriesController.getTimeSeries().size();
		}

		@Override
		public Object getValueAt(final int row, final int col) {

			// Row index is the position in the controller's list, for example row 2, column 1
			// gives the third series' start time formatted with dateFormat.
			final SelectedTimeSeries timeSeries = timeSeriesController.getTimeSeries().get(row);
			switch (col) {
			// Not a visible column: -1 hands back the SelectedTimeSeries object so callers can map
			// a selected row to its series.
			case -1:
				return timeSeries;
			case 0:
				return timeSeries.getDisplayPath();
			case 1:
				return dateFormat.format(timeSeries.getStartTime());
			case 2:
				return dateFormat.format(timeSeries.getEndTime());
			default:
				return null;
			}
		}
	}

	private class UpdateSelectedTimeSeriesMonitor
	extends Job {

		private final DataSetModificationCommand modificationCommand;
		/**
		 * Series picked in the dialog; null for a removal, where the rows come from the table's
		 * selection instead.
		 */
		private final List<SelectedTimeSeries> selectedTimeSeries;
		private final JTable resultsTable;

		public UpdateSelectedTimeSeriesMonitor(final List<SelectedTimeSeries> selectedTimeSeries, final JTable resultsTable,
				final DataSetModificationCommand modificationCommand) {

			super(GHMessages.DataSetsSelectionPanel_updateselectedTimeSeries);

			this.modificationCommand = modificationCommand;
			this.selectedTimeSeries = selectedTimeSeries;
			this.resultsTable = resultsTable;
		}

		private List<SelectedTimeSeries> getTimeSeriesInTable() {

			List<SelectedTimeSeries> seriesInTable = new ArrayList<SelectedTimeSeries>();
			// Selected row indexes are turned into series objects here, before anything is
			// removed, because removal shifts the rows those indexes point at.
			for (int selectedRow : resultsTable.getSelectedRows()) {
				SelectedTimeSeries tmp = (SelectedTimeSeries) resultsTable.getModel().getValueAt(selectedRow, -1);  //column -1 returns the series object itself
				seriesInTable.add(tmp);
			}
			return seriesInTable;
		}

		@Override
		protected IStatus run(final IProgressMonitor monitor) {

			// The amount of work is unknown, so the progress display shows no percentage.
			monitor.beginTask(null, IProgressMonitor.UNKNOWN);

			List<SelectedTimeSeries> modifiedSeries = null;

			switch (modificationCommand) {
			case SERIES_UPDATED:
				addTimeSeries(selectedTimeSeries);
				try {
					refreshSeries();
				} catch (PlotTreeModelProviderException e) {
					// A refresh failure is returned as an ERROR status carrying the exception,
					// which doAction reads back to show the message.
					return new Status(IStatus.ERROR, "com.talnoro.ghTester", e.getMessage(), e); //$NON-NLS-1$
				}
				break;
			case SERIES_REMOVED:
				modifiedSeries = getTimeSeriesInTable();
				removeTimeSeries(modifiedSeries);
				try {
					refreshSeries();
				} catch (PlotTreeModelProviderException e) {
					return new Status(IStatus.ERROR, "com.talnoro.ghTester", e.getMessage(), e); //$NON-NLS-1$
				}
				break;
			case SERIES_UPDATED_REMOVED:
				// Order matters: the selected series are removed first and the picked ones added
				// afterwards, so the picks replace the selection rather than being removed with
				// it.
				modifiedSeries = getTimeSeriesInTable();
				removeTimeSeries(modifiedSeries);
				addTimeSeries(selectedTimeSeries);
				try {
					refreshSeries();
				} catch (PlotTreeModelProviderException e) {
					return new Status(IStatus.ERROR, "com.talnoro.ghTester", e.getMessage(), e); //$NON-NLS-1$
				}
				break;
			default:
				break;
			}
			return Status.OK_STATUS;
		}

		private void refreshSeries() throws PlotTreeModelProviderException {

			updateTable();
		}
	}

	private JTable timeSeriesTable;
	private JButton addButton;
	private JButton selectButton;
	private JButton removeButton;
	private TimeSeriesDetailsTableModel tableModel;

	private final PlotTreeModelProvider treeModelProvider;
	private final ChartingSession chartingSession;

	/**
	 * Shared source of the rows, also cast to ChartManagerTimeSeriesController when a change must
	 * be announced, so it must be of that type.
	 */
	private final TimeSeriesController timeSeriesController;

	public DataSetsSelectionPanel(final ChartingSession chartingSession,
			final PlotTreeModelProvider treeModelProvider,
			final TimeSeriesController timeseSeriesController) {

		this.chartingSession = chartingSession;
		this.treeModelProvider = treeModelProvider;
		this.timeSeriesController = timeseSeriesController;
		initGUI();
	}

	@Override
	public void actionPerformed(final ActionEvent event) {

		// Stays null when Select or Remove is clicked with no row selected, after the warning has
		// been shown.
		DataSetModificationCommand command = null;
		// add some more series
		if (event.getSource().equals(addButton)) {
			command = DataSetModificationCommand.SERIES_UPDATED;
		} else if (event.getSource().equals(selectButton)) {
			if (timeSeriesTable.getSelectedRowCount() == 0) {
				GeneralGUIUtils.showWarning(GHMessages.DataSetsSelectionPanel_pleaseSelectResultsToSelecte, DataSetsSelectionPanel.this);
			} else {
				command = DataSetModificationCommand.SERIES_UPDATED_REMOVED;
			}
		} else if (event.getSource().equals(removeButton)) {
			if (timeSeriesTable.getSelectedRowCount() > 0) {
				command = DataSetModificationCommand.SERIES_REMOVED;
			} else {
				GeneralGUIUtils.showWarning(GHMessages.DataSetsSelectionPanel_pleaseSelectResultsToRemove, DataSetsSelectionPanel.this);
			}
		}

		if (command.equals(DataSetModificationCommand.SERIES_UPDATED)
				|| command.equals(DataSetModificationCommand.SERIES_UPDATED_REMOVED)) {

			final AvailableDataSetsDialog dialog = new AvailableDataSetsDialog(GeneralGUIUtils.getWindowForParent(this),
					GHMessages.DataSetsSelectionPanel_selectAdditionalTimeSeries,
					true,
					chartingSession.getPerformanceTestResource());
			dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			GeneralGUIUtils.centreOnParent(dialog, GeneralGUIUtils.getWindowForParent(this));
			dialog.setVisible(true);
			// A cancelled dialog leaves the series unchanged; only a confirmed pick starts the
			// job.
			if (!dialog.isUserCancelled()) {
				doAction(command, dialog.getSelectedTimeSeries());
			}
		} else if (command.equals(DataSetModificationCommand.SERIES_REMOVED)) {
			// Removal needs no dialog; the job reads the rows to remove from the table selection.
			doAction(command, null);
		}
	}

	public synchronized void addTimeSeries(final List<SelectedTimeSeries> timeSeries) {

		// The chart manager is notified only when the controller reports that the add took effect.
		if (timeSeriesController.addTimeSeries(timeSeries)) {
			((ChartManagerTimeSeriesController) timeSeriesController).notifyChartManager();
		}
	}

	/**
	 * Tunes the state of the components based on the supplied table
	 *
	 * @param table Tables
	 */
	private void buildState(final JTable table) {

		// Add is always enabled, while Remove and Select need at least one selected row; called at
		// start-up, where nothing is selected, and on every selection change.
		removeButton.setEnabled(table.getSelectedRowCount() > 0);
		selectButton.setEnabled(table.getSelectedRowCount() > 0);
	}

	private void doAction(final DataSetModificationCommand command, final List<SelectedTimeSeries> selectedTimeSeries) {

		final UpdateSelectedTimeSeriesMonitor updateTimeSeriesMonitor
		= new UpdateSelectedTimeSeriesMonitor(selectedTimeSeries, timeSeriesTable, command);
		final ProgressDialog updateSeriesDialog = new ProgressDialog(this,
				new JobInfo(GHMessages.DataSetsSelectionPanel_updatingSelectedTimeSeries, GHMessages.DataSetsSelectionPanel_executingQuery,
						GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/RIT_48.png"))); //$NON-NLS-1$
		// Blocks until the job finishes, so its result is set when read below.
		updateSeriesDialog.invokeAndWait(updateTimeSeriesMonitor);

		if (updateTimeSeriesMonitor.getResult().getSeverity() == IStatus.ERROR) {
			Throwable e = updateTimeSeriesMonitor.getResult().getException();
			// An error status with no exception still shows the generic prefix, followed by an
			// empty message.
			String message = e != null ? e.getMessage() : ""; //$NON-NLS-1$
			GeneralGUIUtils.showError(GHMessages.DataSetsSelectionPanel_errUpdatingSeries + message, GeneralGUIUtils.getWindowForParent(this));
		}
	}

	private JPanel initAddSelectPanel() {

		final JPanel thePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		removeButton = new JButton(GHMessages.DataSetsSelectionPanel_remove); 
		addButton = new JButton(GHMessages.DataSetsSelectionPanel_add); 
		selectButton = new JButton(GHMessages.DataSetsSelectionPanel_select); 

		addButton.addActionListener(this);
		selectButton.addActionListener(this);
		removeButton.addActionListener(this);

		thePanel.add(addButton);
		thePanel.add(selectButton);
		thePanel.add(removeButton);

		return thePanel;
	}

	private void initGUI() {

		setLayout(new BorderLayout());
		// Gives an 8-pixel margin on all four sides.
		setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

		final JPanel addSelectPanel = initAddSelectPanel();
		timeSeriesTable = initTimeSeriesTable();

		add(addSelectPanel, BorderLayout.SOUTH);
		add(new JScrollPane(timeSeriesTable), BorderLayout.CENTER);

		// Sets the initial button state before any selection exists, which disables Select and
		// Remove.
		buildState(timeSeriesTable);

	}

	@SuppressWarnings("serial")
	private JTable initTimeSeriesTable() {

		// create table
		final JTable resultsTable = new JTable() {

			@Override
			public String getToolTipText(final MouseEvent event) {

				final int row = rowAtPoint(event.getPoint());
				final int column = columnAtPoint(event.getPoint());

				// The pointer is outside any cell, so no tooltip is shown.
				if ((row == -1) || (column == -1)) {
					return null;
				} else {

					// The tooltip repeats the cell text, which helps when a narrow column cuts the
					// path off; a null value shows as "null".
					return String.valueOf(tableModel.getValueAt(row, column));
				}
			}
		};

		resultsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(final ListSelectionEvent e) {

				buildState(resultsTable);
			}
		});

		// Dates use the project's small date-time format pattern.
		tableModel = new TimeSeriesDetailsTableModel(chartingSession.getProject().getProjectDefinition().getDateTimeFormatterSettings().getSmallDateTimeFormat());
		// Columns keep their own widths and the scroll pane scrolls sideways instead of squeezing
		// long paths.
		resultsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		resultsTable.setModel(tableModel);

		return resultsTable;
	}

	public void removeTimeSeries(final List<SelectedTimeSeries> timeSeries) {

		timeSeriesController.removeTimeSeries(timeSeries);
		((ChartManagerTimeSeriesController) timeSeriesController).notifyChartManager();
	}

	public synchronized void updateTable() throws PlotTreeModelProviderException {

		// The tree is given the controller's current list first, so that its selection matches the
		// table after the refresh.
		treeModelProvider.updateSelectedSeries(timeSeriesController.getTimeSeries());
		((AbstractTableModel) timeSeriesTable.getModel()).fireTableDataChanged();
		timeSeriesTable.repaint();
		// Opens the tree branches of the selected series so they can be seen.
		treeModelProvider.getTree().expandSelected();
		repaint();
	}
}
