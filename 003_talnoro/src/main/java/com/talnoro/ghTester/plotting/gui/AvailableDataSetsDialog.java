/*
 * Shows a table of performance-test history runs, lets the user pick some, and hands them back as
 * SelectedTimeSeries objects. Each load runs the nested Job through a blocking ProgressDialog, and
 * the rows go into a model that a TableSorter wraps. The constructor loads the runs for the given
 * resource before it builds the GUI. After that, the Browse button (handled by this class's
 * actionPerformed) or the all-tests checkbox reloads the table. When the dialog is hidden, callers
 * read isUserCancelled and getSelectedTimeSeries.
 */
package com.talnoro.ghTester.plotting.gui;

import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.resourceselector.ResourceSelectionTarget;
import com.talnoro.ghTester.gui.resourceselector.ResourceSelectorPane;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.performance.model.PerformanceTestHistoryItem;
import com.talnoro.ghTester.performance.model.PerformanceTestHistoryTableModel;
import com.talnoro.ghTester.plotting.gui.model.SelectedTimeSeries;
import com.talnoro.ghTester.plotting.util.DateTimeTableRenderer;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.results.model.AbstractResultsReader;
import com.talnoro.jdbc.DbConnectionPool;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.table.TableSorter;
import com.talnoro.utils.throwable.GHException;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * A Dialog that displays a list of all Performance Test dataSets available for us to use in the current chart
 * We will have a filter panel to be able to filter the display of data sets based on the project id
 * 
 */
public class AvailableDataSetsDialog extends JDialog implements ActionListener
{
	/**
	 * Background Job that reads the performance history for one test id over a pooled connection;
	 * results stays null unless run reaches the fetch successfully.
	 */
	private class LoadPerformanceResults extends Job
	{
		private final String m_performanceTestId;
		private final DbConnectionPool m_dbConnectionPool;
		private final Project m_project;
		private List<PerformanceTestHistoryItem> results;

		public LoadPerformanceResults(String performanceTestId, DbConnectionPool dbConnectionPool, Project project)
		{
			super(GHMessages.AvailableDataSetsDialog_loadPerf);
			m_performanceTestId = performanceTestId;
			m_dbConnectionPool= dbConnectionPool;
			m_project= project;
		}

		public List<PerformanceTestHistoryItem> getResults()
		{
			return results;
		}

		/**
		 * Turns any exception into an ERROR status instead of throwing, so rePopulateTable can
		 * inspect getResult(); the finally block hands the connection back to the pool on both
		 * paths.
		 */
		@Override
		protected IStatus run(IProgressMonitor monitor)
		{
			Connection con= null;
			try
			{
				con= m_dbConnectionPool.getConnection();
				results= AbstractResultsReader.getPerformanceHistory(con, m_performanceTestId, m_project);
				return Status.OK_STATUS;
			}
			catch (Exception e)
			{
				// The exception is kept in the status so handleError can show its message and
				// print its stack trace.
				return new Status(IStatus.ERROR, "com.talnoro.ghTester", e.getMessage(), e); //$NON-NLS-1$
			}
			finally
			{
				m_dbConnectionPool.releaseConnection(con);
			}
		}
	}

	private JPanel filtersPanel;
	private JPanel setsPanel;
	private JButton okButton;
	private JButton cancelButton;
	private JTable availableSets;
	private final EditableResource resource;

	private final PerformanceTestHistoryTableModel tableModel;
	private final TableSorter sorter;
	private DbConnectionPool dbConnectionPool;
	private String selectedProjectIds;
	/**
	 * Appended to only by the OK handler and never cleared in this class.
	 */
	private final List<SelectedTimeSeries> selectedTimeSeries= new ArrayList<SelectedTimeSeries>();
	private JTextField projectName;
	private JCheckBox allProjects;
	private JButton browseProjects;
	/**
	 * Set to true only by the Cancel button.
	 */
	private boolean userCancelled= false;
	private final DateTimeTableRenderer dateTimeRenderer;

	/**
	 * Order matters: the date renderer and pool need the project, and the model and sorter must
	 * exist before rePopulateTable fills them. If getting the pool fails, the error is shown and
	 * construction carries on with a null pool. The first load runs before initGUI, so
	 * availableSets is still null at that point.
	 */
	public AvailableDataSetsDialog(Window window, String title, boolean modal, EditableResource resource)
	{
		super(window, title, modal ? Dialog.DEFAULT_MODALITY_TYPE : Dialog.ModalityType.MODELESS);
		this.resource= resource;
		this.dateTimeRenderer= new DateTimeTableRenderer(resource.getProject().getProjectDefinition().getDateTimeFormatterSettings().getDateTimeFormat());
		try
		{
			dbConnectionPool= resource.getProject().getDbConnectionPool();
		}
		catch (GHException ex)
		{
			handleError(ex);
		}

		tableModel= new PerformanceTestHistoryTableModel(new ArrayList<PerformanceTestHistoryItem>());
		sorter= new TableSorter(tableModel);


		// The resolved path is both the initial filter text and the starting value of
		// selectedProjectIds.
		String path = ApplicationModelPathUtils.getPathForID(resource.getID(), resource.getProject().getApplicationModel());
		selectedProjectIds= path;
		rePopulateTable(resource.getID());

		initGUI(path);

	}

