/*
 * Edits one test data lookup in a Swing panel: the user picks a test data set resource and fills a
 * two-column table of column keys and lookup values. The constructor builds the widgets, attaches
 * listeners and loads the rows from the properties object. Choosing a resource loads a preview
 * cursor, refreshes the mapper, enables or disables the table, and drops rows whose key column is
 * absent from the data set. Each edit, row change or resource choice fires the caller-supplied
 * property name on the panel. applyChanges copies the table and the chosen resource back into the
 * properties.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.datasource.ColumnNotFoundException;
import com.talnoro.ghTester.datasource.Cursor;
import com.talnoro.ghTester.datasource.DataSourceDefinition;
import com.talnoro.ghTester.datasource.TestDataSetOptions;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanel;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanelBuilder;
import com.talnoro.ghTester.mapper.CursorMapper;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.tags.gui.components.TagAwareCellEditor;
import com.talnoro.tags.gui.components.TagAwareCellRenderer;
import com.talnoro.tags.gui.components.TagAwareTextPane;
import com.talnoro.utils.genericGUI.ComponentEnabler;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Holds the selected data set cursor as shared state between the resource listener, the
 * column-name editor and the pruning step, so all three see the same columns.
 */
public class TestDataLookupConfigPanel {
	/**
	 * Classpath location of the add-button image, resolved through GeneralGUIUtils.getIcon.
	 */
	private static final String ADD_ICON     = "com/talnoro/ghTester/images/add.png";
	/**
	 * Optional extra enabler; while it is null, X_enableComponents toggles only the table.
	 */
	private ComponentEnabler m_componentEnabler;
    private final JPanel                                      m_panel = new JPanel();
    private final TestDataLookupDefinitionProperties                 m_properties;
    private ResourceSelectionPanel                            m_tdsSelectionPanel;
    private JTable                                            m_jtLookupColumnsAndValues;
    private DefaultTableModel                                 m_lookupTableModel;
    private JButton                                           m_jbAddNewLookup;
    private JButton                                           m_jbRemoveLookup;
    private final TestDataLookupDefinition m_definition;
    /**
     * Cursor over the chosen test data set; null when nothing is selected or loading failed, which
     * leaves the key editor's combo empty.
     */
    private Cursor           m_testDataSet;
    private final CursorMapper m_mapper;
	private final Project m_project;
    
    /**
     * The order matters: X_initUI creates the model, table, selection panel and buttons that
     * X_setActions attaches listeners to, and X_populateData runs last, so its addRow calls
     * already reach the table model listener.
     */
    public TestDataLookupConfigPanel(final Project project, final CursorMapper mapper, final TestDataLookupDefinition definition, final TestDataLookupDefinitionProperties properties, final ComponentTreeModel unfilteredModel, final ApplicationModelUIStateModel stateModel, final String containingTestID, String changeProperty) {
    	m_project = project;
        m_mapper = mapper;
        m_definition = definition;
        m_properties = properties;
        
        X_initUI( unfilteredModel, stateModel, containingTestID, changeProperty);
        X_setActions(changeProperty);
        X_populateData();
    }
    
