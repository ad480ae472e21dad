/*
 * Wizard page where the user picks the parent component for each resource to be created, either
 * one parent for all of them or a parent per row in a sortable table. The chosen mode is kept in
 * the WizardContext as "select.individually" and the single parent as "parent.id". Per-row parents
 * are stored on the MonitorData objects themselves. initialiseFromWizardContext has to run first
 * because it builds the model, the table and the GUI. Next and Finish both validate against the
 * current mode, and next chooses the following page from the resource type and data storage.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.gui.AbstractTableComparatorChooser;
import ca.odell.glazedlists.gui.AdvancedTableFormat;
import ca.odell.glazedlists.swing.EventTableModel;
import ca.odell.glazedlists.swing.TableComparatorChooser;

import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.component.ui.ResourceSelector;
import com.talnoro.ghTester.gui.resourceselection.ResourceLabel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem.MonitorData;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessible;
import com.talnoro.interactiveguides.guideaccessibles.RegistrationContext;
import com.talnoro.utils.genericGUI.ButtonTitledPanel;
import com.talnoro.utils.locale.LocaleSensitiveStringComparator;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * A wizard panel that allows the user to set the parent of the resources to
 * be created.
 */
public class ParentAssignmentWizardPanel extends WizardPanel {
    private ResourceLabel parentlabel;
    private Project project;
    private final JRadioButton setForAll = new JRadioButton(GHMessages.ParentAssignmentWizardPanel_createAllRes);
    private final JRadioButton setIndividually = new JRadioButton(GHMessages.ParentAssignmentWizardPanel_setIndividually);
    private final JButton select = new JButton(GHMessages.ParentAssignmentWizardPanel_select1);
    private final JButton tableSelect = new JButton(GHMessages.ParentAssignmentWizardPanel_select2);
    private final BannerBuilderProvider bannerProvider;
    private JTable table;
    /**
     * A sorted view over the monitor data for resources that do not yet exist. The table shows
     * this list directly, so a table row index is an index into it.
     */
    private SortedList<MonitorData> model;

    /**
     * The ButtonGroup makes the two mode radio buttons mutually exclusive.
     */
    public ParentAssignmentWizardPanel(BannerBuilderProvider bannerProvider) {
        this.bannerProvider = bannerProvider;

        ButtonGroup bg = new ButtonGroup();
        bg.add(setForAll);
        bg.add(setIndividually);
    }

    public boolean canFinish() {
        return true;
    }

	@Override
	public boolean validateFinish(List<String> messages) {
		return validate(messages);
	}

    public boolean hasNext() {
        return true;
    }

    /**
     * The project is needed by the label and the table, and the model must exist before the table.
     * Enabled state is computed only after setDefaultState has restored the radio buttons from the
     * context.
     */
    public void initialiseFromWizardContext(WizardContext context) {
        this.project = (Project) context.getAttribute("project");
        this.parentlabel = new ResourceLabel(project);
        this.model = createModel();
        this.table = new ParentComponentTable(model, project);
        buildGUI();
        setDefaultState();
        setEnabledState();
        addListeners();
    }

    @Override
	public WizardPanel next() {
        // Unit tests and requirements go to the grouping page only when stored as DATASET, and
        // otherwise fall through to the header-transform check. Operations end the wizard with
        // null, triggers skip grouping, and every other type goes to grouping. A missing
        // "resource.type" makes the switch throw NullPointerException.
        ResourceType resourceType = (ResourceType) getWizardContext().getAttribute("resource.type");
        switch (resourceType) {
        case UNIT_TEST:
            // fall thru
        case REQUIREMENT:
            // grouping assignment is only needed when the data is stored in a data set
            DataStorageType storage = (DataStorageType) getWizardContext().getAttribute("data.storage");
            if (storage == DataStorageType.DATASET) {
                return getWizardContext().getWizardPanelProvider().createNewPanel(RecordingStudioWizard.WizardPanels.GROUPING_ASSIGNMENT_PANEL.name());
            }
            break;
        case OPERATION:
            return null;
        case TRIGGER:
            // skip to header transform if it is needed.
            break;
        default:
            return getWizardContext().getWizardPanelProvider().createNewPanel(RecordingStudioWizard.WizardPanels.GROUPING_ASSIGNMENT_PANEL.name());
        }

        return RecordingStudioWizardUtils.getHeaderTransformWizardPanelIfNeeded(getWizardContext());
    }

    public boolean validateNext(List<String> messages) {

		return validate(messages);
    }

	private boolean validate(List<String> messages) {
		boolean result;
		// The attribute is unboxed, so "select.individually" must already be set in the context.
		if ((Boolean) getWizardContext().getAttribute("select.individually")) {
            result =  validateIndividualParentSelection(messages);
        } else {
            result =  validateSingleParentSelection(messages);
        }
		return result;
	}

