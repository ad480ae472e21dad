/*
 * Modal dialog that loads saved charts for the project from a database, shows them as clickable
 * previews, and lets the user pick one with OK or a double-click, or delete one. Each database
 * read runs as an Eclipse Job inside a ProgressDialog through invokeAndWait; a failure comes back
 * as an ERROR status and is shown in a message box. The filter panel switches between charts tied
 * to one test instance and all charts of the project UUID. After the dialog closes, callers read
 * getSelectedChartModel, which is set only when OK succeeds.
 */
package com.talnoro.ghTester.plotting.gui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.performance.model.PerformanceTestHistoryItem;
import com.talnoro.ghTester.plotting.dao.JDBCQueryProjectChartDAO;
import com.talnoro.ghTester.plotting.gui.model.SelectedTimeSeries;
import com.talnoro.ghTester.plotting.io.ChartIOException;
import com.talnoro.ghTester.plotting.model.ProjectChartModel;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.results.model.AbstractResultsReader;
import com.talnoro.jdbc.DbConnectionPool;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.sql.Connection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.CompoundBorder;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Implements MouseListener and passes itself to the previews panel; only clicks whose source is a
 * ChartPreview are acted on, and the other mouse callbacks are empty.
 */
public class DisplayChartsFromDBDialog extends JDialog implements MouseListener {

	private static final int WIDTH = 900;
	private static final int HEIGHT = 600;
	private JPanel m_canvas;
	private ChartPreviewsPanel m_chartPreviews;
	private JScrollPane m_previewsScroll;
	private JPanel m_okCancel;
	private JPanel m_deletePanel;
	private JPanel m_chartDescription;
	private JPanel m_seriesFilterPanel;
	private JButton m_okButton;
	private JButton m_cancelButton;
	private JButton m_deleteButton;
	private JTextField m_chartTitle;
	private JTextField m_selectedResultSet;
	private JCheckBox m_allDataSets;
	private JButton m_dataSetBrowse;
	private JTextArea m_chartDescriptionArea;
	private JScrollPane m_descriptionScroll;
	/**
	 * Preview last clicked by the user; null until the first click, and both okCalled and
	 * deleteCalled refuse to act while it is null.
	 */
	private ChartPreview m_currentPreview;
	private final JDBCQueryProjectChartDAO m_queryDAO;
	private List<ProjectChartModel> m_charts;
	/**
	 * Written only by okCalled, so it stays null if the dialog is cancelled or closed.
	 */
	private ProjectChartModel m_selectedModel;
	
	private final SimpleDateFormat m_dateFormat;
	private final DbConnectionPool m_dbConnectionPool;
	/**
	 * Replaced when the user browses to a different data set, and its start, end and display path
	 * drive the filter text field.
	 */
	private SelectedTimeSeries m_currentTimeSeries;
	private final Project m_project;
	/**
	 * Starts as the execution ID of the given time series and becomes the chosen history item's ID
	 * as an Integer after browsing; refreshData uses it only when asked to filter by test
	 * instance.
	 */
	private Object m_testInstanceId;

	public DisplayChartsFromDBDialog(final Frame owner, final DbConnectionPool dbConnectionPool, final SelectedTimeSeries currentTimeSeries, final Project theProject) {
		super(owner, GHMessages.DisplayChartsFromDBDialog_selectProj, true);
		
		m_currentTimeSeries = currentTimeSeries;
		m_dbConnectionPool = dbConnectionPool;
		m_project = theProject;
		m_queryDAO = new JDBCQueryProjectChartDAO();
		m_testInstanceId = currentTimeSeries.getExecutionID();
		
		// Pattern comes from the project's date-time settings; it formats the filter field and is
		// exposed through getDateFormat.
		m_dateFormat = new SimpleDateFormat(theProject.getProjectDefinition().getDateTimeFormatterSettings().getDateTimeFormat());		
		
		// Must run before initGUI, because createChartPreviewsPanel builds the previews from
		// m_charts; true restricts the query to the current test instance.
		refreshData(true);
		
		initGUI();
		// Runs after initGUI, since the OK and Delete buttons only exist once the panels are
		// built.
		updateButtons();
	}

	private void cancelCalled() {
		setVisible(false);
		this.dispose();
	}