    private void X_initUI( final ComponentTreeModel unfilteredModel, 
			final ApplicationModelUIStateModel stateModel,
			String containingTestID,
			String changeProperty) {
        // Column 0 holds the data set column key and column 1 the lookup value; the model starts
        // with zero rows.
        m_lookupTableModel = new DefaultTableModel(new Object[] { GHMessages.TestDataLookupConfigPanel_columnKey, GHMessages.TestDataLookupConfigPanel_lookupValue }, 0);
        
        m_jtLookupColumnsAndValues = new JTable(m_lookupTableModel);
        // Runs before the selection panel is built because it only needs the table created just
        // above.
        X_setupTable(changeProperty);
        
        // getComponent returns the panel created by the field initializer, so it is already
        // available here even though nothing has been added to it yet.
        final ResourceSelectionPanelBuilder builder = new ResourceSelectionPanelBuilder( getComponent(), m_project );
        builder.setFlagErrorWhenEmpty( true );
        builder.setUnfilteredModel(unfilteredModel);
        builder.setStateModel(stateModel);
        // Only resources whose template belongs to the "Test Data Sets" group can be chosen.
        builder.setSelectableTypes(new HashSet<>( EditableResourceManagerUtils.getTemplateIDsOfGroup( "Test Data Sets" ) ));
        builder.setReferencedId(containingTestID);
        m_tdsSelectionPanel = builder.build();
        m_jbAddNewLookup = new JButton(GeneralGUIUtils.getIcon( ADD_ICON ));
        m_jbAddNewLookup.setToolTipText(GHMessages.TestDataLookupConfigPanel_addLook);
        m_jbRemoveLookup = new JButton(ImageRegistry.getImage( SharedImages.DELETE ));
        m_jbRemoveLookup.setToolTipText(GHMessages.TestDataLookupConfigPanel_removeLookup);
        
        // First array gives column widths, second row heights; the 5.0 entries are gaps, and index
        // 3 horizontally and index 7 vertically absorb spare space. For example "3, 3, 3, 7" puts
        // the table in column 3 across rows 3 to 7, beside the add button at row 3 and the remove
        // button at row 5.
        final double [][] size = {
            {5.0, TableLayout.PREFERRED, 5.0, TableLayout.FILL, 5.0, TableLayout.PREFERRED, 5.0},
            {5.0, TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED, 5.0, TableLayout.FILL, 5.0}
        };
        m_panel.setLayout(new TableLayout(size));
        m_panel.add(new JLabel(GHMessages.TestDataLookupConfigPanel_testDataSet), "1, 1");
        // Spans columns 3 to 5 so the selector lines up with both the table and the button column
        // below it.
        m_panel.add(m_tdsSelectionPanel, "3, 1, 5, 1");
        m_panel.add(new JLabel(GHMessages.TestDataLookupConfigPanel_lookupValues), "1, 3");
        m_panel.add(new JScrollPane(m_jtLookupColumnsAndValues), "3, 3, 3, 7");
        m_panel.add(m_jbAddNewLookup, "5, 3");
        m_panel.add(m_jbRemoveLookup, "5, 5");
    }
    
    /**
     * Meant to be called after construction; until then enabling affects only the table.
     */
    public void setControlEnabler( ComponentEnabler componentEnabler ){
    	this.m_componentEnabler = componentEnabler;
    }
    
