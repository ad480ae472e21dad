/*
 * Entry model for counter rows that puts the type at column 1, the value at 2 and an optional
 * min/max flag at 3. getColumnCount reports 3 or 4 depending on m_showingMinAndMax.
 * setShowMinAndMax fires a structure change only when the flag actually changes, so the table
 * rebuilds its columns. New rows start with an empty name and value and the REAL type.
 */
package com.talnoro.ghTester.gui.actions.logmeasurement;

import com.talnoro.ghTester.nls.GHMessages;

public class CounterEntryTableModel extends EntryTableModel<CounterEntry> {

    public static final int TYPE_COL_IDX = 1;
    public static final int VALUE_COL_IDX = 2;
    public static final int MIN_MAX_COL_IDX = 3;

    private boolean m_showingMinAndMax = false;

    @Override
    public int getColumnCount() {
        if (m_showingMinAndMax) {
            return 4;
        } else {
            return 3;
        }
    }

    public CounterEntryTableModel() {
        super(new EntryFactory<CounterEntry>() {
            @Override
            public CounterEntry createEntry() {
                return new CounterEntry("", "", CounterEntry.REAL_TYPE);
            }
        });
    }

    @Override
    protected String getAdditionalColumnName(int columnIndex) {
        if (columnIndex == TYPE_COL_IDX) {
            return GHMessages.CounterEntryTableModel_type;
        } else if (columnIndex == MIN_MAX_COL_IDX) {
            return GHMessages.CounterEntryTableModel_minMax;
        }
        // Any other index falls back to the base model's column names.
        return super.getAdditionalColumnName(columnIndex);
    }

    @Override
    protected Object getValueForColumn(Entry entry, int columnIndex) {
        if (columnIndex == TYPE_COL_IDX) {
            return ((CounterEntry) entry).getType();
        } else if (columnIndex == MIN_MAX_COL_IDX) {
            return ((CounterEntry) entry).isMinAndMax();
        }
        return super.getValueForColumn(entry, columnIndex);
    }

    @Override
    protected int getValueColumnIndex() {
        return VALUE_COL_IDX;
    }

    @Override
    protected boolean setValueForColumn(Object aValue, Entry entry, int columnIndex) {
        // The casts expect a String from the combo editor and a Boolean from the checkbox editor;
        // false is returned for columns handled elsewhere.
        if (columnIndex == TYPE_COL_IDX) {
            ((CounterEntry) entry).setType((String) aValue);
        } else if (columnIndex == MIN_MAX_COL_IDX){
            ((CounterEntry) entry).setMinAndMax((Boolean) aValue);
        } else {
            return false;
        }

        return true;
    }

    public void setShowMinAndMax(boolean visible) {
        if (m_showingMinAndMax != visible) {
            m_showingMinAndMax = visible;
            fireTableStructureChanged();
        }
    }
}
