/*
 * Opens the edit wizard for a database stub and supplies it with the stub's queries, tables and
 * sequences as selectable items. On an action, the connection parameters are read and a banner is
 * prepared. The first wizard panel is then chosen from the event source: a popup menu item uses
 * the list it was opened from, a direct double-click on the parent's queries list or tables table
 * takes the quick-edit path, and otherwise the choice depends on which of the parent's lists
 * exist. Both setup paths run a CheckActivityJob behind a progress dialog and wait for it before
 * the wizard starts. The three getters convert the parent's Swing models into ProcessedQuery or
 * EditSequenceHelper lists whose selected flags mirror the current UI selection; EditChoicePanel
 * calls the two query getters as well.
 */
package com.talnoro.ghTester.gui.dbstub;

import com.talnoro.ghTester.gui.DatabaseStubResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.proxy.JDBCProxyHelper;
import com.talnoro.ghv.jdbc.common.SQLProcessor;
import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.progressmonitor.ProgressDialogBuilder;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.throwable.ExceptionUtils;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListModel;

class EditAction extends AbstractDatabaseStubEditAction {

    private static final long serialVersionUID = 1L;
    private final Logger log = Logger.getLogger(EditAction.class.getName());

    static final String EDIT_ICON_PATH = "com/talnoro/ghTester/images/data_edit.png"; //$NON-NLS-1$

    public EditAction(DatabaseStubResource resource, DatabaseStubPanel parent) {
        super(GHMessages.EditAction_edit, GeneralGUIUtils.getIcon(EDIT_ICON_PATH), resource, parent);
    }

    protected EditAction(String name, Icon icon, DatabaseStubResource resource, DatabaseStubPanel parent) {
        super(name, icon, resource, parent);
    }

    @Override
    public void actionPerformed(ActionEvent paramActionEvent) {
        DbConnectionPoolParameters params = null;
        try {
            params = getParameters();

            AbstractWizardPanel firstPanel = null;
            String title = GHMessages.EditAction_editDBStub1;
            BannerPanel.BannerBuilder banner = new BannerPanel.BannerBuilder();
            banner.title(GHMessages.EditAction_editDBStub2);
            banner.icon(GeneralGUIUtils.getIcon(EDIT_ICON_PATH));
            banner.text(GHMessages.EditAction_editTableData);

            // A null event would throw here, and the catch below turns that into the error dialog.
            Object source = paramActionEvent.getSource();
            // A null accessor from the parent means that kind of list is absent on that tab; the
            // Tables panel, for example, gives hasTables true and hasQueries false.
            boolean hasQueries = ((parent.getQueries()) != null);
            boolean hasTables = ((parent.getTables()) != null);
            // Popup menu items carry the list they were opened from; an unmatched source leaves
            // firstPanel null, so no wizard runs.
            if (source instanceof DatabaseStubPopupMenu.EditMenuItem) {
                DatabaseStubPopupMenu.EditMenuItem menu = (DatabaseStubPopupMenu.EditMenuItem) source;
                switch (menu.source) {
                case QUERIES:
                    firstPanel = setupEdit(banner, params, getRecordedQueries());
                    break;
                case TABLES:
                    firstPanel = setupEdit(banner, params, getTableQueries());
                    break;
                case SEQUENCES:
                    // Editing from the sequences popup shows the choice panel.
                    firstPanel = new EditChoicePanel(resource, params, banner, this);
                    break;
                default:
                    break;
                }
            } else if (source == parent.getQueries()) {
                // Double click on the queries list.
                firstPanel = setupQuickEdit(banner, params, getRecordedQueries());
            } else if (source == parent.getTables()) {
                // Double click on the tables list.
                firstPanel = setupQuickEdit(banner, params, getTableQueries());
            } else if (hasQueries && !hasTables) {
                // Only queries are present.
                firstPanel = setupEdit(banner, params, getRecordedQueries());
            } else if (hasTables && !hasQueries) {
                // Only tables are present.
                firstPanel = setupEdit(banner, params, getTableQueries());
            } else {
                // Reached when both lists exist or neither does, so the user picks the edit mode.
                firstPanel = new EditChoicePanel(resource, params, banner, this);
            }
            // firstPanel is null when the quick-edit activity check did not finish OK or the menu
            // source matched no case.
            if (firstPanel != null) {
                runWizard(firstPanel, title);
            }
        } catch (Exception e) {
            // Any exception, including one from getParameters, cancels the action and is shown in
            // a dialog over the parent.
            GeneralGUIUtils.showErrorWithTitle(ExceptionUtils.throwableToString(e), GHMessages.EditAction_actionCancelled, parent);
        }
    }

