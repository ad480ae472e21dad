/*
 * A wizard page that shows SQL queries with checkboxes and editable text, checks the selected
 * ones, and then learns data by copying the rows they return from the real database into the
 * stub's own database. Each incoming ProcessedQuery becomes a QueryListEntry that holds only a
 * selected flag and the SQL text; the table edits these entries, and both validateNext and
 * process() parse the current text again. process() runs between action.setMode() and
 * action.deleteMode(). It opens real and simulation connections and starts the stub, creates any
 * tables the stub lacks from the real definitions, optionally deletes matching rows, copies the
 * rows, and then loads and stops the stub. The row sink writes into a report that next() passes to
 * the summary page, and cancel() stops the stub and resets the mode.
 */
package com.talnoro.ghTester.gui.dbstub;

import com.talnoro.ghTester.gui.DatabaseStubResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghv.jdbc.common.ColumnDefinition;
import com.talnoro.ghv.jdbc.common.IdentifiedTable;
import com.talnoro.ghv.jdbc.common.JDBCReport;
import com.talnoro.ghv.jdbc.common.JDBCRowSink;
import com.talnoro.ghv.jdbc.common.JDBCRowSource;
import com.talnoro.ghv.jdbc.common.SQLProcessor;
import com.talnoro.ghv.jdbc.common.SimpleReport;
import com.talnoro.ghv.jdbc.common.TableHelper;
import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.talnoro.jdbc.DbConnectionFactory;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.wizard.WizardPanel;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLSyntaxErrorException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import org.eclipse.core.runtime.IProgressMonitor;

