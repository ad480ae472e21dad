package com.talnoro.ghTester.results.model;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public abstract class AbstractListTableModel<T> extends AbstractTableModel {
    private static final long serialVersionUID = 1L;
    /**
     * Held by reference, so the row count follows later changes to this list.
     */
    private final List<T> m_backing;

    public AbstractListTableModel(List<T> backing) {
        m_backing = backing;
    }

    protected List<T> getBacking() {
        return m_backing;
    }

    /** Empties the rows. */
    public void clearModel() {
        m_backing.clear();
        fireTableDataChanged();
    }

    /** Puts these rows in place of those held; the caller tells the table. */
    public void rePopulateTable(List<T> rows) {
        m_backing.clear();
        m_backing.addAll(rows);
    }

    @Override
    public int getRowCount() {
        return m_backing.size();
    }
}
