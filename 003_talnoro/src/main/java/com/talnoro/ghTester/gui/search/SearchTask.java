package com.talnoro.ghTester.gui.search;

import com.talnoro.ghTester.search.SearchEngine;

/**
 * This class represents a task in the search list
 */
public class SearchTask {
	/**
	 * Immutable. Without an equals override, tasks are compared by identity.
	 */
	private final String m_name;
	private final SearchModel m_model;
	private final SearchEngine m_engine;

	/**
	 * create a new search task.
	 * 
	 * @param name
	 *        the name (or description) of the task.
	 * @param model
	 *        the search model used to run the task
	 * @param engine
	 *        the engine used to run the task
	 */
	public SearchTask(String name, SearchModel model, SearchEngine engine) {
		m_name = name;
		m_engine = engine;
		m_model = model;
	}

	/**
	 * return the name of the task
	 */
	public String getName() {
		return m_name;
	}

	/**
	 * returns the model that the task was created with.
	 */
	public SearchModel getModel() {
		return m_model;
	}

	/**
	 * get the search engine for this task
	 */
	public SearchEngine getSearchEngine() {
		return m_engine;
	}
}
