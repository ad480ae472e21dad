/*
 * Builds a Swing tab that edits the passthrough settings of a database stub resource: a master
 * checkbox, four option checkboxes and a checkable list of tables whose results are to be empty.
 * Every control is seeded from the resource during construction. Each checkbox click, and each
 * settled change to the list's checks, fires FIELD_CHANGED, which the factory hooks to the editor.
 * Nothing is written back until applyChanges copies every control's state into the resource. The
 * master checkbox enables or disables all the other controls.
 */
package com.talnoro.ghTester.gui.dbstub;

import com.talnoro.eclipse.swt.widgets.CommandBar;
import com.talnoro.ghTester.gui.DatabaseStubResource;
import com.talnoro.ghTester.gui.DatabaseStubResource.TableSummary;
import com.talnoro.ghTester.gui.DatabaseStubResourceEditor;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewers;
import com.talnoro.ghTester.gui.resourceviewer.ComponentPageProvider;
import com.talnoro.ghTester.gui.resourceviewer.PageProvider;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.genericGUI.ButtonTitledPanel;
import com.jidesoft.swing.CheckBoxList;
import com.jidesoft.swing.CheckBoxListSelectionModel;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DatabaseStubPassthruPanel extends DatabaseStubPanel {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Fired with null old and new values; PropertyChangeSupport suppresses only equal non-null
	 * pairs, so every call reaches the listeners.
	 */
	public static final String FIELD_CHANGED = "fieldChanged"; //$NON-NLS-1$

    /**
     * List model over the table summaries shown in the empty-results list; it holds the given list
     * by reference rather than copying it.
     */
    private class PassthruTableModel extends AbstractListModel<TableSummary> {
        private static final long serialVersionUID = 1L;
        

        List<TableSummary> tableList;

        public PassthruTableModel(List<TableSummary> tableList) {
            this.tableList = tableList;
        }

        /**
         * Announces removal of the old rows before swapping lists, so listeners never match old
         * indices against the new list; an old list of three rows gives a removal of 0..2.
         */
        public void setTables(List<TableSummary> tableList) {
            if (this.tableList != null && !this.tableList.isEmpty())
                fireIntervalRemoved(this, 0, this.tableList.size() - 1);
            this.tableList = tableList;
            fireIntervalAdded(this, 0, this.tableList.size() - 1);
        }

        @Override
        public TableSummary getElementAt(int index) {
            return tableList.get(index);
        }

        @Override
        public int getSize() {
            return tableList.size();
        }
    }

    public static final String TAB_NAME = GHMessages.DatabaseStubPassthruPanel_Passthru_tab_name;

    public final static PassthruPanelPageProviderFactory FACTORY = new PassthruPanelPageProviderFactory();

    private final DatabaseStubResource resource;

    private JCheckBox enablePassthru;

    private JCheckBox passthruTables;
    private JCheckBox passthruProcs;
    private JCheckBox passthruDML;
    private JCheckBox passthruAutoLearn;
    private JPanel settingsPanel;

    private JPanel emptyResultsPanel;
    private JLabel emptyResultLabel;
    private JScrollPane emptyResultsScrollPane;
    private ListModel<TableSummary> emptyResultsListModel;
    private CheckBoxList emptyResultsList;

    public DatabaseStubPassthruPanel(DatabaseStubResource resource) {
        this.resource = resource;
        intiUI();
    }

    /**
     * Outer layout is 5/fill/5 columns by 5/preferred/0/fill/5 rows, so the toolbar sits at cell
     * 1,1 and the scrolled content fills cell 1,3.
     */
    private void intiUI() {
        setLayout(new TableLayout(new double[][] { { 5.0, TableLayout.FILL, 5.0 }, // Columns
                { 5.0, TableLayout.PREFERRED, 0.0, TableLayout.FILL, 5.0 } })); // Rows

        CommandBar toolBar = new DatabaseStubGeneriCommandBar(resource, this);
        add( toolBar, "1,1"); //$NON-NLS-1$
        
        JPanel mainContent = new JPanel();   
        mainContent.setLayout(new TableLayout(new double[][] { { 5.0,TableLayout.FILL, 5.0 }, // Columns
            	 { 5.0,TableLayout.FILL,5.0, } })); // Rows
        add( new JScrollPane(mainContent), "1,3"); //$NON-NLS-1$

        // One listener is shared by every checkbox, so any click marks the tab as changed without
        // telling which field moved.
        ActionListener checkboxListener = new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
                firePropertyChange(FIELD_CHANGED, null, null);
            }
        };
        
        settingsPanel = buildSettingPanel(checkboxListener);
        mainContent.add(settingsPanel,"1,1"); //$NON-NLS-1$

        // Must follow buildSettingPanel, because setEnabledState touches controls created there.
        // setSelected on the master checkbox does not fire its action, so the initial enable state
        // has to be applied here.
        setEnabledState(enablePassthru.isSelected());
    }

    private JPanel buildSettingPanel(ActionListener checkboxListener) {
        // The checkbox's own action only toggles the other controls. The shared listener is added
        // next so that the same click also fires FIELD_CHANGED.
        enablePassthru = new JCheckBox( new AbstractAction(GHMessages.DatabaseStubPassthruPanel_enablePassthru) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                setEnabledState(enablePassthru.isSelected());
            }
        });

        enablePassthru.addActionListener(checkboxListener);
        enablePassthru.setSelected(resource.isPassthruEnabled());
               
        // The master checkbox is given to the wrapper. The option controls go into the wrapper's
        // content pane, and the wrapper itself is what this method returns.
        ButtonTitledPanel bpanel = new ButtonTitledPanel(enablePassthru);
        JComponent panel = bpanel.getContentPane();
                
        // Four preferred rows at 1, 3, 5 and 7 hold the option checkboxes, with spacer rows
        // between them; the final fill row at 9 gives the table list the remaining height.
        panel.setLayout(new TableLayout(new double[][] { { 5.0, TableLayout.FILL, 5.0 }, // Columns
                { 5.0, TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED,5.0, TableLayout.PREFERRED,5.0, TableLayout.PREFERRED,5.0, TableLayout.FILL, 5.0 } }));
           
        passthruTables = new JCheckBox(GHMessages.DatabaseStubPassthruPanel_enableTablesPassthruCheckbox);
        passthruTables.setToolTipText(GHMessages.DatabaseStubPassthruPanel_enableTablesPassthruTooltip);
        passthruTables.setSelected(resource.isPassthruTables());
        passthruTables.addActionListener(checkboxListener);
        panel.add(passthruTables, "1,1"); //$NON-NLS-1$

        passthruProcs = new JCheckBox(GHMessages.DatabaseStubPassthruPanel_enableProcePassthruCheckbox);
        passthruProcs.setToolTipText(GHMessages.DatabaseStubPassthruPanel_enableProcsPassthruTooltip);
        passthruProcs.setSelected(resource.isPassthruProcedures());
        passthruProcs.addActionListener(checkboxListener);
        panel.add(passthruProcs, "1,3"); //$NON-NLS-1$

        passthruDML = new JCheckBox(GHMessages.DatabaseStubPassthruPanel_enableDMLPassthruCheckbox);
        passthruDML.setToolTipText(GHMessages.DatabaseStubPassthruPanel_enableDMLPassthruTooltip);
        passthruDML.setSelected(resource.isPassthruDML());
        passthruDML.addActionListener(checkboxListener);
        panel.add(passthruDML, "1,5"); //$NON-NLS-1$

        passthruAutoLearn = new JCheckBox(GHMessages.DatabaseStubPassthruPanel_autoLearnCheckbox);
        passthruAutoLearn.setToolTipText(GHMessages.DatabaseStubPassthruPanel_autoLearnTooltip);
        passthruAutoLearn.setSelected(resource.isPassthruAutoLearn());
        passthruAutoLearn.addActionListener(checkboxListener);
        panel.add(passthruAutoLearn, "1,7"); //$NON-NLS-1$

        emptyResultsPanel = buildEmptyResultsPanel();
        panel.add(emptyResultsPanel, "1,9"); //$NON-NLS-1$

        return bpanel;
    }

    private JPanel buildEmptyResultsPanel() {
        JPanel panel = new JPanel(new TableLayout(new double[][]{
                {5, TableLayout.FILL, 5},
                {5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5}
        }));
        panel.setBorder(BorderFactory.createTitledBorder(GHMessages.DatabaseStubPassthruPanel_EmptyResultsTitle));

        emptyResultLabel = new JLabel( GHMessages.DatabaseStubPassthruPanel_emptyResultsLabel);
        panel.add(emptyResultLabel, "1,1"); //$NON-NLS-1$

        // The model is filled once from the resource's table summaries; rows are not refreshed
        // later in this class.
        emptyResultsListModel = new PassthruTableModel(resource.getTableSummary());

        emptyResultsList = new QueryList(emptyResultsListModel);
        // Listens on the checkbox selection model rather than the row-highlight selection, and
        // skips adjusting events so that one gesture fires FIELD_CHANGED only once.
        emptyResultsList.getCheckBoxListSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    firePropertyChange(FIELD_CHANGED, null, null);
                }
            }
        });
        emptyResultsScrollPane = new JScrollPane(emptyResultsList);
        // Runs after the listener above is attached, so seeding the checks fires FIELD_CHANGED
        // during construction.
        selectEmptyResultTables(resource.getEmptyResultTables());
        panel.add(emptyResultsScrollPane, "1,3"); //$NON-NLS-1$

        return panel;
    }

    /**
     * Leaves the master checkbox itself enabled so passthrough can be switched back on. Checked
     * values are kept while disabled, and applyChanges still saves them.
     */
    protected void setEnabledState(boolean enabled) {
        passthruTables.setEnabled(enabled);
        passthruProcs.setEnabled(enabled);
        passthruDML.setEnabled(enabled);
        passthruAutoLearn.setEnabled(enabled);
        settingsPanel.setEnabled(enabled);
        emptyResultsPanel.setEnabled(enabled);
        emptyResultLabel.setEnabled(enabled);
        emptyResultsScrollPane.setEnabled(enabled);
        emptyResultsList.setEnabled(enabled);
    }
    
    /**
     * Clears all checks, then checks each row whose summary name equals any entry. For rows [A, B,
     * C] and entries [C, X], only index 2 is checked and X is ignored. A null or empty argument
     * leaves every row unchecked.
     */
    public void selectEmptyResultTables(List<String> selectedTables){
        emptyResultsList.selectNone();
        if (selectedTables == null || selectedTables.isEmpty()) {
            return;
        }
        
        for (int i = 0; i < emptyResultsListModel.getSize(); i++) {
            TableSummary summary = emptyResultsListModel.getElementAt(i);
            for (String table : selectedTables) {
                // break stops at the first matching entry, so a name listed twice still checks its
                // row only once.
                if (StringUtils.equals(summary.getName(), table)) {
                    emptyResultsList.addCheckBoxListSelectedIndex(i);
                    break;
                }
            }
        }
        
    }
    
    /**
     * Collects the names of the checked rows in row order; returns an empty list, never null, when
     * nothing is checked.
     */
    public List<String> getSelectedEmptyResultTables(){
        List <String> selectedTables = new ArrayList<String>();
        
        CheckBoxListSelectionModel selectionModel = emptyResultsList.getCheckBoxListSelectionModel();
        
        for (int i = 0; i < emptyResultsListModel.getSize(); i++) {
            TableSummary summary = emptyResultsListModel.getElementAt(i);
            if (selectionModel.isSelectedIndex(i)) {
                selectedTables.add(summary.getName());
            }
        }
        
        return selectedTables;
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    /**
     * Copies every control into the resource regardless of the master checkbox, so the option
     * values survive while passthrough is off.
     */
    @Override
    public void applyChanges() {
       resource.setPassthruEnabled(enablePassthru.isSelected());
       resource.setPassthruTables(passthruTables.isSelected());
       resource.setPassthruProcedures(passthruProcs.isSelected());
       resource.setPassthruDML(passthruDML.isSelected());
       resource.setPassthruAutoLearn(passthruAutoLearn.isSelected());
       List<String> selectedTables = getSelectedEmptyResultTables();
       // No checked tables is stored as null rather than an empty list; on load,
       // selectEmptyResultTables treats null and empty alike.
       resource.setEmptyResultTables(selectedTables.size()>0? selectedTables: null);
    }

    /**
     * Checkbox list with a right-click menu to check all or none of the rows. A click applies the
     * clicked row's check state to every highlighted row, and the tooltip shows the text of the
     * row under the pointer.
     */
    static class QueryList extends CheckBoxList {
        private static final long serialVersionUID = 1L;

        public QueryList(ListModel<TableSummary> listModel) {
            super(listModel);

            JPopupMenu menu = new JPopupMenu();
            JMenuItem menuItem = new JMenuItem(new AbstractAction(GHMessages.DatabaseStubPassthruPanel_selectAll) {
                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    selectAll();
                }
            });
            menu.add(menuItem);

            menuItem = new JMenuItem(new AbstractAction(GHMessages.DatabaseStubPassthruPanel_selectNone) {
                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    selectNone();
                }
            });
            menu.add(menuItem);

            // The popup is tested on both press and release because the popup trigger arrives on
            // different events on different platforms.
            addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    maybeShowPopup(e);
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                    maybeShowPopup(e);
                    // Runs after every release, once the click has already toggled the row's
                    // checkbox, so the new state can be copied to the other highlighted rows.
                    doMultipleSelect(locationToIndex(e.getPoint()));
                }

                private void maybeShowPopup(MouseEvent e) {
                    if (e.isPopupTrigger()) {
                        menu.show(e.getComponent(), e.getX(), e.getY());
                    }
                }
            });
        }

        /**
         * Reads the check state of the clicked row and applies it to every highlighted row. With
         * rows 1 to 3 highlighted and row 2 just checked, rows 1 and 3 become checked too. An
         * index of -1 means no row was found, and then nothing changes.
         */
        protected void doMultipleSelect(int index) {
            if (index > -1) {
                CheckBoxListSelectionModel model = getCheckBoxListSelectionModel();
                boolean selected = model.isSelectedIndex(index);
                for (int selIndex : getSelectedIndices()) {
                    if (selected) {
                        addCheckBoxListSelectedIndex(selIndex);
                    } else {
                        removeCheckBoxListSelectedIndex(selIndex);
                    }
                }
            }
        }

        @Override
        public String getToolTipText(MouseEvent event) {
            int index = locationToIndex(event.getPoint());
            if (index > -1) {
                Object o = getModel().getElementAt(index);
                return o == null ? null : o.toString();
            } else {
                return super.getToolTipText(event);
            }
        }
    }
    
    /**
     * Supplies the tab's name and builds one panel-backed page per editor, tied to that editor's
     * resource.
     */
    public static class PassthruPanelPageProviderFactory {

        public String getName() {
            return TAB_NAME;
        }

        public PageProvider newInstance(DatabaseStubResourceEditor editor) {
            DatabaseStubResource resource = editor.getResource();
            final DatabaseStubPassthruPanel panel = new DatabaseStubPassthruPanel(resource);
            // The editor is hooked to FIELD_CHANGED only after the constructor has seeded the
            // controls, so the events fired during seeding are not seen by this registration.
            AbstractResourceViewers.registerResourceChanger(editor, FIELD_CHANGED, panel);

            // The page's applyChanges delegates to the panel, which writes every control back into
            // the resource.
            return new ComponentPageProvider(getName(), panel) {
                @Override
                public void applyChanges() {
                    panel.applyChanges();
                }
            };
        }
    }

}