class LearnWizardPanel
extends DatabaseStubWizardPanel { 

    /**
     * Default serial version id.
     */
    private static final long serialVersionUID = 1L;

    private static final Logger log = Logger.getLogger(LearnWizardPanel.class.getName());

    /**
     * The page's own editable copies; changes to the checkbox or SQL text never touch the caller's
     * ProcessedQuery list.
     */
    private final List<QueryListEntry> queries;

    private JTable queryTable;
    private QueryTableModel queryTableModel;
    /**
     * Checked by default when built; it controls whether process() deletes matching stub rows and
     * adds one unit of work per query.
     */
    private JCheckBox clearExisting;

    private final JDBCReport report = new SimpleReport();

    public LearnWizardPanel(DatabaseStubResource resource,
                                DbConnectionPoolParameters params,
                                BannerPanel.BannerBuilder builder,
                                List<SQLProcessor.ProcessedQuery> queries,
                                AbstractEditAction action) {
    	super(resource, params, builder, action);

        this.queries = new ArrayList<QueryListEntry>();

        for(SQLProcessor.ProcessedQuery q : queries) {
            this.queries.add(new QueryListEntry(q));
        }

        buildPanel();
    }

    @Override
    protected JComponent buildBody() {
        JPanel panel = new JPanel();
        // The table fills the space above, and the checkbox takes one preferred-height row below
        // after a 5-pixel gap.
        panel.setLayout(new TableLayout(new double[][]{{TableLayout.FILL},{TableLayout.FILL, 5, TableLayout.PREFERRED}}));

        queryTableModel = new QueryTableModel();
        queryTable = new JTable(queryTableModel);
        queryTable.getColumnModel().getColumn(0).setMaxWidth(18);
        TableCellRenderer defaultRenderer = queryTable.getDefaultRenderer(String.class);
        queryTable.setDefaultRenderer(String.class, new HoverHelpCellRenderer(defaultRenderer));

        // Cell selection, not row selection, lets validateNext highlight just the SQL cell of a
        // bad query.
        queryTable.setRowSelectionAllowed(false);
        queryTable.setCellSelectionEnabled(true);
        queryTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A single left click on the SQL column starts editing at once, without waiting
                // for a second click.
                if(SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 1) {
                    Point p = e.getPoint();
                    int row = queryTable.rowAtPoint(p);
                    int col = queryTable.columnAtPoint(p);
                    if(col == 1) {
                    	queryTable.editCellAt(row, col);
                    }
                }
            }
        });

        JScrollPane scroolPane = new JScrollPane(queryTable);

        clearExisting = new JCheckBox(GHMessages.LearnWizardPanel_clearMatching, true);
        clearExisting.setToolTipText(GHMessages.LearnWizardPanel_deleteMatching);

        panel.add(scroolPane, "0,0");
        panel.add(clearExisting, "0,2");

        return panel;
    }

    public boolean hasNext() {
        return validateNext(new ArrayList<String>());
    }

    public boolean canFinish() {
        return validateNext(new ArrayList<String>());
    }

    @Override
    public boolean validateNext(List<String> status) {
        // Parses each selected entry with the real vendor support and stops at the first one that
        // fails; for example, with two selected entries where the second fails to parse, one
        // message is added, that row is highlighted and false is returned.
        boolean anySelected = false;
        for(QueryListEntry q : this.queries) {
            if(q.isSelected()) {
                anySelected = true;
                String error = null;
                try {
                    SQLProcessor.ProcessedQuery query = SQLProcessor.processQuery(q.getSqlQuery(), this.support_real);
                    // Check the query is suitable
                    if(query.isReadOnly()) {
                        error = GHMessages.LearnWizardPanel_theHighlightedQueryCannotBeUsed;
                    }
                }catch(SQLProcessor.SQLParseException e) {
                    error = GHMessages.LearnWizardPanel_highlighedQueryIsInvalid;
                }
                if(error != null) {
                    status.add(error);
                    // QueryListEntry does not override equals, so indexOf finds this exact entry's
                    // row; the highlight is deferred with invokeLater so it runs on the event
                    // thread after validation returns.
                    final int index = queries.indexOf(q);
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            queryTable.clearSelection();
                            queryTable.setRowSelectionInterval(index, index);
                            queryTable.setColumnSelectionInterval(1, 1);
                        }
                    });
                    return false;
                }
            }
        }

        // Reached only when every entry is valid, so this branch just handles the case where
        // nothing is selected.
        if(!anySelected) {
            status.add(GHMessages.LearnWizardPanel_pleaseSelect);
            return false;
        }

        return true;
    }

    @Override
    public boolean validateFinish(List<String> status) {
        return validateNext(status);
    }

    @Override
    public boolean requiresProcessing() {
        return true;
    }

    @Override
    public void process(IProgressMonitor monitor) {
        Connection realConnection = null;
        Connection stubConnection = null;
        try {
            // This local list hides the field: each selected entry is parsed again from its
            // current text into a new ProcessedQuery, and a parse failure here ends up in the
            // catch block.
            List<SQLProcessor.ProcessedQuery> queries = new ArrayList<SQLProcessor.ProcessedQuery>();

            for(QueryListEntry q : this.queries) {
                if(q.isSelected()) {
                    // Process
                    SQLProcessor.ProcessedQuery query = SQLProcessor.processQuery(q.getSqlQuery(), this.support_real);
                    // Select it
                    query.setSelected(true);
                    queries.add(query);
                }
            }

            // Number of iterations for each query
            int count = queries.size() * 2;
            if(clearExisting.isSelected()) {
                count += queries.size();
            }
            count += 7; // + start, stop, etc.

            monitor.beginTask(GHMessages.LearnWizardPanel_usingThe, count);

            this.action.setMode();

            monitor.worked(1);
         // Connect to the real database and start the stub so we can access it.
            DbConnectionFactory factory = new DbConnectionFactory();
            realConnection = factory.getConnection(this.params);

            // The simulation connection is the stub's own database, where tables are created and
            // rows are written.
            stubConnection = factory.getSimulationConnection(this.params);

            monitor.worked(1);

            // The context returned here is stored and later passed to loadDatabase.
            this.context = this.resource.startStub(this.params, null);
            monitor.worked(1);

            VendorSupport.getVendorSupport(realConnection);

            // Tables the stub already holds; a query's table is matched against them by exact
            // name.
            final List<DatabaseStubResource.TableSummary> summary = this.resource.getTableSummary();

            // Create a set of empty tables to hold the rows we find
            for(SQLProcessor.ProcessedQuery query : queries) {
                boolean found = false;
                for(DatabaseStubResource.TableSummary virtualTable : summary) {
                    if(virtualTable.getName().equals(query.getTable())) {
                        found = true;
                        break;
                    }
                }

                // For a missing table, the column definitions are read from the real database.
                // Creation SQL is then built for the stub's vendor and effective stub schema and
                // run on the stub connection.
                if(!found) {
                    // Get it's definition
                    IdentifiedTable table = new IdentifiedTable(query.getTable(), query.getAlias(), query.getSchema());

                    TableHelper helper = new TableHelper();
                    List<ColumnDefinition> definitions = helper.findTableDefinition(realConnection, table, this.params.getURL());
                    VendorSupport targetSupport = VendorSupport.getVendorSupport(stubConnection);
                    String creationSQL = helper.getTableCreationSQL(targetSupport,
                    		                                        definitions,
                    		                                        params.getEffectiveStubSchema(),
                    		                                        query.getTable());

                    Statement s = stubConnection.createStatement();
                    s.execute(creationSQL);
                    s.close();
                }
                // One unit per query, whether or not a table was created.
                monitor.worked(1);
            }

            if(clearExisting.isSelected()) {
                for(SQLProcessor.ProcessedQuery query : queries) {
                    // Always true here, because each query was marked selected when the list was
                    // built.
                    if(query.isSelected()) {
                        // Removes stub rows that match each query before the copy, so the learned
                        // rows are not added on top of rows from an earlier run.
                        query.deleteMatchingData(stubConnection, params.getEffectiveStubSchema());
                        monitor.worked(1);
                    }
                }
            }

            // Copy the data.
            for(SQLProcessor.ProcessedQuery query : queries) {
                if(query.isSelected()) {
                    // The source is capped at the stub's maximum row count; the sink writes into
                    // the same table name in the effective stub schema and records results in the
                    // report.
                    JDBCRowSource source = new JDBCRowSource(realConnection, query, this.params.getStubMaxRowCount());
                    JDBCRowSink sink = new JDBCRowSink(stubConnection, query.getTable(), this.params.getEffectiveStubSchema(), this.report);
                    sink.consume(source);

                    monitor.worked(1);
                }
            }

            // Both connections are closed and set to null before the stub loads its database, so
            // the catch block does not close them again.
            realConnection.close();
            realConnection = null;
            stubConnection.close();
            stubConnection = null;
            monitor.worked(1);

            // Loads the stub with the context from startStub, then stops it and leaves the mode
            // set by setMode().
            this.resource.loadDatabase(this.params, null, this.context);
            monitor.worked(1);
            this.resource.stopStub(this.params, null);
            monitor.worked(1);
            this.action.deleteMode();
            monitor.worked(1);
        } catch(Exception e) {
            log.log(Level.WARNING, "Caught exception", e);
            try {
                if(realConnection != null && !realConnection.isClosed()) {
                    realConnection.close();
                }
            } catch(SQLException ex) {
                log.log(Level.FINEST, "Caught exception closing real connection", ex);
            }
            try {
                if(stubConnection != null && !stubConnection.isClosed()) {
                    stubConnection.close();
                }
            } catch(SQLException ex) {
                log.log(Level.FINEST, "Caught exception closing stub connection", ex);
            }
            // Syntax errors are turned into a message that says whether the integrated database or
            // the real vendor was in use and includes the driver's text; any other exception is
            // passed on unchanged.
            if(e instanceof SQLSyntaxErrorException) {
                String result;
                if(this.params.getUseIntegratedDB()) {
                    result = MessageFormat.format(GHMessages.DatabaseStubEdit_SQLSyntaxErrorUsingIDB, e.getLocalizedMessage());
                } else {
                    result = MessageFormat.format(GHMessages.DatabaseStubEdit_SQLSyntaxErrorUsingRealVendor, e.getLocalizedMessage());
                }

                this.action.handleException(result);
            } else {
                this.action.handleException(e);
            }
        } finally {
            monitor.done();
        }
    }

    @Override
    public WizardPanel next() {
         // The last page of the wizard is the Summary page
        return new SummaryWizardPanel(this.project, this.params, this.builder, report, this.action);
    }

    @Override
    public void cancel() {
        // super.cancel() runs first; stopping the stub is wrapped in setMode() so it runs in the
        // same mode as process().
        super.cancel();

        try {
            this.action.setMode();
            this.resource.stopStub(this.params, null);
        } catch(Exception e) {
            log.log(Level.FINEST, "Caught exception while cancelling", e);
        }
        // A separate try, so deleteMode() still runs when stopping the stub fails.
        try {
            this.action.deleteMode();
        } catch(Exception e) {
            log.log(Level.FINEST, "Caught exception while cancelling", e);
        }
    }

    /**
     * Backed by the page's entries; column 0 is the selected flag and column 1 is the SQL text.
     */
    private class QueryTableModel
    extends AbstractTableModel {
        private static final long serialVersionUID = 1L;

        public int getColumnCount() {
            return 2;
        }

        public int getRowCount() {
            return queries.size();
        }

        @Override
        public String getColumnName(int column) {
            if(column == 0) {
                return "";
            }
            return GHMessages.LearnWizardPanel_query;
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            if(columnIndex == 0) {
                return Boolean.class;
            }
            return String.class;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Every cell can be edited: the checkbox toggles selection and the SQL text can be
            // rewritten before validation.
            return true;
        }

        public Object getValueAt(int row, int col) {
            QueryListEntry query = queries.get(row);

            if(col == 0) {
                return query.isSelected();
            }

            return query.getSqlQuery();
        }

        @Override
        public void setValueAt(Object value, int rowIndex, int columnIndex) {
            // Set the value at the data source then force update.
            QueryListEntry query = queries.get(rowIndex);

            // A value of the wrong type for its column is ignored, but the cell update is still
            // fired.
            if(columnIndex == 0 && value instanceof Boolean) {
                query.setSelected((Boolean)value);
            } else if(columnIndex == 1 && value instanceof String) {
                query.setSqlQuery((String)value);
            }

            fireTableCellUpdated(rowIndex, columnIndex);
        }
    }

    /**
     * Calls the wrapped renderer, then sets the full SQL text as the tooltip so long queries can
     * be read on hover; non-String values are left unchanged.
     */
    private class HoverHelpCellRenderer
    implements TableCellRenderer {
        private final TableCellRenderer delegate;

        public HoverHelpCellRenderer(TableCellRenderer delegate) {
            this.delegate = delegate;
        }

        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus,
                                                       int row, int column) {
            Component result = delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            if(result instanceof JComponent && value instanceof String) {
                JComponent c = (JComponent)result;
                c.setToolTipText((String)value);
            }

            return result;
        }
    }

    /**
     * A mutable pair of selection flag and SQL text that starts from the query's original SQL, not
     * its processed form.
     */
    private class QueryListEntry {

        private boolean selected;
        private String sqlQuery;

        QueryListEntry(SQLProcessor.ProcessedQuery q) {
            this.selected = q.isSelected();
            this.sqlQuery = q.getOriginalSQL();
        }

        public String getSqlQuery() {
            return sqlQuery;
        }

        public void setSqlQuery(String sqlQuery) {
            this.sqlQuery = sqlQuery;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
    
}