	private void createChartDescriptionPanel() {
		m_chartDescription = new JPanel();
		m_chartDescription.setBorder(new CompoundBorder(BorderFactory.createTitledBorder(GHMessages.DisplayChartsFromDBDialog_chartDescription), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		m_chartDescription.setLayout(new BorderLayout());

		final JPanel northPanel = new JPanel();
		northPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		m_chartTitle = new JTextField(30);
		final JLabel titleLabel = new JLabel(GHMessages.DisplayChartsFromDBDialog_title);

		m_chartDescriptionArea = new JTextArea();
		m_chartDescriptionArea.setRows(5);

		m_chartDescriptionArea.setEditable(false);
		m_chartTitle.setEditable(false);

		northPanel.add(titleLabel);
		northPanel.add(m_chartTitle);

		final JPanel centerPanel = new JPanel();
		centerPanel.add(m_chartDescriptionArea);

		// Vertical scrolling only, so long descriptions scroll instead of widening the dialog.
		m_descriptionScroll = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		m_descriptionScroll.getViewport().add(m_chartDescriptionArea);
		m_chartDescription.add(m_descriptionScroll, BorderLayout.CENTER);

	}

	private void createChartPreviewsPanel() {
		m_previewsScroll = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		// Receives the chart list and this dialog, whose mouseClicked handles the preview clicks.
		m_chartPreviews = new ChartPreviewsPanel(m_charts, this);

		m_previewsScroll.getViewport().add(m_chartPreviews);

	}

	private void createDeletePanel() {
		m_deletePanel = new JPanel();
		m_deletePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		m_deleteButton = new JButton(GHMessages.DisplayChartsFromDBDialog_delete);
		m_deleteButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {

				deleteCalled();
			}

		});

		m_deletePanel.add(m_deleteButton);
	}

