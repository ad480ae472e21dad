/*
 * Presents a table model whose column 0 holds per-row Long durations as a chart-ready model.
 * Column 0 becomes a Date: the base date plus the running total of earlier durations, scaled to
 * milliseconds. Other columns are shown as Doubles. Cumulative offsets are cached, and base-model
 * events recompute them before being forwarded. Writes go the other way: a date becomes the
 * previous row's duration, and a number becomes a non-negative long.
 */
package com.talnoro.ghTester.gui.perfprofile;

import com.talnoro.ghTester.resources.perfprofile.TimeUnits;

import java.util.Date;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class PhaseModelChartAdaptor extends AbstractTableModel implements TableModelListener {

    /** Generated serial UID. */
    private static final long serialVersionUID = 1L;

    private final TableModel  base;
    private Date              baseDate    = new Date();
    /**
     * offsets[i] is the sum of the column-0 durations of rows 0..i, with null counted as 0; for
     * example, durations 5, 3, null give 5, 8, 8.
     */
    private long[]            offsets;
    /**
     * Milliseconds per time unit; it stays at its last value for any unit the switch below does
     * not handle.
     */
    private long              timeUnitMultiplier = 1;

    public PhaseModelChartAdaptor(final TableModel base, final TimeUnits timeUnit) {
        this.base = base;
        updateMultiplier(timeUnit);
        // When the base model is empty, offsets stays null, so getRowCount reports 0 until a
        // change event arrives.
        if (base.getRowCount() > 0) {
            calculateOffsets();
        }
        base.addTableModelListener(this);
    }

    private void calculateOffsets() {
        // The existing array is reused when the row count is unchanged.
        if (offsets == null || offsets.length != base.getRowCount()) {
            offsets = new long[base.getRowCount()];
        }

        long current = 0;
        for (int i = 0; i < base.getRowCount(); i++) {
            try {
                // If a cell is not a Long, the cast throws and is swallowed, leaving offsets[i] at
                // its previous value and the running total unchanged.
                final Long val = (Long) base.getValueAt(i, 0);
                current += val != null ? val : 0;
                offsets[i] = current;
            } catch (final Exception e) {};
        }

    }

    /* (non-Javadoc)
     *
     * @see javax.swing.table.TableModel#getRowCount() */
    @Override
    public int getRowCount() {
        // The row count follows the cached offsets, not the base model, so it changes only after
        // calculateOffsets runs.
        return offsets != null ? offsets.length : 0;
    }

    /* (non-Javadoc)
     *
     * @see javax.swing.table.TableModel#getColumnCount() */
    @Override
    public int getColumnCount() {
        return base.getColumnCount() - 1;
    }

    /* (non-Javadoc)
     *
     * @see javax.swing.table.AbstractTableModel#getColumnName(int) */
    @Override
    public String getColumnName(final int columnIndex) {
        return base.getColumnName(columnIndex);
    }

    /* (non-Javadoc)
     *
     * @see javax.swing.table.AbstractTableModel#getColumnClass(int) */
    @Override
    public Class<?> getColumnClass(final int columnIndex) {
        return columnIndex == 0 ? Date.class : Double.class;
    }

    /* (non-Javadoc)
     *
     * @see javax.swing.table.TableModel#isCellEditable(int, int) */
    @Override
    public boolean isCellEditable(final int rowIndex, final int columnIndex) {
        return true;
    }

    /* (non-Javadoc)
     *
     * @see javax.swing.table.TableModel#getValueAt(int, int) */
    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        if (columnIndex == 0) {
            long baseValue = 0;
            // Row r starts where row r-1 ended, so it uses the total through row r-1; row 0 and
            // out-of-range rows get the base date. In minutes with offsets 5, 8, row 2 is the base
            // date plus 8*60000 ms.
            if (rowIndex > 0 && rowIndex < offsets.length) {
                baseValue = offsets[rowIndex - 1];
            }

            return new Date(baseDate.getTime() + baseValue * timeUnitMultiplier);
        }
        
        final Object val = base.getValueAt(rowIndex, columnIndex);
        // A null cell is shown as 0.0.
        return val != null ? ((Long) val).doubleValue() : 0d;
    }

    @Override
    public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
        if (columnIndex == 0) {
            if (rowIndex != 0) {
                final Date graphDate = (Date) aValue;
                // This inverts getValueAt and writes to the previous row. In minutes, row 2 set 8
                // minutes after the base with offsets[0]=5 gives 8-5=3 for row 1. The division
                // truncates partial units.
                Long duration = (graphDate.getTime() - baseDate.getTime()) / timeUnitMultiplier;
                duration = duration - (rowIndex > 1 ? offsets[rowIndex - 2] : 0L);
                base.setValueAt(duration, rowIndex - 1, 0);
            }
        } else {
            long val = ((Double) aValue).longValue();
            // Negative values are clamped to 0 before being written back.
            if (val < 0) val = 0;
            base.setValueAt(val, rowIndex, columnIndex);
        }
    }

    public void updateBaseDate(final Date date) {
        baseDate = date;
        calculateOffsets();
        fireTableStructureChanged();
    }

    @Override
    public void tableChanged(final TableModelEvent e) {
        // Changes to String-typed columns are neither processed nor forwarded.
        if (e.getColumn() >= 0 && base.getColumnClass(e.getColumn()).equals(String.class)) {
            return;
        }
        
        if (e.getType() == TableModelEvent.DELETE || e.getType() == TableModelEvent.INSERT
                || e.getType() == TableModelEvent.UPDATE && (e.getColumn() == 0 || e.getColumn() == TableModelEvent.ALL_COLUMNS)) {
            
            // Inserts, deletes and duration edits all change the running totals.
            calculateOffsets();
        } else if (e.getType() == TableModelEvent.UPDATE && e.getFirstRow() == e.getLastRow() && !base.getColumnClass(2).equals(String.class)) {
            final Double min = (Double) getValueAt(e.getFirstRow(), 1);
            final Double max = (Double) getValueAt(e.getFirstRow(), 2);
            if (min > max) {
                if (e.getColumn() == 1) {
                    base.setValueAt(min.longValue(), e.getFirstRow(), 2);
                } else {
                    base.setValueAt(max.longValue(), e.getFirstRow(), 1);
                }
            }
        }

        // A change to all columns or to the durations shifts every date, so
        // listeners rebuild the structure.
        if (e.getColumn() == TableModelEvent.ALL_COLUMNS || e.getColumn() == 0) {
            fireTableStructureChanged();
        } else {
            super.fireTableChanged(e);
        }
    }

    public void updateMultiplier(final TimeUnits timeUnit) {
        switch(timeUnit) {
            case HOURS:
                timeUnitMultiplier = 3600000;
                break;
            case MINUTES:
                timeUnitMultiplier = 60000;
                break;
            case SECONDS:
                timeUnitMultiplier = 1000;
                break;
        }

        // Every date depends on the multiplier.
        fireTableDataChanged();
    }
}
