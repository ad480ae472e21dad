/*
 * A JTable for results lists that wraps list models in a TableSorter, sorted ascending on the
 * first column and linked to the header. It saves and restores its selected row and column widths
 * in a child Config named by CONFIG_CONSTANT. saveState and restoreState must be given the same
 * parent config for the round trip to find that child.
 */
package com.talnoro.ghTester.results.ui;

import com.talnoro.config.Config;
import com.talnoro.ghTester.results.model.AbstractListTableModel;
import com.talnoro.utils.genericGUI.TableColumnPersistor;
import com.talnoro.utils.genericGUI.table.TableSorter;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

public class ResultsTable extends JTable {

    private static final String CONFIG_CONSTANT = "tableConfig"; //$NON-NLS-1$

    private static final String SELECTED_ROW = "selectedRow"; //$NON-NLS-1$

    private static final String COLUMN_WIDTHS = "columnWidths"; //$NON-NLS-1$

    /**
     * @return the table model of this table which may not be the top level model if the model is wrapped in a sorter
     */
    public AbstractListTableModel<?> getTableModel(){
        TableModel model = getModel();
        // Unwraps one level of TableSorter so callers reach the list model underneath. Any other
        // model type gives null.
        if(model instanceof AbstractListTableModel){
            return (AbstractListTableModel<?>) model;
        }else if(model instanceof TableSorter){
            TableSorter sorter = (TableSorter) model;
            return (AbstractListTableModel<?>) sorter.getTableModel();
        }
        return null;
    }

    @Override
    public void setModel(TableModel dataModel) {
        // Other model types, including a sorter passed in directly, are installed as they are
        // without further wrapping.
        if(dataModel instanceof AbstractListTableModel<?>){
            final TableSorter sorter = new TableSorter(dataModel);
            sorter.setSortingStatus(0, TableSorter.ASCENDING);
            final JTableHeader header = this.getTableHeader();
            sorter.setTableHeader(header);
            super.setModel(sorter);
        }else{
            super.setModel(dataModel);
        }
    }

    /**
     * Saves the state of the table.
     * @param config
     */
    public void saveState(Config config){
        Config tableConfig = config.createNew(CONFIG_CONSTANT);
        int selectedRow = getSelectedRow();
        // -1 means no selection, so the key is left out and restoreState falls back to its -1
        // default.
        if (selectedRow != -1){
            tableConfig.set(SELECTED_ROW, selectedRow);
        }
        tableConfig.set(COLUMN_WIDTHS, TableColumnPersistor.getColumnWidths(this));
        config.addChild(tableConfig);
    }

    /**
     * Restores the state of the table.
     * @param config
     */
    public void restoreState(Config config){
        Config tableConfig = config.getChild(CONFIG_CONSTANT);
        if (tableConfig != null){
            int selectedRow = tableConfig.getInt(SELECTED_ROW, -1);
            // A saved row past the current row count is dropped instead of selected. For example,
            // row 5 is skipped when only 3 rows are loaded.
            if (selectedRow < getRowCount() && selectedRow != -1){
                getSelectionModel().setSelectionInterval(selectedRow,selectedRow);
            }
            // Widths are reapplied only when a saved value exists, so a config without them keeps
            // the current layout.
            String widths = tableConfig.getString(COLUMN_WIDTHS);
            if (widths != null){
                TableColumnPersistor.applyColumnWidths(widths, this);
            }
        }
    }

}
