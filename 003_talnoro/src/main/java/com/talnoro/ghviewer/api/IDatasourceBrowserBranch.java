package com.talnoro.ghviewer.api;

/**
 * How the data of a datasource is shown in a browser tree.
 */
public interface IDatasourceBrowserBranch {

	/**
	 * @return the attribute counters, outermost first, by which the series of the subsource are
	 *         grouped in the tree; null for no grouping.
	 */
	String[] getCounterGroupings(String subsourceId);
}