    private AbstractWizardPanel setupEdit(BannerPanel.BannerBuilder banner, DbConnectionPoolParameters params, List<SQLProcessor.ProcessedQuery> queries) throws Exception {
        // The panel the job reports afterwards is returned, which need not be this one; unlike
        // setupQuickEdit, the job's result is not checked here.
        AbstractWizardPanel firstPanel = new EditWizardPanel(resource, params, banner, queries, this);
        // Check for DB Activity, as we do not wish to override it without the
        // user's say-so
        AbstractEditAction.CheckActivityJob job = new AbstractEditAction.CheckActivityJob(firstPanel);
        ProgressDialogBuilder builder = new ProgressDialogBuilder(new JobInfo(job.getName(), job.getDescription(), GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/RIT_48.png")));
        builder.parent(GeneralGUIUtils.getWindowForParent(parent));
        builder.disableButton();
        builder.delays(500L, 2000L);

        ProgressDialog progress = builder.build();
        // Blocks until the activity check has completed.
        progress.invokeAndWait(job);
        firstPanel = job.getPanel();
        return firstPanel;
    }

    /**
     * The quick path is taken only when at least one query is selected and no selection had to be
     * dropped; otherwise it falls back to setupEdit with the pruned selections. Example: rows A
     * and B both selected and both on table ORDERS gives names.add false for B, so B is
     * deselected, selectionAltered is true, and the full wizard opens with only A selected.
     */
    private AbstractWizardPanel setupQuickEdit(BannerPanel.BannerBuilder banner, DbConnectionPoolParameters params, List<SQLProcessor.ProcessedQuery> queries) throws Exception {
        boolean selectionAltered = false;
        boolean selected = false;

        Set<String> names = new HashSet<String>();
        for (SQLProcessor.ProcessedQuery q : queries) {
            if (q.isSelected()) {
                selected = true;

                // A read-only query is deselected but still added to names below, so a later
                // selected query on the same table is dropped as a duplicate.
                if (q.isReadOnly()) {
                    // Read-only queries cannot be edited.
                    log.log(Level.FINE, "Dropping selection of readonly table");
                    q.setSelected(false);
                    selectionAltered = true;
                }
                // HashSet accepts one null, so two selected queries whose table could not be
                // parsed also count as the same table; iteration order decides which one keeps its
                // selection.
                if (!names.add(q.getTable())) {
                    // User selected two queries to the same table.
                    log.log(Level.FINE, "Dropping selection of table that has more than one query");
                    q.setSelected(false);
                    selectionAltered = true;
                }
            }
        }

        if (!selectionAltered && selected) {
            PostEditWizardPanel panel = new PostEditWizardPanel(resource, params, banner, queries, this);
            // Check for DB Activity, as we do not wish to override it without
            // the user's say-so.
            AbstractEditAction.CheckActivityJob job = new AbstractEditAction.CheckActivityJob(panel);
            ProgressDialogBuilder builder = new ProgressDialogBuilder(new JobInfo(job.getName(), job.getDescription(), GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/RIT_48.png")));
            builder.parent(GeneralGUIUtils.getWindowForParent(parent));
            builder.disableButton();
            builder.delays(500L, 2000L);

            ProgressDialog progress = builder.build();
            progress.invokeAndWait(job);
            // A null return makes actionPerformed skip the wizard.
            if (!job.getResult().isOK()) {
                return null;
            } else {
                return job.getPanel();
            }
        } else {
            return setupEdit(banner, params, queries);
        }
    }

    /**
     * Get the queries present in the table tab. Each entry's selected state
     * will be set to true if and only if it is currently selected
     * <p>
     * @return The list of queries.
     */
    public List<SQLProcessor.ProcessedQuery> getTableQueries() {
        // An empty list is returned when the parent has no tables table.
        JTable tables = parent.getTables();
        List<SQLProcessor.ProcessedQuery> queries = new ArrayList<SQLProcessor.ProcessedQuery>();
        if (tables != null) {
            // Get all the selected indices.
            int[] selections = tables.getSelectedRows();
            Collection<Integer> selectedItems = new HashSet<Integer>();
            for (int i = 0; i < selections.length; i++) {
                // Selected rows are view indices and the JTable may be sorted, so each is
                // converted to a model index before being compared with the model loop below.
                selectedItems.add(tables.convertRowIndexToModel(selections[i]));
            }
            javax.swing.table.TableModel model = tables.getModel();
            for (int i = 0; i < model.getRowCount(); i++) {
                String table = (String) model.getValueAt(i, 0);
                // Column 0 holds the table name; for example a row "ORDERS" becomes "SELECT * FROM
                // ORDERS".
                String sql = "SELECT * FROM " + table;
                SQLProcessor.ProcessedQuery query = new SQLProcessor.ProcessedQuery(sql, null, table, null, null);
                query.setSelected(selectedItems.contains(i));
                queries.add(query);
            }
            return queries;
        }
        return queries;
    }

    /**
     * Get the queries present in the queries tab. Each entry's selected state
     * will be set to true if and only if it is currently selected. All of the
     * queries are processed so that their table names can be extracted.
     * <p>
     * @return The list of ProcessedQueries.
     */
    public List<SQLProcessor.ProcessedQuery> getRecordedQueries() {
        List<SQLProcessor.ProcessedQuery> result = new ArrayList<SQLProcessor.ProcessedQuery>();
        JList queryList = parent.getQueries();
        VendorSupport supportReal = null;
        try {
            // If the database is unbound, supportReal stays null and is passed to processQuery as
            // it is.
            supportReal = VendorSupport.getFromDriverClassName(getParameters().getDriverClass());
        } catch (JDBCProxyHelper.UnboundDatabaseException e) {
            // The vendor stays unknown.
        }
        if (queryList != null) {
            // Get all the selected indices.
            int[] selections = queryList.getSelectedIndices();
            Collection<Integer> selectedItems = new HashSet<Integer>();
            for (int i = 0; i < selections.length; i++) {
                selectedItems.add(selections[i]);
            }
            ListModel model = queryList.getModel();
            for (int i = 0; i < model.getSize(); i++) {
                String sql = (String) model.getElementAt(i);
                SQLProcessor.ProcessedQuery query;
                try {
                    // We need the table name for differentiating queries.
                    query = SQLProcessor.processQuery(sql, supportReal);
                } catch (SQLProcessor.SQLParseException e) {
                    // Keep the query selectable, leaving its table null.
                    query = new SQLProcessor.ProcessedQuery(sql, null, null);
                }
                // An unparsed query keeps its selected flag but has a null table, which
                // setupQuickEdit's duplicate check then sees.
                query.setSelected(selectedItems.contains(i));
                result.add(query);
            }
            return result;
        }
        return result;
    }

    /**
     * Same shape as getTableQueries: column 0 is the sequence name and column 1 must hold a
     * non-null Integer, since it is unboxed into the int constructor parameter.
     */
    public List<EditSequenceHelper> getSequences() {
        List<EditSequenceHelper> result = new ArrayList<EditSequenceHelper>();
        JTable sequences = parent.getSequences();
        if (sequences != null) {
            // Get all the selected indices.
            int[] selections = sequences.getSelectedRows();
            Collection<Integer> selectedItems = new HashSet<Integer>();
            for (int i = 0; i < selections.length; i++) {
                selectedItems.add(sequences.convertRowIndexToModel(selections[i]));
            }
            javax.swing.table.TableModel model = sequences.getModel();
            for (int i = 0; i < model.getRowCount(); i++) {
                String sequenceName = (String) model.getValueAt(i, 0);
                Integer sequenceValue = (Integer) model.getValueAt(i, 1);
                EditSequenceHelper helper = new EditSequenceHelper(sequenceName, sequenceValue);
                helper.setSelected(selectedItems.contains(i));
                result.add(helper);
            }
            return result;
        }
        return result;
    }

    /** 
     * Helper class for the Edit Wizard that allows marking sequences as selected or not 
     * and saving the value the user enters.
     */
    static class EditSequenceHelper {
        private final String name;
        private int start;
        private boolean selected;
        
        public EditSequenceHelper(String name, int start) {
            this.name = name;
            this.start = start;
        }
        
        public String getName() {
            return name;
        }
        
        public int getStart() {
            return start;
        }
        
        public void setStart(int start) {
            this.start = start;
        }
        
        public boolean isSelected() {
            return selected;
        }
        
        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
