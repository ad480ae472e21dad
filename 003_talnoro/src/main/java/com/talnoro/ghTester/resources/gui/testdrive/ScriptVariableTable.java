package com.talnoro.ghTester.resources.gui.testdrive;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.resources.testdrive.ScriptDataSet;
import com.talnoro.ghTester.resources.testdrive.ScriptIdentifier;
import com.talnoro.ghTester.utils.testdrive.TDConnectionManager;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.tags.gui.components.TagAwareCellEditor;

import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * The <code>ScriptVariableTable</code> is a table which is used for editing the
 * variables to be used by the <code>TDScript</code>.
 */

public class ScriptVariableTable extends JTable {
    private final TagDataStore m_tagDataStore;
    private final TagAwareCellEditor m_tagAwareCellEditor;
    private final ScrollingTagAwareTextField m_tagAwareTextField;
    
    private DefaultTableModel m_emptyTableModel;
    
    private CellEditorListener m_cellEditorListener;

    public ScriptVariableTable(TagDataStore tds) {
        m_tagDataStore = tds;

        setCellSelectionEnabled(true);
        // Column reordering is off, so view positions stay equal to model positions, which the
        // index-based column setup relies on.
        getTableHeader().setReorderingAllowed(false);

        m_tagAwareTextField = new ScrollingTagAwareTextField(m_tagDataStore);
        // One editor instance serves every column, so a single listener on it sees edits in all
        // columns.
        m_tagAwareCellEditor = new TagAwareCellEditor(m_tagAwareTextField);
        
        // This runs last so the table starts on the disabled placeholder model.
        setupEmptyTableModel();
    }

    private void setupEmptyTableModel() {
        m_emptyTableModel = new DefaultTableModel(new String[] { GHMessages.ScriptVariableTable_noDataSet }, 0);
        setDataSet((ScriptDataSet)null);
    }

    /**
     * Sets the <code>ScriptDataSet</code> data set which is to be represented
     * by this table.
     * 
     * @param dataSet
     *            the <code>ScriptDataSet</code> to be represented.
     */
    public void setDataSet(ScriptDataSet dataSet) {
        // A data set with no columns is treated like null: a one-header, zero-row placeholder is
        // shown and the table is disabled.
        if (dataSet == null || dataSet.getColumnNames().size() < 1) {
            setModel(m_emptyTableModel);
            setEnabled(false);
        }
        else {
            setModel(new ScriptVariableTableModel(dataSet));
            // This must follow setModel, because installing a model makes the table recreate its
            // columns, which drops editors set earlier.
            setupColumns();
            setEnabled(true);
        }
    }

    /**
     * Sets the <code>ScriptDataSet</code> for the <code>TDScript</code>
     * script-id.
     * 
     * @param connection
     *            connection info about the test drive database.
     * @param script
     *            the script to determine which dataset to get
     */
    public void setDataSet(TestDriveConnection connection, ScriptIdentifier script) {
        ScriptDataSet ds = getDatasetFromDatabase(connection, script);
        setDataSet(ds);
    }

