/*
 * Backs an editable Swing table of performance profile phases, where each row is a map from
 * configuration parameter to value and the columns are the parameters of the current delay
 * distribution. The constructor copies the editor resource's phases into these maps and converts
 * durations from milliseconds into the current time unit; getPhases converts them back when it
 * builds phases. addActions creates the add, remove, import and move-up/down toolbar actions, and
 * it registers a selection listener that routes every selection change to updateMenuBar, which
 * enables or disables the remove and move actions. While a move rewrites the selection, the
 * ignoreMenuBarUpdates flag suppresses those refreshes, and one row-updated event and one refresh
 * follow at the end.
 */
package com.talnoro.ghTester.gui.perfprofile;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.perfprofile.DelayDistributions;
import com.talnoro.ghTester.resources.perfprofile.DistributionConfiguration;
import com.talnoro.ghTester.resources.perfprofile.PerformanceProfilePhase;
import com.talnoro.ghTester.resources.perfprofile.PerformanceProfileResource;
import com.talnoro.ghTester.resources.perfprofile.TimeUnits;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;
import com.talnoro.utils.genericGUI.exception.GHExceptionDialog;
import com.talnoro.wizard.Wizard;
import com.talnoro.wizard.WizardDialog;
import com.jidesoft.action.CommandBar;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * This {@link javax.swing.table.TableModel} implements an editable table for users
 * to define usage phases
 */
class PhaseTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Parameters shown as columns, in display order; replaced when the distribution changes, so
	 * rows can hold values for parameters that are not currently columns.
	 */
	private List<DistributionConfiguration> columns;
	/**
	 * One map per phase in table order; a missing key is an empty cell, and DURATION values are
	 * held in timeUnit units rather than milliseconds.
	 */
	private final List<Map<DistributionConfiguration, Object>> rows 
		= new ArrayList<Map<DistributionConfiguration,Object>>();
	/**
	 * Unit of the DURATION values held in rows and named in the DURATION column header.
	 */
	private TimeUnits timeUnit;
	private final Project project;
	private final JFrame dialogParent;
	/**
	 * Set for the duration of a move so that the selection events fired while the selection is
	 * rebuilt do not run updateMenuBar on intermediate states.
	 */
	private volatile boolean ignoreMenuBarUpdates = false;
	
	/**
	 * Assigned only by addActions; updateMenuBar dereferences these, and it is reached only
	 * through listeners and actions created there.
	 */
	private RemovePhaseAction removeAction;
	private MovePhaseAction moveUpAction;
	private MovePhaseAction moveDownAction;
	
	/**
	 * 
	 * @param editor the editor whose resource supplies the phases
	 */
	PhaseTableModel(PerformanceProfileResourceEditor editor) {
		final PerformanceProfileResource resource = editor.getResource();
		timeUnit = resource.getTimeUnits();
		project = resource.getProject();
		dialogParent = editor.getSite().getPage().getWorkbenchWindow().getFrame();
		final List<PerformanceProfilePhase> phases = resource.getPhases();
		columns = resource.getDelayDistribution().getConfigurationParameters();
		for (final PerformanceProfilePhase phase : phases) {
			final HashMap<DistributionConfiguration, Object> config = new HashMap<DistributionConfiguration, Object>();
			rows.add(config);
			// Copies every parameter the phase has, not only the current columns, so values
			// survive a later switch to a distribution that shows them.
			for (final DistributionConfiguration param : DistributionConfiguration.values()) {
				Object value = phase.getConfiguration(param);
				if (value != null) {
					if (param == DistributionConfiguration.DURATION) {
						// Phases hold durations in milliseconds as a Long; the table holds them in
						// the editor's unit.
						value = timeUnit.translateFromMS((Long) value);
					}
					
					config.put(param, value);
				}
			}
			
		}
	}
	
	/**
	 * Required to perform structural update of the table
	 * 
	 * @param dist
	 */
	public void setDelayDistribution(DelayDistributions dist) {
		// A structure change makes the JTable rebuild its columns from the new list; row values
		// are untouched.
		columns = dist.getConfigurationParameters();
		fireTableStructureChanged();
	}
	
	/**
	 * Update of the time unit
	 * 
	 * @param timeUnit
	 */
	public void setTimeUnit(final TimeUnits timeUnit) {
		// Stored duration numbers are not rescaled; the structure event refreshes the header to
		// name the new unit.
		this.timeUnit = timeUnit;
		fireTableStructureChanged();
	}
	
	@Override
	public int getRowCount() {
		return rows.size();
	}
	
	@Override
	public Class<?> getColumnClass(int columnIndex) {
		final DistributionConfiguration config = columns.get(columnIndex);
		return config.getType();
	}
	
	@Override
	public int getColumnCount() {
		return columns.size();
	}
	
	@Override
	public String getColumnName(int columnIndex) {
		final DistributionConfiguration config = columns.get(columnIndex);
		if (config == DistributionConfiguration.DURATION) {
			switch (timeUnit) {
			case HOURS:
				return GHMessages.PhaseTableModel_durationHours;
			case MINUTES:
				return GHMessages.PhaseTableModel_durationMinutes;
			case SECONDS:
				return GHMessages.PhaseTableModel_durationSeconds;
			}
		}
		
		// Reached for every column except DURATION, and also for DURATION when the unit is none of
		// the three listed cases.
		return config.toString();
	}
	
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		final DistributionConfiguration config = columns.get(columnIndex);
		final Map<DistributionConfiguration, Object> row = rows.get(rowIndex);
		// Null when the row has no value for this parameter, for example in a freshly added row.
		return row.get(config);
	}
	
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return true;
	}
	
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		final DistributionConfiguration config = columns.get(columnIndex);
		final Map<DistributionConfiguration, Object> row = rows.get(rowIndex);
		// The value is stored as the editor supplies it; getPhases later casts the DURATION value
		// to Long.
		row.put(config, aValue);
		fireTableCellUpdated(rowIndex, columnIndex);
	}
	
	/**
	 * Converts the table contents to phases
	 * 
	 * @param timeUnit
	 * @return the phases built from the table rows
	 */
	public List<PerformanceProfilePhase> getPhases(final TimeUnits timeUnit) {
		final List<PerformanceProfilePhase> phases = new ArrayList<PerformanceProfilePhase>();
		for (Map<DistributionConfiguration, Object> rowConfig : rows) {
			// The row map is switched to milliseconds in place while the phase is built from it,
			// then restored, so the table still shows the editor's unit afterwards.
			final Long tableDuration = (Long) rowConfig.get(DistributionConfiguration.DURATION);
			if (tableDuration != null) {
				rowConfig.put(DistributionConfiguration.DURATION, timeUnit.translateToMS(tableDuration));
			}
			
			final PerformanceProfilePhase phase = new PerformanceProfilePhase(rowConfig);
			phases.add(phase);
			
			if (tableDuration != null) {
				// remember to convert back, to leave the table unchanged
				rowConfig.put(DistributionConfiguration.DURATION, tableDuration);
			}
		}
		
		return phases;
	}
	
	/**
	 * Creates the actions for the toolbar and adds a listener for the table 
	 * to enable and disable actions on selection changes
	 * 
	 * @param toolbar the toolbar to add actions to
	 * @param table the table to use for the listener
	 * 
	 */
	public void addActions(final CommandBar toolbar, final JTable table) {
		this.removeAction = new RemovePhaseAction(table);
		this.moveUpAction = new MovePhaseAction(table, true);
		this.moveDownAction = new MovePhaseAction(table, false);
		
		// Array order is the toolbar button order.
		final Action[] actions = new Action[] {
			new AddPhaseAction(),
			this.removeAction,
			new ImportPhasesAction(),
			this.moveUpAction,
			this.moveDownAction
		};
		
		for(Action action : actions) {
			final JComponent component = toolbar.add(action);
			// Tooltip repeats the action's name.
			component.setToolTipText((String) action.getValue(Action.NAME));
		}
		
		final JTable fTable = table;
		
		// RemovePhaseAction registers its own listener as well; both set its enabled state from
		// the same test, so they agree.
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {			
			@Override
			public void valueChanged(ListSelectionEvent e) {
				updateMenuBar(fTable);				
			}
		});
		
		// Sets the initial enabled states before any selection event arrives.
		updateMenuBar(table);
	}
	
	/**
	 * Add new rows to the table
	 * 
	 * @param newRows the new rows
	 * @param append whether to append to or replace the data in the table
	 */
	public void addPhases(List<Map<DistributionConfiguration, Object>> newRows, boolean append) {
		if (append) {
			// Example: with 3 rows and 2 new ones, the new rows take indices 3 and 4 and the
			// insert event covers 3..4.
			int affectedRow = rows.size();
			rows.addAll(newRows);
			// An empty append would give the invalid range 3..2, so no event is fired.
			if (!newRows.isEmpty()) {
				fireTableRowsInserted(affectedRow, affectedRow + newRows.size() - 1);
			}
		}
		else {
			rows.clear();
			rows.addAll(newRows);
			// Replacing fires a full data change even when newRows is empty.
			fireTableDataChanged();
		}
	}
	
	/**
	 * 
	 * @return the configuration properties to fill with data
	 */
	public List<DistributionConfiguration> getConfigurationParameters() {
		// Returns the live column list, which setDelayDistribution replaces.
		return columns;
	}
	
	private class AddPhaseAction extends AbstractAction {

		private static final long serialVersionUID = 1L;

		private static final String ICON_PATH = "com/talnoro/ghTester/images/add.png";
		
		public AddPhaseAction() {
			super(GHMessages.PhaseTableModel_addPhase, GeneralGUIUtils.getIcon(ICON_PATH));
			setEnabled(true);
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// The new row starts with every cell empty and is always appended at the end.
			final HashMap<DistributionConfiguration, Object> newRow = new HashMap<DistributionConfiguration, Object>();
			rows.add(newRow);
			final int affectedRow = rows.size() - 1;
			
			fireTableRowsInserted(affectedRow, affectedRow);
		}
	}
	
	private class ImportPhasesAction extends AbstractAction {

		private static final long serialVersionUID = 1L;

		private static final String ICON_PATH = "com/talnoro/ghTester/images/import.gif";
		
		private final String WIZARD_TITLE = GHMessages.PhaseTableModel_importData;
		
		private static final int INITIAL_HEIGHT = 500;
		private static final int INITIAL_WIDTH = 700;
		
		public ImportPhasesAction() {
			super(GHMessages.PhaseTableModel_importPhases, GeneralGUIUtils.getIcon(ICON_PATH));
			setEnabled(true);
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				final Wizard wizard = new ImportWizard(project, dialogParent, PhaseTableModel.this);
				final WizardDialog dialog = new WizardDialog(dialogParent, WIZARD_TITLE, wizard, "testfactory.ui.perfprofile.importwizard");
				// Document-modal blocks input to the owner's window hierarchy until the wizard
				// closes.
				dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
				dialog.setSize(INITIAL_WIDTH,  INITIAL_HEIGHT);
				dialog.setLocationRelativeTo(dialog.getOwner());
				dialog.setVisible(true);
			}
			catch (Exception ex) {
				// Any failure while building or showing the wizard is reported in an exception
				// dialog parented on the workbench frame.
				GHExceptionDialog.showDialog(new GHExceptionDialog.Builder(ex).parent(dialogParent));
			}
		}
	}
	
	private class RemovePhaseAction extends AbstractAction {
		
		private static final long serialVersionUID = 1L;

		protected final JTable table;

		public RemovePhaseAction(JTable table) {
			super(GHMessages.PhaseTableModel_removePhase, 
					ImageRegistry.getImage(SharedImages.DELETE_2));
			this.table = table;
			
			final ListSelectionListener listener = new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					boolean enabled = table.getSelectedRows().length > 0;
					setEnabled(enabled);
				}
			};
			table.getSelectionModel().addListSelectionListener(listener);
			// Sets the initial enabled state; the listener ignores its event, so null is accepted.
			listener.valueChanged(null);
			
			KeyAdapter deleteAdapter = new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_DELETE) {
						// Delete on the table runs the same removal; the null event is not read.
						actionPerformed(null);
					}
				}
			};
			
			table.addKeyListener(deleteAdapter);
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// Removes the lowest selected row, then re-reads the selection, because JTable shifts
			// its selection indices when it handles the delete event. Example: selection {2,5};
			// row 2 is removed, the selection becomes {4}, and row 4 (formerly 5) is removed next.
			int[] selectedRows = table.getSelectedRows();
			Arrays.sort(selectedRows);
			
			while (selectedRows.length > 0) {
				rows.remove(selectedRows[0]);
				fireTableRowsDeleted(selectedRows[0], selectedRows[0]);
				selectedRows = table.getSelectedRows();
				Arrays.sort(selectedRows);
			}		
		}
	}
	
	private class MovePhaseAction extends AbstractAction {

		private static final long serialVersionUID = 1L;

		private static final String UP_ICON_PATH = 
				"com/talnoro/ghTester/images/arrow_up_green.png";
		
		private static final String DOWN_ICON_PATH = 
				"com/talnoro/ghTester/images/arrow_down_green.png";
		
		private final JTable table;
		/**
		 * Chooses the direction as well as the label and icon.
		 */
		private final boolean up;
		
		public MovePhaseAction(JTable table, boolean up) {
			super(up ? GHMessages.PhaseTableModel_moveUp : GHMessages.PhaseTableModel_moveDown, 
					GeneralGUIUtils.getIcon(up ? UP_ICON_PATH : DOWN_ICON_PATH));
			this.table = table;
			this.up = up;
			
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (up) {
				moveItemsUp(table);
			}
			else {
				moveItemsDown(table);
			}
		}
		
	}
	
	private void moveItemsUp(JTable table) {
		// clearSelection and addSelectionInterval below fire selection events; the flag keeps
		// updateMenuBar from acting on them.
		ignoreMenuBarUpdates = true;
		
		final int[] selRows = table.getSelectedRows();
		Arrays.sort(selRows);
		
		try {
			final int[] newSelection = new int[selRows.length];
			// -1 stands for a fixed slot above row 0: a selected row directly below a block that
			// cannot move stays put. Example: selection {0,1,3}; 0 stays, 1 stays, 3 swaps with 2,
			// giving {0,1,2}.
			int previousSelectionNoMoveIndex = -1;
			// Ascending order matters: each swap pulls an unselected row down into sel, so later
			// swaps see the rows they expect.
			for (int i = 0; i < selRows.length; i++) {
				int sel = selRows[i];
				
				if (sel - 1 == previousSelectionNoMoveIndex) {
					// no point in moving this item
					previousSelectionNoMoveIndex = sel;
					newSelection[i] = sel;
				}
				else {
					Map<DistributionConfiguration, Object> old = rows.get(sel - 1);
					rows.set(sel - 1, rows.get(sel));
					rows.set(sel, old);
					newSelection[i] = sel - 1;
				}
			}
			
			// reselect the moved rows
			final ListSelectionModel rowsel = table.getSelectionModel();
			// Column selection is read before clearSelection because clearing also drops the
			// selected columns, which are restored afterwards.
			final ListSelectionModel colsel = table.getColumnModel().getSelectionModel();
			// the two lines above need to be above the "clearSelection" a clear operation
			// also clears the par selection per column, which we are going to want to do 
			int m = colsel.getMaxSelectionIndex();
			final List<Integer> selCols = new ArrayList<Integer>();
			for (int i = 0; i <= m; i++) {
				if (colsel.isSelectedIndex(i)) {
					selCols.add(i);
				}
			}
			table.clearSelection();
			for (int s : newSelection) {
				rowsel.addSelectionInterval(s, s);
			}
			for (int col : selCols) {
				colsel.addSelectionInterval(col, col);
			}
		}
		finally {
			ignoreMenuBarUpdates = false;
			
			// perform only a single update notification
			int minRow = selRows[0] > 0 ? selRows[0] - 1 : 0;
			int maxRow = selRows[selRows.length - 1];
			fireTableRowsUpdated(minRow, maxRow);
			// Runs after the flag is cleared, so the actions reflect the final selection.
			updateMenuBar(table);
		}
	}
	
	private void moveItemsDown(JTable table) {
		ignoreMenuBarUpdates = true;
		
		final int[] selRows = table.getSelectedRows();
		Arrays.sort(selRows);
		
		try {
			final int[] newSelection = new int[selRows.length];
			// rows.size() stands for a fixed slot below the last row. Example with 5 rows and
			// selection {1,3,4}: 4 stays, 3 stays, 1 swaps with 2, giving {2,3,4}.
			int previousSelectionNoMoveIndex = rows.size();
			// Descending order mirrors moveItemsUp, so each swap pulls an unselected row up into
			// sel.
			for (int i = selRows.length - 1; i >= 0; i--) {
				int sel = selRows[i];
				
				if (sel + 1 == previousSelectionNoMoveIndex) {
					// no point in moving this item
					previousSelectionNoMoveIndex = sel;
					newSelection[i] = sel;
				}
				else {
					Map<DistributionConfiguration, Object> old = rows.get(sel + 1);
					rows.set(sel + 1, rows.get(sel));
					rows.set(sel, old);
					newSelection[i] = sel + 1;
				}
			}
			
			// reselect the moved rows
			final ListSelectionModel rowsel = table.getSelectionModel();
			final ListSelectionModel colsel = table.getColumnModel().getSelectionModel();
			// the two lines above need to be above the "clearSelection" a clear operation
			// also clears the par selection per column, which we are going to want to do 
			int m = colsel.getMaxSelectionIndex();
			final List<Integer> selCols = new ArrayList<Integer>();
			for (int i = 0; i <= m; i++) {
				if (colsel.isSelectedIndex(i)) {
					selCols.add(i);
				}
			}
			table.clearSelection();
			for (int s : newSelection) {
				rowsel.addSelectionInterval(s, s);
			}
			for (int col : selCols) {
				colsel.addSelectionInterval(col, col);
			}
		}
		finally {
			ignoreMenuBarUpdates = false;
			
			// perform only a single update notification
			int minRow = selRows[0];
			// One row below the last selected row, capped at the last row; for {1,3,4} in 5 rows
			// the range is 1..4.
			int maxRow = selRows[selRows.length - 1] < rows.size() - 1 ? selRows[selRows.length - 1] + 1 : rows.size() - 1;
			fireTableRowsUpdated(minRow, maxRow);
			updateMenuBar(table);
		}
	}
	
	private void updateMenuBar(JTable table) {
		// Skipped while a move is rebuilding the selection; the move calls this once it has
		// finished.
		if(ignoreMenuBarUpdates) return;
		
		final int[] selected = table.getSelectedRows();
		
		Arrays.sort(selected);
		
		int numEntriesSelected = selected.length;
		
		boolean anySelected = numEntriesSelected > 0;
		this.removeAction.setEnabled(anySelected);
		
		if (anySelected) {
			int prevSel = selected[0];
			// are the rows selected already the topmost rows?
			if (prevSel == 0) {
				boolean canMove = false;
				for (int i = 1; i < selected.length; i++) {
					if (selected[i] - 1 != prevSel) {
						canMove = true;
						break;
					}
					prevSel++;
				}
				
				this.moveUpAction.setEnabled(canMove);
			}
			else {
				this.moveUpAction.setEnabled(true);
			}
			
			prevSel = selected[selected.length - 1];
			// are the rows selected already the bottommost rows?
			if (prevSel == rows.size() - 1) {
				boolean canMove = false;
				for (int i = selected.length - 2; i >= 0; i--) {
					if (selected[i] + 1 != prevSel) {
						canMove = true;
						break;
					}
					prevSel--;
				}
				
				this.moveDownAction.setEnabled(canMove);
			}
			else {
				this.moveDownAction.setEnabled(true);
			}
		}
		else {
			this.moveUpAction.setEnabled(false);
			this.moveDownAction.setEnabled(false);
		}
	}
}
