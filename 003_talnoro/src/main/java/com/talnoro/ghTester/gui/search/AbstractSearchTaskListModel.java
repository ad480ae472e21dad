package com.talnoro.ghTester.gui.search;

import java.util.ArrayList;

/**
 * Keeps listeners in registration order with no duplicates. Subclasses call the fire methods to
 * notify them.
 */
public abstract class AbstractSearchTaskListModel implements SearchTaskListModel {
	/**
	 * holds the search listeners.
	 */
	private final ArrayList m_modelListeners = new ArrayList();

	/**
	 * @see com.talnoro.ghTester.gui.search.SearchTaskListModel#addSearchTaskModelListener(com.talnoro.ghTester.gui.search.SearchTaskModelListener)
	 */
	public void addSearchTaskModelListener(SearchTaskModelListener listener) {
		// Duplicates are ignored so a listener receives each event once.
		if (!(m_modelListeners.contains(listener))) {
			m_modelListeners.add(listener);
		}
	}

	/**
	 * @see com.talnoro.ghTester.gui.search.SearchTaskListModel#removeSearchTaskModelListener(com.talnoro.ghTester.gui.search.SearchTaskModelListener)
	 */
	public void removeSearchTaskModelListener(SearchTaskModelListener listener) {
		m_modelListeners.remove(listener);
	}

	/**
	 * send the search tasks added event to all the listeners
	 *
	 * @param source
	 * @param searchTasks
	 * @param indexes
	 */
	protected void fireSearchTasksAdded(Object source, SearchTask[] searchTasks, int[] indexes) {
		SearchTaskModelEvent e = new SearchTaskModelEvent(source, searchTasks, SearchTaskModelEvent.TASKS_ADDED, indexes);

		// Walks the live list by index with size re-read each pass, so a listener added during
		// dispatch is also notified in this pass.
		for (int i = 0; i < m_modelListeners.size(); i++) {
			((SearchTaskModelListener) m_modelListeners.get(i)).modelChanged(e);
		}
	}

	/**
	 * send the search tasks removed event to all the listeners
	 *
	 * @param source
	 * @param searchTasks
	 * @param indexes
	 */
	protected void fireSearchTasksRemoved(Object source, SearchTask[] searchTasks, int[] indexes) {
		SearchTaskModelEvent e = new SearchTaskModelEvent(source, searchTasks, SearchTaskModelEvent.TASKS_REMOVED, indexes);

		for (int i = 0; i < m_modelListeners.size(); i++) {
			((SearchTaskModelListener) m_modelListeners.get(i)).modelChanged(e);
		}
	}

	/**
	 * send the search tasks started event to all the listeners
	 *
	 * @param source
	 * @param searchTasks
	 * @param indexes
	 */
	protected void fireSearchTasksStarted(Object source, SearchTask[] searchTasks, int[] indexes) {
		SearchTaskModelEvent e = new SearchTaskModelEvent(source, searchTasks, SearchTaskModelEvent.TASKS_STARTED, indexes);

		for (int i = 0; i < m_modelListeners.size(); i++) {
			((SearchTaskModelListener) m_modelListeners.get(i)).modelChanged(e);
		}
	}

	/**
	 * send the search tasks complete event to all the listeners
	 *
	 * @param source
	 * @param searchTasks
	 * @param indexes
	 */
	protected void fireSearchTasksCompleted(Object source, SearchTask[] searchTasks, int[] indexes) {
		SearchTaskModelEvent e = new SearchTaskModelEvent(source, searchTasks, SearchTaskModelEvent.TASKS_COMPLETE, indexes);

		for (int i = 0; i < m_modelListeners.size(); i++) {
			((SearchTaskModelListener) m_modelListeners.get(i)).modelChanged(e);
		}
	}
}
