/*
 * Swing table model with three columns (name, column count, row count) over a held list of table
 * summaries; delete removes rows both from that list and from the summaries themselves.
 */
package com.talnoro.ghTester.gui.dbstub;

import com.talnoro.ghTester.gui.DatabaseStubResource;

import java.util.List;

import javax.swing.table.AbstractTableModel;

class SummaryTableModel extends AbstractTableModel
{
    private static final long serialVersionUID = 1L;

    List<DatabaseStubResource.TableSummary> summaryList;

    public SummaryTableModel( List<DatabaseStubResource.TableSummary> summaryList )
    {
        this.summaryList = summaryList;
    }

    /**
     * Indices must be in ascending order: after each removal the remaining ones drop by one to
     * track the shifted list, so {1,3} removes index 1 and then index 2, which is where original
     * row 3 now sits. A rows-deleted event is fired for every single removal.
     */
    public void delete( int[] rows )
    {
        for( int i = 0; i < rows.length; i++ )
        {
            DatabaseStubResource.TableSummary summary = summaryList.remove( rows[i] );
            summary.remove();
            fireTableRowsDeleted( rows[i], rows[i] );
            for( int j = i + 1; j < rows.length; j++ )
            {
                rows[j]--;
            }
        }
    }

    @Override
    public int getColumnCount()
    {
        return 3;
    }

    @Override
    public int getRowCount()
    {
        return summaryList.size();
    }

    @Override
    public Object getValueAt( int rowIndex, int columnIndex )
    {
        DatabaseStubResource.TableSummary summary = summaryList.get( rowIndex );
        switch( columnIndex )
        {
        case 0:
            return summary.getName();
        case 1:
            return summary.getColumnCount();
        case 2:
            return summary.getRowCount();
        default:
            return null;
        }
    }

    @Override
    public String getColumnName( int column )
    {
        switch( column )
        {
        case 0:
            return "Name";
        case 1:
            return "Column Count";
        case 2:
            return "Row Count";
        default:
            return null;
        }
    }

    @Override
    public Class<?> getColumnClass( int column )
    {
        switch( column )
        {
        case 0:
            return String.class;
        case 1:
        case 2:
            return Integer.class;
        default:
            return null;
        }
    }
}
