package com.talnoro.ghTester.resources.gui.sql;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.ghTester.gui.workspace.preferences.ComparatorColourPreference;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.resources.sql.SQLSelectDataModel;
import com.talnoro.ghTester.resources.sql.TableCell;
import com.talnoro.ghTester.resources.sql.TableColumn;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Pops up to display a preview of the executed select statement.  Contains
 * buttons to allow expected values to be overitten with the values displayed,
 * or to merge expected columns with those in the preview.
 *
 */
class PreviewDialog extends JDialog {

	/**
	 * The option selected, use the constants declared in JOptionPane to obtain clues
	 * onto what to do with this value.
	 */
	private int m_option = JOptionPane.NO_OPTION;

	private final JButton m_jbOK 			 = new JButton(GHMessages.PreviewDialog_ok);
	private final JButton m_jbPopulate 		 = new JButton(GHMessages.PreviewDialog_overwriteExpectedResult);
	private final JButton m_jbExport         = new JButton(ImageRegistry.getImage(SharedImages.EXPORT));
	private final JButton m_jbMergeColumns 	 = new JButton(GHMessages.PreviewDialog_mergeWithExpectedResult);


	private final String m_exportTestDataName;
	private final List<ColumnMergeAction> m_tableColumnMergeResults = new ArrayList<ColumnMergeAction>();
	private final SQLSelectDataModel m_expectedResultsModel;
	private final SQLSelectDataModel m_previewModel;
	
	private final TaggedFilePathUtils.BaseDirectory m_baseDirectory;

