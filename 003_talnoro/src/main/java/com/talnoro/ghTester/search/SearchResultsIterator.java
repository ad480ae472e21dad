package com.talnoro.ghTester.search;

/* Interface for accessing results as they are generated. */
public interface
SearchResultsIterator
{
    /**
     * Check for another result in the set.
     *
     * @return  true if there is another result, false if
     *          there are no more.
     *
     */
	public boolean
	hasNext();

    /**
     * Return the next result.
     *
     * @return  The next result in the set.
     *
     */
	public Object
	next();

    /**
     * Get the maximum number of results in the set.
     *
     * @return  The maximum number of results in the set.
     *
     */
	public int
	getMax();
	
	/**
	 * Get the current position of the iterator in the
	 * set of objects.
	 *
     * @return  The current position of the iterator in the
     *          set of objects.
     *
	 *
	 */
	public int
	getPosition();
}
