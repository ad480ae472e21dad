/*
 * Wizard step that adds a table to a database stub, either as a new empty table named by the user
 * or as a copy of a table chosen from the real database. processInit connects to the real
 * database, sorts the default schema's tables by locale-sensitive name and fills existingTables
 * and the combo model in that same order, so a combo index picks the matching table. process
 * starts the stub and branches on whether an entry is selected. It builds the following panel and
 * stores it in next for next() to return. cancel undoes the stub start and removes any spreadsheet
 * file made.
 */
package com.talnoro.ghTester.gui.dbstub;

import com.talnoro.ghTester.gui.DatabaseStubResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghv.jdbc.common.ColumnDefinition;
import com.talnoro.ghv.jdbc.common.IdentifiedTable;
import com.talnoro.ghv.jdbc.common.JDBCReport;
import com.talnoro.ghv.jdbc.common.JDBCRowSink;
import com.talnoro.ghv.jdbc.common.JDBCRowSource;
import com.talnoro.ghv.jdbc.common.NullRowSource;
import com.talnoro.ghv.jdbc.common.SimpleReport;
import com.talnoro.ghv.jdbc.common.TableHelper;
import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.talnoro.ghv.jdbc.common.file.FileRowSink;
import com.talnoro.ghv.jdbc.common.helper.ITypeHelper;
import com.talnoro.ghv.jdbc.common.helper.TypeHelperFactory;
import com.talnoro.jdbc.DbConnectionFactory;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.locale.LocaleSensitiveStringComparator;
import com.talnoro.wizard.WizardPanel;

import info.clearthought.layout.TableLayout;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLSyntaxErrorException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * The wizard panel that allows the user to add a table to the stub.
 *
 */
class AddTableWizardPanel extends DatabaseStubWizardPanel {

    private static final long serialVersionUID = 1L;

    private static final Logger log = Logger.getLogger(AddTableWizardPanel.class.getName());

    /**The existing tables.*/
    private List<IdentifiedTable> existingTables = new ArrayList<>();

    /**The name model.*/
    private DefaultComboBoxModel nameModel;

    /**The name of the stubbed table.*/
    private JComboBox name;

    /**Copy the rows from the real table?*/
    private JCheckBox copyRows;

    /**The file used to contain the Table content.*/
    private File file;

    /**
     * Set only by processNewTable or processCopyTable during process, so next() returns null
     * before then.
     */
    private AbstractWizardPanel next;


    /**
     * Shared by every instance and configured once in the static block below; the constructor
     * hands it to the superclass.
     */
    private static BannerPanel.BannerBuilder addTableBanner = new BannerPanel.BannerBuilder();
    static {
        addTableBanner.title(GHMessages.AddTableWizardPanel_addTable);
        addTableBanner.icon(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/data_add.png")); //$NON-NLS-1$
        addTableBanner.text(GHMessages.AddTableWizardPanel_AddATable);
    }

    /**
     * Create a wizard panel for adding a table.
     *
     * @param resource The stub.
     * @param params The stub parameters.
     * @param action The editing action.
     */
    AddTableWizardPanel(DatabaseStubResource resource, DbConnectionPoolParameters params,
            AbstractEditAction action) {

        super(resource, params, addTableBanner, action);
        buildPanel();
    }

    /**
     * build the body of this panel
     */
    @Override
    protected JComponent buildBody() {
        JPanel panel = new JPanel();
        // Columns are label, 5-pixel gap and a filling field; rows are name, gap, checkbox and a
        // filler row that takes the spare height.
        panel.setLayout(new TableLayout(new double[][] {{TableLayout.PREFERRED, 5.0, TableLayout.FILL}, {TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED, TableLayout.FILL}}));

        // First row is combo box and label for the name of the table
        JLabel tableName = new JLabel(GHMessages.AddTableWizardPanel_tableName);
        panel.add(tableName, "0,0");

        nameModel = new DefaultComboBoxModel();
        name = new JComboBox(nameModel);
        // Editable so a name not in the list can be typed; text matching no entry leaves the
        // selected index at -1, which process treats as a new table.
        name.setEditable(true);
        panel.add(name, "2,0");

        copyRows = new JCheckBox(GHMessages.AddTableWizardPanel_copyRow);
        // Spans columns 0 to 2 of row 2, so the checkbox sits under both the label and the combo.
        panel.add(copyRows, "0,2,2,2");

        JTextComponent editor = (JTextComponent)name.getEditor().getEditorComponent();
        // Listening on the editor's document means every keystroke calls action.refresh, so the
        // wizard re-checks hasNext and canFinish against text still being typed.
        editor.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void removeUpdate(DocumentEvent e) {
                action.refresh();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                action.refresh();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                action.refresh();
            }
        });