	/**
	 * Constructor.
	 *
	 * @param owner parent window.
	 * @param expectedResultsModel - table model with the expected results.
	 * @param previewModel - table model with the data to display.
	 */
	public PreviewDialog(Window owner, SQLSelectDataModel expectedResultsModel, SQLSelectDataModel previewModel, String exportTestDataName, TaggedFilePathUtils.BaseDirectory baseDirectory) {
		super(owner);
		m_expectedResultsModel = expectedResultsModel;
		m_previewModel = previewModel;
		m_exportTestDataName = exportTestDataName;
		m_baseDirectory = baseDirectory;

		boolean previewIsMissingColumns       = false;
		boolean previewHasExtraColumns        = false;
		boolean atLeastOneColumnMatches       = false;

		//don't bother creating the merging actions, as this button is hidden when the
		//row counts are different.
		if (previewModel.getRowCount() == m_expectedResultsModel.getRowCount()) {

			// Counts how often each column name has been seen, so duplicate names pair up by
			// occurrence: the second "ID" in expected is matched against the second "ID" in
			// preview.
			HashMap<String, Integer> instanceCount = new HashMap<String, Integer>();


			//first: walk through our expected columns seeing what the preview should have.
			for(int i = 0; i < m_expectedResultsModel.getColumnCount(); i++){
				TableColumn expectedColumn = m_expectedResultsModel.getColumn(i);
				String expectedColumnName = expectedColumn.getColumnName();

				if(!instanceCount.containsKey(expectedColumnName)){
					instanceCount.put(expectedColumnName, 0);
				}

				Integer match = instanceCount.get(expectedColumnName);

				// A negative result means the preview has no such occurrence of this name.
				int previewIndex = m_previewModel.findColumn(expectedColumnName, match);

				ColumnMergeActionType type;

				if(previewIndex > -1){
					atLeastOneColumnMatches = true;
					type = ColumnMergeActionType.ACTIONS_ONLY;
				} else {
					previewIsMissingColumns = true;
					type = ColumnMergeActionType.REMOVE_COLUMN;
				}

				//set up the merge actions so we show all the expected values first.
				ColumnMergeAction result = new ColumnMergeAction(i, previewIndex, expectedColumnName, type);
				m_tableColumnMergeResults.add(result);

				//instance counting.
				match++;
				instanceCount.put(expectedColumnName, match);
			}

			// Preview occurrences are counted from zero again, independently of the expected pass.
			instanceCount.clear();

			//walk through each of the preview columns and see if we have some that were not found
			//in the expected results.
			for(int i = 0; i < previewModel.getColumnCount(); i++){
				TableColumn previewColumn = previewModel.getColumn(i);
				String previewColumnName = previewColumn.getColumnName();

				//again, instance count this so we know how many matches to skip.
				if(!instanceCount.containsKey(previewColumnName)) {
					instanceCount.put(previewColumnName, 0);
				}
				Integer match = instanceCount.get(previewColumnName);

				int expectedIndex = m_expectedResultsModel.findColumn(previewColumnName, match);

				//if this column was not identified in the expected, then it must be new.
				if(expectedIndex < 0){
					previewHasExtraColumns = true;
					ColumnMergeActionType type = ColumnMergeActionType.ADD_COLUMN;
					// ADD_COLUMN entries carry a negative expected index, so only their preview
					// index may be used.
					ColumnMergeAction result = new ColumnMergeAction(expectedIndex, i, previewColumnName, type);

					m_tableColumnMergeResults.add(result);
				}
				match++;
				instanceCount.put(previewColumnName, match);
			}
		}

		// Sorts by preview index, so REMOVE_COLUMN entries (preview index -1) come first and the
		// rest follow preview order. Collections.sort is stable, so equal keys keep their
		// insertion order. Example: expected [A,B], preview [B,C] gives A(e0,p-1,REMOVE),
		// B(e1,p0,ACTIONS_ONLY), C(e-1,p1,ADD), sorted as A, B, C.
		Collections.sort(m_tableColumnMergeResults, new Comparator<ColumnMergeAction>() {
			public int compare(ColumnMergeAction o1, ColumnMergeAction o2) {
				return o1.getPreviewIndex()- o2.getPreviewIndex();
			}
		});


		//next.  lay out the gui components.
		X_layoutGUI(previewModel, atLeastOneColumnMatches, previewHasExtraColumns, previewIsMissingColumns);

		setModal(true);
		setTitle(GHMessages.PreviewDialog_preview);

		//try to get the pack command to 'actually work' when there are no results.
		//there must be better ways of doing this!
		if (previewModel.getRowCount() > 0) {
			pack();
		} else {
			setSize(300, 300);
		}
		// Centres only after the size is known.
		GeneralGUIUtils.centreOnParent(this, owner);


		m_jbOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// OK never changes the expected results.
				m_option = JOptionPane.NO_OPTION;
				dispose();
			}
		});

		m_jbPopulate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// Asks for confirmation only when there are expected rows to lose.
				if (m_expectedResultsModel.getRowCount() > 0) {
					int returnVal = JOptionPane.showConfirmDialog(PreviewDialog.this, GHMessages.PreviewDialog_areYouSure);
					if (returnVal != JOptionPane.YES_OPTION) {
						return;
					}
				}

				// Overwrites before reporting YES_OPTION, so callers see the new expected data.
				overwrite();
				m_option = JOptionPane.YES_OPTION;
				dispose();
			}
		});

		m_jbExport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			    // Export always uses the preview data, never the expected data.
			    SQLDataExportHelper.instance.exportTestData(PreviewDialog.this, m_exportTestDataName, m_previewModel );
			}
		});

		m_jbMergeColumns.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MergePanel mergePanel = new MergePanel();
				int showConfirmDialog = JOptionPane.showConfirmDialog(PreviewDialog.this, mergePanel, GHMessages.PreviewDialog_mergeColumn, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
				// Cancel leaves the expected model and m_option untouched and keeps the dialog
				// open.
				if(showConfirmDialog == JOptionPane.OK_OPTION){
					mergePanel.applyChanges();
					m_option = JOptionPane.YES_OPTION;
					dispose();
				}
			}
		});

		m_jbExport.setToolTipText(GHMessages.PreviewDialog_generateExcelTestData);
		m_jbMergeColumns.setToolTipText(GHMessages.PreviewDialog_updateYourExpectedResult);
		m_jbPopulate.setToolTipText(GHMessages.PreviewDialog_overwriteAllYourExpected);
	}

	/**
	 * Returns the option that the user selected when closing this dialog.
	 * @return the option the user selected, JOptionPane.YES_OPTION, if the
	 * user requested the following overwrite the expected values with the
	 * previewed values, JOptionPane.NO_OPTION to skip this request and continue
	 * with processing the editor.
	 */
	public int getOption() {
		return m_option;
	}


	/**
	 * Performs the layout of the sql select render panel, adding the left
	 * panel and setting up the button panels.
	 */
	private void X_layoutGUI(SQLSelectDataModel model, boolean atLeastOneColumnMatches, boolean previewHasExtraColumns, boolean previewIsMissingColumns){

		getContentPane().setLayout(new BorderLayout());

		//if there are no results, then disable the populate button and
		//bring up an empty label.
		if (model.getRowCount() == 0) {
			JPanel noResultsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
			noResultsPanel.add(new JLabel(GHMessages.PreviewDialog_noDataReturned));
			getContentPane().add(noResultsPanel);

			// With no preview rows there is nothing to copy, so overwrite is disabled.
			m_jbPopulate.setEnabled(false);
		} else {
			//add a standard sql renderer.
			getContentPane().add(new JScrollPane(new SQLSelectTable(model, null, false, SQLSelectTable.SQLSelectEditorPrefs.ALL, m_baseDirectory)), BorderLayout.CENTER);
		}

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(m_jbExport);
		// Merging needs at least one paired column.
		if(atLeastOneColumnMatches){
			buttons.add(m_jbMergeColumns);
		}
		buttons.add(m_jbPopulate);
		buttons.add(m_jbOK);

		getContentPane().add(buttons, BorderLayout.SOUTH);
	}


	/**
	 * Overwrites the expected results with those seen in the preview.
	 */
	protected void overwrite() {

		List<TableColumn> expected = m_expectedResultsModel.getColumns();

		//as we match expected columns with preview columns, we'll delete them
		//from the expected table model.
		Table<String, com.talnoro.type.Type, Integer> table = HashBasedTable.create(m_previewModel.getColumnCount(), m_previewModel.getColumnCount());

		Iterator<TableColumn> colIter = expected.iterator();
		while(colIter.hasNext()){
			TableColumn col = colIter.next();

			Integer occurrence = table.get(col.getColumnName(), col.getColumnType());
			if(occurrence == null){
				occurrence = 0;
			}

			// Unlike the constructor, matching here needs both name and type to agree.
			int index = m_previewModel.findColumn(col.getColumnName(), col.getColumnType(), occurrence);
			if(index != -1) {
				// Moves the expected validation criteria onto the preview column; this changes the
				// preview model itself.
				m_previewModel.getColumn(index).getColumnValidationNode()
						.setFieldActionGroup(col.getColumnValidationNode().getFieldActionGroup());
				colIter.remove();

				// The count grows only on a match, so an unmatched column leaves the next
				// same-named column looking for the same occurrence.
				table.put(col.getColumnName(), col.getColumnType(), occurrence + 1);
			}
		}

		// Copy the preview model, carrying the transferred validation criteria,
		// into the expected results model.
		SimpleXMLConfig config = new SimpleXMLConfig();
		// After the save and restore, the expected model has the preview's columns and values,
		// with criteria only where a column matched.
		m_previewModel.saveState(config);
		m_expectedResultsModel.restoreState(config);
	}

	/**
	 *
	 * Table model that implements how merge actions are to be handled during the actual
	 * merge process.
	 *
	 */
	private class MergeColumnsActionTableModel extends AbstractTableModel {

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			// Column 2 reports Boolean so the Boolean renderer and the checkbox editor are used
			// for it.
			if(columnIndex == 0){
				return ColumnMergeAction.class;
			} else if(columnIndex == 1){
				return ColumnMergeActionType.class;
			} else if (columnIndex == 2){
				return Boolean.class;
			}
			return super.getColumnClass(columnIndex);
		}

		@Override
		public String getColumnName(int columnIndex) {
			if(columnIndex == 0){
				return GHMessages.PreviewDialog_columnName;
			} else if(columnIndex == 1){
				return GHMessages.PreviewDialog_action;
			} else if(columnIndex == 2){
				return GHMessages.PreviewDialog_performMerge;
			}
			return super.getColumnName(columnIndex);
		}

		public int getColumnCount() {
			return 3;
		}

		public int getRowCount() {
			return m_tableColumnMergeResults.size();
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Only the merge checkbox column can be edited.
			if(columnIndex == 2){
				return true;
			} else {
				return super.isCellEditable(rowIndex, columnIndex);
			}
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			ColumnMergeAction columnMergeAction = m_tableColumnMergeResults.get(rowIndex);
			if(columnIndex == 0){
				return columnMergeAction;
			} else if(columnIndex == 1){
				return columnMergeAction.getType();
			} else if(columnIndex == 2){
				return columnMergeAction.isPerformMerge();
			}
			return null;
		}

        @Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			ColumnMergeAction columnMergeAction = m_tableColumnMergeResults.get(rowIndex);
			// Only a Boolean in column 2 updates the action; anything else goes to the superclass.
			if(columnIndex == 2 && aValue instanceof Boolean){
				columnMergeAction.setPerformMerge((Boolean)aValue);
				fireTableCellUpdated(rowIndex, columnIndex);
			} else {
				super.setValueAt(aValue, rowIndex, columnIndex);
			}
		}

		/**
		 * Increases the index position of the given row, so that it gets displayed
		 * in the table later than it was before.
		 * @param index
		 */
		public void increaseColumnIndex(int index){
			// Requires index to be below the last row, or add(index+1) is out of range;
			// toggleButtons disables move-down on the last row.
			ColumnMergeAction remove = m_tableColumnMergeResults.remove(index);
			m_tableColumnMergeResults.add(index+1, remove);
			fireTableRowsUpdated(index, index+1);
		}

		/**
		 * Decreases the index position of the given row, so that it gets displayed
		 * in the table earlier than it was before.
		 * @param index
		 */
		public void decreaseColumnIndex(int index){
			// Requires index above zero, or add(index-1) is out of range; toggleButtons disables
			// move-up on the first row.
			ColumnMergeAction remove = m_tableColumnMergeResults.remove(index);
			m_tableColumnMergeResults.add(index-1, remove);
			fireTableRowsUpdated(index, index-1);
		}


		public void mergeColumnModels() {
			//first, walk through and create a 'merged' model.
			SQLSelectDataModel mergedModel = new SQLSelectDataModel();

			for(ColumnMergeAction mergeAction: m_tableColumnMergeResults){

				// The list order becomes the merged model's column order. Checked ACTIONS_ONLY
				// keeps the column with preview values; unchecked ACTIONS_ONLY is dropped;
				// unchecked REMOVE_COLUMN keeps the expected column as is; checked REMOVE_COLUMN
				// is dropped; checked ADD_COLUMN adds the preview column; unchecked ADD_COLUMN is
				// dropped.
				if(mergeAction.isPerformMerge() && mergeAction.getType() == ColumnMergeActionType.ACTIONS_ONLY){
					//need to merge the field action groups.
					mergeFieldActionGroups(m_expectedResultsModel.getRowData(mergeAction.getExpectedIndex()), m_previewModel.getRowData(mergeAction.getPreviewIndex()));
					// Uses the expected column definition with the preview values, which now also
					// hold the expected non-equality actions.
					mergedModel.createNewColumn(m_expectedResultsModel.getColumn(mergeAction.getExpectedIndex()), m_previewModel.getRowData(mergeAction.getPreviewIndex()));
				} else if(!mergeAction.isPerformMerge() && mergeAction.getType() == ColumnMergeActionType.REMOVE_COLUMN){
					//doing nothing with this one.
					mergedModel.createNewColumn(m_expectedResultsModel.getColumn(mergeAction.getExpectedIndex()), m_expectedResultsModel.getRowData(mergeAction.getExpectedIndex()));
				} else if(mergeAction.isPerformMerge() && mergeAction.getType() == ColumnMergeActionType.ADD_COLUMN){
					//adding a new column.
					mergedModel.createNewColumn(m_previewModel.getColumn(mergeAction.getPreviewIndex()), m_previewModel.getRowData(mergeAction.getPreviewIndex()));
				}
			}

			//having written the merged model to the simple xml config, we can then restore it to the
			//expected results xml.
			SimpleXMLConfig config = new SimpleXMLConfig();
			// The expected model is replaced wholesale by the merged one through a save and
			// restore.
			mergedModel.saveState(config);

			m_expectedResultsModel.restoreState(config);
		}

		/**
		 * Copies the non-equality field actions of each expected cell into the field
		 * action group of the matching preview cell.
		 *
		 * @param expectedData the data in the expected model.
		 * @param previewData the data in the preview model.
		 */
		private void mergeFieldActionGroups(List<TableCell> expectedData, List<TableCell> previewData) {
			// Uses the shorter of the two lists; cells past its end are left unmerged.
			int size = previewData.size();
			if(expectedData.size() < size ){ //safety first.. check the size again.
				size = expectedData.size();
			}
			for(int i =0; i < size; i++){
				FieldActionGroup previewGroup = previewData.get(i).getFieldActionGroup();
				FieldActionGroup expectedGroup = expectedData.get(i).getFieldActionGroup();

				mergeFieldActionGroup(expectedGroup, previewGroup);
			}
		}


		/**
		 * Adds every field action from the expected group that is not an equality
		 * action to the preview group.
		 *
		 * @param expectedGroup
		 * @param previewGroup
		 */
		private void mergeFieldActionGroup(FieldActionGroup expectedGroup,
				FieldActionGroup previewGroup) {
			Iterator<FieldAction> expectedGroupIter = expectedGroup.iterator();

			while(expectedGroupIter.hasNext()){
				FieldAction next = expectedGroupIter.next();
				// Equality actions are skipped so the preview cell keeps its own expected value;
				// every other action from the expected cell is added to it.
				if(!(next instanceof EqualityAction)){
					previewGroup.add(next);
				}
			}
		}






	}


	/**
	 * Holds the contents which need to be merged between the preview and the expected data..
	 * each entity represents one column, which is either accepted or rejected.
	 */
	private class ColumnMergeAction {
		private final ColumnMergeActionType m_type;
		private final String m_columnName;

		private boolean m_performMerge = false;
		/**
		 * Either index is -1 when that side has no such column: preview index for REMOVE_COLUMN,
		 * expected index for ADD_COLUMN.
		 */
		private final int m_expectedIndex;
		private final int m_previewIndex;

		public ColumnMergeAction(int expectedIndex, int previewIndex, String columnName, ColumnMergeActionType type){
			m_expectedIndex = expectedIndex;
			m_previewIndex = previewIndex;
			m_columnName = columnName;
			m_type = type;
			// Overrides the field default, so every action starts with its merge box checked.
			m_performMerge = true;
		}

		public int getExpectedIndex(){
			return m_expectedIndex;
		}

		public int getPreviewIndex(){
			return m_previewIndex;
		}

		/**
		 * Returns the name of this column.
		 * @return the name of this column as per the table model.
		 */
		public String getColumnName(){
			return m_columnName;
		}

		/**
		 * Returns the type of the column merge action.
		 * @return the type of the column merge action.
		 */
		public ColumnMergeActionType getType(){
			return m_type;
		}

		/**
		 * Returns true if this column should be merged, or false if it should
		 * be removed from the list of columns.
		 * @return true if this column should be merged.
		 */
		public boolean isPerformMerge() {
			return m_performMerge;
		}
		/**
		 * Sets whether this column should be merged or not.
		 *
		 * @param performMerge true if the column needs to be merged
		 */
		public void setPerformMerge(boolean performMerge) {
			m_performMerge = performMerge;
		}
	}


	private enum ColumnMergeActionType {
		ADD_COLUMN(GHMessages.PreviewDialog_addToExpected),
		REMOVE_COLUMN(GHMessages.PreviewDialog_removeFromExpected),
		ACTIONS_ONLY(GHMessages.PreviewDialog_ignore);

		private final String m_display;
		private ColumnMergeActionType(String display){
			m_display = display;
		}

		public String getDisplayString(){
			return m_display;
		}
	}


	/**
     * Displays the column merge actions, and provides buttons to rearrange the rows in any given order the
     * result set should be arranged.
	 *
	 */
	private class MergePanel extends JPanel {
		private JTable m_jtMergeActions 		= null;

		private final JButton m_jbMoveUp 		= new JButton(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/arrow_up_green.png")); //$NON-NLS-1$
		private final JButton m_jbMoveDown 		= new JButton(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/arrow_down_green.png")); //$NON-NLS-1$
		private final MergeColumnsActionTableModel m_mergeActionsModel;


		public MergePanel() {
			m_mergeActionsModel = new MergeColumnsActionTableModel();

			X_buildLayout();
			X_addListeners();
		}


        private void X_buildLayout() {
            setLayout(new BorderLayout());

            JPanel rightPanel = new JPanel(new BorderLayout());
            // Two rows: move up above move down.
            JPanel buttonPanel = new JPanel(new GridLayout(2,1));

            buttonPanel.add(m_jbMoveUp);
            buttonPanel.add(m_jbMoveDown);
            m_jbMoveUp.setEnabled(false);
            m_jbMoveUp.setToolTipText(GHMessages.PreviewDialog_moveColumnUp);
            m_jbMoveDown.setEnabled(false);
            m_jbMoveDown.setToolTipText(GHMessages.PreviewDialog_moveColumnDown);

            rightPanel.add(buttonPanel, BorderLayout.NORTH);
            m_jtMergeActions = new JTable(m_mergeActionsModel);
            m_jtMergeActions.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // Table columns come from the model's three fixed columns.
            m_jtMergeActions.setAutoCreateColumnsFromModel(true);
            GeneralGUIUtils.setVisibleRowCount(m_jtMergeActions, 10);

            DefaultTableCellRenderer defaultMergeActionRenderer = new DefaultTableCellRenderer() {
            	@Override
            	public Component getTableCellRendererComponent(JTable table, Object value,
                        boolean isSelected, boolean hasFocus, int row,
                        int column) {
            		if(value instanceof ColumnMergeAction){
            			// Colours only unselected cells so the selection highlight still shows.
            			if(!isSelected){
            				setForeground(table.getForeground());
                            if(((ColumnMergeAction)value).getType() == ColumnMergeActionType.REMOVE_COLUMN){
                            	setBackground(ComparatorColourPreference.REMOVED_PREFERENCE.getDefaultColor());
                            } else if(((ColumnMergeAction)value).getType() == ColumnMergeActionType.ADD_COLUMN){
                            	setBackground(ComparatorColourPreference.ADDED_PREFERENCE.getDefaultColor());
                            } else {
                            	setForeground(table.getForeground());
                                setBackground(table.getBackground());
                            }
            			}
            			// Shows the column name instead of the object's toString.
            			value = ((ColumnMergeAction)value).getColumnName();
            		}
            		return super.getTableCellRendererComponent(table, value, isSelected,
            				hasFocus, row, column);
            	}
            };

            DefaultTableCellRenderer actionTableRenderer = new DefaultTableCellRenderer(){
            	@Override
            	public Component getTableCellRendererComponent(JTable table, Object value,
            			boolean isSelected, boolean hasFocus, int row, int column) {

            		if(value instanceof ColumnMergeActionType){
                        ColumnMergeActionType columnMergeActionType = (ColumnMergeActionType) value;
            			if(!isSelected){
                			setForeground(table.getForeground());
                            if(columnMergeActionType == ColumnMergeActionType.REMOVE_COLUMN){
                            	setBackground(ComparatorColourPreference.REMOVED_PREFERENCE.getDefaultColor());
                            } else if(columnMergeActionType == ColumnMergeActionType.ADD_COLUMN){
                            	setBackground(ComparatorColourPreference.ADDED_PREFERENCE.getDefaultColor());
                            } else {
                            	setForeground(table.getForeground());
                                setBackground(table.getBackground());
                            }
                		}
                		// Shows the localised display string instead of the enum constant name.
                		value = columnMergeActionType.getDisplayString();
            		}
            		return super.getTableCellRendererComponent(table, value, isSelected,
            				hasFocus, row, column);
            	}
            };

            //null values use the object renderer, everything else the boolean renderer.
            NullBooleanRenderer nullRenderer = new NullBooleanRenderer(m_jtMergeActions.getDefaultRenderer(Object.class), m_jtMergeActions.getDefaultRenderer(Boolean.class));

            m_jtMergeActions.setDefaultRenderer(ColumnMergeAction.class, defaultMergeActionRenderer);
            m_jtMergeActions.setDefaultRenderer(ColumnMergeActionType.class, actionTableRenderer);
            m_jtMergeActions.setDefaultRenderer(Boolean.class, nullRenderer);


            add(new JScrollPane(m_jtMergeActions), BorderLayout.CENTER);
            add(rightPanel, BorderLayout.EAST);
        }



		/**
		 * Adds the action listeners and selection listeners.
		 */
		private void X_addListeners(){
			//selection listeners.
			m_jtMergeActions.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					// Reacts only to the final selection, not to intermediate drag events.
					if(!e.getValueIsAdjusting()){
						toggleButtons();
					}
				}
			});

			m_jbMoveDown.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					int selectedIndex = m_jtMergeActions.getSelectedRow();
					m_mergeActionsModel.increaseColumnIndex(selectedIndex);
					// Reselects the row at its new place; the selection change runs toggleButtons
					// again.
					m_jtMergeActions.setRowSelectionInterval(selectedIndex + 1, selectedIndex + 1);
				}
			});

			m_jbMoveUp.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					int selectedIndex = m_jtMergeActions.getSelectedRow();
					m_mergeActionsModel.decreaseColumnIndex(selectedIndex);
					m_jtMergeActions.setRowSelectionInterval(selectedIndex - 1,  selectedIndex - 1);
				}
			});
		}

		/**
		 * Enables/disables the buttons based on the current selectio.
		 *
		 */
		private void toggleButtons(){
			// Move-up is off on the first row and move-down on the last, which keeps the model's
			// move methods within bounds.
			int selectedIndex = m_jtMergeActions.getSelectedRow();
			if(selectedIndex == -1){
				m_jbMoveUp.setEnabled(false);
				m_jbMoveDown.setEnabled(false);
			} else {
				m_jbMoveUp.setEnabled(selectedIndex != 0);
				m_jbMoveDown.setEnabled(selectedIndex != m_jtMergeActions.getModel().getRowCount() - 1);
			}
		}


		/**
		 * Tells the model to perform the merge with the current state of the
		 * table model.
		 */
		public void applyChanges(){
			// Commits a checkbox edit still in progress, or the merge would miss the last change.
			if(m_jtMergeActions.isEditing()){
				m_jtMergeActions.getCellEditor().stopCellEditing();
			}

			m_mergeActionsModel.mergeColumnModels();
		}
	}


    /**
     * Renders null values with the given object renderer, and all other values
     * with the given boolean renderer.
     *
     */
	private class NullBooleanRenderer implements TableCellRenderer {

		private final TableCellRenderer m_objectRenderer;
		private final TableCellRenderer m_booleanRenderer;

		public NullBooleanRenderer(TableCellRenderer objectRenderer, TableCellRenderer booleanRenderer){
			m_objectRenderer = objectRenderer;
			m_booleanRenderer = booleanRenderer;
		}

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			// A null value draws as a plain object cell rather than a checkbox.
			if(value != null){
				return m_booleanRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			}
			return m_objectRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	}
}
