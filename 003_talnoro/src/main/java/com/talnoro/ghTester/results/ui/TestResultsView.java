/*
 * Shows a results table of one test's execution history above a reports area, in a vertical split
 * pane, and adds actions for deleting results. Selecting a table row reloads the reports area for
 * that execution. A double-click, or the popup menu, builds a DeepLink to the root suite run or to
 * the test run. That link goes to the gallery controller or is copied to the system clipboard.
 * saveState and restoreState keep the table state, divider location and current report in a child
 * Config. Deletion is offered only when the current resource's type is "stub_resource", and it
 * acts on the execution ids of the selected rows.
 */
package com.talnoro.ghTester.results.ui;

import com.talnoro.config.Config;
import com.talnoro.eclipse.jface.action.IAction;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.component.ui.actions.ResourceSelection;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.link.DeepLink;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.results.model.AbstractExecutedResourceDetails;
import com.talnoro.ghTester.results.model.AbstractResultsReader;
import com.talnoro.ghTester.results.model.ExecutedResourceDetails;
import com.talnoro.ghTester.results.model.ExecutedSuiteDetails;
import com.talnoro.ghTester.results.model.ExecutedTestDetails;
import com.talnoro.ghTester.results.model.TestHistoryTableColumns;
import com.talnoro.ghTester.results.model.TestHistoryTableModel;
import com.talnoro.ghTester.testrun.TestCycleDefinition;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;
import com.talnoro.utils.genericGUI.table.TableSorter;
import com.talnoro.utils.throwable.GHException;

import java.awt.Component;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A results view showing tabular test results.
 */
public class TestResultsView implements ResultsGalleryView, DeletableTestResults {

    /**
     * Key of the child Config node: saveState writes it and restoreState reads it, so both must
     * use the same key for settings to persist.
     */
    private static final String CONFIG_CONSTANT = "testResultsViewConfig";
    private static final String CURRENT_REPORT = "currentReport";
    private static final String SPLIT_LOCATION = "splitLocation";

    private final Project m_project;
    private final  ResultsGalleryController m_resultsGalleryController;
    private final TabularTestResultsPanel m_resultsPanel;
    private final ReportsComponent m_reportsComponent;

    /**
     * Not final because X_build creates it after both panels exist; it wraps their components, so
     * it cannot be built before them.
     */
    private JSplitPane m_splitPane;

    public TestResultsView(ResultsGalleryController resultsGalleryController,
            Component parent,
            GHTesterWorkspace m_workspace,
            IWorkbenchWindow window) {
        this.m_project = m_workspace.getProject();
        this.m_resultsGalleryController = resultsGalleryController;
        this.m_resultsPanel =  new TabularTestResultsPanel(parent, m_project);
        this.m_reportsComponent = new ReportsComponent(m_workspace, window);
        // Must run after m_resultsPanel and m_reportsComponent are assigned, because the split
        // pane takes their components directly.
        X_build();
    }

