package com.talnoro.ghTester.gui.search;

import java.util.EventObject;

/**
 * Tasks and indexes are parallel arrays: indexes[i] is the position of tasks[i].
 */
public class SearchTaskModelEvent extends EventObject {
	/**
	 * an id constant to indicate the tasks where added to the list at the specified indexes.
	 */
	public static final int TASKS_ADDED = 0;

	/**
	 * an id constant to indicate the tasks where removed from the list at the specified indexes.
	 */
	public static final int TASKS_REMOVED = 1;

	/**
	 * an id constant to indicate the tasks where started at the specified indexes.
	 */
	public static final int TASKS_STARTED = 2;

	/**
	 * an id constant to indicate the tasks where completed at the specified indexes.
	 */
	public static final int TASKS_COMPLETE = 3;

	/**
	 * One of TASKS_ADDED, TASKS_REMOVED, TASKS_STARTED or TASKS_COMPLETE.
	 */
	private final int m_id;

	private final int[] m_indexes;

	private final SearchTask[] m_tasks;

	/**
	 * creates a new SearchTaskModelEvent event.
	 * 
	 * @param source
	 *        the object that creates this event
	 * @param tasks
	 *        the relevant tasks for this event
	 * @param id
	 *        the event id
	 * @param indexes
	 *        the indexes of the affected tasks.
	 */
	public SearchTaskModelEvent(Object source, SearchTask[] tasks, int id, int[] indexes) {
		super(source);
		m_tasks = tasks;
		m_id = id;
		// Arrays are stored as passed, not copied. For TASKS_REMOVED they hold positions from
		// before the removal.
		m_indexes = indexes;
	}

	/**
	 * get the search tasks that where affected
	 */
	public SearchTask[] getSearchTasks() {
		return m_tasks;
	}

	/**
	 * return the event id.
	 */
	public int getID() {
		return m_id;
	}

	/**
	 * return the index where the action occurred
	 */
	public int[] getIndexes() {
		return m_indexes;
	}
}