	/**
	 * Handles the Browse button. If no extension is registered for the type, fta is null and
	 * nothing happens; a null return from the selector (nothing chosen) leaves the table and text
	 * alone.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		final ResourceSelectionTarget fta= getResourceSelectionTarget("performance_test_resource"); //$NON-NLS-1$
		if (fta != null)
		{
			final ResourceSelectorPane pane= new ResourceSelectorPane();
			final String[] returnVal= pane.getResourcePaths(resource.getProject(), resource, GHMessages.AvailableDataSetsDialog_perfTest, SwingUtilities.windowForComponent(this), fta);
			if (returnVal != null)
			{
				// Clears the model once before the loop; each chosen test that is found then
				// triggers its own blocking load.
				tableModel.clearModel();
				// Rebuilt as ':'-prefixed segments: choosing "/A/T1" and "/A/T2" strips each
				// leading '/' and yields ":A/T1:A/T2".
				selectedProjectIds= "";
				for (String element : returnVal)
				{
					element= element.charAt(0) == '/' ? element.substring(1) : element;
					try
					{
						// Paths that resolve to no resource are skipped and left out of the filter
						// text.
						EditableResource er= resource.getProject().getApplicationModel().getBackingStore().findEditableResourceWithPath(element, ResourceDeserialisationContext.createMetaContext());
						if (er != null)
						{
							rePopulateTable(er.getID());
							selectedProjectIds += ":" + element;
						}
					}
					catch (IllegalStateException e1)
					{
						Logger.getLogger(AvailableDataSetsDialog.class.getName()).log(Level.SEVERE, null, e1);
					}
				}
				projectName.setText(selectedProjectIds);
			}
		}
	}

	/**
	 * Uses projectName and allProjects, so initGUI must create them before calling this.
	 */
	private JPanel createFiltersPanel()
	{
		final JPanel filtersPanel= new JPanel();
		filtersPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.AvailableDataSetsDialog_filter));
		filtersPanel.setLayout(new BorderLayout());

		final JPanel northPanel= new JPanel();
		northPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

		final JLabel projectsSelect= new JLabel(GHMessages.AvailableDataSetsDialog_filterByPerfTest);
		browseProjects= new JButton(GHMessages.AvailableDataSetsDialog_browse);
		browseProjects.setEnabled(true);
		// The dialog itself is the listener, so a click runs the actionPerformed above.
		browseProjects.addActionListener(this);

		final JPanel projectsFilter= new JPanel();
		projectsFilter.add(projectsSelect);
		projectsFilter.add(projectName);
		northPanel.add(projectsFilter);

		northPanel.add(browseProjects);
		northPanel.add(new JLabel(GHMessages.AvailableDataSetsDialog_or));
		northPanel.add(allProjects);

		filtersPanel.add(northPanel, BorderLayout.NORTH);

		return filtersPanel;
	}

	private JPanel createOkCancelPanel()
	{
		final JPanel okCancel= new JPanel();
		okButton= new JButton(GHMessages.AvailableDataSetsDialog_ok);
		cancelButton= new JButton(GHMessages.AvailableDataSetsDialog_cancel);

		okButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The selected rows are view indices of the sorted table, so each item is looked
				// up through the sorter rather than tableModel, which keeps the sorted order
				// mapped to the right item.
				final int selectedRows[]= availableSets.getSelectedRows();
				if (selectedRows.length<=0)
				{
					GeneralGUIUtils.showWarning(GHMessages.AvailableDataSetsDialog_pleaseSelectsomeResult, AvailableDataSetsDialog.this);
					return;
				}
				else
				{
					for (int selectedRow : selectedRows)
					{
						final PerformanceTestHistoryItem model= (PerformanceTestHistoryItem)sorter.getValueAt(selectedRow, -1);
						// Start and end times are stored as epoch milliseconds via Date.getTime.
						selectedTimeSeries.add(new SelectedTimeSeries(model.getStartTime().getTime(), model.getEndTime().getTime(), model.getId(), model.getResourceId(), model.getDisplayPath(), model.saveProbeState()));
					}
				}

				// Hiding the dialog releases a modal caller, which then reads the selection.
				setVisible(false);
			}
		});

		cancelButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				userCancelled= true;
				setVisible(false);
			}
		});

		okCancel.setLayout(new FlowLayout(FlowLayout.CENTER));
		okCancel.add(okButton);
		okCancel.add(cancelButton);

		return okCancel;
	}

	/**
	 * Hooks the sorter to the table header so clicking a header sorts the rows. Date columns sort
	 * chronologically and show in the project's date-time format.
	 */
	private JPanel createSetspanel()
	{
		final JPanel setsPanel= new JPanel();
		setsPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.AvailableDataSetsDialog_availableSet));
		setsPanel.setLayout(new BorderLayout());

		availableSets= new JTable();
		sorter.setTableHeader(availableSets.getTableHeader());
		sorter.setColumnComparator(Date.class, new Comparator<Date>()
		{
			@Override
			public int compare(Date t1, Date t2)
			{
				return t1.compareTo(t2);
			}
		});
		availableSets.setDefaultRenderer(Date.class, dateTimeRenderer);

		availableSets.setModel(sorter);
		// Columns 1 and 2 get the date renderer by index, so these indices must follow any change
		// in the model's column order.
		availableSets.getColumnModel().getColumn(1).setCellRenderer(dateTimeRenderer);
		availableSets.getColumnModel().getColumn(2).setCellRenderer(dateTimeRenderer);
		final JScrollPane scrollPane= new JScrollPane();
		scrollPane.getViewport().add(availableSets);
		setsPanel.add(scrollPane, BorderLayout.CENTER);

		return setsPanel;
	}

	public List<SelectedTimeSeries> getSelectedTimeSeries()
	{
		return selectedTimeSeries;
	}


	private void handleError(Throwable ex)
	{
		JOptionPane.showMessageDialog(GeneralGUIUtils.getWindowForParent(this), ex.getMessage(), GHMessages.AvailableDataSetsDialog_err, JOptionPane.ERROR_MESSAGE);
		ex.printStackTrace();
	}

	private void initGUI(String initialPerformanceTestPath)
	{
		final JPanel canvas= new JPanel();
		canvas.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

		// Specify the row and column sizes.
		double size[][]= { { TableLayout.FILL }, { TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED } };
		canvas.setLayout(new TableLayout(size));

		projectName= new JTextField();
		projectName.setEnabled(false);
		projectName.setPreferredSize(new Dimension(300, 20));
		projectName.setText(initialPerformanceTestPath);

		allProjects= new JCheckBox(GHMessages.AvailableDataSetsDialog_allTest);
		allProjects.setSelected(false);
		// Ticking the box disables Browse, clears the table and reloads with a null id. Unticking
		// it only re-enables Browse and blanks the text, so the rows already loaded stay.
		allProjects.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				final JCheckBox src= (JCheckBox)e.getSource();
				browseProjects.setEnabled(!src.isSelected());
				if (src.isSelected())
				{
					tableModel.clearModel();
					rePopulateTable(null);
					projectName.setText(GHMessages.AvailableDataSetsDialog_allPerfTest);
				}
				else
				{
					projectName.setText("");
				}
			}
		});

		filtersPanel= createFiltersPanel();
		setsPanel= createSetspanel();
		final JPanel okCancel= createOkCancelPanel();

		// Add contents to the grid in each cell.
		canvas.add(okCancel, "0,4");
		canvas.add(filtersPanel, "0,0");
		canvas.add(setsPanel, "0,2");
		add(canvas);
		setSize(660, 480);

	}

	public boolean isUserCancelled()
	{
		return userCancelled;
	}

	/**
	 * Loads synchronously: invokeAndWait blocks until the job ends, and cancel is disabled so the
	 * job always runs to completion. On error the message is shown and the model is left as it
	 * was; otherwise the results replace the model's contents and a change event is fired.
	 */
	private void rePopulateTable(String perfTestId)
	{

		LoadPerformanceResults load= new LoadPerformanceResults(perfTestId, dbConnectionPool, resource.getProject());
		final ProgressDialog dialog= new ProgressDialog(getOwner(), new JobInfo(GHMessages.AvailableDataSetsDialog_processingResult, GHMessages.AvailableDataSetsDialog_pleasewaitWhilst, GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/RIT_48.png"))); //$NON-NLS-1$
		dialog.disableCancel();
		dialog.invokeAndWait(load);
		if (load.getResult().getSeverity() == IStatus.ERROR)
		{
			handleError(load.getResult().getException());
			return;
		}

		tableModel.rePopulateTable(load.getResults());
		tableModel.fireTableDataChanged();
		// availableSets is null during the constructor's first load because initGUI has not run
		// yet.
		if (availableSets != null)
		{
			availableSets.repaint();
		}
	}
	
	/**
	 * Builds the selector filter for a resource type, or returns null when that type has no
	 * registered file extension. If no default descriptor exists, the icon and display types come
	 * back null, and the description is always empty.
	 */
	public static ResourceSelectionTarget getResourceSelectionTarget(final String resourceType)
	{
		final String extension= EditableResourceManager.getInstance().getEditableResourceFileExtension(resourceType);
		if (extension == null)
		{
			return null;
		}

		final EditableResourceTypeDescriptor descriptor= EditableResourceManager.getInstance().getDescriptor(resourceType, "default.descriptor"); //$NON-NLS-1$
		return new ResourceSelectionTarget()
			{
				@Override
				public String getDescription()
				{
					return "";
				}

				@Override
				public String getFileExtension()
				{
					return extension;
				}

				@Override
				public String getIcon()
				{
					return descriptor == null ? null : descriptor.getIconURL();
				}

				@Override
				public String getDisplayTypes()
				{
					return descriptor == null ? null : descriptor.getDisplayType();
				}
			};
	}
}
