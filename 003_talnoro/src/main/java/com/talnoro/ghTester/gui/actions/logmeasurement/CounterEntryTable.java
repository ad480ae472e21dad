/*
 * Table for counter entries that adds a type column, edited through a REAL/STRING combo box, and a
 * min/max checkbox column when the model shows it. Rows are judged against two separate limits:
 * m_maxStringEntries for STRING rows and the inherited maximum for REAL rows. A REAL row with
 * min/max shown costs three slots. Invalid rows get EntryTable's red rendering and a type-specific
 * tooltip. Column editors are re-applied after model changes, because a structure change from
 * setShowMinAndMax rebuilds the columns.
 */
package com.talnoro.ghTester.gui.actions.logmeasurement;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.tags.TagDataStore;

import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumn;

public class CounterEntryTable extends EntryTable<CounterEntry> {

    private static final String TOO_MANY_STRING_VALUES_TOOLTIP = GHMessages.CounterEntryTable_atTheTimeStringTyped;
    private static final String TOO_MANY_REAL_VALUES_TOOLTIP = GHMessages.CounterEntryTable_atTheTimeRealTyped;

    private final int m_maxStringEntries;

    private final TagDataStore m_store;
    private final String m_nameHeaderTip;
    private final String m_valueHeaderTip;


    @Override
    public void tableChanged(TableModelEvent e) {
        super.tableChanged(e);
        // JTable's constructor calls this before the fields below are assigned, so m_store is
        // still null then; EntryTable's constructor sets the columns up itself in that case.
        if(m_store != null) {
            setUpColumnModel(m_store, m_nameHeaderTip, m_valueHeaderTip);
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        
        // With min/max shown only REAL is allowed, so the type cell cannot be changed.
        if(X_isShowingMinAndMax() && convertColumnIndexToModel(column) == CounterEntryTableModel.TYPE_COL_IDX) {
            return false;
        } else {
            return super.isCellEditable(row, column);
        }
    }

    /**
     * col and row arrive as model indexes from getToolTipText; columns other than name, value,
     * type and min/max get no tooltip.
     */
    @Override
    protected String getValidCellToolTipText(int col, int row) {

        if (this.getEntryModel().getNameColumnIndex() == col ||
                this.getEntryModel().getValueColumnIndex() == col) {
            return super.getValidCellToolTipText(col, row);
        }

        if (col == CounterEntryTableModel.TYPE_COL_IDX) {
            if (X_isShowingMinAndMax()) {
                return GHMessages.CounterEntryTable_onlyREAL;
            } else {
                return GHMessages.CounterEntryTable_theTypeOfData;
            }
        } else if(col == CounterEntryTableModel.MIN_MAX_COL_IDX) {
            return GHMessages.CounterEntryTable_selectToRecord;
        }

        return null;
    }

    @Override
    protected String getInvalidCellToolTipText(int col, int row) {

        CounterEntryTableModel model = (CounterEntryTableModel)getModel();
        CounterEntry ce = (CounterEntry)model.getEntryAtRow(row);
        // The message depends on which limit the row broke, told apart by the row's type.
        if(ce.getType().equals(CounterEntry.REAL_TYPE)) {
            return TOO_MANY_REAL_VALUES_TOOLTIP;
        } else {
            return TOO_MANY_STRING_VALUES_TOOLTIP;
        }
    }

    public CounterEntryTable(CounterEntryTableModel model, int maxEntries, int maxStringEntries, TagDataStore store, String nameHeaderTip, String valueHeaderTip) {
        super(model, maxEntries, store, nameHeaderTip, valueHeaderTip);
        m_maxStringEntries = maxStringEntries;
        m_store = store;
        m_nameHeaderTip = nameHeaderTip;
        m_valueHeaderTip = valueHeaderTip;
    }

    @Override
    public void editingStopped(ChangeEvent e) {
        // The column is read before super.editingStopped, because that call ends editing and
        // clears the editing column.
        int col = convertColumnIndexToModel(getEditingColumn());
        super.editingStopped(e);
        
        // A type change can alter the validity of other rows, so repaint the whole table
        if(col == CounterEntryTableModel.TYPE_COL_IDX) {
            this.repaint();
        }
    }

    public void setShowMinAndMax(boolean visible) {
        ((CounterEntryTableModel)this.getModel()).setShowMinAndMax(visible);
    }

    @Override
    protected void setUpColumnModel(TagDataStore store, String nameHeaderTip, String valueHeaderTip) {
        super.setUpColumnModel(store, nameHeaderTip, valueHeaderTip);

        // Set up the type column
        JComboBox typeCombo = new JComboBox(new String[]{CounterEntry.REAL_TYPE, CounterEntry.STRING_TYPE});
        typeCombo.setSelectedIndex(0);

        TableColumn typeColumn = getColumnModel().getColumn(CounterEntryTableModel.TYPE_COL_IDX);
        typeColumn.setMaxWidth(typeCombo.getMaximumSize().width);
        typeColumn.setCellEditor(new DefaultCellEditor(typeCombo));

        // The min/max column exists only when the model reports four columns; it uses the table's
        // Boolean checkbox renderer and editor.
        if (getColumnModel().getColumnCount() > CounterEntryTableModel.MIN_MAX_COL_IDX) {
            TableColumn minMaxColumn = getColumnModel().getColumn(CounterEntryTableModel.MIN_MAX_COL_IDX);
            minMaxColumn.setPreferredWidth(60);
            minMaxColumn.setCellRenderer(getDefaultRenderer(Boolean.class));
            minMaxColumn.setCellEditor(getDefaultEditor(Boolean.class));
        }
    }
    

    @Override
    protected boolean isValidRow(int row) {

        CounterEntryTableModel model = (CounterEntryTableModel)this.getModel();
        // Validity is recomputed from the whole entry list on each call, since the type or min/max
        // flag of an earlier row moves the limit.
        return X_isValidEntry(model.getEntryList(), model.getEntryAtRow(row), row);
    }
    
    private boolean X_isShowingMinAndMax() {
        if (getModel().getColumnCount() > CounterEntryTableModel.MIN_MAX_COL_IDX) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A limit of -1 disables that check. maxIndex becomes the first row index past the limit, and
     * every row from there on with the current entry's type is invalid.
     */
    private boolean X_isValidEntry(List<CounterEntry> entryList, Entry cEntry, int rowIndex) {
        
        boolean validEntry = true;
        int count = 0;
        int maxIndex = -1;
        CounterEntry currentEntry = (CounterEntry)cEntry;

        // String entries are limited separately from real entries
        if (currentEntry.getType().equals(CounterEntry.STRING_TYPE) && m_maxStringEntries > -1) {

            // Example: a limit of 2 with types STRING, REAL, STRING, STRING reaches 2 at the
            // second STRING, giving maxIndex 3, so only row 3 is invalid.
            int currentStringEntries = 0;
            maxIndex = -1;
            count = 0;
            
            Iterator<CounterEntry> counterEntries = entryList.iterator();
            while(counterEntries.hasNext()) {
                CounterEntry entry = counterEntries.next();

                count++;
                if (!entry.getType().equals(CounterEntry.STRING_TYPE)) continue;

                currentStringEntries++;
                if (currentStringEntries >= m_maxStringEntries) {

                    maxIndex = count;
                    break;
                }
            }
            
            if (maxIndex != -1 && rowIndex >= maxIndex) {
                validEntry = false;
            } 
        }

        // STRING rows are skipped when summing but still advance count, so maxIndex stays a row
        // position in the full list.
        if (currentEntry.getType().equals(CounterEntry.REAL_TYPE) && this.getMaxEntries() > -1) {

            count = 0;
            maxIndex = -1;
            int currentRealEntries = 0;
            Iterator<CounterEntry> counterEntries = entryList.iterator();
            
            while(counterEntries.hasNext()) {
                
                CounterEntry entry = counterEntries.next();
                count++;
                
                if (!entry.getType().equals(CounterEntry.REAL_TYPE)) continue;

                currentRealEntries++;
                // When the min/max column is shown, a min/max entry takes three slots toward the
                // REAL limit instead of one.
                if (entry.isMinAndMax() && X_isShowingMinAndMax()) {
                    currentRealEntries += 2;
                }

                // Example: with a limit of 3, rows plain REAL then min/max REAL reach 4 at the
                // second row, over the limit, so maxIndex is 1 and that row is invalid; with the
                // min/max row first it reaches exactly 3, giving maxIndex 1, and that first row
                // stays valid.
                if (currentRealEntries > this.getMaxEntries()) {
                    // This entry overflows the limit, so it is invalid as well.
                    maxIndex = count - 1;
                    break;
                } else if (currentRealEntries == this.getMaxEntries()){
                    maxIndex = count;
                    break;
                }
            }

            if (maxIndex != -1 && rowIndex >= maxIndex) {
                validEntry = false;
            }
            return validEntry;
        }
        return validEntry;
    }
}
