/*
 * Indexed, read-only view of search tasks, plus registration of listeners told about task changes.
 */
package com.talnoro.ghTester.gui.search;

import java.util.Iterator;

public interface SearchTaskListModel {
	int getTaskCount();

	SearchTask getTaskAt(int index);

	int getIndexOf(SearchTask searchTask);

	Iterator getTasks();

	void addSearchTaskModelListener(SearchTaskModelListener listener);

	void removeSearchTaskModelListener(SearchTaskModelListener listener);
}