    private void X_build() {
        m_splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, m_resultsPanel, m_reportsComponent.getComponent());
        m_splitPane.setBorder(null);
    }

    @Override
    public ResourceSelection getSelection() {
        return m_resultsPanel.get();
    }

    @Override
    public EditableResource getResource() {
        return m_resultsPanel.getResource();
    }

    @Override
    public void setResource(EditableResource resource) {
        m_resultsPanel.setResource(resource);
        // Selecting the first row fires the panel's selection listener with a non-adjusting event,
        // so the reports area fills without a click; an empty table leaves the selection and
        // reports untouched.
        if (m_resultsPanel.getResultsTable().getRowCount() != 0) {
            m_resultsPanel.getResultsTable().getSelectionModel().setSelectionInterval(0, 0);
        }

        // A null resource disables delete; otherwise only the type string "stub_resource" enables
        // it.
        boolean deleteEnabled = resource == null? false : resource.getType().equals("stub_resource");
        // The old value is always the negation of the new one, so JComponent never drops the event
        // as unchanged and listeners are told on every call.
        getBodyComponent().firePropertyChange("deleteProperty", !deleteEnabled, deleteEnabled);
    }

    @Override
    public JComponent getHeadComponent() {
        return null;
    }

    @Override
    public JComponent getBodyComponent() {
        return m_splitPane;
    }

    @Override
    public void saveState(Config config) {
        // The child is attached to the parent only after all values are set on it.
        Config testResultsViewConfig = config.createNew(CONFIG_CONSTANT);
        m_resultsPanel.getResultsTable().saveState(testResultsViewConfig);
        testResultsViewConfig.set(SPLIT_LOCATION, m_splitPane.getDividerLocation());
        testResultsViewConfig.set(CURRENT_REPORT, m_reportsComponent.getCurrentReport());
        config.addChild(testResultsViewConfig);
    }

    @Override
    public void restoreState(Config config) {
        Config testResultsViewConfig = config.getChild(CONFIG_CONSTANT);

        if (testResultsViewConfig != null) {
            m_resultsPanel.getResultsTable().restoreState(testResultsViewConfig);
            // -1 means the key was absent, so the report component keeps its current report.
            int currentReport = testResultsViewConfig.getInt(CURRENT_REPORT, -1);
            if (currentReport != -1) {
                m_reportsComponent.setCurrentReport(currentReport);
            }
            // With no stored location, the divider is set to 0.2 of the pane's height; when the
            // whole child node is missing, the divider is not set at all.
            int dividerLocation = testResultsViewConfig.getInt(SPLIT_LOCATION, -1);
            if (dividerLocation != -1) {
                m_splitPane.setDividerLocation(dividerLocation);
            } else {
                m_splitPane.setDividerLocation(.2);
            }
        }
    }

    @Override
    public void setSelection(DeepLink link) {
        // Nothing supported here at the moment.
    }

    @Override
    public IAction getDeleteAction() {
        // Returns null unless a stub resource is shown, so callers must handle a missing action;
        // the same type test as setResource keeps the action and the delete property in step.
        return getResource() != null && getResource().getType().equals("stub_resource")
                ? new DeleteTestResultsAction(m_project, this) : null;
    }


    /**
     * An inner, non-static class, so its handlers can reach the outer view's reports component,
     * controller and project.
     */
    private class TabularTestResultsPanel extends TabularResultsPanel<ExecutedTestDetails> {

        public TabularTestResultsPanel(Component parent, Project project) {
            super(parent, project);
            X_addSelectionListener();
        }

        @Override
        protected void doMousePressed(JTable resultTable,
                MouseEvent e) {
            // A left double-click opens suite results for the table's selected row, which the
            // first click of the pair has already set.
            if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
                if (resultTable.getSelectedRowCount() > 0) {
                    X_viewSuiteResults(TabularTestResultsPanel.this.getResultsTable().getSelectedRow());
                }
            } else {
                // Popup triggers come on press on some platforms and on release on others, so both
                // paths lead to showMenu.
                if (e.isPopupTrigger()) {
                    doMouseReleased(e);
                }
            }
        }

        @Override
        protected void doMouseReleased(MouseEvent e) {
            if (e.isPopupTrigger()) {
                showMenu(e);
            }
        }

        private void showMenu(MouseEvent e) {
            // rowAtPoint gives -1 below the last row, and then no menu is shown.
            int row = TabularTestResultsPanel.this.getResultsTable().rowAtPoint(new Point(e.getX(), e.getY()));
            if (row!=-1){
                JPopupMenu menu = X_createMenu(row);
                menu.show(TabularTestResultsPanel.this.getResultsTable(), e.getX(), e.getY());
            }
        }

        /**
         * Each model row is backed by one ExecutedTestDetails from the history list.
         */
        @Override
        protected void setModel(JTable resultTable,
                List<ExecutedTestDetails> history) {
            resultTable.setModel(new TestHistoryTableModel(history));
        }

        @Override
        protected HistoryItems<ExecutedTestDetails> getHistoryItems() {
            return new HistoryItems<ExecutedTestDetails>() {
                @Override
                public List<ExecutedTestDetails> get(Connection c) throws GHException{
                    // Called with a connection the base class supplies; it needs getResource() to
                    // be non-null, since its id selects the history.
                    return AbstractResultsReader.getTestHistory(c, getResource().getID(), getProject());
                }
            };
        }


        @Override
        protected List<String> getSelectedResourceIds() {
            List<String> resourceIds = new ArrayList<>();
            final ResultsTable table = getResultsTable();
            // getSelectedRows gives view indices, and the TableSorter maps each one back to a
            // model index; for example, after re-sorting, view row 0 may be model row 5.
            for (final int row : table.getSelectedRows()) {
                final int idx = ((TableSorter) table.getModel()).modelIndex(row);
                // Adds the root suite's resource id, which is null for a test with no enclosing
                // suite.
                resourceIds.add(X_getSuiteId(((TestHistoryTableModel) table.getTableModel()).get(idx)));
            }
            return resourceIds;
        }

        protected List<Object> getSelectedExecutionIds() {
            List<Object> executionIds = new ArrayList<>();
            final ResultsTable table = getResultsTable();
            for (final int row : table.getSelectedRows()) {
                final int idx = ((TableSorter) table.getModel()).modelIndex(row);
                ExecutedTestDetails details = ((TestHistoryTableModel) table.getTableModel()).get(idx);
                // Rows with no details are skipped, so the list holds only real execution ids.
                if(details != null){
                    executionIds.add(details.getExecutionId());
                }
            }
            return executionIds;
        }

        @Override
        protected String getToolTipForBacking(Object rowBacking) {
            return rowBacking.toString();
        }

        private void X_addSelectionListener() {
            getResultsTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                @Override
                public void valueChanged(ListSelectionEvent e) {
                    // Events while the selection is still changing (such as during a drag) are
                    // ignored, so the reports reload once per final selection.
                    if (!e.getValueIsAdjusting()) {
                        m_reportsComponent.reloadReports(X_getSelectedExecutedResourceDetails());
                    }
                }
            });
        }

        @Override
        protected void customiseColumns() {
            // In the NOTES column, true shows an icon, and false or null shows an empty centred
            // cell instead of Boolean text.
            getResultsTable().getColumnModel().getColumn(TestHistoryTableColumns.NOTES.getIndex()).setCellRenderer(new DefaultTableCellRenderer() {

                {
                    // Instance initializer: this centres the icon once, when the renderer is
                    // created.
                    setHorizontalAlignment(CENTER);
                }

                @Override
                protected void setValue(final Object value) {
                    // The cast requires that the NOTES column holds Boolean values.
                    if ((value != null) && ((Boolean) value).booleanValue()) {
                        setIcon(GeneralGUIUtils.getIcon( "com/talnoro/ghTester/images/graphics-tablet.png"));
                    } else {
                        setIcon(null);
                    }
                }
            });
        }

        private ExecutedResourceDetails X_getSelectedExecutedResourceDetails() {
            int row = getResultsTable().getSelectedRow();
            // Returns null when nothing is selected, and reloadReports gets that null.
            if (row != -1) {
                return (ExecutedResourceDetails) getResultsTable().getValueAt(row, getResultsTable().convertColumnIndexToView(-1));
            }
            else {
                return null;
            }
        }

        private JPopupMenu X_createMenu(final int row) {
            JPopupMenu menu = new JPopupMenu();
            // For stub resources, a row whose first model column is null or empty gets all three
            // menu items disabled; all other rows get them enabled.
            boolean toShow = true;

            if (m_resultsPanel.getResource().getType().equals("stub_resource")){
                if (getResultsTable().getModel().getValueAt(row, 0) == null ||  getResultsTable().getModel().getValueAt(row, 0).equals("")) {
                    toShow = false;
                }
            }

            // Opening acts on the controller's current selection, not on the row under the
            // pointer.
            menu.add(new JMenuItem(new AbstractAction(GHMessages.TestResultsView_openSuite, ImageRegistry.getImage(SharedImages.OPEN)) {

                @Override
                public void actionPerformed(final ActionEvent e) {
                    m_resultsGalleryController.openSelectedResource();
                }
            })).setEnabled(toShow);

            if (m_resultsPanel.getResource().getType().equals("stub_resource")){
                setEnabled(false);
            }

            // Copies a link to this test execution, which is built from the clicked row.
            menu.add(new JMenuItem(new AbstractAction(GHMessages.TestResultsView_copyLink, ImageRegistry.getImage(SharedImages.COPY)) {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    X_copyLink(row);
                }
            })).setEnabled(toShow);

            // Jumps the gallery to the root suite run of the clicked row.
            menu.add(new JMenuItem(new AbstractAction(GHMessages.TestResultsView_viewSuiteResult) {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    X_viewSuiteResults(row);
                }
            })).setEnabled(toShow);
            return menu;
        }

        private void X_copyLink(int tableRow) {
            // A null link means the row's test has no root suite, and then the clipboard is left
            // unchanged.
            DeepLink link = X_getDeepLink(tableRow, "test_resource");
            if (link == null) {
                return;
            }
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            // An empty owner, because nothing has to happen when another application takes the
            // clipboard.
            clipboard.setContents(new StringSelection(link.toURLString()), new ClipboardOwner() {
                @Override
                public void lostOwnership(Clipboard entityClipboard, Transferable entityContents) {
                }
            });
        }

        private void X_viewSuiteResults(int tableRow){
            DeepLink link = X_getDeepLink(tableRow, "test_suite_resource");
            // Without a root suite, there is nothing to navigate to, so the click does nothing.
            if (link != null){
                m_resultsGalleryController.setSelection(link);
            }

        }

        private DeepLink X_getDeepLink(int tableRow, String type){
            // Converts the view row to a model index through the TableSorter, as
            // getSelectedResourceIds does.
            ExecutedTestDetails details = ((TestHistoryTableModel) m_resultsPanel.getResultsTable().getTableModel()).get(((TableSorter) m_resultsPanel.getResultsTable().getModel()).modelIndex(tableRow));
            String suiteId = X_getSuiteId(details);

            // Both link types need a suite, so a test with no root suite gets no link even for
            // "test_resource".
            if (suiteId == null) {
                return null; // no suite to view
            }
            String applicationItemId = null;
            String applicationItemExecutionId = null;
            // For "test_suite_resource" the item is the suite and its run; for "test_resource" it
            // is the test and its own execution id; any other type leaves both null.
            if ("test_suite_resource".equals(type)) {
                applicationItemId = suiteId;
                applicationItemExecutionId = X_getSuiteExecutionId(details);
            } else if ("test_resource".equals(type)) {
                applicationItemId = details.getResourceID();
                applicationItemExecutionId = details.getExecutionId().toString();
            }

            // Every link carries the root suite id and the suite execution id, whichever item type
            // it points at.
            return new DeepLink.Builder(m_project.getId())
                    .applicationItemType(type)
                    .applicationItemId(applicationItemId)
                    .applicationItemExecutionId(applicationItemExecutionId)
                    .suiteId(suiteId)
                    .suiteExecutionId(X_getSuiteExecutionId(details))
                    .build();
        }


    }

    /**
     * Returns the execution id of the root suite's scenario, or null when the test ran outside any
     * suite.
     */
    private static String X_getSuiteExecutionId(ExecutedTestDetails details) {
        ExecutedSuiteDetails suiteDetails = AbstractExecutedResourceDetails.getRootSuiteDetails(details);
        if (suiteDetails != null) {
            return suiteDetails.getExecutedScenarioDetails().getExecutionId().toString();
        }
        return null;
    }

    /**
     * Returns the root suite's resource id, or null when there is no enclosing suite.
     */
    private static String X_getSuiteId(ExecutedTestDetails details) {
        ExecutedSuiteDetails suiteDetails = AbstractExecutedResourceDetails.getRootSuiteDetails(details);
        if (suiteDetails != null) {
            return suiteDetails.getResourceID();
        }
        return null;
    }

    /**
     * This view has no test cycle, so the getter returns null and the setter ignores its argument.
     */
    @Override
    public TestCycleDefinition getTestCycle() {
        return null;
    }

    @Override
    public void setTestCycle(TestCycleDefinition testCycle) {
    }

    @Override
    public Component getComponent() {
        return getBodyComponent();
    }

    @Override
    public String getResourceId() {
        // A null resource gives a null id instead of an exception.
        return getResource() == null ? null : getResource().getID();
    }

    @Override
    public Collection<Object> getExecutionIds() {
        // Returns a new list built from the ids of the selected rows.
        return new ArrayList<>(m_resultsPanel.getSelectedExecutionIds());
    }

    @Override
    public void resetView() {
        // Resetting reloads the history table through the panel's refresh.
        m_resultsPanel.refresh();
    }

    @Override
    public String getTitle() {
        return GHMessages.TestResultsView_deleteOrphanedStubResults;
    }

    @Override
    public String getDescription() {
        return GHMessages.TestResultsView_deleteOrphanedStubDescription;
    }

    @Override
    public String getAllResourcesMessage() {
        return GHMessages.TestResultsView_allResourcesMessage;
    }

    @Override
    public boolean effectedByArchivePolicy() {
        // Stub results here are reported as unaffected by the archive policy.
        return false;
    }

    @Override
    public DeletableResultType getType() {
        return DeletableResultType.Stub;
    }

}