    private void X_setupTable(String changeProperty) {
    	// The scroll pane is sized to show three rows before scrolling.
    	GeneralGUIUtils.setVisibleRowCount(m_jtLookupColumnsAndValues, 3);
        m_jtLookupColumnsAndValues.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Raw combo owned by ColumnNameEditor; its items are rebuilt every time a key cell starts
        // editing.
        JComboBox cb = new JComboBox();
        DefaultTableCellRenderer columnNameRenderer = new DefaultTableCellRenderer();
        m_jtLookupColumnsAndValues.getColumnModel().getColumn(0).setCellRenderer(columnNameRenderer);
        
        m_jtLookupColumnsAndValues.getColumnModel().getColumn(0).setCellEditor(new ColumnNameEditor(cb));
        
        m_jtLookupColumnsAndValues.getColumnModel().getColumn(1).setCellRenderer(new TagAwareCellRenderer(m_properties.getTagDataStore()));
        final ScrollingTagAwareTextField tagAwareTextField = new ScrollingTagAwareTextField(new TagAwareTextPane(m_properties.getTagDataStore()));
        
        // Typing in a value cell fires the change property at once, before the cell is committed;
        // old false and new true always differ, so the event is never suppressed.
        tagAwareTextField.getDocument().addDocumentListener(new DocumentListener(){
			@Override
			public void removeUpdate(DocumentEvent e) {
				getComponent().firePropertyChange(changeProperty, false, true);
			}
			@Override
			public void insertUpdate(DocumentEvent e) {
				getComponent().firePropertyChange(changeProperty, false, true);
			}
			@Override
			public void changedUpdate(DocumentEvent e) {
				getComponent().firePropertyChange(changeProperty, false, true);
			}
        });
        
        final TagAwareCellEditor tagAwareCellEditor = new TagAwareCellEditor(tagAwareTextField);
        // Enter is mapped to the same action-map key registered just below, so pressing it commits
        // the cell instead of leaving it to the text pane's default handling.
        tagAwareTextField.getTextComponent().getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), GHMessages.TestDataLookupConfigPanel_enter);
        tagAwareTextField.getTextComponent().getActionMap().put(GHMessages.TestDataLookupConfigPanel_enter, 
		        new AbstractAction(){
		        	private static final long serialVersionUID = 1L;
		        	public void actionPerformed(ActionEvent e) {
		        		tagAwareCellEditor.stopCellEditing();
		        	}
		        });
        
        m_jtLookupColumnsAndValues.getColumnModel().getColumn(1).setCellEditor(tagAwareCellEditor);
    }
    
    /**
     * Clearing the data vector directly empties the rows without a table event. The keys are
     * sorted so rows appear alphabetically: keys "b" and "a" give rows a then b.
     */
    private void X_populateData() {
        final TestDataLookupDefinitionProperties properties = m_properties;
        m_tdsSelectionPanel.setResourceReference(properties.getTestDataSetReference());
        
        m_lookupTableModel.getDataVector().clear();
        final List<String> orderedDataColumns = new ArrayList<String>();
        for (final String key : properties.getColumnNames()) {
            orderedDataColumns.add(key);
        }
        Collections.sort(orderedDataColumns);
        
        for (final String key : orderedDataColumns) {
            m_lookupTableModel.addRow(new Object[] {key, properties.getLookupValue(key) });
        }
        // Rows are added with no selection, so this leaves the remove button disabled.
        X_buildLookupState();
    }
    
    private void X_setActions(String changeProperty) {

        // The new value is taken as the resource ID; a rebuild follows every selection, including
        // one that yields no usable data set.
        m_tdsSelectionPanel.addPropertyChangeListener("resourceSelected", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
            	getComponent().firePropertyChange(changeProperty, false, true);
                X_buildState((String) evt.getNewValue());
            }
        });
        
        m_jbAddNewLookup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Commits a pending edit first so its text lands in the row being edited rather
                // than being lost when the model changes.
                if (m_jtLookupColumnsAndValues.isEditing()) {
                    m_jtLookupColumnsAndValues.getCellEditor().stopCellEditing();
                }
                
                // A blank row is allowed; applyChanges skips rows whose key is empty.
                m_lookupTableModel.addRow(new Object[] { "", "" });
                
                final int rowCount = m_lookupTableModel.getRowCount();
                // rowCount is at least one after addRow; with single selection mode adding an
                // interval replaces the selection, so only the new row ends up selected.
                if (rowCount > 0) {
                    m_jtLookupColumnsAndValues.addRowSelectionInterval(rowCount-1, rowCount-1);
                }
            }
        });
        
        m_jbRemoveLookup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (m_jtLookupColumnsAndValues.isEditing()) {
                    m_jtLookupColumnsAndValues.getCellEditor().stopCellEditing();
                }
                
                // getSelectedRow returns -1 with no selection, so the bounds check also covers the
                // button being pressed with nothing selected.
                final int rowSelected = m_jtLookupColumnsAndValues.getSelectedRow();
                if (rowSelected < 0 || rowSelected >= m_lookupTableModel.getRowCount()) {
                    return;
                }
                
                // After removal the first remaining row is selected, which keeps the remove button
                // enabled while rows remain.
                m_lookupTableModel.removeRow(rowSelected);
                m_jtLookupColumnsAndValues.clearSelection();
                if (m_lookupTableModel.getRowCount() > 0) {
                    m_jtLookupColumnsAndValues.addRowSelectionInterval(0, 0);
                }
            }
        });
        
        // Selection changes drive the remove button's enabled state.
        m_jtLookupColumnsAndValues.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(final ListSelectionEvent event) {
                X_buildLookupState();
            }
        });
        
        // Covers every model change, including rows added here, rows removed by the buttons and
        // rows pruned in X_buildState.
        m_lookupTableModel.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				getComponent().firePropertyChange(changeProperty, false, true);
			}
		});
    }
    
    /**
     * Remove is enabled only while a row is selected.
     */
    private void X_buildLookupState() {
        boolean enableRemove = false;

        final int selectedRow = m_jtLookupColumnsAndValues.getSelectedRow();
        enableRemove = selectedRow != -1;
        
        m_jbRemoveLookup.setEnabled(enableRemove);
    }

    /**
     * A data source definition yields a cursor capped at the Workspace.maxPreviewRows preference,
     * 25 by default; a non-numeric preference throws NumberFormatException, which X_buildState
     * catches with the other failures. Any other outcome clears the cursor and throws when the
     * resource is missing or is not a data set.
     */
    private void X_loadTestDataSet(final String tdsID) throws Exception {
        final EditableResource er = m_project.getApplicationModel().getEditableResource(tdsID);
        if (er instanceof DataSourceDefinition) {
            final DataSourceDefinition td = (DataSourceDefinition) er;
            final WorkspacePreferences prefs = WorkspacePreferences.getInstance();
            int rows = Integer.parseInt(prefs.getPreference("Workspace.maxPreviewRows", "25"));
            m_testDataSet = td.createCursor(TestDataSetOptions.createUsingProjectEnvironment(m_definition.getTagDataStore(), td.getProject()), rows, new NullProgressMonitor());
        } else {
            m_testDataSet = null; // set the TDS to null
            if (er == null) {
                throw new Exception(MessageFormat.format("The resource {0} does not exist", tdsID));
            }
            else if (tdsID != null) {
                throw new Exception(MessageFormat.format("The resource {0} is not a test data set ({1})", tdsID, er.getClass().toString()));
            } 
        }
    }
    
    /**
     * Enables the table and any extra enabler only when a cursor was loaded.
     */
    private void X_enableComponents( final boolean loadSuccessful ) {
        m_jtLookupColumnsAndValues.setEnabled( loadSuccessful );
        if( m_componentEnabler != null ){
        	m_componentEnabler.enableComponent( loadSuccessful );
        }
    }
    
    /**
     * Load failures are logged at WARNING and treated as no data set, so the table is disabled and
     * the mapper is refreshed with a null cursor rather than stopping.
     */
    private void X_buildState(final String tdsID) {
    	try {
    		X_loadTestDataSet(tdsID);
    	} catch (Exception ex) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, null, ex);
			m_testDataSet = null;
		}
    	
    	X_enableComponents(m_testDataSet != null);
    	
    	m_mapper.refresh(m_properties.getTagDataStore(), m_testDataSet);

        if (m_testDataSet == null || m_testDataSet.getDataset() == null) {
            return;
        }
        
        // check that the keys in this control still exist in the selected test data
        // source.  Do this so user can see straight away what is going to be pulled back
        final int initialCount = m_lookupTableModel.getRowCount();
        // Walks from the last row down so removing row i never shifts the rows still to be
        // checked; with rows 0 to 2, removing 2 leaves 0 and 1 where they were.
        for(int i = initialCount - 1; i >= 0; i--) {
            // A null key becomes the text "null" and is looked up like any other name.
            final String columnName = String.valueOf(m_lookupTableModel.getValueAt(i, 0));
            try {
            	if (m_testDataSet.getDataset().getColumnIndex(columnName) == -1) {
                    // the column is not present. Remove it from the table 
                    // as it will not appear in the selectors
                    m_lookupTableModel.removeRow(i);
                }
            } catch (ColumnNotFoundException e) {
            	m_lookupTableModel.removeRow(i);
            }
        }
        
        // If pruning empties the table and the data set has columns, one row is seeded with the
        // first column. Example: columns [id, name] and a single row keyed "code" leave one row
        // (id, "").
        final int revisedCount = m_lookupTableModel.getRowCount();
        if (revisedCount == 0 && m_testDataSet.getDataset().getColumnCount() > 0) {
            m_lookupTableModel.addRow(new Object[] {m_testDataSet.getDataset().getColumnName(0), "" });
        }
    }
    
    /**
     * A pending edit is committed, or cancelled if the editor refuses to stop, so an invalid value
     * is not read. Rows become a map keyed by column name, so a later row with a duplicate key
     * overwrites an earlier one.
     */
    public void applyChanges() {
        if (m_jtLookupColumnsAndValues.isEditing() && 
                !m_jtLookupColumnsAndValues.getCellEditor().stopCellEditing()) {
            m_jtLookupColumnsAndValues.getCellEditor().cancelCellEditing();
        }
        
        final Map<String, String> lookups = new HashMap<String, String>();

        final TableModel model = m_jtLookupColumnsAndValues.getModel();
        for(int i = 0, rowCount = model.getRowCount(); i < rowCount; i++) {
            final String columnName = String.valueOf(model.getValueAt(i, 0));
            // Rows with a null or empty key are left out of the saved lookups.
            if (model.getValueAt(i, 0) == null || "".equals(columnName)) {
            	// ignore empty column name
                continue;
            }

            lookups.put(columnName , String.valueOf(model.getValueAt(i, 1)));
        }
        
        // The lookups are stored first, then the resource reference read from the selector.
        m_properties.setLookups(lookups);
        m_properties.setTestDataSetReference(m_tdsSelectionPanel.getResourceReference());
    }

    public JComponent getComponent() {
        return m_panel;
    }
    
    /**
     * Cell editor for the lookup column names. The combo box offers the column
     * names of the selected test data set, less those already used by other
     * lookups, so that each key is unique.
     */
    private class ColumnNameEditor extends DefaultCellEditor {
        private static final long serialVersionUID = 1L;

        public ColumnNameEditor(final JComboBox combo) {
            super(combo);
        }
        
        /**
         * Return the editor component. The model will be recalculated,
         * then if a value was specified in the model cell that will be added
         * to the model of the component's cell
         */
        @SuppressWarnings("unchecked")
        public Component getTableCellEditorComponent(final JTable table,
                final Object value,
                final boolean isSelected,
                final int row, final int column) {
            // Inside this class getComponent resolves to DefaultCellEditor's method, returning the
            // combo rather than the outer panel.
            final JComboBox combo = (JComboBox)(getComponent());
            combo.removeAllItems();
            if (m_testDataSet == null || m_testDataSet.getDataset() == null) {
                // ignore - there's nothing to show here
            }
            else {
                final ArrayList<String> columnNameList = new ArrayList<String>();
                for(int i=0; i<m_testDataSet.getDataset().getColumnCount(); i++) {
                    columnNameList.add(m_testDataSet.getDataset().getColumnName(i));
                }
                
                final ArrayList<String> modelList = new ArrayList<String>();
                for (int i = 0; i < m_lookupTableModel.getRowCount(); i++) {
                	Object valueAt = m_lookupTableModel.getValueAt(i, 0);
                	modelList.add(valueAt == null ? null : valueAt.toString());
                }
                
                // Removes keys used by any row, including the row being edited, and then adds that
                // row's own value back. Example: columns [a, b, c], rows keyed a and b, editing
                // the b row gives [c], then [b, c] after sorting.
                columnNameList.removeAll(modelList);
                if (value != null && !"".equals(value) &&
                        !columnNameList.contains(value)) {
                    columnNameList.add(value.toString());
                }
                
                Collections.sort(columnNameList);
                
                for (int i = 0; i < columnNameList.size(); i++) {
                    combo.addItem(columnNameList.get(i));
                }
            }
            
            // The superclass call sets the combo's selection to the cell's current value.
            return super.getTableCellEditorComponent(table, value, isSelected, row, column);
        }
    }
}