    /**
     * Fails on the first row that has no parent. An empty model passes.
     */
    private boolean validateIndividualParentSelection(List<String> messages) {
        for ( MonitorData data : model) {
            if ( data.getParentId() ==  null ){
                messages.add(GHMessages.ParentAssignmentWizardPanel_youHaveChosen);
                return false;
            }
        }
        return true;
    }

    private boolean validateSingleParentSelection(List<String> messages) {
        if (parentlabel.getResourceID() == null) {
            messages.add(GHMessages.ParentAssignmentWizardPanel_pleaseSelectParentRes);
            return false;
        }
        return true;
    }

    /**
     * One Listener handles both radio buttons and table selection changes. The top select button
     * sets the single parent in the label and the context, and tableSelect assigns the picked
     * parent to every selected row.
     */
    private void addListeners() {
        Listener listener = new Listener();
        setIndividually.addActionListener(listener);
        setForAll.addActionListener(listener);
        table.getSelectionModel().addListSelectionListener(listener);
        select.addActionListener(new SelectServiceComponentAction(project, this) {
            @Override
            public void nodeSelected(String nodeId) {
                parentlabel.setResourceID(nodeId);
                getWizardContext().setAttribute("parent.id", nodeId);
            }
        });
        tableSelect.addActionListener(new SelectServiceComponentAction(project, this) {
            @Override
            public void nodeSelected(String nodeId) {
                // These indices map straight into model because the table's EventTableModel wraps
                // the same SortedList, and sorting reorders that list itself.
                int[] selectedRows = table.getSelectedRows();
                for (int row : selectedRows) {
                    RecordingStudioWizardItem.MonitorData opData = model.get(row);
                    opData.setParentId(nodeId);
                }

                // The rows were changed in place through setParentId, so the table is told to
                // repaint rather than relying on a list change event.
                fireTableChanged();

            }
        });
    }

    private void fireTableChanged() {
        table.tableChanged(new TableModelEvent(table.getModel(), 0, model.size()));
    }

    private void buildGUI() {

        ButtonTitledPanel tablePanel = new ButtonTitledPanel(setIndividually);
        JComponent tablePanelContents = tablePanel.getContentPane();
        // "0,0,2,0" spans the table across all three columns, with the button below it on the
        // right.
        tablePanelContents.setLayout(new TableLayout(new double[][] { { TableLayout.FILL, 5, TableLayout.PREFERRED }, { TableLayout.FILL, 5, TableLayout.PREFERRED } }));
        tablePanelContents.add(new JScrollPane(table), "0,0,2,0");
        tablePanelContents.add(tableSelect, "2,2");

        ButtonTitledPanel selectorPanel = new ButtonTitledPanel(setForAll);
        JComponent selectorContents = selectorPanel.getContentPane();
        selectorContents.setLayout(new TableLayout(new double[][] { { TableLayout.FILL, 5, TableLayout.PREFERRED }, { TableLayout.PREFERRED } }));
        selectorContents.add(parentlabel, "0,0");
        selectorContents.add(select, "2,0");

        JPanel main = new JPanel(new TableLayout(new double[][] { { TableLayout.FILL }, { TableLayout.PREFERRED, 5, TableLayout.FILL } }));
        main.add(selectorPanel, "0,0");
        main.add(tablePanel, "0,2");

        setLayout(new BorderLayout());
        add(bannerProvider.getBannerFor(this).build(), BorderLayout.NORTH);
        add(main, BorderLayout.CENTER);
    }

    /**
     * Only rows that still lack a parent are filled, so parents already chosen per row are kept.
     * For example, with rows A (parent X), B (none) and C (none) and Y in the label, B and C
     * become Y and A stays X.
     */
    private void copyIdToParentLessRows(String parentId) {
        for ( MonitorData data : model ) {
            if ( data.getParentId() ==  null ) {
                data.setParentId(parentId);
            }
        }

    }

    /**
     * A null comparator leaves the SortedList in source order until a column header is clicked.
     */
    private SortedList<MonitorData> createModel() {
        BasicEventList<MonitorData> list = new BasicEventList<MonitorData>();
        list.addAll(RecordingStudioWizardUtils.getMonitorDataThatDoesNotExist(getWizardContext()));

        return new SortedList<MonitorData>(list, null);
    }

    private void setDefaultState() {
        boolean individually = (Boolean) getWizardContext().getAttribute("select.individually");
        setForAll.setSelected(!individually);
        setIndividually.setSelected(individually);
        parentlabel.setResourceID((String) getWizardContext().getAttribute("parent.id"));
    }

