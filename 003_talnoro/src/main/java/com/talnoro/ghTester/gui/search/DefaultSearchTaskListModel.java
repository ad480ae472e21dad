package com.talnoro.ghTester.gui.search;

import com.talnoro.ghTester.search.SearchEngineEvent;
import com.talnoro.ghTester.search.SearchEngineListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * List of distinct tasks. Each added task gets a listener on its engine that turns engine start
 * and finish into TASKS_STARTED and TASKS_COMPLETE events.
 */
public class DefaultSearchTaskListModel extends AbstractSearchTaskListModel {
	/**
	 * holds the search tasks in this model.
	 */
	private final ArrayList m_tasks = new ArrayList();

	/**
	 * holds the engine event listener
	 */
	private final HashMap m_engineListeners = new HashMap();

	/**
	 * creates an empty model.
	 */
	public DefaultSearchTaskListModel() {
	}

	/**
	 * add the search tasks to the list
	 *
	 * @param searchTask
	 *            the task to add
	 */
	public void addSearchTask(SearchTask searchTask) {
		// SearchTask does not override equals, so only the same instance counts as a duplicate. A
		// duplicate is ignored and fires no event.
		if (!(m_tasks.contains(searchTask))) {
			m_tasks.add(searchTask);

			ModelSearchEngineListener l = new ModelSearchEngineListener(searchTask);
			m_engineListeners.put(searchTask, l);
			searchTask.getSearchEngine().addSearchEngineListener(l);

			// The task was just appended, so this is the last index, e.g. 2 for a third task.
			fireSearchTasksAdded(this, new SearchTask[] { searchTask }, new int[] { getIndexOf(searchTask) });
		}
	}

	/**
	 * remove the search task from the list
	 *
	 * @param searchTask
	 *            the task to remove
	 */
	public void removeSearchTask(SearchTask searchTask) {
		if (searchTask != null) {
			// Taken before removal, because afterwards getIndexOf returns -1.
			int index = getIndexOf(searchTask);

			if (m_tasks.remove(searchTask)) {
				searchTask.getSearchEngine().removeSearchEngineListener((ModelSearchEngineListener) m_engineListeners.get(searchTask));

				fireSearchTasksRemoved(this, new SearchTask[] { searchTask }, new int[] { index });
			}
		}
	}

	/**
	 * remove all the tasks that are terminated. 
	 */
	public void removeAllTerminated() {
		ArrayList indexes = new ArrayList();
		ArrayList tasks = new ArrayList();
		SearchTask st = null;

		// Walks from the end and records positions before anything is removed. The indexes are
		// therefore descending pre-removal positions, e.g. {4, 1}.
		for (int i = getTaskCount() - 1; i >= 0; i--) {
			st = getTaskAt(i);

			if (!(st.getSearchEngine().isSearching())) {
				indexes.add(new Integer(getIndexOf(st)));
				tasks.add(st);
			}
		}
		int[] returnIndexes = new int[indexes.size()];
		Iterator it = indexes.iterator();
		int count = 0;

		while (it.hasNext()) {
			returnIndexes[count] = ((Integer) it.next()).intValue();
			count++;
		}

		for (int i = 0; i < tasks.size(); i++) {
			m_tasks.remove(tasks.get(i));
		}
		// Fires even when nothing was removed, with empty arrays.
		fireSearchTasksRemoved(this, (SearchTask[]) tasks.toArray(new SearchTask[0]), returnIndexes);
	}

	/**
	 * terminate and remove every task that is still searching.
	 */
	public void removeAll() {
		// Goes backwards so removing the current task does not shift those still unvisited. Tasks
		// that are not searching stay in the list.
		synchronized (m_tasks) {
			for (int i = getTaskCount() - 1; i >= 0; i--) {
				if (getTaskAt(i).getSearchEngine().isSearching()) {
					getTaskAt(i).getSearchEngine().terminate();

					// removeSearchTask fires one TASKS_REMOVED event per task.
					this.removeSearchTask(getTaskAt(i));
				}
			}
		}
	}

	/**
	 * remove the search task at <code>index</code>
	 *
	 * @param index
	 *            the index where the task will be removed.
	 */
	public void removeSearchTaskAt(int index) {
		// An out-of-range index gives null from getTaskAt, which removeSearchTask ignores.
		removeSearchTask(getTaskAt(index));
	}

	/**
	 * get the index of the passed search task in the model. If task is not in model return -1
	 *
	 * @param searchTask
	 *            the task to return index for
	 */
	public int getIndexOf(SearchTask searchTask) {
		return m_tasks.indexOf(searchTask);
	}

	/**
	 * return the task at <code>index</code>
	 *
	 * @param index
	 *            the index where the task is
	 */
	public SearchTask getTaskAt(int index) {
		// Returns null rather than throwing for an index outside 0..count-1.
		if (!((index < 0) || (index >= getTaskCount()))) {
			return (SearchTask) m_tasks.get(index);
		} else {
			return null;
		}
	}

	/**
	 * return the task count
	 */
	public int getTaskCount() {
		return m_tasks.size();
	}

	/**
	 * return an iterator of the Tasks in the model.
	 */
	public Iterator getTasks() {
		return m_tasks.iterator();
	}

	/**
	 * this private listener forwards search engine start and finish events to this model's listeners
	 *
	 */
	private class ModelSearchEngineListener implements SearchEngineListener {
		/**
		 * the task that will be fired from the <code>actionPerformed()</code> method
		 */
		private final SearchTask m_task;

		/**
		 * construct a new SearchEngineListener which pair up <code>searchTask</code> to the engine and will invoke fire methods on the <code>DefaultSearchTaskListModel</code> on the event notification.
		 *
		 * @param searchTask
		 *            the task to fire events against.
		 */
		public ModelSearchEngineListener(SearchTask searchTask) {
			m_task = searchTask;
		}

		public void actionPerformed(SearchEngineEvent e) {
			// search started, or search finished
			if (e.getType() == SearchEngineEvent.ENGINE_STARTED) {
				// The event source is this listener, not the model. The index is looked up when
				// the event arrives, so it is -1 if the task has been removed.
				DefaultSearchTaskListModel.this.fireSearchTasksStarted(ModelSearchEngineListener.this, new SearchTask[] { m_task }, new int[] { DefaultSearchTaskListModel.this.getIndexOf(m_task) });
			} else if (e.getType() == SearchEngineEvent.ENGINE_STOPPED) {
				DefaultSearchTaskListModel.this.fireSearchTasksCompleted(ModelSearchEngineListener.this, new SearchTask[] { m_task }, new int[] { DefaultSearchTaskListModel.this.getIndexOf(m_task) });
			}
		}
	}
}
