/*
 * Swing list model over a caller-supplied list of query summaries, showing each entry by its name;
 * the list reference is held as given, so deletions here also change the caller's list.
 */
package com.talnoro.ghTester.gui.dbstub;

import com.talnoro.ghTester.gui.DatabaseStubResource;

import java.util.List;

import javax.swing.AbstractListModel;

class SummaryQueryModel extends AbstractListModel
{
    private static final long serialVersionUID = 1L;

    List<DatabaseStubResource.QuerySummary> queryList;

    public SummaryQueryModel( List<DatabaseStubResource.QuerySummary> queryList )
    {
        this.queryList = queryList;
    }

    /**
     * Each row is taken out of the list, told to remove itself and reported to listeners. Indices
     * must be ascending, because after each removal the later ones are lowered by one to follow
     * the shifted list, e.g. {2,5} removes index 2, then index 4, where original row 5 now sits.
     */
    public void delete( int[] rows )
    {
        for( int i = 0; i < rows.length; i++ )
        {
            DatabaseStubResource.QuerySummary summary = queryList.remove( rows[i] );
            summary.remove();
            fireIntervalRemoved( this, rows[i], rows[i] );
            for( int j = i + 1; j < rows.length; j++ )
            {
                rows[j]--;
            }
        }
    }

    @Override
    public Object getElementAt( int index )
    {
        return queryList.get( index ).getName();
    }

    @Override
    public int getSize()
    {
        return queryList.size();
    }
}