    /**
     * The single-parent label and button are active only in "for all" mode, and the table only in
     * individual mode. tableSelect also needs at least one selected row.
     */
    private void setEnabledState() {
        parentlabel.setEnabled(setForAll.isSelected());
        select.setEnabled(setForAll.isSelected());

        table.setEnabled(setIndividually.isSelected());
        tableSelect.setEnabled(setIndividually.isSelected() && table.getSelectedRowCount() > 0);
    }

    private final class Listener implements ActionListener, ListSelectionListener {
        public void actionPerformed(ActionEvent evt) {
            setEnabledState();
            // Switching to individual mode while a single parent is already chosen seeds the empty
            // rows with it.
            if ( evt.getSource() == setIndividually && parentlabel.getResourceID() != null ) {
                // give any rows without a parent the currently selected parent
                copyIdToParentLessRows(parentlabel.getResourceID());
            }
            // Stored on every radio action so that validate and setDefaultState see the current
            // mode.
            getWizardContext().setAttribute("select.individually", setIndividually.isSelected());

        }

        public void valueChanged(ListSelectionEvent e) {
            setEnabledState();
        }
    };

    /**
     * Column 0 is the resource name and column 1 the raw parent id. Every column sorts with the
     * locale-sensitive string comparator, so the parent column sorts by id, not by the name the
     * renderer shows.
     */
    private static class ParentTableFormat implements AdvancedTableFormat<MonitorData> {
    private static final String [] COLS = new String [] { GHMessages.ParentAssignmentWizardPanel_operationName, GHMessages.ParentAssignmentWizardPanel_parent };

    @Override
    public Class<?> getColumnClass(int col) {
        return String.class;
    }

    @Override
    public Comparator<?> getColumnComparator(int col) {
            return LocaleSensitiveStringComparator.get();
    }
    @Override
    public int getColumnCount() {
        return COLS.length;
    }
    @Override
    public String getColumnName(int col) {
        return COLS[col];
    }
	@Override
	public Object getColumnValue(MonitorData data, int col) {
        switch ( col ) {
        case 0 :
            return data.getName();
        case 1:
            return data.getParentId();
        default:
            // Only two columns exist, so any other index is rejected.
            throw new IllegalArgumentException("Invalid column : " + col);
        }
    }
    }

    static final class ParentComponentTable extends JTable {
        private ParentComponentTable(SortedList<MonitorData> model, final Project project) {
            super(new EventTableModel<MonitorData>(model, new ParentTableFormat()));

            // Clicking a header sorts the shared SortedList by that one column, replacing any
            // earlier sort.
            TableComparatorChooser.install(this, model, AbstractTableComparatorChooser.SINGLE_COLUMN);

            // show the parent's name rather than its id
            getColumnModel().getColumn(1).setCellRenderer(new DefaultTableCellRenderer() {
                @Override
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                    // A row with no parent shows blank. Otherwise the id is turned into a display
                    // name for the project.
                    if (value == null) {
                        value = "";
                    } else {
                        Project p = project;
                        value = IDGUICompatibilityProvider.getName(p, (String) value);
                    }

                    return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                }
            });
        }

        @Override
        public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
            Component c = super.prepareRenderer(renderer, row, column);
            c.setEnabled(isEnabled());
            return c;
        }

        @Override
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            setRowSelectionAllowed(enabled);
        }
    }

    /**
     * Exposes the controls to interactive guides under fixed keys, which the guides depend on.
     */
    public void registerGuideAccessibles(RegistrationContext context) {
        context.register("parentlabel", new GuideAccessible(parentlabel));
        context.register("setall", new GuideAccessible(setForAll));
        context.register("setindividually", new GuideAccessible(setIndividually));
        context.register("select", new GuideAccessible(select));
        context.register("tableselect", new GuideAccessible(tableSelect));
        context.register("table", new GuideAccessible(table));

    }

    /**
     * Shows the component resource selector and passes on the id of the first selected node.
     * nodeSelected runs only when the selector was not cancelled and that id is not null, and each
     * subclass decides where the id goes.
     */
    static abstract class SelectServiceComponentAction implements ActionListener {
        private final Project project;

        private final Component parent;

        public SelectServiceComponentAction(Project project, Component parent) {
            this.project = project;
            this.parent = parent;
        }

        public void actionPerformed(ActionEvent e) {
            ResourceSelector selector = RecordingStudioWizardUtils.createResourceSelector(project, parent, null, RecordingStudioWizardUtils.COMPONENT_RESOURCE_TYPES);
            // Acquire the parent node to set.
            selector.setVisible(true);
            if (!selector.wasCancelled()) {
                IComponentNode node = (IComponentNode) selector.getSelection().getFirstElement();
                String newId = node.getID();
                if (newId != null) {
                    nodeSelected(newId);
                }
            }
        }

        abstract public void nodeSelected(String nodeId);
    }
}