	private void createOkCancelPanel() {
		m_okCancel = new JPanel();

		m_okButton = new JButton(GHMessages.DisplayChartsFromDBDialog_ok);
		
		m_okButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {

				okCalled();
			}

		});

		m_cancelButton = new JButton(GHMessages.DisplayChartsFromDBDialog_cancel);
		m_cancelButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {

				cancelCalled();
			}

		});

		m_okCancel.setLayout(new FlowLayout(FlowLayout.CENTER));

		m_okCancel.add(m_okButton);
		m_okCancel.add(m_cancelButton);

	}

	private void createSeriesFilterPanel() {
		m_seriesFilterPanel = new JPanel();
		m_seriesFilterPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.DisplayChartsFromDBDialog_dataSetFilter));

		m_selectedResultSet = new JTextField();
		// Text has the form "start - end - displayPath", with both times formatted by the
		// project's pattern.
		m_selectedResultSet.setText(m_dateFormat.format(m_currentTimeSeries.getStartTime()) + " - " + m_dateFormat.format(m_currentTimeSeries.getEndTime()) + " - " + m_currentTimeSeries.getDisplayPath());

		m_selectedResultSet.setEditable(false);
		// Display only: the user changes the data set through Browse, never by typing.
		m_selectedResultSet.setEnabled(false);
		m_selectedResultSet.setPreferredSize(new Dimension(400, 20));

		m_dataSetBrowse = new JButton(GHMessages.DisplayChartsFromDBDialog_browse);
		m_dataSetBrowse.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {

				final ViewAvailableDataSetsDialog dialog = new ViewAvailableDataSetsDialog(GeneralGUIUtils.getWindowForParent(DisplayChartsFromDBDialog.this), GHMessages.DisplayChartsFromDBDialog_selectDataSet, true, m_project);
				dialog.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
				dialog.setPreferredSize(new Dimension(640, 480));
				dialog.setSize(640, 480);

				LoadPerformanceResultsMonitorable monitorable = null;

				// Loads the performance history for the resource ID of the current time series,
				// not for the test instance.
				monitorable = new LoadPerformanceResultsMonitorable(m_dbConnectionPool, m_currentTimeSeries.getResourceID(),  m_project);

				List<PerformanceTestHistoryItem> results = null;

				ProgressDialog updateTableModel = new ProgressDialog(DisplayChartsFromDBDialog.this, new JobInfo(GHMessages.DisplayChartsFromDBDialog_retrievingTestRun, GHMessages.DisplayChartsFromDBDialog_executingQuery
						,  GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/RIT_48.png")));
				// Blocks until the job finishes, so its status and model can be read on the next
				// line.
				updateTableModel.invokeAndWait(monitorable);
				if (monitorable.getResult().getSeverity() == IStatus.ERROR) {
					handleException(monitorable.getResult().getException());
				} else { results = monitorable.getModel(); dialog.refreshTable(results); dialog.setVisible(true); }

				// On the error path the history dialog is never shown and results stays null, so
				// the check below skips the update.
				final PerformanceTestHistoryItem model = dialog.getSelectedPerformanceTestHistory();

				if (results != null && !dialog.isActionCancelled() && model != null) {
					// Builds a new time series from the chosen item, taking start and end through
					// getTime and keeping its saved probe state.
					m_currentTimeSeries = new SelectedTimeSeries(model.getStartTime().getTime(), model.getEndTime().getTime(), model.getId(), model.getResourceId(), model.getDisplayPath(),
							model.saveProbeState());
					m_testInstanceId  = model.getId().intValue();
					
		    		m_selectedResultSet.setText(m_dateFormat.format(m_currentTimeSeries.getStartTime()) + " - " + m_dateFormat.format(m_currentTimeSeries.getEndTime()) + " - " + m_currentTimeSeries.getDisplayPath());
		    			    		
		    		// Respects the checkbox, so an "all data sets" choice is kept after the
		    		// reload.
		    		refreshData(!m_allDataSets.isSelected());
		    		m_chartPreviews.refreshCharts(m_charts);
		    		m_chartPreviews.repaint();
		    		updateButtons();
		    	}

			}

		});
		
		m_allDataSets = new JCheckBox(GHMessages.DisplayChartsFromDBDialog_allSet);
		m_allDataSets.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(final ActionEvent e) {
				
				// Checked loads every chart of the project and disables Browse; unchecked
				// re-enables Browse and filters again by m_testInstanceId.
				if(((JCheckBox)e.getSource()).isSelected()){
					m_dataSetBrowse.setEnabled(false);
					
					refreshData(false);
		    		m_chartPreviews.refreshCharts(m_charts);
		    			    			    		
				} else {
					m_dataSetBrowse.setEnabled(true);
							    		
		    		refreshData(true);
		    		m_chartPreviews.refreshCharts(m_charts);
		    	}
				
				updateButtons();		
				
			}});
		m_seriesFilterPanel.add(new JLabel(GHMessages.DisplayChartsFromDBDialog_filterByResult));
		m_seriesFilterPanel.add(m_selectedResultSet);
		m_seriesFilterPanel.add(m_dataSetBrowse);
		m_seriesFilterPanel.add(new JLabel(GHMessages.DisplayChartsFromDBDialog_or));
		m_seriesFilterPanel.add(m_allDataSets);
	}
	
	private void deleteCalled() {
		if(m_currentPreview == null) {
			JOptionPane.showMessageDialog(this, GHMessages.DisplayChartsFromDBDialog_pleaseSelectAChart1);
		}
		else {
			final int ret = JOptionPane.showConfirmDialog(this, GHMessages.DisplayChartsFromDBDialog_areYouSureToDelete);
			if (ret == JOptionPane.YES_OPTION) {
				// The chart is deleted by project ID and chart name; its preview is removed only
				// if the DAO call returns without throwing.
				final ProjectChartModel currentModel = m_currentPreview.getChartModel();
				
				Connection con = null;
				try {
					con = m_dbConnectionPool.getConnection();

					m_queryDAO.deleteChart(currentModel.getProjectID(), currentModel.getChartName(), con);
					m_chartPreviews.removePreview(m_currentPreview);
					this.pack();
					this.repaint();
					updateButtons();
				} catch (ChartIOException e) {
					handleException(e);
					// The return still runs the finally block, so the connection is released on
					// every path.
					return;
				} catch (Exception e) {
					handleException(e);
				} finally {
					// Called even when getConnection threw, in which case con is still null.
					m_dbConnectionPool.releaseConnection(con);
				}
			}
		}
	}

	public DateFormat getDateFormat() {
		return m_dateFormat;
	}
	
	public ProjectChartModel getSelectedChartModel() {
		return m_selectedModel;
	}

	private void handleException(final Throwable e) {
		// Shows only the exception message to the user and prints the full stack trace to standard
		// error.
		JOptionPane.showMessageDialog(DisplayChartsFromDBDialog.this, e.getMessage(), GHMessages.DisplayChartsFromDBDialog_err, JOptionPane.ERROR_MESSAGE);
		e.printStackTrace();
	}

	private void initGUI() {

		setPreferredSize(new Dimension(WIDTH,HEIGHT));

		m_canvas = new JPanel();
		m_canvas.setBorder(BorderFactory.createEmptyBorder(8, 8, 0, 8));
		m_canvas.setPreferredSize(new Dimension(WIDTH,HEIGHT));
		
		//init panels
		createSeriesFilterPanel();
		createChartPreviewsPanel();
		createDeletePanel();
		createChartDescriptionPanel();
		createOkCancelPanel();

		final double border = 10;

		// Rows are: filter, 10 px gap, previews (fills the free height), 10 px gap, delete, 5 px
		// gap, description, 5 px gap, OK/Cancel; components go into rows 0, 2, 4, 6 and 8.
		final double[][] size = { { TableLayout.FILL }, // Columns
				{ TableLayout.PREFERRED, border, TableLayout.FILL, border, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED } }; // Rows

		m_canvas.setLayout(new TableLayout(size));


		m_canvas.add(m_seriesFilterPanel, "0,0");
		m_canvas.add(m_previewsScroll, "0,2");
		m_canvas.add(m_deletePanel, "0, 4");
		m_canvas.add(m_chartDescription, "0,6");
		m_canvas.add(m_okCancel, "0,8");

		add(m_canvas);

	}

	@Override
	public void mouseClicked(final MouseEvent event) {
		final Object source = event.getSource();

		if (source instanceof ChartPreview) {
			// Keeps a single selection: every preview is cleared before the clicked one is marked.
			m_chartPreviews.removeAllSelections();
			final ChartPreview preview = (ChartPreview) source;
			m_currentPreview = preview;
			m_currentPreview.setSelected(true);
			showChartDetails(preview.getChartModel());
			m_chartPreviews.repaint();
			updateButtons();
			//check to see if its a double click
			if(event.getClickCount() >= 2){
				okCalled();
			}
		}
	}

	@Override
	public void mouseEntered(final MouseEvent e) {

	}

	@Override
	public void mouseExited(final MouseEvent e) {

	}

	@Override
	public void mousePressed(final MouseEvent e) {

	}

	@Override
	public void mouseReleased(final MouseEvent e) {

	}

	/**
	 * Stores the selected model before disposing, so the caller can read it through
	 * getSelectedChartModel once the modal dialog returns.
	 */
	private void okCalled() {
		if(m_currentPreview == null) {
			JOptionPane.showMessageDialog(this, GHMessages.DisplayChartsFromDBDialog_pleaseSelectAChart2);
		}
		else {
			m_selectedModel = m_currentPreview.getChartModel();
			setVisible(false);
			this.dispose();
		}		
	}

	/**
	 * Picks the filtered or unfiltered query by useTestInstanceId; on an ERROR status m_charts
	 * keeps its previous value, which is still null if the first load in the constructor fails.
	 */
	public void refreshData(final boolean useTestInstanceId) {
		RefreshChartsFromDBMonitorable monitorable = null;
		
		if(useTestInstanceId) {
			monitorable = new RefreshChartsFromDBMonitorable(m_testInstanceId, m_project.getProjectDefinition().getUUID(), m_dbConnectionPool, m_queryDAO);
		}
		else {
			monitorable = new RefreshChartsFromDBMonitorable(m_project.getProjectDefinition().getUUID(), m_dbConnectionPool, m_queryDAO);
		}

		// The progress dialog is parented to this dialog's owner frame.
		ProgressDialog updateSeriesDialog = new ProgressDialog(this.getOwner(), new JobInfo(GHMessages.DisplayChartsFromDBDialog_retrievingChartsFromDB, GHMessages.DisplayChartsFromDBDialog_executingQuery
				, GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/RIT_48.png")));
		updateSeriesDialog.invokeAndWait(monitorable);
		if (monitorable.getResult().getSeverity() == IStatus.ERROR) {
			handleException(monitorable.getResult().getException());
		} else {
			m_charts = monitorable.getCharts();
		}
	}

	private void showChartDetails(final ProjectChartModel chartModel) {
		m_chartDescriptionArea.setText(chartModel.getChartDescription());
		m_chartDescriptionArea.setCaretPosition(0);
	}

	private void updateButtons() {
		// Both buttons follow the previews panel's selection state, so neither can be pressed
		// until a chart is selected.
		final boolean hasSelection = m_chartPreviews.hasSelection();
		m_okButton.setEnabled(hasSelection);
		m_deleteButton.setEnabled(hasSelection);
	}

	/**
	 * Job that reads the performance test history for one resource; the caller reads getModel only
	 * after invokeAndWait returns and the status is not ERROR.
	 */
	private static class LoadPerformanceResultsMonitorable extends Job {

		private final DbConnectionPool m_conPool;
		private final String m_resourceId;
		private List<PerformanceTestHistoryItem> m_model;
		private final Project m_project;

		public LoadPerformanceResultsMonitorable( final DbConnectionPool conPool, final String resourceId, final Project project) {

			super(GHMessages.DisplayChartsFromDBDialog_loadPerf);
			m_conPool = conPool;
			this.m_resourceId = resourceId;
			this.m_project = project;
		}

		public List<PerformanceTestHistoryItem> getModel() {
			return m_model;
		}

		@Override
		protected IStatus run(final IProgressMonitor monitor) throws OperationCanceledException {
			Connection con = null;
			try {
				con = m_conPool.getConnection();
				m_model = AbstractResultsReader.getPerformanceHistory(con, m_resourceId, m_project);
				return Status.OK_STATUS;
			} catch (final Exception e) {
				// Any exception becomes an ERROR status that carries the exception, which the
				// dialog later shows through handleException.
				return new Status(IStatus.ERROR, "com.talnoro.ghTester", e.getMessage(), e);
			} finally {
				m_conPool.releaseConnection(con);
			}			
		}
	}
	
	/**
	 * Job that reads project charts; a null test instance ID means all charts for the project
	 * UUID, otherwise only those tied to that instance.
	 */
	private static class RefreshChartsFromDBMonitorable extends Job {
		private final Object m_testInstanceId;
		private final JDBCQueryProjectChartDAO m_queryDAO;
		private final DbConnectionPool m_conPool;
		private List<ProjectChartModel> m_charts;
		private final String m_uuid;
		

		public RefreshChartsFromDBMonitorable(final String uuid, final DbConnectionPool conPool, final JDBCQueryProjectChartDAO chartDao) {
			// A null test instance ID selects the unfiltered query in run.
			this(null, uuid, conPool, chartDao);
		}

		public RefreshChartsFromDBMonitorable(final Object testInstanceId, final String uuid, final DbConnectionPool conPool, final JDBCQueryProjectChartDAO chartDao) {

			super(GHMessages.DisplayChartsFromDBDialog_refreshChart);
			m_testInstanceId = testInstanceId;
			m_conPool = conPool;
			m_queryDAO = chartDao;
			m_uuid = uuid;
		}

		public List<ProjectChartModel> getCharts() {
			return m_charts;
		}

		@Override
		protected IStatus run(final IProgressMonitor monitor) throws OperationCanceledException{
			Connection con = null;

			try {
				con = m_conPool.getConnection();
				if(m_testInstanceId != null) {
					m_charts = m_queryDAO.getChartsByProjectUUIdAndInstance(m_uuid, m_testInstanceId, con);
				}
				else {
					m_charts = m_queryDAO.getChartByProjectUUId(m_uuid, con);
				}
				return Status.OK_STATUS;
			} catch (final Exception e) {
				return new Status(IStatus.ERROR, "com.talnoro.ghTester", e.getMessage(), e);
			} finally {
				// Releases the connection whether the query succeeded or failed.
				m_conPool.releaseConnection(con);
			}			
		}
	}
}
