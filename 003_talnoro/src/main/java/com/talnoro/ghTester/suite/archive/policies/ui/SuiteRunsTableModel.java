/*
 * Holds a list of suite run history items as rows of five columns: suite name, label, execution
 * time, status and expiry time. The list is installed through setSuiteRunHistoryItems, which fires
 * a full data change so views refresh; with no list the model reports zero rows and an empty
 * values array. The COL_ constants, the two column arrays and the getValueAt cases all use the
 * same column order, and compareItems gives the per-column ordering used for sorting.
 */
package com.talnoro.ghTester.suite.archive.policies.ui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.suite.archive.policies.model.SuiteRunHistoryItem;

import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

@SuppressWarnings("serial")
public class SuiteRunsTableModel extends AbstractTableModel {

    /**
     * Header text per column, indexed by the COL_ constants.
     */
    @SuppressWarnings("boxing")
    private static final String[] COLUMN_NAMES = {
                                                    GHMessages.SuiteRunsTableModel_suite,
                                                    GHMessages.SuiteRunsTableModel_label,
                                                    GHMessages.SuiteRunsTableModel_executionDate,
                                                    GHMessages.SuiteRunsTableModel_status,
                                                    GHMessages.SuiteRunsTableModel_expires,
                                                  };
    /**
     * The Long columns hold times in milliseconds; their class lets a table pick a renderer for
     * them apart from the text columns.
     */
    @SuppressWarnings("boxing")
    private static final Class[] COLUMN_TYPES = {
                                                    String.class,
                                                    String.class,
                                                    Long.class,
                                                    String.class,
                                                    Long.class,
                                                  };
    public static final int        COL_SUITE                 = 0;
    public static final int        COL_LABEL                 = 1;
    public static final int        COL_EXECUTED              = 2;
    public static final int        COL_STATUS                = 3;
    public static final int        COL_EXPIRES               = 4;

    /**
     * Null until items are set, and null again whenever null is passed in.
     */
    private List<SuiteRunHistoryItem> m_data = null;

    public SuiteRunsTableModel() {}

    public void setSuiteRunHistoryItems(List<SuiteRunHistoryItem> items) {
        if (items == null) {
            m_data = null;
        }
        else {
            // The caller's list is wrapped, not copied, so later changes to it show through on the
            // next read, and access through the wrapper is synchronized.
            m_data = Collections.synchronizedList(items);
        }
        // Fired for null as well, so a view clears its rows when the data is removed.
        fireTableDataChanged();
    }

    public int getRowCount() {
        return m_data == null ? 0 : m_data.size();
    }

    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    @Override
    public String getColumnName(int column) {
        return COLUMN_NAMES[column];
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return COLUMN_TYPES[columnIndex];
    }

    /**
     * The cases follow COL_SUITE to COL_EXPIRES; any other column gives an empty string.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        SuiteRunHistoryItem item = m_data.get(rowIndex);
        switch (columnIndex) {
        case 0: return item.getName();
        case 1: return item.getLabel();
        case 2: return item.getExecutionDate();
        case 3: return item.getStatus();
        case 4: return item.getExpires();
        }
        return "";
    }

    public SuiteRunHistoryItem[] getValues() {
        if (m_data == null) {
            return new SuiteRunHistoryItem[0];
        }

        // Returns a new array, so callers can change it without changing the model's rows.
        return m_data.toArray(new SuiteRunHistoryItem[m_data.size()]);
    }

    public SuiteRunHistoryItem getItemAt(int row) {
        if (m_data == null) {
            return null;
        }

        return m_data.get(row);
    }

    /**
     * Compare the given items, <code>i1</code> with <code>i2</code>
     * based on the column number <code>column</code>.
     * @param i1 First item to compare.
     * @param i2 Second item to compare.
     * @param column Column which will be used as the basis for the comparison.
     * @return int Returns < 0 if <code>i1</code> < <code>i2</code>, 0 if
     * <code>i1</code> == <code>i2</code>, or > 0 if <code>i1</code> > <code>i2</code>.
     */
    public static int compareItems(
            SuiteRunHistoryItem i1,
            SuiteRunHistoryItem i2,
            int column)  {
        Long v1 = null;
        Long v2 = null;
        String s1 = null;
        String s2 = null;
        Object o1 = null;
        Object o2 = null;
        // Only one pair of typed locals is set per column: v1 and v2 for the Long time columns, s1
        // and s2 for text; o1 and o2 mirror whichever pair was set for the null checks. An unknown
        // column treats all items as equal.
        switch (column) {
        case COL_SUITE:         o1 = s1 = i1.getName();           o2 = s2 = i2.getName(); break;
        case COL_LABEL:         o1 = s1 = i1.getLabel();          o2 = s2 = i2.getLabel(); break;
        case COL_EXECUTED:      o1 = v1 = i1.getExecutionDate();  o2 = v2 = i2.getExecutionDate(); break;
        case COL_STATUS:        o1 = s1 = i1.getStatus();         o2 = s2 = i2.getStatus(); break;
        case COL_EXPIRES:       o1 = v1 = i1.getExpires();        o2 = v2 = i2.getExpires(); break;
        default: return 0;
        }
        // Nulls sort before any value; for example, a run with no expiry sorts ahead of one
        // expiring at 1000.
        if (o1 == null && o2 == null) {
            return 0;
        }
        if (o1 == null && o2 != null) {
            return -1;
        }
        else if (o1 != null && o2 == null) {
            return 1;
        }

        // Past the null checks o1 is non-null, so a null v1 means a text column was chosen. For
        // COL_EXECUTED with times 100 and 200 the result is Long.compareTo of 100 and 200, a
        // negative number.
        return v1 == null ? s1.compareTo(s2) : v1.compareTo(v2);
    }

    /**
     * Get the execution id for the row <code>row</code>.
     * @param row Row number of the execution id to return.
     * @return Long Execution id at the row <code>row</code>.
     */
    public Long getExecutionIdAt(int row) {
        // Rows outside 0 to size minus one give null instead of an index error.
        if (row <= -1 || row >= m_data.size()) {
            return null;
        }

        return m_data.get(row).getExecutionId();
    }
}
