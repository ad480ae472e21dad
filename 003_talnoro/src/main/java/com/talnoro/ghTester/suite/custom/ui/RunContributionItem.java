package com.talnoro.ghTester.suite.custom.ui;

/**
 * A UI part that reports, through its listeners, whether its current settings allow a run to
 * proceed.
 */
public interface RunContributionItem {

	/**
	 * Adds a listener to this <code>RunContributionItem</code> object.
	 * 
	 * @param listener
	 *      The listener to add to this <code>RunContributionItem</code> object
	 * @throws IllegalArgumentException
	 *      If the <code>listener</code> parameter is <code>null</code>
	 */
	void addContributionListener(RunContributionListener listener);

	/**
	 * Removes a listener from this <code>RunContributionItem</code> object.
	 * 
	 * @param listener
	 *      The listener to remove from this <code>RunContributionItem</code> object
	 * @throws IllegalArgumentException
	 *      If the <code>listener</code> parameter is <code>null</code>
	 */
	void removeContributionListener(RunContributionListener listener);
	
}
