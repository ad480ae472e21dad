/*
 * Presents a shared list of query summaries to a Swing list by name, and deletes chosen entries
 * from it.
 */
package com.talnoro.ghTester.gui.dbstub;

import com.talnoro.ghTester.gui.DatabaseStubResource;

import java.util.List;

import javax.swing.AbstractListModel;

class QueryModel extends AbstractListModel {

	private static final long serialVersionUID = 1L;
	List<DatabaseStubResource.QuerySummary> queryList;
	
	public QueryModel(List<DatabaseStubResource.QuerySummary> queryList) {
		this.queryList = queryList;
	}
	
	public void delete(int[] rows) {
		for(int i = 0; i < rows.length; i++) {
			DatabaseStubResource.QuerySummary query = queryList.remove(rows[i]);
			query.remove();
			
			fireIntervalRemoved(this, rows[i], rows[i]);
			
			// Each removal shifts later items down one, so later indices are decremented; for
			// ascending rows {2,5}, the second removal uses 4.
			for(int j = i + 1; j < rows.length; j++) {
				rows[j] = rows[j] - 1;
			}
		}
	}
	
	@Override
	public Object getElementAt(int index) {
		return queryList.get(index).getName(); 
	}

	@Override
	public int getSize() {
		return queryList.size();
	}

}