    /**
     * Setup the columns appropriately.
     */
    private void setupColumns() {
        for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
            TableColumn col = getColumnModel().getColumn(i);
            col.setCellEditor(m_tagAwareCellEditor);
        }
    }

    /**
     * Retrieves a <code>ScriptDataSet</code> for the <code>TDScript</code>.
     * 
     * @param connection
     *            connection info about the test drive database.
     * @param script
     *            the script to determine which dataset to get
     * @return the script's dataset.
     */
    private ScriptDataSet getDatasetFromDatabase(TestDriveConnection connection, ScriptIdentifier script) {
        try {
            // The caller's connection is used only for its DSN. A resolve failure is logged as
            // SEVERE, shown to the user, and returns null.
            connection = TDConnectionManager.getInstance().resolveConnection(connection.getDsn());
        }
        catch (Exception e) {
            Logger.getLogger(ScriptVariableTable.class.getName()).log(Level.SEVERE, "Failed to retrieve Connection from TestDrive.", e);
            JOptionPane.showMessageDialog(this, "An error occurred whilst retrieving TestDrive conenction data:\n"
                    + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            return null;
        }

        // The data source is closed in the finally block on every path. A close error shows its
        // own dialog without changing the result.
        TestDriveDataSource dataSource = new TestDriveDataSource(connection);
        
        try {
            return dataSource.getScriptDataSet(script);
        }
        catch (SQLException e) {
            displayException("A problem occurred whilst retrieving the variables for the script.", "JDBC Error", e);
            return null;
        } finally {
            try {
                dataSource.close();
            }
            catch (SQLException e) {
                displayException("A problem occurred whilst closing the Connection.", "JDBC Error", e);
            }
        }
        
    }

    /**
     * Obtains the <code>ScriptDataSet</code> which represents this table.
     * 
     * @return the <code>ScriptDataSet</code> which represents this table.
     */
    public ScriptDataSet getDataSet() {
        // The placeholder model, or a real data set with zero rows, reads back as null.
        if (getModel() instanceof ScriptVariableTableModel && getModel().getRowCount() > 0) {
            if (isEditing()) {
                // An edit still in progress is committed first so it is included in the result.
                getCellEditor().stopCellEditing();
            }

            ScriptVariableTableModel model = (ScriptVariableTableModel)getModel();
            ScriptDataSet dataSet = new ScriptDataSet(model.getColumnNames(), model.getData(), model.isGlobal());
            // A deep clone is returned so the result is built from a copy rather than the model's
            // live row lists.
            return dataSet.deepClone();
        } else {
            return null;
        }
    }

    /**
     * Displays the <code>Throwable</code> <code>e</code> to a user.
     * 
     * @param message
     *            the message to show.
     * @param title
     *            the title of the dialog.
     * @param e
     *            the Throwable to display
     */
    private void displayException(String message, String title, Throwable e) {
        Logger.getLogger(ScriptVariableTable.class.getName()).log(Level.INFO, message, e);
        JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Checks whether any cell of this table is being edited.
     */
    public boolean cellsBeingEdited() {
        return isEditing();
    }

    /**
     * Sets the <code>CellEditorListener</code> which is notified when
     * the table changes
     * 
     * @param cellEditorListener
     *            the listener
     */
    public void setTableChangedListener(CellEditorListener cellEditorListener) {
        // Any earlier listener is removed first, so at most one listener set here is registered at
        // a time.
        if (m_cellEditorListener != null) {
            m_tagAwareCellEditor.removeCellEditorListener(m_cellEditorListener);
        }
        m_cellEditorListener = cellEditorListener;
        m_tagAwareCellEditor.addCellEditorListener(m_cellEditorListener);
    }

    /**
     * Updates the dataset to have all the most up to date changes to the
     * database. The changes are taken from the database
     * 
     * @param script
     *            the script to use in the update
     */
    public void syncWithDatabase(TestDriveConnection connection, ScriptIdentifier script, ScriptDataSet inMemDs) {
        // The sync only runs when a real data set is shown. The placeholder or a failed fetch
        // leaves the table unchanged.
        if (getModel() instanceof ScriptVariableTableModel) {
            ScriptDataSet dbds = getDatasetFromDatabase(connection, script);
            if (dbds != null) {
                ScriptVariableTableModel model = (ScriptVariableTableModel)getModel();
    
                if (model.getColumnNames().size() > 0) {
                    setDataSet(resolveDataSets(dbds, inMemDs));
                }
            }
        }
    }

    /**
     * Resolves the difference between dbds and tmds by matching their
     * column names.
     * 
     * @param dbds
     *            the dbds
     * @param tmds
     *            the tmds
     */
    private ScriptDataSet resolveDataSets(ScriptDataSet dbds, ScriptDataSet tmds) {
        // The result takes its shape from the database set: its rows, its columns in order, and
        // its global flag. In-memory columns missing from the database are dropped.
        ScriptDataSet agg = new ScriptDataSet();
        agg.setGlobal(dbds.isGlobal());
        // Rows are created up front, with null cells, so each column can then be filled by index.
        createEmptyData(agg, dbds.getData().size(), dbds.getColumnNames().size());

        int colIndex = 0;
        for (String colName : dbds.getColumnNames()) {
            agg.appendColumnName(colName);
            // colIndex is the column's position in dbds and is used for both the result row and
            // the database row.
            setValuesForColumn(agg.getData(), dbds.getData(), tmds, colName, colIndex++);
        }
        return agg;
    }

    /**
     * Builds all the values for a column
     * 
     * @param aggregateDsDest
     *            the aggregated data set
     * @param dbDest
     *            the database data used where tmds has no value
     * @param tmds
     *            the tmds
     * @param colName
     *            the column name we use to resolve which TM dataset column we should grab data from
     * @param colIndex
     *            the column index to fill in
     */
    private void setValuesForColumn(List<String[]> aggregateDsDest, List<String[]> dbDest, ScriptDataSet tmds, String colName, int colIndex) {
        // Columns are matched by exact name. For example, with database columns [a, b, c] and
        // in-memory columns [c, a], result column a reads in-memory index 1, c reads index 0, and
        // b keeps the database values.
        int index = tmds.getColumnNames().indexOf(colName);
        if (index < 0) {
            for (int i = 0; i < aggregateDsDest.size(); i++) {
                aggregateDsDest.get(i)[colIndex] = dbDest.get(i)[colIndex];
            }
        } else {
            for (int i = 0; i < aggregateDsDest.size(); i++) {
                String value = null;
                // Rows past the in-memory row count take the database value. With 5 database rows
                // and 3 in-memory rows, rows 3 and 4 come from the database. Extra in-memory rows
                // are ignored.
                if (i >= tmds.getData().size()) {
                    value = dbDest.get(i)[colIndex];
                } else {
                    value = tmds.getData().get(i)[index];
                }

                aggregateDsDest.get(i)[colIndex] = value;
            }
        }
    }

    /**
     * Creates empty data for a dataset
     * 
     * @param ds
     *            the existing data
     * @param rowCount
     *            the number of rows
     * @param columnCount
     *            the number of columns
     */
    private void createEmptyData(ScriptDataSet ds, int rowCount, int columnCount) {
        for (int i = 0; i < rowCount; i++) {
            String[] row = new String[columnCount];
            ds.getData().add(row);
        }
    }
    
}
