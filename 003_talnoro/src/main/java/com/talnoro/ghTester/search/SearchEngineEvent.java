package com.talnoro.ghTester.search;

import java.util.EventObject;

/* SearchEngineEvent is used by the SearchEngine to notify
   listeners of events, such as the start of a new search.*/
public class
SearchEngineEvent extends EventObject
{
    /**
     * These are the codes returned by getType. No event uses code 2.
     */
    public static final int
    						       ENGINE_STARTED   = 0;
    public static final int
    						       ENGINE_STOPPED   = 1;
    public static final int
    						       RESULT_ADDED     = 3;
    						         
    /**
     * The constructor always replaces the -1.
     */
    private       int              m_type           = -1;
    private final Object           m_result;
    private final int              m_maxResults;
    private final int              m_currentResult;
    
    /**
     * Construct a new SearchEngineEvent.
	 * 
	 * @param source				The object that generated the event.
	 * @param type					The event type.
	 * @param result				The result object that caused the event.
	 * @param maxResults			The maximum number of results that the SearchEngine will generate.
	 * @param currentResult			The result number that resulted in the event being generated. 
     */
    SearchEngineEvent(Object source, int type, Object result, int maxResults, int currentResult) {
    	// The constructors are package-private, so only classes in this package create events.
    	// SearchEngine passes 0 for both counts.
    	super(source);

		m_result = result;
    	m_type = type;
    	m_currentResult = currentResult;
		m_maxResults = maxResults;
    }

    /**
     * Construct a new SearchEngineEvent.
	 *
	 * @param source				The object that generated the event.
	 * @param type					The event type.
	 * @param maxResults			The maximum number of results that the SearchEngine will generate.
	 * @param currentResult			The result number that resulted in the event being generated. 
     */
    SearchEngineEvent(Object source, int type, int maxResults, int currentResult) {
    	// The result is null for events that do not concern a single result.
    	this(source, type, null, maxResults, currentResult);
    }

	/**
	 * Get the result object that generated this event.
	 */
    public Object
    getResult()
    {
		return m_result;
	}
	
	/**
	 * Get the event type.
	 */
    public int
	getType()
	{
		return m_type;
	}

	/**
	 * Get the current result number.
	 */
	public int
	getCurrentResult()
	{
		return m_currentResult;
	}
	
	/**
	 * Get the maximum number of results.
	 */
	public int
	getMaxResults()
	{
		return m_maxResults;
	}
}