        return panel;
    }

    @Override
    public boolean hasNext() {
        // Next is allowed exactly when validateName finds no error.
        if (validateName() == null) {
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public boolean canFinish() {
        // Finishing needs an existing table picked from the list; a typed new name can only go
        // forward.
        if (name.getSelectedIndex() != -1) {
            return true;
        }
        return false;
    }

    /**
     * Validate the name of the table selected.
     * @return An error message (or null if valid).
     */
    public String validateName() {
        // Reads the editor's document rather than the selected item, so uncommitted text is
        // checked. With a stub table "ORDERS", typing "ORDERS" returns the duplicate message,
        // while "orders" passes because equals is case-sensitive.
        try {
            JTextComponent editor = (JTextComponent)name.getEditor().getEditorComponent();
            Document doc = editor.getDocument();
            String chosenName = doc.getText(0, doc.getLength());
            if (chosenName == null || chosenName.length() == 0) {
                return GHMessages.AddTableWizardPanel_enterAName;
            }
            for (DatabaseStubResource.TableSummary summary : resource.getTableSummary()) {
                if (chosenName.equals(summary.getName())) {
                    return MessageFormat.format(GHMessages.AddTableWizardPanel_dbStub, chosenName);
                }
            }
        }
        catch (Exception e) {
            // Any failure while reading the text is only logged, and the name then counts as
            // valid.
            log.log(Level.INFO, e.getMessage());
        }
        return null;
    }

    @Override
    public boolean validateNext(List<String> list) {
        String error = validateName();
        if (error != null) {
            list.add(error);
            return false;
        }
        return true;
    }

    @Override
    public boolean validateFinish(List<String> list) {
        // If canFinish is false, short-circuiting skips validateNext and no message is added to
        // the list.
        if (canFinish() && validateNext(list)) {
            return true;
        }
        return false;
    }

    @Override
    public WizardPanel next() {
        return next;
    }

    @Override
    public void process(IProgressMonitor monitor) {
        // The 9 units are 1 for setMode, 1 for startStub, 5 for the new-or-copy step and 2 for the
        // following panel's initialisation.
        monitor.beginTask(GHMessages.AddTableWizardPanel_creatingSpreadsheet, 9);
        try {
            action.setMode();
            monitor.worked(1);
            // The returned context is kept in the inherited field and later passed to loadDatabase
            // when copying.
            context = resource.startStub(params, null);
            monitor.worked(1);

            int index = name.getSelectedIndex();
            if (index == -1) {
                processNewTable(new SubProgressMonitor(monitor, 5));
            }
            else {
                processCopyTable(new SubProgressMonitor(monitor, 5));
            }
            // The following panel runs its own initialisation here; if that reports failure it is
            // cancelled.
            if (! next.processInit(new SubProgressMonitor(monitor, 2))) {
                next.cancel();
            }
        }
        catch (SQLSyntaxErrorException e) {
            // Syntax errors get a message that depends on whether the integrated database is in
            // use.
            String result;
            if (params.getUseIntegratedDB()) {
                result = MessageFormat.format(GHMessages.DatabaseStubEdit_SQLSyntaxErrorUsingIDB, e.getLocalizedMessage());
            }
            else {
                result = MessageFormat.format(GHMessages.DatabaseStubEdit_SQLSyntaxErrorUsingRealVendor, e.getLocalizedMessage());
            }
            action.handleException(result);
            return;
        }
        catch (Exception e) {
            action.handleException(e);
            return;
        }
        finally {
            // Runs even when a catch block returns, so the monitor is always closed.
            monitor.done();
        }
    }

    /**
     * Handles adding a completely new table.
     *
     * @param monitor For progress reporting.
     * @throws Exception If errors occur.
     */
    private void processNewTable(IProgressMonitor monitor) throws Exception {
        monitor.beginTask(GHMessages.AddTableWizardPanel_creatingNewTable, 2);
        try {
            // The editable combo holds the typed text as a String.
            String tableName = (String)name.getSelectedItem();
            // Passing a NullRowSource gives the sink a source for the named table. The resulting
            // file is kept so PostEditWizardPanel can edit it and cancel can delete it.
            FileRowSink sink = new WorkbookRowSink();
            sink.consume(tableName, new NullRowSource(), null);
            file = sink.getFile();
            monitor.worked(1);
            next = new PostEditWizardPanel(resource, params, builder, action, tableName, file);
            monitor.worked(1);
        }
        finally {
            monitor.done();
        }
    }

    /**
     * Handles copying an existing table.
     *
     * @param monitor For progress reporting.
     * @throws Exception If errors occur.
     */
    private void processCopyTable(IProgressMonitor monitor) throws Exception {
        // The 7 units are connections, table creation, row copy, closing, loading, stopping and
        // deleteMode.
        monitor.beginTask(GHMessages.AddTableWizardPanel_copyingTableInto, 7);
        Connection realConnection = null;
        Connection stubConnection = null;
        try {
            // Valid only because existingTables and the combo were filled in the same order.
            IdentifiedTable table = existingTables.get(name.getSelectedIndex());
            DbConnectionFactory factory = new DbConnectionFactory();
            realConnection = factory.getConnection(params);
            stubConnection = factory.getSimulationConnection(params);
            monitor.worked(1);

            TableHelper helper = new TableHelper();
            List<ColumnDefinition> definitions = helper.findTableDefinition(realConnection, table,
                    params.getURL());
            VendorSupport targetSupport = VendorSupport.getVendorSupport(stubConnection);
            // Quoted by the stub vendor's rules because this name is written into the creation SQL
            // and used by the row sink.
            String targetTableName = targetSupport.quoteIfNeeded(table.getName());
            // A table with no column definitions is skipped without creating anything; the finally
            // block still closes both connections.
            if (definitions.isEmpty()) {
                return;
            }

            ITypeHelper typeHelper = TypeHelperFactory.getTypeHelper(targetSupport);
            // The same list goes to checkForTypes and then to getTableCreationSQL, so anything the
            // first adds reaches the second.
            List<String> nestedTableCols = new ArrayList<>();
            typeHelper.checkForTypes(definitions, table.getName(), table.getSchema(), 
                    realConnection, stubConnection, null, nestedTableCols, true, true);
            
            String creationSQL = helper.getTableCreationSQL(targetSupport, definitions,
                    params.getEffectiveStubSchema(), targetTableName, true, nestedTableCols);

            Statement s = stubConnection.createStatement();
            s.execute(creationSQL);
            s.close();
            monitor.worked(1);

            JDBCReport report = new SimpleReport();
            report.tableCreated(table.getName());

            // Rows are copied only when the checkbox is ticked, capped at the stub's maximum row
            // count, and the sink records its work in the report.
            if (copyRows.isSelected()) {
                JDBCRowSource source = new JDBCRowSource(realConnection, table, null, params.getStubMaxRowCount());
                JDBCRowSink sink = new JDBCRowSink(stubConnection, targetTableName, params.getEffectiveStubSchema(), report);
                sink.consume(source);
            }
            monitor.worked(1);

            // Each connection is nulled after closing so the finally block does not close it
            // again.
            realConnection.close();
            realConnection = null;
            stubConnection.close();
            stubConnection = null;
            monitor.worked(1);

            // Loads the stub using the context from startStub in process, then stops the stub.
            resource.loadDatabase(params, null, context);
            monitor.worked(1);
            resource.stopStub(params, null);
            monitor.worked(1);

            action.deleteMode();
            monitor.worked(1);

            next = new SummaryWizardPanel(project, params, builder, report, action);
        }
        finally {
            monitor.done();
            try {
                // Closes any connection still open because an exception cut the normal path short.
                if (realConnection != null && ! realConnection.isClosed()) {
                    realConnection.close();
                }
            }
            catch (SQLException e2) {
                log.log(Level.FINEST, "Caught exception closing real connection", e2);
            }
            try {
                if (stubConnection != null && ! stubConnection.isClosed()) {
                    stubConnection.close();
                }
            }
            catch (SQLException e2) {
                log.log(Level.FINEST, "Caught exception closing stub connection", e2);
            }
        }
    }

    @Override
    public void cancel() {
        // Stopping the stub and deleting the file share one try, while deleteMode has its own, so
        // deleteMode still runs when stopping fails.
        super.cancel();
        try {
            action.setMode();
            resource.stopStub(params, null);

            if (file != null && file.exists()) {
                file.delete();
            }
        }
        catch (Exception e) {
            log.log(Level.FINEST, "Caught exception while cancelling", e);
        }
        try {
            action.deleteMode();
        }
        catch (Exception e) {
            log.log(Level.FINEST, "Caught exception while cancelling", e);
        }
    }

    @Override
    public boolean requiresProcessing() {
        return true;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public boolean processInit(IProgressMonitor monitor) {
        monitor.beginTask(GHMessages.AddTableWizardPanel_18, 3);
        Connection realConnection = null;
        // A fresh list each time, so repeated initialisation does not carry over earlier tables.
        existingTables = new ArrayList<IdentifiedTable>();
        try {
            DbConnectionFactory factory = new DbConnectionFactory();
            realConnection = factory.getConnection(params);
            monitor.worked(1);

            VendorSupport support = VendorSupport.getVendorSupport(realConnection);
            TableHelper helper = new TableHelper();
            // Only tables in the connection's default schema are offered.
            Collection<IdentifiedTable> tables = helper.getTables(realConnection, support.getDefaultSchema(realConnection),
                    params.getResolvedURL());
            monitor.worked(1);

            existingTables.addAll(tables);
            // Sorting before filling the model keeps the combo order and the list order the same.
            Collections.sort(existingTables, new Comparator<IdentifiedTable>() {
                public int compare(IdentifiedTable o1, IdentifiedTable o2) {
                    return LocaleSensitiveStringComparator.compare(o1.getName(), o2.getName());
                }
            });
            
            for (IdentifiedTable t : existingTables) {
                nameModel.addElement(t.getName());
            }
            monitor.worked(1);
            return true;
        }
        catch (SQLException e) {
            log.log(Level.FINEST, "Caught exception while getting table names", e);
            return true;
        }
        catch (Exception e) {
            action.handleException(e);
            return false;
        }
        finally {
            try {
                if (realConnection != null && ! realConnection.isClosed()) {
                    realConnection.close();
                }
            }
            catch (SQLException e) {
                // ignore
            }
        }
    }

}
